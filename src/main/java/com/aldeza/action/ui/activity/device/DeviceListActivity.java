/*
 * Shows the products of the category whose cid the previous screen stored in App.Intent_data.cid.
 * Tapping a product stores its uuid, model name and name in App.Intent_data and opens
 * DeviceGuideOneActivity. request runs once from init and again on pull-to-refresh; onResume does
 * not reload, so returning here keeps the existing rows. The server reply holds several groups,
 * and their items are flattened into one list for the adapter.
 */
package com.aldeza.action.ui.activity.device;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldeza.action.App;
import com.aldeza.action.R;
import com.aldeza.action.entity.device.DevceListEntity;
import com.aldeza.action.ui.adapter.CommonAdapter;
import com.aldeza.action.ui.adapter.CommonViewHolder;
import com.aldeza.action.ui.base.BaseActivity;
import com.aldeza.action.ui.listener.OnNoDoubleItemClickListener;
import com.aldeza.action.ui.widget.TopBar;
import com.aldeza.action.ui.widget.pulltorefresh.PullToRefreshBase;
import com.aldeza.action.ui.widget.pulltorefresh.PullToRefreshListView;
import com.aldeza.action.util.CollectionUtil;
import com.aldeza.action.util.JsonUtil;
import com.aldeza.action.util.LogUtil;
import com.aldeza.action.util.StringUtil;
import com.aldeza.action.util.ToastUtil;
import com.aldeza.action.util.ViewUtil;
import com.aldeza.action.util.okhttp.HttpService;
import com.aldeza.action.util.okhttp.HttpUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceListActivity extends BaseActivity {

    private PullToRefreshListView                         listView;
    private boolean                                       isOnceToRefresh = true;
    private List<DevceListEntity.DataBean.DataListBean> dataList        = new ArrayList<>();
    private CommonAdapter<DevceListEntity.DataBean.DataListBean> adapter         = new CommonAdapter<DevceListEntity.DataBean.DataListBean>(dataList, mActivity,
            R.layout.adapter_list_view_device_list) {
        @Override
        public void convert(CommonViewHolder holder, int position, DevceListEntity.DataBean.DataListBean entity) {
            // Each row shows the product image, the product name in tvName and the model name in
            // tvStatus.
            ViewUtil.picassoLoadEmptyUrl(entity.imageUrl, R.drawable.no_icon_loding, R.drawable.no_icon_loding, false, ViewUtil.$(holder.getConvertView(),
                    R.id.imageViewLeft));
            holder.setText(R.id.tvName, StringUtil.nullIfEmpty(entity.name));
            holder.setText(R.id.tvStatus, StringUtil.nullIfEmpty(entity.modelName));
        }
    };

    @Override
    protected int layoutId() {
        return R.layout.activity_device_list;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        App.Intent_data.deviceListActivity = this;
        ((TopBar) ViewUtil.$(mActivity, R.id.topBar)).setTopBarTitle("添加设备");
        listView = ViewUtil.$(mActivity, R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnNoDoubleItemClickListener() {
            @Override
            public void onNoDoubleItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(DeviceGuideOneActivity.class);
                 // These values are written just after the launch is queued, which is still before
                 // the next screen starts; the model name goes into the field named modle.
                 App.Intent_data.uuid = dataList.get(position).uuid;
                App.Intent_data.modle = dataList.get(position).modelName;
                App.Intent_data.deviceName = dataList.get(position).name;
            }

        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                request();
            }
        });
         // Initial load; onResume below only calls super, so this is the only automatic request.
         request();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void request() {
      showDialog();
         // Starts from an empty list; the items of every group are appended to it below.
         dataList.clear();
        HttpService.vendor(App.Intent_data.cid, new HttpUtil.ResponseCallBack() {
            @Override
            public void onResponseCallBackSuccess(String json) {
                dismissDialog();
                listView.onRefreshComplete();
                LogUtil.d("HTTP_TAG", "请求产品类别下面的产品列表返回josn数据==：\n" + json);
                DevceListEntity  entity = JsonUtil.fromJson(json, DevceListEntity.class);
                if (entity != null && entity.isSuccess()) {
                    // Example: two groups holding 3 and 2 items give 5 rows in reply order; a null
                    // group or one with an empty list adds nothing, and the adapter gets the list
                    // again after each group.
                    if (entity.data != null && entity.data.size()>0) {
                        for (DevceListEntity.DataBean bean : entity.data){
                            if (bean != null && CollectionUtil.isNotEmpty(bean.dataListBeanList)) {
                                dataList.addAll(bean.dataListBeanList);
                            }
                            adapter.setDataList(dataList);
                        }
                    }
                } else {
                    // Shows descript from the server, or a generic message when the JSON could not
                    // be parsed.
                    ToastUtil.showShort(entity == null ? "请求列表失败" : "" + entity.descript);
                }
            }

            @Override
            public void onResponseCallBackError(String message) {
                // On a network error the spinner and the pull indicator stop and the list is shown
                // empty.
                dismissDialog();
                listView.onRefreshComplete();
                dataList.clear();
                adapter.setDataList(dataList);
            }
        });
    }
}
