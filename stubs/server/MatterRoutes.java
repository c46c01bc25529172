// Stand-in for the app's backend: bookings, to-dos, rental records, contracts and e-sign, whitelist, cohabitants.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static server.StandInServer.Fail;
import static server.StandInServer.Raw;
import static server.StandInServer.Req;
import static server.StandInServer.dbl;
import static server.StandInServer.num;
import static server.StandInServer.obj;
import static server.StandInServer.page;
import static server.StandInServer.str;

/**
 * Stand-in backend routes for matters (viewings, signing bookings, to-dos by serviceType, home
 * notices), rental records, contracts and the e-sign step, terminations, delegation, whitelist
 * applications and cohabitants.
 *
 * E-sign: the app opens the URL that signContractUrl (and the other *Url / addRentalRecords /
 * rescind calls) return and posts nothing afterwards, so the caller counts as having signed when
 * the URL is issued; a contract takes effect once all its signers have. The URL serves a page
 * showing the contract; contract/pdf/{id} serves it as a PDF.
 */
final class MatterRoutes {
    private static final String APP = "api/anyu/app/";
    static final int LEASE = 1;
    static final int DELEGATION = 2;
    static final int LOCK = 3;
    static final int RESCIND = 4;
    static final int RESCIND_DELEGATION = 5;
    static final int LOCK_REMOVAL = 6;
    private static final String[] CONTRACT_TYPES = {"", "租赁合同", "委托出租协议", "智能门锁协议", "解约协议", "解除委托协议", "拆除门锁协议"};

    private MatterRoutes() {
    }

