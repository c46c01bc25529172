// Stand-in for the app's backend: its in-memory model and seed data loading.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;


import static server.StandInServer.Fail;
import static server.StandInServer.num;
import static server.StandInServer.obj;
import static server.StandInServer.str;

/**
 * The stand-in backend's in-memory state: tables of JsonObjects by id (users, houses, rooms, rents,
 * matters, records, contracts, accesses, whites, devices, orders, messages, feedbacks, files,
 * services), login tokens and SMS codes, plus the views shared by the route classes.
 */
final class Db {
    static final int LANDLORD = 1;
    static final int TENANT = 2;
    static final int COHABITANT = 3;
    /** Rent status of a house let by room: the app reads 1 as let whole and any value outside 1-4 as let by room. */
    static final int LET_BY_ROOM = 5;

    final Map<String, String> tokens = new HashMap<>();
    /** Codes waiting to be used, and the last code issued to each phone (kept after use). */
    final Map<String, String> codes = new HashMap<>();
    final Map<String, String> lastCodes = new HashMap<>();
    final JsonObject statements;
    final JsonObject seed;
    final JsonObject dicts;
    final Path fileDir;
    final SecureRandom random = new SecureRandom();
    private final Map<String, Map<String, JsonObject>> tables = new HashMap<>();
    private long seq = 100000;

    Db(JsonObject statements, JsonObject seed) throws IOException {
        this.statements = statements;
        this.seed = seed;
        this.dicts = seed.getAsJsonObject("dicts");
        fileDir = Files.createTempDirectory("standin-files");
        seedData();
    }

    // ---- tables ----

    String newId() {
        return String.valueOf(++seq);
    }

    Map<String, JsonObject> tab(String name) {
        return tables.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    JsonObject add(String table, JsonObject o) {
        if (str(o, "id").isEmpty()) o.addProperty("id", newId());
        if (str(o, "createTime").isEmpty()) o.addProperty("createTime", now());
        tab(table).put(str(o, "id"), o);
        return o;
    }

    JsonObject get(String table, String id) {
        return id == null ? null : tab(table).get(id);
    }

    JsonObject need(String table, String id, String what) {
        JsonObject o = get(table, id);
        if (o == null) throw new Fail(404, what + "不存在");
        return o;
    }

    Stream<JsonObject> rows(String table) {
        return new ArrayList<>(tab(table).values()).stream();
    }

    /** Newest first, by createTime then id. */
    static List<JsonObject> newest(Stream<JsonObject> s) {
        return s.sorted(Comparator.comparing((JsonObject o) -> str(o, "createTime"))
                .thenComparing(o -> Long.parseLong(str(o, "id"))).reversed()).collect(Collectors.toList());
    }

    /** The newest of [s], or null. */
    static JsonObject latest(Stream<JsonObject> s) {
        return newest(s).stream().findFirst().orElse(null);
    }

    // ---- users, tokens, codes ----

    JsonObject userByToken(String token) {
        JsonObject u = get("users", tokens.get(token));
        return u == null || num(u, "cancelled", 0) == 1 ? null : u;
    }

    JsonObject userByPhone(String phone) {
        return rows("users").filter(u -> str(u, "phone").equals(phone) && num(u, "cancelled", 0) == 0).findFirst().orElse(null);
    }

    String issueToken(JsonObject user) {
        String token = hex(16);
        tokens.put(token, str(user, "id"));
        return token;
    }

    String issueCode(String phone, String why) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        lastCodes.put(phone, code);
        System.out.println("[stand-in] SMS code for " + phone + " (" + why + "): " + code);
        return code;
    }

    /** Checks and uses up the code last sent to this phone. */
    void useCode(String phone, String code) {
        if (code == null || code.isEmpty() || !code.equals(codes.get(phone))) throw new Fail(400, "验证码错误");
        codes.remove(phone);
    }

    String userName(String uid) {
        JsonObject u = get("users", uid);
        if (u == null) return "";
        if (!str(u, "name").isEmpty()) return str(u, "name");
        return !str(u, "nickName").isEmpty() ? str(u, "nickName") : str(u, "phone");
    }

    String phone(String uid) {
        return str(get("users", uid), "phone");
    }

