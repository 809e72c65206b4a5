/*
 * Serializable patient profile. Every field is a String that starts empty, including
 * numeric-looking ones such as age, height and weight, so any arithmetic needs parsing first.
 */
package com.health.remode.modle;

import java.io.Serializable;

public class UserInfoModle implements Serializable {
    public String patientId = "";
    public String header = "";
    public String hospId = "";
    public String mobile = "";
    public String name = "";
    public String age = "";
    public String sex = "";
    public String idcard = "";
    public String diseaseName = "";
    public String diseaseCode = "";
    public String doctorName = "";
    public String doctorId = "";
    public String height = "";
    public String weight = "";
    public String affectedSide = "";
    public String dominHand = "";
    public String walk = "";
}
