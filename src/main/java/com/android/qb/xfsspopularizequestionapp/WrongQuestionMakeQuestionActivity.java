package com.android.qb.xfsspopularizequestionapp;

import android.app.Activity;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.qb.xfsspopularizequestionapp.util.ModelSearchRecordSQLiteOpenHelper;
import com.android.qb.xfsspopularizequestionapp.util.RemaindsTypeUtil;

import java.util.ArrayList;
import java.util.List;

public class WrongQuestionMakeQuestionActivity extends Activity {
    private WrongQuestionMakeQuestionActivity mthis;
    private ListViewForScrollView listView;
    /**
     * Question id taken from the Intent extra "id" and bound as the query's only argument.
     */
    private String id;
    /**
     * Set to this activity in onCreate and passed to RemaindsTypeUtil and to the toasts.
     */
    private Context context;

    /**
     * Filled by questionShow. Its option list is only ever appended to, so questionShow is meant
     * to run once per activity, as onCreate does.
     */
    WrongQuestionDetailsBean testBean = new WrongQuestionDetailsBean();

    private void questionShow() {
        SQLiteDatabase db = ModelSearchRecordSQLiteOpenHelper.getReadableDatabase(getApplicationContext());
        // A row matches only when id, HeaderInterceptor.project_id and the stu_id from
        // RemaindsTypeUtil all agree. Only id is passed as a bound argument.
        String sql = "select my_daan,daan,test_name,question_name,question_analysis,select_a,select_b,select_c,select_d,select_e,select_f,select_g,select_h,select_i from `test_questions_edu`  where `id` = ? and `project_id`=" + HeaderInterceptor.project_id + " and stu_id=" + RemaindsTypeUtil.getInstance(context).StuIdGet() + ";";
        Cursor cursor = db.rawQuery(sql, new String[]{id});
        if (cursor != null) {
            // Only the first matching row is read. With no match, every bean field stays null and
            // the option list stays empty.
            if (cursor.moveToNext()) {
                // Indexes are looked up by name, which works because each column is named in the
                // select list above.
                int test_name_ = cursor.getColumnIndex("test_name");
                int analysis_ = cursor.getColumnIndex("question_analysis");
                int timu_ = cursor.getColumnIndex("question_name");
                int answer_ = cursor.getColumnIndex("daan");
                int MYanswer_ = cursor.getColumnIndex("my_daan");
                int select_a = cursor.getColumnIndex("select_a");
                int select_b = cursor.getColumnIndex("select_b");
                int select_c = cursor.getColumnIndex("select_c");
                int select_d = cursor.getColumnIndex("select_d");
                int select_e = cursor.getColumnIndex("select_e");
                int select_f = cursor.getColumnIndex("select_f");
                int select_g = cursor.getColumnIndex("select_g");
                int select_h = cursor.getColumnIndex("select_h");
                int select_i = cursor.getColumnIndex("select_i");

                // Options are appended in column order a to i and null columns are skipped. The
                // list therefore holds at most nine entries, and the letters the adapter shows
                // come from list position, not from the column.
                String a = cursor.getString(select_a);
                if (a != null) {
                    testBean.selectList.add(a);
                }
                String b = cursor.getString(select_b);
                if (b != null) {
                    testBean.selectList.add(b);
                }
                String c = cursor.getString(select_c);
                if (c != null) {
                    testBean.selectList.add(c);
                }
                String d = cursor.getString(select_d);
                if (d != null) {
                    testBean.selectList.add(d);
                }
                String e = cursor.getString(select_e);
                if (e != null) {
                    testBean.selectList.add(e);
                }
                String f = cursor.getString(select_f);
                if (f != null) {
                    testBean.selectList.add(f);
                }
                String g = cursor.getString(select_g);
                if (g != null) {
                    testBean.selectList.add(g);
                }
                String h = cursor.getString(select_h);
                if (h != null) {
                    testBean.selectList.add(h);
                }
                String i = cursor.getString(select_i);
                if (i != null){
                    testBean.selectList.add(i);
                }


                testBean.test_name = cursor.getString(test_name_);
                testBean.question_name = cursor.getString(timu_);
                testBean.question_analysis = cursor.getString(analysis_);
                testBean.daan = cursor.getString(answer_);
                testBean.my_daan = cursor.getString(MYanswer_);
                // The correct answer, the user's answer and the analysis are made non-null here.
                // The views below then get a string, and so does MakeAdapter's toLowerCase on the
                // user's answer. The test name and question text stay as stored.
                if (testBean.daan == null) {
                    testBean.daan = "";
                }
                if (testBean.my_daan == null) {
                    testBean.my_daan = "";
                }
                if (testBean.question_analysis == null) {
                    testBean.question_analysis = "";
                }

            }
            // The cursor is closed once the row has been copied into the bean.
            cursor.close();
        }
        // These null checks matter when no row was found: none of these views is changed, and each
        // keeps its layout text.
        if (testBean.test_name != null) {
            TextView testname = findViewById(R.id.wrongquestion_testname);
            testname.setText(testBean.test_name);
        }
        if (testBean.question_name != null) {
            TextView timu = findViewById(R.id.wrongquestion_make_timu);
            timu.setText(testBean.question_name);
        }
        if (testBean.daan != null) {
            TextView rightanswer = findViewById(R.id.wrongquestion_make_rightanswer);
            rightanswer.setText(testBean.daan);
        }
        if (testBean.my_daan != null) {
            TextView myanswer = findViewById(R.id.wrongquestion_make_myanswer);
            myanswer.setText(testBean.my_daan);
        }
        if (testBean.question_analysis != null) {
            TextView jiexi = findViewById(R.id.wrongquestion_make_jiexi);
            jiexi.setText(testBean.question_analysis);
        }

        // With no row, my_daan is null, but the option list is empty. getView, which calls
        // toLowerCase on my_daan, is therefore never reached.
        MakeAdapter makeAdapter = new MakeAdapter(this, testBean.my_daan, testBean.selectList);
        listView.setAdapter(makeAdapter);
    }

