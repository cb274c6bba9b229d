package com.evrovan.hmt.sdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import com.evrovan.hmt.sdk.database.HMTDatabase;
import com.evrovan.hmt.sdk.util.Base64;
import com.evrovan.valdatra.core.util.Native;
import com.evrovan.valdatra.framework.WithServer;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The number SDK's wire: requests coded with Native.encryptCommon and Base64, replies in the
 * envelope NetWorkBase.parseReturn opens (len%4 leading characters dropped, Base64,
 * Native.decryptCommon). CheckNumber and MarkTagUpload against the replacement number service;
 * the usage counters ride along with a look-up and are cleared only when a reply comes. No App
 * start-up needed (HMTDatabase is initialised as HmtSdkManager.init does).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetWorkBaseTest extends WithServer {
    private static final String NUMBER = "13912345678";

    @Test
    public void lookUpAndMarkRoundTripAndUsageCountersClearOnlyOnReply() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        HMTDatabase db = HMTDatabase.getInstance();
        db.init(ctx);
        for (int i = 0; i < 31; i++) {
            db.addCallCount();
        }
        db.addHitLocalCount();
        db.addHitLocalCount();
        assertEquals("all=31&loc=2&net=0", db.getSendContent());
        server.numbers.addMark(NUMBER, "other-phone-1", "快递");
        server.numbers.addMark(NUMBER, "other-phone-2", "快递");

        // no reply: the look-up fails, the counters stay
        int port = Integer.parseInt(server.address().substring(server.address().indexOf(':') + 1));
        server.stop();
        try {
            new CheckNumber(ctx).check(NUMBER);
            fail("a look-up without a server");
        } catch (IOException expected) {
            // connection refused
        } finally {
            server.start(port);
        }
        assertEquals("all=31&loc=2&net=0", db.getSendContent());

        // a reply: the server's marks come back decoded, and the counters are cleared
        assertEquals("2人标记为快递", new CheckNumber(ctx).check(NUMBER).toString());
        assertNull(db.getSendContent());

        // this phone's mark reaches the server, which then counts it for the number
        assertTrue(new MarkTagUpload(ctx).mark(NUMBER, "快递"));
        assertEquals(3, server.numbers.markCount(NUMBER, "快递"));
        assertEquals("3人标记为快递", new CheckNumber(ctx).check(NUMBER).toString());

        // leading characters beyond a multiple of 4 are not part of the reply
        String coded = Base64.encode(Native.encryptCommon("{\"Result\":0}"));
        assertEquals("{\"Result\":0}", new CheckNumber(ctx).parseReturn("x" + coded));
        assertEquals("{\"Result\":0}", new CheckNumber(ctx).parseReturn("xyz" + coded));
    }
}
