/*
 * Public-field holder for a bill entry: ids, action, target id, time and int score, type and
 * change values, with no behavior.
 */
package com.bravizo.lib.model;

public class M_Bill {
    public String m_id;
    public String m_member_id;
    public String m_action;
    public String m_targetid;
    public int m_score;
    public String m_time;
    public int m_type;
    public int m_changescore;
}
