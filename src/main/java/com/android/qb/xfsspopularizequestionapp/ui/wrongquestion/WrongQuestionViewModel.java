/*
 * Holds one LiveData string, set to a fixed message when constructed and handed out read-only by
 * getText.
 */
package com.android.qb.xfsspopularizequestionapp.ui.wrongquestion;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class WrongQuestionViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public WrongQuestionViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is WrongQuestion fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
