package com.dorrarex.fof.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.ListView;

import com.dorrarex.fof.android.commands.BaseCommand;
import com.dorrarex.fof.android.fragment.PagerSectionFragment;
import com.dorrarex.fof.android.model.SectionItem;
import com.dorrarex.fof.android.model.stat.Section;
import com.dorrarex.fof.standin.FofServiceStandIn;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.google.gson.JsonObject;
import com.telly.groundy.Groundy;
import com.telly.groundy.GroundyTask;
import com.telly.groundy.TaskResult;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in the tests and the start: the stand-in service the app is pointed at, the
 * Facebook session, and waiting on the main looper while the app's background work runs.
 */
public final class Host {
    private static FofServiceStandIn service;
    private static CountDownLatch gate = new CountDownLatch(0);
    private static CountDownLatch reached = new CountDownLatch(0);
    private static final List<ActivityController<?>> launched = new ArrayList<>();

    private Host() {
    }

    public static FofServiceStandIn service() {
        return service;
    }

    /**
     * Serves the data on the port the app was first pointed at, with a fresh request log.
     */
    public static FofServiceStandIn serve(JsonObject data) throws IOException {
        int port = 0;
        if (service != null) {
            port = service.port();
            service.stop();
        }
        service = new FofServiceStandIn(data, port);
        System.setProperty("fof.api.url", service.url());
        return service;
    }

    /**
     * A fresh data set and the session of its owner, once the tasks of earlier tests are done;
     * the app's memory of endpoints loaded once lives as long as the process, so it is cleared
     * as a new process would have it.
     */
    public static FofServiceStandIn setUp() throws Exception {
        hold();
        release();
        serve(FofServiceStandIn.dataSet());
        Field loaded = BaseCommand.class.getDeclaredField("isLoadedOnce");
        loaded.setAccessible(true);
        ((Map<?, ?>) loaded.get(null)).clear();
        openSession(service.token());
        return service;
    }

    /**
     * Creates, starts and resumes the activity; tearDown destroys it, so that it no longer follows
     * the session that the next test opens.
     */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        launched.add(controller);
        return controller.setup().get();
    }

    /**
     * A task that keeps the app's task queue waiting until release: loaders read the store and
     * start listening for its changes before any answer is stored, as on a device where the
     * network is slower than the disk.
     */
    public static class Gate extends GroundyTask {
        private final CountDownLatch latch = gate;
        private final CountDownLatch start = reached;

        @Override
        protected TaskResult doInBackground() {
            start.countDown();
            try {
                latch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return succeeded();
        }
    }

    /**
     * Waits for the tasks queued so far, then holds the queue.
     */
    public static void hold() throws Exception {
        gate = new CountDownLatch(1);
        reached = new CountDownLatch(1);
        Groundy.create(Gate.class).queueUsing(RuntimeEnvironment.getApplication());
        await(() -> reached.getCount() == 0);
    }

    public static void release() {
        gate.countDown();
    }

    /**
     * Resumed, with its loaders and those of the page on screen done.
     */
    public static boolean settled(Fragment fragment) {
        if (fragment == null || !fragment.isResumed() || fragment.getLoaderManager().hasRunningLoaders()
                || fragment instanceof PagerSectionFragment && ((PagerSectionFragment) fragment).getCurrentPage() == null) {
            return false;
        }
        List<Fragment> children = fragment.getChildFragmentManager().getFragments();
        for (int i = 0; children != null && i < children.size(); i++) {
            Fragment child = children.get(i);
            if (child != null && child.getUserVisibleHint() && !settled(child)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Launches MainActivity and waits for its first section to read the store before the
     * answers come.
     */
    public static MainActivity launchMain(Intent intent) throws Exception {
        hold();
        final MainActivity activity = launch(MainActivity.class, intent);
        await(() -> settled(activity.getSupportFragmentManager().findFragmentById(R.id.container)));
        release();
        return activity;
    }

    public static void tearDown() {
        release();
        for (ActivityController<?> controller : launched) {
            controller.pause().stop().destroy();
        }
        launched.clear();
    }

    /**
     * Picks the section in the drawer and waits for it to read the store before the answers come.
     */
    public static <T extends Fragment> T select(MainActivity activity, Section section) throws Exception {
        final FragmentManager fragments = activity.getSupportFragmentManager();
        ListView drawer = (ListView) fragments.findFragmentById(R.id.navigation_drawer).getView();
        int position = Section.sections.indexOf(new SectionItem(section));
        hold();
        drawer.performItemClick(drawer.getChildAt(position), position, position);
        final Class<?> type = section.clss;
        await(() -> type.isInstance(fragments.findFragmentById(R.id.container)) && settled(fragments.findFragmentById(R.id.container)));
        release();
        @SuppressWarnings("unchecked")
        T fragment = (T) fragments.findFragmentById(R.id.container);
        return fragment;
    }

    public static Session openSession(String token) {
        return Session.openActiveSessionWithAccessToken(RuntimeEnvironment.getApplication(),
                AccessToken.createFromExistingAccessToken(token, null, null, AccessTokenSource.TEST_USER, null), null);
    }

    /**
     * Runs the main looper, its clock going forward, until the condition holds.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        while (!condition.call()) {
            if (System.nanoTime() > end) {
                fail("Timed out waiting");
            }
            step();
        }
    }

    public static void step() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(10);
    }

    public static Intent awaitStartedActivity(final Activity activity) throws Exception {
        final Intent[] started = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }
}
