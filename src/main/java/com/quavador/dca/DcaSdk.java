/*
 * Static entry point of the SDK. initialize stores the caller's credentials and builds two OkHttp
 * clients: a general one carrying the sign and token interceptors, and an account one. Each
 * manager getter lazily creates its manager once, under a lock on the class, and the
 * Retrofit-backed ones first build a cached Retrofit over one of these clients and a base URL.
 * Because clients, URLs and the debug flag are read only when those objects are first built,
 * setEnv and openDebugLog should run before initialize, and initialize before the first
 * Retrofit-backed getter.
 */
package com.quavador.dca;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quavador.dca.device.DeviceManager;
import com.quavador.dca.dialogue.DialogueManager;
import com.quavador.dca.interceptor.SignInterceptor;
import com.quavador.dca.interceptor.TokenInterceptor;
import com.quavador.dca.qa.QaApiService;
import com.quavador.dca.qa.QaManager;
import com.quavador.dca.quickInstruct.QuickApiService;
import com.quavador.dca.quickInstruct.QuickManager;
import com.quavador.dca.resource.ResourceApi;
import com.quavador.dca.resource.ResourceManager;
import com.quavador.dca.skill.SkillManager;
import com.quavador.dca.smartHome.SmartHomeManager;
import com.quavador.dca.web.LoginWebViewFragment;
import com.quavador.dca.web.PlainWebViewFragment;
import com.quavador.dca.web.SkillStoreFragment;
import com.quavador.dca.web.SkillTestFragment;
import com.quavador.dca.web.SmartHomeDeviceFragment;
import com.quavador.dca.web.SmartHomeFragment;
import com.quavador.dca.web.WebType;
import com.quavador.dca.web.WebViewFragment;
import com.quavador.dca.web.WebViewParam;
import com.quavador.dui.account.AccountConstants;
import com.quavador.dui.account.NeedLoginListener;
import com.quavador.dui.account.api.AccountApi;
import com.quavador.dui.account.api.AccountApiClient;
import com.quavador.dui.account.api.AuthHeaderInterceptor;
import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DcaSdk {

    /**
     * Set by either initialize overload and returned as given by getContext.
     */
    private static Context appContext;

    /**
     * Null until initialize runs. Each Retrofit builder below reads it at build time, so a
     * Retrofit-backed getter called earlier gets a Retrofit without this client.
     */
    private static OkHttpClient httpClient;

    private static OkHttpClient accountHttpClient;

    /**
     * Built once on first use; the base URL and client are copied in at that moment, so a later
     * setEnv or initialize does not reach an already built Retrofit or the manager holding its
     * service.
     */
    private static Retrofit appServerRetrofit;

    private static Retrofit baRetrofit;

    private static Retrofit apiRetrofit;

    private static Retrofit accountRetrofit;

    /**
     * Volatile so that the double-checked locking in the getters publishes a fully constructed
     * manager to other threads.
     */
    private static volatile SkillManager skillManager;

    private static volatile DialogueManager dialogueManager;

    private static volatile ResourceManager resourceManager;

    private static volatile QuickManager quickManager;

    private static volatile DeviceManager deviceManager;

    private static volatile QaManager qaManager;

    private static volatile AccountApiClient accountApiClient;

    private static volatile SmartHomeManager smartHomeManager;

    private static NeedLoginListener onNeedLoginListener;

    /**
     * Read only inside initialize, so openDebugLog has an effect only when called before
     * initialize.
     */
    private static boolean debugLogEnabled = false;

    /**
     * Empty unless the appId overload of initialize ran; getAppId then falls back to apiKey.
     */
    private static String appId = "";
    /**
     * AppKey，未设置 appId 时作为 AppId 使用
     */
    private static String apiKey = "";

    /**
     * 签名密钥
     */
    private static String apiSecret = "";

    /**
     * 开启调试日志
     */
    public static void openDebugLog() {
        debugLogEnabled = true;
    }

    public static NeedLoginListener getOnNeedLoginListener() {
        return onNeedLoginListener;
    }

    public static void setOnNeedLoginListener(NeedLoginListener listener) {
        onNeedLoginListener = listener;
    }

    /**
     * 构造BA retrofit
     */
    private static Retrofit createBaRetrofit() {
        // Not synchronized itself; every call in this class comes from inside a getter's
        // synchronized block, which keeps it to one build.
        if (baRetrofit == null) {
            Gson gson = new Gson();

            baRetrofit = new Retrofit.Builder()
                    .client(getHttpClient())
                    .baseUrl(DcaConstants.BA_API_PREFIX)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();
        }
        return baRetrofit;
    }

    private static Retrofit createAppServerRetrofit() {
        if (appServerRetrofit == null) {
            Gson gson = new Gson();

            appServerRetrofit = new Retrofit.Builder()
                    .client(getHttpClient())
                    .baseUrl(DcaConstants.APP_SERVER_BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();
        }
        return appServerRetrofit;
    }

    /**
     * 构造 API retrofit
     */
    private static Retrofit createApiRetrofit() {
        if (apiRetrofit == null) {
            Gson gson = new Gson();

            apiRetrofit = new Retrofit.Builder()
                    .client(getHttpClient())
                    .baseUrl(DcaConstants.API_PREFIX)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();
        }
        return apiRetrofit;
    }

    /**
     * Unlike the other builders, it uses the account client and takes its base URL from
     * AccountConstants instead of DcaConstants.
     */
    private static Retrofit createAccountRetrofit() {
        if (accountRetrofit == null) {
            Gson gson = new Gson();

            accountRetrofit = new Retrofit.Builder()
                    .client(getAccountHttpClient())
                    .baseUrl(AccountConstants.API_GW_PREFIX)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();
        }
        return accountRetrofit;
    }

    /**
     * Leaves apiKey and apiSecret as they were. The account client signs with
     * AuthHeaderInterceptor built from this appId rather than the sign and token interceptors, and
     * followRedirects(false) hands 3xx responses back to the caller instead of following them.
     * Calling again replaces both clients, but Retrofits that are already built keep the old ones.
     */
    public static void initialize(Context context, String appId) {
        appContext = context;
        DcaSdk.appId = appId;

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(new SignInterceptor())
                .addInterceptor(new TokenInterceptor())
                .connectTimeout(5, TimeUnit.SECONDS);

        OkHttpClient.Builder accountBuilder = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .followRedirects(false)
                .addInterceptor(new AuthHeaderInterceptor(appId));

        // Added after the other interceptors, so as an application interceptor it logs the request
        // as they pass it on. One instance is shared by both clients.
        if (debugLogEnabled) {
            final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(loggingInterceptor);
            accountBuilder.addInterceptor(loggingInterceptor);
        }

        httpClient = builder.build();
        accountHttpClient = accountBuilder.build();
    }

    /**
     * Does not clear appId, so if the other overload ran earlier getAppId still returns that
     * value. Here the account client gets SignInterceptor in place of AuthHeaderInterceptor, and
     * no TokenInterceptor.
     */
    public static void initialize(Context context, String apiKey, String apiSecret) {
        appContext = context;
        DcaSdk.apiKey = apiKey;
        DcaSdk.apiSecret = apiSecret;

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(new SignInterceptor())
                .addInterceptor(new TokenInterceptor())
                .connectTimeout(5, TimeUnit.SECONDS);

        OkHttpClient.Builder accountBuilder = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .addInterceptor(new SignInterceptor())
                .followRedirects(false);

        if (debugLogEnabled) {
            final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(loggingInterceptor);
            accountBuilder.addInterceptor(loggingInterceptor);
        }

        httpClient = builder.build();
        accountHttpClient = accountBuilder.build();
    }

    public static Context getContext() {
        return appContext;
    }

    public static OkHttpClient getHttpClient() {
        return httpClient;
    }

    public static OkHttpClient getAccountHttpClient() {
        return accountHttpClient;
    }

    public static String getChannel() {
        return "dca";
    }

    public static DialogueManager getDialogueManager() {
        // Double-checked locking: the unlocked read skips the lock once the manager exists, and
        // the second check inside the lock stops two racing threads from both constructing one.
        if (dialogueManager == null) {
            synchronized (DcaSdk.class) {
                if (dialogueManager == null) {
                    dialogueManager = new DialogueManager();
                }
            }
        }

        return dialogueManager;
    }

    public static SkillManager getSkillManager() {
        if (skillManager == null) {
            synchronized (DcaSdk.class) {
                if (skillManager == null) {
                    skillManager = new SkillManager();
                }
            }
        }

        return skillManager;
    }

    public static ResourceManager getResourceManager() {
        if (resourceManager == null) {
            synchronized (DcaSdk.class) {
                if (resourceManager == null) {
                    // This is the first use of the app-server Retrofit, so whichever environment
                    // is active now fixes the resource service's host.
                    resourceManager = new ResourceManager(createAppServerRetrofit().create(ResourceApi.class));
                }
            }
        }
        return resourceManager;
    }

    public static QuickManager getQuickManager() {
        if (quickManager == null) {
            synchronized (DcaSdk.class) {
                if (quickManager == null) {
                    // Builds the quick-instruction service on the API_PREFIX Retrofit.
                    quickManager = new QuickManager(createApiRetrofit().create(QuickApiService.class));
                }
            }
        }
        return quickManager;
    }

    public static DeviceManager getDeviceManager() {
        if (deviceManager == null) {
            synchronized (DcaSdk.class) {
                if (deviceManager == null) {
                    deviceManager = new DeviceManager();
                }
            }
        }
        return deviceManager;
    }

    public static QaManager getQaManager() {
        if (qaManager == null) {
            synchronized (DcaSdk.class) {
                if (qaManager == null) {
                    // Builds the QA service on the BA_API_PREFIX Retrofit.
                    qaManager = new QaManager(createBaRetrofit().create(QaApiService.class));
                }
            }
        }
        return qaManager;
    }

    public static AccountApiClient getAccountApiClient() {
        if (accountApiClient == null) {
            synchronized (DcaSdk.class) {
                if (accountApiClient == null) {
                    // Builds the account service on the account Retrofit and client, not the
                    // general one.
                    accountApiClient = new AccountApiClient(createAccountRetrofit()
                            .create(AccountApi.class));
                }
            }
        }
        return accountApiClient;
    }

    public static SmartHomeManager getSmartHomeManager() {
        if (smartHomeManager == null) {
            synchronized (DcaSdk.class) {
                if (smartHomeManager == null) {
                    smartHomeManager = new SmartHomeManager();
                }
            }
        }
        return smartHomeManager;
    }

    public static WebViewFragment getDcaWebViewFragment(WebViewParam webViewParam) {

        // webViewParam.toString() runs before any check, so a null param throws here.
        Log.d("DcaSdk", "getDcaWebViewFragment : " + webViewParam.toString());
        WebViewFragment webViewFragment = null;
        // Maps each handled WebType to one fragment class; for example DIALOG_MESSGAE yields a
        // LoginWebViewFragment. Any other type leaves the result null, and callers must handle
        // that.
        if (webViewParam.getWebType() == WebType.SMARTHOME) {
            webViewFragment = SmartHomeFragment.newInstance(webViewParam);
        } else if (webViewParam.getWebType() == WebType.SMARTHOME_DEVICE_LIST) {
            webViewFragment = SmartHomeDeviceFragment.newInstance(webViewParam);
        } else if (webViewParam.getWebType() == WebType.DIALOG_MESSGAE) {
            webViewFragment = LoginWebViewFragment.newInstance(webViewParam);
        } else if (webViewParam.getWebType() == WebType.SKILL_STORE) {
            webViewFragment = SkillStoreFragment.newInstance(webViewParam);
        } else if (webViewParam.getWebType() == WebType.PRODUCT_SKILL) {
            webViewFragment = PlainWebViewFragment.newInstance(webViewParam);
        } else if (webViewParam.getWebType() == WebType.SKILL_TEST) {
            webViewFragment = SkillTestFragment.newInstance(webViewParam);
        }

        return webViewFragment;
    }


    public static String getAppId() {
        // TextUtils.isEmpty treats null and "" alike, so with appId "" and apiKey "k" this returns
        // "k".
        return TextUtils.isEmpty(appId) ? apiKey : appId;
    }

    /**
     * 签名密钥
     */
    public static String getApiSecret() {
        return apiSecret;
    }

    /**
     * Updates both constant holders together. Retrofits and managers that are already built keep
     * their old hosts, so call this before the first Retrofit-backed getter.
     */
    public static void setEnv(int env) {
        DcaConstants.setEnv(env);
        AccountConstants.setEnv(env);
    }


}
