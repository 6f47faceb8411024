/*
 * Signs a user in by phone number and password. LogIn checks the password length, shows the
 * loading dialog, and posts the number, an MD5 hex of the password and
 * HeaderInterceptor.project_id as JSON through a Retrofit client built on
 * HeaderInterceptor.mIpadress. On a usable reply it passes the token and student id to
 * LogInSuccess, which stores them in static HeaderInterceptor fields and in the token_table row
 * with token_id=1, and then the activity finishes. onCreate wires the login button, which rejects
 * empty fields before calling LogIn, plus three buttons that open other screens and one that
 * closes this one.
 */
package com.android.qb.xfsspopularizequestionapp;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;

import com.android.qb.xfsspopularizequestionapp.util.LoadingDialog;
import com.android.qb.xfsspopularizequestionapp.util.ModelSearchRecordSQLiteOpenHelper;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LoginActivity extends Activity {

    /**
     * Set to this in onCreate; the anonymous callbacks use it as the Context for toasts and the
     * loading dialog.
     */
    private LoginActivity mthis;

    private MainActivity mainActivity;


    public String mToken = "";

    private Map<String, String> mIpType = new HashMap<>();

    public String mStuId = "";

    /**
     * Returns the lowercase 32-character hex form of the MD5 digest of the string's
     * default-charset bytes, or an empty string if MD5 is unavailable.
     */
    public static String getMd5Value(String sSecret) {
        try {
            MessageDigest bmd5 = MessageDigest.getInstance("MD5");
            bmd5.update(sSecret.getBytes());
            int i;
            StringBuffer buf = new StringBuffer();
            byte[] b = bmd5.digest();
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                // Java bytes are signed, so 256 is added to negatives, and values under 16 get a
                // leading zero to keep two digits per byte: byte -1 becomes 255 and then "ff", and
                // byte 10 becomes "0a".
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            return buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Keeps the login in this object, in the static fields HeaderInterceptor reads, and in the
     * database; the update touches only the row with token_id=1, so it changes nothing if no such
     * row exists.
     */
    public void LogInSuccess(String mToken, String mStuId) {
        this.mToken = mToken;
        this.mStuId = mStuId;
        HeaderInterceptor.stuId = mStuId;
        HeaderInterceptor.permissioncode = mToken;
        ContentValues values = new ContentValues();
        values.put("token", mToken);
        values.put("ipadress", HeaderInterceptor.mIpadress);
        values.put("stu_id", mStuId);
        ModelSearchRecordSQLiteOpenHelper.getWritableDatabase(getApplicationContext()).update("token_table", values, "token_id=1", null);
    }

    public void LogIn(String mName, String mPass) {
        // A short password is rejected here, before the dialog is shown or any request is made.
        if (mPass.length() < 6){
            Toast.makeText(mthis, "密码不能少于6位", Toast.LENGTH_LONG).show();
            return;
        }
        LoadingDialog.getInstance(mthis).show();
        // A new Retrofit instance is built for every attempt, so a changed
        // HeaderInterceptor.mIpadress applies to the next login.
        ModelObservableInterface repo = new Retrofit.Builder()
                .baseUrl(HeaderInterceptor.mIpadress)
                .addConverterFactory(GsonConverterFactory.create())
                .client(ModelObservableInterface.client)
                .build()
                .create(ModelObservableInterface.class);

        Gson gson = new Gson();
        Map<String, Object> in = new HashMap<String, Object>();

        in.put("tel", mName);
        // The password is sent only as the hex string from getMd5Value.
        in.put("stu_pass", getMd5Value(mPass));
        in.put("project_id", HeaderInterceptor.project_id);
        String json = gson.toJson(in);
        repo.tiku_Login(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json)).enqueue(new Callback<ModelObservableInterface.BaseBean>() {
            @Override
            public void onFailure(Call<ModelObservableInterface.BaseBean> call, Throwable t) {
                // Every onFailure, whatever its cause, shows the same timeout message.
                Toast.makeText(mthis, "登录超时", Toast.LENGTH_LONG).show();
                LoadingDialog.getInstance(mthis).dismiss();
            }

@Override
public void onResponse(Call<ModelObservableInterface.BaseBean> call, Response<ModelObservableInterface.BaseBean> response) {
            ModelObservableInterface.BaseBean baseBeanResponse = response.body();
            // Retrofit gives a null body for non-2xx statuses, so those replies end here as a
            // failure.
            if (baseBeanResponse == null) {
                Toast.makeText(mthis, "登录失败", Toast.LENGTH_LONG).show();
                LoadingDialog.getInstance(mthis).dismiss();
                return;
            }
            // HeaderInterceptor.IsErrorCode decides first; when it returns false, the dialog is
            // closed with no message from this method.
            boolean isSucc = HeaderInterceptor.IsErrorCode(baseBeanResponse.getErrorCode(), baseBeanResponse.getErrorMsg());
            if (!isSucc) {
                LoadingDialog.getInstance(mthis).dismiss();
                return;
            }
            // Codes 205 and 208 both show the wrong-password message; 207 shows the server's
            // message, or the generic failure text when that message is null.
            if (baseBeanResponse.getErrorCode() == 205) {
                Toast.makeText(mthis, "密码错误", Toast.LENGTH_LONG).show();
                LoadingDialog.getInstance(mthis).dismiss();
                return;
            }else if (baseBeanResponse.getErrorCode() == 207){
                if (baseBeanResponse.getErrorMsg() == null) {
                    Toast.makeText(mthis, "登录失败", Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(mthis, baseBeanResponse.getErrorMsg(), Toast.LENGTH_LONG).show();
                }
                LoadingDialog.getInstance(mthis).dismiss();
                return;
            }else if (baseBeanResponse.getErrorCode() == 208){
                Toast.makeText(mthis, "密码错误", Toast.LENGTH_LONG).show();
                LoadingDialog.getInstance(mthis).dismiss();
                return;
            }
            Map<String, Object> hMap = baseBeanResponse.getData();
            if (hMap == null || hMap.get("stu_id") == null) {
                Toast.makeText(mthis, "登录失败", Toast.LENGTH_LONG).show();
                LoadingDialog.getInstance(mthis).dismiss();
                return;
            }
            // String.valueOf turns a missing token into the text "null" rather than null; stu_id
            // is non-null here because of the check above, but an empty value still fails.
            String token = String.valueOf(hMap.get("token"));
            String stu_id = String.valueOf(hMap.get("stu_id"));
            if (stu_id.equals("")) {
                Toast.makeText(mthis, "登录失败", Toast.LENGTH_LONG).show();
            }else{
                // The login is stored before finish(), and the dialog below is dismissed on both
                // the failure and success branches.
                mthis.LogInSuccess(token, stu_id);
                Toast.makeText(mthis, "登录成功", Toast.LENGTH_LONG).show();
                finish();
            }
            LoadingDialog.getInstance(mthis).dismiss();
        }
        });
    }

@Override
protected void onCreate(Bundle savedInstanceState) {
    // Assigned before anything else, so every listener and callback below sees a non-null mthis.
    mthis = this;
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login);

    findViewById(R.id.login_forget).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent mIntent = new Intent(LoginActivity.this, ForgetActivity.class);
            startActivity(mIntent);
        }
    });
    findViewById(R.id.login_verification).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent mIntent = new Intent(LoginActivity.this, VerificationActivity.class);
            startActivity(mIntent);
        }
    });
    findViewById(R.id.login_zhuce).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent mIntent = new Intent(LoginActivity.this, RegisterActivity.class);
            startActivity(mIntent);
        }
    });

    findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            EditText mName = findViewById(R.id.login_edit_number);
            EditText mPass = findViewById(R.id.login_edit_password);

            String strName = mName.getText().toString();
            String strPass = mPass.getText().toString();

            // Only emptiness is checked here; the length rule lives in LogIn.
            if(strName.equals("")){
                Toast.makeText(mthis, "账户不允许为空", Toast.LENGTH_SHORT).show();
                return;
            }
            if(strPass.equals("")){
                Toast.makeText(mthis, "密码不允许为空", Toast.LENGTH_SHORT).show();
                return;
            }

            LogIn(strName, strPass);

        }
    });

    findViewById(R.id.login_fh_Image).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    });
}

}
