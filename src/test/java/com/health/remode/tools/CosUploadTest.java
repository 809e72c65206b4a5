/*
 * Runs CosHelper against the test server. Each test fetches temporary COS credentials from the
 * server's tempSecret endpoint, builds a helper whose callback records progress, success URLs and
 * a failure count in fields, and calls uploadFloats. It then polls until the callback results
 * arrive. The first test checks each URL's form and order and the stored content against the
 * written floats. The second checks a refused token, an expired time window, empty arguments and
 * an array that cannot be written.
 */
package com.health.remode.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.health.remode.ServerTest;
import com.health.remode.base.App;
import com.health.remode.modle.home.CosModle;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Job 22: CosHelper writes float files and uploads them with the server's temporary COS credentials. */
public class CosUploadTest extends ServerTest {
    private static final String BUCKET = "healthy-images-YOUR_APPID";
    private final List<String> urls = new ArrayList<>();
    /**
     * The count keeps running across all the helper calls of one test, so each later wait checks a
     * cumulative total.
     */
    private final AtomicInteger fails = new AtomicInteger();
    private String progress = "";

    private CosModle secret() throws Exception {
        JsonObject reply = new Gson().fromJson(call("GET", "/uc/qcloud/cos/tempSecret", null, login()), JsonObject.class);
        // The reply's data member holds the credentials as a JSON string, so it is parsed a second
        // time.
        return new Gson().fromJson(reply.get("data").getAsString(), CosModle.class);
    }

    private CosHelper helper(CosModle c, String token, long start, long end) {
        CosHelper h = new CosHelper();
        h.setCallback(new CosHelper.Callback() {
            public void onProgress(int done, int total) { progress = done + "/" + total; }
            public void onSuccess(List<String> u) { urls.addAll(u); }
            public void onFail() { fails.incrementAndGet(); }
        });
        // The token and the time window are passed in separately, so tests can swap either one
        // while keeping the real id and key.
        h.init(app, "ap-beijing", c.credentials.tmpSecretId, c.credentials.tmpSecretKey, token, start, end);
        return h;
    }

    @Test
    public void uploadsFloatFilesAndReportsUrlsInWriteOrder() throws Exception {
        CosModle c = secret();
        helper(c, c.credentials.sessionToken, c.startTime, c.expiredTime).uploadFloats(BUCKET, "sensor/test/",
                Arrays.asList(new float[]{1.5f, 2f}, new float[]{-3f}, new float[]{0.25f, 4f, 5f}));
        waitFor("all uploaded", () -> urls.size() == 3);
        assertEquals("3/3", progress);
        // Each array is stored as its floats joined by commas in Float.toString form, so 2f reads
        // 2.0.
        String[] written = {"1.5,2.0", "-3.0", "0.25,4.0,5.0"};
        for (int i = 0; i < 3; i++) {
            // URL i must belong to array i; the file name is taken from the URL, and both the
            // server's copy and the local cache file are looked up under it.
            String url = urls.get(i), name = url.substring(url.lastIndexOf('/') + 1);
            assertEquals(App.HOST + "/cos/" + BUCKET + "/sensor/test/" + name, url);
            // Fetches the stored object by cutting App.HOST off the URL, without the login token.
            assertEquals(written[i], call("GET", url.substring(App.HOST.length()), null, ""));
            assertTrue(new File(app.getExternalCacheDir(), name).isFile());
        }
        assertEquals(0, fails.get());
    }

    @Test
    public void refusedCredentialsAndBadArgumentsUploadNothing() throws Exception {
        CosModle c = secret();
        List<float[]> two = Arrays.asList(new float[]{1f}, new float[]{2f});
        helper(c, "not-the-token", c.startTime, c.expiredTime).uploadFloats(BUCKET, "sensor/test/", two);
        // A wrong token fails each of the two arrays, giving a total of 2.
        waitFor("each refused upload fails", () -> fails.get() == 2);
        // credentials whose time window is over
        helper(c, c.credentials.sessionToken, c.startTime - 3600, c.startTime - 1).uploadFloats(BUCKET, "sensor/test/", two);
        // A window that ends before the credentials start adds two more failures, giving 4.
        waitFor("expired credentials fail", () -> fails.get() == 4);
        // missing bucket, directory or data: nothing is written or sent
        CosHelper h = helper(c, c.credentials.sessionToken, c.startTime, c.expiredTime);
        // The cache file count is taken before the calls, to show that none of the three writes a
        // file.
        int files = app.getExternalCacheDir().list().length;
        h.uploadFloats("", "sensor/test/", two);
        h.uploadFloats(BUCKET, "", two);
        h.uploadFloats(BUCKET, "sensor/test/", Collections.emptyList());
        // None of the three calls should report anything, so there is nothing to wait for; the
        // fixed sleep gives any stray work 300 ms before the counts are checked.
        Thread.sleep(300);
        waitFor("anything reported", () -> true);
        assertEquals(files, app.getExternalCacheDir().list().length);
        assertEquals(4, fails.get());
        assertTrue(urls.isEmpty());
        // an array whose file cannot be written fails the batch
        h.uploadFloats(BUCKET, "sensor/test/", Arrays.asList(new float[]{1f}, null));
        // A null array in the list fails the batch once, raising the total from 4 to 5.
        waitFor("unwritten array fails", () -> fails.get() == 5);
    }
}
