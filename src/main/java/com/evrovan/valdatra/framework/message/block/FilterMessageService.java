/*
 * Decides whether an incoming SMS is spam and records a reason code in mInfo, which getBlockType
 * reads back. Checks run in a fixed order and the first decisive one returns: permit list, block
 * list, the block switch, contacts, the two SMSBLOCKINFO lists, then weighted scoring. Scoring
 * adds a symbol-density weight to the keyword and contact filter weights and blocks once the total
 * reaches 100. A black client-number entry blocks anything scoring lets through. Because mInfo is
 * held per instance, getBlockType reflects the most recent call.
 */
package com.evrovan.valdatra.framework.message.block;

import com.evrovan.valdatra.core.setting.ISettingService;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.framework.blacklist.IBlackListService;
import com.evrovan.valdatra.framework.message.SystemSmsStatusManager;
import com.evrovan.valdatra.framework.message.block.keyword.KeywordHelper;
import com.evrovan.valdatra.framework.telephony.IContactService;
import com.evrovan.valdatra.framework.telephony.IPhoneNumberParser;
import com.evrovan.valdatra.framework.telephony.PhoneNumber;

import java.util.ArrayList;
import java.util.Iterator;

public class FilterMessageService {
    private static final int SPECIAL_SYMBOL_WEIGHT = 50;
    private static final double SPECIAL_SYMBOL_SMS = 0.3;

    public static final int WEIGHT_THRESHOLD = 100;
    private IBlackListService blackService;
    /**
     * Handed to KeywordFilter; registeNormalNumberAction appends to this list.
     */
    private ArrayList<NormalNumberAction> normalNumberActions = new ArrayList<NormalNumberAction>();
    // 当前过滤规则的相关信息
    private int mInfo;

    private ArrayList<MessageFilter> filters = new ArrayList<MessageFilter>();

    public FilterMessageService(IBlackListService blackSvc,
            IPhoneNumberParser parser, RegexService regexSvc) {
        blackService = blackSvc;

        mInfo = 0;

        // Order matters: keyword scoring runs before contact scoring, and whichever filter pushes
        // the total to 100 supplies the reason code.
        filters.add(new KeywordFilter(regexSvc, parser, normalNumberActions));
        filters.add(new ContactFilter());
    }

    public void registeNormalNumberAction(NormalNumberAction normalAction) {
        normalNumberActions.add(normalAction);
    }

    public MessageInfo isSpamMessage(PhoneNumber phoneNumber, String body,
            int msg_type) {
    	int pingbackFlag = 0;
        String sender = phoneNumber.getNomalizedNumber();

        IBlackListService bs = ValdatraSystem.getCurrent()
				.getService(IBlackListService.class);
        // The permit check uses the service registered with ValdatraSystem, while doHit below uses
        // the one given to the constructor.
        if (bs.isPermit(phoneNumber, 2)) {
            mInfo = 10;
            pingbackFlag = pingbackFlag|1;
            return new MessageInfo(false, pingbackFlag, mInfo);
        }
        if (blackService.doHit(phoneNumber, 2)) {
            mInfo = 1;
            return new MessageInfo(true, pingbackFlag, mInfo);
        }
        if (!getBlockSwitch()) {
            mInfo = 19;
            return new MessageInfo(false, pingbackFlag, mInfo);
        }
        if (isInContact(phoneNumber)) {
            mInfo = 2;
            // Bit 0x100 is set only when SystemSmsStatusManager.unauthorized() returns false.
            if (!SystemSmsStatusManager.unauthorized()) {
                pingbackFlag = pingbackFlag|0x100;
            }
            return new MessageInfo(false, pingbackFlag, mInfo);
        }
        // Bit 4 marks that the message got past the permit, block, switch and contact checks.
        pingbackFlag = pingbackFlag|4;
        if (SMSBLOCKINFO.isBlock2(sender)) {
            mInfo = 12;
            return new MessageInfo(true, pingbackFlag, mInfo);
        }
        if (SMSBLOCKINFO.isPermit2(sender)) {
            mInfo = 18;
            return new MessageInfo(false, pingbackFlag, mInfo);
        }
        return isSpam(sender, body, msg_type,pingbackFlag);
    }

    private MessageInfo isSpam(String sender, String oribody, int msg_type,int pingbackFlag) {
    	Iterator<MessageFilter> itor = filters.iterator();
        String body = formatMessage(oribody);
        int reWeight = getSymbleWeight(body,oribody);//特殊符号的权重
        // Bit 2 records that the symbol-density weight applied.
        if(reWeight == SPECIAL_SYMBOL_WEIGHT){
        	pingbackFlag = pingbackFlag | 2;
        }
        while (itor.hasNext()) {
        	MessageFilter filter = itor.next();
            MessageFilerDict fd = filter.getWeight(sender, body, oribody,msg_type);
            pingbackFlag = pingbackFlag | fd.getPingbackFlag();
            // A negative weight from any filter ends scoring as not spam, even if weight has
            // already been counted.
            if (fd.getWeight() < 0) {
                mInfo = fd.getInfo();
                return new MessageInfo(false, pingbackFlag, mInfo);
            }
            reWeight += fd.getWeight();
            // For example, a symbol weight of 50 plus a contact weight of 50 reaches 100 and
            // blocks with the contact filter's info 6. A lookalike digit run alone gives 255 and
            // blocks with info 17.
            if (reWeight >= WEIGHT_THRESHOLD) {
                mInfo = fd.getInfo();
                return new MessageInfo(true, pingbackFlag, mInfo);
            }
        }
        // Consulted only when scoring stays below the threshold.
        if (isBlackNumber(sender)) {
            mInfo = 13;
            return new MessageInfo(true, pingbackFlag, mInfo);
        }
        mInfo = 0;
        return new MessageInfo(false, pingbackFlag, mInfo);
    }

    /**
     * 特殊符号占比过高时的权重
     */
    private int getSymbleWeight(String body,String oribody) {
        // Fraction of characters removed by formatting; 0.3 or more yields 50. An empty text gives
        // NaN, which fails the test and yields 0.
        double bodyPercent=((double)(oribody.length()-body.length()))/oribody.length();
        if(bodyPercent>=SPECIAL_SYMBOL_SMS)
            return SPECIAL_SYMBOL_WEIGHT;
        return 0;
    }
    private boolean isBlackNumber(String number) {
        IClientNumberService ns = ValdatraSystem.getCurrent()
				.getService(IClientNumberService.class);
        return ns.isBlackNumber(number);
    }

    private boolean isInContact(PhoneNumber number) {
        IContactService cs = ValdatraSystem.getCurrent()
                .getService(IContactService.class);
        return cs.isInContact(number);
    }

    public int getBlockType() {
        return mInfo;
    }

    private static boolean getBlockSwitch() {
        ISettingService ss = ValdatraSystem
                .getCurrent().getService(ISettingService.class);
        // true is the fallback value passed in for when the setting returns no stored value.
        return ss.getBoolean("smsreceiver_block_switch", true);
    }

    public String formatMessage(String oribody) {
		return KeywordHelper.formateBody(oribody);
	}
}
