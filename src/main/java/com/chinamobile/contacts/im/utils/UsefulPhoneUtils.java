/*
 * Loads the asset data4.txt, whose lines read category:name-number name-number, into two static
 * maps. favoriteCache maps each category to its entries, and favoritenameandnumber maps each
 * number to its name. The list accessors load the cache on first use, when it is still null, and
 * then read from it. filterUsefulPhone narrows a list by a substring match on title plus number.
 */
package com.chinamobile.contacts.im.utils;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UsefulPhoneUtils {
	private static final int IO_BUFFER_SIZE = 4 * 1024;
   	/**
   	 * Null until the first load. After that it is cleared and refilled in place, and never set
   	 * back to null.
   	 */
   	private static Map<String,List<UsefulPhoneItemInfo>> favoriteCache = null;
	 //构建收藏热线号码映射关系
    public static Map<String, String> favoritenameandnumber;
	 /**
	  * Only creates an empty map when there is none; it does not load the asset, so the map stays
	  * empty until loadFavoriteToCache has run.
	  */
	 public static Map<String,String> getFavoritenameandnumber(){
		   if(favoritenameandnumber == null){
				favoritenameandnumber = new HashMap<String,String>();		
		   }
		 return favoritenameandnumber;	
	 }

	public static final class UsefulPhoneItemInfo {
		public String title;
		public String number;
		
	}

	/**
	 * The only synchronized method here. A reload clears both maps first, so entries from an
	 * earlier load do not pile up. An IOException is printed, and the maps keep whatever was
	 * parsed before it.
	 */
	public synchronized static void loadFavoriteToCache(Context context) {
		if(favoriteCache!=null){
			favoriteCache.clear();
		}else{
			favoriteCache = new HashMap<String,List<UsefulPhoneItemInfo>>();
		}
		if(favoritenameandnumber == null){
			favoritenameandnumber = new HashMap<String,String>();		
		}else{
			favoritenameandnumber.clear();
		}
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			inputStream = context.getAssets().open("data4.txt");
			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			outputStream = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
			copy(inputStream, outputStream);
			// The buffered stream can still hold up to 4 KB, so without the flush the byte array
			// would miss the end of the file.
			outputStream.flush();
			final byte[] data = dataStream.toByteArray();
			// 每行格式：分类:名称-号码 名称-号码 ...
			Pattern regInformation = Pattern.compile("^(.*):(.*)$", Pattern.MULTILINE);
			Pattern regWhitespace = Pattern.compile("\\s");
			String favorite = new String(data, "UTF-8");
			// The greedy first group splits each line at its last colon, so "a:b:c" gives category
			// "a:b" with entries "c". A line without a colon produces no match.
			Matcher matcher = regInformation.matcher(favorite);
			while (matcher.find()) {
				List<UsefulPhoneItemInfo> mDataStrings ;
				String stringInfo = matcher.group(1);
				// A category that appears on several lines adds its entries to the same list.
				if (!favoriteCache.containsKey(stringInfo)) {
					mDataStrings = new ArrayList<UsefulPhoneItemInfo>();
					favoriteCache.put(stringInfo, mDataStrings);
				}else{
					mDataStrings = favoriteCache.get(stringInfo);
				}
				String nameAndNumber = matcher.group(2);
				String[] maps = regWhitespace.split(nameAndNumber);
				for(String initems:maps){
					// Each token needs a dash. A token without one, including the empty token left
					// by two adjacent spaces, makes itemMaps[1] throw
					// ArrayIndexOutOfBoundsException, which the IOException handler does not
					// catch. Extra dashes are ignored, so "a-b-c" gives title "a" and number "b".
					String[] itemMaps = initems.split("-");
					UsefulPhoneItemInfo itemInfo = new UsefulPhoneItemInfo();
					// A number listed twice keeps the name from its last occurrence.
					favoritenameandnumber.put(itemMaps[1],itemMaps[0]);
					itemInfo.title = itemMaps[0];
					itemInfo.number = itemMaps[1];
					mDataStrings.add(itemInfo);
				}
				
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			if(inputStream!=null){
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(outputStream!=null){
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static List<UsefulPhoneItemInfo> loadFavoriteItemByTitle(Context context,String title) {
		if(favoriteCache==null){
			loadFavoriteToCache(context);
		}
		
		return favoriteCache.get(title);
	}
	public static List<UsefulPhoneItemInfo> loadFavoriteItem(Context context) {
		List<UsefulPhoneItemInfo> lists = new ArrayList<UsefulPhoneItemInfo>();
		if(favoriteCache==null){
			loadFavoriteToCache(context);
		}
		// Entries come out in HashMap order, not in file order.
		Set<Entry<String, List<UsefulPhoneItemInfo>>> sets = favoriteCache.entrySet();
		for (Entry<String, List<UsefulPhoneItemInfo>> entry : sets) {
			 List<UsefulPhoneItemInfo> childs = entry.getValue();
			 lists.addAll(childs);
		}
		
		return lists;
	}
	
	
	
	
	public static int finditemSizeByMapKey(Context context,String title) {
		if(favoriteCache==null){
			loadFavoriteToCache(context);
		}
		List<UsefulPhoneItemInfo> datas = favoriteCache.get(title);
		int size = 0;
		if(datas!=null){
			size = datas.size();
		}
		return size;
	}
	

	public static List<String> loadFavoriteType(Context context) {
		if(favoriteCache==null){
			loadFavoriteToCache(context);
		}
		List<String> favoriteTypes = new  ArrayList<String>();
		favoriteTypes.addAll(favoriteCache.keySet());
		return favoriteTypes;
	}


	/**
	 * Neither stream is closed here; the caller owns both.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] b = new byte[IO_BUFFER_SIZE];
		int read;
		while ((read = in.read(b)) != -1) {
			out.write(b, 0, read);
		}
	}



	public static List<UsefulPhoneItemInfo> loadAllUsefulPhoneItems(Context context) {
		List<UsefulPhoneItemInfo> list = new ArrayList<UsefulPhoneItemInfo>();
		if(favoriteCache==null){
			loadFavoriteToCache(context);
		}
		Collection<List<UsefulPhoneItemInfo>> dataCollections = favoriteCache.values();
		
		for(List<UsefulPhoneItemInfo> stringslists:dataCollections){
			list.addAll(stringslists);
		}
		
		
		return list;
	}

	
	

	
	/**
	 * Replaces each listed character with a space, so "(110)" becomes " 110 ". A null keyWord
	 * throws NullPointerException.
	 */
	public  static String  sqliteEscape(String keyWord){

		keyWord = keyWord.replace("/", " ");
		keyWord = keyWord.replace("'", " ");
		keyWord = keyWord.replace("[", " ");
		keyWord = keyWord.replace("]", " ");
		keyWord = keyWord.replace("%", " ");
		keyWord = keyWord.replace("&"," ");
		keyWord = keyWord.replace("_"," ");
		keyWord = keyWord.replace("(", " ");
		keyWord = keyWord.replace(")", " ");
		keyWord = keyWord.replace("!", " ");
		keyWord = keyWord.replace("?", " ");
		keyWord = keyWord.replace("*", " ");
		keyWord = keyWord.replace("+", " ");
		return  keyWord;

	}



	public static List<UsefulPhoneItemInfo> filterUsefulPhone(List<UsefulPhoneItemInfo> mDataInfos, String filter) {
		List<UsefulPhoneItemInfo> list;
		try {
			filter = sqliteEscape(filter);
			// The escaped text is matched literally. A null argument lands in the catch and
			// yields an empty list.
			Pattern p = Pattern.compile(Pattern.quote(filter));

			list = new ArrayList<UsefulPhoneItemInfo>();

			for (int i = 0; i < mDataInfos.size(); i++) {
				UsefulPhoneItemInfo info = mDataInfos.get(i);
				// Matching is case-sensitive and runs on the joined text. For example, filter "e1"
				// matches title "Police" with number "110", because "Police110" contains it.
				Matcher m = p.matcher(info.title + info.number);
				if (m.find()) {
					list.add(info);
				}	
			}
			return list;
		} catch (Exception e) {
			list = new ArrayList<UsefulPhoneItemInfo>();
			return list;
		}
	}


}
