package com.android.qb.xfsspopularizequestionapp.ui.questionbank;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.q;
import androidx.lifecycle.x;

public class QuestionBankViewModel extends x {

    private q<String> mText;

    public QuestionBankViewModel() {
        mText = new q<>();
        mText.a("This is questionbank fragment");
    }

    /**
     * Exposes mText only through the read-only LiveData type.
     */
    public LiveData<String> getText() {
        return mText;
    }
}
