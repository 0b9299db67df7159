/*
 * Represents one node of a user's library tree, either a document or a directory, persisted in
 * t_lib and shown through an expandable multi-type adapter. It defines its own id primary key
 * because it extends the adapter's expandable item class rather than the base entity. Persisted
 * columns hold the name, identifiers, parent link, sort values, file path and upload state.
 * Transient fields attach child nodes, the matching library document, images and a download state;
 * these exist only in memory.
 */
package com.bravizo.lib.model.db;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

@Table(name="t_lib")
public class M_Lib extends AbstractExpandableItem<M_Lib> implements Serializable, MultiItemEntity {

	@Column(column="id")
	@Id
	private int m_id;
	@Column(column="username")
	private String m_username;
	@Column(column="online_id")
	private String m_online_id;

	@Column(column="public_id")
	private String m_public_id;
	public String getM_online_id() {
		return m_online_id;
	}

	public void setM_online_id(String m_online_id) {
		this.m_online_id = m_online_id;
	}

	public String getM_public_id() {
		return m_public_id;
	}

	public void setM_public_id(String m_public_id) {
		this.m_public_id = m_public_id;
	}

	@Column(column="p_id")
	private String m_p_id;

	public String getM_p_id() {
			return m_p_id;
	}

	public void setM_p_id(String m_p_id) {
		this.m_p_id = m_p_id;
	}

	@Column(column="member_id")
	private String m_member_id;
	public String getM_member_id() {
		return m_member_id;
	}

	public void setM_member_id(String m_member_id) {
		this.m_member_id = m_member_id;
	}

	@Column(column="parent_id")
	private String m_parent_id;
	public String getM_parent_id() {
		return m_parent_id;
	}

	public void setM_parent_id(String parent_id) {
		this.m_parent_id = parent_id;
	}
	/**
	 * Values shared by the type column and by getItemType and getLevel, though those two methods
	 * derive their answer from parent_id, not from m_type.
	 */
	public static final int TYPE_DOC=0;
	public static final int TYPE_DIR=1;
	@Column(column="type")
	private int m_type;
	public int getM_type() {
		return m_type;
	}

	public void setM_type(int type) {
		this.m_type = type;
	}
	@Column(column="sort")
	private int m_s;

	/**
	 * Double-valued sort key in column sort_d, exposed by getM_sort; the int field above maps the
	 * separate sort column.
	 */
	@Column(column="sort_d")
	private double m_sort;

	@Column(column="file_path")
	private String m_file_path;

	@Column(column="upload_state")
	private int m_upload_state;

	public double getM_sort() {
		return m_sort;
	}

	public void setM_sort(double sort) {
		this.m_sort = sort;
	}
	@Column(column="name")
	private String m_name;
	public String getM_name() {
		return m_name;
	}

	public void setM_name(String name) {
		this.m_name = name;
	}
	@Column(column="create_date")
	private Date m_create_date;


	@Transient
    private List<M_Lib> m_docs;
	/**
	 * Transient and starts at -1, so a node loaded from the table reports -1 until a download
	 * state is assigned.
	 */
	@Transient
	private int m_download_state=-1;

	public int getId() {
		return m_id;
	}

	public void setId(int m_id) {
		this.m_id = m_id;
	}

	public Date getM_create_date() {
		return m_create_date;
	}

	public void setM_create_date(Date m_create_date) {
		this.m_create_date = m_create_date;
	}

	public List<M_Lib> getM_docs() {
		return m_docs;
	}

	public void setM_docs(List<M_Lib> m_docs) {
		this.m_docs = m_docs;
	}

	public M_DocLib getM_doc() {
		return m_doc;
	}

	public void setM_doc(M_DocLib m_doc) {
		this.m_doc = m_doc;
	}
	@Transient
	private M_DocLib m_doc;

    public String getM_username() {
        return m_username;
    }

    public void setM_username(String m_username) {
        this.m_username = m_username;
    }

    public String getM_file_path() {
        return m_file_path;
    }

    public void setM_file_path(String m_file_path) {
        this.m_file_path = m_file_path;
    }

	public int getM_download_state() {
		return m_download_state;
	}

	public void setM_download_state(int m_download_state) {
		this.m_download_state = m_download_state;
	}

    public int getM_upload_state() {
        return m_upload_state;
    }

    public void setM_upload_state(int m_upload_state) {
        this.m_upload_state = m_upload_state;
    }

	public List<M_LibImage> getM_images() {
		return m_images;
	}

	public void setM_images(List<M_LibImage> m_images) {
		this.m_images = m_images;
	}

	@Transient
	private List<M_LibImage> m_images;
	@Override
	public int getItemType() {
		// A parent_id that is non-null and not "0" yields TYPE_DIR (1); null or "0" yields
		// TYPE_DOC (0). For example, "0" gives 0 and "15" gives 1.
		if (this.m_parent_id!=null&&!this.m_parent_id.equals("0")) {
			return M_Lib.TYPE_DIR;
		}
		return M_Lib.TYPE_DOC;
	}
	@Override
	public int getLevel() {
		// Same rule as getItemType, reported as the level to the expandable adapter: 0 for
		// top-level nodes whose parent_id is null or "0", and 1 otherwise.
		if (this.m_parent_id!=null&&!this.m_parent_id.equals("0")) {
			return M_Lib.TYPE_DIR;
		}
		return M_Lib.TYPE_DOC;
	}
}
