/*
 * Implements IBlockSMSV2Cache by passing each call to a single BlockedSMSV2 created from the given
 * DB. After insertItem, insertUnReportedItem and clearList it sends a broadcast with the
 * spam-message action. Other changes, such as deleteItem, updateReportStatus or clearNewFlag, send
 * nothing. It also builds the WHERE fragments that callers pass back into getItemCount,
 * getNewCount, getAllItem or clearList.
 */
package com.evrovan.valdatra.framework.blocked;

import android.content.Intent;
import android.database.DatabaseUtils;

import com.evrovan.valdatra.core.database.DB;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.framework.message.ReportSMSItem;

import java.util.ArrayList;
import java.util.List;

public class BlockedSMService implements IBlockSMSV2Cache {

    private BlockedSMSV2 bss;

    /**
     * Creating the BlockedSMSV2 here runs table creation and any column upgrades immediately.
     */
    public BlockedSMService(DB db) {
        bss = new BlockedSMSV2(db);
    }

    @Override
    public int getItemCount(String sQuery) {
        return bss.getItemCount(sQuery);
    }

    @Override
    public int getItemCount() {
        return bss.getItemCount();
    }

    @Override
    public int getBlockSimId(BlockedSMSItemV2 item) {
        return bss.getBlockSimId(item);
    }

    @Override
    public void insertItem(String sNumber, String sName, long date,
                           String sContent, int new_flag, int msgType, int category,
                           String sMark, int simID) {
        // The broadcast is sent only after the row is written; if the insert throws, no broadcast
        // goes out.
        bss.insertItem(sNumber, sName, date, sContent, new_flag, msgType,
                category, sMark, simID);
        sendSpamSmsComingReceiver();
    }

    @Override
    public void insertUnReportedItem(String sNumber, String sName, long date,
                                     String sContent, int new_flag, int msgType, int category,
                                     String sMark, String reportType) throws Exception {
        bss.insertUnReportedItem(sNumber, sName, date, sContent, new_flag,
                msgType, category, sMark, reportType);
        sendSpamSmsComingReceiver();
    }

    @Override
    public void updateReportStatus(String number, long date) {
        bss.updateReportStatus(number, date);
    }

    @Override
    public List<ReportSMSItem> getUnReportOmmitList() {
        return bss.getUnReportOmmitList();
    }

    @Override
    public List<ReportSMSItem> getUnReportErrorList() {
        return bss.getUnReportErrorList();
    }

    @Override
    public void clearErrorReport() {
        bss.clearErrorReport();
    }

    @Override
    public void clearOmmitReport() {
        bss.clearOmmitReport();
    }

    @Override
    public boolean deleteItem(String number, long date) {
        return bss.deleteItem(number, date);
    }

    @Override
    public int getNewCount() {
        return bss.getNewCount();
    }

    @Override
    public int getNewCount(String where) {
        return bss.getNewCount(where);
    }

    @Override
    public long getNewestblockTime() {
        return bss.getNewestblockTime();
    }

    @Override
    public void clearNewFlag() {
        bss.clearNewFlag();
    }

    @Override
    public void clearNewFlag(BlockedSMSItemV2 item) {
        bss.clearNewFlag(item);
    }

    @Override
    public ArrayList<BlockedSMSItemV2> getAllItem(String where) {
        return bss.getAllItem(where);
    }

    /**
     * Builds a suffix match. For example, "12345" gives "phone_number LIKE '%12345'", matching
     * every stored number ending in those digits. sqlEscapeString wraps the pattern in single
     * quotes and doubles any quote inside it.
     */
    @Override
    public String constractNumberSerch(String number) {
        return String.format("%s LIKE %s", BlockedSMSV2.BLOCKED_SMS_V2_NUMBER,
                DatabaseUtils.sqlEscapeString("%" + number));
    }

    @Override
    public String constractRegionSearch(String region)
    {
        // Builds an exact match. String.valueOf turns a null region into "null", giving
        // "region_code='null'".
        return String.format("%s=%s", BlockedSMSV2.BLOCKED_SMS_V2_REGION_CODE,
                DatabaseUtils.sqlEscapeString(String.valueOf(region)));
    }

    @Override
    public void clearList(String where) {
        bss.clearList(where);
        sendSpamSmsComingReceiver();
    }

    @Override
    public BlockedSMSItemV2 getNewestSpam() {
        return bss.getNewestSpam();
    }
    
    /**
     * The action string equals IBlockSMSV2Cache.SPAM_MESSAGE_RECEIVER_INTENT. The intent carries
     * no extras and is sent through the application context from ValdatraSystem.
     */
    private void sendSpamSmsComingReceiver(){
        final String action = "com.evrovan.valdatra.freamwork.blocked.SPAM_MESSAGE_RECEIVER_INTENT";
        Intent intent = new Intent();
        intent.setAction(action);
        ValdatraSystem.getCurrent().getAppContext().sendBroadcast(intent);
    }

    @Override
    public ArrayList<BlockedSMSItemV2> getNewSpames(long timeStamp) {
        return bss.getNewSpames(timeStamp);
    }

}
