/*
 * Static helpers for Android views. They look up views by id inside an Activity, View or Window,
 * and set text, visibility, images and listeners on them. They also configure EditText input and
 * load images with Picasso. Most id-based helpers go through $, which throws
 * IllegalArgumentException for any other container type. An id that is not found gives a null
 * view, so helpers that then call a setter throw NullPointerException. Image loading goes through
 * picassoLoad, which picks a URL, a resource id or an error image.
 */
package com.aldeza.action.util;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Build;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldeza.action.App;
import com.aldeza.action.ui.listener.OnNoDoubleClickListener;
import com.aldeza.action.ui.widget.CircleTransform;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class ViewUtil {

    /**
     * 获取控件,支持及 Activity,View,Window
     * @param viewContainer 各控件的所在容器
     * @param id 所要获取的控件的 ID
     * @param <T> 所要获取的控件的类型
     * @return 返回所需类型的控件
     */

    @SuppressWarnings("unchecked")
    public static <T extends View> T $(Object viewContainer, int id) {
        // T is inferred from the call site with an unchecked cast, so asking for the wrong view
        // type fails with ClassCastException where the result is assigned. A null container
        // reaches the else branch and throws NullPointerException on getClass.
        T view ;
        if(viewContainer instanceof Activity)
            view = ((Activity)viewContainer).findViewById(id);
        else if (viewContainer instanceof View)
            view = ((View)viewContainer).findViewById(id);
        else if (viewContainer instanceof Window)
            view = ((Window)viewContainer).findViewById(id);
        else
            throw new IllegalArgumentException
                    ("参数数据类型错误,期望是 [Activity | View | Window] 之一,传入的却是"+viewContainer.getClass().getSimpleName());

        return view;

    }

    /**
     * 获取控件,支持及 Activity,View,Window
     * 使用下面的方法的例如 :
     * ViewUtil.getChildView(this,R.id.textView3);
     * ViewUtil.getChildView(this,R.id.textView3,R.id.linearLayout1);
     * ViewUtil.getChildView(this,R.id.textView3,R.id.linearLayout1,R.id.linearLayout2)
     * @param viewContainer 跟容器
     * @param id 所要获取的控件的 ID
     * @param parentId 所要获取的控件的 父 ID
     * @param <T> 所要获取控件的类型
     * @return 返回所需类型的控件
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T getChildView(Object viewContainer, int id, int... parentId) {
        T view;
        // 如果没有传入 parentId 直接获取 id 对应的 View
        if(parentId == null || parentId.length == 0)
            view = $(viewContainer, id);
        else {//否则表明 id 是 parentId 的子 View,一级压一级 ,获取到各自的控件后最后获取 id
            // Each parent id is looked up inside the previous result. For example, (this,
            // textView3, linearLayout1, linearLayout2) finds linearLayout1 in this, then
            // linearLayout2 in it, then textView3 in that. If a parent is missing, the next lookup
            // gets null and throws.
            for (int index: parentId) {
                viewContainer = $(viewContainer,index);//一级级的向下找
            }
            view = $(viewContainer, id);
        }
        return view;
    }

   public static void setEditInputOnlyNumber(EditText editText){
       // setInputType also changes the key listener; setEditInputDefaultNumber below uses
       // setRawInputType, which only changes the type reported to the keyboard.
       editText.setInputType(InputType.TYPE_CLASS_NUMBER);
   }

   /**
    * 设置控件的最大输入长度
    * @param editText
    * @param length
    */
   public static void  setEditInputMaxLength(EditText editText,int length ){
       // setFilters replaces any existing filters, so the field keeps only this length limit.
       InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(length)};
       editText.setFilters(filters);
   }

   /**
    * 设置控件内容，如果数据是空，则不设置
    * @param edit
    * @param text
    */
   public static void setTextAndSelection(EditText edit,CharSequence text){
       // Null or empty text leaves the current content unchanged; otherwise the cursor is moved to
       // the end of the new text.
       if (!TextUtils.isEmpty(text)) {
           edit.setText(text);
           edit.setSelection(text.length());
       }
   }


   public static  void setEditInputTypePassword(EditText e){
       // Combining text class with the password variation masks the typed characters.
       e.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
   }

    public static void setEditInputDefaultNumber(EditText e){
        //只能输入数字
        e.setRawInputType(InputType.TYPE_CLASS_NUMBER);
    }

    public static void setEditInputLine(EditText e,int line){
        e.setLines(line);
    }
    public static void setTextViewUnderLine(Object view,int id){
        TextView textView =   ViewUtil.$(view,id);
        // setFlags replaces all paint flags with underline only, which is why anti-aliasing is set
        // again on the next line.
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        textView.getPaint().setAntiAlias(true);//抗锯齿


    }
    /**
     * 获取 TextView 的文本,已经判断了数据的合法性
     * @param tv 目标 TextView
     * @return 返回 TextView 的内容 可能为空
     */
    public static String getText(TextView tv) {
        // A null TextView gives an empty string; otherwise surrounding whitespace is trimmed.
        return (tv == null) ? "" : tv.getText().toString().trim();
    }


    public static int getColor(int resColor){
        // The colour is resolved through the application context's resources.
        return App.getContext().getResources().getColor(resColor);
    }

    /**
     * 获取指定 view 下的 TextView 的内容
     * @param viewGroup view 容器
     * @param id TextView 的 id
     * @return 返回 TextView 的内容
     */
    public static String getText(Object viewGroup,int id) {
     @SuppressWarnings("all")
     TextView tv = ViewUtil.$(viewGroup,id);
     // Unlike getText(TextView), there is no null check, so a missing id throws
     // NullPointerException.
     return  tv.getText().toString().trim();
    }



    /**
     * 直接将数据写入所对应的控件中
     * @param viewGroup 容器
     * @param id 所在容器内 TextView 的 ID
     * @param writerObject 写入控件的内容
     */
    public static void setText(Object viewGroup,int id,String writerObject) {
        TextView tv=ViewUtil.$(viewGroup,id);
        tv.setText(writerObject);
    }

    /**
     * 根据父控件和当前控件的 ID,将指定的数据写入指定的 TextView 中
     * @param viewGroup 根容器
     * @param id 当前控件的 ID
     * @param writerObject 需要填写的内容
     * @param parentId 父控件的 ID
     */
    public static void setText(Object viewGroup,int id,String writerObject,int... parentId) {
        // parentId follows the same parent-by-parent lookup as getChildView; with no parent ids
        // this behaves like the three-argument setText.
        TextView tv = ViewUtil.getChildView(viewGroup, id,parentId);
        tv.setText(writerObject);
    }



    public static void setTextAndColor(TextView textView,String str,int color) {
        textView.setText(str);
        textView.setTextColor(color);
    }

    /**
     * 给容器内指定的 ImageView 设置图片资源
     * @param viewGroup 容器
     * @param id ImageView 对应的 ID
     * @param resId 图片的 Res ID
     */
    public static void setImageResource(Object viewGroup,int id,int resId) {
        ImageView imageView =  ViewUtil.$(viewGroup,id);
        imageView.setImageResource(resId);
    }

    public static void setHtmlText(TextView tv,String content){
        tv.setText(Html.fromHtml(content));
    }
    /**
     * 把字符串资源按 Html 解析后设置到 TextView 中
     * @param tv 目标 TextView
     * @param resId 字符串的 Res ID
     */
    public static void setHtmlText(TextView tv,int resId) {
        tv.setText(Html.fromHtml(App.getContext().getString(resId)));
    }


    /**
     * 根据数据,给指定控件设置显示或者隐藏
     * @param viewGroup 需要设置的控件容器
     * @param id 需要设置的容器中的控件 ID
     * @param visibility 需要设置的类型,View.GONE or View.INVISIBLE or View.VISIBLE
     */
    public static void setVisibility(Object viewGroup,int id,int visibility){
        View view= ViewUtil.$(viewGroup,id);
        view.setVisibility(visibility);
    }

    /**
     * 根据数据,给指定控件设置显示或者隐藏
     * @param imageView 需要设置的控件
     * @param iconRes 需要设置的图片 ResId
     * @param visibility 需要设置的类型,View.GONE or View.INVISIBLE or View.VISIBLE
     */
    public static void setVisibility(ImageView imageView,int iconRes,int visibility){
        // The visibility is set before the image resource.
        imageView.setVisibility(visibility);
        imageView.setImageResource(iconRes);
    }



    /**
     * 给控件设置点击事件监听
     * @param v 被点击的控件
     * @param onClickListener 点击事件
     */
    public static void setOnClickListener(View v,View.OnClickListener onClickListener) {
        v.setOnClickListener(onClickListener);
    }


    public static void setOnClickListener(Object viewGroup,View.OnClickListener onClickListener,int... ids) {
        // Each id is resolved in the same container and gets the same listener instance.
        for (int id:ids) //遍历所传入的 ID,对其所对应 View 设置点击监听事件
            ViewUtil.$(viewGroup,id).setOnClickListener(onClickListener);
    }


    /**
     * OnNoDoubleClickListener is accepted by setOnClickListener, so it is a View.OnClickListener;
     * any filtering of repeated clicks happens inside it.
     */
    public static void setOnNoDoubleClickListener(Object viewGroup,OnNoDoubleClickListener onClickListener,int... ids) {
        for (int id:ids) //遍历所传入的 ID,对其所对应 View 设置点击监听事件
            ViewUtil.$(viewGroup,id).setOnClickListener(onClickListener);
    }

    public static void setOnNoDoubleClickListener(OnNoDoubleClickListener onClickListener,View... views) {
        for (View view:views) //遍历所传入的控件,设置点击监听事件
            view.setOnClickListener(onClickListener);
    }



    /**
     * 点击监听事件
     * @param clickListener 点击事件
     * @param views 所要添加点击事件的 控件 的 个数不定
     */
    public static void setOnClickListener(View.OnClickListener clickListener,View... views) {
        for (View view:views) //遍历所有的控件,对其添加点击监听事件
            view.setOnClickListener(clickListener);
    }

    public static void setOnFocusChangeListener(Object viewGroup,View.OnFocusChangeListener listener,int... ids) {
        for (int id:ids) //遍历所传入的 ID,对其所对应 View 设置焦点变化监听事件
            $(viewGroup,id).setOnFocusChangeListener(listener);
    }
    public static void setOnFocusChangeListener(View.OnFocusChangeListener listener,View... viees) {
        for (View view:viees) //遍历所传入的控件,设置焦点变化监听事件
            view.setOnFocusChangeListener(listener);
    }
    public static void setOnTochListener(View.OnTouchListener touchListener,View... views) {
        for (View view:views) {
            view.setOnTouchListener(touchListener);
        }
    }


    /**
     * A non-blank url is loaded with all options; otherwise resIdIfEmptyUrl is loaded as a
     * resource. ifNexus5 is passed as false, so no rotation is applied.
     */
    public static void picassoLoadEmptyUrl( String url, int resIdIfEmptyUrl, boolean hasCircleTransform, int loadingResId, int errorResId, View view) {
        if (StringUtil.isNotBlank(url)) {
            picassoLoad(url, hasCircleTransform, loadingResId, errorResId, view,false);
        } else {
            picassoLoad(resIdIfEmptyUrl, hasCircleTransform, loadingResId, errorResId, view,false);
        }
    }

    /**
     * Forwards with errorResId -1, which picassoLoad treats as no error image; the callee checks
     * again whether url is blank.
     */
    public static void picassoLoadEmptyUrl(String url, int resIdIfEmptyUrl, int loadingResId, boolean hasCircleTransform, View view) {
        if (StringUtil.isBlank(url)) {
            picassoLoadEmptyUrl(url, resIdIfEmptyUrl, hasCircleTransform, loadingResId, -1, view);
        } else {
            picassoLoadEmptyUrl(url, resIdIfEmptyUrl, hasCircleTransform, loadingResId, -1, view);
        }
    }

    /**
     * Same choice as the first picassoLoadEmptyUrl, with the parameters in a different order.
     */
    public static void picassoLoadEmptyUrll( String url, int resIdIfEmptyUrl, int loadingResId, boolean hasCircleTransform, int errorResId,View view) {
        if (StringUtil.isNotBlank(url)) {
            picassoLoad(url, hasCircleTransform, loadingResId, errorResId,view,false);
        } else {
            picassoLoad(resIdIfEmptyUrl, hasCircleTransform, loadingResId, errorResId, view,false);
        }
    }


    public static void picassoLoad( Object urlOrResId, boolean hasCircleTransform, int loadingResId, int errorResId, View imageView,boolean ifNexus5){
        // A null source becomes the boxed errorResId and takes the Integer branch. For example,
        // null with errorResId 7 loads resource 7.
        if (urlOrResId == null) {
            urlOrResId = errorResId;
        }
        if(!(urlOrResId instanceof String) && !(urlOrResId instanceof Integer))
            throw new IllegalArgumentException
                    ("参数数据类型错误，期望是[String | Integer]之一，传入的却是 "+urlOrResId.getClass().getSimpleName());
        if(!(imageView instanceof ImageView))
            throw new IllegalArgumentException
                    ("参数的数据类型错误，期望是 ImageView ,传入的却是"+imageView.getClass().getSimpleName());
        Picasso picasso = Picasso.with(App.getContext());
        RequestCreator requestCreator = null;
        // A blank string is neither a usable URL nor an Integer, so it falls to the last branch
        // and loads errorResId.
        if (urlOrResId instanceof String && StringUtil.isNotBlank(String.valueOf(urlOrResId))) {//如果所加载图片的url有效
            requestCreator = picasso.load(String.valueOf(urlOrResId));
            LogUtil.d("HTTP_TAG","手机的名称为============="+Build.MANUFACTURER);
            // Rotation needs both the ifNexus5 flag and a Build.PRODUCT containing "dipper"; the
            // manufacturer logged above is not used in this check.
            if(ifNexus5&& (Build.PRODUCT.contains("dipper"))){
                requestCreator.rotate(90f);//指定机型上旋转 90 度显示
            }
            if (hasCircleTransform) {//需要的话做圆形裁剪
                requestCreator.transform(new CircleTransform());
            }
            // -1 means no placeholder, and on the next check no error image.
            if (loadingResId != -1) {//有加载时的占位图
                requestCreator.placeholder(loadingResId);
            }
            if (errorResId != -1) {//加载错误显示的图片
                requestCreator.error(errorResId);
            }
        } else if (urlOrResId instanceof Integer) {//Res Id is Integer
            // Resource ids get only the optional circle crop; placeholder and error images apply
            // only to URLs.
            requestCreator = picasso.load((int) urlOrResId);
            if (hasCircleTransform) {
                requestCreator.transform(new CircleTransform());
            }
        }else{
            requestCreator = picasso.load(errorResId);
            if (hasCircleTransform) {
                requestCreator.transform(new CircleTransform());
            }
        }
        // Picasso loads the image asynchronously into the view; the earlier instanceof check makes
        // this cast succeed.
        requestCreator.into((ImageView) imageView);
    }


    // 获取ListView宽度
    public static int getListViewMaxWidth(ListView listView) {
        // Without an adapter, this width from App's context is returned unchanged.
        int maxWidth = App.getContext().width;
        if (listView.getAdapter() != null) {

            // 子项的宽度,不超过 maxWidth
            int listViewItemWidth = 0;

            // Each item is inflated fresh, with no recycled view, and measured with unconstrained
            // specs, so cost grows with the item count. The result is the widest item capped at
            // maxWidth. For example, items of 120 and 300 with a maximum of 280 give 280. An empty
            // adapter gives 0.
            for (int i = 0; i < listView.getAdapter().getCount(); i++) {
                View listViewItem = listView.getAdapter().getView(i, null,
                        listView);
                listViewItem.measure(
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                listViewItemWidth = Math.max(listViewItemWidth, listViewItem.getMeasuredWidth());

                if (listViewItemWidth > maxWidth) {
                    listViewItemWidth = maxWidth;
                }
            }
            maxWidth = listViewItemWidth;
        }
        return maxWidth;
    }
}
