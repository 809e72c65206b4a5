/*
 * Wraps a list of training records, each a set of string fields. Only the account name has a
 * getter, which pads blank values.
 */
package com.health.remode.modle.home;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TrainListModle implements Serializable {

    public List<TainListData> records=new ArrayList<>();
    public static class TainListData  implements Serializable {

        public String doctorId="",patientId="",patientName="",recordId="",planId="",upper="",lower="",hand="",sitting="",station="",createTimeStr="",accountId="",accountName="";

        public String getAccountName() {
            // TextUtils.isEmpty counts both null and "" as empty, so either one returns seven
            // spaces instead; any other name is returned unchanged.
            if (TextUtils.isEmpty(accountName)){
                return "       ";
            }
            return accountName;
        }
    }

}
