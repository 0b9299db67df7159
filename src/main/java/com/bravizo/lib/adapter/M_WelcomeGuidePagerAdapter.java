/*
 * Supplies the four pages of a welcome guide pager, each a M_WelcomeGuidePageFragment told its own
 * page index. Pages are made on first request and kept in fields, so a later request for the same
 * position returns the same instance.
 */
package com.bravizo.lib.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bravizo.lib.fragment.M_WelcomeGuidePageFragment;

public class M_WelcomeGuidePagerAdapter extends FragmentPagerAdapter {

    /**
     * Passed only to the fourth page, and only once, when that page is first created.
     */
    boolean m_back_to_main;

    M_WelcomeGuidePageFragment m_w_1;
    M_WelcomeGuidePageFragment m_w_2;
    M_WelcomeGuidePageFragment m_w_3;
    M_WelcomeGuidePageFragment m_w_4;

    public M_WelcomeGuidePagerAdapter(FragmentManager aFM, boolean aBackToMain) {
        super(aFM);
        m_back_to_main = aBackToMain;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                if (m_w_1 == null) {
                    m_w_1 = new M_WelcomeGuidePageFragment();
                    m_w_1.setM_page_num(0);
                }
                return m_w_1;
            case 1:
                if (m_w_2 == null) {
                    m_w_2 = new M_WelcomeGuidePageFragment();
                    m_w_2.setM_page_num(1);
                }
                return m_w_2;
            case 2:
                if (m_w_3 == null) {
                    m_w_3 = new M_WelcomeGuidePageFragment();
                    m_w_3.setM_page_num(2);
                }
                return m_w_3;
            case 3:
                if (m_w_4 == null) {
                    m_w_4 = new M_WelcomeGuidePageFragment();
                    m_w_4.setM_page_num(3);
                    // Only the last page receives the back-to-main flag.
                    m_w_4.setM_back_to_main(m_back_to_main);
                }
                return m_w_4;
        }
        // Any position outside 0 to 3 falls back to the first page, creating it if needed.
        if (m_w_1 == null) {
            m_w_1 = new M_WelcomeGuidePageFragment();
            m_w_1.setM_page_num(0);
        }
        return m_w_1;
    }

    @Override
    public int getCount() {
        // Fixed at four, matching cases 0 to 3 above.
        return 4;
    }

}
