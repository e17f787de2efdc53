/*
 * Lists the users bound to the current device. It lets the viewer remove other members or unbind
 * themselves. Every resume, and every pull in either direction, calls request, which clears the
 * list and fetches the full bound-user list for App.Intent_data.deviceInfo.did. There is no
 * paging, so pulling up reloads the same list. The adapter chooses the swipe menu based on the
 * viewer's relationship. deleteMember and CancelBind both confirm through a dialog and call the
 * same unbind endpoint; they differ only in which uid is sent as delUid.
 */
package com.aldeza.action.ui.activity.device;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aldeza.action.App;
import com.aldeza.action.R;
import com.aldeza.action.entity.base.ResponseCodeEntity;
import com.aldeza.action.entity.device.BindDeviceMemberEntity;
import com.aldeza.action.ui.adapter.CommonAdapter;
import com.aldeza.action.ui.adapter.CommonViewHolder;
import com.aldeza.action.ui.base.BaseActivity;
import com.aldeza.action.ui.widget.TopBar;
import com.aldeza.action.ui.widget.pulltorefresh.PullToRefreshBase;
import com.aldeza.action.ui.widget.pulltorefresh.PullToRefreshScrollView;
import com.aldeza.action.ui.widget.swipemenu.SwipeMenu;
import com.aldeza.action.ui.widget.swipemenu.SwipeMenuCreator;
import com.aldeza.action.ui.widget.swipemenu.SwipeMenuItem;
import com.aldeza.action.ui.widget.swipemenu.SwipeMenuListView;
import com.aldeza.action.util.CollectionUtil;
import com.aldeza.action.util.DialogUtil;
import com.aldeza.action.util.DimenUtil;
import com.aldeza.action.util.JsonUtil;
import com.aldeza.action.util.LogUtil;
import com.aldeza.action.util.StringUtil;
import com.aldeza.action.util.ToastUtil;
import com.aldeza.action.util.ViewUtil;
import com.aldeza.action.util.okhttp.HttpService;
import com.aldeza.action.util.okhttp.HttpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：  设备绑定成员   管理员可以删除一般成员，一般成员不可以操作
 */
public class BindDeviceMemberActivity extends BaseActivity {
    private PullToRefreshScrollView mPullRefreshScrollView;
    private TextView tvCount;
    private SwipeMenuListView listView;
    SwipeMenuCreator creator;
    /**
     * The adapter, request and deleteMember all share this list; request can replace the reference
     * with the server's list, so changes always reach the adapter through setDataList.
     */
    private List<BindDeviceMemberEntity.DataBean> dataList = new ArrayList<>();
    /**
     * Read once, when the activity object is built, from the device info in App.Intent_data;
     * convert treats "1" as the administrator.
     */
    String relationshipType = App.Intent_data.deviceInfo.bind;
    /**
     * Set on each request and reused by deleteMember and CancelBind as the did field.
     */
    private String deviceId;

