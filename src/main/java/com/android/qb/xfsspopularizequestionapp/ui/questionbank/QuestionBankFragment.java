/*
 * Shows the question-bank list as a grid that pages through the server's paper list and lets a
 * logged-in student start or resume a paper. onCreateView inflates the layout and calls questinit,
 * which wires pull-to-refresh to RecListGet and load-more to RecListload, then starts the first
 * load through RecListload. Both loaders post project_id, pageNum and pageSize to Banklist and, on
 * success, build a new GridViewAdapter over mlist. They share mlist, mCurrentPage and mSum, and
 * onLoadMore reads mCurrentPage and mSum to decide whether another page may exist. The adapter's
 * button checks the local test_paper_edu table for an unfinished attempt. It then either offers to
 * continue or submit that attempt, or inserts a new row and opens MakeQuestionActivity.
 */
package com.android.qb.xfsspopularizequestionapp.ui.questionbank;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.android.qb.xfsspopularizequestionapp.HeaderInterceptor;
import com.android.qb.xfsspopularizequestionapp.MakeQuestionActivity;
import com.android.qb.xfsspopularizequestionapp.ModelObservableInterface;
import com.android.qb.xfsspopularizequestionapp.R;
import com.android.qb.xfsspopularizequestionapp.util.LoadingDialog;
import com.android.qb.xfsspopularizequestionapp.util.ModelSearchRecordSQLiteOpenHelper;
import com.android.qb.xfsspopularizequestionapp.util.RemaindsTypeUtil;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class QuestionBankFragment extends Fragment {

    private QuestionBankViewModel homeViewModel;

    private View root;
    private Context context;

    /**
     * Items currently shown. A refresh replaces the list wholesale and each load-more appends to
     * it, and every successful response builds the adapter over this same list.
     */
    private List<bankBean> mlist = new ArrayList<bankBean>();
    /**
     * Last page requested. It starts at 0, so the first RecListload called from questinit moves it
     * to 1 and asks for page 1.
     */
    private int mCurrentPage = 0;
    /**
     * Sent as pageSize, and also the threshold that decides whether a page came back full and
     * another may follow.
     */
    private int mPageCount = 10;
    /**
     * Estimated total item count read by onLoadMore. While the last page came back full it is one
     * more than the loaded count, which keeps load-more enabled. It stays 0 until a load succeeds.
     */
    private int mSum = 0;


    /**
     * Pull-to-refresh path: resets to page 1, posts the same request as RecListload and, on
     * success, replaces mlist with the returned page instead of appending. Each outcome dismisses
     * the loading dialog and calls finishRefresh, so the refresh spinner stops whether the call
     * succeeds or fails.
     */
    private void RecListGet() {

        // Resetting before the request means a later load-more continues from page 2, whatever had
        // been loaded before.
        this.mCurrentPage = 1;

        final SmartRefreshLayout Smart_recording_layout = root.findViewById(R.id.smart);

        LoadingDialog.getInstance(context).show();

        // A Retrofit instance is built for each call from HeaderInterceptor.mIpadress and the
        // shared ModelObservableInterface.client. Because the base address is read on every call,
        // a changed value applies to the next request.
        Retrofit retrofitrecording = new Retrofit.Builder()
                .baseUrl(HeaderInterceptor.mIpadress)
                .addConverterFactory(GsonConverterFactory.create())
                .client(ModelObservableInterface.client)
                .build();

        ModelObservableInterface ListRecord = retrofitrecording.create(ModelObservableInterface.class);

        Gson gson = new Gson();
        HashMap<String,Object> projectMap = new HashMap<>();
        projectMap.put("project_id", HeaderInterceptor.project_id);
        String postBody = gson.toJson(projectMap);

        HashMap<String,Object> pageMap = new HashMap<>();
        pageMap.put("pageNum", mCurrentPage);
        pageMap.put("pageSize", mPageCount);
        // Splices the page fields into the project JSON by swapping its closing brace for a comma
        // plus the page map without its opening brace. For example, {"project_id":P} becomes
        // {"project_id":P,"pageNum":1,"pageSize":10}, with pageNum and pageSize in whatever order
        // the HashMap yields.
        postBody = postBody.replace("}",","+gson.toJson(pageMap).replace("{",""));



        Call<BankBaseBean> call_rec = ListRecord.Banklist(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"),postBody));

        call_rec.enqueue(new Callback<BankBaseBean>() {
            @Override
            public void onResponse(Call<BankBaseBean> call, Response<BankBaseBean> response) {

                BankBaseBean recBaseBeanresponse = response.body();

                if (null == recBaseBeanresponse) {
                    Toast.makeText(context, "获取题库列表失败", Toast.LENGTH_LONG).show();
                    LoadingDialog.getInstance(context).dismiss();
                    if(Smart_recording_layout!=null){
                        Smart_recording_layout.finishRefresh();
                    }
                    return;
                }

                // When IsErrorCode returns false, the handler only stops the dialog and the
                // animation and shows no toast of its own.
                if (!HeaderInterceptor.IsErrorCode(recBaseBeanresponse.getCode(), recBaseBeanresponse.getMsg())) {
                    LoadingDialog.getInstance(context).dismiss();
                    if(Smart_recording_layout!=null){
                        Smart_recording_layout.finishRefresh();
                    }
                    return;
                }


                if (recBaseBeanresponse.getCode() != 200) {
                    Toast.makeText(context, "获取题库列表失败", Toast.LENGTH_LONG).show();
                    LoadingDialog.getInstance(context).dismiss();
                    if(Smart_recording_layout!=null){
                        Smart_recording_layout.finishRefresh();
                    }
                    return;
                }


                if (recBaseBeanresponse.getData() == null) {
                    Toast.makeText(context, "获取题库列表失败", Toast.LENGTH_LONG).show();
                    LoadingDialog.getInstance(context).dismiss();
                    if(Smart_recording_layout!=null){
                        Smart_recording_layout.finishRefresh();
                    }
                    return;
                }

                // The returned list object itself becomes mlist, so later load-more calls append
                // into it.
                mlist = recBaseBeanresponse.data;
                // The server sends no total: a full page means more may follow.
                mSum = recBaseBeanresponse.data.size() < mPageCount ? mlist.size() : mlist.size() + 1;

                // A new adapter is set on every success rather than notifying the old one, so the
                // grid rebinds from the start.
                GridView grid_View = root.findViewById(R.id.grid_View);
                GridViewAdapter gridViewAdapter = new GridViewAdapter(context, mlist);
                grid_View.setAdapter(gridViewAdapter);

                LoadingDialog.getInstance(context).dismiss();
                if (Smart_recording_layout != null) {
                    Smart_recording_layout.finishRefresh();
                }


            }

            // Network or conversion failures land here, and the list, page number and mSum are
            // left as they were.
            @Override
            public void onFailure(Call<BankBaseBean> call, Throwable t) {

                Toast.makeText(context, "获取题库列表失败", Toast.LENGTH_LONG).show();

                LoadingDialog.getInstance(context).dismiss();
                if (Smart_recording_layout != null) {
                    Smart_recording_layout.finishRefresh();
                }


            }
        });


    }

    /**
     * Load-more path: advances the page before the request is sent. On failure the page number is
     * rolled back, so the next load asks for the same page again.
     */
    private void RecListload() {

        final SmartRefreshLayout Smart_recording_layout = root.findViewById(R.id.smart);

        // For the first call from questinit this moves 0 to 1, so the initial page is appended
        // onto the empty mlist and ends with finishLoadMore.
        this.mCurrentPage++;

        LoadingDialog.getInstance(context).show();

        Retrofit retrofitrecording = new Retrofit.Builder()
                .baseUrl(HeaderInterceptor.mIpadress)
                .addConverterFactory(GsonConverterFactory.create())
                .client(ModelObservableInterface.client)
                .build();

        ModelObservableInterface ListRecord = retrofitrecording.create(ModelObservableInterface.class);


        Gson gson = new Gson();
        HashMap<String,Object> projectMap = new HashMap<>();
        projectMap.put("project_id", HeaderInterceptor.project_id);
        String postBody = gson.toJson(projectMap);

        HashMap<String,Object> pageMap = new HashMap<>();
        pageMap.put("pageNum", mCurrentPage);
        pageMap.put("pageSize", mPageCount);
        // Same body as RecListGet but carrying the advanced pageNum, for example pageNum 2 after
        // one successful page.
        postBody = postBody.replace("}",","+gson.toJson(pageMap).replace("{",""));


        Call<BankBaseBean> call_rec = ListRecord.Banklist(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"),postBody));

        call_rec.enqueue(new Callback<BankBaseBean>() {
            @Override
            public void onResponse(Call<BankBaseBean> call, Response<BankBaseBean> response) {

                BankBaseBean recBaseBeanresponse = response.body();

                if (null == recBaseBeanresponse) {
                    Toast.makeText(context, "获取题库列表失败", Toast.LENGTH_LONG).show();
                    mCurrentPage--;
                    LoadingDialog.getInstance(context).dismiss();
                    if(Smart_recording_layout!=null){
                        Smart_recording_layout.finishLoadMore();
                    }
                    return;
                }


                if (!HeaderInterceptor.IsErrorCode(recBaseBeanresponse.getCode(), recBaseBeanresponse.getMsg())) {
                    // The page is rolled back on this branch too, even though no toast is shown.
                    mCurrentPage--;
                    LoadingDialog.getInstance(context).dismiss();
                    if(Smart_recording_layout!=null){
                        Smart_recording_layout.finishLoadMore();
                    }
                    return;
                }


                if (recBaseBeanresponse.getCode() != 200) {
                    Toast.makeText(context, "获取题库列表失败", Toast.LENGTH_LONG).show();
                    mCurrentPage--;
                    LoadingDialog.getInstance(context).dismiss();
                    if(Smart_recording_layout!=null){
                        Smart_recording_layout.finishLoadMore();
                    }
                    return;
                }


                if (recBaseBeanresponse.getData() == null) {
                    Toast.makeText(context, "获取题库列表失败", Toast.LENGTH_LONG).show();
                    mCurrentPage--;
                    LoadingDialog.getInstance(context).dismiss();

                    if(Smart_recording_layout!=null){
                        Smart_recording_layout.finishLoadMore();
                    }
                    return;
                }

                mlist.addAll(recBaseBeanresponse.data);
                // Example with mPageCount 10: pages of 10 and then 4 give 14 items and mSum 14,
                // and onLoadMore then sees 14 <= 2*10 and stops. Had the second page held 10
                // items, mSum would be 21 > 20 and another load would be allowed.
                mSum = recBaseBeanresponse.data.size() < mPageCount ? mlist.size() : mlist.size() + 1;

                GridView grid_View = root.findViewById(R.id.grid_View);
                GridViewAdapter gridViewAdapter = new GridViewAdapter(context, mlist);
                grid_View.setAdapter(gridViewAdapter);

                LoadingDialog.getInstance(context).dismiss();
                if (Smart_recording_layout != null) {
                    Smart_recording_layout.finishLoadMore();
                }


            }

            @Override
            public void onFailure(Call<BankBaseBean> call, Throwable t) {

                Toast.makeText(context, "获取题库列表失败", Toast.LENGTH_LONG).show();

                mCurrentPage--;
                LoadingDialog.getInstance(context).dismiss();
                if(Smart_recording_layout!=null){
                    Smart_recording_layout.finishLoadMore();
                }


            }
        });


    }


    /**
     * Wires both gestures of the SmartRefreshLayout and then starts the first load. It must run
     * after root is inflated, because every lookup here and in the loaders goes through
     * root.findViewById.
     */
    private void questinit() {

        final SmartRefreshLayout Smart_recording_layout = root.findViewById(R.id.smart);

        Smart_recording_layout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Blocks the request when the estimate does not exceed what the loaded pages could
                // hold. If the first load failed, mSum is 0 and mCurrentPage is back at 0, so 0 <=
                // 0 reports everything loaded until a refresh succeeds.
                if (mSum <= mCurrentPage * mPageCount) {

                    Toast.makeText(context, "已加载全部数据", Toast.LENGTH_SHORT).show();
                    Smart_recording_layout.finishLoadMore();
                } else {
                    RecListload();
                }
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                RecListGet();
            }
        });


        // The first page comes through the load-more path, so it is appended to the empty list and
        // starts the page count at 1.
        RecListload();


    }

    /**
     * Response envelope for Banklist, filled by Gson by field name. code must be 200 and data must
     * be non-null before data is treated as one page of papers.
     */
    public class BankBaseBean {
        private int code;
        private List<bankBean> data;
        private String msg;

        public int getCode() {
            return code;
        }

        public List<bankBean> getData() {
            return data;
        }

        public String getMsg() {
            return msg;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setData(List<bankBean> data) {
            this.data = data;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        @Override
        public String toString() {
            return "RecBaseBean{" +
                    "data=" + data +
                    ", code=" + code +
                    ", msg='" + msg + '\'' +
                    '}';
        }
    }

    /**
     * One paper from the list. The adapter reads its private fields directly, which the enclosing
     * class allows.
     */
    static class bankBean {

        private String paper_info;
        private String paper_name;
        private int paper_id;

        public int getPaper_id() {
            return paper_id;
        }

        public String getPaper_info() {
            return paper_info;
        }

        public String getPaper_name() {
            return paper_name;
        }

        public void setPaper_id(int paper_id) {
            this.paper_id = paper_id;
        }

        public void setPaper_info(String paper_info) {
            this.paper_info = paper_info;
        }

        public void setPaper_name(String paper_name) {
            this.paper_name = paper_name;
        }

        @Override
        public String toString() {
            return "bankBean{" +
                    "paper_name='" + paper_name + '\'' +
                    ", paper_info='" + paper_info + '\'' +
                    ", paper_id=" + paper_id +
                    '}';
        }
    }

    /**
     * Binds each paper to a grid cell whose button starts or resumes that paper. It keeps the list
     * reference it is given, so it shows whatever mlist holds when it binds.
     */
    public class GridViewAdapter extends BaseAdapter {
        private List<bankBean> list = new ArrayList<>();
        private Context context;


        public GridViewAdapter(Context context, List<bankBean> list) {
            this.context = context;
            this.list = list;
        }


        /**
         * Shown when the student already has a row with tf_commit 2 for this paper. Both buttons
         * repeat the lookup by test_paper_id, tf_commit and stu_id. Continuing opens
         * MakeQuestionActivity on that row with data_selecttype "local", while submitting sets the
         * row's tf_commit to 1.
         */
        private void showUnfinishedDialog(final int position) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("您有未完成的试卷，是否继续做题，或将未完成的试卷直接交卷");
            builder.setTitle("提示");
            builder.setPositiveButton("继续做题", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();

                    // Only the first matching row is read, and testpaperid stays 0 when none
                    // matches.
                    String selectid = "select id from test_paper_edu where test_paper_id=" + list.get(position).paper_id + " and tf_commit=2 and stu_id=" + RemaindsTypeUtil.getInstance(context).StuIdGet();

                    Cursor cursor = ModelSearchRecordSQLiteOpenHelper.getReadableDatabase(context.getApplicationContext()).rawQuery(selectid, null);
                    int testpaperid = 0;

                    if (cursor != null) {

                        if (cursor.moveToNext()) {
                            testpaperid = cursor.getInt(cursor.getColumnIndex("id"));
                        }
                        cursor.close();

                    }


                    Intent intent = new Intent(context, MakeQuestionActivity.class);
                    // The existing row id together with the "local" select type is what separates
                    // this launch from a fresh start in getView, which passes a new row id and
                    // "service".
                    intent.putExtra("id", testpaperid);
                    intent.putExtra("paper_id", "" + list.get(position).paper_id);
                    intent.putExtra("paper_name", "" + list.get(position).paper_name);
                    intent.putExtra("data_selecttype", "local");
                    context.startActivity(intent);

                }
            });

            builder.setNegativeButton("交卷", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    String selectid = "select id from test_paper_edu where test_paper_id=" + list.get(position).paper_id + " and tf_commit=2 and stu_id=" + RemaindsTypeUtil.getInstance(context).StuIdGet();

                    Cursor cursor = ModelSearchRecordSQLiteOpenHelper
                            .getReadableDatabase(context.getApplicationContext())
                            .rawQuery(selectid, null);
                    int testpaperid = 0;
                    if (cursor != null) {

                        if (cursor.moveToNext()) {
                            testpaperid = cursor.getInt(cursor.getColumnIndex("id"));
                        }
                        cursor.close();

                    }

                    ContentValues values = new ContentValues();
                    values.put("tf_commit", 1);
                    // Marks the row as submitted by its id. If the lookup found nothing, the where
                    // clause becomes id=0.
                    ModelSearchRecordSQLiteOpenHelper.getWritableDatabase(context.getApplicationContext())
                            .update("test_paper_edu", values, "id=" + testpaperid, null);

                    Toast.makeText(context, "交卷成功", Toast.LENGTH_LONG).show();

                }
            });

            builder.create().show();
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public Object getItem(int position) {
            return this.list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        private class viewHodel {
            TextView textbiaoti;
            TextView textjianjie;
            TextView textViewbtn;

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            viewHodel holder;

            if (convertView == null) {

                convertView = View.inflate(context, R.layout.grid_item_layout, null);

                //初始化控件
                holder = new viewHodel();

                holder.textbiaoti = convertView.findViewById(R.id.textbiaoti);
                holder.textjianjie = convertView.findViewById(R.id.textjianjie);
                holder.textViewbtn = convertView.findViewById(R.id.textbtn);

                //通过setTag把viewholder存到convertView中
                convertView.setTag(holder);

            } else {
                //convertView不为空时复用, 直接从tag中取出holder

                holder = (viewHodel) convertView.getTag();


            }

            holder.textbiaoti.setText(list.get(position).paper_name);
            // The paper id goes into the hint, which is only visible when paper_name is null or
            // empty.
            holder.textbiaoti.setHint("" + list.get(position).paper_id);
            holder.textjianjie.setText(list.get(position).paper_info);
            holder.textViewbtn.setText("立即做题");
            // A new listener is set on each bind, so a recycled cell always acts on its current
            // position.
            holder.textViewbtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // A value of 1 from RemaindsTypeGet blocks the action with a not-logged-in
                    // toast, and any other value goes on.
                    int RemaindsType = RemaindsTypeUtil.getInstance(context).RemaindsTypeGet();

                    if (RemaindsType == 1) {
                        Toast.makeText(context, "您还未登录账号", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    int paperId = 0;
                    // Looks for an unfinished row (tf_commit 2) for this paper and student.
                    // paperId stays 0 when none is found.
                    String selectid = "select id from test_paper_edu where test_paper_id=" + list.get(position).paper_id + " and tf_commit=2 and stu_id=" + RemaindsTypeUtil.getInstance(context).StuIdGet();

                    Cursor cursor = ModelSearchRecordSQLiteOpenHelper.getReadableDatabase(context.getApplicationContext()).rawQuery(selectid, null);
                    if (cursor != null) {

                        if (cursor.moveToNext()) {
                            paperId = cursor.getInt(cursor.getColumnIndex("id"));
                        }
                        cursor.close();

                    }

                    // an unfinished paper exists: ask whether to continue or submit it
                    if (paperId != 0) {
                        showUnfinishedDialog(position);
                        return;
                    }

                    // With no unfinished row, a new attempt is recorded with tf_commit 2 before
                    // launching. The next tap on this paper then finds that row and offers the
                    // dialog.
                    ContentValues values = new ContentValues();
                    values.put("test_paper_id", list.get(position).paper_id);
                    values.put("test_paper_name", list.get(position).paper_name);
                    values.put("test_paper_info", list.get(position).paper_info);
                    values.put("tf_commit", 2);
                    values.put("project_id", HeaderInterceptor.project_id);
                    values.put("stu_id", RemaindsTypeUtil.getInstance(context).StuIdGet());

                    // SQLiteDatabase.insert returns the new row id, or -1 on error, and that value
                    // is narrowed to int for the extra.
                    long id = ModelSearchRecordSQLiteOpenHelper.getWritableDatabase(context.getApplicationContext()).insert("test_paper_edu", null, values);


                    Intent intent = new Intent(context, MakeQuestionActivity.class);
                    intent.putExtra("id", (int) id);
                    intent.putExtra("paper_id", "" + list.get(position).paper_id);
                    intent.putExtra("paper_name", "" + list.get(position).paper_name);
                    intent.putExtra("data_selecttype", "service");
                    context.startActivity(intent);

                }
            });
            return convertView;
        }
    }


    /**
     * Stores context and root before questinit, because questinit and every network callback read
     * both fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getContext();

        homeViewModel =
                ViewModelProviders.of(this).get(QuestionBankViewModel.class);
        root = inflater.inflate(R.layout.fragment_questionbank, container, false);

        questinit();

        return root;
    }


}
