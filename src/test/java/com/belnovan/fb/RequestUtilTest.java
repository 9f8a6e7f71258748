/*
 * Checks under Robolectric that RequestUtil.hmacSha256 signs a message with a key and gives the
 * digest as Base64 text.
 */
package com.belnovan.fb;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.net.RequestUtil;

@RunWith(RobolectricTestRunner.class)
public class RequestUtilTest {

    @Test
    public void signsWithHmacSha256InBase64() throws Exception {
        // RFC 4231 test case 2
        assertEquals("W9zBRr9gdU5qBCQmCJV1x1oAPwidJzmDnexYuWTsOEM=",
                RequestUtil.hmacSha256("Jefe", "what do ya want for nothing?"));
    }
}
