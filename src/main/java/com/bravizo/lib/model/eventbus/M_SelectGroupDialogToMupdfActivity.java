/*
 * Event with two public id strings, assigned directly by its creator.
 */
package com.bravizo.lib.model.eventbus;

public class M_SelectGroupDialogToMupdfActivity {
	public String m_group_id;// 选择的文件夹main类别的id
	public String m_public_id;// 选择的文件夹pubilc类别的id
}
