/*
 * Drives the app's own clients against the stub server that AppHost starts fresh for each test and
 * points ApiConstants at. Replies land in the answer slots: slot 0 for API calls and the single
 * upload, slot 1 for the multi-file upload. await waits for a slot, parses it and clears it, so
 * the next await needs a new reply. One test expects message code 1 for a logged-in user and 1002
 * once the stored token is replaced. The other uploads two files and reads each back from its
 * returned URL, byte for byte.
 */
package com.velbevan.httpmanagerv2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.velbevan.pinshe.AppHost;
import com.velbevan.pinshe.UserManager;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

/** The replacement's rules that sign-in and the screens rest on, through the app's own clients. */
@RunWith(RobolectricTestRunner.class)
public class ServerReplacementTest {
    @Rule
    public final AppHost host = new AppHost();
    private final String[] answer = new String[2];

    private JSONObject await(int i) throws Exception {
        host.waitFor(() -> answer[i] != null);
        JSONObject got = new JSONObject(answer[i]);
        answer[i] = null;
        return got;
    }

    /**
     * Errors are ignored, so a failed call shows up as await timing out and failing with the
     * screen's texts.
     */
    private final NetworkUtil.HttpCallback keep = new NetworkUtil.HttpCallback() {
        public void onApiResponse(String response) { answer[0] = response; }
        public void onNetworkError() { }
        public void onServerError() { }
    };

    @Test
    public void aBadTokenGetsTheLogInAgainCode() throws Exception {
        String userId = host.login("13800138000");
        NetService.getUserInfo(keep);
        assertEquals(1, await(0).getJSONObject("message").getInt("code"));
        // The user id stays valid, so only the token differs from the call that returned code 1.
        UserManager.insertUserTokenAndId("stale-token", userId);
        NetService.getUserInfo(keep);
        assertEquals(1002, await(0).getJSONObject("message").getInt("code"));
    }

    @Test
    public void uploadsComeBackAtTheirUrls() throws Exception {
        File a = File.createTempFile("upload", ".png");
        File b = File.createTempFile("upload", ".jpg");
        Files.write(a.toPath(), "first image".getBytes("UTF-8"));
        Files.write(b.toPath(), "second image".getBytes("UTF-8"));
        FileUploader.startUpload("uploadFile", 1, a.getPath(), new FileUploader.FileUploadCallback() {
            public void onProcessing(long current, long total) { }
            public void onResponse(String r) { answer[0] = r; }
            public void onNetworkError() { }
            public void onServerError() { }
        });
        FilesUploader.startUpload("uploadFiles", 1, new String[]{a.getPath(), b.getPath()}, new FilesUploader.FileUploadCallback() {
            public void onProcessing(long current, long total) { }
            public void onResponse(String r) { answer[1] = r; }
            public void onNetworkError() { }
            public void onServerError() { }
        });
        String one = await(0).getJSONObject("data").getString("downloadUrl");
        assertArrayEquals(Files.readAllBytes(a.toPath()), new URL(one).openStream().readAllBytes());
        // Index 1 of downloadUrls is compared with the second file, so the URLs are expected in
        // the order the paths were given.
        String two = await(1).getJSONObject("data").getJSONArray("downloadUrls").getString(1);
        assertArrayEquals(Files.readAllBytes(b.toPath()), new URL(two).openStream().readAllBytes());
    }
}
