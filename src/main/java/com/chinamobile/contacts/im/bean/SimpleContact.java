/*
 * Models a contact entry used in lists and search results. It carries type constants, search-match
 * state, highlight positions, an owned list of PhoneKind numbers, and a JSON form. fill copies the
 * shared and search fields from another SimpleContact. toJsonString writes raw id, name, type and
 * the number list, and parser reads those same keys back, rebuilding pinyin from the name.
 */
package com.chinamobile.contacts.im.bean;

import com.chinamobile.icloud.im.sync.model.PhoneKind;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimpleContact extends SearchedContact {

    public static final int TYPE_CALL_FAV = -1;
    // 通话记录
    public static final int TYPE_CALL_LOG = -2;
    // 联系人
    public static final int TYPE_DEFAULT = 0;
    // 收藏联系人
    public static final  int TYPE_STARRED = 2;
    // 企业通信录
    public static final  int TYPE_COM = 1;
    // 默认名称
    public static final String DEFAULT_NAME = "未命名";
    public static final String ACCOUNT_SIM_CONTACT = "ACCOUNT_SIM_CONTACT";
    public static final String ACCOUNT_MOBILE_CONTACT = "ACCOUNT_MOBILE_CONTACT";


    /**
     * Values stored through setSearchType to record which field a search hit.
     */
    public static final  int SEARCH_TYPE_NAME = 1;
    public static final  int SEARCH_TYPE_PINYIN = 2;
    public static final  int SEARCH_TYPE_NUMBER = 3;

    // 高级搜索值
    public static final int SORT_ADVANCED_NAME = 0;
    public static final int SORT_ADVANCED_NUMBER = 1;
    public static final int SORT_ADVANCED_NOTE = 2;
    public static final int SORT_ADVANCED_COMPANY = 3;
    public static final int SORT_ADVANCED_NICK_NAME = 4;

    private int contactType;
    // 是否显示index
    private boolean isShowIndexKey = false;
    // 搜索匹配位置
    private List<Integer> hightLighter = new ArrayList<Integer>();
    // 名字匹配
    private int nameMatchId = -1;
    // sim卡槽
    private int simSlot;
    // showTop 置前
    private boolean isShowTop = false;

    /**
     * Starts at 0, which equals SORT_ADVANCED_NAME.
     */
    private int sortAdvanced = 0;

    public int getContactType() {
        return contactType;
    }

    public int getSimSlot() {
        return simSlot;
    }

    public void setSimSlot(int simSlot) {
        this.simSlot = simSlot;
    }

    public void setContactType(int contactType) {
        this.contactType = contactType;
    }

    private int counts;
    public int getCounts() {
        return counts;
    }

    public void setCounts(int counts) {
        this.counts = counts;
    }



    public void setShowIndexKey(boolean isShowIndexKey) {
        this.isShowIndexKey = isShowIndexKey;
    }

    public boolean isShowIndexKey() {
        return isShowIndexKey;
    }

    private String mAccountType;

    public void setAccountType(String accountType) {
        mAccountType = accountType;
    }

    public String getAccountType() {
        return mAccountType;
    }

    /**
     * Final and owned by this object. The setters refill it in place and never replace it.
     */
    private final List<PhoneKind> mAddressList = new ArrayList<PhoneKind>();
    public void addAddress(PhoneKind address) {
        mAddressList.add(address);
    }

    public void resetAddress(PhoneKind address) {
        mAddressList.clear();
        mAddressList.add(address);
    }

    /**
     * Returns null for an index past the end instead of throwing. A negative index still throws
     * from ArrayList.get.
     */
    public PhoneKind getAddress(int index) {
        return index < mAddressList.size() ? mAddressList.get(index) : null;
    }

    public int getAddressCount() {
        return mAddressList.size();
    }

    /**
     * Copies the given elements rather than keeping the caller's list. The list passed in must not
     * be null.
     */
    public void setAddressList(List<PhoneKind> addressList) {
        mAddressList.clear();
        mAddressList.addAll(addressList);
    }

    public List<PhoneKind> getAddressList() {
        // Returns the live list, so changes made by a caller change this contact.
        return mAddressList;
    }

    public boolean isHasAddress() {
        return getAddressCount() > 0;
    }

    /**
     * Not copied: contact type, counts, date, number type, SIM slot, show-top, sort value, name
     * match id and highlight positions, so these keep their current values. The address list is
     * copied element by element into this object's own list.
     */
    public void fill(SimpleContact contact) {
        setPinyin(contact.getPinyin());
        setFirstMatch(contact.isFirstMatch());
        setNumberMatchId(contact.getNumberMatchId());
        setSimplePinyinMatchIndex(contact.getSimplePinyinMatchIndex());
        setStartIndex(contact.getStartIndex());
        setId(contact.getId());
        setRawId(contact.getRawId());
        setName(contact.getName());
        setPinyin(contact.getPinyin());
        setAddressList(contact.getAddressList());
        setShowIndexKey(contact.isShowIndexKey());
        setAccountType(contact.getAccountType());
        setPinyinMatchId(contact.getPinyinMatchId());
        setNumberMatchId(contact.getNumberMatchId());
        this.setNumber(contact.getNumber());
        this.setSearchType(contact.getSearchType());
        firstCharactorCounts = contact.firstCharactorCounts;
        setStarred(contact.getStarred());
    }

    public void appendWeightLight(int id) {
        // Records one matched position, which getWeightLight returns and resetMatchedIndex clears.
        hightLighter.add(new Integer(id));
    }

    public void cleanWeightLight() {
        hightLighter.clear();
    }

    public List<Integer> getWeightLight() {
        return hightLighter;
    }

    public int getNameMatchId() {
        return nameMatchId;
    }

    public void setNameMatchId(int nameMatchId) {
        this.nameMatchId = nameMatchId;
    }

    @Override
    public void resetMatchedIndex() {
        // Also clears the highlight positions, so a new search starts with no leftover marks.
        super.resetMatchedIndex();
        cleanWeightLight();
    }

    private int isStarred;

    public void setStarred(int starred) {
        isStarred = starred;
    }

    public int getStarred() {
        return isStarred;
    }

    private long date;

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
    private int numberType;
    public int getNumberType() {
        return numberType;
    }

    public void setNumberType(int numberType) {
        this.numberType = numberType;
    }

    /**
     * Produces an object with "rawid", "name", "type" and an "address" array of {type, value}
     * entries. If a JSONException occurs, whatever was added so far is still returned.
     */
    public String toJsonString(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("rawid",getRawId());
            jsonObject.put("name",getName());
            jsonObject.put("type",getContactType());

            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < getAddressCount(); i++) {
                JSONObject object = new JSONObject();
                object.put("type",getAddress(i).getType());
                object.put("value",getAddress(i).getValue());
                jsonArray.put(object);
            }
            jsonObject.put("address",jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Reads the keys toJsonString writes, in any order. Unknown keys are ignored, and a key that
     * is absent leaves the default value.
     */
    public static SimpleContact parser(JSONObject jsonObject){

        SimpleContact contact = new SimpleContact();

        try {
            Iterator<String> keyIter = jsonObject.keys();
            while (keyIter.hasNext()) {
                String key = keyIter.next();
                if (key.equals("rawid")) {
                    contact.setRawId(jsonObject.optInt(key));
                } else if(key.equals("name")){

                    contact.setName(jsonObject.optString(key));
                    // Pinyin is rebuilt from the name, because the JSON form doesn't store it.
                    contact.setPinyin(com.chinamobile.contacts.im.bean.PinYin.buildPinYin(contact.getName()));
                } else if(key.equals("type")){
                    contact.setContactType(jsonObject.optInt(key));
                }
                else if (key.equals("address")) {

                    List<PhoneKind> addressList = new ArrayList<PhoneKind>();

                    // Re-parses the value as text, so an "address" given as a JSON string holding
                    // an array is also accepted.
                    JSONArray jsonArray = new JSONArray(jsonObject.optString(key));
                    for(int i = 0; i < jsonArray.length(); i++){
                        PhoneKind phoneKind = new PhoneKind();

                        // Null array entries are skipped, so the resulting list can be shorter
                        // than the JSON array.
                        if(! jsonArray.isNull(i)) {
                            JSONObject jj = jsonArray.getJSONObject(i);

                            phoneKind.setType(jj.optInt("type"));
                            phoneKind.setValue(jj.optString("value"));

                            addressList.add(phoneKind);
                        }
                    }
                    contact.setAddressList(addressList);
                }

            }
        }catch (Exception e){
            // Any error ends the parse, and the contact filled up to that point is returned
            // instead of null.
            e.printStackTrace();
        }
        return contact;
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    public int getSearchType() {
        return searchType;
    }

    private int searchType;

    public void setShowTop(boolean isShowTop) {
        this.isShowTop = isShowTop;
    }

    public boolean isShowTop() {
        return isShowTop;
    }

    public void setSortAdvanced(int value){
        sortAdvanced = value;
    }

    public int getSortAdvanced(){
        return sortAdvanced;
    }
}
