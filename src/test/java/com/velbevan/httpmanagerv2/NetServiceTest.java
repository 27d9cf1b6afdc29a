/*
 * Checks the request envelope that NetService wraps around its calls, with LocalHttp standing in
 * for the API server. Setup points the static ApiConstants.API_BASE at the local server and stores
 * a token and user id, which must come back in baseInfo. Teardown restores the earlier base so
 * later tests are unaffected. One test sends a login and also reads the log line holding
 * "rawcontent", which must show the phone but neither the token nor the verification code. The
 * other stores a location and expects it under locationInfo, with the absent province sent as an
 * empty string.
 */
package com.velbevan.httpmanagerv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.velbevan.pinshe.MyApplication;
import com.velbevan.pinshe.UserManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NetServiceTest {
    private LocalHttp http;
    /**
     * Read when the test object is built, before setUp overwrites the static field.
     */
    private final String savedBase = ApiConstants.API_BASE;

    @Before
    public void setUp() throws Exception {
        http = new LocalHttp();
        ApiConstants.API_BASE = http.url("/do");
        UserManager.insertUserTokenAndId("tok-8842", "u-17");
    }

    @After
    public void tearDown() {
        http.stop();
        ApiConstants.API_BASE = savedBase;
    }

    private JSONObject sentEnvelope() throws Exception {
        // Returns the body of the first request received, parsed as JSON, once at least one has
        // arrived.
        LocalHttp.waitFor(() -> !http.received.isEmpty());
        return new JSONObject(http.received.get(0).body);
    }

    @Test
    public void loginEnvelopeCarriesBaseInfoAndBodyButLogsMaskedCopy() throws Exception {
        ShadowLog.clear();
        assertNotNull(NetService.sendLoginRequest("13800000000", "739158", null));
        JSONObject sent = sentEnvelope();
        assertEquals("loginOrReg", http.received.get(0).action);

        JSONObject baseInfo = sent.getJSONObject("baseInfo");
        assertEquals("tok-8842", baseInfo.getString("token"));
        assertEquals("u-17", baseInfo.getString("userId"));
        assertEquals(1, baseInfo.getInt("platform"));
        assertEquals(UserManager.getUUID(MyApplication.getInstance()), baseInfo.getString("deviceId"));
        JSONObject body = sent.getJSONObject("body");
        assertEquals("13800000000", body.getString("phone"));
        assertEquals("739158", body.getString("verificationCode"));
        assertTrue(sent.has("deviceInfo"));
        assertTrue(sent.has("pushInfo"));

        String logged = null;
        // If more than one log line holds rawcontent, the last one found is the one checked.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(NetService.TAG)) {
            if (item.msg.contains("rawcontent")) {
                logged = item.msg;
            }
        }
        assertNotNull(logged);
        assertTrue(logged.contains("13800000000"));
        assertFalse(logged.contains("tok-8842"));
        assertFalse(logged.contains("739158"));
    }

    @Test
    public void storedLocationGoesOutAsLocationInfo() throws Exception {
        UserManager.insertUserLocationInfo(MyApplication.getInstance(),
                "{\"latitude\":31.23,\"longitude\":121.47}");
        NetService.getUserInfo(null);
        JSONObject location = sentEnvelope().getJSONObject("locationInfo");
        assertEquals(31.23, location.getDouble("latitude"), 1e-9);
        assertEquals(121.47, location.getDouble("longitude"), 1e-9);
        assertEquals("", location.getString("province"));
    }
}
