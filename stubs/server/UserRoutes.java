// Stand-in for the app's backend: login, account, profile, uploads, statements, OCR, feedback, messages.
package server;

import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import static server.StandInServer.Fail;
import static server.StandInServer.Part;
import static server.StandInServer.Raw;
import static server.StandInServer.Req;
import static server.StandInServer.num;
import static server.StandInServer.obj;
import static server.StandInServer.page;
import static server.StandInServer.str;

/**
 * Stand-in backend routes for login, SMS codes, the account and customer profile, real-name
 * authentication, statements, uploads and stored files, the outside OCR / face-compare services,
 * feedback and messages.
 */
final class UserRoutes {
    private static final String APP = "api/anyu/app/";

    private UserRoutes() {
    }

    static void register(StandInServer s) {
        Db db = s.db;

        // ---- login and SMS ----
        s.open("POST", APP + "sms/sendMessage", r -> {
            db.issueCode(phone(r), "login");
            return "验证码已发送";
        });
        s.open("POST", APP + "sms/sendVerificationMessage", r -> {
            db.issueCode(phone(r), "verification");
            return "验证码已发送";
        });
        s.open("POST", APP + "sms/verificationMessage", r -> {
            db.useCode(phone(r), r.s("code"));
            return "验证成功";
        });
        s.open("POST", APP + "login/smsLogin", r -> {
            String phone = phone(r);
            db.useCode(phone, r.s("code"));
            JsonObject u = db.userByPhone(phone);
            if (u == null) {
                // First SMS login of a phone: a new, not yet authenticated tenant.
                u = db.add("users", obj("phone", phone, "password", "", "name", "", "nickName", "", "autograph", "",
                        "headImg", "", "status", 0, "customerType", Db.TENANT, "sex", 0, "birthData", "",
                        "certificatesNumber", "", "certificatesPositiveImg", "", "certificatesCounterImg", "", "cancelled", 0));
            }
            return obj("token", db.issueToken(u), "userInfo", userInfo(u));
        });
        s.open("POST", APP + "login/do", r -> {
            JsonObject u = db.userByPhone(phone(r));
            if (u == null) throw new Fail(400, "该手机号未注册，请使用验证码登录");
            if (str(u, "password").isEmpty()) throw new Fail(400, "尚未设置密码，请使用验证码登录");
            if (!str(u, "password").equals(Db.hash(r.s("password")))) throw new Fail(400, "密码错误");
            return obj("token", db.issueToken(u), "userInfo", userInfo(u));
        });
        s.on("POST", "api/anyu/account/syncUser", r -> {
            r.me().addProperty("tyId", r.need("tyId", "缺少tyId"));
            return str(r.me(), "tyId");
        });

        // ---- account ----
        s.on("GET", APP + "account/account", r -> userInfo(r.me()));
        s.on("PUT", APP + "account/updatePassword", r -> {
            JsonObject u = r.me();
            String pwd = r.need("password", "请输入新密码");
            // A user who has only ever used SMS login has no password yet and may set one.
            if (!str(u, "password").isEmpty() && !str(u, "password").equals(Db.hash(r.s("oldPassword")))) throw new Fail(400, "原密码错误");
            u.addProperty("password", Db.hash(pwd));
            return "修改成功";
        });
        s.on("PUT", APP + "account/updatePhone", r -> {
            JsonObject u = r.me();
            String phone = phone(r);
            if (!str(u, "certificatesNumber").isEmpty() && !str(u, "certificatesNumber").equalsIgnoreCase(r.s("certificatesNumber"))) {
                throw new Fail(400, "身份证号码与实名信息不符");
            }
            JsonObject other = db.userByPhone(phone);
            if (other != null && other != u) throw new Fail(400, "该手机号已注册");
            db.useCode(phone, r.s("code"));
            u.addProperty("phone", phone);
            return "修改成功";
        });
        s.on("PUT", APP + "account/cancellation", r -> {
            JsonObject u = r.me();
            u.addProperty("cancelled", 1);
            db.tokens.values().removeIf(id -> id.equals(str(u, "id")));
            return "注销成功";
        });

        // ---- customer profile ----
        s.on("GET", APP + "customer/getCustomer/{type}", r -> mine(db, r.me(), r.p("type").equals(String.valueOf(Db.LANDLORD)) ? Db.LANDLORD : Db.TENANT));
        s.on("PUT", APP + "customer/updateNickName", r -> {
            r.me().addProperty("nickName", r.need("nickName", "请输入昵称"));
            return "修改成功";
        });
        s.on("PUT", APP + "customer/updateAutograph", r -> {
            r.me().addProperty("autograph", r.s("autograph"));
            return "修改成功";
        });
        s.on("POST", APP + "customer/uploadHeadImg", r -> {
            JsonObject f = store(db, r, r.file("file"));
            r.me().addProperty("headImg", str(f, "path"));
            return f;
        });
        s.on("POST", APP + "customer/customerSelect", r -> {
            String key = r.s("param").trim();
            List<JsonObject> found = db.rows("users")
                    .filter(u -> num(u, "cancelled", 0) == 0 && num(u, "status", 0) == 1 && !str(u, "id").equals(r.uid()))
                    .filter(u -> key.isEmpty() || str(u, "phone").contains(key) || str(u, "name").contains(key))
                    .map(u -> obj("id", str(u, "id"), "headImg", str(u, "headImg"), "name", str(u, "name"), "phone", str(u, "phone"),
                            "customerType", Db.TENANT, "customerId", str(u, "id"), "customerName", str(u, "name"), "customerPhone", str(u, "phone")))
                    .collect(Collectors.toList());
            return page(found, r);
        });

        // ---- real-name authentication ----
        s.on("POST", APP + "authentication/authentication", r -> {
            JsonObject u = r.me();
            String name = r.need("customerName", "请输入真实姓名");
            String idNo = r.need("certificatesNumber", "请输入证件号码");
            if (!idNo.matches("\\d{17}[\\dXx]|\\d{15}")) throw new Fail(400, "证件号码格式不正确");
            int type = r.i("customerType", Db.TENANT);
            u.addProperty("name", name);
            u.addProperty("certificatesNumber", idNo.toUpperCase());
            u.addProperty("birthData", r.s("birthData"));
            u.addProperty("sex", r.i("sex", 1));
            u.addProperty("certificatesPositiveImg", db.filePaths(r.s("certificatesPositiveImg")));
            u.addProperty("certificatesCounterImg", db.filePaths(r.s("certificatesCounterImg")));
            u.addProperty("customerType", type);
            u.addProperty("status", 1);
            // A landlord goes on to claim a house (to-do 21, opened by AuthStep2 with this id).
            JsonObject m = type == Db.LANDLORD
                    ? MatterRoutes.matter(db, 21, 0, "", "", r.uid(), r.uid(), "请完成房屋确权")
                    : MatterRoutes.matter(db, 23, 1, "", "", r.uid(), r.uid(), "实名认证已完成");
            return obj("id", str(m, "id"), "agentId", str(m, "agentId"), "liableId", str(m, "liableId"), "serviceType", num(m, "serviceType", 0),
                    "state", num(m, "state", 0), "createTime", str(m, "createTime"), "createUser", r.uid(), "updateTime", Db.now(), "updateUser", r.uid());
        });

        // ---- statements (agreements, about) ----
        s.open("GET", APP + "statement/statement/{id}", r -> {
            JsonObject texts = db.statements.getAsJsonObject("statements");
            if (!texts.has(r.p("id"))) throw new Fail(404, "内容不存在");
            return obj("id", r.p("id"), "content", str(texts, r.p("id")));
        });

        // ---- uploads and stored files ----
        s.open("POST", APP + "sysFile/uploadFile", r -> store(db, r, r.file("file")));
        s.open("POST", APP + "sysFile/uploadFiles", r -> {
            List<Part> parts = r.files.get("files");
            if (parts == null || parts.isEmpty()) throw new Fail(400, "请选择文件");
            List<JsonObject> out = new ArrayList<>();
            for (Part p : parts) out.add(store(db, r, p));
            return out;
        });
        s.open("GET", "files/{name}", r -> {
            Path p = db.fileDir.resolve(r.p("name").replaceAll("[/\\\\]", ""));
            if (!Files.exists(p)) return new Raw(404, "text/plain", "not found".getBytes("UTF-8"));
            String n = p.getFileName().toString();
            String type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                    : n.endsWith(".pdf") ? "application/pdf" : n.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
            return new Raw(200, type, Files.readAllBytes(p));
        });
        s.on("GET", APP + "sysFile/openFile/{id}", r -> {
            JsonObject f = db.get("files", r.p("id"));
            if (f == null) throw new Fail(404, "文件不存在");
            return str(f, "path");
        });
        s.on("GET", APP + "sysFile/carouselMap/{type}", r -> {
            JsonObject banners = db.seed.getAsJsonObject("bannerPaths");
            return banners.has(r.p("type")) ? banners.getAsJsonArray(r.p("type")) : banners.getAsJsonArray(String.valueOf(Db.TENANT));
        });

        // ---- outside services named by fixed address ----
        s.open("POST", "faceid/v1/idcard", r -> ocr(db, r));
        s.open("POST", "verify", r -> verify(db, r));
        s.open("GET", "app-lock.html", r -> Raw.html(str(db.statements.getAsJsonObject("pages"), "app-lock.html")));

        // ---- feedback ----
        s.on("POST", APP + "feedback/feedback", r -> {
            int type = r.i("feedbackType", 0);
            db.add("feedbacks", obj("userId", r.uid(), "feedbackType", type, "feedbackTypeValue", db.label("feedbackType", type),
                    "content", r.need("content", "请输入反馈内容"), "file", db.filePaths(r.s("file")),
                    "anonymousStatus", r.i("anonymousStatus", 2), "feedbackStatus", 0, "customerType", r.i("customerType", 0)));
            return "反馈成功";
        });
        s.on("POST", APP + "feedback/feedbackPage", r -> page(Db.newest(db.rows("feedbacks").filter(f -> str(f, "userId").equals(r.uid())))
                .stream().map(f -> feedback(db, f)).collect(Collectors.toList()), r));
        s.on("GET", APP + "feedback/feedback/{id}", r -> {
            JsonObject f = db.need("feedbacks", r.p("id"), "反馈");
            if (!str(f, "userId").equals(r.uid())) throw new Fail(404, "反馈不存在");
            return feedback(db, f);
        });

        // ---- messages ----
        s.on("POST", APP + "messageReceive/messageNotifyPage", r -> page(Db.newest(myMessages(db, r)
                .filter(m -> !r.has("type") || num(m, "type", 0) == r.i("type", 0))).stream()
                .map(m -> obj("id", str(m, "id"), "title", str(m, "title"), "content", str(m, "content"), "receiveTime", str(m, "receiveTime"),
                        "status", num(m, "status", 0), "statusValue", num(m, "status", 0) == 1 ? "已读" : "未读",
                        "type", num(m, "type", 0), "typeValue", db.label("notifyCondition", num(m, "type", 0))))
                .collect(Collectors.toList()), r));
        s.on("GET", APP + "messageReceive/unreadMessageNotifyCount", r -> {
            int[] n = new int[8];
            myMessages(db, r).filter(m -> num(m, "status", 0) == 0).forEach(m -> n[Math.min(7, Math.max(0, num(m, "type", 0)))]++);
            return obj("messageNum", n[0], "signNum", n[1], "deviceNum", n[6], "serviceNum", n[7]);
        });
        s.on("PUT", APP + "messageReceive/readMessageNotify", r -> {
            myMessages(db, r).forEach(m -> m.addProperty("status", 1));
            return "已全部标记为已读";
        });
        s.on("PUT", APP + "messageReceive/readMessageNotifyOne", r -> {
            JsonObject m = db.need("messages", r.s("id"), "消息");
            if (!str(m, "userId").equals(r.uid())) throw new Fail(404, "消息不存在");
            m.addProperty("status", 1);
            return "已读";
        });
    }

