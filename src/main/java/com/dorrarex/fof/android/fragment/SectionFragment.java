/*
 * Implemented by fragments that can report the Section they display.
 */
package com.dorrarex.fof.android.fragment;

import com.dorrarex.fof.android.model.stat.Section;

public interface SectionFragment {
    Section getSection();
}
