// Stands in for the Tencent COS SDK's TransferManager: uploads a file to the object store in one PUT.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;

public class TransferManager {
    private final CosXmlService service;

    public TransferManager(CosXmlService service, TransferConfig config) {
        this.service = service;
    }

    /**
     * Starts the upload of srcPath to cosPath in bucket on the service's threads. uploadId names an
     * earlier upload to resume; one PUT has nothing to resume, so it is not used.
     */
    public COSXMLUploadTask upload(String bucket, String cosPath, String srcPath, String uploadId) {
        COSXMLUploadTask task = new COSXMLUploadTask(service, bucket, cosPath, srcPath);
        task.start();
        return task;
    }
}
