/*
 * Declares the contract for a search backend. search and fetchHint each return a Runnable, and
 * cancelSearch and cancelFetchHint each take a Runnable. Finished searches are reported through
 * OnSearchFinishedListener with a result list, a code, a count and a city code, and hints are
 * reported through OnSearchHintListener.
 */
package com.evrovan.valdatra.framework.search;

import com.evrovan.valdatra.framework.search.navigation.SearchService;
import com.evrovan.valdatra.framework.telephony.PhoneNumber;

import java.util.ArrayList;

public interface ISearchService {

    /**
     * Result codes are spaced apart (1, 10, 20) and are meant to be compared by equality, not
     * ordered.
     */
    public static final int CODE_NORMAL = 1;
    public static final int CODE_SERVER_NOT_AVAILABLE = 10;
    public static final int CODE_EMPTY_RESULT = 20;

    public Runnable search(int search_type, String word, String place, String category,
            OnSearchFinishedListener listener, String uid, double lat, double lon);

    public Runnable fetchHint(String keyword, String place, OnSearchHintListener listener);

    /**
     * Takes the same type that search returns, so a caller keeps the Runnable from search in order
     * to cancel it.
     */
    public void cancelSearch(Runnable searchtask);

    public void cancelFetchHint(Runnable hinttask);

    public ArrayList<SearchService.NavigationBlockItem> loadNavigationBlockItems();

    public interface OnSearchFinishedListener {
        public void notifySearchFinished(ArrayList<ResultItem> searchresult, int resultcode,
                int count, String citycode);
    }

    public interface OnSearchHintListener {
        public void notifyGetHint(String originaltext, ArrayList<String> hint);
    }

    public PictureManager getPictureManager();

    public void updateSearchCache(PhoneNumber number, String uid, float time, String query);

}
