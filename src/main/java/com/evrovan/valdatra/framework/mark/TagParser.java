/*
 * Reads tag XML, from a compiled app resource or from a private app file, into TagItem lists by
 * walking pull-parser events. Both parse methods build a parser, pass it to doParse and close
 * their source afterwards. doParse returns null when no parser could be created or when the XML or
 * the stream fails; otherwise it returns a list, which may be empty.
 */
package com.evrovan.valdatra.framework.mark;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.evrovan.valdatra.core.util.StreamUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TagParser {
    private static final int ILLEGAL_TYPE = -1;
    private Context mContext;
    /**
     * These three fields carry state from one event to the next during a walk and are shared by
     * every parse on this instance.
     */
    private String mCurNodeName;
    private int mCurType;
    private String mCurTag;

    public TagParser(Context ctx) {
        this.mContext = ctx;
    }

    private List<TagItem> doParse(XmlPullParser xmlPullparser) {
        List<TagItem> itemList;
        if(xmlPullparser==null){
        	return null;
        }
        try {
            int nEventType = xmlPullparser.getEventType();
            itemList = new ArrayList<TagItem>();
            while (nEventType != XmlPullParser.END_DOCUMENT) {
                switch (nEventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        mCurNodeName = xmlPullparser.getName();
                        // Any start tag other than tag leaves typeStr empty, which resets mCurType
                        // to the illegal value.
                        String typeStr = "";
                        if("tag".equals(mCurNodeName)){
                         	//type可作为标记标签类型的一个属性
                            typeStr = xmlPullparser.getAttributeValue(null, "type");
                            mCurTag = xmlPullparser.getText();
                        }
                        // A missing or non-numeric type attribute, such as type="x", gives -1, and
                        // that element is then skipped at its end tag.
                        if(TextUtils.isEmpty(typeStr)){
                        	mCurType = ILLEGAL_TYPE;
                        }else{
                        	try{
                        		mCurType = Integer.parseInt(typeStr);
                        	}catch(NumberFormatException e){
                        		e.printStackTrace();
                        		mCurType = ILLEGAL_TYPE;
                        	}
                        }
                        break;
                    case XmlPullParser.TEXT:
                        // Text is kept only while the last seen element name is tag, ignoring
                        // case.
                        if ("tag".equalsIgnoreCase(mCurNodeName)) {
                            mCurTag = xmlPullparser.getText();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        mCurNodeName = xmlPullparser.getName();
                        // An item is added only when it has text and a valid type: <tag
                        // type="2">Spam</tag> gives TagItem(2, "Spam"), while <tag type="2"></tag>
                        // adds nothing.
                        if("tag".equalsIgnoreCase(mCurNodeName) && !TextUtils.isEmpty(mCurTag) && mCurType!=ILLEGAL_TYPE){
                        	itemList.add(new TagItem(mCurType, mCurTag));
                        }
                        break;
                }
                nEventType = xmlPullparser.next();
            }
        } catch (XmlPullParserException e) {
            itemList = null;
            e.printStackTrace();
        } catch (IOException e) {
        	itemList = null;
            e.printStackTrace();
        }
        return itemList;
    }

    public List<TagItem> parse(int resourceid) {
        Resources r = mContext.getResources();
        XmlResourceParser xmlPullparser = r.getXml(resourceid);
        try {
            return doParse(xmlPullparser);
        } finally {
            // Closed in finally so the resource parser is released even when doParse throws.
            xmlPullparser.close();
        }
    }

    public List<TagItem> parse(String fileName) {
        XmlPullParser xmlPullparser = null;
        FileInputStream fis = null;
        try {
            fis = mContext.openFileInput(fileName);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            xmlPullparser = factory.newPullParser();
            xmlPullparser.setInput(fis, "utf-8");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        // If opening the file or creating the parser failed, xmlPullparser is still null and
        // doParse returns null; the stream is closed in either case.
        try {
            return doParse(xmlPullparser);
        } finally {
            StreamUtil.close(fis);
        }
    }

}
