/*
 * Searches users by name. Tapping search sends the input text to M_Doc88Api.m_getNameInfo, parses
 * the reply with M_FriendParser and shows the results in a list. m_isLoading blocks a second
 * request while one is pending, and a waiting indicator covers that time. Results replace the
 * contents of m_friends, the list the adapter holds, rather than the list object.
 */
package com.bravizo.lib.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_PersonalFriendsListAdapter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.diyview.M_MyListView;
import com.bravizo.lib.listener.M_OnBorderListener;
import com.bravizo.lib.model.M_Friend;
import com.bravizo.lib.parser.M_FriendParser;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;

public class M_FriendSearchActivity extends M_BaseActivity implements M_OnBorderListener{
	M_MyListView m_friends_list ;
	EditText m_doc88_friend_input;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_search);
		m_friends_list = (M_MyListView) findViewById(R.id.search_friend_list);
		m_doc88_friend_input = (EditText) findViewById(R.id.doc88_friend_input);
		findViewById(R.id.doc88_friend_search).setOnClickListener(this::m_search_friends);
		findViewById(R.id.back).setOnClickListener(this::m_goBack);
	}
	
	/**
	 * True from sending a request until its success or failure; taps in between are ignored
	 * without a message.
	 */
	public boolean m_isLoading = false ;
	/**
	 * Shared with the adapter, so it is only cleared and refilled in place, never reassigned.
	 */
	List<M_Friend> m_friends = new ArrayList<M_Friend>();
	M_PersonalFriendsListAdapter m_adapter = null ;
	
	public void m_search_friends(View v){
		M_ZLog.log("m_loadNews page");
		// Only empty input is rejected; spaces pass, and the text is sent untrimmed.
		if(m_doc88_friend_input.getText().toString().length()==0){
			M_Toast.showToast(this, "用户名不能为空", Toast.LENGTH_SHORT);
			return;
		}
		if(!m_isLoading){
			m_isLoading = true;
			m_showWaiting();
			M_ZLog.log("输入好友" + m_doc88_friend_input.getText().toString());
			M_Doc88Api.m_getNameInfo(m_doc88_friend_input.getText().toString(), new M_RequestCallBack<String>(){
				@Override
				public void onSuccess(String json) {
					M_ZLog.log("查找好友" + json);
					try {
						// Parsing before clearing keeps the old results on screen if the reply
						// cannot be parsed.
						List<M_Friend> temp = M_FriendParser.m_getFriendList(json);
						m_friends.clear();
						for(M_Friend m_friend : temp){
							m_friends.add(m_friend);
						}
						m_setFriendView();
						// An empty result still refreshes the list, emptying it, before the toast.
						if(m_friends.size()==0){
							m_toast("查无此人", Toast.LENGTH_SHORT);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Reset after the try, so a parse error still unlocks searching and hides the
					// indicator.
					m_isLoading = false;
					m_hideWaiting();
				}
				@Override
				public void onFailure(Exception arg0, Request arg1) {
					// A failed request clears the lock and indicator but keeps the old results and
					// shows no message.
					m_isLoading = false;
					m_hideWaiting();
				}
			});
		}
	}
	
	private void m_setFriendView() {
		// The adapter is made on the first result and kept; later searches only notify it, since
		// it holds m_friends.
		if(m_adapter == null){
			m_adapter = new M_PersonalFriendsListAdapter(true,this, m_friends);
			m_friends_list.setAdapter(m_adapter);
		}else{
			m_adapter.notifyDataSetChanged();
		}
	}
	
	public void m_goBack(View v){
		finish();
	}
	
	@Override
	public void m_onTop() {
		
	}

	@Override
	public void m_onBottom() {
		
	}

}
