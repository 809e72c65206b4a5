/*
 * Response envelope holding the server's code, data and msg, exposed through the framework result
 * accessors; getUserMsg always returns an empty string.
 */
package com.health.remode.http;

public class HttpResult<T> extends lib.frame.module.http.HttpResult<T> {
    private int code;
    private T data;
    private String msg = "";

    @Override
    public T getResults() {
        return data;
    }

    @Override
    public boolean isSuccess() {
        // Either test is enough: code 200 with any msg, or msg exactly "OK" with any code; the
        // defaults (code 0, msg "") count as failure.
        return code == 200 || msg.equals("OK");
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getMsg() {
        return msg;
    }

    @Override
    public boolean isNeedlogin() {
        //登录失效
        return code == 401;
    }

    @Override
    public String getUserMsg() {
        return "";
    }
}
