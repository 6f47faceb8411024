/*
 * Shows the current student's study-pocket records from the local SQLCipher database as a paged
 * list: ten rows at first, and ten more appended on each pull-up. QuestionRecordQuery fetches one
 * page by offset and limit. wrongQuestionQuerysum stores the total row count in mSum, and the
 * pull-up handler compares that total with the pages already loaded to decide whether to fetch
 * more or show the end label. Pull-down resets to the first page and hides the label again.
 * MyAdapter binds each row to three text views and, when a row is tapped, opens
 * WrongQuestionMakeQuestionActivity with that row's id.
 */
package com.android.qb.xfsspopularizequestionapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.qb.xfsspopularizequestionapp.ui.wrongquestion.WrongQuestionFragment;
import com.android.qb.xfsspopularizequestionapp.util.ModelSearchRecordSQLiteOpenHelper;
import com.android.qb.xfsspopularizequestionapp.util.RemaindsTypeUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class recordActivity extends Activity {

    /**
     * Rows currently shown. The adapter holds this same list object, so load-more appends to it in
     * place, while refresh replaces it with a new list.
     */
    private List<WrongQuestionFragment.TestBean> mlist = new ArrayList<>();

    /**
     * Zero-based index of the last page loaded; the first page is page 0.
     */
    private int mCurrentPage = 0;
    /**
     * Page size, used both as the LIMIT count and to turn a page index into a row offset.
     */
    private int mPageCount= 10;
    /**
     * Total rows for this student and project, read once in onCreate. It stays 0 if the count
     * query returns no row.
     */
    private int mSum = 0;

    /**
     * Set in onCreate before any query, because both queries pass it to RemaindsTypeUtil to get
     * the student id.
     */
    private Context context = null;

    /**
     * 数据库查询学习口袋（错题）列表
     * @param offset
     * @param limit
     * @return
     */
    private List<WrongQuestionFragment.TestBean> QuestionRecordQuery(int offset, int limit){
        // Builds one bean per row of the page. It returns an empty list when the cursor is null or
        // the page has no rows, so callers can always addAll or bind the result.
        List<WrongQuestionFragment.TestBean> list = new ArrayList<>();

        SQLiteDatabase sqLiteDatabase = ModelSearchRecordSQLiteOpenHelper.getReadableDatabase(getApplicationContext());
        // Rows are filtered by the current project and student and paged with SQLite's "LIMIT
        // offset,count" form; offset 20 and limit 10 give the 21st to 30th rows. There is no ORDER
        // BY, so row order is whatever SQLite returns.
        String sql = "select id,test_name,question_name,creation_time from `test_questions_edu`  where `project_id`="
                                   +HeaderInterceptor.project_id+" and stu_id="+RemaindsTypeUtil.getInstance(context).StuIdGet()+" LIMIT "+offset+","+limit+";";
        Cursor cursor = sqLiteDatabase.rawQuery(sql,null);
        if(cursor != null){
            while (cursor.moveToNext()){
                WrongQuestionFragment.TestBean testBean = new WrongQuestionFragment.TestBean();
                // Column indexes are looked up by the names in the select list; they are the same
                // for every row.
                int index_id = cursor.getColumnIndex("id");
                int index_test_name = cursor.getColumnIndex("test_name");
                int index_question_name = cursor.getColumnIndex("question_name");
                int index_creation_time = cursor.getColumnIndex("creation_time");

                testBean.setId(cursor.getInt(index_id));
                testBean.setCreation_time(cursor.getString(index_creation_time));
                testBean.setTest_name(cursor.getString(index_test_name));
                testBean.setQuestion_name(cursor.getString(index_question_name));
                list.add(testBean);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 错题库的总数查询
     */
    private void wrongQuestionQuerysum(){
        SQLiteDatabase sqLiteDatabase = ModelSearchRecordSQLiteOpenHelper.getReadableDatabase(getApplicationContext());
        String sql = "select count(0) from `test_questions_edu`  where `project_id`="
                +HeaderInterceptor.project_id+" and stu_id="+RemaindsTypeUtil.getInstance(context).StuIdGet();
        Cursor cursor = sqLiteDatabase.rawQuery(sql,null);
        if(cursor != null){
            while (cursor.moveToNext()){
                // An aggregate column is named after its expression, so the lookup text must match
                // "count(0)" in the select exactly. The query yields a single row, so the loop
                // sets mSum once.
                int index_count = cursor.getColumnIndex("count(0)");
                mSum = cursor.getInt(index_count);
            }
            cursor.close();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the first query, which reads this field.
        context=this;
        setContentView(R.layout.activity_record);

        ImageView record_go = findViewById(R.id.checknewversion_go);
        record_go.setOnClickListener(v-> finish());

        // mCurrentPage is 0 here, so it also serves as offset 0 and loads the first ten rows.
        mlist=QuestionRecordQuery(mCurrentPage,mPageCount);

        ListView listView = findViewById(R.id.study_listview);
        MyAdapter adapter = new MyAdapter(recordActivity.this,mlist);//创建适配器
        listView.setAdapter(adapter);//为listView设置适配器

        // The total is taken once, after the first page; onRefresh reuses it and does not recount.
        wrongQuestionQuerysum();

        SmartRefreshLayout Smart_recording_layout = findViewById(R.id.Smart_recording_layout);
        Smart_recording_layout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Example: with mSum=25 and mPageCount=10, pages 0, 1 and 2 can load, and the
                // check stops at mCurrentPage=2 because 25<=30.
                if(mSum<=(mCurrentPage+1)*mPageCount){
                    // Every row is already shown, so the end label, which onRefresh keeps at
                    // height 0, gets wrap_content height and is made visible.
                    Toast.makeText(context,"已加载全部数据",Toast.LENGTH_SHORT).show();
                    TextView textView = findViewById(R.id.study_end);
                    LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) textView.getLayoutParams(); //取控件textView当前的布局参数
                    linearParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;// 控件的高设为wrap_content
                    textView.setLayoutParams(linearParams); //使设置好的布局参数应用到控件textView
                    textView.setVisibility(View.VISIBLE);
                }else {
                    mCurrentPage++;
                    // The row offset is the page times the page size: mCurrentPage=1 gives
                    // "LIMIT 10,10". The page is appended to the rows already shown.
                    mlist.addAll(QuestionRecordQuery(mCurrentPage*mPageCount,mPageCount));
                    // Setting a new adapter over the grown list resets the scroll position, so
                    // setSelection then jumps to the last row.
                    MyAdapter adapter = new MyAdapter(recordActivity.this,mlist);//创建适配器
                    listView.setAdapter(adapter);//为listView设置适配器
                    listView.setSelection(mlist.size()-1);
                }
                // Runs after both branches, so the footer's loading state ends whether or not a
                // page was fetched.
                Smart_recording_layout.finishLoadMore();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-down goes back to page 0 and replaces mlist with a fresh first page. Rows
                // appended by earlier load-mores are dropped, and the adapter must be rebuilt on
                // the new list object.
                mCurrentPage=0;
                mlist=QuestionRecordQuery(mCurrentPage,mPageCount);
                MyAdapter adapter = new MyAdapter(recordActivity.this,mlist);//创建适配器
                listView.setAdapter(adapter);//为listView设置适配器
                TextView textView = findViewById(R.id.study_end);
                LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) textView.getLayoutParams(); //取控件textView当前的布局参数
                // Height 0 together with INVISIBLE undoes what onLoadMore did, so the end label
                // takes no space until all rows are loaded again.
                linearParams.height = 0;// 控件的高设为0
                textView.setLayoutParams(linearParams); //使设置好的布局参数应用到控件textView
                textView.setVisibility(View.INVISIBLE);
                Smart_recording_layout.finishRefresh();
            }
        });

    }

    /**
     * 自定义适配器
     */
    public static class MyAdapter extends BaseAdapter {

        /**
         * Holds the list object passed to the constructor, not a copy, so rows added to that list
         * appear once the view redraws.
         */
        protected List<WrongQuestionFragment.TestBean> mList; //存储要显示的数据
        protected Context mContext;
        LayoutInflater mInflater;

        public MyAdapter(Context context,List<WrongQuestionFragment.TestBean> list) {
            this.mList = list;
            this.mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        //获取列表项视图集合的行数
        @Override
        public int getCount() {
            return mList.size();
        }

        //获取指定索引位置的数据
        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        //获取每一个行项id(position)
        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id; the database id is read from the bean only
            // when a row is tapped.
            return position;
        }

        //为行项绑定事件监听器
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are recycled: a view is inflated only when the list has none to reuse, and
            // all three texts are rebound on each call.
            if (convertView == null)
                convertView = mInflater.inflate(R.layout.record_item_layout,parent,false);

            TextView item_text = convertView.findViewById(R.id.record_item_text); // 试卷名称
            TextView item_text2 = convertView.findViewById(R.id.record_item_text2);// 试卷题目
            TextView item_text3 = convertView.findViewById(R.id.record_item_text3);// 练习时间
            //显示试卷名称
            WrongQuestionFragment.TestBean testBean = mList.get(position);
            item_text.setText(testBean.getTest_name());
            item_text2.setText(testBean.getQuestion_name());
            item_text3.setText(testBean.getCreation_time());

            // The listener is replaced on each bind, so a recycled view opens the record at its
            // current position; the id goes as a string extra named "id".
            convertView.setOnClickListener(view -> {
                Intent intent=new Intent(mContext, WrongQuestionMakeQuestionActivity.class);//创建意图
                intent.putExtra("id",""+mList.get(position).getId());
                mContext.startActivity(intent);//启动新Activity
            });

            return convertView;
        }
    }

}
