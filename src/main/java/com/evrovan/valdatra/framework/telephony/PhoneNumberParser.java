/*
 * Classifies a raw number string into a PhoneNumber. It strips a leading China country prefix, any
 * non-digit characters and one known dialing prefix, then tests the result as a mobile number, a
 * fixed-line number, a foreign number and an international redirect number, in that order. All
 * steps share the PhoneNumber being built: parse first fills in the default country and the digit,
 * origin and local numbers, and each check overwrites type, local number, region or country only
 * when it matches. Region lookups go through the IRegionService passed to the constructor, and
 * country lookups go through a CountryCodes table.
 */
package com.evrovan.valdatra.framework.telephony;

import android.text.TextUtils;
import android.util.Pair;

import com.evrovan.valdatra.framework.telephony.region.CountryCodes;
import com.evrovan.valdatra.framework.telephony.region.CountryInfo;
import com.evrovan.valdatra.framework.telephony.region.IRegionService;
import com.evrovan.valdatra.framework.telephony.region.RegionInfo;

import java.util.HashSet;
import java.util.Set;

public class PhoneNumberParser implements IPhoneNumberParser{
    /**
     * The fixed-line and mobile checks call this without a null test, so parse needs an instance
     * built with the one-argument constructor.
     */
    private IRegionService mRegionService;
    private CountryCodes mCountryCodes = new CountryCodes();

    /**
     * Dialing prefixes that removeIPPrefix strips from the front of a digit string; every entry is
     * five digits long.
     */
    private static final String[] IP_PREFIX = { "17909", "17951", "17911", "17900", "12520", "10193" ,"12593"};
    private static Set<String> IP_PREFIX_SET = new HashSet<String>();
    
    private static int MIN_IP_PREFIX_LEN = Integer.MAX_VALUE;
    private static int MAX_IP_PREFIX_LEN = Integer.MIN_VALUE;
    static {
        int N = -1;
        for (String prefix : IP_PREFIX) {
            N = prefix.length();
            IP_PREFIX_SET.add(prefix);
            if (N < MIN_IP_PREFIX_LEN) {
                MIN_IP_PREFIX_LEN = N;
            } else if (N > MAX_IP_PREFIX_LEN) {
                MAX_IP_PREFIX_LEN = N;
            }
        }
    }
    
    public PhoneNumberParser(){}

    public PhoneNumberParser(IRegionService service) {
        mRegionService = service;
    }

    /**
     * Strips a leading "+86" or "0086" and reports true. A 12-character string that starts with
     * "01" and has a non-zero third character loses its first "0" and reports false, e.g.
     * "013812345678" becomes "13812345678". Anything else passes through unchanged. This runs
     * before non-digits are removed, so the prefix must sit at the very start with no spaces.
     */
    private static Pair<String,Boolean> removeRaw86(String rawNumber) {
	if(rawNumber.startsWith("+86")){
	    return new Pair<String, Boolean>(rawNumber.substring(3), true);
        }else if(rawNumber.startsWith("0086")){
	    return new Pair<String, Boolean>(rawNumber.substring(4), true);
        }else if(rawNumber.length() == 12 && rawNumber.startsWith("01") && rawNumber.charAt(2) != '0'){
	    return new Pair<String, Boolean>(rawNumber.substring(1), false);
        }else{
	    return new Pair<String, Boolean>(rawNumber, false);
        }
    }
    
    /**
     * Applies the same cleanup as the first half of parse, in the same order, and returns the
     * digits without classifying them.
     */
    public String normalizePhoneNumber(String rawNumber) {
        return removeIPPrefix(removeNonDigits(removeRaw86(rawNumber).first));
    }
    
    /**
     * If no check matches, setNumberType is never called. An input with no digits returns with
     * only the default country "86" set.
     */
    public PhoneNumber parse(String rawNumber) {
        PhoneNumber phoneNumber = new PhoneNumber(rawNumber);
        // A raw string starting with "+01" is tried as an international redirect number first; if
        // that fails, it falls through to the normal path.
        if (rawNumber.startsWith("+01")) {
            if (treatBroadPhoneCase(phoneNumber, rawNumber)) {
                return phoneNumber;
            }
        }
        phoneNumber.setCountry("86", "中国");
        Pair<String, Boolean> raw86RemovedRet = removeRaw86(rawNumber);
        String digitNumber = removeNonDigits(raw86RemovedRet.first);
        if (TextUtils.isEmpty(digitNumber))
            return phoneNumber;
        phoneNumber.setDigitNumber(digitNumber);

        // Only one dialing prefix is removed. An input that is nothing but a prefix leaves the
        // origin and local numbers unset.
        String noIPNumber = removeIPPrefix(digitNumber);
        if (TextUtils.isEmpty(noIPNumber)) {
            return phoneNumber;
        }
        phoneNumber.setOriginNumber(noIPNumber);
        phoneNumber.setLocalNumber(noIPNumber);

        // Numbers starting with "00" skip the mobile and fixed-line tests and go straight to the
        // foreign and redirect checks.
        boolean startWithZeroZero = noIPNumber.startsWith("00");
        if (!startWithZeroZero && checkMobileNumber(phoneNumber)) {
            // recognized as a mobile number
        } else if (!startWithZeroZero
                && checkFixedPhoneNumber(phoneNumber, raw86RemovedRet.second)) {
            // A fixed-line match with no region whose digits start with "01" is retried as a
            // redirect by adding "+", so that getForeignRedirectCountryCode takes its "+0" branch.
            // If the retry fails, the fixed-line result stands.
            if (TextUtils.isEmpty(phoneNumber.getRegionCode())
                    && digitNumber.startsWith("01")) {
                if (treatBroadPhoneCase(phoneNumber, "+" + digitNumber)) {
                    return phoneNumber;
                }
            }
        } else if (!checkForeignNumber(phoneNumber)) {
            checkInternationalRedirect(phoneNumber, phoneNumber.getRawNumber());
        }
        return phoneNumber;
    }

