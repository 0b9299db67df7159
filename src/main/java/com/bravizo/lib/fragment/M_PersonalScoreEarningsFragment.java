/*
 * Shows bills for score earnings page by page, with today's total earnings in a label above the
 * list. onCreateView binds the views, loads the first page and loads the next page on each scroll
 * to the bottom. m_loadBills guards with m_isGetting and m_isEnd, adds each parsed bill to
 * m_show_bills and adds today's amounts to m_today_earn. m_reloadBills empties the list and bumps
 * m_loadSeq so answers to earlier requests are ignored.
 */
package com.bravizo.lib.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_PersonalScoreBillAdapter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.diyview.M_MyListView;
import com.bravizo.lib.listener.M_OnBorderListener;
import com.bravizo.lib.model.M_Bill;
import com.bravizo.lib.parser.M_BillParser;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;

/**
 * 个人中心 积分收益页面
 *
 */
public class M_PersonalScoreEarningsFragment extends M_BaseFragment{
	private int m_curpage=1;
	private boolean m_isGetting=false;
	private boolean m_isEnd=false;
	private List<M_Bill>m_show_bills=new ArrayList<>();
	private View m_fragment_view;
	private M_MyListView m_listview_list;
	private M_PersonalScoreBillAdapter m_adapter;
	private TextView m_personal_score_earnings;
	private int m_today_earn=0;
	/**
	 * Sequence number captured by each request; a mismatch on arrival marks the response as stale.
	 */
	private int m_loadSeq=0;
	public static M_PersonalScoreEarningsFragment m_fragment=null;
	public static M_PersonalScoreEarningsFragment getInstance(){
		if(m_fragment==null) {
			m_fragment=new M_PersonalScoreEarningsFragment();
		}
		return m_fragment;
	}
	public static M_PersonalScoreEarningsFragment getNewInstance() {
		m_fragment=new M_PersonalScoreEarningsFragment();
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
		m_personal_score_earnings=m_bindView(getActivity(), m_fragment_view, R.id.personal_score_earnings);
	    // The first load starts before the bottom listener is set; both paths share the same guard
	    // flags.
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
	public void m_reloadBills() {
		m_isGetting=false;
		m_isEnd=false;
		m_curpage=1;
		m_loadSeq++;
		// Unlike the task list, rows are removed at once and the adapter told, so old bills vanish
		// before page 1 returns.
		m_show_bills.clear();
		if(m_adapter!=null) {
			m_adapter.notifyDataSetChanged();
		}
		m_loadBills();
	}
	public void m_loadBills() {
		if(m_isGetting||m_isEnd) {
			return;
		}
		m_isGetting=true;
		final int seq=m_loadSeq;
		if(m_fragment!=null&&m_fragment.getUserVisibleHint()){
			m_showWaiting();
		}
		M_Doc88Api.m_getEarningsBills(m_curpage+"", new M_RequestCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				if(seq!=m_loadSeq) {
					return;
				}
				try {
					M_ZLog.log(t);
					List<M_Bill>bills=M_BillParser.m_getBills(t);
				    // Bill and current dates are both formatted as day strings in the device's
				    // default time zone, so "today" means the local calendar day.
				    SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
				    String now=format.format(new Date(System.currentTimeMillis()));
				    // The total restarts only with page 1; later pages add to it, so it covers
				    // every page loaded so far.
				    if(m_curpage==1) {
				    	m_today_earn=0;
				    }
				    
					for(M_Bill bill:bills) {
						// m_time is read as seconds and scaled to milliseconds, e.g. "60" becomes
						// 60000; a non-numeric value throws NumberFormatException, which the
						// JSONException handler does not catch.
						Date date=new Date(Long.parseLong(bill.m_time)*1000);
						String format_date=format.format(date);
						if(format_date.equals(now)) {
							m_today_earn+=bill.m_changescore;
						}
						m_show_bills.add(bill);
					}
					// The label is refreshed after every parsed page, even an empty one, so it
					// reads 0 when no bill falls on today.
					m_personal_score_earnings.setVisibility(View.VISIBLE);
					m_personal_score_earnings.setText("今日收益:" + m_today_earn +"积分");
					// An empty page marks the end; m_curpage advances only after a page with
					// bills.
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
				// Stale failures are ignored, so they cannot clear m_isGetting for a newer
				// request.
				if(seq!=m_loadSeq) {
					return;
				}
				m_isGetting=false;
				if(m_fragment!=null&&m_fragment.getUserVisibleHint()){
					m_hideWaiting();
				}
			}
		});
	}
	public void m_setBillView() {
		
		
		// The adapter wraps m_show_bills itself, so later pages and m_reloadBills need only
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
