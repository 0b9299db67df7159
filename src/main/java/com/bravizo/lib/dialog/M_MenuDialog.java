/*
 * Shows a list of text rows, one per M_MenuItem, in a white rounded panel 70% of the screen wide.
 * Builder only collects the items in the order they were added; create builds every row at once,
 * with dp sizes scaled by the display density. Each row's click handler captures the dialog and
 * that row's index, then passes both to the item's listener. A tap outside the panel cancels the
 * dialog.
 */
package com.bravizo.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravizo.lib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Long-press menu: one row per M_MenuItem, in the order added. A row click calls the item's
 * listener with the dialog and the row's index; the listener dismisses the dialog.
 */
public class M_MenuDialog extends Dialog {

	public M_MenuDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * The Builder reads the private fields directly, which Java allows between classes nested in
	 * the same outer class.
	 */
	public static class M_MenuItem {
		private String m_text;
		private DialogInterface.OnClickListener m_listener;

		public M_MenuItem(String text, DialogInterface.OnClickListener listener) {
			this.m_text = text;
			this.m_listener = listener;
		}
	}

	public static class Builder {
		private Context context;
		private List<M_MenuItem> m_items = new ArrayList<>();

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addMenuItem(M_MenuItem item) {
			m_items.add(item);
			return this;
		}

		public M_MenuDialog create() {
			final M_MenuDialog dialog = new M_MenuDialog(context, R.style.my_dialog);
			float density = context.getResources().getDisplayMetrics().density;
			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(Color.WHITE);
			bg.setCornerRadius(8 * density);
			root.setBackground(bg);
			for (int i = 0; i < m_items.size(); i++) {
				final M_MenuItem item = m_items.get(i);
				// The loop counter is copied into a final local so that each anonymous listener
				// captures its own row's position.
				final int index = i;
				// A 1 px line goes before every row except the first, so n items get n - 1 lines.
				if (i > 0) {
					View line = new View(context);
					line.setBackgroundColor(0xFFE5E5E5);
					root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
				}
				TextView row = new TextView(context);
				row.setText(item.m_text);
				row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				row.setTextColor(0xFF333333);
				row.setGravity(Gravity.CENTER_VERTICAL);
				// The density product is truncated, not rounded: 20dp at density 1.5 gives 30 px.
				row.setPadding((int) (20 * density), 0, (int) (20 * density), 0);
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A row whose item has no listener does nothing when clicked, and the
						// dialog stays open.
						if (item.m_listener != null) {
							item.m_listener.onClick(dialog, index);
						}
					}
				});
				root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * density)));
			}
			int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.7f);
			dialog.setContentView(root, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
			// Closes the menu on a tap outside the panel, without any item's listener being
			// called.
			dialog.setCanceledOnTouchOutside(true);
			return dialog;
		}
	}
}
