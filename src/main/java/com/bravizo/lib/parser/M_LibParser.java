/*
 * Builds M_Lib library entries from JSON arrays and splits or joins lists of them. Root entries
 * get parent id "0" and keep their JSON type, gaining an image list when they are directories or
 * an M_DocLib when the online type is 2; folder entries take the caller's folder id as parent and
 * are always documents. Every entry and document is stamped with the current user's name from
 * M_AppContext, so a user must be available before parsing. The remaining helpers join online ids
 * into comma-separated strings or split a list on whether the id starts with "doc88_".
 */
package com.bravizo.lib.parser;

import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.db.M_DocLib;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.model.db.M_LibImage;
import com.bravizo.lib.util.M_JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class M_LibParser {

    public static ArrayList<M_Lib> m_getRootLibs(JSONArray array) throws JSONException {
        ArrayList<M_Lib> libs = new ArrayList<M_Lib>();

        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            M_Lib lib = new M_Lib();
            lib.setM_online_id(M_JsonUtil.m_getString(obj, "id"));
            lib.setM_public_id(M_JsonUtil.m_getString(obj, "public_id"));
            lib.setM_p_id(M_JsonUtil.m_getString(obj, "p_id"));
            // Root entries have no parent, marked by the string "0".
            lib.setM_parent_id("0");
            lib.setM_type(M_JsonUtil.m_getInt(obj, "type"));
            lib.setM_sort(M_JsonUtil.m_getDouble(obj, "sort"));
            lib.setM_name(M_JsonUtil.m_getString(obj, "name"));

            // The type is tested as read from JSON; any type other than TYPE_DIR or 2 keeps its
            // value and gets neither images nor a document.
            if (lib.getM_type() == M_Lib.TYPE_DIR) {
                //image
                lib.setM_images(m_getLibImages(M_JsonUtil.getJSONArray(obj, "image")));
            }
            else if (lib.getM_type() == 2) {
                // online type 2 is stored locally as type 0
                lib.setM_type(M_Lib.TYPE_DOC);

                //doc
                lib.setM_doc(m_getDocLib(obj));
            }
            lib.setM_username(M_AppContext.getM_user().getUsername());

            libs.add(lib);
        }

        return libs;
    }

    public static ArrayList<M_Lib> m_getFolderLibs(String id, JSONArray array) throws JSONException {
        ArrayList<M_Lib> libs = new ArrayList<M_Lib>();

        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            M_Lib lib = new M_Lib();
            lib.setM_online_id(M_JsonUtil.m_getString(obj, "id"));
            lib.setM_public_id(M_JsonUtil.m_getString(obj, "public_id"));
            lib.setM_p_id(M_JsonUtil.m_getString(obj, "p_id"));
            lib.setM_parent_id(id);
            // The JSON type is not read here; every folder entry becomes TYPE_DOC and always gets
            // a document.
            lib.setM_type(M_Lib.TYPE_DOC);
            lib.setM_sort(M_JsonUtil.m_getDouble(obj, "sort"));
            lib.setM_name(M_JsonUtil.m_getString(obj, "name"));

            lib.setM_doc(m_getDocLib(obj));
            lib.setM_username(M_AppContext.getM_user().getUsername());

            libs.add(lib);
        }

        return libs;
    }

    public static List<M_LibImage> m_getLibImages(JSONArray array) throws JSONException {
        List<M_LibImage> images = new ArrayList<M_LibImage>();

        // A null image array yields an empty list rather than null, so callers can iterate the
        // result directly.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                M_LibImage image = new M_LibImage();
                image.setM_name(M_JsonUtil.m_getString(obj, "name"));
                // The stored path is the PNG root from M_AppContext followed by the JSON value, so
                // a root "r/" and image "a.png" give "r/a.png".
                image.setM_image(M_AppContext.getPngRoot() + M_JsonUtil.m_getString(obj, "image"));
                image.setM_docformat(M_JsonUtil.m_getString(obj, "p_doc_format"));

                images.add(image);
            }
        }

        return images;
    }

    public static M_DocLib m_getDocLib(JSONObject obj) throws JSONException {
        M_DocLib doc = new M_DocLib();
        doc.setP_id(M_JsonUtil.m_getString(obj, "p_id"));
        doc.setP_code(M_JsonUtil.m_getString(obj, "p_code"));
        doc.setDocformat(M_JsonUtil.m_getString(obj, "p_doc_format"));
        doc.setPagecount(M_JsonUtil.m_getInt(obj, "p_pagecount"));
        // The document title comes from the entry's "name" key, and its image is stored as given,
        // without the PNG root prefix used for library images.
        doc.setTitle(M_JsonUtil.m_getString(obj, "name"));
        doc.setImage(M_JsonUtil.m_getString(obj, "image"));
        doc.setUsername(M_AppContext.getM_user().getUsername());

        return doc;
    }

    public static String m_getLibIds(List<M_Lib> datas) {
        StringBuilder ids = new StringBuilder();

        for (M_Lib lib : datas) {
            // A comma is written only before the second and later ids, so ids a, b, c give "a,b,c"
            // and an empty list gives "".
            if (ids.length() > 0) {
                ids.append(",");
            }

            ids.append(lib.getM_online_id());
        }

        return ids.toString();
    }

    public static String m_getOnlineDocLibIds(List<M_Lib> datas) {
        StringBuilder ids = new StringBuilder();

        for (M_Lib lib : datas) {
            // Ids starting with "doc88_" are skipped here and are exactly the ones kept by
            // m_getLocalDocLibIds, so the two strings together cover every id once.
            if (lib.getM_online_id().startsWith("doc88_")) {
                continue;
            }

            if (ids.length() > 0) {
                ids.append(",");
            }

            ids.append(lib.getM_online_id());
        }

        return ids.toString();
    }

    public static String m_getLocalDocLibIds(List<M_Lib> datas) {
        StringBuilder ids = new StringBuilder();

        for (M_Lib lib : datas) {
            if (!lib.getM_online_id().startsWith("doc88_")) {
                continue;
            }

            if (ids.length() > 0) {
                ids.append(",");
            }

            ids.append(lib.getM_online_id());
        }

        return ids.toString();
    }

    public static List<M_Lib> m_getOnlineDocLibs(List<M_Lib> datas) {
        List<M_Lib> libs = new ArrayList<M_Lib>();

        for (M_Lib lib : datas) {
            // Same "doc88_" test as the id helpers: this keeps the entries without the prefix,
            // m_getLocalDocLibs keeps the rest, and both preserve input order while sharing the
            // same M_Lib instances.
            if (lib.getM_online_id().startsWith("doc88_")) {
                continue;
            }

            libs.add(lib);
        }

        return libs;
    }

    public static List<M_Lib> m_getLocalDocLibs(List<M_Lib> datas) {
        List<M_Lib> libs = new ArrayList<M_Lib>();

        for (M_Lib lib : datas) {
            if (!lib.getM_online_id().startsWith("doc88_")) {
                continue;
            }

            libs.add(lib);
        }

        return libs;
    }

}
