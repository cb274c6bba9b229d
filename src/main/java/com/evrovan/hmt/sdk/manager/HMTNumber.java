/*
 * Holds the label found for one phone number and renders it as display text: where the label came
 * from (local, network or user), how many people marked it, the mark text and its source, and an
 * optional rating, slogan and icon. Each constructor fills a different subset and leaves the rest
 * at their defaults (rating -1, count 0, null strings). The icon bitmap starts null and is set
 * only by LoadIcon, which fetches iconUrl through NetWorkBase and decodes it. isHaveIcon and
 * getIconBitmap report that load, so setIconUrl has to be called before LoadIcon.
 */
package com.evrovan.hmt.sdk.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.evrovan.hmt.sdk.network.NetWorkBase;

public class HMTNumber {
	public static final int LOCAL_MARK=1;//本地标记
	public static final int NET_MARK=2;//网络标记
	public static final int USER_MARK=3;
	
	private String phoneNumber=null;//电话号码
	private int infoSourceType=-1;//标记来源类型（-1：错误，1：本地标记，2：网络标记，3：用户标记）
	private int markNumber=0;//标记人数
	private String markContent=null;//标记内容
	private String markSource=null;//标记来源
	private double rating=-1;//评分，小于0表示没有评分
	private String slogan=null;//附加的广告，没有附加广告则为空或为""
	private String iconUrl=null;//图标的地址，没有图表则为空或为""
	private Bitmap IconBmp=null;
	
	/**
	 * Count-based form: markSource stays null and rating stays -1, so toString prints no rating
	 * suffix.
	 */
	public HMTNumber(String number,int type,int count,String content){
		this.infoSourceType=type;
		this.markNumber=count;
		this.markContent=content;
		this.phoneNumber=number;
	}
	public HMTNumber(String number,int type,String content,String source){
		this.infoSourceType=type;
		this.markContent=content;
		this.markSource=source;
		this.phoneNumber=number;
	}
	public HMTNumber(String number,int type,String content,String source,double rating){
		this.infoSourceType=type;
		this.markContent=content;
		this.markSource=source;
		this.phoneNumber=number;
		this.rating=rating;
	}
	/**
	 * User-entered mark: the type is fixed to USER_MARK, so toString prints only the mark text.
	 */
	public HMTNumber(String number, String result) {
		this.infoSourceType = USER_MARK;
		this.markContent = result;
		this.phoneNumber = number;
	}
	@Override
	public String toString(){
		StringBuffer buffer = new StringBuffer();
		// Literal 3 is USER_MARK. For any type outside 1–3, such as the -1 default, no mark text
		// is written and only the optional suffixes follow.
		if(this.infoSourceType==3){//已被用户手动标记
			buffer.append(this.markContent);
		}
		else if(this.infoSourceType==NET_MARK||this.infoSourceType==LOCAL_MARK){
			// A zero count selects the source form: content A with source B gives "A 来自:B". A
			// count of 5 with content A gives "5人标记为A".
			if(markNumber==0){
				buffer.append(this.markContent);
				buffer.append(" 来自:");
				buffer.append(this.markSource);
			}else{
				buffer.append(this.markNumber );
				buffer.append("人标记为");
				buffer.append(this.markContent);
			}
		}
		// A rating of 0 is shown; only negative values, such as the -1 default, are left out.
		if(this.rating>=0){
			buffer.append("-rating：");
			buffer.append(this.rating);
		}
		if(!TextUtils.isEmpty(slogan)){
			buffer.append("-slogan：");
			buffer.append(this.slogan);
		}
		if(!TextUtils.isEmpty(this.iconUrl)){
			buffer.append("-iconPath：");
			buffer.append(iconUrl);
		}
		return buffer.toString();
	}
	/**
	 * A null or empty slogan leaves the -slogan suffix out of toString.
	 */
	public void setSolgan(String solgan){
		this.slogan = solgan;
	}
	public String getSolgan(){
		return this.slogan;
	}
	public double getRating(){
		return rating;
	}
	public void setIconUrl(String url){
		this.iconUrl = url;
	}
	public boolean isHaveIcon(){
		return IconBmp!=null;
	}
	public String getIconUrl(){
		return iconUrl;
	}
	public Bitmap getIconBitmap(){
		return IconBmp;
	}
	/**
	 * Returns true only when bytes came back and decoded to a bitmap. A null fetch leaves IconBmp
	 * unchanged, but a decode failure overwrites it with null.
	 */
	public boolean LoadIcon(){
		boolean result = false;
		byte[] iconBytes = NetWorkBase.getBytesForUrl(iconUrl, 2000);
		if(iconBytes!=null){
			IconBmp = Bytes2Bimap(iconBytes);
			if(IconBmp != null)
				result = true;
		}
		return result;
	}
	private Bitmap Bytes2Bimap(byte[] b) {  
	    // An empty array returns null without calling the decoder; BitmapFactory itself returns
	    // null for bytes it cannot decode.
	    if (b.length != 0) {  
	        return BitmapFactory.decodeByteArray(b, 0, b.length);  
	    }  
	    else {  
	        return null;  
	    }  
	}  
	public int getType(){
		return this.infoSourceType;
	}
	public String getNumber(){
		return this.phoneNumber;
	}
	public String getMarkContent(){
		return this.markContent;
	}
	public String getMarkSource(){
		return this.markSource;
	}
	public int getMarkNumber(){
		return this.markNumber;
	}
}
