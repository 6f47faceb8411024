/*
 * Sets a new password for a phone number, using the number and SMS code passed in as the intent
 * extras cal and smscode. onCreate stores those extras and wires the back and submit buttons.
 * Submitting runs ResetPassword, which validates the two password fields, shows the shared loading
 * dialog and posts tel, stu_pass, project_id and sms_code to the retrievePassword endpoint. The
 * asynchronous callback either opens LoginActivity on code 200 or shows a toast. On every path it
 * dismisses the loading dialog it opened.
 */
package com.android.qb.xfsspopularizequestionapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;

import com.android.qb.xfsspopularizequestionapp.util.LoadingDialog;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class OldPasswordActivity extends Activity {
    /**
     * Phone number and SMS code are replaced in onCreate by the intent extras and sent unchanged
     * in the reset request.
     */
    private String cal = "";
    private String smscode = "";
    /**
     * Used as the Context for toasts and LoadingDialog.getInstance, so the listeners and the
     * network callback can all refer to this activity.
     */
    private OldPasswordActivity mthis;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mthis = this;
        Intent intent = getIntent();
        cal = intent.getStringExtra("cal");
        smscode = intent.getStringExtra("smscode");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_password);

        ImageView BackImage = findViewById(R.id.login_fh_Image);
        BackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Button btn = findViewById(R.id.forget_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResetPassword();
            }
        });
    }

    /**
     * The checks run in a fixed order, and the first one that fails shows a toast and returns
     * before any network work: missing views, empty phone number, mismatched passwords, then
     * length. For example, "abc12" typed twice passes the match check but fails at length 5 < 6,
     * while "abc123" passes.
     */
    public void ResetPassword() {
        EditText textPsd = findViewById(R.id.register_input_password);
        EditText textAgainPsd = findViewById(R.id.register_again_input_password);
        if (textPsd == null || textAgainPsd == null) {
            Toast.makeText(mthis, "系统错误", Toast.LENGTH_LONG).show();
            return;
        }
        if (cal.equals("")) {
            Toast.makeText(mthis, "手机号不允许为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!textPsd.getText().toString().equals(textAgainPsd.getText().toString())){
            Toast.makeText(mthis,"两次输入的密码不一致",Toast.LENGTH_LONG).show();
            return;
        }
        String pwd = textPsd.getText().toString();
        if (pwd.length() < 6) {
            Toast.makeText(mthis,"密码不能少于6位",Toast.LENGTH_LONG).show();
            return;
        }
        // The dialog is shown only after validation passes, so none of the early returns above
        // leave it on screen. Each callback branch below dismisses it.
        LoadingDialog.getInstance(mthis).show();

        //修改密码
        ModelObservableInterface api = new Retrofit.Builder()
                .baseUrl(HeaderInterceptor.mIpadress)
                .addConverterFactory(GsonConverterFactory.create())
                .client(ModelObservableInterface.client)
                .build().create(ModelObservableInterface.class);


        // The Retrofit instance built just above is new on each submit, but it reuses
        // ModelObservableInterface.client, so the interceptor also applies to this call.
        Gson gson = new Gson();

        // The map keys become the JSON field names of the request. project_id is read from
        // HeaderInterceptor rather than entered on this screen.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("tel", cal);
        map.put("stu_pass", pwd);
        map.put("project_id", HeaderInterceptor.project_id);
        map.put("sms_code", smscode);

        String json = gson.toJson(map);


        // The JSON string is sent as-is as the request body. Its media type matches the endpoint's
        // Content-type header.
        api.tiku_wangjipassword(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"),json))
                .enqueue(new Callback<ModelObservableInterface.BaseBean>() {
                    // On Android, Retrofit delivers both callbacks on the main thread, so toasts
                    // and startActivity can be called directly here.
                    @Override
                    public void onResponse(Call<ModelObservableInterface.BaseBean> call, Response<ModelObservableInterface.BaseBean> response) {
                        // Retrofit returns a null body for non-2xx HTTP statuses, and that case
                        // gets the same failure toast as a rejected reset.
                        ModelObservableInterface.BaseBean baseBean = response.body();
                        if (baseBean != null) {
                            // The switch runs only when HeaderInterceptor.IsErrorCode accepts the
                            // code and message. Otherwise no toast is shown here, and only the
                            // dialog is dismissed below.
                            if (HeaderInterceptor.IsErrorCode(baseBean.getErrorCode(), baseBean.getErrorMsg())) {
                                switch (baseBean.getErrorCode()) {
                                    // On success the login screen opens. This activity is not
                                    // finished, so it stays in the back stack. The dialog is
                                    // dismissed here because the return skips the shared dismiss
                                    // at the end.
                                    case 200: {
                                        Intent intent = new Intent(OldPasswordActivity.this, LoginActivity.class);
                                        startActivity(intent);
                                        LoadingDialog.getInstance(mthis).dismiss();
                                        return;
                                    }
                                    case 201:
                                        Toast.makeText(OldPasswordActivity.this, "该手机号已存在", Toast.LENGTH_LONG).show();
                                        break;
                                    case 205:
                                        Toast.makeText(OldPasswordActivity.this, "手机号验证码错误", Toast.LENGTH_LONG).show();
                                        break;
                                    // Code 203 and any code not listed share the generic failure
                                    // toast.
                                    case 203:
                                    default:
                                        Toast.makeText(OldPasswordActivity.this, "修改失败", Toast.LENGTH_LONG).show();
                                        break;
                                }
                            }
                        } else {
                            Toast.makeText(OldPasswordActivity.this, "修改失败", Toast.LENGTH_LONG).show();
                        }
                        LoadingDialog.getInstance(mthis).dismiss();
                    }

                    @Override
                    public void onFailure(Call<ModelObservableInterface.BaseBean> call, Throwable t) {
                        Toast.makeText(OldPasswordActivity.this,"修改超时",Toast.LENGTH_LONG).show();
                        LoadingDialog.getInstance(mthis).dismiss();
                    }
                });

    }
}