    static void register(StandInServer s) {
        Db db = s.db;

        // ---- bookings and to-dos ----
        s.on("POST", APP + "matter/bookToSeeHouse", r -> book(db, r, 25));
        s.on("POST", APP + "matter/bookSigning", r -> book(db, r, 8));
        s.on("POST", APP + "matter/matterPage", r -> {
            String uid = r.uid();
            boolean ongoing = r.i("state", 1) == 1;
            int type = r.i("serviceType", 0);
            return page(Db.newest(db.rows("matters")
                    .filter(m -> type == 0 ? str(m, "liableId").equals(uid) && num(m, "serviceType", 0) != 1 && num(m, "serviceType", 0) != 2
                            : num(m, "serviceType", 0) == type && involves(m, uid))
                    .filter(m -> inProgress(m) == ongoing)).stream().map(m -> view(db, m, uid)).collect(Collectors.toList()), r);
        });
        s.on("GET", APP + "matter/matterIndex", r -> Db.newest(db.rows("matters")
                .filter(m -> str(m, "liableId").equals(r.uid()) && inProgress(m) && num(m, "serviceType", 0) > 2))
                .stream().limit(10).map(m -> view(db, m, r.uid())).collect(Collectors.toList()));
        s.on("PUT", APP + "matter/reviewBooking", r -> {
            JsonObject m = db.need("matters", r.need("id", "缺少事项id"), "事项");
            if (!str(m, "liableId").equals(r.uid())) throw new Fail(400, "无权审核该预约");
            int state = r.i("state", 52);
            if (state != 52 && state != 53) throw new Fail(400, "审核状态不正确");
            setState(db, m, state);
            m.addProperty("note", r.s("note"));
            db.notify(str(m, "customerId"), 0, db.matterType(num(m, "serviceType", 0)) + (state == 52 ? "已通过" : "被拒绝"),
                    db.houseName(db.get("houses", str(m, "houseId"))) + (r.s("note").isEmpty() ? "" : "：" + r.s("note")));
            return "操作成功";
        });
        s.on("PUT", APP + "matter/cancelBooking", r -> {
            JsonObject m = db.need("matters", r.need("id", "缺少事项id"), "事项");
            if (!involves(m, r.uid())) throw new Fail(400, "无权取消该预约");
            if (!inProgress(m)) throw new Fail(400, "该预约已结束");
            setState(db, m, 9);
            String other = str(m, "customerId").equals(r.uid()) ? str(m, "liableId") : str(m, "customerId");
            db.notify(other, 0, db.matterType(num(m, "serviceType", 0)) + "已取消", db.houseName(db.get("houses", str(m, "houseId"))));
            return "取消成功";
        });
        s.on("PUT", APP + "matter/refuseToSign", r -> {
            JsonObject m = db.need("matters", r.need("id", "缺少事项id"), "事项");
            if (!str(m, "liableId").equals(r.uid())) throw new Fail(400, "无权操作该事项");
            setState(db, m, 23);
            m.addProperty("note", r.s("note"));
            JsonObject c = num(m, "serviceType", 0) == 28 ? db.get("contracts", str(m, "dataId")) : leaseOf(db, str(m, "dataId"));
            if (c != null) c.addProperty("status", 2);
            JsonObject rec = db.get("records", str(m, "dataId"));
            if (rec != null && num(rec, "status", 0) == 0) rec.addProperty("status", 3);
            db.notify(str(m, "customerId"), 1, db.matterType(num(m, "serviceType", 0)) + "被拒绝", r.s("note"));
            return "已拒绝";
        });
        s.on("GET", APP + "matter/getMatterRescind/{id}", r -> {
            JsonObject m = db.need("matters", r.p("id"), "事项");
            JsonObject c = db.need("contracts", str(m, "dataId"), "解约协议");
            JsonObject rec = db.get("records", str(c, "rentalRecordsId"));
            String tenant = rec == null ? "" : Db.mainTenant(rec);
            return obj("houseName", db.houseName(db.get("houses", str(c, "houseId"))), "contractDate", str(rec, "startTime") + " 至 " + str(rec, "endTime"),
                    "rescindDate", str(c, "rescindDate"), "customerName", db.userName(tenant), "customerPhone", db.phone(tenant),
                    "retreat", dbl(c, "retreat"), "repair", dbl(c, "repair"), "note", str(m, "note").isEmpty() ? null : str(m, "note"));
        });
        s.on("GET", APP + "matter/customerIndexMatter", r -> leaseNotice(db, r, 26));
        // The landlord's notice reads type: 1 opens the lease to sign (RentInfo with dataId).
        s.on("GET", APP + "notifyReceiveRecord/houseOwnerIndexNotify", r -> leaseNotice(db, r, 1));

        // ---- rental records ----
        s.on("POST", APP + "rentalRecords/addRentalRecords", r -> {
            JsonObject c = report(db, r);
            return num(c, "fileType", 1) == 2 ? "报备成功" : signUrl(r, c);
        });
        s.on("POST", APP + "rentalRecords/rentalRecords", r -> contractBean(db, report(db, r)));
        s.on("GET", APP + "rentalRecords/rentInfos/{id}", r -> {
            JsonObject rec = db.need("records", r.p("id"), "租赁记录");
            JsonObject h = db.get("houses", str(rec, "houseId"));
            List<JsonObject> customers = new ArrayList<>();
            for (JsonElement e : rec.getAsJsonArray("customers")) {
                JsonObject u = db.get("users", str(e.getAsJsonObject(), "customerId"));
                customers.add(obj("userName", str(u, "name"), "phone", str(u, "phone"), "idNo", str(u, "certificatesNumber")));
            }
            int type = num(rec, "rentalType", 1);
            return obj("houseName", db.houseName(h), "rentalType", db.label("rentRoomType", type), "room", type == 2 ? db.roomName(str(rec, "roomId")) : db.houseMode(h),
                    "rental", str(rec, "rental") + "元/月", "rentDate", str(rec, "startTime") + " 至 " + str(rec, "endTime"), "customer", customers);
        });
        s.on("GET", APP + "rentalRecords/getCohabitantByRentalRecordsId/{id}", r -> {
            JsonObject rec = db.need("records", r.p("id"), "租赁记录");
            return customers(db, rec).stream().filter(c -> num(c, "customerType", 0) == Db.COHABITANT).collect(Collectors.toList());
        });

        // ---- contracts and e-sign ----
        s.on("POST", APP + "contract/signContractUrl", r -> {
            String id = r.need("id", "缺少合同id");
            JsonObject c = db.get("contracts", id);
            if (c == null) c = leaseOf(db, id);
            if (c == null) throw new Fail(404, "合同不存在");
            if (num(c, "status", 0) == 2) throw new Fail(400, "该合同已被拒签");
            sign(db, c, r.uid());
            return signUrl(r, c);
        });
        s.on("POST", APP + "contract/rescindContract", r -> {
            JsonObject rec = db.need("records", r.need("rentalRecordsId", "缺少租赁记录"), "租赁记录");
            if (num(rec, "status", 0) != 1) throw new Fail(400, "该租约未生效");
            String landlord = str(rec, "landlordId");
            String tenant = Db.mainTenant(rec);
            if (!r.uid().equals(landlord) && !r.uid().equals(tenant)) throw new Fail(400, "无权解约");
            String rescindDate = Db.day(r.need("rescindDate", "请选择解约日期"));
            JsonObject c = contract(db, RESCIND, str(rec, "houseId"), str(rec, "id"), landlord, tenant);
            c.addProperty("rescindDate", rescindDate);
            c.addProperty("retreat", dbl(r.body, "retreat"));
            c.addProperty("repair", dbl(r.body, "repair"));
            sign(db, c, r.uid());
            String other = r.uid().equals(landlord) ? tenant : landlord;
            JsonObject m = matter(db, 28, 21, str(rec, "houseId"), str(rec, "roomId"), r.uid(), other, "");
            m.addProperty("dataId", str(c, "id"));
            m.addProperty("orderDate", rescindDate);
            db.notify(other, 1, "解约申请", db.houseName(db.get("houses", str(rec, "houseId"))) + " 申请于 " + rescindDate + " 解约");
            return signUrl(r, c);
        });
        s.on("POST", APP + "contract/delegation", r -> {
            JsonObject h = ownHouse(db, r);
            JsonObject c = contract(db, DELEGATION, str(h, "id"), "", r.uid(), "");
            c.addProperty("startTime", r.s("startDate"));
            c.addProperty("endTime", r.s("endDate"));
            sign(db, c, r.uid());
            return signUrl(r, c);
        });
        s.on("POST", APP + "contract/rescindDelegation", r -> {
            JsonObject h = ownHouse(db, r);
            if (num(h, "delegation", 0) != 1) throw new Fail(400, "该房屋未委托");
            JsonObject c = contract(db, RESCIND_DELEGATION, str(h, "id"), "", r.uid(), "");
            sign(db, c, r.uid());
            return signUrl(r, c);
        });
        s.on("POST", APP + "contract/lockAgreementUrl", r -> {
            JsonObject h = ownHouse(db, r);
            if (db.hasLock(h)) throw new Fail(400, "该房屋已安装门锁");
            JsonObject c = contract(db, LOCK, str(h, "id"), "", r.uid(), "");
            c.addProperty("matterId", r.s("matterId"));
            sign(db, c, r.uid());
            return signUrl(r, c);
        });
        s.on("POST", APP + "contract/rescindLockAgreementUrl", r -> {
            JsonObject h = ownHouse(db, r);
            if (!db.hasLock(h)) throw new Fail(400, "该房屋没有门锁");
            JsonObject c = contract(db, LOCK_REMOVAL, str(h, "id"), "", r.uid(), "");
            sign(db, c, r.uid());
            return signUrl(r, c);
        });
        s.on("POST", APP + "contract/onlineContract", r -> signUrl(r, toOnline(db, r)));
        s.on("PUT", APP + "contract/contract", r -> signUrl(r, toOnline(db, r)));
        s.on("POST", APP + "contract/contractPage", r -> {
            String key = r.s("firstParty").trim();
            return page(Db.newest(db.rows("contracts").filter(c -> partyOf(c, r.uid()))).stream().map(c -> contractRow(db, c))
                    .filter(c -> key.isEmpty() || (str(c, "firstParty") + str(c, "secondParty") + str(c, "housePosition")).contains(key))
                    .collect(Collectors.toList()), r);
        });
        s.on("GET", APP + "contract/previewFile/{id}", r -> fileOf(db, r, db.need("contracts", r.p("id"), "合同")));
        s.on("GET", APP + "contract/openFile/{id}", r -> {
            JsonObject c = leaseOf(db, r.p("id"));
            if (c == null) c = db.need("contracts", r.p("id"), "合同");
            return fileOf(db, r, c);
        });
        s.open("GET", "contract/pdf/{id}", r -> new Raw(200, "application/pdf", pdf(db, db.need("contracts", r.p("id").replace(".pdf", ""), "合同"))));
        s.open("GET", "esign/{id}", r -> {
            JsonObject c = db.need("contracts", r.p("id"), "合同");
            JsonObject row = contractRow(db, c);
            return Raw.html("<html><head><meta charset=\"utf-8\"><title>电子签署</title></head><body><h3>" + str(row, "typeValue") + "</h3>"
                    + "<p>房屋：" + str(row, "housePosition") + "</p><p>甲方：" + str(row, "firstParty") + " " + str(row, "firstPartyPhone") + "</p>"
                    + "<p>乙方：" + str(row, "secondParty") + " " + str(row, "secondPartyPhone") + "</p><p>状态：" + str(row, "statusValue") + "</p>"
                    + "<p><a href=\"/contract/pdf/" + str(c, "id") + ".pdf\">查看合同</a></p></body></html>");
        });

        // ---- whitelist ----
        s.on("POST", APP + "applicationWhitelist/applicationWhitelist", r -> {
            JsonObject rec = db.need("records", r.need("rentalRecordsId", "缺少租赁记录"), "租赁记录");
            if (Db.roleIn(rec, r.uid()) == 0) throw new Fail(400, "您不是该房屋的租客");
            String start = r.need("startDate", "请选择开始日期");
            String end = r.need("endDate", "请选择结束日期");
            if (Db.millis(end) < Db.millis(start)) throw new Fail(400, "结束日期不能早于开始日期");
            JsonObject w = db.add("whites", obj("applicant", r.uid(), "applicantType", Db.roleIn(rec, r.uid()), "whitelist", r.uid(),
                    "houseId", str(rec, "houseId"), "roomId", str(rec, "roomId"), "rentalRecordsId", str(rec, "id"),
                    "startDate", start, "endDate", end, "startDateContract", str(rec, "startTime"), "endDateContract", str(rec, "endTime"),
                    "applyReason", r.s("applyReason"), "result", 1, "dismissReason", ""));
            JsonObject m = matter(db, 27, 51, str(rec, "houseId"), str(rec, "roomId"), r.uid(), str(rec, "landlordId"), r.s("applyReason"));
            m.addProperty("dataId", str(w, "id"));
            db.notify(str(rec, "landlordId"), 0, "白名单申请", db.userName(r.uid()) + " 申请 " + start + " 至 " + end + " 的开门权限");
            return "申请成功";
        });
        s.on("POST", APP + "applicationWhitelist/applicationWhitelistPage", r -> page(Db.newest(db.rows("whites")
                .filter(w -> str(w, "houseId").equals(r.s("houseId")) && (r.s("roomId").isEmpty() || str(w, "roomId").equals(r.s("roomId"))))
                .filter(w -> str(db.get("houses", str(w, "houseId")), "ownerId").equals(r.uid()) || str(w, "applicant").equals(r.uid())))
                .stream().map(w -> white(db, w)).collect(Collectors.toList()), r));
        s.on("GET", APP + "applicationWhitelist/applicationWhitelist/{id}", r -> white(db, db.need("whites", r.p("id"), "白名单申请")));
        s.on("PUT", APP + "applicationWhitelist/applicationWhitelistPermission", r -> {
            JsonObject w = db.need("whites", r.need("id", "缺少申请id"), "白名单申请");
            JsonObject h = db.get("houses", str(w, "houseId"));
            if (!str(h, "ownerId").equals(r.uid())) throw new Fail(400, "无权审核该申请");
            if (num(w, "result", 1) != 1) throw new Fail(400, "该申请已审核");
            int result = r.i("result", 2);
            w.addProperty("result", result == 2 ? 2 : 3);
            w.addProperty("dismissReason", r.s("dismissReason"));
            w.addProperty("reviewer", r.uid());
            w.addProperty("reviewTime", Db.now());
            db.rows("matters").filter(m -> num(m, "serviceType", 0) == 27 && str(m, "dataId").equals(str(w, "id")))
                    .forEach(m -> setState(db, m, result == 2 ? 52 : 53));
            if (result == 2) {
                LockRoutes.grant(db, str(h, "id"), r.uid(), str(w, "applicant"), 2, str(w, "startDate") + " 00:00:00", str(w, "endDate") + " 23:59:59", "");
            }
            db.notify(str(w, "applicant"), 0, "白名单申请" + (result == 2 ? "已通过" : "被拒绝"), r.s("dismissReason"));
            return "审核成功";
        });

        // ---- cohabitants ----
        s.on("POST", APP + "cohabitant/cohabitantList", r -> {
            JsonObject rec = db.get("records", r.s("rentalRecordsId"));
            if (rec == null) rec = db.activeRecord(r.s("houseId"));
            return rec == null ? new ArrayList<JsonObject>() : customers(db, rec);
        });
        s.on("POST", APP + "cohabitant/cohabitant", r -> {
            JsonObject rec = db.get("records", r.s("rentalRecordsId"));
            if (rec == null) rec = db.activeRecord(r.s("houseId"));
            if (rec == null || num(rec, "status", 0) != 1) throw new Fail(400, "该房屋没有生效的租约");
            if (!r.uid().equals(str(rec, "landlordId")) && !r.uid().equals(Db.mainTenant(rec))) throw new Fail(400, "无权添加同住人");
            JsonObject u = db.need("users", r.need("cohabitantId", "请选择同住人"), "用户");
            if (Db.roleIn(rec, str(u, "id")) != 0) throw new Fail(400, "该用户已在租约中");
            rec.getAsJsonArray("customers").add(obj("id", db.newId(), "customerId", str(u, "id"), "customerType", Db.COHABITANT));
            db.notify(str(u, "id"), 0, "同住人", "您已被添加为 " + db.houseName(db.get("houses", str(rec, "houseId"))) + " 的同住人");
            return "添加成功";
        });
        s.on("DELETE", APP + "cohabitant/cohabitant", r -> {
            if (!removeCohabitant(db, r.need("id", "缺少同住人id"), r.uid())) throw new Fail(404, "同住人不存在");
            return "删除成功";
        });
    }

