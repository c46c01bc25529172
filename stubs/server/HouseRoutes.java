// Stand-in for the app's backend: dictionaries, houses, rooms, rent listings, favourites.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static server.StandInServer.Fail;
import static server.StandInServer.Req;
import static server.StandInServer.dbl;
import static server.StandInServer.num;
import static server.StandInServer.obj;
import static server.StandInServer.page;
import static server.StandInServer.str;

/**
 * Stand-in backend routes for dictionaries, streets and communities, claimed houses and rooms,
 * rent listings (publish, edit, cancel, delete, search), favourites and housekeeper phones.
 */
final class HouseRoutes {
    private static final String APP = "api/anyu/app/";

    private HouseRoutes() {
    }

    static void register(StandInServer s) {
        Db db = s.db;

        // ---- dictionaries, streets, communities ----
        s.on("POST", APP + "dict/dictList", r -> {
            JsonObject out = new JsonObject();
            JsonArray types = r.body.has("typeList") && r.body.get("typeList").isJsonArray() ? r.body.getAsJsonArray("typeList") : null;
            for (String key : db.dicts.keySet()) {
                boolean wanted = types == null;
                if (types != null) for (JsonElement t : types) wanted |= !t.isJsonNull() && t.getAsString().equals(key);
                if (wanted) out.add(key, db.dicts.get(key));
            }
            return out;
        });
        s.on("POST", APP + "administration/streetSelect", r -> {
            List<JsonObject> all = db.seed.getAsJsonArray("streets").asList().stream().map(JsonElement::getAsJsonObject).collect(Collectors.toList());
            List<JsonObject> inDistrict = all.stream().filter(x -> str(x, "district").equals(r.s("areaCode"))).collect(Collectors.toList());
            // The stand-in knows a few streets only; a district it doesn't know lists them all.
            return inDistrict.isEmpty() ? all : inDistrict;
        });
        s.on("POST", APP + "administration/getCommunitySelect", r -> db.seed.getAsJsonArray("communities").asList().stream()
                .map(JsonElement::getAsJsonObject).filter(x -> str(x, "streetCode").equals(r.s("street"))).collect(Collectors.toList()));

        // ---- claimed houses ----
        s.on("POST", APP + "house/house", r -> {
            String uid = r.uid();
            if (num(r.me(), "status", 0) != 1) throw new Fail(400, "请先完成实名认证");
            for (String k : new String[]{"community", "buildingNo", "unit", "houseNo"}) r.need(k, "请完善房屋地址");
            boolean taken = db.rows("houses").anyMatch(h -> str(h, "community").equals(r.s("community")) && str(h, "buildingNo").equals(r.s("buildingNo"))
                    && str(h, "unit").equals(r.s("unit")) && str(h, "houseNo").equals(r.s("houseNo")));
            if (taken) throw new Fail(400, "该房屋已被确权");
            JsonObject h = r.body.deepCopy();
            JsonArray rooms = h.has("roomList") && h.get("roomList").isJsonArray() ? h.remove("roomList").getAsJsonArray() : new JsonArray();
            h.remove("id");
            h.addProperty("ownerId", uid);
            h.addProperty("family", db.newId());
            h.addProperty("lockId", "0");
            // Entrusting comes later, by signing contract/delegation.
            h.addProperty("delegation", 0);
            h.addProperty("image", "");
            h.addProperty("certificate", db.filePaths(r.s("certificate")));
            h.addProperty("otherData", db.filePaths(r.s("otherData")));
            db.add("houses", h);
            int i = 0;
            for (JsonElement e : rooms) {
                JsonObject room = e.getAsJsonObject();
                db.add("rooms", obj("houseId", str(h, "id"), "room", str(room, "room"), "status", num(room, "status", 2),
                        "code", String.valueOf((char) ('A' + i++)), "area", "", "balcony", 0, "towards", num(h, "towards", 1), "note", ""));
            }
            JsonObject claim = db.get("matters", r.s("matterId"));
            if (claim != null && num(claim, "serviceType", 0) == 21) MatterRoutes.setState(db, claim, 1);
            // The landlord can now apply for a smart lock for this house (to-do 22).
            MatterRoutes.matter(db, 22, 0, str(h, "id"), "", uid, uid, "可为该房屋申领智能门锁");
            return "提交成功";
        });
        s.on("GET", APP + "house/houseOwnerHouse", r -> ownHouses(db, r));
        s.on("GET", APP + "house/getHouseByHouseOwner", r -> ownHouses(db, r));
        s.on("GET", APP + "house/customerHouse", r -> db.rows("records")
                .filter(x -> num(x, "status", 0) == 1 && Db.roleIn(x, r.uid()) != 0).map(x -> str(x, "houseId")).distinct()
                .map(id -> db.houseView(db.get("houses", id))).collect(Collectors.toList()));
        s.on("POST", APP + "house/houseList", r -> db.rows("houses").filter(h -> str(h, "ownerId").equals(r.uid()))
                .filter(h -> r.i("rentType", 1) != 2 || db.rooms(str(h, "id")).size() > 1)
                .map(db::houseView).collect(Collectors.toList()));
        s.on("POST", APP + "room/roomList", r -> {
            JsonObject h = db.need("houses", r.need("houseId", "请选择房屋"), "房屋");
            return db.rooms(str(h, "id")).stream().map(room -> obj("id", str(room, "id"), "houseId", str(h, "id"), "room", str(room, "room"),
                    "code", str(room, "code"), "area", str(room, "area"), "balcony", num(room, "balcony", 0), "note", str(room, "note"),
                    "status", num(room, "status", 2), "statusValue", db.label("rentStatus", num(room, "status", 2)),
                    "towards", num(room, "towards", 1), "towardsValue", db.label("towards", num(room, "towards", 1)))).collect(Collectors.toList());
        });
        s.on("GET", APP + "house/houseOpenAccess", r -> db.rows("houses").filter(h -> db.hasLock(h) && LockRoutes.canOpen(db, h, r.uid()))
                .map(h -> obj("id", str(h, "id"), "houseName", db.houseName(h), "family", str(h, "family"), "lockId", str(h, "lockId"),
                        "lockKey", str(h, "lockKey"), "lockMac", str(h, "lockMac"))).collect(Collectors.toList()));
        s.on("GET", APP + "userHouse/getHouseUserPhone/{houseId}", r -> {
            JsonObject h = db.need("houses", r.p("houseId"), "房屋");
            List<JsonObject> out = new ArrayList<>();
            for (String id : keepers(h)) {
                JsonObject u = db.get("users", id);
                if (u != null && !id.equals(r.uid())) {
                    out.add(obj("headImage", str(u, "headImg"), "userName", db.userName(id), "userPhone", str(u, "phone")));
                }
            }
            return out;
        });
        s.on("GET", APP + "userHouse/getCurHouseUserPhone", r -> {
            Set<String> phones = new LinkedHashSet<>();
            db.rows("houses").filter(h -> str(h, "ownerId").equals(r.uid()) || isTenant(db, h, r.uid()))
                    .forEach(h -> keepers(h).stream().filter(id -> !id.equals(r.uid())).forEach(id -> phones.add(db.phone(id))));
            phones.add(str(db.seed, "hotline"));
            return new ArrayList<>(phones);
        });

        // ---- rent listings ----
        s.on("POST", APP + "rent/rent", r -> {
            JsonObject rent = listingFrom(db, r, new JsonObject());
            rent.addProperty("delState", 0);
            db.add("rents", rent);
            return "发布成功";
        });
        s.on("PUT", APP + "rent/rent", r -> {
            JsonObject rent = ownListing(db, r, r.need("id", "缺少房源id"));
            listingFrom(db, r, rent);
            rent.addProperty("delState", 0);
            rent.addProperty("createTime", Db.now());
            return "发布成功";
        });
        s.on("GET", APP + "rent/rent/{id}", r -> detail(db, db.need("rents", r.p("id"), "房源"), r.uid()));
        s.on("DELETE", APP + "rent/rent", r -> {
            ownListing(db, r, r.s("id")).addProperty("delState", 1);
            return "取消成功";
        });
        s.on("DELETE", APP + "rent/deleteRent", r -> {
            ownListing(db, r, r.s("id")).addProperty("delState", 2);
            return "删除成功";
        });
        s.on("POST", APP + "rent/rentList", r -> page(Db.newest(db.rows("rents")
                .filter(x -> str(x, "ownerId").equals(r.uid()) && num(x, "delState", 0) == r.i("delState", 0)))
                .stream().map(x -> rentView(db, x)).collect(Collectors.toList()), r));
        s.on("POST", APP + "house/rentPage", r -> page(search(db, r).stream().map(x -> rentView(db, x)).collect(Collectors.toList()), r));

        // ---- favourites ----
        s.on("POST", APP + "houseCollection/houseCollection", r -> {
            JsonObject rent = db.need("rents", r.need("rentId", "缺少房源id"), "房源");
            if (collection(db, r.uid(), str(rent, "id")) == null) db.add("collections", obj("userId", r.uid(), "rentId", str(rent, "id")));
            return "收藏成功";
        });
        s.on("DELETE", APP + "houseCollection/houseCollection", r -> {
            JsonObject c = collection(db, r.uid(), r.s("rentId"));
            if (c != null) db.tab("collections").remove(str(c, "id"));
            return "已取消收藏";
        });
        s.on("POST", APP + "houseCollection/houseCollectionPage", r -> page(Db.newest(db.rows("collections")
                .filter(c -> str(c, "userId").equals(r.uid()))).stream().map(c -> db.get("rents", str(c, "rentId")))
                .filter(x -> x != null).map(x -> rentView(db, x)).collect(Collectors.toList()), r));
    }

