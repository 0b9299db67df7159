/*
 * Builds a dialog where the user reports another member. The Builder keeps the target's login
 * name, and create() inflates the report layout and wires its two buttons. The commit button sends
 * the typed reason and contact through M_Doc88Api.m_memberComplaint. The server's reply is shown
 * as a toast using the Builder's context, so it can still appear after the dialog has closed.
 */
package com.bravizo.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.bravizo.lib.R;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.ok.M_RequestCallBack;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class M_PersonalMessageReportDialog extends Dialog {

    public M_PersonalMessageReportDialog(Context context) {
        super(context);
    }

    public M_PersonalMessageReportDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        /**
         * setLoginName is optional; if it is never called, null is passed as the member name.
         */
        private String loginName;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setLoginName(String loginName){
            this.loginName = loginName;
            return this;
        }



        public M_PersonalMessageReportDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final M_PersonalMessageReportDialog dialog = new M_PersonalMessageReportDialog(context, R.style.my_dialog);
            View layout = inflater.inflate(R.layout.dialog_personal_message_report, null);
            dialog.setContentView(layout);
            layout.findViewById(R.id.personal_message_report_commit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both fields are read at click time, so the text as typed at that moment is
                    // sent, and an empty field goes as an empty string.
                    EditText personal_message_report_reason = (EditText) layout.findViewById(R.id.personal_message_report_reason);
                    EditText personal_message_report_contact = (EditText) layout.findViewById(R.id.personal_message_report_contact);
                    M_Doc88Api.m_memberComplaint(loginName,personal_message_report_reason.getText().toString(),personal_message_report_contact.getText().toString(), new M_RequestCallBack<String>() {
                        @Override
                        public void onSuccess(String s) {
                            try {
                                // The reply body is parsed as a JSON object and its "message"
                                // value is toasted; a body that is not valid JSON is only printed
                                // as a stack trace, with no toast.
                                JSONObject jsonObject = new JSONObject(s);
                                M_Toast.showToast(context,M_JsonUtil.m_getString(jsonObject,"message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Exception e, Request request) {
                            // Any request failure gets the generic network error toast rather than
                            // a server message.
                            M_Toast.showNetworkErroToast(context);
                        }
                    });
                    // The dialog closes right after the request is issued, without waiting for
                    // either callback.
                    dialog.dismiss();
                }
            });
            layout.findViewById(R.id.personal_message_report_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            return dialog;
        }
    }
}
