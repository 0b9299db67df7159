package com.bravizo.lib.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.RectF;
import android.media.AudioManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_MarksAdapter;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.dialog.M_ConfirmDialog;
import com.bravizo.lib.dialog.M_SelectGroupDialog;
import com.bravizo.lib.diyview.M_FlipperLayout;
import com.bravizo.lib.model.M_TxtChooseResult;
import com.bravizo.lib.model.M_TxtLine;
import com.bravizo.lib.model.M_TxtTTS;
import com.bravizo.lib.model.db.M_TxtIndex;
import com.bravizo.lib.model.db.M_TxtPage;
import com.bravizo.lib.model.db.M_TxtState;
import com.bravizo.lib.popup.M_TxtSettingsPopupWindow;
import com.bravizo.lib.popup.M_TxtTTsSettingsPopupWindow;
import com.bravizo.lib.popup.M_UploadDocControlMenuPopupWindow;
import com.bravizo.lib.txtreader.control.NonBlockSyntherizer;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_BookPageFactory;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

/**
 * Reader for local TXT files. It covers page flipping or vertical scrolling, text selection,
 * themes and font size, text-to-speech with auto page turns, and uploading the source file.
 */
public class M_TxtReaderActivity extends M_BaseActivity implements M_MarksAdapter.M_DoSelected, M_FlipperLayout.M_FlipperTouchListener, M_FlipperLayout.M_FlipperChooseListener, View.OnClickListener, M_TxtSettingsPopupWindow.OnTxtSettingChangeListener, M_TxtTTsSettingsPopupWindow.OnTxtTtsSettingChangeListener {

    // 语音合成客户端
    protected NonBlockSyntherizer synthesizer;
    public DbUtils m_dbUtils;         // 数据库操作类
    public boolean m_isPause;                          // 上传暂停标志位
    public boolean m_isUploading;                       // 文档上传中标志位
    public String m_p_id;
    public boolean m_isRuning;
    boolean m_is_reading;
    boolean m_is_third_part;
    Dialog m_group_dialog;
    M_UploadDocControlMenuPopupWindow m_uploadDocControlMenuPopupWindow;  // 文档操作按钮
    String m_filePath;                                  // TXT文本路径
    String m_md5;
    final String[] font;
    private boolean mButtonsVisible;

    private M_FlipperLayout m_FlipperLayout;
    private M_BookPageFactory pagefactory;                      // 绘图类
    private M_TxtState m_txt_state;                             // TXT状态
    private SharedPreferences mSharedPreferences;
    private View m_uploading_image_btn;                         // 正在上传中按钮
    private boolean m_page_btn_click;                           // 页码按钮点击时使用
    private M_TxtTTsSettingsPopupWindow m_settingPopupWindow;
    private M_TxtTTS m_txtTTS;
    private SeekBar mPageSlider;
    /**
     * False while the page map is still being built. Until then, navigation goes by character
     * position instead of page number.
     */
    private boolean m_isBulidingPageFinish;
    private boolean m_hadChangePage;
    private int m_curPostionBeg;
    private List<M_TxtIndex> m_txtIndices;
    private boolean m_isAutoPageTurn;
    private boolean m_page_last_paragraph;

    private int m_last_position;
    /**
     * Index into m_txtIndices of the next chapter whose start the current page has not reached.
     */
    private int m_txtBuildingIndicesIndex;


    private boolean m_scrollwithoutPageInfo;
    private RecyclerView m_txt_reader_vertical_rv;
    private int m_themeStyleType;
    private ProgressBar m_create_indices_progress;
    private int fontNum;
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener;


    @Override
    public void onMiddleButtonClick() {
        // While speech is playing, taps open the speech settings only when that popup has not been
        // created yet.
        if (m_is_reading) {
            if (m_settingPopupWindow == null)
                onTTsSettingClick(null);
        } else if (!mButtonsVisible) {
            MobclickAgent.onEvent(M_TxtReaderActivity.this, "txt_reader_show_menu_click");
            showButtons();
            M_ZLog.log("显示按键");
        } else {
            hideButtons();
            M_ZLog.log("隐藏按键");
        }
        // The navigation bar is hidden again after every middle tap.
        M_BaseUtil.m_hideNavigationBar(M_TxtReaderActivity.this);
    }

    @Override
    public void onPageLeftClick() {
        // Side taps do not turn pages while reading aloud.
        if (m_is_reading) {
            if (m_settingPopupWindow == null)
                onTTsSettingClick(null);
            return;
        }
        m_clickLeft2PrePage();
    }