    @Override
    protected int layoutId() {
        return R.layout.activity_bind_device_member;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        ((TopBar) ViewUtil.$(mActivity, R.id.topBar)).setTopBarTitle("设备绑定成员");
        tvCount = ViewUtil.$(mActivity, R.id.tvCount);
        listView = ViewUtil.$(mActivity, R.id.listView);
        mPullRefreshScrollView = ViewUtil.$(mActivity, R.id.pullToRefreshScrollView);
        // Both pull directions call the same full reload.
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                request();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {     //上拉加载
                request();
            }
        });
        // The menu holds one red "删除" item 70dp wide; the click listener ignores the item index,
        // so any swipe-menu tap means delete.
        creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(App.getContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(0xFFFE3824));
                // set item title
                deleteItem.setTitle("删除");
                // set item title fontsize
                deleteItem.setTitleSize(14);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // set item width
                deleteItem.setWidth(DimenUtil.dip2px(70));
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // The adapter field is already set here, because field initializers run when the activity
        // object is built, before init.
        listView.setAdapter(adapter);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // position is the row index, and deleteMember uses it directly as an index into
                // dataList.
                deleteMember(position);
            }
        });

    }


    /**
     * 刷新共享人数提示
     */
    private void refreshCount() {
        // An empty list hides the label; three members, for example, show "该设备已经共享给3个人".
        tvCount.setVisibility(CollectionUtil.isEmpty(dataList) ? View.GONE : View.VISIBLE);
        String countText = CollectionUtil.isEmpty(dataList) ? "" : "该设备已经共享给" + dataList.size() + "个人";
        tvCount.setText(countText);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume means the list is fetched again whenever the user comes back
        // to this screen.
        request();
    }

    private void request() {
        showDialog();
        // The old rows are cleared and the view notified before the request, so stale members
        // vanish while loading.
        dataList.clear();
        adapter.notifyDataSetChanged();
        // The device id is read again on each request rather than cached at construction.
        deviceId = App.Intent_data.deviceInfo.did;
        HttpService.getBindedUserList(deviceId, new HttpUtil.ResponseCallBack() {
            @Override
            public void onResponseCallBackSuccess(String json) {
                dismissDialog();
                // Both callbacks end the pull-to-refresh animation; otherwise the refresh header
                // would stay visible.
                mPullRefreshScrollView.onRefreshComplete();
                LogUtil.d("HTTP_TAG", "请求设备绑定成员列表返回数据json===：" + json);
                BindDeviceMemberEntity entity = JsonUtil.fromJson(json, BindDeviceMemberEntity.class);
                // Rows are shown only when the response parses, reports success and carries data;
                // otherwise the list is emptied and the server's descript is toasted, or an empty
                // toast if parsing failed.
                if (entity != null && entity.isSuccess() && entity.data != null) {
                    // This swaps the reference rather than copying; the adapter receives the new
                    // list through setDataList below.
                    dataList = entity.data;
                } else {
                    dataList.clear();
                    ToastUtil.showShort(entity == null ? "" : entity.descript + "");
                }
                adapter.setDataList(dataList);
                refreshCount();
            }

            @Override
            public void onResponseCallBackError(String error) {
                dismissDialog();
                mPullRefreshScrollView.onRefreshComplete();
                // A network error empties the list and the count label without any toast.
                dataList.clear();
                adapter.setDataList(dataList);
                refreshCount();
            }
        });
    }

    /**
     * Binds each member row: avatar, display name, divider, the admin tag and the list's menu
     * creator.
     */
    private CommonAdapter<BindDeviceMemberEntity.DataBean> adapter = new CommonAdapter<BindDeviceMemberEntity.DataBean>(dataList, mActivity, R.layout.activity_bind_device_member_list) {
        @Override
        public void convert(CommonViewHolder holder, int position, final BindDeviceMemberEntity.DataBean entity) {
            ViewUtil.picassoLoadEmptyUrl(entity.photo, R.drawable.no_head, R.drawable.no_head, true, ViewUtil.$(holder.getConvertView(), R.id.imageLeft));
            // The nickname is shown, falling back to realName when the nickname is empty.
            holder.setText(R.id.memberName, StringUtil.nullIfEmpty(entity.nick, entity.realName));//名字优先显示昵称
            // The first row hides its top divider, so only rows below it show the line between
            // rows.
            holder.setVisibility(R.id.viewLine, position == 0 ? View.GONE : View.VISIBLE);//上面的分割线
            // Each bound row sets the menu creator on the whole list: creator only when the
            // viewer's relationshipType is "1" and this row's isBind is not "1", and null in every
            // other case. A row whose isBind is "1" also shows the "管理员" tag.
            if ("1".equals(relationshipType)) {//管理员
                if ("1".equals(entity.isBind)) {//管理员
                    holder.setText(R.id.tvRight, "管理员");
                    holder.setVisibility(R.id.tvRight, View.VISIBLE);
                    listView.setMenuCreator(null);
                } else {//一般成员
                    listView.setMenuCreator(creator);
                    holder.setVisibility(R.id.tvRight, View.GONE);
                }
            } else {//一般成员
                if ("1".equals(entity.isBind)) {//管理员
                    holder.setText(R.id.tvRight, "管理员");
                    holder.setVisibility(R.id.tvRight, View.VISIBLE);
                    listView.setMenuCreator(null);
                } else {//一般成员
                    listView.setMenuCreator(null);
                    holder.setVisibility(R.id.tvRight, View.GONE);
                }
            }
        }
    };


    private void deleteMember(final int position) {
        DialogUtil.warning(mActivity, "删除成员后，该成员不再与设备有关联，是否删除？", new DialogUtil.ConfirmCancelInterface() {

            @Override
            public void confirm() {
                showDialog();
                // The request asks the server to remove the swiped member: did is the current
                // device and delUid is that row's uid.
                String json = StringUtil.strings2Json(
                        "did", deviceId,
                        "delUid", dataList.get(position).uid
                );
                HttpService.unbind(json, new HttpUtil.ResponseCallBack() {
                    @Override
                    public void onResponseCallBackSuccess(String json) {
                        dismissDialog();
                        LogUtil.d("HTTP_TAG", "删除成员返回的json数据===：" + json);
                        ResponseCodeEntity entity = JsonUtil.fromJson(json, ResponseCodeEntity.class);
                        if (entity != null && entity.isSuccess()) {
                            ToastUtil.showShort(entity.descript + "");
                            // On success the row is removed locally, not fetched again, and the
                            // count label is recomputed from the shortened list.
                            dataList.remove(position);
                            adapter.setDataList(dataList);
                            refreshCount();

                        } else {
                            ToastUtil.showShort(entity == null ? "" : entity.descript + "");
                        }
                    }

                    @Override
                    public void onResponseCallBackError(String error) {
                        ToastUtil.showShort(error + "");
                        dismissDialog();
                    }
                });
            }

            @Override
            public void cancel() {
            }
        });
    }

    /**
     * Acts only when the clicked view is R.id.cancelBind.
     */
    public void CancelBind(View view) {
        if (view.getId() == R.id.cancelBind) {
            DialogUtil.warning(mActivity, "确认解除绑定设备？", new DialogUtil.ConfirmCancelInterface() {

                @Override
                public void confirm() {
                    showDialog();
                    String json = StringUtil.strings2Json(
                            "did", deviceId,
                            "delUid", App.Intent_data.currentLoginUser.id
                    );
                    HttpService.unbind(json, new HttpUtil.ResponseCallBack() {
                        @Override
                        public void onResponseCallBackSuccess(String json) {
                            dismissDialog();
                            LogUtil.d("HTTP_TAG", "解绑设备返回的json数据===：" + json);
                            ResponseCodeEntity entity = JsonUtil.fromJson(json, ResponseCodeEntity.class);
                            if (entity != null && entity.isSuccess()) {
                                // On success the code sets the refresh flag, clears the selected
                                // device id, closes DeviceInfoActivity if its static reference is
                                // set, and then closes this screen.
                                App.Intent_data.isToRefresh = true;
                                ToastUtil.showShort("解绑成功");
                                App.Intent_data.SelectedDeviceID = "";
                                if (DeviceInfoActivity.deviceInfoActivity != null)
                                    DeviceInfoActivity.deviceInfoActivity.finish();
                                finish();
                            } else {
                                ToastUtil.showShort(entity == null ? "" : entity.descript + "");
                            }
                        }

                        @Override
                        public void onResponseCallBackError(String error) {
                            dismissDialog();
                            ToastUtil.showShort(error + "");
                        }
                    });
                }

                @Override
                public void cancel() {
                }
            });
        }
    }


}
