/*
 * Lists files and folders for an import screen, showing each with an icon chosen by extension, its
 * name, and either a child count or a type and size line. A file gets a checkbox reflecting
 * whether it is in the caller's selected list, or an imported marker instead when its absolute
 * path is in the imported list. Folders never get a checkbox, and setM_can_select can turn
 * selection off for all rows and redraw the list.
 */
package com.bravizo.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravizo.lib.R;
import com.bravizo.lib.util.M_FileManageTools;
import com.bravizo.lib.util.M_FormatIconUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class M_FileBrowerAdapter extends BaseAdapter {
	List<File> m_files;
	Context m_ctx;
	/**
	 * The selected list belongs to the caller and is only read here; membership uses File
	 * equality, which compares pathnames.
	 */
	List<File> m_selected_files;
	List<String> m_importedDocs = new ArrayList<String>();
	boolean m_can_select = true;

	public M_FileBrowerAdapter(Context ctx, List<File> files,
			List<File> selected_files) {
		m_ctx = ctx;
		m_files = files;
		m_selected_files = selected_files;
	}

	public void setM_can_select(boolean m_can_select) {
		this.m_can_select = m_can_select;
		notifyDataSetChanged();
	}

	/**
	 * Unlike the other setters this does not call notifyDataSetChanged; a null list is accepted
	 * because getView checks for it.
	 */
	public void setM_importedDocs(List<String> importedDocs) {
		this.m_importedDocs = importedDocs;
	}

	public void m_setFiles(List<File> files) {
		m_files = files;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null file list yields zero rows instead of failing.
		if (m_files != null)
			return m_files.size();
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return m_files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final File file = m_files.get(position);
		ViewHolder holder;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) m_ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.list_file_import_item, null);
			holder = new ViewHolder();
			holder.m_list_doc_local_import_ite_image = (ImageView) view
					.findViewById(R.id.list_doc_import_ite_image);
			holder.m_list_doc_local_import_ite_title = (TextView) view
					.findViewById(R.id.list_doc_import_ite_title);
			holder.m_list_doc_local_import_ite_page = (TextView) view
					.findViewById(R.id.list_doc_import_ite_page);
			holder.m_list_doc_local_import_ite_check_box = (ImageView) view
					.findViewById(R.id.list_doc_import_ite_check_box);
			holder.m_list_doc_local_import_ite_imported = (ImageView) view
					.findViewById(R.id.list_doc_import_ite_imported);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		String type = "";
		if (!file.isDirectory()) {
			// The type is the text after the last dot, so report.final.pdf gives pdf; a name with
			// no dot gets the unknown label, and folders get the folder label.
			int i = file.getName().lastIndexOf(".");
			if (i != -1)
				type = file.getName().substring(i + 1);
			else
				type = "未知";
		} else {
			type = "文件夹";
		}
		// If the icon helper returns -1, the type becomes the unknown label, so the size line
		// never shows a type the helper rejected.
		if (M_FormatIconUtil.m_setFormatIconSquareM(m_ctx,
				holder.m_list_doc_local_import_ite_image, type) == -1)
			type = "未知";
		holder.m_list_doc_local_import_ite_title.setText(file.getName());
		if (file.isDirectory()) {
			// listFiles returns null when the folder cannot be listed, so that case shows zero
			// files; when it is non-null it is called a second time for the count.
			if (file.listFiles() != null)
				holder.m_list_doc_local_import_ite_page.setText(file
						.listFiles().length + "个文件");
			else
				holder.m_list_doc_local_import_ite_page.setText("0个文件");
		} else
			holder.m_list_doc_local_import_ite_page.setText("类型:" + type
					+ "  大小:" + M_FileManageTools.m_countNumOrFileSize(file));

		if (!file.isDirectory() && m_can_select) {
			holder.m_list_doc_local_import_ite_check_box
					.setVisibility(View.VISIBLE);
			if (m_selected_files.contains(file)) {
				holder.m_list_doc_local_import_ite_check_box
						.setImageResource(R.mipmap.icon_check_box_checked);
			} else {
				holder.m_list_doc_local_import_ite_check_box
						.setImageResource(R.mipmap.icon_check_box);
			}
			// An imported file shows the marker in place of the checkbox, so it does not look
			// selectable even if it is in the selected list.
			if (m_importedDocs != null
					&& m_importedDocs.contains(file.getAbsolutePath())) {
				holder.m_list_doc_local_import_ite_imported
						.setVisibility(View.VISIBLE);
				holder.m_list_doc_local_import_ite_check_box
						.setVisibility(View.GONE);
			} else {
				holder.m_list_doc_local_import_ite_imported
						.setVisibility(View.GONE);
				holder.m_list_doc_local_import_ite_check_box
						.setVisibility(View.VISIBLE);
			}
		} else {
			holder.m_list_doc_local_import_ite_check_box
					.setVisibility(View.GONE);
			holder.m_list_doc_local_import_ite_imported.setVisibility(View.GONE);
		}
		return view;
	}

	class ViewHolder {
		ImageView m_list_doc_local_import_ite_image,m_list_doc_local_import_ite_check_box,m_list_doc_local_import_ite_imported;
				TextView m_list_doc_local_import_ite_title,
				m_list_doc_local_import_ite_page;
	}
}
