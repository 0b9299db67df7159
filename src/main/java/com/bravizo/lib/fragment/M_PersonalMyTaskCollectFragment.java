/*
 * Shows the user's followed tasks in a list that loads the next page from
 * M_Doc88Api.m_getFollowedTask when scrolled to the bottom. The first load starts when the view is
 * created. Loading state is m_curpage, m_isLoading and m_isEnd: an empty page stops paging until
 * m_reloadTask resets the state and loads page 1 again. A static m_fragment holds a shared
 * instance: getInstance creates it lazily, getNewInstance replaces it and m_destory clears it.
 * Tapping a task opens its detail screen through the activity and raises its view count locally.
 */
package com.bravizo.lib.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_TaskDetailActivity;
import com.bravizo.lib.adapter.M_PersonalMyTaskListAdapter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.diyview.M_MyListView;
import com.bravizo.lib.listener.M_OnBorderListener;
import com.bravizo.lib.model.M_Task;
import com.bravizo.lib.parser.M_TaskParser;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;

public class M_PersonalMyTaskCollectFragment extends M_BaseFragment{
    /**
     * m_loadTasks reads the visibility of this static instance, which may not be the fragment
     * running the load.
     */
    public static M_PersonalMyTaskCollectFragment m_fragment;
    private ViewGroup m_fragment_view;
    private M_MyListView m_personal_my_task_list;
    public int m_curpage = 1;
    public boolean m_isLoading = false;
    public boolean m_isEnd = false;
    M_PersonalMyTaskListAdapter m_adapter;
    private List<M_Task> m_task_list = new ArrayList<M_Task>();

    public static M_PersonalMyTaskCollectFragment getInstance(){
        if(m_fragment == null){
            m_fragment = new M_PersonalMyTaskCollectFragment();
        }
        return m_fragment;
    }
    public static M_PersonalMyTaskCollectFragment getNewInstance(){
        m_fragment = new M_PersonalMyTaskCollectFragment();
        return m_fragment;
    }
    public static void m_destory(){
        m_fragment = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is cached, but listeners are attached again and a load starts on each view
        // creation.
        if(m_fragment_view == null){
            m_fragment_view = (ViewGroup) super.onCreateView(inflater,m_fragment_view = (ViewGroup)inflater.inflate(R.layout.fragment_personal_my_task, null),savedInstanceState);
        }
        m_personal_my_task_list = (M_MyListView) m_bindView(getActivity(),m_fragment_view,R.id.personal_my_task_list);
        // Reaching the bottom loads the next page; offline, the retry placeholder appears only
        // when the list is empty.
        m_personal_my_task_list.setM_onBorderListener(new M_OnBorderListener() {
            @Override
            public void m_onBottom() {
                if(M_BaseUtil.isNetworkAvailable()){
                    m_loadTasks();
                }else{
                    if(m_task_list.size() == 0){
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
            @Override
            public void m_onTop() {

            }
        });
        m_personal_my_task_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent m_intent = new Intent(getActivity(),M_TaskDetailActivity.class);
                m_intent.putExtra("task_id",m_task_list.get(position).m_task_id);
                // Started from the activity with request code 777, so the result goes to the
                // activity; the count is increased without any request.
                getActivity().startActivityForResult(m_intent, 777);
                m_task_list.get(position).m_view_num++;
                m_adapter.notifyDataSetChanged();
            }
        });
        // Paging state is not reset here, so a recreated view continues from the current
        // m_curpage.
        if(M_BaseUtil.isNetworkAvailable()){
            m_loadTasks();
        }
        else{
            if(m_task_list.size() == 0){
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
        // m_isEnd blocks further requests until m_reloadTask clears it.
        if(!m_isLoading){
            if(m_isEnd){
                return;
            }
            m_isLoading = true;
            if(M_PersonalMyTaskCollectFragment.m_fragment != null && M_PersonalMyTaskCollectFragment.m_fragment.getUserVisibleHint()){
                m_showWaiting();
            }
            // Captured so a reply can be dropped if a reload has moved m_curpage. Example: page 3
            // is in flight, a reload sets page 1, and the page-3 reply sees m_curpage 1 and
            // returns.
            final int m_page = m_curpage;
            M_RequestCallBack m_rc = new M_RequestCallBack<String>() {
                @Override
                public void onSuccess(String response) {
                    M_ZLog.log(response);
                    if(m_page != m_curpage){
                        return;
                    }
                    try {
                        List<M_Task> m_list = M_TaskParser.m_getTaskList(response);
                        // Page 1 replaces the list instead of appending.
                        if(m_curpage == 1){
                            m_task_list.clear();
                        }
                        for(int i = 0;i < m_list.size();i++){
                            m_task_list.add(m_list.get(i));
                        }
                        if(m_task_list.size() == 0){
                            m_show_placeholder_no_data_view();
                        }
                        else{
                            m_remove_placeholder_view();
                            m_showTasks();
                        }
                        // An empty page marks the end, so further bottom events do nothing.
                        m_curpage++;
                        if(m_list.size() == 0){
                            m_isEnd = true;
                            m_hideWaiting();
                        }
                    } catch (JSONException e) {
                        // A parse failure leaves m_curpage unchanged, so the next bottom event
                        // asks for the same page.
                        e.printStackTrace();
                        m_hideWaiting();
                        if(isAdded()){
                            M_Toast.showToast(getActivity(),getResources().getString(R.string.network_error),Toast.LENGTH_SHORT);
                        }
                    }
                    m_isLoading = false;
                }

                @Override
                public void onFailure(Exception e, Request request) {
                    // UI work is done only while attached; m_isLoading is cleared either way.
                    if(isAdded()){
                        m_hideWaiting();
                        M_Toast.showToast(getActivity(),getResources().getString(R.string.network_error),Toast.LENGTH_SHORT);
                        if(m_task_list.size() == 0){
                            m_show_placeholder_disconnet_internet_view(new M_DisconnectInternetLayoutClick() {
                                @Override
                                public void m_click_do() {
                                    m_remove_placeholder_view();
                                    m_reloadTask();
                                }
                            });
                        }
                    }
                    m_isLoading = false;
                }
            };
            M_Doc88Api.m_getFollowedTask(m_curpage+"",m_rc);
        }

    }

    /**
     * The adapter is created on the first non-empty result and bound to m_task_list, so later
     * appends only need a notify.
     */
    private void m_showTasks() {
        if(m_adapter == null){
            m_adapter = new M_PersonalMyTaskListAdapter(getActivity(),m_task_list,true);
            m_personal_my_task_list.setAdapter(m_adapter);
        }
        else{
            m_adapter.notifyDataSetChanged();
        }
        m_hideWaiting();
    }

    /**
     * Clears the end and loading flags and starts again from page 1; page 1 then replaces the
     * list.
     */
    public void m_reloadTask(){
        m_isLoading = false;
        m_isEnd = false;
        m_curpage = 1;
        m_loadTasks();
    }

}
