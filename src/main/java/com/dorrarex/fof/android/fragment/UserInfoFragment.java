/*
 * Shows one person's profile: name, nickname, dates, activity counters and avatar. newInstance
 * puts the person's id in the arguments, and onCreateView reads it, starts the avatar loads and
 * fills every field with a placeholder. onActivityCreated then starts the shared static loader,
 * which reads that person's row from FofProvider. It also fires an UpdateDataCommand for the
 * PEOPLE request with the id as a parameter. Each loader result goes to update, which replaces the
 * placeholders with the row's values, or puts them back when there is no row or no stats.
 */
package com.dorrarex.fof.android.fragment;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.getbase.android.db.loaders.CursorLoaderBuilder;
import com.getbase.android.db.loaders.LoaderHelper;
import com.google.common.base.Function;
import com.dorrarex.fof.android.MainActivity;
import com.dorrarex.fof.android.R;
import com.dorrarex.fof.android.Utils;
import com.dorrarex.fof.android.commands.UpdateDataCommand;
import com.dorrarex.fof.android.model.People;
import com.dorrarex.fof.android.model.StatData;
import com.dorrarex.fof.android.newapi.RequestType;
import com.dorrarex.fof.android.store.FofProvider;
import com.dorrarex.fof.android.store.FofStore;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.text.SimpleDateFormat;
import java.util.HashMap;

public class UserInfoFragment extends Fragment implements LoaderHelper.LoaderDataCallbacks<People> {
    /**
     * Key read both in onCreateView and by the static loader's onCreateLoader.
     */
    private static final String ARG_PEOPLE_ID = "ARG_PEOPLE_ID";
    private static final String ARG_REQUEST_TYPE = "ARG_REQUEST_TYPE";
    /**
     * One helper shared by all instances, using PEOPLE's ordinal as the loader id; which person it
     * loads comes only from the args passed to initLoader.
     */
    private static final LoaderHelper<People> loaderHelper =
            new LoaderHelper<People>(RequestType.PEOPLE.ordinal()) {
                @Override
                protected Loader<People> onCreateLoader(Context context, Bundle args) {

                    String peopleId = args.getString(ARG_PEOPLE_ID);

                    // Queries the people_item URI for that id with the full column projection.
                    return CursorLoaderBuilder.forUri(FofProvider.contentUri("people_item", peopleId))
                            .projection(FofStore.PeoplesTable.FULL_PROJECTION)
                            .transform(new Function<Cursor, People>() {
                                @Override
                                public People apply(Cursor cursor) {
                                    // Returns null for a null or empty cursor; otherwise moves to
                                    // the first row, since a fresh cursor sits before it, and
                                    // builds People from that row.
                                    People people = null;
                                    if (cursor != null && cursor.getCount() > 0) {
                                        cursor.moveToFirst();
                                        people = new People(cursor);
                                    }
                                    return people;
                                }
                            })
                            .build(context);
                }
            };

