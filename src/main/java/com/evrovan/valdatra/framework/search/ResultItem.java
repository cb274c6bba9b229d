/*
 * Models one row of a search result list: a merchant, a section title, number-identity info, a
 * partner, a "more" row or a nearby entry. Each static factory sets resultType and only the fields
 * that kind of row uses, and leaves every other field at its default. There are no setters, so an
 * item never changes after its factory returns. SearchNumber builds these rows from server JSON.
 */
package com.evrovan.valdatra.framework.search;

import android.graphics.Bitmap;

import com.evrovan.valdatra.framework.search.navigation.NavigationSubItemDynamic;

/**
 * 每一个Result，Dianping，More都是一个Result
 * 这个类相当于一个BaseItem,添加Result不同Header是通过添加ResultItem类来实现,
 * 通过添加typeId，four相同类型的来定义相同Header
 * 
 */
public class ResultItem {

    /**
     * resultType values. TYPE_OPERATE (5) and TYPE_MORE (15) share numbers with CLICK_TYPE_DETAIL
     * and CLICK_TYPE_NEW_DTAIL, so compare resultType only against TYPE_ constants.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_NORMAL = 1;

    public static final int TYPE_DIANPING = 10;
    public static final int TYPE_PARTNER = 20;
    public static final int TYPE_NEAR_BY = 25;
    public static final int TYPE_OPERATE = 5;
    public static final int TYPE_MORE = 15;
    public static final int TYPE_TITLE = 5000;
    public static final int TYPE_NUMBER_INFO = 5001;
    public static final int TYPE_NUMBER_INFO_SUPPLEMENTARY = 5002;

    /**
     * clickAction values, a separate numbering from the TYPE_ constants.
     */
    public static final int CLICK_TYPE_MORE = 10;
    public static final int CLICK_TYPE_DAIL = 1;
    public static final int CLICK_TYPE_DETAIL = 5;
    public static final int CLICK_TYPE_INFO = 6;
    // 大分组提取的公有信息
    public static final int CLICK_TYPE_INFO_BIG = 7;
    public static final int CLICK_TYPE_NEW_DTAIL = 15;
    public static final int CLICK_TYPE_NEAR_BY = 20;

    /**
     * createTitle, createNumberInfo and createNumberInfoSupplementary never assign this, so those
     * rows keep CLICK_TYPE_DAIL (1).
     */
    private int clickAction = CLICK_TYPE_DAIL;
    private int resultType = TYPE_NORMAL;

    // name 对应标题 Name 对应号码号段
    private String merchantName;
    private String merchantNumber;
    /**
     * SearchNumber passes -1 when the server sends no distance.
     */
    private double merchantDistance;

    /**
     * Holds the coupon flag as received from the server, 0 when it is absent.
     */
    private int coupon;

    /**
     * Set only by createMoreItem. Every other kind of row keeps 0.
     */
    private int more; // Dianping More

    // PListitem
    private String[] hitWordArray;
    private String merchantDetailUrl;
    private String detailId;

    // Dianping
    private String merchantLogoUrl;
    private Bitmap merchantImg;
    private String merchantTag;
    private String dianpingRate;

    /**
     * Written by createTitle and also by createNearByItem, which copies the nearby entry's display
     * name here.
     */
    private String title;// CLick title

    // Number Info
    private String numberInfoTag;
    private String numberInfoSource;
    /**
     * Also reused by createPartnerItem to hold the partner's info text, so
     * getNumberInfoSupplementary serves both kinds of row.
     */
    private String numberInfoSupplementary;
    /**
     * An Android drawable resource id, 0 unless createNumberInfoSupplementary set it.
     */
    private int numberInfoSupplementaryImg;
    private int numberInfoAmount;

    // nearby
    private String nearByKeyword;
    private String nearByName;
    private String nearByExtraParam;

    private String moreText;

    private String cat;

    private NavigationSubItemDynamic nearByItem;

    /**
     * No factory writes category or searchType, so getCategory returns "" and getSearchType
     * returns 0.
     */
    private String category = "";

    private int searchType = 0;

    /**
     * hitarray may be null when the server sent no hit words. reviewurl becomes the detail URL
     * returned by getMerchantDetailUrl.
     */
    public static ResultItem createNormalResult(String merchant, String merchantNumber,
            double distance, int action, String[] hitarray, String reviewurl, String detailid) {
        ResultItem item = new ResultItem();
        item.resultType = TYPE_NORMAL;
        item.merchantName = merchant;
        item.merchantNumber = merchantNumber;
        item.merchantDistance = distance;
        item.clickAction = action;
        item.hitWordArray = hitarray;
        item.merchantDetailUrl = reviewurl;
        item.detailId = detailid;
        return item;
    }

    /**
     * Stores a logo URL and a coupon flag but no detail URL or hit words, so those getters return
     * null.
     */
    public static ResultItem createDianpingItem(String merchant, String merchantNumber,
            double distance, int action, String logourl, int coupon, String detailid) {
        ResultItem item = new ResultItem();
        item.resultType = TYPE_DIANPING;

        item.merchantName = merchant;
        item.merchantNumber = merchantNumber;
        item.merchantDistance = distance;
        item.clickAction = action;

        item.merchantLogoUrl = logourl;
        item.coupon = coupon;
        item.detailId = detailid;

        return item;
    }

