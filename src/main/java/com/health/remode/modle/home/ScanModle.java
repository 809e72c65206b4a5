/*
 * Holds a scanned entry's name, title and address, a state starting at -1, and a check flag.
 */
package com.health.remode.modle.home;

import java.io.Serializable;

public class ScanModle implements Serializable {

    public String name="",title="",address="";
    public int state=-1;

    public boolean check=false;
}
