/*
 * Parses a sync report made of newline-separated key:value lines into ContentValues for one sync
 * history row, then inserts or deletes rows through the content resolver at
 * SyncHistory.CONTENT_URI. CreateMap builds the row and stamps it with an action code and a
 * creation time. saveHistoryInfo stores that row, and deleteHistoryInfo clears the table.
 */
package com.chinamobile.contacts.im.utils;

import android.content.ContentValues;
import android.content.Context;

import java.util.Date;
import java.util.regex.Pattern;

public class SyncHistoryUtil {
	private static String [] PROJECTION = {
		"action","result","errorMsg","serverAddIds",
		"serverUpdateIds","serverDeleteIds","serverskip",
		"locadd","locreplace","locdelete",
		"created","sync_id",
	};	
	
	// -------------------------------------------------------------------------
	//历史加载Map规则	
    private static Pattern colonPattern = Pattern.compile(":");
    private static Pattern newlinePattern = Pattern.compile("\n");
    
    
	/**
	 * A null msg returns null, which saveHistoryInfo then ignores. Unknown keys are dropped, and a
	 * key that appears twice keeps its last value. Example: "add:3\nsync_mode:1" gives locadd "3",
	 * action 100 and created set to the current time.
	 */
	public static ContentValues CreateMap(String msg,int syncAction) {
    	ContentValues result_value = null;
    	int mode = 0;
    	if (msg != null) {
    		result_value = new ContentValues();
	        String[] lines = newlinePattern.split(msg);
	        for (String line : lines) {
	            // A line is skipped when it has no colon or nothing after the colon, because split
	            // drops trailing empty strings and "add:" gives one element. Any text after a
	            // second colon is discarded.
	            String[] item = colonPattern.split(line);
	            if (item.length > 1) {
	            	// Unlike the other keys, "add" has to match exactly in lowercase.
	            	if(item[0].equals("add")){
	            		result_value.put("locadd", item[1]);
	            	}else if(item[0].equalsIgnoreCase("replace")){
	            		result_value.put("locreplace", item[1]);
	            	}else if(item[0].equalsIgnoreCase("delete")){
	            		result_value.put("locdelete", item[1]);
	            	}
	            	else if(item[0].equalsIgnoreCase("serverskip")){
	            		result_value.put("serverskip", item[1]);
	            	}
	            	else if(item[0].equals("serverSkip")){
	            		result_value.put("serverskip", item[1]);
	            	}
	            	else if(item[0].equalsIgnoreCase("serverNotSync")){
	            		result_value.put("serverNotSync", item[1]);
	            	}
	            	else if(item[0].equalsIgnoreCase("serverAddIds")){
	            		result_value.put("serverAddIds", item[1]);
	            	}
	            	else if(item[0].equalsIgnoreCase("serverUpdateIds")){
	            		result_value.put("serverUpdateIds", item[1]);
	            	}
	            	else if(item[0].equalsIgnoreCase("serverDeleteIds")){
	            		result_value.put("serverDeleteIds", item[1]);
	            	}
	            	else if(item[0].equalsIgnoreCase("errorCode")){
	            		result_value.put("errorCode", item[1]);
	            	}
	            	else if(item[0].equalsIgnoreCase("errorMsg")){
	            		result_value.put("errorMsg", item[1]);
	            	}
	            	else if(item[0].equalsIgnoreCase("serverBefore")){
	            		result_value.put("serverbefore", item[1]);
	            	}
	            	else if(item[0].equalsIgnoreCase("serverAfter")){
	            		result_value.put("serverafter", item[1]);
	            	}
	            	else if(item[0].equalsIgnoreCase("serverEqual")){
	            		result_value.put("serverequal", item[1]);
	            	}
	            	else if(item[0].equalsIgnoreCase("serverSuccess")){
	            		result_value.put("serverseccess", item[1]);
	            	}
	            	else if(item[0].equalsIgnoreCase("serverFail")){
	            		result_value.put("serverfail", item[1]);
	            	}
	            	else if(item[0].equalsIgnoreCase("sync_token")){
	            		result_value.put("sync_token", item[1]);
	            	}
	            	else if(item[0].equalsIgnoreCase("sync_id")){
	            		result_value.put("sync_id", item[1]);
	            	}
	            	else if(item[0].equalsIgnoreCase("sync_mode")){
	            		// A sync_mode value that is not a number throws NumberFormatException out
	            		// of this method, since nothing here catches it.
	            		mode = Integer.parseInt(item[1]);
	            	}
	            }            
	        }
	        
	        // Only sync_mode 1 replaces the caller's action with 100. Any other mode, or no mode
	        // at all, keeps syncAction.
	        if(mode == 1){
	        	result_value.put("action", 100);
	        }else{
	        	result_value.put("action", syncAction);
        	}
	        result_value.put("created", new Date().getTime());	    
    	}
    	return result_value;
	}
    public static void saveHistoryInfo(ContentValues values,Context mContext){
		try {
			// A null or empty row is not inserted. Any provider exception is printed and
			// swallowed, so callers cannot tell whether the insert happened.
			if(values==null||values.size()==0){
				return;
			}
			mContext.getContentResolver().insert(SyncHistory.CONTENT_URI, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    public static void deleteHistoryInfo(ContentValues values,Context mContext){
		try {
			// With a null selection and null arguments, the delete covers every row at
			// CONTENT_URI, whatever values holds.
			mContext.getContentResolver().delete(SyncHistory.CONTENT_URI,null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
