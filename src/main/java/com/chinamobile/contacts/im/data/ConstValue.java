/*
 * Holds the app's shared constants and global state: storage key names, server addresses and
 * paths, connection modes, result codes, contact field keys and IM keys. It has no behaviour. The
 * non-final public static fields (phone number, tokens, device identifiers, sync and update flags,
 * counters) are plain process-wide state that other code reads and writes directly, with no
 * synchronization.
 */
package com.chinamobile.contacts.im.data;

import android.os.Build;

/**
 * 变量值
 * 
 * 
 */
public class ConstValue {

	public final static String REGETTOKEN = "regettoken";
	public static final String FAST = "fast";// RMS存储数据
	public static final String BACK_UP= "backUp";//RMS存储数据
	public static final String RENEW = "renew";// RMS存储数据
	public static final String LASTTIME_FILENAME = "LastTime";// RMS存储数据
	public final static String OFFLINE_FILENAME = "OffLineName";
	public static final String REGISTER = "register";// RMS存储数据
	public static final String PASSWORD = "password";// RMS存储数据
	public static final String PASSWORD_INFO = "MM";
	public static final String OP_REGISTER = "op_register";// RMS存储数据
	public static final String CHARGE = "charge";// RMS存储数据
	public static final String SYNC = "sync";// RMS存储数据
	public static final String REQ_SYNC_DATA = "reqSync";
	public static final String ONLINEHELP = "onlinehelp";// RMS存储数据
	public static final String INIT = "init";// RMS存储数据
	public static final String FRIEND = "friend";// RMS存储数据
	public static final String MAP = "map";// RMS存储数据

	/**
	 * Full addresses with scheme, host and port, unlike the path-only constants from SYNC_URL to
	 * CHARGE_INFO_URL, which carry no host.
	 */
	public static final String DEFAULT_SERVER_NAME = "http://203.0.113.1:8888";// 启动模式 默认服务器
	public static final String DEFAULT_VER_NAME = "http://203.0.113.2:8080";// 启动模式 默认服务器

	public static final String FELLOW_SERVER_NAME = "http://pim.example/wap/friendIntro?oprCode=add";
	public static final String FELLOW_SECOND_SERVER_NAME = "http://203.0.113.3:8080/wap/getCommonInfo.do?infoType=5";

	/**
	 * CONN_MODE further down starts at CONN_MODE_NEWAPN (-1), so until something assigns it, the
	 * mode is none of CMNET, CMWAP or WLAN.
	 */
	public static final int CONN_MODE_CMNET = 0;// CMNET网络
	public static final int CONN_MODE_CMWAP = 1;// CMWAP网络
	public static final int CONN_MODE_WLAN = 2;
	public static final int CONN_MODE_NEWAPN = -1;
	public static final String ConnectTestUrl = "http://203.0.113.4:58181/connect.html";
	public static final String TokenUrl = "http://203.0.113.4:58181/token";

	public static final String SYNC_URL = "/sync";
	public static final String OP_STATE_URL = "/info2";
	/**
	 * These three share one path and differ only in the oprtype query value.
	 */
	public static final String OP_REGISTER_INFO_URL = "/yjb/info?oprtype=03";
	public static final String ONLINEHELP_INFO_URL = "/yjb/info?oprtype=15";
	public static final String CHARGE_INFO_URL = "/yjb/info?oprtype=04";
	/**
	 * Non-final, unlike the constants around it; it starts false, and nothing in this class
	 * changes it.
	 */
	public static boolean isAndroid_4 = false;
	//APD参数
	public static final String HW_HARDWARE = Build.MODEL;//设备型号。
	/**
	 * These four identification strings are non-final, so other code can replace them at runtime;
	 * the values shown are only their starting values.
	 */
	public static String MOD = "PIMClient_Android2_Bird_T9500";
	public static String VERSION_URL = "PIMClient_Android_OsUse_";
	public static String HELP_VERSION_URL = "V1.0.8";
	public static String SYS_EDITION_URL = "Android_2.x_Bird_T9500";
	/**common:系统全局变量**/
	public static final int HTTP_TIMEOUT = 30 * 1000;				// HTTP请求超时：30 S

