/*
 * Shows bills for score payments in a list that loads the next page each time the user scrolls to
 * the bottom. onCreateView binds the list, loads the first page and sets the bottom listener.
 * m_loadBills guards with m_isGetting and m_isEnd, appends each parsed bill to m_show_bills and
 * hands display to m_setBillView. Nothing resets the paging, so an instance only moves forward
 * through pages.
 */
package com.bravizo.lib.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_PersonalScoreBillAdapter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.diyview.M_MyListView;
import com.bravizo.lib.listener.M_OnBorderListener;
import com.bravizo.lib.model.M_Bill;
import com.bravizo.lib.parser.M_BillParser;
import com.bravizo.lib.util.ok.M_RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;

/**
 * 个人中心 积分支出页面
 *
 */
public class M_PersonalScorePaymentFragment extends M_BaseFragment{
	private int m_curpage=1;
	private boolean m_isGetting=false;
	private boolean m_isEnd=false;
	private List<M_Bill>m_show_bills=new ArrayList<>();
	private View m_fragment_view;
	private M_MyListView m_listview_list;
	private M_PersonalScoreBillAdapter m_adapter;
	public static M_PersonalScorePaymentFragment m_fragment=null;
	public static M_PersonalScorePaymentFragment getInstance(){
		if(m_fragment==null) {
			m_fragment=new M_PersonalScorePaymentFragment();
		}
		return m_fragment;
	}
	public static M_PersonalScorePaymentFragment getNewInstance() {
		m_fragment=new M_PersonalScorePaymentFragment();
		return m_fragment;
	}
	public static void m_destory() {
		m_fragment=null;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(m_fragment_view==null) {
			m_fragment_view=inflater.inflate(R.layout.fragment_listview, null);
			
		}
		m_listview_list=m_bindView(getActivity(), m_fragment_view, R.id.listview_list);
	    // The first page loads before the bottom listener is attached; later loads come only from
	    // scrolling.
	    m_loadBills();
		m_listview_list.setM_onBorderListener(new M_OnBorderListener() {
			
			@Override
			public void m_onTop() {
				
			}
			
			@Override
			public void m_onBottom() {
				m_loadBills();
			}
		});
		return m_fragment_view;
	}
	private void m_loadBills() {
		// A request in flight or a reached end makes the call do nothing, so rapid bottom scrolls
		// send one request at a time.
		if(m_isGetting||m_isEnd) {
			return;
		}
		m_isGetting=true;
		if(m_fragment!=null&&m_fragment.getUserVisibleHint()){
			m_showWaiting();
		}
		M_Doc88Api.m_getPaymentBills(m_curpage+"", new M_RequestCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				try {
					List<M_Bill>bills=M_BillParser.m_getBills(t);
					// Bills are only appended, since m_curpage never goes back to 1 within an
					// instance.
					for(M_Bill bill:bills) {
						m_show_bills.add(bill);
					}
					// An empty page ends paging for good in this instance; a page with bills shows
					// them and moves to the next page number.
					if(bills.size()==0) {
						m_isEnd=true;
						if(m_fragment!=null&&m_fragment.getUserVisibleHint()){
							m_hideWaiting();
						}
					}else {
						m_setBillView();
						m_curpage++;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if(m_fragment!=null&&m_fragment.getUserVisibleHint()){
						m_hideWaiting();
					}
				}
				m_isGetting=false;
			}
			@Override
			public void onFailure(Exception excepiton, Request request) {
				// A failure leaves m_curpage unchanged, so the next bottom scroll asks for the
				// same page again.
				m_isGetting=false;
				if(m_fragment!=null&&m_fragment.getUserVisibleHint()){
					m_hideWaiting();
				}
			}
		});
	}
	private void m_setBillView() {
		
		
		// The adapter is created once over m_show_bills, so later pages need only
		// notifyDataSetChanged.
		if(m_adapter==null) {
			m_adapter=new M_PersonalScoreBillAdapter(getActivity(), m_show_bills);
			m_listview_list.setAdapter(m_adapter);
		}else {
			m_adapter.notifyDataSetChanged();
		}
		if(m_fragment!=null&&m_fragment.getUserVisibleHint()){
			m_hideWaiting();
		}
	}
	
}
