/*
 * Supplies the pager for the people section, with one page per entry of the PeopleType.FRIENDS
 * list, in list order. Each page is a PeoplePageListFragment for that type and is titled from its
 * peopleTitleResId string. All three adapter methods index the same list by position, so the
 * list's size and order decide the page count, content and titles.
 */
package com.dorrarex.fof.android.fragment.section;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.dorrarex.fof.android.fragment.PagerSectionFragment;
import com.dorrarex.fof.android.fragment.section.page.PeoplePageListFragment;
import com.dorrarex.fof.android.model.stat.PeopleType;
import com.dorrarex.fof.android.model.stat.Section;

public class PeopleSectionFragment extends PagerSectionFragment
{
    @Override
    protected FofPagerAdapter getFragmentPagerAdapter(FragmentManager fm)
    {
        return new FofPagerAdapter(fm)
        {
            @Override
            public Fragment getItemImpl(int i) {
                PeopleType peopleType = PeopleType.FRIENDS.get(i);
                return PeoplePageListFragment.newInstance(peopleType);
            }

            @Override
            public int getCount() {
                return PeopleType.FRIENDS.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                PeopleType peopleType = PeopleType.FRIENDS.get(position);
                return getResources().getString(peopleType.peopleTitleResId);
            }
        };
    }

    /**
     * Tells the base class that this fragment is the people section.
     */
    @Override
    public Section getSection() {
        return Section.PEOPLE;
    }
}
