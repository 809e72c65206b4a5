/*
 * Uploads a batch of float arrays to Tencent COS and reports their access URLs. init builds the
 * CosXmlService and TransferManager from session credentials and stores the Context. uploadFloats
 * writes each array to a text file through FileTools and starts one upload per file. One shared
 * listener counts successes on the main thread, reports progress, collects each access URL and,
 * once the count reaches the batch size, sorts the URLs and passes them to the Callback. init must
 * run before uploadFloats, because context and transferManager are null until then.
 */
package com.health.remode.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.health.remode.service.MySessionCredentialProvider;
import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 腾讯云存储COS上传辅助类
 *  根据密钥初始化之后，传入float数组列表上传，返回url到监听回调
 */
public class CosHelper {

    private String TAG = CosHelper.class.getSimpleName();

    private CosXmlService cosXmlService;
    private TransferManager transferManager;
    /**
     * Bound to the main looper, so the counters and the URL list are only updated from the main
     * thread.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private int fbufTotal; // 总数
    private int successCount; // 统计成功的数量
    private Callback mCallback;

    /**
     * Holds the access URLs of the current batch. It is cleared when each batch starts, and this
     * same list object is handed to onSuccess.
     */
    private List<String> resultList = new ArrayList<>();

    /**
     * One listener instance is attached to every upload task, so every task in a batch updates the
     * same counters and list.
     */
    private final CosXmlResultListener cosXmlResultListener = new CosXmlResultListener() {
        @Override
        public void onSuccess(CosXmlRequest request, CosXmlResult result) {
            // The cast relies on the request coming from a COSXMLUploadTask, which is how
            // uploadFloats creates every task.
            COSXMLUploadTask.COSXMLUploadTaskResult uploadResult = ((COSXMLUploadTask.COSXMLUploadTaskResult) result);
            // 切换到主线程统计结果
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "上传成功: " + uploadResult.accessUrl);
                    successCount++;
                    if (mCallback != null) mCallback.onProgress(successCount, fbufTotal);
                    resultList.add(result.accessUrl);
                    // The batch only completes when the count reaches exactly fbufTotal. For
                    // example, if 3 arrays are given and one file fails to write, successes stop
                    // at 2 and onSuccess is never called.
                    if (successCount == fbufTotal){
                        // File names are nanosecond timestamps of equal length, so sorting puts
                        // the URLs back in write order rather than completion order.
                        Collections.sort(resultList);
                        Log.i(TAG, "所有任务上传成功: " + resultList.size());
                        if (mCallback != null) mCallback.onSuccess(resultList);
                    }
                }
            });
        }

        // Unlike onSuccess, this is not posted to uiHandler, so mCallback.onFail runs on whatever
        // thread the SDK invokes it on. It fires once for each failing task.
        @Override
        public void onFail(CosXmlRequest request, CosXmlClientException exception, CosXmlServiceException serviceException) {
            if (exception != null) {
                exception.printStackTrace();
            }
            if (serviceException != null) {
                serviceException.printStackTrace();
            }
            if (mCallback != null) mCallback.onFail();
        }
    };

    /**
     * onProgress fires after each successful upload with (done, total). onSuccess fires once,
     * after every array has uploaded. onFail may fire several times per batch: once per failed
     * write or upload.
     */
    public interface Callback {
        /**
         * 进度回调
         * @param currentSteps 当前进度
         * @param total 总进度
         */
        void onProgress(int currentSteps, int total);

        /**
         * @param urls 上传的文件列表
         */
        void onSuccess(List<String> urls);

        void onFail();
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * 初始化 创建sdk
     * @param context
     * @param region 腾讯云对应的存储区域 eg: ap-chengdu
     * @param secretId
     * @param secretKey
     * @param sessionToken
     * @param startTime 凭证的生效开始时间，UNIX 时间戳
     * @param expiredTime 凭证的失效截止时间，UNIX 时间戳
     */
    public void init(Context context, String region, String secretId, String secretKey, String sessionToken, long startTime, long expiredTime) {
        // Kept so that uploadFloats can hand it to FileTools, which uses it to find the cache
        // directory.
        this.context = context;
        // 创建密钥（鉴权工具）
        MySessionCredentialProvider credentialProvider =
                new MySessionCredentialProvider(secretId,secretKey,sessionToken,startTime,expiredTime);

        // 创建CosXmlServiceConfig 对象，根据需要修改默认的配置参数
        CosXmlServiceConfig serviceConfig = new CosXmlServiceConfig.Builder()
                .setRegion(region)
                .isHttps(true) // 使用 HTTPS 请求
                .builder();
        cosXmlService = new CosXmlService(context, serviceConfig, credentialProvider);

        TransferConfig transferConfig = new TransferConfig.Builder().build();
        // The default TransferConfig is used, and all uploads go through this manager on top of
        // cosXmlService.
        transferManager = new TransferManager(cosXmlService, transferConfig);
    }

    public void uploadFloats(String cosBucket, String cosDirPath, List<float[]> fbufList) {
        // Invalid input returns without calling any Callback method, so the caller hears nothing
        // back.
        if (TextUtils.isEmpty(cosBucket) || TextUtils.isEmpty(cosDirPath) || fbufList == null || fbufList.size() == 0) {
            Log.w(TAG,"uploadFloats， 参数异常");
            return;
        }
        // The total counts every array, including any whose file write fails below.
        fbufTotal = fbufList.size();
        successCount = 0;
        resultList.clear();
        for (float[] floats : fbufList) {
            File writeFile = FileTools.writeFloat2File(context, floats);
            if (writeFile != null) {
                //用可恢复上传
                COSXMLUploadTask cosxmlUploadTask = transferManager.upload(cosBucket, cosDirPath + writeFile.getName(), writeFile.getAbsolutePath(), null);
                cosxmlUploadTask.setCosXmlResultListener(cosXmlResultListener);
            } else if (mCallback != null) {
                // The batch can no longer complete, so the failure is reported.
                mCallback.onFail();
            }
        }
    }

    /**
     * 会shutdown 所有Cos相关的网络请求线程，因此调用之前需调用所有请求的cancel
     */
    public void release(){
        // The null check lets release be called even if init never ran.
        if (cosXmlService != null){
            cosXmlService.release();
        }
    }
}
