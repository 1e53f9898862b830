// Stand-in for the app's backend, which can't be had: accounts, wallet, payments, messages, feedback, sign-in, tasks and young mode.
package com.solmetec.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solmetec.standin.Data.Order;
import com.solmetec.standin.Data.Person;
import com.solmetec.standin.Data.Record;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Routes of the member and task hosts, the young-mode home list, and the image uploads of the app's absolute URLs. */
final class AccountRoutes {
    /** PayMethod.Yuanbao: pay with the account's gold. */
    static final String PAY_WITH_GOLD = "401";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Set<String> EDITABLE = Set.of("username", "nickname", "sex", "birthday", "citycode", "avatar");

    private final Backend b;

    private AccountRoutes(Backend b) {
        this.b = b;
    }

    static void register(Backend b) {
        AccountRoutes a = new AccountRoutes(b);
        a.accounts();
        a.profile();
        a.wallet();
        a.messages();
        a.feedback();
        a.signInAndTasks();
        a.youngMode();
        a.uploads();
    }

    // ---- register, login, password -------------------------------------------------------------

    private void accounts() {
        b.route("member", "register/code/", r -> {
            String mobile = r.param("mobile", "");
            if (!validMobile(mobile)) {
                return Backend.bad("手机号格式不正确");
            }
            if (b.uidOf(mobile) != null) {
                return Reply.fail("102", "该手机号已注册");
            }
            return sendCode("register", mobile);
        });
        b.route("member", "register/account/", r -> {
            String mobile = r.param("mobile", "");
            if (b.uidOf(mobile) != null) {
                return Reply.fail("102", "该手机号已注册");
            }
            Reply codeError = checkCode("register", mobile, r.param("code", ""));
            if (codeError != null) {
                return codeError;
            }
            String password = r.param("password", "");
            if (password.length() < 6) {
                return Backend.bad("密码至少 6 位");
            }
            Person p = new Person();
            p.uid = b.newId("30");
            p.mobile = mobile;
            p.password = password;
            p.username = "用户" + mobile.substring(mobile.length() - 4);
            p.nickname = p.username;
            b.people.put(p.uid, p);
            b.smsCodes.remove("register:" + mobile);
            return loggedIn(p, "注册成功");
        });
        b.route("member", "login/account/", r -> {
            String account = r.param("account", "");
            Person p = null;
            for (Person q : b.people.values()) {
                if (q.mobile != null && (account.equals(q.mobile) || account.equals(q.username))) {
                    p = q;
                }
            }
            if (p == null) {
                return Backend.bad("账号不存在");
            }
            if (!p.password.equals(r.param("password", ""))) {
                return Backend.bad("密码错误");
            }
            return loggedIn(p, "登录成功");
        });
        // All four OAuth routes refuse every call; the UMShareAPI stub never gives the app a
        // platform token to send.
        Backend.Handler noOauth = r -> Backend.bad("第三方账号不可用");
        b.route("member", "login/oauth/", noOauth);
        b.route("member", "register/oauth/", noOauth);
        b.route("member", "oauth/bind/", noOauth);
        b.route("member", "oauth/unbind/", noOauth);
        b.route("member", "forgot/code/", r -> {
            String mobile = r.param("mobile", "");
            if (b.uidOf(mobile) == null) {
                return Backend.bad("该手机号未注册");
            }
            return sendCode("forgot", mobile);
        });
        b.route("member", "forgot/reset/", r -> {
            String mobile = r.param("mobile", "");
            String uid = b.uidOf(mobile);
            if (uid == null) {
                return Backend.bad("该手机号未注册");
            }
            Reply codeError = checkCode("forgot", mobile, r.param("code", ""));
            if (codeError != null) {
                return codeError;
            }
            String password = r.param("password", "");
            if (password.length() < 6) {
                return Backend.bad("密码至少 6 位");
            }
            b.people.get(uid).password = password;
            b.sessions.values().removeIf(uid::equals);
            b.smsCodes.remove("forgot:" + mobile);
            return Reply.done("密码已重置，请重新登录");
        });
        b.route("member", "user/password/update/", r -> {
            Person p = b.signedIn(r);
            if (p == null) {
                return Backend.needLogin();
            }
            if (!p.password.equals(r.param("old_password", ""))) {
                return Backend.bad("原密码错误");
            }
            String password = r.param("new_password", "");
            if (password.length() < 6) {
                return Backend.bad("密码至少 6 位");
            }
            p.password = password;
            b.sessions.values().removeIf(p.uid::equals);
            return Reply.ok("密码已修改", Json.obj("sign", newSession(p)));
        });
        b.route("member", "user/cancellation/", r -> {
            Person p = b.signedIn(r);
            if (p == null) {
                return Backend.needLogin();
            }
            b.sessions.values().removeIf(p.uid::equals);
            b.people.remove(p.uid);
            return Reply.done("账号已注销");
        });
    }

