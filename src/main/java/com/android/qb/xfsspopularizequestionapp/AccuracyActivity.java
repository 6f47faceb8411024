/*
 * Shows the answer grid for one test paper and the current student, and scores the paper unless it
 * was opened as an answer card. onCreate reads the paper's key and names from the Intent, runs two
 * queries on test_questions_edu, and hands the rows to two AccuracyAdapter grids while counting
 * the rows marked right. Each grid cell shows a question's sort number and is styled by its
 * tf_wrong value. Tapping a cell opens MakeQuestionActivity at that question. Outside answer-card
 * mode, onCreate also sets a progress ring and writes tf_commit and total_score back to
 * test_paper_edu.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.qb.xfsspopularizequestionapp.util.ModelSearchRecordSQLiteOpenHelper;
import com.android.qb.xfsspopularizequestionapp.util.RemaindsTypeUtil;

import java.util.ArrayList;
import java.util.List;

public class AccuracyActivity extends Activity {
    private Context context; //全局上下文
    /**
     * These come from the launching Intent and are used again only to pass on to
     * MakeQuestionActivity when a cell is tapped.
     */
    private String paper_id; //试卷id
    private String paper_name; //试卷名称
    private GridView grid_view_acc;
    private GridView grid_view_acc2;
    private int id = 0; //test_paper表主键id
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accuracy);
        // The id defaults to 0 when the extra is absent. It filters both queries, picks the
        // test_paper_edu row to update, and is sent with each tap.
        id = getIntent().getIntExtra("id", 0);
        paper_id = getIntent().getStringExtra("paper_id");
        paper_name = getIntent().getStringExtra("paper_name");
        // This value chooses the mode further down: "datika" shows only the grids, and any other
        // value also scores the paper.
        String type = getIntent().getStringExtra("type");
        ImageView checknewversion_go = findViewById(R.id.checknewversion_go);
        checknewversion_go.setOnClickListener(v -> finish());
        // Rows for question types 1 and 3 fill the first grid; type 2 rows are loaded into the
        // second grid below. rightNum accumulates over both queries.
        String sql = "select id,question_sort,tf_wrong from test_questions_edu where test_paper_id=" + id + " and (question_type=1 or question_type=3)"+" and stu_id="+ RemaindsTypeUtil.getInstance(context).StuIdGet();
        // Both queries also filter on the student id from RemaindsTypeUtil, so only that student's
        // rows appear.
        SQLiteDatabase db = ModelSearchRecordSQLiteOpenHelper.getReadableDatabase(context.getApplicationContext());
        Cursor cursor = db.rawQuery(sql, null);
        List<QuestionTypeBean> choice = new ArrayList<QuestionTypeBean>();
        int rightNum = 0;
        // With a null cursor the list stays empty and the grid shows no cells.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Inside the loop, id, tf_wrong and question_sort are column positions; this local
                // id hides the field, which the query string already used.
                int id = cursor.getColumnIndex("id");
                int tf_wrong = cursor.getColumnIndex("tf_wrong");
                int question_sort = cursor.getColumnIndex("question_sort");

                QuestionTypeBean bean = new QuestionTypeBean();
                bean.setId(cursor.getInt(id));
                bean.setIsWrong(cursor.getInt(tf_wrong));
                bean.setSort(cursor.getInt(question_sort));
                choice.add(bean); //试题选择题数组
                // Only tf_wrong equal to 1, a right answer, counts toward rightNum. Other values still
                // add a cell to the grid.
                if(bean.getIsWrong() == 1)rightNum=rightNum+1;
            }
            cursor.close();
        }
        grid_view_acc =  findViewById(R.id.grid_view_acc);
        // The adapter keeps this same list, not a copy, so later changes to choice would reach the
        // grid.
        AccuracyAdapter accuracyAdapter = new AccuracyAdapter(context,choice);
        grid_view_acc.setAdapter(accuracyAdapter);

        // This query uses the same columns, paper and student as the first one but takes only type
        // 2 rows, and its right answers add to the same rightNum.
        String sql2 = "select id,question_sort,tf_wrong from test_questions_edu where test_paper_id=" + id + " and question_type=2"+" and stu_id="+ RemaindsTypeUtil.getInstance(context).StuIdGet();
        SQLiteDatabase db2 = ModelSearchRecordSQLiteOpenHelper.getReadableDatabase(context.getApplicationContext());
        Cursor cursor2 = db2.rawQuery(sql2, null);
        List<QuestionTypeBean> choice2 = new ArrayList<QuestionTypeBean>();
        if (cursor2 != null) {
            while (cursor2.moveToNext()) {
                int id = cursor2.getColumnIndex("id");
                int tf_wrong = cursor2.getColumnIndex("tf_wrong");
                int question_sort = cursor2.getColumnIndex("question_sort");

                QuestionTypeBean bean = new QuestionTypeBean();
                bean.setId(cursor2.getInt(id));
                bean.setIsWrong(cursor2.getInt(tf_wrong));
                bean.setSort(cursor2.getInt(question_sort));
                choice2.add(bean);
                if(bean.getIsWrong() == 1)rightNum=rightNum+1;
            }
            cursor2.close();
        }
        grid_view_acc2 =  findViewById(R.id.grid_view_acc2);
        AccuracyAdapter accuracyAdapter2 = new AccuracyAdapter(context,choice2);
        grid_view_acc2.setAdapter(accuracyAdapter2);

        // In answer-card mode the score block is hidden, the title changes, and the paper row is
        // not updated.
        if(type.equals("datika")){
            RelativeLayout acc_b =  findViewById(R.id.acc_b);
            acc_b.setVisibility(View.GONE);
            TextView acc_textView =  findViewById(R.id.acc_textView);
            acc_textView.setText("答题卡");
        }else{
            ControllerRoundProgressBar acc_image =  findViewById(R.id.acc_image);
            // The ring's progress is rightNum and its max is the number of rows from both queries.
            acc_image.setProgress(rightNum);
            // For example, 8 rows of types 1 and 3 plus 2 of type 2, with 7 rows at tf_wrong 1,
            // give progress 7 of 10.
            acc_image.setMax(choice2.size() + choice.size());
            ContentValues values = new ContentValues();
            values.put("tf_commit", 1);
            // The zero-row check keeps the division below from dividing by zero, and a paper with
            // no rows is stored with score 0.
            if(choice2.size() + choice.size()<=0){
                values.put("total_score", 0);
            }else{
                values.put("total_score", rightNum/(choice2.size() + choice.size()));
            }
            SQLiteDatabase db3 = ModelSearchRecordSQLiteOpenHelper.getWritableDatabase(context.getApplicationContext());
            // The update touches only the test_paper_edu row whose id equals the id field.
            db3.update("test_paper_edu", values, "id=" + id, null);
        }

    }

    /**
     * Binds each QuestionTypeBean to one submit_item_grid cell, in list order.
     */
    public class AccuracyAdapter extends BaseAdapter {
        private Context context;
        private List<QuestionTypeBean> list = new ArrayList<QuestionTypeBean>();

        public AccuracyAdapter(Context context, List<QuestionTypeBean> list) {
            this.context = context;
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
            // Every position reports id 0; the question's own id is kept in the cell's hint
            // instead.
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            final viewHodel hodel;

            // A cell is inflated only when there is none to reuse, and its TextView is cached in a
            // viewHodel in the tag so reuse skips the lookup.
            if (view == null) {

                view = View.inflate(context, R.layout.submit_item_grid, null);
                hodel = new viewHodel();
                hodel.su_textView_1 = view.findViewById(R.id.su_textView_1);
                view.setTag(hodel);
            } else {
                hodel = (viewHodel) view.getTag();
            }

            hodel.su_textView_1.setText(list.get(position).getSort() + "");
            // The hint holds the question id; since the text is never empty, the hint is not
            // displayed.
            hodel.su_textView_1.setHint(list.get(position).getId() + "");
            // tf_wrong 2 and 0 each get their own look. Other values get the layout's default
            // again, since a recycled cell still carries the previous row's look.
            if(list.get(position).getIsWrong() == 2){
                hodel.su_textView_1.setBackground(view.getResources().getDrawable(R.drawable.button_style8));
                hodel.su_textView_1.setTextColor(view.getResources().getColor(R.color.black333333));
            }else if(list.get(position).getIsWrong() == 0){
                hodel.su_textView_1.setBackground(view.getResources().getDrawable(R.drawable.button_style6));
                hodel.su_textView_1.setTextColor(view.getResources().getColor(R.color.gray999999));
            }else {
                hodel.su_textView_1.setBackgroundResource(R.color.greenC8E6C9);
                hodel.su_textView_1.setTextColor(view.getResources().getColor(R.color.black333333));
            }
            // A new listener is set on every bind, replacing the one left from the cell's earlier
            // row.
            hodel.su_textView_1.setOnClickListener(v -> {
                Intent intent = new Intent(AccuracyActivity.this, MakeQuestionActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("paper_id", paper_id);
                intent.putExtra("paper_name", paper_name);
                intent.putExtra("data_selecttype","local");
                // The sort number is read back from the cell's text and sent one lower, so a cell
                // showing 5 opens with question_sort 4.
                intent.putExtra("question_sort", Integer.valueOf(hodel.su_textView_1.getText().toString())-1);
                startActivity(intent);
            });
            return view;
        }
        private class viewHodel {
            TextView su_textView_1;
        }
    }
    /**
     * Holds one query row: its id, the raw tf_wrong value as isWrong, and question_sort as sort.
     */
    public class QuestionTypeBean {
        private int id;
        private int isWrong;
        private int sort;

        public int getId() {
            return id;
        }

        public int getIsWrong() {
            return isWrong;
        }

        public int getSort() {
            return sort;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setIsWrong(int isWrong) {
            this.isWrong = isWrong;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }
    }


}
