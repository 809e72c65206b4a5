// Stands in for the Tencent COS SDK's CosXmlServiceConfig.
package com.tencent.cos.xml;

/**
 * The object store's address is the system property cos.endpoint (default
 * http://127.0.0.1:8090/cos), so the region and scheme set here are not used.
 */
public class CosXmlServiceConfig {
    public static final String ENDPOINT_PROPERTY = "cos.endpoint";
    public static final String DEFAULT_ENDPOINT = "http://127.0.0.1:8090/cos";

    private CosXmlServiceConfig() {
    }

    /** The object store's base URL, without a trailing slash, read at each call. */
    public String getEndpoint() {
        String endpoint = System.getProperty(ENDPOINT_PROPERTY, DEFAULT_ENDPOINT);
        return endpoint.endsWith("/") ? endpoint.substring(0, endpoint.length() - 1) : endpoint;
    }

    public static class Builder {

        public Builder setRegion(String region) {
            return this;
        }

        public Builder isHttps(boolean https) {
            return this;
        }

        public CosXmlServiceConfig builder() {
            return new CosXmlServiceConfig();
        }
    }
}
