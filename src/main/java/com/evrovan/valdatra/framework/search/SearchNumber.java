/*
 * Runs a keyword or phone-number search against a server and turns the reply into display rows.
 * search strips spaces from the words, builds an encoded GET URL with URIBuilder, and fetches JSON
 * through HttpService. parseResult then emits an optional number-identity section followed by one
 * ResultItem per entry in "data", choosing the kind of row by each entry's "source". The result is
 * null when the fetch fails.
 */
package com.evrovan.valdatra.framework.search;

import android.text.TextUtils;

import com.sg.valdatra.R;
import com.evrovan.valdatra.core.network.HttpService;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.core.util.JSON;
import com.evrovan.valdatra.framework.network.Base64CryptoCoding;
import com.evrovan.valdatra.framework.network.URIBuilder;
import com.evrovan.valdatra.framework.service.NetworkTaskInfo;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchNumber {
    private static final String KEY_RATING = "rating";
    private static final String KEY_URL = "url";
    private static final String KEY_ICON = "icon";
    private static final String KEY_SOURCE = "source";
    /**
     * The server's "option" field supplies each row's click action.
     */
    private static final String KEY_CLICKACTION = "option";
    private static final String KEY_EX_TAG = "ex_tag";
    private static final String KEY_DETAIL_ID = "detail_id";
    private static final String CAT_ID_INSU = "insu";
    private static final String CAT_ID_BANK = "bank";
    private static final String KYT_COUPON_FLAG = "coupon_flag";

    private NetworkTaskInfo mNetworkTaskInfo;

    public SearchNumber(NetworkTaskInfo nwti) {
        mNetworkTaskInfo = nwti;
    }

    /**
     * Only IOException and URISyntaxException are caught. Either one leaves result null, so the
     * method returns null. Other runtime exceptions propagate to the caller.
     */
    public ArrayList<ResultItem> search(int searchType, String words, String place,
            String category, double lat, double lon) {
        HttpService hs = ValdatraSystem.getCurrent().getService(HttpService.class);
        JSONObject result = null;

        // Removes every ASCII space, not just the outer ones. For example, " 138 0013 " becomes
        // "1380013".
        words = trimSearchWord(words);

        try {
            String url = getUrl(searchType, words, place, category, lat, lon);
            URI uri = new URI(url);
            result = hs.fetchJsonByGet(uri);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        return parseResult(result);
    }

    private String trimSearchWord(String words) {
        if (!TextUtils.isEmpty(words)) {
            words = words.trim();
            words = words.replace(" ", "");
        }
        return words;
    }

    private String getUrl(int searchType, String words, String place, String category, double lat,
            double lng) {
        URIBuilder urlBuilder = new URIBuilder(mNetworkTaskInfo.getHostApi().getHost(),
                mNetworkTaskInfo.getHostApi().getAPI(), new Base64CryptoCoding());

        // A searchType of 0 leaves search_type out of the query entirely.
        if (searchType != 0) {
            urlBuilder.addParam("search_type", String.valueOf(searchType));
        }

        urlBuilder.addParam("words", words);
        urlBuilder.addParam("place", place);
        urlBuilder.addParam("lng", String.valueOf(lng));
        urlBuilder.addParam("lat", String.valueOf(lat));
        // category is added only when it is non-empty, while words and place are always added.
        if (!TextUtils.isEmpty(category)) {
            urlBuilder.addParam("category", category);
        }
        return urlBuilder.toURI().toString();
    }

    private ArrayList<ResultItem> parseResult(JSONObject result) {
        ArrayList<ResultItem> resultList = new ArrayList<ResultItem>();

        // A null reply maps to null. A non-null reply gives a list, which may be empty.
        if (result == null) {
            resultList = null;
        } else {
            try {
                boolean hasInfo = false;
                boolean hasPartner = false;

                // number info analyze
                if (result.has("num_info")) {
                    // The number-identity section is a title row, an optional info row, a location
                    // row and an operator row, in that order.
                    final JSONObject numberInfo = JSON.getObj(result, "num_info", null);
                    if (numberInfo != null) {
                        final ResultItem infoTitle = ResultItem.createTitle("号码身份");
                        resultList.add(infoTitle);

                        String nameString = JSON.getString(numberInfo, "source", "");
                        String tag = JSON.getString(numberInfo, "tag", "");
                        int amount = JSON.getInt(numberInfo, "amount", 0);

                        // Any one non-empty field is enough to add the info row. For example,
                        // amount 3 with empty source and tag still adds it.
                        if (!TextUtils.isEmpty(nameString) || (amount != 0) || !TextUtils.isEmpty(tag)) {
                            final ResultItem numberInfoItem = ResultItem.createNumberInfo(tag,
                                    nameString, amount);
                            resultList.add(numberInfoItem);
                        }

                        // The location and operator rows are always added, falling back to fixed
                        // default texts when "place" or "tel_co" is missing.
                        final ResultItem numberInfoLocation = ResultItem
                                .createNumberInfoSupplementary(
                                        R.drawable.valdatra_search_result_number_location,
                                        JSON.getString(numberInfo, "place", "归属地不详"));
                        resultList.add(numberInfoLocation);

                        final ResultItem numberInfoOperator = ResultItem
                                .createNumberInfoSupplementary(
                                        R.drawable.valdatra_search_result_number_operator,
                                        JSON.getString(numberInfo, "tel_co", "运营商不详"));
                        resultList.add(numberInfoOperator);
                        hasInfo = true;
                    }
                }

                // part normal search analyze
                if (result.has("data")) {
                    JSONArray resultArray = result.getJSONArray("data");

                    if (resultArray != null && resultArray.length() != 0) {
                        // A second section title is added before the keyword results only when a
                        // number-identity section precedes them.
                        if (hasInfo || hasPartner) {
                            final ResultItem keyTitle = ResultItem.createTitle("关键字检索查询");// Search
                                                                                           // Result
                            resultList.add(keyTitle);
                        }
                        for (int i = 0; i < resultArray.length(); i++) {
                            final JSONObject re = resultArray.getJSONObject(i);
                            ResultItem item = parseItem(re);
                            // parseItem returns null for an unknown source, and such entries are
                            // skipped.
                            if (item != null) {
                                resultList.add(item);
                            }
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return resultList;
    }

    private ResultItem parseItem(JSONObject re) throws JSONException {
        ResultItem item = null;
        // A missing source defaults to 1, so the entry is parsed as a normal result.
        int source = JSON.getInt(re, "source", 1);
        String merchantName = JSON.getString(re, "name", "");
        String merchantNumber = "";
        JSONArray numbers = JSON.getArray(re, "number", null);
        // Only the first number in the array is kept. An empty or missing array leaves "".
        if (numbers != null && numbers.length()>0) {
            merchantNumber = numbers.getString(0);
        }
        // Defaults to CLICK_TYPE_NEW_DTAIL (15) when "option" is absent.
        final int clickAction = JSON.getInt(re, KEY_CLICKACTION, ResultItem.CLICK_TYPE_NEW_DTAIL);
        // -1 marks an unknown distance.
        double merchantDistance = JSON.getDouble(re, "distance", -1);
        String merchantLogoUrl = JSON.getString(re, KEY_ICON, "");
        String merchantDetailUrl = JSON.getString(re, KEY_URL, "");
        String detailId = JSON.getString(re, KEY_DETAIL_ID, "");

        // source: 1 normal, 5 operate, 10 dianping, 20 partner
        switch (source) {
            // The merchant name becomes the partner's info text, and the number and distance are
            // dropped.
            case 20:
                item = ResultItem.createPartnerItem(merchantLogoUrl, merchantName, clickAction,
                        merchantDetailUrl);
                break;
            case 10:
                int coupon_flag = JSON.getInt(re, KYT_COUPON_FLAG, 0);
                item = ResultItem.createDianpingItem(merchantName, merchantNumber,
                        merchantDistance, clickAction, merchantLogoUrl, coupon_flag, detailId);
                break;
            case 1:
                final String hitWords = JSON.getString(re, "hit_words", "");
                String[] hitWordsArray = null;
                if (!TextUtils.isEmpty(hitWords)) {
                    // Splits on a literal '|' after trimming the ends. For example,
                    // "pizza|delivery" gives ["pizza","delivery"].
                    hitWordsArray = hitWords.trim().split("\\|");
                }

                item = ResultItem.createNormalResult(merchantName, merchantNumber, merchantDistance,
                        clickAction, hitWordsArray, merchantDetailUrl, detailId);
                break;
            case 5:
                final String cat = JSON.getString(re, "cat", "");
                item = ResultItem.createOperateItem(merchantName, merchantNumber, clickAction,
                        merchantLogoUrl, merchantDetailUrl, detailId, cat);
                break;
        }
        return item;
    }
}
