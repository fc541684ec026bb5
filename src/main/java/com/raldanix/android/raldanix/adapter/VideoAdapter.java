/*
 * Binds video records into RecyclerView rows with a thumbnail, a name, a description and a play
 * button, and starts a player when a row is tapped. Thumbnails load through one Loader created per
 * adapter. Tapping the play button or the thumbnail runs the same listener. From the record's type
 * and link, that listener opens the YouTubeVideoPlayer screen, shows an unsupported-file toast, or
 * opens the VideoPlayerExo screen.
 */
package com.raldanix.android.raldanix.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.classes.VideoPlayerExo;
import com.raldanix.android.raldanix.classes.YouTubeVideoPlayer;
import com.raldanix.android.raldanix.loadimages.Loader;
import com.raldanix.android.raldanix.models.VideoTypeHandler;
import com.raldanix.android.raldanix.utils.CommonUtilities;

import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder>  {
    Context context;
    LayoutInflater inflater;
    List<VideoTypeHandler> data;
    Loader loader;


    /**
     * The list is kept by reference, so addItem also changes the caller's list.
     */
    public VideoAdapter(Context context, List<VideoTypeHandler> data) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.data = data;
        loader = new Loader(context);
    }
    /**
     * Appends the item to the end and refreshes every row with notifyDataSetChanged rather than a
     * single insert.
     */
    public void addItem(VideoTypeHandler item) {
        this.data.add(item);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and false gives the row the parent's layout params without
        // attaching it; RecyclerView attaches it itself.
        View view = inflater.inflate(R.layout.video_list_row, parent, false);
        return new VideoAdapter.ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Concatenating with an empty string turns the image value into text whatever its type; a
        // null becomes the text "null".
        loader.DisplayImage(data.get(position).getImage()+"", holder.video_image);
        holder.video_name.setText(data.get(position).getTestName());
        holder.desc.setText(data.get(position).getDescription());
        // Padding is in pixels, given as left, top, right, bottom, and is set again on each bind.
        holder.desc.setPadding(10,0,10,5);
        holder.video_name.setPadding(10,0,10,5);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtilities._Log(CommonUtilities.logs.e, "VA","View TestType" +data.get(position).getTestType());
                // The type is compared ignoring case, so "YouTube" also picks the YouTube player,
                // which gets the raw link in the video_link extra.
                if(data.get(position).getTestType().equalsIgnoreCase("youtube")){
                    Intent intent = new Intent(context, YouTubeVideoPlayer.class);
                    intent.putExtra("video_link", data.get(position).getLink());
                    context.startActivity(intent);
                }else {
                    // A link containing "swf" anywhere is refused, not only a link that ends in
                    // it.
                    if(data.get(position).getLink().contains("swf")) {
                        CommonUtilities.showToast(context, context.getString(R.string.error_file_not_supported));
                    }else{
                        Intent intent = new Intent(context, VideoPlayerExo.class);
                        String link = data.get(position).getLink();

                        // Only links lacking "https" are rewritten; only a leading "http:" scheme
                        // is changed, the rest of the string is kept.
                        if (!link.contains("https")){
                            link = link.replaceFirst("^http:", "https:");
                        }
                        // The link goes in as the intent's data URI, while VideoListAdapter sends
                        // its link in a "link" extra.
                        intent.setData(Uri.parse(link));
                        intent.putExtra("for_video", true);
                        intent.putExtra("video_name",data.get(position).getTestName());
                        context.startActivity(intent);
                    }
                }
            }
        };



        holder.play.setOnClickListener(clickListener);
        holder.video_image.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Ids are just the positions, so they are not stable when items are inserted.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        ImageView video_image;
        TextView video_name, desc;
        ImageButton play;

        public ViewHolder(View itemView) {
            super(itemView);
            video_image = (ImageView) itemView.findViewById(R.id.image);
            video_name = (TextView) itemView.findViewById(R.id.video_name);
            desc = (TextView) itemView.findViewById(R.id.description);
            play = (ImageButton) itemView.findViewById(R.id.play);

        }
    }


}
