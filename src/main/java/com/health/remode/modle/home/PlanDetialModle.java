/*
 * Holds one plan's details in two shapes: a nested videoGroup tree and a flat videoPlayOrder list.
 * Each list getter swaps a null list for an empty one, and the flat entries clamp progress and max
 * when read. Both the leaf resources and the flat entries carry a private selection flag behind
 * isCheck and setCheck.
 */
package com.health.remode.modle.home;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlanDetialModle implements Serializable {

    public String planDuration="",planId="",planName="",overPic="",thumbnail="";
    public Score score=new Score();
    public List<VideoGroup> videoGroup=new ArrayList<>();
    public List<VideoPlayOrder> videoPlayOrder=new ArrayList<>();

    public List<VideoPlayOrder> getVideoPlayOrder() {
        // The substitute list is not stored in the field, so items added to a list returned while
        // the field is null are lost, and each such call returns a different list.
        return videoPlayOrder!=null?videoPlayOrder:new ArrayList<>();
    }

    public List<VideoGroup> getVideoGroup() {
        return videoGroup!=null?videoGroup:new ArrayList<>();
    }

    public static class Score implements Serializable{
        public String quality="", totalQualityScore="";
    }

    /**
     * Forms the top of a three-level tree: VideoGroup holds VideoGroups, and each of those holds
     * VideoResources.
     */
    public static class VideoGroup implements Serializable{

        //videoGroup
        public List<VideoGroups> videoGroups=new ArrayList<>();
        public String times="";

        public List<VideoGroups> getVideoGroups() {
            return videoGroups!=null?videoGroups:new ArrayList<>();
        }

        //videoGroup的videoGroups
        public static class VideoGroups implements Serializable{
            //videoGroups
            public int bodyType=0;
            public String times="";
            public List<VideoResources> videoResources=new ArrayList<>();

            public List<VideoResources> getVideoResources() {
                return videoResources!=null?videoResources:new ArrayList<>();
            }

            //videoGroups的VideoResources
            public static class VideoResources implements Serializable{
                //videoResources
                public String coverPhoto="",path="",trainingDuration="",videoId="",popularName="",frequency="",useStaging="";
                public String profile="",description="",lableName="",topicId="";
                public String duration="";

                /**
                 * Here max starts at 1 and progress at 0, as longs with no clamping, unlike the
                 * int pair in VideoPlayOrder.
                 */
                public long max=1,progress=0;

                /**
                 * Selection state is private and reached only through isCheck and setCheck.
                 */
                private boolean isCheck=false;

                public boolean isCheck() {
                    return isCheck;
                }

                public void setCheck(boolean check) {
                    isCheck = check;
                }

            }
        }
    }

    public static class VideoPlayOrder implements Serializable{
         public String coverPhoto="",path="",trainingDuration="",popularName="",takeCareMatter="",videoId="";
         /**
          * Defaults are max 1000 and progress 1, so a fresh entry reads as 1 out of 1000.
          */
         public int max=1000,progress=1,bodyPartsCode=0;
         public String profile="",description="",lableName="",topicId="",frequency="",useStaging="",duration="";

        public int getProgress() {
            // A progress of 0 or -5 is written back as 1 before returning, so reading the value
            // can change the field.
            if (progress<=0) progress=1;
            return progress;
        }

        public int getMax() {
            // Any max of zero or below is stored back as 1000, which keeps the value positive for
            // callers that divide by it.
            if (max<=0) max=1000;
            return max;
        }

        private boolean isCheck=false;

        public boolean isCheck() {
            return isCheck;
        }

        public void setCheck(boolean check) {
            isCheck = check;
        }
    }
}
