// Stand-in for the app's backend: door access, locks, devices, services and orders.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import static server.StandInServer.Fail;
import static server.StandInServer.Req;
import static server.StandInServer.dbl;
import static server.StandInServer.num;
import static server.StandInServer.obj;
import static server.StandInServer.page;
import static server.StandInServer.str;

/**
 * Stand-in backend routes for door access (temporary permissions and passwords), remote (NB)
 * opening, locks and devices, lock installation / removal bookings, cleaning and repair services,
 * orders and evaluations.
 *
 * The stand-in has no installers or service staff: a lock counts as installed when its
 * installation is booked (lockMatter), a door card is made when it is applied for, and a service
 * booking completes, with its order, once its booked end time has passed.
 */
final class LockRoutes {
    private static final String APP = "api/anyu/app/";
    static final int PERMISSION = 2;
    static final int PASSWORD = 3;

    private LockRoutes() {
    }

    static void register(StandInServer s) {
        Db db = s.db;

        // ---- temporary permissions and passwords ----
        s.on("POST", APP + "openAccess/openAccessList", r -> {
            JsonObject h = db.need("houses", r.need("houseId", "缺少房屋"), "房屋");
            long now = System.currentTimeMillis();
            return Db.newest(accesses(db, h, r).filter(a -> num(a, "delState", 0) == 0 && Db.millis(str(a, "endTime")) >= now))
                    .stream().map(a -> accessView(db, a)).collect(Collectors.toList());
        });
        s.on("POST", APP + "openAccess/tempAccessRecordPage", r -> {
            JsonObject h = db.need("houses", r.need("houseId", "缺少房屋"), "房屋");
            long now = System.currentTimeMillis();
            return page(Db.newest(accesses(db, h, r).filter(a -> num(a, "delState", 0) == 1 || Db.millis(str(a, "endTime")) < now))
                    .stream().map(a -> accessView(db, a)).collect(Collectors.toList()), r);
        });
        s.on("POST", APP + "openAccess/openAccessPassword", r -> {
            JsonObject h = lockedHouse(db, r);
            if (!canOpen(db, h, r.uid())) throw new Fail(400, "您没有该房屋的开门权限");
            long start = Db.millis(r.need("startTime", "请选择开始时间"));
            long end = Db.millis(r.need("endTime", "请选择结束时间"));
            if (start == 0) throw new Fail(400, "开始时间格式不正确");
            if (end <= start) throw new Fail(400, "结束时间须晚于开始时间");
            String password = String.format("%04d", db.random.nextInt(10000));
            grant(db, str(h, "id"), r.uid(), "", PASSWORD, Db.format(start), Db.format(end), password);
            return password;
        });
        s.on("POST", APP + "openAccess/openAccess", r -> {
            JsonObject h = lockedHouse(db, r);
            JsonObject rec = db.activeRecord(str(h, "id"));
            boolean mainTenant = rec != null && Db.mainTenant(rec).equals(r.uid());
            if (!str(h, "ownerId").equals(r.uid()) && !mainTenant) throw new Fail(400, "只有房东或主租客可以授权");
            JsonObject u = db.need("users", r.need("licensee", "请选择授权人"), "用户");
            String start = r.need("startTime", "请选择开始时间");
            String end = r.need("endTime", "请选择结束时间");
            if (Db.millis(end) <= Db.millis(start)) throw new Fail(400, "结束时间须晚于开始时间");
            grant(db, str(h, "id"), r.uid(), str(u, "id"), r.i("type", PERMISSION), start, end, "");
            db.notify(str(u, "id"), 0, "临时开门权限", db.houseName(h) + " " + start + " 至 " + end);
            return "授权成功";
        });
        s.on("POST", APP + "openAccess/tempPasswordList", r -> {
            JsonObject h = db.need("houses", r.need("houseId", "缺少房屋"), "房屋");
            r.body.addProperty("type", PASSWORD);
            return Db.newest(accesses(db, h, r).filter(a -> !r.has("status") || num(a, "status", 1) == r.i("status", 1)))
                    .stream().map(a -> accessView(db, a)).collect(Collectors.toList());
        });
        s.on("DELETE", APP + "openAccess/openAccess", r -> {
            String id = r.need("id", "缺少id");
            JsonObject a = db.need("accesses", id, "权限");
            JsonObject h = db.get("houses", str(a, "houseId"));
            if (!str(a, "franchisor").equals(r.uid()) && !str(h, "ownerId").equals(r.uid())) throw new Fail(400, "无权删除该权限");
            a.addProperty("delState", 1);
            return "删除成功";
        });

        // ---- door cards: 3 to enable, 4 in use, 2 deleted; past validDate a card has lapsed ----
        s.on("POST", APP + "lockCard/lockCard", r -> {
            JsonObject h = lockedHouse(db, r);
            if (!str(h, "ownerId").equals(r.uid()) && !HouseRoutes.isTenant(db, h, r.uid())) throw new Fail(400, "只有房东或租客可以申请门卡");
            int months = r.i("timeValid", 0);
            if (db.label("timeValid", months).isEmpty()) throw new Fail(400, "请选择有效期");
            r.need("reason", "请填写申请理由");
            if (r.i("cardPostType", 1) == 2) {
                for (String k : new String[]{"receivePerson", "receivePhone", "receiveAddress"}) r.need(k, "请填写收卡信息");
            }
            JsonObject c = r.body.deepCopy();
            c.remove("id");
            c.addProperty("customerId", r.uid());
            c.addProperty("cardNo", String.format("%08d", 10000000 + db.random.nextInt(90000000)));
            c.addProperty("cardStatus", 3);
            c.addProperty("validDate", java.time.LocalDate.now().plusMonths(months).toString());
            db.add("cards", c);
            db.notify(r.uid(), 6, "门卡申请", db.houseName(h) + " 的门卡 " + str(c, "cardNo") + " 已制成，请到门锁前启用");
            return "申请成功";
        });
        s.on("POST", APP + "lockCard/lockCardPage", r -> {
            JsonObject h = db.need("houses", r.need("houseId", "缺少房屋"), "房屋");
            boolean lapsed = r.i("cardStatus", 1) == 2;
            return page(Db.newest(db.rows("cards").filter(c -> str(c, "houseId").equals(str(h, "id"))
                    && (str(h, "ownerId").equals(r.uid()) || str(c, "customerId").equals(r.uid())))
                    .filter(c -> (cardState(c) == 3 || cardState(c) == 4) != lapsed))
                    .stream().map(c -> cardView(db, c)).collect(Collectors.toList()), r);
        });
        s.on("POST", APP + "lockCard/issueInstructions", r -> {
            JsonObject c = myCard(db, r);
            int op = r.i("cardStatus", 0);
            int state = cardState(c);
            if (op == 2 ? state != 3 : op != 1 || (state != 3 && state != 4)) throw new Fail(400, "门卡当前状态不能进行该操作");
            c.addProperty("issued", op);
            JsonObject h = db.get("houses", str(c, "houseId"));
            long now = System.currentTimeMillis() / 1000;
            JsonObject command = obj("msgType", op == 2 ? 13 : 14, "msgid", str(c, "id"), "user", str(c, "cardNo"), "uuid", str(h, "lockId"),
                    "st", Db.millis(str(c, "createTime")) / 1000, "et", Db.millis(str(c, "validDate")) / 1000 + 86399, "vt", now + 300);
            return obj("instructions", command.toString());
        });
        s.on("PUT", APP + "lockCard/lockCard", r -> {
            JsonObject c = myCard(db, r);
            int op = r.i("cardStatus", 0);
            if (num(c, "issued", 0) != op) throw new Fail(400, "请先在门锁前下发门卡指令");
            c.remove("issued");
            c.addProperty("cardStatus", op == 2 ? 4 : 2);
            return op == 2 ? "门卡已启用" : "门卡已删除";
        });

        // ---- locks and devices ----
        s.on("POST", APP + "lock/lock/nbOpen", r -> {
            JsonObject h = lockedHouse(db, r);
            if (!canOpen(db, h, r.uid())) throw new Fail(400, "您没有该房屋的开门权限");
            String time = Db.now();
            db.add("openLogs", obj("houseId", str(h, "id"), "lockId", str(h, "lockId"), "userId", r.uid(), "way", "NB"));
            return "门锁" + str(h, "lockId") + "已于" + time + "开启";
        });
        s.on("POST", "api/anyu/lock/lock", r -> {
            JsonObject h = db.need("houses", r.need("houseId", "缺少房屋"), "房屋");
            if (!str(h, "ownerId").equals(r.uid())) throw new Fail(400, "不是您的房屋");
            h.addProperty("lockId", r.need("id", "缺少设备id"));
            installDevices(db, h);
            return "设备添加成功";
        });
        s.on("POST", APP + "device/devicePage", r -> {
            String key = r.s("param").trim();
            return page(myDevices(db, r).stream().map(d -> {
                JsonObject h = db.get("houses", str(d, "houseId"));
                return obj("id", str(d, "id"), "deviceName", str(d, "deviceName"), "type", num(d, "type", 0),
                        "statusValue", status(d), "status", statusCode(d), "housePosition", db.houseName(h), "battery", num(d, "battery", 100));
            }).filter(d -> key.isEmpty() || (str(d, "deviceName") + str(d, "housePosition")).contains(key)).collect(Collectors.toList()), r);
        });
        s.on("GET", APP + "device/selfCheck", r -> {
            List<JsonObject> devices = myDevices(db, r);
            int faults = 0;
            for (JsonObject d : devices) {
                // Each check drains the battery a little, as the real devices' reports would.
                d.addProperty("battery", Math.max(0, num(d, "battery", 100) - 1 - db.random.nextInt(3)));
                d.addProperty("checkTime", Db.now());
                if (num(d, "battery", 100) < 20) {
                    faults++;
                    db.notify(r.uid(), 6, "设备报警", db.houseName(db.get("houses", str(d, "houseId"))) + " " + str(d, "deviceName") + " 电量低（" + num(d, "battery", 0) + "%）");
                }
            }
            return "自检完成：共" + devices.size() + "台设备，" + faults + "台异常";
        });
        s.on("GET", APP + "lockMatter/timeRange", r -> db.seed.getAsJsonArray("timeRanges"));
        s.on("POST", APP + "lockMatter/lockMatter", r -> {
            JsonObject h = db.need("houses", r.need("houseId", "缺少房屋"), "房屋");
            if (!str(h, "ownerId").equals(r.uid())) throw new Fail(400, "不是您的房屋");
            int type = r.i("serviceType", 0);
            boolean removal = type == 1;
            if (removal != db.hasLock(h)) throw new Fail(400, removal ? "该房屋没有门锁" : "该房屋已安装门锁");
            // Each booking uses up one signed agreement of its kind.
            JsonObject agreement = db.rows("contracts").filter(c -> str(c, "houseId").equals(str(h, "id")) && num(c, "status", 0) == 1
                    && num(c, "used", 0) == 0 && num(c, "type", 0) == (removal ? MatterRoutes.LOCK_REMOVAL : MatterRoutes.LOCK)).findFirst().orElse(null);
            if (agreement == null) throw new Fail(400, removal ? "请先签署拆除门锁协议" : "请先签署智能门锁协议");
            agreement.addProperty("used", 1);
            JsonObject lm = r.body.deepCopy();
            lm.remove("id");
            lm.addProperty("userId", r.uid());
            lm.addProperty("status", 1);
            db.add("lockMatters", lm);
            if (removal) {
                removeLock(db, h);
                db.notify(r.uid(), 6, "门锁拆除", db.houseName(h) + " 的门锁拆除已预约：" + r.s("operationStartTime"));
            } else {
                installDevices(db, h);
                lm.addProperty("lockId", str(h, "lockId"));
                JsonObject m = MatterRoutes.lockTodo(db, r.s("matterId"), h);
                if (m != null) {
                    MatterRoutes.setState(db, m, 52);
                    lm.addProperty("matterId", str(m, "id"));
                }
                String when = r.has("operationStartTime") ? r.s("operationStartTime") : r.s("measuringStartTime");
                db.notify(r.uid(), 6, "门锁安装", db.houseName(h) + " 的门锁安装已预约：" + when);
            }
            return "提交成功";
        });
        s.on("POST", APP + "lockMatter/unlockMatter", r -> {
            JsonObject lm = r.has("id") ? db.get("lockMatters", r.s("id")) : Db.latest(db.rows("lockMatters")
                    .filter(x -> str(x, "houseId").equals(r.s("houseId")) && str(x, "userId").equals(r.uid()) && num(x, "status", 0) == 1));
            if (lm == null || !str(lm, "userId").equals(r.uid())) throw new Fail(404, "事项不存在");
            lm.addProperty("status", 0);
            JsonObject h = db.get("houses", str(lm, "houseId"));
            if (num(lm, "serviceType", 0) == 0 && str(h, "lockId").equals(str(lm, "lockId"))) {
                removeLock(db, h);
                JsonObject m = db.get("matters", str(lm, "matterId"));
                if (m != null) MatterRoutes.setState(db, m, -3);
            }
            return "已取消";
        });

        // ---- services and orders ----
        s.on("POST", APP + "serviceType/serviceTypeList", r -> db.rows("services")
                .filter(x -> !r.has("serviceType") || num(x, "serviceType", 0) == r.i("serviceType", 0))
                .map(x -> obj("id", str(x, "id"), "serviceName", str(x, "serviceName"), "servicePrice", str(x, "servicePrice"), "serviceType", num(x, "serviceType", 0)))
                .collect(Collectors.toList()));
        s.on("POST", APP + "matter/bookToService", r -> {
            JsonObject h = db.need("houses", r.need("houseId", "请选择房屋"), "房屋");
            if (!str(h, "ownerId").equals(r.uid()) && !HouseRoutes.isTenant(db, h, r.uid())) throw new Fail(400, "只能为自己的房屋预约服务");
            JsonObject service = db.need("services", r.need("serviceProject", "请选择服务项目"), "服务项目");
            String start = r.need("orderStartTime", "请选择预约时间");
            String end = r.need("orderEndTime", "请选择预约时间");
            if (Db.millis(end) <= Db.millis(start)) throw new Fail(400, "预约时间不正确");
            String worker = str(db.seed, "serviceWorkerId");
            int type = num(service, "serviceType", 1);
            JsonObject m = MatterRoutes.matter(db, type, 0, str(h, "id"), r.s("roomId"), r.uid(), worker, r.s("note"));
            m.addProperty("orderDate", r.s("orderDate"));
            m.addProperty("orderStartTime", start);
            m.addProperty("orderEndTime", end);
            m.addProperty("serviceProject", str(service, "id"));
            m.addProperty("file", db.filePaths(r.s("file")));
            m.addProperty("reservedPhone", r.s("reservedPhone"));
            m.addProperty("sfTempOpenAccess", r.i("sfTempOpenAccess", 2));
            JsonObject order = db.add("orders", obj("orderNo", "DD" + System.currentTimeMillis(), "dataId", str(m, "id"), "userId", r.uid(),
                    "houseName", db.houseName(h), "serviceId", str(service, "id"), "serviceName", str(service, "serviceName"),
                    "amount", dbl(service, "servicePrice"), "orderState", 0, "evaluationState", 0, "evaluationLevel", 0.0,
                    "file", str(m, "file"), "note", r.s("note"), "phone", r.s("reservedPhone"), "orderType", type));
            m.addProperty("dataId", str(order, "id"));
            if (r.i("sfTempOpenAccess", 2) == 1 && db.hasLock(h)) grant(db, str(h, "id"), r.uid(), worker, PERMISSION, start, end, "");
            db.notify(r.uid(), 7, "服务预约成功", str(service, "serviceName") + " " + start);
            return "预约成功";
        });
        s.on("POST", APP + "matter/myService", r -> {
            return page(Db.newest(db.rows("matters").filter(m -> num(m, "serviceType", 0) <= 2 && MatterRoutes.involves(m, r.uid())))
                    .stream().map(m -> MatterRoutes.view(db, m, r.uid())).collect(Collectors.toList()), r);
        });
        s.on("GET", APP + "order/getOrderMatter/{id}", r -> {
            JsonObject m = db.get("matters", r.p("id"));
            if (m == null) m = db.get("matters", str(db.need("orders", r.p("id"), "订单"), "dataId"));
            if (m == null || !MatterRoutes.involves(m, r.uid())) throw new Fail(404, "服务不存在");
            JsonObject order = db.get("orders", str(m, "dataId"));
            JsonObject service = db.get("services", str(m, "serviceProject"));
            JsonObject h = db.get("houses", str(m, "houseId"));
            int state = num(m, "state", 0);
            int open = num(m, "sfTempOpenAccess", 2);
            String liable = str(m, "liableId");
            return obj("community", db.houseAddress(h), "houseId", str(h, "id"), "houseRoomName", db.houseName(h) + " " + db.roomName(str(m, "roomId")),
                    "roomId", str(m, "roomId"), "liableId", liable, "liableName", db.userName(liable), "liablePhone", db.phone(liable),
                    "serviceType", num(m, "serviceType", 1), "serviceTypeValue", db.matterType(num(m, "serviceType", 1)),
                    "serviceProject", str(m, "serviceProject"), "serviceProjectName", str(service, "serviceName"),
                    "orderDate", str(m, "orderDate"), "serviceTime", str(m, "orderStartTime") + " - " + str(m, "orderEndTime"),
                    "note", str(m, "note"), "orderNote", str(order, "note").isEmpty() ? null : str(order, "note"), "file", str(m, "file"), "orderFile", str(order, "file"),
                    "payAmount", str(order, "amount"), "payCreateTime", str(order, "createTime"), "payTime", num(order, "orderState", 0) == 1 ? str(order, "finishTime") : "",
                    "evaluationLevel", dbl(order, "evaluationLevel"), "sfTempOpenAccess", open, "sfTempOpenAccessValue", open == 1 ? "已授权临时开门" : "未授权",
                    "state", state, "stateValue", db.matterState(state));
        });
        s.on("POST", APP + "order/orderPage", r -> {
            int state = r.i("orderState", 0);
            return page(Db.newest(db.rows("orders").filter(o -> str(o, "userId").equals(r.uid()) && num(o, "orderState", 0) == state))
                    .stream().map(o -> orderView(db, o)).collect(Collectors.toList()), r);
        });
        s.on("POST", APP + "serviceEvaluation/serviceEvaluation", r -> {
            JsonObject o = db.need("orders", r.need("orderId", "缺少订单"), "订单");
            if (!str(o, "userId").equals(r.uid())) throw new Fail(404, "订单不存在");
            if (num(o, "orderState", 0) != 1) throw new Fail(400, "服务完成后才能评价");
            if (num(o, "evaluationState", 0) == 1) throw new Fail(400, "该订单已评价");
            double level = dbl(r.body, "evaluationLevel");
            if (level <= 0 || level > 5) throw new Fail(400, "请选择评分");
            o.addProperty("evaluationState", 1);
            o.addProperty("evaluationLevel", level);
            JsonObject m = db.get("matters", str(o, "dataId"));
            if (m != null) MatterRoutes.setState(db, m, 7);
            return "评价成功";
        });
    }

