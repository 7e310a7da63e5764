/*
 * Robolectric tests of what the login screen does with the session and the first load. Each test
 * resets the Host harness in setUp and tearDown. It then sets up the session or the service's
 * data, or stops the service, before launching LoginActivity. Finally it checks which views are
 * shown and which Intent the activity starts: none for a closed session, MainActivity with a
 * loaded or still-loading state, or MainActivity without state after a failure.
 */
package com.dorrarex.fof.android;

import android.content.Intent;
import android.view.View;

import com.dorrarex.fof.android.newapi.response.CurrentState;
import com.facebook.Session;
import com.facebook.widget.LoginButton;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        // Every test launches through Host, so the harness is prepared here and undone in tearDown
        // before the next test.
        Host.setUp();
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Test
    public void showsTheLoginButtonUntilTheSessionIsOpen() {
        // Clearing the token leaves no open session, so the activity must stay on the login
        // button, show no install button and start nothing.
        Session.getActiveSession().closeAndClearTokenInformation();
        LoginActivity activity = Host.launch(LoginActivity.class, null);

        // The LoginButton is located by type with the recursive find helper, searching from the
        // content root, since the test has no id for it.
        assertNotNull(find(activity.findViewById(android.R.id.content), LoginButton.class));
        assertNull(activity.findViewById(R.id.install_btn));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void welcomesAndOpensMainWithTheStateAfterOneSecond() throws Exception {
        // With a collectingHours entry in the service data, the fetched state is not still
        // loading, which is the case that goes straight on to MainActivity.
        Host.service().data().add("collectingHours", new JsonObject());
        final LoginActivity activity = Host.launch(LoginActivity.class, null);
        assertNotNull(activity.findViewById(R.id.install_btn));

        // Blocks until the activity starts another one, which per the test name happens about a
        // second after the welcome.
        Intent main = Host.awaitStartedActivity(activity);

        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        CurrentState state = main.getParcelableExtra("PREF_CURRENT_STATE");
        assertFalse(state.isStillLoading());
        assertTrue(activity.isFinishing());
        // Exactly one request means the state was fetched once and handed over, not fetched again.
        // The message prints the whole request list if the count is off.
        assertEquals(Host.service().requests().toString(), 1, Host.service().requests().size());
    }

    @Test
    public void whileStillLoadingWaitsForTheCloseButton() throws Exception {
        // Without the collectingHours data the state stays loading, so the activity must wait for
        // the user rather than move on by itself.
        final LoginActivity activity = Host.launch(LoginActivity.class, null);
        final View close = activity.findViewById(R.id.close_btn);
        // The close button gets its listener only once loading is under way, so clicking before
        // then would do nothing.
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return close.hasOnClickListeners();
            }
        });
        // Forty harness steps give any timed hand-off the chance to fire. peekNextStartedActivity
        // then confirms none did, without taking the Intent off the queue.
        for (int i = 0; i < 40; i++) {
            Host.step();
        }
        assertNull(shadowOf(activity).peekNextStartedActivity());

        close.performClick();

        // getNextStartedActivity takes the Intent that the close click started, which must carry
        // the still-loading state.
        CurrentState state = shadowOf(activity).getNextStartedActivity().getParcelableExtra("PREF_CURRENT_STATE");
        assertTrue(state.isStillLoading());
    }

    @Test
    public void onErrorShowsItAndOpensMainWithoutState() throws Exception {
        // A stopped service makes the load fail, which drives the error path.
        Host.service().stop();
        LoginActivity activity = Host.launch(LoginActivity.class, null);

        Intent main = Host.awaitStartedActivity(activity);

        assertNull(main.getParcelableExtra("PREF_CURRENT_STATE"));
        // Only the start of the toast is compared, so text after the failure message does not
        // matter.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.failed_to_load_data1)));
    }

    /**
     * Depth-first search: returns the view itself when it is of the type, otherwise the first
     * match among its descendants in child order. A non-matching leaf, or a group with no match
     * anywhere below, gives null.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
