// Stands in for the Tencent COS SDK's QCloudLifecycleCredentials: temporary credentials with a validity window.
package com.tencent.qcloud.core.auth;

public interface QCloudLifecycleCredentials {

    String getSecretId();

    /** The session token sent with each request. */
    String getToken();

    boolean isValid();
}
