/*
 * Shows the user's own tasks as a list that loads another page each time the user scrolls to the
 * bottom. onCreateView inflates the layout once, wires the bottom-scroll and item-click listeners,
 * then starts the first load. m_loadTasks requests page m_curpage and adds the results, while
 * m_isLoading and m_isEnd block overlapping or further requests. m_reloadTask resets paging and
 * bumps m_loadGen so responses to earlier requests are dropped. The static m_fragment is the
 * instance handed out by the factory methods, and its visibility hint decides whether the waiting
 * indicator is shown or hidden.
 */
package com.bravizo.lib.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.activity.M_TaskDetailActivity;
import com.bravizo.lib.activity.M_TaskPublishActivity;
import com.bravizo.lib.adapter.M_PersonalMyTaskListAdapter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.diyview.M_MyListView;
import com.bravizo.lib.listener.M_OnBorderListener;
import com.bravizo.lib.model.M_Task;
import com.bravizo.lib.parser.M_TaskParser;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;

public class M_PersonalMyTaskCreateFragment extends M_BaseFragment{
	private ViewGroup m_fragment_view;
	private M_MyListView m_personal_my_task_list;
	public int m_curpage=1;
	public boolean m_isLoading=false;
	public boolean m_isEnd=false;
	/**
	 * Generation counter: each request captures its value, and a response whose captured value no
	 * longer matches, because m_reloadTask ran meanwhile, is ignored.
	 */
	private int m_loadGen=0;
	private List<M_Task>m_task_list=new ArrayList<>();
	M_PersonalMyTaskListAdapter m_adapter;
	/**
	 * Shared instance: getInstance creates it lazily, getNewInstance replaces it and m_destory
	 * clears it; the load callbacks also read it to check visibility.
	 */
	public static M_PersonalMyTaskCreateFragment m_fragment=null;
	public static M_PersonalMyTaskCreateFragment getInstance() {
		if(m_fragment==null) {
			m_fragment= new M_PersonalMyTaskCreateFragment();
		}
		return m_fragment;
	}
	public static M_PersonalMyTaskCreateFragment getNewInstance() {
		m_fragment=new M_PersonalMyTaskCreateFragment();
		return m_fragment;
	}
	public static void m_destory() {
		m_fragment=null;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is kept in a field, so a later onCreateView reuses it instead of inflating
		// again; the base class receives it as the container, and its return value becomes the
		// kept view.
		if(m_fragment_view==null){
			m_fragment_view = (ViewGroup) inflater.inflate(R.layout.fragment_personal_my_task, null);
			m_fragment_view=(ViewGroup) super.onCreateView(inflater, m_fragment_view, savedInstanceState);
			
		}
		m_personal_my_task_list=m_bindView(getActivity(), m_fragment_view, R.id.personal_my_task_list);
		m_personal_my_task_list.setM_onBorderListener(new M_OnBorderListener() {
			
			@Override
			public void m_onTop() {
				
			}
			
			@Override
			public void m_onBottom() {
				// Offline, the retry placeholder appears only when nothing is listed yet, but the
				// toast shows every time.
				if(M_BaseUtil.isNetworkAvailable()) {
					m_loadTasks();
				}else {
					if(m_task_list.size()==0) {
						m_show_placeholder_disconnet_internet_view(new M_DisconnectInternetLayoutClick() {
							@Override
							public void m_click_do() {
								m_remove_placeholder_view();
								m_reloadTask();
							}
						});
					}
					m_toast("请检查网络环境");
				}
				
			}
		});
		m_personal_my_task_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent(getActivity(),M_TaskDetailActivity.class);
				// position indexes m_task_list directly, which matches the rows because the
				// adapter is built over that same list.
				intent.putExtra("task_id", m_task_list.get(position).m_task_id);
				getActivity().startActivityForResult(intent,777);
				// The view count is raised locally as soon as the detail screen opens; request
				// code 777 lets the host activity recognise that result.
				m_task_list.get(position).m_view_num++;
				m_adapter.notifyDataSetChanged();
			}
		});
		if(M_BaseUtil.isNetworkAvailable()) {
			m_loadTasks();
		}else {
			if(m_task_list.size()==0) {
				m_show_placeholder_disconnet_internet_view(new M_DisconnectInternetLayoutClick() {
					@Override
					public void m_click_do() {
						m_remove_placeholder_view();
						m_reloadTask();
					}
				});
			}
			m_toast("请检查网络环境");
		}
		return m_fragment_view;
	}
	private void m_loadTasks() {
		// While a load is in flight or the end was reached, calls do nothing; only the callbacks
		// or m_reloadTask clear these flags.
		if(m_isLoading||m_isEnd) {
			return;
		}
		m_isLoading=true;
		if(m_fragment!=null&&m_fragment.getUserVisibleHint()){
			m_showWaiting();
		}
		final int t_gen=m_loadGen;
		M_Doc88Api.m_getMyTaskList(m_curpage+"", null,new M_RequestCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				// A response from before the last m_reloadTask is dropped, leaving m_isLoading as
				// the reload set it.
				if(t_gen!=m_loadGen) {
					return;
				}
				M_ZLog.log(t);
				try {
					List<M_Task>t_list=M_TaskParser.m_getTaskList(t);
					// Page 1 replaces the contents and later pages append; clearing here, not in
					// m_reloadTask, keeps the old rows on screen until the new first page arrives.
					if(m_curpage==1) {
						m_task_list.clear();
					}
					for(int i=0;i<t_list.size();i++) {
						m_task_list.add(t_list.get(i));
					}
					
					// Example: page 1 with no tasks leaves the list empty, so the create-task
					// placeholder appears; a later empty page still leaves earlier rows, so the
					// else branch runs with nothing new added.
					if(m_task_list.size()==0) {
						if(m_adapter!=null) {
							m_adapter.notifyDataSetChanged();
						}
						m_show_placeholder_no_data_btn("快来创建自己的任务",new M_BaseActivity.M_NoData_btnClick() {
							@Override
							public void m_click_do() {
								Intent intent=new Intent(getActivity(),M_TaskPublishActivity.class);
								intent.putExtra("type", "find");
								// Request code 723 identifies the publish screen's result to the
								// host activity.
								getActivity().startActivityForResult(intent, 723);
							}
						});
					}else {
						m_remove_placeholder_view();
						m_showTasks();
						m_curpage++;
					}
					// An empty page marks the end, so further bottom scrolls send no request until
					// m_reloadTask.
					if(t_list.size()==0) {
						m_isEnd=true;
						if(m_fragment!=null&&m_fragment.getUserVisibleHint()){
							m_hideWaiting();
						}
					}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
					if(m_fragment!=null&&m_fragment.getUserVisibleHint()){
						m_hideWaiting();
					}
				}
				// Cleared after both success and a parse error, so the next scroll can load again.
				m_isLoading=false;
			}
			@Override
			public void onFailure(Exception excepiton, Request request) {
				if(t_gen!=m_loadGen) {
					return;
				}
				// getString needs an attached fragment, so the toast is skipped once it is
				// detached.
				if(isAdded()) {
					m_toast(getString(R.string.network_error));
				}
				if(m_task_list.size()==0) {
					m_show_placeholder_disconnet_internet_view(new M_DisconnectInternetLayoutClick() {
						@Override
						public void m_click_do() {
							m_remove_placeholder_view();
							m_reloadTask();
						}
					});
				}
				m_isLoading=false;
				if(m_fragment!=null&&m_fragment.getUserVisibleHint()){
					m_hideWaiting();
				}
			}
		});
	}
	private void m_showTasks() {
		
		// The adapter is created on the first non-empty result and bound to m_task_list itself, so
		// later changes need only notifyDataSetChanged.
		if(m_adapter==null) {
			m_adapter=new M_PersonalMyTaskListAdapter(getActivity(), m_task_list);
			m_personal_my_task_list.setAdapter(m_adapter);
		}else {
			m_adapter.notifyDataSetChanged();
		}
		
		m_hideWaiting();
	}
	public void m_reloadTask() {
		m_isLoading=false;
		m_isEnd=false;
		m_curpage=1;
		// Bumping the generation voids pending callbacks, and clearing m_isLoading lets the new
		// request start even while an older one is still outstanding.
		m_loadGen++;
		m_loadTasks();
	}
}
