package com.evrovan.valdatra.framework.message;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.evrovan.valdatra.core.sys.ValdatraSystem;

public class SMSUtil {

	public static final String SMS_URI_INBOX = "content://sms/inbox";
	/**
	 * Returns the body of the newest inbox message from the given number. Gives "" when there is
	 * no such message or the query returns null. Only SQLiteException is caught, and the cursor is
	 * always closed.
	 */
	public static String getLastReceivedSMS(String phone) {
	    String msgBody = "";
	    Cursor cur = null;
	    ContentResolver cr = ValdatraSystem.getCurrent().getAppContext().getContentResolver();
	    String[] projection = { "_id", "address", "body", "date", "type"};
	    Uri uri = Uri.parse(SMS_URI_INBOX);
	    cur = cr.query(uri, projection, "address = ?", new String[] { phone }, "date desc");
	    try {
	    	if (cur != null && cur.moveToFirst()) {
	    		int smsbodyColumn = cur.getColumnIndex("body");
	    		msgBody = cur.getString(smsbodyColumn);	    
	    	}
	    } catch (SQLiteException ex) {
	    	ex.printStackTrace();
	    } finally {
	    	if (null != cur && !cur.isClosed()) {
	    		cur.close();
	    	}
	    }
	    return msgBody;
	}

}
