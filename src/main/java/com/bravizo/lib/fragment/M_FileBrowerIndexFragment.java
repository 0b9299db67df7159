/*
 * Lets the user browse folders under the app's SD root, pick files, and hand their paths back to
 * the hosting activity. m_setFileList lists a directory through M_FileManageTools and refills
 * m_doc_files in place, creating or updating the adapter. It then calls m_updatePath to rebuild
 * the breadcrumb bar, whose items call m_setFileList again. Tapping a folder row opens that
 * folder, and tapping a file adds it to or removes it from m_selected_files, which is the list
 * passed to the adapter. The import button puts the selected paths on the activity's own intent
 * and finishes it. The static m_fragment holds the latest instance and is cleared when the view is
 * destroyed.
 */
package com.bravizo.lib.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_FileBrowerAdapter;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.util.M_FileManageTools;
import com.bravizo.lib.util.M_ZLog;
import com.lidroid.xutils.DbUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class M_FileBrowerIndexFragment extends M_BaseFragment{
	public static final int REQUEST_CODE_ASK_PERMISSIONS = 1;
	private LinearLayout m_add_lib_from_local_index_path;//路径
	private HorizontalScrollView m_add_lib_from_local_index_path_scroll;
	private ListView m_add_lib_from_local_index_list;
	private M_FileBrowerAdapter m_adapter;
	private View m_fragment_view;
	private DbUtils m_dbUtils;
	
	/**
	 * Entries of the directory now shown; list positions from the click handler index straight
	 * into it.
	 */
	List<File> m_doc_files = new ArrayList<File>();
	public static M_FileBrowerIndexFragment m_fragment;
	/**
	 * Never cleared by m_setFileList, so picks made in one folder stay selected while browsing
	 * others.
	 */
	List<File> m_selected_files = new ArrayList<File>();

    private int m_type;
    /**
     * Selection cap read by the item click handler; -1 means any number of files may be picked.
     */
    private int m_need_file_num = -1;
	/**
	 * m_updatePath rebuilds this on each call: the SD root first, then one File per breadcrumb
	 * segment.
	 */
	List<File> m_dir_files = new ArrayList<File>();//路径文件列表：由于要追溯到根目录下，所以保存路径文件进行使用
	
	/**
	 * Lazily creates the shared instance; getNewInstance below always replaces it.
	 */
	public static M_FileBrowerIndexFragment getInstance() {
		if (m_fragment == null){
			m_fragment = new M_FileBrowerIndexFragment();
		}
		return m_fragment;
	}
	public static M_FileBrowerIndexFragment getNewInstance(){
		m_fragment = new M_FileBrowerIndexFragment();
		return m_fragment;
	}
    /**
     * Must run before files are tapped for the cap to apply; otherwise the default -1 leaves
     * selection unlimited.
     */
    public void m_setType(int type,int need_file_num){
        this.m_type = type;
        this.m_need_file_num = need_file_num;
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Points the static reference at the instance the system actually created, which may not
		// be the one built by getInstance.
		m_fragment = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		M_ZLog.log("初始化doc88fragment View +++++++++++++——————————————————————————————————————————————————————————————————————");
		// The inflated view is kept and reused on later onCreateView calls, but its child views
		// are looked up again each time.
		if (m_fragment_view == null){
			m_fragment_view = inflater.inflate(R.layout.fragment_add_lib_fro_local_index, null);
		}

		m_add_lib_from_local_index_list = (ListView) m_bindView(getActivity(),m_fragment_view, R.id.add_lib_fro_local_index_list);
		m_add_lib_from_local_index_path = (LinearLayout) m_bindView(getActivity(),m_fragment_view, R.id.add_lib_fro_local_index_path);
		m_add_lib_from_local_index_path_scroll = (HorizontalScrollView) m_bindView(getActivity(),m_fragment_view, R.id.add_lib_fro_local_index_path_scroll);
		m_bindView(getActivity(),m_fragment_view, R.id.add_lib_fro_local_index_root_path).setOnClickListener(this::m_onRootPathClick);//点击根路径按钮返回根录
		m_bindView(getActivity(),m_fragment_view,R.id.add_lib_fro_local_index_import_btn).setOnClickListener(this::m_onImportClick);
		m_dbUtils = M_AppContext.getDbUtils();
		// Runs after the list view is bound, because m_setFileList sets the adapter on it.
		m_setFileList(M_AppContext.getSDDir());
		m_add_lib_from_local_index_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Ignores a position outside the current listing.
				if (m_doc_files != null && position<m_doc_files.size() ){
					File select_file = m_doc_files.get(position);
					if (M_FileManageTools.m_isDir(select_file)){

						m_setFileList(select_file);
						m_updatePath(select_file);
						m_adapter.notifyDataSetChanged();
					}else {
						//如果是文件，就切换其选中状态
						if (m_need_file_num!=-1){
							// A selected file is always removed regardless of the cap; e.g. with a
							// cap of 2 and two files already picked, tapping a third shows the
							// toast and leaves the selection unchanged.
							if (m_selected_files.contains(select_file)){
								m_selected_files.remove(select_file);
							}else {
								if (m_selected_files.size()<m_need_file_num){
									m_selected_files.add(select_file);
								}else {
									m_toast("附件不能超过5个");
								}
							}
						}else {
							if (m_selected_files.contains(select_file)){
								m_selected_files.remove(select_file);
							}else {

									m_selected_files.add(select_file);

							}
						}
						// Redraws rows so the changed selection shows.
						m_adapter.notifyDataSetChanged();
					}
				}
			}
		});
	    return m_fragment_view;
	}

    //更新文件列表
	public void m_setFileList(File m_root){
		
    	// A null directory is only logged; the current listing and breadcrumb stay as they were.
    	if (m_root!=null){
    		M_ZLog.log("m_root:"+m_root);
    		M_ZLog.log("遍历读取文件");
    		// Entries come from m_chooseDir and are then passed through m_filterFiles before being
    		// listed.
    		File [] m_files_array = M_FileManageTools.m_chooseDir(m_root);
    		m_files_array = M_FileManageTools.m_filterFiles(m_files_array);
			if (m_doc_files==null){
				m_doc_files = new ArrayList<File>();
			}else {
				m_doc_files.clear();
			}
    		for (File file:m_files_array){
    			m_doc_files.add(file);
    		}
    		M_ZLog.log("文件个数："+m_doc_files.size());
    		M_ZLog.log("准备设置adapter");
    		// The first call builds the adapter with the shared selection list; later calls only
    		// hand it the refilled file list.
    		if (m_adapter==null){
    			m_adapter = new M_FileBrowerAdapter(getActivity(), m_doc_files,m_selected_files);
    			m_add_lib_from_local_index_list.setAdapter(m_adapter);
    		}else {
    			m_adapter.m_setFiles(m_doc_files);
    		}

    		M_ZLog.log("adapter设置完毕");
    		// The breadcrumb is rebuilt for every listing, including the root.
    		m_updatePath(m_root);
    	}else {
    		M_ZLog.log("m_root为空");
    	}
    	
	}
    //根路径点击
    public void m_onRootPathClick(View v) {
    	m_setFileList(M_AppContext.getSDDir());
    }
    //更新路径
    public void m_updatePath(File m_root) {
    	LayoutInflater inflater = (LayoutInflater) M_AppContext.getAppctx().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	// Both the bar and m_dir_files are rebuilt from scratch, so the SD root is always the
    	// first saved entry.
    	m_add_lib_from_local_index_path.removeAllViews();//清除所有子view
    	m_dir_files.clear();//清除所有保存的文件路径
    	m_dir_files.add(M_AppContext.getSDDir());
    	String  m_file_path = m_root.toString();
    	boolean m_dir_exists = false;
    	// Example: with SD root "/sd" and m_root "/sd/a/b", this leaves "/a/b" and sets the flag;
    	// a path outside the root keeps its full text, so its segments are built from "/".
    	if (m_file_path.contains(M_AppContext.getSDDir().toString())){
    		//当前路径已包含根路径的处理
    		m_file_path = m_file_path.replace(M_AppContext.getSDDir().toString(), "");
    		m_dir_exists = true;
    	}
    	// A leading slash yields an empty first element, which the length check below skips.
    	String file_path_names[] = m_file_path.split("/");
    	if (file_path_names!=null){
    		String m_shown_path = "/";
    		for (String dir_name:file_path_names){
    			if (dir_name.length()>0){
        			m_shown_path+=dir_name+"/";//拼接出一个显示的路径
        			View view =  inflater.inflate(R.layout.dir_path_item,null);//获取view
        			TextView path_name = (TextView) view.findViewById(R.id.dir_path_name);
        			path_name.setText(dir_name);
        			m_add_lib_from_local_index_path.addView(view);
        			// The root prefix is added only once, on the first segment; continuing the
        			// example, "a" maps to "/sd/a/" and "b" to "/sd/a/b/".
        			if (m_dir_exists){
        				m_shown_path = M_AppContext.getSDDir()+m_shown_path;
        				M_ZLog.log("m_filePath="+m_shown_path);
        				m_dir_exists = false;
        			}
        			File m_file = new File(m_shown_path);
        			m_dir_files.add(m_file);
        			m_setDirItemClick(view, m_file);//点击路径转换到指定文件
    			}
    		}
    	}
    	//默认滑到最右边
		m_add_lib_from_local_index_path.getMeasuredWidth();
  		// Posting defers the scroll until after layout, so the width includes the new items and
  		// the bar shows its last segment.
  		m_add_lib_from_local_index_path_scroll.post(() -> m_add_lib_from_local_index_path_scroll.scrollTo(m_add_lib_from_local_index_path.getWidth(), 0));
    }
    
    /**
     * Each breadcrumb item relists its own directory, and m_setFileList then rebuilds the bar,
     * dropping the deeper segments.
     */
    public void m_setDirItemClick(View view,final File m_file){
    	view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                m_setFileList(m_file);
			}
		});
    }

	/**
	 * With nothing selected only a toast is shown; otherwise the paths, in selection order, go
	 * under "file_list" with result code 1.
	 */
	private void m_onImportClick(View v) {
		if (m_selected_files.size() == 0) {
			m_toast("请选择至少一个文件");
		} else {
			ArrayList<String> list = new ArrayList<>();
			for (File file : m_selected_files){
				list.add(file.getPath());
			}
			Intent intent=getActivity().getIntent().putStringArrayListExtra("file_list",list);
			getActivity().setResult(1,intent);
			getActivity().finish();
		}
	}



	@Override
    public void onDestroyView() {
        // Clears the static reference before the superclass tears the view down.
        m_fragment = null;

        super.onDestroyView();
    }
}
