/*
 * Turns a tap on a push notification into navigation. onReceive reads the "data" extra posted by
 * M_JPushReceiver, parses it as JSON and hands it to m_parserMessage. That method switches on the
 * "push" field to pick an activity and copies the matching JSON fields into its extras. For
 * message and circle pushes, the default user is sent to the login screen instead. Every launch
 * adds NEW_TASK because it starts from a receiver context rather than an activity, along with
 * SINGLE_TOP and CLEAR_TOP so an existing instance is reused.
 */
package com.bravizo.lib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bravizo.lib.activity.M_BookListDetailActivity;
import com.bravizo.lib.activity.M_LoginMainActivity;
import com.bravizo.lib.activity.M_MainActivity;
import com.bravizo.lib.activity.M_PersonalIndexActivity;
import com.bravizo.lib.activity.M_PersonalMessageDetailActivity;
import com.bravizo.lib.activity.M_PersonalStateActivity;
import com.bravizo.lib.activity.M_TaskDetailActivity;
import com.bravizo.lib.activity.M_WebViewActivity;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.reader.core.M_MuPDFActivity;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class M_PushActionReceiver extends BroadcastReceiver {

	public final static String ON_DOC88_NOTIFICATION_CLICK = "com.bravizo.lib.ON_DOC88_NOTIFACTION_CLICK";
	@Override
	public void onReceive(Context context, Intent intent) {
		String data = intent.getStringExtra("data");
		JSONObject parserJson=null;
		try {
			// Null or empty data does nothing. A JSONException from parsing or from
			// m_parserMessage is printed and the tap is dropped.
			if(data!=null&&data.length()>0){
				parserJson=new JSONObject(data);
				m_parserMessage(context, parserJson);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Checks that path stays inside dir once canonicalization resolves ".." and links. A separator
	 * is appended to base so "/x/cache" does not match "/x/cache2/doc.ybs". For example,
	 * "/x/cache/../y/doc.ybs" becomes "/x/y/doc.ybs" and fails. An IOException while resolving
	 * counts as outside.
	 */
	private static boolean m_isInsideDir(String dir, String path) {
		try {
			String base = new File(dir).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return new File(path).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	private void m_parserMessage(Context context,JSONObject json) throws JSONException{
		String pushType=M_JsonUtil.m_getString(json, "push");
		switch (pushType) {
		case "H5":
			Intent webIntent=new Intent(context,M_WebViewActivity.class);
			webIntent.putExtra("url", M_JsonUtil.m_getString(json, "url"));
			webIntent.putExtra("title", M_JsonUtil.m_getString(json, "title"));
			webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(webIntent);
			break;
		case "doc":
			// A p_code of "abc" gives <save path>/doc88/cache/abc/doc.ybs. A p_code that climbs
			// out of the cache fails the check, and then no activity starts.
			String cacheDir=M_AppContext.getSavePath()+File.separator+"doc88"+File.separator+"cache";
			String docPath=cacheDir+File.separator+M_JsonUtil.m_getString(json, "p_code")+File.separator;
			if(!m_isInsideDir(cacheDir, docPath + "doc.ybs")){
				break;
			}
			// The viewer gets ACTION_VIEW with the document file path as its data, plus the push's
			// document fields as extras.
			Uri uri=Uri.parse(docPath + "doc.ybs");
			Intent docIntent = new Intent(context, M_MuPDFActivity.class);
			docIntent.setAction(Intent.ACTION_VIEW);
			docIntent.setData(uri);
			
			docIntent.putExtra("p_code", M_JsonUtil.m_getString(json, "p_code"));
			docIntent.putExtra("p_id", M_JsonUtil.m_getString(json, "p_id"));
			docIntent.putExtra("title",M_JsonUtil.m_getString(json, "title"));
			docIntent.putExtra("description",M_JsonUtil.m_getString(json, "description"));
			docIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(docIntent);
			break;
		case "task":
			Intent taskIntent = new Intent(context, M_TaskDetailActivity.class);
			taskIntent.putExtra("task_id", M_JsonUtil.m_getString(json, "task_id"));
			taskIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(taskIntent);
			break;
		case "booklist":
			Intent booklistIntent=new Intent(context, M_BookListDetailActivity.class);
			booklistIntent.putExtra("book_id", M_JsonUtil.m_getString(json, "book_id"));
			booklistIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(booklistIntent);
			
			break;
		case "index":
			Intent indexIntent = new Intent(context, M_PersonalIndexActivity.class);
			indexIntent.putExtra("member_id", M_JsonUtil.m_getString(json, "member_id"));

			// isOthers is always true here, because the member comes from the push rather than
			// from the current user.
			indexIntent.putExtra("isOthers", true);
			indexIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(indexIntent);
			break;
		case "messages":
				// The default user goes to login with no message fields, so the conversation is
				// not opened after signing in.
				if(M_AppContext.isDefaultUser()){
					Intent messageIntent=new Intent(context, M_LoginMainActivity.class);
					messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(messageIntent);
				}else{
					/*
					 * 	form_id
					 * 	from_nickname
					 * 	pm_id
					 *	mdid
					 * */
					//跳转私信详情
					Intent chatIntent=new Intent(context, M_PersonalMessageDetailActivity.class);
					// The JSON key "form_id" is stored under the extra "friend_id", and
					// "from_nickname" under "friend_name"; "pm"+"_id" is simply "pm_id".
					chatIntent.putExtra("friend_id", M_JsonUtil.m_getString(json, "form_id"));
					chatIntent.putExtra("friend_name", M_JsonUtil.m_getString(json, "from_nickname"));
					chatIntent.putExtra("mdid", M_JsonUtil.m_getString(json, "mdid"));
					chatIntent.putExtra("pm"+"_id", M_JsonUtil.m_getString(json, "pm"+"_id"));
					chatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(chatIntent);
					
				}
			break;
		case "circle":
				// The same default-user check as for messages, here guarding the activity feed.
				if(M_AppContext.isDefaultUser()){
					Intent messageIntent=new Intent(context, M_LoginMainActivity.class);
					messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(messageIntent);
				}else{
					//跳转动态
					Intent stateIntent=new Intent(context, M_PersonalStateActivity.class);
					stateIntent.putExtra("ml_id", M_JsonUtil.m_getString(json, "ml_id"));
					stateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(stateIntent);
					
				}
			break;
		default:
			// Any push value not matched above, including an empty one, opens the main activity
			// with no extras.
			Intent defaultIntent=new Intent(context, M_MainActivity.class);
			defaultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(defaultIntent);
		}
	}
}
