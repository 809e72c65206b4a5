/*
 * Holds one doctor entry as empty-string fields, with num starting at -1 rather than zero.
 */
package com.health.remode.modle.home;

import java.io.Serializable;

public class DocListModle implements Serializable {

    public String doctorId="",name="",mobile="",head="",hospId="",hospital="",introduce="",dept="",titleStr="",age="",sex="";
    public int num =-1;
}
