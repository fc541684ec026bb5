/*
 * Keeps the caller's list of sections by reference and binds one row per section.
 * notifyDoneSection writes the played state into that shared list before redrawing, so the host
 * sees the change. notifyData only redraws, so the host must change the item first, for example
 * with setTranscript(true). The host sets the ClickListener after construction, and taps that
 * arrive before then are ignored.
 */
package com.raldanix.android.raldanix.barCodeScanDetail;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.R;

import java.util.ArrayList;

/**
 * Lists the sections of a book code's audio/video set: title, optional text, what the section
 * holds (video, audio or parts), whether a local track has been listened to, and a transcript
 * button once the section's transcript is unlocked. Row taps and transcript taps go to the
 * ClickListener.
 */
public class BarcodeAudioListAdapter extends RecyclerView.Adapter<BarcodeAudioListAdapter.MyViewHolder> {

    private final Context context;
    private final ArrayList<AudioBarcodeHandler> list;
    private final LayoutInflater inflater;
    /**
     * Null until setClickListener is called, and both click handlers check for it.
     */
    private ClickListener clickListener;

    public BarcodeAudioListAdapter(Context context, ArrayList<AudioBarcodeHandler> list) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Stores the played state of a section and redraws its row.
     */
    public void notifyDoneSection(int pos, int played) {
        // Out-of-range positions are ignored without error, so a stale position after the list
        // shrinks does nothing.
        if (pos < 0 || pos >= list.size())
            return;
        list.get(pos).setPlayed(played);
        notifyItemChanged(pos);
    }

    /**
     * Redraws one row after its data changed (for example its transcript was unlocked).
     */
    public void notifyData(int pos) {
        if (pos < 0 || pos >= list.size())
            return;
        notifyItemChanged(pos);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.barcode_audio_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        AudioBarcodeHandler item = list.get(position);
        // Shows the 1-based position, not the section's id, so the third row reads "3".
        holder.secNo.setText("" + (position + 1));
        holder.title.setText(item.getQues_title());
        if (!TextUtils.isEmpty(item.getText())) {
            holder.text.setText(item.getText());
            holder.text.setVisibility(View.VISIBLE);
        } else {
            holder.text.setVisibility(View.GONE);
        }

        // The label follows a fixed precedence: video, then audio, then parts. A section with both
        // links reads "Video", and one with none gets an empty label.
        String kind;
        if (!TextUtils.isEmpty(item.getVideo_link()))
            kind = "Video";
        else if (!TextUtils.isEmpty(item.getAudio_link()))
            kind = "Audio";
        else if (!TextUtils.isEmpty(item.getMain_arr()))
            kind = "Parts";
        else
            kind = "";
        // The note is added only for local tracks. A played local audio section reads "Audio ·
        // Listened", while an empty kind leaves the note with a leading space.
        if (item.getLocal_track() == 1)
            kind = kind + (item.getPlayed() == 1 ? " \u00b7 Listened" : " \u00b7 Play once, in order");
        holder.status.setText(kind);

        // Green styling requires both local_track 1 and played 1. Both branches set the badge and
        // the text colour because holders are recycled.
        if (item.getLocal_track() == 1 && item.getPlayed() == 1) {
            holder.secNo.setBackgroundResource(R.drawable.green_circle);
            holder.status.setTextColor(ContextCompat.getColor(context, R.color.active_barcode_color));
        } else {
            holder.secNo.setBackgroundResource(R.drawable.blue_circle);
            holder.status.setTextColor(ContextCompat.getColor(context, R.color.col888));
        }

        // The visibility is set on every bind, so a recycled row never keeps another section's
        // transcript button.
        holder.menuIcon.setVisibility(item.getTranscript() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView secNo, title, text, status, menuIcon;

        public MyViewHolder(View itemView) {
            super(itemView);
            secNo = itemView.findViewById(R.id.sec_no);
            title = itemView.findViewById(R.id.sec_title);
            text = itemView.findViewById(R.id.sec_text);
            status = itemView.findViewById(R.id.sec_status);
            menuIcon = itemView.findViewById(R.id.menu_icon);

            // The listeners are attached once per holder and read getAdapterPosition at tap time,
            // so they follow whichever section the holder is bound to.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null)
                        clickListener.barcodeAudioItemClicked(v, getAdapterPosition());
                }
            });
            menuIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The NO_POSITION guard keeps a tap on a row that is being removed from
                    // reporting a position.
                    if (clickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                        clickListener.menuIconClicked(v, getAdapterPosition());
                }
            });
        }
    }

    /**
     * Implemented by the host to receive row taps and transcript-button taps, each with the row's
     * adapter position.
     */
    public interface ClickListener {
        void barcodeAudioItemClicked(View v, int position);

        void menuIconClicked(View v, int position);
    }
}