    // ---- matters ----

    static JsonObject matter(Db db, int type, int state, String houseId, String roomId, String customerId, String liableId, String note) {
        return db.add("matters", obj("serviceType", type, "state", state, "houseId", houseId, "roomId", roomId, "customerId", customerId,
                "liableId", liableId, "agentId", liableId, "orderDate", Db.today(), "orderStartTime", "", "orderEndTime", "",
                "note", note, "dataId", "", "updateTime", Db.now()));
    }

    static void setState(Db db, JsonObject m, int state) {
        m.addProperty("state", state);
        m.addProperty("updateTime", Db.now());
    }

    static boolean involves(JsonObject m, String uid) {
        return str(m, "customerId").equals(uid) || str(m, "liableId").equals(uid);
    }

    /** Waiting on someone, or an approved viewing / signing booking whose day hasn't passed. */
    static boolean inProgress(JsonObject m) {
        int state = num(m, "state", 0);
        if (Arrays.asList(-3, 0, 21, 51, 54).contains(state)) return true;
        int type = num(m, "serviceType", 0);
        return state == 52 && (type == 25 || type == 8) && str(m, "orderDate").compareTo(Db.today()) >= 0;
    }

    /** A matter as the app's MatterBean.Record (and MyServiceBean.Record); tf 1 mine, 2 addressed to me. */
    static JsonObject view(Db db, JsonObject m, String viewer) {
        JsonObject h = db.get("houses", str(m, "houseId"));
        String customer = str(m, "customerId");
        String liable = str(m, "liableId");
        int tf = customer.equals(viewer) && !liable.equals(viewer) ? 1 : 2;
        String room = db.roomName(str(m, "roomId"));
        int type = num(m, "serviceType", 0);
        int state = num(m, "state", 0);
        return obj("id", str(m, "id"), "serviceType", type, "serviceTypeValue", db.matterType(type), "state", state,
                "stateValue", db.matterState(state), "houseId", str(m, "houseId"), "houseName", h == null ? "" : db.houseName(h),
                "houseAddress", h == null ? "" : db.houseAddress(h), "roomId", str(m, "roomId"), "roomName", room.isEmpty() ? null : room,
                "customerId", customer, "customerName", db.userName(customer), "customerPhone", db.phone(customer),
                "agentId", liable, "agentName", db.userName(liable), "liableId", liable, "liableName", db.userName(liable), "liablePhone", db.phone(liable),
                "orderDate", str(m, "orderDate"), "orderStartTime", str(m, "orderStartTime"), "orderEndTime", str(m, "orderEndTime"),
                "note", str(m, "note").isEmpty() ? null : str(m, "note"), "dataId", str(m, "dataId"), "tf", tf, "tfValue", tf == 1 ? "我发起的" : "待我处理",
                "createTime", str(m, "createTime"));
    }

