/*
 * Base class for fragment dialogs that blocks repeated pop-ups. Subclasses supply a layout ID, a
 * gravity and view setup. onCreateView inflates the layout and calls initView, and onStart then
 * sizes, positions, dims and sets the background of the window from getters that subclasses can
 * override. The isShow flag is shared by the lifecycle and show(). It is raised when the view is
 * created or show() is entered, and lowered when the view is destroyed or one second after show().
 * While it is raised, show() does nothing.
 */
package com.bravizo.lib.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bravizo.lib.R;

/**
 * 基本Dialog，所有Dialog继承，请所有Dialog都继承此类，防止重复Dialog弹出
 *
 */

public abstract class M_BaseDialog extends DialogFragment {

    /**
     * True while the view exists, and for one second after each show() call.
     */
    private boolean isShow = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // onStart, which runs later, makes the dialog window cancelable again.
        setCancelable(false);
        initView(view);
        this.isShow = true;
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.isShow = false;
    }

    @Override
    public void onStart() {
        super.onStart();


        Dialog dialog = getDialog();

        // These calls make outside taps and the back key cancel the window, whatever onCreateView
        // set on the fragment.
        dialog.setCanceledOnTouchOutside(true);

        dialog.setCancelable(true);
        if (dialog != null) {
            // The hook runs before size, gravity, dim and background are applied, so those getter
            // values override matching window settings made in initDialog.
            initDialog(dialog);
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams
                        params = window.getAttributes();
                // The defaults give a window that fills the width and wraps its content in height.
                // Subclasses override the getters to change this.
                params.width = getWidth();
                params.height = getHeight();

                params.gravity = getGravity();

                window.setDimAmount(getDimAmount());

                window.setAttributes(params);

                window.setBackgroundDrawableResource(getBackgroundDrawableResource());
            }
        }
    }

    /**
     * 最终确定Height
     */
    public int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * 最终确定Width
     */
    public int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * 最终确定弹出dialog的位置
     */
    public abstract int getGravity();

    /**
     * 最终确定dialog布局的Layout ID
     */
    public abstract int getLayoutId();

    /**
     * 最终确定dialog灰色背景模糊度
     */
    public float getDimAmount() {
        return 0.5f;
    }


    /**
     * 管理dialog的各种View
     */
    public abstract void initView(View view);

    protected void initDialog(Dialog dialog) {

    }

    @Override
    public int getTheme() {
        return R.style.style_bottomdialog;
    }

    /**
     * dialog窗口的背景资源
     */
    public int getBackgroundDrawableResource() {
        return R.drawable.shape_transparent;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }


    /**
     * 重写show方法，过滤掉重复弹出dialog：1秒内的重复调用、已添加的dialog以及同tag已存在的dialog都不再显示。
     */
    @Override
    public void show(final FragmentManager manager, final String tag) {
        if (this.isShow) {
            return;
        } else {
            this.isShow = true;
            // new Handler() binds to the calling thread's Looper, so show() must be called on a
            // thread that has one, normally the main thread.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    isShow = false;

                }
            }, 1000);

        }
        // The one-second reset can clear isShow while the dialog is still up. This check and the
        // tag check below catch repeat calls after that. isShow is already raised at this point,
        // so a call rejected here still blocks further calls for one second.
        if (isAdded()) {
            return;
        }
        if (!TextUtils.isEmpty(tag) && manager.findFragmentByTag(tag) != null) {
            return;
        }


        super.show(manager, tag);
    }
}