    /**
     * Turns a leading "+" into "00". For any "00" number other than "0086", it tries country codes
     * of 4, 3, 2 and then 1 digits after the "00", longest first, and needs at least one digit
     * after the code. For example, "+4420..." becomes "004420...", and "4420", "442" and "44" are
     * looked up in turn. The first hit sets type 3 and stores the "00" form as the local number.
     */
    private boolean checkForeignNumber(PhoneNumber phoneNumber) {
        boolean ret = false;
        String rawNumber = phoneNumber.getRawNumber();
        if (rawNumber.startsWith("+")) {
            rawNumber = "00" + rawNumber.substring(1);
        }

        if (rawNumber.startsWith("00") && !rawNumber.startsWith("0086")) {
            int N = rawNumber.length();
            for (int k = 4; k > 0; k--) {
                if (N > k + 2) {
                    CountryInfo country = mCountryCodes.getCountry(rawNumber.substring(2, k + 2));
                    if (country != null) {
                        // foreign number
                        phoneNumber.setNumberType(3);
                        phoneNumber.setLocalNumber(rawNumber);
                        phoneNumber.setCountry(country.getCode(), country.getName());
                        ret = true;
                        break;
                    }
                }
            }
        }
        return ret;
    }
    
    /**
     * When the redirect check matches, the digit, local and origin numbers are replaced with all
     * the digits of the PhoneNumber's raw string, which undoes the China-prefix and dialing-prefix
     * cleanup.
     */
    private boolean treatBroadPhoneCase(PhoneNumber phoneNumber,String rawNumber) {
        if (checkInternationalRedirect(phoneNumber, rawNumber)) {
            phoneNumber.setDigitNumber(removeNonDigits(phoneNumber.getRawNumber()));
            phoneNumber.setLocalNumber(phoneNumber.getDigitNumber());
            phoneNumber.setOriginNumber(phoneNumber.getDigitNumber());
            return true;
        }

        return false;
    }

    private boolean checkInternationalRedirect(PhoneNumber phoneNumber, String rawNumber) {
        CountryInfo country = getForeignRedirectCountryCode(rawNumber);
        if (country == null)
            return false;
        // international redirect number
        phoneNumber.setNumberType(4);
        phoneNumber.setCountry(country.getCode(), country.getName());
        return true;
    }

    private boolean checkFixedPhoneNumber(PhoneNumber phoneNumber, boolean beginWith86) {
        String refNummber = phoneNumber.getOriginNumber();
        // A 9-digit number still starting with "86" whose next two digits, with "0" in front, name
        // a known region is treated as that region's number without its leading zero, e.g.
        // "861012345" becomes "01012345" when "010" is known.
        if (refNummber.startsWith("86") && refNummber.length() == 9) {
            char ch3rd = refNummber.charAt(2);
            if (ch3rd == '1' || ch3rd == '2') {
                if (!TextUtils.isEmpty(mRegionService.getRegionNameForCode("0" + refNummber.substring(2, 4)))) {
                    refNummber = "0" + refNummber.substring(2);
                }
            }
        }
        String number = refNummber;

        // After a stripped "+86" or "0086", a leading "0" is added back before the region lookup,
        // e.g. "+861012345678" gives "1012345678", which becomes "01012345678".
        if (beginWith86 && !number.startsWith("0")) {
            number = "0" + number;
        }

        int N = number.length();
        if (N < 6)
            return false;

        boolean isFixedPhone = false;
        String localNumber = number;
        RegionInfo regionInfo = mRegionService.getFixedPhoneRegion(number);
        // The region code counts only if at least three digits remain after it. Otherwise a number
        // of 6 to 8 digits is still accepted as fixed-line, with no region and the whole number as
        // the local number.
        boolean canBeValidFixWithRegion = (regionInfo != null
                && (N - regionInfo.getRegionCode().length()) >= 3);
        if (canBeValidFixWithRegion) {
            isFixedPhone = true;
            localNumber = number.substring(regionInfo.getRegionCode().length(), N);
        } else if (N >= 6 && N <= 8) {
            isFixedPhone = true;
            localNumber = number;
        }

        if (isFixedPhone) {
            // fixed-line number
            phoneNumber.setNumberType(2);
            phoneNumber.setLocalNumber(localNumber);
            if (canBeValidFixWithRegion) {
                phoneNumber.setRegion(regionInfo.getRegionCode(), regionInfo.getRegionName());
            }
            return true;
        }

        return false;
    }

