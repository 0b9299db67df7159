/*
 * Shows one private-message conversation with another user and lets the user reply, insert image
 * faces, follow or unfollow, shield and report that user. onCreate reads the partner id, name,
 * conversation id and two state flags from the intent, builds the views and the paged face picker,
 * and starts a background thread that every five seconds asks a main-thread handler to poll for
 * newer messages. It then loads the first history page, fetching the conversation id by friend id
 * first when none was passed. Both loaders share m_details, which backs the list adapter, and the
 * m_isLoading flag, which lets only one request run at a time; a history load that becomes ready
 * during a poll waits in m_historyPending.
 */
package com.bravizo.lib.activity;

import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_FaceGVAdapter;
import com.bravizo.lib.adapter.M_FaceVPAdapter;
import com.bravizo.lib.adapter.M_MessageDetailAdapter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.dialog.M_ConfirmDialog;
import com.bravizo.lib.dialog.M_PersonalMessageReportDialog;
import com.bravizo.lib.diyview.ChatEditText;
import com.bravizo.lib.diyview.M_MyListView;
import com.bravizo.lib.diyview.M_TipView;
import com.bravizo.lib.model.M_MessageDetail;
import com.bravizo.lib.model.M_TipItem;
import com.bravizo.lib.parser.M_MessageJsonParser;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The three state fields pmId, msgstate and m_is_friend decide which request each menu tap sends
 * and which label it shows; the two flags change only when a response parses with result 1.
 */
public class M_PersonalMessageDetailActivity extends M_BaseActivity {
	private ImageView m_message_face;
	private LinearLayout m_chat_face_container;
	private ViewPager m_ViewPager;
	private LinearLayout m_DotsLayout;
	private ChatEditText m_personal_message_detail_input;
	private M_MyListView m_personal_message_list;
	private FrameLayout m_personal_message_tip_parent;
	private View m_personal_message_detail_bottom;
	private TextView m_personal_message_detail_shield_text;
	private TextView m_personal_message_detail_follow_text;
	private ImageView m_personal_message_detail_follow_image;
	private TextView m_personal_message_detail_title;
	private String friend_name = "";
	private String m_login_name = "";
	private String friend_id = "";
	/**
	 * Conversation id; it is null or empty when the intent omits it, and then m_init_pmId or a
	 * successful send fills it in.
	 */
	private String pmId = "";
	/**
	 * 0 makes the shield tap send "1"; any other value makes it send "0".
	 */
	private int msgstate = 0;
	/**
	 * 0 makes the follow tap follow at once; any other value asks for confirmation and then sends
	 * the cancel request.
	 */
	private int m_is_friend = 0;

