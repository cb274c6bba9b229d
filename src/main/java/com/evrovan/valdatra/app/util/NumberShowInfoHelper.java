/*
 * Builds the caption shown beside a phone number from local data: user marks, brand employee info,
 * official titles, country or region, or fallback labels for 400, 800, local or unknown numbers.
 * Lookups go through INumberQueryService and IPhoneNumberParser, fetched from ValdatraSystem on
 * each call. It also formats numbers with dashes according to their parsed type. A lazily created
 * singleton serves the instance methods and keeps no state of its own.
 */
package com.evrovan.valdatra.app.util;

import android.text.TextUtils;
import android.util.Pair;

import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.framework.telephony.IPhoneNumberParser;
import com.evrovan.valdatra.framework.telephony.PhoneNumber;
import com.evrovan.valdatra.framework.telephony.number.BrandNumber;
import com.evrovan.valdatra.framework.telephony.number.NumberBase;
import com.evrovan.valdatra.framework.telephony.number.OfficialNumber;
import com.evrovan.valdatra.framework.telephony.number.UnknownNumber;
import com.evrovan.valdatra.framework.telephony.number.UserMarkedNumber;
import com.evrovan.valdatra.framework.telephony.query.INumberQueryService;

public class NumberShowInfoHelper {
	
	private static NumberShowInfoHelper inst = null;
	
