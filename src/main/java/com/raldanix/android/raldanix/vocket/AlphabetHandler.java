/*
 * Holds one row of an alphabetical word list, either a word or a section header flagged by
 * isHeader, with two ids, and can be passed through a Parcel as a Parcelable.
 */
package com.raldanix.android.raldanix.vocket;

import android.os.Parcel;
import android.os.Parcelable;

public class AlphabetHandler implements Parcelable {
    private String word;
    private boolean isHeader;
    private int id;
    private int alphabetId;

     AlphabetHandler() {
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAlphabetId() {
        return alphabetId;
    }

    public void setAlphabetId(int alphabetId) {
        this.alphabetId = alphabetId;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them (string, byte, int, int);
     * changing one side without the other misreads every field after the change.
     */
    private AlphabetHandler(Parcel in) {
        word = in.readString();
        // The flag travels as one byte; any non-zero byte reads back as true.
        isHeader = in.readByte() != 0;
        id = in.readInt();
        alphabetId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(word);
        dest.writeByte((byte) (isHeader ? 1 : 0));
        dest.writeInt(id);
        dest.writeInt(alphabetId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild single instances and arrays
     * from a Parcel.
     */
    public static final Parcelable.Creator<AlphabetHandler> CREATOR = new Parcelable.Creator<AlphabetHandler>() {
        @Override
        public AlphabetHandler createFromParcel(Parcel in) {
            return new AlphabetHandler(in);
        }

        @Override
        public AlphabetHandler[] newArray(int size) {
            return new AlphabetHandler[size];
        }
    };
}
