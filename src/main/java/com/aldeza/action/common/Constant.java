/*
 * Gathers the app's shared constants into nested groups: QR scan outcome codes, activity request
 * codes, the HTTP success code, Intent extra keys, broadcast action names, server and page
 * addresses, and SharedPreferences keys. Member classes of an interface are implicitly public and
 * static, so every value is reached as Constant.GROUP.NAME. ACTION fills one IntentFilter from its
 * action names when it first loads. Url joins paths onto Switcher's base addresses when Url first
 * loads, so those addresses, including any system-property overrides, must be settled before any
 * Url field is read; later changes to Switcher are not seen.
 */
package com.aldeza.action.common;

import android.content.IntentFilter;

/**
 * Holds no methods; it only groups constant values and nested constant classes.
 */
public interface Constant {
	/**
	 * A compile-time constant, so code that tests it gets the value inlined when compiled;
	 * flipping it takes effect only after the callers are recompiled, and branches on it may be
	 * dropped as dead code.
	 */
	public static final boolean jPushEnable = true;

	/**
	 * Result codes that tell a scan's caller what was read and from which screen the scan began.
	 * By the notes below, the leading digit marks the starting screen: 2 device binding, 3 cloud
	 * center, 4 personal center, 5 and 6 device list. 10000 and 10001 are the general outcomes.
	 * All eighteen values differ, so they can serve together as switch labels.
	 */
	final class QR_SCANNER_RESULT_TYPE_CODE{
        /**
         * 不能识别的二维码
         */
		public static final int TYPE_10000 = 10000;
        /**
         * 二维码确定
         */
		public static final int TYPE_10001 = 10001;
        /**
         * 二维码确定--从二代设备绑定页扫描二维码
         */
		public static final int TYPE_20000 = 20000;
        /**
         * 二维码确定--从二代设备绑定页二选一去相册
         */
		public static final int TYPE_20001 = 20001;
        /**
         * 从二代设备绑定页二选一的二维码确定，直接去绑定成功页
         */
		public static final int TYPE_20010 = 20010;
        /**
         * 二维码确定--从二代设备绑定页手动添加
         */
		public static final int TYPE_20020 = 20020;
        /**
         * 二维码确定--从二代设备绑定页手动添加--绑定成功
         */
		public static final int TYPE_21007 = 21007;
        /**
         * 二维码确定--从二代设备绑定页手动添加--绑定失败
         */
		public static final int TYPE_21008 = 21008;
        /**
         * 不能识别的二维码--从云中心二维码扫描
         */
		public static final int TYPE_30000 = 30000;
        /**
         * 能识别的二维码--从云中心二维码扫描
         */
		public static final int TYPE_30001 = 30001;
        /**
         * 不能识别的二维码--从个人中心二维码扫描
         */
		public static final int TYPE_40000 = 40000;
        /**
         * 能识别的二维码--从个人中心二维码扫描
         */
		public static final int TYPE_40001 = 40001;
        /**
         * 其它的二维码--从个人中心--生命体征
         */
		public static final int TYPE_40002 = 40002;
        /**
         * 其它的二维码--从个人中心--睡眠报告
         */
		public static final int TYPE_40010 = 40010;
        /**
         * 其它的二维码--从个人中心--打印小票
         */
		public static final int TYPE_40011 = 40011;
        /**
         * 其它的二维码--从个人中心--产品包装
         */
		public static final int TYPE_40012 = 40012;
        /**
         * 不能识别的二维码--从设备列表二维码扫描
         */
		public static final int TYPE_50000 = 50000;
        /**
         * 不能识别的二维码--从设备列表
         */
		public static final int TYPE_60000 = 60000;
	}

