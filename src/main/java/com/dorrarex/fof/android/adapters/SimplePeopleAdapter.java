/*
 * Shows People as image-only rows and can narrow them by gender. The constructor points both
 * originalData and filteredData at the caller's list. ItemFilter builds a new list from
 * originalData using a Gender constant name as the constraint, then publishResults swaps that list
 * into filteredData and notifies the view. getCount, getItem and getView all read filteredData, so
 * the visible rows change only when publishResults runs.
 */
package com.dorrarex.fof.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import com.dorrarex.fof.android.MainActivity;
import com.dorrarex.fof.android.R;
import com.dorrarex.fof.android.model.People;
import com.dorrarex.fof.android.newapi.RequestType;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimplePeopleAdapter extends BaseAdapter implements Filterable {
    protected static final Logger log = LoggerFactory.getLogger(SimplePeopleAdapter.class);

    /**
     * filteredData is what the list shows, and every filter pass starts again from originalData,
     * so filters do not stack: filtering by MALE and then FEMALE yields all the FEMALE people of
     * the original list.
     */
    private List<People> filteredData;
    private List<People> originalData;
    LayoutInflater mInflater;
    private ItemFilter mFilter = new ItemFilter();
    private final Context context;

    public SimplePeopleAdapter(Context context, List<People> objects) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        filteredData = objects;
        originalData = objects;
    }

    @Override
    public int getCount() {
        return filteredData.size();
    }

    @Override
    public People getItem(int i) {
        return filteredData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids come from People.hashCode, so they follow the People equality rules rather than the
        // row position.
        return getItem(i).hashCode();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final People people = getItem(position);

        ViewHolder holder;
        if (view == null) {
            view = mInflater.inflate(R.layout.list_item_simple_people, parent, false);
            holder = new ViewHolder();
            holder.peopleImage = (ImageView) view.findViewById(R.id.iv_people_image);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        int size = context.getResources().getDimensionPixelSize(R.dimen.people_image_size);
        String url = people.getUserImageUrl(size, size);
        Picasso.with(context.getApplicationContext())
                .load(url)
                .placeholder(R.drawable.ic_friend_image)
                .error(R.drawable.ic_friend_image)
                .into(holder.peopleImage);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity activity = (MainActivity) context;
                // Rows here open the person with RequestType.PEOPLE; the listener is replaced on
                // every bind, so it captures the person now shown.
                activity.showPeopleFragment(people, RequestType.PEOPLE);
            }
        });

        return view;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    class ViewHolder {
        ImageView peopleImage;
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Gender.valueOf throws IllegalArgumentException for text that is not exactly a
            // constant name, and a null constraint fails at toString.
            People.Gender selectedGender = People.Gender.valueOf(constraint.toString());

            FilterResults results = new FilterResults();

            // This reads originalData rather than filteredData, so earlier filter results never
            // limit the next pass.
            final List<People> list = originalData;

            int count = list.size();
            final ArrayList<People> nlist = new ArrayList<People>(count);

            for (int i = 0; i < count; i++) {
                People people = list.get(i);
                // UNKNOWN means "no filter", so with UNKNOWN every person passes, whatever their
                // gender.
                if (People.Gender.UNKNOWN.equals(selectedGender) || selectedGender.equals(people.getGender())) {
                    nlist.add(people);
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Android's Filter calls this on the UI thread after performFiltering finishes, so the
            // list swap and the notify happen where ListView reads them.
            filteredData = (List<People>) results.values;
            notifyDataSetChanged();
        }
    }
}