	private NumberShowInfoHelper() {
		
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized NumberShowInfoHelper getInst() {
		if (inst == null) {
			inst = new NumberShowInfoHelper();
		}
		return inst;
	}
	
	/**
	 * Returns null for contacts, for empty numbers, or when the cached or local record is not a
	 * UserMarkedNumber.
	 */
	public UserMarkedNumber getUserMarkInfo(String number, boolean isInContact) {
        if (!isInContact && !TextUtils.isEmpty(number)) {
            NumberBase nb = queryLocalAndCache(number);
            if (nb != null && nb instanceof UserMarkedNumber) {
                return (UserMarkedNumber) nb;
            }
        }
        return null;
	}
	
	
	/**
	 * Never returns null. An UnknownNumber record gives geography or a fallback label. A
	 * non-contact with any other record gives its mark or brand text. A contact, or a number with
	 * no record, tries the official title before geography.
	 */
	public NumberShowedInfo getLocalNumberShowedInfo(String number, boolean isInContact) {
		NumberShowedInfo result = new NumberShowedInfo();
		if (TextUtils.isEmpty(number)) {
			result.info = "";
		} else {
			NumberBase nb = queryLocalAndCache(number);
			IPhoneNumberParser parser = ValdatraSystem.getCurrent().getService(
					IPhoneNumberParser.class);
			PhoneNumber pn = parser.parse(number);
			if (nb instanceof UnknownNumber) {
				PhoneNumber gotPn = nb.getPhoneNumber();
				if (gotPn != null) {
					int type = gotPn.getNumberType();
					// types 3 and 4 show the country name
					if (type == 3 || type == 4) {
						String contry = gotPn.getCountryName();
						if (!TextUtils.isEmpty(contry)) {
							result.info = contry;
							return result;
						}
					}
				}
				// Region comes from parsing the raw input, not from the record, so it can differ
				// from the country checked above.
				String region = pn == null ? null : pn.getRegionName();
				if (!TextUtils.isEmpty(region)) {
					result.info = region;
				} else {
					if (!TextUtils.isEmpty(number) && number.startsWith("400")) {
						result.info = "400号码";
						return result;
					} else if(!TextUtils.isEmpty(number) && number.startsWith("800"))  {
						result.info = "800号码";
						return result;
					}
					// Example: "1234567" with no region has length 7 and gets the local-number
					// label, while "12345" gets the unknown-region label.
					int len = TextUtils.isEmpty(number) ? 0 : number.length();
					result.info = (len == 7 || len == 8) ? "本地号码" : "未知地区";
				}
			} else if (!isInContact && nb != null) {
				// not in contact ,cached number then
				String numberInfo = nb.toString();
				// A record shown to a non-contact is correctable by default; self-made marks and
				// official numbers are then excluded.
				result.correctable = true;
				if (nb instanceof UserMarkedNumber) {
					UserMarkedNumber un = (UserMarkedNumber) nb;
					if (!un.isMarkBySelf()) {
						// A mark made by others reads as count and tag, e.g. count 12 and tag X
						// give "12人标记为X".
						numberInfo = String.format("%s人标记为%s", un.getCount(), un.getTag());
					} else {
						if (!un.isAudio()) {
							numberInfo = "已标记为: " + un.getTag();
						} else {
							numberInfo = "已语音标记";
						}
					}
					result.correctable = !un.isMarkBySelf();
				} else if (nb instanceof BrandNumber) {
					BrandNumber bn = (BrandNumber) nb;
					String name = bn.getEmployeeName();
					if (!TextUtils.isEmpty(name)) {
						String extraInfo = bn.getEmployeeExtraInfo();
						numberInfo = String.format("%s %s", name,  TextUtils.isEmpty(extraInfo) ? "" : extraInfo);
					}
				}
				if(nb instanceof OfficialNumber) {
					result.correctable = false;
				}
				// Empty text leaves info null, which getLocalNumberInfoStr then returns as it is.
				if (!TextUtils.isEmpty(numberInfo)) {
					result.info = numberInfo;
				}
			} else {
				result.correctable = false;
				INumberQueryService iNumberQueryService = ValdatraSystem.getCurrent()
				        .getService(INumberQueryService.class);
				// Reached when isInContact is true or there is no record. The number is non-empty
				// here, so the startsWith calls below cannot fail.
				OfficialNumber official = iNumberQueryService.queryOfficial(number, 0);
				if (official != null && !TextUtils.isEmpty(official.getOffisialTitle())) {
					result.info = official.getOffisialTitle();
				} else {
					if (pn != null) {
						int type = pn.getNumberType();
						if (type == 3 || type == 4) {
							String contry = pn.getCountryName();
							if (!TextUtils.isEmpty(contry)) {
								result.info = contry;
								return result;
							}
						}
					}
					String region = pn == null ? null : pn.getRegionName();
					if (!TextUtils.isEmpty(region)) {
						result.info = region;
					} else {
						if (number.startsWith("400")) {
							result.info = "400号码";
						} else if(number.startsWith("800"))  {
							result.info = "800号码";
						} else {
					        int len = TextUtils.isEmpty(number) ? 0 : number.length();
							result.info = (len == 7 || len == 8) ? "本地号码" : "未知地区";							
						}
					}
				}
			}
		}
		return result;
	}
	
	public String getLocalNumberInfoStr(String number, boolean isInContact) {
		NumberShowedInfo r = getLocalNumberShowedInfo(number, isInContact);
		// r is never null, but info can be null when a record's text is empty.
		return r==null?"":r.info;
	}
	
    private NumberBase queryLocalAndCache(String rawNumber){
        INumberQueryService iNumberQueryService = ValdatraSystem.getCurrent().getService(
                INumberQueryService.class);
        Pair<NumberBase, Integer> pair = iNumberQueryService.queryCacheAndLocal(rawNumber, 0);
        // Only the record is used; the Integer in the pair is ignored.
        return pair == null ? null : pair.first;
    }
	
	/**
	 * Holds the result, filled only inside this class: info is the caption, and correctable says
	 * whether the user may correct it.
	 */
	public static class NumberShowedInfo {
		private String info = null;
		private boolean correctable = false;
		public String getStrInfo() {
			return info;
		}
		public boolean isCorrectable() {
			return correctable;
		}
	}
	
	/**
	 * Falls back to the raw input when the input is empty or formatting yields nothing.
	 */
	public static String numberFormator(String number) {
	    if (!TextUtils.isEmpty(number)) {
	        IPhoneNumberParser parser = ValdatraSystem.getCurrent().getService(IPhoneNumberParser.class);
	        PhoneNumber ourNumber = parser.parse(number);
	        String formatedNumber = numberFormator(ourNumber);
	        if (!TextUtils.isEmpty(formatedNumber)) {
	            number = formatedNumber;
	        }
	    }
	    return number;
    }
	
	/**
	 * Starts from the normalized number and reshapes it for mobile and fixed-line types. Other
	 * types return it unchanged, and null input returns null.
	 */
	public static String numberFormator(PhoneNumber number) {
	    String formatedNumber = null;
	    if (number != null) {
	        int type = number.getNumberType();
	        formatedNumber = number.getNomalizedNumber();
	        String regionCode = number.getRegionCode();
	        if (!TextUtils.isEmpty(formatedNumber) && (formatedNumber.startsWith("400") || formatedNumber.startsWith("800"))) {
	            format400(formatedNumber);
	        }
	        switch (type) {
	        case 1: // mobile
	            formatedNumber = formatMobile(formatedNumber);
	            break;
	        case 2: // fixed line
	            formatedNumber = formatFixNumber(regionCode, formatedNumber);
	            break;
	        }
	    }
	    return formatedNumber;
	}
	
	/**
	 * Splits the number 3-3-rest when it has at least 10 characters, e.g. "4001234567" becomes
	 * "400-123-4567". Shorter input is returned unchanged.
	 */
	private static String format400(String numberStr) {
	    String result = numberStr;
	    if (numberStr.length() >= 10) {
	        result = String.format("%s-%s-%s", numberStr.substring(0, 3), numberStr.substring(3, 6), numberStr.substring(6));
	    }
	    return result;
	}
	
	private static String formatMobile(String mobileStr) {
	    String result = mobileStr;
	    // Needs more than 7 characters, e.g. "13812345678" becomes "138-1234-5678".
	    if (!TextUtils.isEmpty(mobileStr) && mobileStr.length() > 7) {
	        result  = String.format("%s-%s-%s", mobileStr.substring(0, 3), mobileStr.substring(3, 7), mobileStr.substring(7));
	    }
	    return result;
	}
	
	private static String formatFixNumber(String regionZip, String fullNumberStr) {
	    String result = fullNumberStr;
	    if (!TextUtils.isEmpty(fullNumberStr) && !TextUtils.isEmpty(regionZip)) {
	        // Drops as many leading characters as the region code has and puts the code before a
	        // dash, e.g. "010" with "01012345678" gives "010-12345678". A number shorter than the
	        // code is returned unchanged.
	        if (fullNumberStr.length() >= regionZip.length()) {
	            int zipSize = regionZip.length();
	            result = String.format("%s-%s", regionZip, fullNumberStr.substring(zipSize));
	        }
	    }
	    return result;
	}
	
}