	/**
	 * When these are used as request codes, a screen can tell its results apart only if the codes
	 * it waits on are distinct. That holds for the seven values here: 100, 101, 202, 302, 1000,
	 * 1001 and 1002.
	 */
	final class ACTIVITY_REQUEST_CODE{
	    /** 点击开启二维码扫描 */
		public static final int QR_CODE_SCANNER = 100;
		public static final int QR_CODE_GET_IMAGE = 101;
		/** vr工厂开启蓝牙 */
		public static final int ENABLE_BT_REQUEST_ID = 302;
        /**云中心二维码扫描RequestCode*/
        public static final int Q_R_SAN_OF_CLOUD_FRAGMENT = 202;
        /**
         * 系统相册请求码
         */
        public static final int GET_IMG_FROM_ALBUM = 1000;
        /**
         * 系统相机请求码
         */
        public static final int GET_IMG_FROM_CAPTURE = 1001;
        /**
         * 系统裁剪图片
         */
        public static final int GET_IMG_CLIP = 1002;
    }

    final class HttpResponseResultCode{
        /**
         * 用于表示成功，不要改这个值，后台跟我们是一样的
         */
        public static final int SUCCESS = 0;
    }

	/**
	 * Keys for values passed between screens in Intent extras or Bundles; the sender and the
	 * receiver must use the same constant. Most values spell out their own field name in upper
	 * case. BINDED_DEVICE_STATE, CHANGE_NAME_TYPE and BINDED_DEVICE_INFO use lower-case text
	 * instead, so looking an extra up by the field name typed as a literal would miss them.
	 */
	final class EXTRA_KEY{
        public static final String LOGIN_PHONE = "LOGIN_PHONE";
		public static final String DEVICE_TYPE = "DEVICE_TYPE";
		public static final String DEVICE_DID = "DEVICE_DID";
	    public static final String ACTIVITY_TYPE = "ACTIVITY_TYPE";
	    /**相对关系*/
		public static final String RELATION_SHIP_TYPE = "RELATION_SHIP_TYPE";
		/**shop url*/
		public static final String SHOP_URL = "SHOP_URL";
		/**是否为支付密码*/
		public static final String IS_PAY_PASSWORD = "IS_PAY_PASSWORD";
		/**二维码扫描时传递的值*/
		public static final String QR_CODE_RESULT_FROM_CLOUD = "QR_CODE_RESULT_FROM_CLOUD";
		public static final String QR_CODE_RESULT_FROM_UUID = "QR_CODE_RESULT_FROM_UUID";
		/**从云中心fragment跳转到二维码扫描页面的标识*/
		public static final String IS_FROM_CLOUD_FRAGMENT_INTO_Q_R_SCAN = "IS_FROM_CLOUD_FRAGMENT_INTO_Q_R_SCAN";
		/**从个人中心fragment跳转到设备列表页面的标识*/
		public static final String IS_FROM_SELF_FRAGMENT_INTO_DEVICE_LIST = "IS_FROM_SELF_FRAGMENT_INTO_DEVICE_LIST";
		/** 设备的名称*/
		public static final String DEVICE_NAME = "DEVICE_NAME";
		/** 设备的UUID*/
        public static final String DEVICE_UUID = "DEVICE_UUID";
        /** 设备的URL*/
        public static final String DEVICE_URL = "DEVICE_URL";
		public static final String COMMON_URL = "COMMON_URL";
		/**
		 * 扫描二维码成功之后存储绑定成功的DeviceListInfo，传到详情界面。
         */
		public static final String DEVICE_LIST_INFO = "DEVICE_LIST_INFO";
        /**
         * 分享设备二维码中的did
         */
        public static final String SHARE_DEVICE_QR_CODE_DID = "SHARE_DEVICE_QR_CODE_DID";
        /**
         * 其实就是绑定到家庭需要的参数((如果没走绑定到家庭业务，就为null))
         */
        public static final String SHARE_DEVICE_QR_CODE_UUID = "SHARE_DEVICE_QR_CODE_UUID";
        /**
         * 设备当前在家庭中的状态。进入家庭设备列表的时候。如果是ADMIN_CAN_VIEW，则修改后跳转到家庭中心。
         */
        public static final String BINDED_DEVICE_STATE = "binded_device_state";
		/**
		 * 分享设备ShareQRsign。
         */
        public static final String SHARE_DEVICE_QR_CODE_SHAREQRSIGN = "SHARE_DEVICE_QR_CODE_SHAREQRSIGN";
		/**选择请求的类型get，post，put*/
        public static final String GET = "GET";
		/**
		 * GET, POST and PUT hold the upper-case method names themselves, so a value read back from
		 * an extra can be compared with these constants directly.
		 */
		public static final String POST = "POST";
		public static final String PUT = "PUT";
		/**修改昵称跳转到修改员工编号页面所传的值*/
		public static final String CHANGE_NAME_TYPE="change_name_type";
		/**表示从哪个移动到注册界面的传递*/
		public static final String INTENT_FLAG_INTO_REGISTER = "INTENT_FLAG_INTO_REGISTER";
		/**
		 * 注册成功时传递固件的did值
         */
		public static final String BIND_DEVICE_SUCCESS_DID = "BIND_DEVICE_SUCCESS_DID";
        /**
         * 注册成功时传递固件的MAC值
         */
        public static final String BIND_DEVICE_SUCCESS_MAC = "BIND_DEVICE_SUCCESS_MAC";
		/**
		 * 折叠页面注册成功
         */
		public static final String INTENT_FLAG_INTO_REGISTER_SUCCESS = "INTENT_FLAG_INTO_REGISTER_SUCCESS";
		/**
         * 二维码扫描出来的默认展示名称
         */
        public static final String BIND_DEVICE_SUCCESS_DEFAULT_NAME = "BIND_DEVICE_SUCCESS_DEFAULT_NAME";
        /**
         * 二维码扫描出来的设备图片地址，需要加载图片
         */
        public static final String BIND_DEVICE_SUCCESS_IMAGE_URL = "BIND_DEVICE_SUCCESS_IMAGE_URL";
        /**
         * 二维码扫描绑定设备失败类型
         */
        public static final String BIND_DEVICE_FAILURE_TYPE = "BIND_DEVICE_FAILURE_TYPE";
        /**
         * 二维码扫描绑定设备失败原因
         */
        public static final String BIND_DEVICE_FAILURE_ERROR = "BIND_DEVICE_FAILURE_ERROR";
		public static final String MAIN_TAB_INDEX = "MAIN_TAB_INDEX";
		/**免登陆，注册时监听页面传递账号*/
		public static final String REGISTER_TO_LOGIN_USERNAME = "REGISTER_TO_LOGIN_USERNAME";
		/**免登陆，注册时监听页面传递密码*/
		public static final String REGISTER_TO_LOGIN_PASSWORD = "REGISTER_TO_LOGIN_PASSWORD";
		/**app内左侧抽屉点击身份信息传递设备信息*/
		public static final String BINDED_DEVICE_INFO = "binded_device_info";
		/**
		 * 设备在设备列表中的位置
		 */
		public static final String DEVICE_LIST_INFO_POSITION = "DEVICE_LIST_INFO_POSITION";
		/**
		 * 当前家庭的家庭fid（当前家庭 从DeviceListfamilyAvtivity跳转出去，带回来）如果是ADMIN_CAN_VIEW时，需要
		 fid进行切换家庭。
		 */
		public static final String FAMILY_DEVICE_LIST_FAMILY_ID = "FAMILY_DEVICE_LIST_FAMILY_ID";
		/**微信登录token*/
		public static final String WX = "WX";
		/**qq登录唯一标识*/
		public static final String QQ = "QQ";
		/**微博登录唯一标识*/
		public static final String WB = "WB";
        /** 点击删除对应字样*/
        public static final String DELETE = "DELETE";
        /** 关注的设备列表 转化成json的数据**/
        public static final String DEVICE_LIST_JSON = "DEVICE_LIST_JSON";
	}

