/*
 * Runs the main screen. On creation it tints the status bar, loads the saved login from the first
 * token_table row into its own fields and into HeaderInterceptor's static fields, or inserts an
 * empty row when the table has none. It then links the bottom navigation to the navigation host
 * and may show a blocking agreement dialog. Next it asks for notification and storage permissions
 * and starts two background requests to HeaderInterceptor.mIpadress, each carrying project_id: one
 * hands the newest version record to UpdateVersionController, the other writes this project's
 * reminders count into the token_id=1 row. Both requests show the loading dialog and dismiss it on
 * every outcome, and the nested bean classes are the Gson shapes of their replies.
 */
package com.android.qb.xfsspopularizequestionapp;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.navigation.Navigation;
import androidx.navigation.ui.NavigationUI;

import com.android.qb.xfsspopularizequestionapp.util.LoadingDialog;
import com.android.qb.xfsspopularizequestionapp.util.ModelSearchRecordSQLiteOpenHelper;
import com.android.qb.xfsspopularizequestionapp.util.ModelStatusBarUtil;
import com.android.qb.xfsspopularizequestionapp.util.UpdateVersionController;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MainActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Checked in getPermission and, if any is missing, requested there with request code 1.
     */
    private final String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};


    /**
     * Filled from token_table in onCreate; both stay empty when the table has no row.
     */
    public String mToken = "";
    public String mStuId = "";

    private MainActivity mainActivity;

    /**
     * Acts only on a reply with code 200 and a non-empty data list whose first entry has both
     * version and path; later entries are ignored, and any other reply or a failure just dismisses
     * the dialog.
     */
    private void getAndroidVersion(final Context context) {
        LoadingDialog.getInstance(mainActivity).show();
        ModelObservableInterface repo = new Retrofit.Builder()
                .baseUrl(HeaderInterceptor.mIpadress)
                .addConverterFactory(GsonConverterFactory.create())
                .client(ModelObservableInterface.client)
                .build()
                .create(ModelObservableInterface.class);
        Gson gson = new Gson();
        Map<String, Object> in = new HashMap<String, Object>();
        // project_id is boxed as an Integer, so Gson writes it as a JSON number rather than a
        // string.
        in.put("project_id", Integer.valueOf(HeaderInterceptor.project_id));
        String json = gson.toJson(in);
        repo.queryAndroidVersion(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json)).enqueue(new Callback<VersionNoBean>() {
            @Override
            public void onResponse(Call<VersionNoBean> call, Response<VersionNoBean> response) {
                if (response == null || response.body() == null) {
                    LoadingDialog.getInstance(context).dismiss();
                    return;
                }
                if (response.body().getCode() != 200) {
                    LoadingDialog.getInstance(context).dismiss();
                    return;
                }
                List<VersionNoBean.VersionNoDataBean> versionNoBean = response.body().getData();
                if (versionNoBean == null || versionNoBean.size() == 0 || versionNoBean.get(0).version == null || versionNoBean.get(0).path == null) {
                    LoadingDialog.getInstance(context).dismiss();
                    return;
                }
                // version is a Float, so 2.1f is passed on as the string "2.1".
                String versionServer = String.valueOf(versionNoBean.get(0).version);
                // No tf_super means the update is not forced.
                int tf_super = versionNoBean.get(0).tf_super == null ? 0 : versionNoBean.get(0).tf_super;
                String path = String.valueOf(versionNoBean.get(0).path);
                // Whether and how to update is left to UpdateVersionController, which receives
                // tf_super, the server version text and the download path.
                new UpdateVersionController(context).forceCheckUpdateInfo(tf_super, versionServer, path);
                LoadingDialog.getInstance(context).dismiss();
            }

            @Override
            public void onFailure(Call<VersionNoBean> call, Throwable t) {
                LoadingDialog.getInstance(context).dismiss();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //只需要将执行结果交由Easy Permission 处理就可以了
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    private void getPermission() {//申请运行权限
        // When notifications are off, a toast is shown and a settings screen is opened; the
        // storage check below runs either way.
        boolean mFlag = NotificationManagerCompat.from(this).areNotificationsEnabled();
        if (!mFlag) {//判断是否有通知权限
            Toast.makeText(this, "请打开系统通知功能", Toast.LENGTH_SHORT).show();
            Intent localIntent = new Intent();
            // Picks the settings screen by API level: 26 and up opens the app details page with a
            // package URI; 21 to 25 opens app notification settings with the package and uid as
            // extras; exactly 19 uses a "package:" URI; any other level, including 20, falls to
            // the last branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // android 8.0引导
                localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                localIntent.setData(Uri.fromParts("package", getPackageName(), null));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // android 5.0-7.0
                localIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                localIntent.putExtra("app_package", getPackageName());
                localIntent.putExtra("app_uid", getApplicationInfo().uid);
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                // android4.4
                localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                localIntent.setData(Uri.parse("package:" + getPackageName()));
            } else {
                // 其他
                localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Levels 9 and above reaching this branch (9 to 18, or 20) get the app details
                // page; 8 and below name the installed-app details component directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    localIntent.setData(uri);
                } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                    localIntent.setAction(Intent.ACTION_VIEW);
                    localIntent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
                    localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
                }
            }
            // Started whichever branch was taken, so the user is sent out of this screen whenever
            // notifications are off.
            startActivity(localIntent);
        }
        // hasPermissions is true only when every entry of permissions is granted; otherwise the
        // rationale is shown, and the results come back through onRequestPermissionsResult to the
        // two callbacks below.
        if (EasyPermissions.hasPermissions(this, permissions)) {
            //判断是否有权限
            Toast.makeText(this, "已经申请相关权限", Toast.LENGTH_SHORT).show();
        } else {
            //申请权限
            EasyPermissions.requestPermissions(this, "需要获取您的摄像头、音频录制、扩展卡读写使用权限", 1, permissions);
        }
    }


    //EasyPermission 回调
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Both callbacks ignore requestCode and perms and only show a toast.
        Toast.makeText(this, "相关权限获取成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Toast.makeText(this, "请同意相关权限，否则功能无法使用", Toast.LENGTH_SHORT).show();
    }

    public static void onClickLogout() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainActivity = this;
        ModelStatusBarUtil.setStatusBarColor(MainActivity.this, R.color.colorPrimary);

        setContentView(R.layout.activity_main);

        BottomNavigationView navView = findViewById(R.id.nav_view);

        // The helper is set up before any database is opened, and the writable database is opened
        // before the readable one that runs the query.
        ModelSearchRecordSQLiteOpenHelper.getInstance(getApplicationContext());
        ModelSearchRecordSQLiteOpenHelper.getWritableDatabase(getApplicationContext());
        SQLiteDatabase db = ModelSearchRecordSQLiteOpenHelper.getReadableDatabase(getApplicationContext());

        String sql = "select * from token_table ";
        Cursor cursor = db.rawQuery(sql, null);

        // Gives HeaderInterceptor this activity as its static context before the requests started
        // later in onCreate.
        HeaderInterceptor.context = this;
        if (cursor != null) {

            boolean isHasStudentInfo = false;
            // Only the first row is read; the loop breaks after it, and isHasStudentInfo records
            // whether any row existed.
            while (cursor.moveToNext()) {
                isHasStudentInfo = true;
                int tokenIndex = cursor.getColumnIndex("token");
                int stuIDIndex = cursor.getColumnIndex("stu_id");
                String token = cursor.getString(tokenIndex);
                String stuId = cursor.getString(stuIDIndex);
                mToken = token;
                mStuId = stuId;
                HeaderInterceptor.stuId = stuId;
                HeaderInterceptor.permissioncode = mToken;
                break;
            }
            cursor.close();

            // On a first run the table is empty, so a row with reminders 0 and an empty token is
            // inserted; LogInSuccess and getRemaindType later update the row with token_id=1.
            if (!isHasStudentInfo) {

                ContentValues values = new ContentValues();

                values.put("reminders", 0);
                values.put("token", "");
                ModelSearchRecordSQLiteOpenHelper.getWritableDatabase(getApplicationContext()).insert("token_table", null, values);
            }
        }


        // Looks up nav_host_fragment inside activity_main, so it must run after setContentView.
        NavigationUI.setupWithNavController(navView, Navigation.findNavController(this, R.id.nav_host_fragment));

        // Defaults to false, so the agreement dialog appears only when the caller sets isXieyi to
        // true.
        boolean isXieyi = getIntent().getBooleanExtra("isXieyi",false);

        //弹窗
        if (isXieyi){
            // The dialog cannot be closed by touching outside it or by Back; Reject finishes the
            // activity, and Agree only dismisses the dialog.
            final Dialog sureOrCancelDialog = new Dialog(MainActivity.this, android.R.style.Theme_Dialog);//初始化Dialog
            sureOrCancelDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            sureOrCancelDialog.setContentView(R.layout.dialog_sure_cancel);
            sureOrCancelDialog.setCanceledOnTouchOutside(false);//触摸dialog外的地方不能取消弹窗
            sureOrCancelDialog.setCancelable(false);//按返回键不能取消弹窗
            ((TextView)sureOrCancelDialog.findViewById(R.id.tip)).setText("用户协议与隐私政策");
            WebView tvContent = sureOrCancelDialog.findViewById(R.id.dialog_content);
            tvContent.getSettings().setJavaScriptEnabled(true);
            tvContent.setWebViewClient(new WebViewClient());//加上这个后加载链接不会跳到浏览器
            tvContent.loadUrl(HeaderInterceptor.PrivacyUrl);
            TextView cancelButton = sureOrCancelDialog.findViewById(R.id.button_cancel);
            cancelButton.setText("拒绝");
            cancelButton.setOnClickListener(l -> {
                finish();
            });
            TextView sureButton = sureOrCancelDialog.findViewById(R.id.button_sure);
            sureButton.setText("同意");
            sureOrCancelDialog.findViewById(R.id.button_sure).setOnClickListener(l -> {
                sureOrCancelDialog.dismiss();
            });
            // show() does not wait for the user, so the permission, version and reminders steps
            // below run while the dialog is still open.
            sureOrCancelDialog.show();
        }
        getPermission();
        /***版本更新***/
        getAndroidVersion(this);

        getRemaindType();
    }

    /**
     * Looks for the reply entry whose project_id equals HeaderInterceptor.project_id, with null
     * ids counted as 0. If none matches, mNum stays null and the reminders column is set to NULL.
     * Example: for project 3, entries {null, 2} and {3, 5} write 5, and a lone {null, 2} writes
     * NULL.
     */
    private void getRemaindType() {
        LoadingDialog.getInstance(mainActivity).show();
        ModelObservableInterface repo = new Retrofit.Builder()
                .baseUrl(HeaderInterceptor.mIpadress)
                .addConverterFactory(GsonConverterFactory.create())
                .client(ModelObservableInterface.client)
                .build()
                .create(ModelObservableInterface.class);
        Gson gson = new Gson();
        Map<String, Object> in = new HashMap<String, Object>();
        in.put("project_id", Integer.valueOf(HeaderInterceptor.project_id));
        String json = gson.toJson(in);
        repo.Reminders(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json)).enqueue(new Callback<RemaindsBean>() {
            @Override
            public void onResponse(Call<RemaindsBean> call, Response<RemaindsBean> response) {
                // All four conditions are checked before the list is touched; otherwise nothing is
                // written and the dialog is only dismissed.
                if (response != null && response.body() != null && response.body().getCode() == 200 && response.body().getData() != null) {
                    List<RemaindsBean.RemaindsDataBean> TheReminders = response.body().getData();
                    Integer mNum = null;
                    for (RemaindsBean.RemaindsDataBean remaindsDataBean : TheReminders) {
                        if (remaindsDataBean.project_id == null) {
                            // The null id is replaced in the bean itself, so the equals below
                            // compares against 0.
                            remaindsDataBean.project_id = 0;
                        }
                        // Integer.equals compares values, so a boxed 3 matches an entry id of 3
                        // even when the two are different instances.
                        if (Integer.valueOf(HeaderInterceptor.project_id).equals(remaindsDataBean.project_id)) {
                            mNum = remaindsDataBean.Reminders;
                            break;
                        }
                    }
                    ContentValues values = new ContentValues();
                    values.put("reminders", mNum);
                    ModelSearchRecordSQLiteOpenHelper.getReadableDatabase(getApplicationContext()).update("token_table", values, "token_id=1", null);
                }
                LoadingDialog.getInstance(mainActivity).dismiss();
            }

            @Override
            public void onFailure(Call<RemaindsBean> call, Throwable t) {
                LoadingDialog.getInstance(mainActivity).dismiss();
            }
        });
    }

    /**
     * Gson fills these fields by name, so each field name, including the capitalised Reminders,
     * must match its key in the reply; boxed Integer fields stay null when a key is absent, which
     * the null checks in getRemaindType rely on.
     */
    class RemaindsBean {

        private int code;
        private String msg;
        private List<RemaindsDataBean> data;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public List<RemaindsDataBean> getData() {
            return data;
        }

        public void setData(List<RemaindsDataBean> data) {
            this.data = data;
        }

        class RemaindsDataBean {

            private String name;
            private Integer project_id;
            private Integer Reminders;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public Integer getProject_id() {
                return project_id;
            }

            public void setProject_id(Integer project_id) {
                this.project_id = project_id;
            }

            public Integer getReminders() {
                return Reminders;
            }

            public void setReminders(Integer Reminders) {
                this.Reminders = Reminders;
            }
        }
    }


    /**
     * Same shape as RemaindsBean, for the version reply: code 200 marks success, and only the
     * first element of data is used.
     */
    class VersionNoBean {

        private int code;
        private String msg;
        private List<VersionNoDataBean> data;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public List<VersionNoDataBean> getData() {
            return data;
        }

        public void setData(List<VersionNoDataBean> data) {
            this.data = data;
        }

        class VersionNoDataBean {

            private String create_time;
            private String path;
            private Integer tf_delete;
            private Integer tf_super;
            private Float version;

            public String getCreate_time() {
                return create_time;
            }

            public void setCreate_time(String create_time) {
                this.create_time = create_time;
            }

            public String getPath() {
                return path;
            }

            public void setPath(String path) {
                this.path = path;
            }

            public Integer getTf_delete() {
                return tf_delete;
            }

            public void setTf_delete(Integer tf_delete) {
                this.tf_delete = tf_delete;
            }

            public Integer getTf_super() {
                return tf_super;
            }

            public void setTf_super(Integer tf_super) {
                this.tf_super = tf_super;
            }

            public Float getVersion() {
                return version;
            }

            public void setVersion(Float version) {
                this.version = version;
            }
        }
    }


}