    // ---- access ----

    /** Owner, anyone on the lease in force, or a permission holder within its time window. */
    static boolean canOpen(Db db, JsonObject h, String uid) {
        if (str(h, "ownerId").equals(uid) || HouseRoutes.isTenant(db, h, uid)) return true;
        long now = System.currentTimeMillis();
        return db.rows("accesses").anyMatch(a -> str(a, "houseId").equals(str(h, "id")) && str(a, "licensee").equals(uid)
                && num(a, "delState", 0) == 0 && num(a, "type", 0) == PERMISSION
                && Db.millis(str(a, "startTime")) <= now && now <= Db.millis(str(a, "endTime")));
    }

    static JsonObject grant(Db db, String houseId, String franchisor, String licensee, int type, String start, String end, String password) {
        return db.add("accesses", obj("houseId", houseId, "franchisor", franchisor, "licensee", licensee, "type", type,
                "startTime", start, "endTime", end, "password", password.isEmpty() ? null : password, "delState", 0, "status", 1,
                "usageTime", null, "authorizationType", type == PASSWORD ? 1 : 0));
    }

    /** Ends the door access the lease's people granted to others; the landlord's grants stay. */
    static void revokeRecord(Db db, JsonObject rec) {
        List<String> people = new ArrayList<>();
        for (JsonElement e : rec.getAsJsonArray("customers")) people.add(str(e.getAsJsonObject(), "customerId"));
        db.rows("accesses").filter(a -> str(a, "houseId").equals(str(rec, "houseId")) && people.contains(str(a, "franchisor")))
                .forEach(a -> a.addProperty("delState", 1));
    }

