package com.evrovan.valdatra.framework.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.evrovan.valdatra.app.sys.SysInfoImp;
import com.evrovan.valdatra.app.sys.ValdatraSystemImp;
import com.evrovan.valdatra.core.setting.ISettingService;
import com.evrovan.valdatra.core.setting.SharedPreferenceSetting;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.framework.telephony.region.RegionService;
import com.sg.valdatra.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * PhoneNumberParser over RegionService and the region assets, as initSDK joins them (no App
 * start-up needed): mobile, fixed-line, foreign and international redirect numbers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhoneNumberParserTest {
    private PhoneNumberParser parser;

    @Before
    public void setUp() {
        Context ctx = RuntimeEnvironment.getApplication();
        ISettingService settings = new SharedPreferenceSetting(ctx, "AppSettingPre", Context.MODE_PRIVATE);
        ValdatraSystemImp sys = new ValdatraSystemImp(ctx, new SysInfoImp(ctx, settings,
                R.raw.valdatra_channel_code, R.raw.valdatra_displayed_version));
        ValdatraSystem.setCurrent(sys);
        sys.addService(ISettingService.class, settings);
        parser = new PhoneNumberParser(new RegionService());
    }

    @Test
    public void mobileNeedsElevenDigitsFromOneAndARegionHitElseFixedLineByAreaCode() {
        // 138 0013: region file 138, slot 0013 -> index 001 = 010 北京
        assertNumber("13800138000", PhoneNumber.TYPE_MOBILE, "13800138000", "010", "北京", "86");
        assertNumber("+86 138-0013-8000", PhoneNumber.TYPE_MOBILE, "13800138000", "010", "北京", "86");
        assertNumber("1795113800138000", PhoneNumber.TYPE_MOBILE, "13800138000", "010", "北京", "86");
        // 11 digits from 1 but no region data for 123: not mobile, and too long for a bare fixed line
        assertNumber("12345678901", PhoneNumber.TYPE_UNKNOWN, "12345678901", null, null, "86");
        // 10 and 12 digits: not mobile
        assertNumber("1380013800", PhoneNumber.TYPE_UNKNOWN, "1380013800", null, null, "86");
        assertNumber("138001380001", PhoneNumber.TYPE_UNKNOWN, "138001380001", null, null, "86");

        // fixed lines: the area code (4 digits tried before 3) and the local number
        assertNumber("010-88886666", PhoneNumber.TYPE_FIXED, "01088886666", "010", "北京", "86");
        assertEquals("88886666", parser.parse("010-88886666").getLocalNumber());
        // four-digit code
        assertNumber("075512345678", PhoneNumber.TYPE_FIXED, "075512345678", "0755", "广东深圳", "86");
        // +86 drops the code's 0, which is put back
        assertNumber("+86 755 1234 5678", PhoneNumber.TYPE_FIXED, "075512345678", "0755", "广东深圳", "86");
        // no known code: a 6-8 digit local number
        assertNumber("88886666", PhoneNumber.TYPE_FIXED, "88886666", null, null, "86");
        // a code followed by fewer than 3 digits does not count: a bare local number
        assertNumber("075512", PhoneNumber.TYPE_FIXED, "075512", null, null, "86");
    }

    @Test
    public void foreignAndInternationalRedirectNumbers() {
        PhoneNumber pn = parser.parse("0044 20 7946 0000");
        assertEquals(PhoneNumber.TYPE_FOREIGN, pn.getNumberType());
        assertEquals("44", pn.getCountryCode());
        assertEquals("英国", pn.getCountryName());
        pn = parser.parse("+12125550100");
        assertEquals(PhoneNumber.TYPE_FOREIGN, pn.getNumberType());
        assertEquals("1", pn.getCountryCode());
        // 0086 is no foreign number
        assertEquals(PhoneNumber.TYPE_MOBILE, parser.parse("008613800138000").getNumberType());

        // 000 or +0, then 19[0356], the country code and exactly three digits
        pn = parser.parse("00019044123");
        assertEquals(PhoneNumber.TYPE_INTERNATIONAL_REDIRECT, pn.getNumberType());
        assertEquals("44", pn.getCountryCode());
        pn = parser.parse("+019381123");
        assertEquals(PhoneNumber.TYPE_INTERNATIONAL_REDIRECT, pn.getNumberType());
        assertEquals("81", pn.getCountryCode());
        assertEquals("019381123", pn.getLocalNumber());
        // 19 followed by another digit, or four digits after the code: no redirect
        assertEquals(PhoneNumber.TYPE_UNKNOWN, parser.parse("00019144123").getNumberType());
        assertEquals(PhoneNumber.TYPE_UNKNOWN, parser.parse("000190441234").getNumberType());
    }

    private void assertNumber(String raw, int type, String normalized, String regionCode,
            String regionName, String country) {
        PhoneNumber pn = parser.parse(raw);
        assertEquals(raw, type, pn.getNumberType());
        assertEquals(raw, normalized, pn.getNomalizedNumber());
        assertEquals(raw, regionCode, pn.getRegionCode());
        assertEquals(raw, regionName, pn.getRegionName());
        assertEquals(raw, country, pn.getCountryCode());
    }
}