    private static String book(Db db, Req r, int type) {
        JsonObject h = db.need("houses", r.need("houseId", "请选择房屋"), "房屋");
        if (str(h, "ownerId").equals(r.uid())) throw new Fail(400, "不能预约自己的房屋");
        String date = Db.day(r.need("orderDate", "请选择日期"));
        if (date.compareTo(Db.today()) < 0) throw new Fail(400, "预约日期不能早于今天");
        boolean twice = db.rows("matters").anyMatch(m -> num(m, "serviceType", 0) == type && str(m, "customerId").equals(r.uid())
                && str(m, "houseId").equals(str(h, "id")) && str(m, "roomId").equals(r.s("roomId")) && inProgress(m));
        if (twice) throw new Fail(400, "您已预约过该房源");
        int state = r.i("state", 51);
        JsonObject m = matter(db, type, state == 51 || state == 54 ? state : 51, str(h, "id"), r.s("roomId"), r.uid(), str(h, "ownerId"), "");
        m.addProperty("orderDate", date);
        m.addProperty("orderStartTime", r.s("orderStartTime"));
        m.addProperty("orderEndTime", r.s("orderEndTime"));
        db.rows("rents").filter(x -> str(x, "houseId").equals(str(h, "id")) && str(x, "roomId").equals(r.s("roomId")) && num(x, "delState", 0) == 0)
                .findFirst().ifPresent(x -> m.addProperty("dataId", str(x, "id")));
        db.notify(str(h, "ownerId"), 0, "新的" + db.matterType(type), db.userName(r.uid()) + " 预约了 " + db.houseName(h) + " " + date);
        return "预约成功";
    }

