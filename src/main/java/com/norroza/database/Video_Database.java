/*
 * Stores recordings, their local bookmarks and the bookmark records kept for upload in three
 * SQLite tables, created when the database is first opened. Recordings are keyed by an
 * autoincrement id, and the listing and pending queries filter by profile_id. A video counts as
 * pending whenever status is anything other than "1". get_new_videos, get_new_videos_id and
 * get_new_videos_name share one query, so they name the same lowest-id pending row until its
 * status changes. Each method gets the helper's database itself, so callers need nothing beyond
 * construction.
 */
package com.norroza.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norroza.model.M_Video;
import com.norroza.model.M_Video_bookmark;
import com.norroza.model.M_Video_grid;

import java.util.ArrayList;

/**
 * The recordings, their bookmarks and the bookmarks sent to the web service. A video carries two
 * statuses kept in step, status and complete_status: "0" queued, "5" uploading, "2" waiting, "1"
 * uploaded, "4" failed.
 */
public class Video_Database extends SQLiteOpenHelper {

    private static final String TABLE_VIDEO = "video_data";
    private static final String TABLE_BOOKMARK = "bookmark_data";
    private static final String TABLE_UPLOAD_BOOKMARK = "upload_bookmark_data";
    /**
     * Returns the oldest pending row by id, at most one. The columns come in the order id,
     * session_name, session_path, which nextPending's column index relies on.
     */
    private static final String NEXT_PENDING = "SELECT id, session_name, session_path FROM " + TABLE_VIDEO
            + " WHERE profile_id = ? AND status != '1' ORDER BY id LIMIT 1";