	/**
	 * Holds broadcast action names plus one IntentFilter that the static block fills with all
	 * seventeen action strings, so a single filter registers a receiver for every one of them.
	 * INTENT_FILTER is a public, non-final static shared by every user. An addAction anywhere
	 * changes what every later registration with this object matches, and reassigning the field
	 * swaps the filter for everyone. DEVICE_NAME_WHEN_NULL and the factory value are not actions
	 * and are not added.
	 */
	final class ACTION {
		public static IntentFilter INTENT_FILTER = new IntentFilter();

		static {
			// The block reads constants declared further down. This is legal and sees their real
			// values because static final String literals are compile-time constants, inlined
			// rather than read from fields still being initialised. A non-constant field added
			// below would still be null here.
			INTENT_FILTER.addAction(Constant.ACTION.J_PUSH_REGISTRATION);
			INTENT_FILTER.addAction(Constant.ACTION.J_PUSH_MESSAGE_RECEIVED);
			INTENT_FILTER.addAction(Constant.ACTION.J_PUSH_NOTIFICATION_RECEIVED);
			INTENT_FILTER.addAction(Constant.ACTION.J_PUSH_NOTIFICATION_OPENED);
			INTENT_FILTER.addAction(Constant.ACTION.J_PUSH_ACTION_RICHPUSH_CALLBACK);
            INTENT_FILTER.addAction(Constant.ACTION.J_PUSH_CONNECTION);
            // Unlike the entries above it, this action is not in the library's cn.jpush namespace.
            // It is an app-defined name that shares the same filter.
            INTENT_FILTER.addAction(Constant.ACTION.J_PUSH_NOTIFICATION_RECEIVED_TYPE_30001);
			INTENT_FILTER.addAction(Constant.ACTION.SCANNING);
			INTENT_FILTER.addAction(Constant.ACTION.STOP_SCAN);
			INTENT_FILTER.addAction(Constant.ACTION.FOUND_DEVICE);
			INTENT_FILTER.addAction(Constant.ACTION.MQTT_MESSAGE_ARRIVED);
			INTENT_FILTER.addAction(Constant.ACTION.BLE_DEVICE_FOUND);
			INTENT_FILTER.addAction(Constant.ACTION.BLE_DEVICE_CONNECTED);
			INTENT_FILTER.addAction(Constant.ACTION.BLE_DEVICE_DISCONNECTED);
			INTENT_FILTER.addAction(Constant.ACTION.BLE_RECEIVED_DATA);
			INTENT_FILTER.addAction(Constant.ACTION.BLE_SEND_SUCCESSFUL);
			INTENT_FILTER.addAction(Constant.ACTION.BLE_SEND_FAILED);
		}

