/*
 * Base fragment offering toasts that are shown only while attached, view lookup with an activity
 * fallback, placeholder overlays for no network and no data, a waiting indicator delegated to
 * M_BaseActivity, cancellable okhttp calls and a file-permission check. The built-in placeholders
 * are created in onCreateView and added on top of the container, so subclasses must call it before
 * any show or remove method. A custom no-data layout can replace the standard one; showing either
 * standard placeholder hides the custom one. Every placeholder button and the offline layout check
 * the network first and only toast when offline.
 */
package com.bravizo.lib.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bravizo.lib.M_Base;
import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_Toast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class M_BaseFragment extends Fragment implements M_Base {
	public View m_placehodler_disconnect_internet;
	public View m_placehodler_no_data;
	private Button m_placehodler_no_data_btn;
	private View m_placehodler_custom_no_data;
	/**
	 * Calls registered by m_add_callToQueue, cancelled together by m_cancel_CurrentCall.
	 */
	private List<Call> m_calls = new ArrayList<>();
	/**
	 * 由于fragment可能存在视图复用，导致每次的container布局是不同的，故此使用M_BaseFragment时，需要在这个fragment类使用重载onCreateView时，将container赋值给m_container
	 */
	private ViewGroup m_container;

	public interface M_NoData_btnClick {
		public void m_click_do();
	};

	public interface M_DisconnectInternetLayoutClick {
		public void m_click_do();
	}

	public void m_toast(String content) {
		m_toast(content, Toast.LENGTH_SHORT);
	}

	/**
	 * The toast is dropped when the fragment is not added or its activity is missing or finishing.
	 */
	public void m_toast(String content, int type) {
		FragmentActivity fragmentActivity = getActivity();
		if (isAdded() && fragmentActivity != null && !fragmentActivity.isFinishing()) {
			M_Toast.showToast(fragmentActivity, content, type);
		}
	}

	public <T extends View> T m_bindView(Activity m_activity, int viewResId) {
		return m_bindView(m_activity, null, viewResId);
	}

	/**
	 * Searches the base view first; when it is null or lacks the id, the activity is searched,
	 * which may also return null.
	 */
	public <T extends View> T m_bindView(Activity m_activity, View m_baseView, int viewResId) {
		T rView = null;
		if (m_baseView != null) {
			rView = m_baseView.findViewById(viewResId);
			if (rView != null)
				return rView;
		}
		return m_activity.findViewById(viewResId);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The container must be non-null, since both placeholders are added to it at full size and
		// the container itself is returned as the fragment's view.
		m_placehodler_disconnect_internet = inflater.inflate(R.layout.placehodler_disconnect_internet, null);
		container.addView(m_placehodler_disconnect_internet,
				new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		m_placehodler_no_data = inflater.inflate(R.layout.placehodler_no_data, null);
		container.addView(m_placehodler_no_data, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The no-data button is looked up through the container after the no-data layout has been
		// added.
		m_placehodler_no_data_btn = (Button) container.findViewById(R.id.no_data_framelayout_btn);
		this.m_container = container;
		return container;
	}

	/**
	 * The custom no-data view is only hidden here, never removed.
	 */
	private void m_hide_custom_no_data() {
		if (m_placehodler_custom_no_data != null)
			m_placehodler_custom_no_data.setVisibility(View.GONE);
	}

	public void m_remove_placeholder_view() {
		m_hide_custom_no_data();
		if (m_placehodler_disconnect_internet.getVisibility() == View.VISIBLE)
			m_placehodler_disconnect_internet.setVisibility(View.GONE);
		if (m_placehodler_no_data.getVisibility() == View.VISIBLE)
			m_placehodler_no_data.setVisibility(View.GONE);
	}

	/**
	 * A tap re-checks the network: offline shows a toast and keeps the layout, online hides it and
	 * runs the callback.
	 */
	public void m_show_placeholder_disconnet_internet_view(M_DisconnectInternetLayoutClick m_disconnectInternetLayoutClick) {
		m_hide_custom_no_data();
		if (m_placehodler_no_data.getVisibility() == View.VISIBLE)
			m_placehodler_no_data.setVisibility(View.GONE);
		m_placehodler_disconnect_internet.setVisibility(View.VISIBLE);
		m_placehodler_disconnect_internet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				/**
				 * 判断是否联网，没有联网提示用户联网
				 */
				if (M_BaseUtil.isNetworkAvailable() != true) {
					if (isAdded()) {
						m_toast(getString(R.string.network_error));
					}
					return;
				}
				m_placehodler_disconnect_internet.setVisibility(View.GONE);
				m_disconnectInternetLayoutClick.m_click_do();
			}
		});
	}

	public void m_show_placeholder_no_data_view() {
		m_hide_custom_no_data();
		if (m_placehodler_disconnect_internet.getVisibility() == View.VISIBLE)
			m_placehodler_disconnect_internet.setVisibility(View.GONE);
		m_placehodler_no_data.setVisibility(View.VISIBLE);
	}

	/**
	 * Does nothing when not added; inflating with attachToRoot false, then adding, gives the view
	 * layout params from m_container.
	 */
	public void m_show_placeholder_no_data_view(int messageid) {
		if (isAdded()) {
			// The given layout is inflated into m_container and tracked separately from
			// m_placehodler_no_data.
			if (m_placehodler_custom_no_data != null)
				m_container.removeView(m_placehodler_custom_no_data);
			/**
			 * 加载无数据页面
			 */
			m_placehodler_custom_no_data = LayoutInflater.from(getContext()).inflate(messageid, m_container, false);
			m_container.addView(m_placehodler_custom_no_data);

			if (m_placehodler_disconnect_internet.getVisibility() == View.VISIBLE)
				m_placehodler_disconnect_internet.setVisibility(View.GONE);
			m_placehodler_no_data.setVisibility(View.GONE);
		}
	}

	/**
	 * The link movement method makes links in the message clickable; the touch listener returns
	 * false, so it does not consume touches itself.
	 */
	public void m_show_placeholder_no_data_view(CharSequence m_message) {
		m_hide_custom_no_data();
		if (m_placehodler_disconnect_internet.getVisibility() == View.VISIBLE)
			m_placehodler_disconnect_internet.setVisibility(View.GONE);
		m_placehodler_no_data.setVisibility(View.VISIBLE);
		TextView tipTxt = (TextView) m_placehodler_no_data.findViewById(R.id.no_data_framelayout_message);
		tipTxt.setText(m_message);
		tipTxt.setMovementMethod(LinkMovementMethod.getInstance());
		m_placehodler_no_data.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
	}

	/**
	 * 显示无数据页面,给定布局
	 */
	public void m_show_placeholder_no_data_view(int layoutId, String m_content, final M_BaseActivity.M_NoData_btnClick m_noData_btnClick) {
		// layoutId must contain no_data_personalindex_btn, since that button is shown and wired
		// right after the layout is added.
		if (isAdded()) {
			m_show_placeholder_no_data_view(layoutId);
			Button m_btn = (Button) m_placehodler_custom_no_data.findViewById(R.id.no_data_personalindex_btn);
			m_btn.setVisibility(View.VISIBLE);
			m_btn.setText(m_content);
			m_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					/**
					 * 判断是否联网，没有联网提示用户联网
					 */
					if (M_BaseUtil.isNetworkAvailable() != true) {
						if (isAdded()) {
							m_toast(getString(R.string.network_error));
						}
						return;
					}
					m_noData_btnClick.m_click_do();
				}
			});
		}

	}

	/**
	 * 显示no_data页面,给定页面的button按钮
	 */
	public void m_show_placeholder_no_data_btn(String m_content, final M_BaseActivity.M_NoData_btnClick m_noData_btnClick) {
		// Uses the standard no-data view and its button, not the custom layout.
		m_show_placeholder_no_data_view();
		m_placehodler_no_data_btn.setVisibility(View.VISIBLE);
		m_placehodler_no_data_btn.setText(m_content);
		m_placehodler_no_data_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				/**
				 * 判断是否联网，没有联网提示用户联网
				 */
				if (M_BaseUtil.isNetworkAvailable() != true) {
					if (isAdded()) {
						m_toast(getString(R.string.network_error));
					}
					return;
				}
				m_noData_btnClick.m_click_do();
			}
		});
	}

	/**
	 * Only asks the activity to show the indicator when its waiting view is GONE; hosts other than
	 * M_BaseActivity are ignored.
	 */
	public void m_showWaiting() {
		if (getActivity() instanceof M_BaseActivity) {
			if (((M_BaseActivity) getActivity()).getM_waiting_view().getVisibility() == View.GONE) {
				((M_BaseActivity) getActivity()).m_showWaiting();
			}
		}
	}

	public void m_hideWaiting() {
		if (getActivity() instanceof M_BaseActivity) {
			((M_BaseActivity) getActivity()).m_hideWaiting();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides the indicator on pause only while the user-visible hint is true.
		if (getUserVisibleHint()) {
			m_hideWaiting();
		}
	}

	/**
	 * 取消当前所有请求
	 */
	@Override
	public void m_cancel_CurrentCall() {
		// Afterwards m_calls is empty and can queue new calls again.
		for (Call call : m_calls) {
			if (call != null)
				call.cancel();
		}
		m_calls.clear();
	}

	@Override
	public void m_add_callToQueue(Call m_call) {
		m_calls.add(m_call);
	}

	/**
	 * True only when the fragment is added and has an activity; m_isNotAvailable is its exact
	 * negation.
	 */
	public boolean m_isAvailable() {
		return isAdded() && getActivity() != null;
	}

	public boolean m_isNotAvailable() {
		return !(isAdded() && getActivity() != null);
	}

	/**
	 * The no-argument form always returns false and requests nothing.
	 */
	public boolean m_isNeedRequestPermission() {
		return false;
	}

	public boolean m_isNeedRequestPermission(String content) {
		return m_isNeedRequestPermission(content, null);
	}

	public boolean m_isNeedRequestPermission(M_BaseUtil.DoRequestPermissionListener listener) {
		return m_isNeedRequestPermission(null, listener);
	}

	/**
	 * 需要申请文件管理权限时发起申请并返回true
	 */
	public boolean m_isNeedRequestPermission(String content, M_BaseUtil.DoRequestPermissionListener listener) {
		// Returns true whenever the all-files permission is needed: an M_BaseActivity host starts
		// the request, any other host only shows content as a toast.
		if (m_isAvailable()) {
			if (M_BaseUtil.m_isNeedRequestManageAllFilePermission()) {
				// 判断是否当前页面，如果是的话直接申请
				if (getActivity() instanceof M_BaseActivity) {
					M_BaseUtil.m_requestManageAllFilePermission((M_BaseActivity) getActivity());
				}
				else {
					M_Toast.showToast(getActivity(), content);
				}
				return true;
			}
		}
		return false;
	}
}
