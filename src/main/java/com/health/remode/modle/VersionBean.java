/*
 * Plain holder for a version record: address, int version, client and int required.
 */
package com.health.remode.modle;

public class VersionBean {
    public String address = "";
    public int version;
    public String client = "";
    public int required;
}
