/*
 * Keeps the application's shared session state in one lazily created instance: view and sync
 * flags, counters, contact and CRC vectors, server addresses and UI strings. Each is reached
 * through plain getters and setters that other code writes and reads between steps. getInstance
 * creates the instance on first use, and init must come next, before anything that needs a
 * Context, such as the int-resource setters and the update dialog. init also fills the three
 * server addresses. The handler field turns update-check results into either a download prompt or
 * a "latest version" toast, and in both cases it pings MoreActivity's handler.
 */
package com.chinamobile.contacts.im.controller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.chinamobile.contacts.im.App;
import com.chinamobile.contacts.im.bean.VersionInfo;
import com.chinamobile.contacts.im.data.ConstValue;
import com.chinamobile.contacts.im.utils.BaseToast;
import com.chinamobile.contacts.im.view.MoreActivity;
import com.evrovan.valdatra.app.startup.NetworkTaskInfoManager;
import com.huawei.pisa.activity.R;

import java.util.List;
import java.util.Vector;

/**
 * 数据处理类
 * 
 */
public class PisaController
{
	/**
	 * Stays null until the first getInstance call. The handler below reads it directly, which
	 * works because messages are only handled after getInstance has stored it.
	 */
	private static PisaController controller = null;
	/**
	 * Set only by init and null until then, so the int-resource setters, the update dialog and its
	 * download intent all need init to have run first.
	 */
	private Context context;
	
	/**
	 * 屏幕高度（点数）
	 */
	private int iHeight = 0;
	/**
	 * Screen width, paired with iHeight; this class only stores it.
	 */
	private int iWidth = 0;
	
	/**
	 * 提示界面高度
	 */
	private int iPromptHeight = 72;
	/**
	 * 升级信息
	 */
	private VersionInfo versionInfo = null;
	/**
	 * 联系人列表
	 */
	private Vector vContactsInfo = null;
	/**
	 * 短信离线数量
	 */
	private Vector vOffLineInfo = null;
	/**
	 * 错误信息
	 */
	private String strContent = null;
	/**
	 * 资费
	 */
	private Vector produVec = null;
	/**
	 * 获取WBXML节点RespURI值
	 */
	private String strRespURI = null;
	/**
	 * 获取WBXML节点Status值
	 */
	private String strSyncStatus = null;
	/**
	 * 获取选择的功能值
	 */
	private String strFunc = null;
	/**
	 * 成功更新条数
	 */
	private int iSuccCount = 0;
	/**
	 * 正在更新的联系人的索引
	 */
	private int iContactIndex = 0;
	/**
	 * 同步成功
	 */
	private boolean bSyncData = true;
	/**
	 *从服务器获取数据
	 */
	private boolean bGetData = false;
	/**
	 * 指定同步的类型
	 */
	private int iCmdID = 0;
	/**
	 *当前的XML解析了多少条记录
	 */
	private int iCount = 0;
	
	/**
	 * 成功读取联系人的数量
	 */
	private int iCountSucc = 0;
	
	/**
	 * 读取本地属性
	 */
	private int iFastAdd=0;
	/**
	 * Only stored and returned, like iFastAdd; the counting is done by callers through the
	 * setters.
	 */
	private int iFastDelete=0;
	private int iFastReplace=0;
	
	/**
	 * 读取添加属性
	 */
	private int iAddContact=0;
	private int iDelContact=0;
	private int iRepContact=0;
	/**
	 * 在线帮助
	 */
	private String strHelp = null;
	/**
	 * 用于存放WBXML中解析到的联系人对象
	 */
	private Vector vBackupInfo = null;
	/**
	 *用户存放LUID和GUID的对应关系
	 */
	private List vMapID = null;
	/**
	 * 是否为最后一包数据
	 */
	private boolean bFinal = false;
	private boolean bFlag = false;
	/**
	 * 采用 XML方式
	 */
	private boolean bXmlTrans = false;
	/**
	 * 用做备份
	 */
	private boolean bBackInfo=false;
	private String strVerAdd = "";
	/**
	 * 好友地址
	 */
	private String strFriendAdr = "";
	/**
	 * 获取上次更新信息
	 */
	private String strInfoUp="";
	
