/*
 * Shared constants for filter results: reason codes, the PERMIT weight of -1, MAX_WEIGHT of 255
 * and message type codes. Static fields remember the sender and time of the last blocked and last
 * permitted message. Callers record these with setLastBlock and setLastPermit, and isBlock2 and
 * isPermit2 compare a new sender against them within SMSINTER.
 */
package com.evrovan.valdatra.framework.message.block;

import android.text.TextUtils;

public class SMSBLOCKINFO
{
    public static final int ENUM_GENERAL_PASS=0;
    public static final int ENUM_BLOCK_BLACK_LIST=1;
    public static final int ENUM_PERMIT_CONTACT=2;
    public static final int ENUM_PERMIT_COMMON=3;
    public static final int ENUM_BLOCK_USER_ADD=4;
    public static final int ENUM_PERMIT_WHITE=5;
    public static final int ENUM_BLOCK_KEYWORD=6;
    public static final int ENUM_BLOCK_CONTACT=7;
    public static final int ENUM_NOKEYWORD=8;
    public static final int ENUM_PERMIT_SHORT=9;
    public static final int ENUM_PERMIT_WHITE_NUMER=10;
    public static final int ENUM_PERMIT_ACTIVE_CONTACT=11;
    public static final int ENUM_BLOCK_PART2=12;//识别分条
    public static final int ENUM_BLOCK_CLIENT_NUM=13;//客户端号码
    public static final int ENUM_PERMIT_NO_CHINESE=14;//无中文
    public static final int ENUM_PERMIT_WHITE_REGULAR=15;//白名单正则
    public static final int ENUM_BLOCK_BLACK_REGULAR=16;//黑名单正则
    public static final int ENUM_BLOCK_WIRED_CONTACT=17;//外心号码
    public static final int ENUM_PERMIT_PART2=18;//识别分条
    public static final int ENUM_PERMIT_USER=19;//人工标注为白名单

    public static final int PERMIT=-1;
    public static final int MAX_WEIGHT=255;

    public static final int MSG_TYPE_MMS=100;
    public static final int MSG_TYPE_SMS=101;


    private static long lastBlockTime = 0;
    private static String lastBlockSender = "";

    private static long lastPermitTime = 0;
    private static String lastPermitSender = "";

    /**
     * The window is in milliseconds, since it is compared with differences of
     * System.currentTimeMillis.
     */
    private static final int SMSINTER = 10000;

    /**
     * Times must come from System.currentTimeMillis for the window check to hold.
     */
    public static void setLastBlock(String _lastSender,long _lastTime){
    	lastBlockSender = _lastSender;
    	lastBlockTime = _lastTime;
    }
    
    public static void setLastPermit(String _lastSender,long _lastTime){
    	lastPermitSender = _lastSender;
    	lastPermitTime = _lastTime;
    }

    public static boolean isBlock2(String sender){
    	return isPart2(sender, lastBlockTime, lastBlockSender);
    }
    
    public static boolean isPermit2(String sender){
    	return isPart2(sender, lastPermitTime, lastPermitSender);
    }
    
    /**
     * For example, a last time of 1,000,000 and a current time of 1,009,000 give 9,000, which is
     * within 10,000, so the same sender returns true. An empty sender, a different sender, or the
     * initial time of 0 before anything is recorded returns false.
     */
    private static boolean isPart2(String sender,long lastTime,String lastSender){
        long nowTime = System.currentTimeMillis();
        return (nowTime-lastTime<=SMSINTER) && !TextUtils.isEmpty(sender) && (sender.equals(lastSender));
    }

}
