/*
 * Runs Bluetooth Wi-Fi provisioning and then binds the device to the user. After connecting, it
 * sends the Wi-Fi name and password every 3 s until a valid 0x67 reply arrives. It then polls for
 * the device id with 0x42 requests, and the first id other than "0" starts the bind request, the
 * device-list request and the success screen. The receiver, the two timers and the progress
 * callbacks share the boolean flags below. The progress view's onFinish90 callback ends the wait
 * with a failure screen when no id has arrived. onDestroy stops the timers, unregisters the
 * receiver and disconnects Bluetooth.
 */
package com.aldeza.action.ui.activity.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.aldeza.action.App;
import com.aldeza.action.R;
import com.aldeza.action.common.devcieUtil.ble.BleHelper;
import com.aldeza.action.common.devcieUtil.ble.ReceivedDataEntity;
import com.aldeza.action.common.devcieUtil.ble.UartProtocolManger;
import com.aldeza.action.entity.base.ResponseCodeEntity;
import com.aldeza.action.entity.device.MyDeviceEntity;
import com.aldeza.action.ui.activity.DeviceBindFailureActivity;
import com.aldeza.action.ui.activity.DeviceBindSuccessActivity;
import com.aldeza.action.ui.base.BaseActivity;
import com.aldeza.action.ui.widget.ProgressView;
import com.aldeza.action.ui.widget.TopBar;
import com.aldeza.action.util.BroadcastUtil;
import com.aldeza.action.util.JsonUtil;
import com.aldeza.action.util.LogUtil;
import com.aldeza.action.util.StringUtil;
import com.aldeza.action.util.ViewUtil;
import com.aldeza.action.util.okhttp.HttpService;
import com.aldeza.action.util.okhttp.HttpUtil;
import com.aldeza.action.util.steepbar.StauBarUtil;

import java.util.Timer;
import java.util.TimerTask;

public class DeviceBlueScanningActivity extends BaseActivity {
	private ProgressView circleProgress;
	/**
	 * Set true by a validated 0x67 reply and false by an invalid one. It picks the failure message
	 * once the wait ends.
	 */
	private boolean isSucceed = false;
	private boolean isScanning = true;
	private TopBar topBar;
	private TextView btnCancel;
	private boolean isFirstRouteReply = true;
	/**
	 * Only the first "0" id schedules another poll task on timer42; later "0" replies schedule
	 * none.
	 */
	private boolean isFirstEmptyDid = true;
	/**
	 * Becomes true once a real device id arrives. The timeout callback and onRestart show a
	 * failure screen only while this is false.
	 */
	private boolean isOk = false;
	/**
	 * True from a disconnect broadcast until the next connect broadcast, so the failure message
	 * reports the lost link first.
	 */
	private boolean isConnect = false;
	/**
	 * A cancelled Timer cannot schedule again, so each timer is nulled on cancel, and the send
	 * methods do nothing after that.
	 */
	private Timer timer67 = new Timer();
	private Timer timer42 = new Timer();
	/**
	 * Guards the bind request so that repeated 0x42 replies carrying an id start it only once.
	 */
	private boolean isFirstBind = true;

	@Override
	protected int layoutId() {
		return R.layout.activity_device_blue_scanning;
	}

