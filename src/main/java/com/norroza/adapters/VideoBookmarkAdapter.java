/*
 * Shows the bookmarks held in PlaybackActivity's array_bookmark_data, so the context must be that
 * activity. Each row shows the bookmark time underlined, followed by an editable description.
 * Tapping the row seeks playback to that time, the delete icon calls deleteBookmark, and the edit
 * icon unlocks the description field. Typed text is written straight back into the bookmark model
 * and list entry. When the field loses focus it is locked again and the keyboard is hidden, and
 * the first info entry's status decides whether editing controls appear at all.
 */
package com.norroza.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.norroza.NorroZaApp;
import com.norroza.PlaybackActivity;
import com.norroza.R;
import com.norroza.database.Video_Database;
import com.norroza.model.M_Video_bookmark;
import com.norroza.utils.Utils;

public class VideoBookmarkAdapter extends RecyclerView.Adapter<VideoBookmarkAdapter.MyViewHolder> {
    Context mContext = null;
    boolean mShowfullwidth = false;
    /**
     * Recomputed on every bind from resources; they hold pixel sizes for the time label width,
     * padding and left margin.
     */
    int dp_width;int dp_2;int dp_3;
    Video_Database video_database;

    /**
     * showfullwidth picks the wider time-label width: dp_52 over dp_37 on tablets, dp_75 over
     * dp_55 on phones.
     */
    public VideoBookmarkAdapter(Context context, boolean showfullwidth) {
        mContext = context;
        mShowfullwidth = showfullwidth;
        video_database = new Video_Database(context, "simulation.db", null, 1);
    }

    @Override
    public int getItemCount() {
        // Read live from the activity's list, so the count follows any change the activity makes
        // to it.
        return ((PlaybackActivity)mContext).array_bookmark_data.size();
    }

    @Override
    public void onBindViewHolder(final VideoBookmarkAdapter.MyViewHolder holder, final int position) {
        final M_Video_bookmark model = ((PlaybackActivity) mContext).array_bookmark_data.get(position);

        // Only the label width differs between tablet and phone; padding and margin use dp_2 and
        // dp_3 in both branches.
        if (NorroZaApp.getInstance().isTablet){
            if (mShowfullwidth){
                dp_width = mContext.getResources().getDimensionPixelSize(R.dimen.dp_52);
            }else {
                dp_width = mContext.getResources().getDimensionPixelSize(R.dimen.dp_37);
            }
            dp_2 = mContext.getResources().getDimensionPixelSize(R.dimen.dp_2);
            dp_3 = mContext.getResources().getDimensionPixelSize(R.dimen.dp_3);
        }else {
            if (mShowfullwidth){
                dp_width = mContext.getResources().getDimensionPixelSize(R.dimen.dp_75);
            }else {
                dp_width = mContext.getResources().getDimensionPixelSize(R.dimen.dp_55);
            }

            dp_2 = mContext.getResources().getDimensionPixelSize(R.dimen.dp_2);
            dp_3 = mContext.getResources().getDimensionPixelSize(R.dimen.dp_3);
        }

        // The label is pinned to the left edge, vertically centred, with right-aligned text, so
        // times of different lengths line up on their right side.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dp_width,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.setMargins(dp_3,0,0,0);
        holder.tv_name.setPadding(dp_2,dp_2,dp_2,dp_2);
        holder.tv_name.setGravity(Gravity.RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        holder.tv_name.setLayoutParams(layoutParams);
        holder.tv_name.invalidate();

        try {
            // When the first info entry has status 1, the delete and edit icons are hidden, so the
            // row is read-only. Otherwise both icons show, and the description stays locked until
            // edit is tapped. If the info list is empty, the exception is only logged and the row
            // keeps whatever visibility its holder had before.
            if (((PlaybackActivity )mContext).array_info_data.get(0).getStatus().equals("1")) {
                holder.iv_delete.setVisibility(View.GONE);
                holder.iv_edit.setVisibility(View.GONE);
                holder.et_bookmark.setEnabled(false);
                holder.et_bookmark.setFocusable(false);
            }
            else {
                holder.et_bookmark.setEnabled(false);
                holder.et_bookmark.setFocusable(false);
                holder.iv_delete.setVisibility(View.VISIBLE);
                holder.iv_edit.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        String text = model.getB_duration() + " - ";
        SpannableString spanString = new SpannableString(text);
        // Only the time is underlined, not the trailing " - ": for "01:25 - " (length 8) the span
        // covers indices 0 to 5, which is "01:25".
        spanString.setSpan(new UnderlineSpan(), 0, text.length()-3, 0);

        holder.tv_name.setText(spanString);

        // A recycled holder still carries the watcher of its previous row
        Object oldWatcher = holder.et_bookmark.getTag();
        // The old watcher must go before setText below, or filling in this row's text would write
        // it into the previous row's model.
        if (oldWatcher instanceof TextWatcher) {
            holder.et_bookmark.removeTextChangedListener((TextWatcher) oldWatcher);
        }

        // An empty description is shown as Untitled; since the new watcher is attached only later,
        // this placeholder is not saved unless the user edits it.
        holder.et_bookmark.setText(model.getB_description().isEmpty() ? "Untitled" :model.getB_description() );
        holder.et_bookmark.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // The position captured at bind time is what deleteBookmark receives.
        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mContext instanceof PlaybackActivity){
                    ((PlaybackActivity) mContext).deleteBookmark(model.getB_id(), position);
                }
            }
        });

