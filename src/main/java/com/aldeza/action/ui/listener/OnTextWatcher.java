/*
 * Lets a listener go to addTextChangedListener while overriding only the callback it needs, for
 * example afterTextChanged. Every callback it leaves alone does nothing.
 */
package com.aldeza.action.ui.listener;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher的空实现，使用时只重写需要的方法
 */
public class OnTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