    private static List<JsonObject> ownHouses(Db db, Req r) {
        return db.rows("houses").filter(h -> str(h, "ownerId").equals(r.uid())).map(db::houseView).collect(Collectors.toList());
    }

    static boolean isTenant(Db db, JsonObject h, String uid) {
        JsonObject rec = db.activeRecord(str(h, "id"));
        return rec != null && Db.roleIn(rec, uid) != 0;
    }

    /** The people to call about a house: its housekeeper(s), then the landlord. */
    private static List<String> keepers(JsonObject h) {
        List<String> ids = new ArrayList<>(Arrays.asList(str(h, "keeperIds").split(",")));
        ids.add(str(h, "ownerId"));
        ids.removeIf(String::isEmpty);
        return ids;
    }

    private static JsonObject collection(Db db, String uid, String rentId) {
        return db.rows("collections").filter(c -> str(c, "userId").equals(uid) && str(c, "rentId").equals(rentId)).findFirst().orElse(null);
    }

    private static JsonObject ownListing(Db db, Req r, String id) {
        JsonObject rent = db.need("rents", id, "房源");
        if (!str(rent, "ownerId").equals(r.uid())) throw new Fail(400, "无权操作该房源");
        return rent;
    }

    /** Copies a PReleaseHouseBean body into a listing, after checking the house is the caller's. */
    private static JsonObject listingFrom(Db db, Req r, JsonObject rent) {
        JsonObject h = db.need("houses", r.need("houseId", "请选择房屋"), "房屋");
        if (!str(h, "ownerId").equals(r.uid())) throw new Fail(400, "只能发布自己的房屋");
        int rentType = r.i("rentType", 1);
        if (rentType == 2 && db.get("rooms", r.s("roomId")) == null) throw new Fail(400, "请选择房间");
        if (dbl(r.body, "rental") <= 0) throw new Fail(400, "请输入租金");
        for (String k : new String[]{"houseId", "roomId", "area", "floor", "allFloor", "rental", "feature", "furniture", "ask", "text", "image", "communityNote"}) {
            rent.addProperty(k, r.s(k));
        }
        rent.addProperty("rentType", rentType);
        // The app's PReleaseHouseBean sends -1 for a value not chosen.
        rent.addProperty("towards", r.i("towards", -1) < 0 ? num(h, "towards", 1) : r.i("towards", 1));
        rent.addProperty("rentalMode", r.i("rentalMode", -1) < 0 ? 1 : r.i("rentalMode", 1));
        if (rentType == 1) rent.addProperty("roomId", "");
        rent.addProperty("ownerId", r.uid());
        rent.addProperty("image", str(rent, "image").isEmpty() ? str(h, "image") : db.filePaths(str(rent, "image")));
        return rent;
    }

