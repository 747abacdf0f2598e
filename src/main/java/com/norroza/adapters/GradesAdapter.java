/*
 * RecyclerView adapter that always reports 15 rows, each inflated from row_grade_item with no data
 * bound to it. Binding only keeps the last bound holder and marks it non-recyclable. The nested
 * click-listener interfaces are declared for callers and are not invoked by the shown adapter
 * code.
 */
package com.norroza.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norroza.R;

public final class GradesAdapter extends RecyclerView.Adapter {
    String mType;
    /**
     * Overwritten on every bind, so it only ever refers to the most recently bound row.
     */
    MenuHolder viewHolder;
    private Context mContext;
    int parentPos;

    public interface ContentItemClickListener {
        void onContentItemClick(int position);
    }

    public interface ArticulationItemClickListener {
        void onArticulationItemClick(int position);
    }

    public interface DeliveryItemClickListener {
        void onDeliveryItemClick(int position);
    }

    public interface LanguageItemClickListener {
        void onLanguageItemClick(int position);
    }

    public interface  OrganisationItemClickListener {
        void onOrganisationItemClick(int position);
    }

    public GradesAdapter(Context context) {
        mContext = context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MenuHolder) {
            viewHolder = (MenuHolder) holder;
            // Holders marked this way are not returned to the recycled pool, so each row off
            // screen is discarded rather than reused.
            viewHolder.setIsRecyclable(false);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.row_grade_item, parent, false);
        return new MenuHolder(v);
    }

    @Override
    public int getItemCount() {
        // Fixed count independent of any data, so exactly 15 identical rows are shown.
        return 15;
    }


    public class MenuHolder extends RecyclerView.ViewHolder {
        public MenuHolder(View itemView) {
            super(itemView);
        }
    }
}
