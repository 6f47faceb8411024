/*
 * Runs a quiz screen that shows the questions of one paper one at a time. The questions come
 * either from rows in a local SQLCipher table or, when the intent does not ask for local data,
 * from a server reply that is first copied into that table. On success both loaders fill the
 * shared list mlist and call questionShow with the current index num, which draws the header, the
 * question text and a MakeAdapter over that question's options. Tapping an option changes the
 * option flags in place, writes the answer letters and a right-or-wrong flag to the question's
 * row, and rebuilds the adapter. onCreate must read the extras and bind the views before either
 * loader runs, because questionShow and the buttons read listView, mlist and num.
 */
package com.android.qb.xfsspopularizequestionapp;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import com.android.qb.xfsspopularizequestionapp.util.LoadingDialog;
import com.android.qb.xfsspopularizequestionapp.util.ModelSearchRecordSQLiteOpenHelper;
import com.android.qb.xfsspopularizequestionapp.util.RemaindsTypeUtil;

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

/**
 * Screen state lives in instance fields that are shared by the loaders, questionShow, the button
 * listeners and MakeAdapter's click handler, which reaches back into this activity through its
 * Context.
 */
public class MakeQuestionActivity extends Activity {

    /**
     * The int "id" extra (default 0). It is the test_paper_id used by the local query and written
     * by the server path's inserts, and it is also the row id of test_paper_edu that the submit
     * button updates.
     */
    private int id=0;
    /**
     * paper_id is parsed to an integer for the server request. paper_name is shown as the title
     * and stored as test_name on each inserted question row.
     */
    private String paper_id,paper_name;
    /**
     * The questions in display order; num indexes into it. It is replaced wholesale by each
     * loader, and MakeAdapter mutates the selectlist of its current entry.
     */
    private List<bankBeandetails> mlist=new ArrayList<>();
    /**
     * Zero-based index of the question on screen. It is seeded from the "question_sort" extra and
     * moved only by the previous and next buttons.
     */
    private int num=0;
    /**
     * Set to this in onCreate before any loader runs; used for Toasts and LoadingDialog inside
     * callbacks and listeners.
     */
    private MakeQuestionActivity mthis;
    private ListView listView;
    private Context context;
    /**
     * Overwritten in onCreate by the "data_selecttype" extra, so this initial value only applies
     * until then. Any value other than "local" selects the server path.
     */
    private String data_selecttype="service";

