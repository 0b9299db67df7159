/*
 * Stand-in (part of the replacement document server, stubs/server): the server's state, kept in memory.
 * Everything a request changes is here and later requests read it. The seed (categories, among them those the
 * app's home shortcuts name with their ids, documents with their page files, one demo account, a booklist and a
 * task) is made by this code at start.
 */
package com.bravizo.server;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class M_Store {
    public static final String DEMO_LOGIN = "demo", DEMO_PASSWORD = "demo1234";
    /** the member id the app's feedback chat (about screen, deep link "service") is addressed to */
    public static final int FEEDBACK_ID = 55199785;

    public static class User {
        public int id;
        public String login, pwd, email = "", phone = "", nick, info = "", gender = "m", province = "", city = "",
                birthday = "1990-01-01", access, pidToken = "", wxUnionid = "", authId = "", lastCheckin = "";
        public byte[] face;
        public long vipExpire, created = now();
        public int score;   // 积分 (1 yuan = 100)
        public boolean vip() { return vipExpire > now(); }
    }

    public static class Doc {
        public int id, owner, views, downloads;
        public String code, name, intro = "", keyword = "", format, pcId = "0", fileName, sharePwd = "";
        public long time = now();
        public double price;
        public boolean canDownload = true, priv, parsed, vip;
        public byte[] original, head;
        public List<byte[]> pages = new ArrayList<>();
        public List<String> texts = new ArrayList<>();
        public Set<Integer> buyers = new LinkedHashSet<>();
    }

    public static class Category { public String id, name, parent; }

    public static class Lib {   // 书架条目: type 1 文件夹, 0 文档
        public int id, owner, type, pid, parent;
        public String name = "";
        public double sort;
        public long time = now();
    }

    public static class Folder {   // 网站上的收藏夹 (not the app's shelf folders): imported into the shelf by the app
        public int id, owner;
        public String name, info = "";
        public long time = now();
        public List<Integer> docs = new ArrayList<>();
    }

    public static class Booklist {
        public int id, owner, classifyId, classifySubId, checkState;
        public String title, desc = "", password = "";
        public long time = now();
        public List<Integer> docs = new ArrayList<>();
        public Set<Integer> collectors = new LinkedHashSet<>();
    }

    public static class Comment { public int id, member; public String product, type, content; public long time = now(); }

    public static class News {   // ml_type 2 分享, 5 好友, 6 上传, 15 动态
        public int id, member, type, other, pid;
        public String content = "", fileIds = "";
        public long time = now();
        public Set<Integer> zans = new LinkedHashSet<>();
        public List<Integer> images = new ArrayList<>();   // 状态图片 (WorkFile ids)
    }

    public static class Pm { public int id, a, b; public boolean shieldA, shieldB; }

    public static class Msg { public int id, pm, from, to; public String content; public long time = now(); public boolean read; }

    public static class Task {
        public int id, owner, type = 1, state = 1, people = 1, views;   // state: 0 待付款, 1 投稿中
        public String title, desc = "", money = "0";
        public long time = now(), end = now() + 30 * 86400L;
        public boolean paid;
        public List<Integer> files = new ArrayList<>();
        public Set<Integer> followers = new LinkedHashSet<>();
    }

    public static class Work {
        public int id, task, member, state;
        public String desc = "", fileIds = "", reason = "";
        public long time = now(), replyTime;
    }

    public static class WorkFile { public int id, member, pid; public String name; public byte[] data; }

    public static class Bill { public int id, member, type, change, score; public String action, target = ""; public long time = now(); }

    public static class Order { public String id, kind, target; public int member; public double money; public boolean paid; }

    public static class Postil { public String uuid, pcode, page, content; public int member; public long time = now(); }

    public static class Upload { public int member; public String name; public byte[] data; }

    public static class Journal {   // 期刊文章: 站内只有题录, 没有文档 (无文档页)
        public int id, pages;
        public String title, format, creator, source, keyword, summary;
        public long time = now();
    }

    // ------------------------------------------------------------ state
    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<String, Integer> tokens = new HashMap<>();
    public final Map<Integer, Doc> docs = new LinkedHashMap<>();
    public final List<Category> categories = new ArrayList<>();
    public final Map<Integer, Lib> libs = new LinkedHashMap<>();
    public final Map<Integer, Integer> shelfVersions = new HashMap<>();
    public final Map<Integer, Booklist> booklists = new LinkedHashMap<>();
    public final Map<Integer, Folder> folders = new LinkedHashMap<>();
    public final List<Comment> comments = new ArrayList<>();
    public final Map<Integer, News> news = new LinkedHashMap<>();
    public final Set<String> follows = new LinkedHashSet<>();   // "a>b": a 关注 b
    public final Map<Integer, Pm> pms = new LinkedHashMap<>();
    public final List<Msg> msgs = new ArrayList<>();
    public final Map<Integer, Task> tasks = new LinkedHashMap<>();
    public final Map<Integer, Journal> journals = new LinkedHashMap<>();
    public final Map<Integer, Work> works = new LinkedHashMap<>();
    public final Map<Integer, WorkFile> workFiles = new LinkedHashMap<>();
    public final List<Bill> bills = new ArrayList<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    public final Map<String, Postil> postils = new LinkedHashMap<>();
    public final Map<Integer, Map<Integer, Long>> footprints = new HashMap<>();   // member -> p_id -> 时间
    public final Map<Integer, Map<Integer, Long>> downloads = new HashMap<>();
    public final Map<String, String> smsCodes = new HashMap<>();   // phone -> code
    public final Map<String, Integer> uploadKeys = new HashMap<>();
    public final Map<String, Upload> uploads = new HashMap<>();   // member:name:size -> 已收到的文件
    public final Map<String, Integer> downloadKeys = new HashMap<>();   // file.php key -> p_id
    public final Map<String, String> wxTokens = new HashMap<>();   // 微信 access_token -> openid
    public final Map<String, String> captchas = new HashMap<>();   // 滑块验证: key -> serverTime + 字母表第 62、63 个字符
    public int loginFailures;   // 密码错误后，登录和注册先要通过滑块验证
    public final Map<String, Integer> searchCounts = new LinkedHashMap<>();
    public final List<String> complaints = new ArrayList<>(), logs = new ArrayList<>(), deviceInfos = new ArrayList<>();
    private int m_seq = 1000;
    private final SecureRandom m_random = new SecureRandom();

    public static long now() { return System.currentTimeMillis() / 1000; }

    public int next() { return ++m_seq; }

    public String token() {
        byte[] b = new byte[16];
        m_random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    public String code6() { return String.format("%06d", m_random.nextInt(1000000)); }

    public static String date(long s, String pattern) { return new SimpleDateFormat(pattern).format(new Date(s * 1000)); }

    public User user(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    public User byLogin(String login) {
        for (User u : users.values()) if (u.login.equalsIgnoreCase(login)) return u;
        return null;
    }

    public User newUser(String login, String pwd, String email) {
        User u = new User();
        u.id = next();
        u.login = login;
        u.pwd = pwd;
        u.email = email == null ? "" : email;
        u.nick = login;
        u.access = token();
        users.put(u.id, u);
        return u;
    }

    public String login(User u) {
        String t = token();
        tokens.put(t, u.id);
        return t;
    }

    public Doc byCode(String code) {
        for (Doc d : docs.values()) if (d.code.equals(code)) return d;
        return null;
    }

    public Doc doc(String pid) {
        try {
            return docs.get(Integer.parseInt(pid.trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    public Category category(String id) {
        for (Category c : categories) if (c.id.equals(id)) return c;
        return null;
    }

    public int bumpShelf(int member) {
        int v = shelfVersions.getOrDefault(member, 0) + 1;
        shelfVersions.put(member, v);
        return v;
    }

    public boolean follows(int a, int b) { return follows.contains(a + ">" + b); }

    public void bill(User u, int type, int change, String action, String target) {
        u.score += change;
        Bill b = new Bill();
        b.id = next();
        b.member = u.id;
        b.type = type;
        b.change = change;
        b.score = u.score;
        b.action = action;
        b.target = target;
        bills.add(b);
    }

    /** test hook: marks an order paid, as a payment notice would (called from tests only) */
    public synchronized void m_setOrderPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o != null) o.paid = true;
    }

    /** the code the stand-in "SMS gateway" last sent to a phone (it also prints it) */
    public synchronized String m_smsCode(String phone) { return smsCodes.get(phone); }

    // ------------------------------------------------------------ documents
    /** makes a document from an original file: its pages, page texts and section head */
    public Doc newDoc(int owner, String fileName, byte[] original, boolean priv) {
        Doc d = new Doc();
        d.id = next();
        d.code = String.valueOf(7000000000000L + d.id * 7919L);
        d.owner = owner;
        d.fileName = fileName;
        int dot = fileName.lastIndexOf('.');
        d.name = dot > 0 ? fileName.substring(0, dot) : fileName;
        d.format = dot > 0 ? fileName.substring(dot + 1).toLowerCase() : "txt";
        d.original = original;
        d.priv = priv;
        byte[] image = M_DocFiles.m_imageAsPage(original);
        if (image != null) {
            d.pages.add(image);
            d.texts.add("");
        } else {
            if ("pdf".equals(d.format)) {
                int n = Math.max(1, M_DocFiles.m_pdfPageCount(original));
                d.texts.addAll(M_DocFiles.m_pdfTexts(original, n));
            } else if ("txt".equals(d.format)) {
                d.texts.addAll(M_DocFiles.m_paginate(new String(original, StandardCharsets.UTF_8), 30));
            } else {
                d.texts.add(fileName + "\n" + original.length + " bytes");
            }
            for (int i = 0; i < d.texts.size(); i++) {
                d.pages.add(M_DocFiles.m_renderPage(d.name, i + 1, d.texts.size(), d.texts.get(i)));
            }
        }
        d.head = M_DocFiles.m_head(d.code, d.pages.size());
        d.intro = d.texts.get(0).length() > 120 ? d.texts.get(0).substring(0, 120) : d.texts.get(0);
        docs.put(d.id, d);
        return d;
    }

    /** section bytes [offset, offset+length): head then the pages */
    public byte[] section(Doc d, int offset, int length) {
        int total = d.head.length;
        for (byte[] p : d.pages) total += p.length;
        byte[] all = new byte[total];
        System.arraycopy(d.head, 0, all, 0, d.head.length);
        int pos = d.head.length;
        for (byte[] p : d.pages) {
            System.arraycopy(p, 0, all, pos, p.length);
            pos += p.length;
        }
        int from = Math.max(0, Math.min(offset, total)), to = Math.max(from, Math.min(total, offset + Math.max(0, length)));
        return Arrays.copyOfRange(all, from, to);
    }

    public long annotateTime(Doc d, User u) {
        long t = 0;
        for (Postil p : postils.values()) if (u != null && p.member == u.id && p.pcode.equals(d.code)) t = Math.max(t, p.time);
        return t;
    }

    /** the description XML (as M_DocSrcXML.toString, with the extra fields) */
    public String srcXml(Doc d, String ebtHost, User u) {
        StringBuilder x = new StringBuilder("<doc>\n");
        String[][] f = {{"p_code", d.code}, {"p_converted", "1"}, {"p_name", d.name}, {"p_pagecount", "" + d.pages.size()},
                {"p_remain_page_count", "0"}, {"p_swfcount", "1"}, {"p_doc_format", d.format}, {"p_pic", ebtHost + "/png/" + pic(d)},
                {"p_swf", d.code}, {"p_expire_time", "0"}, {"p_ebthost", ebtHost}, {"p_state", "4"},
                {"p_struct_if", "1"}, {"p_exist", "1"}, {"p_id", "" + d.id}, {"p_vip", d.vip ? "1" : "0"},
                {"annotate_time", "" + annotateTime(d, u)}};
        for (String[] kv : f) x.append("\t<").append(kv[0]).append(">").append(M_DocFiles.m_xml(kv[1])).append("</").append(kv[0]).append(">\n");
        x.append("\t<p_struct>\n\t\t<h n=\"1\">").append(d.head.length).append("</h>\n");
        int offset = d.head.length;
        for (int i = 0; i < d.pages.size(); i++) {
            x.append("\t\t<p n=\"").append(i + 1).append("\">\n\t\t\t<e>1</e>\n\t\t\t<w>").append(M_DocFiles.PAGE_W)
                    .append("</w>\n\t\t\t<h>").append(M_DocFiles.PAGE_H).append("</h>\n\t\t\t<p>").append(offset)
                    .append("</p>\n\t\t\t<l>").append(d.pages.get(i).length).append("</l>\n\t\t</p>\n");
            offset += d.pages.get(i).length;
        }
        return x.append("\t</p_struct>\n</doc>").toString();
    }

    /** thumbnail path under the app's png root (getWebRoot()+"png/"), served at png/<p_code>/1.png */
    public static String pic(Doc d) { return d.code + "/1.png"; }

    public static String face(User u) { return u.face == null ? "" : "face/" + u.id + "/"; }

    // ------------------------------------------------------------ seed
    public void seed() {
        String[][] cats = {{"1", "教育", "0"}, {"11", "考试", "1"}, {"12", "教案", "1"}, {"2", "文学", "0"}, {"21", "小说", "2"},
                {"22", "散文", "2"}, {"3", "计算机", "0"}, {"31", "编程", "3"}, {"32", "网络", "3"},
                // the categories the app's home shortcuts name (M_HomeFragment.m_categroiesClick), with their ids
                {"440", "学术论文", "0"}, {"593", "行业资料", "0"}, {"441", "教学课件", "0"}, {"442", "考试资料", "0"},
                {"445", "研究报告", "0"}, {"4", "企业档案", "0"}, {"740", "求职简历", "4"}, {"5", "管理文献", "0"},
                {"639", "企业标准", "5"}, {"6", "法律文献", "0"}, {"511", "合同范本", "6"}, {"667", "红头文件", "6"}};
        for (String[] c : cats) {
            Category k = new Category();
            k.id = c[0];
            k.name = c[1];
            k.parent = c[2];
            categories.add(k);
        }
        User demo = newUser(DEMO_LOGIN, DEMO_PASSWORD, "demo@example.com");
        demo.nick = "演示用户";
        demo.score = 500;
        demo.info = "Demo account";
        String[][] seeds = {
                {"Java入门教程.pdf", "31", "java,编程,入门", "Java programming basics\nVariables, types and control flow.\nClasses and objects.\nCollections and generics."},
                {"网络协议概述.pdf", "32", "网络,协议,TCP", "Network protocols overview\nThe TCP/IP model has four layers.\nHTTP runs over TCP.\nDNS maps names to addresses."},
                {"高考数学复习.txt", "11", "数学,高考,复习", "Math review\nFunctions and their graphs.\nSequences and series.\nProbability basics.\nGeometry review."},
                {"春天的散文.txt", "22", "散文,春天", "Spring essay\nThe river thaws and the willows turn green.\nChildren fly kites over the fields."},
                {"小说选读.pdf", "21", "小说,阅读", "Selected fiction\nChapter one: the journey begins.\nChapter two: a stranger in town.\nChapter three: home again."},
                {"语文教案.pdf", "12", "教案,语文", "Chinese lesson plan\nGoals: reading aloud and comprehension.\nSteps: warm-up, reading, discussion, homework."},
                {"个人简历模板.txt", "740", "简历,求职", "Resume template\nName, phone and mail.\nEducation and work history.\nSkills."},
                {"劳动合同范本.pdf", "511", "合同,范本", "Labour contract template\nParties, term and pay.\nWorking hours and leave.\nSignatures."}};
        int i = 0;
        for (String[] s : seeds) {
            List<String> pages = new ArrayList<>(Arrays.asList(s[3].split("\n")));
            byte[] original = s[0].endsWith(".pdf") ? M_DocFiles.m_pdf(s[0], pages)
                    : String.join("\n", pages).getBytes(StandardCharsets.UTF_8);
            Doc d = newDoc(demo.id, s[0], original, false);
            d.pcId = s[1];
            d.keyword = s[2];
            d.intro = s[3].replace('\n', ' ');
            d.views = 100 - 10 * i;
            d.price = i == 4 ? 2.0 : 0;   // 一篇收费文档
            i++;
        }
        Booklist b = new Booklist();
        b.id = next();
        b.owner = demo.id;
        b.title = "入门书单";
        b.desc = "Seed booklist";
        b.classifyId = 3;
        b.checkState = 1;
        for (Doc d : docs.values()) if (b.docs.size() < 3) b.docs.add(d.id);
        booklists.put(b.id, b);
        Task t = new Task();
        t.id = next();
        t.owner = demo.id;
        t.title = "求一份网络协议讲义";
        t.desc = "Looking for lecture notes on network protocols.";
        t.money = "5.00";
        t.type = 2;
        t.paid = true;
        tasks.put(t.id, t);
        Journal j = new Journal();
        j.id = next();
        j.title = "TCP拥塞控制算法研究";
        j.format = "pdf";
        j.pages = 8;
        j.creator = "李明";
        j.source = "计算机网络学报";
        j.keyword = "网络,TCP";
        j.summary = "A study of congestion control in TCP networks.";
        journals.put(j.id, j);
        // a collect folder of the demo account on the web site (the library imports it)
        Folder f = new Folder();
        f.id = next();
        f.owner = demo.id;
        f.name = "备考资料";
        f.info = "Seed collect folder";
        for (Doc d : docs.values()) if (d.name.equals("高考数学复习") || d.name.equals("语文教案")) f.docs.add(d.id);
        folders.put(f.id, f);
        // the feedback account: the app's "feedback and advice" chat writes to this member id
        User fb = new User();
        fb.id = FEEDBACK_ID;
        fb.login = "feedback";
        fb.pwd = token();
        fb.nick = "反馈与建议";
        fb.access = token();
        users.put(fb.id, fb);
    }
}