	private View m_personal_message_detail_menu_area;
	/**
	 * Overlay shown behind the menu while it is open; tapping it closes the menu.
	 */
	private View m_hide_view;
	private View m_personal_message_detail_menu;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_message_detail);
		// initViews shows the title, shield and follow state from these extras.
		this.friend_id = this.getIntent().getStringExtra("friend_id");
		this.pmId = this.getIntent().getStringExtra("pm" + "_id");
		this.friend_name = this.getIntent().getStringExtra("friend_name");
		this.m_login_name = this.getIntent().getStringExtra("login_name");
		this.msgstate = this.getIntent().getIntExtra("msgstate", 0);
		this.m_is_friend = this.getIntent().getIntExtra("is_friend", 0);
		initViews();
		initStaticFaces();
		initFacePager();
		// The polling thread starts before the first history load, but its first tick comes five
		// seconds later and it only posts while no request is in flight.
		new Thread(m_refreshRun).start();
		// History can't be requested without a conversation id, so the id is fetched by friend id
		// first and m_init_pmId starts the history load itself.
		if(this.pmId == null || this.pmId.length() == 0){
			m_init_pmId();
		}else{
			m_loadMessages();
		}
		
		// For the one login name compared here, the bottom bar and the menu button are hidden.
		if("doc88".equals(m_login_name)){
			m_personal_message_detail_bottom.setVisibility(View.GONE);
			m_personal_message_detail_menu.setVisibility(View.GONE);
		}
		
		
	}
	/**
	 * 初始化视图
	 */
	private void initViews(){
		m_personal_message_detail_title = (TextView)findViewById(R.id.personal_message_detail_title);
		m_personal_message_detail_follow_image = (ImageView)findViewById(R.id.personal_message_detail_follow_image);
		m_personal_message_detail_follow_text = (TextView)findViewById(R.id.personal_message_detail_follow_text);
		m_personal_message_detail_shield_text = (TextView)findViewById(R.id.personal_message_detail_shield_text);
		m_personal_message_detail_bottom = findViewById(R.id.personal_message_detail_bottom);
		m_personal_message_detail_menu_area = findViewById(R.id.personal_message_detail_menu_area);
		m_personal_message_detail_menu = findViewById(R.id.personal_message_detail_menu);
		m_personal_message_list = (M_MyListView)findViewById(R.id.personal_message_list);
		m_personal_message_tip_parent = (FrameLayout)findViewById(R.id.personal_message_tip_parent);
		m_hide_view = findViewById(R.id.hide_view);
		m_message_face = (ImageView)findViewById(R.id.private_message_face_btn);
		m_chat_face_container = (LinearLayout)findViewById(R.id.chat_face_container);
		m_ViewPager = (ViewPager)findViewById(R.id.chat_face_viewpager);
		m_DotsLayout = (LinearLayout)findViewById(R.id.chat_face_dots_container);
		m_personal_message_detail_input = (ChatEditText)findViewById(R.id.personal_message_detail_input);
		findViewById(R.id.back).setOnClickListener(this::m_goBack);
		findViewById(R.id.personal_message_detail_send_btn).setOnClickListener(this::onSendClick);
		findViewById(R.id.personal_message_detail_follow).setOnClickListener(this::onFollowClick);
		findViewById(R.id.personal_message_detail_shield).setOnClickListener(this::onShieldClick);
		findViewById(R.id.personal_message_detail_report).setOnClickListener(this::onReportClick);
		findViewById(R.id.personal_message_detail_menu).setOnClickListener(this::onMenuClick);
		m_personal_message_detail_title.setText(friend_name);
		// Labels follow the state fields, so the next tap on each entry sends the opposite
		// request.
		if(this.msgstate == 0){
			m_personal_message_detail_shield_text.setText("屏蔽私信");
		}else{
			m_personal_message_detail_shield_text.setText("取消屏蔽");
		}
		if(this.m_is_friend == 0){
			m_personal_message_detail_follow_text.setText("关注Ta");
			m_personal_message_detail_follow_image.setImageResource(R.mipmap.icon_personal_message_add);
		}else{
			m_personal_message_detail_follow_text.setText("取消关注");
			m_personal_message_detail_follow_image.setImageResource(R.mipmap.icon_personal_message_cancel);
		}
	}
	
	public void onMenuClick(View view){
		// A default user is sent to the login screen with request code 777 instead of seeing the
		// menu.
		if(M_AppContext.isDefaultUser()){
			startActivityForResult(new Intent(this,M_LoginMainActivity.class),777);
			return;
		}
		// Overlay and menu fade in together over 300 ms.
		m_hide_view.setVisibility(View.VISIBLE);
		AlphaAnimation am = new AlphaAnimation(0, 1);
		am.setDuration(300);
		m_hide_view.startAnimation(am);
		
		m_personal_message_detail_menu_area.setVisibility(View.VISIBLE);
		AlphaAnimation _am = new AlphaAnimation(0, 1);
		_am.setDuration(300);
		m_personal_message_detail_menu_area.startAnimation(_am);
		
		// A new listener is set each time the menu opens and replaces the previous one; it only
		// acts while the menu area is visible.
		m_hide_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(m_personal_message_detail_menu_area.getVisibility() == View.VISIBLE){
					m_hide_menu();
				}
			}
		});
		
	}
	
	/**
	 * Fades the overlay and the menu area out over 300 ms each. Each view is set to GONE in its
	 * own onAnimationEnd, so both stay on screen until their fade ends.
	 */
	public void m_hide_menu(){
		AlphaAnimation am = new AlphaAnimation(1, 0);
		am.setDuration(300);
		am.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				m_hide_view.setVisibility(View.GONE);
			}
		});
		m_hide_view.startAnimation(am);
		
		// Kept visible so the fade-out below can play; its listener hides the area when the
		// animation finishes.
		m_personal_message_detail_menu_area.setVisibility(View.VISIBLE);
		
		AlphaAnimation _am = new AlphaAnimation(1, 0);
		_am.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				m_personal_message_detail_menu_area.setVisibility(View.GONE);
			}
		});
		_am.setDuration(300);
		m_personal_message_detail_menu_area.startAnimation(_am);
		
		
	}
	/**
	 * 举报TA
	 * @param view
	 */
	public void onReportClick(View view){
		// The menu closes first, then a report dialog opens with the conversation's login name.
		m_hide_menu();
		M_PersonalMessageReportDialog.Builder builder = new M_PersonalMessageReportDialog.Builder(this);
		builder.setLoginName(this.m_login_name);
		builder.create().show();
	}
	
	public void onShieldClick(View view){
		// Records an analytics event and closes the menu before sending the request.
		MobclickAgent.onEvent(M_PersonalMessageDetailActivity.this,"message_shield_click");
		m_hide_menu();
		if(this.msgstate == 0){
			// Only a parsed result of 1 flips msgstate and the label; a network failure or any
			// other result leaves both unchanged and shows nothing.
			M_Doc88Api.m_shield_private_message(pmId, "1", new M_RequestCallBack<String>() {
	
				@Override
				public void onFailure(Exception e, Request request) {}
	
				@Override
				public void onSuccess(String data) {
					try {
						JSONObject obj = new JSONObject(data);
						int result = obj.getInt("result");
						if(result == 1){
							msgstate = 1;
							M_Toast.showToast(M_PersonalMessageDetailActivity.this, "屏蔽成功", Toast.LENGTH_SHORT);
							m_personal_message_detail_shield_text.setText("取消屏蔽");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}else{
			M_Doc88Api.m_shield_private_message(pmId, "0", new M_RequestCallBack<String>() {
				
				@Override
				public void onFailure(Exception e, Request request) {}
				
				@Override
				public void onSuccess(String data) {
					try {
						JSONObject obj = new JSONObject(data);
						int result = obj.getInt("result");
						if(result == 1){
							M_Toast.showToast(M_PersonalMessageDetailActivity.this, "取消屏蔽", Toast.LENGTH_SHORT);
							m_personal_message_detail_shield_text.setText("屏蔽私信");
							msgstate = 0;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	private void m_init_pmId(){
		// Asks for the conversation id by friend id. A failure shows the network-error toast, and
		// the history load is then never started.
		M_Doc88Api.m_get_pmId(this.friend_id, new M_RequestCallBack<String>() {
			
			@Override
			public void onFailure(Exception e, Request request) {
				M_Toast.showToast(M_PersonalMessageDetailActivity.this,getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
			}
			
			@Override
			public void onSuccess(String data) {
				try {
					M_ZLog.log(data);
					JSONObject obj = new JSONObject(data);
					int result = obj.getInt("result");
					if(result == 1){
						M_PersonalMessageDetailActivity.this.pmId = obj.getString("pm" + "_id");
						// msgstate keeps its intent value when the response has no msgstate key.
						if(obj.has("msgstate")){
							msgstate = obj.getInt("msgstate");
						}
						if(msgstate == 0){
							m_personal_message_detail_shield_text.setText("屏蔽私信");
						}else{
							m_personal_message_detail_shield_text.setText("取消屏蔽");
						}
						// If a poll is in flight, m_loadMessages would return at once, so the load
						// is marked pending and run when that poll finishes.
						if(m_isLoading){
							m_historyPending = true;
						}else{
							m_loadMessages();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public void onFollowClick(View view){
		// Records an analytics event and closes the menu before acting.
		MobclickAgent.onEvent(M_PersonalMessageDetailActivity.this,"message_follow_click");
		m_hide_menu();
		if(m_is_friend == 0){
			M_Doc88Api.m_follow(M_PersonalMessageDetailActivity.this.friend_id, new M_RequestCallBack<String>() {
				
				@Override
				public void onSuccess(String data) {
					try {
						JSONObject obj = new JSONObject(data);
						// The server message is read before result, so a response without a
						// message key throws here and leaves m_is_friend and the label unchanged.
						M_Toast.showToast(M_PersonalMessageDetailActivity.this, obj.getString("message"), Toast.LENGTH_SHORT);
						int result = obj.getInt("result");
						if(result == 1){
							m_is_friend = 1;
							m_personal_message_detail_follow_text.setText("取消关注");
							m_personal_message_detail_follow_image.setImageResource(R.mipmap.icon_personal_message_cancel);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(Exception e, Request request) {
					M_Toast.showToast(M_PersonalMessageDetailActivity.this,getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
				}
			});
		}else{
			// Unfollowing needs confirmation; only the positive button sends the cancel request.
			M_ConfirmDialog.Builder builder = new M_ConfirmDialog.Builder(M_PersonalMessageDetailActivity.this);
			builder.setTitle("提示").
			setMessage("确定不再关注TA了吗？").
			setPositiveButton("取消关注", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					M_Doc88Api.m_cancel_follow(M_PersonalMessageDetailActivity.this.friend_id, new M_RequestCallBack<String>() {
						
						@Override
						public void onSuccess(String data) {
							try {
								JSONObject obj = new JSONObject(data);
								int result = obj.getInt("result");
								if(result == 1){
									m_is_friend = 0;
									m_personal_message_detail_follow_text.setText("关注Ta");
									m_personal_message_detail_follow_image.setImageResource(R.mipmap.icon_personal_message_add);
								}
								M_Toast.showToast(M_PersonalMessageDetailActivity.this, obj.getString("message"), Toast.LENGTH_SHORT);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						@Override
						public void onFailure(Exception e, Request request) {
							M_Toast.showToast(M_PersonalMessageDetailActivity.this,getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
						}
					});
						// The request is asynchronous, so the dialog closes at once and the
						// callback updates the label later.
						dialog.dismiss();
					}
				}).setNegativeButton("再想想",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
			
			
			builder.create().show();	
		}
	}
	
	/**
	 * Page number for the next history request; it starts at 1 and rises after each history
	 * response that arrives. Polls send it too but never change it.
	 */
	public int m_curpage = 1;
	/**
	 * Message id sent with history requests; it is set once, after the first page, from the last
	 * item of the list.
	 */
	public String m_md_id = null;
	/**
	 * Shared guard for both loaders, also read by the polling thread; it is set before a request
	 * and cleared in both its callbacks.
	 */
	public boolean m_isLoading = false;
	/**
	 * Set when the conversation id arrives while a poll is running.
	 */
	private boolean m_historyPending = false;
	/**
	 * Runs the deferred history load once and clears the flag first, so a second call does
	 * nothing.
	 */
	private void m_loadPendingHistory(){
		if(m_historyPending){
			m_historyPending = false;
			m_loadMessages();
		}
	}
	/**
	 * Loads one page of older messages and puts them at the top of the list. It returns at once
	 * while any load is running, and it clears the guard on success and on failure.
	 */
	private void m_loadMessages(){
		if(m_isLoading){
			return;
		}
		m_isLoading = true;
		M_ZLog.log("pmId="+ pmId +" md_id="+ m_md_id +" curpage="+ m_curpage);
		M_Doc88Api.m_get_private_message_detail(pmId, m_curpage+"", m_md_id, new M_RequestCallBack<String>() {
				
				@Override
				public void onSuccess(String data) {
					M_ZLog.log(data);
					try {
						List<M_MessageDetail> list = M_MessageJsonParser.m_getMessageDetailList(data);
						
						// Each item is inserted at index 0, so parser order is reversed at the
						// front: a page [a, b, c] makes the list start c, b, a.
						for(M_MessageDetail detail : list){
							m_details.add(0, detail);
						}
						// Only after the first page, and only if the list is not empty, is m_md_id
						// taken from the last item. Later pages send that same id.
						if(m_curpage == 1){
							if(m_details.size() > 0 && m_md_id == null){
								m_md_id = m_details.get(m_details.size()-1).m_md_id;
							}
						}
						m_setMDView();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The page count rises even if parsing threw, so a bad page is skipped and not
					// retried.
					m_curpage ++;
					m_isLoading = false;
				}
				
				@Override
				public void onFailure(Exception e, Request request) {
					m_isLoading = false;
				}
		});
	}
	
	M_MessageDetailAdapter m_adapter;
	
	/**
	 * Builds the adapter on first use and wires its copy popup; later calls hand the same list to
	 * the adapter and refresh it. Every call then moves the list to its end, after a history page
	 * as well.
	 */
	private void m_setMDView(){
		if(m_adapter == null){
			m_adapter = new M_MessageDetailAdapter(this,m_details);
			m_personal_message_list.setAdapter(m_adapter);
			
			m_adapter.setM_onChooseMenuListener(new M_MessageDetailAdapter.M_ChooseMenuListener() {
				
				@Override
				public void showTip(int position, Point point, final String m_message) {
					// The adapter's point is inside the row, so the row's Y is added to place the
					// popup within the tip parent.
					View view = getViewByPosition(position, m_personal_message_list);
					
					M_TipView.Builder tipView = new M_TipView.Builder(M_PersonalMessageDetailActivity.this,m_personal_message_tip_parent,point.x,(int)view.getY() + point.y)
														.addItem(new M_TipItem("复制"))
														.setOnItemClickListener(new M_TipView.OnItemClickListener() {
															
															@Override
															public void dismiss() {}
															
															@Override
															public void onItemClick(String item, int p) {
																// Index 0 is the only item, copy, which puts the
																// pressed message text on the clipboard.
																if(p == 0){
																	ClipboardManager cmb = (ClipboardManager) M_PersonalMessageDetailActivity.this.getSystemService(CLIPBOARD_SERVICE);
																	cmb.setText(m_message);
																	m_toast("复制成功");
																}
															}
														});
						tipView.create();
				}
			});
			
		}else{
			m_adapter.setM_details(m_details);
			m_adapter.notifyDataSetChanged();
		}
		m_personal_message_list.setSelection(m_details.size());
		
	}
	
	/**
	 * Returns the on-screen row for a list position. Example: first visible 10 and 6 children give
	 * visible positions 10 to 15, so position 12 is child 2. A position outside that range gets a
	 * new view from the adapter that is not part of the list.
	 */
	public  View getViewByPosition(int pos, ListView listView) {
		  final int firstListItemPosition = listView.getFirstVisiblePosition();
		  final int lastListItemPosition =  listView.getChildCount() + firstListItemPosition - 1;

		  if (pos < firstListItemPosition || pos > lastListItemPosition) {
		    return listView.getAdapter().getView(pos, null, listView);
		  } else {
		    final int childIndex = pos - firstListItemPosition;
		    return  listView.getChildAt(childIndex);
		  }
	}
	
	private void m_goBack(View view){
		finish();
	}
	
	 /**
	  * One grid view per face page, filled by initFacePager and handed to the pager adapter.
	  */
	 private List<View> views = new ArrayList<View>();
	  
	  /**
	   * Needs staticFacesList to be filled first, which is why onCreate calls initStaticFaces
	   * before it. It builds one grid page and one 16 by 16 pixel dot per page, then wires the
	   * face button and the input box.
	   */
	  public  void initFacePager(){
	        
	        m_ViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					  // Selection marks the dot of the current page; each dot's index in the
					  // layout equals its page index.
					  for(int i=0;i<m_DotsLayout.getChildCount();i++){  
                          
                          m_DotsLayout.getChildAt(i).setSelected(false); 
                            
                      }
                       m_DotsLayout.getChildAt(position).setSelected(true); 
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {}
			});
	   
	        for(int i=0;i<getPagerCount();i++) {  
	            views.add(viewPagerItem(i));   
	              
	            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(16,  
	                    16);  
	  
	            m_DotsLayout.addView(dotsItem(i), params);  
	        }  
	  
	        M_FaceVPAdapter vpAdapter = new M_FaceVPAdapter(views);  
	        m_ViewPager.setAdapter(vpAdapter);  
	  
	        // Assumes at least one page exists; with no faces getPagerCount gives 0 and there is
	        // no child at index 0.
	        m_DotsLayout.getChildAt(0).setSelected(true);  
	        
	        
	        // The face button hides the keyboard and toggles the face panel. With the panel shown
	        // the window pans; with it hidden the window resizes.
	        m_message_face.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					hideSoftInputView();
					if(m_chat_face_container.getVisibility()==View.GONE){
						m_chat_face_container.setVisibility(View.VISIBLE);
						m_message_face.setImageResource(R.mipmap.icon_message_face_on_focus);
						m_personal_message_detail_input.requestFocus();
						getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|
	                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
					}else{
						m_chat_face_container.setVisibility(View.GONE);
						m_message_face.setImageResource(R.mipmap.icon_message_face);
						getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|
	                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					}
				}
			});
	        
	        // Tapping the input box closes an open face panel and goes back to resize mode.
	        m_personal_message_detail_input.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if(m_chat_face_container.getVisibility() == View.VISIBLE){
						m_chat_face_container.setVisibility(View.GONE);
	                    m_message_face.setImageResource(R.mipmap.icon_message_face);
	                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|
	                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					}
				}
			});
	  }  
	    /**
	     * Each page holds columns * rows - 1 = 23 faces, because the last cell is the delete icon.
	     * Example: 50 faces give 50 % 23 = 4, not 0, so 50 / 23 + 1 = 3 pages.
	     */
	    private int getPagerCount() {   
	        int count = staticFacesList.size();   
	        return count % (columns * rows - 1) == 0 ? count / (columns * rows - 1)   
                    : count / (columns * rows - 1) + 1;   
	    }   
	  
	   /**
	    * Inflates a dot and sets its view id to the page index.
	    */
	   private ImageView dotsItem(int position) {   
           LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);   
           View layout = inflater.inflate(R.layout.chat_face_dot_image, null);   
           ImageView iv = (ImageView)layout.findViewById(R.id.face_dot);   
           iv.setId(position);   
           return iv;   
       }  
	   
		/**
		 * Grid size of one face page: 6 columns by 4 rows, 24 cells.
		 */
		private int columns = 6;   
		private int rows = 4;  
	   
	   /**
	    * Builds the grid for one page from a slice of 23 faces, clamped to the list end, with the
	    * delete icon appended. Example: with 50 faces, page 2 takes indices 46 to 50, so 4 faces
	    * and the icon.
	    */
	   private View viewPagerItem(int position) {   
           LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);   
           View layout = inflater.inflate(R.layout.chat_face_gridview, null);
           GridView gridview = (GridView)layout.findViewById(R.id.chart_face_gv);   
           List<String> subList = new ArrayList<String>();   
           subList.addAll(staticFacesList   
                   .subList(position * (columns * rows - 1),   
                           (columns * rows - 1) * (position + 1) > staticFacesList.size() ? staticFacesList.size()   
                                   : (columns * rows - 1) * (position + 1)));   
           /**  
            * 末尾添加删除图标  
            */  
           subList.add("emotion_del_normal.png");   
           M_FaceGVAdapter mGvAdapter = new M_FaceGVAdapter(subList,this);   
           gridview.setAdapter(mGvAdapter);   
           gridview.setNumColumns(columns);   
           // 单击表情执行的操作   
           gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {   
        
               @Override  
               public void onItemClick(AdapterView<?> parent, View view, int position, long id) {   
                   try {   
                       // The face file name is read from the cell's second child, so the cell
                       // layout must keep a TextView at index 1. Any failure is caught and the tap
                       // is ignored.
                       String png = ((TextView) ((LinearLayout) view)   
                               .getChildAt(1)).getText().toString();   
                       if (!png.contains("emotion_del_normal")) {// 如果不是删除图标   
                           insert(getFace(png));   
                       } else {   
                           delete();   
                       }   
                   } catch (Exception e) {   
                       e.printStackTrace();   
                   }   
               }   
           });   
           return gridview;   
       }   
	   /**
	    * Builds the text for one face: it drops the first twelve characters and the four-character
	    * extension of the name, then covers that text with the face image. If anything throws,
	    * whatever was built so far is returned, which may be text with no image or an empty
	    * builder.
	    */
	   private SpannableStringBuilder getFace(String png) {   
           SpannableStringBuilder sb = new SpannableStringBuilder();   
           try {   
                   // 输入框中保存的文本为 ":E_" 加表情编号，显示时用图片替换
				   String tempText = ":E_" + png.substring(12, png.length() - 4);
				   sb.append(tempText);
                   // 获取图片的路径：
                   Bitmap bitmap;
                   try (InputStream is = getAssets().open(png)) {
                       bitmap = BitmapFactory.decodeStream(is);
                   }
                   BitmapDrawable drawable = new BitmapDrawable(getResources(),
                           bitmap);
                   // The image is drawn at 50 by 50 pixels, whatever the bitmap's own size.
                   drawable.setBounds(0, 0, 50, 50);
                   // The span covers exactly the appended text, so the input keeps the text code
                   // and only shows the image.
                   sb.setSpan(new ImageSpan(drawable), sb.length() - tempText.length(), sb.length(),
                           Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
           } catch (Exception e) {   
               e.printStackTrace();   
           }   
           return sb;   
       }   
       /**  
        * 向输入框里添加表情  
        */  
       private void insert(CharSequence text) {   
           // Inserts at the cursor and replaces any selected text first. Example: with 3..7
           // selected, those characters are removed and the face goes in at 3, where the selection
           // end now falls.
           int iCursorStart = Selection.getSelectionStart((m_personal_message_detail_input.getText()));   
           int iCursorEnd = Selection.getSelectionEnd((m_personal_message_detail_input.getText()));   
           if (iCursorStart != iCursorEnd) {   
        	   m_personal_message_detail_input.getText().replace(iCursorStart, iCursorEnd, "");   
           }   
           iCursorEnd = Selection.getSelectionEnd((m_personal_message_detail_input.getText()));   
           m_personal_message_detail_input.getText().insert(iCursorEnd, text);   
       }  
       /**
        * Acts like backspace. Nothing happens in an empty box or with the cursor at 0, and a
        * selection is deleted whole. Otherwise a face code right before the cursor is removed in
        * one step. Example: "hi:E_07" with the cursor at 7 deletes 2..7.
        */
       private void delete() {   
           if(m_personal_message_detail_input.getText().length() != 0){   
               int iCursorEnd = Selection.getSelectionEnd((m_personal_message_detail_input.getText()));   
               int iCursorStart = Selection.getSelectionStart((m_personal_message_detail_input.getText()));   
				if (iCursorEnd > 0) {   
				    if (iCursorEnd == iCursorStart) {   
				        // Without a face code just before the cursor, only one character is
				        // removed.
				        if (isDeletePng(iCursorEnd)) {   
				            // 减去的5是添加表情时 tempText 的长度   
				        	m_personal_message_detail_input.getText().delete(iCursorEnd - 5, iCursorEnd); 
				        } else {   
						    m_personal_message_detail_input.getText().delete(iCursorEnd - 1, iCursorEnd);   
				        }   
				    } else {   
						m_personal_message_detail_input.getText().delete(iCursorStart, iCursorEnd);   
					}   
				}   
           }   
       }   
         
       /**
        * True only when the five characters before the cursor are exactly ":E_" and two digits;
        * fewer than five characters before the cursor give false.
        */
       private boolean isDeletePng(int cursor) {   
           String content = m_personal_message_detail_input.getText().toString().substring(0, cursor);   
           if(content.length() >= 5){   
               String checkStr = content.substring(content.length() - 5, content.length());   
		       Pattern p = Pattern.compile("(:E_)\\d{2}");
		       Matcher m = p.matcher(checkStr);
               return m.matches();   
           }   
           return false;   
       }
       
       private List<String> staticFacesList;
       /**  
        * 初始化表情列表staticFacesList  
        */  
       private void initStaticFaces() {   
           // Lists the face assets; if listing fails the list stays empty.
           try {   
               staticFacesList = new ArrayList<String>();   
               String[] emotion = getAssets().list("emot/png");
			   for (int i = 0; i < emotion.length; i++) {
				 staticFacesList.add(emotion[i]);
			   }
			   // The delete icon is not a face. viewPagerItem adds it to the end of each page
			   // instead.
			   staticFacesList.remove("emotion_del_normal.png");
           } catch (Exception e) {   
               e.printStackTrace();   
           }   
       }
       
       
       /**
        * Hides the keyboard of the focused view unless the window's whole soft-input mode equals
        * the state-hidden flag alone; with no focused view nothing happens.
        */
       public void hideSoftInputView(){       
   	    InputMethodManager manager =  ((InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE)); 
   	    if (getWindow().getAttributes().softInputMode !=    
   	   WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {    
   	            if (getCurrentFocus() != null)    
   	                 manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),  
   	           InputMethodManager.HIDE_NOT_ALWAYS);    
   	        }    
   	     }   
	
	
	/**
	 * Sends the input text to the partner and shows a toast if the text is empty. On result 1 the
	 * box is cleared and a poll fetches the sent message; any other result shows the server's
	 * message.
	 */
	public void onSendClick(View view){
		MobclickAgent.onEvent(M_PersonalMessageDetailActivity.this,"message_send_btn_click");
		if(m_personal_message_detail_input.getText().toString().length() > 0){
			M_RequestCallBack o = new M_RequestCallBack<String>(){

				@Override
				public void onFailure(Exception arg0, Request arg1) {
					M_Toast.showToast(M_PersonalMessageDetailActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
				}

				@Override
				public void onSuccess(String data) {
					M_ZLog.log(data);
					try {
						JSONObject obj = new JSONObject(data);
						int result = obj.getInt("result");
						if(result == 1){
							// A new conversation gets its id from the send response, so later
							// polls and history loads can use it.
							if(pmId == null || pmId.length() == 0){
								if(obj.has("pm" + "_id")){
									pmId = obj.getString("pm" + "_id");
								}
							}
							m_personal_message_detail_input.setText("");
							// The sent message is not added here; this poll brings it in, and it
							// is skipped if another load is running.
							m_loadNewMessages();
						}else{
							String message = obj.getString("message");
							M_Toast.showToast(getApplicationContext(), message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}};
			// The text is sent as it is at tap time; the box is only cleared after a successful
			// response.
			M_Doc88Api.m_send_private_message(friend_id, m_personal_message_detail_input.getText().toString(), o);
		}else{
			M_Toast.showToast(this, "发送内容不能为空", Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * Backing list shared with the adapter, oldest message first: history pages are added at the
	 * front and polls add to the end.
	 */
	List<M_MessageDetail> m_details = new ArrayList<M_MessageDetail>();
	/**
	 * Stops the polling loop once cleared in onDestroy.
	 */
	private boolean m_isRunning = true;
	/**
	 * Created with the activity, so it runs on the main thread and every poll callback touches
	 * views there.
	 */
	Handler m_handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			m_loadNewMessages();
		}
		
	};
	
	/**
	 * Polls for messages newer than the last one in the list and adds them to the end. It returns
	 * at once while any load is running, and both callbacks clear the guard and then run a
	 * deferred history load.
	 */
	private void m_loadNewMessages(){
		if(m_isLoading){
			return;
		}
		m_isLoading = true;
		// This local hides the field of the same name: it is the last item's id, or "0" for an
		// empty list, and the field is left unchanged.
		String m_md_id = null;
		if(m_details.size() > 0){
			m_md_id = m_details.get(m_details.size() - 1).m_md_id;
		}else{
			m_md_id = "0";
		}
		
		M_Doc88Api.m_get_new_private_message_detail(m_md_id,this.pmId,m_curpage+"", new M_RequestCallBack<String>() {
			
			@Override
			public void onSuccess(String data) {
				M_ZLog.log(data);
				try {
					List<M_MessageDetail> list = M_MessageJsonParser.m_getMessageDetailList(data);
					int lastIndex = m_details.size();
					if(list.size() > 0){
						// Walking backwards and inserting at the old size keeps response order.
						// Example: [x, y, z] adds z at the end, then y and x before it, giving x,
						// y, z after the old items.
						for(int i = list.size() - 1; i >= 0; i--){
							M_MessageDetail m = list.get(i);
							if(m_details.size() == lastIndex){
								m_details.add(m);
							}else{
								m_details.add(lastIndex, m);
							}
						}
						
						// The view is refreshed only when something new arrived.
						m_setMDView();
						
					}
					
					M_ZLog.log("");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				m_isLoading = false;
				m_loadPendingHistory();
			}
			
			@Override
			public void onFailure(Exception arg0, Request arg1) {
				m_isLoading = false;
				m_loadPendingHistory();
			}
		});
	}
	
	/**
	 * Runs on its own thread: it sleeps five seconds, then posts to the handler if no load is in
	 * flight, until m_isRunning is cleared. An interrupted sleep is logged and the loop goes on.
	 */
	private final Runnable m_refreshRun = new Runnable() {
		
		@Override
		public void run() {
			while(m_isRunning){
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				M_ZLog.log("refresh messages thread");
				if(!m_isLoading){
					M_ZLog.log("refresh messages");
					m_handler.sendEmptyMessage(1);
				}
			}
		}
	};
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The loop sees this after its current sleep, so one more check can follow the destroy.
		m_isRunning = false;
	}
	
}