    /** A lease waiting for the caller's signature (as notice type [type]), else the latest unread message. */
    private static Object leaseNotice(Db db, Req r, int type) {
        JsonObject m = Db.latest(db.rows("matters").filter(x -> str(x, "liableId").equals(r.uid()) && num(x, "serviceType", 0) == 26 && inProgress(x)));
        if (m != null) {
            return notice(db, m, type, "您有一份租赁合同待签署：" + db.houseName(db.get("houses", str(m, "houseId"))), str(m, "dataId"));
        }
        return latestMessage(db, r);
    }

    private static Object latestMessage(Db db, Req r) {
        JsonObject msg = Db.latest(db.rows("messages").filter(x -> str(x, "userId").equals(r.uid()) && num(x, "status", 0) == 0));
        if (msg == null) throw new Fail(404, "暂无通知");
        return notice(db, msg, 0, str(msg, "title") + "：" + str(msg, "content"), "");
    }

    /** The app's HomeNoticeBean: serviceType/type 0 opens messages, 26 (tenant) / 1 (landlord) a lease to sign. */
    private static JsonObject notice(Db db, JsonObject src, int type, String text, String dataId) {
        return obj("id", str(src, "id"), "title", text, "description", text, "message", text, "content", str(src, "content"),
                "createTime", str(src, "createTime"), "dataId", dataId, "type", type, "typeValue", type == 0 ? "消息" : "签约",
                "serviceType", type, "status", 0, "statusValue", "未读");
    }

    // ---- rental records and contracts ----

    /** rentalRecords/addRentalRecords (PReportBean): a report, renewal or direct signing. */
    private static JsonObject report(Db db, Req r) {
        JsonObject h = db.need("houses", r.need("houseId", "请选择房屋"), "房屋");
        String landlord = str(h, "ownerId");
        int kind = r.i("_type", 0);
        int rentalType = r.i("rentalType", 1);
        String roomId = rentalType == 2 ? r.need("roomId", "请选择房间") : "";
        String start = Db.day(r.need("startTime", "请选择开始日期"));
        String end = Db.day(r.need("endTime", "请选择结束日期"));
        if (Db.millis(end) <= Db.millis(start)) throw new Fail(400, "结束日期须晚于开始日期");
        if (dbl(r.body, "rental") <= 0) throw new Fail(400, "请输入租金");
        JsonArray list = r.body.has("customerList") && r.body.get("customerList").isJsonArray() ? r.body.getAsJsonArray("customerList") : new JsonArray();
        JsonArray customers = new JsonArray();
        for (JsonElement e : list) {
            String id = str(e.getAsJsonObject(), "customerId");
            if (id.isEmpty()) continue;
            JsonObject u = db.need("users", id, "租客");
            if (num(u, "status", 0) != 1) throw new Fail(400, db.userName(id) + " 尚未实名认证");
            customers.add(obj("id", db.newId(), "customerId", id, "customerType", num(e.getAsJsonObject(), "customerType", Db.TENANT) == Db.TENANT ? Db.TENANT : Db.COHABITANT));
        }
        JsonObject rec = obj("houseId", str(h, "id"), "roomId", roomId, "rentalType", rentalType, "rental", r.s("rental"),
                "startTime", start, "endTime", end, "landlordId", landlord, "createdBy", r.uid(), "_type", kind, "status", 0, "customers", customers);
        String tenant = Db.mainTenant(rec);
        if (tenant.isEmpty()) throw new Fail(400, "请选择租客");
        if (!r.uid().equals(landlord) && !r.uid().equals(tenant)) throw new Fail(400, "只有房东或租客本人可以发起签约");
        // Clashes: a lease in force over the same time (a renewal replaces it) or one awaiting signature.
        boolean clash = db.rows("records").anyMatch(x -> str(x, "houseId").equals(str(h, "id"))
                && (num(x, "status", 0) == 0 || (num(x, "status", 0) == 1 && kind != 1))
                && Db.millis(start) < Db.millis(str(x, "endTime")) && Db.millis(str(x, "startTime")) < Db.millis(end)
                && (rentalType == 1 || num(x, "rentalType", 1) == 1 || str(x, "roomId").equals(roomId)));
        if (clash) throw new Fail(400, "该房屋在此期间已出租或有待签署的合同");
        db.add("records", rec);
        JsonObject contractIn = r.body.has("contract") && r.body.get("contract").isJsonObject() ? r.body.getAsJsonObject("contract") : new JsonObject();
        JsonObject c = contract(db, LEASE, str(h, "id"), str(rec, "id"), landlord, tenant);
        rec.addProperty("contractId", str(c, "id"));
        if (num(contractIn, "fileType", 1) == 2) {
            // Paper contract: the photos are the contract, already signed by both.
            c.addProperty("fileType", 2);
            c.addProperty("fileIds", str(contractIn, "fileId"));
            sign(db, c, landlord);
            sign(db, c, tenant);
            return c;
        }
        sign(db, c, r.uid());
        String other = r.uid().equals(landlord) ? tenant : landlord;
        JsonObject m = matter(db, 26, 21, str(h, "id"), roomId, r.uid(), other, "");
        m.addProperty("dataId", str(rec, "id"));
        m.addProperty("orderDate", start);
        db.notify(other, 1, "签约提醒", db.houseName(h) + " 的租赁合同待您签署");
        return c;
    }

