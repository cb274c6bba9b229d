/*
 * Decides whether an SMS is blocked or permitted, and returns a MessageFilerDict holding a weight,
 * a reason code and pingback bits. getWeight runs a fixed chain of checks: user keywords, active
 * contacts, text with no Chinese, RegexService rules, white numbers, white keywords and a minimum
 * length. Only when all of these miss does it score the text against KeywordHelper categories.
 */
package com.evrovan.valdatra.framework.message.block;

import android.util.SparseIntArray;

import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.framework.message.ActiveContactService;
import com.evrovan.valdatra.framework.message.StringUtil;
import com.evrovan.valdatra.framework.message.block.keyword.IKeywordService;
import com.evrovan.valdatra.framework.message.block.keyword.KeywordHelper;
import com.evrovan.valdatra.framework.telephony.IPhoneNumberParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class KeywordFilter implements MessageFilter{
	public static class SmsNotifyItem {
		public String phone;
		public String sender;
	}

	private ArrayList<NormalNumberAction> actions;

	/**
	 * Key in the category map whose value is added to the others, not compared with them.
	 */
	private static final int GENERAL = 0;

	private ActiveContactService activityService;

	private RegexService regexService;
	
	private IClientNumberService getClientNumberService() {
		return (ValdatraSystem.getCurrent().getService(IClientNumberService.class));
	}

	private IKeywordService getKeyWordService() {
		return (ValdatraSystem.getCurrent().getService(IKeywordService.class));
	}
	public KeywordFilter(RegexService regexService ,IPhoneNumberParser phoneParser,ArrayList<NormalNumberAction> _actions) {
		this.regexService = regexService;
		actions = _actions;
		activityService=new ActiveContactService(phoneParser);
	}
	/**
	 * The first check that fires decides the result, so the order matters: a user keyword blocks
	 * even an active contact. Weight 255 blocks, SMSBLOCKINFO.PERMIT permits, the reason codes
	 * match SMSBLOCKINFO constants, and each deciding check sets its own pingback bit.
	 */
	@Override
	public MessageFilerDict getWeight(String sender, String body,String oriBody,int msg_type) {
		MessageFilerDict filterDict=null;
		int pingbackFlag=0;
		if (hitUserDef(body,oriBody)) 
				filterDict = new MessageFilerDict(255, 4,pingbackFlag);
		else if(activityService.isInActiveContact(sender)){		
			pingbackFlag |= 0x10;
			filterDict = new MessageFilerDict(SMSBLOCKINFO.PERMIT, 11,pingbackFlag);
		}
		else if (hasNoChinese(body)) 
			filterDict = new MessageFilerDict(SMSBLOCKINFO.PERMIT, 14,pingbackFlag);
		else {
				RegexService.RegexItem hittedRegex = regexService.getHittedRegex(body.trim(), oriBody.trim());
				if (hittedRegex != null) {
					if (hittedRegex.isBlack()) {
						pingbackFlag |= 0x40;
						filterDict = new MessageFilerDict(255, 16,pingbackFlag);
					} else {
						pingbackFlag |= 0x20;
						filterDict = new MessageFilerDict(SMSBLOCKINFO.PERMIT, 15,pingbackFlag);
					}
				} 
				else {
						// Reached only when no regex matched, so the actions in isWhiteNumber run
						// only for these messages.
						if(this.isWhiteNumber(sender, body)){
							pingbackFlag |= 0x08;
							filterDict = new MessageFilerDict(SMSBLOCKINFO.PERMIT, 3,pingbackFlag);
						}
						else if (hitWhite(body,oriBody)){
							pingbackFlag |= 0x80;
							filterDict = new MessageFilerDict(SMSBLOCKINFO.PERMIT, 5,pingbackFlag);
						}	
						else {
							if (isOutRange(oriBody, msg_type)){
								filterDict = new MessageFilerDict(SMSBLOCKINFO.PERMIT, 9,pingbackFlag);
							}
							else
								filterDict = hitDefaultKey(body.toLowerCase(),oriBody.toLowerCase());
						}
					}
			  }
		return filterDict;
	}
    /**
     * When the number is not white, every action receives the sender and body before false is
     * returned.
     */
    private boolean isWhiteNumber(String phone,String body){
    	boolean _isWhiteNumber=getClientNumberService().isWhiteNumber(phone);
    	if(!_isWhiteNumber){
			for (NormalNumberAction action : actions)
				action.action(phone, body);
    	}
    	return _isWhiteNumber;
    }
	private boolean hitUserDef(String body,String oriBody) {
		return hitOneWord(body, oriBody, getKeyWordService().getUserList());
	}

	/**
	 * An empty body counts as having no Chinese, so it is permitted with reason 14.
	 */
	public static boolean hasNoChinese(String body) {
		char[] bodyTemp = body.toCharArray();
		final int nLength = bodyTemp.length;
		for (int i = 0; i < nLength; i++) {
			final StringUtil.CharType res = StringUtil.checkType(bodyTemp[i]);
			if (res == StringUtil.CharType.CHINESE) {
				return false;
			}
		}
		return true;
	}

	private boolean hitWhite(String body,String oriBody) {
		return hitOneWord(body, oriBody, getKeyWordService().getWhiteList());
	}

	/**
	 * Blank keys are skipped because contains("") is true for every string. A null or empty list
	 * never matches.
	 */
	private boolean hitOneWord(String body, String oriBody,
			Collection<String> list) {
		if (list == null || list.size() <= 0)
			return false;
		Iterator<String> iter = list.iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			key=key.trim();
			if (key.equals(""))
				continue;
			if (body.contains(key) || oriBody.contains(key))
				return true;
		}
		return false;
	}


	/**
	 * With MIN at 15, a 14-character original text is permitted with reason 9, while a
	 * 15-character one goes on to keyword scoring.
	 */
	private boolean isOutRange(String body, int msg_type) {
			int MIN=15;
			return body.length() < MIN;
	}

	private MessageFilerDict hitDefaultKey(String formatedBody,String oriBody) {
		SparseIntArray res = KeywordHelper.getCateMap(
				new String[] { formatedBody, oriBody }, false);
		int weight = getMaxWeight(res);
		return new MessageFilerDict(weight, 6,0);
	}

	/**
	 * Returns the largest non-general category value plus the value of the GENERAL entry. For
	 * example, categories 2 to 30 and 5 to 50 with no GENERAL key give 50, and an empty map gives
	 * 0.
	 */
	private int getMaxWeight(SparseIntArray res) {
		int max = 0;
		int generalValue = 0;
		int nLength = res.size();
		for (int i = 0; i < nLength; i++) {
			if (res.keyAt(i) == GENERAL) {
				generalValue = res.get(i);
				continue;
			}
			int value = res.get(res.keyAt(i));
			if (value > max) {
				max = value;
			}
		}
		return max + generalValue;
	}
}
