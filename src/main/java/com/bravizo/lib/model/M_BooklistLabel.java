/*
 * Public-field holder for a label tied to a book: ids, title and link id.
 */
package com.bravizo.lib.model;

public class M_BooklistLabel {

    public String m_book_id;
    public String m_label_id;
    public String m_title;
    public String m_link_id;
}
