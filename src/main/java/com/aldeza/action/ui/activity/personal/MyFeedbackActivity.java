/*
 * Loads the user's feedback questions and their replies in one request, then builds the list by
 * hand. request runs from init, and on a successful reply it stores both lists. addFeedbackRows
 * then inflates one row per question into rootView and fills in the reply whose issuesId matches
 * that question's id. Times arrive as UTC strings and are shown in the device's zone through
 * formatStrUTCToDateStr.
 */
package com.aldeza.action.ui.activity.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldeza.action.R;
import com.aldeza.action.entity.user.MyFeedbackEntity;
import com.aldeza.action.ui.base.BaseActivity;
import com.aldeza.action.ui.widget.TopBar;
import com.aldeza.action.util.JsonUtil;
import com.aldeza.action.util.LogUtil;
import com.aldeza.action.util.ViewUtil;
import com.aldeza.action.util.okhttp.HttpService;
import com.aldeza.action.util.okhttp.HttpUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class MyFeedbackActivity extends BaseActivity {
    /**
     * Both lists start empty so addFeedbackRows always has lists to loop over; a successful
     * response replaces them.
     */
    private List<MyFeedbackEntity.DataBean.IssuesListBean> issuesList = new ArrayList<>();
    private List<MyFeedbackEntity.DataBean.ReplyListBean> replyList = new ArrayList<>();
    private LinearLayout rootView;

    @Override
    protected int layoutId() {
        return R.layout.activity_myfeed_back;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        TopBar topBar = ViewUtil.$(mActivity, R.id.topBar);
        topBar.setTopBarTitle("我的反馈");
        rootView = ViewUtil.$(mActivity, R.id.rootView1);
        request();
    }

    private void request() {
        // Runs once from init; a failed call does nothing, so the list stays empty.
        HttpService.app_replyQuestion("1", "20", new HttpUtil.ResponseCallBack() {
            @Override
            public void onResponseCallBackSuccess(String response) {
                LogUtil.d("HTTP_TAG", "登录开发者账户后，可通过此接口反馈回来的后台列表json数据" + response);
                {
                    MyFeedbackEntity entity = JsonUtil.fromJson(response, MyFeedbackEntity.class);
                    // The raw "data" field wrapped in brackets, used only by the log line below.
                    String data = "[" + JsonUtil.getStringValue(response, "data") + "]";
                    LogUtil.d("HTTP_TAG", "-----------------------------" + data);
                    if (entity != null && entity.isSuccess()) {
                        // Both lists are replaced by the response, and addFeedbackRows appends rows
                        // without clearing rootView first.
                        issuesList = entity.data.issuesList;
                        replyList = entity.data.replyList;
                        addFeedbackRows();

                        LogUtil.d("HTTP_TAG", "replyList.size()============" + replyList.size());

                    } else {
                        // A parse failure and a server-reported failure are only logged; nothing
                        // is shown to the user.
                        LogUtil.d("HTTP_TAG", (entity == null ? "解析错误" : "登录开发者账户后，可通过此接口反馈回来的后台列表失败" + entity.descript));
                    }
                }
            }

            @Override
            public void onResponseCallBackError(String errorMsg) {

            }
        });
    }

    private void addFeedbackRows() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Rows are added in the order of issuesList.
        for (int i = 0; i < issuesList.size(); i++) {
            View v = LayoutInflater.from(this).inflate(R.layout.adapter_list_view_myfeed_back, null);
            v.setLayoutParams(lp);
            ((TextView) ViewUtil.$(v, R.id.tv_question)).setText(issuesList.get(i).description);
            ((TextView) ViewUtil.$(v, R.id.question_time)).setText(formatStrUTCToDateStr(issuesList.get(i).createTime));
            // Every reply is scanned for each question. When several match, the last one's text
            // and time stay in the row; when none match, the answer views keep their layout
            // content.
            for (int j = 0; j < replyList.size(); j++) {
                if (replyList.get(j).issuesId != issuesList.get(i).id) continue;
                ((TextView) ViewUtil.$(v, R.id.tv_answer)).setText(replyList.get(j).recontent);
                ((TextView) ViewUtil.$(v, R.id.answer_time)).setText(formatStrUTCToDateStr(replyList.get(j).createTime));
            }
            rootView.addView(v);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * UTC时间字符串转换成本地时间的dateTime
     */
    public static String formatStrUTCToDateStr(String time) {
        // The parser is pinned to UTC, while the output format uses the device's default zone and
        // locale, so the shift to local time happens between parse and format. On a device eight
        // hours ahead of UTC, an input time of 10:30 prints as 18:30.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd   HH:mm");
        TimeZone utcZone = TimeZone.getTimeZone("UTC");
        sf.setTimeZone(utcZone);
        String dateTime = "";
        try {
            Date date = sf.parse(time);
            dateTime = sdf.format(date);
        } catch (ParseException e) {
            // A string that does not match the input pattern prints the trace, and the method
            // returns the empty string.
            e.printStackTrace();
        }
        return dateTime;
    }
}
