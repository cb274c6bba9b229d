package com.evrovan.valdatra.framework.message.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.evrovan.valdatra.core.sys.ValdatraSystem;

public class SMSUtil {
  public static final String SMS_URI_INBOX = "content://sms/inbox";

  public static String getLastReceivedSMS(String phonenumber) {
    String smsBody = "";
    Cursor cur = null;
    try {

      ContentResolver cr = ValdatraSystem.getCurrent().getAppContext().getContentResolver();
      String[] projection = new String[] { "_id", "address", "body", "date", "type" };
      Uri uri = Uri.parse(SMS_URI_INBOX);
      // Sorted newest first, so the first row is the most recent inbox SMS from the given number.
      // Returns "" when there is no such SMS or the query throws SQLiteException.
      cur = cr.query(uri, projection, "address = ?", new String[] { phonenumber }, "date desc");
      if (cur.moveToFirst()) {
        int smsbodyColumn = cur.getColumnIndex("body");
        smsBody = cur.getString(smsbodyColumn);

      }
    } catch (SQLiteException ex) {
      ex.printStackTrace();
    } finally {
      if (cur != null && !cur.isClosed()) {
        cur.close();
      }
    }
    return smsBody;
  }
}
