/*
 * Supplies the pager for the statistics section, with one page per entry of the
 * Statistics.statistics list, in list order. Each page is a StatisticsPageFragment for that entry
 * and is titled from its statTitleResId string. All three adapter methods index the same list by
 * position, so its size and order decide the page count, content and titles.
 */
package com.dorrarex.fof.android.fragment.section;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.dorrarex.fof.android.fragment.PagerSectionFragment;
import com.dorrarex.fof.android.fragment.section.page.StatisticsPageFragment;
import com.dorrarex.fof.android.model.stat.Section;
import com.dorrarex.fof.android.model.stat.Statistics;

public class StatisticsSectionFragment extends PagerSectionFragment
{
    @Override
    protected FofPagerAdapter getFragmentPagerAdapter(FragmentManager fm)
    {
        return new FofPagerAdapter(fm)
        {

            @Override
            public Fragment getItemImpl(int i) {
                Statistics statistics = Statistics.statistics.get(i);
                return StatisticsPageFragment.newInstance(statistics);
            }

            @Override
            public int getCount() {
                return Statistics.statistics.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                Statistics statistics = Statistics.statistics.get(position);
                return getResources().getString(statistics.statTitleResId);
            }
        };
    }

    /**
     * Tells the base class that this fragment is the statistics section.
     */
    @Override
    public Section getSection() {
        return Section.STATISTICS;
    }
}
