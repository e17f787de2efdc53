/*
 * Gson mapping of the feedback response: data holds a total count and two separate flat lists,
 * issues and replies, with each reply carrying an issuesId field rather than being nested under an
 * issue.
 */
package com.aldeza.action.entity.user;

import com.aldeza.action.entity.base.ResponseCodeEntity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MyFeedbackEntity extends ResponseCodeEntity{

    @SerializedName("data")
    public DataBean data;

    public static class DataBean {

        @SerializedName("total")
        public int total;
        @SerializedName("issuesList")
        public List<IssuesListBean> issuesList;
        @SerializedName("replyList")
        public List<ReplyListBean> replyList;

        public static class IssuesListBean {

            @SerializedName("id")
            public int id;
            @SerializedName("uid")
            public int uid;
            @SerializedName("contactway")
            public String contactway;
            @SerializedName("description")
            public String description;
            /**
             * Mapped from the snake_case key image_list into one String, not a List.
             */
            @SerializedName("image_list")
            public String imageList;
            @SerializedName("createTime")
            public String createTime;
            /**
             * status and isDelete are kept as the raw ints sent; nothing here interprets their
             * values.
             */
            @SerializedName("status")
            public int status;
            @SerializedName("isDelete")
            public int isDelete;
        }

        /**
         * Reply row; the snake_case keys reply_image_list and user_type map onto camelCase fields,
         * and issuesId has the same int type as IssuesListBean.id.
         */
        public static class ReplyListBean {

            @SerializedName("id")
            public int id;
            @SerializedName("recontent")
            public String recontent;
            @SerializedName("uid")
            public int uid;
            @SerializedName("issuesId")
            public int issuesId;
            @SerializedName("reply_image_list")
            public String replyImageList;
            @SerializedName("createTime")
            public String createTime;
            @SerializedName("user_type")
            public int userType;
        }
    }
}
