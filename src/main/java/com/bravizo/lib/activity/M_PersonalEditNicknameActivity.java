/*
 * Edits a nickname that is trimmed and must be 4 to 16 characters before it goes back to the
 * caller. A clear button is shown only while the field has text. Pressing Enter or the keyboard
 * action hides the keyboard and runs the same check as the confirm button. An accepted nickname is
 * returned as the "nickname" extra with result code 1.
 */
package com.bravizo.lib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravizo.lib.R;

/**
 *  个人中心－编辑－编辑昵称
 */
public class M_PersonalEditNicknameActivity extends M_BaseActivity {

    private EditText m_personal_edit_nickname_input;
    private ImageView m_personal_edit_nickname_clean;
    private TextView m_personal_edit_nickname_confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_personal_edit_nickname);
        m_initView();

        // This preload runs before the watcher below is attached, so it does not change the clear
        // button's visibility.
        m_personal_edit_nickname_input.setText(getIntent().getStringExtra("nickname"));

        m_personal_edit_nickname_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    m_personal_edit_nickname_clean.setVisibility(View.GONE);
                } else {
                    m_personal_edit_nickname_clean.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        m_personal_edit_nickname_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A soft keyboard action (null event) or an Enter key event is handled. Any other
                // key returns false and leaves the default editor action in place.
                if (event != null && event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
                    return false;
                }
                //隐藏键盘
                InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (manager.isActive()) {
                    manager.hideSoftInputFromWindow(m_personal_edit_nickname_input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                //点击确认按钮
                m_onConfirmClick(null);
                return true;
            }
        });

    }

    private void m_initView() {

        m_personal_edit_nickname_input = (EditText) findViewById(R.id.personal_edit_nickname_input);
        m_personal_edit_nickname_clean = (ImageView) findViewById(R.id.personal_edit_nickname_clean);
        m_personal_edit_nickname_confirm = (TextView) findViewById(R.id.personal_edit_nickname_confirm);

        findViewById(R.id.personal_edit_nickname_clean).setOnClickListener(this::m_onCleanClick);
        findViewById(R.id.personal_edit_nickname_confirm).setOnClickListener(this::m_onConfirmClick);
        findViewById(R.id.back).setOnClickListener(this::m_goBack);
    }

    /*
        清空按钮点击
     */
    private void m_onCleanClick(View view) {
        m_personal_edit_nickname_clean.setVisibility(View.GONE);
        // Clearing the text also fires the watcher, which hides the button again as well.
        m_personal_edit_nickname_input.setText("");
    }

    /*
        确认按钮点击
     */
    private void m_onConfirmClick(View view) {
        String nickname = m_personal_edit_nickname_input.getText().toString().trim();
        int m_length = nickname.length();
        if (m_length == 0) {
            m_toast("昵称不能为空");
            return;
        }
        // Lengths are Java char counts of the trimmed text. Example: "abc" (3) is rejected; 16
        // characters are accepted; 17 are rejected.
        if (m_length < 4 || m_length > 16) {
            m_toast("请设置昵称长度为4-16个字符");
            return;
        }

        Intent m_intent = getIntent();
        m_intent.putExtra("nickname", nickname);
        setResult(1, m_intent);
        finish();
    }

    private void m_goBack(View view) {
        this.finish();
    }

}