    private static boolean validMobile(String mobile) {
        return mobile.matches("1\\d{10}");
    }

    /** The SMS code is in the message and in data.code, so a test can read it. */
    private Reply sendCode(String kind, String mobile) {
        // Nothing is texted, and the code stays valid until used or replaced, though the reply
        // says expires_in 60.
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        b.smsCodes.put(kind + ":" + mobile, code);
        return Reply.ok("验证码已发送：" + code, Json.obj("expires_in", 60, "code", code));
    }

    private Reply checkCode(String kind, String mobile, String code) {
        String expected = b.smsCodes.get(kind + ":" + mobile);
        if (expected == null) {
            return Backend.bad("请先获取验证码");
        }
        return expected.equals(code) ? null : Backend.bad("验证码错误");
    }

    private String newSession(Person p) {
        String sign;
        do {
            sign = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
        } while (b.sessions.containsKey(sign));
        b.sessions.put(sign, p.uid);
        b.lastLoginUid = p.uid;
        return sign;
    }

    private Reply loggedIn(Person p, String message) {
        String sign = newSession(p);
        return Reply.ok(message, Json.obj("uid", p.uid, "sign", sign, "username", p.username,
                "avatar", Backend.avatar(p), "birthday", p.birthday, "mobile", p.mobile, "sex", p.sex,
                "is_first_vip", !p.paid_vip_before));
    }

    // ---- profile -------------------------------------------------------------------------------

    private void profile() {
        b.route("member", "user/info/", r -> {
            Person p = b.signedIn(r);
            return p == null ? Backend.needLogin() : Reply.ok(userInfo(p));
        });
        b.route("member", "user/update/", r -> {
            Person p = b.signedIn(r);
            if (p == null) {
                return Backend.needLogin();
            }
            Map<String, String> fields = new LinkedHashMap<>(r.params());
            fields.keySet().retainAll(EDITABLE);
            if (fields.isEmpty()) {
                return Backend.bad("没有可修改的字段");
            }
            for (Map.Entry<String, String> e : fields.entrySet()) {
                String v = e.getValue().trim();
                switch (e.getKey()) {
                    case "username" -> {
                        if (v.isEmpty()) {
                            return Backend.bad("昵称不能为空");
                        }
                        for (Person q : b.people.values()) {
                            if (q != p && v.equals(q.username)) {
                                return Backend.bad("昵称已被使用");
                            }
                        }
                        p.username = v;
                        p.name_changed = true;
                        b.did(p.uid, "username");
                    }
                    case "nickname" -> p.nickname = v;
                    case "sex" -> p.sex = v;
                    case "birthday" -> p.birthday = v;
                    case "avatar" -> {
                        p.avatar = v;
                        b.did(p.uid, "avatar");
                    }
                    case "citycode" -> {
                        p.citycode = v;
                        p.cityname = cityName(v);
                    }
                    default -> { }
                }
            }
            return Reply.done("修改成功");
        });
        b.route("member", "user/oauth/info/", r -> b.signedIn(r) == null ? Backend.needLogin()
                : Reply.ok(Json.obj("email", "", "qq_bind_status", "0", "wechat_bind_status", "0",
                        "weibo_bind_status", "0", "qq_nickname", "", "wechat_nickname", "", "weibo_nickname", "")));
        b.route("member", "mobile/bind/code/", r -> {
            if (b.signedIn(r) == null) {
                return Backend.needLogin();
            }
            String mobile = r.param("mobile", "");
            if (!validMobile(mobile)) {
                return Backend.bad("手机号格式不正确");
            }
            if (b.uidOf(mobile) != null) {
                return Reply.fail("102", "该手机号已被绑定");
            }
            return sendCode("bind", mobile);
        });
        b.route("member", "mobile/bind/", r -> {
            Person p = b.signedIn(r);
            if (p == null) {
                return Backend.needLogin();
            }
            String mobile = r.param("mobile", "");
            if (b.uidOf(mobile) != null) {
                return Reply.fail("102", "该手机号已被绑定");
            }
            Reply codeError = checkCode("bind", mobile, r.param("code", ""));
            if (codeError != null) {
                return codeError;
            }
            p.mobile = mobile;
            b.smsCodes.remove("bind:" + mobile);
            b.did(p.uid, "phone");
            return Reply.done("绑定成功");
        });
        b.route("member", "person/info/", r -> {
            Person p = b.people.get(r.param("nid", ""));
            if (p == null) {
                return Backend.bad("用户不存在");
            }
            Person viewer = b.viewer(r);
            JsonObject o = b.personBean(p, viewer);
            Json.put(o, "citycode", p.citycode);
            Json.put(o, "cityname", p.cityname);
            Json.put(o, "attentions_count", b.following(p.uid).size());
            Json.put(o, "comic_count", b.favourites.getOrDefault(p.uid, new LinkedHashMap<>()).size());
            return Reply.ok(o);
        });
    }