		/**
		 * These are app-defined action strings whose names match What.SCAN_DEVICE's int codes 101
		 * to 103. They are separate values, and neither is derived from the other.
		 */
		public static final String SCANNING = "SCANNING";
		public static final String STOP_SCAN = "STOP_SCAN";
		public static final String FOUND_DEVICE = "FOUND_DEVICE";
		public static final String EX_FACTORY_PASSWORD = "7001";

		//极光推送Action
		public static final String J_PUSH_REGISTRATION = "cn.jpush.android.intent.REGISTRATION";

		/**
		 * These cn.jpush strings must match the push library's own broadcast action names
		 * character for character. A filter entry that differs by one letter never matches.
		 */
		public static final String J_PUSH_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";

		public static final String J_PUSH_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";

		public static final String J_PUSH_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

		public static final String J_PUSH_ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";

        public static final String J_PUSH_CONNECTION = "cn.jpush.android.intent.CONNECTION";
        /***
         * 极光远程消息推送服务
         */
        public static final String J_PUSH_NOTIFICATION_RECEIVED_TYPE_30001 = "J_PUSH_NOTIFICATION_RECEIVED_TYPE_30001";

        /**
         * This string action is separate from What.mqttReceivedMessage, which is an int code with
         * a related name.
         */
        public static final String MQTT_MESSAGE_ARRIVED = "MQTT_MESSAGE_ARRIVED";

