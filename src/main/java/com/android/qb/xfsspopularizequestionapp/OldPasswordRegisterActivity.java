/*
 * Completes registration of a phone number. The number and SMS code come from the intent extras
 * cal and smscode, and the user supplies a password twice. onCreate reads the extras and wires the
 * back and register buttons. Register validates the input, shows the shared loading dialog and
 * posts tel, stu_pass, project_id and sms_code to the reg endpoint. Its asynchronous callback
 * opens LoginActivity on code 200, or shows a toast for the server code or transport failure.
 * Every path dismisses the dialog that Register showed.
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

public class OldPasswordRegisterActivity extends Activity {
    private String cal = "";
    /**
     * Used as the Context for toasts and LoadingDialog.getInstance from inside the anonymous
     * listeners and callback.
     */
    private OldPasswordRegisterActivity mthis;
    /**
     * Overwritten in onCreate by the smscode extra. Register requires it to be non-empty before
     * sending.
     */
    private String smscode = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mthis = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_password_register);
        Intent intent = getIntent();
        cal = intent.getStringExtra("cal");
        smscode = intent.getStringExtra("smscode");
        ImageView BackImage = findViewById(R.id.login_fh_Image);
        BackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Button btn = findViewById(R.id.register_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Register();
            }
        });
    }

    /**
     * The first failed check shows a toast and returns before the dialog or request. The order is:
     * missing views, empty phone number, empty SMS code, passwords that differ, then length under
     * 6. For example, "pass1" entered twice reaches the length check and fails at 5, while
     * "pass12" is sent.
     */
    public void Register() {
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
        if (smscode.equals("")) {
            Toast.makeText(mthis, "验证码不能为空", Toast.LENGTH_LONG).show();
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
        // The dialog is shown only once validation has passed, so the early returns never leave it
        // visible. Each callback path below dismisses it.
        LoadingDialog.getInstance(mthis).show();

        //注册
        ModelObservableInterface api = new Retrofit.Builder()
                .baseUrl(HeaderInterceptor.mIpadress)
                .addConverterFactory(GsonConverterFactory.create())
                .client(ModelObservableInterface.client)
                .build().create(ModelObservableInterface.class);


        // Gson is created after the Retrofit instance built above, and that instance reuses the
        // shared client so HeaderInterceptor sees this request.
        Gson gson = new Gson();

        // The keys are the JSON field names sent to the reg endpoint. project_id comes from
        // HeaderInterceptor and is not entered by the user.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("tel", cal);
        map.put("stu_pass", pwd);
        map.put("project_id", HeaderInterceptor.project_id);
        map.put("sms_code", smscode);

        String json = gson.toJson(map);


        // The JSON string becomes the raw request body. Its media type matches the endpoint's
        // Content-type header.
        api.tiku_tellRegister(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"),json))
                .enqueue(new Callback<ModelObservableInterface.BaseBean>() {
                    // Retrofit on Android calls back on the main thread, which is what allows the
                    // toasts and startActivity calls below.
                    @Override
                    public void onResponse(Call<ModelObservableInterface.BaseBean> call, Response<ModelObservableInterface.BaseBean> response) {
                        // A null body results from a non-2xx HTTP status and is reported as a
                        // registration failure.
                        ModelObservableInterface.BaseBean baseBean = response.body();
                        if (baseBean != null) {
                            // Codes are switched on only when HeaderInterceptor.IsErrorCode
                            // returns true. A false result skips the toasts and just dismisses the
                            // dialog at the end.
                            if (HeaderInterceptor.IsErrorCode(baseBean.getErrorCode(), baseBean.getErrorMsg())) {
                                switch (baseBean.getErrorCode()) {
                                    // On success the login screen opens, while this activity
                                    // remains in the back stack. The dialog is dismissed before
                                    // the return because the return bypasses the dismiss after the
                                    // if.
                                    case 200: {
                                        Intent intent = new Intent(OldPasswordRegisterActivity.this, LoginActivity.class);
                                        startActivity(intent);
                                        LoadingDialog.getInstance(mthis).dismiss();
                                        return;
                                    }
                                    // 201 and 205 get their own messages: phone number already
                                    // registered, and wrong SMS code.
                                    case 201:
                                        Toast.makeText(OldPasswordRegisterActivity.this, "该手机号已存在", Toast.LENGTH_LONG).show();
                                        break;
                                    case 205:
                                        Toast.makeText(OldPasswordRegisterActivity.this, "手机号验证码错误", Toast.LENGTH_LONG).show();
                                        break;
                                    // 203 falls through to default, so it and any unlisted code
                                    // show the generic registration failure toast.
                                    case 203:
                                    default:
                                        Toast.makeText(OldPasswordRegisterActivity.this, "注册失败", Toast.LENGTH_LONG).show();
                                        break;
                                }
                            }
                        } else {
                            Toast.makeText(OldPasswordRegisterActivity.this, "注册失败", Toast.LENGTH_LONG).show();
                        }
                        LoadingDialog.getInstance(mthis).dismiss();
                    }

                    @Override
                    public void onFailure(Call<ModelObservableInterface.BaseBean> call, Throwable t) {
                        Toast.makeText(OldPasswordRegisterActivity.this,"注册超时",Toast.LENGTH_LONG).show();
                        LoadingDialog.getInstance(mthis).dismiss();
                    }
                });

    }
}
