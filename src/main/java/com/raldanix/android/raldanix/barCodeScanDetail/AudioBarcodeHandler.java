/*
 * A plain mutable holder with no logic. BarcodeAudioListAdapter reads its links, main_arr,
 * transcript, local_track and played to build a row's label, colours and transcript button, and it
 * writes played through notifyDoneSection.
 */
package com.raldanix.android.raldanix.barCodeScanDetail;

/**
 * One section of a book code's audio/video list: its title, media links, transcript html, the
 * part list for the detail screen (main_arr as JSON text), and whether it is a local track and
 * has been played.
 */
public class AudioBarcodeHandler {
    private String id;
    private String ques_title;
    private String text;
    /**
     * When video_link is empty and audio_link is not, the list row is labelled "Audio".
     */
    private String audio_link;
    /**
     * A non-empty video_link takes precedence over the audio link and the parts in the row's
     * label.
     */
    private String video_link;
    private String html;
    /**
     * Kept as unparsed JSON text. The list only checks whether it is non-empty, which labels the
     * row "Parts" when there are no links.
     */
    private String main_arr;
    /**
     * When true, the list row shows its transcript button.
     */
    private boolean transcript;
    /**
     * An int used as a flag: the list treats only the value 1 as played.
     */
    private int played;
    /**
     * An int flag: only the value 1 adds the listened or "play once" note to the row and allows
     * the green badge.
     */
    private int local_track;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQues_title() {
        return ques_title;
    }

    public void setQues_title(String ques_title) {
        this.ques_title = ques_title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAudio_link() {
        return audio_link;
    }

    public void setAudio_link(String audio_link) {
        this.audio_link = audio_link;
    }

    public String getVideo_link() {
        return video_link;
    }

    public void setVideo_link(String video_link) {
        this.video_link = video_link;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getMain_arr() {
        return main_arr;
    }

    public void setMain_arr(String main_arr) {
        this.main_arr = main_arr;
    }

    public boolean getTranscript() {
        return transcript;
    }

    public void setTranscript(boolean transcript) {
        this.transcript = transcript;
    }

    public int getPlayed() {
        return played;
    }

    public void setPlayed(int played) {
        this.played = played;
    }

    public int getLocal_track() {
        return local_track;
    }

    public void setLocal_track(int local_track) {
        this.local_track = local_track;
    }
}
