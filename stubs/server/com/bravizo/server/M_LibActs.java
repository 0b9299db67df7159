/*
 * Stand-in (part of the replacement document server, stubs/server): the user's library (shelf items and
 * folders, paging by sort, moves, ranks, shelf version, the whole shelf and sync operations) and booklists.
 */
package com.bravizo.server;

import static com.bravizo.server.M_AccountActs.page;
import static com.bravizo.server.M_DocServer.R;
import static com.bravizo.server.M_DocServer.o;

import com.bravizo.server.M_DocServer.M_Act;
import com.bravizo.server.M_DocServer.Req;
import com.bravizo.server.M_Store.Booklist;
import com.bravizo.server.M_Store.Doc;
import com.bravizo.server.M_Store.Lib;
import com.bravizo.server.M_Store.User;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class M_LibActs {

    static List<Lib> items(M_Store s, User u, int parent, Integer type) {
        List<Lib> out = new ArrayList<>();
        for (Lib l : s.libs.values()) if (l.owner == u.id && l.parent == parent && (type == null || l.type == type)) out.add(l);
        out.sort((a, b) -> Double.compare(b.sort, a.sort));
        return out;
    }

    static double topSort(M_Store s, User u) {
        double max = 0;
        for (Lib l : s.libs.values()) if (l.owner == u.id) max = Math.max(max, l.sort);
        return max + 1;
    }

    static Map<String, Object> libMap(M_Store s, User u, Lib l) {
        if (l.type == 1) {
            List<Object> images = new ArrayList<>();
            for (Lib x : items(s, u, l.id, 0)) {
                Doc d = s.docs.get(x.pid);
                if (d != null && images.size() < 4) images.add(o("name", d.name, "image", M_Store.pic(d), "p_doc_format", d.format));
            }
            return o("id", "" + l.id, "public_id", "" + l.id, "p_id", "", "type", 1, "sort", l.sort, "name", l.name, "image", images,
                    "p_code", "", "p_doc_format", "", "p_pagecount", 0);
        }
        Doc d = s.docs.get(l.pid);
        return o("id", "" + l.id, "public_id", "" + l.id, "p_id", "" + d.id, "type", 2, "sort", l.sort, "name", d.name,
                "image", M_Store.pic(d), "p_code", d.code, "p_doc_format", d.format, "p_pagecount", d.pages.size());
    }

    /** the whole shelf under parent for a sync: type 0 documents with their doc, type 1 folders with their docs */
    static List<Object> shelf(M_Store s, User u, int parent) {
        List<Object> out = new ArrayList<>();
        for (Lib l : items(s, u, parent, null)) {
            if (l.type == 0 && !s.docs.containsKey(l.pid)) continue;
            Map<String, Object> m = o("id", "" + l.id, "member_id", "" + u.id, "parent_id", "" + l.parent, "type", l.type,
                    "sort", l.sort, "name", l.name, "create_time", l.time);
            if (l.type == 1) m.put("docs", shelf(s, u, l.id));
            else m.putAll(o("p_id", "" + l.pid, "name", s.docs.get(l.pid).name, "doc", M_DocActs.docMap(s, s.docs.get(l.pid), u)));
            out.add(m);
        }
        return out;
    }

    /** items after the sort cursor (0 or empty: from the top), at most count */
    static List<Object> pageBySort(M_Store s, User u, List<Lib> all, String endSort, int count) {
        double end = 0;
        try { end = Double.parseDouble(endSort.trim()); } catch (NumberFormatException ignored) { }
        List<Object> out = new ArrayList<>();
        for (Lib l : all) {
            if (end > 0 && l.sort >= end) continue;
            if (l.type == 0 && !s.docs.containsKey(l.pid)) continue;
            if (out.size() < count) out.add(libMap(s, u, l));
        }
        return out;
    }

    static Lib lib(M_Store s, User u, String id) {
        try {
            Lib l = s.libs.get(Integer.parseInt(id.trim()));
            return l != null && l.owner == u.id ? l : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static Lib docItem(M_Store s, User u, int pid) {
        for (Lib l : s.libs.values()) if (l.owner == u.id && l.type == 0 && l.pid == pid) return l;
        return null;
    }

    static Lib newLib(M_Store s, User u, int type, int pid, String name, int parent) {
        Lib l = new Lib();
        l.id = s.next();
        l.owner = u.id;
        l.type = type;
        l.pid = pid;
        l.name = name;
        l.parent = parent;
        l.sort = topSort(s, u);
        s.libs.put(l.id, l);
        return l;
    }

    /** puts doc pid in the shelf (folder parent, 0 = root); an item already there is moved */
    static Lib collect(M_Store s, User u, int pid, int parent) {
        Lib l = docItem(s, u, pid);
        if (l == null) return newLib(s, u, 0, pid, "", parent);
        l.parent = parent;
        return l;
    }

    static boolean validName(String name) {
        return !name.trim().isEmpty() && name.length() <= 30 && !name.matches(".*[\\\\/:*?\"<>|].*");
    }

    static int folderId(M_Store s, User u, String id) {
        if (id.isEmpty() || "0".equals(id) || "null".equals(id)) return 0;
        Lib f = lib(s, u, id);
        return f != null && f.type == 1 ? f.id : -1;
    }

    static void remove(M_Store s, User u, Lib l, boolean withDocs) {
        if (l.type == 1) {
            for (Lib x : items(s, u, l.id, null)) {
                if (withDocs) s.libs.remove(x.id); else x.parent = 0;
            }
        }
        s.libs.remove(l.id);
    }

    /** moves l before (after=false) or behind (after=true) target among its siblings, renumbering their sorts */
    static void rank(M_Store s, User u, Lib l, Lib target, boolean after) {
        List<Lib> sib = items(s, u, target.parent, null);
        sib.remove(l);
        int at = sib.indexOf(target) + (after ? 1 : 0);
        sib.add(Math.max(0, at), l);
        l.parent = target.parent;
        for (int i = 0; i < sib.size(); i++) sib.get(i).sort = sib.size() - i;
    }

    static Map<String, Object> bookMap(M_Store s, Booklist b, User viewer) {
        User o = s.users.get(b.owner);
        List<String> paths = new ArrayList<>();
        for (int id : b.docs) if (s.docs.containsKey(id)) paths.add(M_Store.pic(s.docs.get(id)));
        M_Store.Category c = s.category("" + b.classifyId);
        return o("book_id", "" + b.id, "title", b.title, "image", paths.isEmpty() ? "" : paths.get(0), "create_time", "" + b.time,
                "description", b.desc, "nick_name", o == null ? "" : o.nick, "face", o == null ? "" : M_Store.face(o),
                "password", b.password.isEmpty() ? "" : "1", "docnum", paths.size(), "doc_num", paths.size(), "selected_state", 0,
                "collect_num", b.collectors.size(), "member_id", "" + b.owner, "doc_path", paths.subList(0, Math.min(3, paths.size())), "classify_name", c == null ? "" : c.name);
    }

    static List<Object> books(M_Store s, List<Booklist> all, int page, int size, User viewer) {
        List<Object> out = new ArrayList<>();
        for (Booklist b : page(all, page, size)) out.add(bookMap(s, b, viewer));
        return out;
    }

    static List<Booklist> publicBooks(M_Store s) {
        List<Booklist> out = new ArrayList<>();
        for (Booklist b : s.booklists.values()) if ((b.checkState == 1 || b.password.isEmpty()) && !b.docs.isEmpty()) out.add(b);
        out.sort((a, b) -> b.collectors.size() != a.collectors.size() ? b.collectors.size() - a.collectors.size() : b.id - a.id);
        return out;
    }

    /** banners made from the most collected booklists, the newest open task and the special page */
    static List<Object> banners(M_Store s, Req r, boolean books) {
        List<Object> out = new ArrayList<>();
        for (Booklist b : publicBooks(s)) {
            if (out.size() < 2) out.add(o("push", "booklist", "picture", "pic/" + b.title + ".png", "url", "", "task_id", "", "special_id", "",
                    "book_id", "" + b.id, "title", b.title, "share_content", b.desc, "share_title", b.title, "share", 1, "login", 0));
        }
        M_Store.Task t = null;
        for (M_Store.Task x : s.tasks.values()) if (x.state == 1) t = x;
        if (t != null) out.add(o("push", "task", "picture", "pic/" + t.title + ".png", "url", "", "task_id", "" + t.id, "special_id", "",
                "book_id", "", "title", t.title, "share_content", t.desc, "share_title", t.title, "share", 1, "login", 0));
        if (books) out.add(o("push", "special", "picture", "pic/专题.png", "url", "", "task_id", "", "special_id", "1", "book_id", "",
                "title", "专题", "share_content", "", "share_title", "专题", "share", 0, "login", 0));
        return out;
    }

    static Booklist book(M_Store s, Req r) {
        Booklist b = s.booklists.get(r.i("book_id", -1));
        return b != null ? b : s.booklists.get(r.i("book_code", -1));
    }

    static boolean canOpen(Booklist b, Req r) {
        return b.password.isEmpty() || b.password.equals(r.s("password")) || (r.user != null && r.user.id == b.owner);
    }

    static void register(Map<String, M_Act> a, M_Store s) {
        a.put("folder_docListNew", r -> {
            // the root in the shelf's order (folders first, then by sort); the cursor is the last item's type and sort
            User u = r.need();
            List<Lib> all = items(s, u, 0, null);
            all.sort((x, y) -> y.type - x.type);
            int endType = r.i("end_type", 0);
            double end = 0;
            try { end = Double.parseDouble(r.s("end_sort").trim()); } catch (NumberFormatException ignored) { }
            if (end > 0) {
                final double e = end;
                all.removeIf(l -> l.type > endType || (l.type == endType && l.sort >= e));
            }
            return pageBySort(s, u, all, "0", r.i("count", 20));
        });
        a.put("folder_folderDocListNew", r -> {
            User u = r.need();
            int f = folderId(s, u, r.s("folder_id"));
            return f < 0 ? new ArrayList<>() : pageBySort(s, u, items(s, u, f, 0), r.s("end_sort"), r.i("count", 20));
        });
        a.put("folder_folderListOverall", r -> {
            User u = r.need();
            List<Object> out = new ArrayList<>();
            for (Lib l : page(items(s, u, 0, 1), r.page(), 20)) out.add(libMap(s, u, l));
            return out;
        });
        a.put("folder_addFolder", r -> {
            User u = r.need();
            if (!validName(r.s("name"))) return o("result", 0, "id", "", "public_id", "", "msg", "文件夹名称含有不正确的字符");
            Lib l = newLib(s, u, 1, 0, r.s("name").trim(), 0);
            return o("result", 1, "id", "" + l.id, "public_id", "" + l.id, "msg", "创建成功", "message", "创建成功");
        });
        a.put("folder_addDoc", r -> {
            User u = r.need();
            int f = folderId(s, u, r.s("folder_id"));
            if (f < 0) return R(0, "文件夹不存在");
            int n = 0;
            for (Doc d : M_DocActs.byIds(s, r.s("p_ids"))) {
                if (!M_DocActs.canRead(s, d, r)) continue;
                collect(s, u, d.id, f);
                n++;
            }
            return n > 0 ? R(1, "已加入文档库") : R(0, "文档不存在");
        });
        a.put("folder_moveDoc", r -> {
            User u = r.need();
            int f = folderId(s, u, r.s("folder_id"));
            if (f < 0) return R(0, "文件夹不存在");
            for (String id : r.s("ids").split(",")) {
                Lib l = lib(s, u, id);
                if (l != null && l.type == 0) {
                    l.parent = f;
                    l.sort = topSort(s, u);
                }
            }
            return R(1, "移动成功");
        });
        a.put("folder_delete", r -> {
            User u = r.need();
            for (String id : r.s("ids").split(",")) {
                Lib l = lib(s, u, id);
                if (l != null) remove(s, u, l, "1".equals(r.s("with_docs")));
            }
            return R(1, "删除成功");
        });
        a.put("folder_rank", r -> {
            User u = r.need();
            Lib l = lib(s, u, r.s("id")), t = lib(s, u, r.s("neighbour_id"));
            if (l == null || t == null || l == t) return R(0, "排序失败");
            rank(s, u, l, t, "1".equals(r.s("after")));
            return R(1, "ok");
        });
        a.put("folder_renameFolder", r -> {
            User u = r.need();
            Lib l = lib(s, u, r.s("folder_id"));
            if (l == null || l.type != 1 || !validName(r.s("name"))) return R(0, "文件夹名称含有不正确的字符");
            l.name = r.s("name").trim();
            return R(1, "重命名成功");
        });
        a.put("delete_doc_from_folder", r -> {
            User u = r.need();
            Doc d = s.doc(r.s("p_id"));
            Lib l = d == null ? null : docItem(s, u, d.id);
            if (l == null) return R(0, "文档不在文档库中");
            remove(s, u, l, false);
            return R(1, "已取消收藏");
        });
        a.put("save_doc_to_folder", r -> {
            User u = r.need();
            Doc d = s.doc(r.s("p_id"));
            int f = folderId(s, u, r.s("folder_id"));
            if (d == null || f < 0 || !M_DocActs.canRead(s, d, r)) return R(0, "保存失败");
            collect(s, u, d.id, f);
            return R(1, "保存成功");
        });
        a.put("getFolders", r -> {   // the account's collect folders of the web site
            User u = r.need();
            List<Object> out = new ArrayList<>();
            for (M_Store.Folder f : s.folders.values()) {
                if (f.owner != u.id) continue;
                int n = 0;
                for (int id : f.docs) if (s.docs.containsKey(id)) n++;
                out.add(o("mf_id", "" + f.id, "member_id", "" + u.id, "mf_name", f.name, "mf_info", f.info, "mf_time", "" + f.time,
                        "mf_sort", out.size(), "mf_state", 1, "mf_pic", "", "mf_doc_num", n, "mf_collection_num", 0, "mf_check", 1, "doc_num", n));
            }
            return out;
        });
        M_Act folderDocs = r -> {
            User u = r.need();
            M_Store.Folder f = s.folders.get(r.i("mf_id", -1));
            List<Doc> l = new ArrayList<>();
            if (f != null && f.owner == u.id) for (int id : f.docs) if (s.docs.containsKey(id)) l.add(s.docs.get(id));
            return M_DocActs.docs(M_DocActs.docList(s, l, r.page(), u));
        };
        a.put("getFolderDoc", folderDocs);
        a.put("getFolderResult", folderDocs);
        a.put("getShelfVersion", r -> o("result", 1, "data", s.shelfVersions.getOrDefault(r.need().id, 0)));
        a.put("getBookShelf", r -> {
            User u = r.need();
            return o("result", 1, "version", s.shelfVersions.getOrDefault(u.id, 0), "data", shelf(s, u, 0));
        });
        a.put("bookShelfOperation", r -> {
            User u = r.need();
            Map<String, String> map = new LinkedHashMap<>();
            for (JsonElement e : JsonParser.parseString(r.s("operations").isEmpty() ? "[]" : r.s("operations")).getAsJsonArray()) {
                operation(s, u, e.getAsJsonObject(), map);
            }
            return o("result", 1, "version", s.shelfVersions.getOrDefault(u.id, 0), "map", map);
        });
        // ---------------------------------------------------------- booklists
        a.put("addBookList", r -> {
            User u = r.need();
            if (r.s("title").trim().isEmpty()) return R(0, "标题不能为空");
            Booklist b = new Booklist();
            b.id = s.next();
            b.owner = u.id;
            edit(b, r);
            for (Doc d : M_DocActs.byIds(s, r.s("p_ids"))) if (!b.docs.contains(d.id)) b.docs.add(d.id);
            s.booklists.put(b.id, b);
            Map<String, Object> out = R(1, "创建成功");
            out.put("book_id", "" + b.id);
            return out;
        });
        a.put("editBookList", r -> {
            Booklist b = book(s, r);
            if (b == null || b.owner != r.need().id) return R(0, "文辑不存在");
            if (r.s("title").trim().isEmpty()) return R(0, "标题不能为空");
            edit(b, r);
            return R(1, "修改成功");
        });
        a.put("deleteBookList", r -> {
            Booklist b = book(s, r);
            if (b == null || b.owner != r.need().id) return R(0, "文辑不存在");
            s.booklists.remove(b.id);
            return R(1, "删除成功");
        });
        a.put("publishBooklist", r -> {
            Booklist b = book(s, r);
            if (b == null || b.owner != r.need().id) return R(0, "文辑不存在");
            if (b.docs.isEmpty()) return R(0, "文辑中还没有文档");
            b.checkState = 1;
            return R(1, "发布成功");
        });
        a.put("bookDetailTop", r -> {
            Booklist b = book(s, r);
            if (b == null) return o();
            if (!canOpen(b, r)) return R(0, r.s("password").isEmpty() ? "请输入文辑密码" : "文辑密码错误");
            User o = s.users.get(b.owner);
            M_Store.Category c = s.category("" + b.classifyId), sub = s.category("" + b.classifySubId);
            Map<String, Object> m = bookMap(s, b, r.user);
            m.putAll(o("password", b.password, "check_time", "" + b.time, "check_state", "" + b.checkState,
                    "check_update_time", "", "collect_num", "" + b.collectors.size(), "login_name", o == null ? "" : o.login,
                    "is_collect", r.user != null && b.collectors.contains(r.user.id) ? 1 : 0, "classify", c == null ? "" : c.name,
                    "classify_id", "" + b.classifyId, "classify_name", c == null ? "" : c.name, "classify_sub_id", "" + b.classifySubId,
                    "classify_sub_name", sub == null ? "" : sub.name));
            return m;
        });
        a.put("bookDetail", r -> {
            Booklist b = book(s, r);
            if (b == null || !canOpen(b, r)) return R(0, b == null ? "文辑不存在" : "请输入文辑密码");
            List<Object> out = new ArrayList<>();
            for (int id : b.docs) if (s.docs.containsKey(id)) out.add(M_DocActs.docMap(s, s.docs.get(id), r.user));
            return out;
        });
        a.put("addDocInBook", r -> {
            Booklist b = book(s, r);
            if (b == null || b.owner != r.need().id) return R(0, "文辑不存在");
            for (Doc d : M_DocActs.byIds(s, r.s("p_ids"))) if (!b.docs.contains(d.id) && M_DocActs.canRead(s, d, r)) b.docs.add(d.id);
            return R(1, "已加入文辑");
        });
        a.put("delDocInBook", r -> {
            Booklist b = book(s, r);
            if (b == null || b.owner != r.need().id) return R(0, "文辑不存在");
            for (Doc d : M_DocActs.byIds(s, r.s("p_ids"))) b.docs.remove((Integer) d.id);
            return R(1, "已移出文辑");
        });
        a.put("addBookCollect", r -> {
            Booklist b = book(s, r);
            if (b == null) return R(0, "文辑不存在");
            return b.collectors.add(r.need().id) ? R(1, "收藏成功") : R(1, "已收藏");
        });
        a.put("delBookCollect", r -> {
            Booklist b = book(s, r);
            return b != null && b.collectors.remove(r.need().id) ? R(1, "已取消收藏") : R(0, "未收藏该文辑");
        });
        a.put("myBookList", r -> {
            User u = r.need();
            List<Booklist> l = new ArrayList<>();
            for (Booklist b : s.booklists.values()) if (b.owner == u.id) l.add(0, b);
            return books(s, l, r.page(), 10, u);
        });
        a.put("myBookCollect", r -> {
            User u = r.need();
            List<Booklist> l = new ArrayList<>();
            for (Booklist b : s.booklists.values()) if (b.collectors.contains(u.id)) l.add(b);
            return books(s, l, r.page(), 10, u);
        });
        a.put("selectBookList", r -> {
            List<Booklist> l = new ArrayList<>();
            String k = r.s("keyword").trim().toLowerCase();
            for (Booklist b : publicBooks(s)) if (b.title.toLowerCase().contains(k) || b.desc.toLowerCase().contains(k)) l.add(b);
            return books(s, l, r.page(), 10, r.user);
        });
        a.put("home_suggest_books", r -> books(s, publicBooks(s), r.page(), 10, r.user));
        a.put("topRecommendBook", r -> banners(s, r, true));
        a.put("recommendBookNew", r -> {
            int size = r.i("page_size", 6);
            String only = r.s("category_id");
            List<Object> out = new ArrayList<>();
            for (M_Store.Category c : s.categories) {
                if (!"0".equals(c.parent) || (!only.isEmpty() && !only.equals(c.id))) continue;
                List<Booklist> l = new ArrayList<>();
                for (Booklist b : publicBooks(s)) if (("" + b.classifyId).equals(c.id)) l.add(b);
                if (!l.isEmpty() || !only.isEmpty()) {
                    out.add(o("category_id", c.id, "category_name", c.name, "books", books(s, l, only.isEmpty() ? 1 : r.page(), size, r.user)));
                }
            }
            return only.isEmpty() && r.page() > 1 ? new ArrayList<>() : out;
        });
    }

    static void edit(Booklist b, Req r) {
        b.title = r.s("title").trim();
        b.desc = r.s("description");
        b.classifyId = r.i("classify_id", 0);
        b.classifySubId = r.i("classify_sub_id", 0);
        b.password = r.s("password");
    }

    /** one shelf operation of M_ShelfLocalOperation.m_toJson; map collects local id -> server id. The shelf version counts
     *  these operations only (the app keeps the version of the sync's answers, not of the direct folder calls) */
    static void operation(M_Store s, User u, JsonObject op, Map<String, String> map) {
        int type = op.has("o_type") ? op.get("o_type").getAsInt() : 0;
        String[] ids = M_AccountActs.str(op, "id").split(","), pids = M_AccountActs.str(op, "p_id").split(",");
        String target = M_AccountActs.str(op, "target_id");
        if (map.containsKey(target)) target = map.get(target);
        switch (type) {
            case 1:   // 加入文档
                for (int i = 0; i < pids.length; i++) {
                    Doc d = s.doc(pids[i]);
                    if (d == null) continue;
                    Lib l = docItem(s, u, d.id);
                    if (l == null) l = newLib(s, u, 0, d.id, "", 0);
                    if (i < ids.length && !ids[i].isEmpty()) map.put(ids[i], "" + l.id);
                }
                break;
            case 2:   // 删除
                for (int i = 0; i < ids.length; i++) {
                    Lib l = lib(s, u, map.getOrDefault(ids[i], ids[i]));
                    if (l == null && i < pids.length && s.doc(pids[i]) != null) l = docItem(s, u, s.doc(pids[i]).id);
                    if (l != null) remove(s, u, l, false);
                }
                break;
            case 3:   // 新建文件夹
                if (validName(M_AccountActs.str(op, "name"))) map.put(ids[0], "" + newLib(s, u, 1, 0, M_AccountActs.str(op, "name").trim(), 0).id);
                break;
            case 4: { // 排序
                Lib l = lib(s, u, map.getOrDefault(ids[0], ids[0])), t = lib(s, u, target);
                if (l != null && t != null && l != t) rank(s, u, l, t, op.has("sort_type") && op.get("sort_type").getAsInt() == 2);
                break;
            }
            case 5: { // 重命名
                Lib l = lib(s, u, map.getOrDefault(ids[0], ids[0]));
                if (l != null && l.type == 1 && validName(M_AccountActs.str(op, "name"))) {
                    l.name = M_AccountActs.str(op, "name").trim();
                }
                break;
            }
            case 6: { // 移入文件夹
                int f = folderId(s, u, target);
                if (f < 0) break;
                for (int i = 0; i < ids.length; i++) {
                    Lib l = lib(s, u, map.getOrDefault(ids[i], ids[i]));
                    if (l == null && i < pids.length && s.doc(pids[i]) != null) l = collect(s, u, s.doc(pids[i]).id, f);
                    if (l != null && l.type == 0) l.parent = f;
                }
                break;
            }
            default:
        }
        s.bumpShelf(u.id);
    }
}
