/*
 * Turns XML made of item elements into a list of SearchEntry objects. Each parse overload builds a
 * pull parser from a resource ID, a stream or a file path and hands it to doParse. doParse keeps
 * the current item's attributes in instance fields between the item's start and end tags. Parse
 * failures are printed and returned as null rather than thrown.
 */
package com.evrovan.valdatra.app.notifications.search;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.evrovan.valdatra.core.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SearchNotificationItemParser {
	
	/**
	 * Current-item state, shared by every parse call on this instance.
	 */
	private String mCurDesc , mCurNodeName , mCurIconId,mCurAct , mCurIconUri;
	private Context mContext;
	
	public SearchNotificationItemParser(Context context) {
		super();
		this.mContext = context;
	}



	private List<SearchEntry> doParse(XmlPullParser parser) {
		if(parser == null){
			return null;
		}
		try {
			int eventType = parser.getEventType();
			List<SearchEntry> list = new ArrayList<SearchEntry>();
			while(eventType != XmlPullParser.END_DOCUMENT){
				switch(eventType){
				case XmlPullParser.START_TAG:
					mCurNodeName = parser.getName();
					// Start tags must match "item" exactly, while end tags ignore case. Every
					// attribute is read again at each start tag, and a missing one becomes null.
					if(SearchNotificationConsts.ITEM_NODE_NAME.equals(mCurNodeName)){
						mCurIconId = parser.getAttributeValue(null, SearchNotificationConsts.ITEM_NODE_ICON_ID);
						mCurIconUri = parser.getAttributeValue(null, SearchNotificationConsts.ITEM_NODE_ICON_URI);
						mCurDesc = parser.getAttributeValue(null, SearchNotificationConsts.ITEM_NODE_DESC);
						mCurAct = parser.getAttributeValue(null, SearchNotificationConsts.ITEM_NODE_ACT);
					}
					break;
				case XmlPullParser.END_TAG:
					mCurNodeName = parser.getName();
					// Items without a non-empty desc are dropped; for example, an item element
					// with only an icon_id attribute adds nothing.
					if(SearchNotificationConsts.ITEM_NODE_NAME.equalsIgnoreCase(mCurNodeName) && 
							!TextUtils.isEmpty(mCurDesc)){
						list.add(new SearchEntry(null, mCurIconUri, mCurIconId, mCurDesc, mCurAct));
						// Clearing desc stops a later closing item tag without a new opening tag
						// from adding the previous entry again.
						mCurDesc = "";
					}
					break;
				}
				eventType = parser.next();
			}
			return list;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * The resource parser is closed in finally, even when doParse fails.
	 */
	public List<SearchEntry> parse(int xmlFileID) {
		Resources r = mContext.getResources();
		XmlResourceParser parser = r.getXml(xmlFileID);
		try {
			return doParse(parser);
		} finally {
			parser.close();
		}
	}

	/**
	 * The stream is not closed here, so the caller keeps ownership of it.
	 */
	public List<SearchEntry> parse(InputStream is) {
		if(is != null){
			try {
				XmlPullParserFactory f = XmlPullParserFactory.newInstance();
				XmlPullParser p = f.newPullParser();
				p.setInput(is, "utf-8");
				return doParse(p);
			} catch (Exception  e) {
				e.printStackTrace();
			} 
				
		}
		return null;
	}

	/**
	 * Package-private. The file stream is opened and closed through StreamUtil, and any failure
	 * returns null.
	 */
	List<SearchEntry> parse(String absPath) {
		 List<SearchEntry> list = null;
		InputStream inStream = null;
		try{
			inStream = StreamUtil.rawInputStreamForFile(absPath);
			XmlPullParserFactory f = XmlPullParserFactory.newInstance();
			XmlPullParser p = f.newPullParser();
			p.setInput(inStream, "utf-8");
			list = doParse(p);
		}catch(Exception e){
			e.printStackTrace();
			list = null;
		}finally{
			StreamUtil.close(inStream);
		}
		return list;
	}
}
