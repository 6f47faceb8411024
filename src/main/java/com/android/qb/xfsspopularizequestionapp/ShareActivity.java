/*
 * Shows the share screen and, on opening, posts {"project_id": id} to the Android-version
 * endpoint. When the first record of a code-200 response has a path, that path becomes the share
 * button's hint, and a click copies it to the clipboard and shows a toast. A failure, an empty
 * list or a missing path leaves the button without a click listener. The loading dialog is
 * dismissed in every case.
 */
package com.android.qb.xfsspopularizequestionapp;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;

import com.android.qb.xfsspopularizequestionapp.util.LoadingDialog;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 分享
 */
public class ShareActivity extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        ImageView checknewversion_go = findViewById(R.id.checknewversion_go);
        // The back icon only closes the screen; the version request already enqueued in onCreate
        // is not cancelled.
        checknewversion_go.setOnClickListener(v -> finish());
        getAndroidVersion(this);
    }
    private void getAndroidVersion(Context context) {
        LoadingDialog.getInstance(context).show();
        final ModelObservableInterface retrofitServiceObserevable = new Retrofit.Builder()
                .baseUrl(HeaderInterceptor.mIpadress)
                .addConverterFactory(GsonConverterFactory.create())//通过Gson解析字符串
                .client(ModelObservableInterface.client)
                .build().create(ModelObservableInterface.class);
        Gson enc = new Gson();
        HashMap<String, Object> params = new HashMap<>();
        // Integer.valueOf makes Gson write the id as a JSON number, for example {"project_id":12},
        // rather than as a quoted string.
        params.put("project_id", Integer.valueOf(HeaderInterceptor.project_id));
        String strEntity = enc.toJson(params);
        // The reply is parsed into MainActivity's VersionNoBean, so this screen depends on that
        // type's shape.
        retrofitServiceObserevable.queryAndroidVersion(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), strEntity))
                .enqueue(new Callback<MainActivity.VersionNoBean>() {
                    @Override
                    public void onFailure(Call<MainActivity.VersionNoBean> call, Throwable t) {
                        LoadingDialog.getInstance(context).dismiss();
                    }
                    @Override
                    public void onResponse(Call<MainActivity.VersionNoBean> call, Response<MainActivity.VersionNoBean> response) {
                        if (response.body() != null) {
                            // Only a 200 code with a non-empty data list is used, and only the
                            // list's first element.
                            if (response.body().getCode() == 200) {
                                List<MainActivity.VersionNoBean.VersionNoDataBean> data = response.body().getData();
                                if (data != null && data.size() != 0) {
                                    if (data.get(0).getPath() != null) {
                                        final String apkPath = data.get(0).getPath();
                                        Button ver_login_button = findViewById(R.id.ver_login_button);
                                        // Shown as a hint, the path is visible only while the
                                        // button has no text of its own.
                                        ver_login_button.setHint(apkPath);
                                        // The lambda captures apkPath, so every click copies the
                                        // same value fetched when the screen opened.
                                        ver_login_button.setOnClickListener(v -> {
                                            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                            clipboard.setText(apkPath);
                                            Toast.makeText(context, "复制成功，可以发给朋友们了。", Toast.LENGTH_LONG).show();
                                        });
                                    }
                                }
                            }
                        }
                        // Placed outside the checks so every response, valid or not, closes the
                        // dialog.
                        LoadingDialog.getInstance(context).dismiss();
                    }
                });
    }

}
