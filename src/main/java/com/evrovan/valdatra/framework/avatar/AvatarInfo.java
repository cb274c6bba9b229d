/*
 * Builds and sends avatar-related network requests for a weibo id and phone number, and returns
 * the parsed JSON reply or null. Each request's host and API come from one of four NetworkTaskInfo
 * objects given at construction, and URIBuilder with a Base64CryptoCoding turns them into a URL.
 * Parameters are packed into one string such as wbid=...&number=..., encoded by Base64CryptoCoding
 * and sent as a single wb value. That value is a query parameter for the status lookup, a form
 * field for the two posts, and a multipart part beside a photo file for the upload. Network and
 * URI errors are printed and give a null result.
 */
package com.evrovan.valdatra.framework.avatar;

import android.text.TextUtils;

import com.evrovan.valdatra.core.network.HttpService;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.core.util.file.FileUtil;
import com.evrovan.valdatra.framework.network.Base64CryptoCoding;
import com.evrovan.valdatra.framework.network.URIBuilder;
import com.evrovan.valdatra.framework.service.NetworkTaskInfo;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class AvatarInfo {

    /**
     * Endpoint for the GET status lookup; the other three serve the two form posts and the photo
     * upload.
     */
    private NetworkTaskInfo wbInfo;
    private NetworkTaskInfo refreshProfileInfo;
    private NetworkTaskInfo getProfilesInfo;
    private NetworkTaskInfo uploadPhotoInfo;

    public AvatarInfo(
            NetworkTaskInfo wbInfo,
            NetworkTaskInfo refreshProfileInfo,
            NetworkTaskInfo getProfilesInfo,
            NetworkTaskInfo uploadPhotoInfo) {
        this.wbInfo = wbInfo;
        this.refreshProfileInfo = refreshProfileInfo;
        this.getProfilesInfo = getProfilesInfo;
        this.uploadPhotoInfo = uploadPhotoInfo;
    }

    public JSONObject queryWeiboInfo(String wbid, String number) {
        HttpService hs = ValdatraSystem.getCurrent().getService(
                HttpService.class);
        JSONObject result = null;
        try {
            // Any IOException or URISyntaxException leaves result null, so callers must handle a
            // null reply.
            result = hs.fetchJsonByGet(new URI(getStatusUrl(wbid, number)));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Posts the encoded wbid and numbers to the refresh-profile endpoint; it returns null without
     * a request if wbid is null or empty.
     */
    public JSONObject batchUploadNumbers(String wbid, String number) {
        String content = getBatchUploadWB(wbid, number);
        return queryPost(refreshProfileInfo, wbid, content);
    }

    public JSONObject getProfiles(String wbid, String uuid, String number) {
        String content = getProfilesWB(wbid, uuid, number);
        return queryPost(getProfilesInfo, wbid, content);
    }

    public JSONObject uploadPic(String wbid, String number, byte[] data) {
        // The entity is null when the temporary file could not be written.
        MultipartEntity entity = constructEntity(wbid, number, data);

        URIBuilder urlBuilder = new URIBuilder(uploadPhotoInfo.getHostApi()
                .getHost(), uploadPhotoInfo.getHostApi().getAPI(),
                new Base64CryptoCoding());
        HttpService hs = ValdatraSystem.getCurrent().getService(
                HttpService.class);
        JSONObject result = null;
        try {
            result = hs.fetchJsonByPost(new URI(urlBuilder.toURI().toString()),
                    entity, new Base64CryptoCoding());
        } catch (IOException e) {
            e.printStackTrace();

        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return result;
    }

    private MultipartEntity constructEntity(String wbid, String number,
            byte[] data) {
        final String TEMP_PATH = ValdatraSystem.getCurrent()
                .getDataRootDirectory() + File.separator + "avatar_temp";
        MultipartEntity entity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        // The bytes go to a fixed file under the data root, overwritten on each call, because
        // FileBody reads its content from a file.
        FileUtil.writeBytes(TEMP_PATH, data);
        // Checking for the file after writing is the only failure check here; a missing file
        // yields a null entity.
        if (!FileUtil.isFileExist(TEMP_PATH)) {
            entity = null;
        } else {
            File avatar = new File(TEMP_PATH);
            // The part is labelled application/zip whatever the bytes hold.
            FileBody avatarBody = new FileBody(avatar, "application/zip");
            entity.addPart("photo", avatarBody);

            StringBuilder sb = new StringBuilder();
            sb.append("wbid=");
            sb.append(wbid);

            sb.append("&number=");
            sb.append(number);
            // If the charset or encoding fails, the error is printed and the entity is returned
            // with only the photo part.
            try {
                entity.addPart("wb", new StringBody(new Base64CryptoCoding()
                        .encodeUTF8ToUTF8(sb.toString()), "text/plain", Charset
                        .forName("UTF-8")));
            } catch (IllegalCharsetNameException e) {
                e.printStackTrace();
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return entity;
    }

    private JSONObject queryPost(NetworkTaskInfo info, String wbid,
            String content) {
        // TextUtils.isEmpty covers both null and the empty string, so no request is made without a
        // weibo id.
        if (TextUtils.isEmpty(wbid)) {
            return null;
        }
        Map<String, String> kv = new HashMap<String, String>();
        // The whole encoded parameter string travels as one form field named wb.
        kv.put("wb", content);
        HttpService hs = ValdatraSystem.getCurrent().getService(
                HttpService.class);
        JSONObject result = null;
        try {
            result = hs.fetchJsonByPost(new URI(getPostUrl(info)), kv);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return result;
    }

    private String getPostUrl(NetworkTaskInfo info) {
        URIBuilder urlBuilder = new URIBuilder(info.getHostApi().getHost(),
                info.getHostApi().getAPI(), new Base64CryptoCoding());
        return urlBuilder.toURI().toString();
    }

    /**
     * Uses the key numbers, unlike the singular number in info and constructEntity.
     */
    private String getProfilesWB(String wbid, String uuid, String number) {
        return new Base64CryptoCoding().encodeUTF8ToUTF8("wbid=" + wbid
                + "&uuid=" + uuid + "&numbers=" + number);
    }

    private String getBatchUploadWB(String wbid, String numbers) {
        return new Base64CryptoCoding().encodeUTF8ToUTF8("wbid=" + wbid
                + "&numbers=" + numbers);
    }

    /**
     * Example: wbid 123 and number 555 give the plain string wbid=123&number=555, which is encoded
     * and attached as the wb query parameter.
     */
    private String getStatusUrl(String wbid, String number) {
        URIBuilder urlBuilder = new URIBuilder(wbInfo.getHostApi().getHost(),
                wbInfo.getHostApi().getAPI(), new Base64CryptoCoding());
        urlBuilder.addAdditionalParam("wb", info(wbid, number));

        return urlBuilder.toURI().toString();
    }

    private String info(String wbid, String number) {
        return new Base64CryptoCoding().encodeUTF8ToUTF8("wbid=" + wbid
                + "&number=" + number);
    }

}
