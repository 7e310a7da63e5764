package com.dorrarex.fof.android.model;

import com.dorrarex.fof.android.model.stat.Section;

/**
 * One entry of the navigation drawer; two items are equal when they hold the same section.
 */
public class SectionItem {
    private final Section section;

    public SectionItem(Section section) {
        this.section = section;
    }

    public Section getSection() {
        return section;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SectionItem && section == ((SectionItem) o).section;
    }

    @Override
    public int hashCode() {
        return section.hashCode();
    }
}
