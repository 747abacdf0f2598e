/*
 * Opens the settings page of the dashboard and clicks two switches to check that each writes only
 * its own preference. The auto-delete preference is seeded as on, so its switch must start checked
 * and turn off. The Wi-Fi one starts unset and turns on.
 */
package com.norroza.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CompoundButton;

import com.norroza.DashboardActivity;
import com.norroza.R;
import com.norroza.utils.AppSharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @Test
    public void switchesWriteTheirPreferences() {
        AppSharedPreference.setPreference(RuntimeEnvironment.getApplication(), "PrefVC_UserID", "501");
        AppSharedPreference.setPreference(RuntimeEnvironment.getApplication(), "PrefVC_AutoDelete_Status", "on");
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Page 2 of the pager holds the settings, and idling lets the page's fragment build its
        // view before switches are looked up.
        activity.mViewPager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();

        CompoundButton wifi = activity.findViewById(R.id.switch_wifi);
        CompoundButton autoDelete = activity.findViewById(R.id.switch_auto_delete);
        assertTrue(autoDelete.isChecked());
        wifi.performClick();
        autoDelete.performClick();
        assertEquals("on", AppSharedPreference.getPreferences(activity, "PrefVC_Wifi_Status"));
        assertEquals("off", AppSharedPreference.getPreferences(activity, "PrefVC_AutoDelete_Status"));
        // The cellular preference was never written and still reads empty, so clicking Wi-Fi
        // touched no other key.
        assertEquals("", AppSharedPreference.getPreferences(activity, "PrefVC_Cellular_Status"));
    }
}