    private JsonObject userInfo(Person p) {
        return Json.obj("uid", p.uid, "mobile", p.mobile, "username", p.username, "username_x", !p.name_changed,
                "nickname", p.nickname, "avatar", Backend.avatar(p), "sex", p.sex, "citycode", p.citycode,
                "cityname", p.cityname, "birthday", p.birthday, "password_x", "0", "identify", p.identity,
                "is_author", p.is_author, "is_first_vip", !p.paid_vip_before);
    }

    /** The title of a province, city or district code, searched through the area tree. */
    private String cityName(String code) {
        return cityName(code, b.data.cities);
    }

    private static String cityName(String code, Iterable<? extends JsonElement> areas) {
        for (var area : areas) {
            JsonObject a = area.getAsJsonObject();
            if (code.equals(Json.str(a, "id", ""))) {
                return Json.str(a, "title", "");
            }
            if (a.has("son")) {
                String name = cityName(code, a.getAsJsonArray("son"));
                if (!name.isEmpty()) {
                    return name;
                }
            }
        }
        return "";
    }

    // ---- wallet, payments, records -------------------------------------------------------------

    private void wallet() {
        b.route("member", "user/funds/info/", r -> {
            Person p = b.signedIn(r);
            return p == null ? Backend.needLogin() : Reply.ok(Json.obj("gold", p.gold, "ticket", p.tickets,
                    "read_ticket_count", b.coupons.getOrDefault(p.uid, List.of()).size(), "is_vip", Backend.vip(p),
                    "vip_end_time", Backend.vip(p) ? p.vip_end : 0));
        });
        b.route("member", "vip/v1/", r -> {
            List<Object> plans = new ArrayList<>();
            for (Data.VipPlan v : b.data.vip_plans) {
                plans.add(Json.obj("id", v.id, "title", v.title, "price", v.price, "original_price", v.original_price,
                        "number", v.number, "is_recom", v.is_recom, "recom_remark", v.recom_remark,
                        "sales_type", v.sales_type, "sales_remark", v.sales_remark));
            }
            return Reply.ok(Json.arr(plans));
        });
        b.route("member", "vip/payment/", r -> {
            Person p = b.signedIn(r);
            if (p == null) {
                return Backend.needLogin();
            }
            Data.VipPlan plan = null;
            for (Data.VipPlan v : b.data.vip_plans) {
                if (String.valueOf(v.number).equals(r.param("order_num")) || v.id.equals(r.param("order_num"))) {
                    plan = v;
                }
            }
            if (plan == null) {
                return Backend.bad("没有这个会员套餐");
            }
            return order(p, "vip", r.param("pay_type", ""), plan.number, plan.price);
        });
        b.route("member", "gold/payment/", r -> {
            Person p = b.signedIn(r);
            if (p == null) {
                return Backend.needLogin();
            }
            int gold = r.intParam("order_num", 0);
            if (gold <= 0) {
                return Backend.bad("充值数量不正确");
            }
            if (PAY_WITH_GOLD.equals(r.param("pay_type"))) {
                return Backend.bad("不能用元宝购买元宝");
            }
            return order(p, "gold", r.param("pay_type", ""), gold, gold);
        });
        b.route("member", "ticket/payment/", r -> {
            Person p = b.signedIn(r);
            if (p == null) {
                return Backend.needLogin();
            }
            int n = r.intParam("goods_id", r.intParam("order_num", 0));
            if (n <= 0) {
                return Backend.bad("月票数量不正确");
            }
            return order(p, "ticket", r.param("pay_type", ""), n, n * b.data.ticket_price_gold);
        });
        b.route("member", "exchange/add/", r -> {
            Person p = b.signedIn(r);
            if (p == null) {
                return Backend.needLogin();
            }
            Order code = b.redeemCodes.get(r.param("cdkey", ""));
            if (code == null || code.status.equals("PAID")) {
                return Backend.bad("兑换码无效或已使用");
            }
            code.uid = p.uid;
            deliver(b, code);
            return Reply.done("兑换成功");
        });
        b.route("member", "gold/logs/", r -> records(r, "gold"));
        b.route("member", "ticket/logs/", r -> records(r, "ticket"));
        b.route("member", "vip/logs/", r -> records(r, "vip"));
        b.route("member", "coupon/logs/", r -> records(r, "coupon"));
    }