    /** house/rentPage: open listings by keyword, room types, features, orientation, price; sorted. */
    private static List<JsonObject> search(Db db, Req r) {
        String keyword = r.s("keyword").trim();
        List<Integer> whole = ints(r.s("roomTypeList1"));
        List<Integer> shared = ints(r.s("roomTypeList2"));
        List<Integer> features = intList(r, "featureList");
        List<Integer> towards = intList(r, "towardsList");
        Double low = r.has("startPrice") ? dbl(r.body, "startPrice") : null;
        Double high = r.has("endPrice") ? dbl(r.body, "endPrice") : null;
        Stream<JsonObject> s = db.rows("rents").filter(x -> num(x, "delState", 0) == 0).filter(x -> {
            JsonObject h = db.get("houses", str(x, "houseId"));
            if (h == null) return false;
            if (!keyword.isEmpty() && !(db.houseName(h) + db.houseAddress(h) + str(x, "text") + db.roomName(str(x, "roomId"))).contains(keyword)) return false;
            List<Integer> kinds = num(x, "rentType", 1) == 2 ? shared : whole;
            int rooms = Math.min(3, num(h, "roomNum", 1));
            if (!kinds.isEmpty() && !kinds.contains(0) && !kinds.contains(rooms)) return false;
            List<Integer> has = ints(str(x, "feature"));
            if (!has.containsAll(features)) return false;
            if (!towards.isEmpty() && !towards.contains(num(x, "towards", 0))) return false;
            double price = dbl(x, "rental");
            return (low == null || price >= low) && (high == null || price <= high);
        });
        String sort = r.s("sortBy");
        Comparator<JsonObject> byPrice = Comparator.comparingDouble(x -> dbl(x, "rental"));
        if (sort.equals("2")) return s.sorted(byPrice).collect(Collectors.toList());
        if (sort.equals("3")) return s.sorted(byPrice.reversed()).collect(Collectors.toList());
        return Db.newest(s);
    }

