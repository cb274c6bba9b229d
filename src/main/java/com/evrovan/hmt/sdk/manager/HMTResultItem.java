/*
 * Represents one entry of a result list that can be passed between Android components as a
 * Parcelable. Entries are built through the static factories. Each factory sets resultType and
 * only the fields that kind of entry uses: normal, operator-recommended, TYPE_DIANPING, or a
 * "more" placeholder. The "more" entry reuses distance to carry the next page's start index, so
 * getDistance and getNextStart read that one field differently by type. writeToParcel and
 * readFromParcel must keep the same field order, and the logo bitmap cached by LoadItemLogo is
 * never parcelled.
 */
package com.evrovan.hmt.sdk.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evrovan.hmt.sdk.network.NetWorkBase;

public class HMTResultItem implements Parcelable {

	public static final int CLICK_TYPE_MORE = 10;
	public static final int CLICK_TYPE_DETAIL = 5;
	public static final int CLICK_TYPE_DAIL = 1;
	/**
	 * Defaults to -1. For TYPE_MORE entries it holds the next start index instead of a distance.
	 */
	public double distance = -1;// 距离
	public String name;// 商家名称
	public String number;
	/**
	 * Only createMoreItem sets this to true; every other factory leaves it false.
	 */
	public boolean hasMore = false;// 是否有更多
	private int resultType = TYPE_NONE;// 结果类型

	public static final int TYPE_NONE = 0;// ！！无结果类型
	public static final int TYPE_NORMAL = 1;// 正常结果
	public static final int TYPE_OPERATE = 5;// 运营推荐
	public static final int TYPE_DIANPING = 10;// 大众点评
	public static final int TYPE_MORE = 15;// 点击查看更多

	/****************** 不同类型结果所特有的属性 *********************/
	private String[] hitWordArray;// 标记字

	private String merchantLogoUrl;// 商户图标Url
	private String merchantDetailUrl;// 商户的详情页url
	private String merchantTag;// //大众点评类的tag
	private String dianpingRate;// 大众点评评分
	private Bitmap LogoImg;
	/**********************************************************************************/

	public HMTResultItem() {

	}

