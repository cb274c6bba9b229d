/*
 * Holds one additional-info entry for a number. The constructor sets all eight values at once, and
 * getters read them back. Only the icon URL and icon type can be replaced afterwards, through the
 * two ForTest setters. NumberBase keeps a list of these entries.
 */
package com.evrovan.valdatra.framework.telephony.number;

public class AddtionalInfoEntry {
    private String desc;
    private String detailID;
    private String iconType;
    private String iconUrl;
    private String name;
    private String type;
    private boolean supportParam;
    private String pageUrl;
    
    public AddtionalInfoEntry(String desc, String detailID, String iconType
            , String iconUrl, String name, String type, boolean supportParam, String pageUrl) {
        this.desc = desc;
        this.detailID = detailID;
        this.iconType = iconType;
        this.iconUrl = iconUrl;
        this.name = name;
        this.type = type;
        this.supportParam = supportParam;
        this.pageUrl = pageUrl;
    }
    
    public String getPageUrl() {
        return pageUrl;
    }
    public String getDesc() {
        return desc;
    }
    public String getName() {
        return name;
    }

    public String getDetailID() {
        return detailID;
    }

    public String getIconUrl() {
        return iconUrl;
    }
    
    /**
     * Overwrites the URL given to the constructor. Only this field and iconType have setters;
     * every other value stays as constructed.
     */
    public void setIconUrlForTest(String url) {
        this.iconUrl = url;
    }
    
    public String getIconType() {
        return iconType;
    }
    
    public void setIconTypeForTest(String it) {
        this.iconType = it;
    }

    public String getType() {
        return type;
    }

    public boolean isSupportParam() {
        return supportParam;
    }

    
    
}