    static String hash(String password) {
        return hashBytes(password.getBytes(StandardCharsets.UTF_8));
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hexOf(b);
    }

    private static String hexOf(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    // ---- time ----

    static String now() {
        return format(System.currentTimeMillis());
    }

    static String today() {
        return now().substring(0, 10);
    }

    /** Date and time as the app sends them, padded or not ("2027-3-9", "2027-03-09 08:00:00"). */
    private static final Pattern TIME = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})(?:[ T](\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?)?.*");

    static long millis(String time) {
        Matcher m = TIME.matcher(time == null ? "" : time.trim());
        if (!m.matches()) return 0;
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
                m.group(4) == null ? 0 : Integer.parseInt(m.group(4)), m.group(5) == null ? 0 : Integer.parseInt(m.group(5)),
                m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
        return c.getTimeInMillis();
    }

    /** A date as yyyy-MM-dd, so stored dates compare as text; anything else is kept as given. */
    static String day(String date) {
        long t = millis(date);
        return t == 0 ? date : format(t).substring(0, 10);
    }

    static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    // ---- dictionaries ----

    String label(String dict, int value) {
        JsonArray a = dicts.getAsJsonArray(dict);
        if (a != null) for (JsonElement e : a) if (num(e.getAsJsonObject(), "value", -99) == value) return str(e.getAsJsonObject(), "label");
        return "";
    }

    /** Labels of a comma-separated list of dictionary values. */
    List<String> labels(String dict, String values) {
        List<String> out = new ArrayList<>();
        for (String v : values.split(",")) {
            try {
                String l = label(dict, Integer.parseInt(v.trim()));
                if (!l.isEmpty()) out.add(l);
            } catch (NumberFormatException ignored) {
                // skip
            }
        }
        return out;
    }

    String matterType(int serviceType) {
        return str(seed.getAsJsonObject("matterTypes"), String.valueOf(serviceType));
    }

    String matterState(int state) {
        return str(seed.getAsJsonObject("matterStates"), String.valueOf(state));
    }

    // ---- houses ----

    String houseName(JsonObject h) {
        return str(h, "communityName") + str(h, "buildingNo") + "栋" + str(h, "unit") + "单元" + str(h, "houseNo") + "室";
    }

    String houseAddress(JsonObject h) {
        return str(h, "districtName") + str(h, "streetName");
    }

    String houseMode(JsonObject h) {
        return num(h, "roomNum", 1) + "室" + num(h, "hallNum", 0) + "厅" + num(h, "bathroomNum", 0) + "卫";
    }

    List<JsonObject> rooms(String houseId) {
        return rows("rooms").filter(r -> str(r, "houseId").equals(houseId)).collect(Collectors.toList());
    }

    String roomName(String roomId) {
        return str(get("rooms", roomId), "room");
    }

    boolean hasLock(JsonObject h) {
        return !str(h, "lockId").isEmpty() && !str(h, "lockId").equals("0");
    }

    /** The house's signed lease running today, else its next signed one, if any. */
    JsonObject activeRecord(String houseId) {
        List<JsonObject> signed = rows("records").filter(r -> str(r, "houseId").equals(houseId) && num(r, "status", 0) == 1)
                .sorted(Comparator.comparing(r -> str(r, "startTime"))).collect(Collectors.toList());
        JsonObject pick = null;
        for (JsonObject r : signed) if (pick == null || str(r, "startTime").compareTo(today()) <= 0) pick = r;
        return pick;
    }

    /** The user's role in a record: 2 main tenant, 3 cohabitant, 0 none. */
    static int roleIn(JsonObject record, String uid) {
        for (JsonElement e : record.getAsJsonArray("customers")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "customerId").equals(uid)) return num(c, "customerType", TENANT);
        }
        return 0;
    }

    static String mainTenant(JsonObject record) {
        for (JsonElement e : record.getAsJsonArray("customers")) {
            JsonObject c = e.getAsJsonObject();
            if (num(c, "customerType", 0) == TENANT) return str(c, "customerId");
        }
        return "";
    }

    /** Rent status from the rooms and the record in force [rec]: 1 let whole, LET_BY_ROOM let by room, else the first room's status. */
    int rentStatus(JsonObject h, JsonObject rec) {
        if (rec != null) return num(rec, "rentalType", 1) == 2 ? LET_BY_ROOM : 1;
        List<JsonObject> rooms = rooms(str(h, "id"));
        return rooms.isEmpty() ? 2 : num(rooms.get(0), "status", 2);
    }

    /** The house as the app's HouseBean (and MyHouseBean: key, value, communityNote, rentMonth). */
    JsonObject houseView(JsonObject h) {
        String id = str(h, "id");
        JsonObject rec = activeRecord(id);
        int status = rentStatus(h, rec);
        String start = str(rec, "startTime");
        String end = str(rec, "endTime");
        long days = rec == null ? -1 : Math.max(0, (millis(end) - millis(today())) / 86400000L);
        long months = rec == null ? -1 : Math.max(1, Math.round((millis(end) - millis(start)) / (86400000.0 * 30.4)));
        String tenant = rec == null ? "" : mainTenant(rec);
        return obj("id", id, "houseId", id, "houseName", houseName(h), "key", id, "value", houseName(h),
                "communityNote", houseAddress(h), "hallRoom", houseMode(h), "houseMode", houseMode(h),
                "area", str(h, "area"), "image", str(h, "image"), "lockId", hasLock(h) ? str(h, "lockId") : "0",
                "delegation", num(h, "delegation", 0), "towards", num(h, "towards", 1), "towardsValue", label("towards", num(h, "towards", 1)),
                "type", str(h, "type"), "typeValue", label("houseType", num(h, "type", 1)), "rentStatus", status,
                "rentStatusValue", label("rentStatus", status == LET_BY_ROOM ? 1 : status), "houseOwner", userName(str(h, "ownerId")),
                "houseOwnerPhone", phone(str(h, "ownerId")), "delState", 0, "allType", true,
                "startTime", start, "endTime", end, "remainingDays", rec == null ? "" : days + "天",
                "rangeMonths", rec == null ? "" : String.valueOf(months), "rentMonth", rec == null ? "" : String.valueOf(months),
                "customerName", userName(tenant), "customerId", tenant, "rental", str(rec, "rental"),
                "rentalRecordsId", str(rec, "id"), "contractId", str(rec, "contractId"),
                "roomId", rec == null ? "" : str(rec, "roomId"), "room", rec == null ? "" : roomName(str(rec, "roomId")),
                "rentType", rec == null ? 1 : num(rec, "rentalType", 1), "rentalMode", 0, "rentalModeValue", "",
                "feature", "", "featureValueList", new ArrayList<String>());
    }

    // ---- files ----

    /** Stores bytes as an uploaded file and returns its UploadFileBean.Data-shaped record. */
    JsonObject storeFile(String name, byte[] bytes, String owner) {
        String id = newId();
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "bin";
        String stored = id + "." + ext.replaceAll("[^a-z0-9]", "");
        try {
            Files.write(fileDir.resolve(stored), bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return add("files", obj("id", id, "name", name, "path", "files/" + stored, "ext", ext,
                "size", String.valueOf(bytes.length), "createUser", owner == null ? "" : owner, "updateUser", "",
                "updateTime", now(), "delState", 0, "owner", owner == null ? "" : owner, "stored", stored,
                "sha", hashBytes(bytes)));
    }

    static String hashBytes(byte[] bytes) {
        try {
            return hexOf(MessageDigest.getInstance("SHA-256").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Paths of comma-separated file ids or paths (full URLs lose their scheme and host). */
    String filePaths(String ids) {
        List<String> out = new ArrayList<>();
        for (String id : ids.split(",")) {
            String p = id.trim().replaceFirst("^https?://[^/]+/+", "");
            if (p.isEmpty()) continue;
            JsonObject f = get("files", p);
            out.add(f == null ? p : str(f, "path"));
        }
        return String.join(",", out);
    }

    /** A solid-colour PNG, stored as a file: the placeholder art for seeded houses and banners. */
    String colourImage(String hexColour) {
        int rgb = Integer.parseInt(hexColour.substring(1), 16);
        int w = 320;
        int h = 200;
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) idat.write(buf, 0, deflater.deflate(buf));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return str(storeFile("placeholder.png", png.toByteArray(), null), "path");
    }

    /**
     * The lock measuring help video, stored under the file id the app asks for: a placeholder MP4
     * with no tracks (an ftyp box and a moov box holding only its mvhd).
     */
    void helpVideo(String id) {
        ByteBuffer mp4 = ByteBuffer.allocate(144);
        mp4.putInt(28).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200).put("isomiso2mp41".getBytes(StandardCharsets.US_ASCII));
        mp4.putInt(116).put("moov".getBytes(StandardCharsets.US_ASCII));
        mp4.putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII)).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(0)
                .putInt(0x10000).putShort((short) 0x100).put(new byte[10]);
        for (int m : new int[]{0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000}) mp4.putInt(m);
        mp4.put(new byte[24]).putInt(1);
        JsonObject f = tab("files").remove(str(storeFile("lock-help.mp4", mp4.array(), null), "id"));
        f.addProperty("id", id);
        tab("files").put(id, f);
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }

    void deleteFiles() {
        try (Stream<Path> s = Files.list(fileDir)) {
            for (Path p : s.collect(Collectors.toList())) Files.deleteIfExists(p);
            Files.deleteIfExists(fileDir);
        } catch (IOException ignored) {
            // temp folder; best effort
        }
    }

    /** Time-driven changes: leases past their end date end, booked services past their end time complete. */
    void tick() {
        String today = today();
        rows("records").filter(r -> num(r, "status", 0) == 1 && str(r, "endTime").compareTo(today) < 0).forEach(r -> {
            r.addProperty("status", 2);
            rooms(str(r, "houseId")).stream().filter(room -> num(r, "rentalType", 1) == 1 || str(room, "id").equals(str(r, "roomId")))
                    .forEach(room -> room.addProperty("status", 2));
            LockRoutes.revokeRecord(this, r);
        });
        LockRoutes.advance(this);
    }

    // ---- messages ----

    /** A notice to a user; type 0 my messages, 1 signing, 6 device alarms, 7 service. */
    void notify(String uid, int type, String title, String content) {
        if (uid == null || uid.isEmpty()) return;
        add("messages", obj("userId", uid, "type", type, "title", title, "content", content, "receiveTime", now(), "status", 0));
    }

    // ---- seed ----

    private void seedData() {
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            u.addProperty("password", hash(str(u, "password")));
            add("users", u);
        }
        for (JsonElement e : seed.getAsJsonArray("houses")) {
            JsonObject h = e.getAsJsonObject().deepCopy();
            JsonArray rooms = h.remove("rooms").getAsJsonArray();
            JsonArray colours = h.remove("colours").getAsJsonArray();
            List<String> images = new ArrayList<>();
            for (JsonElement c : colours) images.add(colourImage(c.getAsString()));
            h.addProperty("image", String.join(",", images));
            add("houses", h);
            for (JsonElement r : rooms) {
                JsonObject room = r.getAsJsonObject().deepCopy();
                room.addProperty("houseId", str(h, "id"));
                add("rooms", room);
            }
            if (hasLock(h)) LockRoutes.installDevices(this, h);
        }
        for (JsonElement e : seed.getAsJsonArray("rents")) {
            JsonObject rent = e.getAsJsonObject().deepCopy();
            JsonObject h = get("houses", str(rent, "houseId"));
            rent.addProperty("ownerId", str(h, "ownerId"));
            rent.addProperty("image", str(h, "image"));
            rent.addProperty("delState", 0);
            if (str(rent, "roomId").startsWith("#")) {
                int index = Integer.parseInt(str(rent, "roomId").substring(1));
                rent.addProperty("roomId", str(rooms(str(h, "id")).get(index), "id"));
            }
            add("rents", rent);
        }
        for (JsonElement e : seed.getAsJsonArray("services")) add("services", e.getAsJsonObject().deepCopy());
        JsonObject banners = new JsonObject();
        for (Map.Entry<String, JsonElement> b : seed.getAsJsonObject("banners").entrySet()) {
            JsonArray paths = new JsonArray();
            for (JsonElement c : b.getValue().getAsJsonArray()) paths.add(colourImage(c.getAsString()));
            banners.add(b.getKey(), paths);
        }
        seed.add("bannerPaths", banners);
        helpVideo(str(seed, "lockHelpVideoId"));
    }
}