	/**
	 * PreRequest线程是否正在运行
	 */
	private boolean bPreRequestRun = false;
	
	/**
	 * 用户判定 误删是否执行完毕
	 */
	private String strNumberOfChanges = "0";
	
	private boolean bBackRenew=false;
	
	/**
	 * 刚从更新返回MainView
	 */
	private boolean bMainView=false;
	
	/**
	 * 上次更新日期
	 */
	private String strPreUp="";
	/**
	 * 上次下载日期
	 */
	private String strPreDown="";
	/**
	 * 从更新返回
	 */
	private boolean bUpdataRetrun=false;
	
	/**
	 * 旧CRC列表
	 */
	private Vector voldCRCInfo = null;
	/**
	 * 新CRC列表
	 */
    private Vector vnewCRCInfo = null;
    
    private boolean bOneMainView=false;
    
    /**
     * 快速属性数据
     */
    private Vector vFastData=null;
    private String strCurTime="";
    
    private boolean bWaitInit=false;
    
    private boolean bFast=false;
    /**
     * Starts true, like bSyncData; every other boolean flag here starts false.
     */
    private boolean bPasswordThread=true;
   
    /**
     * Callers read it through isCancel; this class only stores it.
     */
    private boolean cancel=false;//取消标识
    
    /**
     * Both fellow strings start empty, so readers get an empty string rather than null before any
     * set.
     */
    private String strFellowState="";//朋友圈提示正常
    private int iReadContact=0;//读取联系人个数
    private String strFellowInfo="";//朋友圈提示
    
    public int getIReadContact() {
		return iReadContact;
	}

	public void setIReadContact(int readContact) {
		iReadContact = readContact;
	}

	public Vector getTestLog() {
		return testLog;
	}

	public void setTestLog(Vector testLog) {
		this.testLog = testLog;
	}

	/**
	 * Declared below its accessors and null until setTestLog is called.
	 */
	private Vector testLog;
    
    /**
     * Private, so instances come only from getInstance; building one also runs the handler field's
     * initializer.
     */
    private PisaController()
    {
    	
    }
    
    /**
     * 获取数据管理类实例
     * @return	返回一个数据管理类实例
     */
    public synchronized static PisaController getInstance()
    {
    	// The whole method is synchronized, so concurrent first calls cannot build two instances
    	// with two separate handlers.
    	if (controller == null) {
			controller = new PisaController();
		}
    	return controller;
    }
    
    /**
     * Stores the context and rebuilds the three server addresses, overwriting anything set through
     * their setters. Other state is left as it is, so calling init again does not reset a session.
     */
    public void init(Context context)
    {
    	this.context = context;
    	
    	// Only the scheme is added here; the host and port text comes from
    	// NetworkTaskInfoManager.host, which is given a fixed address.
    	strRespURI="http://" + NetworkTaskInfoManager.host("203.0.113.10:8888");
    	strVerAdd="http://" + NetworkTaskInfoManager.host("203.0.113.20:8080");
    	
    	// Used as written, without the host lookup applied to the two addresses above.
    	strFriendAdr="http://pim.service.example/wap/friendIntro?oprCode=add";
    }
	
	/**
	 * Kept on the shared instance, so any caller of getInstance sees the same first-use flag and
	 * last touch position.
	 */
	private boolean isFirst;
	private float fTouchCurrX;
	private float fTouchCurrY;

	public float getfTouchCurrX() {
		return fTouchCurrX;
	}

	public void setfTouchCurrX(float fTouchCurrX) {
		this.fTouchCurrX = fTouchCurrX;
	}

	public float getfTouchCurrY() {
		return fTouchCurrY;
	}

	public void setfTouchCurrY(float fTouchCurrY) {
		this.fTouchCurrY = fTouchCurrY;
	}

