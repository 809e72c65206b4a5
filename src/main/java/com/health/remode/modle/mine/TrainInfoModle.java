/*
 * Holds one day's training info: size and time strings plus morning and afternoon lists of
 * DayInfo. Each DayInfo groups VideoModes entries under a bodyCode. Every list getter replaces a
 * null list with a new one and stores it, so later reads and adds work on that same list.
 */
package com.health.remode.modle.mine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TrainInfoModle implements Serializable {

    public String amSize="",amExecuteTime="",day="",planStart="",pmSize="",executeTime="",pmExecuteTime="",planEnd="";
    public List<DayInfo> amInfo=new ArrayList<>();
    public List<DayInfo> pmInfo=new ArrayList<>();

    public List<DayInfo> getPmInfo() {
        // Storing the new list matters: items a caller adds to the returned list stay in pmInfo.
        if (pmInfo==null){
            pmInfo=new ArrayList<>();
        }
        return pmInfo;
    }

    public List<DayInfo> getAmInfo() {
        if (amInfo==null){
            amInfo=new ArrayList<>();
        }
        return amInfo;
    }

    /**
     * bodyCode starts at 0, and executeTime starts as an empty string.
     */
    public static class DayInfo implements Serializable{

        public List<VideoModes> videoModes=new ArrayList<>();
        public int bodyCode=0;
        public String executeTime="";

        public List<VideoModes> getVideoModes() {
            // Same null guard as the outer getters, so videoModes is non-null after any call.
            if (videoModes==null){
                videoModes=new ArrayList<>();
            }
            return videoModes;
        }

        public static class VideoModes implements Serializable{

            public String planId="",status="",popularName="",endTime="",day="",
                    bodyPartsCode="",videoId="",duration="",type="",createTime="";
        }
    }
}
