/*
 * Stand-in for SlideExpandableListView's adapter (not served): wraps a list adapter and, in each
 * row, lets the toggle button open that row's expandable view, closing the one open before; a
 * second click closes it again.
 */
package com.tjerkw.slideexpandable.library;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public class SlideExpandableListAdapter extends BaseAdapter {
    private final ListAdapter wrapped;
    private final int toggleButtonId;
    private final int expandableViewId;
    private int openPosition = -1;
    private View openView;

    public SlideExpandableListAdapter(ListAdapter wrapped, int toggleButtonId, int expandableViewId) {
        this.wrapped = wrapped;
        this.toggleButtonId = toggleButtonId;
        this.expandableViewId = expandableViewId;
    }

    @Override
    public int getCount() {
        return wrapped.getCount();
    }

    @Override
    public Object getItem(int position) {
        return wrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return wrapped.getItemId(position);
    }

    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = wrapped.getView(position, convertView, parent);
        final View expandable = row.findViewById(expandableViewId);
        expandable.setVisibility(position == openPosition ? View.VISIBLE : View.GONE);
        if (position == openPosition) {
            openView = expandable;
        }
        // Rows open and close at once here, while the library's adapter slides them open and shut
        // with an animation.
        row.findViewById(toggleButtonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (openView != null) {
                    openView.setVisibility(View.GONE);
                }
                if (openPosition == position) {
                    openPosition = -1;
                    openView = null;
                } else {
                    openPosition = position;
                    openView = expandable;
                    expandable.setVisibility(View.VISIBLE);
                }
            }
        });
        return row;
    }
}
