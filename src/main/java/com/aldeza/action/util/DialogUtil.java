/*
 * Builds the app's dialogs in two styles. Custom-layout dialogs come from createDialog, which
 * shows an AlertDialog and then replaces its window content with a layout resource. Share, image
 * source and gender use stock AlertDialog lists. Text and listeners are attached through ViewUtil
 * by view id, so each layout must contain the ids its caller uses. Results come back through the
 * small callback interfaces at the end.
 */
package com.aldeza.action.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldeza.action.R;
import com.aldeza.action.entity.user.UserInfoEntity;
import com.aldeza.action.ui.base.BaseActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 各种对话框。自定义布局的对话框与 BaseActivity 中的写法相同：先 show()，再给 window 设置布局和透明背景。
 */
public class DialogUtil {

    /**
     * 创建并显示使用自定义布局的对话框；页面正在关闭时不显示，只配置 window
     */
    private static AlertDialog createDialog(Activity activity, int layoutId) {
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        if (!activity.isFinishing()) {
            dialog.show();
        }
        //注意：下面一行代码,必须放在dialog.show()之后,否则布局属性无效
        Window window = dialog.getWindow();
        // window.setContentView replaces the AlertDialog's whole content, so every view comes from
        // layoutId and none from the Builder.
        window.setContentView(layoutId);
        // The transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        window.setBackgroundDrawableResource(R.color.transparent);
        // An outside touch cannot close these dialogs; the back key still cancels them unless a
        // caller turns that off, as upgradeDialog does.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * 提示对话框：标题“提 示”，按钮“取消”“确定”
     */
    public static void warning(Activity activity, String content, ConfirmCancelInterface confirmCancelInterface) {
        warning(activity, activity.getString(R.string.util_dialog_title), content,
                activity.getString(R.string.util_cancel), activity.getString(R.string.util_ok), confirmCancelInterface);
    }

    /**
     * 提示对话框。cancelText 是左边按钮（调用 cancel()），okText 是右边按钮（调用 confirm()）；
     * 按返回键关闭也调用 cancel()
     */
    public static void warning(Activity activity, String title, String content, String cancelText, String okText,
                               final ConfirmCancelInterface confirmCancelInterface) {
        showTwoButtonDialog(activity, R.layout.dialog_waring, title, content, cancelText, okText, confirmCancelInterface);
    }

    /**
     * 两行内容的提示对话框，只有一个“我知道了”按钮
     */
    public static void warningTwoLine(Activity activity, String firstContent, String secondContent) {
        final AlertDialog dialog = createDialog(activity, R.layout.dialog_waring_two_line);
        Window window = dialog.getWindow();
        ViewUtil.setText(window, R.id.tvTitle, activity.getString(R.string.util_dialog_title));
        ViewUtil.setText(window, R.id.tvOK, activity.getString(R.string.util_known));
        ViewUtil.setText(window, R.id.tvFirstContent, StringUtil.nullIfEmpty(firstContent));
        ViewUtil.setText(window, R.id.tvSecondContent, StringUtil.nullIfEmpty(secondContent));
        // Only dismisses: no callback reports the tap, and the back key can also close the dialog.
        ViewUtil.$(window, R.id.tvOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 服务协议。agreement 为协议内容（可以是 html），为空时显示“协议内容暂未提供”
     */
    public static void showServiceAgreement(Activity activity, String agreement) {
        showAgreement(activity, activity.getString(R.string.util_agreement_service_title), agreement);
    }

    /**
     * 隐私政策。agreement 为协议内容（可以是 html），为空时显示“协议内容暂未提供”
     */
    public static void showPrivacyAgreement(Activity activity, String agreement) {
        showAgreement(activity, activity.getString(R.string.util_agreement_privacy_title), agreement);
    }

    private static void showAgreement(Activity activity, String title, String agreement) {
        final AlertDialog dialog = createDialog(activity, R.layout.util_dialog_agreement);
        Window window = dialog.getWindow();
        ViewUtil.setText(window, R.id.tvTitle, title);
        // A blank or null agreement skips this step, leaving the layout's own text in tvContent.
        if (StringUtil.isNotBlank(agreement)) {
            ViewUtil.setHtmlText((TextView) ViewUtil.$(window, R.id.tvContent), agreement);
        }
        // Only dismisses; no callback reports that the agreement was closed.
        ViewUtil.$(window, R.id.tvOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 选择分享平台（微信好友、微信朋友圈、QQ、新浪微博），选中后用 ShareUtil 分享网页链接
     */
    public static void share(final Activity activity, final String title, final String url, final String content, final String imageUrl) {
        // The order must match the entries of R.array.util_share_items, because the chosen row
        // index picks the platform from this array directly.
        final SHARE_MEDIA[] medias = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA};
        new AlertDialog.Builder(activity)
                .setTitle(R.string.util_share_title)
                .setItems(R.array.util_share_items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An items list closes on its own when a row is chosen; the share then
                        // runs with the values passed to this call.
                        ShareUtil.getInstance().shareType(activity, medias[which], title, url, content, imageUrl);
                    }
                })
                .setNegativeButton(R.string.util_cancel, null)
                .show();
    }

    /**
     * 选择图片来源：拍照 / 从相册选择
     */
    public static void showAvatarResourceAlertDialog(Activity activity, final AvatarResourceInterface avatarResourceInterface) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.util_avatar_title)
                .setItems(R.array.util_avatar_items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is the first entry of R.array.util_avatar_items; every other
                        // index chooses the album.
                        if (which == 0) {
                            avatarResourceInterface.capture();
                        } else {
                            avatarResourceInterface.chooseFromAlbum();
                        }
                    }
                })
                .setNegativeButton(R.string.util_cancel, null)
                .show();
    }

    /**
     * 全屏查看图片，点击任意处关闭
     */
    public static void showBitmapDialog(Activity activity, Drawable drawable) {
        // The full-screen theme with no title bar lets the image cover the whole screen without a
        // dialog frame.
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.util_dialog_bitmap);
        ImageView imageView = (ImageView) dialog.findViewById(R.id.ivBitmap);
        // 用一份新的 Drawable，原来的 ImageView 仍然保有自己的那一份
        if (drawable != null && drawable.getConstantState() != null) {
            imageView.setImageDrawable(drawable.getConstantState().newDrawable());
        } else {
            // A drawable without constant state is set as is, so the same instance is shared with
            // its current owner.
            imageView.setImageDrawable(drawable);
        }
        dialog.findViewById(R.id.flBitmapRoot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 选择性别（男 / 女）。选中后先把 sex（1 男，2 女）写入 userInfoEntity，再调用 confirm()；取消时调用 cancel()
     */
    public static void showGenderChooseAlertDialog(Activity activity, final UserInfoEntity.DataBean userInfoEntity,
                                                   final ConfirmCancelInterface confirmCancelInterface) {
        // Labels are mapped to numbers by StringUtil.GenderConvert.sexString2Int, so their text
        // must be what that method recognises.
        final String[] items = activity.getResources().getStringArray(R.array.util_gender_items);
        // -1 leaves no item checked when userInfoEntity.sex matches none of the labels.
        int checkedItem = -1;
        for (int i = 0; i < items.length; i++) {
            // When several labels match the stored value, the last one stays checked.
            if (StringUtil.GenderConvert.sexString2Int(items[i]) == userInfoEntity.sex) {
                checkedItem = i;
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.util_gender_title)
                .setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A single-choice list does not close itself on selection, so it is
                        // dismissed here, and the new sex is stored before confirm() so the
                        // callback can read it.
                        dialog.dismiss();
                        userInfoEntity.sex = StringUtil.GenderConvert.sexString2Int(items[which]);
                        confirmCancelInterface.confirm();
                    }
                })
                .setNegativeButton(R.string.util_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the Cancel button reports cancel(); closing by the back key or an
                        // outside touch calls neither callback.
                        confirmCancelInterface.cancel();
                    }
                })
                .show();
    }

    /**
     * 固件更新完成：只有一个“确定”按钮，不能用返回键关闭，点确定后调用 confirm()
     */
    public static void upgradeDialog(Activity activity, final ConfirmInterface confirmInterface) {
        final AlertDialog dialog = createDialog(activity, R.layout.util_dialog_upgrade);
        // Set after show and still effective, so the back key is blocked and the user can only
        // close this dialog through tvOK, which always calls confirm().
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        // The upgrade layout has two buttons; hiding tvCancel and vDivider leaves a single button,
        // while upgradeFlagDialog keeps both.
        ViewUtil.$(window, R.id.tvCancel).setVisibility(View.GONE);
        ViewUtil.$(window, R.id.vDivider).setVisibility(View.GONE);
        ViewUtil.$(window, R.id.tvOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                confirmInterface.confirm();
            }
        });
    }

    /**
     * 确认开始固件更新，按钮与 warning 的 6 参数版本相同：cancelText 调用 cancel()，okText 调用 confirm()
     */
    public static void upgradeFlagDialog(Activity activity, String title, String content, String cancelText, String okText,
                                         final ConfirmCancelInterface confirmCancelInterface) {
        showTwoButtonDialog(activity, R.layout.util_dialog_upgrade, title, content, cancelText, okText, confirmCancelInterface);
    }

    /**
     * 布局中要有 tvTitle、tvContent、tvCancel、tvOK
     */
    private static void showTwoButtonDialog(Activity activity, int layoutId, String title, String content,
                                            String cancelText, String okText,
                                            final ConfirmCancelInterface confirmCancelInterface) {
        final AlertDialog dialog = createDialog(activity, layoutId);
        Window window = dialog.getWindow();
        ViewUtil.setText(window, R.id.tvTitle, StringUtil.nullIfEmpty(title));
        // Content goes through setHtmlText, so markup in content is rendered rather than shown as
        // plain text.
        ViewUtil.setHtmlText((TextView) ViewUtil.$(window, R.id.tvContent), StringUtil.nullIfEmpty(content));
        ViewUtil.setText(window, R.id.tvCancel, StringUtil.nullIfEmpty(cancelText));
        ViewUtil.setText(window, R.id.tvOK, StringUtil.nullIfEmpty(okText));
        // createDialog already blocks outside touches, so this listener sees only a back-key
        // cancel or a cancel() call in code.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                confirmCancelInterface.cancel();
            }
        });
        ViewUtil.$(window, R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() does not fire the OnCancelListener, so tapping tvCancel calls cancel()
                // once, not twice.
                dialog.dismiss();
                confirmCancelInterface.cancel();
            }
        });
        ViewUtil.$(window, R.id.tvOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is dismissed before confirm() runs, so a callback that opens another
                // dialog or finishes the activity does so with this one already gone.
                confirmCancelInterface.confirm();
            }
        });
    }

    /**
     * 显示页面的加载框（BaseActivity.showDialog()）；不是 BaseActivity 时不显示
     */
    public static void showDialog(Activity activity) {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showDialog();
        }
    }

    /**
     * 关闭页面的加载框（BaseActivity.dismissDialog()）
     */
    public static void dismissDialog(Activity activity) {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).dismissDialog();
        }
    }

    public interface ConfirmCancelInterface {
        void confirm();

        void cancel();

        /**
         * 空实现，调用方只覆写需要的方法
         */
        class Null implements ConfirmCancelInterface {
            @Override
            public void confirm() {
            }

            @Override
            public void cancel() {
            }
        }
    }

    /**
     * Used by upgradeDialog, whose dialog cannot be cancelled by the back key, so only confirm is
     * needed.
     */
    public interface ConfirmInterface {
        void confirm();
    }

    public interface AvatarResourceInterface {
        /**
         * 拍照
         */
        void capture();

        /**
         * 从相册选择
         */
        void chooseFromAlbum();
    }
}
