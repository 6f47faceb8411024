/*
 * Drives phone-number registration. The send label checks the number's format, starts a 60-second
 * countdown on itself and posts {"tel": number} as JSON to the verification-code endpoint. The
 * next button copies the phone and code fields into cal and smscode and passes them as extras to
 * OldPasswordRegisterActivity. Register() posts those two fields with the project id to the
 * register endpoint and closes the screen on code 200. The network callbacks share the
 * countdown-timer fields: a failed code request stops the running timer and restores the label so
 * the user can retry, and onDestroy cancels the timer.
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import com.android.qb.xfsspopularizequestionapp.util.LoadingDialog;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 注册
 */
public class RegisterActivity extends Activity {
    /**
     * Set in onCreate so the anonymous Retrofit callbacks can pass the activity as the Context for
     * Toast and LoadingDialog.
     */
    private RegisterActivity mthis;
    /**
     * Filled only by the next button's click from the text fields; Register() rejects an empty
     * value in either before sending anything.
     */
    private String cal = "";//手机号码
    private String smscode = "";//验证码
    /**
     * Replaced on each code request: onTick shows the seconds left and onFinish restores the send
     * label. It is set to null after a failed request so the same timer is not finished a second
     * time.
     */
    private CountDownTimer mRegisterSMSCodeCountDownTimer = null;//注册验证码发送倒计时
    private CountDownTimer mloginSMSCodeCountDownTimer = null;
    /**
     * 发送验证码
     *
     * @param tel 输入的手机号码
     */
    private void VerificationCode(String tel) {
        // Every exit path of both callbacks dismisses the dialog, so it is shown once per request
        // and closed once.
        LoadingDialog.getInstance(this).show();
        // A Retrofit instance is built for each call against the base address in
        // HeaderInterceptor.mIpadress, using the shared OkHttp client from
        // ModelObservableInterface.
        final ModelObservableInterface retrofitServiceObserevable = new Retrofit.Builder()
                .baseUrl(HeaderInterceptor.mIpadress)
                .addConverterFactory(GsonConverterFactory.create())//通过Gson解析字符串
                .client(ModelObservableInterface.client)
                .build().create(ModelObservableInterface.class);
        // The parameters are turned into a string by Gson.toJson before sending; the body is built from
        // that string, not from the raw map.
        Gson enc = new Gson();
        HashMap<String, Object> params = new HashMap<>();
        params.put("tel", tel);
        String strEntity = enc.toJson(params);
        // enqueue runs the request off the main thread and delivers onFailure or onResponse on the
        // main thread, so the callbacks can update views and show Toasts directly.
        retrofitServiceObserevable.getVerificationCode(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), strEntity))
                .enqueue(new Callback<ModelObservableInterface.BaseBean>() {
                    @Override
                    public void onFailure(Call<ModelObservableInterface.BaseBean> call, Throwable t) {
                        // Reached when no response is obtained, for example on a network error or
                        // timeout, so the message reports a timeout.
                        Toast.makeText(mthis, "获取验证码超时", Toast.LENGTH_LONG).show();
                        Log.e("httperror", "" + t.getStackTrace().toString());
                        if (mloginSMSCodeCountDownTimer != null) {
                            // The timer is cancelled before onFinish resets the text, so no
                            // later tick overwrites the label.
                            mloginSMSCodeCountDownTimer.cancel();
                            mloginSMSCodeCountDownTimer.onFinish();
                            mloginSMSCodeCountDownTimer = null;
                        }
                        if (mRegisterSMSCodeCountDownTimer != null) {
                            mRegisterSMSCodeCountDownTimer.cancel();
                            mRegisterSMSCodeCountDownTimer.onFinish();
                            mRegisterSMSCodeCountDownTimer = null;
                        }
                        LoadingDialog.getInstance(mthis).dismiss();
                    }

                    @Override
                    public void onResponse(Call<ModelObservableInterface.BaseBean> call, Response<ModelObservableInterface.BaseBean> response) {
                        ModelObservableInterface.BaseBean headBean = response.body();
                        // body() is null for an HTTP status outside 200-299 or an empty body; the
                        // countdown is stopped so the user can ask for a new code at once.
                        if (headBean == null) {
                            Toast.makeText(mthis, "获取验证码失败", Toast.LENGTH_LONG).show();
                            if (mloginSMSCodeCountDownTimer != null) {
                                mloginSMSCodeCountDownTimer.cancel();
                                mloginSMSCodeCountDownTimer.onFinish();
                                mloginSMSCodeCountDownTimer = null;
                            }
                            if (mRegisterSMSCodeCountDownTimer != null) {
                                mRegisterSMSCodeCountDownTimer.cancel();
                                mRegisterSMSCodeCountDownTimer.onFinish();
                                mRegisterSMSCodeCountDownTimer = null;
                            }
                        } else if (HeaderInterceptor.IsErrorCode(headBean.getErrorCode(), headBean.getErrorMsg())) {
                            if (headBean.getErrorCode() == 200) {
                                // On success the cookie from the response is kept in the static
                                // HeaderInterceptor.cookie so it outlives this screen, and the
                                // countdown keeps running until its 60 seconds end.
                                HeaderInterceptor.cookie = response.headers().get("set-cookie");//获取待存储的cookie
                                Log.e("NetWork=>headers", "set-cookie received");
                            } else {
                                // Any other server code counts as a failure and gets the same
                                // timer reset as a null body.
                                Toast.makeText(mthis, "获取验证码失败", Toast.LENGTH_LONG).show();
                                if (mloginSMSCodeCountDownTimer != null) {
                                    mloginSMSCodeCountDownTimer.cancel();
                                    mloginSMSCodeCountDownTimer.onFinish();
                                    mloginSMSCodeCountDownTimer = null;
                                }
                                if (mRegisterSMSCodeCountDownTimer != null) {
                                    mRegisterSMSCodeCountDownTimer.cancel();
                                    mRegisterSMSCodeCountDownTimer.onFinish();
                                    mRegisterSMSCodeCountDownTimer = null;
                                }
                            }
                        }
                        LoadingDialog.getInstance(mthis).dismiss();
                    }
                });

    }

    /**
     * 判断是否为合法手机号
     */
    public static boolean isTelNumber(String tel) {
        // Null or empty input is rejected before the pattern is compiled.
        if (tel == null || "".equals(tel)) {
            return false;
        } else {
            // Eleven digits in total: a three-digit prefix from the listed ranges plus 8 more,
            // e.g. "13912345678" matches. The 15x class excludes 4 and the comma.
            String regex = "^((19[0-9])|(17[0-9])|(13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$";
            // The pattern is compiled on every call. Because of ^ and $, find() must match the
            // whole string, so "139123456789" (12 digits) returns false.
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(tel);
            return m.find();
        }
    }
    /**
     * 注册
     */
    public void Register() {
        // Empty input stops here without a request. The next-step button no longer calls this: it
        // hands the fields to OldPasswordRegisterActivity, where the user sets the password.
        if (cal.equals("")) {
            Toast.makeText(mthis, "手机号不允许为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (smscode.equals("")) {
            Toast.makeText(mthis, "验证码不能为空", Toast.LENGTH_LONG).show();
            return;
        }
        LoadingDialog.getInstance(mthis).show();
        final ModelObservableInterface retrofitServiceObserevable = new Retrofit.Builder()
                .baseUrl(HeaderInterceptor.mIpadress)
                .addConverterFactory(GsonConverterFactory.create())//通过Gson解析字符串
                .client(ModelObservableInterface.client)
                .build().create(ModelObservableInterface.class);
        Gson enc = new Gson();
        HashMap<String, Object> params = new HashMap<>();
        params.put("tel", cal);
        params.put("stu_pass", "123456");
        params.put("project_id", HeaderInterceptor.project_id);
        params.put("sms_code",smscode);
        String strEntity = enc.toJson(params);
        retrofitServiceObserevable.tiku_tellRegister(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), strEntity))
                .enqueue(new Callback<ModelObservableInterface.BaseBean>() {
                    @Override
                    public void onFailure(Call<ModelObservableInterface.BaseBean> call, Throwable t) {
                        Toast.makeText(mthis, "注册超时", Toast.LENGTH_LONG).show();
                        LoadingDialog.getInstance(mthis).dismiss();
                    }

                    @Override
                    public void onResponse(Call<ModelObservableInterface.BaseBean> call, Response<ModelObservableInterface.BaseBean> response) {
                        ModelObservableInterface.BaseBean headBean = response.body();
                        if (headBean == null) {
                            Toast.makeText(mthis, "注册失败", Toast.LENGTH_LONG).show();
                        } else if (HeaderInterceptor.IsErrorCode(headBean.getErrorCode(), headBean.getErrorMsg())) {
                            // Server codes map to messages: 200 closes the screen, 201 reports the
                            // number as already registered, 205 reports a wrong SMS code, and 203
                            // or any other code reports a general failure.
                            switch (headBean.getErrorCode()){
                                case 200:
                                    // The success case dismisses the dialog itself because the
                                    // return skips the dismiss after the switch.
                                    finish();
                                    LoadingDialog.getInstance(mthis).dismiss();
                                    return;
                                case 201:
                                    Toast.makeText(mthis, "该手机号已存在", Toast.LENGTH_LONG).show();
                                    break;
                                case 203:
                                    Toast.makeText(mthis, "注册失败", Toast.LENGTH_LONG).show();
                                    break;
                                case 205:
                                    Toast.makeText(mthis, "手机号验证码错误", Toast.LENGTH_LONG).show();
                                    break;
                                default:
                                    Toast.makeText(mthis, "注册失败", Toast.LENGTH_LONG).show();
                                    break;
                            }
                        }
                        LoadingDialog.getInstance(mthis).dismiss();
                    }
                });
    }
    /**
     * 页面上注册按钮发送验证码
     */
    public void RegisterSMSCodeGet()
    {
        // The number is read from the field at click time, not from cal, which only the next
        // button fills.
        EditText register_phone = findViewById(R.id.register_phone);
        final String tel = register_phone.getText().toString();
        if(!isTelNumber(tel))
        {
            Toast.makeText(this, "手机号码格式不正确，请检查后重试！", Toast.LENGTH_LONG).show();
            return;
        }
        final TextView register_send = findViewById(R.id.register_send);

        // Any earlier countdown is cancelled first so two timers never write to the same label.
        if(mRegisterSMSCodeCountDownTimer != null)
        {
            mRegisterSMSCodeCountDownTimer.cancel();
            mRegisterSMSCodeCountDownTimer = null;
        }
        // 60,000 ms in total with a tick every 1,000 ms. Integer division shows whole seconds, so
        // 45,500 ms left reads "45s后重发".
        mRegisterSMSCodeCountDownTimer = new CountDownTimer(1000*60, 1000) {
            public void onFinish() {
                register_send.setText("获取验证码");
            }

            public void onTick(long millisUntilFinished) {
                register_send.setText(""+millisUntilFinished / 1000+"s后重发");
            }
        }.start();
        // The timer starts before the request is sent, so the label counts down while the reply is
        // awaited; the failure paths in VerificationCode stop it.
        VerificationCode(tel);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mthis = this;
        // Opens LoginActivity without finishing this screen, so Back returns here.
        TextView login = findViewById(R.id.register_deng);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });
        TextView register_send =  findViewById(R.id.register_send);
        register_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RegisterSMSCodeGet();
            }
        });
        //下一步
        final Button register_next = findViewById(R.id.register_next);

        register_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are read at click time with no validation here; empty or malformed values
                // are passed on unchanged.
                EditText register_phone = findViewById(R.id.register_phone);
                EditText register_code=findViewById(R.id.register_code);
                cal = register_phone.getText().toString();
                smscode=register_code.getText().toString();
                // The password is chosen on the next step, which registers with it.
                Intent intent = new Intent(RegisterActivity.this, OldPasswordRegisterActivity.class);
                intent.putExtra("cal", cal);
                intent.putExtra("smscode", smscode);
                startActivity(intent);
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
