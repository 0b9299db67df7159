/*
 * Stand-in (part of the replacement document server, stubs/server): documents, search, categories, home
 * recommendations, my documents, footprints, comments, downloads, uploads (key, check, file, parse) and
 * annotations, plus the plain addresses (doc.php, getebt-*.ebt, images, original files, share pages).
 */
package com.bravizo.server;

import static com.bravizo.server.M_AccountActs.page;
import static com.bravizo.server.M_DocServer.R;
import static com.bravizo.server.M_DocServer.o;

import com.bravizo.server.M_DocServer.M_Act;
import com.bravizo.server.M_DocServer.Req;
import com.bravizo.server.M_Store.Category;
import com.bravizo.server.M_Store.Doc;
import com.bravizo.server.M_Store.User;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class M_DocActs {
    static final int PAGE = 10;
    private static final Map<String, byte[]> s_thumbs = new HashMap<>();

    /** every key the app's doc list parsers read, for one document */
    static Map<String, Object> docMap(M_Store s, Doc d, User viewer) {
        User o = s.users.get(d.owner);
        String img = M_Store.pic(d);
        return o("p_id", "" + d.id, "p_code", d.code, "p_name", d.name, "title", d.name, "p_pagecount", d.pages.size(),
                "pagecount", "" + d.pages.size(), "p_doc_format", d.format, "docformat", d.format, "image", img, "pngpath", img,
                "img_path", img, "thumburl", img, "p_view_num", d.views, "viewnum", "" + d.views, "p_upload_time", d.time,
                "uploadtime", M_Store.date(d.time, "yyyy-MM-dd HH:mm:ss"), "member_id", "" + d.owner,
                "nick_name", o == null ? "" : o.nick, "nickname", o == null ? "" : o.nick, "login_name", o == null ? "" : o.login,
                "face", o == null ? "" : M_Store.face(o), "is_private_share", d.sharePwd.isEmpty() ? 0 : 1, "doc_state", d.priv ? 1 : 4,
                "p_check_state", 1, "p_download_price", d.price, "p_price", d.price, "p_download_num", d.downloads,
                "is_collect", viewer != null && inShelf(s, viewer, d) ? 1 : 0);
    }

    static List<Object> docList(M_Store s, List<Doc> all, int page, User viewer) {
        List<Object> out = new ArrayList<>();
        for (Doc d : page(all, page, PAGE)) out.add(docMap(s, d, viewer));
        return out;
    }

    static boolean inShelf(M_Store s, User u, Doc d) {
        for (M_Store.Lib l : s.libs.values()) if (l.owner == u.id && l.type == 0 && l.pid == d.id) return true;
        return false;
    }

    static boolean canRead(M_Store s, Doc d, Req r) {
        if (!d.priv || (r.user != null && r.user.id == d.owner)) return true;
        if (!d.sharePwd.isEmpty() && d.sharePwd.equals(r.s("password"))) return true;
        M_Store.Booklist b = s.booklists.get(r.i("book_id", -1));
        return b != null && b.docs.contains(d.id) && b.password.equals(r.s("password"));
    }

    static List<Doc> publicDocs(M_Store s) {
        List<Doc> out = new ArrayList<>();
        for (Doc d : s.docs.values()) if (!d.priv) out.add(d);
        return out;
    }

    static void sort(List<Doc> docs, int order) {
        if (order == 2) docs.sort(Comparator.comparingLong(d -> d.time));
        else if (order == 3) docs.sort((a, b) -> b.views - a.views);
        else docs.sort((a, b) -> Long.compare(b.time, a.time) != 0 ? Long.compare(b.time, a.time) : b.id - a.id);
    }

    static boolean matches(Doc d, String k) {
        k = k.trim().toLowerCase();
        if (k.isEmpty()) return true;
        if (d.name.toLowerCase().contains(k) || d.keyword.toLowerCase().contains(k) || d.intro.toLowerCase().contains(k)) return true;
        for (String t : d.texts) if (t.toLowerCase().contains(k)) return true;
        return false;
    }

    /** may the user have the original file: free, owner or bought */
    static boolean mayDownload(Doc d, User u) {
        return u != null && (u.id == d.owner || d.buyers.contains(u.id) || (d.canDownload && d.price <= 0 && (!d.vip || u.vip())));
    }

    static String downloadUrl(M_Store s, Req r, Doc d) {
        String key = s.token();
        s.downloadKeys.put(key, d.id);
        return r.root() + "file.php?act=doc&p_code=" + d.code + "&key=" + key;
    }

    static List<Doc> myDocs(M_Store s, User u, int which) {   // which: 0 all, 1 private, 2 private shared, 3 public
        List<Doc> out = new ArrayList<>();
        for (Doc d : s.docs.values()) {
            if (d.owner != u.id || d.parsed) continue;   // 解析/任务附件的文档不在"我的文档"里
            if (which == 0 || (which == 1 && d.priv) || (which == 2 && d.priv && !d.sharePwd.isEmpty()) || (which == 3 && !d.priv)) out.add(d);
        }
        return out;
    }

    static Map<String, Object> docs(List<Object> list) { return o("doc", list); }

    static List<Doc> byIds(M_Store s, String ids) {
        List<Doc> out = new ArrayList<>();
        for (String id : ids.split(",")) {
            Doc d = s.doc(id);
            if (d != null) out.add(d);
        }
        return out;
    }

    static void register(Map<String, M_Act> a, M_Store s) {
        a.put("getDocInfo", r -> {
            Doc d = r.s("p_code").isEmpty() ? s.doc(r.s("p_id")) : s.byCode(r.s("p_code"));
            if (d == null || !(canRead(s, d, r) || M_TaskActs.workReader(s, d, r))) return R(0, "文档不存在");
            User o = s.users.get(d.owner);
            int download = !d.canDownload ? 0 : mayDownload(d, r.user) ? 1 : 2;
            return o("result", 1, "p_id", "" + d.id, "p_name", d.name, "p_intro", d.intro, "p_code", d.code, "p_keyword", d.keyword,
                    "pc_id", d.pcId, "p_download", download, "p_download_score", (int) Math.round(d.price * 100), "vip_price", d.price,
                    "if_vip_doc", d.vip ? 1 : 0, "recharge_up", 0, "is_collect", r.user != null && inShelf(s, r.user, d) ? 1 : 0,
                    "member_id", "" + d.owner, "nick_name", o == null ? "" : o.nick, "face", o == null ? "" : M_Store.face(o));
        });
        a.put("getDocState", r -> {
            Doc d = r.s("p_code").isEmpty() ? s.doc(r.s("p_id")) : s.byCode(r.s("p_code"));
            if (d == null) return R(0, "文档不存在");
            return d.priv ? R(1, "私有文档") : R(0, "公开文档");
        });
        a.put("pidToPcode", r -> {
            Doc d = s.doc(r.s("p_id"));
            List<Object> out = new ArrayList<>();
            if (d != null) out.add(o("p_code", d.code, "p_id", "" + d.id));
            return out;
        });
        a.put("pcodeToPid", r -> {
            Doc d = s.byCode(r.s("p_code"));
            List<Object> out = new ArrayList<>();
            if (d != null) out.add(o("p_id", "" + d.id, "p_code", d.code));
            return out;
        });
        a.put("search_doc", r -> {
            String k = r.s("keyword"), f = r.s("format").toLowerCase();
            List<Doc> found = new ArrayList<>();
            for (Doc d : publicDocs(s)) if (matches(d, k) && (f.isEmpty() || d.format.startsWith(f))) found.add(d);
            if (!k.trim().isEmpty() && r.page() == 1 && !found.isEmpty()) s.searchCounts.merge(k.trim(), 1, Integer::sum);   // 热词
            found.sort((x, y) -> y.views - x.views);
            List<Object> out = new ArrayList<>();
            for (Doc d : page(found, r.page(), PAGE)) {
                Map<String, Object> m = docMap(s, d, r.user);
                m.put("id", d.code);
                m.put("docformat", d.format.toUpperCase());   // the search rows pick their icon by the upper-case name
                m.put("hltitle", d.name.replace(k, "<font color=red>" + k + "</font>"));
                List<Object> books = new ArrayList<>();   // the first open booklist holding it: its documents
                for (M_Store.Booklist b : s.booklists.values()) {
                    if (!books.isEmpty() || !b.docs.contains(d.id) || !b.password.isEmpty()) continue;
                    m.put("bookid", "" + b.id);
                    m.put("bookname", b.title);
                    for (int id : b.docs) {
                        Doc x = s.docs.get(id);
                        if (x != null && books.size() < 3) books.add(o("title", x.name, "pagecount", x.pages.size(), "docformat", x.format.toUpperCase(), "doccode", x.code));
                    }
                }
                m.put("booklist", books);
                out.add(m);
            }
            return out;
        });
        a.put("searchMyDoc", r -> {
            User u = r.need();
            List<Doc> base;
            switch (r.s("scope")) {
                case "3": base = myDocs(s, u, 1); break;
                case "4": base = myDocs(s, u, 3); break;
                case "5":
                    base = new ArrayList<>();
                    for (M_Store.Lib l : s.libs.values()) if (l.owner == u.id && l.type == 0 && s.docs.containsKey(l.pid)) base.add(s.docs.get(l.pid));
                    break;
                case "6":
                    base = new ArrayList<>();
                    for (int id : s.downloads.getOrDefault(u.id, new HashMap<>()).keySet()) if (s.docs.containsKey(id)) base.add(s.docs.get(id));
                    break;
                default: base = myDocs(s, u, 0);
            }
            List<Doc> found = new ArrayList<>();
            for (Doc d : base) if (matches(d, r.s("keyword"))) found.add(d);
            return docs(docList(s, found, r.page(), u));
        });
        a.put("hot_words", r -> {
            List<Map.Entry<String, Integer>> e = new ArrayList<>(s.searchCounts.entrySet());
            e.sort((x, y) -> y.getValue() - x.getValue());
            List<String> out = new ArrayList<>();
            for (Map.Entry<String, Integer> x : e) if (out.size() < 10) out.add(x.getKey());
            for (Doc d : publicDocs(s)) for (String k : d.keyword.split(",")) if (out.size() < 10 && !k.isEmpty() && !out.contains(k)) out.add(k);
            return out;
        });
        a.put("read_search", r -> {
            Doc d = s.byCode(r.s("p_code"));
            List<Object> out = new ArrayList<>();
            String k = r.s("keyword").toLowerCase();
            if (d != null && !k.isEmpty()) {
                for (int i = 0; i < d.texts.size(); i++) {
                    String t = d.texts.get(i).toLowerCase();
                    int n = 0;
                    for (int p = t.indexOf(k); p >= 0; p = t.indexOf(k, p + k.length())) n++;
                    if (n > 0) out.add(o("p", i + 1, "n", n));
                }
            }
            return o("result", out);
        });
        a.put("getJournalInfo", r -> {   // 无文档页: a journal article's record, which has no document
            M_Store.Journal j = s.journals.get(r.i("id", -1));
            if (j == null) return R(0, "文献不存在");
            return o("title", j.title, "page", "" + j.pages, "format", j.format, "time", M_Store.date(j.time, "yyyy-MM-dd"),
                    "info", List.of(o("key", "作者", "value", j.creator), o("key", "来源", "value", j.source),
                            o("key", "关键词", "value", j.keyword), o("key", "摘要", "value", j.summary)));
        });
        a.put("getJournalExtend", r -> {   // the documents that hold one of the article's keywords
            M_Store.Journal j = s.journals.get(r.i("id", -1));
            List<Object> out = new ArrayList<>();
            if (j != null) {
                for (Doc x : publicDocs(s)) {
                    boolean like = false;
                    for (String k : j.keyword.split(",")) like |= !k.isEmpty() && matches(x, k);
                    if (like) out.add(o("creator", s.users.get(x.owner).nick, "p_code", x.code, "source", "doc", "title", x.name));
                }
            }
            return out;
        });
        a.put("saveComplaint", r -> {
            if (s.byCode(r.s("p_code")) == null) return R(0, "文档不存在");
            s.complaints.add("doc " + r.s("p_code") + " type " + r.s("c_type") + ": " + r.s("evidence") + " / " + r.s("name") + " " + r.s("phone"));
            return R(1, "举报已提交，我们会尽快处理");
        });
        a.put("webStartApp", r -> {
            s.logs.add("webStartApp " + r.s("p_code") + " " + r.s("uuid"));
            return R(1, "ok");
        });
        // ---------------------------------------------------------- my documents
        a.put("getMyDoc", r -> {
            List<Doc> l = myDocs(s, r.need(), 0);
            sort(l, r.i("order", 1));
            return docs(docList(s, l, r.page(), r.user));
        });
        a.put("getPrivateDoc", r -> {
            List<Doc> l = myDocs(s, r.need(), r.i("private_type", 1) == 2 ? 2 : 1);
            sort(l, r.i("order", 1));
            return docs(docList(s, l, r.page(), r.user));
        });
        a.put("getShareDoc", r -> {
            List<Doc> l = myDocs(s, r.need(), 3);
            String c = r.s("classify");
            // share states of the my-documents tabs: every shared document passes the check at once
            if ("checking".equals(c) || "checkfail".equals(c)) l.clear();
            else if (!c.isEmpty() && !"all".equals(c) && !"sharesuccess".equals(c)) {
                l.removeIf(d -> !d.pcId.equals(c) && !(s.category(d.pcId) != null && s.category(d.pcId).parent.equals(c)));
            }
            sort(l, r.i("order", 1));
            return docs(docList(s, l, r.page(), r.user));
        });
        a.put("editDoc", r -> {   // 公开分享 / 编辑
            User u = r.need();
            Doc d = s.doc(r.s("p_id"));
            if (d == null || d.owner != u.id) return R(0, "文档不存在");
            if (r.s("title").trim().isEmpty()) return R(0, "标题不能为空");
            double price;
            try {
                price = r.s("price").trim().isEmpty() ? 0 : Double.parseDouble(r.s("price").trim());
            } catch (NumberFormatException e) {
                return R(0, "价格格式不正确");
            }
            if (price < 0) return R(0, "价格格式不正确");
            if (s.category(r.s("pc_id")) != null) d.pcId = r.s("pc_id");
            boolean wasPrivate = d.priv;
            d.name = r.s("title").trim();
            d.intro = r.s("description");
            if (r.p.containsKey("keyword") && !r.s("keyword").isEmpty()) d.keyword = r.s("keyword");
            d.price = price / 100;   // 积分 -> 元
            d.canDownload = !"0".equals(r.s("can_download"));
            d.priv = false;
            d.sharePwd = "";
            if (wasPrivate) M_AccountActs.addNews(s, u.id, 6, 0, d.id, "");
            return R(1, "保存成功");
        });
        a.put("editDocToPrivate", r -> {
            Doc d = s.doc(r.s("p_id"));
            if (d == null || d.owner != r.need().id) return R(0, "文档不存在");
            d.priv = true;
            return R(1, "已设为私有");
        });
        a.put("deleteDoc", r -> {
            User u = r.need();
            int n = 0;
            for (Doc d : byIds(s, r.s("p_ids"))) {
                if (d.owner != u.id) continue;
                s.docs.remove(d.id);
                s.libs.values().removeIf(l -> l.type == 0 && l.pid == d.id);
                for (M_Store.Booklist b : s.booklists.values()) b.docs.remove((Integer) d.id);
                n++;
            }
            return n > 0 ? R(1, "删除成功") : R(0, "没有可删除的文档");
        });
        a.put("private_share", r -> {
            Doc d = s.doc(r.s("p_id"));
            if (d == null || (d.owner != r.need().id && !M_TaskActs.workReader(s, d, r))) return R(0, "文档不存在");
            if (!d.priv) return R(0, "公开文档无需私密分享");
            if (d.sharePwd.isEmpty()) d.sharePwd = s.code6().substring(2);
            return o("result", 1, "url", r.root() + "p-" + d.code + ".html", "pwd", d.sharePwd, "msg", "ok", "message", "ok");
        });
        a.put("del_private_share", r -> {
            Doc d = s.doc(r.s("p_id"));
            if (d == null || d.owner != r.need().id) return R(0, "文档不存在");
            d.sharePwd = "";
            return R(1, "已取消分享");
        });
        // ---------------------------------------------------------- footprints
        a.put("updateFootprint", r -> {
            Doc d = s.doc(r.s("p_id"));
            if (d == null) return R(0, "文档不存在");
            d.views++;
            if (r.user != null) s.footprints.computeIfAbsent(r.user.id, k -> new LinkedHashMap<>()).put(d.id, System.currentTimeMillis());
            return R(1, "ok");
        });
        a.put("getFootprint", r -> {
            User u = r.need();
            List<Map.Entry<Integer, Long>> e = new ArrayList<>(s.footprints.getOrDefault(u.id, new HashMap<>()).entrySet());
            e.sort((x, y) -> Long.compare(y.getValue(), x.getValue()));
            List<Object> out = new ArrayList<>();
            for (Map.Entry<Integer, Long> x : page(e, r.page(), 20)) {
                Doc d = s.docs.get(x.getKey());
                if (d == null) continue;
                Map<String, Object> m = docMap(s, d, u);
                m.put("time", x.getValue() / 1000);
                out.add(m);
            }
            return docs(out);
        });
        a.put("deleteFootprint", r -> {
            Map<Integer, Long> f = s.footprints.getOrDefault(r.need().id, new HashMap<>());
            for (String id : r.s("p_ids").split(",")) {
                try { f.remove(Integer.parseInt(id.trim())); } catch (NumberFormatException ignored) { }
            }
            return R(1, "删除成功");
        });
        a.put("getWapReadHistory", r -> recent(s, r.need(), 20));
        a.put("getPersonalRecentRead", r -> {
            User u = M_AccountActs.member(s, r);
            return u == null ? new ArrayList<>() : recent(s, u, 10);
        });
        a.put("getPersonalRecentReadLog", r -> {   // 阅读记录 as dynamics
            User u = M_AccountActs.member(s, r);
            List<M_Store.News> all = new ArrayList<>();
            if (u != null) {
                for (Map.Entry<Integer, Long> e : s.footprints.getOrDefault(u.id, new HashMap<>()).entrySet()) {
                    M_Store.News n = new M_Store.News();
                    n.id = e.getKey();
                    n.member = u.id;
                    n.pid = e.getKey();
                    n.time = e.getValue() / 1000;
                    n.content = "阅读了文档";
                    if (s.docs.containsKey(n.pid)) all.add(n);
                }
            }
            all.sort((x, y) -> Long.compare(x.time, y.time));
            return M_AccountActs.newsList(s, all, r.page(), r.user);
        });
        a.put("personal_index_docs", r -> {
            User u = M_AccountActs.member(s, r);
            List<Doc> l = new ArrayList<>();
            if (u != null) {
                String folder = r.s("folder_id");
                for (Doc d : s.docs.values()) {
                    if (d.owner != u.id || (d.priv && (r.user == null || r.user.id != u.id))) continue;
                    if (!folder.isEmpty() && !"null".equals(folder) && !"0".equals(folder) && !inFolder(s, u, d, folder)) continue;
                    l.add(d);
                }
            }
            sort(l, r.i("ob", 1));
            return docs(docList(s, l, r.page(), r.user));
        });
        // ---------------------------------------------------------- home
        a.put("home_suggest_docs", r -> {
            List<Doc> l = publicDocs(s);
            l.sort((x, y) -> y.views - x.views);
            return o("list_array", docList(s, l, 1, r.user));
        });
        a.put("topRecommendDoc", r -> M_LibActs.banners(s, r, false));
        a.put("indexRecommendCategory", r -> {
            List<Object> out = new ArrayList<>();
            List<Doc> hot = publicDocs(s);
            hot.sort((x, y) -> y.views - x.views);
            out.add(o("id", "0", "category_t", "猜你喜欢", "category_p", "0", "doc", docList(s, hot, 1, r.user)));
            for (Category c : s.categories) {
                if (!"0".equals(c.parent)) continue;
                List<Doc> l = inCategory(s, c.id);
                if (!l.isEmpty()) out.add(o("id", c.id, "category_t", c.name, "category_p", c.parent, "doc", docList(s, l, 1, r.user)));
            }
            return out;
        });
        a.put("special_subject_data", r -> {   // 专题: a part per open booklist (more: the booklist), then one per category
            List<Object> parts = new ArrayList<>();
            for (M_Store.Booklist b : M_LibActs.publicBooks(s)) {
                if (!b.password.isEmpty()) continue;
                List<Doc> l = new ArrayList<>();
                for (int id : b.docs) if (s.docs.containsKey(id) && !s.docs.get(id).priv) l.add(s.docs.get(id));
                parts.add(o("title", b.title, "more_type", "booklist", "more_url", "", "more_booklist_id", "" + b.id,
                        "docs", docList(s, l, 1, r.user)));
            }
            for (Category c : s.categories) {
                if (!"0".equals(c.parent) || inCategory(s, c.id).isEmpty()) continue;
                parts.add(o("title", c.name, "more_type", "category", "more_url", c.id, "more_booklist_id", "",
                        "docs", docList(s, inCategory(s, c.id), 1, r.user)));
            }
            return o("result", 1, "title", "专题", "parts", parts);
        });
        a.put("get_welcome_pic", r -> List.of(o("start_date", System.currentTimeMillis() - 86400000L,
                "end_date", System.currentTimeMillis() + 30 * 86400000L, "url", r.root() + "pic/welcome.png")));
        // ---------------------------------------------------------- categories
        M_Act all = r -> {
            List<Object> out = new ArrayList<>();
            for (Category c : s.categories) {
                if (!"0".equals(c.parent)) continue;
                List<Object> second = new ArrayList<>();
                for (Category k : s.categories) if (k.parent.equals(c.id)) second.add(o("pc_id", k.id, "pc_name", k.name));
                out.add(o("pc_id", c.id, "pc_name", c.name, "second", second));
            }
            return M_DocServer.GSON.toJson(out);
        };
        a.put("getAllCategory", all);
        a.put("getAllNewCategory", all);
        a.put("getCategoryOne", r -> children(s, "0"));
        a.put("getCategoryTwo", r -> children(s, r.s("pc_id")));
        a.put("getCategoryById", r -> {
            Category c = s.category(r.s("pc_id"));
            List<Object> out = new ArrayList<>();
            if (c != null) {
                Category up = s.category(c.parent);
                out.add(o("pc_u_id", up == null ? "0" : up.id, "pc_u_name", up == null ? "" : up.name, "pc_id", c.id, "pc_name", c.name));
            }
            return out;
        });
        a.put("getCategoryResult", r -> docs(docList(s, inCategory(s, r.s("pc_id")), r.page(), r.user)));
        // ---------------------------------------------------------- downloads
        a.put("getDownload", r -> {
            User u = r.need();
            if (!r.s("file_id").isEmpty() && !"null".equals(r.s("file_id"))) return M_TaskActs.workDownload(s, r, u);
            Doc d = s.byCode(r.s("p_code"));
            if (d == null || !canRead(s, d, r)) return o("result", 0, "msg", "文档不存在", "message", "文档不存在", "data", "");
            if (!d.canDownload && u.id != d.owner) return o("result", 0, "msg", "该文档不允许下载", "message", "该文档不允许下载", "data", "");
            if (!mayDownload(d, u)) return o("result", 3, "msg", "需要购买", "message", "需要购买", "data", r.root() + "p-" + d.code + ".html");
            d.downloads++;
            s.downloads.computeIfAbsent(u.id, k -> new LinkedHashMap<>()).put(d.id, M_Store.now());
            return o("result", 1, "msg", "ok", "message", "ok", "data", downloadUrl(s, r, d));
        });
        a.put("getDownloadDoc", r -> {
            User u = r.need();
            List<Doc> l = new ArrayList<>();
            for (int id : s.downloads.getOrDefault(u.id, new HashMap<>()).keySet()) if (s.docs.containsKey(id)) l.add(s.docs.get(id));
            sort(l, r.i("order", 1));
            return docs(docList(s, l, r.page(), u));
        });
        a.put("enterprise_xdf_download", r -> {
            User u = r.need();
            Doc d = s.byCode(r.s("p_code"));
            if (d == null) return R(1, "文档不存在");
            if (!mayDownload(d, u)) return R(2, "无下载权限");
            return o("result", 0, "doclink", downloadUrl(s, r, d), "msg", "ok", "message", "ok");
        });
        // ---------------------------------------------------------- uploads
        a.put("get_upload_key", r -> {
            String key = s.token();
            s.uploadKeys.put(key, r.need().id);
            return o("result", 1, "uploadkey", key);
        });
        a.put("upload_doc_check", r -> {
            Integer member = s.uploadKeys.get(r.s("uploadkey"));
            if (member == null) return R(1, "上传凭证无效");
            boolean held = s.uploads.containsKey(member + ":" + r.s("file_name") + ":" + r.s("file_size"));
            return o("result", 0, "type", held ? 1 : 0, "filesize", 0);
        });
        M_Act upload = r -> {
            Integer member = s.uploadKeys.get(r.s("uploadkey"));
            if (member == null || !s.users.containsKey(member)) return R(1, "上传凭证无效");
            String name = r.s("file_name"), key = member + ":" + name + ":" + r.s("file_size");
            byte[] data = r.files.get("file");
            if (data != null) {
                if (r.fileNames.get("file") != null && name.isEmpty()) name = r.fileNames.get("file");
                M_Store.Upload up = new M_Store.Upload();
                up.member = member;
                up.name = name;
                up.data = data;
                s.uploads.put(member + ":" + name + ":" + data.length, up);
            } else if (s.uploads.containsKey(key)) {
                data = s.uploads.get(key).data;
            }
            if (data == null || data.length == 0 || name.isEmpty()) return R(1, "文件为空");
            boolean parse = "parse_doc_file".equals(r.s("act"));
            Doc d = s.newDoc(member, name, data, true);
            d.parsed = parse;
            if (!r.s("description").isEmpty()) d.intro = r.s("description");
            String msg = parse ? "成功" : "上传成功";
            return o("result", 0, "p_id", "" + d.id, "p_code", d.code, "message", msg, "msg", msg);
        };
        a.put("upload_doc_file", upload);
        a.put("parse_doc_file", upload);
        // ---------------------------------------------------------- comments
        a.put("get_comments", r -> {
            List<Object> out = new ArrayList<>();
            for (int i = s.comments.size() - 1; i >= 0; i--) {
                M_Store.Comment c = s.comments.get(i);
                if (!c.product.equals(r.s("product_id")) || "1".equals(c.type)) continue;
                User u = s.users.get(c.member);
                if (u != null) out.add(o("face", M_Store.face(u), "login_name", u.login, "nick_name", u.nick, "remark", "", "true_name", "",
                        "member_type", 1, "message_content", c.content, "message_time", c.time));
            }
            return out;
        });
        a.put("send_comment", r -> {
            User u = r.need();
            boolean news = "1".equals(r.s("type"));
            boolean journal = "3".equals(r.s("type"));   // 无文档页的评论
            // a document: by p_id, or by p_code (the reader sends type 2 with the p_code); kept under its p_id
            Doc d = news || journal ? null : s.doc(r.s("product_id")) != null ? s.doc(r.s("product_id")) : s.byCode(r.s("product_id").trim());
            if (news ? !s.news.containsKey(r.i("product_id", -1)) : journal ? !s.journals.containsKey(r.i("product_id", -1))
                    : d == null) return R(0, "评论对象不存在");
            if (r.s("content").trim().isEmpty()) return R(0, "评论不能为空");
            M_Store.Comment c = new M_Store.Comment();
            c.id = s.next();
            c.member = u.id;
            c.product = d != null ? "" + d.id : r.s("product_id").trim();
            c.type = r.s("type");
            c.content = r.s("content");
            s.comments.add(c);
            return R(1, "评论成功");
        });
        // ---------------------------------------------------------- postils
        a.put("get_postil", r -> {
            User u = r.need();
            List<Object> data = new ArrayList<>();
            for (M_Store.Postil p : s.postils.values()) {
                if (p.member == u.id && p.pcode.equals(r.s("p_code")) && p.page.equals(r.s("page"))) {
                    data.add(o("uuid", p.uuid, "page", p.page, "content", p.content));
                }
            }
            return o("result", 1, "data", data);
        });
        M_Act save = r -> {
            User u = r.need();
            if (s.byCode(r.s("p_code")) == null || r.s("uuid").isEmpty()) return R(0, "批注保存失败");
            M_Store.Postil p = s.postils.get(u.id + ":" + r.s("uuid"));
            if (p == null) {
                if ("updata_postilDetail".equals(r.s("act"))) return R(0, "批注不存在");
                p = new M_Store.Postil();
                p.uuid = r.s("uuid");
                p.member = u.id;
                s.postils.put(u.id + ":" + p.uuid, p);
            }
            p.pcode = r.s("p_code");
            p.page = r.s("page");
            p.content = r.s("content");
            p.time = M_Store.now();
            return R(1, "保存成功");
        };
        a.put("add_postilDetail", save);
        a.put("updata_postilDetail", save);
        a.put("delete_postil", r -> s.postils.remove(r.need().id + ":" + r.s("uuid")) != null ? R(1, "删除成功") : R(0, "批注不存在"));
    }

    static boolean inFolder(M_Store s, User u, Doc d, String folder) {
        for (M_Store.Lib l : s.libs.values()) if (l.owner == u.id && l.type == 0 && l.pid == d.id && folder.equals("" + l.parent)) return true;
        return false;
    }

    static List<Doc> inCategory(M_Store s, String pcId) {
        List<Doc> out = new ArrayList<>();
        for (Doc d : publicDocs(s)) {
            Category c = s.category(d.pcId);
            if (d.pcId.equals(pcId) || (c != null && c.parent.equals(pcId))) out.add(d);
        }
        sort(out, 1);
        return out;
    }

    static List<Object> children(M_Store s, String parent) {
        List<Object> out = new ArrayList<>();
        for (Category c : s.categories) if (c.parent.equals(parent)) out.add(o("pc_id", c.id, "name", c.name));
        return out;
    }

    static List<Object> recent(M_Store s, User u, int max) {
        List<Map.Entry<Integer, Long>> e = new ArrayList<>(s.footprints.getOrDefault(u.id, new HashMap<>()).entrySet());
        e.sort((x, y) -> Long.compare(y.getValue(), x.getValue()));
        List<Object> out = new ArrayList<>();
        for (Map.Entry<Integer, Long> x : e) {
            Doc d = s.docs.get(x.getKey());
            if (d == null || out.size() >= max) continue;
            Map<String, Object> m = docMap(s, d, u);
            m.put("time", x.getValue() / 1000);
            out.add(m);
        }
        return out;
    }

    // ---------------------------------------------------------- plain addresses
    static Object ebt(M_Store s, String b64) {
        String[] f = new String(M_DocFiles.m_unb64(b64), StandardCharsets.UTF_8).split("-");
        if (f.length != 4) return null;
        Doc d = s.byCode(f[3]);
        if (d == null || !"1".equals(f[0])) return null;
        return s.section(d, Integer.parseInt(f[1]), Integer.parseInt(f[2]));
    }

    static Object docPhp(M_Store s, Req r) {
        Doc d = s.byCode(r.s("p_code"));
        if ("get_intro".equals(r.s("act"))) {
            if (d == null || d.priv) return "";
            return d.intro + (d.texts.isEmpty() ? "" : "\n" + d.texts.get(0));
        }
        if (!"info".equals(r.s("act")) || d == null || !(canRead(s, d, r) || M_TaskActs.workReader(s, d, r))) return "";
        return M_DocFiles.m_b64(s.srcXml(d, "http://" + r.host, r.user).getBytes(StandardCharsets.UTF_8));
    }

    static Object file(M_Store s, Req r) {
        String[] p = r.path.split("/");
        if (r.path.startsWith("png/") && p.length == 3) {
            Doc d = s.byCode(p[1]);
            int n = Integer.parseInt(p[2].replace(".png", "")) - 1;
            if (d == null || n < 0 || n >= d.pages.size()) return null;
            return s_thumbs.computeIfAbsent(d.code + "/" + n + "/" + d.pages.get(n).length, k -> M_DocFiles.m_scale(d.pages.get(n), 200));
        }
        if (r.path.startsWith("face/") && p.length == 3) {
            User u = s.users.get(Integer.parseInt(p[1]));
            if (u == null || u.face == null) return null;
            return p[2].startsWith("s") ? M_DocFiles.m_scale(u.face, 64) : u.face;
        }
        if (r.path.startsWith("pic/")) {
            String name = r.path.substring(4).replace(".png", "");
            return M_DocFiles.m_picture(name.startsWith("welcome") ? "Doc Reader" : name, name.startsWith("welcome") ? 720 : 750,
                    name.startsWith("welcome") ? 1280 : 300, name.hashCode());
        }
        if (r.path.equals("file.php")) {
            Integer id = s.downloadKeys.get(r.s("key"));
            Doc d = id == null ? null : s.docs.get(id);
            return d == null || !d.code.equals(r.s("p_code")) ? null : d.original;
        }
        M_Store.WorkFile w = s.workFiles.get(r.i("id", -1));
        return w == null ? null : w.data;
    }

    /** the web pages the app opens in its web views: agreements, VIP, app sharing, booklist/task/no-doc pages */
    static Object webPage(M_Store s, String path) {
        String title, body;
        String id = path.contains("/") ? path.substring(path.lastIndexOf('/') + 1).replace(".html", "") : "";
        if (path.startsWith("booklist/") && s.booklists.containsKey(numId(id))) {
            M_Store.Booklist b = s.booklists.get(numId(id));
            title = b.title;
            body = M_DocFiles.m_xml(b.desc) + "<br>" + b.docs.size() + " 篇文档";
        } else if (path.startsWith("task/") && s.tasks.containsKey(numId(id))) {
            M_Store.Task t = s.tasks.get(numId(id));
            title = t.title;
            body = M_DocFiles.m_xml(t.desc) + "<br>悬赏 " + t.money + " 元";
        } else if (path.startsWith("nodoc/") && s.journals.containsKey(numId(id))) {
            M_Store.Journal j = s.journals.get(numId(id));
            title = j.title;
            body = M_DocFiles.m_xml(j.creator + " · " + j.source) + "<br>" + M_DocFiles.m_xml(j.summary) + "<br>本站暂无此文档";
        } else if (path.startsWith("agreement/")) {
            title = "服务协议";
            body = "本服务为测试用替代服务器，仅在本机运行，数据保存在内存中，不收集任何个人信息。";
        } else if (path.equals("vip.html")) {
            title = "会员";
            body = "会员可免费下载会员文档。";
        } else if (path.equals("app.html")) {
            title = "文档阅读";
            body = "在应用中阅读、上传和分享文档。";
        } else {
            return null;
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + M_DocFiles.m_xml(title) + "</title></head><body><h1>"
                + M_DocFiles.m_xml(title) + "</h1><p>" + body + "</p></body></html>";
    }

    private static int numId(String id) { return M_TaskActs.parse(id); }

    static Object sharePage(M_Store s, String code) {
        Doc d = s.byCode(code);
        if (d == null) return null;
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + M_DocFiles.m_xml(d.name) + "</title></head><body><h1>"
                + M_DocFiles.m_xml(d.name) + "</h1><p>" + (d.priv ? "私密文档，请在应用中输入提取码阅读" : M_DocFiles.m_xml(d.intro))
                + "</p><p>" + d.pages.size() + " 页</p></body></html>";
    }
}