	public int getResultType() {
		return resultType;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	/**
	 * 获取到的值的含义跟结果类型有关系
	 * 
	 * @return 结果类型为TYPE_MORE时返回-1
	 */
	public double getDistance() {
		// Example: createMoreItem(20) stores 20.0 in distance, so getDistance returns -1 while
		// getNextStart returns 20.
		if (resultType == TYPE_MORE)
			return -1;
		return distance;
	}

	/**
	 * 获取下一页的start,只在TYPE_MORE类型中有效
	 * 
	 * @return　如果结果类型不是了TYPE_MORE， return -1
	 */
	public int getNextStart() {
		if (resultType == TYPE_MORE)
			return (int) distance;
		return -1;
	}

	/**
	 * 是否还有更多
	 * 
	 * @return
	 */
	public boolean beHasMore() {
		return hasMore;
	}

	/**
	 * 标记字
	 * 
	 * @return
	 */
	public String[] getHitWordArray() {
		return hitWordArray;
	}

	public String getMerchantDetailUrl() {
		return merchantDetailUrl;
	}

	public String getMerchantTag() {
		return merchantTag;
	}

	public String getDianpingRate() {
		return dianpingRate;
	}

	public String getLogoUrl() {
		return merchantLogoUrl;
	}

	public boolean isHasLogo() {
		// True for any non-empty URL, even before a bitmap has been loaded or if loading fails.
		return !TextUtils.isEmpty(merchantLogoUrl);
	}

	@Override
	public String toString() {
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("type:");
		// TYPE_NONE and unknown types add nothing after "type:". TYPE_MORE falls through to
		// default with no further effect.
		switch (resultType) {
		case TYPE_NONE:
			break;
		case TYPE_NORMAL:
			sBuffer.append("NORMAL");
			break;
		case TYPE_DIANPING:
			sBuffer.append("DIANPING");
			break;
		case TYPE_OPERATE:
			sBuffer.append("OPERATE");
			break;
		case TYPE_MORE:
			sBuffer.append("TYPE_MORE");
		default:
			break;
		}

		// "More" entries carry no merchant data, so the output stops at "type:TYPE_MORE".
		if (resultType == TYPE_MORE)
			return sBuffer.toString();

		sBuffer.append("/name:");
		sBuffer.append(name);
		sBuffer.append("/number:");
		sBuffer.append(number);
		sBuffer.append("/distance:");
		sBuffer.append(distance);
		sBuffer.append("\r\n");
		sBuffer.append("---/merchantLogoUrl:");
		sBuffer.append(merchantLogoUrl);
		sBuffer.append("/merchantDetailUrl:");
		// An empty detail URL prints as "null", the same text StringBuffer writes for the other
		// fields when they are null.
		if (TextUtils.isEmpty(merchantDetailUrl))
			sBuffer.append("null");
		else
			sBuffer.append(merchantDetailUrl);
		sBuffer.append("/merchantTag:");
		sBuffer.append(merchantTag);
		sBuffer.append("/dianpingRate:");
		sBuffer.append(dianpingRate);
		return sBuffer.toString();
	}

	public Bitmap LoadItemLogo() {
		// The bitmap is cached only after a successful decode. A failed fetch or decode leaves
		// LogoImg null, so the next call fetches again.
		if (LogoImg != null)
			return LogoImg;
		byte[] iconbuffer = NetWorkBase.getBytesForUrl(merchantLogoUrl, 2000);
		if (iconbuffer == null)
			return null;
		else {
			LogoImg = Bytes2Bimap(iconbuffer);
			return LogoImg;
		}
	}

	/**
	 * An empty array returns null without calling BitmapFactory, which itself returns null for
	 * undecodable bytes.
	 */
	private Bitmap Bytes2Bimap(byte[] b) {
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} else {
			return null;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match readFromParcel exactly. The cached logo bitmap is not sent.
		dest.writeValue(name);
		dest.writeString(number);
		dest.writeDouble(distance);
		boolean[] hasMoreArray = { hasMore }; // there is no writeBoolean
		dest.writeBooleanArray(hasMoreArray);
		dest.writeInt(resultType);
		dest.writeStringArray(hitWordArray);
		dest.writeString(merchantLogoUrl);
		dest.writeString(merchantDetailUrl);
		dest.writeString(merchantTag);
		dest.writeString(dianpingRate);
	}

	private void readFromParcel(Parcel in) {
		// name was written with writeValue, so it has to be read back with readValue, which is
		// given a class loader for that generic read.
		name = (String) in.readValue(HMTResultItem.class.getClassLoader());
		number = in.readString();
		distance = in.readDouble();
		// The array must have length 1 to match the one-element array written; readBooleanArray
		// throws if the lengths differ.
		boolean[] hasMoreArray = new boolean[1];
		in.readBooleanArray(hasMoreArray);
		hasMore = hasMoreArray[0];
		resultType = in.readInt();
		// createStringArray allocates the array itself, so a null hitWordArray written by
		// writeStringArray comes back as null.
		hitWordArray = in.createStringArray();
		merchantLogoUrl = in.readString();
		merchantDetailUrl = in.readString();
		merchantTag = in.readString();
		dianpingRate = in.readString();
	}

	/**
	 * The Android framework uses this to rebuild items and arrays of items from a Parcel.
	 */
	public static final Parcelable.Creator<HMTResultItem> CREATOR = new Parcelable.Creator<HMTResultItem>() {
		@Override
		public HMTResultItem createFromParcel(Parcel in) {
			return new HMTResultItem(in);
		}

		@Override
		public HMTResultItem[] newArray(int size) {
			return new HMTResultItem[size];
		}
	};

	/**
	 * Used by CREATOR. Fields are restored in the same order writeToParcel wrote them.
	 */
	public HMTResultItem(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Example: createMoreItem(40) gives resultType TYPE_MORE, distance 40.0 and hasMore true, with
	 * no name or number.
	 */
	public static HMTResultItem createMoreItem(int nextStartIndex) {
		HMTResultItem instance = new HMTResultItem();
		instance.resultType = TYPE_MORE;
		instance.distance = nextStartIndex;//相当于把start值赋值了distance
		instance.hasMore = true;
		return instance;
	}

	/**
	 * Logo, tag and rating stay null, so isHasLogo is false for normal entries.
	 */
	public static HMTResultItem createNormalResult(String businessName, String number, double distance,
			int clickType, String[] hitWordArray, String detailUrl) {
		HMTResultItem instance = new HMTResultItem();
		instance.resultType = TYPE_NORMAL;
		instance.number = number;
		instance.name = businessName;
		instance.distance = distance;
		instance.merchantDetailUrl=detailUrl;
		instance.hitWordArray = hitWordArray;
		return instance;
	}

	/**
	 * distance keeps its -1 default, and merchantTag stays null.
	 */
	public static HMTResultItem createOperateItem(String businessName, String number, int clickType, String logoUrl,
			String detailUrl, String rate) {
		HMTResultItem instance = new HMTResultItem();
		instance.resultType = TYPE_OPERATE;
		instance.name = businessName;
		instance.number = number;
		instance.merchantLogoUrl = logoUrl;
		instance.merchantDetailUrl = detailUrl;
		instance.dianpingRate = rate;
		return instance;
	}

	/**
	 * The only factory that sets both the tag and the distance together with the logo and the
	 * rating.
	 */
	public static HMTResultItem createDianpingItem(String businessName, String number, String dianpingRate,
			String tag, double distance, int clickType, String logoUrl, String detailUrl) {
		HMTResultItem instance = new HMTResultItem();
		instance.resultType = TYPE_DIANPING;
		instance.number = number;
		instance.name = businessName;
		instance.distance = distance;
		instance.dianpingRate = dianpingRate;
		instance.merchantTag = tag;
		instance.merchantLogoUrl = logoUrl;
		instance.merchantDetailUrl = detailUrl;
		return instance;
	}

}
