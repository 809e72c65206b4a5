/*
 * Static builders for each server call: each fills a string map with that call's fields, then
 * hands a path, the map and a TypeToken to the given helper, which in the app's HttpHelper adds
 * the host and headers. The what argument is passed through unchanged as the request code, so the
 * caller can tell which response arrived. The TypeToken fixes how the data field is parsed, and a
 * raw HttpResult gives data no model type. Every call here uses isAsync false and, except
 * getTrainList and getTrainData, a null tag.
 */
package com.health.remode.http;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.health.remode.modle.LoginModel;
import com.health.remode.modle.UserInfoModle;
import com.health.remode.modle.home.AddDeviceModle;
import com.health.remode.modle.home.DocListModle;
import com.health.remode.modle.home.HomePlanModle;
import com.health.remode.modle.home.PlanDetialModle;
import com.health.remode.modle.home.ResultInfoModle;
import com.health.remode.modle.home.TrainListModle;
import com.health.remode.modle.home.UploadDataModle;
import com.health.remode.modle.home.VideoPlanModle;
import com.health.remode.modle.mine.TrainInfoModle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.frame.utils.Log;

public class LogicRequest {

    /**
     * 获取验证码
     *
     * @param mobile
     */
    public static void getCode(int what, String hosId, String mobile, lib.frame.module.http.HttpHelper httpUtils) {
        Map<String, String> map = new HashMap<>();
        map.put("hospId", hosId);
        map.put("mobile", mobile);
        // type and userType are the same fixed values that login sends; captCha is empty because
        // this call asks for a code rather than checking one.
        map.put("type", "1005");
        map.put("userType", "1002");
        map.put("captCha", "");
        httpUtils.post(what, "/uc/login/code", map, null, false, new TypeToken<HttpResult>() {
        });
    }

    /**
     * @param what
     * @param hosId
     * @param mobile
     * @param httpUtils
     */
    public static void login(int what, String hosId, String mobile, String code, lib.frame.module.http.HttpHelper httpUtils) {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("hospId", hosId);
        // captCha carries the code the user received after getCode.
        map.put("captCha", code);
        map.put("type", "1005");
        map.put("userType", "1002");
        httpUtils.post(what, "/uc/login/check", map, null, false, new TypeToken<HttpResult<LoginModel>>() {
        });
    }


    /**
     * 我的信息
     *
     * @param what
     * @param phone
     * @param httpUtils
     */
    public static void getUserInfo(int what, String phone, lib.frame.module.http.HttpHelper httpUtils) {
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        // In the GET paths here that end in "?", the arguments travel in the map rather than in
        // the path; the other GET paths pass an empty map.
        httpUtils.get(what, "/uc/patient?", map, null, false, new TypeToken<HttpResult<UserInfoModle>>() {
        });
    }

    /**
     * 获取设备列表
     *
     * @param what
     * @param httpUtils
     */
    public static void getDeviceList(int what, lib.frame.module.http.HttpHelper httpUtils) {

        Map<String, String> map = new HashMap<>();
        // No arguments: the map is empty, and the response data is a list of AddDeviceModle.
        httpUtils.get(what, "/rec/eqp/sensor/group/info", map, null, false, new TypeToken<HttpResult<List<AddDeviceModle>>>() {
        });
    }

    /**
     * 获取设备离客户最近的传感器
     *
     * @param code
     * @param hospId
     * @param ipadMac
     * @param httpUtils
     */
    public static void getDeviceLast(int what, String code, String hospId, String ipadMac, lib.frame.module.http.HttpHelper httpUtils) {
        Map<String, String> map = new HashMap<>();
        map.put("code", code);
        map.put("hospId", hospId);
        map.put("ipadMac", ipadMac);
        // Same AddDeviceModle type as the list call, but here a single object.
        httpUtils.get(what, "/rec/eqp/last?", map, null, false, new TypeToken<HttpResult<AddDeviceModle>>() {
        });
    }

    /**
     * 获取所有鞋垫信息
     *
     * @param what
     * @param affectedSide
     * @param insoleSize
     * @param httpUtils
     */
    public static void getFootList(int what, String affectedSide, String insoleSize, lib.frame.module.http.HttpHelper httpUtils) {
        Map<String, String> map = new HashMap<>();
        map.put("affectedSide", affectedSide);
        map.put("insoleSize", insoleSize);
        // The response is a list of insole entries for the given side and size.
        httpUtils.get(what, "/rec/eqp/sensor/insole?", map, null, false, new TypeToken<HttpResult<List<AddDeviceModle>>>() {
        });
    }

    /**
     * 保存设备
     *
     * @param what
     * @param id
     * @param lastAffectedSide
     * @param lastSensorInsoleCode
     * @param sensorGroupCode
     * @param httpUtils
     */
    public static void addDevice(int what, String id, String lastAffectedSide, String lastSensorInsoleCode, String sensorGroupCode, lib.frame.module.http.HttpHelper httpUtils) {
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("lastAffectedSide", lastAffectedSide);
        map.put("lastSensorInsoleCode", lastSensorInsoleCode);
        map.put("sensorGroupCode", sensorGroupCode);
        // Raw result type: only code, msg and success are typed.
        httpUtils.post(what, "/rec/eqp/save", map, null, false, new TypeToken<HttpResult>() {
        });
    }

    /**
     * 获取结果详情
     *
     * @param what
     * @param id
     * @param httpUtils
     */
    public static void resultInfo(int what, String id, lib.frame.module.http.HttpHelper httpUtils) {
        Map<String, String> map = new HashMap<>();
        // The id argument is sent under the name recordId.
        map.put("recordId", id);
        httpUtils.get(what, "/rec/evaluate/record?", map, null, false, new TypeToken<HttpResult<ResultInfoModle>>() {
        });
    }

