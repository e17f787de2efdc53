/*
 * Shows and edits the logged-in user's profile rows (nickname, sex, birthday, height, weight,
 * phone binding and avatar). init takes the shared current-user object from App.Intent_data,
 * registers with EventBus and fills the rows through refreshList. Nickname, height and weight open
 * ChangeNameActivity for a result, which onActivityResult writes back into the row. Sex and
 * birthday send a one-field JSON through ChangeInfo, whose success re-runs refreshList. Picked
 * avatar images come back through ImageChooseUtil, are written to the cached avatar file and sent
 * by uploadAvatar, which then calls ChangeInfo with the returned photo URL.
 */
package com.aldeza.action.ui.activity.personal;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.aldeza.action.App;
import com.aldeza.action.R;
import com.aldeza.action.common.Constant;
import com.aldeza.action.entity.base.BaseResponseEntity;
import com.aldeza.action.entity.user.HeadPhotoEntity;
import com.aldeza.action.entity.user.UserInfoEntity;
import com.aldeza.action.ui.activity.login.RegisterActivity;
import com.aldeza.action.ui.activity.login.VerifyLoginPasswordActivity;
import com.aldeza.action.ui.base.BaseActivity;
import com.aldeza.action.ui.listener.OnNoDoubleClickListener;
import com.aldeza.action.ui.widget.CircleTransform;
import com.aldeza.action.ui.widget.DateSelectWidget.DatePickerView;
import com.aldeza.action.ui.widget.TopBar;
import com.aldeza.action.util.BitmapUtil;
import com.aldeza.action.util.DialogUtil;
import com.aldeza.action.util.EventBusUtils;
import com.aldeza.action.util.FileUtil;
import com.aldeza.action.util.ImageChooseUtil;
import com.aldeza.action.util.JsonUtil;
import com.aldeza.action.util.LogUtil;
import com.aldeza.action.util.PermissionUtil;
import com.aldeza.action.util.StringUtil;
import com.aldeza.action.util.ToastUtil;
import com.aldeza.action.util.UpdateEvent;
import com.aldeza.action.util.ViewUtil;
import com.aldeza.action.util.okhttp.HttpService;
import com.aldeza.action.util.okhttp.HttpUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人资料界面
 */

public class PersonalDataActivity extends BaseActivity {

    /**
     * Avatar view, looked up in init; refreshList loads the user's photo into it through Picasso.
     */
    ImageView ivHead;
    //出生年月日(birthdayArray[0]:年,birthdayArray[1]:月,birthdayArray[2]:日)
    private int[] birthdayArray = new int[3];
    /**
     * Holds the same reference as App.Intent_data.currentLoginUser, assigned in init, so field
     * writes here (sex, birthDay, nick, photo) change the app-wide current user too. It must be
     * set before any row is clicked.
     */
    private UserInfoEntity.DataBean userInfoEntity;

    /**
     * One listener serves every row registered in init and branches on the clicked view id; the
     * Intent is only used by the branches that start an activity.
     */
    private OnNoDoubleClickListener clickListener = new OnNoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.rlUserName:
                    intent.setClass(mActivity, ChangeNameActivity.class);
                    intent.putExtra("change_name_type", ChangeNameActivity.INTENT_CHANGE_NAME);
                    startActivityForResult(intent, ChangeNameActivity.INTENT_CHANGE_NAME);
                    break;
                case R.id.rlGender:
                    // On confirm, whatever value userInfoEntity.sex holds at that moment is sent
                    // as a string in a one-field JSON built by strings2Json.
                    DialogUtil.showGenderChooseAlertDialog(mActivity, userInfoEntity, new DialogUtil.ConfirmCancelInterface.Null() {
                        @Override
                        public void confirm() {
                            ChangeInfo(StringUtil.strings2Json("sex", userInfoEntity.sex + ""));
                        }
                    });
                    break;
                case R.id.rlBirthday:
                    // show() comes before setContentView because AlertDialog installs its own
                    // content when first shown. Setting the window content afterwards keeps the
                    // custom date layout in place, anchored to the bottom on a transparent
                    // background.
                    final AlertDialog dialog = new AlertDialog.Builder(PersonalDataActivity.this).create();
                    dialog.show();
                    final Window window = dialog.getWindow();
                    window.setContentView(R.layout.dialog_change_date);
                    window.setBackgroundDrawableResource(R.color.transparent);
                    window.setGravity(Gravity.BOTTOM);

