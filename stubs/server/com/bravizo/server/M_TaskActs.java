/*
 * Stand-in (part of the replacement document server, stubs/server): tasks (the list filtered and sorted by the
 * app's price and order codes, each detail view counted; their attachments read by any signed-in user) and works (their
 * files read by the task's owner), score and bills
 * (daily check-in, buying with points), VIP status and packages, orders with their Alipay order strings and WeChat
 * prepay ids (always unpaid: there is no payment service behind this stand-in), the service time, log and
 * device-info uploads and the version check.
 */
package com.bravizo.server;

import static com.bravizo.server.M_AccountActs.page;
import static com.bravizo.server.M_DocServer.R;
import static com.bravizo.server.M_DocServer.o;

import com.bravizo.server.M_DocServer.M_Act;
import com.bravizo.server.M_DocServer.Req;
import com.bravizo.server.M_Store.Order;
import com.bravizo.server.M_Store.Task;
import com.bravizo.server.M_Store.User;
import com.bravizo.server.M_Store.Work;
import com.bravizo.server.M_Store.WorkFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class M_TaskActs {
    static final int PAGE = 10, CHECK_IN_SCORE = 10;
    /** VIP packages: id, months, price in yuan */
    static final int[][] PACKAGES = {{1, 1, 15}, {2, 3, 40}, {3, 12, 128}};

    static int points(String yuan) {
        try { return (int) Math.round(Double.parseDouble(yuan) * 100); } catch (NumberFormatException e) { return 0; }
    }

    static String yuan(int points) { return String.format("%.2f", points / 100.0); }

    static List<Object> files(M_Store s, String ids, boolean withState) {
        List<Object> out = new ArrayList<>();
        for (String id : ids.split(",")) {
            WorkFile f = s.workFiles.get(parse(id));
            if (f == null) continue;
            String fmt = f.name.contains(".") ? f.name.substring(f.name.lastIndexOf('.') + 1).toLowerCase() : "";
            M_Store.Doc d = s.docs.get(f.pid);
            Map<String, Object> m = o("id", "" + f.id, "filename", f.name, "format", fmt, "p_id", d == null ? "" : "" + d.id, "p_code", d == null ? "" : d.code);
            if (withState) m.put("v_state", 1);
            out.add(m);
        }
        return out;
    }

    static int parse(String s) {
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return -1; }
    }

    static Map<String, Object> taskMap(M_Store s, Task t, User viewer) {
        User o = s.users.get(t.owner);
        int join = 0, success = 0;
        for (Work w : s.works.values()) {
            if (w.task != t.id) continue;
            join++;
            if (w.state == 2) success++;
        }
        return o("task_id", "" + t.id, "member_id", "" + t.owner, "title", t.title, "create_time", "" + t.time, "end_time", "" + t.end,
                "task_end_time", "" + t.end, "description", t.desc, "money", t.money, "service_money", "0.00", "people_num", "" + t.people,
                "join_num", "" + join, "view_num", "" + t.views, "success_num", "" + success,
                "choice_state", viewer != null && viewer.id == t.owner ? "1" : "0",   // 1: 看的人是发布者（可选稿、编辑、删除）
                "state", "" + t.state, "paid", t.paid ? "1" : "0", "type", "" + t.type, "if_top", "0", "nick_name", o == null ? "" : o.nick,
                "login_name", o == null ? "" : o.login, "true_name", "", "remark", "", "dead_line", M_Store.date(t.end, "yyyy-MM-dd"),
                "face", o == null ? "" : M_Store.face(o), "edit", viewer != null && viewer.id == t.owner ? "1" : "0", "check_state", "1");
    }

    static List<Object> taskList(M_Store s, List<Task> all, int page, User viewer) {
        List<Object> out = new ArrayList<>();
        for (Task t : page(all, page, PAGE)) out.add(taskMap(s, t, viewer));
        return out;
    }

    static List<Task> tasks(M_Store s) {
        List<Task> l = new ArrayList<>(s.tasks.values());
        Collections.reverse(l);
        return l;
    }

    static Map<String, Object> workMap(M_Store s, Work w) {
        User u = s.users.get(w.member);
        Task t = s.tasks.get(w.task);
        return o("work_id", "" + w.id, "task_id", "" + w.task, "member_id", "" + w.member, "price", t == null ? "0" : t.money,
                "real_price", t == null ? "0" : t.money, "time", "" + w.time, "file_ids", w.fileIds, "description", w.desc, "reply", w.reason,
                "reply_time", "" + w.replyTime, "state", w.state, "check_state", "1", "check_time", "" + w.time, "change_state", "0",
                "admin_time", "", "type", "1", "nick_name", u == null ? "" : u.nick, "login_name", u == null ? "" : u.login, "true_name", "",
                "remark", "", "member_type", "1", "check_member", "", "face", u == null ? "" : M_Store.face(u),
                "short_nick_name", u == null ? "" : u.nick, "files", files(s, w.fileIds, true));
    }

    /** the document of a task's attachment reads for any signed-in user; of a work's file, for the task's owner, who judges the works */
    static boolean workReader(M_Store s, M_Store.Doc d, Req r) {
        for (WorkFile f : s.workFiles.values()) {
            if (f.pid != d.id || r.user == null) continue;
            for (Task t : s.tasks.values()) if (t.files.contains(f.id)) return true;
            for (Work w : s.works.values()) {
                Task t = s.tasks.get(w.task);
                if (t != null && t.owner == r.user.id && ("," + w.fileIds + ",").contains("," + f.id + ",")) return true;
            }
        }
        return false;
    }

    /** getDownload of a work file: for the work's author, and for the task owner once the work is chosen */
    static Object workDownload(M_Store s, Req r, User u) {
        WorkFile f = s.workFiles.get(parse(r.s("file_id")));
        Work w = s.works.get(parse(r.s("work_id")));
        Task t = w == null ? null : s.tasks.get(w.task);
        if (f == null || w == null || t == null || !("," + w.fileIds + ",").contains("," + f.id + ",")) {
            return o("result", 0, "msg", "文件不存在", "message", "文件不存在", "data", "");
        }
        if (u.id != w.member && !(u.id == t.owner && w.state == 2)) return o("result", 3, "msg", "选中作品后才能下载", "message", "选中作品后才能下载", "data", "");
        return o("result", 1, "msg", "ok", "message", "ok", "data", r.root() + "renwu/file.php?act=read&id=" + f.id);
    }

    static Order order(M_Store s, User u, double money, String kind, String target) {
        Order o = new Order();
        o.id = "D" + s.next() + M_Store.now();
        o.member = u.id;
        o.money = money;
        o.kind = kind;
        o.target = target;
        s.orders.put(o.id, o);
        return o;
    }

    /** a time sign (DES of the service time, default key) that is at most 10 minutes old */
    static boolean timeSign(Req r) {
        String t = M_DocFiles.m_unsign(r.s("sign"), false);
        try {
            return t != null && Math.abs(M_Store.now() - Long.parseLong(t.trim())) <= 600;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    static void register(Map<String, M_Act> a, M_Store s) {
        a.put("getTaskList", r -> {
            String k = r.s("keyword").trim().toLowerCase();
            List<Task> l = new ArrayList<>();
            for (Task t : tasks(s)) {
                if (t.state != 1 || !t.paid) continue;
                if (!k.isEmpty() && !"null".equals(k) && !t.title.toLowerCase().contains(k) && !t.desc.toLowerCase().contains(k)) continue;
                l.add(t);
            }
            // 悬赏代码 1–5: 100元以下, 100-500元, 500-1000元, 1000-5000元, 5000元以上（0 全部）
            int p = r.i("price", 0), o = r.i("order", 0);
            int[] lim = {0, 0, 10000, 50000, 100000, 500000, Integer.MAX_VALUE};   // 积分（元 × 100）
            if (p >= 1 && p <= 5) l.removeIf(t -> points(t.money) < lim[p] || points(t.money) >= lim[p + 1]);
            // 排序代码: 1/2 发布时间从新到旧/从旧到新, 3/4 悬赏从高到低/从低到高, 8/7 截止时间从晚到早/从早到晚
            Comparator<Task> c = o == 1 || o == 2 ? Comparator.comparingLong((Task t) -> t.time).thenComparingInt(t -> t.id)
                    : o == 3 || o == 4 ? Comparator.comparingInt((Task t) -> points(t.money)) : o == 7 || o == 8 ? Comparator.comparingLong((Task t) -> t.end) : null;
            if (c != null) l.sort(o == 1 || o == 3 || o == 8 ? c.reversed() : c);
            return taskList(s, l, r.page(), r.user);
        });
        a.put("getMyTaskList", r -> {
            User u = r.need();
            List<Task> l = new ArrayList<>();
            for (Task t : tasks(s)) if (t.owner == u.id) l.add(t);
            return taskList(s, l, r.page(), u);
        });
        a.put("getFollowedTask", r -> {
            User u = r.need();
            List<Task> l = new ArrayList<>();
            for (Task t : tasks(s)) if (t.followers.contains(u.id)) l.add(t);
            return taskList(s, l, r.page(), u);
        });
        a.put("getRecommentTaskList", r -> {
            List<Task> l = new ArrayList<>();
            for (Task t : tasks(s)) if (t.state == 1 && t.paid) l.add(t);
            l.sort((x, y) -> points(y.money) - points(x.money));
            return taskList(s, l, 1, r.user);
        });
        a.put("getTaskDetail", r -> {
            Task t = s.tasks.get(r.i("task_id", -1));
            if (t == null) return R(0, "任务不存在");
            t.views++;
            Map<String, Object> m = taskMap(s, t, r.user);
            StringBuilder ids = new StringBuilder();
            for (int f : t.files) ids.append(f).append(',');
            m.putAll(o("time", "" + t.time, "member_type", "1", "if_collect", r.user != null && t.followers.contains(r.user.id) ? 1 : 0,
                    "files", files(s, ids.toString(), false)));
            return m;
        });
        a.put("publishTask", r -> {
            User u = r.need();
            Task t = new Task();
            t.owner = u.id;
            t.type = "find".equals(r.s("type")) ? 2 : 1;
            t.state = 0;   // 待付款
            String err = editTask(s, t, r, u);
            if (err != null) return R(0, err);
            if (points(r.s("money")) <= 0) return R(0, "请填写悬赏积分");
            t.money = yuan(points(r.s("money")));
            t.people = Math.max(1, r.i("people", 1));
            t.id = s.next();
            s.tasks.put(t.id, t);
            Map<String, Object> out = R(1, "发布成功，请支付悬赏积分");
            out.put("task_id", "" + t.id);
            return out;
        });
        a.put("editTask", r -> {
            User u = r.need();
            Task t = s.tasks.get(r.i("task_id", -1));
            if (t == null || t.owner != u.id) return R(0, "任务不存在");
            String err = editTask(s, t, r, u);
            return err != null ? R(0, err) : R(1, "保存成功");
        });
        a.put("getTaskDetailWork", r -> {
            Task t = s.tasks.get(r.i("task_id", -1));
            List<Object> out = new ArrayList<>();
            if (t == null) return out;
            List<Work> l = new ArrayList<>();
            for (Work w : s.works.values()) if (w.task == t.id) l.add(0, w);
            for (Work w : page(l, r.page(), PAGE)) out.add(workMap(s, w));
            return out;
        });
        a.put("followTask", r -> {
            User u = r.need();
            Task t = s.tasks.get(r.i("task_id", -1));
            if (t == null) return R(0, "任务不存在");
            if ("del".equals(r.s("action"))) t.followers.remove(u.id); else t.followers.add(u.id);
            return R(1, "del".equals(r.s("action")) ? "已取消关注" : "已关注");
        });
        a.put("cancel_task", r -> {
            User u = r.need();
            Task t = s.tasks.get(r.i("task_id", -1));
            if (t == null || t.owner != u.id) return R(0, "任务不存在");
            for (Work w : s.works.values()) if (w.task == t.id && w.state == 2) return R(0, "已有选中的作品，不能删除");
            if (t.paid) s.bill(u, 1, points(t.money), "任务退款", "" + t.id);
            s.tasks.remove(t.id);
            s.works.values().removeIf(w -> w.task == t.id);
            return R(1, "删除成功");
        });
        a.put("taskChoiceWork", r -> {
            User u = r.need();
            Work w = s.works.get(r.i("work_id", -1));
            Task t = w == null ? null : s.tasks.get(w.task);
            if (t == null || t.owner != u.id) return R(0, "作品不存在");
            if (w.state != 0) return R(0, "该作品已处理");
            w.state = "2".equals(r.s("state")) ? 2 : 1;
            w.reason = r.s("reason");
            w.replyTime = M_Store.now();
            if (w.state == 2) {
                User author = s.users.get(w.member);
                if (author != null && t.paid) s.bill(author, 1, points(t.money), "任务作品被选中", "" + t.id);
            }
            return R(1, w.state == 2 ? "已选中该作品" : "已淘汰该作品");
        });
        a.put("checkUploadWorkTimes", r -> {
            User u = r.need();
            int n = 0;
            for (Work w : s.works.values()) if (w.member == u.id && M_Store.now() - w.time < 86400) n++;
            return o("result", 1, "num", n);
        });
        a.put("uploadWorkFile", r -> {
            User u = r.need();
            byte[] data = r.files.get("file");
            if (data == null || data.length == 0) return R(0, "文件为空");
            WorkFile f = new WorkFile();
            f.id = s.next();
            f.member = u.id;
            f.name = r.fileNames.get("file");
            f.data = data;
            M_Store.Doc d = s.newDoc(u.id, f.name, data, true);   // 转换后可在线阅读
            d.parsed = true;
            f.pid = d.id;
            s.workFiles.put(f.id, f);
            return o("result", 1, "file_id", "" + f.id, "msg", "上传成功", "message", "上传成功");
        });
        a.put("uploadWorkConfirm", r -> {
            User u = r.need();
            Task t = s.tasks.get(r.i("task_id", -1));
            if (t == null || t.state != 1) return R(0, "任务不存在或已结束");
            if (t.owner == u.id) return R(0, "不能向自己的任务提交作品");
            StringBuilder ids = new StringBuilder();
            for (String id : r.s("file_ids").split(",")) {
                WorkFile f = s.workFiles.get(parse(id));
                if (f != null && f.member == u.id) ids.append(ids.length() > 0 ? "," : "").append(f.id);
            }
            if (ids.length() == 0) return R(0, "请上传作品文件");
            Work w = new Work();
            w.id = s.next();
            w.task = t.id;
            w.member = u.id;
            w.desc = r.s("content");
            w.fileIds = ids.toString();
            s.works.put(w.id, w);
            return R(1, "提交成功");
        });
        a.put("pay_task", r -> {
            User u = r.need();
            Task t = s.tasks.get(r.i("task_id", -1));
            if (t == null || t.owner != u.id) return R(0, "任务不存在");
            if (t.paid) return R(1, "已支付");
            if (u.score < points(t.money)) return R(0, "余额不足，请先充值");
            s.bill(u, 2, -points(t.money), "发布任务", "" + t.id);
            t.paid = true;
            t.state = 1;   // 投稿中
            return R(1, "支付成功");
        });
        // ---------------------------------------------------------- score
        a.put("getMoney", r -> yuan(r.need().score));
        a.put("get_score", r -> {
            User u = r.need();
            return o("result", 1, "score", o("all", u.score / 100.0, "invoice_token", u.access));
        });
        M_Act bills = r -> {
            User u = r.need();
            int type = "getEarningsBills".equals(r.s("act")) ? 1 : 2;
            List<Object> out = new ArrayList<>();
            List<M_Store.Bill> l = new ArrayList<>();
            for (M_Store.Bill b : s.bills) if (b.member == u.id && b.type == type) l.add(0, b);
            for (M_Store.Bill b : page(l, r.page(), 20)) {
                // 支出账单 type 0，积分不带符号（app 显示 "-"+changescore）
                out.add(o("id", "" + b.id, "member_id", "" + b.member, "type", type == 2 ? 0 : 1, "changescore", Math.abs(b.change), "score", b.score,
                        "time", "" + b.time, "action", b.action, "targetid", b.target));
            }
            return out;
        };
        a.put("getEarningsBills", bills);
        a.put("getPaymentBills", bills);
        a.put("check_in_log", r -> {
            User u = r.need();
            if (!timeSign(r)) return R(0, "签到失败，请重试");
            String today = M_Store.date(M_Store.now(), "yyyy-MM-dd");
            if (today.equals(u.lastCheckin)) return R(2, "今天已经签到过了");
            u.lastCheckin = today;
            s.bill(u, 1, CHECK_IN_SCORE, "每日签到", "");
            return R(1, "签到成功，获得" + CHECK_IN_SCORE + "积分");
        });
        a.put("buyDoc", r -> {
            User u = r.need();
            M_Store.Doc d = s.byCode(r.s("p_code"));
            if (d == null || !d.canDownload) return R(0, "文档不可购买");
            if (M_DocActs.mayDownload(d, u)) return R(1, "已购买");
            int cost = (int) Math.round(d.price * 100);
            if (u.score < cost) return R(0, "积分不足");
            s.bill(u, 2, -cost, "购买文档", d.code);
            User owner = s.users.get(d.owner);
            if (owner != null) s.bill(owner, 1, cost, "文档被购买", d.code);
            d.buyers.add(u.id);
            return R(1, "购买成功");
        });
        // ---------------------------------------------------------- VIP and orders
        a.put("vipPackage", r -> {
            List<Object> out = new ArrayList<>();
            for (int[] p : PACKAGES) {
                out.add(o("id", p[0], "keep_time", p[1] + "个月", "per_month", String.format("%.1f", p[2] / (double) p[1]), "money", p[2], "money_str", p[2] + "元"));
            }
            return out;
        });
        a.put("getVipStatus", r -> {
            User u = r.need();
            return o("result", 1, "is_vip", u.vip() ? 1 : 0, "vip_expire", u.vipExpire > 0 ? M_Store.date(u.vipExpire, "yyyy-MM-dd") : "");
        });
        a.put("get_vip_order_id", r -> {
            User u = r.need();
            if (!timeSign(r)) return R(0, "订单生成失败");
            for (int[] p : PACKAGES) {
                if (("" + p[0]).equals(r.s("package_id")) && r.i("money", -1) == p[2]) {
                    return o("result", 1, "order", order(s, u, p[2], "vip", "" + p[0]).id);
                }
            }
            return R(0, "套餐不存在");
        });
        a.put("get_task_order_id", r -> {
            User u = r.need();
            if (!timeSign(r) || r.i("money", 0) <= 0) return R(0, "订单生成失败");
            return o("result", 1, "order", order(s, u, r.i("money", 0), "recharge", "").id);   // money: 元（app 补足的差额）
        });
        a.put("get_order_id", r -> {
            User u = r.need();
            M_Store.Doc d = s.doc(r.s("p_id"));   // 没有 p_id：单纯充值积分（积分页的充值板）
            if ((d == null && !r.s("p_id").isEmpty()) || points(r.s("amount")) <= 0) return R(0, "订单生成失败");
            return o("result", 1, "order", order(s, u, points(r.s("amount")) / 100.0, d == null ? "recharge" : "doc", d == null ? "" : "" + d.id).id);
        });
        a.put("get_weixin_prepay_id", r -> {   // 订单的预支付单（订单仍未付）；没有微信商户：appid、partnerid 为空，sign 是各字段的 MD5
            Order o = s.orders.get(r.s("order_id"));
            if (o == null) return R(0, "订单不存在");
            Map<String, Object> m = o("appid", "", "partnerid", "", "prepayid", "wx" + o.id, "noncestr", Long.toHexString(System.nanoTime()),
                    "timestamp", "" + M_Store.now(), "package", "Sign=WXPay");
            m.put("sign", String.format("%032X", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(m.toString().getBytes()))));
            m.put("result", 1);
            return m;
        });
        a.put("get_alipay_info", r -> {
            Order o = s.orders.get(r.s("order_id"));
            // Alipay's app payment strings carry app_id, method, biz_content and an RSA sign; this
            // stub returns only the order number, amount and kind as plain, unsigned parameters,
            // so the Alipay SDK cannot start a payment from it.
            return o == null ? "" : "out_trade_no=" + o.id + "&total_amount=" + String.format("%.2f", o.money) + "&subject=" + o.kind;
        });
        a.put("check_order", r -> {
            User u = r.need();
            Order o = s.orders.get(r.s("order_id"));
            if (o == null || o.member != u.id) return o("is_paid", 0, "money", "0.00");
            if (o.paid && o.kind != null) applyOrder(s, u, o);
            return o("is_paid", o.paid ? 1 : 0, "money", String.format("%.2f", o.money));
        });
        // ---------------------------------------------------------- misc
        a.put("get_service_time", r -> "" + M_Store.now());
        a.put("upload_log", r -> {
            s.logs.add(r.s("content"));
            return R(1, "ok");
        });
        a.put("upload_deviceInfo", r -> {
            if (r.s("info").isEmpty()) return R(0, "无设备信息");
            s.deviceInfos.add(r.s("info"));
            return R(1, "ok");
        });
        a.put("check_new_version", r -> {
            int latest = Integer.getInteger("bravizo.server.appVersion", 0);
            if (latest <= r.i("old_version", 0)) return R(0, "已是最新版本");
            // the package named by bravizo.server.appFile is served at app/<its file name>, with its md5 and size
            byte[] pkg = appPackage(null);
            String url = pkg == null ? "" : r.root() + "app/" + new java.io.File(System.getProperty(APP_FILE)).getName();
            return o("result", 1, "message", System.getProperty("bravizo.server.appUrl", url),
                    "md5", pkg == null ? "" : String.format("%032X", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(pkg))),
                    "description", "", "version_name", "" + latest, "version_code", latest,
                    "size", pkg == null ? "" : String.format("%.2fMB", pkg.length / 1048576.0));
        });
    }

    static final String APP_FILE = "bravizo.server.appFile";

    /** the bytes of the update package (bravizo.server.appFile) if name is null or its file name; else null */
    static byte[] appPackage(String name) throws java.io.IOException {
        String file = System.getProperty(APP_FILE);
        if (file == null || (name != null && !name.equals(new java.io.File(file).getName()))) return null;
        return java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(file));
    }

    /** title, content, dead line (yyyy-MM-dd) and attachments (the user's uploaded files); an error text or null */
    static String editTask(M_Store s, Task t, Req r, User u) {
        if (r.s("title").trim().isEmpty()) return "任务标题不能为空";
        long end;
        try {
            end = new java.text.SimpleDateFormat("yyyy-MM-dd").parse(r.s("dead_line")).getTime() / 1000 + 86399;
        } catch (java.text.ParseException e) {
            return "截止日期不正确";
        }
        if (end < M_Store.now()) return "截止日期已过";
        List<Integer> files = new ArrayList<>();
        for (String id : r.s("file_ids").split(",")) {
            WorkFile f = s.workFiles.get(parse(id));
            if (f != null && f.member == u.id) files.add(f.id);
        }
        t.title = r.s("title").trim();
        t.desc = r.s("content");
        t.end = end;
        t.files = files;
        return null;
    }

    /** what a paid order buys, applied once */
    static void applyOrder(M_Store s, User u, Order o) {
        if ("vip".equals(o.kind)) {
            for (int[] p : PACKAGES) if (("" + p[0]).equals(o.target)) u.vipExpire = Math.max(u.vipExpire, M_Store.now()) + p[1] * 31L * 86400;
        } else if ("doc".equals(o.kind)) {
            M_Store.Doc d = s.doc(o.target);
            if (d != null) d.buyers.add(u.id);
        } else {
            s.bill(u, 1, (int) Math.round(o.money * 100), "充值", o.id);
        }
        o.kind = null;
    }
}
