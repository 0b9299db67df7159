/*
 * Edits a profile description of at most 120 characters, shown in a live "n/120" counter. Text
 * typed past the limit is cut back at once. On confirm, the trimmed text goes back to the caller
 * as the "description" extra with result code 1.
 */
package com.bravizo.lib.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bravizo.lib.R;
import com.bravizo.lib.util.M_StringUtils;
import com.bravizo.lib.util.M_Toast;

/*
    个人中心－编辑-编辑描述
 */
public class M_PersonalEditDescriptionActivity extends M_BaseActivity {

    private EditText m_personal_edit_description_input;
    private TextView m_personal_edit_description_confirm;
    private TextView m_personal_edit_description_input_count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_edit_description);
        m_initView();
        m_personal_edit_description_input.requestFocus();
        // A missing extra is shown as empty text, because TextView treats null as an empty string.
        m_personal_edit_description_input.setText(getIntent().getStringExtra("description"));
        m_personal_edit_description_input_count.setText(m_personal_edit_description_input.getText().length() + "/" + 120);
        m_personal_edit_description_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cutting the text back calls setText, which fires this watcher again. The second
                // call sees exactly 120 characters and stops.
                if (m_personal_edit_description_input.getText().toString().length() > 120) {
                    m_personal_edit_description_input.setText(m_personal_edit_description_input.getText().toString().substring(0, 120));
                    M_Toast.showToast(getBaseContext(), "请输入不多于"+120+"个字的描述");
                    // Puts the cursor just after the inserted text, capped at 120. Example: 118
                    // characters with 5 pasted at position 10 is cut to 120 with the cursor at 15.
                    if (start + count > 120) {
                        m_personal_edit_description_input.setSelection(120);
                    } else {
                        m_personal_edit_description_input.setSelection(start + count);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                m_personal_edit_description_input_count.setText(m_personal_edit_description_input.getText().length() + "/" + 120);
            }

        });
        // Puts the cursor after the preloaded text.
        Selection.setSelection(m_personal_edit_description_input.getText(), m_personal_edit_description_input.getText().length());
        showSoftInputView();
    }

    /*
        初始化界面
     */
    private void m_initView() {
        m_personal_edit_description_input = (EditText) findViewById(R.id.personal_edit_description_input);
        m_personal_edit_description_confirm = (TextView) findViewById(R.id.personal_edit_description_confirm);
        m_personal_edit_description_input_count = (TextView) findViewById(R.id.personal_edit_description_input_count);

        findViewById(R.id.personal_edit_description_confirm).setOnClickListener(this::m_onConfirmClick);
        findViewById(R.id.back).setOnClickListener(this::m_goBack);
    }

    /*
        确认按钮点击
     */
    private void m_onConfirmClick(View view) {
        String description = m_personal_edit_description_input.getText().toString().trim();
        if (description.length() == 0) {
            m_toast("描述不能为空");
            return;
        }
        // Still checked after trimming, as a guard alongside the watcher's cutback.
        if (description.length() > 120) {
            m_toast("描述不能超过" + 120 + "字");
            return;
        }
        if (M_StringUtils.m_containsEmoji(description)) {
            m_toast("亲~不支持表情输入哦");
            return;
        }
        Intent intent = getIntent();
        intent.putExtra("description", description);
        // Returns the launching intent itself, now carrying the new description. The caller reads
        // result code 1.
        setResult(1, intent);
        finish();
    }


    private void m_goBack(View view) {
        this.finish();
    }

    public void showSoftInputView() {
        InputMethodManager im = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        // Toggles the keyboard only when the window is not already set to show it and some view
        // has focus.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
            if (getCurrentFocus() != null)
                im.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
