/*
 * Holds one result report: personal and record details as strings, int totals, and four lists for
 * body items, angle series, plan body types and images. Every string starts empty and every list
 * starts empty.
 */
package com.health.remode.modle.home;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResultInfoModle  implements Serializable {

    public String date="",lower="",upper="",body_err="",count="",recordId="",advise="",station="",
    body_abnormal="",weight="",name="",birth="",dept="",analysis="",doctor="",tip="",age="",
    performance="",device="",hand="",sitting="",project="",mobile="";
    /**
     * These int fields start at 0; a missing value reads the same as a real zero.
     */
    public int body_all=0,score=0,sex=0;
    public String height="";//身高


    /**
     * These lists have no null-guarding getters, so code reading them directly must handle a null
     * that replaced the default.
     */
    public List<Boby> body=new ArrayList<>();
    public List<Angle> angle=new ArrayList<>();
    public List<Plan> plan=new ArrayList<>();
    public List<Images> images=new ArrayList<>();   //图片列表

   public static class Images  implements Serializable{

       public String name="",image="",type="";
   }

    public static class Plan  implements Serializable{

       public String bodyType="";
   }

    public static class Boby  implements Serializable{

        public String desc="";
        /**
         * Both codes start at -1, so an item with no color or type is told apart from code zero.
         */
        public int color=-1,type=-1;

    }

    public static class Angle  implements Serializable{
        /**
         * The x and y values are kept as string lists under a single name, so callers must convert
         * them before using them as numbers.
         */
        public List<String> x=new ArrayList<>();
        public List<String> y=new ArrayList<>();
        public String name="";

    }

}
