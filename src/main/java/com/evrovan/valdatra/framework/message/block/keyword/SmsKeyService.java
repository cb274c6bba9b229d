/*
 * Loads two word lists, the SMS keys and the black keys, from bundled assets during
 * initialization. Each asset is decoded through a zip, crypto and plain reader chain, split on
 * CRLF, and stripped of empty lines. The accessors lock the instance, require checkInit to
 * succeed, and otherwise return an empty list.
 */
package com.evrovan.valdatra.framework.message.block.keyword;

import android.text.TextUtils;

import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.core.util.StreamUtil;
import com.evrovan.valdatra.core.util.crypto.CryptoFileReader;
import com.evrovan.valdatra.core.util.file.FileReader;
import com.evrovan.valdatra.core.util.file.PlainFileReader;
import com.evrovan.valdatra.core.util.file.ZipFileReader;
import com.evrovan.valdatra.framework.service.ServiceBase;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class SmsKeyService extends ServiceBase implements ISmsKey
{
	private ArrayList<String> keySet;
	//黑名单
	private ArrayList<String> blackKeyList;
	
	private static final String SMS_KEY_FILE = "smskey.data";
	private static final String SMS_BLACK_FILE = "smsblackkey.data";
	
	private FileReader mFileReader;
	
	public SmsKeyService()
	{
		keySet = new ArrayList<String>();
		blackKeyList = new ArrayList<String>();
		// The same reader chain is reused for both asset files.
		mFileReader = new ZipFileReader(new CryptoFileReader(
               	new PlainFileReader()));
	}

	@Override
	public void onInitialize() {
		// Both files are read in one try block, so a failure on the first one means the black list
		// is never read. The exception is printed and each list keeps whatever was added before
		// the failure.
		try
		{
			InputStream in = ValdatraSystem.getCurrent().getAppContext().getAssets().open(SMS_KEY_FILE);
			String content = mFileReader.readUTF8String(in);
			StreamUtil.close(in);
			// 分割字符串并存放到数组中
			String[] keyArray = content.split("\r\n");
			for (String key : keyArray) 
			{
				if (!TextUtils.isEmpty(key)) {
					keySet.add(key);
				}
			}
			InputStream inb = ValdatraSystem.getCurrent().getAppContext().getAssets().open(SMS_BLACK_FILE);
			String blackstr = mFileReader.readUTF8String(inb);
			StreamUtil.close(inb);
			String[] blackArr = blackstr.split("\r\n");
			for (String b : blackArr) 
			{
				if (!TextUtils.isEmpty(b)) 
				{
					blackKeyList.add(b);
				}
			}
		} catch (Exception e) {
           e.printStackTrace();
		}
	}

	@Override
	public void onClearInitedState() {
		
	}

	/**
	 * Returns a read-only view of the live list rather than a copy.
	 */
	@Override
	public Collection<String> getKeys() {
		synchronized (this) 
		{
			if (!checkInit()) 
			{
				return new ArrayList<String>();
			}
			return Collections.unmodifiableCollection(keySet == null ? new ArrayList<String>()
					: keySet);
		}
	}

	/**
	 * Works like getKeys but for the black list, with the same empty fallback when initialization
	 * has not succeeded.
	 */
	@Override
	public Collection<String> getBlackKeys() {
		synchronized (this) 
		{
			if (!checkInit()) 
			{
				return new ArrayList<String>();
			}
			return Collections.unmodifiableCollection(blackKeyList == null ? new ArrayList<String>()
					: blackKeyList);
		}
	}

}
