// Stand-in for Petrometer's Azure Mobile Services backend (its tables, table scripts and custom APIs), which the
// client stand-in (r, ab, y) calls in-process: one table store shared by every client instance, rows as JSON, owned
// rows visible to their user only, and the custom APIs computed from those tables. Pictures and post contents go to
// a blob store of files on this machine, served over HTTP on 127.0.0.1. A test or the start fills catalogue, ad and
// shop tables with insert(table, row).
package com.microsoft.windowsazure.mobileservices;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;

public final class Server {
    /**
     * Unlike the hosted service's SQL database, every table lives only in this static map under
     * its lower-cased name, so all clients in the process share it and it is lost when the process
     * ends.
     */
    private static final Map<String, List<JsonObject>> TABLES = new HashMap<>();
    /** tables whose rows belong to the user who inserted them */
    private static final Set<String> OWNED = new HashSet<>(Arrays.asList("petrol_car", "refuel_item", "repair_item",
            "toll_item", "date_range", "picture_attachments", "ticket", "car_model_request", "maintain_item_detail",
            "fuel_card", "tbk_pay_log", "user_account"));
    /** tables a user may only write to when logged on (the row gets USER_ACCOUNT_ID) */
    private static final Set<String> POSTS = new HashSet<>(Arrays.asList("question", "answer", "question_comment",
            "answer_comment", "question_vote", "answer_vote"));
    private static final String OWNER = "__owner";
    /** the service's own creation time of a row, which it hands out like the real service */
    private static final String CREATED = "__createdAt";
    private static final int PAGE = 20;
    private static final int SYNC_PAGE = 500;
    private static String blobBase;

    static final Object DATE_ADAPTER = new DateAdapter();
    private static final Gson GSON = new GsonBuilder().registerTypeAdapter(Date.class, DATE_ADAPTER).create();

    // ---------------------------------------------------------------- seeding (tests, start)

    /** Puts a row into a table as the service's own data (catalogue, ads, shop, tickets, versions...). */
    public static synchronized void insert(String table, JsonObject row) {
        JsonObject copy = row.deepCopy();
        if (str(copy, "id") == null) copy.addProperty("id", UUID.randomUUID().toString());
        if (get(copy, "MODIFIED_DATE") == null) set(copy, table.equalsIgnoreCase("Ticket") ? "modified_date" : "MODIFIED_DATE", now());
        if (str(copy, CREATED) == null) copy.addProperty(CREATED, now());
        rows(table).add(copy);
    }

    /** The rows of a table as stored (with the server's own __ fields). */
    public static synchronized List<JsonObject> table(String table) { return rows(table); }

    // ---------------------------------------------------------------- tables

    static synchronized JsonObject upsert(String table, JsonObject item, MobileServiceUser u) throws MobileServiceException {
        String name = table.toLowerCase(Locale.ROOT);
        String user = userOf(u);
        if (user == null && (OWNED.contains(name) || POSTS.contains(name))) throw new MobileServiceException("401 Unauthorized");
        JsonObject sent = pub(item);
        if (name.equals("user_account")) sent.addProperty("id", user);
        String id = str(sent, "id");
        JsonObject old = id == null || id.isEmpty() ? null : find(table, "id", id);
        if (old == null && name.endsWith("_vote")) {
            // a user has one vote on a post: the latest replaces the earlier one
            List<JsonObject> mine = where(table, v -> user.equals(str(v, "USER_ACCOUNT_ID")) && text(sent, "POST_GUID").equals(str(v, "POST_GUID")));
            old = mine.isEmpty() ? null : mine.get(0);
        }
        if (old != null && old.has(OWNER) && !str(old, OWNER).equals(user)) throw new MobileServiceException("403 Forbidden");
        JsonObject row = old != null ? old.deepCopy() : new JsonObject();
        for (Map.Entry<String, JsonElement> e : sent.entrySet()) set(row, e.getKey(), e.getValue());
        if (id == null || id.isEmpty()) row.addProperty("id", UUID.randomUUID().toString());
        set(row, "MODIFIED_DATE", now());
        if (user != null && old == null) row.addProperty(OWNER, user);
        // Of the hosted service's system columns only __createdAt is set; no __updatedAt or
        // __version is kept.
        if (old == null) row.addProperty(CREATED, now());
        if (POSTS.contains(name)) {
            set(row, "USER_ACCOUNT_ID", user);
            if (str(row, "POST_DATE") == null && (name.equals("question") || name.equals("answer"))) set(row, "POST_DATE", now());
        }
        JsonObject back;
        switch (name) {
            case "picture_attachments":
                if (str(row, "path_guid") != null) set(row, "path_guid", blob("pictures", str(row, "path_guid")));
                back = pub(row);
                break;
            case "question":
                set(row, "QUESTION_CONTENT_URI", key(str(row, "QUESTION_CONTENT_URI")));
                set(row, "CAR_GUID", key(str(row, "CAR_GUID")));
                back = pub(row);
                set(back, "QUESTION_CONTENT_URI", blob("postcontent", str(row, "QUESTION_CONTENT_URI")));
                if (str(row, "CAR_GUID") != null) set(back, "CAR_GUID", blob("carpicture", str(row, "CAR_GUID")));
                break;
            case "answer":
                set(row, "ANSWER_CONTENT_URI", key(str(row, "ANSWER_CONTENT_URI")));
                back = pub(row);
                set(back, "ANSWER_CONTENT_URI", blob("postcontent", str(row, "ANSWER_CONTENT_URI")));
                break;
            case "user_account":
                back = pub(row);
                set(back, "IMAGE_URI", blob("userpicture", user));
                break;
            default:
                back = pub(row);
        }
        List<JsonObject> rows = rows(table);
        if (old != null) rows.set(rows.indexOf(old), row); else rows.add(row);
        return back;
    }

