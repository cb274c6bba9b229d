/*
 * Decides whether a phone number is blacklisted and maintains the blacklist and a separate
 * whitelist. Blacklist rows live in BlackTable; onInitialize loads them and sorts them by remark
 * into four snapshots, which doHit checks in the order number, main region, region, regex,
 * stopping at the first hit. Every blacklist write goes to the table first and then calls
 * setUnInited under the same lock that doHit holds. Whitelist checks go straight to WhiteList by
 * normalized number.
 */
package com.evrovan.valdatra.framework.blacklist;

import android.text.TextUtils;

import com.evrovan.valdatra.core.database.DB;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.framework.service.ServiceBase;
import com.evrovan.valdatra.framework.telephony.IContactService;
import com.evrovan.valdatra.framework.telephony.IPhoneNumberParser;
import com.evrovan.valdatra.framework.telephony.PhoneNumber;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class BlackListService extends ServiceBase implements IBlackListService {

    private BlackTable blackListDb;

    private WhiteList whiteList;

    private ArrayList<BlackListSnapShot> list;
    private BlackNumberSnapShot numberSnapShot;
    private BlackMainRegionSnapShot mainReginSnapShot;
    private BlackRegionSnapShot regionSnapShot;
    private BlackRegexSnapShot regexSnapShot;
    /**
     * Counts additions since the last getNewItemCountAndClear, including adds that update an
     * existing number.
     */
    private AtomicInteger newCount;

    public BlackListService(DB db_, IPhoneNumberParser parser,
            IContactService contactSvc) {
        newCount = new AtomicInteger(0);
        list = new ArrayList<BlackListSnapShot>();
        blackListDb = new BlackTable(db_);
        whiteList = new WhiteList(db_);
        numberSnapShot = new BlackNumberSnapShot(parser);
        regionSnapShot = new BlackRegionSnapShot(parser, contactSvc);
        mainReginSnapShot = new BlackMainRegionSnapShot(parser, contactSvc);
        regexSnapShot = new BlackRegexSnapShot(parser, contactSvc);
        list.add(numberSnapShot);
        list.add(mainReginSnapShot);
        list.add(regionSnapShot);
        list.add(regexSnapShot);
    }

    private void initSnapShot() {
        // Snapshots are emptied first, so reinitializing never leaves entries from an earlier
        // load.
        clearAll();
        ArrayList<BlackInfoItem> blItems = getAllBLItem();
        for (BlackInfoItem blItem : blItems) {
            distributeBLItem(blItem);
        }
    }

    private void clearAll() {
        numberSnapShot.clear();
        regionSnapShot.clear();
        regexSnapShot.clear();
        mainReginSnapShot.clear();
    }

    private void distributeBLItem(BlackInfoItem blItem) {

        // Remarks other than the four handled here are not loaded into any snapshot, so such rows
        // never cause a hit.
        if (blItem.remark.equals("number") || blItem.remark.equals("contact")) {
            numberSnapShot.add(blItem);
        } else if (blItem.remark.equals("region")) {
            regionSnapShot.add(blItem);
        } else if (blItem.remark.equals("regex")) {
            regexSnapShot.add(blItem);
        } else if (blItem.remark.equals("regionmain")) {
            mainReginSnapShot.add(blItem);
        }
    }

    private ArrayList<BlackInfoItem> getAllBLItem() {
        return blackListDb.getAllBLItems();
    }

    @Override
    public boolean doHit(PhoneNumber number, int type) {
        boolean result = false;
        synchronized (this) {
            // If checkInit returns false the result stays false without consulting any snapshot.
            if (checkInit()) {
                for (BlackListSnapShot blss : list) {
                    if (blss.doHit(number, type)) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void onInitialize() {
        initSnapShot();
    }

    @Override
    public void onClearInitedState() {
        clearAll();
    }

    @Override
    public void addIntoBlackList(BlackInfoItem item) {
        if (item != null) {
            // A number being blacklisted loses its whitelist entry, but only when that entry is
            // found with type 2.
            if (whiteList.hasItem(item.number, 2)) {
                whiteList.deleteItem(item.number);
            }
            newCount.incrementAndGet();
            blackListDb.insertOrUpdate(item);
            synchronized (this) {
                setUnInited();
            }
        }

    }

    @Override
    public void delete(String number) {
        if (!TextUtils.isEmpty(number)) {
            blackListDb.deleteItem(number);
            synchronized (this) {
                setUnInited();
            }
        }
    }

    @Override
    public void updateBlackItem(BlackInfoItem item) {
        if (item != null) {
            blackListDb.updateItem(item);
            synchronized (this) {
                setUnInited();
            }
        }
    }

    @Override
    public ArrayList<BlackInfoItem> getAllBlackItem() {
        return getAllBLItem();
    }

    @Override
    public BlackInfoItem getBlackInfoItemByNumber(String number) {
        if (!TextUtils.isEmpty(number)) {
            return blackListDb.getBlackByNumber(number);
        }
        return null;
    }

    @Override
    public int getNewItemCountAndClear() {
        // Reads and resets in one atomic step, so a concurrent add is counted either in this
        // result or in the next.
        return newCount.getAndSet(0);
    }

    @Override
    public boolean doHit(PhoneNumber number) {
        // Asks with type 3; since every snapshot accepts an item when its type is 3 or equals the
        // requested type, this hits only items whose type is 3, e.g. an item of type 1 gives
        // false.
        return doHit(number, 3);
    }

    @Override
    public boolean doHit(String number) {
        // Parses with the parser obtained from the current ValdatraSystem, not the one passed to
        // the constructor.
        return doHit(ValdatraSystem.getCurrent()
                .getService(IPhoneNumberParser.class).parse(number));
    }

    @Override
    public int getBlackItemCount() {
        return blackListDb.getItemCount();
    }

    @Override
    public boolean isPermit(PhoneNumber number, int type) {
        return whiteList.hasItem(number.getNomalizedNumber(), type);
    }

    @Override
    public void setNumberPermitted(PhoneNumber number, String sName,
            String sphoneMark, int iPermit_type, String reMark) {
        try {
            // Any exception from the insert is printed and swallowed, so the caller cannot tell
            // the number was not stored.
            whiteList.insertItem(number.getNomalizedNumber(), sName, sphoneMark,
                    iPermit_type, reMark);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void deleteNumberPermit(PhoneNumber number, int type) {
        // The type only gates the deletion; the entry is then deleted by number alone.
        if (whiteList.hasItem(number.getNomalizedNumber(), type)) {
            whiteList.deleteItem(number.getNomalizedNumber());
        }

    }

}
