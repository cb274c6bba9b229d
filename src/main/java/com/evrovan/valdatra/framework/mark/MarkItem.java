/*
 * Holds one immutable record of a tag attached to a phone number: an id, the tag, a date string,
 * whether it was sent, and whether the mark is text or audio. The fields are set only through the
 * constructors and are read through getters.
 */
package com.evrovan.valdatra.framework.mark;

public class MarkItem {
    public static final String AUDIO_TAG = "#$audio#$";
    
    /**
     * These two constants are the only mark types the class defines; markType isn't checked, so
     * any int passed in is stored as given.
     */
    public static final int MARK_TYPE_TEXT = 0;
    public static final int MARK_TYPE_AUDIO = 1;
    
    
    private int id;
    private String number;
    private String tag; 
    private String date;
    private int markType;
    private boolean isSent;

    public MarkItem(int id, String number, String tag, String date,int markType, boolean isSent) {
        this.id = id;
        this.number = number;
        this.tag = tag;
        this.date = date;
        this.markType = markType;
        this.isSent = isSent;
    }
    
    public MarkItem(int id, String number, String tag, String date, boolean isSent){
        // The shorter constructor defaults the mark type to text (0).
        this(id,number,tag,date,MARK_TYPE_TEXT,isSent);
    }
    
    public int getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getTag() {
        return tag;
    }

    public String getDate() {
        return date;
    }

    public int getMarkType(){
        return markType;
    }
    
    public boolean isSent() {
        return isSent;
    }

}
