/*
 * Keeps the category list in a cache file under the app save path. m_initCategory downloads the
 * list, overwrites the file and then signals readiness. m_getCategories parses whatever the file
 * currently holds, so reading after onReady sees the fresh download.
 */
package com.bravizo.lib.util;

import com.bravizo.lib.R;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.M_Category;
import com.bravizo.lib.parser.M_CategoryParser;
import com.bravizo.lib.util.ok.M_RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;

public class M_NewCategoryManager {


    public static List<M_Category> m_getCategories(){
        M_FileService service = new M_FileService();
        String json = service.readFromWhere(M_AppContext.getSavePath() + File.separator
                + "doc88/cache" + File.separator + "new_category.ini");

        // An empty read yields an empty list, and a parse failure below does the same, so neither
        // case returns null.
        if(json.length()==0){
            return new ArrayList<>();
        }
        List<M_Category> categories = null;
        try {
            categories = M_CategoryParser.m_getAllCategory(json);
        } catch (JSONException e) {
            e.printStackTrace();
            categories = new ArrayList<>();
        }
        return categories;

    }

    public static void m_initCategory(final OnCategoryReady ready){
        M_Doc88Api.m_getAllNewCategory(new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                M_FileService service = new M_FileService();
                String path = M_FileService.makeFileDir(M_AppContext.getSavePath() + File.separator
                        + "doc88/cache" + File.separator + "new_category.ini");
                service.saveToWhere(path,result);
                M_ZLog.log(result);
                // onReady runs only after the file is written. On failure only a toast is shown
                // and onReady is never called, so a caller waiting on it gets no signal.
                ready.onReady();
            }

            @Override
            public void onFailure(Exception e, Request request) {
                M_Toast.showToast(M_AppContext.getAppctx(), R.string.network_error, 0);
            }
        });
    }

    public interface OnCategoryReady{
        void onReady();
    }

}