        /***
		 * 蓝牙action
		 */
		public static final String BLE_DEVICE_FOUND = "BLE_DEVICE_FOUND";
		/**
		 * The BLE actions are plain unprefixed strings, so a sender and this filter agree only
		 * while both use these constants rather than retyped text.
		 */
		public static final String BLE_DEVICE_CONNECTED = "BLE_DEVICE_CONNECTED";
		public static final String BLE_DEVICE_DISCONNECTED = "BLE_DEVICE_DISCONNECTED";
		public static final String BLE_RECEIVED_DATA = "BLE_RECEIVED_DATA";
		public static final String BLE_SEND_SUCCESSFUL = "BLE_SEND_SUCCESSFUL";
		public static final String BLE_SEND_FAILED = "BLE_SEND_FAILED";

		/** 没有设备名称时定义的默认名字*/
		public static final String DEVICE_NAME_WHEN_NULL = "Unknown Device";
	}

	/**
	 * Endpoint and page addresses, each built once when Url is first loaded. Server calls follow
	 * base_url + WEB_SERVICE_APP_NAME + service path; for example, login is base_url followed by
	 * /gateway/userInfoService/login/login. Because Switcher.base_url is not a compile-time
	 * constant, these fields are read at run time rather than inlined, and they keep the value
	 * copied at load time. networkType and app_versions end in '/', so a caller appends the last
	 * path segment.
	 */
	final class Url{
        /**
         * WEB_SERVICE_APP
         */
        public final static String WEB_SERVICE_APP_NAME = "/gateway/";
        /**
         * Unlike WEB_SERVICE_APP_NAME, these carry no leading slash, so any base they are joined
         * to must end in '/'.
         */
        public static final String USER_MODULE = "gateway/";
        public static final String FAMILY_MODULE = "egfamilyservice/";
        public static final String DEVICE_MODULE = "egappservice/";
		/**本地H5页面url共同的前缀*/
		public final static String headUrl = "file:////android_asset/";
		/**
		 * The root for remote pages is Switcher.base_url plus the same path text that common_H5
		 * holds without a host.
		 */
		public static final String H5Url=Switcher.base_url+"/uideploy/113/YXHealthySpirit/";
		/**
		 * This is appended to the local asset pages NativeHome, SetUp_SleepAid, commonQuestion,
		 * SetUp_Currency, Sleep and PresentationHemo. It is not appended to noNetworkingPageUrl or
		 * to any page built on H5Url.
		 */
		public final static String parameter="?isOfficial=true";
		/**Home*/
		public final static String NativeHome=headUrl+"YXHealthySpiritNew/Home.html"+parameter;
		/**
		 * Starts empty and is set in the static block just below. Being a non-final static, it is
		 * read at run time rather than inlined, and any code may reassign it. An initializer
		 * placed above that block which read it would still see it empty.
		 */
		public static String Q_R_CODE_BASE_URL = "";

		static {
			Q_R_CODE_BASE_URL = "https://qrc.alpha.example/qrc";
		}
		/**
		 * 天天推荐
         */
		public static final String shopRecommend = Switcher.shop_base_url + "/Home/RecommendProductForEgyApp" ;

		/**
		 * The shop links copy Switcher.shop_base_url at load time. A shop_base_url system property
		 * therefore counts only if it is set before Switcher first loads.
		 */
		public final static String shopLogin = Switcher.shop_base_url +"/m/Login" ;

