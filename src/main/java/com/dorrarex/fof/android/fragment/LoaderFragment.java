/*
 * Abstract base for fragments that show one kind of statistics for the time window held by
 * MainActivity, combining a local loader with a background refresh. The LoaderHelper from
 * getLoaderHelper feeds onLoadFinished, which stores the data, toggles the empty state and passes
 * the data to updateData. UpdateDataCommand runs with the same arguments from getArgs and reports
 * through callback, which drives MainActivity's loading indicator and the onResponceSuccess hook.
 * onCreate must create mCallbacksManager before onActivityCreated starts the command, and a
 * time-period-changed broadcast restarts both paths. checkEnabled hides the content behind a
 * notice when this block's data starts after the chosen minimum time.
 */
package com.dorrarex.fof.android.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.devspark.progressfragment.ProgressFragment;
import com.getbase.android.db.loaders.LoaderHelper;
import com.google.common.base.Function;
import com.dorrarex.fof.android.BaseActivity;
import com.dorrarex.fof.android.MainActivity;
import com.dorrarex.fof.android.R;
import com.dorrarex.fof.android.Utils;
import com.dorrarex.fof.android.commands.UpdateDataCommand;
import com.dorrarex.fof.android.model.People;
import com.dorrarex.fof.android.newapi.RequestType;
import com.dorrarex.fof.android.newapi.response.CurrentState;
import com.dorrarex.fof.android.newapi.response.FofResponse;
import com.dorrarex.fof.android.newapi.response.FromEta;
import com.dorrarex.fof.android.newapi.response.Times;
import com.telly.groundy.CallbacksManager;
import com.telly.groundy.GroundyManager;
import com.telly.groundy.GroundyTask;
import com.telly.groundy.TaskHandler;
import com.telly.groundy.annotations.OnProgress;
import com.telly.groundy.annotations.Param;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class LoaderFragment<T> extends ProgressFragment implements LoaderHelper.LoaderDataCallbacks<T> {
    public static final Logger log = LoggerFactory.getLogger(LoaderFragment.class);
    /**
     * Latest loader result; null after a load that produced no data.
     */
    protected T mData;
    /**
     * A subclass must assign this before onActivityCreated, which hands it to ProgressFragment as
     * the content view.
     */
    protected View mContentView;
    /**
     * Links Groundy task callbacks to this fragment; created in onCreate, saved in
     * onSaveInstanceState and released in onDestroy.
     */
    private CallbacksManager mCallbacksManager;
    /**
     * Handler of the task started by attachListener, kept so onDestroy can detach its callbacks.
     */
    private TaskHandler mTaskHandler;

    private TextView emptyTextView;
    private TextView leftTimeTextView;

    public LoaderFragment() {
    }

    /**
     * Returns a new function that builds a People from the cursor's current row without moving the
     * cursor.
     */
    protected static Function<Cursor, People> TRANSFORM_PEOPLE_ROW() {
        return new Function<Cursor, People>() {
            @Override
            public People apply(Cursor cursor) {
                return new People(cursor);
            }
        };
    }

    /**
     * Receives UpdateDataCommand events: a start shows MainActivity's loading indicator, and
     * success or error hides it again.
     */
    UpdateDataCommand.UpdateCommandCallback callback = new UpdateDataCommand.UpdateCommandCallback() {

        @Override
        protected void onUpdateSuccess(FofResponse fofResponse) {
            hideLoad();
            onResponceSuccess(fofResponse);

        }

        @Override
        protected void onUpdateError(Exception e) {
            hideLoad();
            ((BaseActivity) getActivity()).showLoadingError(e);
        }

        // Any progress report from UpdateDataCommand is taken as the task having started.
        @OnProgress(UpdateDataCommand.class)
        public void onStartProgress(@Param("com.telly.groundy.key.PROGRESS") int p) {
            showLoad();
        }
    };

    /**
     * Runs after a successful update, once the loading indicator is hidden; does nothing unless
     * overridden.
     */
    protected void onResponceSuccess(final FofResponse fofResponse) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_loader_progress, container, false);
        // Moves MainActivity's minimum time to the block's start, so from is no longer after it
        // and isCurrentStateEnabled returns true.
        root.findViewById(R.id.btn_show_available_data).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).changeMinTime(getFromEta().getFrom().getTime());
            }
        });
        emptyTextView = (TextView) root.findViewById(R.id.empty_text);
        leftTimeTextView = (TextView) root.findViewById(R.id.left_hours);
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the state saved in onSaveInstanceState; this must happen before
        // onActivityCreated executes the command with this manager.
        mCallbacksManager = CallbacksManager.init(savedInstanceState);
        mCallbacksManager.linkCallbacks(callback);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(mContentView);
        // Text that ProgressFragment shows when onLoadFinished marks the content empty.
        setEmptyText(R.string.failed_to_load_data1);

        // Starts a refresh for the current window, then decides between the content and the
        // not-yet-available notice.
        UpdateDataCommand.execute(getActivity(), callback, mCallbacksManager, getArgs());
        checkEnabled();
    }

    public void forceUpdate() {
        // Copies the current arguments so ARG_FORCE goes into a one-off bundle.
        Bundle bundle = new Bundle(getArgs());
        bundle.putBoolean(UpdateDataCommand.ARG_FORCE, true);
        UpdateDataCommand.execute(getActivity(), callback, mCallbacksManager, bundle);
    }

    @Override
    public void onResume() {
        super.onResume();

        LoaderHelper<T> loaderHelper = getLoaderHelper();

        // The arguments carry request type, start and end; the receiver uses restartLoader so that
        // a changed window takes effect.
        loaderHelper.initLoader(this, getArgs(), this);

    }


    /**
     * Example: a block whose data starts 10 March with a minimum time of 1 March is disabled; a
     * minimum of 10 March or later, or a null from, makes it enabled.
     */
    public boolean isCurrentStateEnabled() {
        FromEta fromEta = getFromEta();
        Date from = fromEta.getFrom();

        long minTime = getMinTime();
        Date minDate = new Date(minTime);
        // Disabled only when the block's data starts after the selected minimum time
        boolean isEnabled = !(from!=null && from.after(minDate));

        log.debug("Current state = {} for block {}, from {}, minTime = {}", isEnabled, getRequestType().endPoint, from, minDate);
        return isEnabled;
    }

    /**
     * Looks up this request type's block by endpoint in MainActivity's current state; a null
     * anywhere along that chain, including a missing block, falls back to FromEta.NULL.
     */
    private FromEta getFromEta() {
        FromEta fromEta = null;
        try {
            CurrentState currentState = ((MainActivity) getActivity()).getCurrentState();
            Times times = currentState.getTimes();
            HashMap<String, FromEta> blocks = times.getBlocks();
            fromEta = blocks.get(getRequestType().endPoint);
            log.debug("Block = {}, enabled from = {}", getRequestType().endPoint, fromEta.getFrom());
        } catch (NullPointerException ex) {
            Crashlytics.logException(ex);
            log.error("fromEta for {} error, fromEta = {}", getRequestType().endPoint, fromEta);
            Crashlytics.logException(ex);
            fromEta = FromEta.NULL;
        }
        return fromEta;
    }

    /**
     * When enabled, shows the content; otherwise fills the notice with how long ago the block's
     * data starts, the hours left from eta and a progress arc, then hides the content.
     */
    private void checkEnabled() {
        if (isCurrentStateEnabled()) {
            setContentShown(true);
        } else {
            // Example: if Utils reports 17 days since from, w = 2 and days % 7 = 3, giving 2 weeks
            // and 3 days.
            long timeDif = System.currentTimeMillis() - getFromEta().getFrom().getTime();
            int days = Utils.getDaysFromMilliseconds(timeDif);
            int w = days / 7;

            String diff = String.format(getResources().getString(R.string.range_week_days), w, days % 7);
            emptyTextView.setText(String.format(getString(R.string.block_plate_text), diff));


            long minTime = getFromEta().getFrom().getTime();
            long maxTime = System.currentTimeMillis();
            long minMaxLimit = Utils.getPastCalendar().getTimeInMillis();
            long fullTime = minTime - minMaxLimit;
            // Degrees for the share of the span from the past limit to now that lies after from.
            // Example: a limit 30 days ago and from 10 days ago give 360 * 10 / 30 = 120. The
            // product is computed in long before the cast.
            int sweepAngle = (int) (360 * (maxTime - minTime) / (maxTime - minMaxLimit));


            String leftHours = getFromEta().getEta();
            // The eta text may hold a fraction, so it is parsed as a float and truncated to whole
            // seconds.
            long time = (long) Float.parseFloat(leftHours);
            // Rounds up to whole hours: 3600 gives 1, 3601 gives 2, and 0 gives 1 because -1 /
            // 3600 truncates to 0.
            leftTimeTextView.setText(String.format(getString(R.string.hour_left), 1 + (time - 1) / 3600));

            int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.left_hour_oval);
            Path p = new Path();
            Paint blue = new Paint(Paint.ANTI_ALIAS_FLAG);
            blue.setStyle(Paint.Style.STROKE);
            blue.setStrokeWidth(5);
            blue.setColor(getResources().getColor(R.color.time_left));
            // Inset by the 5 px stroke width so the stroke stays inside the square. The arc starts
            // at -90 degrees, the top of the oval.
            p.addArc(new RectF(5, 5, dimensionPixelSize - 5, dimensionPixelSize - 5), -90, sweepAngle);


            // The path is laid out in a dimensionPixelSize square, which the shape scales to the
            // view's bounds.
            PathShape ps = new PathShape(p, dimensionPixelSize, dimensionPixelSize);

            ShapeDrawable shapeDrawable = new ShapeDrawable(ps);
            // Copies the stroke settings into the drawable's own paint.
            shapeDrawable.getPaint().set(blue);

            // setBackground exists only from API 16; older versions need setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                leftTimeTextView.setBackgroundDrawable(shapeDrawable);
            } else {
                leftTimeTextView.setBackground(shapeDrawable);
            }

            setContentShown(false);
        }
    }

    /**
     * Built anew on each call, so it reflects MainActivity's current window; the request type
     * travels as its ordinal.
     */
    public Bundle getArgs() {
        Bundle bundle = new Bundle();
        bundle.putInt(UpdateDataCommand.ARG_REQUEST_TYPE, getRequestType().ordinal());
        bundle.putLong(UpdateDataCommand.ARG_START, getMinTime());
        bundle.putLong(UpdateDataCommand.ARG_END, getMaxTime());
        return bundle;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the task-callback state that CallbacksManager.init in onCreate reads back after
        // recreation.
        mCallbacksManager.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((MainActivity) getActivity()).stopLoading(this);
        mCallbacksManager.onDestroy();
        // Set only once attachListener has started a task.
        if (mTaskHandler != null) {
            mTaskHandler.clearCallbacks();
        }
    }

    /**
     * On the time-period-changed action, restarts the loader with the new window, refreshes in the
     * background and rechecks availability; other actions are ignored.
     */
    protected BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (getString(R.string.intent_action_time_period_changed).equals(action)) {
                LoaderHelper<T> loaderHelper = getLoaderHelper();
                loaderHelper.restartLoader(LoaderFragment.this, getArgs(), LoaderFragment.this);
                UpdateDataCommand.execute(getActivity(), callback, mCallbacksManager, getArgs());
                checkEnabled();
            }
        }
    };

    protected long getMinTime() {
        return ((MainActivity) getActivity()).getMinTime();
    }

    public void setMinTime(long minValue) {
        ((MainActivity) getActivity()).setMinTime(minValue);
    }

    protected long getMaxTime() {
        return ((MainActivity) getActivity()).getMaxTime();
    }

    public void setMaxTime(long maxValue) {
        ((MainActivity) getActivity()).setMaxTime(maxValue);
    }

    @Override
    public void onLoadFinished(Loader<T> loader, T data) {
        mData = data;
        // Null data switches ProgressFragment to the empty view, but updateData is still called
        // with null.
        setContentEmpty(mData == null);
        updateData(data);
    }

    @Override
    public void onLoaderReset(Loader<T> loader) {
        return;
    }

    private final GroundyManager.OnAttachListener attachListener = new GroundyManager.OnAttachListener() {

        @SuppressWarnings("unchecked")
        @Override
        public void attachePerformed(Class<? extends GroundyTask> task,
                                     List<TaskHandler> handlers) {
            // Starts a new update only when no handler is already attached for the task, so a
            // running task is not started twice.
            if (handlers.isEmpty()) {
                mTaskHandler = UpdateDataCommand.execute(getActivity(), callback,
                        mCallbacksManager, getArgs());
            } else {
                log.debug("");
            }
        }
    };

    /**
     * Supplies the loader whose results reach updateData.
     */
    public abstract LoaderHelper<T> getLoaderHelper();

    protected void showLoad() {
        if (getActivity() != null)
            ((MainActivity) getActivity()).startLoading(LoaderFragment.this);
    }

    protected void hideLoad() {
        if (getActivity() != null)
            ((MainActivity) getActivity()).stopLoading(LoaderFragment.this);
    }

    protected void swipeContainerEnabled(boolean enabled) {
        if (getActivity() != null)
            ((MainActivity) getActivity()).swipeContainerEnabled(enabled);
    }

    public abstract RequestType getRequestType();

    protected abstract void updateData(T data);
}
