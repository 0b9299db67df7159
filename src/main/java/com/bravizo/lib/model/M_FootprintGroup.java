/*
 * Groups M_ReadingLog entries, in a list that starts empty rather than null, under one m_date
 * string.
 */
package com.bravizo.lib.model;

import com.bravizo.lib.model.db.M_ReadingLog;

import java.util.ArrayList;
import java.util.List;

public class M_FootprintGroup {

    public String m_date;
    public boolean m_is_child_visable;//最近浏览，是否收缩伸开的状态
    public List<M_ReadingLog> m_docs = new ArrayList<M_ReadingLog>();
}
