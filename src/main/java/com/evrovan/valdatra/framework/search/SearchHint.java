/*
 * Fetches search hints for a keyword. getHint builds a GET URL from the host and API held in the
 * NetworkTaskInfo, fetches the body as plain text through HttpService, parses it as a JSON array
 * of strings, and puts the keyword itself first. The result is null when the response is empty or
 * any exception is raised.
 */
package com.evrovan.valdatra.framework.search;

import android.text.TextUtils;

import com.evrovan.valdatra.core.network.HttpService;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.core.util.coding.PlainCoding;
import com.evrovan.valdatra.framework.service.NetworkTaskInfo;

import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchHint {

    private NetworkTaskInfo mNetWorkTaskInfo;

    public SearchHint(NetworkTaskInfo nwti) {
        mNetWorkTaskInfo = nwti;
    }

    public ArrayList<String> getHint(String keyWord, String cityCode) {
        // Stays null when the response body is empty, because parseResult then returns null and
        // the keyword is not inserted.
        ArrayList<String> result = null;
        try {
            HttpService hs = ValdatraSystem.getCurrent().getService(HttpService.class);

            URI uri = new URI(buildSearchHintProtocal(keyWord, cityCode));
            String jsonString = hs.fetchStringByGet(uri,
                    new PlainCoding());
            result = parseResult(jsonString);
            if (result != null) {
                // The keyword goes in at index 0. For example, response ["ab","abc"] with keyword
                // "a" yields ["a","ab","abc"].
                result.add(0, keyWord);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Catches every exception, including a ClassCastException from parseResult when an
            // array element is not a string, and a NullPointerException from encoding a null
            // cityCode.
            return null;
        }

        return result;
    }

    private String buildSearchHintProtocal(String keyWord, String cityCode) {
        // URLEncoder.encode with a single argument uses the platform default charset.
        return "http://" + mNetWorkTaskInfo.getHostApi().getHost()
                + mNetWorkTaskInfo.getHostApi().getAPI() + "?word="
                + URLEncoder.encode(keyWord) + "&city=" + URLEncoder.encode(cityCode);
    }

    private ArrayList<String> parseResult(String resultStr) {
        ArrayList<String> results;
        if (TextUtils.isEmpty(resultStr)) {
            results = null;
        } else {
            results = new ArrayList<String>();
            try {
                JSONArray jsonArray = new JSONArray(resultStr);
                int length = jsonArray.length();
                String result;
                for (int i = 0; i < length; i++) {
                    result = (String) jsonArray.get(i);
                    results.add(result);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return results;
    }
}
