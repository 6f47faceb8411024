/*
 * Drives the profile tab. Each time the fragment resumes, init reads the login token from the
 * first row of token_table, resets the name and avatar to defaults and rebinds the buttons. A
 * non-empty token counts as logged in: the login button becomes a logout button, and getUserInfo
 * posts the student and project ids to the server and, on a 200 answer, fills in the nickname and
 * avatar. Logging out blanks the token, address and student id in row token_id=1 and reruns init,
 * so the page falls back to the logged-out state. The study-pocket entry opens recordActivity only
 * when logged in.
 */
package com.android.qb.xfsspopularizequestionapp.ui.my;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.android.qb.xfsspopularizequestionapp.ControllerCustomRoundAngleImageView;
import com.android.qb.xfsspopularizequestionapp.HeaderInterceptor;
import com.android.qb.xfsspopularizequestionapp.ModelObservableInterface;
import com.android.qb.xfsspopularizequestionapp.R;
import com.android.qb.xfsspopularizequestionapp.ShareActivity;
import com.android.qb.xfsspopularizequestionapp.VerificationActivity;
import com.android.qb.xfsspopularizequestionapp.recordActivity;
import com.android.qb.xfsspopularizequestionapp.util.LoadingDialog;
import com.android.qb.xfsspopularizequestionapp.util.ModelSearchRecordSQLiteOpenHelper;
import com.android.qb.xfsspopularizequestionapp.util.RemaindsTypeUtil;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.google.gson.Gson;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MyFragment extends Fragment {

    /**
     * Scoped to this fragment; its text is observed into the name view.
     */
    private MyViewModel myViewModel;
    /**
     * Set in onCreateView. init returns early while it is null, and the network callbacks use it
     * to find views, and a context once the fragment has detached.
     */
    private View root;


    /**
     * Fetches the profile from the server and fills the nickname and avatar. The loading dialog is
     * dismissed on every exit path; an answer that comes after the fragment is detached is dropped.
     */
    private void getUserInfo(){
        // Shown before the request and dismissed in the callbacks, so the dialog stays up while
        // the call is in flight.
        LoadingDialog.getInstance(getContext()).show();

        // A Retrofit instance is built on each call against the base address held in
        // HeaderInterceptor. It reuses the interface's shared OkHttp client, and Gson converts the
        // JSON reply into BaseBean.
        ModelObservableInterface api = new Retrofit
                .Builder()
                .baseUrl(HeaderInterceptor.mIpadress)
                .addConverterFactory(GsonConverterFactory.create())
                .client(ModelObservableInterface.client)
                .build()
                .create(ModelObservableInterface.class);

        Gson gson = new Gson();
        Map<String,Object> args = new HashMap<>();
        args.put("stu_id",RemaindsTypeUtil.getInstance(getContext()).StuIdGet());
        args.put("project_id",HeaderInterceptor.project_id);
        // Gson serializes the map into one JSON object with stu_id and project_id keys, which is
        // sent as a UTF-8 JSON body.
        String json = gson.toJson(args);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"),json);
        Call<ModelObservableInterface.BaseBean> getUserInfoCall = api.getUserInfo(requestBody);

        // enqueue runs the call off the main thread, and Retrofit on Android delivers both
        // callbacks on the main thread, so they may touch views directly.
        getUserInfoCall.enqueue(new Callback<ModelObservableInterface.BaseBean>() {
            @Override
            public void onResponse(Call<ModelObservableInterface.BaseBean> call, Response<ModelObservableInterface.BaseBean> response) {
                // Once detached, getContext() would be null, so the dialog is reached through
                // root's context and nothing else is updated.
                if(getActivity()==null){
                    LoadingDialog.getInstance(root.getContext()).dismiss();
                    return;
                }
                if(response==null){
                    LoadingDialog.getInstance(getContext()).dismiss();
                    Toast.makeText(getActivity(),"获取个人信息失败",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(response.body()==null){
                    LoadingDialog.getInstance(getContext()).dismiss();
                    Toast.makeText(getActivity(),"获取个人信息失败",Toast.LENGTH_SHORT).show();
                    return;
                }

                // An HTTP error status leaves body() null, which the previous check catches; here
                // the server's own errorCode in the body must also be 200.
                if(response.body().getErrorCode()!=200){
                    LoadingDialog.getInstance(getContext()).dismiss();
                    Toast.makeText(getActivity(),"获取个人信息失败",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(response.body().getData()==null){
                    LoadingDialog.getInstance(getContext()).dismiss();
                    Toast.makeText(getActivity(),"获取个人信息失败",Toast.LENGTH_SHORT).show();
                    return;
                }

                Map<String,Object> stringObjectMap = response.body().getData();

                // String.valueOf never returns null; a missing key yields "null", so the checks
                // below look at the key itself.
                String headimgurl = String.valueOf(stringObjectMap.get("head"));
                if(stringObjectMap.get("head")==null){
                    headimgurl="";
                }

                String nick_name = String.valueOf(stringObjectMap.get("nick_name"));
                if(stringObjectMap.get("nick_name")==null){
                    nick_name="";
                }

                //设置用户头像
                ControllerCustomRoundAngleImageView my_headportrait = root.findViewById(R.id.my_headportrait);
                RequestBuilder requestBuilder = Glide.with(getActivity()).load(headimgurl);
                // The listener only logs. Returning false from both methods lets Glide go on to
                // set the image, or its failure drawable, on the view itself.
                requestBuilder.listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        String errorMsg = "null";
                        if (e != null) {
                            errorMsg = e.getMessage();
                        }
                        Log.d("Wain", "加载失败 errorMsg:" + errorMsg);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        Log.d("Wain", "成功  Drawable Name:" + resource.getClass().getCanonicalName());
                        return false;
                    }
                });
                ((RequestBuilder) requestBuilder.placeholder(root.getResources().getDrawable(R.drawable.jj))).into(my_headportrait);

                //设置用户名称
                TextView my_user = root.findViewById(R.id.my_user);
                my_user.setText(nick_name);

                LoadingDialog.getInstance(getContext()).dismiss();

            }

            @Override
            public void onFailure(Call<ModelObservableInterface.BaseBean> call, Throwable t) {
                if(getActivity()==null){
                    LoadingDialog.getInstance(root.getContext()).dismiss();
                    return;
                }
                LoadingDialog.getInstance(getContext()).dismiss();
                Toast.makeText(getActivity(),"获取个人信息失败",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 设置页表头跟新和判断
     */
    private void init(){

        // init needs root to find views, so it does nothing before onCreateView has set it.
        if(root==null){
            return;
        }

        SQLiteDatabase sqLiteDatabase = ModelSearchRecordSQLiteOpenHelper.getReadableDatabase(getContext().getApplicationContext());
        String sql = "select * from token_table ";
        Cursor cursor = sqLiteDatabase.rawQuery(sql,null);
        // Stays empty when the table has no rows; an empty token is what the rest of init treats
        // as logged out.
        String token = "";
        if(cursor != null){
            // Only the first row is read.
            if (cursor.moveToNext()){
                int index_token = cursor.getColumnIndex("token");
                token = cursor.getString(index_token);
            }
            cursor.close();
        }

        // token is reassigned above, so the lambdas capture this final copy. It holds the token as
        // of this init call, which is why logout reruns init to rebind the listeners.
        final String t = token;
        /**
         * 学习口袋
         */
        TextView Study_pocket = root.findViewById(R.id.my_Learningrecord_textview);
        // The study pocket needs a login; the share entry below does not.
        Study_pocket.setOnClickListener(v -> {
            if(t.equals("")){
                Toast.makeText(getContext(),"您还未登录",Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(getActivity(), recordActivity.class);
            startActivity(intent);
        });

        TextView recommend = root.findViewById(R.id.my_share_textview);
        recommend.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(),ShareActivity.class);
            startActivity(intent);
        });

        TextView feedback = root.findViewById(R.id.my_yijian_b);
        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFeedbackDialog();
            }
        });

        TextView my_user_edit = root.findViewById(R.id.fragment_login);
        my_user_edit.setOnClickListener(v -> {
            // The button's label serves as the login state: "退出登录" is set further down only when a
            // token exists.
            if(my_user_edit.getText().toString().equals("退出登录")) {
                ContentValues values = new ContentValues();
                values.put("token", "");
                values.put("ipadress", "");
                values.put("stu_id", "");
                // Blanks the three fields in the row with token_id=1 instead of deleting it, so
                // later reads still find a row, but with an empty token.
                ModelSearchRecordSQLiteOpenHelper.getWritableDatabase(getContext().getApplicationContext()).update("token_table", values, "token_id=1", null);
                
                // With the token now empty, init resets the name and avatar and rebinds the
                // listeners to the empty token. It never sets this label in the logged-out case,
                // hence the explicit text below.
                init();//更新完数据库以后对界面进行刷新
                Toast.makeText(getContext(),"您已退出登录",Toast.LENGTH_SHORT).show();
                
                my_user_edit.setText("立即登录");
                return;
            }
            Intent intent = new Intent(getActivity(), VerificationActivity.class);
            startActivity(intent);
        });

        /**
         * 用户默认名字+默认头像
         */
        TextView my_user = root.findViewById(R.id.my_user);
        // Default name shown until getUserInfo answers, and kept while logged out.
        my_user.setText("用户名");

        // Loading an empty URL fails, and with no error drawable set Glide keeps the jj
        // placeholder, so the default avatar shows.
        String headimgurl = "";
        ControllerCustomRoundAngleImageView my_headportrait = root.findViewById(R.id.my_headportrait);
        RequestBuilder requestBuilder = Glide.with(getActivity()).load(headimgurl);
        requestBuilder.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                String errorMsg = "null";
                if (e != null) {
                    errorMsg = e.getMessage();
                }
                Log.d("Wain", "加载失败 errorMsg:" + errorMsg);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                Log.d("Wain", "成功  Drawable Name:" + resource.getClass().getCanonicalName());
                return false;
            }
        });
        ((RequestBuilder) requestBuilder.placeholder(root.getResources().getDrawable(R.drawable.jj))).into(my_headportrait);

        // Only with a token does the page switch to the logged-in state and ask the server for the
        // real name and avatar.
        if(!token.equals("")) {

            my_user_edit.setText("退出登录");

            String sql_paper_number = "select count(0) from test_paper_edu where stu_id="+RemaindsTypeUtil.getInstance(getContext()).StuIdGet();
            Cursor cursor_ = ModelSearchRecordSQLiteOpenHelper.getReadableDatabase(getActivity().getApplicationContext()).rawQuery(sql_paper_number, null);

            int examNumber = 0;
            if (cursor_ != null) {
                while (cursor_.moveToNext()) {
                    int examIndex = cursor_.getColumnIndex("count(0)");
                    examNumber = cursor_.getInt(examIndex);
                }
                cursor_.close();
            }

            getUserInfo();
        }

    }

    /**
     * Builds a titled dialog around a text box at least three lines tall. "提交" shows a
     * confirmation toast, and "取消" has no listener, so it simply closes the dialog.
     */
    private void showFeedbackDialog() {
        EditText mEt = new EditText(getContext());
        mEt.setMinLines(3);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("意见");
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setView(mEt);
        builder.setPositiveButton("提交", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(getActivity(),"提交成功",Toast.LENGTH_SHORT).show();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        myViewModel =
                ViewModelProviders.of(this).get(MyViewModel.class);

        root = inflater.inflate(R.layout.fragment_my, container, false);
        final TextView my_user = root.findViewById(R.id.my_user);


        // Observing with the view lifecycle owner removes the observer when the view is destroyed.
        // A new MutableLiveData holds no value, so the name changes only once something sets one.
        myViewModel.getText().observe(getViewLifecycleOwner(), s -> my_user.setText(s));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // init runs on every resume, so returning from the login screen rereads the token and
        // refreshes the page.
        init();
    }
}
