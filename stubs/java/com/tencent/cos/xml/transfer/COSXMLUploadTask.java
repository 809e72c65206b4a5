// Stands in for the Tencent COS SDK's COSXMLUploadTask.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.RejectedExecutionException;

/**
 * One file sent by HTTP PUT to {endpoint}/{bucket}/{cosPath} with the temporary credentials in the
 * x-cos-secret-id and x-cos-security-token headers. The outcome goes to the listener once, on an
 * SDK thread, or at once on the setting thread when the upload ended before the listener was set.
 */
public class COSXMLUploadTask {
    private final CosXmlService service;
    private final String bucket;
    private final String cosPath;
    private final String srcPath;
    private CosXmlResultListener listener;
    private boolean done;
    private COSXMLUploadTaskResult result;
    private CosXmlClientException clientException;
    private CosXmlServiceException serviceException;

    COSXMLUploadTask(CosXmlService service, String bucket, String cosPath, String srcPath) {
        this.service = service;
        this.bucket = bucket;
        this.cosPath = cosPath;
        this.srcPath = srcPath;
    }

    public static class COSXMLUploadTaskResult extends CosXmlResult {
    }

    public void setCosXmlResultListener(CosXmlResultListener listener) {
        boolean report;
        synchronized (this) {
            this.listener = listener;
            report = done;
        }
        if (report) {
            report(listener);
        }
    }

    void start() {
        try {
            service.getExecutor().execute(this::run);
        } catch (RejectedExecutionException e) {
            finish(null, new CosXmlClientException(e), null);
        }
    }

    private void run() {
        String url = service.getConfig().getEndpoint() + "/" + bucket + "/" + cosPath;
        HttpURLConnection connection = null;
        try {
            QCloudLifecycleCredentials credentials = service.getCredentialProvider().getCredentials();
            if (!credentials.isValid()) {
                // COS refuses a request signed outside the credentials' time window; unsigned here, so checked here.
                finish(null, null, new CosXmlServiceException("HTTP 403 for PUT " + url + ": credentials expired"));
                return;
            }
            File file = new File(srcPath);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(file.length());
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            // The COS SDK signs each request with the secret key and sends that signature in an
            // Authorization header. This stub sends no signature, only the secret id and the
            // session token as plain headers.
            connection.setRequestProperty("x-cos-secret-id", credentials.getSecretId());
            connection.setRequestProperty("x-cos-security-token", credentials.getToken());
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                copy(in, out);
            }
            int code = connection.getResponseCode();
            if (code / 100 == 2) {
                COSXMLUploadTaskResult uploaded = new COSXMLUploadTaskResult();
                uploaded.accessUrl = url;
                finish(uploaded, null, null);
            } else {
                finish(null, null, new CosXmlServiceException("HTTP " + code + " for PUT " + url + ": " + body(connection)));
            }
        } catch (Exception e) {
            finish(null, new CosXmlClientException(e), null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    private static String body(HttpURLConnection connection) {
        try (InputStream err = connection.getErrorStream()) {
            if (err == null) {
                return "";
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            copy(err, bytes);
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    private void finish(COSXMLUploadTaskResult result, CosXmlClientException clientException,
                        CosXmlServiceException serviceException) {
        CosXmlResultListener current;
        synchronized (this) {
            this.result = result;
            this.clientException = clientException;
            this.serviceException = serviceException;
            done = true;
            current = listener;
        }
        if (current != null) {
            report(current);
        }
    }

    private void report(CosXmlResultListener to) {
        if (result != null) {
            to.onSuccess(null, result);
        } else {
            to.onFail(null, clientException, serviceException);
        }
    }
}