    private boolean checkMobileNumber(PhoneNumber phoneNumber) {
        String localNummber = phoneNumber.getOriginNumber();
        int N = localNummber.length();
        if (N < 11)
            return false;

        // Only a number of exactly 11 digits that starts with '1' and that the region service maps
        // to a region counts as mobile; longer numbers fail too.
        boolean possibleValid = (N == 11 && localNummber.charAt(0) == '1');
        if (possibleValid) {
            RegionInfo regionInfo = mRegionService.getMobileRegion(localNummber);
            if (regionInfo != null) {
                // mobile number
                phoneNumber.setNumberType(1);
                phoneNumber.setLocalNumber(localNummber);
                phoneNumber.setRegion(regionInfo.getRegionCode(), regionInfo.getRegionName());
                return true;
            }
        }

        return false;
    }

    /**
     * Character.isDigit also accepts non-ASCII decimal digits, and these are kept as they are.
     */
    private String removeNonDigits(String rawNumber) {
        int N = rawNumber.length();
        StringBuilder sb = new StringBuilder();
        char ch = '\0';
        for (int i = 0; i < N; i++) {
            ch = rawNumber.charAt(i);
            if (Character.isDigit(ch)) {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * Tries prefix lengths from min(length, MAX) down to MIN and removes only the first match,
     * e.g. "1795113812345678" becomes "13812345678". Strings shorter than MIN are returned
     * unchanged.
     */
    private String removeIPPrefix(String digitNumber) {
        int len = digitNumber.length();
        if (len < MIN_IP_PREFIX_LEN) {
            return digitNumber;
        }

        String ipPrefix = null;
        len = Math.min(len, MAX_IP_PREFIX_LEN);
        for (int k = len; k >= MIN_IP_PREFIX_LEN; k--) {
            ipPrefix = digitNumber.substring(0, k);
            if (IP_PREFIX_SET.contains(ipPrefix)) {
                digitNumber = digitNumber.substring(k);
                break;
            }
        }
        return digitNumber;
    }

    /**
     * Accepts only strings of at least 8 characters that start with "000" or "+0". Anything else
     * leaves curString empty and returns null.
     */
    private CountryInfo getForeignRedirectCountryCode(String rawNumber) {
        if (rawNumber == null)
            return null;
        int N = rawNumber.length();
        if (N < 8) {
            return null;
        }

        String curString = "";
        if (rawNumber.startsWith("000")) {
            curString = rawNumber.substring(3, N);
        } else if (rawNumber.startsWith("+0")) {
            curString = rawNumber.substring(2, N);
        }

        if (curString.length() < 4) {
            return null;
        }

        // The remainder must start with "19" followed by 0, 3, 5 or 6, and these three digits are
        // then dropped.
        if (!curString.startsWith("19")) {
            return null;
        }

        char ch3rd = curString.charAt(2);
        if (ch3rd != '0' && ch3rd != '3' && ch3rd != '5' && ch3rd != '6') {
            return null;
        }

        curString = curString.substring(3, curString.length());
        N = curString.length();
        CountryInfo country = null;
        if (N < 4) {
            return null;
        }

        // Only the code length i equal to N minus 3 is tried. So exactly three digits must follow
        // the country code, which limits the remainder to 4 to 7 digits. For example, "+019044123"
        // leaves "44123" and looks up "44".
        for (int i = 1; i <= 4; i++) {
            if (N - i == 3) {
                country = mCountryCodes.getCountry(curString.substring(0, i));
                if (country != null) {
                    return country;
                }
            }
        }

        return null;
    }

	/**
	 * Runs only the cleanup part of parse. It sets the default country and the digit, origin and
	 * local numbers, with no "+01" handling and no type or region.
	 */
	public PhoneNumber parse(String rawNumber, int id) {
		PhoneNumber phoneNumber = new PhoneNumber(rawNumber);
        phoneNumber.setCountry("86", "中国");
        Pair<String, Boolean> raw86RemovedRet = removeRaw86(rawNumber);
        String digitNumber = removeNonDigits(raw86RemovedRet.first);
        if (TextUtils.isEmpty(digitNumber))
            return phoneNumber;
        phoneNumber.setDigitNumber(digitNumber);

        String noIPNumber = removeIPPrefix(digitNumber);
        if (TextUtils.isEmpty(noIPNumber)) {
            return phoneNumber;
        }
        phoneNumber.setOriginNumber(noIPNumber);
        phoneNumber.setLocalNumber(noIPNumber);

        return phoneNumber;
	}

}
