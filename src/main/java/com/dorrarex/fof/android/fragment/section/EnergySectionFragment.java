/*
 * Every request is forced by adding ARG_FORCE to the base arguments. On success, the response's
 * energy part is kept in a field and the loader is restarted. The new loader does no work of its
 * own: when loading starts, it delivers whatever the field holds. updateData then passes that
 * value to the graph view.
 */
package com.dorrarex.fof.android.fragment.section;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.getbase.android.db.loaders.LoaderHelper;
import com.dorrarex.fof.android.MainActivity;
import com.dorrarex.fof.android.R;
import com.dorrarex.fof.android.commands.UpdateDataCommand;
import com.dorrarex.fof.android.fragment.LoaderFragment;
import com.dorrarex.fof.android.fragment.SectionFragment;
import com.dorrarex.fof.android.model.stat.Section;
import com.dorrarex.fof.android.newapi.RequestType;
import com.dorrarex.fof.android.newapi.response.EnergyResponse;
import com.dorrarex.fof.android.newapi.response.FofResponse;
import com.dorrarex.fof.android.views.EnergyGraphView;

/**
 * Energy section: the graph of the energy endpoint. The store keeps nothing for it, so every
 * request is forced and the graph comes from the response; the loader hands on the last one.
 */
public class EnergySectionFragment extends LoaderFragment<EnergyResponse> implements SectionFragment {
    private LoaderHelper<EnergyResponse> loaderHelper;
    private EnergyGraphView energyGraphView;
    /**
     * Null until the first successful response, so a loader started before then delivers null and
     * the graph draws nothing.
     */
    private EnergyResponse energy;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(getSection().sectionLayoutResId, container, false);
        energyGraphView = (EnergyGraphView) mContentView.findViewById(R.id.energy_graph);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Bundle getArgs() {
        Bundle args = super.getArgs();
        // Every caller of getArgs, including the restart below, gets the force flag on top of the
        // base arguments.
        args.putBoolean(UpdateDataCommand.ARG_FORCE, true);
        return args;
    }

    @Override
    protected void onResponceSuccess(FofResponse fofResponse) {
        // A null response is ignored, and the last energy is kept.
        if (fofResponse != null) {
            energy = fofResponse.energy;
            // Restarting discards the old loader, so a new one is created and delivers the energy
            // just stored.
            getLoaderHelper().restartLoader(this, getArgs(), this);
        }
    }

    @Override
    public LoaderHelper<EnergyResponse> getLoaderHelper() {
        if (loaderHelper == null) {
            loaderHelper = new LoaderHelper<EnergyResponse>(getRequestType().ordinal()) {
                @Override
                protected Loader<EnergyResponse> onCreateLoader(Context context, Bundle args) {
                    // Delivers the field as it stands each time loading starts, with no background
                    // work and no caching of its own.
                    return new Loader<EnergyResponse>(context) {
                        @Override
                        protected void onStartLoading() {
                            deliverResult(energy);
                        }
                    };
                }
            };
        }
        return loaderHelper;
    }

    @Override
    protected void updateData(EnergyResponse data) {
        // data may be null; EnergyGraphView then draws nothing.
        energyGraphView.setData(data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(getSection());
    }

    @Override
    public Section getSection() {
        return Section.ENERGY;
    }

    @Override
    public RequestType getRequestType() {
        return RequestType.ENERGY;
    }
}
