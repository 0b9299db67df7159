/*
 * Shows the privacy agreement as static text with enter and leave buttons, two links and a
 * confirmation panel. Each link opens either the service agreement or the privacy policy in an
 * M_WebviewDialog. Unlike the WebView variant, create() finishes all the wiring, so the dialog is
 * ready to show. Entering records acceptance in shared preferences under a key tied to the app's
 * version code, then closes the dialog and calls the listener given to Builder.setPositiveButton.
 */
package com.bravizo.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.application.M_AppContext;

public class M_PrivacyConfirmDialog2 extends Dialog {
    private M_BaseActivity m_baseActivity;
    private View m_confirm;
    private TextView m_confirmMessage;
    private boolean m_isConfirmPrivacy = false;
    private int m_confirm2Do = CONFIRM_QUIT;
    private static final int CONFIRM_QUIT = 3;
    private static final int CONFIRM_DISMISS = 4;
    private TextView m_user_privacy;
    private TextView m_user_service;
    /**
     * Called after acceptance is saved and the dialog is dismissed; it may stay null.
     */
    private OnClickListener positiveButtonClickListener;

    public M_PrivacyConfirmDialog2(M_BaseActivity context) {
        super(context);
        this.m_baseActivity = context;
    }

    public M_PrivacyConfirmDialog2(M_BaseActivity context, int theme) {
        super(context, theme);
        this.m_baseActivity = context;
    }

    private static final int JAVA_METHOD_GETLOGINSTATE = 4;
    private static final int JAVA_METHOD_GETTOKENID = 5;
    private static final int JAVA_METHOD_TOLOGIN = 6;
    private static final int SHARE_BTN_SHOW = 2;
    private static final int SHARE_BTN_HIDE = 3;
    static Handler m_handler;

    private String m_url;

    public static class Builder {
        private M_BaseActivity m_baseActivity;
        private OnClickListener positiveButtonClickListener;

        public Builder(M_BaseActivity context) {
            this.m_baseActivity = context;
        }

        public Builder setPositiveButton(OnClickListener listener) {
            positiveButtonClickListener = listener;
            return this;
        }

        public M_PrivacyConfirmDialog2 create() {
            LayoutInflater inflater = (LayoutInflater) m_baseActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final M_PrivacyConfirmDialog2 dialog = new M_PrivacyConfirmDialog2(m_baseActivity, R.style.my_dialog);
            View layout = inflater.inflate(R.layout.dialog_privacy_confir2, null);
            dialog.setContentView(layout);
            // The Builder writes the dialog's private fields directly, and m_initView needs these
            // two views set before it runs.
            dialog.m_user_privacy = layout.findViewById(R.id.layout_confir_user_privacy);
            dialog.m_user_service = layout.findViewById(R.id.layout_confir_user_service);
            if (positiveButtonClickListener != null) {
                dialog.positiveButtonClickListener = positiveButtonClickListener;
            }
            dialog.m_initView();
            return dialog;
        }
    }

    private void m_initView() {
        m_confirm = findViewById(R.id.dialog_pdf_extract_merge_confir);
        m_confirmMessage = findViewById(R.id.confir_message);
        findViewById(R.id.btn_come_in).setOnClickListener(this::onViewClicked);
        findViewById(R.id.btn_come_out).setOnClickListener(this::onViewClicked);
        findViewById(R.id.confir_negativeButton).setOnClickListener(this::onViewClicked);
        findViewById(R.id.confir_positiveButton).setOnClickListener(this::onViewClicked);
        m_user_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap opens a new web dialog on top of this one, showing the service
                // agreement URL held by M_AppContext.
                M_WebviewDialog m_webviewDialog = new M_WebviewDialog.Builder(m_baseActivity).create();
                m_webviewDialog.setM_url(M_AppContext.m_service_agreement);
                m_webviewDialog.show();
            }
        });
        m_user_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as above, but showing the privacy protection URL.
                M_WebviewDialog m_webviewDialog = new M_WebviewDialog.Builder(m_baseActivity).create();
                m_webviewDialog.setM_url(M_AppContext.m_privacy_protection_url);
                m_webviewDialog.show();
            }
        });
    }

    private void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.confir_positiveButton) {
            // CONFIRM_QUIT finishes the activity and uses super.cancel() to skip the override
            // below, while CONFIRM_DISMISS accepts through m_comeIn.
            switch (m_confirm2Do) {
                case CONFIRM_QUIT:
                    m_baseActivity.finish();
                    super.cancel();
                    break;
                case CONFIRM_DISMISS:
                    m_comeIn();
                    break;
                default:
                    break;
            }
            m_hideConfirm();
        } else if (id == R.id.confir_negativeButton) {
            m_hideConfirm();
        } else if (id == R.id.btn_come_in) {
            // Entering accepts at once, without going through the confirmation panel.
            m_comeIn();
        } else if (id == R.id.btn_come_out) {
            // Leaving closes the dialog and finishes the host activity without a prompt.
            dismiss();
            m_baseActivity.finish();
        }

    }

    private void m_comeIn() {
        SharedPreferences sharedPreferences = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefencesEditor = sharedPreferences.edit();
        // The key includes the version_code string, so acceptance is stored per app version; with
        // version_code "12" the key is PRIVACY_PROTECTION_DIALOG12.
        prefencesEditor.putBoolean("PRIVACY_PROTECTION_DIALOG" + M_AppContext.getAppctx().getString(R.string.version_code), true);
        // commit() writes synchronously, so the flag is saved before the dialog closes and the
        // listener runs.
        prefencesEditor.commit();
        dismiss();
        if (positiveButtonClickListener != null) {
            // The listener receives this dialog, with 0 as the which argument.
            positiveButtonClickListener.onClick(this, 0);
        }
    }

    private void m_showConfirm(int do2) {
        m_confirm.setVisibility(View.VISIBLE);

        String message = "";
        switch (do2) {
            case CONFIRM_QUIT:
                message = "确定不同意协议并退出应用么？";
                break;
            case CONFIRM_DISMISS:
                message = "确定同意协议并开启阅读之旅么？";
                break;
            default:
                break;
        }
        m_confirmMessage.setText(message);
    }

    private void m_hideConfirm() {
        m_confirm.setVisibility(View.GONE);
        m_confirm2Do = CONFIRM_QUIT;
    }

    @Override
    public void cancel() {
        // Nothing in this class sets m_isConfirmPrivacy to true, so a back press always shows the
        // quit prompt.
        if (m_confirm2Do == CONFIRM_QUIT) {
            if (m_isConfirmPrivacy) {
                m_confirm2Do = CONFIRM_DISMISS;
            } else {
                m_confirm2Do = CONFIRM_QUIT;
            }
            m_showConfirm(m_confirm2Do);
        } else {
            m_hideConfirm();
        }
    }
}
