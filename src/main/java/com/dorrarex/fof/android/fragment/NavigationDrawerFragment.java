/*
 * The navigation drawer: the list of Section.sections with each section's icon, title and colour.
 * Picking one closes the drawer and tells the activity; opening and closing it rebuild the
 * activity's menu. The first section is picked as soon as the list is made, which happens while
 * the activity sets its content view.
 */
package com.dorrarex.fof.android.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrarex.fof.android.R;
import com.dorrarex.fof.android.model.SectionItem;
import com.dorrarex.fof.android.model.stat.Section;

/**
 * Before setUp, mDrawerLayout and mFragmentContainerView are null, so a pick still reaches the
 * activity but closes no drawer, and isDrawerOpen returns false.
 */
public class NavigationDrawerFragment extends Fragment {
    /**
     * Created only in setUp and null until then. It is public so the activity can reach the toggle
     * directly.
     */
    public ActionBarDrawerToggle mDrawerToggle;
    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerSectionSelected(SectionItem sectionItem);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any host activity must implement NavigationDrawerCallbacks, or this cast throws
        // ClassCastException. onAttach runs before onCreateView, so mCallbacks is set by the time
        // selectItem(0) runs.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        listView.setBackgroundColor(Color.WHITE);
        // The adapter shows Section.sections in list order, so a row's position is also that
        // item's index in the list, which selectItem relies on.
        listView.setAdapter(new ArrayAdapter<SectionItem>(getActivity(), android.R.layout.simple_list_item_1, Section.sections) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The root of simple_list_item_1 is a TextView, so this cast holds. The text that
                // super.getView sets from the item is replaced by the section's title resource on
                // the next line.
                TextView view = (TextView) super.getView(position, convertView, parent);
                Section section = getItem(position).getSection();
                view.setText(section.sectionTitleResId);
                view.setTextColor(getResources().getColor(section.sectionColorResId));
                // The section icon goes on the left side; the zeros leave the other three sides
                // without a drawable.
                view.setCompoundDrawablesWithIntrinsicBounds(section.sectionIconResId, 0, 0, 0);
                return view;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        // Runs while the view is being built, before setUp, so at this point only the callback
        // fires. Section.sections needs at least one entry, or get(0) throws.
        selectItem(0);
        return listView;
    }

    private void selectItem(int position) {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        mCallbacks.onNavigationDrawerSectionSelected(Section.sections.get(position));
    }

    /**
     * Needs an attached fragment whose activity's layout holds fragmentId and whose support action
     * bar is not null; otherwise a null reference makes setUp fail.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Rebuilding the menu here means the menu code runs again while isDrawerOpen
                // returns true.
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // The activity's menu shows the title of the section picked meanwhile.
                getActivity().supportInvalidateOptionsMenu();
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // Brings the home indicator in line with whether the drawer is open when setUp runs.
        mDrawerToggle.syncState();
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }
}
