/*
 * Describes the app's eight navigation sections. Each binds a fragment class to its layout, title,
 * icon and colour resources, plus a flag for whether it needs a date range. The sections list
 * wraps every constant in a SectionItem in its own fixed order.
 */
package com.dorrarex.fof.android.model.stat;

import com.dorrarex.fof.android.R;
import com.dorrarex.fof.android.fragment.section.AdviceSectionFragment;
import com.dorrarex.fof.android.fragment.section.AgeSectionFragment;
import com.dorrarex.fof.android.fragment.section.AlertSectionFragment;
import com.dorrarex.fof.android.fragment.section.EnergySectionFragment;
import com.dorrarex.fof.android.fragment.section.FollowersSectionFragment;
import com.dorrarex.fof.android.fragment.section.MapSectionFragment;
import com.dorrarex.fof.android.fragment.section.PeopleSectionFragment;
import com.dorrarex.fof.android.fragment.section.StatisticsSectionFragment;
import com.dorrarex.fof.android.model.SectionItem;

import java.util.Arrays;
import java.util.List;

public enum Section {
    AGE(AgeSectionFragment.class, R.layout.fragment_age, R.string.title_section_age, R.drawable.ic_section_ages, R.color.menu_ages, false),
    ADVICE(AdviceSectionFragment.class, R.layout.fragment_advice, R.string.title_section_advice, R.drawable.ic_section_advices, R.color.menu_advices, false),
    FOLLOWS(FollowersSectionFragment.class, R.layout.fragment_follows, R.string.title_section_follows, R.drawable.ic_section_followers, R.color.menu_follows, true),
    ENERGY(EnergySectionFragment.class, R.layout.fragment_energy, R.string.title_section_energy, R.drawable.ic_section_energy, R.color.menu_energy, false),
    PEOPLE(PeopleSectionFragment.class, R.layout.fragment_energy, R.string.title_section_people, R.drawable.ic_section_people, R.color.menu_people, true),
    ALERT(AlertSectionFragment.class, R.layout.fragment_alert, R.string.title_section_alert, R.drawable.ic_section_alert, R.color.menu_alert, true),
    MAP(MapSectionFragment.class, R.layout.fragment_map_container, R.string.title_section_map, R.drawable.ic_section_map, R.color.menu_map, false),
    STATISTICS(StatisticsSectionFragment.class, R.layout.fragment_statistics_page, R.string.title_section_statistics, R.drawable.ic_section_statistics, R.color.menu_statistics, true);

    /**
     * Fragment class shown for this section, typed Class<?> so any fragment type fits; it is the
     * one field not declared final.
     */
    public Class<?> clss;
    final public int sectionLayoutResId;
    final public int sectionTitleResId;
    final public int sectionIconResId;
    final public int sectionColorResId;
    /**
     * True for FOLLOWS, PEOPLE, ALERT and STATISTICS; the other four sections are built with
     * false.
     */
    final public boolean needDateRange;

    Section(Class<?> clss, int sectionLayoutResId, int sectionTitleResId, int sectionIconResId, int sectionColorResId, boolean needDateRange) {
        this.clss = clss;
        this.sectionLayoutResId = sectionLayoutResId;
        this.sectionTitleResId = sectionTitleResId;
        this.sectionIconResId = sectionIconResId;
        this.sectionColorResId = sectionColorResId;
        this.needDateRange = needDateRange;
    }

    /**
     * Each SectionItem is created once, when the enum class initialises, so every reader shares
     * the same eight instances. The list is fixed-size, and its order puts ADVICE last although
     * ADVICE is declared second.
     */
    public final static List<SectionItem> sections = Arrays.asList(
            new SectionItem(AGE),
            new SectionItem(FOLLOWS),
            new SectionItem(ENERGY),
            new SectionItem(PEOPLE),
            new SectionItem(ALERT),
            new SectionItem(MAP),
            new SectionItem(STATISTICS),
            new SectionItem(ADVICE)
    );
}
