/*
 * Holds the parsed data of one detail panel: name, picture, phones, address, coordinates, linked
 * items for web site, weibo and source, lists of deal, coupon and extra items, and a rating.
 * DetailInfoParser.parse fills it in a single constructor call. There are no setters, and the
 * arrays and lists are kept as given, so any of them may be null when the response lacked them.
 */
package com.evrovan.valdatra.app.search.detail;

import android.text.TextUtils;

import java.util.List;

/**
 * 详情面板上的数据
 * 
 *
 */
public class DetailInfoEntry {

	private String picUrl;
	
	private String name;
	
	private String []phones;
	
	private String addr;
	
	private DetailInfoCommonActionItemEntry webSite;
	
	private DetailInfoCommonActionItemEntry weibo;
	
	private DetailInfoCommonActionItemEntry source;
	
	/**
	 * These -1 defaults are always overwritten by the constructor; the parser passes 0 when the
	 * response has no coordinates.
	 */
	private double lat = -1;
	
	private double lon = -1;
	
	private List<DetailInfoCommonActionItemEntry> tuanGouInfos;
	
	private List<DetailInfoCommonActionItemEntry> extraInfo;
	
	private List<DetailInfoCommonActionItemEntry> couponsInfos;
	
	private String ratingNum = "";//评分
	
	private String ratingTitle = "";////好评度
	
	/**
	 * 
	 * @param picUrl : 图片地址信息
	 * @param name ：名称
	 * @param phones : 电话
	 * @param addr ：地址
	 * @param webSite ：网络地址信息
	 * @param weibo ： 微博消息
	 * @param souce : sogou搜索原始地址
	 * @param lat ：纬度
	 * @param lon：经度
	 * @param tuanGouInfos： 团购信息
	 * @param extraInfo ：额外信息
	 * @param couponsInfos : 优惠券
	 * @param ratingNum : 评分
	 * @param ratingTitle : 好评度
	 */
	public DetailInfoEntry(String picUrl, String name, String[] phones,
			String addr, DetailInfoCommonActionItemEntry webSite,
			DetailInfoCommonActionItemEntry weibo,
			DetailInfoCommonActionItemEntry souce, double lat, double lon,
			List<DetailInfoCommonActionItemEntry> tuanGouInfos,
			List<DetailInfoCommonActionItemEntry> couponsInfos,
			List<DetailInfoCommonActionItemEntry> extraInfo,
			String ratingNum, String ratingTitle) {
		this.picUrl = picUrl;
		this.name = name;
		this.phones = phones;
		this.addr = addr;
		this.webSite = webSite;
		this.weibo = weibo;
		this.source = souce;
		this.lat = lat;
		this.lon = lon;
		this.tuanGouInfos = tuanGouInfos;
		this.extraInfo = extraInfo;
		this.couponsInfos = couponsInfos;
		this.ratingNum = ratingNum;
		this.ratingTitle = ratingTitle;
	}
	
	public List<DetailInfoCommonActionItemEntry> getCouponsInfos() {
		return couponsInfos;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the stored array itself, so a caller's changes to it show up in this entry.
	 */
	public String[] getPhones() {
		return phones;
	}

	public String getAddr() {
		return addr;
	}

	public DetailInfoCommonActionItemEntry getWebSite() {
		return webSite;
	}

	public DetailInfoCommonActionItemEntry getWeibo() {
		return weibo;
	}

	public DetailInfoCommonActionItemEntry getSource() {
		return source;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	public List<DetailInfoCommonActionItemEntry> getTuanGouInfos() {
		return tuanGouInfos;
	}

	public List<DetailInfoCommonActionItemEntry> getExtraInfo() {
		return extraInfo;
	}
	
	/**
	 * Parses the rating text on each call; null, empty or non-numeric text yields 0, e.g. "4.5"
	 * gives 4.5f and "abc" gives 0.
	 */
	public float getRatingNum()
	{
		float res = 0;
		if(!TextUtils.isEmpty(this.ratingNum))
		{
			try
			{
				res = Float.parseFloat(this.ratingNum);
			}
			catch(NumberFormatException e)
			{
			}
		}
		return res;
	}
	
	public String getRatingTitle()
	{
		return ratingTitle;
	}
}
