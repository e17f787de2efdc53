/*
 * Collects a feedback description, an optional contact and one to four images, then sends them in
 * two chained requests. Images come from the camera via setCapture or from the gallery picker.
 * They are decoded, shown in the lowest free slot and written to that slot's cache file, and the
 * path returned by compressImageUpload is appended to imageList. Commit runs UploadImages, which
 * requires at least one image and stores the returned addresses in uploadedImageUrls; only after
 * that succeeds does requestFeedback check the description and post the text. A slot counts as
 * filled while its image view and delete button are both visible, and that visibility is the state
 * that add and delete share.
 */
package com.aldeza.action.ui.activity.personal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldeza.action.R;
import com.aldeza.action.common.Constant;
import com.aldeza.action.entity.base.ResponseCodeEntity;
import com.aldeza.action.entity.user.HeadPhotoEntity;
import com.aldeza.action.ui.base.BaseActivity;
import com.aldeza.action.ui.listener.OnNoDoubleClickListener;
import com.aldeza.action.ui.listener.OnTextWatcher;
import com.aldeza.action.ui.widget.TopBar;
import com.aldeza.action.util.BitmapUtil;
import com.aldeza.action.util.DialogUtil;
import com.aldeza.action.util.FileUtil;
import com.aldeza.action.util.JsonUtil;
import com.aldeza.action.util.LogUtil;
import com.aldeza.action.util.PermissionUtil;
import com.aldeza.action.util.StringUtil;
import com.aldeza.action.util.ToastUtil;
import com.aldeza.action.util.ViewUtil;
import com.aldeza.action.util.okhttp.HttpService;
import com.aldeza.action.util.okhttp.HttpUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Feedback form with a description of at most maxLength characters, an optional contact, and up to four
 * images in fixed slots iv0 to iv3. Submitting uploads the images first, then posts the text with
 * the image addresses the server returns.
 */
public class FeedbackActivity extends BaseActivity {

    /**
     * Limit enforced by the description watcher; the counter hasnumTV shows the current length
     * against it.
     */
    private int maxLength = 200;
    private TextView commit;
    private EditText editDescription;
    private TextView hasnumTV;
    private EditText etContact;

    /**
     * Four fixed image slots. setImageViewDisplayStatus fills the lowest free one, and
     * deleteImageView hides one without moving the others.
     */
    private ImageView iv0;
    private ImageView iv1;
    private ImageView iv2;
    private ImageView iv3;

    /**
     * Delete buttons paired by index with iv0 to iv3; the pair's joint visibility marks a slot as
     * used.
     */
    private ImageView delete0;
    private ImageView delete1;
    private ImageView delete2;
    private ImageView delete3;

    /**
     * Opens the source dialog. It is hidden when slot 3 fills and shown again after any deletion.
     */
    private View ivAdd;

    /**
     * Public DCIM directory, evaluated once when the class loads; only capture() builds a file
     * from it.
     */
    private static final String IMAGE_FILE_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator;
    /**
     * Shared by capture() and setCapture(), so each new photo overwrites the previous temporary
     * file of the same directory.
     */
    private static final String IMAGE_FILE_NAME = "feedback_capture_tmp.png";
    /**
     * One listener serves every id registered in init, dispatching on the view id.
     */
    private OnNoDoubleClickListener onClickListener = new OnNoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.tv_topBar_right://我的反馈
                    startActivity(MyFeedbackActivity.class);
                    break;

                // Starts the chain: images are uploaded first, and the text is posted only from
                // the upload's success callback.
                case R.id.commit:
                    UploadImages();
                    break;
                // The dialog's camera choice calls setCapture, not capture(), so the camera result
                // is read through the imageUri field that setCapture sets.
                case R.id.ivAdd:
                    DialogUtil.showAvatarResourceAlertDialog(FeedbackActivity.this, new DialogUtil.AvatarResourceInterface() {

                        @Override
                        public void capture() {
                            setCapture();
                        }

                        @Override
                        public void chooseFromAlbum() {
                            FeedbackActivity.this.chooseFromAlbum();
                        }
                    });
                    break;