		/**
		 * The shop home page is the bare shop base address, with no path added.
		 */
		public final static String shopHomePager = Switcher.shop_base_url;
		//The following H5 URL
		/**H5公共路径*/
		public final static String common_H5= "/uideploy/113/YXHealthySpirit/";
		/**设置睡眠辅助机*/
		public static String SetUp_SleepAid = headUrl+"YXHealthySpiritNew/SetUp/SetUp_SleepAid.html"+parameter;
		/**
		 * The pages named ...New load from the server under H5Url. Their counterparts without that
		 * suffix, such as SetUp_SleepAid and Sleep, load from bundled assets through headUrl.
		 */
		public static final String SetUp_SleepAidNew =H5Url+"SetUp/SetUp_SleepAidNew.html";
		/**常见问题*/
		public final static String commonQuestion = headUrl+"YXHealthySpiritNew/homepageAndquestion/commonQuestion/commonQuestion.html"+parameter;
		/**设备自检*/
		public static String SetUp_Currency = headUrl + "YXHealthySpiritNew/SetUp/SetUp_Currency.html"+parameter;
		/** 没网页面*/
		public static final String noNetworkingPageUrl=headUrl+"YXHealthySpiritNew/Home"+"/noNetworkingPage.html";
		/**Sleep*/
		public static String Sleep = headUrl + "YXHealthySpiritNew/Sleep/Sleep.html"+parameter;
		public static final String SleepNew = H5Url + "Sleep/SleepNew.html";
		/** 体征*/
		public static String PresentationHemo = headUrl + "YXHealthySpiritNew/SleepPresentation/PresentationHemo.html"+parameter;
		/** 首页引导*/
		public static final String homeGuidpage = H5Url+"homepageAndquestion/homeGuidpage/html/homeguidepage.html";

		/***
		 *  订单列表
		 */
		public final static  String shopOrderAll = Switcher.shop_base_url+  "/common/site/pay?area=mobile&platform=Wap&controller=member&action=orders&orderStatus=0" ;
		/**
		 * 获取临时用户唯一标识
		 */
		public static final String getTokenByUid = Switcher.base_url + Url.WEB_SERVICE_APP_NAME + "appInfoService/userConvert/getTokenByUid";

		/**
		 * 上传图片
		 */
		public static final String uploadImageFile = Switcher.base_url + Url.WEB_SERVICE_APP_NAME + "appInfoService/aliOss/uploadImageFile";
		/**
		 * 注册发送短信验证码
		 */
		public static final String sendPhoneCode = Switcher.base_url + Url.WEB_SERVICE_APP_NAME + "userEditService/userEdit/sendPhoneCode";

		/**
		 * 通过短信登录
		 */
		public static final String loginByCode = Switcher.base_url + Url.WEB_SERVICE_APP_NAME + "userInfoService/login/loginByCode";

		/**
		 * 账号密码登录
		 */
		public static final String login = Switcher.base_url + Url.WEB_SERVICE_APP_NAME + "userInfoService/login/login";

		/**
		 * 微信登录
		 */
		public static final String wxLoginApp = Switcher.base_url + Url.WEB_SERVICE_APP_NAME + "userInfoService/login/wxLoginApp";

		/**
		 * qq登录
		 */
		public static final String qqLoginApp = Switcher.base_url + Url.WEB_SERVICE_APP_NAME + "userInfoService/login/qqLoginApp";

		/**
		 * 微博登录
		 */
		public static final String weiboLoginApp = Switcher.base_url + Url.WEB_SERVICE_APP_NAME + "userInfoService/login/weiboLoginApp";

		/**
		 * 刷新token
		 */
		public static final String refreshToken = Switcher.base_url + Url.WEB_SERVICE_APP_NAME + "userInfoService/login/refreshToken";

		/***
		 * 登出接口
		 */
		public static final String loginOut = Switcher.base_url + Url.WEB_SERVICE_APP_NAME + "userInfoService/loginOut/loginOut";

		/***
		 * 注销账号
		 */
		public static final String deleteUser = Switcher.base_url + Url.WEB_SERVICE_APP_NAME + "userInfoService/cancelUser";

		/***
		 * 获取当前用户信息
		 */
		public static final String getUserBaseInfo = Switcher.base_url + Url.WEB_SERVICE_APP_NAME + "userInfoService/userInfo/getUserBaseInfo";

		/**
		 * 修改登陆密码
		 */
		public static final String editPassword = Switcher.base_url + Url.WEB_SERVICE_APP_NAME + "userEditService/userEdit/editPassword";