    private static java.util.stream.Stream<JsonObject> accesses(Db db, JsonObject h, Req r) {
        boolean owner = str(h, "ownerId").equals(r.uid());
        int type = r.i("type", PERMISSION);
        return db.rows("accesses").filter(a -> str(a, "houseId").equals(str(h, "id")) && num(a, "type", 0) == type)
                .filter(a -> owner || str(a, "franchisor").equals(r.uid()) || str(a, "licensee").equals(r.uid()));
    }

    private static JsonObject accessView(Db db, JsonObject a) {
        String licensee = str(a, "licensee");
        String franchisor = str(a, "franchisor");
        return obj("id", str(a, "id"), "houseId", str(a, "houseId"), "type", num(a, "type", 0), "authorizationType", num(a, "authorizationType", 0),
                "franchisor", franchisor, "franchisorName", db.userName(franchisor), "licensee", licensee,
                "licenseeName", licensee.isEmpty() ? "" : db.userName(licensee), "licenseeType", Db.TENANT, "headImg", str(db.get("users", licensee), "headImg"),
                "startTime", str(a, "startTime"), "endTime", str(a, "endTime"), "password", a.get("password"), "usageTime", a.get("usageTime"),
                "status", num(a, "status", 1), "delState", num(a, "delState", 0), "createTime", str(a, "createTime"), "createUser", franchisor,
                "updateTime", str(a, "createTime"), "updateUser", franchisor);
    }

