package com.evrovan.valdatra.framework.mark;

import android.content.Context;
import android.text.TextUtils;

import com.evrovan.valdatra.core.util.StreamUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Reads the tag files of older versions (preset_mark.xml, user_mark.xml in the files directory).
 * They carry no type attribute: the text of every leaf element is a tag, and the file tells the
 * type (user_mark.xml holds user-added tags, type 2; the others default tags, type 1).
 */
public class TagLegacyParser {
	private static final String LEGACY_USER_TAG_XML = "user_mark.xml";
	private static final int TYPE_DEFAULT = 1;
	private static final int TYPE_USER = 2;

	private Context mContext;

	public TagLegacyParser(Context ctx) {
		mContext = ctx;
	}

	/**
	 * Returns the tags in file order without duplicates, or null when the file can't be read.
	 */
	public List<TagItem> parse(String fileName) {
		int type = LEGACY_USER_TAG_XML.equals(fileName) ? TYPE_USER : TYPE_DEFAULT;
		FileInputStream fis = null;
		List<TagItem> itemList = null;
		try {
			fis = mContext.openFileInput(fileName);
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(fis, "utf-8");
			itemList = new ArrayList<TagItem>();
			String text = null;
			boolean leaf = false;
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					leaf = true;
					text = null;
					break;
				case XmlPullParser.TEXT:
					text = parser.getText();
					break;
				case XmlPullParser.END_TAG:
					if (leaf && !TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.trim())) {
						TagItem item = new TagItem(type, text.trim());
						if (!itemList.contains(item)) {
							itemList.add(item);
						}
					}
					leaf = false;
					text = null;
					break;
				}
				event = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			itemList = null;
		} catch (IOException e) {
			e.printStackTrace();
			itemList = null;
		} finally {
			StreamUtil.close(fis);
		}
		return itemList;
	}
}
