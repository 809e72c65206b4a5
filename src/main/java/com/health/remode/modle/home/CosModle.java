/*
 * Holds a credentials response: request id, expiration text, start and expired times as longs, and
 * a nested Credentials object holding id, key and token strings.
 */
package com.health.remode.modle.home;

import java.io.Serializable;

public class CosModle implements Serializable {

    public String requestId="",expiration="";
    public long startTime,expiredTime;
    public Credentials credentials=new Credentials();

    public static class Credentials implements Serializable{
        public String tmpSecretId="",tmpSecretKey="",sessionToken="";
    }
}