    /**
     * Rebuilds mlist from the stored rows for this paper and the current student, restores each
     * option's selected flag from the saved answer letters, then shows question num.
     */
    private void QuestionsQueryFromLocal(){
        //从本地查询
        SQLiteDatabase readableDatabase = ModelSearchRecordSQLiteOpenHelper.getReadableDatabase(context.getApplicationContext());
        // Both filters are concatenated into the SQL text. test_paper_id is matched against the
        // int id field, the same value the server path writes, so rows saved there are found here.
        String tiku_sql="select * from test_questions_edu where test_paper_id="+id+" and stu_id="+ RemaindsTypeUtil.getInstance(context).StuIdGet();
        Cursor cursor = readableDatabase.rawQuery(tiku_sql, null);
        // With no cursor the list keeps its previous content and no question is drawn.
        if (cursor==null){

            Toast.makeText(mthis,"试题获取失败",Toast.LENGTH_LONG).show();
            return;
        }

        // Cleared first so a reload replaces the questions rather than appending duplicates.
        mlist.clear();
        while (cursor.moveToNext()){
            bankBeandetails bankBeandetails=new bankBeandetails();
            // Indexes are looked up by column name for every row; getColumnIndex yields -1 for a
            // name the table lacks.
            int id_index = cursor.getColumnIndex("id");
            int my_daan_index = cursor.getColumnIndex("my_daan");
            int question_analysis_index = cursor.getColumnIndex("question_analysis");
            int question_name_index = cursor.getColumnIndex("question_name");
            int daan_index = cursor.getColumnIndex("daan");
            int test_paper_id_index = cursor.getColumnIndex("test_paper_id");
            int question_type_index = cursor.getColumnIndex("question_type");
            int select_a_index = cursor.getColumnIndex("select_a");
            int select_b_index = cursor.getColumnIndex("select_b");
            int select_c_index = cursor.getColumnIndex("select_c");
            int select_d_index = cursor.getColumnIndex("select_d");
            int select_e_index = cursor.getColumnIndex("select_e");
            int select_f_index = cursor.getColumnIndex("select_f");
            int select_g_index = cursor.getColumnIndex("select_g");
            int select_h_index = cursor.getColumnIndex("select_h");
            int select_i_index = cursor.getColumnIndex("select_i");

            // The row id becomes questionId, which MakeAdapter uses as the WHERE id of its answer
            // update.
            bankBeandetails.questionId=cursor.getInt(id_index);
            bankBeandetails.mydaan=cursor.getString(my_daan_index);
            bankBeandetails.analysis=cursor.getString(question_analysis_index);
            bankBeandetails.question_name=cursor.getString(question_name_index);
            bankBeandetails.daan=cursor.getString(daan_index);
            bankBeandetails.paper_id=cursor.getInt(test_paper_id_index);
            bankBeandetails.question_type=cursor.getInt(question_type_index);
            bankBeandetails.select_a=cursor.getString(select_a_index);
            bankBeandetails.select_b=cursor.getString(select_b_index);
            bankBeandetails.select_c=cursor.getString(select_c_index);
            bankBeandetails.select_d=cursor.getString(select_d_index);
            bankBeandetails.select_e=cursor.getString(select_e_index);
            bankBeandetails.select_f=cursor.getString(select_f_index);
            bankBeandetails.select_g=cursor.getString(select_g_index);
            bankBeandetails.select_h=cursor.getString(select_h_index);
            bankBeandetails.select_i=cursor.getString(select_i_index);

            // A question never answered has a null my_daan; turning it into "" lets the contains()
            // checks below run and leave every option unselected.
            if (bankBeandetails.mydaan==null){
                bankBeandetails.mydaan="";
            }

            // Each non-null option column becomes one selectbean, in the fixed order a to i.
            // MakeAdapter labels rows by position, so the stored options are expected to fill a,
            // b, c... without gaps.
            if (bankBeandetails.select_a!=null){
                MakeQuestionActivity.selectbean selectbean = new MakeQuestionActivity.selectbean();
                selectbean.setSelect(bankBeandetails.select_a);
                // Selection is restored by substring test on the lower-cased saved answer. For
                // example, my_daan "AC" marks options a and c and leaves the rest unselected.
                if (bankBeandetails.mydaan.toLowerCase().contains("a")){
                    selectbean.setIsselect(true);
                }else {
                    selectbean.setIsselect(false);
                }
                bankBeandetails.selectlist.add(selectbean);
            }
            if (bankBeandetails.select_b!=null){
                MakeQuestionActivity.selectbean selectbean = new MakeQuestionActivity.selectbean();
                selectbean.setSelect(bankBeandetails.select_b);
                if (bankBeandetails.mydaan.toLowerCase().contains("b")){
                    selectbean.setIsselect(true);
                }else {
                    selectbean.setIsselect(false);
                }
                bankBeandetails.selectlist.add(selectbean);
            }
            if (bankBeandetails.select_c!=null){
                MakeQuestionActivity.selectbean selectbean = new MakeQuestionActivity.selectbean();
                selectbean.setSelect(bankBeandetails.select_c);
                if (bankBeandetails.mydaan.toLowerCase().contains("c")){
                    selectbean.setIsselect(true);
                }else {
                    selectbean.setIsselect(false);
                }
                bankBeandetails.selectlist.add(selectbean);
            }
            if (bankBeandetails.select_d!=null){
                MakeQuestionActivity.selectbean selectbean = new MakeQuestionActivity.selectbean();
                selectbean.setSelect(bankBeandetails.select_d);
                if (bankBeandetails.mydaan.toLowerCase().contains("d")){
                    selectbean.setIsselect(true);
                }else {
                    selectbean.setIsselect(false);
                }
                bankBeandetails.selectlist.add(selectbean);
            }
            if (bankBeandetails.select_e!=null){
                MakeQuestionActivity.selectbean selectbean = new MakeQuestionActivity.selectbean();
                selectbean.setSelect(bankBeandetails.select_e);
                if (bankBeandetails.mydaan.toLowerCase().contains("e")){
                    selectbean.setIsselect(true);
                }else {
                    selectbean.setIsselect(false);
                }
                bankBeandetails.selectlist.add(selectbean);
            }
            if (bankBeandetails.select_f!=null){
                MakeQuestionActivity.selectbean selectbean = new MakeQuestionActivity.selectbean();
                selectbean.setSelect(bankBeandetails.select_f);
                if (bankBeandetails.mydaan.toLowerCase().contains("f")){
                    selectbean.setIsselect(true);
                }else {
                    selectbean.setIsselect(false);
                }
                bankBeandetails.selectlist.add(selectbean);
            }
            if (bankBeandetails.select_g!=null){
                MakeQuestionActivity.selectbean selectbean = new MakeQuestionActivity.selectbean();
                selectbean.setSelect(bankBeandetails.select_g);
                if (bankBeandetails.mydaan.toLowerCase().contains("g")){
                    selectbean.setIsselect(true);
                }else {
                    selectbean.setIsselect(false);
                }
                bankBeandetails.selectlist.add(selectbean);
            }
            if (bankBeandetails.select_h!=null){
                MakeQuestionActivity.selectbean selectbean = new MakeQuestionActivity.selectbean();
                selectbean.setSelect(bankBeandetails.select_h);
                if (bankBeandetails.mydaan.toLowerCase().contains("h")){
                    selectbean.setIsselect(true);
                }else {
                    selectbean.setIsselect(false);
                }
                bankBeandetails.selectlist.add(selectbean);
            }
            if (bankBeandetails.select_i!=null){
                MakeQuestionActivity.selectbean selectbean = new MakeQuestionActivity.selectbean();
                selectbean.setSelect(bankBeandetails.select_i);
                if (bankBeandetails.mydaan.toLowerCase().contains("i")){
                    selectbean.setIsselect(true);
                }else {
                    selectbean.setIsselect(false);
                }
                bankBeandetails.selectlist.add(selectbean);
            }

            mlist.add(bankBeandetails);

        }
        // The cursor is closed before drawing, once every row has been copied into beans.
        cursor.close();

        // Shows the question at num, which came from the "question_sort" extra, so the screen can
        // open in the middle of a paper.
        questionShow(num);
    }