    @Override
    public void onPageRightClick() {
        if (m_is_reading) {
            if (m_settingPopupWindow == null)
                onTTsSettingClick(null);
            return;
        }
        m_clickRight2NextPage();
    }

    @Override
    public void doWhenPageChange() {
        // A page turn hides the menu unless the turn came from the page button. That flag is
        // cleared for the next change just below.
        if (mButtonsVisible && !m_page_btn_click) hideButtons();
        if (m_FlipperLayout != null)
            m_FlipperLayout.clearChooseArea();
        m_page_btn_click = false;
        if (m_txtIndices != null) {
            if (m_txtIndices.size() > 0) {
                // Keeps the chapter index in step with the page start. It moves at most one
                // chapter forward and one back per page change, so a jump across several chapters
                // relies on onActivityResult setting the index directly.
                if (m_txtBuildingIndicesIndex < m_txtIndices.size() &&
                        pagefactory.getCurPostionBeg() >= m_txtIndices.get(m_txtBuildingIndicesIndex).getM_start_position()) {
                    m_txtBuildingIndicesIndex += 1;
                }
                // The index > 0 guard keeps index - 1 in range. Going back is checked after going
                // forward, so a page before the chapter just entered undoes that step.
                if (m_txtBuildingIndicesIndex > 0 && pagefactory.getCurPostionBeg() < m_txtIndices.get(m_txtBuildingIndicesIndex - 1).getM_start_position()) {
                    m_txtBuildingIndicesIndex -= 1;
                }
            } else {
                m_txtBuildingIndicesIndex = 0;
            }
        }
        m_setPageSliderProgress();
        m_last_position = pagefactory.getCurPostionBeg();
        // While speech is playing, an automatic turn keeps the current utterance and only redraws
        // its highlight. A manual turn stops speech and starts reading again from the new page.
        if (m_is_reading) {
            if (m_isAutoPageTurn) {
                // When the spoken text runs past this page's lines, the page is marked as holding
                // the last paragraph, so the next auto turn is expected.
                if (pagefactory.m_ttsNeedToNextPage(m_txtTTS.m_ttsEndPosition, m_curStrs)) {
                    m_hadChangePage = false;
                    m_page_last_paragraph = true;
                } else {
                    m_page_last_paragraph = false;
                }
                // The utterance began on an earlier page, so its highlight is recomputed against
                // this page's lines only.
                if (m_txtTTS.m_ttsStartPosition < pagefactory.getCurPostionBeg()) {
                    m_txtTTS.m_ttsAreas = pagefactory.m_getTTSArea(m_curStrs, m_txtTTS.m_content);
                    m_FlipperLayout.drawTTSArea(m_txtTTS.m_ttsAreas);
                }
            } else {
                m_ttsStop(true);
                pagefactory.m_initTts();
                pagefactory.setM_contentBeyond(false);
                m_ttsReadParagraph();
                m_is_reading = true;
            }
        }
        M_ZLog.log("翻页后的起始位置：" + m_last_position);
        updatePageNumView();
        // Reset on every page change, so any later turn counts as manual unless the flag is set
        // again first.
        m_isAutoPageTurn = false;
    }

