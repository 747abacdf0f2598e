/*
 * Lists report images by name and hands user actions back to the screen that owns them. Tapping a
 * row builds an ImageViewDialog for the tapped position over the shared list and stores it on the
 * app singleton. Tapping the delete icon asks ReportIssuesActivity to remove that position. The
 * adapter keeps a reference to the caller's list, not a copy, so changes the activity makes show
 * up after it notifies the adapter.
 */
package com.norroza.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.norroza.NorroZaApp;
import com.norroza.R;
import com.norroza.ReportIssuesActivity;
import com.norroza.customviews.CustomTextView;
import com.norroza.customviews.ImageViewDialog;
import com.norroza.model.ReportImageItem;

import java.util.List;

public class ReportIssueAdapter extends RecyclerView.Adapter<ReportIssueAdapter.ViewHolder> {
    /**
     * Shared with the caller; item count and names are read from it live.
     */
    private List<ReportImageItem> reportListItem;
    private Activity context;
    private ReportIssuesActivity reportIssuesActivity;

    public ReportIssueAdapter(Activity context, ReportIssuesActivity reportIssuesActivity, List<ReportImageItem> reportListItem) {
        this.context = context;
        this.reportListItem = reportListItem;
        this.reportIssuesActivity = reportIssuesActivity;
    }

    @Override
    public int getItemCount() {
        return reportListItem.size();
    }

    @Override
    public ReportIssueAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.report_issue_list_item, parent, false);
        return new ReportIssueAdapter.ViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(final ReportIssueAdapter.ViewHolder holder, final int position) {

        // Binding only sets the name; click handling is wired once per holder in its constructor.
        holder.tv_image_path.setText(reportListItem.get(position).getImageName());
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CustomTextView tv_image_path;
        ImageView iv_delete;
        RelativeLayout rl_parent;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);

            tv_image_path = itemLayoutView.findViewById(R.id.tv_image_path);
            iv_delete = itemLayoutView.findViewById(R.id.iv_delete);
            rl_parent = itemLayoutView.findViewById(R.id.rl_parent);
            // Both views share this holder as listener, and onClick tells them apart by view id.
            iv_delete.setOnClickListener(this);
            rl_parent.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.rl_parent:
                    // The position is read at click time, so it reflects rows removed since
                    // binding. The new dialog replaces whatever was stored in mImageViewDialog.
                    NorroZaApp.getInstance().mImageViewDialog = new ImageViewDialog(context, getAdapterPosition(), reportListItem);
                    break;
                case R.id.iv_delete:

                    // When no activity was passed in, the delete tap does nothing.
                    if(reportIssuesActivity != null){
                        reportIssuesActivity.deleteItemList(getAdapterPosition());
                    }
                    break;
            }
        }
    }
}
