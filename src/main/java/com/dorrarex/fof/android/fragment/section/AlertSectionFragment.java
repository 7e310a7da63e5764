/*
 * Builds its pager adapter over PeopleType.FOES. Page i is a PeoplePageListFragment for the i-th
 * entry and is titled with that entry's peopleTitleResId, so the page count, order and titles all
 * follow the list.
 */
package com.dorrarex.fof.android.fragment.section;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.dorrarex.fof.android.fragment.PagerSectionFragment;
import com.dorrarex.fof.android.fragment.section.page.PeoplePageListFragment;
import com.dorrarex.fof.android.model.stat.PeopleType;
import com.dorrarex.fof.android.model.stat.Section;

/**
 * Pager section with one page per entry of PeopleType.FOES, in list order.
 */
public class AlertSectionFragment extends PagerSectionFragment
{
    @Override
    protected FofPagerAdapter getFragmentPagerAdapter(FragmentManager fm)
    {
        // FragmentPagerAdapter first looks up an already-added page by position, so getItemImpl is
        // called only when that page is not already in the child fragment manager.
        return new FofPagerAdapter(fm)
        {
            @Override
            public Fragment getItemImpl(int i) {
                return PeoplePageListFragment.newInstance(PeopleType.FOES.get(i));
            }

            @Override
            public int getCount() {
                return PeopleType.FOES.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Uses the fragment's resources, so the fragment must be attached when the pager
                // asks for titles.
                return getResources().getString(PeopleType.FOES.get(position).peopleTitleResId);
            }
        };
    }

    @Override
    public Section getSection() {
        return Section.ALERT;
    }
}
