/*
 * Base of the sections that show their pages in a ViewPager with page titles. It tells the
 * activity which section is on screen when attached, and knows the page on screen.
 */
package com.dorrarex.fof.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrarex.fof.android.MainActivity;
import com.dorrarex.fof.android.R;

public abstract class PagerSectionFragment extends Fragment implements SectionFragment {
    private FofPagerAdapter mPagerAdapter;

    protected abstract FofPagerAdapter getFragmentPagerAdapter(FragmentManager fm);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(getSection());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewPager viewPager = (ViewPager) inflater.inflate(R.layout.fragment_pager, container, false);
        mPagerAdapter = getFragmentPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(mPagerAdapter);
        return viewPager;
    }

    /**
     * The page on screen, or null before the pager has shown one.
     */
    public Fragment getCurrentPage() {
        return mPagerAdapter == null ? null : mPagerAdapter.currentPage;
    }

    public abstract static class FofPagerAdapter extends FragmentPagerAdapter {
        private Fragment currentPage;

        public FofPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return getItemImpl(position);
        }

        public abstract Fragment getItemImpl(int position);

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            currentPage = (Fragment) object;
        }
    }
}
