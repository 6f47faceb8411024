/*
 * Shows messages through a single shared Toast, created on the first call from the application
 * context and reused afterwards. The shorter show overloads funnel into the six-argument one, with
 * defaults of top-center gravity, a y offset of 50, an x offset of 0 and LENGTH_SHORT. On reuse
 * only the text changes, plus gravity and offsets when the x offset differs from the stored one.
 */
package com.android.qb.xfsspopularizequestionapp.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import java.lang.ref.WeakReference;

//toast util，统一复用一个Toast实例
public class ToastUtil {
    private static Toast toast;
    /**
     * Last x offset applied on reuse. It starts at 0 and is not set when the toast is first
     * created.
     */
    private static int xOffsetParams;
    private static WeakReference<Context> mContextWeakReference;

    /**
     * 销毁toast
     */
    public static void cancel(){
        if(toast!=null){
            toast.cancel();
        }
    }

    /**
     * 正常弹出框
     * @param context 当前Activity
     * @param text 描述段落
     */
    public static void show(Context context, String text){
        mContextWeakReference = new WeakReference<>(context);
        show(mContextWeakReference.get(), text, 0, Toast.LENGTH_SHORT);
    }

    /**
     * 设置x轴偏移量
     * @param context
     * @param text
     * @param xOffsetParams x轴偏移量
     */
    public static void show(Context context, String text, int xOffsetParams){
        mContextWeakReference = new WeakReference<>(context);
        show(mContextWeakReference.get(), text, xOffsetParams, Toast.LENGTH_SHORT);
    }

    /**
     * 设置x轴偏移量和弹出框长短
     * @param context
     * @param text
     * @param xOffsetParams
     * @param duration Toast.LENGTH_SHORT和Toast.LENGTH_LONG
     */
    public static void show(Context context, String text, int xOffsetParams, int duration){
        show(context, text, Gravity.CENTER_HORIZONTAL|Gravity.TOP,xOffsetParams, 50, duration);
    }

    /**
     * 设置弹出框总体位置以及基本属性
     * @param context
     * @param text
     * @param gravity
     * @param xOffsetParams
     * @param yOffsetParams
     * @param duration
     */
    public static void show(Context context, String text, int gravity, int xOffsetParams, int yOffsetParams, int duration){
        // The first call needs a non-null context; otherwise toast stays null and the show call
        // below throws. Duration is fixed at creation, and later durations are not applied.
        if (toast == null) {
            if (context != null) {
                toast = Toast.makeText(context.getApplicationContext(), text, duration);
                toast.setGravity(gravity, xOffsetParams, yOffsetParams);
                toast.setText(text);
            }
        } else {
            if (ToastUtil.xOffsetParams != xOffsetParams) {
                toast.setGravity(gravity, xOffsetParams, yOffsetParams);
                ToastUtil.xOffsetParams = xOffsetParams;
            }
            toast.setText(text);
        }
        toast.show();
    }
}
