/*
 * Parses CurrentState JSON with BaseCommand's Gson. isStillLoading must be true only while
 * times.overall.eta is above zero, and false for zero or when times is absent.
 */
package com.dorrarex.fof.android.newapi.response;

import com.dorrarex.fof.android.commands.BaseCommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CurrentStateTest {

    private static CurrentState state(String json) {
        return BaseCommand.getGson().fromJson(json, CurrentState.class);
    }

    @Test
    public void stillLoadingOnlyWhileTheOverallEtaIsAboveZero() {
        CurrentState loading = state("{\"times\": {\"overall\": {\"from\": \"2024-02\", \"eta\": \"3600\"}}}");
        assertTrue(loading.isStillLoading());
        // A year-month "from" such as "2024-02" also parses. February reads as 1, so getMonth
        // counts from zero.
        assertEquals(1, loading.getTimes().getOverall().getFrom().getMonth());

        assertFalse(state("{\"times\": {\"overall\": {\"from\": \"2024-02-03\", \"eta\": \"0\"}}}").isStillLoading());
        assertFalse(state("{}").isStillLoading());
    }
}
