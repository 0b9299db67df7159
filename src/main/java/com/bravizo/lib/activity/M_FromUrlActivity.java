/*
 * Routes the URI that launched this activity to one screen of the app, then finishes. onCreate
 * logs the URI's parts and extracts a pcode, a book id and a task id with the static regex
 * helpers. It then takes the first branch that applies: a pcode opens a cached document in the
 * reader and reports the launch through M_Doc88Api, a book id or task id opens its detail screen,
 * a URI ending in "service" opens a message thread, a "class" query parameter opens the mapped
 * class with extras built from JSON, and anything else opens the main screen. The static helpers
 * are plain string functions and keep no state.
 */
package com.bravizo.lib.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.util.M_ClassMap;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.bravizo.reader.core.M_MuPDFActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class M_FromUrlActivity extends M_BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri uri = intent.getData();
        // With no data URI nothing is started and the activity is not finished here.
        if (uri != null) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("url: " + uri.toString());
            stringBuffer.append("\nscheme: " + uri.getScheme());
            stringBuffer.append("\nhost: " + uri.getHost());
            stringBuffer.append("\npath: ");
            List<String> paths = uri.getPathSegments();
            if (paths != null) {
                for (int i = 0; i < paths.size(); i++) {
                    stringBuffer.append("/" + paths.get(i));
                }
            }
            stringBuffer.append("\nquery: ?" + uri.getQuery());
            M_ZLog.log(stringBuffer.toString());
            // All three ids are extracted before branching, and the order pcode, book id, task id
            // decides priority, so a URI matching several patterns goes to the reader.
            String pcode = getPcode(uri.toString());
            String book_id = getBookId(uri.toString());
            String task_id = getTaskId(uri.toString());
            if (pcode != null && pcode.length() > 0) {
                // Each document has its own subfolder named by its pcode under this cache folder,
                // and the reader is pointed at the doc.ybs file inside it.
                String cur_scan_path = M_AppContext.getSavePath() + File.separator + "doc88" + File.separator + "cache" + File.separator;
                String file_name = cur_scan_path + pcode + File.separator;
                // Both the raw pcode and its decoded form must resolve inside the cache folder; if
                // either does not, the activity finishes without opening anything.
                if (!isInsideFolder(cur_scan_path, pcode) || !isInsideFolder(cur_scan_path, Uri.decode(pcode))) {
                    finish();
                    return;
                }
                Uri fileUri = Uri.parse(file_name + "doc.ybs");

                Intent intent2 = new Intent(this, M_MuPDFActivity.class);
                intent2.setAction(Intent.ACTION_VIEW);
                intent2.setData(fileUri);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.putExtra("p_code", pcode);

                // uuid is read from the raw URI string instead of Uri's query parser, and is ""
                // when the URI has no such parameter.
                String uuid = getValueByName(uri.toString(), "uuid");
                intent2.putExtra("uuid", uuid);
                this.startActivity(intent2);
                M_ZLog.log("读取doc88文档，p_code：" + pcode);
                M_ZLog.log("读取doc88文档，uuid" + uuid);
                // The callback only logs a success and ignores a failure; the reader has already
                // been started either way.
                M_Doc88Api.m_webStartApp(pcode, uuid, new M_RequestCallBack<String>() {


                    @Override
                    public void onSuccess(String s) {
                        M_ZLog.log("读取doc88文档，m_webStartApp" + s);
                    }

                    @Override
                    public void onFailure(Exception e, Request request) {

                    }
                });
                finish();
            } else if (book_id != null && book_id.length() > 0) {
                Intent intent2 = new Intent(this, M_BookListDetailActivity.class);
                intent2.setAction(Intent.ACTION_VIEW);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.putExtra("book_id", book_id);
                this.startActivity(intent2);
                M_ZLog.log("读取doc88文辑，book_id：" + book_id);
                finish();
            } else if (task_id != null && task_id.length() > 0) {
                Intent intent2 = new Intent(this, M_TaskDetailActivity.class);
                intent2.setAction(Intent.ACTION_VIEW);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.putExtra("task_id", task_id);
                this.startActivity(intent2);
                finish();
            } else if (uri.toString().endsWith("service")) {
                MobclickAgent.onEvent(this, "personal_my_service_message_click");
                Intent intent2 = new Intent(this, M_PersonalMessageDetailActivity.class);
                intent2.putExtra("friend_id", "55199785");
                intent2.putExtra("friend_name", "反馈与建议");
                intent2.putExtra("is_friend", 0);
                this.startActivity(intent2);
                finish();
            } else if (uri.getQueryParameterNames().contains("class")) {
                Class actClass = M_ClassMap.m_getClass(uri.getQueryParameter("class"));
                if (actClass != null) {
                    // params must be a JSON object whose keys become extra names and whose values
                    // hold "type" and "value", e.g. {"id":{"type":"int","value":5}} puts the int
                    // extra id=5.
                    String params = uri.getQueryParameter("params");
                    if (params == null) {
                        params = "{}";
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(params);
                        Intent intent2 = new Intent(this, actClass);
                        for (Iterator<String> i = jsonObject.keys(); i.hasNext();) {
                            String key = i.next();
                            JSONObject field = M_JsonUtil.getJSONObject(jsonObject, key);
                            String type = M_JsonUtil.m_getString(field, "type");
                            // A type other than the four cases below adds no extra for that key.
                            switch (type) {
                                case "int":
                                    intent2.putExtra(key, M_JsonUtil.m_getInt(field, "value"));
                                    break;
                                case "string":
                                    intent2.putExtra(key, M_JsonUtil.m_getString(field, "value"));
                                    break;
                                case "boolean":
                                    // Only the exact string "true" gives true; any other string
                                    // gives false.
                                    if ("true".equals(M_JsonUtil.m_getString(field, "value"))) {
                                        intent2.putExtra(key, true);
                                    } else {
                                        intent2.putExtra(key, false);
                                    }
                                    break;
                                case "double":
                                    intent2.putExtra(key, M_JsonUtil.m_getDouble(field, "value"));
                                    break;
                            }
                        }
                        this.startActivity(intent2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                finish();
            } else {
                // SINGLE_TOP reuses the main screen instead of creating a new one when it is
                // already on top of the task.
                Intent intent2 = new Intent(this, M_MainActivity.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                this.startActivity(intent2);
                M_ZLog.log("打开主页");
                finish();
            }
        }
    }

    /**
     * Both paths are made canonical, which resolves ".." segments, and the target must then start
     * with the base path plus a separator: base /a/cache with name "x" gives /a/cache/x and true,
     * name "../y" gives /a/y and false, and an empty name resolves to the base itself and false.
     * An IOException counts as outside.
     */
    private static boolean isInsideFolder(String base, String name) {
        try {
            File baseDir = new File(base).getCanonicalFile();
            File target = new File(baseDir, name).getCanonicalFile();
            return target.getPath().startsWith(baseDir.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The non-greedy match returns the text between the first "p-" and the next ".html" anywhere
     * in the URL, e.g. "AB12" for ".../p-AB12.html?uuid=1", or null when there is no match.
     */
    public static String getPcode(String url) {
        Pattern p = Pattern.compile("(p-)(.*?)(\\.html)");
        Matcher m = p.matcher(url);
        if(m.find()){
            return m.group(2).toString();
        } else {
            return null;
        }
    }

    /**
     * Works like getPcode with the prefix "b-", e.g. "9" for ".../b-9.html".
     */
    public static String getBookId(String url) {
        Pattern p = Pattern.compile("(b-)(.*?)(\\.html)");
        Matcher m = p.matcher(url);
        if(m.find()){
            return m.group(2).toString();
        } else {
            return null;
        }
    }

    /**
     * Works like getPcode with the prefix "t-".
     */
    public static String getTaskId(String url) {
        Pattern p = Pattern.compile("(t-)(.*?)(\\.html)");
        Matcher m = p.matcher(url);
        if(m.find()){
            return m.group(2).toString();
        } else {
            return null;
        }
    }

    /**
     * Splits the text after the first "?" on "&" and returns the first piece that contains name,
     * with "name=" removed; "x?uuid=7&a=1" with "uuid" gives "7". Without a "?", indexOf gives -1,
     * so the whole URL is split. The value is not URL-decoded, and "" is returned when no piece
     * matches.
     */
    public static String getValueByName(String url, String name) {
        String result = "";
        int index = url.indexOf("?");
        String temp = url.substring(index + 1);
        String[] results = temp.split("&");
        for (String str : results) {
            if (str.contains(name)) {
                result = str.replace(name + "=", "");
                break;
            }
        }
        return result;
    }


}
