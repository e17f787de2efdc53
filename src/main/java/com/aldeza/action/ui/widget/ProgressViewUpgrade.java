/*
 * Draws a circular progress ring with a large percentage label and a smaller coloured state line
 * beneath it. Progress is held in degrees, from 0 to 360. start, startDegree and stop each replace
 * the running ValueAnimator, which writes progress and invalidates the view. onDraw renders the
 * ring, the label, the state text and the arc, then reports the 75%, 90% and 100% marks to the
 * current listener. onDestroy expects an animator to exist, so it belongs after one of the
 * animating calls.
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

public class ProgressViewUpgrade extends View {

    @SuppressWarnings("all")
    OnFinishListener onFinishListener;
    final int    WRAP_WIDTH     = App.getContext().width/2;                   //wrap_content 时的默认宽度
    final int    progressBgColor= 0xff979797;                                        //进度条背景色
    final int    progressFgColor= 0xff3cadff;                                        //进度条前景色
    private Paint   mPaint;                                                            //内部用画笔
    /**
     * Draws the 12sp state line in its own colour, so the large label's paint stays unchanged.
     */
    private Paint mPainttext;
    private int progress;                                                           //已处理进度
    private float   textSize       = DimenUtil.sp2px(32);                              //字体大小
    private int     radius;                                                         //内部半径
    private RectF   rect;                                                           //内部整圆矩形区域用
    private ValueAnimator animator;
    /**
     * Starts at -1 so that the first drawn value, even 0, counts as new.
     */
    private int drawnProgress = -1;                                                 //上次绘制时的进度
    /**
     * Holds 0 until start or startDegree sets it. As an ARGB int, 0 is fully transparent.
     */
    private int stateStrColor;
    private String stateStr = "";

    /**
     * Only stores the value; it shows on the next draw, and a running animator overwrites it on
     * its next frame.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }


    public ProgressViewUpgrade(Context context) {
        this(context, null);
    }

    public ProgressViewUpgrade(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressViewUpgrade(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * mPaint draws the ring, the 32sp label and the 2dp arc; its style is switched in onDraw.
     * mPainttext is set to FILL in onDraw before it is used.
     */
    private void init() {
        mPaint = new Paint();

        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(DimenUtil.dip2px(2));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setTextSize(textSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        rect = new RectF();

        mPainttext = new Paint();

        mPainttext.setTextSize(DimenUtil.sp2px(12));
        mPainttext.setDither(true);
        mPainttext.setAntiAlias(true);
        mPainttext.setStyle(Paint.Style.STROKE);
        mPainttext.setTextAlign(Paint.Align.CENTER);
        mPainttext.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * 开始进度条动画
     *
     * @param onFinishListener 结束监听器
     */
    public void start(String stateStr, int stateColor,OnFinishListener onFinishListener){
        this.stateStr = stateStr;
        this.stateStrColor = stateColor;
        this.onFinishListener = onFinishListener;
        // Restarts from 0 and decelerates to 360 over 20 s, replacing any running animation and
        // its target.
        resetValueAnimator(0, 20000,360);
    }

    /**
     * 直接停止进度条动画
     *
     * @param degree 进度
     */
    public void stop(int degree){
        // Eases from the current progress to degree in 200 ms and keeps the state text and
        // listener already set.
        resetValueAnimator(progress, 200,degree);
    }
    public void startDegree(int startProgress,String stateStr, int stateColor,OnFinishListener onFinishListener){
        this.stateStr = stateStr;
        this.stateStrColor = stateColor;
        this.onFinishListener = onFinishListener;
        // Runs from startProgress to 340 over 80 s. Because 340 is below 360, this run alone never
        // triggers onFinish100. It triggers onFinish90 or onFinish75 only if the range crosses 324
        // or 270; a later stop can carry progress on to 360.
        resetValueAnimator(startProgress, 80000,340);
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
        if(animator!=null) {
            // Cancelling first keeps a single update listener writing progress.
            animator.cancel();
            animator = null;
        }
        animator = ValueAnimator.ofInt(start, degree);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the animated value and schedules onDraw.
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
        // Both modes AT_MOST give a WRAP_WIDTH square; a single AT_MOST mode replaces only that
        // side; otherwise the size from super stands.
        if (widthMode == MeasureSpec.AT_MOST&&heightMode ==MeasureSpec.AT_MOST) {
            setMeasuredDimension(WRAP_WIDTH, WRAP_WIDTH);
        } else if(widthMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(WRAP_WIDTH, height);
        } else if(heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(width, WRAP_WIDTH);
        }
        // Example: a measured height of 500 gives 500/2.5 = 200, so with a width of at least 200,
        // rect spans -200..200 around the centre.
        radius = (int) Math.min(getMeasuredWidth(), (float)getMeasuredHeight()/2.5);
        rect.top = rect.left = -radius;
        rect.right = rect.bottom = radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // onDraw places every element relative to the view centre after this translation.
        canvas.translate(getWidth()/2f,getHeight()/2f);

        mPaint.setColor(progressBgColor);
        canvas.drawCircle(0,0,radius, mPaint);

        mPaint.setColor(progressFgColor);
        mPaint.setStyle(Paint.Style.FILL);

        mPainttext.setColor(stateStrColor);
        mPainttext.setStyle(Paint.Style.FILL);

        // The label uses a quarter of the ascent-plus-descent size rather than a half, so it sits
        // a little above true centre. With 180 degrees the label reads 18000/360 = 50%.
        canvas.drawText(progress*100/360+ "%", 0, Math.abs(mPaint.ascent() + mPaint.descent())/4, mPaint);
        // The y offset is based on the large label's metrics, so the state line lies two
        // label-heights below the centre whatever its own size.
        canvas.drawText(stateStr, 0, Math.abs(mPaint.ascent() + mPaint.descent()) * 2, mPainttext);
        canvas.save();

        // The rotation moves drawArc's 0° from 3 o'clock to 12 o'clock, so the arc grows clockwise
        // from the top.
        canvas.rotate(-90);
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawArc(rect,0,progress, false, mPaint);

        // Pops the rotation pushed by save.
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

    public interface OnFinishListener{
        void onFinish100();
        void onFinish90();
        void onFinish75();

        /**
         * A no-op listener for callers that want a non-null value.
         */
        class Null implements OnFinishListener{
            public void onFinish100(){}
            public void onFinish90(){}
            public void onFinish75(){}
        }
    }

}
