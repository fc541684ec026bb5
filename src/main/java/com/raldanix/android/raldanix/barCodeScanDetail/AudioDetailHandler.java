/*
 * A plain mutable holder for one audio_table row, with no logic. Its type says whether the part
 * carries an instruction or a question number. Readers get the type, the instruction, the video
 * and audio links, the question number and the played state, while the other identifying fields
 * only have setters here.
 */
package com.raldanix.android.raldanix.barCodeScanDetail;

/**
 * One row of the local audio_table: a part of an audio section (type 1: instructions, type 2: a
 * question) with its links and whether it has been played.
 */
public class AudioDetailHandler {
    private int primary_id;
    /**
     * An int code: per the class comment, 1 marks an instruction part and 2 a question part.
     */
    private int type;
    private String test_id;
    private String user_id;
    private int sec_no;
    /**
     * Text of an instruction part, which the class comment ties to type 1.
     */
    private String instruction;
    private String video_link;
    private String audio_link;
    private String ques_id;
    /**
     * The question's number, meaningful for type 2 question parts.
     */
    private int ques_no;
    private int part_no;
    /**
     * Stored as an int, like the played flag of AudioBarcodeHandler.
     */
    private int played;

    public int getPrimary_id() {
        return primary_id;
    }

    public void setPrimary_id(int primary_id) {
        this.primary_id = primary_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTest_id(String test_id) {
        this.test_id = test_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setSec_no(int sec_no) {
        this.sec_no = sec_no;
    }

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public String getVideo_link() {
        return video_link;
    }

    public void setVideo_link(String video_link) {
        this.video_link = video_link;
    }

    public String getAudio_link() {
        return audio_link;
    }

    public void setAudio_link(String audio_link) {
        this.audio_link = audio_link;
    }

    public void setQues_id(String ques_id) {
        this.ques_id = ques_id;
    }

    public int getQues_no() {
        return ques_no;
    }

    public void setQues_no(int ques_no) {
        this.ques_no = ques_no;
    }

    public void setPart_no(int part_no) {
        this.part_no = part_no;
    }

    public int getPlayed() {
        return played;
    }

    public void setPlayed(int played) {
        this.played = played;
    }
}
