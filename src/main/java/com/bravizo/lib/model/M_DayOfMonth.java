/*
 * Holds one day's text, number, check-in flag and score; toString prints all of these except
 * m_day.
 */
package com.bravizo.lib.model;

public class M_DayOfMonth {
    public String m_day_text;
    public int m_day;
    public int m_isCheckIn;
    public int m_score;

    @Override
    public String toString() {
        return "M_DayOfMonth [m_day_text=" + m_day_text + ", m_isCheckIn="
                + m_isCheckIn + ", m_score=" + m_score + "]";
    }


}