                    // The pattern matches the "yyyy-MM-dd" text that generateBirthday builds, so
                    // parse yields midnight of the picked day in the default time zone.
                    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                    DatePickerView datePickerView = window.findViewById(R.id.datePickerView);
                    // The picker opens on the date refreshList parsed into birthdayArray, or on
                    // 2000-1-1 when the user has no birthday.
                    datePickerView.setDate(birthdayArray[0], birthdayArray[1], birthdayArray[2]);
                    // clone() gives an independent copy; a plain reference would change along with
                    // the listener's writes, leaving nothing to restore.
                    final int[] old = birthdayArray.clone();
                    // Each change stores the new date in birthdayArray; old keeps the date the
                    // dialog opened with. Cancel then copies old back into birthdayArray.
                    datePickerView.addOnSelectedChangingListener(new DatePickerView.OnSelectedChangedListener() {
                        @Override
                        public void OnSelectedChanged(int[] oldValue, int[] newValue) {
                            birthdayArray[0] = newValue[0];
                            birthdayArray[1] = newValue[1];
                            birthdayArray[2] = newValue[2];
                        }
                    });

                    window.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            birthdayArray[0] = old[0];
                            birthdayArray[1] = old[1];
                            birthdayArray[2] = old[2];
                        }
                    });
                    window.findViewById(R.id.tvOK).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();

                            try {
                                // Example: picking 2099-01-01 parses to a time later than now, so
                                // a toast is shown and nothing is sent. On a ParseException, only
                                // the stack trace is printed and the save goes ahead.
                                long time = sdf.parse(generateBirthday()).getTime();
                                long now = new Date().getTime();

                                if (time > now) {
                                    ToastUtil.showShort("所选的日期超出当前时间");
                                    return;
                                }

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            // The entity is updated before the request, so the refreshList run by
                            // ChangeInfo's success shows the new date; {1990, 3, 7} becomes
                            // "1990-03-07".
                            userInfoEntity.birthDay = generateBirthday();
                            ChangeInfo(StringUtil.strings2Json("birthDay", userInfoEntity.birthDay + ""));

                        }
                    });

                    break;
                case R.id.rlPhone:
                    // A user with no phone number goes to the register screen with INTENT_FLAG_BINDING_PHONE. A
                    // user with a phone number goes to password verification with "BINDING" and
                    // the current number.
                    if (StringUtil.isBlank(userInfoEntity.cellPhone)) {
                        intent.setClass(mActivity, RegisterActivity.class);
                        intent.putExtra("INTENT_FLAG_INTO_REGISTER", RegisterActivity.INTENT_FLAG_BINDING_PHONE);
                        startActivity(intent);
                    } else {
                        startActivity(VerifyLoginPasswordActivity.class, "BINDING", userInfoEntity.cellPhone);
                    }
                    break;
                // Height reuses ChangeNameActivity with its own type extra and request code;
                // onActivityResult tells the three edits apart by that request code.
                case R.id.rlStature:
                    intent.setClass(mActivity, ChangeNameActivity.class);
                    intent.putExtra("change_name_type", ChangeNameActivity.INTENT_CHANGE_STATURE);
                    startActivityForResult(intent, ChangeNameActivity.INTENT_CHANGE_STATURE);
                    break;
                // Same pattern as height, with the weight type and request code.
                case R.id.rlWeight:
                    intent.setClass(mActivity, ChangeNameActivity.class);
                    intent.putExtra("change_name_type", ChangeNameActivity.INTENT_CHANGE_WEIGHT);
                    startActivityForResult(intent, ChangeNameActivity.INTENT_CHANGE_WEIGHT);
                    break;
                case R.id.rlHead:
                    // Both choices first ask PermissionUtil, with request codes 2 and 3; the
                    // camera or album is only opened once permission is granted. The picked image
                    // arrives later in onActivityResult.
                    DialogUtil.showAvatarResourceAlertDialog(mActivity, new DialogUtil.AvatarResourceInterface() {
                        @Override
                        public void capture() {
                            PermissionUtil.requestPermissions(mActivity, 2, new PermissionUtil.OnPermissionListener.Null() {
                                @Override
                                public void onPermissionGranted() {
                                    ImageChooseUtil.capture(mActivity, true);
                                }
                            });
                        }

                        @Override
                        public void chooseFromAlbum() {
                            PermissionUtil.requestPermissions(mActivity, 3, new PermissionUtil.OnPermissionListener.Null() {
                                @Override
                                public void onPermissionGranted() {
                                    ImageChooseUtil.album(mActivity, true);
                                }
                            });
                        }
                    });
                    break;
            }
        }
    };
    /**
     * Same file name under the cache directory in both places: onActivityResult writes to
     * IMAGE_FILE_PATH + IMAGE_FILE_NAME, and uploadAvatar reads from File(CACHE_DIRECTORY,
     * IMAGE_FILE_NAME).
     */
    private static final String IMAGE_FILE_NAME = "user_avatar.png";
    /**
     * This is the app's image cache directory with a trailing separator, the place uploadAvatar
     * reads the avatar from, resolved once when the class loads.
     */
    private static final String IMAGE_FILE_PATH = FileUtil.PATH.CACHE_DIRECTORY + File.separator;
    /**
     * Starts out pointing at the cache directory itself, so the first image callback can test for
     * and create the directory. The callback then reassigns it to the avatar file.
     */
    File avatarFile = new File(IMAGE_FILE_PATH);

    /**
     * Paths handed to HttpService.uploadAvatar; each upload adds one, and both upload callbacks
     * clear it so the next upload starts empty.
     */
    private List<String> imageList = new ArrayList<>();
    private String[] avatarPaths;
    private int degree = 0;


    @Override
    protected int layoutId() {
        return R.layout.activity_personal_data;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Must run before refreshList and before the click listener is attached, since both read
        // userInfoEntity without their own null checks except refreshList.
        userInfoEntity = App.Intent_data.currentLoginUser;

        // A sticky UpdateEvent already posted is delivered during register, so getUserBaseInfo can
        // start here, before the rows are filled.
        EventBusUtils.register(this);

        TopBar topBar = ViewUtil.$(mActivity, R.id.topBar);
        topBar.setTopBarTitle("个人资料");

        ivHead = ViewUtil.$(mActivity, R.id.ivHead);

        // Only the ids listed here respond to taps; a new row needs its id added here and a case
        // in clickListener.
        ViewUtil.setOnNoDoubleClickListener(
                mActivity,
                clickListener,
                R.id.rlUserName,
                R.id.rlGender,
                R.id.rlBirthday,
                R.id.rlStature,
                R.id.rlWeight,
                R.id.rlHead,
                R.id.rlPhone);
        refreshList();
    }


    /**
     * Fills every row from userInfoEntity and parses its birthday into birthdayArray; does nothing
     * when the entity is null. It runs from init, after a successful ChangeInfo and after
     * getUserBaseInfo.
     */
    private void refreshList() {
        if (userInfoEntity != null) {
            //判断用户的生日是否为空
            if (StringUtil.isBlank(userInfoEntity.birthDay)) {
                birthdayArray[0] = 2000;
                birthdayArray[1] = 1;
                birthdayArray[2] = 1;
            } else {
                // Keeps only the first 10 characters and stores them back in the entity, e.g.
                // "1990-03-07 00:00:00" becomes "1990-03-07".
                if (userInfoEntity.birthDay.length() > 10) {
                    userInfoEntity.birthDay = userInfoEntity.birthDay.substring(0, 10);
                }
            }
            String bd = "";
            if (StringUtil.isNotBlank(userInfoEntity.birthDay)) {
                // The Chinese year and month markers become dashes and the day marker is dropped,
                // so "1990年3月7日" becomes "1990-3-7" and parses like "1990-03-07".
                bd = userInfoEntity.birthDay.replaceAll("年", "-").replaceAll("月", "-").replaceAll("日", "").trim();
            }

            if (TextUtils.isEmpty(bd)) {
                birthdayArray[0] = 2000;
                birthdayArray[1] = 1;
                birthdayArray[2] = 1;
            } else {
                // Needs at least three dash-separated integer parts; any other shape throws from
                // split indexing or parseInt.
                birthdayArray[0] = Integer.parseInt(bd.split("-")[0]);
                birthdayArray[1] = Integer.parseInt(bd.split("-")[1]);
                birthdayArray[2] = Integer.parseInt(bd.split("-")[2]);
            }
            // The phone row is only filled when a login token is present.
            if (StringUtil.isNotBlank(App.Intent_data.token)) {
                SpannableString spannableString = new SpannableString("未绑定");
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#00A5FF"));
                spannableString.setSpan(colorSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // With no phone number the row shows userName and the tv_body label for binding;
                // otherwise it shows the number masked by phoneHidden and the bound label.
                if (StringUtil.isBlank(userInfoEntity.cellPhone)) {
                    ViewUtil.setText(mActivity, R.id.tv_body, "去绑定", R.id.rlPhone);
                    initList(R.id.rlPhone, "手机号码", userInfoEntity.userName);
                } else {
                    ViewUtil.setText(mActivity, R.id.tv_body, "已绑定", R.id.rlPhone);
                    initList(R.id.rlPhone, "手机号码", StringUtil.phoneHidden(userInfoEntity.cellPhone));
                }

            }

            initList(R.id.rlUserName, "用户名", userInfoEntity.nick);
            initList(R.id.rlGender, "性别", StringUtil.GenderConvert.sexInt2String(userInfoEntity.sex));
            initList(R.id.rlBirthday, "出生日期", userInfoEntity.birthDay);
            // The unit suffix is only added to a non-blank value; a blank one shows the
            // placeholder text instead.
            if (StringUtil.isNotBlank(userInfoEntity.height)) {
                initList(R.id.rlStature, "身高", userInfoEntity.height + "cm");
            } else {
                initList(R.id.rlStature, "身高", "未填写");
            }
            if (StringUtil.isNotBlank(userInfoEntity.weight)) {
                initList(R.id.rlWeight, "体重", userInfoEntity.weight + "kg");
            } else {
                initList(R.id.rlWeight, "体重", "未填写");
            }

            // The photo is loaded with CircleTransform; when the manufacturer string contains the
            // given word, a second load rotated by 90 degrees targets the same view.
            if (StringUtil.isNotBlank(userInfoEntity.photo)) {
                Picasso.with(mActivity).load(userInfoEntity.photo + "").transform(new CircleTransform()).into(ivHead);
                if (Build.MANUFACTURER.contains("dipper")) // 判断手机的制造商
                {
                    Picasso.with(mActivity).load(userInfoEntity.photo + "").rotate(90).transform(new CircleTransform()).into(ivHead);
                }
            }
            // Called for any photo value, blank included, with no_head as the drawable for each
            // fallback case.
            ViewUtil.picassoLoadEmptyUrll(userInfoEntity.photo, R.drawable.no_head, R.drawable.no_head, true, R.drawable.no_head, ViewUtil.$(mActivity, R.id.ivHead));


        }

    }

    /**
     * Sets the left label and right value inside the row view with the given id. The tv_body label
     * is made visible only in the phone row, e.g. initList(R.id.rlWeight, "体重", "60kg") hides it.
     */
    private void initList(int id, String leftName, String rightName) {
        ViewUtil.setText(mActivity, R.id.tvLeft, leftName, id);
        ViewUtil.setText(mActivity, R.id.tvRight, rightName, id);
        if (id == R.id.rlPhone) {
            ViewUtil.getChildView(mActivity, R.id.tv_body, id).setVisibility(View.VISIBLE);
        } else {
            ViewUtil.getChildView(mActivity, R.id.tv_body, id).setVisibility(View.GONE);
        }
    }

    private String formatTimeUnit(int unit) {
        // Pads one-digit values with a leading zero: 7 gives "07", 12 gives "12".
        return unit < 10 ? "0" + unit : String.valueOf(unit);
    }

    private String generateBirthday() {
        LogUtil.d("当前的日期===：" + new Date().getTime());
        // The year is not padded, so {2000, 1, 1} gives "2000-01-01". The OK handler calls this
        // twice, and both calls read the same array.
        return birthdayArray[0] + "-" + formatTimeUnit(birthdayArray[1]) + "-" + formatTimeUnit(birthdayArray[2]);
    }


    /*
     *旋转图片
     * @param bitmap
     * @param rotate
     * @return Bitmap
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotate) {
        // Returns null for a null input; otherwise creates a new bitmap of the whole source drawn
        // through a rotation matrix, with filtering on.
        if (bitmap == null)
            return null;

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // postRotate turns by the given degrees; at 90 a 400x300 bitmap comes out 300x400, since
        // createBitmap sizes the result to the rotated bounds.
        Matrix mtx = new Matrix();
        mtx.postRotate(rotate);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result first goes through ImageChooseUtil, which calls back capture, album or
        // crop; the request-code checks below then handle ChangeNameActivity results.
        super.onActivityResult(requestCode, resultCode, data);
        ImageChooseUtil.onActivityResult(requestCode, resultCode, data, mActivity, new ImageChooseUtil.Callback.Null() {
            @Override
            public void capture(Uri uri, Bitmap bitmap, int degree) {
                super.capture(uri, bitmap, degree);
                PermissionUtil.requestPermissions(mActivity, 3);
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, cameraInfo);

                LogUtil.d("HTTP_TAG", "选择图片的初始角度----------------------info.orientation0---===" + cameraInfo.orientation);
                String newFile = "";
                // If the path still refers to a missing location, it is created as a directory.
                // Once it exists, the target becomes the avatar file inside the cache directory.
                if (!avatarFile.exists()) {
//                    创建目录
                    avatarFile.mkdirs();
                } else {
                    newFile = IMAGE_FILE_PATH + IMAGE_FILE_NAME;
                }
                // From here on avatarFile names the avatar file, so later picks and crop write to
                // that same path.
                avatarFile = new File(newFile);
                if (!avatarFile.exists()) {
                    try {
                        // Creates an empty file when missing; bitmap2File below fills it.
                        avatarFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                LogUtil.d("HTTP_TAG", "选择图片的初始角度2===" + degree);
                LogUtil.d("HTTP_TAG", "选择图片的avatarFile.getAbsolutePath()===" + avatarFile.getAbsolutePath());
                // The bitmap is rotated by the degree ImageChooseUtil reports before writing;
                // uploadAvatar then reads the file back from the same path.
                BitmapUtil.bitmap2File(rotateBitmap(bitmap, degree), avatarFile);
                uploadAvatar();
            }

            @Override
            public void album(Uri uri, Bitmap bitmap, int degree) {
                super.album(uri, bitmap, degree);
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                // Same steps as capture, except the front camera's info is read, and only for the
                // log line.
                Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, cameraInfo);

                LogUtil.d("HTTP_TAG", "选择图片的初始角度----------------------info.orientation1---===" + cameraInfo.orientation);
                String newFile = "";
                if (!avatarFile.exists()) {
//                    创建目录
                    avatarFile.mkdirs();
                } else {
                    newFile = IMAGE_FILE_PATH + IMAGE_FILE_NAME;
                }
                avatarFile = new File(newFile);
                if (!avatarFile.exists()) {
                    try {
                        avatarFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                BitmapUtil.bitmap2File(rotateBitmap(bitmap, degree), avatarFile);
                uploadAvatar();
            }

            @Override
            public void crop(Bitmap bitmap) {
                super.crop(bitmap);
                // Cropped output is written unrotated to whatever path avatarFile holds at this
                // point, then uploaded.
                BitmapUtil.bitmap2File(bitmap, avatarFile);
                uploadAvatar();
            }
        });
        // Each edit returns its new value in the "result" extra and only counts with RESULT_OK.
        // Here only the local entity and the row text change; no request is sent.
        if (requestCode == ChangeNameActivity.INTENT_CHANGE_NAME && resultCode == RESULT_OK) {
            userInfoEntity.nick = data.getStringExtra("result");
            ViewUtil.setText(mActivity, R.id.tvRight, userInfoEntity.nick, R.id.rlUserName);
        } else if (requestCode == ChangeNameActivity.INTENT_CHANGE_STATURE && resultCode == RESULT_OK) {
            userInfoEntity.height = data.getStringExtra("result");
            ViewUtil.setText(mActivity, R.id.tvRight, userInfoEntity.height + "cm", R.id.rlStature);

        } else if (requestCode == ChangeNameActivity.INTENT_CHANGE_WEIGHT && resultCode == RESULT_OK) {
            userInfoEntity.weight = data.getStringExtra("result");
            ViewUtil.setText(mActivity, R.id.tvRight, userInfoEntity.weight + "kg", R.id.rlWeight);

        }
    }

    /**
     * 修改用户头像/性别/用户名/身高/体重/出生年月日等
     */
    private void ChangeInfo(String strJson) {
        // Shows the progress dialog, which both callbacks dismiss. On success the rows are rebuilt
        // from the entity. On a failure response a toast is shown, on an unparseable body nothing
        // more happens, and on a network error only the dialog closes. Fields already written to
        // the entity stay as set in all of these cases.
        showDialog();
        HttpService.userInfoEdit1(Constant.Url.userInfoEdit, strJson, new HttpUtil.ResponseCallBack() {
            @Override
            public void onResponseCallBackSuccess(String json) {
                dismissDialog();
                LogUtil.d("HTTP_TAG", "修改用户信息的接口返回数据json==：" + json);
                BaseResponseEntity baseResponseEntity = JsonUtil.fromJson(json, BaseResponseEntity.class);
                if (baseResponseEntity != null) {
                    if (baseResponseEntity.isSuccess()) {
                        ToastUtil.showShort("修改成功");
                        refreshList();
                    } else {
                        ToastUtil.showShort("修改失败");
                    }
                }

            }

            @Override
            public void onResponseCallBackError(String error) {
                dismissDialog();
            }
        });


    }


    /**
     * 上传用户的头像
     */
    private void uploadAvatar() {
        // Every branch below dismisses the dialog opened here, either in a callback or in the
        // else.
        showDialog();
        File file = new File(FileUtil.PATH.CACHE_DIRECTORY, IMAGE_FILE_NAME);
        LogUtil.d("HTTP_TAG", (file.exists() && file.length() > 0));
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        rotateBitmap(bitmap, 90);
        // The upload only starts when the cached file exists and is non-empty; otherwise the
        // progress dialog is closed again.
        if (file.exists() && file.length() > 0) {
            // The path goes into imageList for the request; that list, not avatarPaths, is what
            // the upload uses.
            imageList.add(file.getAbsolutePath());
            avatarPaths = new String[]{file.getAbsolutePath()};
            HttpService.uploadAvatar(imageList, "icon", new HttpUtil.ResponseCallBack() {
                @Override
                public void onResponseCallBackSuccess(String json) {
                    dismissDialog();

                    LogUtil.d("HTTP_TAG", "上传头像返回的参数json数据===：" + json);
                    HeadPhotoEntity headPhotoEntity = JsonUtil.fromJson(json, HeadPhotoEntity.class);
                    // For each non-null URL in data, both the app-wide user and the local entity
                    // take the URL, and a separate ChangeInfo saves it. Two non-null entries would
                    // send two requests.
                    if (headPhotoEntity != null && headPhotoEntity.isSuccess()) {
                        for (String photoStr : headPhotoEntity.data) {
                            if (photoStr != null) {
                                App.Intent_data.currentLoginUser.photo = photoStr;
                                userInfoEntity.photo = photoStr;
                                ChangeInfo(StringUtil.strings2Json("photo", photoStr));
                            }
                        }
                    } else if (headPhotoEntity != null) {
                        // A parsed failure shows the server's msg; a body that cannot be parsed
                        // shows a generic parse-error toast.
                        ToastUtil.showShort(headPhotoEntity.msg + "");
                    } else {
                        ToastUtil.showShort("解析错误");
                    }
                    imageList.clear();
                }

                @Override
                public void onResponseCallBackError(String error) {
                    dismissDialog();
                    imageList.clear();
                }
            });

        } else {
            dismissDialog();
        }
    }


    /**
     * Sticky and on the main thread, so an event posted before this screen registered is still
     * delivered. Only code 1, sent after the phone binding changes, is handled; other codes are
     * ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UpdateEvent event) {
        switch (event.getCode()) {
            case 1:
                getUserBaseInfo();

                LogUtil.d("HTTP_TAG", "改绑手机刷新。。。。。。。");
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in init so EventBus drops its reference to this finished
        // activity.
        EventBusUtils.unregister(this);
    }

    /**
     * Fetches the user with the current token but copies only cellPhone into the shared entity
     * before rebuilding the rows. The local variable shadows the field, hence
     * PersonalDataActivity.this. Errors are ignored.
     */
    private void getUserBaseInfo() {
        HttpService.getUserBaseInfo(App.Intent_data.token, new HttpUtil.ResponseCallBack() {
            @Override
            public void onResponseCallBackSuccess(String json) {
                LogUtil.d("HTTP_TAG", "获取用户信息返回的json数据=====：" + json);
                UserInfoEntity userInfoEntity = JsonUtil.fromJson(json, UserInfoEntity.class);
                if (userInfoEntity != null && userInfoEntity.isSuccess()) {
                    PersonalDataActivity.this.userInfoEntity.cellPhone = userInfoEntity.data.cellPhone;
                    refreshList();
                }
            }

            @Override
            public void onResponseCallBackError(String error) {

            }
        });
    }
}