    private static JsonObject lockedHouse(Db db, Req r) {
        JsonObject h = db.need("houses", r.need("houseId", "缺少房屋"), "房屋");
        if (!db.hasLock(h)) throw new Fail(400, "该房屋未安装门锁");
        return h;
    }

    // ---- door cards ----

    /** The card's status, 5 once a card not deleted is past its valid date. */
    private static int cardState(JsonObject c) {
        int state = num(c, "cardStatus", 3);
        return state != 2 && str(c, "validDate").compareTo(Db.today()) < 0 ? 5 : state;
    }

    /** The card named by "id", when it is the caller's or on the caller's house. */
    private static JsonObject myCard(Db db, Req r) {
        JsonObject c = db.need("cards", r.need("id", "缺少门卡"), "门卡");
        JsonObject h = db.get("houses", str(c, "houseId"));
        if (!str(c, "customerId").equals(r.uid()) && !str(h, "ownerId").equals(r.uid())) throw new Fail(404, "门卡不存在");
        return c;
    }

    private static JsonObject cardView(Db db, JsonObject c) {
        JsonObject h = db.get("houses", str(c, "houseId"));
        int state = cardState(c);
        String[] labels = {"", "申请中", "已删除", "待启用", "使用中", "已过期"};
        return obj("id", str(c, "id"), "houseId", str(c, "houseId"), "customerName", db.userName(str(c, "customerId")),
                "cardNo", str(c, "cardNo"), "cardStatus", state, "cardStatusValue", labels[state], "validDate", str(c, "validDate"),
                "createTime", str(c, "createTime"), "houseName", db.houseName(h), "lockNo", str(h, "lockId"), "lockMac", str(h, "lockMac"));
    }

