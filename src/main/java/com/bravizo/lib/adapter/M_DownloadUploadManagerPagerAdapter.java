/*
 * Supplies a two-page fragment pager: position 0 gets the download details fragment and its title,
 * and every other position gets the upload details fragment and its title. Because getCount is
 * fixed at two, only positions 0 and 1 are requested.
 */
package com.bravizo.lib.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bravizo.lib.fragment.M_DocDownloadDetailsFragment;
import com.bravizo.lib.fragment.M_DocUploadDetailsFragment;

public class M_DownloadUploadManagerPagerAdapter extends FragmentPagerAdapter {

    public M_DownloadUploadManagerPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        if (position == 0) {
            return M_DocDownloadDetailsFragment.getInstance();
        } else {
            return M_DocUploadDetailsFragment.getInstance();

        }
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return "下载管理";
        } else {
            return "上传管理";
        }
    }
}
