package com.bravizo.lib.model;

/**
 * One postil tool in the reader's paint panel: type ("highlight", "shapePencil", "strikeout",
 * "underline", "squiggly"), child type for the shape tools, colour "#RRGGBB", opacity o (0..100),
 * stroke width sw, and whether the tool (select) or its child (childIsSelect) is chosen.
 */
public class PaintSettingsBean {
	private String type;
	private String childType;
	private String color;
	private int o;
	private int sw;
	private boolean select;
	private boolean childIsSelect;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getChildType() {
		return childType;
	}

	public void setChildType(String childType) {
		this.childType = childType;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public int getO() {
		return o;
	}

	public void setO(int o) {
		this.o = o;
	}

	public int getSw() {
		return sw;
	}

	public void setSw(int sw) {
		this.sw = sw;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public boolean isChildIsSelect() {
		return childIsSelect;
	}

	public void setChildIsSelect(boolean childIsSelect) {
		this.childIsSelect = childIsSelect;
	}
}
