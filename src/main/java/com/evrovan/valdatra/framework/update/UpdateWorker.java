/*
 * Downloads one update file, described by a task JSON with url, size, date, version, md5 and file,
 * into a local data file. The download resumes from the file's current length with an HTTP Range
 * request, and the result is verified with an MD5 over part of the file. do_update returns a new
 * SvcInfo carrying the version, date and file name on success, or null otherwise. Failures are
 * reported through IReportService only for the key "kNumberInfo" and only with a non-empty
 * message.
 */
package com.evrovan.valdatra.framework.update;

import android.text.TextUtils;
import android.util.Log;

import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.hmt.sdk.util.MD5Util;
import com.evrovan.valdatra.core.util.StreamUtil;
import com.evrovan.valdatra.core.util.file.FileUtil;
import com.evrovan.valdatra.framework.report.IReportService;
import com.evrovan.valdatra.framework.service.updatable.SvcInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads update files and checks their integrity.<br/>
 */
public class UpdateWorker {

    /**
     * The only key whose failures are reported.
     */
    private static final String UPLOAD_ERROR_KRY_NUMBER_INFO = "kNumberInfo";

    public UpdateWorker() {
    }
    /**
     * All six task fields must be present; a missing one throws JSONException and yields null, and
     * an empty url yields null without any request.
     */
    public SvcInfo do_update(String key, String info, JSONObject task) {
        SvcInfo result = null;
        String error = null;
        try {
            String url = task.getString("url");
            long totalSize = task.getLong("size");
            long date = task.getLong("date");
            String version = task.getString("version");
            String md5str = task.getString("md5");
            String fileName = task.getString("file");
            if (!TextUtils.isEmpty(url)) {
                long startPos = 0;
                File file = new File(info);
                // Example: size 1000 with 400 bytes on disk resumes from 400; with 1200 bytes the
                // file is recreated and the download starts at 0.
                if (file.exists()) {
                    // resume from the already downloaded part
                    startPos = file.length();
                    if (startPos > totalSize) {
                        FileUtil.deleteFile(info);
                        FileUtil.createFile(info);
                        startPos = 0;
                    }
                } else {
                    FileUtil.createFile(info);
                }
                // A file already at the full size skips the network and goes straight to
                // verification.
                if (startPos == totalSize || download(key, url, startPos, totalSize, info)) {
                    byte[] content = FileUtil.readBytes(info);
                    if (isIntegrity(content, md5str)) {
                        result = new SvcInfo(key, version, new Date(date));
                        result.setExtraInfo(fileName);
                    } else {
                        updateNumberInfoError(key, "MD5验证失败");
                        // The corrupt data is deleted so that the next attempt starts from zero,
                        // while the task file stays and canContinue still matches.
                        FileUtil.deleteFile(info);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            error = String.format("%s", e.getMessage());
        } catch (Exception e) {
            error = String.format("%s", e.getMessage());
            e.printStackTrace();
        }

        // error is still null after download or MD5 failures, which report for themselves, so only
        // exceptions caught here are reported at this point.
        if (result == null) {
            updateNumberInfoError(key, error);
        }
        return result;
    }

    /**
     * Writes from nPos until the stream ends; returns true only when the whole body was copied
     * without an exception.
     */
    private boolean download(String key, String urlString, long nPos, long endPos, String savePathAndFile) {
        boolean result = false;
        String error = null;
        HttpURLConnection connection = null;
        RandomAccessFile fos = null;
        BufferedInputStream bis = null;
        try {
            URL url = new URL(urlString);
            Log.v("DEMO","urlString:"+urlString);
            connection = (HttpURLConnection) url.openConnection();

            connection.setAllowUserInteraction(true);
            connection.setConnectTimeout(30000);
            connection.setRequestProperty("User-Agent", "NetFox");
            // Open-ended range: for example, "bytes=400-" asks for everything from byte 400 on.
            connection.setRequestProperty("Range", "bytes=" + nPos + "-");

            fos = new RandomAccessFile(savePathAndFile, "rw");
            // A server that ignores Range answers 200 with the whole body, so the file is emptied
            // and written from 0 instead of appending the full body after the partial data.
            if (nPos > 0 && connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                nPos = 0;
                fos.setLength(0);
            }
            fos.seek(nPos);
            InputStream nis = connection.getInputStream();
            byte[] b = new byte[1024];
            int nRead;
            bis = new BufferedInputStream(nis);
            // Copies in chunks of up to 1024 bytes until read reports the end of the stream.
            while ((nRead = bis.read(b, 0, 1024)) > 0) {
                fos.write(b, 0, nRead);
            }
            fos.close();
            bis.close();
            connection.disconnect();
            result = true;
        } catch (SocketTimeoutException e) {
            if (e != null)
                error = String.format("%s", e.getMessage());
        } catch (MalformedURLException e) {
            if (e != null) {
                error = String.format("%s", e.getMessage());
                e.printStackTrace();
            }
        } catch (IOException e) {
            if (e != null) {
                error = String.format("%s", e.getMessage());
                e.printStackTrace();
            }
        } catch (Exception e) {
            if (e != null) {
                error = String.format("%s", e.getMessage());
                e.printStackTrace();
            }
        } finally {
            // Also releases the file, the stream and the connection when an exception stopped the
            // copy.
            StreamUtil.close(fos);
            StreamUtil.close(bis);
            if (connection != null) connection.disconnect();
        }

        if (!result) {
            updateNumberInfoError(key, error);
        }
        return result;
    }

    // MD5 is taken over the first and last 64 bytes (or the content twice when shorter)
    private boolean isIntegrity(byte[] content, String md5str) {
        // Example: 10 bytes are hashed as 20 (the content twice), and 1000 bytes as bytes 0-63
        // plus 936-999. At exactly 64 bytes both branches hash the same 128 bytes. The hash is
        // compared with String.equals, so it must match the server value character for character.
        boolean result = false;
        if (content == null) {
            return result;
        }
        if (TextUtils.isEmpty(md5str)) {
            return result;
        }
        byte[] temp = null;
        if (content.length < 64) {
            temp = new byte[content.length * 2];
            System.arraycopy(content, 0, temp, 0, content.length);
            System.arraycopy(content, 0, temp, content.length, content.length);
        } else {
            temp = new byte[128];
            System.arraycopy(content, 0, temp, 0, 64);
            System.arraycopy(content, content.length - 64, temp, 64, 64);
        }
        String md5Tmp = MD5Util.md5Encoding(temp);
        if (md5Tmp.equals(md5str)) {
            result = true;
        }
        return result;
    }

    private void updateNumberInfoError(String KEY, String error) {
        // Other keys and empty or null messages are ignored; the report sends code 13 with the
        // IMSI, " : " and the message.
        if (!UPLOAD_ERROR_KRY_NUMBER_INFO.equals(KEY) || TextUtils.isEmpty(error)) {
            return;
        }

        IReportService iReportService = ValdatraSystem.getCurrent().getService(IReportService.class);
        try {
            iReportService.sendReport(13,
                    String.format("%s%s%s", ValdatraSystem.getCurrent().getSysInfo().getIMSI(), " : ", error));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
