/*
 * Holds one upload payload: plan, video, action and patient ids, start and end times, data text
 * fields, and angleX and angleY as string lists that start empty.
 */
package com.health.remode.modle.home;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UploadDataModle implements Serializable {

public String planId="",endTime="",startTime="",videoId="",userId="",aiPlotType="",tips="",actionId="",
        aiPlotTypeName="",dataUrl="",mark="",planName="",videoName="",
        dataY = "",
        dataX = "",patientId="";
public List<String> angleX=new ArrayList<>();
public List<String> angleY=new ArrayList<>();

}