		/***
		 * 忘记登录密码
		 */
		public static final String editPasswordByCode = Switcher.base_url + Url.WEB_SERVICE_APP_NAME + "userEditService/userEdit/editPasswordByCode";

		/***
		 * 绑定手机号
		 */
		public static final String bindPhone = Switcher.base_url + Url.WEB_SERVICE_APP_NAME + "userEditService/userEdit/bindPhone";

		/***
		 * 更新绑定手机号
		 */
		public static final String updateBindPhone = Switcher.base_url + Url.WEB_SERVICE_APP_NAME + "userEditService/userEdit/updateBindPhone";

		/***
		 * 修改用户信息
		 */
		public static final String userInfoEdit = Switcher.base_url + Url.WEB_SERVICE_APP_NAME + "userEditService/userEdit/userInfoEdit";

		/***
		 User_Register_Service
		 */
		public static final String registerPhone = Switcher.base_url + Url.WEB_SERVICE_APP_NAME + "userEditService/register/registerPhone";

		/***
		 * 保存APP启动信息
		 */
		public static final String saveUserAppInfo = Switcher.base_url + Url.WEB_SERVICE_APP_NAME + "appInfoService/userAppInfo/saveUserAppInfo";

		/***
		 * 列出用户绑定的设备
		 */
		public static final String getListByUser = Switcher.base_url + Url.WEB_SERVICE_APP_NAME + "deviceInfoService/devices/getListByUser";

		/***
		 * 设备状态查询
		 */
		public static final String devstate = Switcher.base_url + Url.WEB_SERVICE_APP_NAME + "stateQueryService/devstate";

		/***
		 * 获取设备下的用户列表
		 */
		public static final String getBindedUserList = Switcher.base_url + Url.WEB_SERVICE_APP_NAME + "deviceInfoService/devices/getBindedUserList";

		/*** 管理员绑定设备*/
		public static final String bindAdmin = Switcher.base_url + Url.WEB_SERVICE_APP_NAME + "deviceInfoService/devices/bindAdmin";

		/*** 产品分类获取*/
		public static final String categorys = Switcher.base_url + Url.WEB_SERVICE_APP_NAME + "productManageService/products/categorys/app";

		/*** 根据产品分类来获取品牌接口*/
		public static final String vendor = Switcher.base_url + Url.WEB_SERVICE_APP_NAME + "productManageService/products/cid/vendor";

		/*** 根据wifi或者蓝牙类型来展示对应列表*/
		public static final String networkType = Switcher.base_url + Url.WEB_SERVICE_APP_NAME + "productManageService/products/network/";

		/***
		 *  修改设备信息
		 */
		public static final String editExtendInfo = Switcher.base_url + Url.WEB_SERVICE_APP_NAME + "deviceInfoService/devices/editExtendInfo";

		/***
		 *  解除设备绑定
		 */
		public static final String unbind = Switcher.base_url + Url.WEB_SERVICE_APP_NAME + "deviceInfoService/devices/unbind";

		/*** 生成分享sign*/
		public static final String adminShareQRsign = Switcher.base_url + Url.WEB_SERVICE_APP_NAME + "deviceInfoService/devices/adminShareQRsign";

		/*** 获取固件更新信息*/
		public static final String firmwareinfo = Switcher.base_url + Url.WEB_SERVICE_APP_NAME + "otaUpdateService/upgrade/firmwareinfo";

		/*** 获固件取更新确认*/
		public static final String firmwareconfirm = Switcher.base_url + Url.WEB_SERVICE_APP_NAME + "otaUpdateService/upgrade/confirm";

		/*** 固件更新状态获取*/
		public static final String firmwarestate = Switcher.base_url + Url.WEB_SERVICE_APP_NAME + "otaUpdateService/upgrade/state";

		/***
		 * app_feedback
		 */
		public static final String app_feedback = Switcher.base_url + Url.WEB_SERVICE_APP_NAME + "appPackageService/app_feedback";