    private static java.util.stream.Stream<JsonObject> myMessages(Db db, Req r) {
        return db.rows("messages").filter(m -> str(m, "userId").equals(r.uid()));
    }

    private static String phone(Req r) {
        String phone = r.need("phone", "请输入手机号").trim();
        if (!phone.matches("1\\d{10}")) throw new Fail(400, "手机号格式不正确");
        return phone;
    }

    private static JsonObject store(Db db, Req r, Part p) {
        if (p == null || p.bytes.length == 0) throw new Fail(400, "请选择文件");
        JsonObject f = db.storeFile(p.filename, p.bytes, r.user == null ? null : str(r.user, "id")).deepCopy();
        for (String internal : new String[]{"owner", "stored", "sha"}) f.remove(internal);
        return f;
    }

    /** The app's UserInfo shape (never the password). */
    static JsonObject userInfo(JsonObject u) {
        return obj("id", str(u, "id"), "phone", str(u, "phone"), "name", str(u, "name"), "customerName", str(u, "name"),
                "headImg", str(u, "headImg"), "status", num(u, "status", 0), "customerType", num(u, "customerType", Db.TENANT),
                "type", num(u, "customerType", Db.TENANT), "sex", num(u, "sex", 0), "birthData", str(u, "birthData"),
                "certificatesNumber", str(u, "certificatesNumber"), "certificatesPositiveImg", str(u, "certificatesPositiveImg"),
                "certificatesCounterImg", str(u, "certificatesCounterImg"), "mobilePhoneCoding", "86", "password", "");
    }

