/*
 * Declares the operations on stored blocked SMS messages that BlockedSMService implements. They
 * cover inserting with a report status, listing and resetting failed reports, counting and
 * clearing new flags, and querying or deleting rows with WHERE fragments. constractNumberSerch and
 * constractRegionSearch produce fragments for the methods taking a where or sQuery string.
 */
package com.evrovan.valdatra.framework.blocked;

import com.evrovan.valdatra.framework.message.ReportSMSItem;

import java.util.ArrayList;
import java.util.List;

public interface IBlockSMSV2Cache {

    public void insertItem(String phoneNumber, String name, long date,
                           String smsContent, int new_flag, int msgType, int category,
                           String remark, int simid) throws Exception;

    // 插入带上报状态的黑短信
    public void insertUnReportedItem(String sNumber, String sName, long date,
                                     String sContent, int new_flag, int msgType, int category,
                                     String sMark, String reportType) throws Exception;

    // 提交失败后修改未上报的短信数据
    public void updateReportStatus(String number, long date);

    public List<ReportSMSItem> getUnReportOmmitList();

    public List<ReportSMSItem> getUnReportErrorList();

    public void clearErrorReport();

    public void clearOmmitReport();

    /**
     * In BlockedSMService, true means the delete ran without a database error, not that a row was
     * removed.
     */
    public boolean deleteItem(String number, long date);

    public int getNewCount();

    public int getNewCount(String where);

    public long getNewestblockTime();

    public void clearNewFlag();

    public void clearNewFlag(BlockedSMSItemV2 item);

    public ArrayList<BlockedSMSItemV2> getAllItem(String where);

    public String constractNumberSerch(String number);

    public String constractRegionSearch(String region);

    /**
     * BlockedSMService returns the stored SIM id minus one, found by the item's date alone.
     */
    public int getBlockSimId(BlockedSMSItemV2 item);

    public void clearList(String where);

    public int getItemCount(String sQuery);

    public int getItemCount();

    public BlockedSMSItemV2 getNewestSpam();

    // for spam message receiver.
    public static final String SPAM_MESSAGE_RECEIVER_INTENT = "com.evrovan.valdatra.freamwork.blocked.SPAM_MESSAGE_RECEIVER_INTENT";

    /**
     * Returns rows whose date is strictly greater than timeStamp.
     */
    public ArrayList<BlockedSMSItemV2> getNewSpames(long timeStamp);

}
