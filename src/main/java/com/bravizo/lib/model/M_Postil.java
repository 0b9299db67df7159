/*
 * Holds one annotation record for a page of a document, stored in t_postil through xUtils DbUtils
 * annotations. Its individual marks are kept in the nested M_PostilDetail, stored in
 * t_postil_detail. The header row keeps p_code, page, version and the whole annotation set as one
 * JSON string. The detail list is transient, so it is never written with the header and has to be
 * filled by the caller after loading. Detail rows repeat p_code and page as plain columns instead
 * of referencing the header object.
 */
package com.bravizo.lib.model;

import android.graphics.RectF;

import com.bravizo.lib.model.db.M_EntityBase;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.util.ArrayList;
import java.util.List;

@Table(name = "t_postil")
public class M_Postil extends M_EntityBase {
	@Column(column = "p_code")
	private String m_p_code;
	@Column(column = "page")
	private String m_page;
	@Column(column = "version")
	private String m_version;
	@Column(column = "whole_json")
	private String m_wholeJson;
	
	public String getM_wholeJson() {
		return m_wholeJson;
	}

	public void setM_wholeJson(String m_wholeJson) {
		this.m_wholeJson = m_wholeJson;
	}

	public String getM_page() {
		return m_page;
	}

	public void setM_page(String m_page) {
		this.m_page = m_page;
	}

	public String getM_version() {
		return m_version;
	}

	public void setM_version(String m_version) {
		this.m_version = m_version;
	}
	
	/**
	 * Excluded from persistence: saving an M_Postil does not save these details, and loading one
	 * leaves this null until it is set.
	 */
	@Transient
	private List<M_PostilDetail> m_postilDetails;

	public List<M_PostilDetail> getM_postilDetails() {
		return m_postilDetails;
	}

	public void setM_postilDetails(List<M_PostilDetail> m_postilDetails) {
		this.m_postilDetails = m_postilDetails;
	}
	
	/**
	 * Accessors for m_p_code are named getPcode and setPcode, unlike the getM_ pattern of the
	 * other fields.
	 */
	public String getPcode() {
		return m_p_code;
	}

	public void setPcode(String m_p_code) {
		this.m_p_code = m_p_code;
	}

	@Table(name = "t_postil_detail")
	public static class M_PostilDetail extends M_EntityBase {
		@Column(column = "color")
		private String m_color;
		@Column(column = "db_id")
		private String m_db_id;
		@Column(column = "opacity")
		private String m_opacity;
		@Column(column = "type")
		private String m_type;
		@Column(column = "rect")
		private String m_rect;
		@Column(column="page")
		private String m_page;
		@Column(column = "p_code")
		private String m_p_code;
		
		public String getM_color() {
			return m_color;
		}

		public void setM_color(String m_color) {
			this.m_color = m_color;
		}

		public String getM_db_id() {
			return m_db_id;
		}

		public void setM_db_id(String m_db_id) {
			this.m_db_id = m_db_id;
		}

		public String getM_opacity() {
			return m_opacity;
		}

		public void setM_opacity(String m_opacity) {
			this.m_opacity = m_opacity;
		}

		public String getM_type() {
			return m_type;
		}

		public void setM_type(String m_type) {
			this.m_type = m_type;
		}

		public String getM_rect() {
			return m_rect;
		}

		public void setM_rect(String m_rect) {
			this.m_rect = m_rect;
		}
		
		public ArrayList<RectF> getM_areas() {
			return m_areas;
		}

		public void setM_areas(ArrayList<RectF> m_areas) {
			this.m_areas = m_areas;
		}

		/**
		 * Kept only in memory next to the stored rect string; nothing in this class converts
		 * between the two, so either may be out of date.
		 */
		@Transient
		private ArrayList<RectF> m_areas;

		public String getM_page() {
			return m_page;
		}

		public void setM_page(String m_page) {
			this.m_page = m_page;
		}
		
		public String getPcode() {
			return m_p_code;
		}

		public void setPcode(String m_p_code) {
			this.m_p_code = m_p_code;
		}
	}
}
