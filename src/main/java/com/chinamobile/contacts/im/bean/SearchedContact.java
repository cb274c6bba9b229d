package com.chinamobile.contacts.im.bean;

import java.util.List;

/**
 * Match state of a contact in a pinyin/number search: matched pinyin positions, number match
 * position, which initials list entry matched and where the match started.
 */
public class SearchedContact extends PinyinContact {

    /**
     * Pattern characters that hit the first letter of a pinyin token.
     */
    public int firstCharactorCounts = 0;

    private List<Integer> pinyinMatchId;

    private boolean firstMatch = false;

    private int numberMatchId = -1;

    private int simplePinyinMatchIndex = 0;

    private int startIndex = 0;

    private boolean searchTempContact = false;

    public List<Integer> getPinyinMatchId() {
        return pinyinMatchId;
    }

    public void setPinyinMatchId(List<Integer> pinyinMatchId) {
        this.pinyinMatchId = pinyinMatchId;
    }

    public boolean isFirstMatch() {
        return firstMatch;
    }

    public void setFirstMatch(boolean firstMatch) {
        this.firstMatch = firstMatch;
    }

    public int getNumberMatchId() {
        return numberMatchId;
    }

    public void setNumberMatchId(int numberMatchId) {
        this.numberMatchId = numberMatchId;
    }

    public int getSimplePinyinMatchIndex() {
        return simplePinyinMatchIndex;
    }

    public void setSimplePinyinMatchIndex(int simplePinyinMatchIndex) {
        this.simplePinyinMatchIndex = simplePinyinMatchIndex;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    /**
     * Marks a contact made up for the search list (a bare number) rather than read from the
     * contacts provider.
     */
    public void setSearchTempContact(boolean searchTempContact) {
        this.searchTempContact = searchTempContact;
    }

    /**
     * Clears the result of the previous search before the next one.
     */
    public void resetMatchedIndex() {
        pinyinMatchId = null;
        firstMatch = false;
        numberMatchId = -1;
        simplePinyinMatchIndex = 0;
        startIndex = 0;
        firstCharactorCounts = 0;
    }
}
