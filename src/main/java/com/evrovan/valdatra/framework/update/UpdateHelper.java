/*
 * Supplies default SvcInfo values per service key, read from "update.xml" in the app assets into
 * one static map shared by all callers. The file is parsed lazily on a lookup that finds the map
 * empty, through either the current ValdatraSystem context or a Context passed in by the caller.
 * XML and I/O failures are only printed. A key without an entry gets a new SvcInfo built from the
 * key alone.
 */
package com.evrovan.valdatra.framework.update;

import android.content.Context;
import android.content.res.AssetManager;

import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.framework.service.updatable.SvcInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 从assets中的update.xml读取默认的更新信息.<br/>
 * 
 */
public class UpdateHelper {

    // 默认的更新信息
    private static ConcurrentHashMap<String, SvcInfo> defaultUpdatedInfo = new ConcurrentHashMap<String, SvcInfo>();

    /**
     * Name of the asset file opened by both loaders.
     */
    private static String UPDATE_INFO = "update.xml";

    /**
     * 获取默认更新信息
     * @param key
     */
    public static SvcInfo getDefaultInfo(String key) {

        // If the file yields no items or fails to load, the map stays empty and every later call
        // parses again.
        if (defaultUpdatedInfo.isEmpty()) {
            try {
                loadDefaultUpdateInfo();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        SvcInfo defaultSvcInfo = defaultUpdatedInfo.get(key);
        if (defaultSvcInfo == null) {
            defaultSvcInfo = new SvcInfo(key);
        }
        return defaultSvcInfo;
    }

    public static SvcInfo getDefaultInfo(Context context, String key) {

        // Whichever overload runs first fills the shared map, and the other then reuses it.
        if (defaultUpdatedInfo.isEmpty()) {
            try {
                loadDefaultUpdateInfo(context);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        SvcInfo defaultSvcInfo = defaultUpdatedInfo.get(key);
        if (defaultSvcInfo == null) {
            defaultSvcInfo = new SvcInfo(key);
        }
        return defaultSvcInfo;
    }

    /**
     * Expects updateItem elements containing key, version and date children, with date as
     * milliseconds since the epoch.
     */
    private static void loadDefaultUpdateInfo() throws XmlPullParserException, IOException {
        Context context = ValdatraSystem.getCurrent().getAppContext();
        AssetManager am = context.getAssets();
        // The asset is opened before the try, so only a stream that did open is closed in finally,
        // including when parsing throws.
        InputStream inStream = am.open(UPDATE_INFO);
        try {

        XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
        XmlPullParser xmlPullParser = pullFactory.newPullParser();
        xmlPullParser.setInput(inStream, "UTF-8");

        int eventType = xmlPullParser.getEventType();

        // These values are not reset between items, so an item missing a tag inherits the previous
        // item's value; date starts at 0, the epoch.
        String key = null;
        long date = 0L;
        String version = null;

        while (eventType != XmlPullParser.END_DOCUMENT) {

            switch (eventType) {

                case XmlPullParser.START_TAG: {
                    String tagName = xmlPullParser.getName();

                    if ("date".equals(tagName)) {
                        // nextText moves the parser to this element's end tag, so the following
                        // next() continues after it.
                        date = Long.parseLong(xmlPullParser.nextText());
                    }
                    if ("key".equals(tagName)) {
                        key = xmlPullParser.nextText();
                    }
                    if ("version".equals(tagName)) {
                        version = xmlPullParser.nextText();
                    }
                    break;
                }

                case XmlPullParser.END_TAG: {
                    String tagName = xmlPullParser.getName();
                    if ("updateItem".equals(tagName)) {
                        // The entry is stored when updateItem closes, from whatever values have
                        // been read so far.
                        SvcInfo defaultInfo = new SvcInfo(key, version, new Date(date));
                        defaultUpdatedInfo.put(key, defaultInfo);
                    }
                    break;
                }
            }
            eventType = xmlPullParser.next();
        }
        } finally {
            inStream.close();
        }
    }

    /**
     * Same parsing as the no-argument loader, using the assets of the given context.
     */
    private static void loadDefaultUpdateInfo(Context context) throws XmlPullParserException, IOException {
        AssetManager am = context.getAssets();
        InputStream inStream = am.open(UPDATE_INFO);
        try {
        XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
        XmlPullParser xmlPullParser = pullFactory.newPullParser();
        xmlPullParser.setInput(inStream, "UTF-8");
        int eventType = xmlPullParser.getEventType();
        String key = null;
        long date = 0L;
        String version = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG: {
                    String tagName = xmlPullParser.getName();
                    if ("date".equals(tagName)) {
                        date = Long.parseLong(xmlPullParser.nextText());
                    }
                    if ("key".equals(tagName)) {
                        key = xmlPullParser.nextText();
                    }
                    if ("version".equals(tagName)) {
                        version = xmlPullParser.nextText();
                    }
                    break;
                }
                case XmlPullParser.END_TAG: {
                    String tagName = xmlPullParser.getName();
                    if ("updateItem".equals(tagName)) {
                        SvcInfo defaultInfo = new SvcInfo(key, version, new Date(date));
                        defaultUpdatedInfo.put(key, defaultInfo);
                    }
                    break;
                }
            }
            eventType = xmlPullParser.next();
        }
        } finally {
            inStream.close();
        }
    }
}
