package com.android.qb.xfsspopularizequestionapp.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import com.android.qb.xfsspopularizequestionapp.R;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * One shared loading dialog that cannot be cancelled with back or by an outside tap.
 */
public class LoadingDialog extends AlertDialog {

    //创建一个dialog的对象
    private static LoadingDialog loadingDialog;

    //动画部分的对象
    private AVLoadingIndicatorView avi;

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        // getContext() is a theme wrapper, not the Activity, so show() and dismiss() ask the owner.
        setOwnerActivity((Activity) context);
    }

    /**
     * activity创建导致dialog存在被创建，
     * 所以判断是否存在dialog
     * 存在直接返回，不存在就创建
     * @param context
     * @return loadingDialog
     */
    public static LoadingDialog getInstance(Context context)
    {
        // The stored dialog is reused while it belongs to this Activity; another one (recreated,
        // say) gets its own. For a finishing Activity show() then refuses to display it, while
        // dismiss() can still close it.
        if(loadingDialog == null || loadingDialog.getOwnerActivity() != context)
        {
            loadingDialog = new LoadingDialog(context, R.style.TransparentDialog);
            loadingDialog.setCancelable(false);   //禁止返回键取消
            loadingDialog.setCanceledOnTouchOutside(false); //禁止点击外部取消
        }
        return loadingDialog;
    }

    /**
     * 判断当前Activity存在与否
     * 存在：去除dialog
     * 不存在：直接返回
     */
    @Override
    public void dismiss() {
        //判断Activity是否存在
        if(loadingDialog.getOwnerActivity() != null)
        {
            if(loadingDialog.getOwnerActivity().isDestroyed())
                return;
            else
                super.dismiss();
        }
    }

    /**
     * 创建dialog
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_loading);
        avi = findViewById(R.id.avi);
    }


    /**
     * 判断当前Activity存在与否
     * 存在：直接显示
     * 不存在：直接返回
     */
    @Override
    public void show() {
        //获取当前Activity
        if(loadingDialog.getOwnerActivity() != null)
        {
            if(loadingDialog.getOwnerActivity().isFinishing())
                return;
            else
                super.show();
        }
    }
}