    /**
     * Like every synchronized method here, this locks Server.class, so calls from all clients run
     * one at a time rather than concurrently as on the hosted service.
     */
    static synchronized List<JsonObject> query(String table, MobileServiceQuery<?> q, MobileServiceUser u, int[] total) throws MobileServiceException {
        String name = table.toLowerCase(Locale.ROOT);
        String user = userOf(u);
        boolean owned = OWNED.contains(name);
        if (owned && user == null) throw new MobileServiceException("401 Unauthorized");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : rows(table)) {
            if ((!owned || user.equals(str(row, OWNER))) && q.test(row)) out.add(row);
        }
        for (int i = q.orders.size() - 1; i >= 0; i--) {
            String field = (String) q.orders.get(i)[0];
            sort(out, field, q.orders.get(i)[1] == QueryOrder.Descending);
        }
        total[0] = out.size();
        List<JsonObject> page = new ArrayList<>();
        // With top unset, every matching row after skip comes back, e.g. skip 20 of 130 gives 110
        // rows; the hosted service returns at most 50 when no top is given.
        for (int i = q.skip; i < out.size() && (q.top < 0 || page.size() < q.top); i++) page.add(pub(out.get(i)));
        return page;
    }

    /** one condition of a query; the backend's read scripts also know a few pseudo fields */
    static boolean match(JsonObject row, String field, String op, Object value) {
        switch (field.toLowerCase(Locale.ROOT)) {
            case "missingpictures":
                return Arrays.asList(String.valueOf(value).split(";")).contains(str(row, "id"));
            case "azurecarids": {
                Set<String> groups = new HashSet<>();
                for (String carId : String.valueOf(value).split(";")) {
                    JsonObject car = find("Petrol_Car", "id", carId);
                    JsonObject model = car == null ? null : find("Car_Model", "MODEL_ID", str(car, "MODEL_ID"));
                    if (model != null) groups.add(str(model, "MODEL_GROUP_ID"));
                }
                return groups.contains(str(row, "MODEL_GROUP_ID"));
            }
            case "ticketsince":
            case "picturesince":
                field = "MODIFIED_DATE";
                op = "gt";
                break;
            default:
        }
        Integer c = compare(get(row, field), GSON.toJsonTree(value));
        if (c == null) return false;
        return op.equals("eq") ? c == 0 : op.equals("gt") ? c > 0 : c >= 0;
    }

    // ---------------------------------------------------------------- custom APIs

    static synchronized JsonElement api(String api, JsonObject p, MobileServiceUser u) throws MobileServiceException {
        String user = userOf(u);
        switch (api) {
            case "handleuserauthentication":
                return authenticate(p);
            case "get_my_refuel_since":
                return since("Refuel_Item", p, need(user));
            case "get_my_repair_since":
                return since("Repair_Item", p, need(user));
            case "get_my_toll_since":
                return since("Toll_Item", p, need(user));
            case "get_my_maintain_detail_since":
                return since("MAINTAIN_ITEM_DETAIL", p, need(user));
            case "get_my_fuelcard_since":
                return since("FUEL_CARD", p, need(user));
            case "get_maintain_type_since":
                return since("MAINTAIN_ITEM_TYPE", p, null).get("items");
            case "calculate_by_car":
                return calculate(text(p, "carid"), need(user));
            case "refreshticket":
                return refreshTickets(text(p, "carid"), need(user));
            case "export_records":
                return exportRecords(need(user));
            case "get_all_questions":
            case "get_watched_questions": {
                // a question lists its tags by name
                Set<String> watchedGuids = tagsWatchedBy(user), watched = new HashSet<>();
                for (JsonObject g : where("Tag", g -> watchedGuids.contains(str(g, "TAG_GUID")))) watched.add(str(g, "TAG_NAME"));
                String text = text(p, "SEARCH_TEXT");
                List<JsonObject> list = where("Question", q -> !bool(q, "DELETED") && contains(q, text,
                        "QUESTION_TITLE", "QUESTION_CONTENT_QUOTE") && (api.equals("get_all_questions")
                        || !disjoint(watched, str(q, "QUESTION_TAGS"))));
                return page(questions(list, user, integer(p, "SORT_METHOD")), integer(p, "PAGE_NUMBER"), PAGE);
            }
            case "get_my_questions": {
                need(user);
                Set<String> favorites = guids("QUESTION_FAVORITE", "QUESTION_GUID", user);
                boolean fav = p.has("IS_FAVORITE") && p.get("IS_FAVORITE").getAsBoolean();
                List<JsonObject> list = where("Question", q -> !bool(q, "DELETED")
                        && (fav ? favorites.contains(str(q, "QUESTION_GUID")) : user.equals(str(q, "USER_ACCOUNT_ID"))));
                return page(questions(list, user, 3), integer(p, "PAGE_NUMBER"), PAGE);
            }
            case "get_question_by_guid":
                return questions(where("Question", q -> text(p, "QUESTION_GUID").equals(str(q, "QUESTION_GUID"))), user, 3);
            case "get_answer_for_question": {
                String since = GSON.toJsonTree(new Date(p.get("LAST_MODIFIE_DATE").getAsLong())).getAsString();
                JsonObject question = find("Question", "QUESTION_GUID", text(p, "QUESTION_GUID"));
                List<JsonObject> list = where("Answer", a -> text(p, "QUESTION_GUID").equals(str(a, "QUESTION_GUID"))
                        && str(a, "MODIFIED_DATE").compareTo(since) > 0);
                sort(list, "POST_DATE", false);
                JsonArray out = new JsonArray();
                for (JsonObject a : list) {
                    JsonObject o = post(a, "ANSWER_GUID", "ANSWER_VOTE", "ANSWER_COMMENT", user);
                    if (question != null) {
                        o.addProperty("QUESTION_TITLE", str(question, "QUESTION_TITLE"));
                        o.addProperty("ACCEPTED", str(a, "ANSWER_GUID").equals(str(question, "ACCEPTED_ANSWER_GUID")));
                    }
                    out.add(o);
                }
                return out;
            }
            case "get_comment_for_post": {
                String table = integer(p, "POST_TYPE") == 1 ? "ANSWER_COMMENT" : "QUESTION_COMMENT";
                List<JsonObject> list = where(table, c -> text(p, "POST_GUID").equals(str(c, "POST_GUID")) && !bool(c, "DELETED"));
                sort(list, "COMMENT_DATE", false);
                JsonArray out = new JsonArray();
                for (JsonObject c : list) out.add(withAuthor(pub(c)));
                return out;
            }
            case "favorite_question":
                toggle("QUESTION_FAVORITE", "QUESTION_GUID", text(p, "QUESTION_GUID"), need(user));
                return new JsonObject();
            case "watch_tag":
                toggle("TAG_WATCH", "TAG_GUID", text(p, "TAG_GUID"), need(user));
                return new JsonObject();
            case "complain_post": {
                JsonObject c = p.deepCopy();
                c.addProperty("USER_ACCOUNT_ID", need(user));
                insert("POST_COMPLAINT", c);
                return new JsonObject();
            }
            case "get_tags": {
                int category = integer(p, "TAG_CATAGORY");
                String text = text(p, "SEARCH_TEXT");
                return page(tags(where("Tag", g -> (category < 0 || integer(g, "TAG_CATAGORY") == category)
                        && contains(g, text, "TAG_NAME")), user), integer(p, "PAGE_NUMBER"), PAGE);
            }
            case "get_my_tag": {
                Set<String> watched = tagsWatchedBy(need(user));
                return tags(where("Tag", g -> watched.contains(str(g, "TAG_GUID"))), user);
            }
            case "get_tag_by_car_series_id":
                return tags(where("Tag", g -> integer(p, "SERIES_ID") == integer(g, "SERIES_ID")), user);
            case "get_tag_by_names": {
                Set<String> names = new HashSet<>(Arrays.asList(text(p, "TAG_NAMES").toLowerCase(Locale.ROOT).split(",")));
                return tags(where("Tag", g -> names.contains(String.valueOf(str(g, "TAG_NAME")).toLowerCase(Locale.ROOT))), user);
            }
            case "search_car_model":
                return searchModels(text(p, "SEARCH_TEXT"));
            case "get_maintain_avg_for_car_model":
                return maintainAverage(integer(p, "MODEL_ID"));
            case "get_advertise_for_type": {
                List<JsonObject> ads = where("Advertise", a -> integer(a, "ITEM_TYPE") == integer(p, "ITEM_TYPE") && !bool(a, "DELETED"));
                sort(ads, "ORDER_INDEX", false);
                return array(ads);
            }
            case "get_tbk_items": {
                JsonObject o = new JsonObject();
                List<JsonObject> setting = rows("TBK_SETTING");
                o.addProperty("pid", setting.isEmpty() ? "" : String.valueOf(str(setting.get(0), "pid")));
                o.add("groups", array(rows("TBK_FAVORITES")));
                o.add("items", array(rows("TBK_ITEM")));
                return o;
            }
            case "get_base_url": {
                JsonObject o = new JsonObject();
                o.addProperty("BASE_URL", blob("", null));
                return o;
            }
            case "brand_image_sas": {
                StringBuilder urls = new StringBuilder();
                for (String logo : text(p, "Files").split(";")) urls.append(urls.length() > 0 ? ";" : "").append(blob("brandlogo", logo));
                JsonObject o = new JsonObject();
                o.addProperty("urls", urls.toString());
                return o;
            }
            case "get_top_user": {
                List<JsonObject> users = new ArrayList<>();
                for (JsonObject account : rows("User_Account")) users.add(publicUser(account));
                sort(users, "QA_SCORE", true);
                JsonArray out = new JsonArray();
                for (int k = 0; k < users.size() && k < 10; k++) out.add(users.get(k));
                return out;
            }
            case "get_public_user_info": {
                JsonObject account = find("User_Account", "id", text(p, "USER_ACCOUNT_ID"));
                if (account == null) throw new MobileServiceException("404 no such user");
                return publicUser(account);
            }
            case "getupdatehistory":
            case "getlatestversioninfo": {
                List<JsonObject> versions = where("App_Version", v -> text(p, "platform").equalsIgnoreCase(str(v, "platform")));
                sort(versions, "version", true);
                if (api.equals("getupdatehistory")) return array(versions);
                if (versions.isEmpty()) throw new MobileServiceException("404 no version");
                return pub(versions.get(0));
            }
            default:
                throw new MobileServiceException("404 no custom API " + api);
        }
    }

    // log-on 0, create user 1, change password 2, send auth code 3, change password with auth code 4
    private static JsonObject authenticate(JsonObject p) throws MobileServiceException {
        int operation = integer(p, "operation");
        String account = p.has("email") ? text(p, "email") : text(p, "mobile");
        JsonObject row = operation == 2 ? find("User_Account", "id", text(p, "userid")) : findAccount(account);
        switch (operation) {
            case 0:
            case 2:
                if (row == null || !hash(row, text(p, "password")).equals(str(row, "__pw")))
                    throw new MobileServiceException("401 wrong user name or password", new Exception("incorrect password"));
                if (operation == 2) row.addProperty("__pw", hash(row, text(p, "newpassword")));
                break;
            case 1:
                if (account.isEmpty() || text(p, "password").isEmpty() || row != null) throw new MobileServiceException("409 user exists");
                row = new JsonObject();
                String id = UUID.randomUUID().toString().replace("-", "");
                row.addProperty("id", id);
                row.addProperty(OWNER, id);
                row.addProperty(account.contains("@") ? "EMAIL" : "TEL", account);
                row.addProperty("DISPLAY_NAME", account.replaceAll("@.*", ""));
                row.addProperty("QA_SCORE", 0);
                row.addProperty("USER_LEVEL", 0);
                row.addProperty("MODIFIED_DATE", now());
                row.addProperty("__salt", UUID.randomUUID().toString());
                row.addProperty("__pw", hash(row, text(p, "password")));
                rows("User_Account").add(row);
                break;
            case 3:
                if (row == null) throw new MobileServiceException("404 no such user");
                row.addProperty("__authcode", String.format(Locale.ROOT, "%06d", Math.abs(UUID.randomUUID().hashCode()) % 1000000));
                return new JsonObject();
            case 4:
                if (row == null || !text(p, "authcode").equals(str(row, "__authcode"))) throw new MobileServiceException("401 wrong auth code");
                row.remove("__authcode");
                row.addProperty("__pw", hash(row, text(p, "newpassword")));
                break;
            default:
                throw new MobileServiceException("400 unknown operation");
        }
        JsonObject o = new JsonObject();
        o.addProperty("userid", "Custom:" + str(row, "id"));
        o.addProperty("token", token(row));
        return o;
    }

    private static JsonObject since(String table, JsonObject p, String user) {
        String since = text(p, "SINCE_TIME");
        List<JsonObject> list = where(table, r -> (user == null || user.equals(str(r, OWNER)))
                && (since.isEmpty() || String.valueOf(str(r, "MODIFIED_DATE")).compareTo(since) > 0));
        sort(list, "MODIFIED_DATE", false);
        JsonObject o = new JsonObject();
        o.add("items", array(list.subList(0, Math.min(list.size(), SYNC_PAGE))));
        o.addProperty("page_size", SYNC_PAGE);
        return o;
    }

    // statistics of one car from its refuels, repairs and tolls, kept in Car_Summarize with its rank among all cars
    private static JsonObject calculate(String carId, String user) throws MobileServiceException {
        JsonObject car = find("Petrol_Car", "id", carId);
        if (car == null || !user.equals(str(car, OWNER))) throw new MobileServiceException("404 no such car");
        Predicate<JsonObject> ofCar = r -> carId.equals(str(r, "AZURE_CAR_ID")) && !bool(r, "DELETED");
        List<JsonObject> refuels = where("Refuel_Item", ofCar);
        sort(refuels, "MILEAGE", false);
        double min = Double.MAX_VALUE, max = 0, volume = 0, cost = 0;
        for (JsonObject r : refuels) {
            min = Math.min(min, num(r, "MILEAGE"));
            max = Math.max(max, num(r, "MILEAGE"));
            if (r != refuels.get(0)) volume += num(r, "REFUEL_VOL");
            cost += num(r, "REFUEL_AMOUNT");
        }
        for (JsonObject r : where("Repair_Item", ofCar)) {
            max = Math.max(max, num(r, "MILEAGE"));
            cost += num(r, "REPAIR_AMOUNT");
        }
        for (JsonObject r : where("Toll_Item", ofCar)) cost += num(r, "TOLL_AMOUNT");
        double distance = min == Double.MAX_VALUE ? 0 : max - min;
        JsonObject sum = find("Car_Summarize", "AZURE_CAR_ID", carId);
        if (sum == null) {
            sum = new JsonObject();
            sum.addProperty("id", UUID.randomUUID().toString());
            sum.addProperty("AZURE_CAR_ID", carId);
            rows("Car_Summarize").add(sum);
        }
        sum.addProperty("MAX_MILEAGE", max);
        sum.addProperty("FUEL_CONSUMPTION", distance > 0 ? volume * 100 / distance : 0);
        sum.addProperty("MPG", volume > 0 ? distance / volume : 0);
        sum.addProperty("DISTANCE_PRICE", distance > 0 ? cost / distance : 0);
        sum.addProperty("MODIFIED_DATE", now());
        for (JsonObject s : rows("Car_Summarize")) {
            int mileage = 1, consumption = 1, price = 1;
            for (JsonObject o : rows("Car_Summarize")) {
                if (num(o, "MAX_MILEAGE") > num(s, "MAX_MILEAGE")) mileage++;
                if (num(o, "FUEL_CONSUMPTION") > 0 && num(o, "FUEL_CONSUMPTION") < num(s, "FUEL_CONSUMPTION")) consumption++;
                if (num(o, "DISTANCE_PRICE") > 0 && num(o, "DISTANCE_PRICE") < num(s, "DISTANCE_PRICE")) price++;
            }
            s.addProperty("MILEAGE_ORDER", mileage);
            s.addProperty("FUEL_CONSUMPTION_ORDER", consumption);
            s.addProperty("DISTANCE_PRICE_ORDER", price);
        }
        return pub(sum);
    }

    // the user's refuels, repairs and tolls as CSV lines: type, date, mileage, amount
    private static JsonObject exportRecords(String user) {
        StringBuilder csv = new StringBuilder("type,date,mileage,amount\n");
        String[][] kinds = {{"Refuel_Item", "REFUEL_DATE", "REFUEL_AMOUNT"}, {"Repair_Item", "REPAIR_DATE", "REPAIR_AMOUNT"},
                {"Toll_Item", "TOLL_DATE", "TOLL_AMOUNT"}};
        for (String[] k : kinds) {
            List<JsonObject> list = where(k[0], r -> user.equals(str(r, OWNER)) && !bool(r, "DELETED"));
            sort(list, k[1], false);
            for (JsonObject r : list) {
                csv.append(k[0]).append(',').append(str(r, k[1])).append(',').append(num(r, "MILEAGE")).append(',')
                        .append(num(r, k[2])).append('\n');
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("exportData", csv.toString());
        return o;
    }

    // the tickets of a car are those of the Ticket table with its CAR_GUID; they are handed to the car's owner
    private static JsonObject refreshTickets(String carId, String user) throws MobileServiceException {
        JsonObject car = find("Petrol_Car", "id", carId);
        if (car == null || !user.equals(str(car, OWNER))) throw new MobileServiceException("404 no such car");
        int code = str(car, "hphm") == null || str(car, "hphm").isEmpty() ? 203604
                : (str(car, "engineno") == null && str(car, "classno") == null ? 203606 : 0);
        int count = 0;
        if (code == 0) {
            for (JsonObject ticket : where("Ticket", k -> String.valueOf(str(car, "CAR_GUID")).equals(str(k, "carguid")))) {
                if (!user.equals(str(ticket, OWNER))) {
                    ticket.addProperty(OWNER, user);
                    set(ticket, "MODIFIED_DATE", now());
                }
                count++;
            }
        }
        car.addProperty("last_ticket_sync_error", code);
        car.addProperty("ticketlastsynctime", now());
        set(car, "MODIFIED_DATE", now());
        JsonObject o = new JsonObject();
        o.addProperty("errorcode", code);
        o.addProperty("count", count);
        return o;
    }

    private static JsonArray searchModels(String text) throws MobileServiceException {
        JsonArray out = new JsonArray();
        for (JsonObject b : where("Car_Brand", r -> !bool(r, "DELETED") && contains(r, text, "BRAND_NAME")))
            out.add(info(0, b, "BRAND_NAME"));
        for (JsonObject s : where("Car_Series", r -> !bool(r, "DELETED") && contains(r, text, "SERIES_NAME")))
            out.add(info(1, s, "SERIES_NAME"));
        for (JsonObject m : where("Car_Model", r -> !bool(r, "DELETED") && contains(r, text, "MODEL_NAME")))
            out.add(info(2, m, "MODEL_NAME"));
        if (out.size() > 100) throw new MobileServiceException("400 search text too short", new Exception("too_many_records"));
        return out;
    }

    // average labour and material cost per maintenance item type over the maintenance records of the model's cars
    private static JsonArray maintainAverage(int modelId) {
        Set<String> cars = new HashSet<>(), repairs = new HashSet<>();
        for (JsonObject car : where("Petrol_Car", r -> modelId > 0 && integer(r, "MODEL_ID") == modelId && !bool(r, "DELETED")))
            cars.add(str(car, "id"));
        for (JsonObject repair : where("Repair_Item", r -> cars.contains(str(r, "AZURE_CAR_ID")) && !bool(r, "DELETED")))
            repairs.add(str(repair, "REPAIR_GUID"));
        Map<Integer, double[]> sums = new TreeMap<>();
        for (JsonObject d : where("MAINTAIN_ITEM_DETAIL", r -> repairs.contains(str(r, "REPAIR_ITEM_GUID")) && !bool(r, "DELETED"))) {
            double[] sum = sums.computeIfAbsent(integer(d, "MAINTAIN_ITEM_TYPE"), k -> new double[3]);
            sum[0] += num(d, "LABOR_COST");
            sum[1] += num(d, "MATERIAL_COST");
            sum[2]++;
        }
        JsonObject model = find("Car_Model", "MODEL_ID", String.valueOf(modelId));
        JsonArray out = new JsonArray();
        for (Map.Entry<Integer, double[]> e : sums.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("MODEL_GROUP_ID", model == null ? 0 : integer(model, "MODEL_GROUP_ID"));
            o.addProperty("MAINTAIN_ITEM_TYPE", e.getKey());
            o.addProperty("LABOR_COST", e.getValue()[0] / e.getValue()[2]);
            o.addProperty("MATERIAL_COST", e.getValue()[1] / e.getValue()[2]);
            out.add(o);
        }
        return out;
    }

    private static JsonObject info(int type, JsonObject row, String nameField) {
        JsonObject o = new JsonObject();
        o.addProperty("INFO_TYPE", type);
        o.addProperty("DISPLAY_NAME", str(row, nameField));
        for (String f : new String[]{"BRAND_ID", "SERIES_ID", "MODEL_ID", "MODEL_GROUP_ID", "FUEL_TANK_SIZE", "INITIAL_CAPITAL"}) {
            if (get(row, f) != null) o.add(f, get(row, f));
        }
        return o;
    }

    // questions with their counts, author and the caller's vote/favorite; sort 0 activity, 1 votes, 2 only the unanswered
    // (newest first), else newest
    private static JsonArray questions(List<JsonObject> list, String user, int sortMethod) {
        Set<String> favorites = guids("QUESTION_FAVORITE", "QUESTION_GUID", user);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject q : list) {
            String guid = str(q, "QUESTION_GUID");
            JsonObject o = post(q, "QUESTION_GUID", "QUESTION_VOTE", "QUESTION_COMMENT", user);
            String activity = str(q, "MODIFIED_DATE");
            int answers = 0;
            for (JsonObject a : where("Answer", a -> guid.equals(str(a, "QUESTION_GUID")) && !bool(a, "DELETED"))) {
                answers++;
                if (str(a, "MODIFIED_DATE").compareTo(activity) > 0) activity = str(a, "MODIFIED_DATE");
            }
            o.addProperty("ANSWER_COUNT", answers);
            o.addProperty("ACTIVITY_DATE", activity);
            o.addProperty("MY_FAVORITE", favorites.contains(guid));
            if (sortMethod != 2 || answers == 0) out.add(o);
        }
        sort(out, sortMethod == 0 ? "ACTIVITY_DATE" : sortMethod == 1 ? "VOTE_COUNT" : "POST_DATE", true);
        return array(out);
    }

    private static JsonObject post(JsonObject row, String guidField, String voteTable, String commentTable, String user) {
        String guid = str(row, guidField);
        JsonObject o = withAuthor(pub(row));
        int votes = 0, mine = 0;
        for (JsonObject v : where(voteTable, v -> guid.equals(str(v, "POST_GUID")))) {
            votes += integer(v, "VOTE_TYPE");
            if (user != null && user.equals(str(v, "USER_ACCOUNT_ID"))) mine = integer(v, "VOTE_TYPE");
        }
        o.addProperty("VOTE_COUNT", votes);
        o.addProperty("MY_VOTE", mine);
        o.addProperty("COMMENT_COUNT", where(commentTable, c -> guid.equals(str(c, "POST_GUID")) && !bool(c, "DELETED")).size());
        return o;
    }

    private static JsonObject withAuthor(JsonObject o) {
        JsonObject author = find("User_Account", "id", str(o, "USER_ACCOUNT_ID"));
        if (author != null) {
            o.addProperty("DISPLAY_NAME", str(author, "DISPLAY_NAME"));
            o.addProperty("USER_LEVEL", integer(author, "USER_LEVEL"));
        }
        return o;
    }

    private static JsonArray tags(List<JsonObject> list, String user) {
        Set<String> mine = tagsWatchedBy(user);
        JsonArray out = new JsonArray();
        for (JsonObject g : list) {
            JsonObject o = pub(g);
            o.addProperty("WATCHED_COUNT", where("TAG_WATCH", w -> str(g, "TAG_GUID").equals(str(w, "TAG_GUID"))).size());
            o.addProperty("MY_TAG", mine.contains(str(g, "TAG_GUID")) ? 1 : 0);
            out.add(o);
        }
        return out;
    }

    private static Set<String> tagsWatchedBy(String user) { return guids("TAG_WATCH", "TAG_GUID", user); }

    private static Set<String> guids(String table, String field, String user) {
        Set<String> set = new HashSet<>();
        for (JsonObject r : where(table, r -> user != null && user.equals(str(r, "USER_ACCOUNT_ID")))) set.add(str(r, field));
        return set;
    }

    private static void toggle(String table, String field, String guid, String user) {
        List<JsonObject> existing = where(table, r -> user.equals(str(r, "USER_ACCOUNT_ID")) && guid.equals(str(r, field)));
        if (existing.isEmpty()) {
            JsonObject r = new JsonObject();
            r.addProperty("USER_ACCOUNT_ID", user);
            r.addProperty(field, guid);
            insert(table, r);
        } else {
            rows(table).removeAll(existing);
        }
    }

    private static JsonObject publicUser(JsonObject account) {
        JsonObject o = new JsonObject();
        for (String f : new String[]{"id", "DISPLAY_NAME", "INTRODUCTION", "SEX", "AGE", "SHOW_CARS", "USER_LEVEL"}) {
            if (get(account, f) != null) o.add(f, get(account, f));
        }
        o.addProperty("QA_SCORE", score(str(account, "id")));
        return o;
    }

    // a user's Q&A score: 5 for each answer given, 2 for each net vote on their questions and answers (up +1, down -1),
    // and 15 for each of their answers accepted
    private static int score(String user) {
        Set<String> questions = new HashSet<>(), answers = new HashSet<>();
        for (JsonObject q : where("Question", q -> user.equals(str(q, "USER_ACCOUNT_ID")) && !bool(q, "DELETED"))) questions.add(str(q, "QUESTION_GUID"));
        for (JsonObject a : where("Answer", a -> user.equals(str(a, "USER_ACCOUNT_ID")) && !bool(a, "DELETED"))) answers.add(str(a, "ANSWER_GUID"));
        int score = 5 * answers.size() + 15 * where("Question", q -> answers.contains(str(q, "ACCEPTED_ANSWER_GUID"))).size();
        for (JsonObject v : where("Question_Vote", v -> questions.contains(str(v, "POST_GUID")))) score += 2 * integer(v, "VOTE_TYPE");
        for (JsonObject v : where("Answer_Vote", v -> answers.contains(str(v, "POST_GUID")))) score += 2 * integer(v, "VOTE_TYPE");
        return score;
    }

    private static boolean disjoint(Set<String> watched, String tags) {
        if (tags == null) return true;
        for (String tag : tags.split(",")) if (watched.contains(tag.trim())) return false;
        return true;
    }

    // ---------------------------------------------------------------- users

    private static JsonObject findAccount(String account) {
        for (JsonObject r : rows("User_Account")) {
            if (account.equalsIgnoreCase(String.valueOf(str(r, "EMAIL"))) || account.equals(str(r, "TEL"))) return r;
        }
        return null;
    }

    /** the account id of a client's user, when its token is the one the service gave for it */
    private static String userOf(MobileServiceUser u) {
        if (u == null || u.getUserId() == null) return null;
        JsonObject account = find("User_Account", "id", key(u.getUserId()));
        return account != null && token(account).equals(u.token()) ? str(account, "id") : null;
    }

    private static String need(String user) throws MobileServiceException {
        if (user == null) throw new MobileServiceException("401 Unauthorized");
        return user;
    }

    /**
     * Not the signed JWT the hosted service issues: the SHA-256 hex of the id, a bar and the
     * stored password hash, so changing the password makes every earlier token stop matching in
     * userOf.
     */
    private static String token(JsonObject account) { return sha(str(account, "id") + "|" + str(account, "__pw")); }

    private static String hash(JsonObject account, String password) { return sha(str(account, "__salt") + password); }

    private static String sha(String text) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) s.append(String.format("%02x", b));
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- blobs

    /** URL of a blob (a file under the temp directory, served over HTTP on 127.0.0.1) */
    private static String blob(String container, String name) {
        if (blobBase == null) {
            File dir = new File(System.getProperty("java.io.tmpdir"), "petrometer-blobs");
            try {
                HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                http.createContext("/", ex -> {
                    File f = new File(dir, ex.getRequestURI().getPath());
                    if (ex.getRequestMethod().equals("PUT")) {
                        f.getParentFile().mkdirs();
                        Files.copy(ex.getRequestBody(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        ex.sendResponseHeaders(201, -1);
                    } else if (f.isFile()) {
                        ex.sendResponseHeaders(200, f.length());
                        Files.copy(f.toPath(), ex.getResponseBody());
                    } else {
                        ex.sendResponseHeaders(404, -1);
                    }
                    ex.close();
                });
                http.start();
                // Port 0 lets the system pick a free port on first use, so blob URLs change from
                // run to run, unlike a fixed storage host.
                blobBase = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
            } catch (IOException e) {
                blobBase = "http://127.0.0.1/";
            }
        }
        return name == null ? blobBase : blobBase + container + "/" + name;
    }

    /** the name in a blob URL or user id: after the last '/' or ':', without the query */
    private static String key(String s) {
        if (s == null) return null;
        int q = s.indexOf('?');
        if (q >= 0) s = s.substring(0, q);
        s = s.substring(s.lastIndexOf('/') + 1);
        return s.substring(s.lastIndexOf(':') + 1);
    }

    // ---------------------------------------------------------------- rows

    private static List<JsonObject> rows(String table) {
        return TABLES.computeIfAbsent(table.toLowerCase(Locale.ROOT), k -> new ArrayList<>());
    }

    private static List<JsonObject> where(String table, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : rows(table)) if (p.test(r)) out.add(r);
        return out;
    }

    private static JsonObject find(String table, String field, String value) {
        if (value == null) return null;
        for (JsonObject r : rows(table)) if (value.equals(str(r, field))) return r;
        return null;
    }

    /** a row as the client sees it: without the server's own __ fields */
    private static JsonObject pub(JsonObject row) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : row.entrySet()) {
            if (!e.getKey().startsWith("__") || e.getKey().equals(CREATED)) o.add(e.getKey(), e.getValue());
        }
        return o;
    }

    private static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject r : rows) a.add(pub(r));
        return a;
    }

    private static JsonArray page(JsonArray all, int page, int size) {
        JsonArray a = new JsonArray();
        for (int k = page * size; k < all.size() && k < (page + 1) * size; k++) a.add(all.get(k));
        return a;
    }

    private static void sort(List<JsonObject> list, String field, boolean descending) {
        Comparator<JsonObject> c = (x, y) -> {
            Integer r = compare(get(x, field), get(y, field));
            return r != null ? r : (get(x, field) == null ? -1 : 1);
        };
        list.sort(descending ? c.reversed() : c);
    }

    /** field names are case-insensitive, as the service's SQL columns */
    private static JsonElement get(JsonObject row, String field) {
        JsonElement e = row.get(field);
        if (e == null) {
            for (Map.Entry<String, JsonElement> x : row.entrySet()) if (x.getKey().equalsIgnoreCase(field)) e = x.getValue();
        }
        return e == null || e.isJsonNull() ? null : e;
    }

    private static void set(JsonObject row, String field, Object value) {
        String name = field;
        for (String k : row.keySet()) if (k.equalsIgnoreCase(field)) name = k;
        row.add(name, value == null ? JsonNull.INSTANCE : value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
    }

    private static Integer compare(JsonElement a, JsonElement b) {
        if (a == null || b == null || b.isJsonNull()) return (a == null) == (b == null || b.isJsonNull()) ? Integer.valueOf(0) : null;
        if (!a.isJsonPrimitive() || !b.isJsonPrimitive()) return null;
        JsonPrimitive x = a.getAsJsonPrimitive(), y = b.getAsJsonPrimitive();
        if (x.isBoolean() || y.isBoolean()) return Boolean.compare(x.getAsBoolean(), y.getAsBoolean());
        if (x.isNumber() || y.isNumber()) {
            try {
                return Double.compare(x.getAsDouble(), y.getAsDouble());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return x.getAsString().compareTo(y.getAsString());
    }

    private static String str(JsonObject row, String field) {
        JsonElement e = get(row, field);
        return e == null ? null : e.getAsString();
    }

    private static double num(JsonObject row, String field) {
        JsonElement e = get(row, field);
        return e == null ? 0 : e.getAsDouble();
    }

    private static int integer(JsonObject row, String field) { return (int) num(row, field); }

    private static boolean bool(JsonObject row, String field) {
        JsonElement e = get(row, field);
        return e != null && e.getAsBoolean();
    }

    private static String text(JsonObject p, String field) {
        String v = str(p, field);
        return v == null ? "" : v;
    }

    private static boolean contains(JsonObject row, String text, String... fields) {
        if (text == null || text.isEmpty()) return true;
        for (String f : fields) {
            String v = str(row, f);
            if (v != null && v.toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))) return true;
        }
        return false;
    }

    private static String now() { return format(new Date()); }

    private static String format(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    /** the service's date format: ISO-8601 in UTC with milliseconds */
    private static final class DateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {
        @Override
        public JsonElement serialize(Date src, java.lang.reflect.Type type, com.google.gson.JsonSerializationContext c) {
            return new JsonPrimitive(format(src));
        }

        @Override
        public Date deserialize(JsonElement json, java.lang.reflect.Type type, com.google.gson.JsonDeserializationContext c) {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return f.parse(json.getAsString());
            } catch (ParseException e) {
                throw new JsonParseException(e);
            }
        }
    }
}
