// Stands in for the Tencent COS SDK's CosXmlServiceException: the object store answered with an error.
package com.tencent.cos.xml.exception;

public class CosXmlServiceException extends Exception {

    public CosXmlServiceException(String message) {
        super(message);
    }
}
