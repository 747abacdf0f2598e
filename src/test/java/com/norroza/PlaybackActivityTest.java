/*
 * Plays a stored recording in the playback activity and checks the bookmark button and the
 * bookmark dialog's edit, delete and seek actions. It also checks rotation from accelerometer
 * events, and the order and seek targets of bookmarks past an hour. open() writes a WAV file at
 * the recording path, registers video metadata and an accelerometer, and inserts a video row with
 * bookmarks. It then starts the activity with the path and row id as extras. The player only
 * advances with the looper, so waitUntil idles it in 20 ms steps until a condition holds. The
 * fields path, id and seconds carry state from open() to the assertions, and let a test pick the
 * recording length before opening.
 */
package com.norroza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.norroza.database.Video_Database;
import com.norroza.model.M_Video_bookmark;
import com.norroza.utils.Globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlaybackActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Uses the same database file the activity works on; the test reads back bookmarks the
     * activity saved or changed.
     */
    private final Video_Database database = new Video_Database(context, "simulation.db", null, 1);
    /**
     * open() registers this sensor with the sensor manager before the activity starts. The events
     * sent later go to whatever listener the activity registered.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private String path;
    private String id;
    /**
     * Recording length for writeWav. The default of 10 gives the 10_000 ms duration the first test
     * waits for.
     */
    private int seconds = 10;

    @Test
    public void playsAddsBookmarkAndEditsDeletesAndSeeksFromTheDialog() throws Exception {
        // A bookmark at 00:08 already exists, so adding one more makes the count 2.
        ActivityController<PlaybackActivity> controller = open("00:08");
        PlaybackActivity activity = controller.get();
        Player player = ((PlayerView) activity.findViewById(R.id.video_player_view)).getPlayer();
        // Ready means the 10 s length of the WAV is known and the player is set to play.
        waitUntil("ready", () -> player.getDuration() == 10_000 && player.getPlayWhenReady());
        controller.pause().resume(); // the user leaves the screen and comes back: one tap plays again
        activity.findViewById(R.id.img_play_pause).performClick();
        assertTrue(player.getPlayWhenReady());
        // Waits until at least two seconds have played, so the new bookmark falls before the one
        // at 00:08.
        waitUntil("playback past 2 s", () -> player.getCurrentPosition() >= 2000);

        // Nothing moves the position until the looper runs again, so the app reads this same one.
        long position = player.getCurrentPosition();
        String label = ((TextView) activity.findViewById(R.id.tv_play_start)).getText().toString();
        // The frame is keyed in microseconds at the exact position. For example, 2040 ms becomes
        // 2_040_000 µs, so the retriever has a frame when the bookmark click grabs one.
        ShadowMediaMetadataRetriever.addFrame(path, TimeUnit.MILLISECONDS.toMicros(position),
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        activity.findViewById(R.id.fl_bookmark).performClick();
        assertEquals("Bookmarks (2) ", ((TextView) activity.findViewById(R.id.tv_bookmark_count)).getText().toString());
        // The grabbed frame is saved as a file ending in bookmark.jpg in the video directory.
        // Exactly one such non-empty file must exist.
        File[] frames = new File(Globals.getInstance(context).videoDirPath).listFiles((dir, name) -> name.endsWith("bookmark.jpg"));
        assertEquals(1, frames.length);
        assertTrue(frames[0].length() > 0);

        RecyclerView rows = openDialog(activity);
        // Rows are in time order: the new bookmark, labelled with the shown playback time plus " -
        // ", comes before 00:08.
        assertEquals(2, rows.getChildCount());
        assertEquals(label + " - ", rowText(rows, 0, R.id.tv_name));
        assertEquals("00:08 - ", rowText(rows, 1, R.id.tv_name));
        // Closing the dialog saves the edit. The database query returns the 00:08 bookmark first,
        // so get(0) holds its new description.
        rows.getChildAt(1).findViewById(R.id.iv_edit).performClick();
        ((TextView) rows.getChildAt(1).findViewById(R.id.et_bookmark)).setText("Intro");
        ShadowDialog.getLatestDialog().findViewById(R.id.img_close).performClick();
        assertEquals("Intro", database.get_bookmarks_data_by_id(id).get(0).getB_description());

        // The dialog is reopened because closing it dismissed it.
        rows = openDialog(activity);
        // Deletes the earlier, just-added bookmark. The idle lets the removal reach the list and
        // the count label.
        rows.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows.getChildCount());
        List<M_Video_bookmark> left = database.get_bookmarks_data_by_id(id);
        assertEquals(1, left.size());
        assertEquals("00:08", left.get(0).getB_duration());
        assertEquals("Bookmarks (1) ", ((TextView) activity.findViewById(R.id.tv_bookmark_count)).getText().toString());
        // A row tap seeks five seconds before its label and plays. Here 00:08 is 8000 ms, and the
        // player goes to 3000.
        rows.getChildAt(0).performClick();
        assertEquals(3000, player.getCurrentPosition());
        assertTrue(player.getPlayWhenReady());

        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Gravity along x turns the player view to 90 degrees; gravity along y turns it back to 0.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{9.8f, 0, 0}).build());
        assertEquals(90f, activity.findViewById(R.id.video_player_view).getRotation(), 0f);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 9.8f, 0}).build());
        assertEquals(0f, activity.findViewById(R.id.video_player_view).getRotation(), 0f);
        controller.destroy();
        // Destroying the activity must unregister its accelerometer listener.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void bookmarksPastAnHourListInTimeOrderAndSeekToTheirLabels() throws Exception {
        // 3610 s makes the file long enough for bookmarks at 59:59 and 1:00:00.
        seconds = 3610; // a recording past an hour
        // The bookmarks are stored out of time order, yet the dialog lists 59:59 first.
        PlaybackActivity activity = open("1:00:00", "59:59").get();
        RecyclerView rows = openDialog(activity);
        assertEquals("59:59 - ", rowText(rows, 0, R.id.tv_name));
        assertEquals("1:00:00 - ", rowText(rows, 1, R.id.tv_name));

        Player player = ((PlayerView) activity.findViewById(R.id.video_player_view)).getPlayer();
        // array_bookmark_data is in the same time order. 59:59 is 3599 s, so the seek goes five
        // seconds back, to 3_594_000 ms. 1:00:00 is 3600 s, so it goes to 3_595_000 ms, which
        // shows that h:mm:ss labels are read correctly.
        activity.new ClickImage(activity.array_bookmark_data.get(0)).onClick(null);
        assertEquals(3_594_000, player.getCurrentPosition());
        activity.new ClickImage(activity.array_bookmark_data.get(1)).onClick(null);
        assertEquals(3_595_000, player.getCurrentPosition());
    }

    /** A stored, not uploaded recording with these bookmarks, opened as a library row tap opens it. */
    private ActivityController<PlaybackActivity> open(String... bookmarks) throws Exception {
        // The file is named .mp4 but holds WAV data; the existing note on writeWav says the player
        // sniffs it regardless.
        path = Globals.getInstance(context).videoDirPath + File.separator + "lecture.mp4";
        writeWav(path, seconds);
        // The retriever shadow answers for this path only. Width, height and rotation describe a
        // 1280×720 unrotated video.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        // The returned row id is kept as a String for the intent extra and the bookmark queries,
        // and parsed back to int for add_bookmark_data.
        id = String.valueOf(database.add_video_data("501", "Lecture", "", "Jan 01, 2025", "10:00:00 AM", path, "", "", "", "00:00:10"));
        for (String bookmark : bookmarks) {
            database.add_bookmark_data(Integer.parseInt(id), "", bookmark, "");
        }
        Intent intent = new Intent(context, PlaybackActivity.class).putExtra("url", path).putExtra("id", id);
        return Robolectric.buildActivity(PlaybackActivity.class, intent).setup();
    }

    private static RecyclerView openDialog(PlaybackActivity activity) {
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife takes a click again once the looper ran
        activity.findViewById(R.id.rl_bookmark_details).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The list is read from whichever dialog was shown last.
        return ShadowDialog.getLatestDialog().findViewById(R.id.rv_list);
    }

    private static String rowText(RecyclerView rows, int row, int viewId) {
        return ((TextView) rows.getChildAt(row).findViewById(viewId)).getText().toString();
    }

    private static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        // Each loop advances the looper clock by 20 ms, then sleeps 5 ms of real time for work on
        // other threads. The test fails once 30 s of real time have passed.
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    /**
     * A mono 8 kHz A-law WAV. ExoPlayer sniffs it whatever its name; Robolectric has no decoder for
     * it, so the player runs on its own clock, which moves only as the test advances the looper
     * (a PCM track would be "played" to the end at once by the shadow AudioTrack).
     */
    private static void writeWav(String path, int seconds) throws Exception {
        int rate = 8000;
        // One byte per sample, mono, so 10 s at 8000 Hz gives 80_000 data bytes after the 44-byte
        // header.
        int dataSize = rate * seconds;
        ByteBuffer wav = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the file length minus 8, that is 36 + dataSize. The fmt fields follow:
        // format 6, 1 channel, sample rate, byte rate equal to the rate, block align 1, 8 bits.
        // The data bytes stay zero.
        wav.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 6).putShort((short) 1).putInt(rate).putInt(rate)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(dataSize);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(wav.array());
        }
    }
}
