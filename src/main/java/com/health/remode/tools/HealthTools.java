/*
 * Maps illness, sex and body-part codes to their Chinese labels, and back for illness names. It
 * also finds peak, valley and intermediate indices in a float series and parses a colon-separated
 * time string into seconds.
 */
package com.health.remode.tools;

public class HealthTools {


    /**
     *
     * @param ill_str
     * @return 1	 	出血性脑卒中
     * 2		缺血性脑卒中
     * 3	    外伤
     * 4		肿瘤
     * 6		其他
     *
     */
    public static int getIllCode(String ill_str){
        // The first contained keyword wins, and -1 is returned if none match. Code 5 has no
        // mapping here or in getIllName, which returns an empty string for it.
        if(ill_str.contains("缺血性脑卒中")){
            return  2;
        }else if(ill_str.contains("出血性脑卒中")){
            return 1;
        }else if(ill_str.contains("肿瘤")){
            return 4;
        }else if(ill_str.contains("外伤")){
            return 3;
        }else if(ill_str.contains("其他")){
            return 6;
        }
        return -1;

    }

    public static String getIllName(int ill){
        switch (ill){
            case 1:
                return "出血性脑卒中";
            case 2:
                return "缺血性脑卒中";
            case 3:
                return "外伤";
            case 4:
                return "肿瘤";
            case 6:
                return "其他";
            default:
                return "";
        }
    }

    public static String getSex(int sex){
        switch (sex){
            case 0:
                return "未指定";
            case 1:
                return "男";
            case 2:
                return "女";
            default:
                return "";
        }
    }

    /**
     * 1- 上肢
     * 2- 下肢
     * 3- 手部
     * 4- 坐位平衡
     * 5- 站位平衡
     *
     */
    public static String getBodyName(int num){
        switch (num){
            case 1:
                return "上肢";
            case 2:
                return "下肢";
            case 3:
                return "手部";
            case 4:
                return "坐位平衡";
            case 5:
                return "站位平衡";
            default:
                return "";
        }
    }


    public static String getSide(String str){
        if(str.contains("left")){
            return "左";
        }else if(str.contains("right")){
            return "右";
        }
        return "";
    }

    /**
     * The digits are checked from 1 to 5 and the first one found wins. For example, "25" gives
     * "II" and "15" gives "I".
     */
    public static String getNum(String str){

        if(str.contains("1")){
            return "I";
        }else if(str.contains("2")){
            return "II";
        }else if(str.contains("3")){
            return "III";
        }else if(str.contains("4")){
            return "IV";
        }else if(str.contains("5")){
            return "V";
        }
        return "";

    }

    /**
     * The strict comparison keeps the first index of the maximum. An empty array throws at
     * data[0].
     */
    public static int getMaxIndex(float[] data){
        float max=data[0];
        int max_index=0;
        for(int i=0;i<data.length;i++){
            if(max<data[i]){
                max=data[i];
                max_index=i;

            }
        }
        return max_index;
    }

    /**
     * Searches only before the maximum, keeping the lowest value that is smaller than its
     * successor. For {3,1,2,5} the maximum is at 3, and i=1 qualifies (1<2, 1<3), so the result is
     * 1. Index 0 is returned if nothing qualifies.
     */
    public static int getMinIndex(float[] data){
        float min=data[0];
        int min_index=0;
        int max_index=getMaxIndex(data);

        for(int i=0;i<max_index;i++){
            if(data[i]<data[i+1] && min>data[i]){//小于后一个且小于当前最小
                min=data[i];
                min_index=i;
            }
        }

        return min_index;
    }

    /**
     * Finds the largest value strictly above data[min_index] in the range from min_index up to,
     * but not including, max_index. For {3,1,2,5} the range is indices 1 and 2, giving 2. The
     * result is 0, not min_index, when no value qualifies.
     */
    public static int getExtIndex(float[] data){

        int max_index=getMaxIndex(data);
        int min_index=getMinIndex(data);
        int ext_index=0;
        float max;
        max=data[min_index];
        for(int i=min_index;i<max_index;i++){
            if(max<data[i]){
                max=data[i];
                ext_index=i;
            }
        }

        return ext_index;
    }


    /**
     * Expects the form "H:M:S". For example, "1:02:03" gives 3600+120+3 = 3723. Missing colons or
     * non-numeric parts throw.
     */
    public static long formatToSecond(String info){

        int first=info.indexOf(":");
        int last=info.indexOf(":",first+1);
        String hour=info.substring(0,first);
        String minute=info.substring(first+1,last);
        String second=info.substring(last+1);

        return Integer.parseInt(hour)*60*60+Integer.parseInt(minute)*60+Integer.parseInt(second);

    }
}
