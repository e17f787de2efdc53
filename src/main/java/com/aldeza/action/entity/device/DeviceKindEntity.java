/*
 * Gson model for one page of device categories: a total count and the entries on the current page,
 * each with a category id, name, image and description.
 */
package com.aldeza.action.entity.device;

import com.aldeza.action.entity.base.ResponseCodeEntity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeviceKindEntity extends ResponseCodeEntity {

    @SerializedName("data")
    public DataBean data;


    public static class DataBean {

        @SerializedName("total")
        public int total;
        /**
         * This is the list of entries on the page, not a page number.
         */
        @SerializedName("currentPage")
        public List<CurrentPageBean> currentPage;


        public static class CurrentPageBean {

            @SerializedName("imageUrl")
            public String imageUrl;
            @SerializedName("name")
            public String name;
            @SerializedName("cid")
            public int cid;
            @SerializedName("description")
            public String description;



        }
    }
}
