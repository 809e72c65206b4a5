// Stands in for the lib.frame framework: receiver of successful replies, on the main thread.
package lib.frame.module.http;

public interface HttpCallBack {
    /**
     * @param status      HTTP status of the reply
     * @param requestCode the first argument given to post/get/put/posts
     * @param msg         the reply's msg
     * @param tag         the tag given with the request
     */
    <T> void onHttpCallBack(int status, int requestCode, String msg, Object tag, HttpResult<T> result);
}
