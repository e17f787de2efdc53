/*
 * Shares content from an Activity through the Umeng social SDK, using one lazily created instance
 * held by a static holder class. shareType first checks that the client app for the chosen
 * SHARE_MEDIA is installed, and stops with a toast if it is not. Otherwise it picks one of three
 * payloads: a local image decoded to a bitmap when imagePath is set and url is blank, a web link
 * with the image as thumbnail when both are set, or, when imagePath is blank, text plus a link
 * whose thumbnail toConformBitmap builds from two app resources. Every share reports through the
 * one shared umShareListener, which turns the SDK's result, error and cancel callbacks into
 * toasts.
 */
package com.aldeza.action.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.aldeza.action.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.media.UMusic;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class ShareUtil
{
    /**
     * Shared by every ShareAction this class starts, so a toast does not say which share or
     * platform it belongs to; onStart does nothing.
     */
    private UMShareListener umShareListener = new UMShareListener()
    {
        @Override
        public void onStart(SHARE_MEDIA platform)
        {

        }

        @Override
        public void onResult(SHARE_MEDIA platform)
        {
            ToastUtil.showShort("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t)
        {
            ToastUtil.showShort("分享失败");
            // The throwable is only logged, under REPEAT_TAG, so the cause of a failed share
            // appears in the log and not in the toast.
            LogUtil.d("REPEAT_TAG", "打印分享失败的原因===：" + t);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform)
        {
            ToastUtil.showShort("取消分享");
        }
    };

    /**
     * The holder class is loaded on the first getInstance call, so the instance is built then and
     * only once, and the JVM's class initialisation covers concurrent first calls.
     */
    private static class SingletonHolder
    {
        private static ShareUtil instance = new ShareUtil();

    }

    /**
     * Private so getInstance is the only way to obtain the object.
     */
    private ShareUtil()
    {

    }

    public static ShareUtil getInstance()
    {
        return SingletonHolder.instance;
    }

    /**
     * 友盟第三方分享
     * 本地 或 url 图片分享
     * acticity 当前的调用的activity
     * the_media  分享平台类型
     * title      分享标题
     * url        分享路径
     * content    分享的内容  描述
     * imagePath  本地的图片路径
     **/
    public void shareType(Activity activity, SHARE_MEDIA the_media, String title, String url, String content, String imagePath)
    {
        // The install checks run in order, and only the branch matching the_media can stop the
        // share. WEIXIN_CIRCLE is checked against SHARE_MEDIA.WEIXIN. Platforms other than QQ,
        // WEIXIN, WEIXIN_CIRCLE and SINA skip the check entirely.
        UMShareAPI mShareAPI = UMShareAPI.get(activity);
        if (SHARE_MEDIA.QQ == the_media && !mShareAPI.isInstall(activity, SHARE_MEDIA.QQ))
        {
            ToastUtil.showShort("请安装QQ客户端！");
        } else if ((SHARE_MEDIA.WEIXIN == the_media || SHARE_MEDIA.WEIXIN_CIRCLE == the_media) && !mShareAPI.isInstall(activity, SHARE_MEDIA.WEIXIN))
        {
            ToastUtil.showShort("请安装微信客户端！");
        } else if (SHARE_MEDIA.SINA == the_media && !mShareAPI.isInstall(activity, SHARE_MEDIA.SINA))
        {
            ToastUtil.showShort("请安装新浪客户端！");
        } else
        {
            BitmapFactory.decodeFile("http://img.redocn.com/sheji/20141219/zhongguofengdaodeliyizhanbanzhijing_3744115.jpg");
            // isNotBlank treats a path made only of spaces, tabs or line breaks as absent, which
            // sends the call to the composite-logo branch.
            if (StringUtil.isNotBlank(imagePath))
            {
                // The same path builds both the image and its thumbnail; when url is set, thumb is
                // also reused as the web card's thumbnail.
                UMImage image = new UMImage(activity, imagePath);//本地文件
                UMImage thumb = new UMImage(activity, imagePath);//缩略图
                image.setThumb(thumb);
                image.compressStyle = UMImage.CompressStyle.SCALE;//大小压缩，默认为大小压缩，适合普通很大的图
                image.compressStyle = UMImage.CompressStyle.QUALITY;//质量压缩，适合长图的分享
                image.compressFormat = Bitmap.CompressFormat.PNG;
                UMVideo video = new UMVideo("");
                video.setTitle("This is music title");//视频的标题
                video.setDescription("my description");//视频的描述
                UMusic music = new UMusic("");
                music.setTitle("This is music title");//音乐的标题
                music.setDescription("my description");//音乐的描述
                music.setmTargetUrl("");//音乐的url
                // With no url there is no web card to carry a thumbnail, so the image itself is
                // shared as the media.
                if (StringUtil.isBlank(url))//url网址为空
                {
                    //用文件流的方式分享
                    FileInputStream fis = null;
                    try
                    {
                        fis = new FileInputStream(imagePath);
                    } catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                    Bitmap bitmap = BitmapFactory.decodeStream(fis);
                    UMImage image1 = new UMImage(activity, bitmap);//本地文件://Bitmap类型
                    UMImage thumb1 = new UMImage(activity, bitmap);//缩略图，Bitmap类型的图片
                    image1.setThumb(thumb1);
                    image1.compressStyle = UMImage.CompressStyle.SCALE;//大小压缩，默认为大小压缩，适合普通很大的图
                    image1.compressStyle = UMImage.CompressStyle.QUALITY;//质量压缩，适合长图的分享
                    image1.compressFormat = Bitmap.CompressFormat.PNG;
                    // Only the media object is passed on this path; title and content are not
                    // used.
                    new ShareAction(activity)
                            .setPlatform(the_media)
                            .withMedia(image1)
                            .setCallback(umShareListener)
                            .share();
                } else//url网址不为空根据网址分享
                {
                    // title and content fill the card, and the thumbnail is the path-based image
                    // built above.
                    UMWeb web = new UMWeb(url);
                    web.setTitle(title);//标题
                    web.setDescription(content);//描述
                    web.setThumb(thumb);//缩略图
                    new ShareAction(activity)
                            .setPlatform(the_media)
                            .withMedia(web)
                            .setCallback(umShareListener)
                            .share();
                }
            } else
            {
                // Both resources are decoded from R.mipmap, and toConformBitmap draws the logo
                // over the background at the logo's size; it is called once for the image and
                // again for its thumbnail.
                Bitmap logoBitmap = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher_logo_n);
                Bitmap backgroundBitmap = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.logo_background);
                UMImage image = new UMImage(activity, toConformBitmap(backgroundBitmap, logoBitmap));   //合成的logo图片
                UMImage thumb = new UMImage(activity, toConformBitmap(backgroundBitmap, logoBitmap));  //缩略
                image.setThumb(thumb);
                image.compressStyle = UMImage.CompressStyle.SCALE;//大小压缩，默认为大小压缩，适合普通很大的图
                image.compressStyle = UMImage.CompressStyle.QUALITY;//质量压缩，适合长图的分享
                image.compressFormat = Bitmap.CompressFormat.JPEG;
                // For SINA the share carries only text, built by joining content and url with
                // nothing between them.
                if (the_media == SHARE_MEDIA.SINA)
                {
                    UMWeb web = new UMWeb(url);
                    web.setTitle(title);
                    web.setDescription(content);
                    new ShareAction(activity)
                            .setPlatform(the_media)
                            .withText(content + url)
                            .setCallback(umShareListener)
                            .share();
                } else
                {
                    // Other platforms get the same joined text plus a web card whose thumbnail is
                    // the composite logo image.
                    UMWeb web = new UMWeb(url);
                    web.setTitle(title);
                    web.setThumb(image);
                    web.setDescription(content);
                    new ShareAction(activity)
                            .setPlatform(the_media)
                            .withText(content + url)
                            .withMedia(web)
                            .setCallback(umShareListener)
                            .share();
                }

            }
        }
    }

    /**
     * 将前景图绘制到背景图之上，生成的图片尺寸取前景图的尺寸
     */
    public static Bitmap toConformBitmap(Bitmap background, Bitmap foreground)
    {
        // A null background returns null before the foreground is touched. Otherwise the result
        // takes the foreground's width and height: a 120x120 logo over a 300x200 background yields
        // a 120x120 bitmap showing only the background's top-left 120x120.
        if (background == null)
        {
            return null;
        }
        int width = foreground.getWidth();
        int height = foreground.getHeight();
        Bitmap newbmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newbmp);
        cv.drawBitmap(background, 0, 0, null);
        // The foreground is drawn second so it lies on top of the background where they overlap;
        // both are anchored at the top-left corner.
        cv.drawBitmap(foreground, 0, 0, null);
        cv.save();
        cv.restore();
        return newbmp;
    }
}