    static JsonObject contract(Db db, int type, String houseId, String recordId, String first, String second) {
        JsonArray signers = new JsonArray();
        signers.add(first);
        if (!second.isEmpty()) signers.add(second);
        return db.add("contracts", obj("type", type, "fileType", 1, "houseId", houseId, "rentalRecordsId", recordId,
                "firstPartyId", first, "secondPartyId", second, "signers", signers, "signed", new JsonArray(), "status", 0, "signingDate", ""));
    }

    /** The latest lease contract of a rental record. */
    private static JsonObject leaseOf(Db db, String recordId) {
        return Db.latest(db.rows("contracts").filter(c -> num(c, "type", 0) == LEASE && str(c, "rentalRecordsId").equals(recordId)));
    }

    /** The lock to-do [matterId], else the house's newest one (serviceType 22). */
    static JsonObject lockTodo(Db db, String matterId, JsonObject h) {
        JsonObject m = db.get("matters", matterId);
        return m != null ? m : Db.latest(db.rows("matters").filter(x -> num(x, "serviceType", 0) == 22 && str(x, "houseId").equals(str(h, "id"))));
    }

    static boolean partyOf(JsonObject c, String uid) {
        return str(c, "firstPartyId").equals(uid) || str(c, "secondPartyId").equals(uid);
    }

    private static JsonObject ownHouse(Db db, Req r) {
        JsonObject h = db.need("houses", r.need("houseId", "请选择房屋"), "房屋");
        if (!str(h, "ownerId").equals(r.uid())) throw new Fail(400, "不是您的房屋");
        return h;
    }

    private static String signUrl(Req r, JsonObject c) {
        return r.base() + "esign/" + str(c, "id") + "?signer=" + r.uid();
    }

    /** Records a signature; when every signer has signed the contract takes effect. */
    private static void sign(Db db, JsonObject c, String uid) {
        if (!partyOf(c, uid)) throw new Fail(400, "您不是该合同的签署方");
        JsonArray signed = c.getAsJsonArray("signed");
        if (!signed.contains(new com.google.gson.JsonPrimitive(uid))) signed.add(uid);
        if (num(c, "status", 0) != 0 || signed.size() < c.getAsJsonArray("signers").size()) return;
        c.addProperty("status", 1);
        c.addProperty("signingDate", Db.now());
        JsonObject h = db.get("houses", str(c, "houseId"));
        JsonObject rec = db.get("records", str(c, "rentalRecordsId"));
        switch (num(c, "type", 0)) {
            case LEASE:
                // A lease starting today or earlier replaces the one in force; a later one (a renewal) follows it.
                JsonObject old = db.activeRecord(str(rec, "houseId"));
                if (old != null && str(rec, "startTime").compareTo(Db.today()) <= 0
                        && (num(rec, "rentalType", 1) == 1 || num(old, "rentalType", 1) == 1 || str(old, "roomId").equals(str(rec, "roomId")))) {
                    old.addProperty("status", 2);
                }
                rec.addProperty("status", 1);
                db.rows("rents").filter(x -> str(x, "houseId").equals(str(h, "id")) && num(x, "delState", 0) == 0
                        && (num(rec, "rentalType", 1) == 1 || str(x, "roomId").equals(str(rec, "roomId")) || str(x, "roomId").isEmpty()))
                        .forEach(x -> x.addProperty("delState", 1));
                db.rooms(str(h, "id")).stream().filter(room -> num(rec, "rentalType", 1) == 1 || str(room, "id").equals(str(rec, "roomId")))
                        .forEach(room -> room.addProperty("status", 1));
                closeMatters(db, 26, str(rec, "id"));
                for (String p : new String[]{str(c, "firstPartyId"), str(c, "secondPartyId")}) db.notify(p, 1, "合同已签署", db.houseName(h) + " 租赁合同已生效");
                break;
            case RESCIND:
                // The lease now ends on the rescind date (Db.tick ends it then).
                rec.addProperty("endTime", str(c, "rescindDate"));
                db.tick();
                closeMatters(db, 28, str(c, "id"));
                for (String p : new String[]{str(c, "firstPartyId"), str(c, "secondPartyId")}) db.notify(p, 1, "解约已生效", db.houseName(h) + " 于 " + str(c, "rescindDate") + " 解约");
                break;
            case DELEGATION:
                h.addProperty("delegation", 1);
                h.addProperty("delegationStart", str(c, "startTime"));
                h.addProperty("delegationEnd", str(c, "endTime"));
                break;
            case RESCIND_DELEGATION:
                h.addProperty("delegation", 0);
                break;
            case LOCK:
                JsonObject m = lockTodo(db, str(c, "matterId"), h);
                if (m != null) setState(db, m, -3);
                break;
            default:
                break;
        }
    }

