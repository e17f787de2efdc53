/*
 * Fetches a device list through HttpService.getListByUser and shows it in a pull-to-refresh list,
 * or shows an empty-state panel when nothing comes back. The request runs on every resume, on
 * pull-to-refresh and on a tap of tvHomePage. Each run clears dataList, then on success either
 * replaces it with the parsed data or leaves it empty, and hands the result to the adapter.
 * Tapping a row stores that DataBean in App.Intent_data.deviceInfo for DeviceInfoActivity, and the
 * add button opens DeviceKindActivity.
 */
package com.aldeza.action.ui.activity.device;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldeza.action.App;
import com.aldeza.action.R;
import com.aldeza.action.entity.device.MyDeviceEntity;
import com.aldeza.action.ui.adapter.CommonAdapter;
import com.aldeza.action.ui.adapter.CommonViewHolder;
import com.aldeza.action.ui.base.BaseActivity;
import com.aldeza.action.ui.listener.OnNoDoubleItemClickListener;
import com.aldeza.action.ui.widget.TopBar;
import com.aldeza.action.ui.widget.pulltorefresh.PullToRefreshBase;
import com.aldeza.action.ui.widget.pulltorefresh.PullToRefreshListView;
import com.aldeza.action.util.JsonUtil;
import com.aldeza.action.util.LogUtil;
import com.aldeza.action.util.StringUtil;
import com.aldeza.action.util.ViewUtil;
import com.aldeza.action.util.okhttp.HttpService;
import com.aldeza.action.util.okhttp.HttpUtil;

import java.util.ArrayList;
import java.util.List;

public class MyDeviceActivity extends BaseActivity {
    TextView addDeviceBtn;
    private List<MyDeviceEntity.DataBean> dataList = new ArrayList<>();
    private PullToRefreshListView listView;
    /**
     * Starts out bound to the initial dataList object; request() may later swap in a new list, so
     * the adapter is re-pointed with setDataList rather than relying on this reference.
     */
    private CommonAdapter<MyDeviceEntity.DataBean> adapter = new CommonAdapter<MyDeviceEntity.DataBean>(dataList, mActivity, R.layout.adapter_list_view_my_device) {
        @Override
        public void convert(CommonViewHolder holder, int position, MyDeviceEntity.DataBean entity) {
            // The check mark shows only for entries whose pick flag is set.
            holder.setVisibility(R.id.ivSelect, entity.pick ? View.VISIBLE : View.GONE);
            holder.setText(R.id.title, StringUtil.nullIfEmpty(entity.dname, entity.pname));
            holder.setText(R.id.model, entity.model);
            // Only a state of exactly "0" gets the grey colour; any other string, including an
            // unknown one, gets blue.
            if (!"0".equals(entity.state.state)) {
                ((TextView) ViewUtil.$(holder.getConvertView(), R.id.state)).
                        setTextColor(Color.parseColor("#3CADFF"));
            } else {
                ((TextView) ViewUtil.$(holder.getConvertView(), R.id.state))
                        .setTextColor(Color.parseColor("#cccccccc"));
            }
            holder.setText(R.id.state, StringUtil.deviceState(entity.state.state));
            ViewUtil.picassoLoadEmptyUrl(entity.imageUrl, R.drawable.no_icon_loding, R.drawable.no_icon_loding,
                    false, ViewUtil.$(holder.getConvertView(), R.id.deviceIv));
        }
    };
    TextView tvHomePage;

    @Override
    protected int layoutId() {
        return R.layout.activity_my_device;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Publishes this instance in the static App.Intent_data holder so code outside this class
        // can reach the open screen.
        App.Intent_data.myDeviceActivity = MyDeviceActivity.this;
        ((TopBar) ViewUtil.$(mActivity, R.id.topBar)).setTopBarTitle("我的设备");
        addDeviceBtn = ViewUtil.$(mActivity, R.id.addDeviceBtn);
        listView = ViewUtil.$(mActivity, R.id.listView);
        tvHomePage = ViewUtil.$(mActivity, R.id.tvHomePage);
        listView.setAdapter(adapter);
        Drawable drawable = getResources().getDrawable(R.color.transparent);
        // A transparent selector removes the default pressed highlight from rows.
        listView.getRefreshableView().setSelector(drawable);
        listView.setOnItemClickListener(new OnNoDoubleItemClickListener() {
            @Override
            public void onNoDoubleItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped entry is taken from dataList by the listener's position, so dataList
                // must match what the adapter is showing.
                startActivity(DeviceInfoActivity.class);
                App.Intent_data.deviceInfo = dataList.get(position);
            }
        });

        addDeviceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(DeviceKindActivity.class);
            }
        });
        // Pulling down reruns the same request, and the callback ends the refresh animation in
        // both the success and the error branch.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                request();
            }
        });

        tvHomePage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gives a second way to reload besides pulling, using the same request as
                // pull-to-refresh.
                request();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so coming back from the add or detail screens shows a fresh
        // list.
        request();
    }

    /**
     * Paired with the success branch in request(), which hides rlNoMessage and shows the list
     * again when data arrives.
     */
    private void noDeviceUi() {
        ViewUtil.setVisibility(mActivity, R.id.rlNoMessage, View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    private void request() {
        showDialog();
        // Empties the list the adapter shows before the response arrives, and tells the adapter.
        dataList.clear();
        adapter.notifyDataSetChanged();
        HttpService.getListByUser("true", "", new HttpUtil.ResponseCallBack() {
            @Override
            public void onResponseCallBackSuccess(String json) {
                dismissDialog();
                // Called for every successful reply, even when the request did not start from a
                // pull, so the refresh header never stays spinning.
                listView.onRefreshComplete();
                LogUtil.d("HTTP_TAG", "请求获取用户设备列表返回的json数据===：\n" + json);
                MyDeviceEntity entity = JsonUtil.fromJson(json, MyDeviceEntity.class);
                // keep dataList non-null so later clear() calls cannot fail
                if (entity != null && entity.isSuccess() && entity.data != null) {
                    // Replaces the list object itself rather than copying into it, which is why
                    // setDataList is called below.
                    dataList = entity.data;
                } else {
                    dataList.clear();
                }
                if (dataList == null || dataList.size() <= 0) {
                    noDeviceUi();
                } else {
                    ViewUtil.setVisibility(mActivity, R.id.rlNoMessage, View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
                // Runs for both the empty and the non-empty case, so the adapter always gets the
                // current list object.
                adapter.setDataList(dataList);
            }

            @Override
            public void onResponseCallBackError(String error) {
                // A failed request shows the empty-state panel, the same as a successful reply
                // with no devices.
                noDeviceUi();
                dismissDialog();
                dataList.clear();
                listView.onRefreshComplete();
            }
        });
    }
}
