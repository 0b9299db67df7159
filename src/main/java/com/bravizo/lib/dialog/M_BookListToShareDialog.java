/*
 * Builds a dialog that prompts the user to share a book list in another app. The Builder holds the
 * text to show and the target SHARE_MEDIA. create() fills in the text, makes the close and cancel
 * buttons dismiss, and wires the share button. The share button checks whether the target app's
 * package is installed. If it is, it launches that app's main screen in a new task; if not, it
 * shows a toast through M_Toast with Toast.LENGTH_LONG. The dialog is then dismissed in every
 * case.
 */
package com.bravizo.lib.dialog;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bravizo.lib.R;
import com.bravizo.lib.util.M_Toast;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 书单分享Dialog
 *
 */

public class M_BookListToShareDialog extends Dialog {

    public M_BookListToShareDialog(Context context) {
        super(context);
    }

    public M_BookListToShareDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context m_context;
        private String content,book_list_id;
        /**
         * Chooses which app the share button opens. Only WEIXIN, WEIXIN_CIRCLE, QQ and QZONE are
         * handled.
         */
        private SHARE_MEDIA share_media;

        public Builder(Context m_context) {
            this.m_context = m_context;
        }

        public Builder setContent(String content){
            this.content = content;
            return this;
        }

        public Builder setBookListId(String book_list_id){
            this.book_list_id = book_list_id;
            return this;
        }

        public Builder setShare_media(SHARE_MEDIA share_media){
            this.share_media = share_media;
            return this;
        }

        /**
         * Each call builds a new dialog and a new view tree. share_media is read when the button
         * is tapped, so a later setShare_media call on the same Builder still takes effect.
         */
        public M_BookListToShareDialog create() {
            final M_BookListToShareDialog dialog = new M_BookListToShareDialog(m_context, R.style.my_dialog);
            LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.dialog_book_list_to_share, null);
            if(content != null){
                ((TextView)layout.findViewById(R.id.dialog_book_list_to_share_content)).setText(content);
            }
            // The close and cancel buttons behave the same: they only dismiss, with no callback.
            layout.findViewById(R.id.dialog_book_list_to_share_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            layout.findViewById(R.id.dialog_book_list_to_share_cancel_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            layout.findViewById(R.id.dialog_book_list_to_share_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //打开对应的第三方应用，未安装时提示。
                    if(share_media == SHARE_MEDIA.WEIXIN){
                        try {
                            // getPackageInfo is used only as an installed check. It throws
                            // NameNotFoundException when the package is absent, which jumps to the
                            // toast and skips the launch. The returned info is never used.
                            m_context.getPackageManager().getPackageInfo("com.tencent.mm", PackageManager.GET_ACTIVITIES);
                            Intent intent = new Intent();
                            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                            intent.setAction(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            // FLAG_ACTIVITY_NEW_TASK lets the launch work even when m_context is
                            // not an Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setComponent(cmp);
                            m_context.startActivity(intent);
                        } catch (PackageManager.NameNotFoundException e) {
                            M_Toast.showToast(m_context,"您尚未安装微信",Toast.LENGTH_LONG);
                        }
                    }else if(share_media == SHARE_MEDIA.WEIXIN_CIRCLE){
                        // WEIXIN_CIRCLE takes the same path as WEIXIN, with an identical check,
                        // intent and toast.
                        try {
                            m_context.getPackageManager().getPackageInfo("com.tencent.mm", PackageManager.GET_ACTIVITIES);
                            Intent intent = new Intent();
                            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                            intent.setAction(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setComponent(cmp);
                            m_context.startActivity(intent);
                        } catch (PackageManager.NameNotFoundException e) {
                            M_Toast.showToast(m_context,"您尚未安装微信",Toast.LENGTH_LONG);
                        }
                    }else if(share_media == SHARE_MEDIA.QQ){
                        try {
                            // QQ and QZONE share this logic: the same package check, the same
                            // explicit activity and the same toast.
                            m_context.getPackageManager().getPackageInfo("com.tencent.mobileqq", PackageManager.GET_ACTIVITIES);
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity_category_books.SplashActivity"));
                            intent.setAction("android.intent.action.MAIN");
                            // setFlags replaces all flags, whereas the branches above use
                            // addFlags. This intent has no other flags, so the result is the same.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            m_context.startActivity(intent);
                        } catch (PackageManager.NameNotFoundException e) {
                            M_Toast.showToast(m_context,"您尚未安装手机QQ",Toast.LENGTH_LONG);
                        }
                    }else if(share_media == SHARE_MEDIA.QZONE){
                        try {
                            m_context.getPackageManager().getPackageInfo("com.tencent.mobileqq", PackageManager.GET_ACTIVITIES);
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity_category_books.SplashActivity"));
                            intent.setAction("android.intent.action.MAIN");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            m_context.startActivity(intent);
                        } catch (PackageManager.NameNotFoundException e) {
                            M_Toast.showToast(m_context,"您尚未安装手机QQ",Toast.LENGTH_LONG);
                        }
                    }

                    // This line runs for every media value, including null or an unhandled one,
                    // for which nothing is launched and the dialog just closes. Dismissal comes
                    // after the launch or the toast.
                    dialog.dismiss();
                }
            });

            dialog.setContentView(layout);


            return dialog;
        }
    }
}
