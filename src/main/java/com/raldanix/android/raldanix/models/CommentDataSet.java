package com.raldanix.android.raldanix.models;

/**
 * One comment on a test from the comment_list service. The posted-on time ("yyyy-MM-dd HH:mm:ss")
 * is set with setPostedOn and read back with getDate.
 */
public class CommentDataSet {
    private String uid;
    private String image;
    private String uname;
    private String postedOn;
    private String commentText;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    /**
     * The time the comment was posted, as set by setPostedOn.
     */
    public String getDate() {
        return postedOn;
    }

    public void setPostedOn(String postedOn) {
        this.postedOn = postedOn;
    }

    public String getCommentText() {
        return commentText;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }
}
