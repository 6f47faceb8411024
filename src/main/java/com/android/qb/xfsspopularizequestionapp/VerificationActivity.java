/*
 * Signs a user in with a phone number and an SMS code, and links to RegisterActivity. Tapping the
 * code label checks the number, starts a 60-second countdown on that label and posts the number to
 * the code endpoint. A failed or refused request stops the countdown and restores the label.
 * Tapping the login button posts the number, the code and the project id. A reply carrying a
 * stu_id stores the token and stu_id in HeaderInterceptor's static fields and in the local
 * token_table, then closes the screen. Both requests show the shared LoadingDialog, and each
 * callback branch dismisses it.
 */
package com.android.qb.xfsspopularizequestionapp;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import net.sqlcipher.database.SQLiteDatabase;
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
import com.android.qb.xfsspopularizequestionapp.util.ModelSearchRecordSQLiteOpenHelper;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

//验证码登录
public class VerificationActivity extends Activity {
    /**
     * Set in onCreate before anything else. Inside the anonymous Retrofit callbacks `this` is the
     * callback, so they use this field as the Context for toasts and the dialog.
     */
    private VerificationActivity mthis;

    /**
     * Countdown shown on the code label after a code request. RegisterSMSCodeGet creates it.
     * VerificationCode's failure branches cancel and null it, and onDestroy cancels it.
     */
    private CountDownTimer mRegisterSMSCodeCountDownTimer = null;
    private CountDownTimer mloginSMSCodeCountDownTimer = null;

