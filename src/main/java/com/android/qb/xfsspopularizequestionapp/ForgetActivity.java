/*
 * Screen for the password-reset flow that requests an SMS code for a phone number and then
 * forwards the number and code to OldPasswordActivity. Tapping the send label runs
 * RegisterSMSCodeGet, which checks the number, starts a 60 second countdown on that label and
 * calls VerificationCode. VerificationCode posts the number as JSON through Retrofit. On a null
 * body, a failed call or a non-200 code, it cancels the countdown and restores the label; on 200
 * it keeps the response's set-cookie header in HeaderInterceptor.cookie. Both outcomes dismiss the
 * shared loading dialog.
 */
package com.android.qb.xfsspopularizequestionapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import com.android.qb.xfsspopularizequestionapp.util.LoadingDialog;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import java.util.HashMap;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ForgetActivity  extends Activity {
    /**
     * Set first thing in onCreate; the Retrofit callbacks use it as the Toast and dialog context.
     */
    private ForgetActivity mthis;
    private CountDownTimer mRegisterSMSCodeCountDownTimer = null;
    private CountDownTimer mloginSMSCodeCountDownTimer = null;

    private void VerificationCode(String tel){
        // The dialog is dismissed at the end of both onResponse and onFailure.
        LoadingDialog.getInstance(this).show();
        HashMap<String,String > params=new HashMap<>();

        // A new Retrofit instance is built on every request, from the base address and OkHttp
        // client held in static fields.
        Retrofit mretrofit = new Retrofit.Builder()
                .baseUrl(HeaderInterceptor.mIpadress)
                .addConverterFactory(GsonConverterFactory.create())
                .client(ModelObservableInterface.client)
                .build();

        ModelObservableInterface api = mretrofit.create(ModelObservableInterface.class);

        Gson gson = new Gson();
        params.put("tel",tel);
        // Serializes to a JSON object with one key, for example {"tel":"13812345678"}.
        String json= gson.toJson(params);

        RequestBody HttpBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json);
        Call<ModelObservableInterface.BaseBean> call=api.getVerificationCode(HttpBody);
        call.enqueue(new Callback<ModelObservableInterface.BaseBean>() {
            @Override
            public void onResponse(Call<ModelObservableInterface.BaseBean> call, Response<ModelObservableInterface.BaseBean> response) {
                ModelObservableInterface.BaseBean baseBean = response.body();
                // Retrofit leaves the body null when it cannot produce one, and that is treated as
                // a failure.
                if(baseBean==null){
                    Toast.makeText(mthis,"获取验证码失败",Toast.LENGTH_LONG).show();
                    if(mloginSMSCodeCountDownTimer!=null){
                        // The timer is cancelled, then onFinish restores the label.
                        mloginSMSCodeCountDownTimer.cancel();
                        mloginSMSCodeCountDownTimer.onFinish();
                        // Clearing the field makes later null checks skip this timer.
                        mloginSMSCodeCountDownTimer=null;
                    }
                    if(mRegisterSMSCodeCountDownTimer!=null){
                        mRegisterSMSCodeCountDownTimer.cancel();
                        mRegisterSMSCodeCountDownTimer.onFinish();
                        mRegisterSMSCodeCountDownTimer=null;
                    }
                }else{
                    // The error code is examined further only when HeaderInterceptor.IsErrorCode
                    // returns true; otherwise the countdown keeps running.
                    if(HeaderInterceptor.IsErrorCode(baseBean.getErrorCode(),baseBean.getErrorMsg())){
                        //请求成功时保存服务器返回的cookie
                        if(baseBean.getErrorCode()==200){
                            // One set-cookie header value is kept in a static field.
                            HeaderInterceptor.cookie=response.headers().get("set-cookie");
                            Log.e("NetWork=>headers",HeaderInterceptor.cookie+"");
                        }else{
                            Toast.makeText(mthis,"获取验证码失败",Toast.LENGTH_LONG).show();
                            if(mloginSMSCodeCountDownTimer!=null){
                                mloginSMSCodeCountDownTimer.cancel();
                                mloginSMSCodeCountDownTimer.onFinish();
                                mloginSMSCodeCountDownTimer=null;
                            }
                            if(mRegisterSMSCodeCountDownTimer!=null){
                                mRegisterSMSCodeCountDownTimer.cancel();
                                mRegisterSMSCodeCountDownTimer.onFinish();
                                mRegisterSMSCodeCountDownTimer=null;
                            }
                        }

                    }
                }
                LoadingDialog.getInstance(mthis).dismiss();
            }

            @Override
            public void onFailure(Call<ModelObservableInterface.BaseBean> call, Throwable t) {
                Toast.makeText(mthis,"获取验证码超时",Toast.LENGTH_LONG).show();
                Log.e("httperror",t.getStackTrace().toString()+"");
                // A network failure resets the countdown label the same way a bad response does.
                if(mloginSMSCodeCountDownTimer!=null){
                    mloginSMSCodeCountDownTimer.cancel();
                    mloginSMSCodeCountDownTimer.onFinish();
                    mloginSMSCodeCountDownTimer=null;
                }
                if(mRegisterSMSCodeCountDownTimer!=null){
                    mRegisterSMSCodeCountDownTimer.cancel();
                    mRegisterSMSCodeCountDownTimer.onFinish();
                    mRegisterSMSCodeCountDownTimer=null;
                }
                LoadingDialog.getInstance(mthis).dismiss();

            }
        });
    }

    /**
     * Accepts 11 digits starting with an allowed prefix; the character class for 15x excludes 4
     * and also a literal comma, and 18x takes any digit.
     */
    public static boolean isTelNumber(String et)
    {
        Pattern pattern = Pattern
                .compile("^((19[0-9])|(17[0-9])|(13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
        // Null or empty input returns false without matching; ^ and $ make find() require the
        // whole string.
        if (et != null && !"".equals(et))
            return pattern.matcher(et).find();
        else
            return false;
    }

    /**
     * Reads the number from forget_phone and counts down on forget_send.
     */
    public void RegisterSMSCodeGet(){
        EditText register_phone=findViewById(R.id.forget_phone);
        String sphone=register_phone.getText().toString();
        // An invalid number shows a toast and starts neither a timer nor a request.
        if(!isTelNumber(sphone)){
            Toast.makeText(this,"手机号码格式不正确，请检查后重试！",Toast.LENGTH_LONG).show();
            return;
        }
        TextView register_code=findViewById(R.id.forget_send);
        // Cancelling any earlier timer keeps two countdowns from writing the same label after
        // repeated taps.
        if(mRegisterSMSCodeCountDownTimer!=null){
            mRegisterSMSCodeCountDownTimer.cancel();
            mRegisterSMSCodeCountDownTimer=null;
        }
        //设置总计时总和和计时单位
        mRegisterSMSCodeCountDownTimer=new CountDownTimer(60000,1000){

            @Override
            public void onTick(long millisUntilFinished) {
                //显示剩余秒数
                register_code.setText(millisUntilFinished/1000+"s后重发");
            }

            @Override
            public void onFinish() {
                //计时结束时调用
                register_code.setText("获取验证码");
            }

        }.start();
        // The request is sent after the timer exists, so the failure handlers can find it, cancel
        // it and restore the label.
        VerificationCode(sphone);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mthis=this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);

        TextView send=findViewById(R.id.forget_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RegisterSMSCodeGet();
            }
        });

        Button next=findViewById(R.id.forget_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Phone and code are passed on as entered, without checking them here.
                EditText mCal=findViewById(R.id.forget_phone);
                EditText mCode=findViewById(R.id.forget_code);
                String sCal=mCal.getText().toString();
                String scode=mCode.getText().toString();
                Intent mForgetG=new Intent(ForgetActivity.this,OldPasswordActivity.class);
                // OldPasswordActivity reads these under the keys "cal" and "smscode".
                mForgetG.putExtra("cal",sCal);
                mForgetG.putExtra("smscode",scode);
                startActivity(mForgetG);
            }
        });

        ImageView fh =findViewById(R.id.login_fh_Image);
        fh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes this screen and returns to the previous one.
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A running countdown would keep writing to this screen's label after it is gone.
        if (mRegisterSMSCodeCountDownTimer != null) {
            mRegisterSMSCodeCountDownTimer.cancel();
        }
    }
}
