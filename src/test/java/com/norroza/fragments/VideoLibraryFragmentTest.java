/*
 * Checks the video library page of the dashboard against rows seeded straight into the database
 * before each test. rowNames forces a layout of the list and reads the titles of the rows shown.
 * Row uses those titles to find one list item for clicking. The tests cover list order and the
 * per-user filter, deleting in edit mode, opening playback, starting on the library page,
 * auto-delete of uploaded rows and the offline banner driven by connectivity broadcasts.
 */
package com.norroza.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norroza.DashboardActivity;
import com.norroza.PlaybackActivity;
import com.norroza.R;
import com.norroza.database.Video_Database;
import com.norroza.utils.AppSharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoLibraryFragmentTest {

    private Video_Database database;
    /**
     * Row ids as strings, as returned through add_video_data, used to find and check rows later.
     */
    private String lecture1, lecture2, uploaded;

    @Before
    public void recordings() {
        // Only user 501's rows should be listed, so the row for user 602 below must never appear.
        AppSharedPreference.setPreference(RuntimeEnvironment.getApplication(), "PrefVC_UserID", "501");
        database = new Video_Database(RuntimeEnvironment.getApplication(), "simulation.db", null, 1);
        lecture1 = String.valueOf(database.add_video_data("501", "lecture1", "", "Jan 02, 2025", "09:00:00 AM", "/videos/lecture1.mp4", "", "", "", "00:10:00"));
        lecture2 = String.valueOf(database.add_video_data("501", "lecture2", "", "Jan 03, 2025", "09:00:00 AM", "/videos/lecture2.mp4", "", "", "", "00:20:00"));
        uploaded = String.valueOf(database.add_video_data("501", "uploaded", "", "Jan 04, 2025", "09:00:00 AM", "/videos/uploaded.mp4", "", "", "", "00:30:00"));
        database.add_video_data("602", "someone else's", "", "Jan 04, 2025", "09:00:00 AM", "/videos/other.mp4", "", "", "", "00:01:00");
        // The bookmark belongs to lecture2, so deleting that video must also remove it.
        database.add_bookmark_data(Integer.parseInt(lecture2), "/videos/b.jpg", "05:00", "");
        // Status 1 marks this row as the uploaded one, which the auto-delete test expects to lose.
        database.Update_add_video_data("1", uploaded);
    }

    /**
     * Selects page 0 and idles, so the library fragment has built its list before rows are read.
     */
    private DashboardActivity openLibrary() {
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        activity.mViewPager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private List<String> rowNames(DashboardActivity activity) {
        RecyclerView recyclerView = activity.videoLibraryFragment.getView().findViewById(R.id.recyclerView);
        // Robolectric performs no layout pass on its own, so the list is measured and laid out at
        // 480x1600. That creates the child views for the adapter's rows, read in on-screen order.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 1600);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            names.add(((TextView) recyclerView.getChildAt(i).findViewById(R.id.tv_video_name)).getText().toString());
        }
        return names;
    }

    private View row(DashboardActivity activity, String name) {
        RecyclerView recyclerView = activity.videoLibraryFragment.getView().findViewById(R.id.recyclerView);
        // Looks up the title's position among the laid-out children, so the named row must be
        // among them.
        return recyclerView.getChildAt(rowNames(activity).indexOf(name));
    }

    @Test
    public void listEditDeleteAndPlay() {
        DashboardActivity activity = openLibrary();
        View library = activity.videoLibraryFragment.getView();
        // Rows appear in reverse order of insertion, and user 602's row is left out.
        assertEquals(List.of("uploaded", "lecture2", "lecture1"), rowNames(activity));

        library.findViewById(R.id.toolbar_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // In edit mode each row's checkbox selects it, and selecting one reveals the delete
        // action.
        row(activity, "lecture2").findViewById(R.id.cb_select).performClick();
        assertEquals(View.VISIBLE, library.findViewById(R.id.tv_delete).getVisibility());
        library.findViewById(R.id.tv_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("uploaded", "lecture1"), rowNames(activity));
        // Deleting removes the video row and its bookmarks from the database as well as from the
        // list.
        assertTrue(database.get_video_data_by_id(lecture2).isEmpty());
        assertTrue(database.get_bookmarks_data_by_id(lecture2).isEmpty());

        // The edit button is clicked again before the row click, which must then open
        // PlaybackActivity with the file path as url and the row id as id.
        library.findViewById(R.id.toolbar_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        row(activity, "lecture1").performClick();
        Intent playback = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), playback.getComponent().getClassName());
        assertEquals("/videos/lecture1.mp4", playback.getStringExtra("url"));
        assertEquals(lecture1, playback.getStringExtra("id"));
    }

    @Test
    public void dashboardOpenedOnTheLibraryPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class).putExtra("library", "library");
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        // With the library extra, the list is filled by setup alone, with no page change or
        // idling.
        assertEquals(List.of("uploaded", "lecture2", "lecture1"), rowNames(activity));
    }

    @Test
    public void autoDeleteRemovesUploadedRowsOnResume() {
        AppSharedPreference.setPreference(RuntimeEnvironment.getApplication(), "PrefVC_AutoDelete_Status", "on");
        DashboardActivity activity = openLibrary();
        // With auto-delete on, opening the library drops the row whose status is 1 from both the
        // list and the database.
        assertEquals(List.of("lecture2", "lecture1"), rowNames(activity));
        assertTrue(database.get_video_data_by_id(uploaded).isEmpty());
    }

    @Test
    public void offlineBannerWhileDisconnected() {
        DashboardActivity activity = openLibrary();
        View banner = activity.videoLibraryFragment.getView().findViewById(R.id.top_intheader);
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));

        // A null active network with a connectivity broadcast must show the banner with the
        // no-internet text; a connected Wi-Fi network must hide it again.
        connectivity.setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(activity.getString(R.string.no_internet), ((TextView) activity.findViewById(R.id.tv_internet_status)).getText().toString());

        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, banner.getVisibility());
    }
}
