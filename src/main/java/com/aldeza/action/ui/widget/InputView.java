/*
 * Inflates widget_input_view into a text input row with a left icon, a clear button, a
 * show-password checkbox and an auth-code label, and exposes these child views as public fields.
 * Typing shows the clear button only while the text is not blank, except in code-input mode, where
 * the auth-code label takes its place. Checking the checkbox switches between visible and masked
 * password input and then moves the cursor to the end. isCodeInput is the shared flag that
 * setTvAutnCode and setCheckboxVisibility change and the text watcher reads.
 */
package com.aldeza.action.ui.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldeza.action.R;
import com.aldeza.action.ui.listener.OnNoDoubleClickListener;
import com.aldeza.action.ui.listener.OnTextWatcher;
import com.aldeza.action.util.StringUtil;
import com.aldeza.action.util.ViewUtil;

/**
 * 输入项
 */
public class InputView extends LinearLayout {
    public ImageView ivLeft;
    public EditText etInput;
    public ImageView ivClear;
    public LinearLayout llCheckBox;
    public CheckBox checkbox;
    public ImageView ivSelect;
    public TextView tvAuthCode;
    public boolean isCodeInput;
    public Context mContext;

    public InputView(Context context) {
        this(context, null);
    }

    public InputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // Inflation must come before init, which looks up the child views inside the inflated
        // layout.
        inflate(context, R.layout.widget_input_view, this);
        init();
    }

    private void init() {
        ivLeft = ViewUtil.$(this, R.id.ivLeft);
        etInput = ViewUtil.$(this, R.id.etInput);
        ivClear = ViewUtil.$(this, R.id.ivClear);
        llCheckBox = ViewUtil.$(this, R.id.llCheckBox);
        checkbox = ViewUtil.$(this, R.id.checkbox);
        ivSelect = ViewUtil.$(this, R.id.ivSelect);
        tvAuthCode = ViewUtil.$(this, R.id.tvAuthCode);
        // Both ivClear and tvAuthCode get the debounced listener, but its switch handles only
        // ivClear. setTvAuthCodeClickListener replaces the listener on tvAuthCode.
        ViewUtil.setOnNoDoubleClickListener(this, clickListener, R.id.ivClear, R.id.tvAuthCode);
        etInput.addTextChangedListener(new OnTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                super.onTextChanged(charSequence, i, i1, i2);
                if (!isCodeInput) {
                    // In code-input mode the clear icon stays as it is, whatever the text.
                    ivClear.setVisibility(StringUtil.isBlank(etInput.getText().toString()) ? GONE : VISIBLE);
                }
            }
        });
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The visible-password variation shows the characters; unchecking re-applies
                    // the masked text type to hide them again.
                    etInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    etInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Moves the cursor to the end of the current text after the input type change.
                etInput.setSelection(ViewUtil.getText(etInput).length());
            }
        });
    }

    private OnNoDoubleClickListener clickListener = new OnNoDoubleClickListener() {

        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.ivClear:
                    // Clearing the text fires the text watcher, which then hides the clear icon
                    // outside code-input mode.
                    etInput.setText("");
                    break;
            }
        }

    };

    public String getTextString() {
        // Leading and trailing whitespace are trimmed only in the returned string; the field keeps
        // them.
        return etInput.getText().toString().trim();
    }

    public void setLeftImage(int resId) {
        ivLeft.setImageResource(resId);
    }

    public void setCheckboxVisibility(int visibility) {
        llCheckBox.setVisibility(visibility);
        // Any call leaves code-input mode. When the checkbox is shown, the box is unchecked and
        // the field starts masked.
        isCodeInput = false;
        if (visibility == VISIBLE) {
            checkbox.setChecked(false);
            etInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    public void setEditText(CharSequence text) {
        ViewUtil.setTextAndSelection(etInput, text);
    }

    public void setEditHint(CharSequence hint) {
        etInput.setHint(hint);
    }

    public void setEditInputTypePassword() {
        ViewUtil.setEditInputTypePassword(etInput);
    }

    public void setEditInputDefaultNumber() {
       ViewUtil.setEditInputDefaultNumber(etInput);
    }

    public void setEditInputNumber() {
        ViewUtil.setEditInputOnlyNumber(etInput);
    }

    public void setEditInputMaxLength() {
        // Passes a fixed limit of 10.
        ViewUtil.setEditInputMaxLength(etInput,10);
    }

    public void setEditInputMaxLine() {
        ViewUtil.setEditInputLine(etInput,1);
    }

    /**
     * true turns on code-input mode, hiding the clear icon and showing tvAuthCode. false hides
     * tvAuthCode and leaves the clear icon unchanged until the next text change.
     */
    public void setTvAutnCode(boolean b) {
        if (b) {
            ivClear.setVisibility(GONE);
            tvAuthCode.setVisibility(VISIBLE);
            isCodeInput = true;
        } else {
            tvAuthCode.setVisibility(GONE);
            isCodeInput = false;
        }
    }

    public void setTvAuthCodeClickListener(OnNoDoubleClickListener listener) {
        tvAuthCode.setOnClickListener(listener);
    }
}