    private static void closeMatters(Db db, int type, String dataId) {
        db.rows("matters").filter(m -> num(m, "serviceType", 0) == type && str(m, "dataId").equals(dataId) && num(m, "state", 0) == 21)
                .forEach(m -> setState(db, m, 22));
    }

    /** contract/onlineContract, PUT contract/contract: a record's contract redone as an e-contract. */
    private static JsonObject toOnline(Db db, Req r) {
        String id = r.has("rentalRecordsId") ? r.s("rentalRecordsId") : r.need("id", "缺少租赁记录");
        JsonObject rec = db.get("records", id);
        if (rec == null) rec = db.need("records", str(db.need("contracts", id, "合同"), "rentalRecordsId"), "租赁记录");
        if (!r.uid().equals(str(rec, "landlordId")) && !r.uid().equals(Db.mainTenant(rec))) throw new Fail(400, "无权操作该合同");
        JsonObject c = contract(db, LEASE, str(rec, "houseId"), str(rec, "id"), str(rec, "landlordId"), Db.mainTenant(rec));
        if (num(rec, "status", 0) == 1) {
            // The lease is already in force: the new e-contract only records it.
            c.getAsJsonArray("signed").addAll(c.getAsJsonArray("signers"));
            c.addProperty("status", 1);
            c.addProperty("signingDate", Db.now());
        } else {
            sign(db, c, r.uid());
        }
        rec.addProperty("contractId", str(c, "id"));
        return c;
    }

    private static JsonObject contractRow(Db db, JsonObject c) {
        JsonObject h = db.get("houses", str(c, "houseId"));
        JsonObject rec = db.get("records", str(c, "rentalRecordsId"));
        int status = num(c, "status", 0);
        int type = num(c, "type", 1);
        String second = str(c, "secondPartyId");
        return obj("id", str(c, "id"), "type", type, "typeValue", CONTRACT_TYPES[type], "fileType", num(c, "fileType", 1),
                "firstParty", db.userName(str(c, "firstPartyId")), "firstPartyPhone", db.phone(str(c, "firstPartyId")),
                "secondParty", second.isEmpty() ? "平台" : db.userName(second), "secondPartyPhone", second.isEmpty() ? str(db.seed, "hotline") : db.phone(second),
                "housePosition", h == null ? "" : db.houseName(h), "signingDate", str(c, "signingDate"),
                "status", status, "statusValue", status == 1 ? "已签署" : status == 2 ? "已拒签" : "待签署",
                "orderStartTime", rec == null ? str(c, "startTime") : str(rec, "startTime"), "orderEndTime", rec == null ? str(c, "endTime") : str(rec, "endTime"));
    }

    /** The ReportApi.rentalRecordsAsync answer: the contract as a ReportSuccessBean. */
    private static JsonObject contractBean(Db db, JsonObject c) {
        JsonObject rec = db.get("records", str(c, "rentalRecordsId"));
        JsonObject h = db.get("houses", str(c, "houseId"));
        String a = str(c, "firstPartyId");
        String b = str(c, "secondPartyId");
        long months = Math.max(1, Math.round((Db.millis(str(rec, "endTime")) - Db.millis(str(rec, "startTime"))) / (86400000.0 * 30.4)));
        return obj("id", str(c, "id"), "contractNo", "HT" + str(c, "id"), "createTime", str(c, "createTime"), "createUser", str(rec, "createdBy"),
                "houseId", str(h, "id"), "roomId", str(rec, "roomId"), "houseOwner", db.userName(a), "housePosition", db.houseName(h), "houseSize", str(h, "area"),
                "firstParty", db.userName(a), "firstPartyId", a, "firstPartyIdNo", str(db.get("users", a), "certificatesNumber"), "firstPartyPhone", db.phone(a),
                "secondParty", db.userName(b), "secondPartyId", b, "secondPartyIdNo", str(db.get("users", b), "certificatesNumber"), "secondPartyPhone", db.phone(b),
                "startDate", str(rec, "startTime"), "endDate", str(rec, "endTime"), "months", (int) months, "rental", (int) dbl(rec, "rental"),
                "rentalMode", num(rec, "rentalType", 1), "leaseUse", 1, "otherContent", "", "status", num(c, "status", 0), "type", num(c, "type", 1),
                "updateTime", Db.now(), "updateUser", str(rec, "createdBy"));
    }

    /** The app's HouseContractBean: a PDF for e-contracts, the photos for paper ones. */
    private static JsonObject fileOf(Db db, Req r, JsonObject c) {
        if (!partyOf(c, r.uid())) throw new Fail(400, "无权查看该合同");
        if (num(c, "fileType", 1) == 2) {
            List<String> urls = new ArrayList<>();
            for (String p : db.filePaths(str(c, "fileIds")).split(",")) if (!p.isEmpty()) urls.add(r.base() + p);
            return obj("fileType", 2, "url", String.join(",", urls));
        }
        return obj("fileType", 1, "url", r.base() + "contract/pdf/" + str(c, "id") + ".pdf");
    }