                // Shows the slot's current drawable; on devices that take the rotation branch this
                // is the rotated copy, not the saved file.
                case R.id.iv0:
                    DialogUtil.showBitmapDialog(FeedbackActivity.this, iv0.getDrawable());
                    break;
                case R.id.iv1:
                    DialogUtil.showBitmapDialog(FeedbackActivity.this, iv1.getDrawable());
                    break;
                case R.id.iv2:
                    DialogUtil.showBitmapDialog(FeedbackActivity.this, iv2.getDrawable());
                    break;
                case R.id.iv3:
                    DialogUtil.showBitmapDialog(FeedbackActivity.this, iv3.getDrawable());
                    break;

                // The index lets deleteImageView match imageList entries against FEEDBACK_IMAGE of
                // the same slot.
                case R.id.delete0:
                    deleteImageView(iv0, delete0, 0);
                    break;
                case R.id.delete1:
                    deleteImageView(iv1, delete1, 1);
                    break;
                case R.id.delete2:
                    deleteImageView(iv2, delete2, 2);
                    break;
                case R.id.delete3:
                    deleteImageView(iv3, delete3, 3);
                    break;
            }

        }
    };
    /**
     * One cache file per slot, so refilling a slot overwrites that slot's file rather than adding
     * a new one.
     */
    private File image0 = new File(FileUtil.PATH.CACHE_DIRECTORY, FileUtil.PATH.FEEDBACK_IMAGE[0]);
    private File image1 = new File(FileUtil.PATH.CACHE_DIRECTORY, FileUtil.PATH.FEEDBACK_IMAGE[1]);
    private File image2 = new File(FileUtil.PATH.CACHE_DIRECTORY, FileUtil.PATH.FEEDBACK_IMAGE[2]);
    private File image3 = new File(FileUtil.PATH.CACHE_DIRECTORY, FileUtil.PATH.FEEDBACK_IMAGE[3]);
    /**
     * Rebuilt on every add to list the slot files from slot 0 up to the slot just filled.
     */
    private String[] imagePaths;
    /**
     * imageList holds paths from compressImageUpload in the order the images were added.
     * uploadedImageUrls holds the addresses returned by the upload.
     */
    private List<String> imageList = new ArrayList<>();
    /**
     * Cleared and refilled on each successful upload, so a retry after a failed post sends only
     * the latest addresses.
     */
    private List<String> uploadedImageUrls = new ArrayList<>();

    @Override
    protected int layoutId() {
        return R.layout.activity_feedback;
    }


    /**
     * Binds the views, hides every slot, registers the click listener and attaches the length
     * watcher. The commit button's look is set only once the watcher first runs, so until the
     * first edit it keeps the layout's own state.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        PermissionUtil.requestPermissions(mActivity, 2);
        ((TopBar) ViewUtil.$(mActivity, R.id.topBar)).setTopBarTitle("意见反馈").setTopBarRightText("我的反馈");
        commit = ViewUtil.$(mActivity, R.id.commit);
        hasnumTV = ViewUtil.$(mActivity, R.id.hasnumTV);
        editDescription = ViewUtil.$(mActivity, R.id.etText);
        etContact = ViewUtil.$(mActivity, R.id.etContact);
        iv0 = ViewUtil.$(this, R.id.iv0);
        iv1 = ViewUtil.$(this, R.id.iv1);
        iv2 = ViewUtil.$(this, R.id.iv2);
        iv3 = ViewUtil.$(this, R.id.iv3);
        delete0 = ViewUtil.$(this, R.id.delete0);
        delete1 = ViewUtil.$(this, R.id.delete1);
        delete2 = ViewUtil.$(this, R.id.delete2);
        delete3 = ViewUtil.$(this, R.id.delete3);
        ivAdd = ViewUtil.$(this, R.id.ivAdd);

        // Starting hidden makes all four slots read as free, so the first image lands in slot 0.
        iv0.setVisibility(View.GONE);
        iv1.setVisibility(View.GONE);
        iv2.setVisibility(View.GONE);
        iv3.setVisibility(View.GONE);

        delete0.setVisibility(View.GONE);
        delete1.setVisibility(View.GONE);
        delete2.setVisibility(View.GONE);
        delete3.setVisibility(View.GONE);

        ivAdd.setVisibility(View.VISIBLE);

        ViewUtil.setOnNoDoubleClickListener(mActivity, onClickListener, R.id.commit, R.id.iv0, R.id.iv1, R.id.iv2, R.id.iv3,
                R.id.delete0, R.id.delete1, R.id.delete2, R.id.delete3, R.id.ivAdd, R.id.tv_topBar_right);

        editDescription.addTextChangedListener(new OnTextWatcher() {
            // Text captured in onTextChanged and used in afterTextChanged to test the length.
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                temp = s;
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void afterTextChanged(Editable s) {
                // The count is taken before trimming, so typing a 201st character briefly shows
                // 201; the re-entered pass then shows 200.
                hasnumTV.setText(s.length()+"");
                selectionStart = editDescription.getSelectionStart();
                selectionEnd = editDescription.getSelectionEnd();
                // Over the limit, the character before the cursor (and any selected range) is cut.
                // Because setText re-enters this watcher, each pass cuts one more until the length
                // is back at maxLength. At 200 characters, typing one more gives 201, and one cut brings
                // it back to 200.
                if (temp.length() > maxLength) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    editDescription.setText(s);
                    editDescription.setSelection(tempSelection);
                }

                // The button is enabled for any non-blank text, but submission still needs an
                // image and at least 10 characters, checked later.
                if (StringUtil.isNotBlank(editDescription.getText().toString())) {
                    setBtnState(true, commit);
                } else {
                    setBtnState(false, commit);
                }
            }
        });
    }

    /**
     * 根据是否可用切换提交按钮的状态和背景
     */
    private void setBtnState(boolean enable, TextView tvView) {
        // Focusability and enabled state follow the same flag, so a disabled button takes neither
        // focus nor clicks.
        tvView.setFocusable(enable);
        tvView.setEnabled(enable);
        if (enable) {
            // Context.getDrawable(int) needs API 21 or later; the blue fill marks the enabled
            // state and the gray fill the disabled one.
            tvView.setBackground(getApplication().getDrawable(R.drawable.shape_corner_blue_fill));
        } else {
            tvView.setBackground(getApplication().getDrawable(R.drawable.shape_corner_gray_fill));
        }
    }

    private void chooseFromAlbum() {
        // The null data is replaced on the next line, which sets the image collection URI and the
        // image MIME type together.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // The picked image returns to onActivityResult under request code GET_IMG_FROM_ALBUM.
        startActivityForResult(intent, Constant.ACTIVITY_REQUEST_CODE.GET_IMG_FROM_ALBUM);
    }

    /**
     * Launches the camera with its output aimed at a file in DCIM, using the provider authority
     * ending in provider, unlike setCapture, and delivers the result under GET_IMG_FROM_CAPTURE.
     */
    private void capture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(IMAGE_FILE_PATH, IMAGE_FILE_NAME);
        Uri photoURI;

        if (!file.exists()) {
            //如果在指定路径中，没有该文件夹，则创建一个该文件夹
            LogUtil.d("HTTP_TAG", "capture:file--文件夹不存在");
            file.mkdir();
        } else {
            LogUtil.d("HTTP_TAG", "capture:file--文件夹已存在");
        }

        // From Android 7 a file URI passed in an intent throws FileUriExposedException, so a
        // FileProvider content URI is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoURI = FileProvider.getUriForFile(mActivity, "com.aldeza.action.provider", file);
        } else {
            photoURI = Uri.fromFile(file);
        }
        LogUtil.d("HTTP_TAG", "photoURI:" + photoURI);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        // The write grant lets the camera app write to the content URI it was handed.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, Constant.ACTIVITY_REQUEST_CODE.GET_IMG_FROM_CAPTURE);
    }


    /**
     * Set by setCapture before the camera starts and read in onActivityResult's capture case, so
     * they must still hold the values from the launch.
     */
    File outputImage;
    Uri imageUri;

    /**
     * 拍照，用 FileProvider 传递输出路径
     */
    public void setCapture() {
        // The file sits in the app's external cache directory; it is deleted and recreated so the
        // camera writes into a new, empty file.
        outputImage = new File(getExternalCacheDir(), IMAGE_FILE_NAME);
        try {
            if (outputImage.exists()) {
                outputImage.delete();
            }
            outputImage.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a FileProvider declared for the app, or getUriForFile
            // throws IllegalArgumentException.
            imageUri = FileProvider.getUriForFile(this, "com.aldeza.action.fileprovider", outputImage);
        } else {
            imageUri = Uri.fromFile(outputImage);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // The result returns under request code GET_IMG_FROM_CAPTURE.
        startActivityForResult(intent, Constant.ACTIVITY_REQUEST_CODE.GET_IMG_FROM_CAPTURE);
    }

    /*
        裁剪图片，输出 100*100 的图片
    */
    public void cropImage(Uri uri) {
        // Any earlier crop.png is deleted first so the crop writes a new file.
        File file = new File(FileUtil.getMyPetRootDirectory(), "crop.png");
        try {
            if (file.exists()) {
                file.delete();
                Log.e("TAG", "delete");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Uri imageUri = Uri.fromFile(file);
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "image/*");
        // The extras ask for a square crop box scaled to 100 by 100 pixels, encoded as JPEG, with
        // face detection off.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1); //剪裁框比例1:1
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 100); //输出100*100的图片
        intent.putExtra("outputY", 100);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); //取消人脸识别
        intent.putExtra("return-data", false);

        Log.e("TAG", "cropUri = " + imageUri.toString());

        //output = uri 设置output的值为指定Uri路径
        intent.putExtra("output", imageUri);
        // The cropped result returns under request code GET_IMG_CLIP.
        startActivityForResult(intent, Constant.ACTIVITY_REQUEST_CODE.GET_IMG_CLIP);
    }

    /**
     * Shows the progress dialog first, then rejects an empty imageList. Because the description is
     * checked only after the upload succeeds, images are sent even when the text later fails
     * validation.
     */
    private void UploadImages() {
        showDialog();
        if (imageList==null||imageList.size()==0){
            dismissDialog();
            ToastUtil.showShort("图片不能为空！");
            return;
        }
        LogUtil.d("HTTP_TAG", "上传的图片参数为===="+imageList);
        // Sends every path in imageList with the tag feedback. The callback runs the second
        // request or closes the dialog.
        HttpService.uploadAvatar(imageList, "feedback", new HttpUtil.ResponseCallBack() {
            @Override
            public void onResponseCallBackSuccess(String json) {
                LogUtil.d("HTTP_TAG", "上传反馈的图片返回的参数json数据===："+json);
                HeadPhotoEntity entity = JsonUtil.fromJson(json, HeadPhotoEntity.class);
                // A null entity covers JSON that fails to parse, which is handled like a server
                // rejection.
                if (entity != null && entity.isSuccess()) {
                    uploadedImageUrls.clear();
                    for (String s : entity.data){
                        // Null addresses are skipped, so uploadedImageUrls can hold fewer entries
                        // than imageList.
                        if (s!=null){
                            uploadedImageUrls.add(s);
                        }
                    }
                    LogUtil.d("HTTP_TAG", "上传成功所返回的回来的阿里云上面的图片地址==image_list"+ uploadedImageUrls);
                    // The dialog stays open here; requestFeedback dismisses it on each of its
                    // outcomes.
                    requestFeedback();
                } else {
                    dismissDialog();
                    ToastUtil.showShort("上传图片失败");
                    LogUtil.d("HTTP_TAG", "上传反馈的图片返回的参数json数据===："+json);
                }

            }

            @Override
            public void onResponseCallBackError(String error) {
                dismissDialog();
                // String concatenation turns a null error into the text null rather than throwing.
                ToastUtil.showShort(""+error);
                LogUtil.d("HTTP_TAG", "上传反馈的图片报错了===："+error);
            }
        });
    }

    /**
     * Checks the description again before posting: it must be non-blank and at least 10 chars
     * long. With the watcher's limit, the length sent is 10 to 200; a 9-character text is rejected
     * after the images have already been uploaded.
     */
    private void requestFeedback() {
        if (StringUtil.isBlank(editDescription.getText().toString())) {
            dismissDialog();
            ToastUtil.showShort("描述内容不能为空！");
            return;
        }
        if (editDescription.getText().toString().length() < 10) {
            dismissDialog();
            ToastUtil.showShort("问题描述不能少于10个字符！");
            return;
        }
        // The address list is flattened from List.toString with the brackets removed, so the
        // addresses a and b become the string "a, b", separated by a comma and a space.
        String json = StringUtil.strings2Json("description", editDescription.getText().toString(),
                "contactway", etContact.getText().toString(), "image_list", uploadedImageUrls.toString().replace("[","").replace("]",""));
        HttpService.app_feedback(json, new HttpUtil.ResponseCallBack() {
            @Override
            public void onResponseCallBackSuccess(String json) {
                dismissDialog();
                LogUtil.d("HTTP_TAG", "上传反馈图文的返回的json数据=====：\n" + json);
                ResponseCodeEntity entity = JsonUtil.fromJson(json, ResponseCodeEntity.class);
                // On success the server's message is shown and the screen closes. On failure the
                // form stays, and pressing commit again uploads the images again.
                if (entity != null && entity.isSuccess()) {
                    ToastUtil.showShort("" + entity.descript);
                    finish();
                } else {
                    // A null entity means the reply could not be parsed, so a fixed parse-error
                    // message replaces the server text.
                    ToastUtil.showShort(entity == null ? "解析错误" : "" + entity.descript);
                }
            }

            @Override
            public void onResponseCallBackError(String error) {
                dismissDialog();
                ToastUtil.showShort("" + error);
            }
        });

    }


    /**
     * Dispatches picker, camera and crop results by request code. Any result code other than
     * RESULT_CANCELED goes on to the switch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d("HTTP_TAG", "图片回调：" + requestCode);
        // A cancelled camera or picker adds nothing.
        if (resultCode == RESULT_CANCELED) {
            return;
        } else {
            //图片缓存目录不存在时先创建
            if (!image0.getParentFile().exists()) {
                // All four slot files share FileUtil.PATH.CACHE_DIRECTORY, so creating image0's
                // parent covers every slot.
                image0.getParentFile().mkdirs();
            }

            switch (requestCode) {
                case Constant.ACTIVITY_REQUEST_CODE.GET_IMG_FROM_CAPTURE:
                    //拍照返回
                    LogUtil.d("HTTP_TAG", "相机图片回调：" + requestCode);
                    // The intent data is not read here; the photo is decoded from the imageUri
                    // field set at launch, since the camera wrote to that EXTRA_OUTPUT location.
                    setImageViewDisplayStatus(getBitmapFormUri(this, imageUri));
                    break;
                case Constant.ACTIVITY_REQUEST_CODE.GET_IMG_FROM_ALBUM:
                    //从相册选取的图片
                    if (data != null && data.getData() != null) {
                        //再次判断选中的图片是否为null（因为getData（）有可能为null）
                        Uri imageUri = data.getData();
                        // This first decode only tests that the URI yields a bitmap; the bitmap
                        // shown is a second decode of the same URI.
                        Bitmap bitmap2 = BitmapUtil.getBitmapFormUri(imageUri);
                        if (bitmap2 != null) {
                            setImageViewDisplayStatus(BitmapUtil.getBitmapFormUri(imageUri));
                        }
                    }
                    break;
                case Constant.ACTIVITY_REQUEST_CODE.GET_IMG_CLIP:
                    //处理result
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            //这个是裁剪后的数据
                            Bitmap bm = extras.getParcelable("data");
                            if (bm != null) {
                                setImageViewDisplayStatus(bm);
                                LogUtil.d("dev-------------------------------------------------------");
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Acts only on a filled slot. It recycles the shown bitmap, hides the pair, removes that
     * slot's entries from imageList and shows the add button again. Slots are not compacted: with
     * slots 0 and 2 filled, deleting slot 0 leaves slot 2 in place, and the next image fills slot
     * 0 but is appended to the end of imageList.
     */
    private void deleteImageView(ImageView iv, ImageView delete, int i) {
        if (iv.getVisibility() == View.VISIBLE && delete.getVisibility() == View.VISIBLE) {
            // The cast holds because slots are only filled through setImageBitmap, which wraps the
            // bitmap in a BitmapDrawable.
            BitmapDrawable drawable = (BitmapDrawable) iv.getDrawable();
            Bitmap bmp = drawable.getBitmap();

            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }

            iv.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);

            if (imageList!=null&&imageList.size()>0){
                // The loop runs from the end so that remove(k) does not shift entries that have
                // not been checked yet.
                for (int k = imageList.size() - 1; k >= 0; k--) if (imageList.get(k).endsWith(FileUtil.PATH.FEEDBACK_IMAGE[i])) imageList.remove(k);
            }

            if (ivAdd.getVisibility() != View.VISIBLE) {
                ivAdd.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 按指定角度旋转图片
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotate) {
        // Rotates about the origin into a new bitmap sized to the rotated bounds, so a 400 by 300
        // bitmap at 90 degrees becomes 300 by 400; true enables filtering.
        if (bitmap == null)
            return null;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix mtx = new Matrix();
        mtx.postRotate(rotate);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
    }

    /**
     * 把图片显示到第一个空闲的位置，并保存为文件加入上传列表
     */
    private void setImageViewDisplayStatus(Bitmap bm) {
        LogUtil.d("HTTP_TAG", "图片转文件：" + imageUri+bm);
        // Slots are tested in order 0 to 3 and the first free one is used; with all four filled,
        // the method does nothing.
        if (iv0.getVisibility() != View.VISIBLE&&delete0.getVisibility() != View.VISIBLE) {
            LogUtil.d("HTTP_TAG", "图片转文件1：");
            // On devices whose Build.PRODUCT contains this string, only the displayed copy is
            // rotated 90 degrees; the file written below keeps the unrotated bitmap.
            if (Build.PRODUCT.contains("dipper")){
                iv0.setImageBitmap(rotateBitmap(bm,90));// 该机型显示时旋转90度
            }else{
                iv0.setImageBitmap(bm);
            }
            iv0.setVisibility(View.VISIBLE);
            delete0.setVisibility(View.VISIBLE);
            // The bitmap is written to the slot file first, because compressImageUpload is given
            // that file's path.
            BitmapUtil.bitmap2File(bm, image0);
            LogUtil.d("HTTP_TAG", "图片转文件：" + imageUri);
            LogUtil.d("HTTP_TAG", "图片转文件image0:：" + image0);
            imagePaths = new String[]{image0.getAbsolutePath()};
            imageList.add(FileUtil.compressImageUpload(image0.getAbsolutePath()));

        } else if (iv1.getVisibility() != View.VISIBLE&&delete1.getVisibility() != View.VISIBLE) {
            LogUtil.d("HTTP_TAG", "图片转文件2：");
            if (Build.PRODUCT.contains("dipper")){
                iv1.setImageBitmap(rotateBitmap(bm, 90));// 该机型显示时旋转90度
            }else{
                iv1.setImageBitmap(bm);
            }
            iv1.setVisibility(View.VISIBLE);
            delete1.setVisibility(View.VISIBLE);
            BitmapUtil.bitmap2File(bm, image1);
            imagePaths = new String[]{image0.getAbsolutePath(), image1.getAbsolutePath()};
            imageList.add(FileUtil.compressImageUpload(image1.getAbsolutePath()));
        } else if (iv2.getVisibility() != View.VISIBLE&&delete2.getVisibility() != View.VISIBLE) {
            LogUtil.d("HTTP_TAG", "图片转文件3：");
            if (Build.PRODUCT.contains("dipper")){
                iv2.setImageBitmap(rotateBitmap(bm, 90));// 该机型显示时旋转90度
            }else{
                iv2.setImageBitmap(bm);
            }
            iv2.setVisibility(View.VISIBLE);
            delete2.setVisibility(View.VISIBLE);
            BitmapUtil.bitmap2File(bm, image2);
            imagePaths = new String[]{image0.getAbsolutePath(), image1.getAbsolutePath(), image2.getAbsolutePath()};
            imageList.add(FileUtil.compressImageUpload(image2.getAbsolutePath()));
        } else if (iv3.getVisibility() != View.VISIBLE&&delete3.getVisibility() != View.VISIBLE) {
            LogUtil.d("HTTP_TAG", "图片转文件4：");
            if (Build.PRODUCT.contains("dipper")){
                iv3.setImageBitmap(rotateBitmap(bm, 90));// 该机型显示时旋转90度
            }else{
                iv3.setImageBitmap(bm);
            }
            iv3.setVisibility(View.VISIBLE);
            delete3.setVisibility(View.VISIBLE);
            // Filling the last slot hides the add button, which deleteImageView shows again.
            ivAdd.setVisibility(View.GONE);
            BitmapUtil.bitmap2File(bm, image3);
            imagePaths = new String[]{image0.getAbsolutePath(), image1.getAbsolutePath(), image2.getAbsolutePath(), image3.getAbsolutePath()};
            imageList.add(FileUtil.compressImageUpload(image3.getAbsolutePath()));
        }
    }

    /**
     * 按屏幕尺寸采样解码图片，再进行质量压缩
     *
     * @param context
     * @param uri     保存的图片路径
     * @return
     */
    private static Bitmap getBitmapFormUri(Context context, Uri uri) {
        // Decodes in two passes: bounds only, then pixels at a sample size, reopening the stream
        // because the first decode consumes it. Example: a 4000 by 3000 landscape image on a
        // 1080-pixel-wide screen gives 4000 / 1080 = 3.7, truncated to 3; the decoder rounds 3
        // down to 2, giving 2000 by 1500. A square image matches neither branch and is decoded at
        // full size.
        if (context == null || uri == null) return null;
        InputStream input = null;
        Bitmap originalBitmap = null;
        try {
            input = context.getContentResolver().openInputStream(uri);
            BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
            onlyBoundsOptions.inJustDecodeBounds = true;//先只解析出宽高
            onlyBoundsOptions.inDither = true;//optional
            onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
            BitmapFactory.decodeStream(input, null, onlyBoundsOptions);//执行结束后onlyBoundsOptions中就是图片的宽高了
            if (input != null) {
                input.close();
            }
            input = null;
            int originalWidth = onlyBoundsOptions.outWidth;
            int originalHeight = onlyBoundsOptions.outHeight;
            // A width or height of -1 means the stream could not be decoded as an image, so null
            // is returned before a second pass.
            if ((originalWidth == -1) || (originalHeight == -1)) {
                return null;
            }
            //将图片的宽高和屏幕的宽高进行比较，按照屏幕的宽和高的最大值进行压缩，避免图片过大出现OOM
            float screenHeight = context.getResources().getDisplayMetrics().heightPixels;
            float screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            int scaleSize = 1;//默认不压缩
            if ((originalWidth > originalHeight) && (originalWidth > screenWidth)) {
                scaleSize = (int) (originalWidth / screenWidth);
            } else if ((originalWidth < originalHeight) && (originalHeight > screenHeight)) {
                scaleSize = (int) (originalHeight / screenHeight);
            }
            // Guards against a zero sample size; only the larger side is compared with the screen,
            // and the cast truncates the ratio.
            if (scaleSize <= 0) {
                scaleSize = 1;
            }
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inSampleSize = scaleSize;//inSampleSize只能是2的倍数，如果不是向下取2的倍数
            bitmapOptions.inDither = true;         //optional
            bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;  //optional
            input = context.getContentResolver().openInputStream(uri);
            originalBitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
            if (input != null) {
                input.close();
            }
            input = null;
        } catch (IOException e) {
            // After an IOException originalBitmap stays null, and compressImage then returns null.
            e.printStackTrace();
        }
        return compressImage(originalBitmap); //这里再进行质量压缩
    }

    /**
     * 质量压缩，压缩到50kb左右
     *
     * @param image
     * @return
     */
    private static Bitmap compressImage(Bitmap image) {
        // Encodes once at quality 80. While the result is over 50 KB in whole kilobytes it
        // re-encodes at 100, 90 and so on down to 20, so outputs under 52224 bytes pass. The
        // returned bitmap is a fresh decode of the last JPEG, with the same pixel size but the
        // quality loss applied.
        if (image == null) return null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 80, baos);//质量压缩方法，80表示压缩20%，这里压缩的是整个bitmap对象的数据。这里压缩不会减少像素
        int sizeOptions = 100;
        //循环判断如果压缩后图片是否大于50kb,大于继续压缩
        while (baos.toByteArray().length / 1024 > 50 && sizeOptions > 10) {
            baos.reset();// 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, sizeOptions, baos); // 这里压缩options%，把压缩后的数据存放到baos中
            sizeOptions -= 10;// 每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(
                baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        return BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
    }


}