    /** The app's MineBean: profile plus counts for the Mine tab, for the given role. */
    private static JsonObject mine(Db db, JsonObject u, int role) {
        String uid = str(u, "id");
        long collections = db.rows("collections").filter(c -> str(c, "userId").equals(uid)).count();
        long viewings = db.rows("matters").filter(m -> num(m, "serviceType", 0) == 25 && MatterRoutes.involves(m, uid)).count();
        long reserves = db.rows("matters").filter(m -> num(m, "serviceType", 0) == 8 && MatterRoutes.involves(m, uid)).count();
        long contracts = db.rows("contracts").filter(c -> MatterRoutes.partyOf(c, uid)).count();
        long rents = role == Db.LANDLORD
                ? db.rows("rents").filter(x -> str(x, "ownerId").equals(uid) && num(x, "delState", 0) == 0).count()
                : db.rows("records").filter(x -> num(x, "status", 0) == 1 && Db.roleIn(x, uid) != 0).count();
        JsonObject o = userInfo(u);
        o.addProperty("phoneNumber", str(u, "phone"));
        o.add("nickName", str(u, "nickName").isEmpty() ? null : new com.google.gson.JsonPrimitive(str(u, "nickName")));
        o.add("autograph", str(u, "autograph").isEmpty() ? null : new com.google.gson.JsonPrimitive(str(u, "autograph")));
        o.addProperty("collectionNum", String.valueOf(collections));
        o.addProperty("appointmentNum", String.valueOf(viewings));
        o.addProperty("reserveNum", String.valueOf(reserves));
        o.addProperty("contractNum", String.valueOf(contracts));
        o.addProperty("rentNum", String.valueOf(rents));
        return o;
    }