    /**
     * 获取自由功能训练列表
     *
     * @param what
     * @param userID
     * @param page
     * @param httpUtils
     */
    public static void getTrainList(int what, String userID, int page, lib.frame.module.http.HttpHelper httpUtils) {
        // The map is raw, so the int page is turned into a string by hand: page 3 gives
        // "current"="3", always together with "size"="20".
        Map map = new HashMap<>();
        map.put("patientId", userID);
        map.put("current", "" + page);
        map.put("size", "20");
        // page is also the tag, boxed to Integer, so the response handler can see which page a
        // reply belongs to.
        httpUtils.get(what, "/rec/evaluate/record/list?", map, page, false, new TypeToken<HttpResult<TrainListModle>>() {
        });
    }

    /**
     * 获取训练计划详情
     *
     * @param httpUtils
     */
    public static void planDetial(int what, String id, lib.frame.module.http.HttpHelper httpUtils) {
        HashMap map = new HashMap();
        // The id is put into the path as planId, so the map stays empty; id is concatenated as
        // given, and a null id gives "planId=null".
        httpUtils.get(what, "/rec/plan/info?planId=" + id, map, null, false, new TypeToken<HttpResult<PlanDetialModle>>() {
        });
    }


    /**
     * 获取上传数据的key
     *
     * @param what
     * @param httpUtils
     */
    public static void getCOSKey(int what,  lib.frame.module.http.HttpHelper httpUtils) {

        HashMap  map = new HashMap();
        // Raw result type, so data is not bound to a model.
        httpUtils.get(what, "/uc/qcloud/cos/tempSecret", map, null, false, new TypeToken<HttpResult>() {
        });
    }


    /**
     * 上传训练数据
     *
     * @param what
     * @param list
     * @param httpUtils
     */
    public static void uploadPlanData(int what, List<UploadDataModle> list, lib.frame.module.http.HttpHelper httpUtils) {
        // The list becomes a JSON array string sent as the whole body through posts; with the app
        // HttpHelper the null headers argument changes nothing, because its posts builds its own
        // headers.
        String data = new Gson().toJson(list);
        httpUtils.posts(what, "/rec/execute/record/train", data, null, false, null, new TypeToken<HttpResult>() {});
    }


    /**
     * 用户反馈
     *
     * @param what
     * @param content
     * @param httpUtils
     */
    public static void feedBack(int what, String content, lib.frame.module.http.HttpHelper httpUtils) {
        Map<String, String> map = new HashMap<>();
        // category is fixed at "01"; only content varies.
        map.put("category", "01");
        map.put("content", content);
        // Sent as PUT; the app HttpHelper puts the map into a JSON body.
        httpUtils.put(what, "/asso/proposal", map, null, false, new TypeToken<HttpResult>() {
        });
    }


    public static void getHomePlan(int what, lib.frame.module.http.HttpHelper httpUtils) {
        Map<String, String> map = new HashMap<>();
        // Empty map: no arguments beyond the headers the helper adds.
        httpUtils.get(what, "/rec/plan/info/patient", map, null, false, new TypeToken<HttpResult<HomePlanModle>>() {
        });
    }


    public static void videoDetial(int what, String videoId, lib.frame.module.http.HttpHelper httpUtils) {
        Map<String, String> map = new HashMap<>();
        map.put("videoId", videoId);
        httpUtils.get(what, "/rec/video/resource?", map, null, false, new TypeToken<HttpResult<VideoPlanModle>>() {
        });
    }


    public static void getMimeDoc(int what, lib.frame.module.http.HttpHelper httpUtils) {
        Map<String, String> map = new HashMap<>();
        httpUtils.get(what, "/uc/patient/doctor", map, null, false, new TypeToken<HttpResult<DocListModle>>() {
        });
    }


    /**
     * 视频开始
     *
     * @param what
     * @param videoId
     * @param httpUtils
     */
    public static void videoStart(int what, String planId, String videoId, String type, lib.frame.module.http.HttpHelper httpUtils) {
        Map<String, String> map = new HashMap<>();
        map.put("planId", planId);
        map.put("type", type);
        map.put("videoId", videoId);
        // The response data is typed as a plain String.
        httpUtils.post(what, "/rec/plan/execute/start", map, null, false, new TypeToken<HttpResult<String>>() {
        });
    }

    /**
     * 视频结束
     *
     * @param executeId
     * @param httpUtils
     */
    public static void videoEnd(int what, String videoTime, String executeId, lib.frame.module.http.HttpHelper httpUtils) {
        Map<String, String> map = new HashMap<>();
        // Logs the end time at error level before the request is sent.
        Log.e("TAG","videoTime========="+videoTime);
        // endTime is sent exactly as the caller formatted it; nothing here parses or checks it.
        map.put("endTime", videoTime);
        map.put("executeId", executeId);

        httpUtils.post(what, "/rec/plan/execute/end", map, null, false, new TypeToken<HttpResult>() {
        });
    }


    public static void getTrainData(int urlWhat,String userID,int refreshCode,lib.frame.module.http.HttpHelper

    httpUtils)
    {
       Map<String, String> map = new HashMap<>();
        map.put("patientId", userID);
        // refreshCode is the tag, boxed to Integer, so the handler can match the reply to the
        // refresh that asked for it; the data is a list of TrainInfoModle.
        httpUtils.get(urlWhat, "/rec/plan/execute/info?", map, refreshCode, false, new TypeToken<HttpResult<List<TrainInfoModle>>>() {
        });
    }

}
