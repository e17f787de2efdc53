/*
 * Lists product categories from the server; tapping one stores its cid in App.Intent_data.cid and
 * opens DeviceListActivity, which reads that cid. request runs on every onResume and on
 * pull-to-refresh: it clears the list, calls HttpService.categorys and hands the result to the
 * adapter. Each row shows the category image and name.
 */
package com.aldeza.action.ui.activity.device;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldeza.action.App;
import com.aldeza.action.R;
import com.aldeza.action.entity.device.DeviceKindEntity;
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

public class DeviceKindActivity extends BaseActivity {

    private PullToRefreshListView listView;
    /**
     * The adapter is built around this list, but request may replace the reference, so each reply
     * passes the current list to the adapter through setDataList.
     */
    private List<DeviceKindEntity.DataBean.CurrentPageBean> dataList  = new ArrayList<>();
    private CommonAdapter<DeviceKindEntity.DataBean.CurrentPageBean> adapter = new
            CommonAdapter<DeviceKindEntity.DataBean.CurrentPageBean>(dataList, mActivity,
            R.layout.adapter_list_view_device_kind) {
        @Override
        public void convert(CommonViewHolder holder, int position, DeviceKindEntity.DataBean.CurrentPageBean entity) {
            // Loads the category image with no_icon_loding as fallback and shows the name through
            // StringUtil.nullIfEmpty.
            ViewUtil.picassoLoadEmptyUrl(entity.imageUrl, R.drawable.no_icon_loding,R.drawable.no_icon_loding, false, ViewUtil.$(holder.getConvertView(),
                    R.id.ivDeviceIcon));
            holder.setText(R.id.tvDeviceName, StringUtil.nullIfEmpty(entity.name));
        }
    };

    @Override
    protected int layoutId() {
        return R.layout.activity_device_kind;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        App.Intent_data.deviceKindActivity = this;
        ((TopBar) ViewUtil.$(mActivity, R.id.topBar)).setTopBarTitle("添加设备");
        listView = ViewUtil.$(mActivity, R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnNoDoubleItemClickListener() {
            @Override
            public void onNoDoubleItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(DeviceListActivity.class);
                // startActivity only queues the launch, so cid is set before DeviceListActivity's
                // init reads it; prefixing "" stores the cid as a string.
                App.Intent_data.cid = "" + dataList.get(position).cid;
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
               request();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the screen comes to the front, including the first time after init.
        request();
    }

    private void request() {
     showDialog();
     // Each load starts from an empty list.
     dataList.clear();
      HttpService.categorys("1","20",new HttpUtil.ResponseCallBack() {
         @Override
         public void onResponseCallBackSuccess(String json) {
            dismissDialog();
            listView.onRefreshComplete();
            LogUtil.d("HTTP_TAG", "获取产品分类列表返回的json数据===：\n" + json);
            DeviceKindEntity entity = JsonUtil.fromJson(json, DeviceKindEntity.class);
            // A successful reply replaces dataList with the server's currentPage list, or empties
            // it when data or currentPage is missing; any other reply shows descript, or a generic
            // message when the JSON could not be parsed.
            if (entity != null && entity.isSuccess()) {
               if (entity.data != null && CollectionUtil.isNotEmpty(entity.data.currentPage)) {
                  dataList = entity.data.currentPage;
               } else
                  dataList.clear();
               adapter.setDataList(dataList);
            } else
               ToastUtil.showShort(entity == null ? "获取列表失败" : "" + entity.descript);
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
