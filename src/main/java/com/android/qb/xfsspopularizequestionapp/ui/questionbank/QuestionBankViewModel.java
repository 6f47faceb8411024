/*
 * Holds one LiveData text, set to a fixed message when the ViewModel is created and exposed
 * read-only through getText.
 */
package com.android.qb.xfsspopularizequestionapp.ui.questionbank;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class QuestionBankViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public QuestionBankViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is questionbank fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
