/*
 * Fills a list of video entries, each row showing a title and a description, and routes a tap on a
 * row to a viewer. The route depends on the link. YouTube-style URLs go to
 * CommonUtilities.watchYoutubeVideo, links containing "swf" show a toast, links containing
 * "video_frame" open WebViewClass2, and all others open VideoPlayerExo. The YouTube and player
 * routes first check connectivity through NetworkStatus and show a toast when offline. The
 * WebViewClass2 and VideoPlayerExo routes dismiss SubCoursesAdapter.dialog before starting their
 * screen.
 */
package com.raldanix.android.raldanix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.classes.VideoPlayerExo;
import com.raldanix.android.raldanix.classes.WebViewClass2;
import com.raldanix.android.raldanix.models.VideosHandler;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.utils.CommonUtilities;

import java.util.List;

public class VideoListAdapter extends BaseAdapter {

    Context context;
    List<VideosHandler> data;
    LayoutInflater inflater;


    public VideoListAdapter(Context context, List<VideosHandler> data){
        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyViewHolder holder;
        // Views are found once, when a row is inflated, and are then reused through the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.video_dialog_row, null);
            holder = new MyViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }

            // The row container is looked up again on every bind, replacing the reference the
            // holder's constructor stored.
            holder.videoRow = (RelativeLayout) convertView.findViewById(R.id.video_row);
            holder.videoTitle.setText(data.get(position).getVideo_name());
            holder.description.setText(data.get(position).getDescription());

        // A new listener is made on each bind so that it captures this row's position.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CommonUtilities._Log(CommonUtilities.logs.e, "VLA","View VideoLink" +data.get(position).getVideo_link());
               String videoUrl = data.get(position).getVideo_link();

                // The YouTube test runs first, so a YouTube URL containing "swf" or "video_frame"
                // still takes the YouTube route.
                if(isYoutubeUrl(videoUrl)){

                    if(NetworkStatus.getInstance(context).isConnectedToInternet()){
                         CommonUtilities.watchYoutubeVideo(context,videoUrl);
                    }else {
                        CommonUtilities.showToast(context, context.getString(R.string.error_connectivity_details));
                    }
                }
                else{
                    if(videoUrl.contains("swf")){
                        CommonUtilities.showToast(context, context.getString(R.string.error_file_not_supported));
                    }else{

                        // Unlike the player route, this route makes no connectivity check. It
                        // passes the link, plus the video name as the header text.
                        if(videoUrl.contains("video_frame")){
                            SubCoursesAdapter.dialog.dismiss();
                            context.startActivity(new Intent(context,WebViewClass2.class).putExtra("link", videoUrl).putExtra("header_text",data.get(position).getVideo_name()));
                        }else {
                            if(NetworkStatus.getInstance(context).isConnectedToInternet()) {


                                SubCoursesAdapter.dialog.dismiss();
                                Intent intent = new Intent(context, VideoPlayerExo.class);
                                String link = data.get(position).getVideo_link();

                                // A link lacking "https" has only its leading "http" scheme
                                // changed to "https".
                                if (!link.contains("https")) {
                                    link = link.replaceFirst("^http", "https");
                                }
                                // The link is sent as a "link" extra rather than as the intent
                                // data.
                                intent.putExtra("link", link);
                                intent.putExtra("video_name", data.get(position).getVideo_name());
                                intent.putExtra("for_video", true);
                                context.startActivity(intent);
                         }
                            else {
                                CommonUtilities.showToast(context, context.getString(R.string.error_connectivity_details));
                            }

                        }

                    }
                }

            }
        };

            holder.videoRow.setOnClickListener(clickListener);

        return convertView;
    }

    public static boolean isYoutubeUrl(String youTubeURl)
    {
        boolean success = false;
        if (!youTubeURl.isEmpty() && youTubeURl.matches("^(http(s)?:\\/\\/)?((w){3}.)?youtu(be|.be)?(\\.com)?\\/.+"))
        {
            // Valid youtube url
            success = true;
        }
        return  success;
    }



    /**
     * Caches a row's views; getView stores it as the row view's tag.
     */
    public class MyViewHolder {
        TextView videoTitle;
        TextView description;
        RelativeLayout videoRow;

        public MyViewHolder(View convertView) {
            videoTitle = (TextView) convertView.findViewById(R.id.video_title);
            description = (TextView)convertView.findViewById(R.id.video_description);
            videoRow = (RelativeLayout) convertView.findViewById(R.id.video_row);
        }
    }
}
