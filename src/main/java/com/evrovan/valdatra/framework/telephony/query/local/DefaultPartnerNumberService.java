/*
 * Resolves partner brand details for a phone number by partner id. It tries, in order, a cache
 * keyed by normalized number, the PartnerTable database, and a partner list bundled as a JSON
 * asset that is parsed lazily into localPartnerMap. The first hit is copied into a BrandNumber.
 * onUpdate reads a downloaded JSON file through zip and crypto readers, writes every parsed item
 * into the table, and clears the number cache only when something was written. parseItemFormJson
 * turns one JSON object into a table item.
 */
package com.evrovan.valdatra.framework.telephony.query.local;

import android.text.TextUtils;

import com.evrovan.valdatra.core.database.DB;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.core.util.StreamUtil;
import com.evrovan.valdatra.core.util.JSON;
import com.evrovan.valdatra.core.util.crypto.CryptoFileReader;
import com.evrovan.valdatra.core.util.file.FileReader;
import com.evrovan.valdatra.core.util.file.PlainFileReader;
import com.evrovan.valdatra.core.util.file.ZipFileReader;
import com.evrovan.valdatra.framework.service.UpdatableServiceBase;
import com.evrovan.valdatra.framework.service.updatable.SvcInfo;
import com.evrovan.valdatra.framework.service.updatable.SvcUpdateContext;
import com.evrovan.valdatra.framework.telephony.PhoneNumber;
import com.evrovan.valdatra.framework.telephony.number.BrandNumber;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultPartnerNumberService extends UpdatableServiceBase implements IPartnerNumberService{
	//local database
	private PartnerTable mPartnerTable;
	/**
	 * Keyed by normalized phone number, not by partner id; it holds the item last resolved for
	 * that number.
	 */
	private ConcurrentHashMap<String, PartnerTable.PartnerItem> cachePartnerMap = new ConcurrentHashMap<String, PartnerTable.PartnerItem>();
	private static final String LOCAL_PARTNER_FILE = "partner.data";
	private FileReader mPartnerFileReader = new ZipFileReader(
			new CryptoFileReader(new PlainFileReader()));
	/**
	 * Keyed by partner id; filled once from the bundled asset on the first lookup the table cannot
	 * answer.
	 */
	private ConcurrentHashMap<Integer, PartnerTable.PartnerItem> localPartnerMap = new ConcurrentHashMap<Integer, PartnerTable.PartnerItem>();

	private static final String ID = "b_id";
	private static final String NAME = "b_n";
	private static final String ICON = "b_icon";
	private static final String ADS = "ads";
	private static final String PROM = "c_t";
	private static final String RATABLE = "v_c";
	private static final String SOURCE = "source";
	private static final String SLOGAN = "slogan";
	private static final String RATING_TYPE = "r_type";
	private static final String C_TYPE = "c_type";

    /**
     * Creates the partner table right away, so lookups can reach the database from the first call.
     */
    public DefaultPartnerNumberService(SvcInfo svcInfo, DB db, Map<Integer,Integer> defaultIcon){
    	super(svcInfo);
    	mPartnerTable = new PartnerTable(db, defaultIcon);
    	mPartnerTable.createTable();
    }
	
	@Override
	public BrandNumber getPartnerById(PhoneNumber pn, int id, boolean isneedIcon) {
		BrandNumber brandNumber = null;
		String cacheKey = pn.getNomalizedNumber();
		PartnerTable.PartnerItem item = cacheKey == null ? null : cachePartnerMap.get(cacheKey);
		if(item == null){
			item = mPartnerTable.getPartnerById(id);
		}
		
		if(item == null){
			item = getLocalData(id);
		}
		
		if(item!= null){
			if (cacheKey != null) {
				cachePartnerMap.put(cacheKey, item);
			}
			brandNumber = new BrandNumber(pn);
			brandNumber.setBrandID(id);
			brandNumber.setBrandName(item.getPartnerName());
			brandNumber.setBrandAD(item.getAdv());
			brandNumber.setSource(item.getSource());
			brandNumber.setSlogan(item.getPartnerProm());
			brandNumber.setBrandLogoURL(item.getLogoUrl());
			if (isneedIcon) {
				brandNumber.setBrandLogo(item.getLogo());
			}
			brandNumber.setRatable(item.isRatable());
			
		}
		
		return brandNumber;
	}
	
	@Override 
	public BrandNumber fillPicAndAddItem(BrandNumber brandNumber){
		PartnerTable.PartnerItem item = mPartnerTable.newPartnerItem(
				brandNumber.getBrandID(), brandNumber.getBrandName(),
				brandNumber.getBrandLogoURL(), brandNumber.getBrandAD(),
				brandNumber.getSlogan(), brandNumber.isRatable() ? 1 : 0,
				brandNumber.getSource(), brandNumber.getRatingType(),
				brandNumber.getCtype());

		mPartnerTable.insertOrUpdate(item, false);
		brandNumber.setBrandLogo(item.getLogo());
		return brandNumber;
	}

	
	public ArrayList<PartnerTable.PartnerItem> getAllPartner(){
		return mPartnerTable.getPartners();
	}
	
	/**
	 * The emptiness check and load share the lock so only one thread parses the asset; if the
	 * asset is missing or empty the map stays empty and loading is tried again on the next call.
	 */
	private PartnerTable.PartnerItem getLocalData(int id) {
		synchronized (this) {
			if (localPartnerMap.isEmpty()) {
				loadFromLocal();
			}
		}
		return localPartnerMap.get(id);
	}
	
	/**
	 * Reads the whole asset as one UTF-8 string; an IO failure returns without touching the map,
	 * and a duplicate id keeps the later item.
	 */
	private void loadFromLocal() {
		String value = null;
		try {
			InputStream in = ValdatraSystem.getCurrent().getAppContext().getAssets().open(LOCAL_PARTNER_FILE);
			value = mPartnerFileReader.readUTF8String(in);
			StreamUtil.close(in);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		ArrayList<PartnerTable.PartnerItem> items = getPartnerItems(value);
		for(PartnerTable.PartnerItem item:items){			
			localPartnerMap.put(item.getPartnerId(), item);		
		}
		
	}
	
	/**
	 * 解析单个品牌条目，字段如下：
	 * b_id: 品牌id
	 * b_n: 品牌名称
	 * b_icon: 品牌icon地址
	 * ads: 广告词列表，每项取 slogan
	 * c_t: 风险提示列表，每项取 slogan
	 * v_c: 可评价，1：可评价，0：不可评价
	 * source: 来源
	 * r_type: 评分类型
	 * c_type: 可选，缺省为0
	 * @throws org.json.JSONException 
	 */
	private PartnerTable.PartnerItem parseItemFormJson(JSONObject jo) throws JSONException{
		// Every field except c_type is required, and a missing one throws JSONException. Empty
		// slogans are skipped and each kept one is followed by SPLITER, so
		// [{"slogan":"A"},{"slogan":""},{"slogan":"B"}] gives "A"+SPLITER+"B"+SPLITER.
		int partnerId= jo.getInt(ID);
		String partnerName = jo.getString(NAME);
		String iconurl = jo.getString(ICON);
		JSONArray jadvs= jo.getJSONArray(ADS);
		int advlength = jadvs.length();
		StringBuilder adv = new StringBuilder();
		for(int i = 0; i < advlength; i++){
			JSONObject j = jadvs.getJSONObject(i);
			String content = j.getString(SLOGAN);
			if(!TextUtils.isEmpty(content)){
				adv.append(content);
				adv.append(PartnerTable.SPLITER);
			}
		}
		
		JSONArray jproms= jo.getJSONArray(PROM);
		int promlength = jproms.length();
		StringBuilder prom = new StringBuilder();
		for(int i = 0; i < promlength; i++){
			JSONObject j = jproms.getJSONObject(i);
			String content = j.getString(SLOGAN);
			if(!TextUtils.isEmpty(content)){
				prom.append(content);
				prom.append(PartnerTable.SPLITER);
			}
		}
		
		int ratable = jo.getInt(RATABLE);
		String source = jo.getString(SOURCE);
        int ratingType = jo.getInt(RATING_TYPE);
        int ctype = JSON.getInt(jo, C_TYPE, 0);
		return mPartnerTable.newPartnerItem(partnerId, partnerName, iconurl, adv.toString(), prom.toString(), ratable, source, ratingType, ctype);
	}
	
	/**
	 * Empty input gives an empty list; an element that fails to parse is skipped, and input that
	 * is not a JSON array also yields an empty list.
	 */
	private ArrayList<PartnerTable.PartnerItem> getPartnerItems(String json){
		ArrayList<PartnerTable.PartnerItem> items = new ArrayList<PartnerTable.PartnerItem>();
		if (TextUtils.isEmpty(json)) {
			return items;
		}
		try {
			JSONArray jos = new JSONArray(json);
			int length = jos.length();
			for (int i = 0; i < length; i++) {
				JSONObject jo;
				try {
					jo = jos.getJSONObject(i);
					PartnerTable.PartnerItem item = parseItemFormJson(jo);
					items.add(item);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return items;
	}
	
	@Override
	public boolean onUpdate(SvcUpdateContext ctx) {
		boolean result = false;
		String json = mPartnerFileReader.readUTF8String(ctx.getURI());
		result = parseResult(json);
		if (result) {
			cachePartnerMap.clear();
		}
		return result;
	}
	/**
	 * True when at least one item was parsed; each item is written with insertOrUpdate(true).
	 */
	private boolean parseResult(String json) {
		boolean result = false;
		ArrayList<PartnerTable.PartnerItem> items = getPartnerItems(json);
		for(PartnerTable.PartnerItem item:items){
			result = true;
			mPartnerTable.insertOrUpdate(item, true);
	}
		return result;
	}
	
	@Override
	public void onSvcUpgrade(int currentVersion, int updatedVersion) {

	}

	@Override
	public void onClearInitedState() {
		
	}
}
