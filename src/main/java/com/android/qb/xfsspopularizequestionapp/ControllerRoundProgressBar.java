/*
 * Draws a circular progress ring whose look comes from XML attributes read once in the
 * constructor. onDraw paints three layers in order: the background ring, then the percentage and
 * optional caption text, then the progress arc. All three share one Paint, so each stage resets
 * the paint properties it needs. The colour, size and width setters only store values that the
 * next onDraw picks up. setProgress clamps its value to max and calls postInvalidate, and the
 * progress and max accessors are synchronized on the view.
 */
package com.android.qb.xfsspopularizequestionapp;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class ControllerRoundProgressBar extends View {

    /**
     * 画笔对象
     */
    private Paint paint = new Paint();

    /**
     * 圆环的颜色
     */
    private int roundColor;

    /**
     * 圆环进度的颜色

     */
    private int roundProgressColor;

    /**
     * 中间进度百分比的字符串的颜色

     */
    private int textColor;
    /**
     * Text size of the optional caption; its default of 0 also leaves the percentage baseline
     * unshifted in onDraw.
     */
    private float textSize1;

    /**
     * Colour of the optional caption text.
     */
    private int textColor1;


    /**
     * 中间进度百分比的字符串的字体
     */
    private float textSize;

    /**
     * 圆环的宽度
     */
    private float roundWidth;

    /**
     * 最大进度
     */
    private int max;

    /**
     * 当前进度
     */
    private int progress;
    /**
     * 是否显示中间的进度

     */
    private boolean textIsDisplayable;

    /**
     * 进度的风格，实心或者空心
     */
    private int style;

    /**
     * Values of the style attribute: STROKE draws progress as an arc along the ring, FILL as a
     * filled wedge, and text is drawn only in STROKE style.
     */
    public static final int STROKE = 0;
    public static final int FILL = 1;

    /**
     * Caption from the text attribute; null when the attribute is absent, and then onDraw skips
     * the caption.
     */
    private String text;

    /**
     * Passes null attributes, so every value below falls back to its default.
     */
    public ControllerRoundProgressBar(Context context) {
        this(context, null);
    }

    public ControllerRoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ControllerRoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // With null attrs each lookup returns its fallback, for example max 100 and style STROKE.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.ControllerRoundProgressBar);

        //获取自定义属性和默认值
        roundColor = mTypedArray.getColor(R.styleable.ControllerRoundProgressBar_roundColor, Color.RED);
        roundProgressColor = mTypedArray.getColor(R.styleable.ControllerRoundProgressBar_roundProgressColor, Color.GREEN);
        textColor = mTypedArray.getColor(R.styleable.ControllerRoundProgressBar_textColor, Color.GREEN);
        textColor1 = mTypedArray.getColor(R.styleable.ControllerRoundProgressBar_textColor1, Color.GREEN);
        textSize = mTypedArray.getDimension(R.styleable.ControllerRoundProgressBar_textSize, 15);
        textSize1 = mTypedArray.getDimension(R.styleable.ControllerRoundProgressBar_textSize1, 0);
        roundWidth = mTypedArray.getDimension(R.styleable.ControllerRoundProgressBar_roundWidth, 5);
        max = mTypedArray.getInteger(R.styleable.ControllerRoundProgressBar_max, 100);
        textIsDisplayable = mTypedArray.getBoolean(R.styleable.ControllerRoundProgressBar_textIsDisplayable, true);
        style = mTypedArray.getInt(R.styleable.ControllerRoundProgressBar_style, STROKE);
        text=mTypedArray.getString(R.styleable.ControllerRoundProgressBar_text);
        // Returns the TypedArray to the system pool, so it must come after the last attribute
        // read.
        mTypedArray.recycle();


    }

    //圆环的颜色

    public int getCricleColor() {
        return roundColor;
    }

    public int getCricleProgressColor() {
        return roundProgressColor;
    }

    //中间进度百分比字符串的颜色
    public int getTextColor() {
        return textColor;
    }

    //中间进度百分比字符串的字体

    public float getTextSize() {
        return textSize;
    }

    //圆环的宽度
    public float getRoundWidth() {
        return roundWidth;
    }

    //同步获取最大进度
    public synchronized int getMax() {
        return max;
    }

    //同步获取当前进度
    public synchronized int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);



        // Both x and y of the centre come from the width, so the ring is placed and sized by width
        // alone.
        int centre = getWidth() / 2; //获取圆心的x坐标
        float centre_float = centre;

        // The radius is pulled in by half the stroke so the stroke stays inside the view: width
        // 200 and roundWidth 10 give centre 100 and radius 95, with the stroke spanning 90 to 100
        // from the centre.
        int radius = (int) (centre_float - roundWidth / 2); //圆环的半径
        paint.setColor(roundColor); //设置圆环的颜色
        paint.setStyle(Paint.Style.STROKE); //设置空心
        paint.setStrokeWidth(roundWidth); //设置圆环的宽度
        paint.setAntiAlias(true);  //消除锯齿

        canvas.drawCircle(centre_float, centre_float, radius, paint); //画出圆环

        Log.e("log",""+centre);

        /**
         * 画进度百分比
         */


        paint.setStrokeWidth(0);
        // The shared paint still holds the ring's settings, so colour, size and typeface are reset
        // before drawing text.
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD); //设置字体
        // For example, 37 of 100 gives 37, and 1 of 3 gives 33.33, truncated to 33.
        int percent = (int)(((float)progress / max) * 100);  //中间的进度百分比，先转换成float在进行除法运算，不然都为0


        float textWidth;
        textWidth = paint.measureText(percent + "%");  //测量字体宽度，我们需要根据字体的宽度设置在圆环中间

        // The baseline is raised by textSize1 to leave room for the caption: centre 100, textSize
        // 30 and textSize1 20 put it at 95.
        if(textIsDisplayable  && style == STROKE){
            canvas.drawText(percent + "%", centre_float - textWidth / 2, centre_float+textSize/2-textSize1, paint); //画出进度百分比
        }
        if(text!=null){
            paint.setStrokeWidth(0);
            paint.setColor(textColor1);
            paint.setTextSize(textSize1);
            paint.setTypeface(Typeface.DEFAULT_BOLD); //设置字体
            textWidth = paint.measureText(text);  //测量字体宽度，我们需要根据字体的宽度设置在圆环中间
            if(textIsDisplayable  && style == STROKE){
                // With the same numbers the caption baseline lands at 100 + 15 + 10 = 125, below
                // the percentage.
                canvas.drawText(text, centre_float - textWidth / 2, centre_float+textSize/2+textSize1/2, paint ); //画出附加文字
            }
        }





        /**
         * 画圆弧 ，画圆环的进度

         */

        paint.setStrokeWidth(roundWidth); //设置圆环的宽度
        // The stroke width is restored because the text stage set it to 0.
        paint.setColor(roundProgressColor);  //设置进度的颜色


        // The bounds match the ring's radius, so the arc lies exactly on the ring.
        RectF oval = new RectF(centre_float - radius, centre_float - radius,  centre_float + radius, centre_float + radius);  //用于定义的圆弧的形状和大小的界限
        //设置进度是实心还是空心
        switch (style) {
            case STROKE:{
                paint.setStyle(Paint.Style.STROKE);
                // The arc starts at -90 degrees, the top, and sweeps clockwise; integer math turns
                // 37 of 100 into 13320 / 100 = 133 degrees.
                canvas.drawArc(oval, -90, 360 * progress / max, false, paint);  //根据进度画圆弧
                break;
            }
            case FILL:{
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                // useCenter makes a pie wedge from the centre; zero progress draws nothing in this
                // style.
                if(progress !=0)
                    canvas.drawArc(oval, -90, 360 * progress / max, true, paint);  //根据进度画圆弧
                break;
            }
        }


    }

    /**
     * Stores the value only; the change shows on the next redraw.
     */
    public void setCricleColor(int cricleColor) {
        this.roundColor = cricleColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.roundProgressColor = cricleProgressColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

    public synchronized void setMax(int max) {
        // Zero passes this check; only negative values throw.
        if(max < 0){
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    /**
     * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步

     * 刷新界面调用postInvalidate()能在非UI线程刷新

     * @param progress
     */
    public synchronized void setProgress(int progress) {
        // Negative values throw; values above max are clamped, so with max 100 setProgress(150)
        // stores 100.
        if(progress < 0){
            throw new IllegalArgumentException("progress not less than 0");
        }
        if(progress > max){
            progress = max;
        }
        if(progress <= max){
            this.progress = progress;
            // postInvalidate queues the redraw on the UI thread, so this setter can be called from
            // a background thread.
            postInvalidate();
        }

    }


}
