/*
 * Turns a list of People into rows that show an avatar, a name, a nickname and a month.year date;
 * tapping a row asks MainActivity to open that person with RequestType.FOLLOWS. getView inflates a
 * row only when ListView has none to recycle, and caches its child views in a ViewHolder stored as
 * the view's tag. The FollowsType given to the constructor picks both the text template and the
 * date field shown: followedDate for FOLLOWERS, unfollowedDate for every other type. The Context
 * must be a MainActivity, because the click handler casts it.
 */
package com.dorrarex.fof.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrarex.fof.android.MainActivity;
import com.dorrarex.fof.android.R;
import com.dorrarex.fof.android.model.People;
import com.dorrarex.fof.android.model.stat.FollowsType;
import com.dorrarex.fof.android.newapi.RequestType;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FollowsPeopleAdapter extends BaseAdapter {
    protected static final Logger log = LoggerFactory.getLogger(FollowsPeopleAdapter.class);

    List<People> mItems;
    LayoutInflater mInflater;

    /**
     * Static, so every instance shares it; a date in March 2015 renders as "03.2015".
     */
    public static SimpleDateFormat sdf = new SimpleDateFormat("MM.yyyy");

    private final Context context;
    private FollowsType followsType;

    public FollowsPeopleAdapter(Context context, List<People> objects, FollowsType followsType) {
        this.context = context;
        this.followsType = followsType;
        mInflater = LayoutInflater.from(context);
        // The caller's list is kept by reference here, so the caller's later edits show up once
        // notifyDataSetChanged is called.
        mItems = objects;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public People getItem(int i) {
        return mItems.get(i);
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
        // Only a newly inflated row runs the findViewById lookups; a recycled row reuses the
        // holder saved in its tag.
        if (view == null) {
            view = mInflater.inflate(R.layout.list_item_follows_people, parent, false);
            holder = new ViewHolder();
            holder.peopleImage = (ImageView) view.findViewById(R.id.iv_people_image);
            holder.peopleName = (TextView) view.findViewById(R.id.tv_name);
            holder.peopleNickName = (TextView) view.findViewById(R.id.tv_nickname);
            holder.peopleFollowedDate = (TextView) view.findViewById(R.id.tv_followed_date);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The same pixel size is passed for width and height, so the URL asks for a square image
        // that matches the on-screen size.
        int size = context.getResources().getDimensionPixelSize(R.dimen.people_image_size);
        String url = people.getUserImageUrl(size, size);
        // The placeholder shows while the image loads and stays in place if the load fails, which
        // also covers a recycled row's old picture.
        Picasso.with(context.getApplicationContext())
                .load(url)
                .placeholder(R.drawable.ic_friend_image)
                .error(R.drawable.ic_friend_image)
                .into(holder.peopleImage);

        holder.peopleName.setText(people.name);
        holder.peopleNickName.setText(people.getNicknameStr());

        // The string resource is used as a format with one slot, which is filled with the
        // formatted date below.
        String format = context.getResources().getString(followsType.followsTextResId);
        Date date = null;
        if (FollowsType.FOLLOWERS.equals(followsType)) {
            date = people.followedDate;
        } else {
            date = people.unfollowedDate;
        }

        if (date != null) {
            holder.peopleFollowedDate.setText(String.format(format, sdf.format(date)));
        } else {
            holder.peopleFollowedDate.setText("");
        }

        // The listener is replaced on every bind, so it always refers to the person now shown; any
        // Context that is not a MainActivity throws ClassCastException on tap.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity activity = (MainActivity) context;
                activity.showPeopleFragment(people, RequestType.FOLLOWS);
            }
        });

        return view;
    }

    class ViewHolder {
        TextView peopleFollowedDate;
        TextView peopleName;
        ImageView peopleImage;
        TextView peopleNickName;
    }
}
