/*
 * Draws a circular progress indicator: a grey ring, a blue arc that sweeps clockwise from the top,
 * and a centred percentage. Progress is held in degrees, from 0 to 360. A ValueAnimator moves
 * progress and invalidates the view on each frame, and onDraw renders from that field. onDraw also
 * reports the 75%, 90% and 100% marks to the listener given to start. onDestroy expects an
 * animator to exist, so it belongs after start or stop.
 */
package com.aldeza.action.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.aldeza.action.App;
import com.aldeza.action.util.DimenUtil;

public class ProgressView extends View {

    @SuppressWarnings("all")
    OnFinishListener onFinishListener;
    /**
     * Used for each dimension measured as AT_MOST, so a view that wraps both ways comes out
     * square.
     */
    final int    WRAP_WIDTH     = App.getContext().width/2;                   //wrap_content 时的默认宽度
    final int    progressBgColor= 0xff979797;                                        //进度条背景色
    final int    progressFgColor= 0xff3cadff;                                        //进度条前景色
    private Paint   mPaint;                                                            //内部用画笔
    /**
     * Stored in degrees, not percent; onDraw converts it for the label and uses it directly as the
     * arc sweep.
     */
    private int progress;                                                           //已处理进度
    private float   textSize       = DimenUtil.sp2px(22);                              //字体大小
    private int     radius;                                                         //内部半径
    private RectF   rect;                                                           //内部整圆矩形区域用
    private ValueAnimator animator;
    private int drawnProgress = -1;                                                 //上次绘制时的进度



    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * One Paint is shared by the ring, the label and the arc, so onDraw switches its colour and
     * style between them. Round caps give the arc rounded ends. Centre alignment places the label
     * on x = 0 after the canvas is translated.
     */
    private void init() {
        mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(DimenUtil.dip2px(5));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setTextSize(textSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        rect = new RectF();
    }

    /**
     * 开始进度条动画
     *
     * @param onFinishListener 结束监听器
     */
    public void start(OnFinishListener onFinishListener){
        this.onFinishListener = onFinishListener;
        // Always restarts from 0, whatever the earlier progress was. The decelerating 80-second
        // run fills most of the ring early and crawls through the last degrees.
        resetValueAnimator(0, 80000,360);
    }

    /**
     * 直接停止进度条动画
     *
     * @param degree 进度
     */
    public void stop(int degree){
        // Eases from the current progress to degree in 200 ms and keeps the listener set by start.
        // A degree below the current progress animates backwards.
        resetValueAnimator(progress, 200,degree);
    }

    public void onDestroy(){
        animator.cancel();
        animator = null;
    }

    /**
     * 初始化动画
     *
     * @param start    初始进度
     * @param duration 动画时长
     */
    private void resetValueAnimator(int start,int duration,int degree) {
        // The old animator is cancelled first so that two update listeners never write progress at
        // the same time.
        if(animator!=null) {
            animator.cancel();
            animator = null;
        }
        animator = ValueAnimator.ofInt(start, degree);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the new value and asks for a redraw; onDraw reads the field on
                // the next pass.
                progress = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);//宽度长度
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);//宽度布局类型
        int height = MeasureSpec.getSize(heightMeasureSpec);//高度因子长度
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);//高度因子布局类型
        // When both modes are AT_MOST the view takes a WRAP_WIDTH square; when both are EXACTLY or
        // UNSPECIFIED, the size set by super stands.
        if (widthMode == MeasureSpec.AT_MOST&&heightMode ==MeasureSpec.AT_MOST) {
            setMeasuredDimension(WRAP_WIDTH, WRAP_WIDTH);
        } else if(widthMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(WRAP_WIDTH, height);
        } else if(heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(width, WRAP_WIDTH);
        }
        // Example: measured 540 x 600 gives 600/3*0.8 = 160, and min(540, 160) = 160, so rect
        // spans -160..160 around the origin that onDraw uses.
        radius = (int) Math.min(getMeasuredWidth(), (float)getMeasuredHeight()/3*0.8);
        rect.top = rect.left = -radius;
        rect.right = rect.bottom = radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Moves the origin to the view centre, so the circle, the label and rect are all placed
        // around (0,0).
        canvas.translate(getWidth()/2f,getHeight()/2f);

        mPaint.setColor(progressBgColor);
        canvas.drawCircle(0,0,radius, mPaint);


        mPaint.setColor(progressFgColor);
        mPaint.setStyle(Paint.Style.FILL);
        // Integer division turns degrees into percent: 270 gives 27000/360 = 75. Ascent is
        // negative and descent positive, so half the size of their sum lowers the baseline enough
        // to centre the glyphs vertically.
        canvas.drawText(progress*100/360+ "%", 0, Math.abs(mPaint.ascent() + mPaint.descent())/2, mPaint);

        canvas.save();

        // drawArc measures 0° from the 3 o'clock position. Rotating by -90 starts the arc at 12
        // o'clock, and it sweeps clockwise by progress degrees; useCenter false draws only the
        // outline.
        canvas.rotate(-90);
        // Switches back from the label's FILL style, which also leaves the paint stroked for the
        // next frame's ring.
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawArc(rect,0,progress, false, mPaint);

        // Undoes the rotation; it pairs with the save above.
        canvas.restore();

        // 360/324/270 度分别对应 100%/90%/75%
        // Each is reported once when progress reaches it, not again for each frame drawn at the
        // same value. With a null listener, none of the three fire.
        if (progress == drawnProgress) return;
        drawnProgress = progress;
        if(progress==360&&onFinishListener!=null){
            onFinishListener.onFinish100();
        }
        if(progress==324&&onFinishListener!=null){
            onFinishListener.onFinish90();
        }
        if(progress==270&&onFinishListener!=null){
            onFinishListener.onFinish75();
        }
    }

    /**
     * Called from onDraw, so the callbacks run on the thread that draws the view.
     */
    public interface OnFinishListener{
        void onFinish100();
        void onFinish90();
        void onFinish75();

        /**
         * A no-op listener for callers that need a non-null value; with it the marks are still
         * checked but nothing happens.
         */
        class Null implements OnFinishListener{
            public void onFinish100(){}
            public void onFinish90(){}
            public void onFinish75(){}
        }
    }

}
