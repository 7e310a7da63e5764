/*
 * Binds a PeoplesData, which is a people type plus a list, into rows whose placeholder image, stat
 * icons, counts and actions depend on peoplesData.peopleType. getView sets up or reuses a
 * ViewHolder and loads the avatar with a friend or foe placeholder. It then wires a tap to open
 * the person and, for TOP_WRITERS and YOUR_BIGGEST_FANS, a long press that opens an invite panel.
 * Send and Cancel on that panel both close it through closeInvitePlate. customizeView runs last
 * and fills the type-specific counts. Invite state lives on the holder (isInvite plus people), so
 * it follows the recycled view rather than the data. The Context must be a MainActivity.
 */
package com.dorrarex.fof.android.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrarex.fof.android.MainActivity;
import com.dorrarex.fof.android.R;
import com.dorrarex.fof.android.Utils;
import com.dorrarex.fof.android.commands.SendInviteCommand;
import com.dorrarex.fof.android.model.People;
import com.dorrarex.fof.android.model.PeoplesData;
import com.dorrarex.fof.android.model.StatData;
import com.dorrarex.fof.android.model.stat.PeopleType;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SocialPeopleAdapter extends BaseAdapter {
    public static final Logger log = LoggerFactory.getLogger(SocialPeopleAdapter.class);

    public static SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

    /**
     * Every call reads this object's type and list at that moment, so count and content track
     * whatever list it currently holds.
     */
    private PeoplesData peoplesData;
    private final LayoutInflater mInflater;
    private final Context context;

    public SocialPeopleAdapter(Context context, PeoplesData peoplesData) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.peoplesData = peoplesData;
    }

    /**
     * There is one view type per PeopleType constant, so each ordinal returned by getItemViewType,
     * from 0 up to values().length - 1, stays in range.
     */
    @Override
    public int getViewTypeCount() {
        return PeopleType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share the adapter's single type, so ListView only recycles views that were
        // bound for the same type.
        return peoplesData.peopleType.ordinal();
    }

    @Override
    public int getCount() {
        return getPeopleList().size();
    }

    @Override
    public People getItem(int i) {
        return getPeopleList().get(i);
    }

    @Override
    public long getItemId(int i) {
        return getItem(i).hashCode();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Membership in the FRIENDS group decides whether the friend or the foe drawable is used
        // as the avatar placeholder.
        boolean isFriend = (PeopleType.FRIENDS.contains(peoplesData.peopleType));
        ViewHolder holder;
        if (view == null) {
            view = mInflater.inflate(R.layout.list_item_facebook_people, parent, false);
            holder = new ViewHolder();
            holder.peopleImage = (ImageView) view.findViewById(R.id.iv_people_image);

            //expandable
            holder.expandableButton = view.findViewById(R.id.expandable_toggle_button);
            holder.expandable = view.findViewById(R.id.expandable);
            holder.peoplePlate = view.findViewById(R.id.people_plate);
            holder.iconPlate = view.findViewById(R.id.icon_panel);
            holder.invitePlate = view.findViewById(R.id.invite_plate);
            holder.inviteText = (TextView) view.findViewById(R.id.invite_text);
            holder.sendBtn = view.findViewById(R.id.btn_send_invite);
            holder.canselBtn = view.findViewById(R.id.btn_cansel);

            holder.userNameTextView = (TextView) view.findViewById(R.id.tv_people_name);
            holder.userNickNameTextView = (TextView) view.findViewById(R.id.tv_nickname);
            holder.metaImageFirst = (ImageView) view.findViewById(R.id.iv_meta_1);
            holder.metaValueFirst = (TextView) view.findViewById(R.id.tv_meta_1);
            holder.metaImageSecond = (ImageView) view.findViewById(R.id.iv_meta_2);
            holder.metaValueSecond = (TextView) view.findViewById(R.id.tv_meta_2);
            // Tints are set only when the view is inflated, because they stay on the view when it
            // is recycled.
            holder.metaImageFirst.setColorFilter(context.getResources().getColor(R.color.icon_grey_color));
            holder.metaImageSecond.setColorFilter(context.getResources().getColor(R.color.icon_grey_color));

            ImageView ic_content_create = (ImageView) view.findViewById(R.id.ic_content_create);
            ic_content_create.setColorFilter(context.getResources().getColor(R.color.icon_grey_color));
            ImageView ic_action_favorite = (ImageView) view.findViewById(R.id.ic_action_favorite);
            ic_action_favorite.setColorFilter(context.getResources().getColor(R.color.icon_grey_color));
            ImageView ic_content_link = (ImageView) view.findViewById(R.id.ic_content_link);
            ic_content_link.setColorFilter(context.getResources().getColor(R.color.icon_grey_color));
            ImageView ic_image_photo_camera = (ImageView) view.findViewById(R.id.ic_image_photo_camera);
            ic_image_photo_camera.setColorFilter(context.getResources().getColor(R.color.icon_grey_color));
            ImageView ic_social_share = (ImageView) view.findViewById(R.id.ic_social_share);
            ic_social_share.setColorFilter(context.getResources().getColor(R.color.icon_grey_color));
            ImageView ic_av_movie = (ImageView) view.findViewById(R.id.ic_av_movie);
            ic_av_movie.setColorFilter(context.getResources().getColor(R.color.icon_grey_color));

            holder.status = (TextView) view.findViewById(R.id.tv_status);
            holder.pics = (TextView) view.findViewById(R.id.tv_pics);
            holder.likes = (TextView) view.findViewById(R.id.tv_likes);
            holder.links = (TextView) view.findViewById(R.id.tv_links);
            holder.shares = (TextView) view.findViewById(R.id.tv_shares);
            holder.videos = (TextView) view.findViewById(R.id.tv_videos);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final People people = getItem(position);
        final PeopleType peopleType = peoplesData.peopleType;

        int size = context.getResources().getDimensionPixelSize(R.dimen.people_image_size);
        String url = people.getUserImageUrl(size, size);
        Picasso.with(context.getApplicationContext())
                .load(url)
                .placeholder(isFriend ? R.drawable.ic_friend_image : R.drawable.ic_foe_image)
                .error(isFriend ? R.drawable.ic_friend_image : R.drawable.ic_foe_image)
                .into(holder.peopleImage);

        holder.userNameTextView.setText(people.name);
        holder.userNickNameTextView.setText(people.getNicknameStr());
        // Both sections start hidden on every bind; customizeView, called at the end, shows the
        // toggle again only for YOUR_BIGGEST_FANS, so that call must stay after these resets.
        holder.expandableButton.setVisibility(View.GONE);
        holder.invitePlate.setVisibility(View.GONE);
        // isInvite lives on the holder, not on the person: a row reused for another person drops
        // the invite panel; for the same person it stays open until Cancel or Send closes it.
        if (holder.isInvite && !people.equals(holder.people)) {
            holder.isInvite = false;
            // The icons come back because opening the invite panel had hidden them.
            holder.iconPlate.setVisibility(View.VISIBLE);
        }
        // The person is recorded after the comparison above, so the next bind of this view can
        // tell whether the person changed.
        holder.people = people;
        // This case is reached only when the view is bound again to the same person, so the open
        // invite panel is shown again instead of the icons.
        if (holder.isInvite) {
            holder.invitePlate.setVisibility(View.VISIBLE);
            holder.iconPlate.setVisibility(View.GONE);
        }

        // The request type comes from the list's people type, so one adapter opens every row the
        // same way.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity activity = (MainActivity) context;
                activity.showPeopleFragment(people, peoplesData.peopleType.getRequestType());
            }
        });

        // Anonymous listeners need a final reference. They are reassigned on every bind, so they
        // always act on this view's holder and the person now bound.
        final ViewHolder holder2 = holder;
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Other types return false, leaving the long press unconsumed.
                if (peopleType.equals(PeopleType.TOP_WRITERS) || peopleType.equals(PeopleType.YOUR_BIGGEST_FANS)) {
                    holder2.isInvite = true;
                    holder2.invitePlate.setVisibility(View.VISIBLE);
                    holder2.iconPlate.setVisibility(View.GONE);
                    // This click toggles the expandable section open; closeInvitePlate makes the
                    // matching second click, so any extra click here would leave the section in
                    // the opposite state.
                    holder2.expandableButton.performClick();
                    // The keyboard request waits 500 ms after the panel is made visible.
                    holder2.inviteText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) getContext()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(holder2.inviteText, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }, 500);
                    // Consumed, so the row's click does not open the person over the panel.
                    return true;
                }
                return false;
            }
        });
        holder.sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // "type" is the list's endpoint, "ids" the row's person and "text" what was typed.
                bundle.putString(SendInviteCommand.ARG_PARAM_TYPE, peopleType.getRequestType().endPoint);
                bundle.putString(SendInviteCommand.ARG_PARAM_IDS, people.id);
                bundle.putString(SendInviteCommand.ARG_PARAM_TEXT, holder2.inviteText.getText().toString());

                // Success shows a short toast; errors go to MainActivity.showLoadingError, which
                // again needs the Context to be a MainActivity.
                SendInviteCommand.execute(getContext(), new SendInviteCommand.SendInviteCommandCallback() {
                    @Override
                    protected void onUpdateSuccess() {
                        Toast.makeText(getContext(),
                                getContext().getString(R.string.invite_succes), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    protected void onUpdateError(Exception e) {
                        ((MainActivity) getContext()).showLoadingError(e);
                    }
                }, null, bundle);
                // The panel closes as soon as execute returns, without waiting for either
                // callback.
                closeInvitePlate(holder2);
            }
        });
        holder.canselBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeInvitePlate(holder2);
            }
        });

        customizeView(holder, people);

        return view;
    }

    /**
     * Hides the keyboard for the invite text, toggles the expandable section shut and puts the
     * icons back in place of the invite panel.
     */
    private void closeInvitePlate(ViewHolder holder) {
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The text field's window token tells the input manager which window's keyboard to hide.
        imm.hideSoftInputFromWindow(holder.inviteText.getWindowToken(), 0);
        holder.expandableButton.performClick();
        holder.isInvite = false;
        holder.invitePlate.setVisibility(View.GONE);
        holder.iconPlate.setVisibility(View.VISIBLE);
    }

    /**
     * Picks one or two counts from people.meta according to the list type; for example,
     * TOP_INFLUENCERS shows shares then comments, while ALIENS shows only posts. Types that reach
     * default leave both counts null, and both null and non-null values go through Utils.intToStr.
     * The second icon and value are shown only when the type's secondMetaImageResId is not 0, so
     * single-count types show a single icon.
     */
    public void customizeView(ViewHolder holder, People people) {
        Integer metaValueFirst = null;
        Integer metaValueSecond = null;

        final PeopleType currentType = peoplesData.peopleType;

        switch (currentType) {
            case YOUR_BIGGEST_FANS:
                // YOUR_BIGGEST_FANS is the only type whose rows fill and show the expandable stats
                // section.
                showExpandable(holder, people);
                metaValueFirst = people.meta.value.intValue();
                break;
            case TOP_WRITERS:
                metaValueFirst = people.meta.value.intValue();
                break;
            case TOP_INFLUENCERS:
                metaValueFirst = people.meta.shares;
                metaValueSecond = people.meta.comments;
                break;
            case STARS:
                metaValueFirst = people.meta.shares;
                metaValueSecond = people.meta.comments;
                break;
            case ALIENS:
                metaValueFirst = people.meta.posts;
                break;
            case SILENCE_OF_THE_LAMBS:
                metaValueFirst = people.meta.posts;
                break;
            case TALKING_TO_THE_WALL:
                metaValueFirst = people.meta.posts;
                metaValueSecond = people.meta.likes;
                break;
            case LINKS_POSTERS:
                metaValueFirst = people.meta.links;
                metaValueSecond = people.meta.posts;
                break;
            default:
                break;
        }

        String valueFirst = Utils.intToStr(metaValueFirst);
        holder.metaValueFirst.setText(valueFirst);
        String valueSecond = Utils.intToStr(metaValueSecond);
        holder.metaValueSecond.setText(valueSecond);
        holder.metaImageFirst.setImageResource(currentType.firstMetaImageResId);
        // The same test hides or shows both the second icon and its value, so they always appear
        // together.
        holder.metaImageSecond.setVisibility(currentType.secondMetaImageResId != 0 ? View.VISIBLE : View.GONE);
        holder.metaValueSecond.setVisibility(currentType.secondMetaImageResId != 0 ? View.VISIBLE : View.GONE);
        holder.metaImageSecond.setImageResource(currentType.secondMetaImageResId);
    }

    /**
     * Fills six stat fields from people.meta, or sets each to the three_dot string when meta is
     * null.
     */
    private void showExpandable(ViewHolder holder, People people) {
        holder.expandableButton.setVisibility(View.VISIBLE);
        StatData stat = people.meta;

        if (stat != null) {
            holder.status.setText(Utils.intToStr(stat.status));
            holder.pics.setText(Utils.intToStr(stat.pics));
            holder.likes.setText(Utils.intToStr(stat.likes));
            holder.links.setText(Utils.intToStr(stat.links));
            holder.shares.setText(Utils.intToStr(stat.shares));
            holder.videos.setText(Utils.intToStr(stat.videos));
        } else {
            holder.status.setText(R.string.three_dot);
            holder.pics.setText(R.string.three_dot);
            holder.likes.setText(R.string.three_dot);
            holder.links.setText(R.string.three_dot);
            holder.shares.setText(R.string.three_dot);
            holder.videos.setText(R.string.three_dot);
        }
    }

    /**
     * Returns the PeoplesData list itself, not a copy.
     */
    public List<People> getPeopleList() {
        return peoplesData.list;
    }

    static class ViewHolder {
        ImageView peopleImage;

        View expandableButton;
        View expandable;
        View iconPlate , invitePlate;
        TextView inviteText;
        View peoplePlate;
        View sendBtn, canselBtn;
        /**
         * Per-row invite state, set by a long press and cleared when the panel closes.
         */
        boolean isInvite = false;
        /**
         * The person the row shows.
         */
        People people;

        TextView userNameTextView;
        TextView userNickNameTextView;
        ImageView metaImageFirst;
        TextView metaValueFirst;
        ImageView metaImageSecond;
        TextView metaValueSecond;
        TextView status;
        TextView pics;
        TextView likes;
        TextView links;
        TextView shares;
        TextView videos;
    }

    /**
     * Returns the constructor's Context, which the listeners use to get the input method service,
     * show toasts and reach MainActivity.
     */
    public Context getContext() {
        return context;
    }
}