	public static final int MIN_RECORD_NUMBER = 1;

	public static final int MIN_RMS_FILENAME_LEN = 1;
	public static final int MAX_RMS_FILENAME_LEN = 32;
	
	public static final int MIN_CONTENT_LEN = 1;
	public static final int MAX_GUID_SIZE = 32;					// UUID长度，生命在名称带Length，实际为值一直为32Byte
	/**
	 * 1024 * 32 = 32768.
	 */
	public static final int MAX_MSG_SIZE = 1024 * 32;


	/**data：数据库**/
	public static final String SOURCE_DB = "./contact";				// 手机源数据库
	public static final String TARGET_DB = "./contact";				// 服务器数据库
	public static final String DEFAULT_LASTTIME = "0";
	
    /**ui：显示**/
	public static final int SOFT_LEFT_BUTTON = -6;
	public static final int SOFT_RIGHT_BUTTON = -7;

    /**服务器**/
	public static String PhoneNumber = "13700000000"; 				// 客户手机号
	public static String Phonepassword = "";						// 密码
	public static String usersecretKey = "USER_SECRET_KEY_PLACEHOLDER";

	public static String ProveUrl = "10658425";	

	public static int CONN_MODE = CONN_MODE_NEWAPN;
	public static boolean isPause = false;

	public static boolean isLinkServer = false;
	public static boolean isUpdating = false;
	public static boolean isCheckUpdated = false;
	public static boolean isChecked = false;
	public final static String PIM_PHONENUMBER = "10658114";
	public static boolean isRegetToken = false;
	
	/**好友**/
	public static final String IM_KXW = "X-KXW";
	public static final String IM_139 = "X-139";
	public static final String IM_TBW = "X-TBW";
	public static final String IM_RRW = "X-RRW";
	public static final String IM_QQ = "X-QQ";
	public static final String IM_MSN = "X-MSN";
	public static final String IM_AIM = "X-AIM";
	public static final String IM_ICQ = "X-ICQ";
	public static final String IM_YAHOO = "X-YAHOO";
	public static final String IM_SKYPE = "X-SKYPE";
	public static final String IM_JABBER = "X-JABBER";
	public static final String IM_GOOGLE_TALK = "X-GOOGLE_TALK";
	public static final String IM_FEIXIN = "X-FETION";		

	/**Title**/
	public static final String IM_KXW_NAME = "开心网";
	public static final String IM_139_NAME = "139社区";
	public static final String IM_TBW_NAME = "淘宝网";
	public static final String IM_RRW_NAME = "人人网";
	public static final String IM_FEIXIN_NAME = "飞信";

	/**
	 * Result codes. Several share their values with HTTP status codes (200, 201, 401, 403, 407,
	 * 500, 503), but the names give each code its meaning in this app.
	 */
	public static final int SERVER_BUSY = 503;						// 服务器忙
	public static final int SUCC = 200;								// 成功
	public static final int SYNC_FAILURE = 512;
	public static final int USER_SYNCING = 403;
    public static final int CREN_AGAIN = 407;
	public static final int LOGIN_INFO_ERROR = 401;                 //登陆信息错误

	/**
	 * These start empty, and nothing in this class sets them.
	 */
	public static String Device_IMSI = "";
    public static String Device_IMEI = "";
	public static String userTokenInfo = "";

	public static final int DEFAULT_SERVER_ERROR = 500;				// 默认服务器出错
	public static final int SERVER_SYNC_ERROR = 506;

	public static final int SERVER_FAILURE = 511;					// 服务器错误
	public static final int DB_DEAL_ERROR = 510;					// 数据库错误

	public static final int SLOW_SYNC = 508;

	public static final int SYNCML_VERSION_UNSURPPORT = 513;		// 版本不支持(SYNCML版本)
	public static String userToken = "";
	public static final int INSERT_CONTACTS_COUNT = 10;
	public static final int REPLACE_SUCC = 201;                     // 修复账号

	public static int ALL_CONTACTS_COUNT = -1;
	public static boolean isResume = false;

