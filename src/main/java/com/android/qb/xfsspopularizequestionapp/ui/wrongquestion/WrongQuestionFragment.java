/*
 * Lists the current student's questions from test_questions_edu whose tf_wrong is 2 or 0, for the
 * project in HeaderInterceptor.project_id, ten rows per page. onCreateView inflates the layout and
 * calls wronginit, which loads page 0, reads the total into mSum and wires the refresh layout:
 * pull-to-refresh reloads page 0, and load-more appends the next page until mSum is reached.
 * Queries run synchronously on the calling thread against the helper's shared database handle.
 * Tapping a row opens WrongQuestionMakeQuestionActivity with the row id as the string extra "id".
 */
package com.android.qb.xfsspopularizequestionapp.ui.wrongquestion;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.android.qb.xfsspopularizequestionapp.HeaderInterceptor;
import com.android.qb.xfsspopularizequestionapp.R;
import com.android.qb.xfsspopularizequestionapp.WrongQuestionMakeQuestionActivity;
import com.android.qb.xfsspopularizequestionapp.util.ModelSearchRecordSQLiteOpenHelper;
import com.android.qb.xfsspopularizequestionapp.util.RemaindsTypeUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class WrongQuestionFragment extends Fragment {

    private WrongQuestionViewModel dashboardViewModel;
    private ListView wrong_list;
    private View root;
    /**
     * Rows on screen. Refresh replaces this with a fresh page-0 list, load-more grows it in place,
     * and the adapter reads this same list object.
     */
    private List<TestBean> mlist = new ArrayList<>();
    /**
     * mCurrentPage is the zero-based last page loaded, mPageCount the page size, and mSum the
     * total matching rows, counted once in wronginit and not re-read on refresh.
     */
    private int mCurrentPage = 0, mPageCount = 10, mSum = 0;
    private Context context;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        dashboardViewModel =
                ViewModelProviders.of(this).get(WrongQuestionViewModel.class);
        root = inflater.inflate(R.layout.fragment_wrongquestion, container, false);
        wrong_list = root.findViewById(R.id.wrong_list);
        wronginit();
        return root;
    }

    /**
     * Needs root and context already set by onCreateView, since it looks up views in root and
     * builds adapters with context.
     */
    public void wronginit() {

        SmartRefreshLayout Smart_recording_layout = root.findViewById(R.id.Smart_recording_layout);
        Smart_recording_layout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Back to the first page, so the next load-more continues from page 1.
                mCurrentPage = 0;
                mlist = wrongQuestionQuery(mCurrentPage, mPageCount);
                ListViewAdapter listViewAdapte = new ListViewAdapter(context, mlist);
                wrong_list.setAdapter(listViewAdapte);//mList有新设置的记录
                Smart_recording_layout.finishRefresh();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Loads another page only while rows remain past those already requested. With
                // mSum 25 and pages of 10: after page 0, 25 > 10 loads page 1; 25 > 20 loads page
                // 2, which has five rows; then 25 <= 30 shows the toast. With mSum 0 the toast
                // shows at once.
                if (mSum <= (mCurrentPage + 1) * mPageCount) {  //已全部加载
                    Toast.makeText(context, "已加载全部数据", Toast.LENGTH_SHORT).show();
                } else {                            //下面写需要更新ui的业务逻辑
                    mCurrentPage++;
                    mlist.addAll(wrongQuestionQuery(mCurrentPage, mPageCount));
                    // A new adapter over the same grown list, after which the list jumps to its
                    // last row.
                    ListViewAdapter listViewAdapte = new ListViewAdapter(context, mlist);
                    wrong_list.setAdapter(listViewAdapte);
                    wrong_list.setSelection(mlist.size() - 1);
                }
                // Called on both branches so the load-more indicator always stops.
                Smart_recording_layout.finishLoadMore();
            }
        });
        // The first page is read before the count, since mSum is only needed once the user asks
        // for more.
        mlist = wrongQuestionQuery(mCurrentPage, mPageCount);
        wrong_list.setAdapter(new ListViewAdapter(context, mlist));
        wrongQuestionQuerysum();
    }

    /**
     * Turns a page number into SQLite's LIMIT offset,count form. For example, page 2 with 10 per
     * page gives LIMIT 20,10, which is rows 21 to 30 of the result. Page numbers are concatenated
     * into the SQL, while the project id and the student id from RemaindsTypeUtil are bound as
     * parameters. Returns an empty list when nothing matches.
     */
    private List<TestBean> wrongQuestionQuery(int mCurrentPage, int mPageCount) {
        List<TestBean> testBeanList = new ArrayList<>();
        // The shared handle belongs to the helper, so only the cursor is closed here.
        SQLiteDatabase db = ModelSearchRecordSQLiteOpenHelper.getReadableDatabase(getActivity().getApplicationContext());
        //我的错题（分页查询，偏移量为页码乘以每页条数）
        Cursor cursor = db.rawQuery("select id,test_name,question_name,creation_time from `test_questions_edu`  where (`tf_wrong` =2 or `tf_wrong` =0) and `project_id`=? and stu_id=? " + " LIMIT " + (mCurrentPage * mPageCount) + "," + mPageCount + ";", new String[]{HeaderInterceptor.project_id + "", RemaindsTypeUtil.getInstance(context).StuIdGet() + ""});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                TestBean testBean = new TestBean();
                int id_index = cursor.getColumnIndex("id");
                int test_name_index = cursor.getColumnIndex("test_name");
                int question_name_index = cursor.getColumnIndex("question_name");
                int creation_time_index = cursor.getColumnIndex("creation_time");
                testBean.setId(cursor.getInt(id_index));
                testBean.setCreation_time(cursor.getString(creation_time_index));
                testBean.setTest_name(cursor.getString(test_name_index));
                testBean.setQuestion_name(cursor.getString(question_name_index));
                testBeanList.add(testBean);
            }
            cursor.close();
        }
        return testBeanList;
    }

    /**
     * Counts the same rows as wrongQuestionQuery without LIMIT and stores the result in mSum. If
     * no row comes back, mSum keeps its earlier value.
     */
    private void wrongQuestionQuerysum() {
        SQLiteDatabase db = ModelSearchRecordSQLiteOpenHelper.getReadableDatabase(getActivity().getApplicationContext());
        //我的错题
        Cursor cursor = db.rawQuery("select count(0) from `test_questions_edu`  where (`tf_wrong` =2 or `tf_wrong` =0) and `project_id`=? and stu_id=? ", new String[]{HeaderInterceptor.project_id + "", RemaindsTypeUtil.getInstance(context).StuIdGet() + ""});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                mSum = cursor.getInt(cursor.getColumnIndex("count(0)"));
            }
            cursor.close();
        }
    }

    /**
     * Shows TestBean rows from the caller's list, which it keeps by reference rather than copying.
     */
    public class ListViewAdapter extends BaseAdapter {
        private Context context;
        private List<TestBean> list = new ArrayList<>();

        public ListViewAdapter(Context mContext, List<TestBean> mList) {
            this.context = mContext;
            this.list = mList;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0. The real row id travels through the title's hint and the
            // click extra instead.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            viewHodel hodel;
            // Reuses recycled rows by keeping their three TextViews in a holder stored as the view
            // tag, so findViewById runs only on inflation.
            if (view == null) {
                view = View.inflate(context, R.layout.wrong_item_layout, null);
                hodel = new viewHodel();
                hodel.wrong_text_name = view.findViewById(R.id.wrong_text_name);
                hodel.wrong_time = view.findViewById(R.id.wrong_time);
                hodel.wrong_text_neirong = view.findViewById(R.id.wrong_text_neirong);
                view.setTag(hodel);
            } else {
                hodel = (viewHodel) view.getTag();
            }
            hodel.wrong_text_name.setText(list.get(i).getTest_name());
            // The row id is placed in the title view's hint text.
            hodel.wrong_text_name.setHint(list.get(i).getId() + "");
            hodel.wrong_time.setText(list.get(i).getCreation_time());
            hodel.wrong_text_neirong.setText(list.get(i).getQuestion_name());
            // Set on every bind with this call's position, so a recycled view opens the row it now
            // shows.
            view.setOnClickListener(view1 -> {
                Intent intent = new Intent(context, WrongQuestionMakeQuestionActivity.class);
                intent.putExtra("id", list.get(i).getId() + "");
                startActivity(intent);
            });
            return view;
        }

        private class viewHodel {
            TextView wrong_text_name, wrong_time, wrong_text_neirong;
        }
    }

    //我的错题
    public static class TestBean {

        /**
         * One query row: the question id, the test and question names, and creation_time as the
         * text the cursor returns.
         */
        private int id;
        private String test_name;
        private String question_name;
        private String creation_time;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTest_name() {
            return test_name;
        }

        public void setTest_name(String test_name) {
            this.test_name = test_name;
        }

        public String getQuestion_name() {
            return question_name;
        }

        public void setQuestion_name(String question_name) {
            this.question_name = question_name;
        }

        public String getCreation_time() {
            return creation_time;
        }

        public void setCreation_time(String creation_time) {
            this.creation_time = creation_time;
        }

    }
}
