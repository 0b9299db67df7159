/*
 * Builds M_ConfirmDialog, M_MenuDialog and M_PrivacyConfirmDialog on a bare Robolectric activity,
 * clicks their views and records what each listener receives. The plain Application in @Config
 * keeps the app's own application class out of these runs. Dismissing is left to the listeners, so
 * the showing state after each click tells which listener closed the dialog. Menu rows are located
 * by their text through m_findText.
 */
package com.bravizo.lib.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The confirm-dialog rules the screens rely on: each button reaches its own listener with the
 * dialog (which the listener dismisses itself), and a menu row reaches its item's listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class M_ConfirmDialogTest {

	@Test
	public void buttonsReachTheirListeners() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Final one-element array and list so the anonymous listeners can record into captured
		// variables.
		final List<Integer> clicks = new ArrayList<>();
		final Dialog[] seen = new Dialog[1];
		// Built as M_PersonalSettingActivity builds its unsubscribe dialog.
		M_ConfirmDialog.Builder builder = new M_ConfirmDialog.Builder(activity);
		builder.setTitle("提示").setMessage("确定要注销账户么？")
				.setPositiveButton("注销", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						clicks.add(which);
						// Kept to prove that the listener receives the dialog itself.
						seen[0] = (Dialog) dialog;
						dialog.dismiss();
					}
				}).setPositiveButtonColor(R.color.doc88_gray_99).setNegativeButton("再想想", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// This listener does not dismiss, so the dialog must still be showing
						// after the negative click.
						clicks.add(which);
					}
				}).setNegativeButtonColor(R.color.doc88_blue);
		M_ConfirmDialog dialog = builder.create();
		dialog.show();

		assertEquals("确定要注销账户么？", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		TextView negative = dialog.findViewById(R.id.negativeButton);
		assertEquals("再想想", negative.getText().toString());
		negative.performClick();
		assertTrue(dialog.isShowing());

		dialog.findViewById(R.id.positiveButton).performClick();
		// Runs queued main-thread work so a posted dismiss has taken effect before isShowing is
		// checked.
		ShadowLooper.idleMainLooper();
		assertEquals(2, clicks.size());
		// The clicks are recorded in order: the negative button's index first, then the positive
		// one's.
		assertEquals(DialogInterface.BUTTON_NEGATIVE, (int) clicks.get(0));
		assertEquals(DialogInterface.BUTTON_POSITIVE, (int) clicks.get(1));
		assertSame(dialog, seen[0]);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void menuRowReachesItsListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> picked = new ArrayList<>();
		// Built as M_PersonalMyDocPrivateListAdapter builds its long-press menu.
		M_MenuDialog.Builder builder = new M_MenuDialog.Builder(activity);
		// Two rows in this order, so "分享" sits at index 1 and its listener records "分享1".
		for (final String item : new String[]{"删除", "分享"}) {
			builder.addMenuItem(new M_MenuDialog.M_MenuItem(item, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					picked.add(item + i);
					dialogInterface.dismiss();
				}
			}));
		}
		M_MenuDialog dialog = builder.create();
		dialog.show();
		// The search starts at the decor view because the rows live inside the dialog's own
		// window.
		m_findText((android.view.ViewGroup) dialog.getWindow().getDecorView(), "分享").performClick();
		assertEquals("分享1", picked.get(0));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void privacyDialogLoadsItsPage() {
		// Only create() runs, which is enough for the builder to inflate the dialog.
		M_BaseActivity activity = Robolectric.buildActivity(M_BaseActivity.class).create().get();
		M_PrivacyConfirmDialog dialog = new M_PrivacyConfirmDialog.Builder(activity).create();
		// A blank page needs no network, and getUrl then reports exactly what was loaded.
		dialog.setM_url("about:blank");
		assertEquals("about:blank", ((WebView) dialog.findViewById(R.id.dialog_webview_content)).getUrl());
	}

	/**
	 * Depth-first search in child order. It returns the first TextView whose text equals the given
	 * one, or null when none does. contentEquals compares the CharSequence directly, so styled
	 * text still matches.
	 */
	private static TextView m_findText(android.view.ViewGroup group, String text) {
		for (int i = 0; i < group.getChildCount(); i++) {
			android.view.View child = group.getChildAt(i);
			if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
				return (TextView) child;
			}
			if (child instanceof android.view.ViewGroup) {
				TextView found = m_findText((android.view.ViewGroup) child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
