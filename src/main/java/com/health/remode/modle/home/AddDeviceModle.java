/*
 * Holds one device record and its list of sensor entries as public fields, every string starting
 * as an empty string and the list starting empty. Both classes are Serializable, so a record can
 * be passed whole between components.
 */
package com.health.remode.modle.home;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddDeviceModle  implements Serializable {

    public String id="",code="",name="",hospId="",deleted="",updateTime="",createTime="",insoleSize="",mac="",lastAffectedSide="",
    lastSensorGroupName="",lastSensorInsoleCode="",lastSensorInsoleName="",lastSensorInsoleSize="",sensorGroupCode="";
public List<SensorList> sensorList=new ArrayList<>();

    public List<SensorList> getSensorList() {
        // A null list is replaced and stored before returning, so callers can iterate or add
        // without a null check, and later calls return that same instance.
        if (sensorList==null) sensorList=new ArrayList<>();
        return sensorList;
    }

    public static class SensorList implements Serializable{
        public String id="",code="",name="",hospId="",deleted="",updateTime="",createTime="",insoleSize="",
                mac="",ipadCode="",groupCode="";
        public int type=0;
    }
}
