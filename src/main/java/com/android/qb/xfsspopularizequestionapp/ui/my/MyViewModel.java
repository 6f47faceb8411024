package com.android.qb.xfsspopularizequestionapp.ui.my;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.q;
import androidx.lifecycle.x;

public class MyViewModel extends x {

    private q<String> mText;

    public MyViewModel() {
        // Starts with no value, so the fragment's observer is not called until a value is set.
        mText = new q<>();

    }

    public LiveData<String> getText() {
        return mText;
    }
}
