/*
 * Maps phone numbers to an official site address and a tag, read from a line file that is either
 * bundled in the app assets or a downloaded copy under the data root directory. onInitialize picks
 * the source by comparing the updated version with the default version and fills mDBMap. query
 * reads the map under the object's lock after checkInitAndUpgrade succeeds. onUpdate moves a
 * downloaded file into place and marks the service uninitialised. onSvcUpgrade deletes a
 * downloaded file whose version is not newer than the bundled one.
 */
package com.evrovan.valdatra.framework.telephony.query;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.core.util.StreamUtil;
import com.evrovan.valdatra.core.util.crypto.CryptoFileReader;
import com.evrovan.valdatra.core.util.file.FileReader;
import com.evrovan.valdatra.core.util.file.FileUtil;
import com.evrovan.valdatra.core.util.file.LinesParser;
import com.evrovan.valdatra.core.util.file.Path;
import com.evrovan.valdatra.core.util.file.PlainFileReader;
import com.evrovan.valdatra.core.util.file.ZipFileReader;
import com.evrovan.valdatra.framework.pingback.IPingbackService;
import com.evrovan.valdatra.framework.service.UpdatableServiceBase;
import com.evrovan.valdatra.framework.service.updatable.SvcInfo;
import com.evrovan.valdatra.framework.service.updatable.SvcUpdateContext;
import com.evrovan.valdatra.framework.telephony.PhoneNumber;
import com.evrovan.valdatra.framework.telephony.number.OfficialNumber;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class OfficialNumberService extends UpdatableServiceBase implements IOfficialNumberService {
	
	private static final String OFFICAL_NUMBER_FILE = "official_tel.data";
	
	/**
	 * Keyed by the phone token (column 1); the pair holds the site address (column 0) as first and
	 * the tag (column 2) as second, and that is the order OfficialNumber receives them in.
	 */
	private Map<String, Pair<String, String>> mDBMap = new HashMap<String, Pair<String,String>>();
	
	private Context mContext;
	
	/**
	 * Decodes the data file for LinesParser by stacking a zip reader over a crypto reader over a
	 * plain reader.
	 */
	private FileReader mFileReader = new ZipFileReader(new CryptoFileReader(new PlainFileReader()));
	
	public OfficialNumberService(SvcInfo defaultSvcInfo){
		super(defaultSvcInfo);
	}
	
	public void setContext(Context cxt){
		this.mContext = cxt;
	}
	
	@Override
	public OfficialNumber query(PhoneNumber pn){
		String normedNumer = pn.getNomalizedNumber();
		if (TextUtils.isEmpty(normedNumer)) {
			return null;
		}

		String localNumber = pn.getLocalNumber();
		Pair<String, String> tagPair;
		// onUpdate takes the same monitor, so a lookup never runs while a rename and uninit are in
		// progress.
		synchronized (this) {
			if(!checkInitAndUpgrade()){
				return null  ;
			}
			tagPair = mDBMap.get(normedNumer);
			if (tagPair == null) {
				if (!TextUtils.isEmpty(localNumber)) {
					if (!normedNumer.equals(localNumber)) {
						tagPair = mDBMap.get(localNumber);
					}
				}
			}
		}

		return tagPair == null ? null : new OfficialNumber(pn, tagPair.first, tagPair.second);
	}
	
	/**
	 * Fills mDBMap without taking the lock; a phone number that appears twice keeps the last
	 * line's values, and a null stream adds nothing.
	 */
	private void loadDataNonLock(InputStream stream){
		if(stream != null){
			//分解格式如下：官网地址，电话，标签
			new LinesParser(3).parseUTF8Stream(stream, mFileReader, new LinesParser.OnNewLineListener() {
				@Override
				public void onNewLine(String[] tokens) {
					mDBMap.put(tokens[1], new Pair<String, String>(tokens[0], tokens[2]));
				}
			});
			StreamUtil.close(stream);
		}
	}

	@Override
	public void onInitialize() {
		super.onInitialize();
		SvcInfo updatedSvcInfo = getUpdatedInfo();
		boolean isDefault = false;
		// The bundled asset wins when nothing was downloaded or the download is not newer, e.g.
		// default version 5 and updated version 5 load the asset.
		if(updatedSvcInfo == null || updatedSvcInfo.getVersionNumber() <= getDefaultInfo().getVersionNumber()){
			isDefault = true;
		}
		if(isDefault){
			try {
				loadDataNonLock(ValdatraSystem.getCurrent().getAppContext().getAssets().open(OFFICAL_NUMBER_FILE));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			String OfficalNumberFilePath = getUpdatedFilePath();
			loadDataNonLock(StreamUtil.rawInputStreamForFile(OfficalNumberFilePath));
		}
		
	}

	private String getUpdatedFilePath(){
		return Path.appendedString(ValdatraSystem.getCurrent().getDataRootDirectory(), OFFICAL_NUMBER_FILE);
	}
	@Override
	public boolean onUpdate(SvcUpdateContext ctx) {
		boolean result = false;
		synchronized (this) {

			if (FileUtil.renameFile(ctx.getURI(), getUpdatedFilePath())) {
				setUnInited();
				ValdatraSystem.getCurrent()
						.getService(IPingbackService.class)
						.increamentPingBackCount("UN");
				result = true;
			}
		}
		
		return result;
	}

	@Override
	public void onClearInitedState() {
		mDBMap.clear();
	}

	@Override
	public void onSvcUpgrade(int current, int previous) {
		SvcInfo updatedSvcInfo = getUpdatedInfo();
		if(updatedSvcInfo == null || updatedSvcInfo.getVersionNumber() <= getDefaultInfo().getVersionNumber()){	
			FileUtil.deleteFile(getUpdatedFilePath());
			if(updatedSvcInfo != null){
				deleteUpdatedInfo();
			}
		}
	}
	
	

}
