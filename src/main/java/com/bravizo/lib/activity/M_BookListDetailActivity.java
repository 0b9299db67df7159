/*
 * Shows one book list's detail screen. It first fetches the list's header info using the id, code
 * and password from the intent. If the server asks for a password it opens a dialog, and retries
 * once the entered value is stored in m_password through m_setPassword. When the details arrive it
 * renders them and then fetches the document list with the same credentials. Boolean flags stop
 * info, document and collect requests from overlapping. The screen also handles collecting,
 * sharing, batch download, the owner's hide, delete and edit menu, and helpers that copy the
 * list's documents into local shelf database rows, optionally grouped under a new folder.
 */
package com.bravizo.lib.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_DocBookViewAdapter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.dialog.M_BookListPasswordDialog;
import com.bravizo.lib.dialog.M_ConfirmDialog;
import com.bravizo.lib.dialog.M_ToLoginConfirmDialog;
import com.bravizo.lib.diyview.M_MyFixedListView;
import com.bravizo.lib.fragment.M_SuggestBooksFragment;
import com.bravizo.lib.listener.M_OnDocClickItemListener;
import com.bravizo.lib.model.M_BooklistLabel;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.model.db.M_DocLib;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.parser.M_DocJsonParser;
import com.bravizo.lib.personalmybooklist.M_PersonalMyBooklistCreatedFragment_VP;
import com.bravizo.lib.popup.M_PersonalMyBooklistMorePopupWindow;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_FaceUtil;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.lib.util.M_LibLoadHelper;
import com.bravizo.lib.util.M_ShareUitls;
import com.bravizo.lib.util.M_ShelfRecordUtilOld;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.bravizo.lib.util.transform.M_RoundTransform;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements M_SetPassword so the password dialog can hand its input back here, and
 * OnClickListener so one onClick can dispatch every button registered in onCreate.
 */
public class M_BookListDetailActivity extends M_BaseActivity implements M_BookListPasswordDialog.M_SetPassword,View.OnClickListener{
    /**
     * Keeps the server's message toast quiet on the first password prompt. It turns false once
     * that prompt is shown, so a later retry that is refused again does toast the server's
     * message.
     */
    private boolean  m_is_first_in = true;
    private TextView  m_book_list_detail_title;
    private ImageView  m_book_list_detail_face;
    private TextView  m_book_list_detail_face_text;
    private TextView  m_book_list_detail_nickname;
    private TextView  m_book_list_detail_date;
    private TextView  m_book_list_detail_description;
    private M_MyFixedListView  m_book_list_detail_doc_list;
    /**
     * Rebuilt by m_setDocsView each time the document list loads.
     */
    M_DocBookViewAdapter m_adapter;
    private TextView  m_book_list_detail_collect_count;
    private ImageView  m_book_list_detail_collect_img;
    private ImageButton  m_book_list_detail_more;
    /**
     * Made visible only when the offline placeholder is shown, and hidden again when its retry is
     * clicked.
     */
    private FrameLayout m_book_list_detail_placeholder;
    /**
     * True while the document list request is pending. It blocks a second m_loadDocs and makes
     * share clicks do nothing.
     */
    private boolean   m_isGetting;
    /**
     * True while the info request is pending. It blocks a second m_loadInfo, and collect clicks
     * are ignored meanwhile.
     */
    private boolean    m_isInfoGetting;
    /**
     * m_book_id and m_book_code come from the intent and are sent with every info and document
     * request.
     */
    private String m_book_id;
    private String m_book_code;
    private LinearLayout  m_loading_parent;
    /**
     * Replaced wholesale by each successful document load. Share reads the first entry's image,
     * and the local shelf helpers walk every entry.
     */
    List<M_Doc> m_booklist_docs = new ArrayList<M_Doc>();
    /**
     * Only the value 1 counts as collected. The collect click treats any other value as not
     * collected and sends an add request.
     */
    private int m_is_collect;    //  是否已收藏
    private String  m_title;  //    标题
    private String  m_description;    //   描述
    private String  m_member_id;      //  会员ID
    /**
     * Filled by the password dialog through m_setPassword, then overwritten by the server's
     * password field once details load. It is sent with the info and document requests and handed
     * to the batch download and edit screens.
     */
    private String  m_password;   //  密码
    /**
     * Holds seconds since the epoch as a string. m_initBooklistInfo multiplies it by 1000 before
     * formatting.
     */
    private String  m_create_time;    //   创建时间
    private String  m_check_time;     //   提交审核时间
    private String  m_check_state;    //   审核状态
    private String  m_check_update_time;  //  最近更新时间
    private String  m_image;  //   图片
    /**
     * A decimal string that the collect callbacks parse and adjust by one. It is left unchanged
     * when null.
     */
    private String  m_collect_num;    //  文集收藏数
    private String  m_nick_name;      // 昵称
    private String  m_login_name;     //  登录名
    private String  m_face;   //   用户头像
    private String  m_classify;   //   分类
    private List<M_BooklistLabel> m_labels;

