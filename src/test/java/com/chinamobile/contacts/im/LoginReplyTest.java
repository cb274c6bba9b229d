package com.chinamobile.contacts.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.chinamobile.icloud.im.sync.platform.VCardParser;

import org.junit.Test;

import java.util.HashMap;

/** LoginManager tells success from failure by the "code" key of VCardParser.getLoginMap. */
public class LoginReplyTest {

    @Test
    public void successErrorAndEmptyReplies() {
        HashMap<String, String> ok = VCardParser.getLoginMap("{\"jsonrpc\":\"2.0\",\"id\":\"1\",\"result\":"
                + "{\"session\":\"s1\",\"user_id\":\"10001\",\"pass_id\":\"810001\",\"auto_sync_status\":\"0\"}}");
        assertFalse(ok.containsKey("code"));
        assertEquals("s1", ok.get("session"));
        assertEquals("810001", ok.get("pass_id"));

        HashMap<String, String> error = VCardParser.getLoginMap("{\"jsonrpc\":\"2.0\",\"id\":\"1\",\"error\":"
                + "{\"code\":-32224,\"message\":\"该帐号尚未注册\"}}");
        assertEquals("-32224", error.get("code"));
        assertEquals("该帐号尚未注册", error.get("message"));

        // a non-200 reply reaches the parser as "": no map, so it never reads as a success
        assertNull(VCardParser.getLoginMap(""));
        assertNull(VCardParser.getLoginMap("network io exception"));
    }
}