    /**
     * Plain holder for one row's texts and options. The enclosing activity reads and writes its
     * private fields directly, which Java allows between nested and enclosing classes.
     */
    static class WrongQuestionDetailsBean {
        private String test_name;
        private int paper_id;
        private String daan;
        private String question_type;
        private String question_analysis;
        private String my_daan;
        private String question_name;
        private List<String> selectList = new ArrayList<>();


        public String getDaan() {
            return daan;
        }

        public String getMy_daan() {
            return my_daan;
        }

        public int getPaper_id() {
            return paper_id;
        }

        public String getQuestion_analysis() {
            return question_analysis;
        }

        public String getQuestion_name() {
            return question_name;
        }

        public String getQuestion_type() {
            return question_type;
        }

        public List<String> getSelectList() {
            return selectList;
        }

        public String getTest_name() {
            return test_name;
        }

        public void setDaan(String daan) {
            this.daan = daan;
        }

        public void setMy_daan(String my_daan) {
            this.my_daan = my_daan;
        }

        public void setPaper_id(int paper_id) {
            this.paper_id = paper_id;
        }

        public void setQuestion_analysis(String question_analysis) {
            this.question_analysis = question_analysis;
        }

        public void setQuestion_name(String question_name) {
            this.question_name = question_name;
        }

        public void setQuestion_type(String question_type) {
            this.question_type = question_type;
        }

        public void setSelectList(List<String> selectList) {
            this.selectList = selectList;
        }

        public void setTest_name(String test_name) {
            this.test_name = test_name;
        }
    }


    /**
     * Adapter over the option texts. The context and the user's answer are fixed at construction,
     * and the list is the bean's own list, not a copy.
     */
    public class MakeAdapter extends BaseAdapter {
        private Context context;
        private List<String> list = new ArrayList<>();
        private String mydaan = "";

