/*
 * Supplies the two tabs of the score screen, earnings at position 0 and payments at position 1,
 * using each fragment's singleton instance; any other position falls back to the earnings fragment
 * and title.
 */
package com.bravizo.lib.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bravizo.lib.fragment.M_PersonalScoreEarningsFragment;
import com.bravizo.lib.fragment.M_PersonalScorePaymentFragment;

public class M_PersonalScorePagerAdapter extends FragmentPagerAdapter{
	

	public M_PersonalScorePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		switch(position){
		case 0:
			return M_PersonalScoreEarningsFragment.getInstance();
		case 1:
			return M_PersonalScorePaymentFragment.getInstance();
		}
		return M_PersonalScoreEarningsFragment.getInstance();
	}

	@Override
	public int getCount() {
		// Fixed at two, matching the cases handled in getItem and getPageTitle.
		return 2;
	}


	 @Override  
    public CharSequence getPageTitle(int position) {  
        switch (position) {  
            case 0:  
                return "收益记录";  
            case 1:  
                return "支出记录";  
        }  
        return "收益记录";  
    }
}
