/*
 * Stand-in (part of the replacement document server, stubs/server): accounts, profile, dynamics ("news"),
 * friends and private messages. Signs are DES texts (M_DocFiles.m_unsign) with a "time" taken from get_service_time.
 */
package com.bravizo.server;

import static com.bravizo.server.M_DocServer.R;
import static com.bravizo.server.M_DocServer.o;

import com.bravizo.server.M_DocServer.M_Act;
import com.bravizo.server.M_DocServer.Req;
import com.bravizo.server.M_Store.Msg;
import com.bravizo.server.M_Store.News;
import com.bravizo.server.M_Store.Pm;
import com.bravizo.server.M_Store.User;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class M_AccountActs {
    static final int PAGE = 10;
    /** the 62nd (one of the first four) and 63rd (one of the last four) letters a slider check's Base64 uses */
    static final String CAPTCHA_LETTERS = "-_.~!*()";

    /** the JSON inside a sign, or null when it can't be read or its time is more than 10 minutes off */
    static JsonObject sign(Req r, boolean loginKey) {
        String text = M_DocFiles.m_unsign(r.s("sign"), loginKey);
        try {
            JsonObject j = JsonParser.parseString(text).getAsJsonObject();
            long t = j.has("time") ? Long.parseLong(j.get("time").getAsString().trim()) : 0;
            return Math.abs(M_Store.now() - t) <= 600 ? j : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String str(JsonObject j, String k) { return j.has(k) && !j.get(k).isJsonNull() ? j.get(k).getAsString() : ""; }

    static Map<String, Object> loginReply(M_Store s, User u, String msg) {
        return o("result", 1, "login_name", u.login, "face", M_Store.face(u), "nick_name", u.nick, "tokenId", s.login(u),
                "access_token", u.access, "time", M_Store.now() + 30 * 86400L, "member_id", "" + u.id, "pidTokenId", u.pidToken,
                "message", msg, "msg", msg, "vip_expire", u.vipExpire > 0 ? M_Store.date(u.vipExpire, "yyyy-MM-dd") : "",
                "recharge", 1, "vip_limit", 1, "is_vip", u.vip() ? 1 : 0);
    }

    static Map<String, Object> userMap(M_Store s, User u, User viewer) {
        return o("member_id", "" + u.id, "login_name", u.login, "nick_name", u.nick, "face", M_Store.face(u), "member_type", 1,
                "member_grade", 1, "gender", u.gender, "birthday", u.birthday, "info", u.info, "true_name", "", "remark", "",
                "sell_product_count", docCount(s, u), "isfriend", viewer != null && s.follows(viewer.id, u.id) ? 1 : 0);
    }

    static int docCount(M_Store s, User u) {
        int n = 0;
        for (M_Store.Doc d : s.docs.values()) if (d.owner == u.id && !d.priv) n++;
        return n;
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.min(all.size(), (page - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static User member(M_Store s, Req r) {
        String id = r.s("member_id");
        if (id.isEmpty() || "null".equals(id)) return r.user;
        try {
            return s.users.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static News addNews(M_Store s, int member, int type, int other, int pid, String content) {
        News n = new News();
        n.id = s.next();
        n.member = member;
        n.type = type;
        n.other = other;
        n.pid = pid;
        n.content = content;
        n.fileIds = pid > 0 ? "p_" + pid : "";
        s.news.put(n.id, n);
        return n;
    }

    static Map<String, Object> newsMap(M_Store s, News n, User viewer) {
        User m = s.users.get(n.member), f = s.users.get(n.other);
        M_Store.Doc d = s.docs.get(n.pid);
        List<Object> remsg = new ArrayList<>();
        for (M_Store.Comment c : s.comments) {
            if ("1".equals(c.type) && c.product.equals("" + n.id)) {
                User cu = s.users.get(c.member);
                remsg.add(o("message_id", "" + c.id, "member_name", cu.login, "send_member_id", "" + cu.id, "message_content", c.content,
                        "product_id", "" + n.id, "message_time", c.time, "message_state", 1, "member_id", "" + cu.id, "face", M_Store.face(cu),
                        "login_name", cu.login, "nick_name", cu.nick, "member_type", 1, "true_name", "", "remark", ""));
            }
        }
        List<Object> zan = new ArrayList<>();
        for (int z : n.zans) {
            User zu = s.users.get(z);
            if (zu != null) zan.add(o("id", "" + z, "member_id", "" + z, "ml_id", "" + n.id, "time", "" + n.time, "login_name", zu.login,
                    "nick_name", zu.nick, "remark", "", "member_type", 1, "true_name", ""));
        }
        Map<String, Object> out = o("ml_id", "" + n.id, "id", "" + n.id, "member_id", "" + n.member, "time", n.time, "ml_time", n.time,
                "other_id", f == null ? "" : "" + f.id, "ml_type", n.type, "ml_action", "", "ml_state", viewer != null && viewer.id == n.member ? 1 : 2,
                "ml_target_id", d == null ? "" : "" + d.id, "member_name", m.login, "member_nick_name", m.nick, "member_face", M_Store.face(m),
                "member_type", 1, "friend_name", f == null ? "" : f.login, "friend_face", f == null ? "" : M_Store.face(f),
                "friend_nick_name", f == null ? "" : f.nick, "friend_member_type", 1, "true_name", "", "friend_true_name", "", "info", m.info,
                "sell_product_count", docCount(s, m), "friend_remark", "", "friend_fresh_block", 0, "member_remark", "", "member_fresh_block", 0,
                "ml_title", d == null ? "" : d.name, "delete_if", viewer != null && viewer.id == n.member ? 1 : 0, "content", n.content,
                "login_name", m.login, "state", 1, "count_remsg", remsg.size(), "count_zan", zan.size(), "remsg", remsg,
                "doc", d == null ? null : o("p_code", d.code, "p_id", "" + d.id, "p_name", d.name, "image", M_Store.pic(d)),
                "pngpath", d == null ? "" : M_Store.pic(d), "zan", zan, "imagepath", images(s, n),
                "if_zan", viewer != null && n.zans.contains(viewer.id) ? 1 : 0, "file_ids", n.fileIds);
        if (d == null) out.remove("doc");   // the parser reads "doc" as an object whenever the key is there
        return out;
    }

    static List<Object> images(M_Store s, News n) {
        List<Object> out = new ArrayList<>();
        for (int id : n.images) {
            M_Store.WorkFile f = s.workFiles.get(id);
            java.awt.image.BufferedImage img = null;
            try {
                img = f == null ? null : javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(f.data));
            } catch (java.io.IOException ignored) { }
            if (img != null) out.add(o("filepath", "renwu/file.php?act=read&id=" + id, "pic_w", img.getWidth(), "pic_h", img.getHeight()));
        }
        return out;
    }

    static List<Object> newsList(M_Store s, List<News> all, int page, User viewer) {
        Collections.reverse(all);
        List<Object> out = new ArrayList<>();
        for (News n : page(all, page, PAGE)) out.add(newsMap(s, n, viewer));
        return out;
    }

    static Pm pm(M_Store s, int a, int b, boolean create) {
        for (Pm p : s.pms.values()) if ((p.a == a && p.b == b) || (p.a == b && p.b == a)) return p;
        if (!create) return null;
        Pm p = new Pm();
        p.id = s.next();
        p.a = a;
        p.b = b;
        s.pms.put(p.id, p);
        return p;
    }

    static Map<String, Object> msgMap(M_Store s, Msg m, User asker) {
        User u = s.users.get(m.from);
        return o("md_id", "" + m.id, "pm_id", "" + m.pm, "message", m.content, "md_time", m.time, "type", m.from == asker.id ? 1 : 0,
                "member_id", "" + m.from, "friend_id", "" + m.to, "face", M_Store.face(u), "login_name", u.login, "nick_name", u.nick);
    }

    static void register(Map<String, M_Act> a, M_Store s) {
        a.put("login", r -> {
            JsonObject j = sign(r, true);
            if (j == null) return R(4, "登录信息无效，请重试");
            User u = s.byLogin(str(j, "login_name"));
            if (u == null) u = byField(s, str(j, "login_name"));
            if (u == null || !u.pwd.equals(str(j, "password"))) {
                s.loginFailures++;
                return R(3, "用户名或密码错误");
            }
            return loginReply(s, u, "登录成功");
        });
        a.put("sendCode", r -> {
            JsonObject j = sign(r, true);
            if (j == null || !str(j, "phone").equals(r.s("phone")) || !r.s("phone").matches("\\d{6,15}")) return R(0, "发送失败");
            String code = s.code6();
            s.smsCodes.put(r.s("phone"), code);
            System.out.println("SMS to " + r.s("phone") + ": " + code);
            return R(1, "已发送");
        });
        a.put("loginByPhone", r -> {
            JsonObject j = sign(r, true);
            String phone = r.s("phone");
            if (j == null || !phone.equals(str(j, "login_name"))) return R(4, "登录信息无效，请重试");
            if (!r.s("code").equals(s.smsCodes.get(phone)) || !r.s("code").equals(str(j, "password"))) return R(3, "验证码错误");
            s.smsCodes.remove(phone);
            User u = byField(s, phone);
            if (u == null) {
                u = s.newUser("m" + phone, s.token(), "");
                u.phone = phone;
                u.nick = "用户" + phone.substring(phone.length() - 4);
            }
            return loginReply(s, u, "登录成功");
        });
        // 滑块验证: "0" = 不需要; else start position (2) + serverTime ms (13) + key (15) + the alphabet's 62nd/63rd letters (2)
        a.put("captcha_init", r -> {
            if (s.loginFailures == 0) return o("result", 1, "data", "0");
            String key = s.token().substring(0, 15), time = "" + System.currentTimeMillis();
            String n = s.code6(), letters = "" + CAPTCHA_LETTERS.charAt(n.charAt(4) % 4) + CAPTCHA_LETTERS.charAt(4 + n.charAt(5) % 4);
            s.captchas.put(key, time + letters);
            return o("result", 1, "data", "0" + n.charAt(0) + time + key + letters);
        });
        a.put("captcha_check", r -> {
            for (Map.Entry<String, String> c : s.captchas.entrySet()) {
                String time = c.getValue().substring(0, 13), letters = c.getValue().substring(13);
                JsonObject j;
                try {
                    String std = r.s("data").replace(letters.charAt(0), '+').replace(letters.charAt(1), '/');
                    j = JsonParser.parseString(new String(java.util.Base64.getDecoder().decode(std), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
                } catch (RuntimeException e) {
                    continue;
                }
                if (!c.getKey().equals(str(j, "key"))) continue;
                s.captchas.remove(c.getKey());   // 每个验证只能试一次
                String[] trail = str(j, "data").split(",");
                String last = trail[trail.length - 1];
                boolean dragged = time.equals(str(j, "serverTime")) && !last.startsWith("0-") && last.startsWith((trail.length - 1) + "-")
                        && Long.parseLong("0" + str(j, "startTime")) > 0 && Long.parseLong("0" + str(j, "endTime")) >= Long.parseLong("0" + str(j, "startTime"));
                if (!dragged) return R(0, "校验失败");
                s.loginFailures = 0;
                return R(1, "校验成功");
            }
            return R(0, "校验失败");
        });
        a.put("register", r -> {
            JsonObject j = sign(r, true);
            if (j == null) return R(8, "注册信息无效，请重试");
            String login = str(j, "login_name"), pwd = str(j, "password"), email = str(j, "email");
            if (!login.matches("[A-Za-z0-9_]{3,20}")) return R(5, "用户名须为3-20位字母、数字或下划线");
            if (s.byLogin(login) != null) return R(2, "用户名已存在");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return R(6, "邮箱格式不正确");
            if (byField(s, email) != null) return R(3, "邮箱已被使用");
            if (pwd.length() < 6 || !pwd.equals(str(j, "re_password"))) return R(4, "密码至少6位且两次输入一致");
            User u = s.newUser(login, pwd, email);
            return loginReply(s, u, "注册成功");
        });
        a.put("check_username", r -> !r.s("login_name").matches("[A-Za-z0-9_]{3,20}") ? R(0, "用户名须为3-20位字母、数字或下划线")
                : s.byLogin(r.s("login_name")) != null ? R(0, "用户名已存在") : R(1, "用户名可用"));
        a.put("check_email", r -> !r.s("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? R(0, "邮箱格式不正确")
                : byField(s, r.s("email")) != null ? R(0, "邮箱已被使用") : R(1, "邮箱可用"));
        a.put("forgetPass", r -> {
            User u = s.byLogin(r.s("login_name"));
            if (u == null || !u.email.equalsIgnoreCase(r.s("email"))) return R(0, "用户名与邮箱不匹配");
            u.pwd = s.code6() + "a";
            System.out.println("Mail to " + u.email + ": new password " + u.pwd);
            return R(1, "新密码已发送到邮箱 " + u.email);
        });
        a.put("check_password", r -> r.need().pwd.equals(r.s("password")) ? R(1, "密码正确") : R(0, "密码错误"));
        a.put("resetPwd", r -> {
            User u = r.need();
            if (!u.pwd.equals(r.s("old_password"))) return R(0, "原密码错误");
            if (r.s("password").length() < 6 || !r.s("password").equals(r.s("re_password"))) return R(0, "新密码至少6位且两次输入一致");
            u.pwd = r.s("password");
            return R(1, "修改成功");
        });
        a.put("get_tokenid", r -> {
            for (User u : s.users.values()) {
                if (u.access.equals(r.s("access_token"))) {
                    return o("result", 1, "time", M_Store.now() + 30 * 86400L, "tokenId", s.login(u), "face", M_Store.face(u), "nick_name", u.nick);
                }
            }
            return R(0, "登录已过期");
        });
        a.put("unsubscribe", r -> {
            User u = r.need();
            s.users.remove(u.id);
            s.tokens.values().removeIf(id -> id == u.id);
            return R(1, "账号已注销");
        });
        // 微信: this stand-in also plays WeChat's OAuth side for the codes its SDK stand-in hands out
        a.put("get_weixin_access_token", r -> {
            // Any non-empty code is accepted here, as many times as it is sent, and the same code
            // always gives the same openid through its hash. WeChat's own OAuth endpoint takes
            // each code only once and answers a used or unknown code with an error.
            if (r.s("code").isEmpty()) return o("errcode", 40029, "errmsg", "invalid code");
            String openid = "wx" + Integer.toHexString(r.s("code").hashCode()), token = s.token();
            s.wxTokens.put(token, openid);
            // This reply has no refresh_token, which WeChat's own token reply carries.
            // get_weixin_unionid checks only that the token maps to the openid, not how old it is,
            // so the expires_in value goes unenforced here.
            return o("access_token", token, "expires_in", 7200, "openid", openid, "scope", "snsapi_userinfo");
        });
        a.put("get_weixin_unionid", r -> {
            String openid = s.wxTokens.get(r.s("access_token"));
            if (openid == null || !openid.equals(r.s("openid"))) return o("errcode", 40001, "errmsg", "invalid access_token");
            // The profile fields here are empty or zero, and the unionid is the openid with a
            // prefix added. WeChat's user-info endpoint returns the user's real nickname, avatar
            // link, sex and region.
            return o("openid", openid, "unionid", "u" + openid, "nickname", "微信用户" + openid.substring(2, 6), "headimgurl", "",
                    "sex", 0, "city", "", "country", "", "province", "");
        });
        a.put("wx_login", r -> {
            JsonObject j = sign(r, false);
            if (j == null || str(j, "unionid").isEmpty()) return R(4, "微信登录失败");
            User u = null;
            for (User x : s.users.values()) if (x.wxUnionid.equals(str(j, "unionid"))) u = x;
            if (u == null) {
                u = s.newUser("wx" + s.next(), s.token(), "");
                u.wxUnionid = str(j, "unionid");
                u.nick = str(j, "nickname").isEmpty() ? u.login : str(j, "nickname");
            }
            return loginReply(s, u, "登录成功");
        });
        // 网络身份认证: the auth data stands for one identity; pidTokenId names it until it is bound
        a.put("autgLoginInfo", r -> {
            if (r.s("id_card_auth_data").isEmpty()) return o("result", "0", "msg", "认证数据无效", "pidTokenId", "");
            String authId = Integer.toHexString(r.s("id_card_auth_data").hashCode());
            for (User u : s.users.values()) if (u.authId.equals(authId)) return loginReply(s, u, "登录成功");
            String pid = "pid" + authId;
            return o("result", "2", "msg", "请绑定账号", "message", "请绑定账号", "pidTokenId", pid);
        });
        a.put("autgLogin", r -> {
            String pid = r.s("pidTokenId");
            if (!pid.startsWith("pid")) return R(0, "认证信息无效");
            for (User u : s.users.values()) if (u.pidToken.equals(pid)) return loginReply(s, u, "登录成功");
            User u = s.newUser("id" + s.next(), s.token(), "");
            u.pidToken = pid;
            u.authId = pid.substring(3);
            return loginReply(s, u, "账号已创建");
        });
        a.put("autgLoginName", r -> {
            String pid = r.s("pidTokenId");
            User u;
            if ("phone".equals(r.s("bind_type"))) {
                if (!r.s("password").equals(s.smsCodes.get(r.s("login_name")))) return R(0, "验证码错误");
                u = byField(s, r.s("login_name"));
            } else {
                u = s.byLogin(r.s("login_name"));
                if (u != null && !u.pwd.equals(r.s("password"))) u = null;
            }
            if (u == null || !pid.startsWith("pid")) return R(0, "账号或密码错误");
            u.pidToken = pid;
            u.authId = pid.substring(3);
            return loginReply(s, u, "绑定成功");
        });
        a.put("account_bind", r -> {
            User u = r.need();
            if (r.s("bind_id").isEmpty()) return R(0, "绑定失败");
            switch (r.s("type")) {
                case "2":
                    if (!r.s("code").equals(s.smsCodes.get(r.s("bind_id")))) return R(0, "验证码错误");
                    if (byField(s, r.s("bind_id")) != null) return R(0, "该手机号已绑定其他账号");
                    u.phone = r.s("bind_id");
                    break;
                case "0":
                    for (User x : s.users.values()) if (x != u && x.wxUnionid.equals(r.s("bind_id"))) return R(0, "该微信已绑定其他账号");
                    u.wxUnionid = r.s("bind_id");
                    break;
                case "4":
                    for (User x : s.users.values()) if (x != u && x.pidToken.equals(r.s("bind_id"))) return R(0, "该网络身份已绑定其他账号");
                    u.pidToken = r.s("bind_id"); u.authId = r.s("bind_id").replaceFirst("^pid", ""); break;
                default: return R(0, "不支持的绑定类型");
            }
            return R(1, "绑定成功");
        });
        a.put("account_unbind", r -> {
            User u = r.need();
            switch (r.s("type")) {
                case "2":
                    if (!r.s("code").equals(s.smsCodes.get(u.phone))) return R(0, "验证码错误");
                    u.phone = "";
                    break;
                case "0": u.wxUnionid = ""; break;
                case "4": u.pidToken = ""; u.authId = ""; break;
                default: return R(0, "不支持的绑定类型");
            }
            return R(1, "解绑成功");
        });
        a.put("get_bind_info", r -> {
            User u = r.need();
            String id = "2".equals(r.s("type")) ? u.phone : "0".equals(r.s("type")) ? u.wxUnionid : u.pidToken;
            return id.isEmpty() ? o("bind_if", 0) : o("bind_if", 1, "bind_id", id);
        });
        a.put("requestInfo", r -> {
            User u = r.need();
            return o("member_info", o("face", M_Store.face(u), "nick_name", u.nick, "info", u.info, "gender", u.gender, "province", u.province,
                    "city", u.city, "birthday", u.birthday, "is_vip", u.vip() ? 1 : 0,
                    "vip_expire", u.vipExpire > 0 ? M_Store.date(u.vipExpire, "yyyy-MM-dd") : ""));
        });
        a.put("updateUserInfo", r -> {
            User u = r.need();
            if (r.p.containsKey("nick_name")) {
                if (r.s("nick_name").trim().isEmpty() || r.s("nick_name").length() > 20) return R(0, "昵称须为1-20个字");
                u.nick = r.s("nick_name").trim();
            }
            if (r.p.containsKey("info")) u.info = r.s("info");
            if (r.p.containsKey("gender")) u.gender = "f".equals(r.s("gender")) ? "f" : "m";
            if (r.p.containsKey("txtBirthday")) {
                if (!r.s("txtBirthday").matches("\\d{4}-\\d{1,2}-\\d{1,2}")) return R(0, "生日格式不正确");
                u.birthday = r.s("txtBirthday");
            }
            if (r.p.containsKey("txtProvince")) u.province = r.s("txtProvince");
            if (r.p.containsKey("txtCity")) u.city = r.s("txtCity");
            return R(1, "修改成功");
        });
        a.put("uploadIcon", r -> {
            User u = r.need();
            byte[] img = r.files.get("file");
            if (img == null || M_DocFiles.m_imageAsPage(img) == null) return R(0, "头像图片无效");
            u.face = img;
            return o("result", 1, "msg", "上传成功", "message", "上传成功", "face", M_Store.face(u));
        });
        a.put("personal_index_info", r -> {
            User u = member(s, r);
            if (u == null) return R(0, "用户不存在");
            int views = 0, friends = 0;
            for (M_Store.Doc d : s.docs.values()) if (d.owner == u.id) views += d.views;
            for (String f : s.follows) if (f.startsWith(u.id + ">")) friends++;
            return o("nick_name", u.nick, "gender", "f".equals(u.gender) ? "女" : "男", "province", u.province, "city", u.city, "info", u.info,
                    "view_count", views, "doc_count", docCount(s, u), "friend_count", friends, "is_me", r.user != null && r.user.id == u.id ? 1 : 0,
                    "is_friend", r.user != null && s.follows(r.user.id, u.id) ? 1 : 0, "uid", "" + u.id, "face", M_Store.face(u));
        });
        a.put("getPersonalDynamic", r -> {
            User u = member(s, r);
            List<News> all = new ArrayList<>();
            for (News n : s.news.values()) if (u != null && n.member == u.id) all.add(n);
            return newsList(s, all, r.page(), r.user);
        });
        a.put("getPersonalOtherDynamic", r -> {   // 我关注的人的动态 (和我自己的)
            User me = r.need();
            List<News> all = new ArrayList<>();
            for (News n : s.news.values()) if (n.member == me.id || s.follows(me.id, n.member)) all.add(n);
            return newsList(s, all, r.page(), me);
        });
        a.put("addUserState", r -> {
            User u = r.need();
            if (r.s("content").trim().isEmpty()) return R(0, "内容不能为空");
            M_Store.Doc d = r.s("target").startsWith("p_") ? s.doc(r.s("target").substring(2)) : null;
            News n = addNews(s, u.id, 15, 0, d == null ? 0 : d.id, r.s("content"));
            if (d == null && !r.s("target").isEmpty()) {
                for (String id : r.s("target").split(",")) {
                    M_Store.WorkFile f = s.workFiles.get(M_TaskActs.parse(id));
                    if (f != null && f.member == u.id) n.images.add(f.id);
                }
                n.fileIds = r.s("target");
            }
            return R(1, "发布成功");
        });
        a.put("uploadStateImage", r -> {
            User u = r.need();
            byte[] img = r.files.get("file");
            if (img == null || M_DocFiles.m_imageAsPage(img) == null) return R(0, "图片无效");
            M_Store.WorkFile f = new M_Store.WorkFile();
            f.id = s.next();
            f.member = u.id;
            f.name = r.fileNames.get("file");
            f.data = img;
            s.workFiles.put(f.id, f);
            return o("result", 1, "file_id", "" + f.id, "msg", "上传成功", "message", "上传成功");
        });
        a.put("getUserState", r -> {
            News n = s.news.get(r.i("ml_id", -1));
            List<Object> out = new ArrayList<>();
            if (n != null) out.add(newsMap(s, n, r.user));
            return out;
        });
        a.put("delUserState", r -> {
            User u = r.need();
            News n = s.news.get(r.i("ml_id", -1));
            if (n == null || n.member != u.id) return R(0, "动态不存在");
            s.news.remove(n.id);
            return R(1, "删除成功");
        });
        a.put("addNewsZan", r -> {
            User u = r.need();
            News n = s.news.get(r.i("ml_id", -1));
            if (n == null) return R(0, "动态不存在");
            if (n.zans.remove(u.id)) return R(2, "已取消");
            n.zans.add(u.id);
            return R(1, "已点赞");
        });
        // ---------------------------------------------------------- friends
        a.put("follow", r -> {
            User u = r.need(), f = member(s, r);
            if (f == null || f.id == u.id) return R(0, "不能关注该用户");
            if (s.follows.add(u.id + ">" + f.id)) addNews(s, u.id, 5, f.id, 0, "");
            return R(1, "关注成功");
        });
        a.put("cancel_follow", r -> {
            User u = r.need(), f = member(s, r);
            return f != null && s.follows.remove(u.id + ">" + f.id) ? R(1, "已取消关注") : R(0, "未关注该用户");
        });
        a.put("get_friends", r -> {
            User u = r.need();
            boolean mine = !"3".equals(r.s("kind"));
            List<Object> out = new ArrayList<>();
            List<String> all = new ArrayList<>(s.follows);
            Collections.reverse(all);
            for (String f : all) {
                int x = Integer.parseInt(f.substring(0, f.indexOf('>'))), y = Integer.parseInt(f.substring(f.indexOf('>') + 1));
                if ((mine ? x : y) != u.id) continue;
                User other = s.users.get(mine ? y : x);
                if (other == null) continue;
                Map<String, Object> m = userMap(s, other, u);
                m.put("friend_id", "" + other.id);
                m.put("mf_id", "" + (x * 100000 + y));
                m.put("mf_time", "" + M_Store.now());
                out.add(m);
            }
            return page(out, r.page(), 20);
        });
        a.put("getNameInfo", r -> {
            List<Object> out = new ArrayList<>();
            String k = r.s("keyword").trim().toLowerCase();
            for (User u : s.users.values()) {
                if (!k.isEmpty() && (u.login.toLowerCase().contains(k) || u.nick.toLowerCase().contains(k))) {
                    Map<String, Object> m = userMap(s, u, r.user);
                    m.put("friend_id", "" + u.id);
                    out.add(m);
                }
            }
            return out;
        });
        a.put("memberComplaint", r -> {
            if (s.byLogin(r.s("login_name")) == null) return R(0, "用户不存在");
            if (r.s("reason").trim().isEmpty()) return R(0, "请填写举报原因");
            s.complaints.add("member " + r.s("login_name") + ": " + r.s("reason") + " / " + r.s("contact"));
            return R(1, "举报已提交");
        });
        // ---------------------------------------------------------- private messages
        a.put("get_messages", r -> {
            User u = r.need();
            List<Object> out = new ArrayList<>();
            List<Pm> all = new ArrayList<>(s.pms.values());
            Collections.reverse(all);
            for (Pm p : all) {
                if (p.a != u.id && p.b != u.id) continue;
                Msg last = null;
                boolean unread = false;
                for (Msg m : s.msgs) {
                    if (m.pm != p.id) continue;
                    last = m;
                    if (m.to == u.id && !m.read) unread = true;
                }
                User f = s.users.get(p.a == u.id ? p.b : p.a);
                if (last == null || f == null) continue;
                out.add(o("pm_id", "" + p.id, "friend_id", "" + f.id, "msgstate", (p.a == u.id ? p.shieldA : p.shieldB) ? 1 : 0,
                        "read_state", unread ? 1 : 0, "member_id", "" + f.id, "login_name", f.login, "nick_name", f.nick, "face", M_Store.face(f),
                        "message", last.content, "md_time", last.time, "remark", "", "is_friend", s.follows(u.id, f.id) ? 1 : 0));
            }
            return page(out, r.page(), 20);
        });
        a.put("get_pmId", r -> {
            User u = r.need(), f = s.users.get(r.i("friend_id", -1));
            if (f == null) return R(0, "用户不存在");
            Pm p = pm(s, u.id, f.id, true);
            return o("result", 1, "pm_id", "" + p.id, "msgstate", (p.a == u.id ? p.shieldA : p.shieldB) ? 1 : 0);
        });
        a.put("get_private_message_detail", r -> {   // newest first, older than md_id when given
            User u = r.need();
            Pm p = s.pms.get(r.i("pm_id", -1));
            if (p == null || (p.a != u.id && p.b != u.id)) return new ArrayList<>();
            int before = r.i("md_id", Integer.MAX_VALUE);
            List<Object> out = new ArrayList<>();
            for (int i = s.msgs.size() - 1; i >= 0 && out.size() < 20; i--) {
                Msg m = s.msgs.get(i);
                if (m.pm != p.id || m.id >= before) continue;
                if (m.to == u.id) m.read = true;
                out.add(msgMap(s, m, u));
            }
            return out;
        });
        a.put("get_new_private_message_detail", r -> {
            User u = r.need();
            Pm p = s.pms.get(r.i("pm_id", -1));
            if (p == null || (p.a != u.id && p.b != u.id)) return new ArrayList<>();
            int after = r.i("md_id", 0);
            List<Object> out = new ArrayList<>();
            for (Msg m : s.msgs) {
                if (m.pm != p.id || m.id <= after) continue;
                if (m.to == u.id) m.read = true;
                out.add(msgMap(s, m, u));
            }
            return out;
        });
        a.put("send_private_message", r -> {
            User u = r.need(), f = s.users.get(r.i("friend_id", -1));
            if (f == null || f.id == u.id) return R(0, "用户不存在");
            if (r.s("content").trim().isEmpty()) return R(0, "内容不能为空");
            Pm p = pm(s, u.id, f.id, true);
            if (p.a == f.id ? p.shieldA : p.shieldB) return R(0, "对方已屏蔽你的私信");
            Msg m = new Msg();
            m.id = s.next();
            m.pm = p.id;
            m.from = u.id;
            m.to = f.id;
            m.content = r.s("content");
            s.msgs.add(m);
            return o("result", 1, "pm_id", "" + p.id, "md_id", "" + m.id, "msg", "发送成功", "message", "发送成功");
        });
        a.put("shield_private_message", r -> {
            User u = r.need();
            Pm p = s.pms.get(r.i("pm_id", -1));
            if (p == null || (p.a != u.id && p.b != u.id)) return R(0, "会话不存在");
            boolean on = "1".equals(r.s("state"));
            if (p.a == u.id) p.shieldA = on; else p.shieldB = on;
            return R(1, on ? "已屏蔽" : "已取消屏蔽");
        });
    }

    /** a user by phone or email */
    static User byField(M_Store s, String v) {
        if (v == null || v.isEmpty()) return null;
        for (User u : s.users.values()) if (v.equals(u.phone) || v.equalsIgnoreCase(u.email)) return u;
        return null;
    }
}