	@Override
	protected void init(Bundle savedInstanceState) {

		// Registered before connecting so that connect, disconnect and data broadcasts are not
		// missed; unregistered in onDestroy.
		BroadcastUtil.registerReceiver(receiver);
		circleProgress = findViewById(R.id.circleProgress);
		topBar = ViewUtil.$(mActivity, R.id.topBar);
		topBar.setTopBarBackgroundColor(Color.TRANSPARENT);
		btnCancel = ViewUtil.$(mActivity, R.id.btnCancel);
		// An existing connection is kept; otherwise it connects to the address stored in
		// App.Intent_data.
		if (!BleHelper.getInstance().isConnected()) {
			BleHelper.getInstance().connectDevice(App.Intent_data.device_address);
		}

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelTimer();
				finish();
			}
		});
		progressViewFinish();/*百分比动画*/

		if (!isSucceed)/*定时器*/ {
			sendTimer67();
		}
		StauBarUtil.setRootViewFitsSystemWindows(this, true);
		StauBarUtil.setTranslucentStatus(this);
		if (!StauBarUtil.setStatusBarDarkTheme(this, true)) {
			StauBarUtil.setStatusBarColor(this, Color.WHITE);
		}
	}

	private void progressViewFinish() {
		// 百分比动画控制
		circleProgress.start(new ProgressView.OnFinishListener() {
			@Override
			public void onFinish100() {
				cancelTimer();
			}

			@Override
			public void onFinish90() {
				cancelTimer();
				if (!isOk) {
					// Priority order: a dropped link first, then the case where credentials were
					// accepted but no id came back, otherwise the credentials were never
					// acknowledged.
					String message = isConnect ? "蓝牙已断开，请重新连接配网" : isSucceed ? "查询设备ID失败" : "发送wifi信息失败";
					startActivity(DeviceBindFailureActivity.class, "BIND_DEVICE_FAILURE_ERROR", message, "BIND_DEVICE_FAILURE_TYPE", "1");
					finish();
				}
			}

			@Override
			public void onFinish75() {
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		LogUtil.w("onRestart", "onRestart===========");
		cancelTimer();
		// Coming back to this screen after it was stopped ends provisioning, and without an id it
		// goes straight to the failure screen.
		circleProgress.stop(400 - 76);
		if (!isOk) {
			String message = isConnect ? "蓝牙已断开，请重新连接配网" : isSucceed ? "查询设备ID失败" : "发送wifi信息失败";
			startActivity(DeviceBindFailureActivity.class, "BIND_DEVICE_FAILURE_ERROR", message, "BIND_DEVICE_FAILURE_TYPE", "1");
			finish();
		}
	}

	/**
	 * Posts the id to the bind endpoint. A success response goes on to requestDeviceInfo, and any
	 * other response, or a null one, ends on the failure screen.
	 */
	private synchronized void bindDeviceFun(final String did) {
		HttpService.bindAdmin(StringUtil.strings2Json("did", did), new HttpUtil.ResponseCallBack() {
			@Override
			public void onResponseCallBackSuccess(String json) {
				LogUtil.d("HTTP_TAG", "蓝牙配网用户绑设备返回的json数据===：" + json);

				ResponseCodeEntity responseCodeEntity = JsonUtil.fromJson(json, ResponseCodeEntity.class);
				if (responseCodeEntity != null && responseCodeEntity.isSuccess()) {
					requestDeviceInfo(did);
				} else {
					circleProgress.stop(346 - 76);
					// This one response code leads to the already-bound message with failure type
					// "0"; every other failure uses type "1".
					if (responseCodeEntity != null && "12222".equals(responseCodeEntity.code + "")) {
						startActivity(DeviceBindFailureActivity.class, "BIND_DEVICE_FAILURE_ERROR", "你已经绑定该设备，现在可去体验咯~", "BIND_DEVICE_FAILURE_TYPE", "0");
						finish();
					} else {
						startActivity(DeviceBindFailureActivity.class, "BIND_DEVICE_FAILURE_ERROR", "绑定失败", "BIND_DEVICE_FAILURE_TYPE", "1");
						finish();
					}

				}
			}

			@Override
			public void onResponseCallBackError(String error) {
				// Transport errors open the failure screen without a message extra.
				startActivity(DeviceBindFailureActivity.class);
				finish();
			}
		});
	}

	/**
	 * Fetches the device list for this id. Each returned entry opens a success screen carrying
	 * that entry, and an empty list opens none but still finishes.
	 */
	private void requestDeviceInfo(String did) {
		HttpService.getListByUser("false", did,
				new HttpUtil.ResponseCallBack() {
					@Override
					public void onResponseCallBackSuccess(String out) {
						LogUtil.d("HTTP_TAG", "请求获取用户设备列表返回的json数据===：\n" + out);

						MyDeviceEntity deviceEntity = JsonUtil.fromJson(out, MyDeviceEntity.class);
						if (deviceEntity != null && deviceEntity.isSuccess()) {
							circleProgress.stop(436 - 76);
							for (MyDeviceEntity.DataBean data : deviceEntity.data) {
								Intent intent = new Intent(DeviceBlueScanningActivity.this, DeviceBindSuccessActivity.class);
								intent.putExtra("binded_device_info", data);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							}
						} else {
							circleProgress.stop(400 - 76);
							if (deviceEntity != null) {
								startActivity(DeviceBindFailureActivity.class, "BIND_DEVICE_FAILURE_ERROR", deviceEntity.descript, "BIND_DEVICE_FAILURE_TYPE", "1");
							} else {
								startActivity(DeviceBindFailureActivity.class);
							}
						}
						finish();
					}

					@Override
					public void onResponseCallBackError(String error) {
						startActivity(DeviceBindFailureActivity.class);
						finish();
					}
				});
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent != null) {
				// A disconnect starts a reconnect straight away and marks the link as lost for the
				// failure message.
				if ("BLE_DEVICE_DISCONNECTED".equals(intent.getAction())) {
					BleHelper.getInstance().connectDevice(App.Intent_data.device_address);
					LogUtil.d("BLE_TAG", "-------------正在重连。。");
					isConnect = true;
				}

				if ("BLE_DEVICE_CONNECTED".equals(intent.getAction())) {
					isConnect = false;
				}

				if ("BLE_RECEIVED_DATA".equals(intent.getAction())) {
					LogUtil.d("BLE_TAG", "-------------000000000000000000000000000000000000000000000000000000000000000");
					ReceivedDataEntity data = (ReceivedDataEntity) intent.getSerializableExtra("BLE_RECEIVED_DATA");
					// The byte at index 5 of the raw frame selects the reply type, 0x67 for
					// credentials or 0x42 for the device id.
					if (data.rawValue[5] == UartProtocolManger.BODY_TYPE.TYPE_67) {/*回复0x67*/
						boolean isRight = UartProtocolManger.routeInfoReceive(data.rawValue);
						LogUtil.d("BLE_TAG", "routeInfoReceive================" + isRight);
						if (isRight) {
							isSucceed = true;
							// Stops the credential loop before the did poll starts; isFirstRouteReply keeps
							// this branch from scheduling the poll more than once.
							if (timer67 != null) {
								timer67.cancel();
								timer67.purge();
								timer67 = null;
							}
							if (isFirstRouteReply) {
								sendTimer42();
								isFirstRouteReply = !isFirstRouteReply;
							}
						} else {
							isSucceed = false;
						}
					} else if (data.rawValue[5] == UartProtocolManger.BODY_TYPE.TYPE_42) {/*回复0x42*/
						String did = UartProtocolManger.didReceive(data.rawValue);
						LogUtil.d("BLE_TAG", "蓝牙发送回来的did=====" + did);
						LogUtil.d("BLE_TAG", "给服务器传递的uuid=====" + App.Intent_data.uuid);

						// "0" means the device has no id yet, so polling continues.
						if (did.equals("0")) {
							if (isFirstEmptyDid) {
								isFirstEmptyDid = !isFirstEmptyDid;
								sendTimer42();
							}
							isOk = false;
						} else {
							isOk = true;
							if (timer42 != null) {
								timer42.cancel();
								timer42.purge();
								timer42 = null;
							}
							if (isFirstBind) {
								isFirstBind = false;
								bindDeviceFun(did); /*绑定用户调接口*/
							}
						}
					}
				}
			}
		}
	};

	/**
	 * The null checks make repeated calls harmless, for example from both a progress callback and
	 * onDestroy.
	 */
	private void cancelTimer() {
		if (timer67 != null) {
			timer67.cancel();
			timer67.purge();
			timer67 = null;
		}
		if (timer42 != null) {
			timer42.cancel();
			timer42.purge();
			timer42 = null;
		}
	}

	/**
	 * The first send runs immediately and then every 3000 ms. Each send moves to the main thread
	 * instead of running on the Timer's own thread.
	 */
	private void sendTimer67() {
		if (timer67 != null) {
			timer67.schedule(new TimerTask() {
				@Override
				public void run() {
					DeviceBlueScanningActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							BleHelper.getInstance().sendData(new byte[][]{UartProtocolManger.routeInfoSend(App.Intent_data.ssid, App.Intent_data.ssidPassword)});
						}
					});
				}
			}, 0, 3000);
		}
	}

	/**
	 * The first poll waits 5000 ms, and then it repeats every 3000 ms until a real id cancels the
	 * timer.
	 */
	private void sendTimer42() {
		if (timer42 != null) {
			timer42.schedule(new TimerTask() {
				@Override
				public void run() {
					DeviceBlueScanningActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							BleHelper.getInstance().sendData(new byte[][]{UartProtocolManger.didSend()});
						}
					});
				}
			}, 5000, 3000);
		}
	}

	/**
	 * Disconnecting here means any way of leaving this screen also ends the Bluetooth link.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelTimer();
		circleProgress.onDestroy();
		BroadcastUtil.unregisterReceiver(receiver);
		disConnect();
		LogUtil.w("onDestroy", "onDestroy===========");
	}

	private void disConnect() {
		LogUtil.d("-------------------------------- disConnectDevice");
		BleHelper.getInstance().disConnectDevice();
	}

}
