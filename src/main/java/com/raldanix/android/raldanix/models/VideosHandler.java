package com.raldanix.android.raldanix.models;

/**
 * One video of a topic (get_topics_data type 2): its link, name and an optional description.
 */
public class VideosHandler {
    String video_link = "";
    String video_name = "";
    String description = "";

    public String getVideo_link() {
        return video_link;
    }

    public void setVideo_link(String video_link) {
        this.video_link = video_link;
    }

    public String getVideo_name() {
        return video_name;
    }

    public void setVideo_name(String video_name) {
        this.video_name = video_name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
