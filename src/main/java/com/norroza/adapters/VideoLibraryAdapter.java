/*
 * Binds the user's recordings to list rows and keeps the upload percentage current by listening
 * for local broadcasts while attached to a RecyclerView. Each broadcast stores a video id and a
 * percentage in adapter fields and refreshes the matching rows. statusText then shows that
 * percentage only for the row whose id matches, so only one video's progress is tracked at a time.
 * Check boxes write straight into the model objects, and the owning fragment's delete control is
 * shown whenever at least one item is checked.
 */
package com.norroza.adapters;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norroza.PlaybackActivity;
import com.norroza.R;
import com.norroza.fragments.VideoLibraryFragment;
import com.norroza.model.M_Video_grid;

import java.util.List;

/**
 * The library's rows: name, date, duration and upload status, with the upload percentage that
 * "broadcast_show_progress" carries. In edit mode each row has a check box; otherwise a tap plays
 * the video.
 */
public class VideoLibraryAdapter extends RecyclerView.Adapter<VideoLibraryAdapter.ViewHolder> {

    private final List<M_Video_grid> list;
    private final VideoLibraryFragment fragment;
    private final Activity activity;
    private final boolean showCheck;
    /**
     * The id named by the last progress broadcast. It stays empty until one arrives, so no row
     * matches before then.
     */
    private String progressVideoId = "";
    /**
     * The percentage from that broadcast. Rows in status "5" with any other id show 0.
     */
    private int progress;

    public VideoLibraryAdapter(List<M_Video_grid> list, VideoLibraryFragment fragment, Activity activity, boolean showCheck) {
        this.list = list;
        this.fragment = fragment;
        this.activity = activity;
        this.showCheck = showCheck;
    }

    private final BroadcastReceiver showProgress = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // String.valueOf turns a missing extra into the text "null", which keeps the equals
            // check below from meeting a null.
            progressVideoId = String.valueOf(intent.getStringExtra("video_id"));
            progress = intent.getIntExtra("progress", 0);
            // Scans every row instead of stopping at the first match, so every row with that id is
            // refreshed.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getId().equals(progressVideoId)) {
                    notifyItemChanged(i);
                }
            }
        }
    };

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The receiver is registered on attach and unregistered on detach, so progress only
        // arrives while a RecyclerView holds the adapter.
        LocalBroadcastManager.getInstance(activity).registerReceiver(showProgress, new IntentFilter("broadcast_show_progress"));
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Pairs with the registration in onAttachedToRecyclerView.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(showProgress);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_library, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final M_Video_grid video = list.get(position);
        holder.tv_video_name.setText(video.getSession_name());
        holder.tv_video_date.setText(video.getDate());
        holder.tv_video_duration.setText(video.getDuration());
        holder.tv_video_status.setText(statusText(video));

        // The listener is cleared before setChecked, so restoring a recycled row's state cannot
        // fire the previous row's listener and change another video's checked flag.
        holder.cb_select.setOnCheckedChangeListener(null);
        holder.cb_select.setVisibility(showCheck ? View.VISIBLE : View.GONE);
        holder.cb_select.setChecked(video.isChecked());
        holder.cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                video.setChecked(isChecked);
                // The whole list is checked again after each toggle, so unchecking the last
                // selected row hides the delete control.
                fragment.tv_delete.setVisibility(anyChecked() ? View.VISIBLE : View.GONE);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode a tap does nothing; selection happens only through the check box.
                if (!showCheck) {
                    Intent intent = new Intent(activity, PlaybackActivity.class);
                    // PlaybackActivity receives the file path and the database id as the extras
                    // "url" and "id".
                    intent.putExtra("url", video.getSession_path());
                    intent.putExtra("id", video.getId());
                    activity.startActivity(intent);
                }
            }
        });
    }

    /**
     * Maps the stored status codes to text, and any code not listed, including "0", shows as
     * queued. For example, status "5" with the tracked id and progress 40 formats status_uploading
     * with 40, while any other id formats it with 0.
     */
    private String statusText(M_Video_grid video) {
        switch (video.getStatus()) {
            case "5":
                return activity.getString(R.string.status_uploading, video.getId().equals(progressVideoId) ? progress : 0);
            case "2":
                return activity.getString(R.string.status_waiting);
            case "1":
                return activity.getString(R.string.status_uploaded);
            case "4":
                return activity.getString(R.string.status_failed);
            default:
                return activity.getString(R.string.status_queued);
        }
    }

    private boolean anyChecked() {
        for (M_Video_grid video : list) {
            if (video.isChecked()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks up the row's views once, so binding does not search the layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_video_name, tv_video_date, tv_video_duration, tv_video_status;
        CheckBox cb_select;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_video_name = itemView.findViewById(R.id.tv_video_name);
            tv_video_date = itemView.findViewById(R.id.tv_video_date);
            tv_video_duration = itemView.findViewById(R.id.tv_video_duration);
            tv_video_status = itemView.findViewById(R.id.tv_video_status);
            cb_select = itemView.findViewById(R.id.cb_select);
        }
    }
}
