// Stands in for the lib.frame framework: a screen that hands out request helpers bound to itself.
package lib.frame.module.http;

public interface HttpHelperProvider {
    /** Returns a new helper whose replies reach this screen. */
    HttpHelper getHttpHelper();
}
