/*
 * Shows a dialog listing folders for the user to pick, or a leading "new" entry that stands for
 * making a new one. Each show() starts a load: default users read the list on a background
 * AsyncTask, and other users fetch it from the server page by page until a page comes back empty.
 * m_setGroupsView then puts the "new" entry at index 0 and binds or refreshes the adapter, which
 * shares m_groups with the item-click handler. Builder.create() must run first because it sets
 * context and m_contentView, which both load paths need. A click posts an EventBus event and
 * dismisses the dialog.
 */
package com.bravizo.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_GroupViewListAdapter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.diyview.M_MyFixedListView;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.model.eventbus.M_SelectGroupDialogToMupdfA_NewGroup;
import com.bravizo.lib.model.eventbus.M_SelectGroupDialogToMupdfActivity;
import com.bravizo.lib.parser.M_LibParser;
import com.bravizo.lib.util.M_LibLoadHelper;
import com.bravizo.lib.util.ok.M_RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 弹窗形式选择文档库或文件夹
 */
public class M_SelectGroupDialog extends Dialog {
    /**
     * Set only by Builder.create(); the adapter is built with it on the first m_setGroupsView
     * call.
     */
    public Context context;
    /**
     * The inflated layout; m_setGroupsView looks up the list view in it, so it must be set before
     * the first load finishes.
     */
    public View m_contentView;
    /**
     * Shared by reference with the adapter and the item-click handler, so a list-view position is
     * an index into this list; index 0 is the "new" entry once m_setGroupsView has run.
     */
    public List<M_Lib> m_groups = new ArrayList<>();
    M_GroupViewListAdapter m_adapter;
    /**
     * Stops a second load from starting while one is running. Every completion path clears it, and
     * on the remote path it is cleared before each next-page request so that request passes this
     * check.
     */
    boolean m_isGetting = false;
    int m_page = 1;

    public M_SelectGroupDialog(Context context) {
        super(context);
    }

    public M_SelectGroupDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Loading runs after the dialog is visible and again on every show(), so the list is rebuilt
     * each time it opens.
     */
    @Override
    public void show() {
        super.show();
        m_getGrouplist();
    }

    /**
     * Next page to ask the server for; 1 means the next result replaces the list instead of
     * appending.
     */
    private int m_curpage = 1;

