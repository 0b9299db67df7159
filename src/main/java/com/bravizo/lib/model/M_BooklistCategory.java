/*
 * Holds a category's id and name, a list of M_Booklist that starts empty rather than null, and a
 * page number that starts at 1.
 */
package com.bravizo.lib.model;

import com.bravizo.lib.model.db.M_Booklist;

import java.util.ArrayList;
import java.util.List;

public class M_BooklistCategory {
    public String m_category_id;
    public String m_category_name;
    public List<M_Booklist> m_booklists = new ArrayList<M_Booklist>();
    public int m_curpage = 1;//当前页码
}