    // ---- locks and devices ----

    /** Gives the house a lock (id, MAC, key) if it has none, and its gateway and sensors. */
    static void installDevices(Db db, JsonObject h) {
        if (!db.hasLock(h)) h.addProperty("lockId", db.newId());
        if (str(h, "lockMac").isEmpty()) {
            String hex = db.hex(6).toUpperCase();
            h.addProperty("lockMac", hex.replaceAll("(..)(?!$)", "$1:"));
        }
        if (str(h, "lockKey").isEmpty()) h.addProperty("lockKey", db.hex(16));
        if (str(h, "family").isEmpty()) h.addProperty("family", db.newId());
        if (db.rows("devices").anyMatch(d -> str(d, "houseId").equals(str(h, "id")))) return;
        String[][] kinds = {{"智能门锁", "4"}, {"网关", "5"}, {"烟雾报警器", "2"}, {"燃气报警器", "3"}, {"水浸传感器", "1"}};
        for (String[] k : kinds) {
            db.add("devices", obj("houseId", str(h, "id"), "deviceName", k[0], "type", Integer.parseInt(k[1]), "battery", 100, "online", 1));
        }
    }

    private static void removeLock(Db db, JsonObject h) {
        h.addProperty("lockId", "0");
        h.addProperty("lockMac", "");
        h.addProperty("lockKey", "");
        db.rows("devices").filter(d -> str(d, "houseId").equals(str(h, "id"))).forEach(d -> db.tab("devices").remove(str(d, "id")));
        db.rows("accesses").filter(a -> str(a, "houseId").equals(str(h, "id"))).forEach(a -> a.addProperty("delState", 1));
    }

