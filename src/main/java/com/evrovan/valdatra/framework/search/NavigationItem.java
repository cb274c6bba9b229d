/*
 * Immutable holder for one navigation entry, set once in the constructor and exposed only through
 * getters.
 */
package com.evrovan.valdatra.framework.search;

public class NavigationItem {
    private String name;

    private String searchWord;

    private String extraParam;

    private String iconUrl;

    private String iconID;

    public NavigationItem(String name, String searchWord, String extraParam, String icon,
            String iconID) {
        this.name = name;
        this.searchWord = searchWord;
        this.extraParam = extraParam;
        // The icon constructor argument is stored here, and getIconUrl returns it.
        this.iconUrl = icon;
        this.iconID = iconID;
    }

    public String getName() {
        return name;
    }

    public String getSearchWord() {
        return searchWord;
    }

    public String getExtraParam() {
        return extraParam;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getIconID() {
        return iconID;
    }

}
