/*
 * Supplies the COS SDK with one fixed set of temporary session credentials. The id, key, token and
 * validity window are captured once in the constructor, and fetchNewCredentials wraps them in a
 * new SessionQCloudCredentials object on every call. CosHelper.init builds one of these per
 * service.
 */
package com.health.remode.service;

import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;
import com.tencent.qcloud.core.common.QCloudClientException;

public class MySessionCredentialProvider extends BasicLifecycleCredentialProvider {

    private String secretId;
    private String secretKey;
    private String sessionToken;
    /**
     * startTime and expiredTime bound the credential's validity as UNIX timestamps, as documented
     * on CosHelper.init.
     */
    private long startTime;
    private long expiredTime;

    public MySessionCredentialProvider(String secretId, String secretKey, String sessionToken, long startTime, long expiredTime) {
        this.secretId = secretId;
        this.secretKey = secretKey;
        this.sessionToken = sessionToken;
        this.startTime = startTime;
        this.expiredTime = expiredTime;
    }

    /**
     * The fields are never reassigned, so a refresh cannot move the validity window past
     * expiredTime.
     */
    @Override
    protected QCloudLifecycleCredentials fetchNewCredentials() throws QCloudClientException {
        // 使用构造时传入的临时密钥信息
        return new SessionQCloudCredentials(secretId, secretKey,
                sessionToken, startTime, expiredTime);

    }
}