	public boolean isFirst() {
		return isFirst;
	}

	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	/**
	 * 获取版本信息
	 * @return	返回VersionInfo对象
	 */
    public VersionInfo getVersionInfo()
    {
        // Created on demand, so this getter does not return null. Even after setVersionInfo(null),
        // the next read creates a fresh VersionInfo.
        if (versionInfo == null) {
			versionInfo = new VersionInfo();
		}
    	return versionInfo;
    }
    
    /**
     * 设置版本信息
     * @param versionInfo	VersionInfo对象
     */
    public void setVersionInfo(VersionInfo versionInfo)
    {
    	this.versionInfo = versionInfo;
    }
    
    /**
     * 获取联系人列表
     * @return	返回联系人列表
     */
    public Vector getVContactsInfo()
    {
    	return vContactsInfo;
    }
    
    /**
     * 设置联系人列表
     * @param contactsInfo	联系人列表
     */
    public void setVContactsInfo(Vector contactsInfo)
    {
    	vContactsInfo = contactsInfo;
    }
    
    /**
     * 获取资费
     * @return	返回资费列表
     */
    public Vector getProduVec()
    {
    	return produVec;
    }
    
    /**
     * 设置资费
     * @param produVec	资费列表
     */
    public void setProduVec(Vector produVec)
    {
    	this.produVec = produVec;
    }
    
    /**
     * 获取错误信息
     * @return	返回错误信息
     */
    public String getStrContent()
    {
    	return strContent;
    }
    
    /**
     * 设置错误信息
     * @param content	错误信息
     */
    public void setStrContent(String content)
    {
    	strContent = content;
    }
    
    /**
     * 设置错误信息
     * @param id	错误信息的ID
     */
    public void setStrContent(int id)
    {
    	// Resolves a string resource through the context saved by init. If init has not run,
    	// context is null and this throws a NullPointerException.
    	strContent = context.getString(id);
		
    }
    
    /**
     * 获取RespURI的地址信息
     * @return	返回RespURI的地址信息
     */
    public String getStrRespURI()
    {
    	return strRespURI;
    }
    
    /**
     * 设置RespURI的地址信息
     * @param respURI	RespURI的地址信息
     */
    public void setStrRespURI(String respURI)
    {
    	strRespURI = respURI;
    }
    
    /**
     * 获取同步状态
     * @return	返回Status的同步状态
     */
    public String getStrSyncStatus()
    {
    	return strSyncStatus;
    }
    
    /**
     * 设置同步状态
     * @param syncStatus	Status的同步状态
     */
    public void setStrSyncStatus(String syncStatus)
    {
    	strSyncStatus = syncStatus;
    }
    
    /**
     * 获取选择的功能值
     * @return	返回功能值
     */
    public String getStrFunc()
    {
    	return strFunc;
    }
    
    /**
     * 设置功能值
     * @param func	功能值
     */
    public void setStrFunc(String func)
    {
    	strFunc = func;
    }
	
    /**
     * 获取成功操作的联系人个数
     * @return	返回操作的联系人个数
     */
	public int getISuccCount()
	{
		return iSuccCount;
	}
	
	/**
	 * 设置成功操作的联系人个数
	 * @param succCount	操作的联系人个数
	 */
	public void setISuccCount(int succCount)
	{
		iSuccCount = succCount;
	}
	
	/**
	 * 正在更新的联系人的索引
	 * @return	返回正在更新的联系人的索引
	 */
	public int getIContactIndex()
	{
		return iContactIndex;
	}
	
	/**
	 * 设置正在更新的联系人的索引
	 * @param contactIndex	正在更新的联系人的索引
	 */
	public void setIContactIndex(int contactIndex)
	{
		iContactIndex = contactIndex;
	}
	
	/**
	 * 同步是否成功
	 * @return	true-同步成功;	false-同步失败
	 */
	public boolean isBSyncData()
	{
		return bSyncData;
	}
	
	/**
	 * 设置同步是否成功
	 * @param syncData	true-同步成功;	false-同步失败
	 */
	public void setBSyncData(boolean syncData)
	{
		bSyncData = syncData;
	}
	