    private static List<Integer> ints(String csv) {
        List<Integer> out = new ArrayList<>();
        for (String p : csv.split(",")) {
            try {
                if (!p.trim().isEmpty()) out.add((int) Double.parseDouble(p.trim()));
            } catch (NumberFormatException ignored) {
                // skip
            }
        }
        return out;
    }

    private static List<Integer> intList(Req r, String key) {
        if (r.body.has(key) && r.body.get(key).isJsonArray()) {
            List<Integer> out = new ArrayList<>();
            for (JsonElement e : r.body.getAsJsonArray(key)) out.add(e.getAsInt());
            return out;
        }
        return ints(r.s(key).replaceAll("[\\[\\]]", ""));
    }

    /** A listing as the app's HouseBean. */
    static JsonObject rentView(Db db, JsonObject x) {
        JsonObject h = db.get("houses", str(x, "houseId"));
        JsonObject o = db.houseView(h);
        String room = db.roomName(str(x, "roomId"));
        o.addProperty("id", str(x, "id"));
        o.addProperty("houseName", db.houseName(h) + (room.isEmpty() ? "" : " " + room));
        o.addProperty("image", str(x, "image"));
        o.addProperty("rental", str(x, "rental"));
        o.addProperty("area", str(x, "area").isEmpty() ? str(h, "area") : str(x, "area"));
        o.addProperty("rentalMode", num(x, "rentalMode", 1));
        o.addProperty("rentalModeValue", db.label("rentalMode", num(x, "rentalMode", 1)));
        o.addProperty("feature", str(x, "feature"));
        o.add("featureValueList", StandInServer.toJson(db.labels("feature", str(x, "feature"))));
        o.addProperty("towards", num(x, "towards", 1));
        o.addProperty("towardsValue", db.label("towards", num(x, "towards", 1)));
        o.addProperty("delState", num(x, "delState", 0));
        o.addProperty("roomId", str(x, "roomId"));
        o.addProperty("room", room);
        o.addProperty("rentType", num(x, "rentType", 1));
        o.addProperty("type", str(x, "rentType"));
        o.addProperty("typeValue", db.label("rentRoomType", num(x, "rentType", 1)));
        o.addProperty("createTime", str(x, "createTime"));
        return o;
    }

