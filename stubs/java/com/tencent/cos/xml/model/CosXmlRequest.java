// Stands in for the Tencent COS SDK's CosXmlRequest; this stand-in's upload tasks hand their listener null for it.
package com.tencent.cos.xml.model;

public abstract class CosXmlRequest {
}
