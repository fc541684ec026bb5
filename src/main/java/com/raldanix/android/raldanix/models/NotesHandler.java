package com.raldanix.android.raldanix.models;

/**
 * One note file of a topic (get_topics_data type 3): its link, display name and id.
 */
public class NotesHandler {
    String file_link = "";
    String file_name = "";
    String id = "";

    public String getFile_link() {
        return file_link;
    }

    public void setFile_link(String file_link) {
        this.file_link = file_link;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