    /**
     * Example: 5 March 2014 formats as 05.03.2014 here and for birthdays, and as 03.2014 with
     * followsSdf.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
    private static final SimpleDateFormat birthDaySdf = new SimpleDateFormat("dd.MM.yyyy");
    private static final SimpleDateFormat followsSdf = new SimpleDateFormat("MM.yyyy");

    private TextView userNameTextView;
    private TextView userNickNameTextView;
    private TextView birthDateTextView;
    private TextView followedDate;
    private TextView lastActivity;

    private TextView status;
    private TextView pics;
    private TextView likes;
    private TextView links;
    private TextView shares;
    private TextView videos;

    private String peopleId;
    private ProgressBar progressBar;

    public static UserInfoFragment newInstance(People people, RequestType requestType) {
        UserInfoFragment fragment = new UserInfoFragment();
        Bundle args = new Bundle();
        // The arguments are set before they are filled; the puts still reach the fragment because
        // it keeps this same Bundle object.
        fragment.setArguments(args);
        args.putString(ARG_PEOPLE_ID, people.id);
        args.putInt(ARG_REQUEST_TYPE, requestType.ordinal());

        return fragment;
    }

    public UserInfoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    private ActionBar getActionBar() {
        return ((ActionBarActivity) getActivity()).getSupportActionBar();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the action bar title while this fragment's menu is in place.
        getActionBar().setTitle("");

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_user_info, container, false);
        Bundle args = getArguments();

        // Needed later by the avatar loads, the Facebook button and onActivityCreated.
        peopleId = args.getString(ARG_PEOPLE_ID);

        final ImageView avatarIv = (ImageView) root.findViewById(R.id.iv_people_image);
        progressBar = (ProgressBar) root.findViewById(R.id.progress_spinner);
        final int imageSize = getResources().getDimensionPixelSize(R.dimen.people_image_large_size);

        // Blurred avatar as background first, then the sharp avatar on top
        Picasso.with(getActivity()).load(People.getUserImageUrl(peopleId, imageSize, imageSize)).transform(new Transformation() {
            // Blur radius passed to fastblur; it is also part of the cache key.
            private int radius = 25;

            @Override
            public Bitmap transform(Bitmap source) {
                // When fastblur returns a new bitmap the source is recycled, as Picasso expects of
                // a transformation that does not return its input.
                Bitmap b = Utils.fastblur(source, radius);
                if (b != source) {
                    source.recycle();
                }
                return b;
            }

            @Override
            public String key() {
                // The key "blur25" keeps the blurred result from sharing a cache entry with the
                // unblurred image of the same URL.
                return "blur" + radius;
            }
        }).into((ImageView) root.findViewById(R.id.avatar_back), new Callback() {
            @Override
            public void onSuccess() {
                // Does nothing if the fragment was detached before the blurred image arrived;
                // otherwise hides the spinner and loads the sharp avatar, with the grey logo as
                // placeholder and error image.
                if (getActivity() != null) {
                    progressBar.setVisibility(View.GONE);
                    Picasso.with(getActivity()).load(People.getUserImageUrl(peopleId, imageSize, imageSize)).placeholder(R.drawable.ic_logo_grey_big).error(R.drawable.ic_logo_grey_big).into(avatarIv);
                }
            }

            // On failure the spinner stays visible and the sharp avatar is never requested.
            @Override
            public void onError() {
            }
        });


        userNameTextView = (TextView) root.findViewById(R.id.tv_people_name);
        userNickNameTextView = (TextView) root.findViewById(R.id.tv_nickname);

        birthDateTextView = (TextView) root.findViewById(R.id.tv_birthday);
        followedDate = (TextView) root.findViewById(R.id.tv_followed_date);
        lastActivity = (TextView) root.findViewById(R.id.tv_last_activity);

        ImageView imgStatus = (ImageView) root.findViewById(R.id.ic_content_create);
        // Each of the six counter icons gets the same grey tint.
        imgStatus.setColorFilter(getResources().getColor(R.color.icon_grey_color));
        ImageView icLikes = (ImageView) root.findViewById(R.id.ic_action_favorite);
        icLikes.setColorFilter(getResources().getColor(R.color.icon_grey_color));
        ImageView icLinks = (ImageView) root.findViewById(R.id.ic_content_link);
        icLinks.setColorFilter(getResources().getColor(R.color.icon_grey_color));
        ImageView icPics = (ImageView) root.findViewById(R.id.ic_image_photo_camera);
        icPics.setColorFilter(getResources().getColor(R.color.icon_grey_color));
        ImageView icShares = (ImageView) root.findViewById(R.id.ic_social_share);
        icShares.setColorFilter(getResources().getColor(R.color.icon_grey_color));
        ImageView icVideos = (ImageView) root.findViewById(R.id.ic_av_movie);
        icVideos.setColorFilter(getResources().getColor(R.color.icon_grey_color));

        status = (TextView) root.findViewById(R.id.tv_status);
        pics = (TextView) root.findViewById(R.id.tv_pics);
        likes = (TextView) root.findViewById(R.id.tv_likes);
        links = (TextView) root.findViewById(R.id.tv_links);
        shares = (TextView) root.findViewById(R.id.tv_shares);
        videos = (TextView) root.findViewById(R.id.tv_videos);

        // Placeholders until the loader delivers; update falls back to the same text.
        userNameTextView.setText(R.string.three_dot);
        userNickNameTextView.setText(R.string.three_dot);
        birthDateTextView.setText(R.string.three_dot);
        followedDate.setText(R.string.three_dot);
        lastActivity.setText(R.string.three_dot);

        status.setText(R.string.three_dot);
        pics.setText(R.string.three_dot);
        likes.setText(R.string.three_dot);
        links.setText(R.string.three_dot);
        shares.setText(R.string.three_dot);
        videos.setText(R.string.three_dot);

        root.findViewById(R.id.facebook_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).showPeopleFaceBookPage(peopleId);
            }
        });

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments holds ARG_PEOPLE_ID, which onCreateLoader reads.
        loaderHelper.initLoader(this, getArguments(), this);
        // A separate bundle for the command: the PEOPLE request type plus a serializable map
        // holding the person's id.
        Bundle args = new Bundle();
        args.putInt(UpdateDataCommand.ARG_REQUEST_TYPE, RequestType.PEOPLE.ordinal());

        HashMap<String, String> params = new HashMap<>();
        params.put(UpdateDataCommand.ARG_PARAM_PEOPLE_ID, peopleId);
        args.putSerializable(UpdateDataCommand.ARG_PARAMS, params);

        // Runs with the application context and a null callback and manager, so nothing here
        // reacts to its progress or result; the fragment shows only what the loader delivers.
        UpdateDataCommand.execute(getActivity().getApplicationContext(), null, null, args);
    }

    @Override
    public void onLoadFinished(Loader<People> loader, People people) {
        update(people);
    }

    @Override
    public void onLoaderReset(Loader<People> loader) {
        return;
    }

    /**
     * A null person resets name and nickname to placeholders, and a null person or missing stats
     * resets all six counters. The date fields are left as they were when the person is null.
     */
    protected void update(People people) {
        StatData statData = null;
        if (people != null) {
            userNameTextView.setText(people.name);
            userNickNameTextView.setText(people.getNicknameStr());
            statData = people.getStat();

            // A missing last-activity date shows the placeholder again.
            if (people.last_activity != null) {
                lastActivity.setText(sdf.format(people.last_activity));
            } else {
                lastActivity.setText(R.string.three_dot);
            }
            String birthDstr = "";
            if (people.birthday != null) {
                birthDstr = birthDaySdf.format(people.birthday);
            } else {
                birthDstr = getString(R.string.three_dot);
            }
            birthDateTextView.setText(birthDstr);
            // A missing followed date leaves the current text, which starts as the placeholder.
            if (people.followedDate != null) {
                followedDate.setText(followsSdf.format(people.followedDate));
            }
        } else {
            userNameTextView.setText(R.string.three_dot);
            userNickNameTextView.setText(R.string.three_dot);
        }


        if (statData != null) {
            status.setText(Utils.intToStr(statData.status));
            pics.setText(Utils.intToStr(statData.pics));
            likes.setText(Utils.intToStr(statData.likes));
            links.setText(Utils.intToStr(statData.links));
            shares.setText(Utils.intToStr(statData.shares));
            videos.setText(Utils.intToStr(statData.videos));
        } else {
            status.setText(R.string.three_dot);
            pics.setText(R.string.three_dot);
            likes.setText(R.string.three_dot);
            links.setText(R.string.three_dot);
            shares.setText(R.string.three_dot);
            videos.setText(R.string.three_dot);
        }
    }
}