        holder.ll_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mContext instanceof PlaybackActivity) {
                    String time = String.valueOf(model.getB_duration());

                    // Durations with three parts are read as h:m:s, and anything else as m:s. For
                    // example, "1:02:03" gives 3600+120+3 = 3723 seconds and "02:30" gives 150;
                    // the total is passed to seekToPosition as a string.
                    String[] split = time.split(":");
                    int seconds = 0;

                    if (split.length > 2) {
                        String hr = split[0];
                        String mi = split[1];
                        String sec = split[2];

                        seconds = Integer.parseInt(hr) * 60 * 60 + Integer.parseInt(mi) * 60 + Integer.parseInt(sec);
                    } else {
                        String mi = split[0];
                        String sec = split[1];
                        seconds = Integer.parseInt(mi) * 60 + Integer.parseInt(sec);
                    }
                    ((PlaybackActivity) mContext).seekToPosition(String.valueOf(seconds));
                }
            }

        });

        holder.iv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlocks the field and moves focus into it, which triggers the focus listener
                // below; the edit icon stays hidden until focus leaves.
                holder.et_bookmark.setEnabled(true);
                holder.et_bookmark.setFocusable(true);
                holder.et_bookmark.setFocusableInTouchMode(true);
                holder.et_bookmark.setClickable(true);
                holder.et_bookmark.requestFocus();

                holder.iv_edit.setVisibility(View.GONE);
            }
        });

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change is written into the model and stored back into the activity's list
                // at the bound position. A cleared field stores an empty description, which shows
                // as Untitled on the next bind.
                if (TextUtils.isEmpty(s)) {
                    model.setB_description("");
                    ((PlaybackActivity) mContext).array_bookmark_data.set(position, model);

                } else {
                    model.setB_description(String.valueOf(s));
                    ((PlaybackActivity) mContext).array_bookmark_data.set(position, model);
                }
            }
        };

        holder.et_bookmark.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                try {
                    // Losing focus brings back the edit icon, locks the field again and hides the
                    // keyboard. Gaining focus puts the cursor at the end of the text and asks for
                    // the soft keyboard. Any exception here is only logged.
                    if (!hasFocus) {
                        holder.iv_edit.setVisibility(View.VISIBLE);
                        holder.et_bookmark.setEnabled(false);
                        holder.et_bookmark.setFocusable(false);
                        Utils.hideSoftKeyboard((AppCompatActivity) mContext);

                    } else {
                        holder.et_bookmark.requestFocus();
                        holder.et_bookmark.setSelection(holder.et_bookmark.getText().toString().length());
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(holder.et_bookmark, InputMethodManager.SHOW_IMPLICIT);

                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }

        });

        // The watcher is attached only after setText, so setting the row's text never triggers it.
        holder.et_bookmark.addTextChangedListener(textWatcher);
        // Stored in the tag so the next bind of this holder can find and remove it.
        holder.et_bookmark.setTag(textWatcher);
    }

    @Override
    public VideoBookmarkAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bookmark, parent, false);
        return new VideoBookmarkAdapter.MyViewHolder(itemLayoutView);
    }

    /**
     * Looks up the row's views once, so binding never searches the layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private EditText et_bookmark;
        private TextView tv_name;
        private ImageView iv_delete;
        private ImageView iv_edit;
        LinearLayout ll_parent;

        public MyViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            et_bookmark = itemLayoutView.findViewById(R.id.et_bookmark);
            tv_name = itemLayoutView.findViewById(R.id.tv_name);
            ll_parent = itemLayoutView.findViewById(R.id.ll_parent);
            iv_delete = itemLayoutView.findViewById(R.id.iv_delete);
            iv_edit = itemLayoutView.findViewById(R.id.iv_edit);
        }
    }

}
