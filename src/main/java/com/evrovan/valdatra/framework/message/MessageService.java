/*
 * Decodes incoming SMS broadcast intents into SmsMessage arrays, reads the newest unread MMS, and
 * hands spam checks, block type and formatting to FilterMessageService. The path depends on the
 * mode argument. With no mode on a single-SIM phone, the public SmsMessage.createFromPdu is used.
 * With no mode on a dual-SIM phone, a GSM decode is tried and then a CDMA decode. With a mode,
 * only that decoder runs. The non-public decoders are reached through reflection and wrapped in a
 * public SmsMessage. The isSingle field is written by the mode-selection methods before
 * getMessagesFromIntentBySys reads it, so that order must hold.
 */
package com.evrovan.valdatra.framework.message;

import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.framework.message.block.FilterMessageService;
import com.evrovan.valdatra.framework.message.block.MessageInfo;
import com.evrovan.valdatra.framework.message.util.MmsUtil;
import com.evrovan.valdatra.framework.telephony.PhoneNumber;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MessageService implements IMessageService {
	
	private FilterMessageService messageFilter;
	
	private static final String SMSMESSAGE_CLASS = "android.telephony.SmsMessage";
	
	private static final String SMS_BASE = "com.android.internal.telephony.SmsMessageBase";
	
	private static final String GSM_MESSAGE_CLASS = "com.android.internal.telephony.gsm.SmsMessage";
	
	private static final String CDMA_MESSAGE_CLASS = "com.android.internal.telephony.cdma.SmsMessage";
		
	private static final String GSM_MODE = "GSM";
	
	private static final String CDMA_MODE = "CDMA";
	
	private static final String CREATE_FROM_PDU_METHOD = "createFromPdu";

	/**
	 * Chooses the decoder used by getMessagesFromIntentBySys. True means the public platform
	 * decoder; false means reflection with the given mode.
	 */
	private boolean isSingle;
	
	public MessageService(Context ctx, FilterMessageService service) {
		super();
		this.messageFilter = service;
	}

	@Override
	public MessageItem getSmsItemFromIntent(Intent intent, String mode) {
		return null;
	}

	@Override
	public MessageInfo isSpamMessage(PhoneNumber phoneNumber, String body,int msgType) {
		// The filter is skipped only when both the number and the body are empty; either one alone
		// still goes to the filter. phoneNumber itself is dereferenced, so it must not be null.
		if(TextUtils.isEmpty(phoneNumber.getNomalizedNumber()) && TextUtils.isEmpty(body)) {
			return new MessageInfo(false, 0, 0);
		}
		if (messageFilter == null) {
			return new MessageInfo(false, 0, 0);
		}

		return messageFilter.isSpamMessage(phoneNumber, body, msgType);
	}

	@Override
	public int getBlockType() {
		return messageFilter.getBlockType();
	}

	@Override
	public MessageItem getLatestMms() {
		MessageItem mmsItem = null;
		// -1 means there is no unread MMS, and the method returns null.
		int newestUnreadMMSID = MmsUtil.getInstance().getNewestUnreadMMSID();
		if (newestUnreadMMSID != -1) {
            // The MMS is marked read before its content is fetched. One with no subject and no
            // body is still marked read, yet the method returns null.
            MmsUtil.getInstance().setMMSReadAlready(newestUnreadMMSID);

            String subject = MmsUtil.getInstance().getSubject(newestUnreadMMSID);
            String body = MmsUtil.getInstance().getBody(newestUnreadMMSID);
            StringBuilder sb = new StringBuilder();
            // The subject and body are joined with no separator, so "Hi" and "there" give
            // "Hithere".
            if (!(TextUtils.isEmpty(subject) && TextUtils.isEmpty(body))) {
            	if (!TextUtils.isEmpty(subject)) {
                    sb.append(subject);
                }

                if (!TextUtils.isEmpty(body)) {
                    sb.append(body);
                }
                String sender = MmsUtil.getInstance().getSender(newestUnreadMMSID);
                
                // The timestamp is the time of reading, not the MMS's own date, and the SIM index
                // is always 0.
                mmsItem = new MessageItem(sender, sb.toString(),
                        System.currentTimeMillis(), newestUnreadMMSID, 0);
            }
		}
		return mmsItem;
	}
	
	private SmsMessage[] getSmsMessage(Intent intent ,String simMode){
        SmsMessage[] messages = null;
        // TextUtils.isEmpty treats both null and "" as "no mode given".
        if (TextUtils.isEmpty(simMode)) {
        	if (ValdatraSystem.getCurrent().getSysInfo().isDualCard()) {
        		messages = getSingleMaybeMessagesFromIntentBySys(intent);
        	}else {
			    isSingle = true;
			    messages = getMessagesFromIntentBySys(intent,simMode);
			}
		}else {
			isSingle = false;
			messages = getMessagesFromIntentBySys(intent,simMode);
		}
		return messages;
	}
	
    private final SmsMessage[] getMessagesFromIntentBySys(Intent intent,String simMode) {
        try {
            // The "pdus" extra is expected to be an array of byte arrays. A missing extra or a
            // wrong element type throws, and the catch block turns that into a null result.
            Object[] messages = (Object[]) intent.getSerializableExtra("pdus");
            byte[][] pduObjs = new byte[messages.length][];
            
            for (int i = 0; i < messages.length; i++) {
                pduObjs[i] = (byte[]) messages[i];
            }
            
            byte[][] pdus = new byte[pduObjs.length][];
            int pduCount = pdus.length;
            SmsMessage[] msgs = new SmsMessage[pduCount];
            
            for (int i = 0; i < pduCount; i++) {
                pdus[i] = pduObjs[i];
                if(isSingle) {  
                	msgs[i] = SmsMessage.createFromPdu(pdus[i]);
                } else {
                	// An element can be null if reflective decoding of that PDU failed.
                	msgs[i] = createFromPdu(pdus[i],simMode);
                }
            }
            
            return msgs;
        } catch (Exception e) {
            e.printStackTrace();
            try {
				return null;
			} catch (Exception e2) {
				e2.printStackTrace();
			}
            
        }
        
        return null;
    }//getMessagesFromIntentBySys
    
    private boolean isAvailableMessage(SmsMessage[] msgs) {
    	boolean available = false;
		if (msgs == null) return available;
    	int length = msgs.length;
    	int n = 0;
    	// 取出第一条非null的msg
		for (;n < length;++n) {
			if (msgs[n] != null) {
				break;
			}
		}
		// 如果全为null,则返回false
		if (n == length) return available;
		
		String destNumString = msgs[n].getOriginatingAddress();
		if (!TextUtils.isEmpty(destNumString)) {
			available = true;
		}
		return available;
    }
	
    /**
     * 双卡手机，不指定卡类型时，先GSM再CDMA尝试获取msgs
     */
    private SmsMessage[] getSingleMaybeMessagesFromIntentBySys(Intent intent){
    	isSingle = false;
    	// GSM is tried before CDMA. If neither result passes isAvailableMessage, the CDMA result
    	// from the last pass is returned as it is, possibly null.
    	String[] strings = new String[]{GSM_MODE,CDMA_MODE};
    	SmsMessage[] msgs = null;
    	for (String msgMode:strings) {
			msgs = getMessagesFromIntentBySys(intent, msgMode);
			
			if (isAvailableMessage(msgs)) {
				break;
			}
		}
    	
		return msgs;
    }
    
    private SmsMessage createFromPdu(byte[] pdu,String simMode) {
    	SmsMessage createFromPdusBase = null;
    	   	
    	try {
    		// Any mode other than exactly "CDMA" selects the GSM decoder.
    		if (simMode.equals(CDMA_MODE)) {
    			createFromPdusBase =  createFromPdusBase(CDMA_MESSAGE_CLASS, pdu);			
    		}else {
    			createFromPdusBase = createFromPdusBase(GSM_MESSAGE_CLASS, pdu);
    		}    		
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	return createFromPdusBase;
    }
    
    private  SmsMessage createFromPdusBase(String messageClass,byte[] pdu) 
    		throws ClassNotFoundException, SecurityException, NoSuchMethodException, 
    		IllegalArgumentException, IllegalAccessException, InvocationTargetException, 
    		InstantiationException, NoSuchFieldException{
	    
		Class<?> smsClass = Class.forName(SMSMESSAGE_CLASS);
		Class<?> smsMessageClass = Class.forName(messageClass);
		Class<?> smsBaseClass = Class.forName(SMS_BASE);
		// createFromPdu is static, so invoke ignores the receiver argument passed in the next
		// line.
		Method method = smsMessageClass.getDeclaredMethod(CREATE_FROM_PDU_METHOD, new Class[]{byte[].class});
		Object smsMessageBase = method.invoke(smsMessageClass, new Object[]{pdu});
		if (smsMessageBase == null) {
			return null;
		}
		// SmsMessage's constructor taking the internal base class is not public, so setAccessible
		// is needed before newInstance.
		Constructor<?> constructor = smsClass.getDeclaredConstructor(smsBaseClass);
		constructor.setAccessible(true);
		Object smsMessage = constructor.newInstance(smsMessageBase);
		return (SmsMessage) smsMessage;
	}

	@Override
	public SmsMessage[] getSmsMessagesFromIntent(Intent intent,String simMode){
		return getSmsMessage(intent, simMode);
	}

	@Override
	public String formatMessage(String body) {
		return messageFilter.formatMessage(body);
	}
}
