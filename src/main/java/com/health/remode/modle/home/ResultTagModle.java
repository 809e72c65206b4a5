/*
 * Holds a result tag with its advice and tip text; unlike the other models here, it is not
 * Serializable.
 */
package com.health.remode.modle.home;

public class ResultTagModle {

         public String advise="",tip="",id="",tag="";
}
