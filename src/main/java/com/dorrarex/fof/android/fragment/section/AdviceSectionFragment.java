package com.dorrarex.fof.android.fragment.section;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrarex.fof.android.MainActivity;
import com.dorrarex.fof.android.R;
import com.dorrarex.fof.android.fragment.SectionFragment;
import com.dorrarex.fof.android.model.stat.Advice;
import com.dorrarex.fof.android.model.stat.Section;

/**
 * Advice section: one card per Advice, in Advice.ADVICES order; a tap opens the advice's page.
 */
public class AdviceSectionFragment extends Fragment implements SectionFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getSection().sectionLayoutResId, container, false);
        LinearLayout cards = (LinearLayout) root.findViewById(R.id.advice_list);
        // The loop variable is final, so each card's click listener keeps its own advice.
        for (final Advice advice : Advice.ADVICES) {
            // Passing cards as the parent gives the card LinearLayout layout params. attachToRoot
            // is false because the card is added by hand below.
            View card = inflater.inflate(R.layout.list_item_advice, cards, false);
            ((ImageView) card.findViewById(R.id.iv_advice_icon)).setImageResource(advice.iconId);
            ((TextView) card.findViewById(R.id.tv_advice_title)).setText(advice.titleId);
            ((TextView) card.findViewById(R.id.tv_advice_description)).setText(advice.descriptionId);
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAdvicePage(advice);
                }
            });
            cards.addView(card);
        }
        return root;
    }

    /**
     * Opens the page in the Facebook app when it is there, else on the Facebook web site.
     */
    private void showAdvicePage(Advice advice) {
        try {
            // If no installed app handles the fb scheme, startActivity throws
            // ActivityNotFoundException, and the catch falls back to the web page.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://" + advice.nativeUrl)));
        } catch (Exception e) {
            String site = getString(R.string.facebook_url);
            // An advice url "a%sb" becomes "a" + site + "b"; a url without %s, such as "/x",
            // becomes site + "/x".
            String url = advice.url.contains("%s") ? String.format(advice.url, site) : site + advice.url;
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(getSection());
    }

    @Override
    public Section getSection() {
        return Section.ADVICE;
    }
}
