// Stands in for the lib.frame framework: the reply envelope that the app's HttpResult fills in.
package lib.frame.module.http;

public abstract class HttpResult<T> {

    /** The reply's data object, or null when there is no reply. */
    @SuppressWarnings("unchecked")
    public static <E> E getResults(HttpResult<?> result) {
        return result == null ? null : (E) result.getResults();
    }

    public abstract T getResults();

    public abstract boolean isSuccess();

    public abstract int getCode();

    public abstract String getMsg();

    public abstract boolean isNeedlogin();

    public abstract String getUserMsg();
}