    static void reply(Db db, String id, String text) {
        JsonObject f = db.need("feedbacks", id, "反馈");
        f.addProperty("feedbackStatus", 1);
        f.add("feedbackReply", obj("createTime", Db.now(), "replyContent", text, "replyUserImage", "", "replyUserName", "客服"));
        db.notify(str(f, "userId"), 0, "反馈已回复", text);
    }

    private static JsonObject feedback(Db db, JsonObject f) {
        boolean replied = num(f, "feedbackStatus", 0) == 1;
        return obj("id", str(f, "id"), "createTime", str(f, "createTime"), "content", str(f, "content"),
                "feedbackType", num(f, "feedbackType", 0), "feedbackTypeValue", str(f, "feedbackTypeValue"),
                "feedbackStatus", num(f, "feedbackStatus", 0), "feedbackStatusValue", replied ? "已回复" : "待回复",
                "anonymousStatus", num(f, "anonymousStatus", 2), "anonymousStatusValue", num(f, "anonymousStatus", 2) == 1 ? "匿名" : "实名",
                "file", str(f, "file").isEmpty() ? null : str(f, "file"), "userName", db.userName(str(f, "userId")),
                "feedbackReply", f.has("feedbackReply") ? f.get("feedbackReply") : null);
    }

    /**
     * ID-card OCR stand-in. It can't read an image: it answers with the identity stored for the
     * caller's account (by rtoken), or for the account that uploaded these same bytes; without one
     * it answers HTTP 400 with an OCR error, which the app's onError handles.
     */
    private static Raw ocr(Db db, Req r) {
        Part img = r.file("img");
        JsonObject who = r.user;
        if ((who == null || str(who, "certificatesNumber").isEmpty()) && img != null) {
            String sha = Db.hashBytes(img.bytes);
            who = db.rows("files").filter(f -> str(f, "sha").equals(sha)).map(f -> db.get("users", str(f, "owner")))
                    .filter(u -> u != null && !str(u, "certificatesNumber").isEmpty()).findFirst().orElse(who);
        }
        String requestId = db.hex(8);
        if (img == null || who == null || str(who, "certificatesNumber").isEmpty()) {
            return Raw.json(400, obj("error_message", img == null ? "MISSING_ARGUMENTS: img" : "NO_IDCARD_FOUND",
                    "request_id", requestId, "time_used", 3));
        }
        String birth = str(who, "birthData");
        String idNo = str(who, "certificatesNumber");
        if (birth.length() < 10 && idNo.length() == 18) birth = idNo.substring(6, 10) + "-" + idNo.substring(10, 12) + "-" + idNo.substring(12, 14);
        String[] ymd = (birth + "--").split("-");
        List<Double> conf = new ArrayList<>();
        conf.add(99.0);
        // Every answer reports the front side, an empty address and ethnicity, a fixed confidence
        // of 99 and a fixed time of 3, whatever image is sent, whereas a real ID-card OCR service
        // reads these from the image and measures its own time.
        return Raw.json(200, obj("request_id", requestId, "reqid", requestId, "time_used", 3, "side", "front",
                "name", str(who, "name"), "gender", num(who, "sex", 1) == 2 ? "女" : "男", "id_card_number", idNo,
                "address", "", "race", "", "confidence", 99.0,
                "birthday", obj("year", ymd[0], "month", ymd[1], "day", ymd[2], "year_confidence", conf, "month_confidence", conf, "day_confidence", conf)));
    }

    /**
     * Face-compare stand-in. It can't compare faces: the confidence is 90 when the ID-card image is
     * one the caller (or an account) uploaded before, else 0; both images are required.
     */
    private static Raw verify(Db db, Req r) {
        Part best = r.file("image_best");
        Part card = r.file("image_idcard");
        String requestId = db.hex(8);
        if (best == null || card == null || best.bytes.length == 0 || card.bytes.length == 0) {
            return Raw.json(400, obj("error_message", "MISSING_ARGUMENTS: image_best, image_idcard", "request_id", requestId, "time_used", 2));
        }
        String sha = Db.hashBytes(card.bytes);
        boolean known = db.rows("files").anyMatch(f -> str(f, "sha").equals(sha)
                && (r.user == null || str(f, "owner").equals(str(r.user, "id")) || str(f, "owner").isEmpty()));
        // The time used is fixed at 2 here, whereas a real face-compare service reports the time
        // it actually took.
        return Raw.json(200, obj("request_id", requestId, "time_used", 2, "confidence", known ? 90.0 : 0.0,
                "thresholds", obj("1e-3", 62.327, "1e-4", 69.101, "1e-5", 73.975)));
    }
}
