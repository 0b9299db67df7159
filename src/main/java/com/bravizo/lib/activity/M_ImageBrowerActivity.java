/*
 * Lets the user pick images from device storage and returns the chosen paths to the caller. Once
 * read-storage permission is held, m_getImages queries the media store on a background thread for
 * JPEG and PNG entries, newest first. From those rows it builds one folder per parent directory
 * plus a leading recent folder, then posts M_SEARCH_OVER to m_handler. The handler, on the main
 * thread, fills the image grid and the folder list from m_folders at m_folder_index. The grid
 * adapter shares m_select_image, which m_onConfirmClick turns into the file_list result extra.
 */
package com.bravizo.lib.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_ImageBrowerAdapter;
import com.bravizo.lib.adapter.M_ImageBrowerDirAdapter;
import com.bravizo.lib.model.M_ImageFolder;
import com.bravizo.lib.util.M_ZLog;
import com.lidroid.xutils.ViewUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class M_ImageBrowerActivity extends M_BaseActivity{
	private GridView m_image_brower_grid;
	M_ImageBrowerAdapter m_adapter;
	ProgressDialog m_ProgressDialog;
	List<M_ImageFolder> m_folders = new ArrayList<>();
	private TextView m_image_brower_dir_name;
	private LinearLayout m_image_brower_folder_area;
	private ListView m_image_brower_folder_list;
	M_ImageBrowerDirAdapter m_dir_adapter;
	/**
	 * Index into m_folders of the folder shown in the grid; 0 is the recent folder that
	 * m_getImages inserts at the front.
	 */
	int m_folder_index = 0;
	/**
	 * Sum of the filtered file counts of the directory folders; the recent folder is not added,
	 * and the value is only logged.
	 */
	private int m_total = 0;
	/**
	 * Files the user has checked; the same list object is handed to M_ImageBrowerAdapter, so
	 * m_onConfirmClick reads whatever the adapter put in it.
	 */
	List<File> m_select_image = new ArrayList<>();
	/**
	 * Limit passed to the grid adapter, read from the need_file_num extra with a default of 5.
	 */
	private int m_need_file_num = -1;
	private final static int M_SEARCH_OVER = 2;
	/**
	 * Created on the activity's thread, so the background search's message is handled there, where
	 * views may be touched.
	 */
	Handler m_handler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == M_SEARCH_OVER) {
				m_setImage();
				m_setDir();
				if(m_ProgressDialog != null) {
					m_ProgressDialog.dismiss();
				}
				M_ZLog.log("folders size " + m_folders.size());
				M_ZLog.log("total m_value " + m_total);
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_brower);
		m_image_brower_grid = (GridView) findViewById(R.id.image_brower_grid);
		m_image_brower_dir_name = (TextView) findViewById(R.id.image_brower_dir_name);
		m_image_brower_folder_area = (LinearLayout) findViewById(R.id.image_brower_folder_area);
		m_image_brower_folder_list = (ListView) findViewById(R.id.image_brower_folder_list);
		findViewById(R.id.image_brower_dir_name_btn).setOnClickListener(this::m_onDirBtnClick);
		findViewById(R.id.back).setOnClickListener(this::m_goBack);
		findViewById(R.id.image_brower_folder_finish).setOnClickListener(this::m_onConfirmClick);
		m_need_file_num = getIntent().getIntExtra("need_file_num", 5);
		m_image_brower_folder_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// Clicking the current folder or a position past the list does not reload; in
				// every case the folder panel is hidden afterwards.
				if(position == m_folder_index || position >= m_folders.size()) {
					
				}else {
					m_folder_index = position;
					m_setImage();
					m_dir_adapter.setM_image_folders(m_folders, m_folder_index);
				}
				m_image_brower_folder_area.setVisibility(View.GONE);
			}
		});
		ViewUtils.inject(this);
		//检测权限
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// 请求权限
			int m_code = 2;
			// Request code 2 must match the case in onRequestPermissionsResult, which starts the
			// search once access is granted.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, m_code);
			ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS);
		}else{
			m_getImages();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 2:
				// Walks permissions and grantResults in step; only the storage permission is acted
				// on, loading images on grant or showing a toast on denial.
				for (int i = 0; i < permissions.length; i++) {
					switch (permissions[i]) {
						case Manifest.permission.READ_EXTERNAL_STORAGE:
							if(grantResults[i]== PackageManager.PERMISSION_GRANTED){
								m_getImages();
							}else{
								m_toast(getResources().getString(R.string.no_read_storage_permission), Toast.LENGTH_SHORT);
							}
							break;
					}
				}
				break;
			default:
				// Any other request code is left to the superclass.
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	/**
	 * Builds the folder list adapter on the first call and refreshes it afterwards; does nothing
	 * while m_folders is empty.
	 */
	private void m_setDir() {
		if(m_folders.size() > 0) {
			if(m_dir_adapter == null) {
				m_dir_adapter = new M_ImageBrowerDirAdapter(this, m_folders, m_folder_index);
				m_image_brower_folder_list.setAdapter(m_dir_adapter);
			}else {
				m_dir_adapter.setM_image_folders(m_folders,m_folder_index);
				m_dir_adapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * Shows the images of the folder at m_folder_index: the first call creates the grid adapter
	 * with the shared selection list and limit, later calls swap in the new folder's files. The
	 * title shows that folder's name.
	 */
	private void m_setImage() {
		if(m_folders.size() > 0) {
			if(m_adapter == null) {
				m_adapter = new M_ImageBrowerAdapter(this, m_folders.get(m_folder_index).m_images, m_select_image, m_need_file_num);
				m_image_brower_grid.setAdapter(m_adapter);
			}else {
				m_adapter.setM_image_paths(m_folders.get(m_folder_index).m_images);
				m_adapter.notifyDataSetChanged();
			}
			m_image_brower_dir_name.setText(m_folders.get(m_folder_index).m_name);
		}
	}
	private void m_onDirBtnClick(View v) {
		if(m_image_brower_folder_area.getVisibility() == View.VISIBLE) {
			m_image_brower_folder_area.setVisibility(View.GONE);
		}else {
			m_image_brower_folder_area.setVisibility(View.VISIBLE);
		}
	}
	public void m_goBack(View v){
		finish();
	}
	
	private void m_getImages() {
		// Without mounted external storage the search is skipped and no progress dialog is shown.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			m_toast("暂无外部存储");
			return;
		}
		//显示进度条
		m_ProgressDialog = ProgressDialog.show(this, null, "正在加载...");
		new Thread(new Runnable() {
			@Override
			public void run() 
			{
				// Runs off the main thread; results go into m_folders and m_total, and only the
				// handler message hands them to the UI.
				m_total = 0;
				M_ImageFolder m_image_folder_recent = new M_ImageFolder();
				m_image_folder_recent.m_name = "最近";
				ArrayList<File> m_recent = new ArrayList<>();
				String m_recent_path = null;
				int i = 0;
				HashSet<String> folderPaths = new HashSet<String>();
				//图片路径
				Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				//只查询jpeg和png的图片
				ContentResolver cr = M_ImageBrowerActivity.this.getContentResolver();
				// Only image/jpeg and image/png rows are returned, ordered by _ID descending, so
				// the newest entries come first.
				Cursor cursor = cr.query(imageUri, null, MediaStore.Images.Media.MIME_TYPE + "=? or "
					        + MediaStore.Images.Media.MIME_TYPE + "=?", new String[] {
						            "image/jpeg", "image/png" }, MediaStore.Images.Media._ID+" DESC");
				Log.e("TAG",cursor.getCount()+"");
				while (cursor.moveToNext()) {
					String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					Log.e("TAG", path);
					if(m_recent_path == null) {
						m_recent_path = path;
					}
					// The first 100 rows, which are the 100 newest images, go into the recent
					// folder; with 250 rows, rows 1 to 100 are kept.
					if(i < 100) {
						i++;
						m_recent.add(new File(path));
					}
					//所有的照片属于一个文件夹，找到图片文件夹的路径
					File parentFile = new File(path).getParentFile();
					if(parentFile == null) {
						continue;
					}
					String parentPath = parentFile.getAbsolutePath();

					M_ImageFolder m_imageFolder = null;
					// Each parent directory becomes a folder once; later images in it are skipped
					// because listFiles below already gathers the whole directory.
					if(folderPaths.contains(parentPath)) {
						continue;
					}else {
						folderPaths.add(parentPath);
						m_imageFolder = new M_ImageFolder();
						m_imageFolder.m_path = parentPath;
						m_imageFolder.m_name = parentFile.getName();
					}
					//给图片文件夹添加图片，并返回对应文件夹下的图片数量
					m_imageFolder.m_images = parentFile.listFiles(new FilenameFilter() {

						@Override
						public boolean accept(File dir, String filename) {
							//判断图片的后缀
							if (filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg"))
								return true;
							return false;
						}
					});
					//计数所有文件夹的图片
					if(m_imageFolder.m_images != null)
						m_total += m_imageFolder.m_images.length;

					m_folders.add(m_imageFolder);
				}
				cursor.close();
				//分离最近的文件夹图片
				m_image_folder_recent.m_images = m_recent.toArray(new File[m_recent.size()]);
				// Inserted at index 0 after the loop, so it precedes every directory folder and
				// matches the default m_folder_index of 0.
				m_folders.add(0,m_image_folder_recent);
				// Hands control back to the main thread, where m_handler builds both adapters and
				// dismisses the progress dialog.
				m_handler.sendEmptyMessage(M_SEARCH_OVER);
			}
		}).start();
	}
	public void m_onConfirmClick(View v) {
		M_ZLog.log("onclick");
		M_ZLog.log("即将上传以下文件");
		ArrayList<String> m_file_lists = new ArrayList<>();
		for(File file : m_select_image) {
			m_file_lists.add(file.getPath());
		}
		// Result code 1 with the file_list extra added to the launching intent; paths keep the
		// order of m_select_image.
		setResult(1, getIntent().putStringArrayListExtra("file_list", m_file_lists));
		finish();
	}
}