	/**
	 * 是否成功从服务器获得数据
	 * @return	ture-是；	false-否
	 */
	public boolean isBGetData()
	{
		return bGetData;
	}
	
	/**
	 * 设置是否成功从服务器获得数据
	 * @param getData 	ture-是；	false-否
	 */
	public void setBGetData(boolean getData)
	{
		bGetData = getData;
	}
	
	public int getICmdID() {
		return iCmdID;
	}

	public void setICmdID(int cmdID) {
		iCmdID = cmdID;
	}

	/**
	 * 当前XML解析了多少条记录
	 * @return	返回解析的条数
	 */
	public int getICount()
	{
		return iCount;
	}
	/**
	 * 设置当前XML解析的记录条数
	 * @param count	记录条数
	 */
	public void setICount(int count)
	{
		iCount = count;
	}
	
	
	/**
	 *	在线帮助信息
	 */
	public String getStrHelp() {
		return strHelp;
	}

	public void setStrHelp(String help) {
		strHelp = help;
	}

	/**
	 * 存备份信息
	 */
	public Vector getVBackupInfo() {
		return vBackupInfo;
	}

	public void setVBackupInfo(Vector backupInfo) {
		vBackupInfo = backupInfo;
	}
	
	/**
	 * 获取服务器传递过来的新的LUID和GUID
	 * @return	返回存放新的LUID和GUID的列表
	 */

	public List getVMapID() {
		return vMapID;
	}

	/**
	 * 设置LUID和GUID
	 * @param mapID	存放新的LUID和GUID的列表
	 */
	public void setVMapID(List mapID) {
		vMapID = mapID;
	}
	
	/**
	 * 是否是最后一包
	 * @return ture- 是；false-否
	 */
	public boolean isBFinal() {
		return bFinal;
	}

	public void setBFinal(boolean finalFlag) {
		bFinal = finalFlag;
	}

	public boolean isBFlag() {
		return bFlag;
	}

	public void setBFlag(boolean flag) {
		bFlag = flag;
	}

	public boolean isBXmlTrans() {
		return bXmlTrans;
	}

	public void setBXmlTrans(boolean xmlTrans) {
		bXmlTrans = xmlTrans;
	}

	
	public String getStrInfoUp() {
		return strInfoUp;
	}

	public void setStrInfoUp(String infoUp) {
		strInfoUp = infoUp;
	}

	/**
	 * Same resource lookup as setStrContent(int), and it likewise needs init to have run first.
	 */
	public void setStrInfoUp(int id) {
		strInfoUp = context.getString(id);
	}

	public boolean isBBackRenew() {
		return bBackRenew;
	}

	public void setBBackRenew(boolean backRenew) {
		bBackRenew = backRenew;
	}

	public boolean isBMainView() {
		return bMainView;
	}

	public void setBMainView(boolean mainView) {
		bMainView = mainView;
	}

	public int getIAddContact() {
		return iAddContact;
	}

	public void setIAddContact(int addContact) {
		iAddContact = addContact;
	}

	public int getICountSucc() {
		return iCountSucc;
	}

	public void setICountSucc(int countSucc) {
		iCountSucc = countSucc;
	}
	
	/**
	 * Kept as text and starts at "0", so callers compare and store strings, not numbers.
	 */
	public String getStrNumberOfChanges() {
		return strNumberOfChanges;
	}

	public void setStrNumberOfChanges(String strNumberOfChanges) {
		this.strNumberOfChanges = strNumberOfChanges;
	}

	public String getStrVerAdd() {
		return strVerAdd;
	}

	public void setStrVerAdd(String verAdd) {
		strVerAdd = verAdd;
	}

	public Vector getVOffLineInfo() {
		return vOffLineInfo;
	}

	public void setVOffLineInfo(Vector offLineInfo) {
		vOffLineInfo = offLineInfo;
	}

	public boolean isBPreRequestRun() {
		return bPreRequestRun;
	}

	public void setBPreRequestRun(boolean preRequestRun) {
		bPreRequestRun = preRequestRun;
	}

