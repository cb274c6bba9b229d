/*
 * Reads and updates the device's MMS inbox through the Android content provider, using one lazily
 * created instance bound to the application context. Callers pass an MMS row id, usually taken
 * from getNewestUnreadMMSID or from the inbox listing, and the methods use it to query the inbox,
 * the message's addr table and the part table. getAllMMS walks the inbox newest first, and getItem
 * builds a ReportSMSItem for each row from the sender (getSender), a re-decoded subject
 * (getEncoding) and the joined text parts (getBody). Every query closes its cursor in a finally
 * block, and marking a message unread also posts a change notification.
 */
package com.evrovan.valdatra.framework.message.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.framework.message.ReportSMSItem;
import com.evrovan.valdatra.framework.telephony.IPhoneNumberParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class MmsUtil
{
    /**
     * Application context supplied by getInstance; all content resolver calls in this class go
     * through it.
     */
    private Context mContext;
    private static MmsUtil instance;

    /**
     * Private, so instances come only from getInstance.
     */
    private MmsUtil(Context context)
    {
        mContext = context;
    }

    public static MmsUtil getInstance()
    {
        // Built on first use from the application context held by ValdatraSystem, and reused
        // afterwards.
        if (instance == null)
        {
            instance = new MmsUtil(ValdatraSystem.getCurrent().getAppContext());
        }

        return instance;
    }

    /**
     * 获取未读彩信的ID
     */
    public int getNewestUnreadMMSID()
    {
        Uri uriMMS = Uri.parse("content://mms/inbox");
        // 按时间排序，先取第一条
        Cursor cursorMMS = mContext.getContentResolver().query(uriMMS, null, "read = 0", null, "date desc");
        // Stays -1 when the cursor is null or there is no unread inbox row, so callers must treat
        // -1 as "none".
        int mmsID = -1;
        try
        {
            if (cursorMMS != null)
            {
                // Because the query sorts by date descending, the first row is the newest unread
                // message.
                if (cursorMMS.moveToFirst())
                {
                    mmsID = cursorMMS.getInt(cursorMMS.getColumnIndex("_id"));
                }
            }
        }
        finally
        {
            if (cursorMMS != null && !cursorMMS.isClosed())
            {
                cursorMMS.close();
            }
        }
        return mmsID;
    }

    public void setMMSReadAlready(int id)
    {
        setMMSReadStatus(id, 1);
    }

    public void setMMSUnread(int id)
    {
        setMMSReadStatus(id, 0);
        // Only the unread path posts a change notification; setMMSReadAlready just updates the
        // row.
        notifyMMSDownloaded();
    }

    private void setMMSReadStatus(int id, int read)
    {
        Uri uriMMS = Uri.parse("content://mms/inbox");
        // The id is an int, so the concatenated selection can only hold a number. It matches at
        // most the one inbox row with that _id.
        String where = "_id = " + id;
        ContentValues cv = new ContentValues();
        cv.put("read", read);
        mContext.getContentResolver().update(uriMMS, cv, where, null);
    }

    public String getSender(int mmsid)
    {
        // The addr rows are filtered by msg_id even though the id is already in the URI path.
        String where = new String("msg_id=" + mmsid);
        String path = new String("content://mms/" + mmsid + "/addr");
        Uri uriAddress = Uri.parse(path);
        Cursor cInfo = mContext.getContentResolver().query(uriAddress, null, where, null, null);
        // Returns "" when the message has no address row. When there are several rows, only the
        // first address is taken.
        String name = "";
        try
        {
            if (cInfo != null)
            {
                if (cInfo.moveToFirst())
                {
                    name = cInfo.getString(cInfo.getColumnIndex("address"));

                }
            }
        }
        finally
        {
            if (cInfo != null && !cInfo.isClosed())
            {
                cInfo.close();
            }
        }
        return name;
    }

    public String getSubject(int mmsid)
    {
        Uri uriMMS = Uri.parse("content://mms/inbox");
        String where = new String("_id = " + mmsid);
        Cursor cursorMMS = mContext.getContentResolver().query(uriMMS, null, where, null, null);
        // Stays null for a missing row, an empty subject or an encoding failure, so callers get
        // null rather than "".
        String sub_utf8 = null;
        try
        {
            if (cursorMMS != null)
            {
                if (cursorMMS.moveToFirst())
                {
                    String sub = cursorMMS.getString(cursorMMS.getColumnIndex("sub"));
                    if (!TextUtils.isEmpty(sub))
                    {
                        try
                        {
                            String encode = getEncoding(sub);
                            // A subject whose characters all fit in ISO-8859-1 is taken as UTF-8
                            // bytes read the wrong way. Its Latin-1 bytes are decoded again as
                            // UTF-8. Plain ASCII such as "Hi" comes out unchanged.
                            if ("iso-8859-1".equals(encode))
                            {
                                sub_utf8 = new String(sub.getBytes("iso-8859-1"), "utf-8");
                            }
                            else
                            {
                                sub_utf8 = sub;
                            }
                        }
                        catch (UnsupportedEncodingException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        finally
        {
            if (cursorMMS != null && !cursorMMS.isClosed())
            {
                cursorMMS.close();
            }
        }
        return sub_utf8;
    }

    /**
     * 判断字符串的编码
     */
    private String getEncoding(String str)
    {
        // Order matters: ISO-8859-1 is tried first, so any string that round-trips through both
        // encodings, such as ASCII text, is reported as "iso-8859-1".
        String[] encodeValue = new String[]
            {
            "iso-8859-1", "utf-8"
            };
        for (String encode : encodeValue)
        {
            try
            {
                // A character outside the charset is encoded as '?', so the round trip yields a
                // different string and the next charset is tried. For example, a CJK character
                // fails ISO-8859-1 but passes UTF-8.
                if (str.equals(new String(str.getBytes(encode), encode)))
                {
                    return encode;
                }
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }
        // Reached only if neither round trip reproduces the string. Callers then keep the subject
        // as it is.
        return "";
    }

    public String getBody(int idu)
    {
        String where = "mid = " + idu; // idu: mmsid
        Uri partURI = Uri.parse("content://mms/part/");
        Cursor cp = mContext.getContentResolver().query(partURI, null, where, null, null);
        StringBuilder bbb = new StringBuilder();
        try
        {
            if (cp != null)
            {
                // Appends the text of every text/plain part of this message (read from its file
                // when _data is set, else from the "text" column), in cursor order and with no
                // separator. Other part types are skipped.
                while (cp.moveToNext())
                {
                    // Columns are read by fixed position (TYPE_INDEX, DATA_INDEX), so this depends
                    // on the part table's column order.
                    String partType = cp.getString(TYPE_INDEX);
                    String _data = cp.getString(DATA_INDEX);
                    if (partType.equals("text/plain"))
                    {
                        String bodyMms;
                        if (!TextUtils.isEmpty(_data))
                        {
                            // Column 0 is passed as the part id, and getMmsText opens the stored
                            // part content by that id.
                            bodyMms = getMmsText(cp.getString(0));
                        }
                        else
                        {
                            // 文本内容。
                            bodyMms = cp.getString(cp.getColumnIndex("text"));
                        }
                        bbb.append(bodyMms);
                    }
                }
            }
        }
        finally
        {
            if (cp != null && !cp.isClosed())
            {
                cp.close();
            }
        }
        return bbb.toString();
    }

    public void deleteSpamMMS(int mmsID)
    {
        String where = "_id = " + mmsID;

        Uri uriMMS = Uri.parse("content://mms/inbox/");
        // Deletes by row id from the inbox URI. A row that does not exist leaves the provider
        // unchanged.
        mContext.getContentResolver().delete(uriMMS, where, null);

    }

    public ArrayList<ReportSMSItem> getAllMMS()
    {
        ArrayList<ReportSMSItem> array = new ArrayList<ReportSMSItem>();
        Uri uriMMS = Uri.parse("content://mms/inbox");
        Cursor cursorMMS = mContext.getContentResolver().query(uriMMS, null, null, null, "date desc");
        try
        {
            if ((cursorMMS != null))
            {
                // The first row is handled here and the loop continues from the second, so each
                // inbox row is converted exactly once, newest first.
                if (cursorMMS.moveToFirst())
                {
                    ReportSMSItem item = getItem(cursorMMS);
                    array.add(item);
                }
                while (cursorMMS.moveToNext())
                {
                    ReportSMSItem item = getItem(cursorMMS);
                    array.add(item);
                }
            }

        }
        finally
        {
            if (cursorMMS != null && !cursorMMS.isClosed())
            {
                cursorMMS.close();
            }
        }
        return array;
    }

    public ArrayList<String> getAllMMSNumbers()
    {
        ArrayList<String> array = new ArrayList<String>();
        Uri uriMMS = Uri.parse("content://mms/inbox");
        // Same walk as getAllMMS, but returns only the raw sender of each row. A message with no
        // address adds "".
        Cursor cursorMMS = mContext.getContentResolver().query(uriMMS, null, null, null, "date desc");
        try
        {
            if ((cursorMMS != null))
            {
                if (cursorMMS.moveToFirst())
                {
                    int mmsID = cursorMMS.getInt(cursorMMS.getColumnIndex("_id"));
                    String address = getSender(mmsID);
                    array.add(address);
                }
                while (cursorMMS.moveToNext())
                {
                    int mmsID = cursorMMS.getInt(cursorMMS.getColumnIndex("_id"));
                    String address = getSender(mmsID);
                    array.add(address);
                }
            }
        }
        finally
        {
            if (cursorMMS != null && !cursorMMS.isClosed())
            {
                cursorMMS.close();
            }
        }
        return array;
    }

    private ReportSMSItem getItem(Cursor cursorMMS)
    {
        ReportSMSItem item = new ReportSMSItem();
        int id = cursorMMS.getInt(cursorMMS.getColumnIndex("_id"));
        String address = getSender(id);
        IPhoneNumberParser phoneNumberParser = ValdatraSystem.getCurrent().getService(
                IPhoneNumberParser.class);

        // The raw address is replaced by the normalized form from the registered
        // IPhoneNumberParser service, which must exist in ValdatraSystem.
        address = phoneNumberParser.parse(address).getNomalizedNumber();
        String subject;

        String sub = cursorMMS.getString(cursorMMS.getColumnIndex("sub"));
        // 将获取的彩信主题进行编码转换
        String sub_utf8 = null;
        try
        {
            if (!TextUtils.isEmpty(sub))
            {
                String encode = getEncoding(sub);
                if ("iso-8859-1".equals(encode))
                {
                    sub_utf8 = new String(sub.getBytes("iso-8859-1"), "utf-8");
                }
                else
                {
                    sub_utf8 = sub;
                }
            }
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        // A missing or undecodable subject falls back to a fixed placeholder, so the body always
        // starts with some subject text.
        if (TextUtils.isEmpty(sub_utf8))
        {
            subject = "彩信（无主题）";
        }
        else
        {
            subject = sub_utf8;
        }

        String body = getBody(id);
        item.name = "";
        item.number = address;
        item.id = cursorMMS.getInt(cursorMMS.getColumnIndex("_id"));
        // The subject and text parts are joined with no separator.
        item.body = subject + body;
        // 彩信存储的是s，要读取显示则变为ms
        item.date = cursorMMS.getLong(cursorMMS.getColumnIndexOrThrow("date")) * 1000;
        // The read flag is copied as it is: 0 for unread and 1 for read, matching the values
        // written by setMMSReadStatus.
        item.read = cursorMMS.getInt(cursorMMS.getColumnIndexOrThrow("read"));
        item.msg_type = 100;
        item.beCheck = false;
        return item;
    }

    /**
     * Positions of the part type and _data columns in the part cursor, used by getBody.
     */
    private static final int TYPE_INDEX = 3;
    private static final int DATA_INDEX = 12;

    /**
     * 使用_id，获取彩信内容
     */
    private String getMmsText(String _id)
    {

        Uri partURI = Uri.parse("content://mms/part/" + _id);
        InputStream is = null;
        StringBuilder sb = new StringBuilder();
        try
        {
            is = mContext.getContentResolver().openInputStream(partURI);
            if (is != null)
            {
                // The part is decoded as UTF-8 whatever charset the part declares.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String temp = reader.readLine();
                while (temp != null)
                {
                    // readLine drops line terminators, so multi-line text is joined into one line.
                    // On an IOException, whatever was read up to that point is returned.
                    sb.append(temp);
                    temp = reader.readLine();
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    // Ignore
                }
            }
        }
        return sb.toString();
    }

    /**
     * 彩信下载完毕的消息广播
     */
    private void notifyMMSDownloaded()
    {
        // Notifies observers registered on the combined mms-sms URI, with no specific observer
        // excluded.
        mContext.getContentResolver().notifyChange(Uri.parse("content://mms-sms/"), null);
    }
}