    private static List<JsonObject> myDevices(Db db, Req r) {
        return db.rows("devices").filter(d -> {
            JsonObject h = db.get("houses", str(d, "houseId"));
            return h != null && (str(h, "ownerId").equals(r.uid()) || HouseRoutes.isTenant(db, h, r.uid()));
        }).collect(Collectors.toList());
    }

    private static String status(JsonObject d) {
        return new String[]{"", "在线", "电量低", "离线"}[statusCode(d)];
    }

    /** The status as the app's dot reads it: 1 online (green), 2 low battery (red), 3 offline (gray). */
    private static int statusCode(JsonObject d) {
        if (num(d, "online", 1) == 0) return 3;
        return num(d, "battery", 100) < 20 ? 2 : 1;
    }

    // ---- services ----

    /** Service bookings whose end time has passed are done (state 3; 7 once rated), and so are their orders. */
    static void advance(Db db) {
        long now = System.currentTimeMillis();
        db.rows("matters").filter(m -> num(m, "serviceType", 0) <= 2 && num(m, "state", 0) == 0 && Db.millis(str(m, "orderEndTime")) < now)
                .forEach(m -> {
                    MatterRoutes.setState(db, m, 3);
                    JsonObject o = db.get("orders", str(m, "dataId"));
                    if (o != null) {
                        o.addProperty("orderState", 1);
                        o.addProperty("finishTime", str(m, "orderEndTime"));
                        db.notify(str(m, "customerId"), 7, "服务已完成", str(o, "serviceName") + "，欢迎评价");
                    }
                });
    }