	public String getStrPreDown() {
		return strPreDown;
	}

	public void setStrPreDown(String preDown) {
		strPreDown = preDown;
	}
	
	/**
	 * Resource lookup through the init context, as in setStrContent(int).
	 */
	public void setStrPreDown(int id) {
		strPreDown = context.getString(id);
	}

	public String getStrPreUp() {
		return strPreUp;
	}

	public void setStrPreUp(String preUp) {
		strPreUp = preUp;
	}

	/**
	 * Resource lookup through the init context, as in setStrContent(int).
	 */
	public void setStrPreUp(int id) {
		strPreUp = context.getString(id);
	}

	public boolean isBBackInfo() {
		return bBackInfo;
	}

	public void setBBackInfo(boolean backInfo) {
		bBackInfo = backInfo;
	}

	public boolean isBUpdataRetrun() {
		return bUpdataRetrun;
	}

	public void setBUpdataRetrun(boolean updataRetrun) {
		bUpdataRetrun = updataRetrun;
	}

	public boolean isBOneMainView() {
		return bOneMainView;
	}

	public void setBOneMainView(boolean oneMainView) {
		bOneMainView = oneMainView;
	}

	public Vector getVoldCRCInfo() {
		return voldCRCInfo;
	}

	public void setVoldCRCInfo(Vector info) {
		this.voldCRCInfo = info;
	}

	public Vector getVFastData() {
		// Created empty on first read, like vnewCRCInfo, so callers can add to it without a null
		// check. The other vectors here return null until they are set.
		if(vFastData==null){
			vFastData=new Vector();
		}
		return vFastData;
	}

	public void setVFastData(Vector fastData) {
		vFastData = fastData;
	}

	public String getStrCurTime() {
		return strCurTime;
	}

	public void setStrCurTime(String strCurTime) {
		this.strCurTime = strCurTime;
	}
	
	public Vector getVnewCRCInfo() {
		// Lazy creation as in getVFastData; after setVnewCRCInfo(null), the next read creates a
		// fresh empty vector.
		if(vnewCRCInfo==null){
			vnewCRCInfo=new Vector();
		}
		return vnewCRCInfo;
	}

	public void setVnewCRCInfo(Vector info) {
		this.vnewCRCInfo = info;
	}

	public int getIFastAdd() {
		return iFastAdd;
	}

	public void setIFastAdd(int fastAdd) {
		iFastAdd = fastAdd;
	}

	public int getIFastDelete() {
		return iFastDelete;
	}

	public void setIFastDelete(int fastDelete) {
		iFastDelete = fastDelete;
	}

	public int getIFastReplace() {
		return iFastReplace;
	}

	public void setIFastReplace(int fastReplace) {
		iFastReplace = fastReplace;
	}

	public int getIDelContact() {
		return iDelContact;
	}

	public void setIDelContact(int delContact) {
		iDelContact = delContact;
	}

	public int getIRepContact() {
		return iRepContact;
	}


	public void setIRepContact(int repContact) {
		iRepContact = repContact;
	}
		
	public boolean isBWaitInit() {
		return bWaitInit;
	}

	public void setBWaitInit(boolean waitInit) {
		bWaitInit = waitInit;
	}

	public boolean isBFast() {
			return bFast;
		}
		public void setBFast(boolean fast) {
			bFast = fast;
		}
	 public int getIPromptHeight() {
			return iPromptHeight;
		}
		public void setIPromptHeight(int promptHeight) {
			iPromptHeight = promptHeight;
		}
		
		public boolean isBPasswordThread() {
			return bPasswordThread;
		}

		public void setBPasswordThread(boolean passwordThread) {
			bPasswordThread = passwordThread;
		}
		public int getIHeight() {
			return iHeight;
		}

		public void setIHeight(int height) {
			iHeight = height;
		}

		public int getIWidth() {
			return iWidth;
		}

		public void setIWidth(int width) {
			iWidth = width;
		}
		public String getStrFellowState() {
			return strFellowState;
		}