    private void m_getGrouplist() {
        if (m_isGetting) {
            return;
        }
        m_isGetting = true;
        // Default users read folders through the local helper; everyone else gets them from the
        // server.
        if (M_AppContext.isDefaultUser()) {
            new AsyncTask<Void, Void, String>() {
                List<M_Lib> m_loaded;

                @Override
                protected String doInBackground(Void... voids) {
                    new M_LibLoadHelper();
                    // The folders are read off the UI thread into m_loaded. m_groups and the list
                    // view are updated only in onPostExecute, which runs on the UI thread.
                    m_loaded = M_LibLoadHelper.m_listFolderBySort();
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    // A null result leaves m_groups empty, so the "new" entry can still be
                    // inserted and the adapter keeps its list.
                    m_groups.clear();
                    if (m_loaded != null) {
                        m_groups.addAll(m_loaded);
                    }
                    m_setGroupsView();
                    m_isGetting = false;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // The page number is sent as its decimal string, e.g. page 2 as "2".
            M_Doc88Api.m_folder_folderListOverall(m_curpage + "", new M_RequestCallBack<String>() {
                @Override
                public void onSuccess(String s) {
                    try {
                        JSONArray j_arr = new JSONArray(s);
                        List<M_Lib> temp = M_LibParser.m_getRootLibs(j_arr);
                        // Page 1 replaces any earlier contents and later pages append. If pages 1
                        // and 2 return items and page 3 is empty, the list holds pages 1 and 2,
                        // and m_curpage goes back to 1 so the next show() reloads from page 1.
                        if (m_curpage == 1) {
                            m_groups.clear();
                            m_groups.addAll(temp);
                        } else {
                            m_groups.addAll(temp);
                        }
                        if (m_adapter != null) {
                            m_adapter.notifyDataSetChanged();
                        }
                        // The page count goes up and the flag is cleared before the recursive
                        // call, because with the flag still set m_getGrouplist would return at
                        // once and the chain would stop.
                        m_curpage++;
                        m_isGetting = false;
                        // 逐页加载，直到返回空页后再刷新列表
                        if (temp.size() == 0) {
                            m_curpage = 1;
                            m_setGroupsView();
                        } else {
                            // Starts the request for the next page. The recursion unwinds through
                            // async callbacks, one request per page, until an empty page ends it.
                            m_getGrouplist();
                        }
                    } catch (JSONException e) {
                        // A parse error ends the chain without calling m_setGroupsView, and
                        // m_curpage keeps the failing page's number, so the next show() asks for
                        // that page again and appends to the list.
                        e.printStackTrace();
                        m_isGetting = false;
                    }
                }

                @Override
                public void onFailure(Exception e, Request request) {
                    // A network failure only clears the flag; m_curpage is unchanged, so the next
                    // show() resumes at the same page.
                    m_isGetting = false;
                }
            });
        }
    }

    /**
     * Each call inserts one more placeholder at index 0, so it relies on the list having been
     * cleared or refilled since the last call. The first call creates the adapter and binds it;
     * later calls only notify it.
     */
    public void m_setGroupsView() {
        // 首项为“新建”入口
        M_Lib m_lib = new M_Lib();
        // The item-click handler treats position 0 as this entry and posts the new-group event
        // instead of reading ids from it.
        m_lib.setM_type(2);
        m_groups.add(0, m_lib);
        if (m_adapter == null) {
            m_adapter = new M_GroupViewListAdapter(context, m_groups);
            M_MyFixedListView lv = (M_MyFixedListView) m_contentView.findViewById(R.id.dialog_select_booklist_list);
            lv.setAdapter(m_adapter);
        } else {
            m_adapter.notifyDataSetChanged();
        }
    }

    public static class Builder {
        private Context context;
        private String title;
        /**
         * Starts non-null, so the cancel button is shown with this text unless setNegativeButton
         * passes null, which hides it.
         */
        private String negativeButtonText = "取消";
        private View m_contentView;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        private AdapterView.OnItemClickListener onItemClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        // 设置dialog标题，参数为int类型的资源id
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        //设置点击dialog取消按钮的监听
        public Builder setNegativeButtonClickListener(DialogInterface.OnClickListener listener) {
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setOnItemClickListener(AdapterView.OnItemClickListener listener) {
            this.onItemClickListener = listener;
            return this;
        }

        //设置取消按钮文字（int类型的资源id）以及取消按钮的点击监听器
        public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public M_SelectGroupDialog create() {
            // Builds and wires everything before returning; the list itself is filled only when
            // show() is called later.
            final LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 将自定义dialog_select_group布局加载到dialog中
            final M_SelectGroupDialog dialog = new M_SelectGroupDialog(context, R.style.my_dialog);
            // These two fields must be set here because the load paths reached from show() read
            // them.
            dialog.context = context;
            m_contentView = inflater.inflate(R.layout.dialog_select_group, null);
            dialog.m_contentView = m_contentView;
            dialog.setContentView(m_contentView);
            // With text set but no listener, the button shows the text yet has no click handler,
            // so pressing it leaves the dialog open.
            if (this.negativeButtonText != null) {
                ((TextView) m_contentView.findViewById(R.id.negativeButton))
                        .setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    m_contentView.findViewById(R.id.negativeButton)
                            .setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The caller's listener runs first and the dialog is
                                            // dismissed afterwards.
                                            negativeButtonClickListener.onClick(dialog,
                                                    DialogInterface.BUTTON_NEGATIVE);
                                            dialog.dismiss();
                                        }
                                    });
                }
            } else {
                m_contentView.findViewById(R.id.negativeButton).setVisibility(View.GONE);
            }
            if (this.title != null) {
                ((TextView) m_contentView.findViewById(R.id.dialog_select_booklist_title))
                        .setText(title);
            }

            // The supplied listener only decides whether clicks are wired; its own onItemClick is
            // not called, and each click is turned into an EventBus post.
            if (this.onItemClickListener != null) {
                M_MyFixedListView lv = (M_MyFixedListView) m_contentView.findViewById(R.id.dialog_select_booklist_list);
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                              @Override
                                              public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                                                  if (pos == 0) {
                                                      // Sends the whole current list, including the
                                                      // placeholder at index 0.
                                                      EventBus.getDefault().post(new M_SelectGroupDialogToMupdfA_NewGroup(dialog.m_groups));
                                                  } else {
                                                      M_SelectGroupDialogToMupdfActivity eventbus = new M_SelectGroupDialogToMupdfActivity();
                                                      // pos indexes m_groups directly, e.g. pos 3 is the
                                                      // third folder after the "new" entry.
                                                      eventbus.m_group_id = dialog.m_groups.get(pos).getM_online_id();
                                                      eventbus.m_public_id = dialog.m_groups.get(pos).getM_public_id();
                                                      EventBus.getDefault().post(eventbus);
                                                  }
                                                  dialog.dismiss();
                                              }
                                          });
            }
            dialog.setContentView(m_contentView);
            return dialog;
        }
    }
}
