/*
 * Loads the peoples table rows that have an age through a cursor loader. Each row becomes a
 * People, and the whole list is wrapped in one AgesData. updateData gives that data to the graph
 * and to a new grid adapter. The radio group sets gender, and showGender applies it to both the
 * graph's mode and the adapter's filter. The views are looked up in onCreateView before the base
 * class's onCreateView is called, so they exist for every later updateData.
 */
package com.dorrarex.fof.android.fragment.section;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RadioGroup;

import com.getbase.android.db.loaders.CursorLoaderBuilder;
import com.getbase.android.db.loaders.LoaderHelper;
import com.google.common.base.Function;
import com.dorrarex.fof.android.MainActivity;
import com.dorrarex.fof.android.R;
import com.dorrarex.fof.android.adapters.SimplePeopleAdapter;
import com.dorrarex.fof.android.fragment.LoaderFragment;
import com.dorrarex.fof.android.fragment.SectionFragment;
import com.dorrarex.fof.android.model.AgesData;
import com.dorrarex.fof.android.model.People;
import com.dorrarex.fof.android.model.stat.Section;
import com.dorrarex.fof.android.newapi.RequestType;
import com.dorrarex.fof.android.store.FofProvider;
import com.dorrarex.fof.android.store.FofStore;
import com.dorrarex.fof.android.views.AgeGraphView;

import java.util.List;

/**
 * Age section: the stored friends that have an age, drawn by age group in the graph and shown as
 * pictures below it, for all, men or women.
 */
public class AgeSectionFragment extends LoaderFragment<AgesData> implements SectionFragment {
    private LoaderHelper<AgesData> loaderHelper;
    private AgeGraphView ageGraphView;
    private GridView peopleGrid;
    /**
     * UNKNOWN stands for "everyone" here, because the radio listener maps every id other than men
     * or women to it.
     */
    private People.Gender gender = People.Gender.UNKNOWN;
    /**
     * Null until the first load is delivered, which is why showGender checks for null before
     * filtering.
     */
    private SimplePeopleAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(getSection().sectionLayoutResId, container, false);
        ageGraphView = (AgeGraphView) mContentView.findViewById(R.id.age_graph);
        peopleGrid = (GridView) mContentView.findViewById(R.id.people_grid);
        ((RadioGroup) mContentView.findViewById(R.id.gender_group)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // gender_men gives MALE and gender_women gives FEMALE. Any other id, including the
                // -1 that RadioGroup reports when the check is cleared, gives UNKNOWN.
                gender = checkedId == R.id.gender_men ? People.Gender.MALE
                        : checkedId == R.id.gender_women ? People.Gender.FEMALE : People.Gender.UNKNOWN;
                showGender();
            }
        });
        // mContentView is assigned above, before the base class's onCreateView runs.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Called on both a radio change and each new delivery, so a freshly built adapter gets the
     * gender chosen earlier.
     */
    private void showGender() {
        ageGraphView.setMode(gender);
        if (adapter != null) {
            // The filter text is the enum's name, for example "MALE". Android's Filter runs the
            // filtering off the main thread and then publishes the result to the adapter.
            adapter.getFilter().filter(gender.name());
        }
    }

    @Override
    public LoaderHelper<AgesData> getLoaderHelper() {
        // Built once and then reused, so every call hands out the same helper, whose loader id is
        // the ordinal of FRIENDS.
        if (loaderHelper == null) {
            loaderHelper = new LoaderHelper<AgesData>(getRequestType().ordinal()) {
                @Override
                protected Loader<AgesData> onCreateLoader(Context context, Bundle args) {
                    // Selects the full projection of the peoples URI, keeps only rows whose AGE is
                    // not null, turns each row into a People, and then wraps the list.
                    return CursorLoaderBuilder.forUri(FofProvider.contentUri("peoples"))
                            .projection(FofStore.PeoplesTable.FULL_PROJECTION)
                            .where(FofStore.PeoplesTable.AGE + " IS NOT NULL")
                            .transformRow(TRANSFORM_PEOPLE_ROW())
                            .transform(new Function<List<People>, AgesData>() {
                                @Override
                                public AgesData apply(List<People> peoples) {
                                    return new AgesData(peoples);
                                }
                            })
                            .build(context);
                }
            };
        }
        return loaderHelper;
    }

    @Override
    protected void updateData(AgesData data) {
        ageGraphView.addData(data);
        adapter = new SimplePeopleAdapter(getActivity(), data.peoples);
        peopleGrid.setAdapter(adapter);
        showGender();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(getSection());
    }

    @Override
    public Section getSection() {
        return Section.AGE;
    }

    @Override
    public RequestType getRequestType() {
        return RequestType.FRIENDS;
    }
}
