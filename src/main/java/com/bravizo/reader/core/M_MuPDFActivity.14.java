package com.bravizo.reader.core;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.PointF;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.print.PrintManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.tts.client.SpeechSynthesizer;
import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_InformActivity;
import com.bravizo.lib.activity.M_ReaderBaseActivity;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.dialog.M_ConfirmDialog;
import com.bravizo.lib.fragment.M_MyLibraryFragment;
import com.bravizo.lib.listener.M_OnDocAddToUploadClickListener;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.model.db.M_DocLib;
import com.bravizo.lib.model.db.M_DocUpload;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.model.docSrc.M_DocSrcXML;
import com.bravizo.lib.model.docSrc.M_PP;
import com.bravizo.lib.model.eventbus.M_NetworkChangedEvent;
import com.bravizo.lib.model.initFile.M_DocSrcState;
import com.bravizo.lib.popup.M_TxtTTsSettingsPopupWindow;
import com.bravizo.lib.txtreader.control.NonBlockSyntherizer;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_DocSrcStateUtil;
import com.bravizo.lib.util.M_LibLoadHelper;
import com.bravizo.lib.util.M_PrintDocumentAdapter;
import com.bravizo.lib.util.M_ScreenUtils;
import com.bravizo.lib.util.M_ShelfRecordUtil;
import com.bravizo.lib.util.M_SrcFileOperation;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import org.greenrobot.eventbus.Subscribe;

public class M_MuPDFActivity extends M_ReaderBaseActivity implements M_FilePicker.FilePickerSupport, M_SrcFileOperation.SrcCallback, M_TxtTTsSettingsPopupWindow.OnTxtTtsSettingChangeListener {
	private M_MuPDFReaderView mDocView;
	private String                             m_fileName;
    private String m_FilePath;
    private String m_format;
    public boolean m_isReadOnLine;
    public String m_p_code;
    boolean m_is_reading;
    private int m_read_cur_page;
    Doc88Core core;
    protected NonBlockSyntherizer synthesizer; // 合成引擎
    public boolean m_is_xdf;
    private M_TxtTTsSettingsPopupWindow m_settingPopupWindow;
    private int m_ttsErrorCount;//语音合成出现故障次数
    public View m_uploading_image_btn;
    public String m_local_path;
    public boolean m_isUploading;
    public boolean m_isRuning;
    private M_DocSrcXML m_xml;
    private int m_ttsTime;
    private Timer m_ttsTimer;
    private TimerTask m_ttsTimerTask;
    public DbUtils m_dbUtils;
    private Handler m_timerHandler;
    private boolean m_ttsReadParagraphRead_isReading;
    private int[] m_timerValue;
    private static Handler m_Handler;
    private AudioManager mAudioManager;
	private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener;

