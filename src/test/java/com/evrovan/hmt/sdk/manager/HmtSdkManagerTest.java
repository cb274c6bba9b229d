package com.evrovan.hmt.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.chinamobile.contacts.im.NumberScreens;
import com.evrovan.valdatra.framework.WithServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The local check the bubble and the mark dialog rest on: a number is looked up with its +86,
 * 0086 or IP-dialling prefix and separators stripped, and the user's own mark comes before the
 * official numbers, which come before the local number library.
 */
@RunWith(RobolectricTestRunner.class)
public class HmtSdkManagerTest extends WithServer {
    @Test
    public void localCheckStripsPrefixesAndPutsOwnMarkFirst() throws Exception {
        NumberScreens.awaitSdk();
        HmtSdkManager sdk = HmtSdkManager.getInstance();

        // the local library (bundled data: 13300009999 is 诈骗电话, marked by 533)
        for (String n : new String[] {"13300009999", "+8613300009999", "008613300009999", "17951 13300009999",
                "133-0000-9999"}) {
            HMTNumber local = sdk.checkNumberFromLocal(n);
            assertEquals(n, HMTNumber.LOCAL_MARK, local.getType());
            assertEquals(n, "533人标记为诈骗电话", local.toString());
        }
        // official numbers, by their prefixed forms too
        HMTNumber official = sdk.checkNumberFromLocal("+8610086");
        assertEquals("中国移动客服", official.getMarkContent());
        assertEquals("常用号码", official.getMarkSource());
        assertEquals("中国移动客服", sdk.checkNumberFromLocal("1795110086").getMarkContent());
        // over 5000 marks: the tag comes "from search" without the count
        assertEquals("快递 来自:搜索", sdk.checkNumberFromLocal("4008111111").toString());
        assertNull(sdk.checkNumberFromLocal("13700001111"));

        // the user's own mark wins over both, whichever form it was given in
        assertTrue(sdk.uploadMark("+86 133 0000 9999", "快递"));
        assertTrue(sdk.uploadMark("10086", "骚扰电话"));
        assertEquals(1, server.numbers.markCount("13300009999", "快递"));
        HMTNumber own = sdk.checkNumberFromLocal("13300009999");
        assertEquals(HMTNumber.USER_MARK, own.getType());
        assertEquals("快递", own.getMarkContent());
        assertEquals("骚扰电话", sdk.checkNumberFromLocal("0086 10086").getMarkContent());

        // taking it back brings the library's and the official entry back
        assertTrue(sdk.cancelMark("13300009999", "快递"));
        assertTrue(sdk.cancelMark("10086", "骚扰电话"));
        assertEquals("533人标记为诈骗电话", sdk.checkNumberFromLocal("+8613300009999").toString());
        assertEquals("中国移动客服", sdk.checkNumberFromLocal("10086").getMarkContent());
        assertEquals(0, server.numbers.markCount("13300009999", "快递"));
    }
}