    /**
     * Paying with gold (pay_type 401) settles at once if the balance covers the fee, else answers
     * 403. Any other pay type makes an UNPAID order whose data carries stand-in WeChat, Alipay
     * and QQ wallet parameters; only {@link Backend#markOrderPaid} settles it.
     */
    private Reply order(Person p, String kind, String payType, int amount, int fee) {
        Order o = new Order();
        o.id = b.newId("ORD");
        o.uid = p.uid;
        o.kind = kind;
        o.payType = payType;
        o.amount = amount;
        o.fee = fee;
        o.time = Backend.now();
        if (PAY_WITH_GOLD.equals(payType)) {
            if (p.gold < fee) {
                return Reply.fail("403", "元宝不足：需要 " + fee + " 元宝，余额 " + p.gold + " 元宝");
            }
            p.gold -= fee;
            boolean vip = kind.equals("vip");
            b.log(p.uid, "gold", vip ? "开通会员" : "购买月票", amount + (vip ? " 个月" : " 张"), -fee, "", "2");
            b.orders.put(o.id, o);
            deliver(b, o);
            return Reply.ok("支付成功", Json.obj("order_id", o.id, "status", o.status));
        }
        b.orders.put(o.id, o);
        String ts = String.valueOf(o.time);
        return Reply.ok("订单已创建", Json.obj("order_id", o.id, "status", o.status, "fee", fee,
                "appid", "standin-wx", "partnerid", "standin", "prepayid", "prepay-" + o.id, "noncestr", o.id,
                "timestamp", ts, "package", "Sign=WXPay", "sign", "standin-" + o.id,
                "alipay_param", "out_trade_no=" + o.id + "&total_fee=" + fee,
                "appId", "standin-qq", "nonce", o.id, "timeStamp", ts, "tokenId", "token-" + o.id,
                "pubAcc", "", "pubAccHint", "", "bargainorId", "standin", "sig", "standin-" + o.id, "sigType", "HMAC-SHA1"));
    }