	public void m_groupNew(final String name,
			List<M_Lib> selectedLibs) {
		try {
			// One above the current largest sort value, so the new group never ties an existing
			// one.
			double ds = M_LibLoadHelper.m_getLargestSort() + 1;
			List<M_Lib> new_s = new ArrayList<>();
			final M_Lib new_lib = new M_Lib();
			new_lib.setM_sort(ds);
			new_lib.setM_name(name);
			new_lib.setM_username(M_AppContext.getM_user().getUsername());
			new_lib.setM_create_date(new Date());
			new_lib.setM_type(1);
			new_lib.setM_parent_id("0");
			// The random suffix makes this id unique. It is also used as the public id and to find
			// the row again after saving.
			new_lib.setM_online_id("doc88_" + UUID.randomUUID());
			new_lib.setM_public_id(new_lib.getM_online_id());
			new_lib.setM_member_id("0");
			new_lib.setM_docs(new ArrayList<M_Lib>());
			for (M_Lib selected : selectedLibs) {
				selected.setM_parent_id(M_LibLoadHelper.m_getParentId(new_lib));
				new_lib.getM_docs().add(selected);//给新的分组添加选中项
				m_dbUtils.update(selected);//改动该选中项父类id
                if(selected!=null){
                    new_s.add(selected);
                }
			}
			m_dbUtils.save(new_lib);//新分组存入数据库
            // Re-reads the saved row by username and online_id, which the random UUID makes
            // unique, and copies its database id onto the in-memory group.
            new_lib.setId(((M_Lib) m_dbUtils.findFirst(Selector.from(M_Lib.class)
                    .where("username", "=", new_lib.getM_username())
                    .and("online_id", "=", new_lib.getM_online_id()))).getId());


			// Clears the caller's list, so the caller sees it empty after the call.
			selectedLibs.clear();
            M_ShelfRecordUtil.m_recordAdd(new_lib);
            M_ShelfRecordUtil.m_recordMoveInto(new_s,new_lib);

		} catch (DbException e) {
			e.printStackTrace();
		}

	}
    /**
     * 调整阅读大小选项
     */
	private void m_scaleToFitWidth() {
        Point currScreenSize = M_ScreenUtils.getScreenSize(this);
        int screenW = currScreenSize.x;
        int screenH = currScreenSize.y;

        PointF currPageSize = null;
        if (m_isReadOnLine) {
            currPageSize = m_getPageSize(mDocView.getDisplayedViewIndex());
        } else {
            currPageSize = core.getPageSize(mDocView.getDisplayedViewIndex());
        }

        final float scale;
        if (currPageSize != null) {
            float horScreenPageRatio = currPageSize.x*1.f / currPageSize.y;
            // Pages at least 4:3 wide, e.g. 800x600 with ratio 1.333, keep their current scale.
            if (horScreenPageRatio >= 4/3f) {
                return;
            } else {
                float theScale = Math.min(screenW /currPageSize.x,screenH/currPageSize.y);
                // theScale fits the whole page on screen, and scale is the extra zoom that makes
                // the page fill the screen width. E.g. a 1080x1920 screen and a 600x1200 page give
                // theScale = min(1.8, 1.6) = 1.6, a fitted width of 960, and a scale of 1080 / 960
                // = 1.125.
                scale = screenW / (theScale * currPageSize.x);
            }
        } else {
            // Without a page size the view is reset to scale 1.
            scale = 1;
        }
        mDocView.toScalePri(scale);
        // Prodding the stepper after one second happens only while the activity is still running.
        mDocView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (m_isRuning) {
                    mDocView.mStepper.prod();
                }
            }
        }, 1000);
	}
    /**
     * 打印，安卓4.4以下的系统不管
     */
	public void m_printTheDocument() {
		doPrint();
	}
	private void doPrint() {
		new AsyncTask<Object, Integer, Object>() {

			@Override
			protected Object doInBackground(Object... arg0) {
				PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
				String jobName = getString(R.string.app_name) + " Document Print";
				// PrintManager exists from KitKat on, so on older systems this task does nothing.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					String ff = ".pdf";
					if (getIntent() != null && getIntent().getStringExtra("format") != null && getIntent().getStringExtra("format").equalsIgnoreCase("xdf")) {
						ff = ".xdf";
					}
                    // An online, non-xdf document prints only the current page through the shared
                    // core. Everything else prints the whole file at m_FilePath through a new
                    // core.
                    if (m_isReadOnLine && m_xml != null && !ff.equalsIgnoreCase(".xdf")) {
                        M_DocSrcState doc88State = M_DocSrcStateUtil.m_getTheInstance(m_p_code);
                        int realIndex = getCurPage();
                        // The page list grows as the online document loads, so the current page
                        // may not be in it yet.
                        if (realIndex >= m_xml.getP_struct().getPs().size()) {
                            m_toast("当前页尚未加载完毕");
                            return null;
                        }
                        M_PP onlineLoadPageInfo = (M_PP) m_xml.getP_struct().getPs().get(realIndex);

                        int headIndex = onlineLoadPageInfo.getE() - 1;
                        // Only a page whose own state and whose head entry are both 2 is printed.
                        // getE() is 1-based, hence the minus one.
                        if (doc88State.getIsPageOk()[realIndex] == 2
                                && doc88State.getIsHeadOk()[headIndex] == 2) {
                            printManager.print(jobName, new M_PrintDocumentAdapter(M_MuPDFActivity.this, core, m_fileName,
                                    realIndex), null);
                        } else {
                            m_toast("当前页尚未加载完毕");
                        }
                    } else {
                        try {
							printManager.print(jobName, new M_PrintDocumentAdapter(M_MuPDFActivity.this, new Doc88Core(m_FilePath), m_fileName,
									m_FilePath), null);
                        } catch (Exception e) {
							// Any failure to open or print the file is reported as a missing
							// source file.
							M_Toast.showToast(M_MuPDFActivity.this, "源文件不存在");
                            e.printStackTrace();
                        }
                    }
				}
				return null;
			}
			
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
    /**
     * 提示信息点击事件
     */
    public void m_toInformClick() {
        Intent intent = new Intent(this, M_InformActivity.class);
        intent.putExtra("p_code",m_p_code);
        intent.putExtra("filename",m_fileName);
        M_ZLog.log("即将读取标签："+m_p_code);
        startActivity(intent);
    }
    /**
     * 网络状态监听
     * @param netChangedEvent
     */
    @Subscribe
    public void m_networkChangedEvent(final M_NetworkChangedEvent netChangedEvent) {
        String msg;
        // 1 is WiFi, 2 to 4 are mobile data, and any other state is treated as disconnected.
        switch (netChangedEvent.getM_state()) {
            case 1:
                msg = "WIFI";
                break;
            case 2:
            case 3:
            case 4:
                // On mobile data an upload in progress is paused and the user is asked whether to
                // continue. The flag is cleared first so repeated events do not prompt again, and
                // it is set again only if the upload is accepted.
                if (m_isUploading) {
                    m_isUploading = false;
                    M_AppContext.getM_uds(getApplication(), uds -> {
                            uds.m_pauseUpload(m_local_path);
                            M_BaseUtil.m_checkNetworkAndDo(M_MuPDFActivity.this, "当前为移动网络，是否上传？", "上传", "再想想", new M_BaseUtil.DoNetworkListener() {
                                @Override
                                public void todo() {
                                    try {
                                        M_DocLib downloadDocLib = M_MuPDFActivity.this.m_dbUtils.findFirst( Selector.from(M_DocLib.class)
                                                .where("file_path", "=", Uri.decode(Uri.encode(m_FilePath)))
                                                .and("username", "=", M_AppContext.getM_user().getUsername()));
                                        M_Doc docLibInfo = new M_Doc();
                                        docLibInfo.setTitle(m_fileName);
                                        docLibInfo.setDocformat(m_getDocFormat(m_format));

                                        if (downloadDocLib != null) {
                                            docLibInfo.setImage(downloadDocLib.getImage());
                                        }
                                        //添加数据统计
                                        MobclickAgent.onEvent(M_MuPDFActivity.this, "reader_detail_download_click");
                                        M_DocUpload d_info = new M_DocUpload(docLibInfo);
                                        d_info.setUsername(M_AppContext.getM_user().getUsername());
                                        d_info.setM_file_path(m_local_path);
                                        M_OnDocAddToUploadClickListener dListener = new M_OnDocAddToUploadClickListener(d_info, M_MuPDFActivity.this);
                                        // onClick runs the listener's add-to-upload work, and
                                        // getM_doc then returns the record it prepared.
                                        dListener.onClick(null);
                                        M_DocUpload m_doc = dListener.getM_doc();
                                        boolean isSuccess = uds.m_upload(m_doc);
                                        if (isSuccess) {
                                            m_uploading_image_btn.setVisibility(View.VISIBLE);
                                            m_isUploading = true;
                                        }
                                        m_toast("开始上传");
                                        M_MyLibraryFragment.getInstance();
                                        if (M_MyLibraryFragment.m_Handler != null) {
                                            M_MyLibraryFragment.getInstance();
                                            // Message 4 is sent to the library fragment only if
                                            // its handler exists.
                                            M_MyLibraryFragment.m_Handler.sendEmptyMessage(4);
                                        }
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                    });
                }
                msg = "4G数据网络";
                break;
            default:
                msg = "亲~断网了";
                M_Toast.showToast(this, "亲~断网了");
                //断网的时候暂停上传
                M_AppContext.getM_uds(getApplication(), uds -> uds.m_pauseUpload(m_local_path));
                break;
        }
        M_ZLog.log("当前网络状态："+msg);

    }
    /**
     * 获取文档上传时格式
     * @param format
     * @return
     */
    private String m_getDocFormat(String format) {
        //判断上传的文件格式
        if (m_is_xdf) {
            return "xdf";
        }
        return format;
    }

    /**
     * 语音播放监听
     * @param msg 异步消息
     */
    protected void m_handleTTS(Message msg) {
        switch (msg.what) {
            // Each synthesis error while reading restarts reading of the current page. From the
            // third error on, reading shuts down and a dialog is shown. arg1 -400 gets the message
            // that reading needs one network connection.
            case -1:
                if (m_is_reading) {
                    m_ttsErrorCount++;
                    if (m_ttsErrorCount >= 3) {
                        m_ttsShutdown();
                        if (msg.arg1 == -400) {
                            M_ConfirmDialog.Builder builder = new M_ConfirmDialog.Builder(M_MuPDFActivity.this);
                            builder.setTitle("提示").setMessage("阅读需要进行一次联网").setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButtonColor(R.color.doc88_blue);

                            builder.create().show();
                        } else {
                            M_ConfirmDialog.Builder builder = new M_ConfirmDialog.Builder(M_MuPDFActivity.this);
                            builder.setTitle("提示").setMessage("语音合成出错了，请稍后重试").setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButtonColor(R.color.doc88_blue);

                            builder.create().show();
                        }

                    } else {
                        m_ttsStart();
                    }
                }
                break;
            // A page has finished, so the next page is read while countPages() is at least the
            // next page number. Otherwise reading stops and an end-of-document alert is shown.
            case 3:
                //阅读下一页
                if(m_is_reading){
                    if((core.countPages() >= (m_read_cur_page + 1))){
                        int next_page = m_read_cur_page+1;
                        m_readPage(next_page);
                    }else {
                        m_baiduTTSStop();
						M_BaseUtil.m_show_message_alert(M_MuPDFActivity.this, "全篇已经阅读完毕");
                    }
                }
                break;
        }
    }
    /**
     * 语音合成设置点击事件，设置菜单显示及隐藏
     * @param v
     */
    public void onTTsSettingClick(View v) {
        SharedPreferences mSharedPreferences = getSharedPreferences("TXT_TTS_SETTINGS",
                MODE_PRIVATE);
        m_settingPopupWindow = new M_TxtTTsSettingsPopupWindow(this);
        m_settingPopupWindow.setM_onHideClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_removeHideView();
                m_settingPopupWindow = null;
            }
        });
        m_settingPopupWindow.setM_listener(this);
        // These defaults must match the ones in setBDttsParam, which reads the same keys.
        m_settingPopupWindow.m_initSetting(mSharedPreferences.getString("speed_preference", "5"), mSharedPreferences.getString("voicer_preference", "0"), mSharedPreferences.getInt("timer_preference",0));
        m_settingPopupWindow.showAtLocation(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 设置合成参数
     */
    private void setBDttsParam() {
        SharedPreferences mSharedPreferences = getSharedPreferences("TXT_TTS_SETTINGS",
                MODE_PRIVATE);

        Map<String,String> map = new HashMap<String, String>();
        // 发音人
        map.put(SpeechSynthesizer.PARAM_SPEAKER,mSharedPreferences.getString("voicer_preference", "0"));
        // 音量
        map.put(SpeechSynthesizer.PARAM_VOLUME,"5");
        // 朗读速度
        map.put(SpeechSynthesizer.PARAM_SPEED,mSharedPreferences.getString("speed_preference", "5"));
        //音调
        map.put(SpeechSynthesizer.PARAM_PITCH,"5");
        // 音频编码方式
        map.put(SpeechSynthesizer.PARAM_MIX_MODE,SpeechSynthesizer.MIX_MODE_DEFAULT);

        //将合成设置点加载到语音合成对象中
        synthesizer.setParams(map);

    }

    @Override
    public void m_onVoicerChange(String str) {
        SharedPreferences mSharedPreferences = getSharedPreferences("TXT_TTS_SETTINGS",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // A null str is stored as the text "null".
        editor.putString("voicer_preference", ""+str);
        editor.apply();
        // 有网络时才切换发音人
        if (M_BaseUtil.isNetworkAvailable()) {
            m_ttsCheckToStart();
        } else {
            M_Toast.showToast(this, "WIFI情况下才可以切换发音人");
        }

    }

    @Override
    public void m_onSpeedChange(int value) {
        SharedPreferences mSharedPreferences = getSharedPreferences("TXT_TTS_SETTINGS",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("speed_preference", ""+value);
        editor.apply();
        // Restarting applies the new speed at once, since m_ttsStart reloads the parameters.
        m_ttsCheckToStart();
    }

    @Override
    public void m_onTimerChange(int m_time) {
        SharedPreferences mSharedPreferences = getSharedPreferences("TXT_TTS_SETTINGS",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("timer_preference", m_time);
        editor.apply();
        m_timerStart(m_time);
    }

    @Override
    public void m_onTTSStop() {
        m_ttsStop();
    }

    private void m_ttsCheckToStart() {
        // 获取焦点，判断当前是否有其他应用播放音频
        int result = requestTheAudioFocus();
        // 1 is AudioManager.AUDIOFOCUS_REQUEST_GRANTED. Anything else, including the 0 returned
        // before FROYO, refuses to start.
        if ((result == 1 )){
            // 请求音频焦点成功
            m_ttsStart();
        } else {
            M_Toast.showToast(getApplicationContext(), "请关闭其他音频后重试");
        }
    }
    private void m_ttsStop() {
        SharedPreferences mSharedPreferences = getSharedPreferences("TXT_TTS_SETTINGS",
                MODE_PRIVATE);
        // Passing false shows the "stopped" toast. The sleep timer is cancelled, and its stored
        // setting is reset with a synchronous commit.
        m_ttsStop(false);
        m_timeStop();
        // 停止语音合成后将定时停止设置跟着归0
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("timer_preference", 0);
        editor.commit();
        M_ZLog.log("清零4");
    }

    private void m_ttsStart() {
        // Passing true suppresses the "stopped" toast, because reading continues at once with the
        // parameters set again below.
        m_ttsStop(true);
        m_is_reading = true;
        setBDttsParam();
        m_readPage(getCurPage());
        hideButtons();
    }
    private void m_readPage(int page) {
        m_read_cur_page = page;
        // A call that arrives while a page is still being assembled is dropped.
        if (!m_ttsReadParagraphRead_isReading) {
            m_ttsReadParagraphRead_isReading = true;
            M_TextWord[][] text = core.textLines(m_read_cur_page);
            StringBuffer full_p = new StringBuffer();
            // Words are joined with no separator, and the whole page is sent as one speak call.
            for (M_TextWord[] p : text) {
                StringBuffer p_item = new StringBuffer();
                for (M_TextWord line : p) {
                    p_item.append(line.w);
                }
                full_p.append(p_item);
            }
            String s_item = full_p.toString();
            m_checkBaiduTTS(synthesizer.speak(s_item));
            m_ttsReadParagraphRead_isReading = false;
        }
    }
    //分割字符串
    public List<String> getStrList(String inputString, int length) {
        List<String> list = new ArrayList<String>();
        if (inputString.length() > length) { //如果字符串的长度大于每组的个数
            String temp = inputString.substring(0, length);
            String temp2 = inputString.substring(length, inputString.length());
            list.add(temp);
            list.addAll(getStrList(temp2, length));
        } else {
            list.add(inputString);
        }
        return list;
    }

    private void m_ttsStop(boolean isContinue) {
        m_checkBaiduTTS(synthesizer.stop());
        m_is_reading = false;
        releaseTheAudioFocus(mAudioFocusChangeListener);
        if (!isContinue) {
            m_toast("停止阅读");
        }
        M_ZLog.log("清零3");
    }

    private void m_timerStart(final int m_time) {
        // A cancelled Timer or TimerTask cannot be scheduled again, so the old ones are always
        // cancelled and dropped first. A value of 0 leaves no timer running.
        m_timeStop();
        if (m_time ==0) {
            return ;
        }
        if (m_ttsTimer == null) {
            m_ttsTimer = new Timer();
        }
        if (m_ttsTimerTask == null) {
            m_ttsTimerTask = new TimerTask() {
                @Override
                public void run() {
                    m_ttsTime += 1000;
                    // m_time indexes m_timerValue, which holds limits in milliseconds, so it must
                    // be a valid index. The task runs on the Timer thread and reaches the UI only
                    // through m_timerHandler.
                    if (m_ttsTime >= m_timerValue[m_time]) {
                        m_timerHandler.sendEmptyMessage(0);
                    }
                }
            };
        }
        // With a zero delay the first tick adds 1000 at once, so a 60000 ms limit is reached after
        // about 59 seconds. Message 0 is then sent on every later tick until the timer is stopped.
        m_ttsTimer.schedule(m_ttsTimerTask, 0, 1000);
    }
    private void m_timeStop() {
        if (m_ttsTimer !=null) {
            m_ttsTimer.cancel();
            m_ttsTimer = null;
        }
        if (m_ttsTimerTask != null) {
            m_ttsTimerTask.cancel();
            m_ttsTimerTask = null;
        }
        m_ttsTime = 0;
    }

    /**
     * audio 音频焦点的获取,解决多个音频并发处理问题
     * Signals whether the request was successful,
     * @link AudioManager#AUDIOFOCUS_REQUEST_FAILED or #AUDIOFOCUS_REQUEST_GRANTED
     */
    private int requestTheAudioFocus() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            return 0;
        }
        if (mAudioManager == null) {
            mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        }

        // The listener is created once and reused, so the release in m_ttsStop is given the same
        // instance that made the request.
        if (mAudioFocusChangeListener == null) {
            mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    // Gaining focus resumes, a permanent loss stops, and the transient cases only
                    // pause.
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_GAIN:
                            m_baiduTTSResume();
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS:
                            m_baiduTTSStop();
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
                            m_baiduTTSPause();
                            break;
                    }
                }
            };
        }
        int result = mAudioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_SYSTEM,
                AudioManager.AUDIOFOCUS_GAIN);
        return result;
    }
    /**
     * Resume, pause and stop act only while reading is active.
     */
    public void m_baiduTTSResume() {
        if (m_is_reading) {
            m_checkBaiduTTS(synthesizer.resume());
        }
    }
    public void m_baiduTTSPause() {
        if (m_is_reading) {
            m_checkBaiduTTS(synthesizer.pause());
        }
    }
    public void m_baiduTTSStop() {
        if (m_is_reading) {
            m_checkBaiduTTS(synthesizer.stop());
            m_is_reading = false;
        }
    }
    private void m_checkBaiduTTS(int result) {
        // Any nonzero result from the synthesizer counts as a failure and stops reading.
        if (result != 0) {
            m_toast("语音合成失败");
            M_ZLog.log("语音合成失败:"+result);
            m_ttsStop();
        }
    }
}
