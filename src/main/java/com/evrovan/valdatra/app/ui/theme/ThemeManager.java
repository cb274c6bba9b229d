/*
 * Serves the current widget skin's images and colors to callers and tells registered listeners
 * when the skin changes. Paths come from the skin directory saved by ThemeReceiver plus a fixed
 * subfolder. Images are decoded fresh from files on each request, while colors are read once from
 * Strings.xml through SaxXmlParser and kept in a map. changeTheme empties that map before
 * notifying listeners, so the next colors they ask for are read from the new skin. getInstance
 * hands out one shared instance.
 */
package com.evrovan.valdatra.app.ui.theme;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.evrovan.valdatra.core.util.StreamUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThemeManager{
	public static String TEST_PATH = "/storage/emulated/0/91panda";
	private static String DEFAULFOLDER = "/widget/valdatra/";
	private static ThemeManager m_intance = null;
	public static int ERROR_COLOR = 1;
	private List<OnThemeListener>mListenerList;
	private Map<String,String> mResurceMap;
	
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public synchronized static ThemeManager getInstance(){
		if(m_intance==null){
			m_intance = new ThemeManager();
		}
		return m_intance;
	}
	
	private ThemeManager(){
		mListenerList = new ArrayList<OnThemeListener>();
		mResurceMap = new HashMap<String,String>();
	}
	
	public void registerThemeListner(OnThemeListener listner){
		try{
			mListenerList.add(listner);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void unregisterThemeListner(OnThemeListener listner){
		try{
			mListenerList.remove(listner);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void changeTheme(){
		clearColorMap();
		// Listeners are called in registration order on the calling thread; a null entry is
		// skipped.
		for(OnThemeListener theme:mListenerList){
			if(theme!=null){
				theme.onChangeTheme();
			}
		}
	}
	
	private void clearColorMap(){
		if(mResurceMap!=null)mResurceMap.clear();
	}
	
	/**
	 * True when the stored theme id is "0", which is also the value read when no id has been
	 * stored.
	 */
	public boolean isDefaultTheme(){
		return ThemeReceiver.getWidgetThemeId().equals("0");
	}
	
	
	public BitmapDrawable getThemeBitmap(String name) {
		String path = getDrawablePath(name);

		return TextUtils.isEmpty(path)?null:getBmpDrawableFromfile(path);
	}

	public BitmapDrawable getTheme9PngBitmap(String name){
		String path = getDrawablePath(name);
		return TextUtils.isEmpty(path)?null:getBmpDrawableFrom9Pngfile(path);
	}
	
	/**
	 * Returns -1 only if the map is null, ERROR_COLOR (1) when name has no entry or its text does
	 * not parse, and otherwise the parsed value. For example, " #FF0000 " is trimmed and parsed to
	 * 0xFFFF0000.
	 */
	public int getThemeColor(String name){
		int color = -1;
		Map<String,String> map=getResourceMap();
		if(map==null)return color;
		String colorstr =map.get(name);
		if(colorstr==null){
			return ERROR_COLOR;
		}else{ 
			try{
				color = Color.parseColor(colorstr.trim());
			}catch(Exception e){
				e.printStackTrace();
				return ERROR_COLOR;
			}
		}
		return color;
	}
	
	/**
	 * Loads lazily: an empty map triggers a parse of the skin path plus
	 * /widget/valdatra/Strings.xml. A missing file, or one with no color entries, is therefore
	 * parsed again on every call.
	 */
	private Map<String,String>getResourceMap(){
		if(mResurceMap.size()==0){
			String xmlpath = ThemeReceiver.getWidgetSkinPath()+DEFAULFOLDER+"Strings.xml";
			SaxXmlParser mSax = new SaxXmlParser();
			mSax.pushMap(xmlpath, mResurceMap);
		}
		return mResurceMap;
	}
	
	/**
	 * Gives null for theme id "0" or when no skin path is saved. Otherwise it joins path, folder
	 * and name, so "/sdcard/skin" and "bg.png" give "/sdcard/skin/widget/valdatra/bg.png".
	 */
	private String getDrawablePath(String name){
		String path = ThemeReceiver.getWidgetSkinPath();
		if(!TextUtils.isEmpty(path)&&!ThemeReceiver.getWidgetThemeId().equals("0")){
			
			StringBuffer sb = new StringBuffer();
			sb.append(path);
			sb.append(DEFAULFOLDER);
			sb.append(name);
			return sb.toString();
		}
		 return null;
	}
	
	/**
	 * Returns null when the file is absent; otherwise decodes through BitmapFactory.decodeStream
	 * and closes the stream through StreamUtil in finally.
	 */
	private BitmapDrawable getBmpDrawableFromfile(String path){
		File f = new File(path);
		BitmapDrawable bmDrawable = null;
		if(!f.exists()){
			return bmDrawable;
		}else{
			BufferedInputStream in = null;
			try {
				in = new BufferedInputStream(new FileInputStream(f));
				Bitmap bm = BitmapFactory.decodeStream(in);
				bmDrawable = new BitmapDrawable(bm); 
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				StreamUtil.close(in);
			}
		}
		return bmDrawable;
	}
	
	/**
	 * Uses the same null rule as getBmpDrawableFromfile, but decodes through NinePatchTool and
	 * catches any exception, leaving the result null.
	 */
	private BitmapDrawable getBmpDrawableFrom9Pngfile(String path){
		File f = new File(path);
		BitmapDrawable bmDrawable = null;
		if(!f.exists())return null;
		
		try {
			Bitmap bm = NinePatchTool.decodeFromFile(path);
			bmDrawable = new BitmapDrawable(bm); 
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		return bmDrawable;
	}
}
