/*
 * An EditText that lets the platform handle each text context-menu action first, then runs a hook
 * for cut, copy or paste. Only the paste hook does any work: it passes the whole current text
 * through M_ImageSpanUtil.handlerStatic, puts the result back, and keeps the cursor where it was.
 * The class also listens for menu-item clicks and sends them into the same dispatch.
 */
package com.bravizo.lib.diyview;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.EditText;

import com.bravizo.lib.util.M_ImageSpanUtil;

public class ChatEditText extends EditText implements MenuItem.OnMenuItemClickListener {

    private final Context mContext;

    public ChatEditText(Context context) {
        super(context);
        mContext = context;
    }

    public ChatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ChatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    private static final int  ID_SELECT_ALL       = android.R.id.selectAll;
    private static final int  ID_CUT              = android.R.id.cut;
    private static final int  ID_COPY             = android.R.id.copy;
    private static final int  ID_PASTE            = android.R.id.paste;
    private static final int  ID_SELECTION_MODE   = android.R.id.selectTextMode;

    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        super.onCreateContextMenu(menu);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // A click goes through onTextContextMenuItem, so menu items given this listener take the
        // same path as the built-in text actions.
        return onTextContextMenuItem(item.getItemId());
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean consumed;
        // The super call runs before the switch, so the clipboard text has already been inserted
        // when onTextPaste runs. The returned flag is passed back unchanged whatever the hooks do.
        consumed = super.onTextContextMenuItem(id);
        switch (id) {
            case ID_SELECT_ALL:
                break;
            case ID_CUT:
                onTextCut();
                break;
            case ID_COPY:
                onTextCopy();
                break;
            case ID_PASTE:
                onTextPaste();
                break;
            case ID_SELECTION_MODE:
                break;
        }
        return consumed;
    }

    public void onTextPaste() {
        // The cursor offset is read before setText because replacing the text resets the
        // selection; the offset is applied again afterwards.
        int selectionStart = Selection.getSelectionStart(this.getText());

        this.setText(M_ImageSpanUtil.handlerStatic(mContext, this.getText()));

        Editable etext = this.getText();
        if (etext instanceof Spannable) {
            Spannable spanText = (Spannable) etext;
            Selection.setSelection(spanText, selectionStart);
        }

    }

    public void onTextCut() {
        //剪切按钮

    }

    public void onTextCopy() {
        //复制按钮

    }

}