    /**
     * Fetches the paper's questions from the server, builds their option lists, inserts each into
     * test_questions_edu, then shows question num. The loading dialog opened here is dismissed on
     * every exit path of both callbacks.
     */
    private void QuestionsQueryFromService(){
        LoadingDialog.getInstance(mthis).show();
        // A new Retrofit instance is built for each call, with the base address and the shared
        // OkHttp client from the other classes.
        Retrofit build = new Retrofit.Builder()
                .baseUrl(HeaderInterceptor.mIpadress)
                .addConverterFactory(GsonConverterFactory.create())
                .client(ModelObservableInterface.client)
                .build();
        ModelObservableInterface retrofitType = build.create(ModelObservableInterface.class);
        Gson gson=new Gson();
        // The JSON body is {"paper_id":n,"project_id":m}. Integer.valueOf throws
        // NumberFormatException when paper_id is null or not a number, before any request is sent.
        HashMap<String, Integer> hashMap = new HashMap<>();
        hashMap.put("paper_id",Integer.valueOf(paper_id));
        hashMap.put("project_id",Integer.valueOf(HeaderInterceptor.project_id));
        String tiku_json = gson.toJson(hashMap);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), tiku_json);
        // enqueue runs the call off the main thread; Retrofit on Android delivers these callbacks
        // on the main thread, which the Toasts and view updates inside them rely on.
        retrofitType.BaseBeandetails(requestBody).enqueue(new Callback<BankBaseBeandetails>() {
            @Override
            public void onResponse(Call<BankBaseBeandetails> call, Response<BankBaseBeandetails> response) {

                // The body is null when the HTTP response was not successful or had no content;
                // either case is reported with a Toast here.
                BankBaseBeandetails BankBaseBeandetails=response.body();
                if (BankBaseBeandetails==null){
                    Toast.makeText(mthis,"获取题库列表详情失败",Toast.LENGTH_LONG).show();
                    LoadingDialog.getInstance(mthis).dismiss();
                    return;
                }

                // Work goes on only when IsErrorCode returns true. Its false branch just dismisses
                // the dialog and shows nothing from this class.
                boolean errorCode=HeaderInterceptor.IsErrorCode(BankBaseBeandetails.getCode(),BankBaseBeandetails.getMsg());
                if (errorCode){
                    // Only code 200 is treated as success; any other code gets the failure Toast.
                    if (BankBaseBeandetails.getCode()==200){
                        if (BankBaseBeandetails.getData()==null){
                            Toast.makeText(mthis,"获取题库列表详情失败",Toast.LENGTH_LONG).show();
                            LoadingDialog.getInstance(mthis).dismiss();
                            return;
                        }
                        // Options from the server all start unselected, unlike the local path,
                        // which restores selections from my_daan.
                        for (int i = 0; i < BankBaseBeandetails.data.size(); i++) {
                            // A null entry gets no options; the save loop below skips it too.
                            if (BankBaseBeandetails.data.get(i) == null) {
                                continue;
                            }

                            // Same a-to-i order and null skipping as the local loader, so both
                            // paths give selectlist the same shape for the same data.
                            if (BankBaseBeandetails.data.get(i).select_a != null) {
                                selectbean selectbean = new selectbean();
                                selectbean.setSelect(BankBaseBeandetails.data.get(i).select_a);
                                selectbean.setIsselect(false);
                                BankBaseBeandetails.data.get(i).selectlist.add(selectbean);
                            }
                            if (BankBaseBeandetails.data.get(i).select_b != null) {
                                selectbean selectbean = new selectbean();
                                selectbean.setSelect(BankBaseBeandetails.data.get(i).select_b);
                                selectbean.setIsselect(false);
                                BankBaseBeandetails.data.get(i).selectlist.add(selectbean);
                            }
                            if (BankBaseBeandetails.data.get(i).select_c != null) {
                                selectbean selectbean = new selectbean();
                                selectbean.setSelect(BankBaseBeandetails.data.get(i).select_c);
                                selectbean.setIsselect(false);
                                BankBaseBeandetails.data.get(i).selectlist.add(selectbean);
                            }
                            if (BankBaseBeandetails.data.get(i).select_d != null) {
                                selectbean selectbean = new selectbean();
                                selectbean.setSelect(BankBaseBeandetails.data.get(i).select_d);
                                selectbean.setIsselect(false);
                                BankBaseBeandetails.data.get(i).selectlist.add(selectbean);
                            }
                            if (BankBaseBeandetails.data.get(i).select_e != null) {
                                selectbean selectbean = new selectbean();
                                selectbean.setSelect(BankBaseBeandetails.data.get(i).select_e);
                                selectbean.setIsselect(false);
                                BankBaseBeandetails.data.get(i).selectlist.add(selectbean);
                            }
                            if (BankBaseBeandetails.data.get(i).select_f != null) {
                                selectbean selectbean = new selectbean();
                                selectbean.setSelect(BankBaseBeandetails.data.get(i).select_f);
                                selectbean.setIsselect(false);
                                BankBaseBeandetails.data.get(i).selectlist.add(selectbean);
                            }
                            if (BankBaseBeandetails.data.get(i).select_g != null) {
                                selectbean selectbean = new selectbean();
                                selectbean.setSelect(BankBaseBeandetails.data.get(i).select_g);
                                selectbean.setIsselect(false);
                                BankBaseBeandetails.data.get(i).selectlist.add(selectbean);
                            }
                            if (BankBaseBeandetails.data.get(i).select_h != null) {
                                selectbean selectbean = new selectbean();
                                selectbean.setSelect(BankBaseBeandetails.data.get(i).select_h);
                                selectbean.setIsselect(false);
                                BankBaseBeandetails.data.get(i).selectlist.add(selectbean);
                            }
                            if (BankBaseBeandetails.data.get(i).select_i != null) {
                                selectbean selectbean = new selectbean();
                                selectbean.setSelect(BankBaseBeandetails.data.get(i).select_i);
                                selectbean.setIsselect(false);
                                BankBaseBeandetails.data.get(i).selectlist.add(selectbean);
                            }
                        }

                        // m is the 1-based question_sort written per row and is advanced only for
                        // non-null entries. For data [q1, null, q3], q1 gets 1 and q3 gets 2.
                        int m=1;
                        //存入本地数据库
                        for (bankBeandetails bankBeandetails :
                                BankBaseBeandetails.data) {
                            if (bankBeandetails==null){
                                continue;
                            }
                            // A writable database handle is fetched for every question; each
                            // insert runs on its own, with no surrounding transaction in this
                            // code.
                            SQLiteDatabase writableDatabase = ModelSearchRecordSQLiteOpenHelper.getWritableDatabase(context.getApplicationContext());
                            ContentValues contentValues = new ContentValues();
                            // The int id, not the paper_id string, is stored as test_paper_id,
                            // matching the filter used by QuestionsQueryFromLocal.
                            contentValues.put("test_paper_id",id);
                            contentValues.put("test_name",paper_name);

                            contentValues.put("question_name",bankBeandetails.question_name);

                            contentValues.put("select_a",bankBeandetails.select_a);
                            contentValues.put("select_b",bankBeandetails.select_b);
                            contentValues.put("select_c",bankBeandetails.select_c);
                            contentValues.put("select_d",bankBeandetails.select_d);
                            contentValues.put("select_e",bankBeandetails.select_e);
                            contentValues.put("select_f",bankBeandetails.select_f);
                            contentValues.put("select_g",bankBeandetails.select_g);
                            contentValues.put("select_h",bankBeandetails.select_h);
                            contentValues.put("select_i",bankBeandetails.select_i);

                            contentValues.put("question_type",bankBeandetails.question_type);

                            contentValues.put("question_analysis",bankBeandetails.analysis);
                            contentValues.put("daan",bankBeandetails.daan);
                            // tf_wrong starts at 0. MakeAdapter later writes 1 when the answer
                            // equals daan and 2 otherwise.
                            contentValues.put("tf_wrong",0);
                            contentValues.put("question_sort",m);
                            m++;
                            contentValues.put("project_id",HeaderInterceptor.project_id);

                            // stu_id ties the row to the current student, the same filter the
                            // local query applies when reading it back.
                            contentValues.put("stu_id", RemaindsTypeUtil.getInstance(context).StuIdGet());

                            // insert returns the new row id, or -1 on failure. It is narrowed to
                            // int and kept as questionId so later answer updates target this row.
                            bankBeandetails.questionId = (int) writableDatabase.insert("test_questions_edu", null, contentValues);
                        }

                        //加载试题信息
                        mlist.clear();
                        // mlist takes the server list as is, null entries included, so the "k/n"
                        // count and paging include them; questionShow leaves the views unchanged
                        // for a null entry.
                        mlist.addAll(BankBaseBeandetails.data);
                        questionShow(num);
                        LoadingDialog.getInstance(mthis).dismiss();

                    }else {
                        Toast.makeText(mthis,"获取题库列表详情失败",Toast.LENGTH_LONG).show();
                        LoadingDialog.getInstance(mthis).dismiss();
                    }
                }else {
                    LoadingDialog.getInstance(mthis).dismiss();
                }

            }

            // Called for network errors or when the reply cannot be converted; the list stays as
            // it was.
            @Override
            public void onFailure(Call<BankBaseBeandetails> call, Throwable t) {
                Toast.makeText(mthis,"获取题库列表详情失败",Toast.LENGTH_LONG).show();
                LoadingDialog.getInstance(mthis).dismiss();
            }
        });
    }

    /**
     * Draws question num from mlist: a header "[type k/n]", the question text, and a new
     * MakeAdapter on listView. It must run after setContentView and after listView is assigned.
     */
    private void questionShow(final int num){
        // When RemaindsTypeGet() returns 2, index 2 (the third question) is not shown and a
        // not-logged-in Toast appears instead; num has already been changed by the caller.
        if (RemaindsTypeUtil.getInstance(context).RemaindsTypeGet()==2&&num==2){
            Toast.makeText(context,"您还未登录账号",Toast.LENGTH_SHORT).show();
            return;
        }

        // finish() does not stop this method. With an empty list the range check below also fails,
        // so a second Toast shows and the method returns.
        if (mlist.size()==0){
            Toast.makeText(mthis,"此题库没有题",Toast.LENGTH_LONG).show();
            finish();
        }
        // The empty branch means "in range, carry on"; an index outside 0..size-1 only shows a
        // Toast.
        if (num>=0&&num<mlist.size()){

        }else {
            Toast.makeText(mthis,"此题没找到",Toast.LENGTH_LONG).show();
            return;
        }
        final bankBeandetails bankBeandetails = mlist.get(num);
        if (bankBeandetails==null){
            return;
        }
        // Example: question_type 2, num 4 and 10 questions gives "[多选题 5/10]". A type other than 1
        // to 4 gets no label, giving "[5/10]".
        String sss="[";
        if (bankBeandetails.question_type==1){
            sss=sss+"单选题 ";
        }
        if (bankBeandetails.question_type==2) {
            sss = sss + "多选题 ";
        }
        if (bankBeandetails.question_type==3) {
            sss = sss + "判断题 ";
        }
        if (bankBeandetails.question_type==4) {
            sss = sss + "填空题 ";
        }
        sss=sss+(num+1)+"/"+mlist.size()+"]";
         TextView make_xuanxiang = findViewById(R.id.make_xuanxiang);
        make_xuanxiang.setText(sss);
         TextView make_timu = findViewById(R.id.make_timu);
        make_timu.setText(bankBeandetails.question_name);

        // The adapter is handed the bean's own selectlist, so its click handler changes the same
        // option objects that mlist holds.
        MakeAdapter MakeAdapter = new MakeAdapter(context,mlist.get(num).selectlist);
        listView.setAdapter(MakeAdapter);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // context and mthis are set first, since every later step and callback uses them.
        context=this;
        mthis=this;
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The intent must carry these extras; missing ints fall back to 0, and a missing string
        // extra leaves its field null.
        id = intent.getIntExtra("id",0);
        paper_id = intent.getStringExtra("paper_id");
        paper_name = intent.getStringExtra("paper_name");
        num = intent.getIntExtra("question_sort",0);
        data_selecttype = intent.getStringExtra("data_selecttype");

        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_topic);

        ImageView make_back = findViewById(R.id.checknewversion_go);
        make_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView share_textView = findViewById(R.id.share_textView);
        share_textView.setText(paper_name);
        listView = findViewById(R.id.make_listview);
        Button make_btn = findViewById(R.id.make_btn);
        // Reveals the answer panel for question num: hides rela_yy, shows rela_uu and fills in the
        // correct answer, the stored answer and the analysis. It reads mlist at num, so it relies
        // on the questions having been loaded. It is blocked when RemaindsTypeGet() returns 3.
        make_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RemaindsTypeUtil.getInstance(context).RemaindsTypeGet()==3){
                    Toast.makeText(context,"您还未登录账号",Toast.LENGTH_SHORT).show();
                    return;
                }
                RelativeLayout rela_yy = findViewById(R.id.rela_yy);
                rela_yy.setVisibility(View.GONE);
                RelativeLayout rela_uu = findViewById(R.id.rela_uu);
                rela_uu.setVisibility(View.VISIBLE);

                TextView rightAnswer = findViewById(R.id.rightAnswer);
                rightAnswer.setText(mlist.get(MakeQuestionActivity.this.num).daan);
                TextView my_daan = findViewById(R.id.my_daan);
                my_daan.setText(mlist.get(MakeQuestionActivity.this.num).mydaan);
                TextView analysis = findViewById(R.id.analysis);
                analysis.setText(mlist.get(MakeQuestionActivity.this.num).analysis);

            }
        });

        // Opens AccuracyActivity in "datika" mode with the same paper identifiers; this screen
        // stays on the back stack.
        RelativeLayout make_datika_Relative = findViewById(R.id.make_datika_Relative);
        make_datika_Relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MakeQuestionActivity.this,AccuracyActivity.class);
                intent.putExtra("id",id);
                intent.putExtra("paper_id",paper_id);
                intent.putExtra("paper_name",paper_name);
                intent.putExtra("type","datika");
                startActivity(intent);

            }
        });

        // Marks the paper row in test_paper_edu as committed (tf_commit 1) before opening
        // AccuracyActivity in "commit" mode. The update runs on every tap.
        RelativeLayout make_tijiao_Relative = findViewById(R.id.make_tijiao_Relative);
        make_tijiao_Relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("tf_commit",1);
                SQLiteDatabase writableDatabase = ModelSearchRecordSQLiteOpenHelper.getWritableDatabase(context.getApplicationContext());
                writableDatabase.update("test_paper_edu",contentValues,"id=" + MakeQuestionActivity.this.id,null);

                Intent intent = new Intent(MakeQuestionActivity.this,AccuracyActivity.class);
                intent.putExtra("id",id);
                intent.putExtra("paper_id",paper_id);
                intent.putExtra("paper_name",paper_name);
                intent.putExtra("type","commit");
                startActivity(intent);


            }
        });

        // Steps back one question. Showing rela_yy and hiding rela_uu closes any answer panel
        // opened for the previous question before the new one is drawn.
        RelativeLayout make_shang_Relative = findViewById(R.id.make_shang_Relative);
        make_shang_Relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (num==0){
                    Toast.makeText(mthis,"已经是第一道题了",Toast.LENGTH_LONG).show();
                    return;
                }
                RelativeLayout rela_yy = findViewById(R.id.rela_yy);
                rela_yy.setVisibility(View.VISIBLE);
                RelativeLayout rela_uu = findViewById(R.id.rela_uu);
                rela_uu.setVisibility(View.GONE);
                num--;
                questionShow(num);
            }
        });

        // Steps forward only while num+1 is still a valid index. For 10 questions, num 9 gives the
        // last-question Toast and num stays 9.
        RelativeLayout make_xia_Relative = findViewById(R.id.make_xia_Relative);
        make_xia_Relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (num+1<mlist.size()){
                    RelativeLayout rela_yy = findViewById(R.id.rela_yy);
                    rela_yy.setVisibility(View.VISIBLE);
                    RelativeLayout rela_uu = findViewById(R.id.rela_uu);
                    rela_uu.setVisibility(View.GONE);
                    num++;
                    questionShow(num);

                }else {
                    Toast.makeText(mthis,"已经是最后一道题了",Toast.LENGTH_LONG).show();
                }
            }
        });

        // The loader runs last, so the buttons and listView are already set up when it calls
        // questionShow.
        if (data_selecttype.equals("local")) {
            QuestionsQueryFromLocal();

        }else {
            QuestionsQueryFromService();

        }

    }


    /**
     * Envelope that Gson fills from the server reply: a status code, a message and the question
     * list. Only code 200 with a non-null list is used.
     */
    public class BankBaseBeandetails{

        private int code;
        private String msg;
        private List<bankBeandetails> data;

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

        public List<bankBeandetails> getData() {
            return data;
        }

        public void setData(List<bankBeandetails> data) {
            this.data = data;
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
     * One question, used both as a Gson target for server entries and as the row model for the
     * local table. Gson maps JSON keys to these field names, and the field initializer gives
     * selectlist an empty list unless the JSON sets it.
     */
    static class bankBeandetails{

        private String select_a;

        public String getSelect_a() {
            return select_a;
        }

        public void setSelect_a(String select_a) {
            this.select_a = select_a;
        }

        public String getSelect_b() {
            return select_b;
        }

        public void setSelect_b(String select_b) {
            this.select_b = select_b;
        }

        public String getSelect_c() {
            return select_c;
        }

        public void setSelect_c(String select_c) {
            this.select_c = select_c;
        }

        public String getSelect_d() {
            return select_d;
        }

        public void setSelect_d(String select_d) {
            this.select_d = select_d;
        }

        public String getSelect_e() {
            return select_e;
        }

        public void setSelect_e(String select_e) {
            this.select_e = select_e;
        }

        public String getSelect_f() {
            return select_f;
        }

        public void setSelect_f(String select_f) {
            this.select_f = select_f;
        }

        public String getSelect_g() {
            return select_g;
        }

        public void setSelect_g(String select_g) {
            this.select_g = select_g;
        }

        public String getSelect_h() {
            return select_h;
        }

        public void setSelect_h(String select_h) {
            this.select_h = select_h;
        }

        public String getSelect_i() {
            return select_i;
        }

        public void setSelect_i(String select_i) {
            this.select_i = select_i;
        }

        private String select_b;
        private String select_c;
        private String select_d;
        private String select_e;
        private String select_f;
        private String select_g;
        private String select_h;

        public String getDaan() {
            return daan;
        }

        public void setDaan(String daan) {
            this.daan = daan;
        }

        public String getMydaan() {
            return mydaan;
        }

        public void setMydaan(String mydaan) {
            this.mydaan = mydaan;
        }

        /**
         * Compared with String.equals against the adapter's lowercase letter string. A
         * multiple-choice answer therefore matches only when stored as lowercase letters in a-to-i
         * order, for example "ac".
         */
        private String daan;//正确答案
        private String mydaan;//我的答案
        /**
         * Row id in test_questions_edu, taken from the local read or from the insert's return
         * value; answer updates use it as their WHERE id.
         */
        private int questionId;
        private String select_i;
        private String question_name;


        private int question_type;
        private String analysis;
        private int paper_id;
        /**
         * One entry per present option in a-to-i order, each carrying the option text and whether
         * it is currently chosen. MakeAdapter reads and changes this list directly.
         */
        private List<selectbean> selectlist=new ArrayList<>();

        public String getAnalysis() {
            return analysis;
        }

        public void setAnalysis(String analysis) {
            this.analysis = analysis;
        }

        public int getPaper_id() {
            return paper_id;
        }

        public void setPaper_id(int paper_id) {
            this.paper_id = paper_id;
        }

        public String getQuestion_name() {
            return question_name;
        }

        public int getQuestion_type() {
            return question_type;
        }

        public void setQuestion_type(int question_type) {
            this.question_type = question_type;
        }

        public void setQuestion_name(String question_name) {
            this.question_name = question_name;
        }

        public List<selectbean> getSelectlist() {
            return selectlist;
        }

        public void setSelectlist(List<selectbean> selectlist) {
            this.selectlist = selectlist;
        }

        @Override
        public String toString() {
            return "bankBeandetails{" +
                    "select_a='" + select_a + '\'' +
                    ", select_b='" + select_b + '\'' +
                    ", select_c='" + select_c + '\'' +
                    ", select_d='" + select_d + '\'' +
                    ", select_e='" + select_e + '\'' +
                    ", select_f='" + select_f + '\'' +
                    ", select_g='" + select_g + '\'' +
                    ", select_h='" + select_h + '\'' +
                    ", daan='" + daan + '\'' +
                    ", mydaan='" + mydaan + '\'' +
                    ", select_i='" + select_i + '\'' +
                    ", question_name='" + question_name + '\'' +
                    ", question_type=" + question_type +
                    ", analysis='" + analysis + '\'' +
                    ", paper_id=" + paper_id +
                    ", selectlist=" + selectlist +
                    '}';
        }
    }

    /**
     * Option text plus its chosen flag. As a non-static inner class, each instance needs an
     * enclosing activity, which the code inside the activity supplies.
     */
    class selectbean{
        private String select;
        private boolean isselect;

        public String getSelect() {
            return select;
        }

        public void setSelect(String select) {
            this.select = select;
        }

        public boolean isIsselect() {
            return isselect;
        }

        public void setIsselect(boolean isselect) {
            this.isselect = isselect;
        }

        @Override
        public String toString() {
            return "selectbean{" +
                    "select='" + select + '\'' +
                    ", isselect=" + isselect +
                    '}';
        }
    }

    public static class MakeAdapter extends BaseAdapter {

        private Context context;
        private List<selectbean> list=new ArrayList<>();

        public MakeAdapter(Context context,List<selectbean> list) {
            this.context=context;
            // The list is kept by reference, not copied, so flag changes made here are seen
            // through the question bean in mlist.
            this.list = list;

        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Rows are recycled: a new row is inflated only when convertView is null, and the
            // holder stored as its tag saves repeated findViewById calls.
            viewHodel viewHolder = null;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.anlifenxi_item_listview, null);
                viewHolder = new viewHodel();
                viewHolder.anli_a = convertView.findViewById(R.id.anli_a);
                viewHolder.anli_jian = convertView.findViewById(R.id.anli_jian);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (viewHodel) convertView.getTag();
            }
            // The letter comes from the row position only: position 0 is A through position 8 is
            // I, matching the a-to-i order in which the loaders built the list.
            if (position==0){
                viewHolder.anli_a.setText("A");
            }else if (position==1){
                viewHolder.anli_a.setText("B");

            }else if (position==2){
                viewHolder.anli_a.setText("C");

            }else if (position==3){
                viewHolder.anli_a.setText("D");

            }else if (position==4){
                viewHolder.anli_a.setText("E");

            }else if (position==5){
                viewHolder.anli_a.setText("F");

            }else if (position==6){
                viewHolder.anli_a.setText("G");

            }else if (position==7){
                viewHolder.anli_a.setText("H");

            }else if (position==8){
                viewHolder.anli_a.setText("I");

            }
            viewHolder.anli_jian.setText(list.get(position).select);

            // A chosen option gets blue text and the button_style5 badge; otherwise gray text and
            // button_style6. textcolor carries the same choice to the option text.
            int textcolor = R.color.grayBDC0BA;
            if (list.get(position).isselect){
                textcolor = R.color.blue4e75e1;
                viewHolder.anli_a.setTextColor(convertView.getResources().getColor(R.color.blue4e75e1));
                viewHolder.anli_a.setBackground(convertView.getResources().getDrawable(R.drawable.button_style5));
            }else {
                viewHolder.anli_a.setTextColor(convertView.getResources().getColor(R.color.grayBDC0BA));
                viewHolder.anli_a.setBackground(convertView.getResources().getDrawable(R.drawable.button_style6));
            }
            viewHolder.anli_jian.setTextColor(convertView.getResources().getColor(textcolor));


            //添加点击事件
            convertView.setOnClickListener(new View.OnClickListener() {
                // The handler re-reads the shown question from the activity on every click. Types
                // 1 and 3 allow one choice, type 2 toggles choices, and other types leave the
                // selection unchanged.
                @Override
                public void onClick(View v) {

                    //--------单选--------//

                    if (((MakeQuestionActivity)context).mlist.get(((MakeQuestionActivity)context).num).question_type==1){
                        // Single choice: the clicked row is marked and every other row cleared, so
                        // num always ends equal to position. Clicking the third row gives num 2
                        // and select_str "c".
                        String select_str="";
                        int num=0;
                        for (int i = 0; i <list.size() ; i++) {
                            if (i==position){
                                list.get(position).isselect=true;
                                num=i;
                                continue;
                            }
                            list.get(i).isselect=false;
                            if (list.get(i).isselect){
                                num=i;
                            }

                        }
                        // Maps the chosen index to its lowercase letter; this is the form compared
                        // with daan and stored in my_daan.
                        if (num==0){
                            select_str="a";
                        }else if (num==1){
                            select_str="b";
                        }else if (num==2){
                            select_str="c";
                        }else if (num==3){
                            select_str="d";
                        }else if (num==4){
                            select_str="e";
                        }else if (num==5){
                            select_str="f";
                        }else if (num==6){
                            select_str="g";
                        }else if (num==7){
                            select_str="h";
                        }else if (num==8){
                            select_str="i";
                        }

                        //更新数据库，保存结果
                        int tf_wrong=2;
                        // tf_wrong becomes 1 only when the letter equals daan exactly, otherwise
                        // 2. With daan "c", choosing C stores 1 and choosing B stores 2.
                        if (select_str.equals(((MakeQuestionActivity)context).mlist.get(((MakeQuestionActivity)context).num).daan)){
                            tf_wrong=1;
                        }

                        ((MakeQuestionActivity)context).mlist.get(((MakeQuestionActivity)context).num).mydaan=select_str;

                        // The letter and the flag are written to the question's row by questionId;
                        // a loaded questionId of -1 matches no row.
                        ContentValues values = new ContentValues();
                        values.put("my_daan",select_str);
                        values.put("tf_wrong",tf_wrong);
                        SQLiteDatabase writableDatabase = ModelSearchRecordSQLiteOpenHelper.getWritableDatabase(context.getApplicationContext());
                        // Afterwards the list view gets a fresh adapter over the same list, so
                        // every row redraws with the new flags.
                        writableDatabase.update("test_questions_edu",values,"id="+((MakeQuestionActivity)context).mlist.get(((MakeQuestionActivity)context).num).questionId,null);


                        ((MakeQuestionActivity)context).listView.setAdapter(new MakeAdapter(context,list));

                    }

                    //--------多选--------//

                    else if (((MakeQuestionActivity)context).mlist.get(((MakeQuestionActivity)context).num).question_type==2){

                        // Multiple choice: the clicked option is toggled, then the answer is
                        // rebuilt from every chosen option in index order. Choosing A then C gives
                        // "ac"; clicking C again gives "a"; clearing all gives "".
                        String select_str="";
                        if (list.get(position).isselect){
                            list.get(position).isselect=false;
                        }else {
                            list.get(position).isselect=true;
                        }

                        for (int i = 0; i <list.size() ; i++) {
                            if (list.get(i).isselect){
                                if (i==0) {
                                    select_str = select_str + "a";
                                }else if (i==1){
                                    select_str = select_str + "b";
                                }else  if (i==2){
                                    select_str = select_str + "c";
                                }else  if (i==3){
                                    select_str = select_str + "d";
                                }else  if (i==4){
                                    select_str = select_str + "e";
                                }else  if (i==5){
                                    select_str = select_str + "f";
                                }else  if (i==6){
                                    select_str = select_str + "g";
                                }else  if (i==7){
                                    select_str = select_str + "h";
                                }else  if (i==8){
                                    select_str = select_str + "i";
                                }
                            }
                        }

                        //更新数据库，保存结果
                        int tf_wrong=2;
                        // Exact match against daan: "ac" matches "ac" but not "ca" or "AC".
                        if (select_str.equals(((MakeQuestionActivity)context).mlist.get(((MakeQuestionActivity)context).num).daan)){
                            tf_wrong=1;
                        }

                        ((MakeQuestionActivity)context).mlist.get(((MakeQuestionActivity)context).num).mydaan=select_str;
                        ContentValues values = new ContentValues();
                        values.put("my_daan",select_str);
                        values.put("tf_wrong",tf_wrong);
                        SQLiteDatabase writableDatabase = ModelSearchRecordSQLiteOpenHelper.getWritableDatabase(context.getApplicationContext());
                        // Saves the rebuilt letters and flag to the question's row; the adapter is
                        // then replaced so all rows redraw.
                        writableDatabase.update("test_questions_edu",values,"id="+((MakeQuestionActivity)context).mlist.get(((MakeQuestionActivity)context).num).questionId,null);

                        ((MakeQuestionActivity)context).listView.setAdapter(new MakeAdapter(context,list));

                    }

                    //--------判断--------//

                    else if (((MakeQuestionActivity)context).mlist.get(((MakeQuestionActivity)context).num).question_type==3){
                        // Same single-selection handling as type 1: the tapped row is the only one
                        // chosen, and its letter becomes the answer.
                        String select_str="";
                        int num=0;
                        for (int i = 0; i <list.size() ; i++) {
                            if (i==position){
                                list.get(position).isselect=true;
                                num=i;
                                continue;
                            }
                            list.get(i).isselect=false;
                            if (list.get(i).isselect){
                                num=i;
                            }

                        }
                        if (num==0){
                            select_str="a";
                        }else if (num==1){
                            select_str="b";
                        }else if (num==2){
                            select_str="c";
                        }else if (num==3){
                            select_str="d";
                        }else if (num==4){
                            select_str="e";
                        }else if (num==5){
                            select_str="f";
                        }else if (num==6){
                            select_str="g";
                        }else if (num==7){
                            select_str="h";
                        }else if (num==8){
                            select_str="i";
                        }

                        //更新数据库，保存结果
                        int tf_wrong=2;
                        // tf_wrong is 1 only for an exact match with daan, otherwise 2, as for the
                        // other types.
                        if (select_str.equals(((MakeQuestionActivity)context).mlist.get(((MakeQuestionActivity)context).num).daan)){
                            tf_wrong=1;
                        }

                        ((MakeQuestionActivity)context).mlist.get(((MakeQuestionActivity)context).num).mydaan=select_str;

                        ContentValues values = new ContentValues();
                        values.put("my_daan",select_str);
                        values.put("tf_wrong",tf_wrong);
                        SQLiteDatabase writableDatabase = ModelSearchRecordSQLiteOpenHelper.getWritableDatabase(context.getApplicationContext());
                        // Writes the answer to the row with this question's id, then the list is
                        // redrawn through a new adapter.
                        writableDatabase.update("test_questions_edu",values,"id="+((MakeQuestionActivity)context).mlist.get(((MakeQuestionActivity)context).num).questionId,null);

                        ((MakeQuestionActivity)context).listView.setAdapter(new MakeAdapter(context,list));

                    }

                    //--------填空--------//

                    else if (((MakeQuestionActivity)context).mlist.get(((MakeQuestionActivity)context).num).question_type==4){


                    }


                }
            });

            // The click listener is reattached on every bind, so a recycled row always acts for
            // its current position.
            return convertView;
        }





        /**
         * Holds a row's letter badge and option text views; it is stored as the row view's tag for
         * reuse.
         */
        private class viewHodel {
            TextView anli_a;
            TextView anli_jian;



        }
    }


}
