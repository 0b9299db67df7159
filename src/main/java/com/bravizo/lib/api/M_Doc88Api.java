/*
 * Turns each server call into one request. The private helpers m_post and m_multipart pack an act
 * name and alternating field-name/value arguments into a new M_RequestParams, then hand it to the
 * shared M_AppContext.getOkHttpUtils() client, which reports back only through the given
 * M_RequestCallBack. Every public method is a thin wrapper that fixes the act name and maps its
 * arguments to wire field names, turning ints, longs and booleans into strings on the way;
 * m_updateUserInfo builds its params by hand instead. The wrappers keep no state between calls.
 * m_uploadStateImage, m_upload_doc_file, m_parse_doc_file and m_uploadWorkFile return the okhttp
 * Call so that a caller can cancel it. getVipStatus and m_postilContent add local work: caching
 * the membership reply and serializing an annotation to JSON.
 */
package com.bravizo.lib.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.RectF;

import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.M_FileToUpload;
import com.bravizo.lib.model.db.M_DocUpload;
import com.bravizo.lib.model.db.PostilDbDetail;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.bravizo.lib.util.ok.M_RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 文档服务器接口。
 * Every call is a form POST to M_AppContext.getWebRoot()+M_AppContext.getApiUrl() with
 * act=<method name without the "m_" prefix> plus the named fields below; M_OkHttpUtils adds
 * clientType, tokenId and clientVersion. File uploads go as multipart through m_uploadAsyn, which
 * adds nothing, so the same common fields are put in by m_multipart here.
 */
public class M_Doc88Api {

    /** 裁剪后的本地头像文件 */
    public static String m_localIconFile = M_AppContext.getSavePath() + File.separator + "doc88"
            + File.separator + "cache" + File.separator + "face.jpg";

    /**
     * Read on every call rather than cached, so the current web root and API path from
     * M_AppContext apply to each request.
     */
    private static String m_url() {
        return M_AppContext.getWebRoot() + M_AppContext.getApiUrl();
    }

    /** kv: field name, value, field name, value, ... (a null value goes as an empty field) */
    private static Call m_post(String act, M_RequestCallBack<String> cb, Object... kv) {
        M_RequestParams params = new M_RequestParams();
        params.m_addBodyParameter("act", act);
        // Walks kv in pairs. The i + 1 < kv.length test drops a trailing unpaired name, so five
        // arguments send two fields. Each name is cast to String, so a non-String in a name slot
        // throws ClassCastException. Each non-null value goes through String.valueOf, so page 3
        // becomes "3".
        for (int i = 0; i + 1 < kv.length; i += 2) {
            params.m_addBodyParameter((String) kv[i], kv[i + 1] == null ? null : String.valueOf(kv[i + 1]));
        }
        // The public wrappers built on m_post discard this Call; only the multipart wrappers pass
        // theirs back.
        return M_AppContext.getOkHttpUtils().m_postAsyn(m_url(), params, cb);
    }

    /**
     * Unlike m_post, a null value is sent here as an empty string. The token is read from
     * M_AppContext.getM_user() on every call, so a user object must be set before any upload.
     */
    private static Call m_multipart(String act, File file, M_RequestCallBack<String> cb, Object... kv) {
        M_RequestParams params = new M_RequestParams();
        params.m_addBodyParameter("act", act);
        params.m_addBodyParameter("clientType", "" + M_AppContext.m_getClientType());
        params.m_addBodyParameter("tokenId", M_AppContext.getM_user().getTokenid());
        params.m_addBodyParameter("clientVersion", "" + M_AppContext.VERSIONCODE);
        for (int i = 0; i + 1 < kv.length; i += 2) {
            params.m_addBodyParameter((String) kv[i], kv[i + 1] == null ? "" : String.valueOf(kv[i + 1]));
        }
        // Skipped for a null file, which lets m_upload_doc_file and m_parse_doc_file send only
        // their text fields.
        if (file != null) {
            params.m_addBodyParameter("file", file);
        }
        return M_AppContext.getOkHttpUtils().m_uploadAsyn(m_url(), params, cb);
    }

    // ---------------------------------------------------------------- 账号
    public static void m_login(String sign, M_RequestCallBack<String> cb) {
        // sign is passed through as the caller built it; no sign field in this class is computed
        // here.
        m_post("login", cb, "sign", sign);
    }

    public static void m_loginByPhone(String phone, String code, String deviceId, String sign, M_RequestCallBack<String> cb) {
        // deviceId travels as device_id, the same field that m_register and m_wx_login fill.
        m_post("loginByPhone", cb, "phone", phone, "code", code, "device_id", deviceId, "sign", sign);
    }

    public static void m_sendCode(String phone, String sign, M_RequestCallBack<String> cb) {
        m_post("sendCode", cb, "phone", phone, "sign", sign);
    }

    public static void m_captcha_init(M_RequestCallBack<String> cb) {
        // Carries no fields of its own; the data string that m_captcha_check sends is built by the
        // caller.
        m_post("captcha_init", cb);
    }

    public static void m_captcha_check(String data, M_RequestCallBack<String> cb) {
        m_post("captcha_check", cb, "data", data);
    }

    public static void m_register(String sign, String email, String loginName, String password, String agreement,
                                  String deviceId, M_RequestCallBack<String> cb) {
        // loginName goes as login_name and deviceId as device_id; agreement is a string passed
        // unchanged.
        m_post("register", cb, "sign", sign, "email", email, "login_name", loginName, "password", password,
                "agreement", agreement, "device_id", deviceId);
    }