    /** Settles an order: VIP months, gold or tickets go to the account. */
    static void deliver(Backend b, Order o) {
        Person p = b.people.get(o.uid);
        o.status = "PAID";
        if (p == null) {
            return;
        }
        switch (o.kind) {
            case "vip" -> {
                p.vip_end = Math.max(Backend.now(), p.vip_end) + o.amount * 30L * 86_400;
                p.paid_vip_before = true;
                b.log(p.uid, "vip", "开通会员", o.amount + " 个月", o.amount, "", o.payType);
            }
            case "gold" -> {
                p.gold += o.amount;
                b.log(p.uid, "gold", "充值", "订单 " + o.id, o.amount, "", "1");
            }
            case "ticket" -> {
                p.tickets += o.amount;
                b.log(p.uid, "ticket", "购买月票", "订单 " + o.id, o.amount, "", "1");
            }
            default -> throw new IllegalStateException("order kind " + o.kind);
        }
    }

    private Reply records(Request r, String kind) {
        Person p = b.signedIn(r);
        if (p == null) {
            return Backend.needLogin();
        }
        List<Record> all = b.logs.getOrDefault(p.uid, Map.of()).getOrDefault(kind, List.of());
        List<Object> out = new ArrayList<>();
        for (Record rec : Backend.page(all, r)) {
            out.add(Json.obj("id", rec.id, "title", rec.title, "sun_title", rec.subTitle, "amount", rec.amount,
                    "create_time", rec.time, "comic_title", rec.comicTitle, "type", rec.type,
                    "amount_type", rec.amount >= 0 ? "1" : "2", "order_fee", Math.abs(rec.amount),
                    "pay_type", rec.type, "pay_type_title", payTypeTitle(rec.type)));
        }
        return Reply.ok(Json.page(all.size(), out));
    }

    private static String payTypeTitle(String payType) {
        return switch (payType) {
            case "116", "101" -> "微信支付";
            case "202", "201" -> "支付宝";
            case "303" -> "QQ钱包";
            case PAY_WITH_GOLD -> "元宝";
            default -> "";
        };
    }

    // ---- messages ------------------------------------------------------------------------------

    private void messages() {
        b.route("member", "message/", r -> {
            Person p = b.signedIn(r);
            if (p == null) {
                return Backend.needLogin();
            }
            // read_status 1 lists the read messages, 2 the unread ones; 0 (what the app sends) all
            String status = r.param("read_status", "");
            List<Data.Message> mine = new ArrayList<>();
            for (Data.Message m : b.messages) {
                boolean read = m.readTime > 0;
                if (m.toUid.equals(p.uid) && (status.equals("2") ? !read : !status.equals("1") || read)) {
                    mine.add(m);
                }
            }
            mine.sort((x, y) -> Long.compare(y.time, x.time));
            List<Object> out = new ArrayList<>();
            for (Data.Message m : Backend.page(mine, r)) {
                out.add(Json.obj("id", m.id, "type", m.type, "update_time", m.time, "status", m.readTime > 0,
                        "read_time", m.readTime, "content", m.content));
            }
            return Reply.ok(Json.page(mine.size(), out));
        });
        b.route("member", "message/unread/count/", r -> {
            Person p = b.signedIn(r);
            if (p == null) {
                return Backend.needLogin();
            }
            long n = b.messages.stream().filter(m -> m.toUid.equals(p.uid) && m.readTime == 0).count();
            return Reply.ok(Json.obj("count", n));
        });
        b.route("member", "message/read/", r -> {
            Person p = b.signedIn(r);
            if (p == null) {
                return Backend.needLogin();
            }
            for (Data.Message m : b.messages) {
                if (m.id.equals(r.param("msg_id")) && m.toUid.equals(p.uid)) {
                    m.readTime = m.readTime > 0 ? m.readTime : Backend.now();
                    return Reply.done("已读");
                }
            }
            return Backend.bad("消息不存在");
        });
        b.route("member", "message/read/all/", r -> {
            Person p = b.signedIn(r);
            if (p == null) {
                return Backend.needLogin();
            }
            for (Data.Message m : b.messages) {
                if (m.toUid.equals(p.uid) && m.readTime == 0) {
                    m.readTime = Backend.now();
                }
            }
            return Reply.done("全部已读");
        });
    }

