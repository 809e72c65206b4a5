// Stands in for the Tencent COS SDK's CosXmlClientException: the request could not be made or completed.
package com.tencent.cos.xml.exception;

import com.tencent.qcloud.core.common.QCloudClientException;

public class CosXmlClientException extends QCloudClientException {

    public CosXmlClientException(Throwable cause) {
        super(cause);
    }
}
