package com.bravizo.reader.core;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewAnimator;
import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_ReaderBaseActivity;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.diyview.M_ReaderScrollBar;
import com.bravizo.lib.popup.M_TxtTTsSettingsPopupWindow;
import com.bravizo.lib.util.M_EyeSafeModeUtil;
import com.bravizo.lib.util.M_ScreenUtils;
import com.bravizo.lib.util.M_SrcFileOperation;
import java.lang.reflect.Field;
import java.util.List;

public class M_MuPDFActivity extends M_ReaderBaseActivity implements M_FilePicker.FilePickerSupport,M_SrcFileOperation.SrcCallback, M_TxtTTsSettingsPopupWindow.OnTxtTtsSettingChangeListener {
	private M_MuPDFReaderView mDocView;
	private View m_ButtonsView;
	private View m_docReaderMore, m_docReaderChangeScreen;
	View m_reader_hover;
	public View m_reader_eye_hover;
	private ViewGroup m_reader_view_layout_parent;
	private TextView m_DocTitle;
	private View m_lowerButtons;
	private SeekBar m_PageSlider;
	private RelativeLayout m_likeButton;
	private ImageView m_likeButtonImage;
	private View m_showIndex;
	private View m_scrollMode;
	private ImageView m_scrollModeImage;
	private TextView m_pageNumberView;
	private ImageButton m_searchBack;
	private ImageButton m_searchFwd;
	private EditText m_searchText;
	private View m_searchTextClear;
	private AcceptMode mAcceptMode;
	private ViewAnimator m_topBarSwitcher;
	private LinearLayout postilVa;
	private ImageView m_doc_reader_eye_hover_mode;
	private TextView annotType;
	private View m_doc_reader_share;
	private View m_doc_reader_mark;
	private ImageView  m_doc_reader_mark_image;
	private View acceptButton;
	private View cancelAcceptButton;
	private View accepRl;
	private M_ReaderScrollBar m_reader_v_scroll_bar;
	public View m_uploading_image_btn;
	public ImageView m_uploading_image_btn_img;
	public TextView m_uploading_image_btn_progress;
	private View m_doc_reader_transfer;
	private View m_doc_reader_float_buttons;
	private LinearLayout m_doc_reader_groups_operation_bar;
	private EditText m_doc_reader_groups_operation_title_input;
	private TextView m_doc_reader_groups_operation_bar_ok;
	private TextView m_doc_reader_groups_operation_bar_cancel;
	private View m_searchButton;
	private View m_pagePrevious;
	private View m_pageNext;
	public boolean isShowPostil;
	private View doc_reader_point;
	private LinearLayout m_reader_view_layout;
	/**
	 * The constant order is used as the child index of m_topBarSwitcher through ordinal(), so it
	 * must match the order of that switcher's children in both layouts; reordering or inserting a
	 * constant shows the wrong bar.
	 */
	enum TopBarMode {Main, Search, Annot, Delete, More, Accept};
	enum AcceptMode {Highlight, Underline, StrikeOut, Ink,CopyText,SQUARE,CIRCLE,INDICATE_LINE,LINE};
	private TopBarMode mTopBarMode;
	private void makeButtonsView() {
		// Portrait and landscape use different layouts. Every id looked up below, except the two
		// liuhai views, must exist in both layouts or the later calls on the result fail.
		if(getResources().getConfiguration().orientation  == Configuration.ORIENTATION_PORTRAIT) {
			m_ButtonsView = getLayoutInflater().inflate(R.layout.reader_page_buttons, null);
		} else {
			m_ButtonsView = getLayoutInflater().inflate(R.layout.reader_page_buttons2, null);
		}

		m_DocTitle = (TextView)m_ButtonsView.findViewById(R.id.doc_reader_title);
		m_lowerButtons = m_ButtonsView.findViewById(R.id.lowerButtons);
		m_PageSlider = (SeekBar)m_ButtonsView.findViewById(R.id.pageSlider);
		if(M_ScreenUtils.hasNotchScreen(this)) {
			// These views are checked for null, so a layout may leave them out.
			if (m_ButtonsView.findViewById(R.id.liuhai_top_1) != null) {
				m_ButtonsView.findViewById(R.id.liuhai_top_1).setVisibility(View.VISIBLE);
			}
			if (m_ButtonsView.findViewById(R.id.liuhai_top_2) != null) {
				m_ButtonsView.findViewById(R.id.liuhai_top_2).setVisibility(View.VISIBLE);
			}
		}
		m_reader_view_layout = (LinearLayout)m_ButtonsView.findViewById(R.id.reader_view_layout);
		m_reader_view_layout_parent = (ViewGroup)m_ButtonsView.findViewById(R.id.reader_view_layout_parent);
		m_docReaderMore = m_ButtonsView.findViewById(R.id.doc_reader_more);
		doc_reader_point = m_ButtonsView.findViewById(R.id.doc_reader_point);
		// isShowPostil must be set before this method runs; changing it later does not update the
		// point.
		if(isShowPostil){
			doc_reader_point.setVisibility(View.VISIBLE);
		}else{
			doc_reader_point.setVisibility(View.GONE);
		}
		accepRl = m_ButtonsView.findViewById(R.id.accepRl);

		acceptButton= m_ButtonsView.findViewById(R.id.acceptButton);
		cancelAcceptButton= m_ButtonsView.findViewById(R.id.cancelAcceptButton);
		m_docReaderChangeScreen = m_ButtonsView.findViewById(R.id.doc_reader_change_screen);
		m_likeButton = (RelativeLayout)m_ButtonsView.findViewById(R.id.doc_reader_collect);
		m_likeButtonImage = (ImageView)m_ButtonsView.findViewById(R.id.doc_reader_collect_image);
		m_showIndex = m_ButtonsView.findViewById(R.id.doc_reader_index);
		m_scrollMode = m_ButtonsView.findViewById(R.id.doc_reader_change_text_direction);
		postilVa = (LinearLayout) m_ButtonsView.findViewById(R.id.postilVa);
		annotType = (TextView)m_ButtonsView.findViewById(R.id.annotType);
		m_scrollModeImage = (ImageView)m_scrollMode.findViewById(R.id.doc_reader_change_text_direction_image);
		m_pageNumberView = (TextView)m_ButtonsView.findViewById(R.id.pageNumber);
		m_topBarSwitcher = (ViewAnimator)m_ButtonsView.findViewById(R.id.switcher);
		m_doc_reader_float_buttons = m_ButtonsView.findViewById(R.id.doc_reader_float_buttons);

		m_doc_reader_eye_hover_mode = (ImageView)m_ButtonsView.findViewById(R.id.doc_reader_eye_hover_mode);
		m_searchBack = (ImageButton)m_ButtonsView.findViewById(R.id.searchBack);
		m_searchFwd = (ImageButton)m_ButtonsView.findViewById(R.id.searchForward);
		m_searchText = (EditText)m_ButtonsView.findViewById(R.id.searchText);
		m_searchTextClear = m_ButtonsView.findViewById(R.id.searchTextClear);
		m_searchButton = m_ButtonsView.findViewById(R.id.doc_reader_search);
		m_doc_reader_transfer = m_ButtonsView.findViewById(R.id.doc_reader_transfer);
		m_doc_reader_share = m_ButtonsView.findViewById(R.id.doc_reader_share);
		m_reader_hover = m_ButtonsView.findViewById(R.id.reader_hover);
		m_doc_reader_mark = m_ButtonsView.findViewById(R.id.doc_reader_mark);
		m_doc_reader_mark_image = (ImageView)m_ButtonsView.findViewById(R.id.doc_reader_mark_image);
		m_pagePrevious = m_ButtonsView.findViewById(R.id.pagePrevious);
		m_pageNext = m_ButtonsView.findViewById(R.id.pageNext);;
		initPaintDialog(m_ButtonsView);
		m_doc_reader_groups_operation_bar = (LinearLayout)m_ButtonsView.findViewById(R.id.doc_reader_groups_operation_bar);
		m_doc_reader_groups_operation_title_input = (EditText)m_ButtonsView.findViewById(R.id.doc_reader_groups_operation_title_input);
		m_doc_reader_groups_operation_bar_ok = (TextView)m_ButtonsView.findViewById(R.id.doc_reader_groups_operation_bar_ok);
		m_doc_reader_groups_operation_bar_cancel = (TextView)m_ButtonsView.findViewById(R.id.doc_reader_groups_operation_bar_cancel);
		m_doc_reader_groups_operation_title_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Soft keyboard actions may arrive with a null event, so only an actual Enter key
				// ends the edit. Any other action returns false and keeps the default handling.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					// The keyboard is hidden before m_end_edit() so it does not stay open over the
					// reader.
					if (inputMethodManager.isActive()) {
						inputMethodManager.hideSoftInputFromWindow(m_doc_reader_groups_operation_title_input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
					m_end_edit();
					return true;
				}
				return false;
			}
		});
		m_doc_reader_groups_operation_bar_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_end_edit();
			}
		});
		m_doc_reader_groups_operation_bar_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_hideAdd();
			}
		});
		m_reader_v_scroll_bar = (M_ReaderScrollBar)m_ButtonsView.findViewById(R.id.reader_v_scroll_bar);
		// INVISIBLE keeps the bars' layout space while they start hidden.
		m_topBarSwitcher.setVisibility(View.INVISIBLE);
		m_pageNumberView.setVisibility(View.INVISIBLE);
		m_lowerButtons.setVisibility(View.INVISIBLE);
		// Every touch on the lower bar is consumed so taps in its gaps do not reach the document
		// view underneath.
		m_lowerButtons.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		m_uploading_image_btn = m_ButtonsView.findViewById(R.id.uploading_image_btn);
		m_uploading_image_btn_img = (ImageView) m_ButtonsView.findViewById(R.id.uploading_image_btn_img);
		m_uploading_image_btn_progress = (TextView)m_ButtonsView.findViewById(R.id.uploading_image_btn_progress);
		m_doc_reader_eye_hover_mode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the stored flag; commit() writes synchronously, so the next read sees
				// the new value.
				SharedPreferences mSharedPreferences =  M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", M_ReaderBaseActivity.MODE_PRIVATE);
				if (mSharedPreferences.getBoolean("EYE_HOVER_MODE", false)){
					mSharedPreferences.edit().putBoolean("EYE_HOVER_MODE", false).commit();
					// The overlay is looked up again on each toggle and kept in the public field.
					m_reader_eye_hover = m_ButtonsView.findViewById(R.id.reader_eye_hover);
					m_reader_eye_hover.setBackgroundColor(getResources().getColor(R.color.transparent));
					m_reader_eye_hover.setVisibility(View.VISIBLE);
					((GradientDrawable)getResources().getDrawable(R.drawable.bg_reader_botto_menu_hover)).setColor(mSharedPreferences.getInt("EYE_HOVER_MODE_VALUE", 50));
					m_doc_reader_eye_hover_mode.setImageResource(R.mipmap.icon_reader_eye_hover_open);
				}else{
					// Enabling colors the overlay and the menu background from the stored
					// strength, defaulting to 50.
					mSharedPreferences.edit().putBoolean("EYE_HOVER_MODE", true).commit();
					m_reader_eye_hover = m_ButtonsView.findViewById(R.id.reader_eye_hover);
					// getDrawable() is not followed by mutate(), so setColor changes the shared
					// state of that drawable resource and affects other views that use it.
					m_reader_eye_hover.setBackgroundColor(M_EyeSafeModeUtil.getColor(mSharedPreferences.getInt("EYE_HOVER_MODE_VALUE", 50)));
					m_reader_eye_hover.setVisibility(View.VISIBLE);
					((GradientDrawable)getResources().getDrawable(R.drawable.bg_reader_botto_menu_hover)).setColor(M_EyeSafeModeUtil.getColor(mSharedPreferences.getInt("EYE_HOVER_MODE_VALUE", 50)));
					m_doc_reader_eye_hover_mode.setImageResource(R.mipmap.icon_reader_eye_hover_close);
				}

			}
		});
		// Applies the saved mode each time the view is built, matching the enabling branch of the
		// click handler above.
		final SharedPreferences mSharedPreferences =  M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", M_ReaderBaseActivity.MODE_PRIVATE);
		if (mSharedPreferences.getBoolean("EYE_HOVER_MODE", false)){
			m_reader_eye_hover = m_ButtonsView.findViewById(R.id.reader_eye_hover);
			m_reader_eye_hover.setBackgroundColor(M_EyeSafeModeUtil.getColor(mSharedPreferences.getInt("EYE_HOVER_MODE_VALUE", 50)));
			m_reader_eye_hover.setVisibility(View.VISIBLE);
			((GradientDrawable)getResources().getDrawable(R.drawable.bg_reader_botto_menu_hover)).setColor(M_EyeSafeModeUtil.getColor(mSharedPreferences.getInt("EYE_HOVER_MODE_VALUE", 50)));
			m_doc_reader_eye_hover_mode.setImageResource(R.mipmap.icon_reader_eye_hover_close);
		}else{
			m_doc_reader_eye_hover_mode.setImageResource(R.mipmap.icon_reader_eye_hover_open);
		}
	}

	public void OnCopyTextButtonClick(View v) {
		// Recorded so that OnCancelAcceptButtonClick knows to go back to the More bar.
		mAcceptMode = AcceptMode.CopyText;
		mDocView.setMode(M_MuPDFReaderView.Mode.Selecting);
		// Clear the gesture detector's pending long-press state via reflection
		Class clazz = mDocView.mGestureDetector.getClass();
		try {
			Field field = clazz.getDeclaredField("mInLongPress");
			field.setAccessible(true);
			field.set(mDocView.mGestureDetector, false);
			// Accessibility is switched back off once the value is written.
			field.setAccessible(false);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}



	public void OnCancelMoreButtonClick(View v) {
		mTopBarMode = TopBarMode.Main;
		// Returning to Main relies on Main being ordinal 0, the first switcher child.
		m_topBarSwitcher.setDisplayedChild(mTopBarMode.ordinal());
	}

	public void OnCancelAcceptButtonClick(View v) {
		M_MuPDFView pageView = (M_MuPDFView)mDocView.getDisplayedView();
		// No page may be displayed yet, so the deselect and draw cancel are skipped in that case.
		if (pageView != null) {
			pageView.deselectText();
			pageView.cancelDraw();
		}
		mDocView.setMode(M_MuPDFReaderView.Mode.Viewing);
		// When no accept action was started, the view still goes back to Viewing but the top bar
		// is left as it is.
		if(mAcceptMode!=null){
			// Copy text is started from the More bar, so cancelling it returns there; every
			// annotation mode returns to the Annot bar instead.
			switch (mAcceptMode){
				case CopyText:
					mTopBarMode = TopBarMode.More;
					break;
				default:
					mTopBarMode = TopBarMode.Annot;
					break;
			}
			m_topBarSwitcher.setDisplayedChild(mTopBarMode.ordinal());
		}
	}
	/**
	 * Shorthand that passes false for both trailing flags.
	 */
	public void m_showTipView(List<RectF> list, float width, float height){
		m_showTipView(list,width,height,false,false);
	}
}