    public static void m_check_username(String loginName, M_RequestCallBack<String> cb) {
        // Sends the same login_name field that m_register uses.
        m_post("check_username", cb, "login_name", loginName);
    }

    public static void m_check_email(String email, M_RequestCallBack<String> cb) {
        m_post("check_email", cb, "email", email);
    }

    public static void m_forgetPass(String loginName, String email, M_RequestCallBack<String> cb) {
        m_post("forgetPass", cb, "login_name", loginName, "email", email);
    }

    public static void m_check_password(String password, M_RequestCallBack<String> cb) {
        m_post("check_password", cb, "password", password);
    }

    public static void m_resetPwd(String oldPwd, String newPwd, String repeatPwd, M_RequestCallBack<String> cb) {
        // The three passwords go out as old_password, password and re_password; nothing here
        // compares the new and repeated ones.
        m_post("resetPwd", cb, "old_password", oldPwd, "password", newPwd, "re_password", repeatPwd);
    }

    public static void m_get_tokenid(String accessToken, M_RequestCallBack<String> cb) {
        m_post("get_tokenid", cb, "access_token", accessToken);
    }

    public static void m_unsubscribe(M_RequestCallBack<String> cb) {
        // Carries no fields of its own, so the account is named only by the common fields the
        // client adds.
        m_post("unsubscribe", cb);
    }

    public static void m_wx_login(String sign, String deviceId, M_RequestCallBack<String> cb) {
        m_post("wx_login", cb, "sign", sign, "device_id", deviceId);
    }

    public static void m_get_weixin_access_token(String code, M_RequestCallBack<String> cb) {
        m_post("get_weixin_access_token", cb, "code", code);
    }

    public static void m_get_weixin_unionid(String openid, String accessToken, M_RequestCallBack<String> cb) {
        m_post("get_weixin_unionid", cb, "openid", openid, "access_token", accessToken);
    }

    public static void m_autgLogin(String pidToken, M_RequestCallBack<String> cb) {
        // pidToken is sent under the name pidTokenId, as in m_autgLoginName.
        m_post("autgLogin", cb, "pidTokenId", pidToken);
    }

    public static void m_autgLoginInfo(String idCardAuthData, String certPwdData, M_RequestCallBack<String> cb) {
        // Both data strings are sent as given under snake_case names.
        m_post("autgLoginInfo", cb, "id_card_auth_data", idCardAuthData, "cert_pwd_data", certPwdData);
    }

    public static void m_autgLoginName(String pidToken, String bindType, String loginName, String password, M_RequestCallBack<String> cb) {
        // Combines the pidTokenId field with a login name and password, and bindType goes as
        // bind_type.
        m_post("autgLoginName", cb, "pidTokenId", pidToken, "bind_type", bindType, "login_name", loginName, "password", password);
    }

    /** type: "2" 手机, "4" 身份认证 */
    public static void m_account_bind(String type, String bindId, String code, M_RequestCallBack<String> cb) {
        // Shares act and the type, bind_id and code fields with the longer overload below, which
        // adds profile fields.
        m_post("account_bind", cb, "type", type, "bind_id", bindId, "code", code);
    }

    /** type "0": 微信 */
    public static void m_account_bind(String type, String unionid, String code, String nickname, String headimgurl,
                                      String openid, String sex, String city, String country, String province,
                                      M_RequestCallBack<String> cb) {
        // unionid fills bind_id, the slot that the shorter overload uses for bindId.
        m_post("account_bind", cb, "type", type, "bind_id", unionid, "code", code, "nickname", nickname,
                "headimgurl", headimgurl, "openid", openid, "sex", sex, "city", city, "country", country, "province", province);
    }

    public static void m_account_unbind(String type, String bindId, String code, M_RequestCallBack<String> cb) {
        // Takes the same type, bind_id and code trio as the shorter m_account_bind.
        m_post("account_unbind", cb, "type", type, "bind_id", bindId, "code", code);
    }

    public static void m_get_bind_info(String type, M_RequestCallBack<String> cb) {
        m_post("get_bind_info", cb, "type", type);
    }

    // ---------------------------------------------------------------- 个人资料 / 动态
    public static void m_requestInfo(M_RequestCallBack<String> cb) {
        m_post("requestInfo", cb);
    }