    // ---- feedback ------------------------------------------------------------------------------

    private void feedback() {
        b.route("member", "feedback/add/", r -> {
            Person p = b.signedIn(r);
            return p == null ? Backend.needLogin() : addFeedback(r, p.uid);
        });
        b.route("member", "feedback/guest_add/", r -> addFeedback(r, "0"));
        b.route("member", "user/feedback/", r -> {
            Person p = b.signedIn(r);
            return p == null ? Backend.needLogin() : feedbackList(r, p.uid);
        });
        b.route("member", "guest/feedback/", r -> feedbackList(r, "0"));
    }

    private Reply addFeedback(Request r, String uid) {
        Map<String, String> fields = new LinkedHashMap<>(r.params());
        fields.remove("uid");
        fields.remove("sign");
        if (fields.getOrDefault("content", "").trim().isEmpty()) {
            return Backend.bad("反馈内容不能为空");
        }
        Data.Feedback f = new Data.Feedback();
        f.id = b.newId("f");
        f.uid = uid;
        f.fields = fields;
        f.time = Backend.now();
        b.feedback.add(f);
        JsonObject data = Json.obj("id", f.id);
        for (Map.Entry<String, String> e : fields.entrySet()) {
            Json.put(data, e.getKey(), e.getValue());
        }
        return Reply.ok("反馈已提交", data);
    }

    private Reply feedbackList(Request r, String uid) {
        List<Data.Feedback> mine = new ArrayList<>();
        for (Data.Feedback f : b.feedback) {
            if (f.uid.equals(uid)) {
                mine.add(0, f);
            }
        }
        List<Object> out = new ArrayList<>();
        for (Data.Feedback f : Backend.page(mine, r)) {
            JsonObject o = Json.obj("id", f.id, "uid", f.uid, "status", "0", "reply_content", "",
                    "create_time", f.time, "update_time", f.time);
            for (Map.Entry<String, String> e : f.fields.entrySet()) {
                Json.put(o, e.getKey(), e.getValue());
            }
            out.add(o);
        }
        return Reply.ok(Json.page(mine.size(), out));
    }

    // ---- daily sign-in and tasks ---------------------------------------------------------------

    /** Daily task ids (UserDailyTasks) and the action each counts; novice ids 101-108 likewise. */
    private static final Map<Integer, String> TASK_ACTIONS = Map.ofEntries(
            Map.entry(201, "comment"), Map.entry(202, "gift"), Map.entry(203, "read"), Map.entry(204, "share"),
            Map.entry(205, "talk"), Map.entry(206, "vote"), Map.entry(207, "sign"),
            Map.entry(101, "collect"), Map.entry(102, "avatar"), Map.entry(104, "phone"), Map.entry(105, "qq"),
            Map.entry(106, "username"), Map.entry(107, "wechat"), Map.entry(108, "weibo"));

    private void signInAndTasks() {
        b.route("member", "sign/add/", r -> {
            Person p = b.signedIn(r);
            if (p == null) {
                return Backend.needLogin();
            }
            if (b.didToday(p.uid, "sign")) {
                return Backend.bad("今天已经签到过了");
            }
            b.did(p.uid, "sign");
            return Reply.done("签到成功");
        });
        b.route("member", "sign/status/today/", r -> {
            Person p = b.signedIn(r);
            return p == null ? Backend.needLogin() : Reply.ok(Json.obj("status", b.didToday(p.uid, "sign") ? 1 : 0));
        });
        b.route("task", "task/daily/", r -> tasks(r, b.data.daily_tasks, true));
        b.route("task", "task/novice/", r -> tasks(r, b.data.novice_tasks, false));
        b.route("task", "task/status/", r -> {
            Person p = b.signedIn(r);
            if (p == null) {
                return Backend.needLogin();
            }
            int id = r.intParam("task_id", 0);
            return Reply.ok(Json.obj("status", taskDone(p, id, id >= 200) ? 1 : 0));
        });
    }