        public MakeAdapter(Context context, String daan, List<String> list) {
            this.context = context;
            this.list = list;
            mydaan = daan;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            viewHodel viewhodel = null;
            // Rows are recycled. A new row is inflated, with its two TextViews cached in a
            // viewHodel tag, only when convertView is null; otherwise the cached holder is reused.
            // Every field must therefore be set again below.
            if (null == convertView) {
                convertView = View.inflate(context, R.layout.anlifenxi_item_listview, null);
                viewhodel = new viewHodel();

                viewhodel.anli_a = convertView.findViewById(R.id.anli_a);
                viewhodel.anli_jian = convertView.findViewById(R.id.anli_jian);

                convertView.setTag(viewhodel);
            } else {
                viewhodel = (viewHodel) convertView.getTag();
            }
            // Positions 0 to 8 map to letters A to I. questionShow adds at most nine options, so
            // no position reaches the default case.
            switch (position) {
                case 0:
                    viewhodel.anli_a.setText("A");
                    break;
                case 1:
                    viewhodel.anli_a.setText("B");

                    break;
                case 2:
                    viewhodel.anli_a.setText("C");

                    break;
                case 3:
                    viewhodel.anli_a.setText("D");

                    break;
                case 4:
                    viewhodel.anli_a.setText("E");

                    break;
                case 5:
                    viewhodel.anli_a.setText("F");

                    break;
                case 6:
                    viewhodel.anli_a.setText("G");

                    break;
                case 7:
                    viewhodel.anli_a.setText("H");

                    break;
                case 8:
                    viewhodel.anli_a.setText("I");

                    break;
                default:
                    break;
            }

            viewhodel.anli_jian.setText(list.get(position));
            // 我的答案中包含的选项高亮显示
            int textcolor;
            // A case-insensitive substring test of the letter against the user's answer. For
            // example, my_daan "ac" shows rows A and C in blue on the selected background and
            // greys the rest.
            if (mydaan.toLowerCase().contains(viewhodel.anli_a.getText().toString().toLowerCase())) {
                viewhodel.anli_a.setTextColor(convertView.getResources().getColor(R.color.blue4e75e1));
                viewhodel.anli_a.setBackground(convertView.getResources().getDrawable(R.drawable.button_style5));
                textcolor = R.color.blue4e75e1;
            } else {
                viewhodel.anli_a.setTextColor(convertView.getResources().getColor(R.color.grayBDC0BA));
                viewhodel.anli_a.setBackground(convertView.getResources().getDrawable(R.drawable.button_style6));
                textcolor = R.color.grayBDC0BA;
            }
            // The option text takes the same colour chosen for its letter.
            viewhodel.anli_jian.setTextColor(convertView.getResources().getColor(textcolor));

            return convertView;
        }

        /**
         * Stored as the row's tag so findViewById runs only once per inflated row.
         */
        private class viewHodel {
            TextView anli_a;
            TextView anli_jian;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // context and mthis are set before super.onCreate so the click handlers can use them.
        mthis = this;
        context = this;
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The id must be read before questionShow, which binds it into the query.
        id = intent.getStringExtra("id");
        setContentView(R.layout.activity_wrongquestion_make);

        // listView must be found before questionShow sets its adapter, which is one reason
        // questionShow runs last.
        listView = findViewById(R.id.wrongquestion_make_listview);
        final Button button = findViewById(R.id.wrongquestion_make_btn);
        button.setOnClickListener(v -> {
            // A remind type of 3 gets a not-logged-in toast and leaves the layout as it is. Any
            // other value hides the button and shows wrongquestion_rela_uu.
            if (RemaindsTypeUtil.getInstance(context).RemaindsTypeGet() == 3) {
                Toast.makeText(context, "您还未登录账号", Toast.LENGTH_SHORT).show();
            } else {
                button.setVisibility(View.GONE);
                RelativeLayout relativeLayout = findViewById(R.id.wrongquestion_rela_uu);
                relativeLayout.setVisibility(View.VISIBLE);
            }

        });

        // The back image sits inside the included layout. The null check skips the listener when
        // that layout has no such view.
        ImageView imageView = findViewById(R.id.wrongquestion_make_include).findViewById(R.id.checknewversion_go);
        if (imageView != null) {
            imageView.setOnClickListener(view -> {
                finish();
            });
        }
        questionShow();
    }
}
