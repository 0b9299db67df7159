/*
 * Drives the post-a-status screen. m_start sends each new image to the server and records its
 * progress and its returned file id on the shared M_FileToUpload entries. m_publish sends the text
 * together with the comma-joined ids once every image has finished. m_destory cancels any uploads
 * still running. Every callback reports back through the M_NewsPublishActivity view.
 */
package com.bravizo.lib.news.publish;

import android.widget.Toast;

import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_NewsPublishActivity;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.model.M_FileToUpload;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;

import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布状态：图片加入即上传（m_start），全部上传完后以图片 id（逗号分隔）为 target 发布状态。
 * m_file_list 与界面上的图片列表是同一个 List。
 */
public class NewsPublishPresenter implements NewsPublishContract.Presenter {

    private final M_NewsPublishActivity m_view;
    private final List<M_FileToUpload> m_file_list;
    private boolean m_is_publishing = false;

    public NewsPublishPresenter(M_NewsPublishActivity view, List<M_FileToUpload> file_list) {
        m_view = view;
        m_file_list = file_list;
        view.setPresenter(this);
    }

    /**
     * 上传所有还没上传的图片（m_state 0）。m_state: 1 上传中, 2 已上传, 3 失败。
     */
    @Override
    public void m_start() {
        // Only entries in state 0 are sent, so calling this again after images are added leaves
        // earlier uploads alone.
        for (final M_FileToUpload m : m_file_list) {
            if (m.m_state != 0) continue;
            // The state is set to 1 before the request, and the call is kept so m_destory can
            // cancel it.
            m.m_state = 1;
            m.m_call = M_Doc88Api.m_uploadStateImage(m, new M_RequestCallBack<String>() {
                @Override
                public void onSuccess(String response) {
                    M_ZLog.log(response);
                    try {
                        JSONObject json = new JSONObject(response);
                        // A response is a success only when result is 1. Any other result or
                        // unparseable JSON marks the image as failed (3).
                        if (json.getInt("result") == 1) {
                            m.m_id = json.getString("file_id");
                            m.m_state = 2;
                        } else {
                            m.m_state = 3;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        m.m_state = 3;
                    }
                    // The view is refreshed after every state or progress change so each image
                    // shows its status.
                    m_view.m_refreshImages();
                }

                @Override
                public void onFailure(Exception e, Request request) {
                    m.m_state = 3;
                    m_view.m_refreshImages();
                }

                @Override
                public void onLoading(long total, long current, boolean done) {
                    super.onLoading(total, current, done);
                    m.m_total = total;
                    m.m_current = current;
                    m_view.m_refreshImages();
                }
            });
        }
    }

    public void m_publish(String content) {
        // Blocks a second submit while a request is in flight.
        if (m_is_publishing) return;
        if (content.length() == 0) {
            M_Toast.showToast(m_view, "状态内容不能为空", Toast.LENGTH_SHORT);
            return;
        }
        StringBuilder file_ids = new StringBuilder();
        for (M_FileToUpload m : m_file_list) {
            // Any image not in state 2, whether still uploading or failed, stops publishing with
            // the "please wait" toast.
            if (m.m_state != 2) {
                M_Toast.showToast(m_view, "图片上传中，请稍候", Toast.LENGTH_SHORT);
                return;
            }
            if (file_ids.length() > 0) file_ids.append(",");
            // Ids are joined in list order, for example "12,34". With no images the target is an
            // empty string.
            file_ids.append(m.m_id);
        }
        // The flag is cleared in both callbacks, which allows a retry after the request ends.
        m_is_publishing = true;
        m_view.m_showWaitting();
        M_Doc88Api.m_addUserState(content, file_ids.toString(), new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                M_ZLog.log(s);
                m_is_publishing = false;
                m_view.m_hideWaitting();
                try {
                    JSONObject jo = new JSONObject(s);
                    if (jo.has("msg")) {
                        M_Toast.showToast(m_view, jo.getString("msg"), Toast.LENGTH_SHORT);
                    }
                    // The server msg is shown whatever the result, but the view is only told the
                    // status was published when result is 1.
                    if (jo.getInt("result") == 1) {
                        m_view.m_onPublished();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e, Request request) {
                m_is_publishing = false;
                m_view.m_hideWaitting();
                M_Toast.showToast(m_view, R.string.network_error, Toast.LENGTH_SHORT);
            }
        });
    }

    /** 取消还在上传的图片 */
    @Override
    public void m_destory() {
        // Only uploads in state 1 with a stored call are cancelled. Finished and failed entries
        // are left untouched.
        for (M_FileToUpload m : m_file_list) {
            if (m.m_state == 1 && m.m_call != null) m.m_call.cancel();
        }
    }
}