    private static JsonObject orderView(Db db, JsonObject o) {
        int state = num(o, "orderState", 0);
        int eval = num(o, "evaluationState", 0);
        String worker = str(db.seed, "serviceWorkerId");
        int amount = (int) Math.round(dbl(o, "amount"));
        return obj("id", str(o, "id"), "orderNo", str(o, "orderNo"), "dataId", str(o, "dataId"), "houseName", str(o, "houseName"),
                "serviceId", str(o, "serviceId"), "serviceName", str(o, "serviceName"), "servicePhone", db.phone(worker),
                "orderType", num(o, "orderType", 1), "orderState", state, "orderStateValue", state == 1 ? "已完成" : "待服务",
                "evaluationState", eval, "evaluationStateValue", eval == 1 ? "已评价" : "待评价", "evaluationLevel", dbl(o, "evaluationLevel"),
                "totalAmount", amount, "payAmount", amount, "actualAmount", String.valueOf(amount), "balanceAmount", 0, "discountAmount", 0,
                "paymentType", 1, "paymentTypeValue", db.matterType(num(o, "orderType", 1)), "paymentTypeFile", str(o, "file"), "file", str(o, "file"),
                "payTime", state == 1 ? str(o, "finishTime") : "", "payeeId", worker, "payeeName", db.userName(worker), "payeeAccount", db.phone(worker),
                "auditStatusValue", "", "auditTime", "", "note", str(o, "note"), "phone", str(o, "phone"),
                "userId", str(o, "userId"), "userName", db.userName(str(o, "userId")), "createTime", str(o, "createTime"), "createUser", str(o, "userId"),
                "updateTime", str(o, "createTime"), "updateUser", str(o, "userId"), "delState", 0);
    }
}
