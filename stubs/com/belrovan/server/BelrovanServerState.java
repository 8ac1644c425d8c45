// Stand-in for the app's REST server, which cannot be had: the data it keeps in memory (users,
// tokens, books, current book, bills per book, assets and transfers per user), seeded from a file.
package com.belrovan.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class BelrovanServerState {

    static final String SEED_PROPERTY = "belrovan.server.users";
    static final String DEFAULT_SEED = "stubs/server-users.json";

    static final class User {
        JsonObject info;                                   // _id, username, nickname, phone
        String password;
        final List<JsonObject> books = new ArrayList<>();  // _id, name
        String currentBookId;
        final List<JsonObject> assets = new ArrayList<>();
        final List<JsonObject> transfers = new ArrayList<>();
    }

    final Map<String, User> users = new LinkedHashMap<>();         // by username
    final Map<String, User> tokens = new HashMap<>();              // token -> user
    final Map<String, List<JsonObject>> bills = new HashMap<>();   // book _id -> bills

    /**
     * Reads the seed from the file named by -Dbelrovan.server.users, else from
     * stubs/server-users.json under the working directory; there is no built-in fallback.
     */
    static BelrovanServerState load() throws IOException {
        String property = System.getProperty(SEED_PROPERTY);
        Path path = Paths.get(property != null ? property : DEFAULT_SEED);
        if (!Files.isRegularFile(path)) {
            throw new IllegalStateException("BelrovanServer: no seed users file at " + path.toAbsolutePath()
                    + (property != null ? " (from -D" + SEED_PROPERTY + ")"
                    : "; set -D" + SEED_PROPERTY + "=<file> or run from the project directory"));
        }
        JsonElement root = JsonParser.parseString(new String(Files.readAllBytes(path), StandardCharsets.UTF_8));
        if (!root.isJsonObject() || !root.getAsJsonObject().has("users")) {
            throw new IllegalStateException("BelrovanServer: " + path + " has no \"users\" array");
        }
        BelrovanServerState state = new BelrovanServerState();
        long now = System.currentTimeMillis();
        for (JsonElement element : root.getAsJsonObject().getAsJsonArray("users")) {
            JsonObject seed = element.getAsJsonObject();
            String username = text(seed, "username");
            String password = text(seed, "password");
            if (username == null || password == null || !seed.has("books") || seed.getAsJsonArray("books").size() == 0) {
                throw new IllegalStateException("BelrovanServer: every user in " + path
                        + " needs username, password and at least one book: " + seed);
            }
            User user = new User();
            user.password = password;
            user.info = new JsonObject();
            user.info.addProperty("_id", orElse(text(seed, "_id"), "user_" + username));
            user.info.addProperty("username", username);
            user.info.addProperty("nickname", orElse(text(seed, "nickname"), username));
            user.info.addProperty("phone", orElse(text(seed, "phone"), ""));
            for (JsonElement b : seed.getAsJsonArray("books")) {
                JsonObject book = new JsonObject();
                book.addProperty("_id", orElse(text(b.getAsJsonObject(), "_id"), newId()));
                book.addProperty("name", orElse(text(b.getAsJsonObject(), "name"), "账本"));
                user.books.add(book);
                state.bills.put(book.get("_id").getAsString(), new ArrayList<>());
            }
            user.currentBookId = user.books.get(0).get("_id").getAsString();
            if (seed.has("assets")) {
                for (JsonElement a : seed.getAsJsonArray("assets")) {
                    user.assets.add(newAsset(a.getAsJsonObject(), now));
                }
            }
            state.users.put(username, user);
        }
        return state;
    }

    /** An asset in the fields of the app's BelrovanAssetDetail, plus name and createTime. */
    static JsonObject newAsset(JsonObject src, long now) {
        String name = text(src, "name");
        JsonObject asset = new JsonObject();
        asset.addProperty("_id", orElse(text(src, "_id"), newId()));
        asset.addProperty("name", name);
        JsonObject categoryInfo = new JsonObject();
        categoryInfo.addProperty("name", name);
        categoryInfo.addProperty("pic", "");
        asset.add("categoryInfo", categoryInfo);
        asset.addProperty("type", (int) number(src, "type", 1));
        asset.addProperty("direction", (int) number(src, "direction", 1));
        asset.addProperty("remark", orElse(text(src, "remark"), ""));
        asset.addProperty("noStatistic", (int) number(src, "noStatistic", 0));
        asset.addProperty("shareAsset", 0);
        asset.addProperty("createTime", now);
        setAmount(asset, number(src, "amount", 0));
        return asset;
    }

    /** amount is in fen; amountStr is the same in yuan with two decimals ("19.99"). */
    static void setAmount(JsonObject target, long fen) {
        target.addProperty("amount", fen);
        target.addProperty("amountStr", BigDecimal.valueOf(fen, 2).toPlainString());
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String text(JsonObject o, String key) {
        if (o == null || !o.has(key) || !o.get(key).isJsonPrimitive()) {
            return null;
        }
        String value = o.get(key).getAsString();
        return value.isEmpty() ? null : value;
    }

    /** A whole number from a JSON number or numeric string (1999 or 1999.0); def when absent. */
    static long number(JsonObject o, String key, long def) {
        if (o == null || !o.has(key) || !o.get(key).isJsonPrimitive()) {
            return def;
        }
        return Math.round(Double.parseDouble(o.get(key).getAsString()));
    }

    static JsonArray array(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) {
            array.add(item);
        }
        return array;
    }

    private static String orElse(String value, String def) {
        return value != null ? value : def;
    }
}