    /**
     * Guards the collect and uncollect requests. It is reset in each callback's finally block or
     * failure handler.
     */
    private boolean m_isRequesting = false;
    /**
     * Set by the local shelf helpers when a document already has a shelf row. It adds a note that
     * some documents already exist to the collect success toast.
     */
    private boolean  m_have =  false;   //  添加的文档是否已经存在书架中

    /**
     * Fetched from the app context at the end of onCreate if not yet set. m_groupNew uses this
     * field, while the other helpers call the app context directly.
     */
    public DbUtils m_dbUtils;
    /**
     * Last result code from the edit screen (request 715). The value 2 makes m_goBack reload the
     * screen that opened this one.
     */
    private int m_resultCode;
    /**
     * Name of the launching screen. m_goBack and the delete callback switch on it to choose which
     * list to reload.
     */
    private String  m_from;
    @Override
    protected void  onCreate(Bundle savedInstanceState){
        // Views are looked up, the five buttons are routed to onClick, and then the intent extras
        // are read before any request is made, because each request needs the id, code and title.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_list_detail);

        m_book_list_detail_title = (TextView)findViewById(R.id.book_list_detail_title);
        m_book_list_detail_face  =  (ImageView)findViewById(R.id.book_list_detail_face);
        m_book_list_detail_face_text = (TextView)findViewById(R.id.book_list_detail_face_text);
        m_book_list_detail_nickname = (TextView)findViewById(R.id.book_list_detail_nickname);
        m_book_list_detail_date = (TextView)findViewById(R.id.book_list_detail_date);
        m_book_list_detail_description = (TextView)findViewById(R.id.book_list_detail_description);
        m_book_list_detail_doc_list = (M_MyFixedListView)findViewById(R.id.book_list_detail_doc_list);
        m_book_list_detail_collect_count = (TextView)findViewById(R.id.book_list_detail_collect_count);
        m_book_list_detail_collect_img = (ImageView)findViewById(R.id.book_list_detail_collect_img);
        m_book_list_detail_more  =  (ImageButton)findViewById(R.id.book_list_detail_more);
        m_book_list_detail_placeholder = (FrameLayout)findViewById(R.id.book_list_detail_placeholder);
        m_loading_parent =  (LinearLayout) findViewById(R.id.loading_parent);
        findViewById(R.id.book_list_detail_share).setOnClickListener(this);
        findViewById(R.id.book_list_detail_collect).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.book_list_detail_cache_all).setOnClickListener(this);
        findViewById(R.id.book_list_detail_more).setOnClickListener(this);
        m_book_id   = getIntent().getStringExtra("book_id");
        m_book_code = getIntent().getStringExtra("code");
        m_title = getIntent().getStringExtra("book_title");
        m_from   = getIntent().getStringExtra("from");

        // Runs before loading starts so the loading area is visible and the more button is already
        // hidden for the default user.
        M_BookListDetailActivity.this.m_initView();