    public Video_Database(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_VIDEO + " (id INTEGER PRIMARY KEY AUTOINCREMENT, profile_id TEXT,"
                + " session_name TEXT, session_description TEXT, date TEXT, time TEXT, session_path TEXT,"
                + " thumbnail TEXT, upload_url TEXT, visibility TEXT, duration TEXT,"
                + " status TEXT DEFAULT '0', complete_status TEXT DEFAULT '0')");
        db.execSQL("CREATE TABLE " + TABLE_BOOKMARK + " (b_id INTEGER PRIMARY KEY AUTOINCREMENT, video_id INTEGER,"
                + " b_path TEXT, b_duration TEXT, b_description TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_UPLOAD_BOOKMARK + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " server_video_id TEXT, comment TEXT, duration TEXT, created_by TEXT, created_date TEXT,"
                + " location TEXT, location_id TEXT, subscriber_id TEXT, bookmark_id TEXT, hide_student TEXT,"
                + " video_id TEXT)");
    }

    /**
     * A version change runs no migration, so existing tables keep the schema they had.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores a new recording at status "0" and returns its row id.
     */
    public int add_video_data(String profile_id, String session_name, String session_description, String date,
                              String time, String session_path, String thumbnail, String upload_url,
                              String visibility, String duration) {
        ContentValues values = new ContentValues();
        values.put("profile_id", profile_id);
        values.put("session_name", session_name);
        values.put("session_description", session_description);
        values.put("date", date);
        values.put("time", time);
        values.put("session_path", session_path);
        values.put("thumbnail", thumbnail);
        values.put("upload_url", upload_url);
        values.put("visibility", visibility);
        values.put("duration", duration);
        // insert gives -1 when the row could not be added, and the cast passes that -1 on to the
        // caller.
        return (int) getWritableDatabase().insert(TABLE_VIDEO, null, values);
    }

    public void add_bookmark_data(int video_id, String b_path, String b_duration, String b_description) {
        ContentValues values = new ContentValues();
        // Holds the id returned by add_video_data. No foreign key is declared, so bookmarks leave
        // with their video only through delete_bookmark_data_by_video_id.
        values.put("video_id", video_id);
        values.put("b_path", b_path);
        values.put("b_duration", b_duration);
        values.put("b_description", b_description);
        getWritableDatabase().insert(TABLE_BOOKMARK, null, values);
    }

    public void add_uploadvideo_data(String server_video_id, String comment, String duration, String created_by,
                                     String created_date, String location, String location_id, String subscriber_id,
                                     String bookmark_id, String hide_student, String video_id) {
        ContentValues values = new ContentValues();
        values.put("server_video_id", server_video_id);
        values.put("comment", comment);
        values.put("duration", duration);
        values.put("created_by", created_by);
        values.put("created_date", created_date);
        values.put("location", location);
        values.put("location_id", location_id);
        values.put("subscriber_id", subscriber_id);
        values.put("bookmark_id", bookmark_id);
        values.put("hide_student", hide_student);
        // Every column in this table is TEXT, video_id included, unlike the INTEGER video_id of
        // bookmark_data.
        values.put("video_id", video_id);
        getWritableDatabase().insert(TABLE_UPLOAD_BOOKMARK, null, values);
    }

    /**
     * The user's recordings, newest first.
     */
    public ArrayList<M_Video_grid> get_videos(String profile_id) {
        ArrayList<M_Video_grid> list = new ArrayList<>();
        // The grid reads status, not complete_status.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT id, session_name, session_path, date, duration, status FROM "
                + TABLE_VIDEO + " WHERE profile_id = ? ORDER BY id DESC", new String[]{profile_id});
        while (cursor.moveToNext()) {
            M_Video_grid video = new M_Video_grid();
            readVideo(cursor, video);
            list.add(video);
        }
        cursor.close();
        return list;
    }

    public ArrayList<M_Video> get_video_data_by_id(String id) {
        ArrayList<M_Video> list = new ArrayList<>();
        // Reads complete_status into the same slot that setStatus fills, so an M_Video's status
        // from here means complete_status. Matching on the primary key yields at most one row.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT id, session_name, session_path, date, duration, complete_status FROM "
                + TABLE_VIDEO + " WHERE id = ?", new String[]{id});
        while (cursor.moveToNext()) {
            M_Video video = new M_Video();
            readVideo(cursor, video);
            list.add(video);
        }
        cursor.close();
        return list;
    }

    public M_Video getVideoDetails(String id) {
        ArrayList<M_Video> list = get_video_data_by_id(id);
        // Null when no row has that id.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Both queries must select these six columns in this order; the sixth is status in one query
     * and complete_status in the other.
     */
    private void readVideo(Cursor cursor, M_Video video) {
        video.setId(cursor.getString(0));
        video.setSession_name(cursor.getString(1));
        video.setSession_path(cursor.getString(2));
        video.setDate(cursor.getString(3));
        video.setDuration(cursor.getString(4));
        video.setStatus(cursor.getString(5));
    }

    /**
     * Changes only status. complete_status is set separately with set_complete_status, so keeping
     * the two in step takes both calls.
     */
    public void Update_add_video_data(String status, String id) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        getWritableDatabase().update(TABLE_VIDEO, values, "id = ?", new String[]{id});
    }

    public void set_complete_status(String id, String status) {
        ContentValues values = new ContentValues();
        values.put("complete_status", status);
        getWritableDatabase().update(TABLE_VIDEO, values, "id = ?", new String[]{id});
    }

    /**
     * Leaves the video's bookmarks in place; delete_bookmark_data_by_video_id removes those.
     */
    public void delete_video_data_by_id(String id) {
        getWritableDatabase().delete(TABLE_VIDEO, "id = ?", new String[]{id});
    }

    public void delete_bookmark_data_by_video_id(String video_id) {
        getWritableDatabase().delete(TABLE_BOOKMARK, "video_id = ?", new String[]{video_id});
    }

    public void delete_bookmark_data_by_id(String b_id) {
        getWritableDatabase().delete(TABLE_BOOKMARK, "b_id = ?", new String[]{b_id});
    }

    /**
     * How many of the user's recordings are not uploaded yet.
     */
    public int getPending(String profile_id) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE_VIDEO
                + " WHERE profile_id = ? AND status != '1'", new String[]{profile_id});
        // COUNT(*) always returns one row, so moveToFirst succeeds even with no videos and the
        // result is then 0.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /**
     * The bookmarks of a video in the order they were made.
     */
    public ArrayList<M_Video_bookmark> get_bookmarks_data_by_id(String video_id) {
        ArrayList<M_Video_bookmark> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT b_id, b_duration, b_description FROM " + TABLE_BOOKMARK
                + " WHERE video_id = ? ORDER BY b_id", new String[]{video_id});
        while (cursor.moveToNext()) {
            M_Video_bookmark bookmark = new M_Video_bookmark();
            bookmark.setB_id(cursor.getString(0));
            bookmark.setB_duration(cursor.getString(1));
            bookmark.setB_description(cursor.getString(2));
            list.add(bookmark);
        }
        cursor.close();
        return list;
    }

    /**
     * Updates each bookmark by b_id in its own statement, without a transaction. An unknown b_id
     * changes nothing.
     */
    public void update_bookmark_description_all(ArrayList<M_Video_bookmark> bookmarks) {
        SQLiteDatabase db = getWritableDatabase();
        for (M_Video_bookmark bookmark : bookmarks) {
            ContentValues values = new ContentValues();
            values.put("b_description", bookmark.getB_description());
            db.update(TABLE_BOOKMARK, values, "b_id = ?", new String[]{bookmark.getB_id()});
        }
    }

    /**
     * The path of the user's next recording to upload, "" when there is none.
     */
    public String get_new_videos(String profile_id) {
        return nextPending(profile_id, 2, "");
    }

    /**
     * The id of the user's next recording to upload, "" when there is none.
     */
    public String get_new_videos_id(String profile_id) {
        return nextPending(profile_id, 0, "");
    }

    /**
     * The name of the user's next recording to upload, "null" when there is none.
     */
    public String get_new_videos_name(String profile_id) {
        return nextPending(profile_id, 1, "null");
    }

    /**
     * column indexes NEXT_PENDING's select list (0 id, 1 session_name, 2 session_path), and none
     * is returned when the profile has nothing pending.
     */
    private String nextPending(String profile_id, int column, String none) {
        Cursor cursor = getReadableDatabase().rawQuery(NEXT_PENDING, new String[]{profile_id});
        // A NULL column comes back as null here, unlike videoValue, which turns it into "".
        String value = cursor.moveToFirst() ? cursor.getString(column) : none;
        cursor.close();
        return value;
    }

    public String getVideosName(String profile_id, String id) {
        return videoValue("session_name", "profile_id = ? AND id = ?", profile_id, id);
    }

    /**
     * The recording's date and time as "MMM dd, yyyy hh:mm:ss a", "" when it is unknown.
     */
    public String getDateTime(String id) {
        // Joins the columns with SQL's || operator, so date d and time t give "d t". If either is
        // NULL the result is NULL, which videoValue turns into "".
        return videoValue("date || ' ' || time", "id = ?", id);
    }

    public String getProfileID(String id) {
        return videoValue("profile_id", "id = ?", id);
    }

    public String getSessionDuration(String id) {
        return videoValue("duration", "id = ?", id);
    }

    private String videoValue(String column, String where, String... args) {
        // column and where are spliced into the SQL text, while the values go through bind
        // arguments. When several rows match, the first is used.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT " + column + " FROM " + TABLE_VIDEO + " WHERE " + where, args);
        // A missing row and a NULL value both give "".
        String value = cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : "";
        cursor.close();
        return value;
    }
}