    private Reply tasks(Request r, List<Data.Task> list, boolean daily) {
        Person p = b.signedIn(r);
        if (p == null) {
            return Backend.needLogin();
        }
        List<Object> out = new ArrayList<>();
        for (Data.Task t : list) {
            boolean done = taskDone(p, t.task_id, daily);
            out.add(Json.obj("task_id", t.task_id, "status", done ? 1 : 0, "title", t.title,
                    "icon", Backend.IMG + "task-" + t.task_id + ".png", "award", t.award,
                    "progress", done ? 1 : 0, "complete", 1));
        }
        return Reply.ok(Json.arr(out));
    }

    private boolean taskDone(Person p, int taskId, boolean daily) {
        String action = TASK_ACTIONS.get(taskId);
        if (action == null) {
            return false;
        }
        if (action.equals("collect")) {
            return b.didEver(p.uid, "collect") || !b.favourites.getOrDefault(p.uid, new LinkedHashMap<>()).isEmpty();
        }
        return daily ? b.didToday(p.uid, action) : b.didEver(p.uid, action);
    }

    // ---- young mode: a guardian password that opens and closes it -----------------------------

    private void youngMode() {
        b.route("member", "young/password/set/", r -> {
            Person p = b.signedIn(r);
            if (p == null) {
                return Backend.needLogin();
            }
            if (p.young_password != null) {
                return Reply.fail("102", "已设置过监护密码");
            }
            String password = r.param("password", "");
            if (password.isEmpty()) {
                return Backend.bad("密码不能为空");
            }
            p.young_password = password;
            p.young_open = true;
            return Reply.done("青少年模式已开启");
        });
        b.route("member", "young/password/verify/", r -> young(r, "password", p -> Reply.done("密码正确")));
        b.route("member", "young/password/change/", r -> young(r, "old_password", p -> {
            String password = r.param("new_password", "");
            if (password.isEmpty()) {
                return Backend.bad("新密码不能为空");
            }
            p.young_password = password;
            return Reply.done("监护密码已修改");
        }));
        b.route("member", "young/open/", r -> young(r, "password", p -> {
            if (p.young_open) {
                return Reply.fail("102", "青少年模式已开启");
            }
            p.young_open = true;
            return Reply.done("青少年模式已开启");
        }));
        b.route("member", "young/close/", r -> young(r, "password", p -> {
            p.young_open = false;
            return Reply.done("青少年模式已关闭");
        }));
        b.route("comic", "young/home/",
                r -> Reply.ok(Json.obj("list", Json.arr(b.comicBeans(new ArrayList<>(b.comics.values()))))));
    }

    /** A call of a signed-in account whose passwordField must match the guardian password set. */
    private Reply young(Request r, String passwordField, java.util.function.Function<Person, Reply> action) {
        Person p = b.signedIn(r);
        if (p == null) {
            return Backend.needLogin();
        }
        if (p.young_password == null) {
            return Backend.bad("还没有设置监护密码");
        }
        if (!p.young_password.equals(r.param(passwordField, ""))) {
            return Backend.bad("监护密码错误");
        }
        return action.apply(p);
    }

    // ---- uploads (absolute URLs in the app) ----------------------------------------------------

    private void uploads() {
        Backend.Handler upload = r -> {
            if (r.files.isEmpty()) {
                return Backend.bad("没有上传文件");
            }
            // The uploaded bytes are never read or kept; the URL is only a fresh name under
            // Backend.IMG.
            String url = Backend.IMG + b.newId("upload-") + ".png";
            Person p = b.signedIn(r);
            if (p != null && r.path.contains("avatar")) {
                p.avatar = url;
                b.did(p.uid, "avatar");
            }
            return Reply.ok("上传成功", Json.obj("url", url));
        };
        b.route("member.example", "user/avatar/upload/", upload);
        b.route("comment.cdn.example", "comment/image/upload/", upload);
        b.route("comment.example", "comment/image/upload/", upload);
        b.route("book.cdn.example", "book/cover/upload/", upload);
        b.route("book.comics.example", "book/cover/upload/", upload);
    }
}