    public void onBackBtnClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // While reading aloud, leaving needs confirmation. Audio focus is released and the
        // synthesizer stopped before finishing.
        if (m_is_reading) {
            M_ConfirmDialog.Builder builder = new M_ConfirmDialog.Builder(this);
            builder.setTitle("提示").setMessage("退出将停止语音播放，是否退出？").
                    setPositiveButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            releaseTheAudioFocus(mAudioFocusChangeListener);
                            m_is_reading = false;
                            int result = synthesizer.stop();
                            m_checkBaiduTTS(result);
                            dialog.dismiss();
                            // When opened from another app, the main activity is started with
                            // CLEAR_TOP and SINGLE_TOP, so an existing instance is reused and the
                            // user lands in this app instead of back in the caller.
                            if (m_is_third_part) {
                                Intent intent = new Intent();
                                intent.setClass(M_TxtReaderActivity.this, M_MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                            }
                            finish();
                        }
                    }).setNegativeButton("再想想", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else if (m_is_third_part) {
            Intent intent = new Intent();
            intent.setClass(M_TxtReaderActivity.this, M_MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        M_ZLog.log("lifecycle:onActivityResult");
        M_ZLog.log(this.getClass(), "处理activity返回值" + "requestCode:" + requestCode + "resultCode:" + resultCode);

        // Request 3 with result 1 carries either a chapter "index" (no page info yet) or a "page"
        // and/or "position". -1 means the extra is absent.
        if (requestCode == 3 && resultCode == 1) {
            if (m_NotHasPageInfo()) {
                int index = data.getIntExtra("index", -1);
                if (index != -1) {
                    // The chapter list may not be loaded yet, so it is read from the database by
                    // file md5 before the index is used.
                    if (m_txtIndices == null || m_txtIndices.size() == 0) {
                        try {
                            m_txtIndices = M_AppContext.getDbUtils().findAll(Selector.from(M_TxtIndex.class).where("md5", "=", m_md5));
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    if (m_isVerticalMode()) {
                        m_showVertical(m_txtIndices.get(index).getM_start_position());
                    } else {
                        // Chapter 0 always opens at character position 0, not at its stored start.
                        if (index != 0) {
                            if (m_txtIndices == null || m_txtIndices.size() == 0) {
                                m_txtBuildingIndicesIndex = 0;
                                m_turnToPosition(0);
                            } else {
                                m_txtBuildingIndicesIndex = index;
                                m_turnToPositionWithPosition(m_txtIndices.get(index).getM_start_position());
                            }
                        } else {
                            m_txtBuildingIndicesIndex = 0;
                            m_turnToPosition(0);
                        }
                    }
                }
            } else {
                int textPage = data.getIntExtra("page", -1);
                if (textPage != -1) {
                    m_turnToPage(textPage);
                }
                int position = data.getIntExtra("position", -1);
                if (position != -1) {
                    if (m_isVerticalMode()) {
                        if (m_scrollwithoutPageInfo) {
                            m_showVertical(position);
                        } else {
                            try {
                                // Only a page whose stored start equals the position exactly is
                                // matched. With no match the list does not scroll. The page number
                                // is used as the adapter position.
                                M_TxtPage m_txtPage = m_dbUtils.findFirst(Selector.from(M_TxtPage.class).where("md5", "=", m_md5).and("start_position", "=", position));
                                if (m_txtPage != null) {
                                    m_txt_reader_vertical_rv.scrollToPosition(m_txtPage.getM_page_num());
                                }
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Portrait and landscape use different turn methods for the same character
                        // position.
                        if (!m_isLandscapeMode()) {
                            m_turnToPosition(position);
                        } else {
                            m_turnToPositionWithPosition(position);
                        }
                    }
                }
            }
            updatePageNumView();
        }
    }

    @Override
    public RectF[] onChoose(int x1, int y1, int x2, int y2) {
        M_ZLog.log("onChoose startX=" + x1 + " startY=" + y1 + " endX=" + x2 + " endY=" + y2);
        // The points are ordered so the one with the smaller y comes first. This lets the
        // selection be dragged upward as well as downward.
        if (y1 <= y2) {
            m_chooseResult = pagefactory.m_getChooseResult(x1, y1, x2, y2, m_curStrs);
        } else {
            m_chooseResult = pagefactory.m_getChooseResult(x2, y2, x1, y1, m_curStrs);
        }
        if (m_chooseResult != null) {
            M_ZLog.log(m_chooseResult.m_content);
            return m_chooseResult.m_chooseAreas;
        }
        // Returns an empty array instead of null when nothing is selected.
        return new RectF[0];
    }

    M_TxtChooseResult m_chooseResult;

    @Override
    public void m_onLightChange(int light) {
        setWindowBrightness(light);
    }

    /**
     * 调节SCreen亮度
     *
     * @param value [1-255]
     */
    private void setWindowBrightness(int value) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Values of 0 or below become 1, so a negative value never sets the window to follow
        // system brightness. Example: 128 gives 128 / 255 ≈ 0.502.
        if (value <= 0) {
            value = 1;
        }
        lp.screenBrightness = value / 255.0f;
        window.setAttributes(lp);
    }

    /**
     * 获取当前window界面亮度
     *
     * @return int [0-255]
     */
    private int getWindowBrightness() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // A negative screenBrightness means the window has no override. getScreenBrightness reads
        // that same field, so this branch returns 100.
        if (lp.screenBrightness < 0) {
            int screen = getScreenBrightness();
            if (screen <= 0) {
                screen = 100;
            }
            return screen;
        }
        // Truncates. Example: 0.5 gives 127.
        return (int) (lp.screenBrightness * 255);
    }

    /**
     * 获取当前窗口亮度 [0-255]
     */
    public int getScreenBrightness() {
        return (int) (getWindow().getAttributes().screenBrightness * 255);
    }

    @Override
    public void m_increaseFontSize() {
        // fontNum stays within 0 .. font.length - 1. At either end, increase and decrease do
        // nothing.
        if (fontNum < font.length - 1) {
            fontNum++;
            setFontSize(fontNum);
        }
    }

    @Override
    public void m_decreaseFontSize() {
        if (fontNum > 0) {
            fontNum--;
            setFontSize(fontNum);
        }
    }

    @Override
    public void m_setFontSize(int fontSizeLevel) {
        // Levels outside the font table are ignored.
        if (fontSizeLevel < font.length && fontSizeLevel >= 0) {
            fontNum = fontSizeLevel;
            setFontSize(fontNum);
        }
    }

    @Override
    public void m_onParagraphStyleChange(int paragraphStyleType) {
        setParagraphStyle(paragraphStyleType);
    }


    @Override
    public void m_onThemeStyleChange(int m_themeStyleType) {
        this.m_themeStyleType = m_themeStyleType;
        // Theme types outside 0–4 leave the colours unchanged but are still saved.
        switch (m_themeStyleType) {
            case 0:
                pagefactory.changeBackGroundColor(0xffffffff);
                pagefactory.setFontColor(0xff2e2204);
                break;
            case 1:
                pagefactory.changeBackGroundColor(0xfff7eacf);
                pagefactory.setFontColor(0xff2e2204);
                break;
            case 2:
                pagefactory.changeBackGroundColor(0xfffde7e6);
                pagefactory.setFontColor(0xff2e2204);
                break;
            case 3:
                pagefactory.changeBackGroundColor(0xffdcf5d3);
                pagefactory.setFontColor(0xff2e2204);
                break;
            case 4:
                pagefactory.changeBackGroundColor(0xff222222);
                pagefactory.setFontColor(0xff999999);
                break;
        }
        // Before all pages are built, only the character position is reliable, so the page is
        // redrawn by position. After that, it is redrawn by page number.
        if (!m_isBulidingPageFinish) {
            m_turnToPositionWithPosition(pagefactory.getCurPostionBeg());
        } else {
            m_turnToPage(pagefactory.getPageNum());
        }
        // 将设置保存至sharePreference中
        SharedPreferences.Editor edit = M_AppContext.getAppctx().getSharedPreferences(
                "READER_SETTINGS", Context.MODE_PRIVATE).edit();
        edit.putInt("READER_TXT_COLOR_MODE", this.m_themeStyleType);
        // commit() writes synchronously. The TTS settings below use apply() instead.
        edit.commit();
    }

    /**
     * Same colours as m_onThemeStyleChange, but no page is redrawn.
     */
    public void m_initThemeStyleChange(int m_themeStyleType) {
        this.m_themeStyleType = m_themeStyleType;
        switch (m_themeStyleType) {
            case 0:
                pagefactory.changeBackGroundColor(0xffffffff);
                pagefactory.setFontColor(0xff2e2204);
                break;
            case 1:
                pagefactory.changeBackGroundColor(0xfff7eacf);
                pagefactory.setFontColor(0xff2e2204);
                break;
            case 2:
                pagefactory.changeBackGroundColor(0xfffde7e6);
                pagefactory.setFontColor(0xff2e2204);
                break;
            case 3:
                pagefactory.changeBackGroundColor(0xffdcf5d3);
                pagefactory.setFontColor(0xff2e2204);
                break;
            case 4:
                pagefactory.changeBackGroundColor(0xff222222);
                pagefactory.setFontColor(0xff999999);
                break;
        }
        // 将设置保存至sharePreference中
        SharedPreferences.Editor edit = M_AppContext.getAppctx().getSharedPreferences(
                "READER_SETTINGS", Context.MODE_PRIVATE).edit();
        edit.putInt("READER_TXT_COLOR_MODE", this.m_themeStyleType);

        edit.commit();
    }


    List<M_TxtLine> m_curStrs;

    @Override
    public void m_updateIndices() {
        // Order matters. The factory is stopped and the current start position is saved before the
        // factory is dropped, so the rebuild reopens at the same text.
        pagefactory.m_dead(true);
        m_curPostionBeg = pagefactory.getCurPostionBeg();
        pagefactory.getM_pageMap().clear();
        mPageSlider.setVisibility(View.GONE);
        m_create_indices_progress.setVisibility(View.VISIBLE);
        pagefactory = null;
        m_isBulidingPageFinish = false;
        m_txt_state = null;
        updata_txt_reader(m_curPostionBeg);
    }

    @Override
    public void m_onVoicerChange(String voicer) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Stored as text, e.g. speed 5 is saved as "5". Timer is the only value stored as an int.
        editor.putString("voicer_preference", "" + voicer);
        editor.apply();
        // Without network the voicer is still saved but speech is not restarted.
        if (M_BaseUtil.isNetworkAvailable()) {
            m_ttsCheckToStart();
        } else {
            M_Toast.showToast(M_TxtReaderActivity.this, "WIFI情况下才可以切换发音人");
        }
    }

    @Override
    public void m_onSpeedChange(int speed) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("speed_preference", "" + speed);
        editor.apply();
        m_ttsCheckToStart();
    }

    @Override
    public void m_onTimerChange(int timer) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("timer_preference", timer);
        editor.apply();
        m_timerStart(timer);
    }

    @Override
    public void m_onTTSStop() {
        m_ttsStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // In landscape, back returns to portrait instead of leaving the reader.
            if (!m_isLandscapeMode())
                onBackPressed();
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        }
        // The headset button toggles speech. Returning true stops the system from handling the key
        // again.
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK && event.getAction() == KeyEvent.ACTION_DOWN) {
            onTtsClick(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    public void m_onTransferClick(View v) {
        m_transfer();
    }

    public void m_transfer() {
        MobclickAgent.onEvent(this, "transfer_doc_click");
        M_ZLog.log("源文件：" + m_filePath);
        File f = new File(m_filePath);
        // The authority must match the FileProvider declared in the manifest. getUriForFile throws
        // IllegalArgumentException for a file outside its configured paths.
        Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", f);
        Intent share = new Intent(Intent.ACTION_SEND);
        // 邮件应用、蓝牙、qq等
        share.setType("*/*");
        share.putExtra(Intent.EXTRA_STREAM, contentUri);
        startActivity(Intent.createChooser(share, "发送源文件"));
    }

    public void m_addToGroup() {
        M_SelectGroupDialog.Builder builder = new M_SelectGroupDialog.Builder(this);
        builder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (m_group_dialog != null) {
                    m_group_dialog.dismiss();
                }
            }
        });
        builder.setNegativeButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        m_group_dialog = builder.create();
        m_group_dialog.show();
    }

    public void m_upload_to_doc88() {
        // A non-empty m_p_id means the document is already uploaded.
        if (m_p_id != null && m_p_id.length() != 0) {
            m_toast("已上传");
        } else {
            if (M_BaseUtil.isNetworkAvailable())
                m_uploadDocument();
            else
                m_toast(getString(R.string.network_error));
        }
    }

    /**
     * <p>初始化文档上传菜单</p>
     */
    public void m_init_upload_popup() {
        m_uploadDocControlMenuPopupWindow = new M_UploadDocControlMenuPopupWindow(this);
        m_uploadDocControlMenuPopupWindow.setM_onHideClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_removeHideView();
                if (m_isUploading)
                    m_uploading_image_btn.setVisibility(View.VISIBLE);
            }
        });
        m_uploadDocControlMenuPopupWindow.setM_onContinueClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_uploadDocument();
                m_isPause = false;
            }
        });
        m_uploadDocControlMenuPopupWindow.setM_onPauseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause keeps the uploading button visible so the menu can be reopened to
                // continue.
                M_AppContext.getM_uds(getApplication(), m_uds -> m_uds.m_pauseUpload(m_filePath));
                m_uploading_image_btn.setVisibility(View.VISIBLE);
                m_isUploading = false;
                m_isPause = true;
            }
        });
        m_uploadDocControlMenuPopupWindow.setM_onCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel hides the button and clears both flags. Continue restarts through
                // m_uploadDocument.
                M_AppContext.getM_uds(getApplication(), m_uds -> m_uds.m_stopUpload(m_filePath));
                m_uploading_image_btn.setVisibility(View.GONE);
                m_isUploading = false;
                m_isPause = false;
            }
        });
        // Shown only while m_isRuning is set. The popup is anchored to the first child of the
        // content view.
        if (m_isRuning) {
            m_showHideView();
            m_uploadDocControlMenuPopupWindow.showAtLocation(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

}
