/*
 * Draws a six-digit code field: six black underlines along the bottom edge, one per equal-width
 * cell, with each typed character drawn centred in its cell on a vertically centred baseline.
 * super.onDraw is not called, so the EditText's own text rendering is not drawn.
 */
package com.aldeza.action.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 验证码
 */
public class MyEdittext extends EditText {

    private Paint rectPaint;

    public MyEdittext(Context context) {
        super(context);
        init();
    }

    public MyEdittext(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyEdittext(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rectPaint.setStyle(Paint.Style.STROKE);
        //绘制线条的宽
        rectPaint.setStrokeWidth(5);
        //绘制线条的颜色
        rectPaint.setColor(Color.BLACK);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        //获取文字画笔。
        Paint textPaint = getPaint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        int width = getWidth();
        int height = getHeight();
        //单个格子的宽
        int sigleWidth = width/6;
        int x = sigleWidth;
        //绘制6条直线，对应6位数。
        for (int i = 0; i < 6; i++) {
            // Each line runs from 20 px into its cell to the cell's right edge, e.g. 120 to 200
            // for the second cell when cells are 100 px wide.
            canvas.drawLine(20+sigleWidth*i, height, x, height, rectPaint);
            x+=sigleWidth;
        }

        //获取输入的文字
        String text = getText().toString();
        //如果为空则不绘制
        if(text == null || "".equals(text)){
            return;
        }
        //获取FontMetrics，主要是用于计算baseline。
        Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
        //baseline:控件高/2 + 文字高/2（即总高度的一半） -fm.bottom(文字高度的一半除去下部分的距离，
        // 主要是因为绘制规则是依照baseline的。)
        int baseLineY = height / 2 + (fm.bottom - fm.top) /2 - fm.bottom;
        //将要输入的文字拆分为字符数组
        char[] chars = text.toCharArray();
        //起始x轴
        int x1 = sigleWidth / 2;
        //依次绘制在相应的格子内
        for (int i = 0; i < chars.length; i++) {
            String temp = String.valueOf(chars[i]);
            // With centre alignment each character is centred at half a cell plus 10 px, e.g. 60,
            // 160, 260 for 100 px cells.
            canvas.drawText(temp, x1+10, baseLineY, textPaint);
            x1 += sigleWidth;
        }
    }


}