    /** keys[i] = values[i]; an empty key is an unused slot */
    public static void m_updateUserInfo(String[] keys, String[] values, M_RequestCallBack<String> cb) {
        // Builds params directly rather than through m_post, so values reach m_addBodyParameter
        // unconverted. keys and values are parallel arrays: values must be at least as long as
        // keys, or values[i] throws ArrayIndexOutOfBoundsException. Null keys are skipped along
        // with their values, as empty ones are.
        M_RequestParams params = new M_RequestParams();
        params.m_addBodyParameter("act", "updateUserInfo");
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] != null && keys[i].length() > 0) {
                params.m_addBodyParameter(keys[i], values[i]);
            }
        }
        // The Call is discarded, as in every m_post wrapper.
        M_AppContext.getOkHttpUtils().m_postAsyn(m_url(), params, cb);
    }

    public static void m_uploadIcon(String localPath, M_RequestCallBack<String> cb) {
        // Unlike the other uploads, this one returns nothing, so the caller gets no Call to
        // cancel.
        m_multipart("uploadIcon", new File(localPath), cb);
    }

    public static void m_personal_index_info(String memberId, M_RequestCallBack<String> cb) {
        m_post("personal_index_info", cb, "member_id", memberId);
    }

    /** owner: the screen that asks; the reply goes to cb only */
    public static void m_personal_index_docs(int page, String memberId, String ob, String om, String folderId,
                                             M_RequestCallBack<String> cb, Object owner) {
        // page is an int that m_post turns into its decimal string, while most list calls in this
        // class take page as a String.
        m_post("personal_index_docs", cb, "page", page, "member_id", memberId, "ob", ob, "om", om, "folder_id", folderId);
    }

    public static void m_getPersonalDynamic(String memberId, String page, boolean onlyMine, M_RequestCallBack<String> cb) {
        // onlyMine becomes "1" or "0".
        m_post("getPersonalDynamic", cb, "member_id", memberId, "page", page, "only_mine", onlyMine ? "1" : "0");
    }

    public static void m_getPersonalOtherDynamic(String memberId, String page, M_RequestCallBack<String> cb) {
        m_post("getPersonalOtherDynamic", cb, "member_id", memberId, "page", page);
    }

    public static void m_getPersonalRecentRead(String memberId, M_RequestCallBack<String> cb) {
        m_post("getPersonalRecentRead", cb, "member_id", memberId);
    }

    public static void m_getPersonalRecentReadLog(String memberId, String page, M_RequestCallBack<String> cb) {
        // The paged variant of m_getPersonalRecentRead, with the same member_id field.
        m_post("getPersonalRecentReadLog", cb, "member_id", memberId, "page", page);
    }

    /** target: "p_"+p_id (a document) or the comma-joined ids of images sent by m_uploadStateImage */
    public static void m_addUserState(String content, String target, M_RequestCallBack<String> cb) {
        m_post("addUserState", cb, "content", content, "target", target);
    }

    public static Call m_uploadStateImage(M_FileToUpload f, M_RequestCallBack<String> cb) {
        // Sends only the file at f.m_file_path, with no fields beyond act and the common ones.
        return m_multipart("uploadStateImage", new File(f.m_file_path), cb);
    }

    public static void m_getUserState(String newsId, M_RequestCallBack<String> cb) {
        // The newsId argument travels as ml_id here and in the delete and like calls below.
        m_post("getUserState", cb, "ml_id", newsId);
    }

    public static void m_delUserState(String newsId, M_RequestCallBack<String> cb) {
        m_post("delUserState", cb, "ml_id", newsId);
    }

    public static void m_addNewsZan(String newsId, M_RequestCallBack<String> cb) {
        m_post("addNewsZan", cb, "ml_id", newsId);
    }

    // ---------------------------------------------------------------- 文档 / 搜索
    public static void m_getDocInfo(String pId, String pCode, M_RequestCallBack<String> cb) {
        // getDocInfo and getDocState send the same p_id and p_code pair.
        m_post("getDocInfo", cb, "p_id", pId, "p_code", pCode);
    }

    public static void m_getDocState(String pId, String pCode, M_RequestCallBack<String> cb) {
        m_post("getDocState", cb, "p_id", pId, "p_code", pCode);
    }

    public static void m_pidToPcode(String pId, M_RequestCallBack<String> cb) {
        // pidToPcode and pcodeToPid are mirror lookups; each sends only the id it converts from.
        m_post("pidToPcode", cb, "p_id", pId);
    }

    public static void m_pcodeToPid(String pCode, M_RequestCallBack<String> cb) {
        m_post("pcodeToPid", cb, "p_code", pCode);
    }

    public static void m_search_doc(String keyword, int page, M_RequestCallBack<String> cb) {
        // The short form sends format as an empty string, so both overloads end in one search_doc
        // request.
        m_search_doc(keyword, "", page, cb);
    }

    public static void m_search_doc(String keyword, String format, int page, M_RequestCallBack<String> cb) {
        m_post("search_doc", cb, "keyword", keyword, "format", format, "page", page);
    }

    public static void m_searchMyDoc(String keyword, String scope, String page, M_RequestCallBack<String> cb) {
        // page and scope are strings here, unlike the int page of m_search_doc.
        m_post("searchMyDoc", cb, "keyword", keyword, "scope", scope, "page", page);
    }

    public static void m_hot_words(M_RequestCallBack<String> cb) {
        m_post("hot_words", cb);
    }

    public static void m_read_search(String pCode, String text, M_RequestCallBack<String> cb) {
        // The search text goes under the name keyword.
        m_post("read_search", cb, "p_code", pCode, "keyword", text);
    }

    public static void m_getJournalInfo(String id, M_RequestCallBack<String> cb) {
        m_post("getJournalInfo", cb, "id", id);
    }

    public static void m_getJournalExtend(String id, M_RequestCallBack<String> cb) {
        m_post("getJournalExtend", cb, "id", id);
    }

    public static void m_saveComplaint(String pCode, String evidence, String cType, String name, String phone, M_RequestCallBack<String> cb) {
        // cType goes as c_type; evidence, name and phone pass through unchanged.
        m_post("saveComplaint", cb, "p_code", pCode, "evidence", evidence, "c_type", cType, "name", name, "phone", phone);
    }

    public static void m_webStartApp(String pCode, String uuid, M_RequestCallBack<String> cb) {
        m_post("webStartApp", cb, "p_code", pCode, "uuid", uuid);
    }

    // ---------------------------------------------------------------- 我的文档
    public static void m_getMyDoc(int order, int page, M_RequestCallBack<String> cb) {
        // order and page are ints, converted to strings by m_post, as in the private and shared
        // lists below.
        m_post("getMyDoc", cb, "order", order, "page", page);
    }

    public static void m_getPrivateDoc(int order, int page, int privateType, M_RequestCallBack<String> cb) {
        m_post("getPrivateDoc", cb, "order", order, "page", page, "private_type", privateType);
    }

    public static void m_getShareDoc(int order, int page, String classify, M_RequestCallBack<String> cb) {
        m_post("getShareDoc", cb, "order", order, "page", page, "classify", classify);
    }

    public static void m_editDoc(String pId, String pCode, String title, String description, String keyword, String price,
                                 String pcId, boolean canDownload, M_RequestCallBack<String> cb) {
        // canDownload becomes "1" or "0", pcId goes as pc_id, and price is a string sent
        // unchanged.
        m_post("editDoc", cb, "p_id", pId, "p_code", pCode, "title", title, "description", description, "keyword", keyword,
                "price", price, "pc_id", pcId, "can_download", canDownload ? "1" : "0");
    }

    public static void m_editDocToPrivate(String pId, String title, M_RequestCallBack<String> cb) {
        m_post("editDocToPrivate", cb, "p_id", pId, "title", title);
    }

    public static void m_deleteDoc(String pIds, M_RequestCallBack<String> cb) {
        // pIds is sent as one field exactly as given, as are the multi-id fields of the footprint,
        // folder and book-list calls.
        m_post("deleteDoc", cb, "p_ids", pIds);
    }

    public static void m_private_share(String pId, M_RequestCallBack<String> cb) {
        // Adding and removing a private share both take just the p_id.
        m_post("private_share", cb, "p_id", pId);
    }

    public static void m_del_private_share(String pId, M_RequestCallBack<String> cb) {
        m_post("del_private_share", cb, "p_id", pId);
    }

    // ---------------------------------------------------------------- 足迹
    public static void m_getFootprint(int page, M_RequestCallBack<String> cb) {
        m_post("getFootprint", cb, "page", page);
    }

    public static void m_updateFootprint(String pId, M_RequestCallBack<String> cb) {
        m_post("updateFootprint", cb, "p_id", pId);
    }

    public static void m_deleteFootprint(String pIds, M_RequestCallBack<String> cb) {
        m_post("deleteFootprint", cb, "p_ids", pIds);
    }

    public static void m_getWapReadHistory(M_RequestCallBack<String> cb) {
        m_post("getWapReadHistory", cb);
    }

    // ---------------------------------------------------------------- 首页推荐
    public static void m_home_suggest_docs(M_RequestCallBack<String> cb) {
        m_post("home_suggest_docs", cb);
    }

    public static void m_home_suggest_books(String page, M_RequestCallBack<String> cb) {
        m_post("home_suggest_books", cb, "page", page);
    }

    public static void m_topRecommendDoc(M_RequestCallBack<String> cb) {
        m_post("topRecommendDoc", cb);
    }

    public static void m_topRecommendBook(M_RequestCallBack<String> cb) {
        m_post("topRecommendBook", cb);
    }

    public static void m_indexRecommendCategory(M_RequestCallBack<String> cb) {
        m_post("indexRecommendCategory", cb);
    }

    public static void m_recommendBookNew(String page, M_RequestCallBack<String> cb) {
        // Both short forms fill the missing category_id and page_size with empty strings.
        m_recommendBookNew(page, "", "", cb);
    }

    public static void m_recommendBookNew(String page, String categoryId, M_RequestCallBack<String> cb) {
        m_recommendBookNew(page, categoryId, "", cb);
    }

    public static void m_recommendBookNew(String page, String categoryId, String pageSize, M_RequestCallBack<String> cb) {
        m_post("recommendBookNew", cb, "page", page, "category_id", categoryId, "page_size", pageSize);
    }

    public static void m_special_subject_data(String specialId, M_RequestCallBack<String> cb) {
        m_post("special_subject_data", cb, "special_id", specialId);
    }

    public static void m_get_welcome_pic(M_RequestCallBack<String> cb) {
        m_post("get_welcome_pic", cb);
    }

    // ---------------------------------------------------------------- 分类
    public static void m_getAllCategory(M_RequestCallBack<String> cb) {
        m_post("getAllCategory", cb);
    }

    public static void m_getAllNewCategory(M_RequestCallBack<String> cb) {
        m_post("getAllNewCategory", cb);
    }

    public static void m_getCategoryOne(M_RequestCallBack<String> cb) {
        m_post("getCategoryOne", cb);
    }

    public static void m_getCategoryTwo(String parentId, M_RequestCallBack<String> cb) {
        // parentId is sent under pc_id, the same name used by getCategoryById and
        // getCategoryResult.
        m_post("getCategoryTwo", cb, "pc_id", parentId);
    }

    public static void m_getCategoryById(String pcId, M_RequestCallBack<String> cb) {
        m_post("getCategoryById", cb, "pc_id", pcId);
    }

    public static void m_getCategoryResult(String pcId, int page, M_RequestCallBack<String> cb) {
        m_post("getCategoryResult", cb, "pc_id", pcId, "page", page);
    }

    // ---------------------------------------------------------------- 下载
    public static void m_getDownload(String pCode, String fileId, String workId, M_RequestCallBack<String> cb) {
        // Sends p_code, file_id and work_id together; any of them may be passed as null.
        m_post("getDownload", cb, "p_code", pCode, "file_id", fileId, "work_id", workId);
    }

    public static void m_getDownloadDoc(int order, int page, M_RequestCallBack<String> cb) {
        m_post("getDownloadDoc", cb, "order", order, "page", page);
    }

    public static void m_enterprise_xdf_download(String pCode, boolean isCheck, M_RequestCallBack<String> cb) {
        // isCheck becomes "1" or "0".
        m_post("enterprise_xdf_download", cb, "p_code", pCode, "is_check", isCheck ? "1" : "0");
    }

    // ---------------------------------------------------------------- 上传
    public static void m_get_upload_key(M_RequestCallBack<String> cb) {
        // The key is not kept here; the three upload calls below take it as an argument.
        m_post("get_upload_key", cb);
    }

    public static void m_upload_doc_check(String uploadKey, String filePath, M_RequestCallBack<String> cb) {
        // File.length() is 0 for a missing path, so such a file is checked with size 0. The name
        // is the last path segment, so "/sdcard/a/b.pdf" sends "b.pdf", and the long size becomes
        // a decimal string.
        File f = new File(filePath);
        m_post("upload_doc_check", cb, "uploadkey", uploadKey, "file_name", f.getName(), "file_size", f.length());
    }

    /** withFile false: the server already holds the file, only its name and size are sent */
    public static Call m_upload_doc_file(String uploadKey, M_DocUpload doc, M_RequestCallBack<String> cb, boolean withFile) {
        // The name and size come from the local file even when withFile is false, so the local
        // path is read in both cases; description comes from the M_DocUpload record.
        File f = new File(doc.getM_file_path());
        return m_multipart("upload_doc_file", withFile ? f : null, cb, "uploadkey", uploadKey, "file_name", f.getName(),
                "file_size", f.length(), "description", doc.getM_description());
    }

    /** 解析: the file is converted for reading only and stays private */
    public static Call m_parse_doc_file(String uploadKey, String filePath, M_RequestCallBack<String> cb, boolean withFile) {
        // Same fields as m_upload_doc_file except description, and the same withFile switch.
        File f = new File(filePath);
        return m_multipart("parse_doc_file", withFile ? f : null, cb, "uploadkey", uploadKey, "file_name", f.getName(),
                "file_size", f.length());
    }

    // ---------------------------------------------------------------- 文档库 / 书架
    public static void m_folder_docListNew(String endSort, String count, String flag, String endType, M_RequestCallBack<String> cb) {
        m_post("folder_docListNew", cb, "end_sort", endSort, "count", count, "flag", flag, "end_type", endType);
    }

    public static void m_folder_folderDocListNew(String folderId, String endSort, String count, String flag, M_RequestCallBack<String> cb) {
        // Uses the same paging fields as m_folder_docListNew, narrowed by folder_id and without
        // end_type.
        m_post("folder_folderDocListNew", cb, "folder_id", folderId, "end_sort", endSort, "count", count, "flag", flag);
    }

    public static void m_folder_folderListOverall(String page, M_RequestCallBack<String> cb) {
        m_post("folder_folderListOverall", cb, "page", page);
    }

    public static void m_folder_addFolder(String name, M_RequestCallBack<String> cb) {
        m_post("folder_addFolder", cb, "name", name);
    }

    public static void m_folder_addDoc(String pIds, M_RequestCallBack<String> cb) {
        // The short form targets folder "0".
        m_folder_addDoc(pIds, "0", cb);
    }

    public static void m_folder_addDoc(String pIds, String folderId, M_RequestCallBack<String> cb) {
        m_post("folder_addDoc", cb, "p_ids", pIds, "folder_id", folderId);
    }

    public static void m_folder_moveDoc(String ids, String folderId, M_RequestCallBack<String> cb) {
        // This call uses an ids field where the add call uses p_ids.
        m_post("folder_moveDoc", cb, "ids", ids, "folder_id", folderId);
    }

    public static void m_folder_delete(String ids, String withDocs, M_RequestCallBack<String> cb) {
        // withDocs is a string passed unchanged.
        m_post("folder_delete", cb, "ids", ids, "with_docs", withDocs);
    }

    /** after: "0" put before the neighbour, "1" after it */
    public static void m_folder_rank(String id, String neighbourId, String after, M_RequestCallBack<String> cb) {
        m_post("folder_rank", cb, "id", id, "neighbour_id", neighbourId, "after", after);
    }

    public static void m_folder_renameFolder(String folderId, String name, M_RequestCallBack<String> cb) {
        m_post("folder_renameFolder", cb, "folder_id", folderId, "name", name);
    }

    public static void m_delete_doc_from_folder(String pId, M_RequestCallBack<String> cb) {
        m_post("delete_doc_from_folder", cb, "p_id", pId);
    }

    public static void m_save_doc_to_folder(String pId, String folderId, M_RequestCallBack<String> cb) {
        m_post("save_doc_to_folder", cb, "p_id", pId, "folder_id", folderId);
    }

    public static void m_getFolders(M_RequestCallBack<String> cb) {
        m_post("getFolders", cb);
    }

    public static void m_getFolderDoc(String mfId, M_RequestCallBack<String> cb) {
        // The folder's mf_id names it both in the full list and in the paged result call below.
        m_post("getFolderDoc", cb, "mf_id", mfId);
    }

    public static void m_getFolderResult(String mfId, int page, M_RequestCallBack<String> cb) {
        m_post("getFolderResult", cb, "mf_id", mfId, "page", page);
    }

    public static void m_getShelfVersion(M_RequestCallBack<String> cb) {
        m_post("getShelfVersion", cb);
    }

    public static void m_getBookShelf(String init, M_RequestCallBack<String> cb) {
        m_post("getBookShelf", cb, "init", init);
    }

    public static void m_bookShelfOperation(String operations, M_RequestCallBack<String> cb) {
        // The whole batch of operations travels as one string field.
        m_post("bookShelfOperation", cb, "operations", operations);
    }

    // ---------------------------------------------------------------- 文辑
    public static void m_addBookList(String title, String description, String classifyId, String classifySubId,
                                     String password, String pIds, M_RequestCallBack<String> cb) {
        // password and p_ids are sent as given; a book list can be created with its documents in
        // one call.
        m_post("addBookList", cb, "title", title, "description", description, "classify_id", classifyId,
                "classify_sub_id", classifySubId, "password", password, "p_ids", pIds);
    }

    public static void m_editBookList(String bookId, String title, String description, String classifyId,
                                      String classifySubId, String password, M_RequestCallBack<String> cb) {
        // Takes no document ids; membership changes go through m_addDocInBook and m_delDocInBook.
        m_post("editBookList", cb, "book_id", bookId, "title", title, "description", description, "classify_id", classifyId,
                "classify_sub_id", classifySubId, "password", password);
    }

    public static void m_deleteBookList(String bookId, M_RequestCallBack<String> cb) {
        m_post("deleteBookList", cb, "book_id", bookId);
    }

    public static void m_publishBooklist(String bookId, M_RequestCallBack<String> cb) {
        m_post("publishBooklist", cb, "book_id", bookId);
    }

    public static void m_bookDetailTop(String bookId, String bookCode, String password, M_RequestCallBack<String> cb) {
        // The top section and the detail call send the same book_id, book_code and password trio.
        m_post("bookDetailTop", cb, "book_id", bookId, "book_code", bookCode, "password", password);
    }

    public static void m_bookDetail(String bookId, String bookCode, String password, M_RequestCallBack<String> cb) {
        m_post("bookDetail", cb, "book_id", bookId, "book_code", bookCode, "password", password);
    }

    public static void m_addDocInBook(String pIds, String bookId, M_RequestCallBack<String> cb) {
        // Adding and removing take the same p_ids and book_id pair.
        m_post("addDocInBook", cb, "p_ids", pIds, "book_id", bookId);
    }

    public static void m_delDocInBook(String pIds, String bookId, M_RequestCallBack<String> cb) {
        m_post("delDocInBook", cb, "p_ids", pIds, "book_id", bookId);
    }

    public static void m_addBookCollect(String bookId, M_RequestCallBack<String> cb) {
        m_post("addBookCollect", cb, "book_id", bookId);
    }

    public static void m_delBookCollect(String bookId, M_RequestCallBack<String> cb) {
        m_post("delBookCollect", cb, "book_id", bookId);
    }

    public static void m_myBookList(String page, M_RequestCallBack<String> cb) {
        m_post("myBookList", cb, "page", page);
    }

    public static void m_myBookCollect(String page, M_RequestCallBack<String> cb) {
        m_post("myBookCollect", cb, "page", page);
    }

    public static void m_selectBookList(String page, String keyword, M_RequestCallBack<String> cb) {
        m_post("selectBookList", cb, "page", page, "keyword", keyword);
    }

    // ---------------------------------------------------------------- 评论
    public static void m_get_comments(String productId, M_RequestCallBack<String> cb) {
        m_post("get_comments", cb, "product_id", productId);
    }

    public static void m_send_comment(String productId, String type, String content, M_RequestCallBack<String> cb) {
        // productId goes as product_id, matching m_get_comments.
        m_post("send_comment", cb, "product_id", productId, "type", type, "content", content);
    }

    // ---------------------------------------------------------------- 私信 / 好友
    public static void m_get_messages(String page, M_RequestCallBack<String> cb) {
        m_post("get_messages", cb, "page", page);
    }

    public static void m_get_pmId(String friendId, M_RequestCallBack<String> cb) {
        m_post("get_pmId", cb, "friend_id", friendId);
    }

    public static void m_get_private_message_detail(String pmId, String page, String mdId, M_RequestCallBack<String> cb) {
        // The parameter order differs from m_get_new_private_message_detail, where mdId comes
        // first, although both send the same three fields.
        m_post("get_private_message_detail", cb, "pm_id", pmId, "page", page, "md_id", mdId);
    }

    public static void m_get_new_private_message_detail(String mdId, String pmId, String page, M_RequestCallBack<String> cb) {
        m_post("get_new_private_message_detail", cb, "md_id", mdId, "pm_id", pmId, "page", page);
    }

    public static void m_send_private_message(String friendId, String content, M_RequestCallBack<String> cb) {
        // The recipient is named by friend_id, the same field m_get_pmId uses.
        m_post("send_private_message", cb, "friend_id", friendId, "content", content);
    }

    /** state: "1" 屏蔽, "0" 取消屏蔽 */
    public static void m_shield_private_message(String pmId, String state, M_RequestCallBack<String> cb) {
        m_post("shield_private_message", cb, "pm_id", pmId, "state", state);
    }

    public static void m_memberComplaint(String loginName, String reason, String contact, M_RequestCallBack<String> cb) {
        // loginName goes as login_name; reason and contact pass through unchanged.
        m_post("memberComplaint", cb, "login_name", loginName, "reason", reason, "contact", contact);
    }

    public static void m_follow(String memberId, M_RequestCallBack<String> cb) {
        // Following and unfollowing both take only member_id.
        m_post("follow", cb, "member_id", memberId);
    }

    public static void m_cancel_follow(String memberId, M_RequestCallBack<String> cb) {
        m_post("cancel_follow", cb, "member_id", memberId);
    }

    /** kind: "2" 我关注的, "3" 关注我的 */
    public static void m_get_friends(String page, String kind, M_RequestCallBack<String> cb) {
        m_post("get_friends", cb, "page", page, "kind", kind);
    }

    public static void m_getNameInfo(String keyword, M_RequestCallBack<String> cb) {
        m_post("getNameInfo", cb, "keyword", keyword);
    }

    // ---------------------------------------------------------------- 任务 / 作品
    public static void m_getTaskList(String page, String keyword, String order, String price, M_RequestCallBack<String> cb) {
        // All four list filters are strings sent unchanged.
        m_post("getTaskList", cb, "page", page, "keyword", keyword, "order", order, "price", price);
    }

    public static void m_getMyTaskList(String page, String state, M_RequestCallBack<String> cb) {
        m_post("getMyTaskList", cb, "page", page, "state", state);
    }

    public static void m_getFollowedTask(String page, M_RequestCallBack<String> cb) {
        m_post("getFollowedTask", cb, "page", page);
    }

    public static void m_getRecommentTaskList(M_RequestCallBack<String> cb) {
        m_post("getRecommentTaskList", cb);
    }

    /** type: "find" 找文档, money: 元 */
    public static void m_publishTask(String type, String title, String content, String money, String people, String deadLine,
                                     String fileIds, M_RequestCallBack<String> cb) {
        // M_TaskPublishActivity.m_submit passes money as a two-decimal string and fileIds as
        // comma-joined upload ids.
        m_post("publishTask", cb, "type", type, "title", title, "content", content, "money", money, "people", people,
                "dead_line", deadLine, "file_ids", fileIds);
    }

    public static void m_editTask(String taskId, String title, String content, String deadLine, String fileIds, M_RequestCallBack<String> cb) {
        // Takes no money or people fields, unlike m_publishTask.
        m_post("editTask", cb, "task_id", taskId, "title", title, "content", content, "dead_line", deadLine, "file_ids", fileIds);
    }

    public static void m_getTaskDetail(String taskId, M_RequestCallBack<String> cb) {
        m_post("getTaskDetail", cb, "task_id", taskId);
    }

    public static void m_getTaskDetailWork(String taskId, String page, M_RequestCallBack<String> cb) {
        m_post("getTaskDetailWork", cb, "task_id", taskId, "page", page);
    }

    /** action: "add" / "del" */
    public static void m_followTask(String taskId, String action, M_RequestCallBack<String> cb) {
        m_post("followTask", cb, "task_id", taskId, "action", action);
    }

    public static void m_cancel_task(String taskId, M_RequestCallBack<String> cb) {
        m_post("cancel_task", cb, "task_id", taskId);
    }

    /** state: "2" 选中, "1" 淘汰 */
    public static void m_taskChoiceWork(String workId, String state, String reason, M_RequestCallBack<String> cb) {
        // reason is sent with either state.
        m_post("taskChoiceWork", cb, "work_id", workId, "state", state, "reason", reason);
    }

    public static void m_checkUploadWorkTimes(M_RequestCallBack<String> cb) {
        m_post("checkUploadWorkTimes", cb);
    }

    public static Call m_uploadWorkFile(M_FileToUpload f, M_RequestCallBack<String> cb) {
        // The returned Call is what M_TaskPublishActivity stores in m_call to cancel the upload.
        return m_multipart("uploadWorkFile", new File(f.m_file_path), cb);
    }

    public static void m_uploadWorkConfirm(String taskId, String content, String fileIds, String workId, M_RequestCallBack<String> cb) {
        // fileIds is a comma-joined list in the same form that m_publishTask takes.
        m_post("uploadWorkConfirm", cb, "task_id", taskId, "content", content, "file_ids", fileIds, "work_id", workId);
    }

    public static void m_pay_task(String taskId, M_RequestCallBack<String> cb) {
        m_post("pay_task", cb, "task_id", taskId);
    }

    // ---------------------------------------------------------------- 积分 / 会员 / 支付
    public static void m_getMoney(M_RequestCallBack<String> cb) {
        m_post("getMoney", cb);
    }

    public static void m_get_score(M_RequestCallBack<String> cb) {
        m_post("get_score", cb);
    }

    public static void m_getEarningsBills(String page, M_RequestCallBack<String> cb) {
        m_post("getEarningsBills", cb, "page", page);
    }

    public static void m_getPaymentBills(String page, M_RequestCallBack<String> cb) {
        m_post("getPaymentBills", cb, "page", page);
    }

    public static void m_check_in_log(String sign, M_RequestCallBack<String> cb) {
        m_post("check_in_log", cb, "sign", sign);
    }

    public static void m_vipPackage(M_RequestCallBack<String> cb) {
        m_post("vipPackage", cb);
    }

    /** 会员状态写入 READER_SETTINGS 的 VIP_STATE / VIP_EXPIRE，然后回调 */
    public static void getVipStatus(final M_RequestCallBack<String> cb) {
        // Wraps cb so that the reply is cached before the caller sees it.
        m_post("getVipStatus", new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject o = new JSONObject(s);
                    // optInt gives 0 for a missing field, so a reply without result writes
                    // nothing, and one without is_vip stores false.
                    if (o.optInt("result") == 1) {
                        SharedPreferences sp = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE);
                        // apply() updates the in-memory preferences at once and writes to disk in
                        // the background, so readers in cb already see the new values.
                        sp.edit().putBoolean("VIP_STATE", o.optInt("is_vip") == 1)
                                .putString("VIP_EXPIRE", o.optString("vip_expire")).apply();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs whatever the result and even after a parse error, so the caller must still
                // check s itself.
                cb.onSuccess(s);
            }

            @Override
            public void onFailure(Exception e, Request request) {
                // A failed request leaves the cached VIP state unchanged.
                cb.onFailure(e, request);
            }
        });
    }

    public static void m_get_vip_order_id(int money, String sign, String packageId, String payMethod, M_RequestCallBack<String> cb) {
        // The int money becomes its decimal string.
        m_post("get_vip_order_id", cb, "money", money, "sign", sign, "package_id", packageId, "pay_method", payMethod);
    }

    public static void m_get_task_order_id(int price, String sign, String payMethod, M_RequestCallBack<String> cb) {
        // price is sent under the name money, the same field m_get_vip_order_id uses.
        m_post("get_task_order_id", cb, "money", price, "sign", sign, "pay_method", payMethod);
    }

    public static void m_get_order_id(String amount, String pId, String payMethod, M_RequestCallBack<String> cb) {
        m_post("get_order_id", cb, "amount", amount, "p_id", pId, "pay_method", payMethod);
    }

    public static void m_get_weixin_prepay_id(String orderId, M_RequestCallBack<String> cb) {
        // The short forms of this call and m_get_alipay_info send kind as an empty string.
        m_get_weixin_prepay_id(orderId, "", cb);
    }

    public static void m_get_weixin_prepay_id(String orderId, String kind, M_RequestCallBack<String> cb) {
        m_post("get_weixin_prepay_id", cb, "order_id", orderId, "kind", kind);
    }

    public static void m_get_alipay_info(String orderId, M_RequestCallBack<String> cb) {
        m_get_alipay_info(orderId, "", cb);
    }

    public static void m_get_alipay_info(String orderId, String kind, M_RequestCallBack<String> cb) {
        m_post("get_alipay_info", cb, "order_id", orderId, "kind", kind);
    }

    public static void m_check_order(String orderId, M_RequestCallBack<String> cb) {
        m_post("check_order", cb, "order_id", orderId);
    }

    public static void m_buyDoc(String pCode, M_RequestCallBack<String> cb) {
        m_post("buyDoc", cb, "p_code", pCode);
    }

    // ---------------------------------------------------------------- 批注
    public static void m_get_postil(String page, String pCode, M_RequestCallBack<String> cb) {
        m_post("get_postil", cb, "page", page, "p_code", pCode);
    }

    public static void m_add_postilDetail(PostilDbDetail d, M_RequestCallBack<String> cb) {
        // The local record's db id goes as uuid, and m_postilContent turns the record into the
        // content JSON; the update call below sends the same fields.
        m_post("add_postilDetail", cb, "uuid", d.getDb_id(), "page", d.getPage(), "p_code", d.getP_code(), "content", m_postilContent(d));
    }

    public static void m_updata_postilDetail(PostilDbDetail d, M_RequestCallBack<String> cb) {
        m_post("updata_postilDetail", cb, "uuid", d.getDb_id(), "page", d.getPage(), "p_code", d.getP_code(), "content", m_postilContent(d));
    }

    public static void m_delete_postil(PostilDbDetail d, M_RequestCallBack<String> cb) {
        // Uses the same identifying fields as add and update, with no content.
        m_post("delete_postil", cb, "uuid", d.getDb_id(), "page", d.getPage(), "p_code", d.getP_code());
    }

    /** M_PostilUtil.m_parserPostil 的逆过程 */
    private static String m_postilContent(PostilDbDetail d) {
        // A null type becomes "", which matches no case below and so keeps the defaults t "shape"
        // and st "".
        String type = d.getM_type() == null ? "" : d.getM_type();
        String t = "shape", st = "";
        // Text marks get t "line" with a style in st; highlight gets t "highlight"; the drawing
        // types keep t "shape" and name the shape in st.
        switch (type) {
            case "underline": t = "line"; st = "underline"; break;
            case "squiggly": t = "line"; st = "wavyline"; break;
            case "strikeout": t = "line"; st = "throughline"; break;
            case "highlight": t = "highlight"; break;
            case "shapePencil": st = "pencil"; break;
            case "line": st = "line"; break;
            case "indicate_line": st = "arrow"; break;
            case "square": st = "rectangle"; break;
            case "circle": st = "oval"; break;
        }
        StringBuilder pl = new StringBuilder();
        List<RectF> areas = d.getM_areas();
        if (areas != null) {
            for (RectF r : areas) {
                if (pl.length() > 0) pl.append("|");
                // A pencil stroke uses only each rect's left and top as one point, so two rects
                // give "1.0,2.0|3.0,4.0".
                if ("pencil".equals(st)) {
                    pl.append(r.left).append(",").append(r.top);
                } else if ("shape".equals(t)) {
                    pl.append(r.left).append(",").append(r.top).append("|").append(r.right).append(",").append(r.bottom);
                } else {
                    pl.append(r.left).append(",").append(r.top).append(",").append(r.right).append(",").append(r.bottom);
                }
            }
        }
        JSONObject o = new JSONObject();
        try {
            o.put("t", t);
            o.put("st", st);
            // The colour goes under fs for a highlight and under ss for every other kind.
            o.put("highlight".equals(t) ? "fs" : "ss", d.getM_color());
            o.put("o", d.getM_opacity());
            // Sent as a string, defaulting to "1" when the record has no width.
            o.put("sw", "" + (d.getSw() == null ? 1 : d.getSw()));
            o.put("r", d.getM_rect());
            o.put("pl", pl.toString());
            o.put("lmt", d.getM_UpdataTime());
            o.put("ct", d.getM_createTime());
            o.put("p", d.getPage());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();
    }

    // ---------------------------------------------------------------- 其它
    public static void m_get_service_time(M_RequestCallBack<String> cb) {
        m_post("get_service_time", cb);
    }

    public static void m_upload_log(String content, M_RequestCallBack<String> cb) {
        // content is sent as one field, unchanged.
        m_post("upload_log", cb, "content", content);
    }

    public static void m_upload_deviceInfo(String info, M_RequestCallBack<String> cb) {
        // The device info string is built by the caller and sent unchanged.
        m_post("upload_deviceInfo", cb, "info", info);
    }
}
