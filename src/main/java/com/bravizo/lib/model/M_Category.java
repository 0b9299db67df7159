/*
 * Tree node for categories: id, name and a list of child categories, null until set.
 */
package com.bravizo.lib.model;

import java.util.List;

public class M_Category {
    public String m_id;
    public String m_name;
    public List<M_Category> m_categories;
}
