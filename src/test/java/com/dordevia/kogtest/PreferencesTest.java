/*
 * Tests the settings screen that ShowPreferences opens. It covers the performance list, a
 * resolution-scale list that is hidden at levels 0 and 1 and shown at 2, a warning dialog when the
 * level is raised, and saving on back. choose() stands in for a tap by asking the change listener
 * first, and answerWarning() presses a dialog button or cancels the dialog. Results are read from
 * the preferences file named after the package and from the recorded UpdatePerformanceSettings
 * engine call.
 */
package com.dordevia.kogtest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class PreferencesTest extends GameTest
{
    private UE3JavaPreferences settings;

    /** Opens the settings as the engine asks the app to. */
    private void openSettings()
    {
        app.ShowPreferences();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(UE3JavaPreferences.class.getName(), opened.getComponent().getClassName());
        settings = Robolectric.buildActivity(UE3JavaPreferences.class, opened).setup().get();
    }

    private ListPreference performance()
    {
        return (ListPreference) settings.findPreference(settings.getString(R.string.PerformancePref_Key));
    }

    /** The resolution option, or null while it is hidden. */
    private ListPreference resolution()
    {
        return (ListPreference) settings.findPreference(settings.getString(R.string.ResolutionPref_Key));
    }

    /** Picks a value from the list, as ListPreference does when the user taps an entry. */
    private static void choose(ListPreference list, String value)
    {
        // A listener that returns false leaves the value unchanged here; the warning tests then
        // expect the screen itself to set or keep the level.
        if (list.getOnPreferenceChangeListener() == null || list.getOnPreferenceChangeListener().onPreferenceChange(list, value))
        {
            list.setValue(value);
        }
        idle();
    }

    private static void answerWarning(int button)
    {
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(warning.isShowing());
        // 0 is not one of AlertDialog's button ids (-1, -2, -3), so here it means cancelling the
        // dialog without pressing any button.
        if (button == 0)
        {
            warning.cancel();
        }
        else
        {
            warning.getButton(button).performClick();
        }
        idle();
    }

    @Test
    public void levelAndScaleAreSavedOnBackAndTheEngineIsTold()
    {
        launch();
        openSettings();
        assertEquals("0", performance().getValue());
        assertNull(resolution());

        choose(performance(), "2");
        answerWarning(AlertDialog.BUTTON_POSITIVE);
        choose(resolution(), "0.75");
        settings.onBackPressed();

        SharedPreferences saved = app.getSharedPreferences(app.getPackageName(), 0);
        // Level and scale are stored as int and float under cur_performance and
        // cur_resolution_scale; -1 as the default makes a missing key fail the check.
        assertEquals(2, saved.getInt("cur_performance", -1));
        assertEquals(0.75f, saved.getFloat("cur_resolution_scale", -1), 0);
        assertTrue(engine().contains("NativeCallback_UpdatePerformanceSettings(2, 0.75)"));

        openSettings();
        assertEquals("2", performance().getValue());
        assertEquals("0.75", resolution().getValue());
    }

    @Test
    public void raisingWarnsAndCancelRevertsLoweringHidesTheScale()
    {
        UE3JavaApp.MaxPerformanceLevel = 3;
        try
        {
            launch();
            openSettings();
            // With MaxPerformanceLevel raised to 3, the list offers every level from 0 to 3.
            assertArrayEquals(new CharSequence[] {"0", "1", "2", "3"}, performance().getEntryValues());

            choose(performance(), "3");
            answerWarning(AlertDialog.BUTTON_NEGATIVE);
            // Declining the warning keeps the old level, 0, and the scale stays hidden.
            assertEquals("0", performance().getValue());
            assertNull(resolution());

            choose(performance(), "2");
            answerWarning(AlertDialog.BUTTON_POSITIVE);
            assertEquals("2", performance().getValue());
            assertNotNull(resolution());

            choose(performance(), "3");
            // Cancelling the dialog acts like declining it: the level stays at 2.
            answerWarning(0);
            assertEquals("2", performance().getValue());

            // The list is kept in a variable because it can no longer be found once lowering the
            // level hides it.
            ListPreference scale = resolution();
            choose(scale, "0.75");
            choose(performance(), "1");
            assertNull(resolution());
            // Lowering the level to 1 hides the scale and resets the detached list to 1.0.
            assertEquals("1.0", scale.getValue());
        }
        finally
        {
            // Restores the static default so later tests in the same JVM see 2 again.
            UE3JavaApp.MaxPerformanceLevel = 2;
        }
    }
}