		public void setStrFellowState(String strFellowState) {
			this.strFellowState = strFellowState;
		}
		public String getStrFellowInfo() {
			return strFellowInfo;
		}
		public void setStrFellowInfo(String strFellowInfo) {
			this.strFellowInfo = strFellowInfo;
		}	
		public boolean isCancel() {
			return cancel;
		}

		public void setCancel(boolean cancel) {
			this.cancel = cancel;
		}
		public String getStrFriendAdr() {
			return strFriendAdr;
		}

		public void setStrFriendAdr(String strFriendAdr) {
			this.strFriendAdr = strFriendAdr;
		}
		
		/**
		 * Built with the no-argument Handler constructor while the instance is constructed, so it
		 * binds to the Looper of the thread that first calls getInstance. That thread must have a
		 * Looper, and the dialog and toast below are built on it.
		 */
		public Handler handler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                // Only UPDATA_WAP_LINK and the literal 111 are acted on; any other what value goes
                // straight to super.handleMessage.
                switch (msg.what)
                {
                
                    case Event.UPDATA_WAP_LINK:
                    	
                    	// Built on the context saved by init; its message depends on the version
                    	// info's update flag, compared as text.
                    	AlertDialog.Builder alertUpdata = new AlertDialog.Builder(
                    			context);
                    	alertUpdata.setTitle(R.string.update_tishi);
        				// These are two separate ifs, not else-if. "0" selects update_title2, "1"
        				// selects update_title1, and any other value leaves the dialog with only
        				// its title.
        				if(PisaController.controller.getVersionInfo()
        						.getStrUpdateFlag().equals("0")){
        					 alertUpdata.setMessage(R.string.update_title2);
        				}if(PisaController.controller.getVersionInfo()
        						.getStrUpdateFlag().equals("1")){
        					 alertUpdata.setMessage(R.string.update_title1);
        				}
        				
        				// Yes opens the download URL with ACTION_VIEW, handing it to whichever app
        				// handles that URI.
        				alertUpdata.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
        		        {         		
        		            public void onClick(DialogInterface dialog, int which)
        		            {            		            	
        		            	// The URL is read when the button is pressed, not when the dialog
        		            	// is built, so a setVersionInfo in between changes where it leads.
        		            	Uri uri = Uri.parse(PisaController.getInstance().versionInfo.getStrDownloadURL());  
        		                Intent intent = new Intent(Intent.ACTION_VIEW, uri);      		                
        		                context.startActivity(intent);    			
        		            }
        		        });  
        				 
        				 alertUpdata.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
        				 {
        				            public void onClick(DialogInterface dialog, int which)
        				            {
        				            	// No records the choice in ConstValue.isCheckUpdated: true
        				            	// after a "0" prompt, false after a "1" prompt, and
        				            	// unchanged for any other flag. The flag is read again at
        				            	// click time.
        				            	if(PisaController.controller.getVersionInfo()
        				            			.getStrUpdateFlag().equals("0")){
        				            		ConstValue.isCheckUpdated=true;
        				            	}
        				            	if(PisaController.controller.getVersionInfo()
        				            			.getStrUpdateFlag().equals("1")){
        				            		ConstValue.isCheckUpdated=false;
        				            	}
        				            	
        				            	dialog.cancel();
        				            }
        				 });       				 
        				 alertUpdata.show();
        				 // MoreActivity is notified as soon as the dialog appears, not after the
        				 // user chooses. This empty message carries no what or data.
        				 MoreActivity.mHandler.obtainMessage().sendToTarget();
                        break;
                    
                    // 111 is a bare literal with no Event constant. It shows a fixed "already
                    // latest version" toast, then notifies MoreActivity the same way the update
                    // case does.
                    case 111:
                    	BaseToast.makeText(App.getAppContext(), "已经是最新版本", 1000).show();
                    	MoreActivity.mHandler.obtainMessage().sendToTarget();
                    	break;
                }
                // Runs after every message, handled or not; the base Handler.handleMessage is
                // empty, so this adds nothing to the switch.
                super.handleMessage(msg);
            }
        };
}