		/***
		 * app_replyQuestion
		 */
		public static final String app_replyQuestion = Switcher.base_url + Url.WEB_SERVICE_APP_NAME + "appPackageService/app_replyQuestion";

		/*** 根据sign获取三组key*/
		public static final String uuid = Switcher.base_url + Url.WEB_SERVICE_APP_NAME + "productManageService//products/uuid";

		/*** 二维码扫描绑定到家庭*/
		public static final String bindShare = Switcher.base_url + Url.WEB_SERVICE_APP_NAME + "deviceInfoService/devices/bindShare";

		/*** 版本升级*/
		public static final String app_versions = Switcher.base_url + Url.WEB_SERVICE_APP_NAME + "appPackageService/app_versions/";

		/*** 根据旧身份证号自检*/
		public static final String checkSelfByCode = Switcher.base_url + Url.WEB_SERVICE_APP_NAME + "userInfoService/userInfo/checkSelfByCode";

	}

	/**
	 * Keys for values persisted in SharedPreferences. The key text is what is stored on the
	 * device, so changing a value means data saved under the old key is no longer found. Values
	 * mix upper-case copies of the field names with lower-case names such as token, time, cookie
	 * and h5url.
	 */
	final class SP_KEY{
        /**判断自动登录没有完成成功跳转登录页面*/
        public static final String IS_DIRECT_NOT_COMPLETE = "IS_DIRECT_NOT_COMPLETE";
        /**自动登录进行时，是否是第三方登录*/
        public static final String AUTO_LOGIN_IS_THIRD_LOGIN = "AUTO_LOGIN_IS_THIRD_LOGIN";
		/** 返回每次没有完成的http请求 */
		public static final String HAS_LOGON_IN_MAP = "HAS_LOGON_IN_MAP";
        /**
         * 自动登录过程中保存的正在进行的http请求
         */
        public static final String AUTO_LOGIN_HTTP_REQUEST_MAP = "AUTO_LOGIN_HTTP_REQUEST_MAP";
        /**
         * 购物的自动登录过程中保存的正在进行的http请求
         */
        public static final String SHOP_AUTO_LOGIN_HTTP_REQUEST_MAP = "SHOP_AUTO_LOGIN_HTTP_REQUEST_MAP";
        /**极光订阅topic名称**/
        public static final String TOPIC = "TOPIC";
        /**
         * 用户是否授权，即是否走完新手引导，registerActivity或者loginActivity存该变量值为true
         */
        public static final String isAthorized = "isAthorized";

        /**消息是否开启响铃**/
		public static final String SOUND = "message_sound";
		/**消息是否开启震动**/
		public static final String VIBRATION = "message_vibration";
		/**消息是否开启勿扰模式**/
		public static final String UN_DISTURB = "message_un_disturb";
		/**消息是否开启显示通知**/
		public static final String SHOW_MESSAGE_DETAIL = "message_show_detail";
        /**搜索记录缓存**/
        public static final String SEARCH_WORD_HISTORY = "search_word_history_set";
        /** 登录token*/
		public final static String TOKEN = "token";
		public final static String LOGON_USER_NAME = "LOGON_USER_NAME";
		public final static String LOGON_PASSWORD = "LOGON_PASSWORD";
        /**wifi热点数据**/
        public static final String WIFI_MAP = "WIFI_MAP";
        /**是否第一次启动应用**/
        public final static String IS_FIRST_OPEN_APP = "IS_FIRST_OPEN_APP";
        /**最后一次登录的账号 使用json数组 0.厂家 1.登录账号**/
        public static final String LAST_LOGON_IN_ACCOUNT = "LAST_LOGON_IN_ACCOUNT";
		/** 服务器返回的时间*/
		public static final String TIME = "time";
		/**将cookie保存在这个sp中*/
		public static final String COOKIE = "cookie";
		/**头部公用URL字段*/
        public static final String H5URL = "h5url";
        /**下载文件的文件名和id*/
        public static final String DOWNLOAD_FILE_REQUEST_ID = "download_file_request_id";
	}
}
