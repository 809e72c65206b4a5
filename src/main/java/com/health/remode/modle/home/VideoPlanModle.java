/*
 * Holds one training video's details, all as strings that start empty, including bodyPartsCode,
 * which VideoPlayOrder keeps as an int.
 */
package com.health.remode.modle.home;

import java.io.Serializable;

/**训练视频**/
public class VideoPlanModle implements Serializable {

    public String coverPhoto="", path="", bodyPartsCode="",description="",frequency="",lableName="",
            popularName="",leftAndRight="",profile="", readyAction="",remark="",
            sort="",takeCareMatter="",trainingDuration="",videoId="",useStaging="";
}