    //验证码获取
    private void VerificationCode(String tel) {
        LoadingDialog.getInstance(this).show();
        // A new Retrofit service is built on every call from the current
        // HeaderInterceptor.mIpadress, so a changed server address applies to the next request.
        // The shared ModelObservableInterface.client carries the request.
        ModelObservableInterface httpService = new Retrofit.Builder().baseUrl(HeaderInterceptor.mIpadress).addConverterFactory(GsonConverterFactory.create()).client(ModelObservableInterface.client).build().create(ModelObservableInterface.class);
        Gson jsonEncoder = new Gson();
        Map<String, String> map = new HashMap<String, String>();
        map.put("tel", tel);
        // Gson turns the one-entry map into a JSON object, e.g. {"tel":"13812345678"}, which is
        // sent as a UTF-8 JSON body.
        String body = jsonEncoder.toJson(map);
        Call<ModelObservableInterface.BaseBean> call = httpService.getVerificationCode(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), body));
        // enqueue sends the request off the main thread. On Android, Retrofit delivers onFailure
        // and onResponse back on the main thread, so they can touch toasts and views directly.
        call.enqueue(new Callback<ModelObservableInterface.BaseBean>() {
                         // Runs on network errors or timeouts, not on HTTP error statuses. The
                         // user sees a timeout message, and the countdown is stopped so a new code
                         // can be requested at once.
                         @Override
                         public void onFailure(Call<ModelObservableInterface.BaseBean> call, Throwable t) {
                             Toast.makeText(mthis, "获取验证码超时", Toast.LENGTH_LONG).show();
                             Log.e("httperror", "" + t.getStackTrace().toString());
                             // The timer is cancelled and onFinish puts the label back to "获取验证码";
                             // the field is then nulled so the next request starts from a clean state.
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
                             LoadingDialog.getInstance(mthis).dismiss(); //关闭进度提示
                         }

                         @Override
                         public void onResponse(Call<ModelObservableInterface.BaseBean> call, Response<ModelObservableInterface.BaseBean> response) {
                             // body() is null when the HTTP status is not 2xx or the reply could
                             // not be converted. That case is handled like a refused request.
                             ModelObservableInterface.BaseBean loginBaseBean = response.body();
                             if (loginBaseBean == null) {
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
                             } else {
                                 // The error code is examined only when IsErrorCode returns true.
                                 // When it returns false, no toast is shown, the timers are left
                                 // alone, and the dialog is still dismissed below.
                                 if (HeaderInterceptor.IsErrorCode(loginBaseBean.getErrorCode(), loginBaseBean.getErrorMsg())) {
                                     int errorcode = loginBaseBean.getErrorCode();
                                     if (errorcode == 200) {
                                         // On code 200 the session cookie is kept in
                                         // HeaderInterceptor.cookie. OkHttp's headers().get
                                         // matches the name case-insensitively and returns the
                                         // last Set-Cookie value, or null if none was sent. The
                                         // countdown keeps running, so the user must wait before
                                         // asking again.
                                         HeaderInterceptor.cookie = response.headers().get("set-cookie");
                                         Log.e("NetWork=>headers", "set-cookie received");
                                     } else {
                                         // Any other code means the code was not sent, so the
                                         // timers are cleared the same way as on failure.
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
                             }
                             // Reached after every branch of onResponse, so the dialog closes
                             // whatever the reply was.
                             LoadingDialog.getInstance(mthis).dismiss(); //关闭进度提示
                         }
                     }
        );
    }


    //验证手机号
    public static boolean isTelNumber(String telNumber) {
        // Null and empty input are rejected before any regex work.
        if ((telNumber == null) || ("".equals(telNumber))) {
            return false;
        }
        // Eleven digits in all: a three-digit prefix, then exactly eight digits. For example,
        // "13812345678" matches. After 15, any digit except 4 is allowed; after 18, any digit.
        // The pattern is anchored, so find() acts as a full match.
        String regex = "^((19[0-9])|(17[0-9])|(13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(telNumber);
        return m.find();
    }

    // 验证码登录接口
    public void CodeLogIn(String phone, String smscode) {
        // Sends one JSON object with the keys tel, sms_code and project_id. The key order follows
        // the HashMap and is not fixed.
        LoadingDialog.getInstance(mthis).show();
        ModelObservableInterface httpService = new Retrofit.Builder().baseUrl(HeaderInterceptor.mIpadress).addConverterFactory(GsonConverterFactory.create()).client(ModelObservableInterface.client).build().create(ModelObservableInterface.class);
        Gson jsonEncoder = new Gson();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("tel", phone);
        map.put("sms_code", smscode);
        map.put("project_id", HeaderInterceptor.project_id);
        String body = jsonEncoder.toJson(map);
        Call<ModelObservableInterface.BaseBean> call = httpService.tiku_codelogin(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), body));
        call.enqueue(new Callback<ModelObservableInterface.BaseBean>() {
                         // A network failure or timeout only shows a toast. Nothing is stored and
                         // the screen stays open for another try.
                         @Override
                         public void onFailure(Call<ModelObservableInterface.BaseBean> call, Throwable t) {
                             Toast.makeText(mthis, "登录超时", Toast.LENGTH_LONG).show();
                             LoadingDialog.getInstance(mthis).dismiss();
                         }

                         @Override
                         public void onResponse(Call<ModelObservableInterface.BaseBean> call, Response<ModelObservableInterface.BaseBean> response) {
                             ModelObservableInterface.BaseBean loginBaseBean = response.body();
                             Toast mToast = null;
                             if (loginBaseBean != null) {
                                 // Codes 205 and 208 both show the wrong-password toast. Code 207
                                 // shows the server's msg, or a fallback when msg is null. Any
                                 // other code counts as success only if data holds a non-null
                                 // stu_id.
                                 if (HeaderInterceptor.IsErrorCode(loginBaseBean.getErrorCode(), loginBaseBean.getErrorMsg())) {
                                     int errorcode = loginBaseBean.getErrorCode();
                                     if (errorcode == 205) {
                                         mToast = Toast.makeText(mthis, "密码错误", Toast.LENGTH_LONG);
                                         mToast.show();
                                     } else if (errorcode == 207) {
                                         if (loginBaseBean.getMsg() == null) {
                                             mToast = Toast.makeText(mthis,"登录失败", Toast.LENGTH_LONG);
                                         }else {
                                             mToast = Toast.makeText(mthis, loginBaseBean.getMsg(), Toast.LENGTH_LONG);
                                         }
                                         mToast.show();
                                     } else if (errorcode == 208) {
                                         mToast = Toast.makeText(mthis, "密码错误", Toast.LENGTH_LONG);
                                         mToast.show();
                                     } else {
                                         // A missing data object and a missing stu_id key both end
                                         // as a failed login.
                                         if ((loginBaseBean.getData() == null) || (loginBaseBean.getData().get("stu_id") == null)) {
                                             mToast = Toast.makeText(mthis, "登录失败", Toast.LENGTH_LONG);
                                             mToast.show();
                                         } else {
                                             // String.valueOf turns the map values into text.
                                             // stu_id is already known to be non-null, so the only
                                             // remaining rejection is an empty string.
                                             String token = String.valueOf(loginBaseBean.getData().get("token"));
                                             String stu_id = String.valueOf(loginBaseBean.getData().get("stu_id"));
                                             if (!stu_id.equals("")) {
                                                 // LogInSuccess runs before finish(), so the token
                                                 // and stu_id are stored in memory and in the
                                                 // database before the screen closes.
                                                 mthis.LogInSuccess(token, stu_id);
                                                 mToast = Toast.makeText(mthis, "登录成功", Toast.LENGTH_LONG);
                                                 mToast.show();
                                                 finish();
                                             } else {
                                                 mToast = Toast.makeText(mthis, "登录失败", Toast.LENGTH_LONG);
                                                 mToast.show();
                                             }
                                         }
                                     }
                                 }
                             } else {
                                 mToast = Toast.makeText(mthis, "登录失败", Toast.LENGTH_LONG);
                                 mToast.show();
                             }
                             LoadingDialog.getInstance(mthis).dismiss();
                         }
                     }
        );

    }


    /**
     * Stores the login result in two places: HeaderInterceptor's static fields for the running
     * process, and row token_id=1 of token_table along with the current server address. update
     * only changes existing rows, so if no row has token_id 1 the database keeps nothing and only
     * the in-memory values hold.
     */
    public void LogInSuccess(String token, String stu_id) {
        HeaderInterceptor.stuId = stu_id;
        HeaderInterceptor.permissioncode = token;
        ContentValues cValue = new ContentValues();
        cValue.put("token", HeaderInterceptor.permissioncode);
        cValue.put("ipadress", HeaderInterceptor.mIpadress);
        cValue.put("stu_id", stu_id);
        SQLiteDatabase db = ModelSearchRecordSQLiteOpenHelper.getWritableDatabase(this.getApplicationContext());
        db.update("token_table", cValue, "token_id=1", null);
    }


    //    注册验证码获取
    public void RegisterSMSCodeGet() {
        // The number is checked with isTelNumber before any timer starts, so a malformed number
        // only shows a toast and sends nothing.
        EditText phone = this.findViewById(R.id.verifi_edit_number);
        String tel = phone.getText().toString();
        if (!isTelNumber(tel)) {
            Toast.makeText(this, "手机号码格式不正确，请检查后重试！", Toast.LENGTH_LONG).show();
        } else {
            final TextView verifi_code = this.findViewById(R.id.verifi_code);
            // Any earlier countdown is cancelled first, so two timers never write to the same
            // label.
            if (mRegisterSMSCodeCountDownTimer != null) {
                mRegisterSMSCodeCountDownTimer.cancel();
                mRegisterSMSCodeCountDownTimer = null;
            }
            // The countdown starts before the request is sent. Ticks come about once a second and
            // show whole seconds left by integer division, e.g. 30500 ms left shows "30s后重发".
            // onFinish restores the idle text.
            mRegisterSMSCodeCountDownTimer = new CountDownTimer(60000,1000){
                @Override
                public void onTick(long millisUntilFinished) {
                    verifi_code.setText(""+(millisUntilFinished/1000) + "s后重发");
                }
                @Override
                public void onFinish() {
                    verifi_code.setText("获取验证码");
                }
            }.start();
            VerificationCode(tel);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mthis is set before super.onCreate so every listener and callback made afterwards can
        // use it.
        mthis = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);

        //        登录
        Button verifi_btn = this.findViewById(R.id.verifi_btn);
        // Only empty fields are rejected here: the number is checked first, then the code, before
        // CodeLogIn sends both. The second field holds the SMS code, as its toast says.
        verifi_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText phone = mthis.findViewById(R.id.verifi_edit_number);
                EditText password = mthis.findViewById(R.id.verifi_edit_password);
                String tel = phone.getText().toString();
                String pas = password.getText().toString();
                if (tel.equals("")) {
                    Toast.makeText(mthis, "手机号不允许为空", Toast.LENGTH_SHORT).show();
                } else if (pas.equals("")) {
                    Toast.makeText(mthis, "验证码不允许为空", Toast.LENGTH_SHORT).show();
                } else {
                    CodeLogIn(tel, pas);
                }
            }
        });


//        验证码获取
        TextView verifi_code = this.findViewById(R.id.verifi_code);
        verifi_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterSMSCodeGet();
            }
        });

        ImageView Back = findViewById(R.id.login_fh_Image);
        Back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });



        TextView verifi_zhuce = findViewById(R.id.verifi_zhuce);
        // Opens RegisterActivity on top of this screen without closing it.
        verifi_zhuce.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VerificationActivity.this,RegisterActivity.class);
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
