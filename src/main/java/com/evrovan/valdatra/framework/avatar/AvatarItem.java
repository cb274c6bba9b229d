/*
 * Holds the profile and latest-content data shown for one phone number. ProfileTable and
 * ContentTable items fill it through package-private setters, and the UI reads it through getters.
 * Package code uses hasSomethingToShow to decide whether to display an item and isSame to check
 * whether its content changed.
 */
package com.evrovan.valdatra.framework.avatar;

import android.graphics.Bitmap;
import android.text.TextUtils;

//contain the info needed by avatar ui
public class AvatarItem {
    /**
     * The only final field; every other value may stay at its default until a setter fills it.
     */
    final String number;

    // profile table
    String weiboName;
    String avatarUrl;

    int avatarType;

    Bitmap avatarImage;

    int vipLevel;

    // content table
    String content;
    String imageUrl;
    Bitmap weiboImage;

    long contentTime;
    String contentID;

    public boolean isWeiboVip() {
        return vipLevel > 0;
    }

    public AvatarItem(String number) {
        this.number = number;
    }

  //copy constructor
    public AvatarItem(AvatarItem oldItem){
        // Field-by-field copy: the Bitmap references are shared, so both items refer to the same
        // image objects.
        this.number = oldItem.number;
        this.weiboName=oldItem.weiboName;
        this.avatarUrl=oldItem.avatarUrl;
        this.content=oldItem.content;
        this.weiboImage=oldItem.weiboImage;
        this.imageUrl=oldItem.imageUrl;
        this.avatarType=oldItem.avatarType;
        this.contentTime=oldItem.contentTime;
        this.vipLevel=oldItem.vipLevel;
        this.avatarImage=oldItem.avatarImage;
        this.contentID=oldItem.contentID;
    }

    public String getWeiboName() {
        return weiboName;
    }

    public String getContent() {
        return content;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getAvatarType() {
        return avatarType;
    }

    public Bitmap getAvatarImage() {
        return avatarImage;
    }

    public Bitmap getweiboImage() {
        return weiboImage;
    }

    public long getContentTime() {
        return contentTime;
    }

    void setProfile(ProfileTable.ProfileItem prItem) {
        // A null item is ignored, which leaves earlier profile values in place.
        if (prItem != null) {
            weiboName = prItem.getWeiboName();
            avatarUrl = prItem.getAvatarUrl();
            avatarType = prItem.getAvatarType();
            vipLevel = prItem.getVipLevel();
            avatarImage = prItem.getAvatarImage();
        }
    }

    void setContent(ContentTable.ContentItem cItem) {
        if (cItem != null) {
            content = cItem.getContent();
            imageUrl = cItem.getContentImgUrl();
            weiboImage = cItem.getContentImg();
            contentID = cItem.getContentID();
            contentTime = cItem.getContentTime();
        }
    }

    private boolean hasWeiboInfo() {
        return !TextUtils.isEmpty(weiboName) && !TextUtils.isEmpty(content);
    }

    public boolean hasContentImage() {
        return weiboImage != null;
    }

    private boolean avatarImageReady() {
        return getAvatarImage() != null;
    }

    /**
     * True when an avatar bitmap is loaded, or when both the weibo name and the content text are
     * non-empty.
     */
    boolean hasSomethingToShow() {
        return avatarImageReady() || hasWeiboInfo();
    }

    boolean isSame(AvatarItem oldItem) {
        // A null old id becomes the empty string, but a null id on this item never matches, so two
        // items that both lack an id count as different.
        String oldItemContentID = oldItem.contentID == null ? "" : oldItem.contentID;
        return oldItemContentID.equals(contentID);
    }

}
