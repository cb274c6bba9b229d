/*
 * Runs phone-number searches and search-hint lookups as background tasks on the supplied threading
 * service, and reports results to the caller's listeners when each task completes. search and
 * fetchHint return the submitted task, and the caller passes that object back to cancel it.
 * Navigation blocks are parsed from the JSON that SearchNavigation loads; when that yields
 * nothing, the default blocks are parsed instead. updateSearchCache writes a searched number into
 * the cache held by the system-wide INumberQueryService.
 */
package com.evrovan.valdatra.framework.search.navigation;

import android.text.TextUtils;

import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.core.threading.BackgroundTask;
import com.evrovan.valdatra.core.threading.IThreadingService;
import com.evrovan.valdatra.framework.search.ISearchService;
import com.evrovan.valdatra.framework.search.NavigationItem;
import com.evrovan.valdatra.framework.search.PictureManager;
import com.evrovan.valdatra.framework.search.ResultItem;
import com.evrovan.valdatra.framework.search.SearchHint;
import com.evrovan.valdatra.framework.search.SearchNumber;
import com.evrovan.valdatra.framework.service.NetworkTaskInfo;
import com.evrovan.valdatra.framework.telephony.PhoneNumber;
import com.evrovan.valdatra.framework.telephony.number.QueryNumber;
import com.evrovan.valdatra.framework.telephony.query.INumberQueryService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchService implements ISearchService {

  private static final String KEY_LISTS = "lists";
  private static final String KEY_DISPLAY_NAME = "display_name";
  private static final String KEY_SEARCH_WORD = "search_words";
  private static final String KEY_DISPLAY_TYPE = "display_type";
  private static final String KEY_DISPLAY_ICON = "display_icon";
  private static final String KEY_EXTRA_PARAM = "extra_param";
  private static final String KEY_TOP_WORDS = "top_words";
  private static final String KEY_STATUS = "status";
  private static final String KEY_DATA = "data";
  private static final String KEY_OP_STATUS = "op_status";
  private static final String KEY_NAME = "name";
  private static final String KEY_ICON = "icon";
  private static final String KEY_SUB = "sub";
  private static final String KEY_PIC_ID = "pic_id";

  private SearchNumber mSearchNumber = null;
  private SearchHint mSearchHint = null;
  private SearchNavigation mSearchNavigation = null;
  private PictureManager mPictureManager;
  private IThreadingService mThreadingSvc;
	@Override
	public Runnable search(int searchType, String searchKeyword, String words, String place,
				OnSearchFinishedListener handler, String category, double lat, double lon) {
	  SearchTask searchTask = new SearchTask(searchType,searchKeyword, words, place, handler, category, lat, lon);
	  mThreadingSvc.runBackgroundTask(searchTask);
   // The returned task is the caller's handle for cancelSearch.
   return searchTask;
  }

	@Override
	public void cancelSearch(Runnable searchTask) {
	  // A null handle is ignored, so callers can pass whatever search returned without checking
	  // it.
	  if(searchTask != null)
	  {
	    mThreadingSvc.cancelBackgroundTask(searchTask,null);
	   
	  }
	}

	@Override
	public Runnable fetchHint(String hintStr, String place, OnSearchHintListener handler) {
	  SearchHintTask task = null;
		// Any exception from building or scheduling the task, including a null threading service,
		// is printed and null is returned. cancelFetchHint accepts that null.
		try {
		  task = new SearchHintTask(hintStr, place, handler);
		  mThreadingSvc.runBackgroundTask(task);
		}
		catch(Exception e)
		{
		  task = null;
		  e.printStackTrace();
		}
	   
		return task;
	}
	
	@Override
	public void cancelFetchHint(Runnable searchHintTask) {
	  if(searchHintTask != null)
    {
    
	    try {
	      mThreadingSvc.cancelBackgroundTask(searchHintTask,null);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
      
	  }
	}

	@Override
	public ArrayList<NavigationBlockItem> loadNavigationBlockItems() {
		ArrayList<NavigationBlockItem> items = new ArrayList<NavigationBlockItem>();
		
		// parseNavigation returns null on a parse error, or an empty list when the status is not
		// "ok". Either result makes the method fall back to the default blocks. If the default
		// data also fails to parse, null is returned.
		JSONObject hotWords = mSearchNavigation.loadNavigationBlocks();
		items = parseNavigation(hotWords);
		if(items == null || items.isEmpty())
		{
	      JSONObject defaultView = mSearchNavigation.loadDefaultBlocks();
	      items = parseNavigation(defaultView);
		}
		
		return items;
	}
	 
	/**
	 * Returns an empty list for null input or a non-"ok" status, and null if any exception occurs.
	 * One malformed entry anywhere therefore discards every block. Top-word blocks are placed
	 * before the list blocks.
	 */
	private ArrayList<NavigationBlockItem> parseNavigation(JSONObject hotWords)
	{
		ArrayList<NavigationBlockItem> list = new ArrayList<NavigationBlockItem>();
		if(hotWords != null){
			String status = "";
			try {
			  // getString throws when "status" is absent, which sends control to the catch and
			  // gives a null result.
			  status = hotWords.getString(KEY_STATUS);
			  if(!TextUtils.isEmpty(status) && status.equals("ok"))
			  {
				  JSONObject datas = hotWords.getJSONObject(KEY_DATA);
				  if(datas != null)
				  {
					 //add top words
					 JSONArray topWords = datas.getJSONArray(KEY_TOP_WORDS);
				     // Blocks from top_words are laid out as grids.
				     ArrayList<NavigationBlockItem> topWordsList = getSublistNavigationBlock(topWords, true);
				     if(!topWordsList.isEmpty())
				     {
				    	 list.addAll(topWordsList);
				     }
					 
					 //add sublists
					 JSONArray lists = datas.getJSONArray(KEY_LISTS);
					 // Blocks from lists are laid out as lists.
					 ArrayList<NavigationBlockItem> subList = getSublistNavigationBlock(lists, false);
					 if(!subList.isEmpty())
					 {
						 list.addAll(subList);
					 }
				  }
			  }
			 
			} catch (Exception e) {
				list = null;
				if(e != null)
				{
					e.printStackTrace();
				}
			} 
			
		}
		
		return list;
	}

	/**
	 * Every entry must carry all five keys. A missing key throws JSONException, which propagates
	 * through getSublistNavigationBlock and makes parseNavigation return null. Items keep the
	 * array's order.
	 */
	private ArrayList<NavigationItem> getNavigationItems(JSONArray array) throws JSONException
    {
		ArrayList<NavigationItem> list = new ArrayList<NavigationItem>();
		int listLength = array.length();
		for(int i = 0; i < listLength; i++)
		{
			JSONObject topWord = array.getJSONObject(i);
			String displayName = topWord.getString(KEY_DISPLAY_NAME);
			String searchWord = topWord.getString(KEY_SEARCH_WORD);//search words
			String displayIcon = topWord.getString(KEY_DISPLAY_ICON);
			String extraParam = topWord.getString(KEY_EXTRA_PARAM);
			String picID = topWord.getString(KEY_PIC_ID);
			NavigationItem item = new NavigationItem(displayName, searchWord, extraParam, displayIcon, picID);
			list.add(item);
		}
		return list;
    }
	
	/**
	 * Each entry needs display_name, display_icon, pic_id and a sub array, whose items become the
	 * block's contents. isGrid chooses TYPE_GRID or TYPE_LIST for every block built in this call.
	 */
	private ArrayList<NavigationBlockItem> getSublistNavigationBlock(JSONArray sublist, boolean isGrid) throws JSONException
	{
		ArrayList<NavigationBlockItem> result = new ArrayList<NavigationBlockItem>();
		if(sublist != null)
		{
			int listLength = sublist.length();
			for(int i = 0; i < listLength; i++)
			{
				JSONObject jo = sublist.getJSONObject(i);
				String name = jo.getString(KEY_DISPLAY_NAME);
				String icon = jo.getString(KEY_DISPLAY_ICON);
				String picID = jo.getString(KEY_PIC_ID);
				JSONArray array = jo.getJSONArray(KEY_SUB);
				if(array != null)
				{
					ArrayList<NavigationItem> list = getNavigationItems(array);
					NavigationBlockItem nbi = new NavigationBlockItem(name, icon, picID, isGrid ? NavigationBlockItem.TYPE_GRID : NavigationBlockItem.TYPE_LIST, list);
					result.add(nbi);
				}
			}
			return result;
		}
		else
		{
			return result;
		}
		
	}
	/**
	 * Looks up hints for hintStr within place. The listener is handed the original hintStr so it
	 * can match the hints to the text they were requested for.
	 */
	private class SearchHintTask extends BackgroundTask<ArrayList<String>> {
	
	  private String hintStr;
    private String place;
	  private OnSearchHintListener searchHintHandler;
	   
	  public SearchHintTask(String hintStr, String place, OnSearchHintListener searchHintHandler)
	  {
	    this.hintStr = hintStr;
      this.place = place;
	    this.searchHintHandler = searchHintHandler;
	  }
	   
	  @Override
	  protected ArrayList<String> doWork() throws Exception {
	    // The hint lookup runs on the background thread.
	    ArrayList<String> result = mSearchHint.getHint(hintStr, place);
	    
	    // If the task was cancelled during the lookup, its result is discarded.
	    if (isCancelled()) {
	      result =  null;
	    }
	    
	    return result;
  	}
	   
  	@Override
  	protected void onCompletion(ArrayList<String> result, Throwable exception, boolean cancelled) {
    	try{
    		  // Cancelled, null or empty results produce no callback at all. The finally block
    		  // still drops the listener.
    		  if (cancelled || result == null || result.isEmpty()) {
    			  return;
    	    }
    
    	    if(searchHintHandler != null)
      	  { 
      	   searchHintHandler.notifyGetHint(hintStr, result);
      	  }
    	} finally {
    			// Releasing the listener means it is never called again from this task and is not
    			// kept alive by it.
    			searchHintHandler = null;
    	}
  	}
	 }
	
	/**
	 * Runs one number search and always reports back to the listener, passing a result code
	 * alongside the list.
	 */
	private class SearchTask extends BackgroundTask<ArrayList<ResultItem>> {
		
		private String searchKeyword;
		private int searchType;
		private String words;
		private String place;
		// result code passed to the listener: 1 by default, 10 for no result list, 20 for an empty one
		private int resultCode = 1;
		private OnSearchFinishedListener searchFinishedHandler;
		private double lat,lon;
		private String category;
	  public SearchTask(int searchType,String SearchKeyword, String words, String place,
				OnSearchFinishedListener handler,String category, double lat, double lon) {
			this.searchType = searchType;
			this.searchKeyword = SearchKeyword;
			this.words = words;
			this.place = place;
			this.searchFinishedHandler = handler;
			this.category = category;
			this.lat = lat;
			this.lon = lon;
	  }
	
		@Override
		protected ArrayList<ResultItem> doWork() throws Exception {

			// The lookup runs on the background thread.
			ArrayList<ResultItem> result = mSearchNumber.search(searchType,words, place,category,lat,lon);
			
		  // A result that arrives after cancellation is replaced by null.
		  if (isCancelled()) {
		    result =  null;
		  }
		  
			return result;
		}

		@Override
		protected void onCompletion(ArrayList<ResultItem> result,
									Throwable exception, boolean cancelled) {
			try {
				// Unlike the hint task, empty outcomes are still reported, and they bump the
				// "YP_SC_NULL" pingback counter. A null list gives resultCode 10, an empty list
				// gives 20, and a non-empty list keeps the default 1.
				if (result == null || result.isEmpty() ) {
					PingbackService.getInst().increamentPingBackCount("YP_SC_NULL");
					if ( result == null ) {
						resultCode = 10;
					} else if ( result.isEmpty() ) {
						resultCode = 20;
					}
				}
				
				if(searchFinishedHandler != null)
				{  
					searchFinishedHandler.notifySearchFinished(result, resultCode,  searchType,words);
				}
				
			} finally {
				// The listener is dropped after the first completion, so this task notifies at
				// most once.
				searchFinishedHandler = null;
			}
			
		}

	}

	/**
	 * Holds one navigation block: its name, icon, icon ID, layout type and items. Only TYPE_GRID
	 * and TYPE_LIST are assigned by this file's parser.
	 */
	public static class NavigationBlockItem
	{
		public static final int TYPE_ERROR = 0;
		public static final int TYPE_GRID = 1;
		public static final int TYPE_LIST = 2;
		public static final int TYPE_TOP_WORD = 5;
		public static final int TYPE_SUB_LIST = 10;
		
		
		private String blockName;
		/**
		 * TYPE_ERROR is only the initial value; the constructor always overwrites it.
		 */
		private int type = TYPE_ERROR;
		private String icon;
		private String iconID;
		private ArrayList<NavigationItem> list;
		
		public NavigationBlockItem(String blockName, String icon, String iconID, int type, ArrayList<NavigationItem> list) 
		{
			this.blockName = blockName;
			this.icon = icon;
			this.iconID = iconID;
			this.type = type;
			this.list = list;
		}
		
		public int getNavigationBlockType()
		{
			return this.type;
		}
		
		public ArrayList<NavigationItem> getNavigationBlockData()
		{
			return list;
		}
		
		public String getNavigationBlockName()
		{
			return this.blockName;
		}
		
		public String getDispalyIcon()
		{
			return this.icon;
		}
		
		public String getIconID() {
	      return iconID;
    }
		
	}
	
	/**
	 * Each helper receives its own NetworkTaskInfo. The threading service must not be null, or
	 * search throws and fetchHint returns null.
	 */
	public SearchService(NetworkTaskInfo searchInfo, NetworkTaskInfo hintInfo, NetworkTaskInfo navInfo,
	    IThreadingService theadSvc)
	{
	  mSearchNumber = new SearchNumber(searchInfo);
		mSearchHint = new SearchHint(hintInfo);
		mSearchNavigation = new SearchNavigation(navInfo);
		mPictureManager = new PictureManager();
    mThreadingSvc = theadSvc;
	}

	@Override
	public void updateSearchCache(PhoneNumber number, String name,
	    float rating, String source) {
	  saveCheckTable(number,name,rating,source);
	}
	
  /**
   * Copies the name, rating and source onto a QueryNumber wrapper, then adds or updates the cache
   * entry. The query service is looked up afresh on every call.
   */
  private void saveCheckTable(PhoneNumber number, String name, float rating, String source) {
    QueryNumber tempNumber = new QueryNumber(number);
    tempNumber.setRating(rating);
    tempNumber.setTitle(name);
    tempNumber.setSource(source);
    INumberQueryService svc = ValdatraSystem.getCurrent().getService(INumberQueryService.class);
    svc.addOrUpdateCacheFromSearch(tempNumber, 0L);
  }

  @Override
  public PictureManager getPictureManager() {
    return mPictureManager;
  }
}
