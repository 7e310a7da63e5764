/*
 * Supplies the pager for the follows section, with one page per FollowsType constant in
 * declaration order. Each page is a FollowersPageFragment built for that constant and titled from
 * its followsTitleResId string. getItemImpl, getCount and getPageTitle all index
 * FollowsType.values() by the same position, so adding or reordering constants changes page
 * content, count and titles together.
 */
package com.dorrarex.fof.android.fragment.section;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.dorrarex.fof.android.fragment.PagerSectionFragment;
import com.dorrarex.fof.android.fragment.section.page.FollowersPageFragment;
import com.dorrarex.fof.android.model.stat.FollowsType;
import com.dorrarex.fof.android.model.stat.Section;

public class FollowersSectionFragment extends PagerSectionFragment
{
    @Override
    protected FofPagerAdapter getFragmentPagerAdapter(FragmentManager fm)
    {
        return new FofPagerAdapter(fm)
        {
            @Override
            public Fragment getItemImpl(int position) {
                FollowsType followsType = FollowsType.values()[position];
                return FollowersPageFragment.newInstance(followsType);
            }

            @Override
            public int getCount() {
                return FollowsType.values().length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                FollowsType followsType = FollowsType.values()[position];
                return getResources().getString(followsType.followsTitleResId);
            }
        };
    }

    /**
     * Tells the base class that this fragment is the follows section.
     */
    @Override
    public Section getSection() {
        return Section.FOLLOWS;
    }
}
