/*
 * Holds one plan summary: names, ids and counts as strings, plus int codes and day counts. The
 * getters and setters read and write the same public int fields.
 */
package com.health.remode.modle.home;

import android.text.TextUtils;

import java.io.Serializable;

public class HomePlanModle implements Serializable {

     public String planId="",doctorId="",overPic="",planDuration="",planName="",score="",todayCount="",totalCount="",thumbnail="";
     /**
      * The type and status codes start at -1, so an unset code differs from a real code of zero;
      * the day counts start at 0.
      */
     public int amType=-1,cycleDays=0,pmType=-1,trainDays=0,status=-1;

    public int getCycleDays() {
        // An int joined with an empty string always gives digit text, such as "0" or "12", so the
        // stored value is what gets returned.
        if (TextUtils.isEmpty(cycleDays+"")){
            cycleDays=0;
        }
        return cycleDays;
    }

    public void setCycleDays(int cycleDays) {
        this.cycleDays = cycleDays;
    }

    public int getTrainDays() {
        if (TextUtils.isEmpty(trainDays+"")){
            trainDays=0;
        }
        return trainDays;
    }

    public void setTrainDays(int trainDays) {
        this.trainDays = trainDays;
    }
}
