/*
 * Turns a JSON array of library entries from the server into M_Lib objects and recurses into
 * nested child entries. m_getLibs handles one level per call. An element of type M_Lib.TYPE_DOC
 * gets a single M_DocLib built from its "doc" object by m_getDocLib. Any other type has its "docs"
 * value parsed as children by a recursive call. Both methods stamp each object they build with the
 * current user's username from M_AppContext.
 */
package com.bravizo.lib.util;

import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.db.M_DocLib;
import com.bravizo.lib.model.db.M_Lib;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class M_LibParserOld {

    /**
     * 从json中实例化lib
     */
    public static  ArrayList<M_Lib> m_getLibs(JSONArray jsonArray) throws JSONException {
        // A fresh list is made per call, so each nesting level returns its own list in input
        // order.
        ArrayList<M_Lib> libs = new ArrayList<>();
        for(int i = 0;i < jsonArray.length();i ++) {
            JSONObject libJson = jsonArray.getJSONObject(i);
            M_Lib lib = new M_Lib();
            lib.setM_online_id(M_JsonUtil.m_getString(libJson,"id"));
            lib.setM_p_id(M_JsonUtil.m_getString(libJson,"p_id"));
            lib.setM_member_id(M_JsonUtil.m_getString(libJson,"member_id"));
            lib.setM_parent_id(M_JsonUtil.m_getString(libJson,"parent_id"));
            lib.setM_type(M_JsonUtil.m_getInt(libJson,"type"));
            lib.setM_sort(M_JsonUtil.m_getDouble(libJson,"sort"));
            lib.setM_name(M_JsonUtil.m_getString(libJson,"name"));
            // The server time is in seconds, and multiplying by 1000 gives the milliseconds Date
            // expects: 1500000000 becomes 1500000000000.
            lib.setM_create_date(new Date(M_JsonUtil.m_getLong(libJson,"create_time") * 1000));
            M_ZLog.log("online_id=" + lib.getM_online_id());
            if(lib.getM_type() == M_Lib.TYPE_DOC) {
                lib.setM_doc(m_getDocLib(M_JsonUtil.getJSONObject(libJson,"doc")));
            }else{
                // Children may come as an array or as a lone object. A lone object is wrapped into
                // a one-element array so the same recursion handles it. Any other value leaves the
                // children unset.
                if(M_JsonUtil.getObject(libJson,"docs") instanceof JSONArray) {
                    lib.setM_docs(m_getLibs(M_JsonUtil.getJSONArray(libJson,"docs")));
                }else if(M_JsonUtil.getObject(libJson,"docs") instanceof JSONObject){
                    lib.setM_docs(m_getLibs(new JSONArray().put(M_JsonUtil.getJSONObject(libJson,"docs"))));
                }
            }
            lib.setM_username(M_AppContext.getM_user().getUsername());
            libs.add(lib);
        }
        return  libs;
    }

    public static M_DocLib m_getDocLib(JSONObject docJson) throws JSONException {
        M_DocLib docLib = new M_DocLib();
        docLib.setMemberId(M_JsonUtil.m_getString(docJson,"member_id"));
        docLib.setP_id(M_JsonUtil.m_getString(docJson,"p_id"));
        docLib.setM_view_count(M_JsonUtil.m_getString(docJson,"p_view_num"));
        docLib.setM_download_count(M_JsonUtil.m_getString(docJson,"p_download_num"));
        docLib.setTitle(M_JsonUtil.m_getString(docJson,"p_name"));
        docLib.setP_code(M_JsonUtil.m_getString(docJson,"p_code"));
        docLib.setM_description(M_JsonUtil.m_getString(docJson,"p_intro"));
        docLib.setNickName(M_JsonUtil.m_getString(docJson,"nick_name"));
        // The upload time is also in seconds and is scaled by 1000 to milliseconds.
        docLib.setDate(new Date(M_JsonUtil.m_getLong(docJson,"p_upload_time") * 1000));
        docLib.setPagecount(M_JsonUtil.m_getInt(docJson,"p_pagecount"));
        docLib.setDocformat(M_JsonUtil.m_getString(docJson,"p_doc_format"));
        docLib.setImage(M_JsonUtil.m_getString(docJson,"image"));
        docLib.setUsername(M_AppContext.getM_user().getUsername());
        return docLib;
    }

}