    /**
     * Unlike the other merchant rows, it carries no distance, so getMerchantDistance returns 0.0
     * here.
     */
    public static ResultItem createOperateItem(String name, String number, int action,
            String logourl, String detailurl, String detailid, String cat) {
        ResultItem item = new ResultItem();
        item.resultType = TYPE_OPERATE;
        item.merchantName = name;
        item.merchantNumber = number;
        item.clickAction = action;

        item.merchantLogoUrl = logourl;
        item.merchantDetailUrl = detailurl;
        item.detailId = detailid;
        item.cat = cat;
        return item;
    }

    public static ResultItem createMoreItem(int moreAmount, String text) {
        ResultItem item = new ResultItem();
        item.resultType = TYPE_MORE;
        item.clickAction = CLICK_TYPE_MORE;
        item.more = moreAmount;
        item.moreText = text;
        return item;
    }

    public static ResultItem createTitle(String title) {
        ResultItem item = new ResultItem();
        item.resultType = TYPE_TITLE;
        item.title = title;
        return item;
    }

    /**
     * identity is stored as numberInfoTag and read back through getNumberIdentity.
     */
    public static ResultItem createNumberInfo(String identity, String source,
            int amount) {
        ResultItem item = new ResultItem();
        item.resultType = TYPE_NUMBER_INFO;
        item.numberInfoTag = identity;
        item.numberInfoSource = source;
        item.numberInfoAmount = amount;
        return item;
    }

    public static ResultItem createNumberInfoSupplementary(int imgres, String text) {
        ResultItem item = new ResultItem();
        item.resultType = TYPE_NUMBER_INFO_SUPPLEMENTARY;
        item.numberInfoSupplementaryImg = imgres;
        item.numberInfoSupplementary = text;
        return item;
    }

    /**
     * Partner rows have no merchant name or number. The info text goes into
     * numberInfoSupplementary, so getMerchantName returns null for them.
     */
    public static ResultItem createPartnerItem(String logourl, String info, int action,
            String url) {
        ResultItem item = new ResultItem();
        item.resultType = TYPE_PARTNER;
        item.merchantLogoUrl = logourl;
        item.merchantDetailUrl = url;
        item.numberInfoSupplementary = info;
        item.clickAction = action;
        return item;
    }

    /**
     * naviNearBy must be non-null because getDisplayName is called on it. The same object is kept
     * for getNearByItem.
     */
    public static ResultItem createNearByItem(NavigationSubItemDynamic naviNearBy) {
        ResultItem item = new ResultItem();
        item.resultType = TYPE_NEAR_BY;
        item.title = naviNearBy.getDisplayName();
        item.nearByItem = naviNearBy;
        item.clickAction = CLICK_TYPE_NEAR_BY;
        return item;
    }

    /**
     * 获取点击事件
     * 
     * @return
     */
    public int getClickAction() {
        return clickAction;
    }

    /**
     * 获取商家名称
     * 
     * @return
     */
    public String getMerchantName() {
        return merchantName;
    }

    /**
     * 获取商家号码
     * 
     * @return
     */
    public String getMerchantNumber() {
        return merchantNumber;
    }

    /**
     * 获取商家LOGO
     * 
     * @return
     */
    public Bitmap getMerchantImg() {
        return this.merchantImg;
    }

    /**
     * 获取商家分类
     * 
     * @return
     */
    public String getMerchantTag() {
        return this.merchantTag;
    }

    /**
     * 获取商家点评
     * 
     * @return
     */
    public String getDianpingRate() {
        return dianpingRate;
    }

    /**
     * 获取商家距离
     * 
     * @return
     */
    public double getMerchantDistance() {
        return merchantDistance;
    }

    /**
     * 获取类型Id
     * 
     * @return
     */
    public int getResultType() {
        return resultType;
    }

    /**
     * 获取点评数量
     * 
     * @return
     */
    public int getMore() {
        return more;
    }

    /**
     * 获取Logo url
     * 
     * @return
     */
    public String getMerchantUrl() {
        return merchantLogoUrl;
    }

    /**
     * 获取关键字
     * 
     * @return
     */
    public String[] getHitWordArray() {
        return hitWordArray;
    }

    /**
     * 获取点击详情URL
     * 
     * @return
     */
    public String getMerchantDetailUrl() {
        return merchantDetailUrl;
    }

    /**
     * 获取标题
     * 
     * @return
     */
    public String getTitle() {
        return title;
    }

    public String getNumberIdentity() {
        return numberInfoTag;
    }

    public String getNumberInfoSource() {
        return numberInfoSource;
    }

    public String getNumberInfoSupplementary() {
        return numberInfoSupplementary;
    }

    /**
     * Returns a drawable resource id, meaningful only for TYPE_NUMBER_INFO_SUPPLEMENTARY rows.
     */
    public int getNumebrInfoSupplementaryImg() {
        return numberInfoSupplementaryImg;
    }

    public int getNumberInfoAmount() {
        return numberInfoAmount;
    }

    public String getNearbyKeyword() {
        return nearByKeyword;
    }

    public String getNearByName() {
        return nearByName;
    }

    public String getNearByExtraParam() {
        return nearByExtraParam;
    }

    public int getCouponFlag() {
        return coupon;
    }

    public String getMoreText() {
        return moreText;
    }

    public String getDetailId() {
        return detailId;
    }

    public String getCat() {
        return cat;
    }

    public String getCategory() {
        return category;
    }

    public int getSearchType() {
        return searchType;
    }

    public NavigationSubItemDynamic getNearByItem() {
        return nearByItem;
    }
}