	public static boolean WLANERROR = false;
	public static int ContactSumCounts = 0;

	/**添加**/
	public static final int FAST_ADD = 1;
	/**修改**/
	public static final int FAST_MOD = 2;
	/**删除**/
	public static final int FAST_DEL = 3;

	/**
	 * Counter starts at 1 and MaxCounter is fixed at 10000; nothing in this class changes or
	 * compares them.
	 */
	public static int Counter = 1;
	public static final int MaxCounter = 10000;

    public static int ErrorNumber =0;
    public static int HTTP_CODE = 0;
    public static int ContactCount = 0;

	/**
	 * Plain static booleans whose values are shared by all code in the process; nothing in this
	 * class sets them.
	 */
	public static boolean StopSyncThread = false;
	public static boolean USERStopSync = false;
	public static boolean USERLastStopSync = false;

	/** 新加字段类型: 昵称 **/
	public static final String NICKNAME = "X-CKNAME";

	public static boolean CancelCharge = false;

	public static int NO_INSERT_CONTACTS_COUNT = 0; //批量导入联系人失败数据计数
	
	/** 新加字段类型:主页 */
	public static final String WEBSITE_HOMEPAGE = "URL";
	/** 新加字段类型:家庭主页 */
	public static final String WEBSITE_HOME = "URL;HOME";
	/** 新加字段类型:工作主页 */
	public static final String WEBSITE_WORK = "URL;WORK";

	/** 家庭电话 */
	public static final String TEL_HOME = "TEL;HOME";
	/** 家庭传真 */
	public static final String TEL_FAX_HOME = "TEL;HOME;FAX";
	/** 单位传真 */
	public static final String TEL_FAX_WORK = "TEL;WORK;FAX";
	/** 单位电话 */
	public static final String TEL_WORK = "TEL;WORK";
	
	/** 其他电话 */
	public static final String TEL_CELL_OTHER = "TEL";
	
	/**移动电话 自定义 */
	public static final String TEL_CELL_CUSTOM = "TEL;CELL;CUSTOM";
	/** 移动电话 工作 */
	public static final String TEL_CELL_WORK = "TEL;CELL;WORK";
	/** 移动电话 家庭 */
	public static final String TEL_CELL_MOBILE = "TEL;CELL";
	
	/** 寻呼机 */
	public static final String TEL_PAGER  = "TEL;PAGER";
	/** 汽车电话*/
	public static final String TEL_CAR = "TEL;CAR";
	/** 传真*/
	public static final String TEL_FAX = "TEL;FAX";
	/** 助理电话*/
	public static final String TEL_X_ASSISTANT = "TEL;X-ASSISTANT";
	/** 电视会议电话*/
	public static final String TEL_VIDEO_WORK = "TEL;VIDEO;WORK";
	/** 无线电电话 */
	public static final String TEL_RADIO = "TEL;RADIO";
	
	
	/** 地址家庭*/
	public static final String ADR_HOME = "ADR;HOME";
	/** 地址工作单位  */
	public static final String ADR_WORK = "ADR;WORK";
	/** 地址其他*/
	public static final String ADR_OTHER = "ADR;OTHER";
	/** 邮箱家庭 */
	public static final String EMAIL_HOME = "EMAIL;HOME";
	/** 邮箱工作*/
	public static final String EMAIL_WORK = "EMAIL;WORK";
	/** 邮箱手机*/
	public static final String EMAIL_MOBILE = "EMAIL;MOBILE";
	/** 邮箱网络*/
	public static final String EMAIL_INTERNET = "EMAIL;INTERNET";
	
	/** 组织职位单位*/
	public static final String ORG_WORK = "ORG";
	/** 组织职位其他*/
	public static final String ORG_OTHER = "ORG;OTHER";
	/**  职位*/
	public static final String TITLE_WORK = "TITLE";
	/** 职位其他 */
	public static final String TITLE_OTHER = "TITLE;OTHER";
	/** 生日*/
	public static final String BIRTHDAY = "BDAY";
	/** 备注信息 */
	public static final String NOTE = "NOTE";
	
	
}