    /** A one-page PDF of the contract's terms (ASCII: ids, phones, dates, amounts). */
    private static byte[] pdf(Db db, JsonObject c) {
        JsonObject rec = db.get("records", str(c, "rentalRecordsId"));
        List<String> lines = new ArrayList<>(Arrays.asList(
                "Contract No. HT" + str(c, "id") + "  (type " + num(c, "type", 1) + ")",
                "House id: " + str(c, "houseId") + (rec == null || str(rec, "roomId").isEmpty() ? "" : "  room id: " + str(rec, "roomId")),
                "Party A: user " + str(c, "firstPartyId") + ", phone " + db.phone(str(c, "firstPartyId")),
                "Party B: " + (str(c, "secondPartyId").isEmpty() ? "platform" : "user " + str(c, "secondPartyId") + ", phone " + db.phone(str(c, "secondPartyId")))));
        if (rec != null) {
            lines.add("Term: " + str(rec, "startTime") + " to " + str(rec, "endTime"));
            lines.add("Monthly rent: " + str(rec, "rental"));
        }
        if (!str(c, "rescindDate").isEmpty()) lines.add("Ends on " + str(c, "rescindDate") + ", refund " + dbl(c, "retreat") + ", repair " + dbl(c, "repair"));
        lines.add("Status: " + (num(c, "status", 0) == 1 ? "signed on " + str(c, "signingDate") : "awaiting signatures") + "; signed by " + c.getAsJsonArray("signed"));
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 790 Td 20 TL");
        for (String l : lines) text.append(" (").append(l.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*");
        text.append(" ET");
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objs.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objs[i] + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer << /Size 6 /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
        out.write(b, 0, b.length);
    }

    // ---- whitelist and cohabitants ----

    private static JsonObject white(Db db, JsonObject w) {
        int result = num(w, "result", 1);
        String applicant = str(w, "applicant");
        JsonObject h = db.get("houses", str(w, "houseId"));
        return obj("id", str(w, "id"), "applicant", applicant, "applicantName", db.userName(applicant), "applicantType", num(w, "applicantType", Db.TENANT),
                "applicantTypeValue", num(w, "applicantType", Db.TENANT) == Db.COHABITANT ? "同住人" : "租客", "applyReason", str(w, "applyReason"),
                "houseId", str(w, "houseId"), "houseName", db.houseName(h), "roomId", str(w, "roomId"), "rentalRecordsId", str(w, "rentalRecordsId"),
                "startDate", str(w, "startDate"), "endDate", str(w, "endDate"), "startDateContract", str(w, "startDateContract"), "endDateContract", str(w, "endDateContract"),
                "whitelist", applicant, "whitelistName", db.userName(applicant), "whitelistPhone", db.phone(applicant), "whitelistType", Db.TENANT, "whitelistTypeValue", "租客",
                "result", result, "resultValue", result == 2 ? "已通过" : result == 3 ? "已拒绝" : "待审核", "state", result == 1 ? 51 : result == 2 ? 52 : 53,
                "dismissReason", str(w, "dismissReason"), "reviewTime", str(w, "reviewTime"), "reviewer", str(w, "reviewer"), "reviewerName", db.userName(str(w, "reviewer")),
                "createTime", str(w, "createTime"), "createUser", applicant, "updateTime", str(w, "createTime"), "updateUser", applicant, "delState", 0);
    }

    /** A record's people as CustomerListBean.Record: landlord (1), main tenant (2), cohabitants (3). */
    private static List<JsonObject> customers(Db db, JsonObject rec) {
        List<JsonObject> out = new ArrayList<>();
        out.add(person(db, str(rec, "id") + "-1", str(rec, "landlordId"), Db.LANDLORD));
        for (JsonElement e : rec.getAsJsonArray("customers")) {
            JsonObject c = e.getAsJsonObject();
            out.add(person(db, str(c, "id"), str(c, "customerId"), num(c, "customerType", Db.TENANT)));
        }
        return out;
    }

    private static JsonObject person(Db db, String id, String uid, int type) {
        JsonObject u = db.get("users", uid);
        return obj("id", id, "headImg", str(u, "headImg"), "name", db.userName(uid), "phone", str(u, "phone"), "customerType", type,
                "customerId", uid, "customerName", db.userName(uid), "customerPhone", str(u, "phone"));
    }

    /** Removes a cohabitant entry (by its id) when the caller is the landlord or main tenant. */
    static boolean removeCohabitant(Db db, String entryId, String uid) {
        for (JsonObject rec : db.rows("records").collect(Collectors.toList())) {
            JsonArray list = rec.getAsJsonArray("customers");
            for (int i = 0; i < list.size(); i++) {
                JsonObject c = list.get(i).getAsJsonObject();
                if (!str(c, "id").equals(entryId) || num(c, "customerType", 0) != Db.COHABITANT) continue;
                if (!uid.equals(str(rec, "landlordId")) && !uid.equals(Db.mainTenant(rec)) && !uid.equals(str(c, "customerId"))) {
                    throw new Fail(400, "无权删除同住人");
                }
                list.remove(i);
                return true;
            }
        }
        return false;
    }
}
