// Stands in for the Tencent COS SDK's CosXmlResult.
package com.tencent.cos.xml.model;

public class CosXmlResult {
    /** Where the object can be read back. */
    public String accessUrl;
}
