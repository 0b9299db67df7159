/*
 * Shows score bill entries as rows of action, timestamp and signed score change, reusing row views
 * through a ViewHolder stored in each view's tag.
 */
package com.bravizo.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravizo.lib.R;
import com.bravizo.lib.model.M_Bill;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class M_PersonalScoreBillAdapter extends BaseAdapter{
	
	private List<M_Bill> m_bills;
	private Context m_ctx;
	
	public M_PersonalScoreBillAdapter(Context ctx,List<M_Bill> bills){
		this.m_ctx = ctx;
		this.m_bills = bills;
	}
	@Override
	public int getCount() {
		return m_bills == null?0:m_bills.size();
	}

	@Override
	public Object getItem(int position) {
		return m_bills.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		M_Bill bill = m_bills.get(position);
		ViewHolder vh = null;
		if(convertView==null){
			convertView = ((LayoutInflater)m_ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_bill_item, null);
			vh = new ViewHolder();
			vh.m_list_bill_ite_title = (TextView)convertView.findViewById(R.id.list_bill_ite_title);
			vh.m_list_bill_ite_date = (TextView)convertView.findViewById(R.id.list_bill_ite_date);
			vh.m_list_bill_ite_value = (TextView)convertView.findViewById(R.id.list_bill_ite_value);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder)convertView.getTag();
		}
		vh.m_list_bill_ite_title.setText(bill.m_action);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// m_time holds seconds as a string; it is scaled to milliseconds and shown as
		// year-month-day hour:minute, and a non-numeric value makes parseLong throw.
		vh.m_list_bill_ite_date.setText(format.format(new Date(Long.parseLong(bill.m_time)*1000)));
		// Type 0 is shown as a deduction with a minus sign and any other type as a gain, e.g. a
		// change of 20 with type 0 reads "-20".
		if(bill.m_type==0){
			vh.m_list_bill_ite_value.setText("-"+bill.m_changescore);
		}else{
			vh.m_list_bill_ite_value.setText("+"+bill.m_changescore);
		}
		return convertView;
	}
	/**
	 * Caches the three text views found once when a row is inflated.
	 */
	class ViewHolder{
		TextView m_list_bill_ite_title;
		TextView m_list_bill_ite_date;
		TextView m_list_bill_ite_value;
		
	}
}
