/*
 * Number type for user marks: a tag, a count of marks, and flags for whether the user made the
 * mark and whether it is audio. toString and getNumberTitleInfo build text from these. Equality
 * adds a comparison of the toString text to the base class check.
 */
package com.evrovan.valdatra.framework.telephony.number;

import android.text.TextUtils;

import com.evrovan.valdatra.framework.telephony.PhoneNumber;

public class UserMarkedNumber extends NumberBase{

    public UserMarkedNumber(PhoneNumber phoneNumber) {
        super(phoneNumber);
    }

    public boolean isMarkBySelf() {
        return isMarkBySelf;
    }

    public void setMarkBySelf(boolean isMarkBySelf) {
        this.isMarkBySelf = isMarkBySelf;
    }

    private boolean isMarkBySelf = false;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    private int count;

    private String tag;

    private boolean isAudio;
    
    /**
     * Count takes priority. With count 3 and tag T the result is "3人标记为T" even when isAudio is
     * true. With count 0 and isAudio set, the fixed audio text is returned. Otherwise the bare tag
     * comes back, which may be null.
     */
    public String toString() {
        if (count > 0) {
            return String.format("%d人标记为%s", count, tag);
        }else if (isAudio) {
            return "已语音标记";
        }
        return tag;
    }

    @Override
    public String getNumberTitleInfo() {
        // Unlike toString, this ignores count and lets the audio flag win over the tag.
        if (isAudio) {
            return "已语音标记";
        }
        return tag;
    }
    
    /**
     * Comparing toString output means count, tag and the audio flag all take part, but only
     * through the text they produce; isMarkBySelf does not.
     */
    public boolean equalsWith(UserMarkedNumber that) {
        return super.equalsWith(that) && TextUtils.equals(this.toString(), that.toString());
    }

    @Override
    public boolean equalsWith(NumberBase that) {
        if (that instanceof UserMarkedNumber) {
            return equalsWith((UserMarkedNumber) that);
        }
        return super.equalsWith(that);
    }

    public boolean isAudio() {
        return isAudio;
    }

    public void setIsAudio(boolean isAudio) {
        this.isAudio = isAudio;
    }
}