        // When offline, no request is made. The placeholder's retry hides the placeholder and
        // calls m_loadInfo without m_showWaiting, so only the loading area shows progress.
        if(!M_BaseUtil.isNetworkAvailable()){
            M_Toast.showToast(M_BookListDetailActivity.this,getResources().getString(R.string.network_error));
            m_show_placeholder_disconnet_internet_view(new M_DisconnectInternetLayoutClick() {
                @Override
                public void m_click_do() {
                    m_book_list_detail_placeholder.setVisibility(View.GONE);
                    m_loadInfo();
                }
            });
        }else{
            M_BookListDetailActivity.this.m_showWaiting();
            M_BookListDetailActivity.this.m_loadInfo();
        }
        // Assigned after the info request starts, but m_groupNew reads it, and nothing in this
        // screen reaches m_groupNew before these lines finish.
        if(m_dbUtils  == null){
            m_dbUtils = M_AppContext.getDbUtils();
        }
    }

    @Override
    public void m_show_placeholder_disconnet_internet_view(M_DisconnectInternetLayoutClick m_disconnect_layout_do){
        // Adds this screen's own placeholder frame on top of the base behaviour, so the offline
        // view covers the detail content.
        super.m_show_placeholder_disconnet_internet_view(m_disconnect_layout_do);
        m_book_list_detail_placeholder.setVisibility(View.VISIBLE);
    }


    /**
     * Hides the more menu for the default user and shows the loading area. The area stays up until
     * the document load succeeds, fails or cannot be parsed.
     */
    private void m_initView() {
        if (M_AppContext.isDefaultUser()) {
            m_book_list_detail_more.setVisibility(View.GONE);
        }
        m_loading_parent.setVisibility(View.VISIBLE);
    }


    /**
    * @Description:    获取当前书单的信息
    */
    private void m_loadInfo(){
        // Guard against concurrent info requests. A second call while one is pending is silently
        // dropped, including a retry from the password dialog.
        if(!m_isInfoGetting) {
            m_isInfoGetting = true;
        // The response is handled in one of three ways: result 0 means a password is needed, a
        // title field means details were returned, and anything else is treated as a deleted list.
        M_RequestCallBack callBack = new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                M_ZLog.log("bookDetailTop+++++++++++++:" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.has("result") && object.getInt("result") == 0) {
                        // Example: the first open that gets result 0 shows only the dialog. If the
                        // password entered there is still refused, m_is_first_in is already false,
                        // so the server's msg is toasted as well.
                        if(object.has("msg") && !m_is_first_in) {
                            M_Toast.showToast(M_BookListDetailActivity.this, object.getString("msg"), Toast.LENGTH_LONG);
                        }
                        if(m_title != null){
                            M_BookListDetailActivity.this.m_book_list_detail_title.setText(m_title);
                        }
                        // 文辑需要密码，弹出密码输入框
                        M_BookListPasswordDialog.Builder passwordDialog = new M_BookListPasswordDialog.Builder(M_BookListDetailActivity.this);
                        passwordDialog.setTitle(m_title);
                        // Confirming re-runs m_loadInfo. The activity is registered as the
                        // M_SetPassword receiver, whose m_setPassword stores the password that the
                        // next request sends.
                        passwordDialog.setBookListId(m_book_id).setOnConfirmClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                M_ZLog.log("password input");
                                M_BookListDetailActivity.this.m_loadInfo();
                            }
                        }).setSpi(M_BookListDetailActivity.this);
                        M_BookListPasswordDialog password = passwordDialog.create();
                        password.show();
                        m_is_first_in = false;

                    }else if(object.has("title")){
                        m_title = M_JsonUtil.m_getString(object,"title");
                        m_description = M_JsonUtil.m_getString(object,"description");
                        m_member_id = M_JsonUtil.m_getString(object, "member_id");
                        m_password = M_JsonUtil.m_getString(object,"password");
                        m_create_time = M_JsonUtil.m_getString(object,"create_time");
                        m_check_time = M_JsonUtil.m_getString(object,"check_time");
                        m_check_state = M_JsonUtil.m_getString(object,"check_state");
                        m_check_update_time = M_JsonUtil.m_getString(object,"check_update_time");
                        m_image = M_JsonUtil.m_getString(object,"image");
                        m_collect_num = M_JsonUtil.m_getString(object,"collect_num");
                        m_nick_name = M_JsonUtil.m_getString(object,"nick_name");
                        m_login_name = M_JsonUtil.m_getString(object,"login_name");
                        m_face = M_JsonUtil.m_getString(object,"face");
                        m_is_collect = M_JsonUtil.m_getInt(object,"is_collect");
                        m_classify = M_JsonUtil.m_getString(object, "classify");
                        m_initBooklistInfo();
                        m_loadDocs();
                    }else{
                        finish();
                        m_toast("该文辑已删除");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }finally {
                    m_hideWaiting();
                }
                m_isInfoGetting = false;
            }

            @Override
            public void onFailure(Exception ex, Request request) {
                m_isInfoGetting = false;
                m_hideWaiting();
                M_Toast.showToast(M_BookListDetailActivity.this,getResources().getString(R.string.network_error));
            }
        };
            // Sends the current password, which is the intent-less initial value on first open, or
            // whatever m_setPassword or the previous response stored.
            M_Doc88Api.m_bookDetailTop(m_book_id,m_book_code,m_password,callBack);
    }
    }
    /**
    * @Description:    初始化书单的描述
    */
    private void  m_initBooklistInfo(){
        m_book_list_detail_title.setText(m_title);
        if(m_face != null && m_face.length()>0) {
            int radius = getResources().getDimensionPixelSize(R.dimen.booklist_detail_face_round_size);
            // The avatar URL is the web root plus the face path plus a fixed suffix. It is resized
            // to a square dimension resource and rounded with a radius from another dimension.
            Picasso.with(this).load(M_AppContext.getWebRoot() + m_face + "b.jpg").resizeDimen(R.dimen.booklist_detail_face_size, R.dimen.booklist_detail_face_size).transform(new M_RoundTransform(radius)).into(m_book_list_detail_face);
        }
        m_book_list_detail_nickname.setText(m_nick_name);
        if(m_create_time != null && m_create_time.length()>0) {
            // Example: a create_time of "1500000000" becomes 1500000000000 ms. It is then
            // formatted as year-month-day hour:minute in the device's default time zone.
            Date  date  = new Date(Long.parseLong(m_create_time) * 1000);
            SimpleDateFormat  format  =  new SimpleDateFormat("yyyy-MM-dd HH:mm");
            m_book_list_detail_date.setText(format.format(date));
        }
        m_book_list_detail_description.setText(m_description);
        m_book_list_detail_collect_count.setText(m_collect_num);

        M_FaceUtil.m_setFace(M_BookListDetailActivity.this,m_face,m_nick_name, m_member_id, m_book_list_detail_face,m_book_list_detail_face_text);
        // A member id of "0" gets no tap listener on the avatar. Any other id, including null,
        // gets one.
        if(!"0".equals(m_member_id)){
            M_FaceUtil.m_setTaskDetailFaceToIndexListener(m_book_list_detail_face, M_BookListDetailActivity.this, m_member_id);
        }
        // Only the collected state changes the icon here. Otherwise the icon the layout defines is
        // left as it is.
        if(m_is_collect == 1) {
           M_BookListDetailActivity.this.m_book_list_detail_collect_img.setImageResource(R.mipmap.icon_booklist_detail_collected);
        }
        // The more button shows only when a logged-in member id exists and equals the list owner's
        // id. This overrides the hiding done in m_initView.
        if (M_AppContext.getM_user().getM_member_id() != null && m_member_id != null && m_member_id.equals(M_AppContext.getM_user().getM_member_id())) {
            m_book_list_detail_more.setVisibility(View.VISIBLE);
        } else {
            m_book_list_detail_more.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the documents with the same id, code and password as the info request. On success it
     * rebuilds the list view, and on any outcome it hides the loading area.
     */
    private void  m_loadDocs(){
       if(!m_isGetting) {
           m_isGetting = true;
           M_RequestCallBack callBack = new M_RequestCallBack<String>() {
               @Override
               public void onSuccess(String result) {
                   M_ZLog.log("m_getDocViewFromNet:" + result);
                   try {
                       // The parsed list replaces the old one, so the adapter and click listener
                       // must be rebuilt against the new instance right after.
                       m_booklist_docs = M_DocJsonParser.m_getBooklistDocList(result);
                       m_setDocsView();
                       m_loading_parent.setVisibility(View.GONE);
                   } catch (JSONException e) {
                       e.printStackTrace();
                       m_loading_parent.setVisibility(View.GONE);
                   }
                   m_isGetting = false;
               }

               @Override
               public void onFailure(Exception ex, Request request) {
                   m_isGetting = false;
                   m_loading_parent.setVisibility(View.GONE);
                   M_Toast.showToast(M_BookListDetailActivity.this,getResources().getString(R.string.network_error));
               }
           };
           M_Doc88Api.m_bookDetail(m_book_id, m_book_code, m_password, callBack);
       }
    }
    /**
     * The click listener and the adapter both receive the current m_booklist_docs, so clicked
     * positions map to the same entries the adapter shows.
     */
    private void  m_setDocsView(){
        m_book_list_detail_doc_list.setOnItemClickListener(new M_OnDocClickItemListener(m_booklist_docs,this,this));
        m_adapter = new M_DocBookViewAdapter(this, m_booklist_docs);
        m_book_list_detail_doc_list.setAdapter(m_adapter);
    }
    /**
     * Does nothing while the document list is loading, so the share image and document count come
     * from a finished load.
     */
    private void  m_onShareClick(View  v){
        MobclickAgent.onEvent(M_BookListDetailActivity.this,"booklist_info_share_click");
        if(!m_isGetting) {
            // When the list has documents, the first one's image replaces the image the server
            // returned for the list itself.
            if(m_booklist_docs.size()>0){
                m_image = m_booklist_docs.get(0).getImage();
            }
            // The share link is the book list base URL plus the id plus ".html". For example, id
            // "123" ends in "123.html". The document count is passed along with it.
            M_ShareUitls.m_share(m_title, m_description, m_image, M_AppContext.m_booklistUrl + m_book_id + ".html", M_BookListDetailActivity.this, "book",m_booklist_docs.size());
        }

    }
    /**
    * @Description:    点击收藏按钮
    */
    public  void m_onCollectBtnClick(View v){
        MobclickAgent.onEvent(M_BookListDetailActivity.this,"booklist_info_collect_click");
        // Clicks are ignored while the info request runs, because m_is_collect and m_collect_num
        // are not settled yet.
        if(!m_isInfoGetting) {
            if (M_AppContext.isDefaultUser()) {
                M_ToLoginConfirmDialog.Builder builder = new M_ToLoginConfirmDialog.Builder(M_BookListDetailActivity.this);
                builder.setMessage("您尚未登录\n登录后，可以继续收藏文辑");
                builder.create().show();
                return;
            }
            // Only one collect or uncollect request may be in flight. A click during one shows a
            // wait toast instead.
            if(!m_isRequesting){
                m_isRequesting = true;
                if(m_is_collect  == 1){
                    M_RequestCallBack m_RequestCallBack = new M_RequestCallBack<String>() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject  obj = new JSONObject(result);
                                // Uncollect counts as successful only when result equals 1. The
                                // count string is then decremented, for example "5" becomes "4",
                                // and the icon and state flip to not collected.
                                if(obj.has("result") && obj.getInt("result") == 1 ){
                                        if(m_collect_num != null){
                                            m_collect_num  = (Integer.parseInt(m_collect_num )-1)+"";
                                            m_book_list_detail_collect_count.setText(m_collect_num);
                                        }
                                        m_book_list_detail_collect_img.setImageResource(R.mipmap.icon_booklist_detail_collect);
                                        m_is_collect = 0;
                                }
                                // The server's msg is shown whether or not the uncollect
                                // succeeded.
                                if(obj.has("msg")){
                                    M_Toast.showToast(getApplicationContext(),obj.getString("msg"),Toast.LENGTH_SHORT);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }finally {
                                m_isRequesting  = false;
                            }
                        }
                        @Override
                        public void onFailure(Exception ex, Request request) {
                            ex.printStackTrace();
                            m_isRequesting = false;
                        }
                    };
                    M_Doc88Api.m_delBookCollect(m_book_id,m_RequestCallBack);
                }else{
                    M_RequestCallBack m_RequestCallBack = new M_RequestCallBack<String>() {
                        @Override
                        public void onSuccess(String result) {
                            M_ZLog.log("文辑收藏++++++++++++++++"+result);
                            try {
                                JSONObject  obj = new JSONObject(result);
                                // Collect success is result 1. The count is incremented, for
                                // example "5" becomes "6", and the state flips to collected.
                                if(M_JsonUtil.m_getInt(obj,"result") == 1){
                                        if(m_collect_num != null){
                                            M_BookListDetailActivity.this.  m_collect_num  = (Integer.parseInt(m_collect_num )+1) + "";
                                            M_BookListDetailActivity.this.    m_book_list_detail_collect_count.setText(m_collect_num);
                                        }
                                        M_BookListDetailActivity.this.  m_book_list_detail_collect_img.setImageResource(R.mipmap.icon_booklist_detail_collected);
                                        m_is_collect = 1;
                                }
                                if(obj.has("msg")){
                                    String  msg = obj.getString("msg");
                                    // The note that some documents already exist is appended only
                                    // when a shelf helper earlier set m_have during this screen's
                                    // lifetime.
                                    if(m_have){
                                        msg =  msg + "，部分文档已存在";
                                    }
                                    m_toast(msg,Toast.LENGTH_SHORT);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }finally {
                                m_isRequesting = false;
                            }
                        }

                        @Override
                        public void onFailure(Exception ex, Request request) {
                            ex.printStackTrace();
                            m_isRequesting = false;
                        }
                    };
                    M_Doc88Api.m_addBookCollect(m_book_id,m_RequestCallBack);
                }
            }else{
                M_Toast.showToast(getApplicationContext(), "正在请求，请稍后");
            }
        }
    }

    /**
    * @Description:    添加到集
    */
    private void m_addToGroup(M_Lib lib,List<M_Lib> src){
        M_Lib  temp;
        double   sort;
        M_DocLib  m_docLib;
        try {
         for(M_Doc doc:m_booklist_docs){
             // An existing row for this p_id and user means the document is already shelved. It is
             // not duplicated, and m_have is set instead.
             temp = M_AppContext.getDbUtils().findFirst(Selector.from(M_Lib.class).where("p_id", "=",doc.getP_id()).and("username","=",M_AppContext.getM_user().getUsername()));
             if(temp == null){
                 // Each new row is sorted one above the current largest sort value. For example, a
                 // largest value of 7.0 gives 8.0.
                 sort = M_LibLoadHelper.m_getLargestSort()+1.0;
                 M_Lib   m_lib = new M_Lib();
                 m_lib.setM_p_id(doc.getP_id());
                 m_lib.setM_sort(sort);
                 m_lib.setM_name(doc.getTitle());
                 m_lib.setM_username(M_AppContext.getM_user().getUsername());
                 m_lib.setM_create_date(new Date());
                 m_lib.setM_type(M_Lib.TYPE_DOC);
                 m_lib.setM_parent_id(M_LibLoadHelper.m_getParentId(lib));
                 // The online id is a fixed prefix plus a random UUID. The public id reuses it,
                 // and member id "0" is stored.
                 m_lib.setM_online_id("doc88_" + UUID.randomUUID());
                 m_lib.setM_public_id(m_lib.getM_online_id());
                 m_lib.setM_member_id("0");
                 M_AppContext.getDbUtils().save(m_lib);
                 // Re-reads the saved row by the same key so the list holds the row as stored in
                 // the database, rather than the unsaved object.
                 M_Lib   lib_temp  = M_AppContext.getDbUtils().findFirst(Selector.from(M_Lib.class).where("p_id", "=",doc.getP_id()).and("username","=",M_AppContext.getM_user().getUsername()));
                 if(lib_temp != null){
                     src.add(lib_temp);
                 }
                 // A document metadata row is created only if none exists yet for this p_id and
                 // user, so repeated adds do not duplicate it.
                 m_docLib =  M_AppContext.getDbUtils().findFirst(Selector.from(M_DocLib.class).where("p_id","=",doc.getP_id()).and("username","=",M_AppContext.getM_user().getUsername()));
                 if(m_docLib == null){
                     m_docLib = new M_DocLib();
                     m_docLib.setTitle(doc.getTitle());
                     m_docLib.setDocformat(doc.getDocformat());
                     m_docLib.setDate(new Date());
                     m_docLib.setP_code(doc.getP_code());
                     m_docLib.setPagecount(doc.getPagecount());
                     m_docLib.setImage(doc.getImage());
                     m_docLib.setP_id(doc.getP_id());
                     m_docLib.setUsername(M_AppContext.getM_user().getUsername());
                     M_AppContext.getDbUtils().save(m_docLib);
                 }
             }else{
                 m_have =true;
             }
         }
            // Shelf records are written only when at least one new row was created. A DbException
            // anywhere stops the loop, but rows already saved stay.
            if(src.size() > 0){
                M_ShelfRecordUtilOld.m_recordAdd(src,false);
                M_ShelfRecordUtilOld.m_recordMoveInto(src, lib);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
    * @Description:    将文辑中的文档生成一个新的集
    */
    private void  m_new_group(List<M_Lib>   m_temp){
        M_Lib  lib;
        double   sort;
        M_DocLib  m_docLib;
        try {
            for(M_Doc doc:m_booklist_docs) {
                lib = M_AppContext.getDbUtils().findFirst(Selector.from(M_Lib.class).where("p_id", "=", doc.getP_id()).and("username", "=", M_AppContext.getM_user().getUsername()));
                if (lib == null) {
                    sort = M_LibLoadHelper.m_getLargestSort() + 1.0;
                    M_Lib m_lib = new M_Lib();
                    m_lib.setM_p_id(doc.getP_id());
                    m_lib.setM_sort(sort);
                    m_lib.setM_name(doc.getTitle());
                    m_lib.setM_username(M_AppContext.getM_user().getUsername());
                    m_lib.setM_create_date(new Date());
                    m_lib.setM_type(M_Lib.TYPE_DOC);
                    m_lib.setM_parent_id("0");
                    m_lib.setM_online_id("doc88_" + UUID.randomUUID());
                    m_lib.setM_public_id(m_lib.getM_online_id());
                    m_lib.setM_member_id("0");
                    M_AppContext.getDbUtils().save(m_lib);
                    M_Lib   lib_temp  = M_AppContext.getDbUtils().findFirst(Selector.from(M_Lib.class).where("p_id", "=",doc.getP_id()).and("username","=",M_AppContext.getM_user().getUsername()));
                    if(lib_temp != null){
                        m_temp.add(lib_temp);
                    }
                    m_docLib =  M_AppContext.getDbUtils().findFirst(Selector.from(M_DocLib.class).where("p_id","=",doc.getP_id()).and("username","=",M_AppContext.getM_user().getUsername()));
                    if(m_docLib == null)
                    {
                        m_docLib = new M_DocLib();
                        m_docLib.setTitle(doc.getTitle());
                        m_docLib.setDocformat(doc.getDocformat());
                        m_docLib.setDate(new Date());
                        m_docLib.setP_code(doc.getP_code());
                        m_docLib.setPagecount(doc.getPagecount());
                        m_docLib.setImage(doc.getImage());
                        m_docLib.setP_id(doc.getP_id());
                        m_docLib.setUsername(M_AppContext.getM_user().getUsername());
                        M_AppContext.getDbUtils().save(m_docLib);
                    }
                }else{
                    m_have = true;
                }
            }
                // Runs even when every document was already shelved. In that case m_temp is empty,
                // m_groupable returns false, and no folder is made.
                M_ShelfRecordUtilOld.m_recordAdd(m_temp,false);
            m_groupNew(m_book_list_detail_title.getText().toString(), m_temp);

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * @Description:    将集list生成一个新的集
     */
    public  void m_groupNew(String name, List<M_Lib> lib_list) {

        if (m_groupable(lib_list)) {

            try {
                double sort = M_LibLoadHelper.m_getLargestSort() + 1.0;
                List<M_Lib> temp = new ArrayList<>();
                M_Lib group = new M_Lib();
                group.setM_sort(sort);
                group.setM_name(name);
                group.setM_username(M_AppContext.getM_user().getUsername());
                group.setM_create_date(new Date());
                group.setM_type(M_Lib.TYPE_DIR);
                group.setM_parent_id("0");
                group.setM_online_id("doc88_" + UUID.randomUUID());
                group.setM_public_id(group.getM_online_id());
                group.setM_member_id("0");
                // The child list is kept on the in-memory folder object so the records written
                // below can see its members.
                group.setM_docs(new ArrayList<M_Lib>());

                for (M_Lib lib : lib_list) {
                    lib.setM_parent_id(M_LibLoadHelper.m_getParentId(group));
                    group.getM_docs().add(lib);
                    this.m_dbUtils.update(lib);
                    if (lib != null) {
                        temp.add(lib);
                    }
                }
                this.m_dbUtils.save(group);
                // The folder's generated id is only known after save. It is looked up by its
                // unique random online id and copied onto the in-memory object.
                group.setId(((M_Lib) this.m_dbUtils.findFirst(Selector.from(M_Lib.class).where("username", "=", group.getM_username()).and("online_id", "=", group.getM_online_id()))).getId());
                // Empties the caller's list once its rows belong to the folder. The move record
                // uses the separate temp list for this reason.
                lib_list.clear();
                M_ShelfRecordUtilOld.m_recordAdd(group);
                M_ShelfRecordUtilOld.m_recordMoveInto(temp, group);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * @Description:    列表非空且不含集时才可分组
     */
    public  boolean m_groupable(List<M_Lib> lib_list)
    {
        for (M_Lib lib : lib_list) {
            if (lib.getM_type() == M_Lib.TYPE_DIR) {
                return false;
            }
        }
        return lib_list.size() == 0 ? false : true;
    }
    private void  m_goBack(View  v){
        // The null check matters because a switch on a null String throws. Names other than the
        // two cases reload nothing.
        if(m_resultCode  == 2 && m_from != null){
            switch (m_from){
                case "M_PersonalMyBooklistCreatedFragment":
                    M_PersonalMyBooklistCreatedFragment_VP.getInstance().m_reloadBooklist();
                    break;
                case "M_SuggestBooksFragment":
                    M_SuggestBooksFragment.getInstance().m_reload();
                    break;
            }
        }
        m_hideWaiting();
        finish();
    }
    /**
     * Opens the batch download screen, passing the id, code, title and current password, so it can
     * fetch the same list without prompting again.
     */
    private void  m_onCacheAllClick(View  v){
        MobclickAgent.onEvent(M_BookListDetailActivity.this,"booklist_info_download_all_click");
        Intent   intent  = new Intent(M_BookListDetailActivity.this,M_BookListBatchDownloadActivity.class);
        intent.putExtra("book_id",m_book_id);
        intent.putExtra("book_code",m_book_code);
        intent.putExtra("book_title",m_title);
        intent.putExtra("book_list_password",m_password);
        startActivity(intent);
    }

    /**
    * @Description:    设置文辑详细密码
    */
    @Override
    public void m_setPassword(String password) {
        // The stored value is sent by the next m_loadInfo and m_loadDocs calls. A successful info
        // response may then replace it with the server's password field.
        this.m_password = password;
    }

    /**
    * @Description:    点击更多按钮，弹出隐藏、删除、编辑菜单
    */
    public void m_onMoreBtnClick(View v){
        // Builds the owner menu with three actions: hide, delete and edit. It shows the dimming
        // view before the popup, and the hide action removes that view.
        M_PersonalMyBooklistMorePopupWindow popupWindow = new M_PersonalMyBooklistMorePopupWindow(M_BookListDetailActivity.this);
        popupWindow.setM_onHideClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_removeHideView();
            }
        });
        popupWindow.setM_onDeleteClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The default user gets a login prompt instead of the delete confirmation.
                if (M_AppContext.isDefaultUser()) {
                    M_ToLoginConfirmDialog.Builder builder = new M_ToLoginConfirmDialog.Builder(M_BookListDetailActivity.this);
                    builder.setMessage("您尚未登录\n登录后，可以删除该文辑");
                    builder.create().show();
                } else {
                    M_ConfirmDialog.Builder builder = new M_ConfirmDialog.Builder(M_BookListDetailActivity.this);
                    builder.setTitle("提示").setMessage("确定删除此文辑吗？").setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MobclickAgent.onEvent(M_BookListDetailActivity.this,"personal_my_booklist_created_delete_click");
                            // On any successful response the msg and message fields are toasted if
                            // present, the opening list is reloaded, and the screen closes,
                            // regardless of the result value. A failure only prints the stack
                            // trace.
                            M_Doc88Api.m_deleteBookList(m_book_id, new M_RequestCallBack<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        JSONObject obj = new JSONObject(result);
                                        if(obj.has("msg")){
                                            M_Toast.showToast(M_BookListDetailActivity.this,obj.getString("msg"),Toast.LENGTH_SHORT);
                                        }
                                        if(obj.has("message")){
                                            M_Toast.showToast(M_BookListDetailActivity.this,obj.getString("message"),Toast.LENGTH_SHORT);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if(m_from != null){
                                        switch (m_from){
                                            case "M_PersonalMyBooklistCreatedFragment":
                                                M_PersonalMyBooklistCreatedFragment_VP.getInstance().m_reloadBooklist();
                                                break;
                                            case "M_SuggestBooksFragment":
                                                M_SuggestBooksFragment.getInstance().m_reload();
                                                break;
                                        }
                                    }
                                    finish();
                                }

                                @Override
                                public void onFailure(Exception ex, Request request) {
                                    ex.printStackTrace();
                                }
                            });
                            // The dialog is dismissed right away, without waiting for the delete
                            // response.
                            dialog.dismiss();
                        }
                    }).setPositiveButtonColor(R.color.doc88_gray_99).setNegativeButton("再想想", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setNegativeButtonColor(R.color.doc88_blue);
                    builder.create().show();
                }
            }
        });
        popupWindow.setM_onEditClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(M_BookListDetailActivity.this, M_EditBookListActivity.class);
                intent.putExtra("book_id", m_book_id);
                intent.putExtra("book_code", m_book_code);
                intent.putExtra("book_list_title", m_title);
                intent.putExtra("book_list_description", m_description);
                intent.putExtra("book_list_password", m_password);
                // Request code 715 is matched in onActivityResult to refresh this screen after
                // editing.
                startActivityForResult(intent, 715);
            }
        });
        m_showHideView();
        // The popup is anchored at the bottom centre of the content root, with no offset.
        popupWindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 编辑文辑返回后刷新信息
        if (requestCode == 715) {
            // The code is stored for every edit return, so m_goBack can reload the caller only
            // when the last edit returned 2.
            this.m_resultCode = resultCode;
            if (resultCode == 2) {
                // Result 2 re-fetches the header and, through it, the documents, so the edited
                // title, description and password show.
                m_loadInfo();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.book_list_detail_share) {
            m_onShareClick(v);
        } else if (v.getId() == R.id.book_list_detail_collect) {
            m_onCollectBtnClick(v);
        } else if (v.getId() == R.id.back) {
            m_goBack(v);
        } else if (v.getId() == R.id.book_list_detail_cache_all) {
            m_onCacheAllClick(v);
        } else if (v.getId() == R.id.book_list_detail_more) {
            m_onMoreBtnClick(v);
        }
    }

}