    /** A listing as the app's HouseDetailBean, with the caller's favourite flag. */
    private static JsonObject detail(Db db, JsonObject x, String uid) {
        JsonObject h = db.get("houses", str(x, "houseId"));
        List<Integer> features = ints(str(x, "feature"));
        List<Integer> furniture = ints(str(x, "furniture"));
        List<JsonObject> allFeature = new ArrayList<>();
        for (JsonElement e : db.dicts.getAsJsonArray("feature")) {
            JsonObject d = e.getAsJsonObject();
            allFeature.add(obj("label", str(d, "label"), "value", num(d, "value", 0), "sfChecked", features.contains(num(d, "value", 0))));
        }
        List<JsonObject> allFurniture = new ArrayList<>();
        for (JsonElement e : db.dicts.getAsJsonArray("furniture")) {
            JsonObject d = e.getAsJsonObject();
            allFurniture.add(obj("label", str(d, "label"), "value", num(d, "value", 0), "image", str(d, "image"), "sfChecked", furniture.contains(num(d, "value", 0))));
        }
        int rentType = num(x, "rentType", 1);
        String owner = str(x, "ownerId");
        return obj("id", str(x, "id"), "houseId", str(h, "id"), "houseName", db.houseName(h), "communityName", db.houseName(h),
                "roomId", str(x, "roomId"), "roomName", db.roomName(str(x, "roomId")), "image", str(x, "image"),
                "rental", str(x, "rental"), "area", str(x, "area").isEmpty() ? str(h, "area") : str(x, "area"),
                "floor", str(x, "floor"), "allFloor", str(x, "allFloor"), "houseMode", db.houseMode(h),
                "towards", num(x, "towards", 1), "towardsValue", db.label("towards", num(x, "towards", 1)),
                "rentType", rentType, "rentTypeValue", db.label("rentRoomType", rentType), "rentMode", rentType, "rentModeValue", db.label("rentRoomType", rentType),
                "rentalMode", num(x, "rentalMode", 1), "rentalModeValue", db.label("rentalMode", num(x, "rentalMode", 1)),
                "feature", str(x, "feature"), "featureValue", String.join(",", db.labels("feature", str(x, "feature"))),
                "furniture", str(x, "furniture"), "allFeature", allFeature, "allFurniture", allFurniture,
                "ask", str(x, "ask"), "text", str(x, "text"), "name", db.userName(owner), "phone", db.phone(owner),
                "sfCollection", collection(db, uid, str(x, "id")) == null ? 0 : 1, "decoration", 1,
                "delState", num(x, "delState", 0), "createTime", str(x, "createTime"), "updateTime", str(x, "createTime"),
                "createUser", owner, "updateUser", owner);
    }
}
