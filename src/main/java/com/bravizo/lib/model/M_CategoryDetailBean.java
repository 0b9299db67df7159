package com.bravizo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

/**
 * One row of the second-level category list: item type 1 is a group title (two grid spans), type 2
 * a category in that group. Beans of one group share the tag (the group's index). Passed between
 * screens as an ArrayList extra ("showDetailBeans"), so it is both Serializable and Parcelable.
 */
public class M_CategoryDetailBean implements MultiItemEntity, Serializable, Parcelable {
	private String id;
	private String name;
	private String title;
	private String tag;
	private int itemType;
	private int spanSize;

	public M_CategoryDetailBean() {
	}

	public M_CategoryDetailBean(int itemType, int spanSize) {
		this.itemType = itemType;
		this.spanSize = spanSize;
	}

	protected M_CategoryDetailBean(Parcel in) {
		id = in.readString();
		name = in.readString();
		title = in.readString();
		tag = in.readString();
		itemType = in.readInt();
		spanSize = in.readInt();
	}

	public static final Creator<M_CategoryDetailBean> CREATOR = new Creator<M_CategoryDetailBean>() {
		@Override
		public M_CategoryDetailBean createFromParcel(Parcel in) {
			return new M_CategoryDetailBean(in);
		}

		@Override
		public M_CategoryDetailBean[] newArray(int size) {
			return new M_CategoryDetailBean[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(title);
		dest.writeString(tag);
		dest.writeInt(itemType);
		dest.writeInt(spanSize);
	}

	@Override
	public int getItemType() {
		return itemType;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
