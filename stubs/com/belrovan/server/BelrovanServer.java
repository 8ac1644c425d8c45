// Stand-in for the app's REST server, which cannot be had: serves, on 127.0.0.1, exactly the
// endpoints the app calls (sign-in, books, bills of a book, assets and transfers) from memory.
package com.belrovan.server;

import com.belrovan.server.BelrovanServerState.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.belrovan.server.BelrovanServerState.array;
import static com.belrovan.server.BelrovanServerState.number;
import static com.belrovan.server.BelrovanServerState.text;

/**
 * Every reply is {code, msg, data} with HTTP 200; code 0 is success. A wrong password or a
 * missing/unknown token gives code 401, an unknown id 404, a bad request 400. A path the app
 * never calls gets HTTP 404. The token comes in the Authorization header, as sent by the app.
 */
public final class BelrovanServer {

    private final HttpServer http;
    private final BelrovanServerState state;

    private BelrovanServer(HttpServer http, BelrovanServerState state) {
        this.http = http;
        this.state = state;
    }

    /** Binds 127.0.0.1:port (0 takes a free port) and starts serving. */
    public static BelrovanServer start(int port) throws IOException {
        BelrovanServerState state = BelrovanServerState.load();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        BelrovanServer server = new BelrovanServer(http, state);
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BelrovanServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("BelrovanServer listening on http://127.0.0.1:" + server.port() + "/");
    }

    /** An application-level failure, sent as {code, msg} with HTTP 200. */
    private static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonObject reply;
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            JsonObject body = readBody(exchange);
            String token = exchange.getRequestHeaders().getFirst("Authorization");
            if (token != null && token.startsWith("Bearer ")) {
                token = token.substring(7);
            }
            synchronized (state) {
                reply = route(method, path, query, body, token);
            }
            if (reply == null) {
                status = 404;
                reply = envelope(404, "no such endpoint: " + method + " " + path, null);
            }
        } catch (ApiError e) {
            reply = envelope(e.code, e.getMessage(), null);
        } catch (JsonParseException | NumberFormatException | IllegalStateException e) {
            reply = envelope(400, "请求参数错误: " + e.getMessage(), null);
        } catch (RuntimeException e) {
            status = 500;
            reply = envelope(500, String.valueOf(e), null);
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject route(String method, String path, Map<String, String> query, JsonObject body, String token) {
        switch (method + " " + path) {
            case "POST client/login":
                return login(body);
            case "POST client/auto/login":
                return autoLogin(body, token);
            case "DELETE client/logout":
                user(token);
                state.tokens.remove(token);
                return ok(null);
            case "GET client/mine/account/list": {
                JsonObject data = new JsonObject();
                data.add("accountList", array(user(token).books));
                return ok(data);
            }
            case "POST client/account/select": {
                User user = user(token);
                user.currentBookId = book(user, required(text(body, "_id"), "_id")).get("_id").getAsString();
                return ok(null);
            }
            case "GET client/account/booking/home":
                return billsOfBook(user(token), query);
            case "PUT client/account/booking/create":
                return createBill(user(token), body);
            case "GET client/asset/integration/home":
            case "GET client/asset/select/list":
                return assetList(user(token));
            case "PUT client/asset/create": {
                User user = user(token);
                required(text(body, "name"), "name");
                JsonObject asset = BelrovanServerState.newAsset(body, System.currentTimeMillis());
                asset.addProperty("_id", BelrovanServerState.newId());
                user.assets.add(asset);
                return ok(asset);
            }
            case "GET client/asset/info":
                return assetInfo(user(token), query);
            case "DELETE client/asset/delete": {
                User user = user(token);
                user.assets.remove(asset(user, query.get("_id")));
                return ok(null);
            }
            case "POST client/asset/transfer":
                return transfer(user(token), body);
            default:
                if ("DELETE".equals(method) && path.matches("client/account/booking/[^/]+")) {
                    return deleteBill(user(token), path.substring("client/account/booking/".length()));
                }
                return null;
        }
    }

    // ==================== sign-in ====================

    private JsonObject login(JsonObject body) {
        String username = text(body, "username");
        String password = text(body, "password");
        if (username == null || password == null) {
            throw new ApiError(400, "用户名和密码不能为空");
        }
        User user = state.users.get(username);
        if (user == null || !user.password.equals(password)) {
            throw new ApiError(401, "用户名或密码错误");
        }
        String token = UUID.randomUUID().toString();
        state.tokens.put(token, user);
        return ok(loginData(user, token));
    }

    private JsonObject autoLogin(JsonObject body, String headerToken) {
        String token = text(body, "token") != null ? text(body, "token") : headerToken;
        User user = token != null ? state.tokens.get(token) : null;
        if (user == null) {
            throw new ApiError(401, "登录已过期，请重新登录");
        }
        return ok(loginData(user, token));
    }

    /** {token, user: {_id, username, nickname, phone, token}, accountList}; the first book becomes current, as in the app. */
    private JsonObject loginData(User user, String token) {
        user.currentBookId = user.books.get(0).get("_id").getAsString();
        JsonObject userJson = user.info.deepCopy();
        userJson.addProperty("token", token);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.add("user", userJson);
        data.add("accountList", array(user.books));
        return data;
    }

    private User user(String token) {
        User user = token != null ? state.tokens.get(token) : null;
        if (user == null) {
            throw new ApiError(401, "未登录或登录已过期");
        }
        return user;
    }

    /** The user's book with this _id; no id means the current book. */
    private JsonObject book(User user, String id) {
        String wanted = id != null && !id.isEmpty() ? id : user.currentBookId;
        for (JsonObject book : user.books) {
            if (book.get("_id").getAsString().equals(wanted)) {
                return book;
            }
        }
        throw new ApiError(404, "账本不存在");
    }

    // ==================== bills ====================

    /** Bills of _id (default: current book) with timeStart <= time <= timeEnd (ms), newest first. */
    private JsonObject billsOfBook(User user, Map<String, String> query) {
        String bookId = book(user, query.get("_id")).get("_id").getAsString();
        long start = query.containsKey("timeStart") ? Long.parseLong(query.get("timeStart")) : Long.MIN_VALUE;
        long end = query.containsKey("timeEnd") ? Long.parseLong(query.get("timeEnd")) : Long.MAX_VALUE;
        List<JsonObject> list = new ArrayList<>();
        long income = 0;
        long expense = 0;
        for (JsonObject bill : state.bills.get(bookId)) {
            long time = bill.get("time").getAsLong();
            if (time >= start && time <= end) {
                list.add(bill);
                if (bill.get("direction").getAsInt() == 1) {
                    income += bill.get("amount").getAsLong();
                } else {
                    expense += bill.get("amount").getAsLong();
                }
            }
        }
        list.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
        JsonObject data = new JsonObject();
        data.add("list", array(list));
        data.addProperty("totalIncome", income);
        data.addProperty("totalExpense", expense);
        return ok(data);
    }

    /**
     * Body in the fields of the app's BelrovanBill. The bill keeps the app's id (so DELETE by that
     * id works) and goes to accountId when it is one of the user's books, else to the current book.
     * A bill with the same id is replaced.
     */
    private JsonObject createBill(User user, JsonObject body) {
        if (body == null) {
            throw new ApiError(400, "缺少账单");
        }
        long amount = number(body, "amount", 0);
        int direction = (int) number(body, "direction", 0);
        if (amount <= 0) {
            throw new ApiError(400, "金额必须大于0");
        }
        if (direction != 1 && direction != -1) {
            throw new ApiError(400, "direction 必须是 1（收入）或 -1（支出）");
        }
        String accountId = text(body, "accountId");
        String bookId = user.currentBookId;
        for (JsonObject book : user.books) {
            if (book.get("_id").getAsString().equals(accountId)) {
                bookId = accountId;
            }
        }
        String id = text(body, "id") != null ? text(body, "id") : BelrovanServerState.newId();
        removeBill(user, id);
        long time = number(body, "time", 0);
        String categoryName = text(body, "categoryName") != null ? text(body, "categoryName") : "";
        JsonObject bill = new JsonObject();
        bill.addProperty("_id", id);
        bill.addProperty("id", id);
        bill.addProperty("accountId", bookId);
        bill.addProperty("categoryId", text(body, "categoryId") != null ? text(body, "categoryId") : "");
        bill.addProperty("categoryName", categoryName);
        BelrovanServerState.setAmount(bill, amount);
        bill.addProperty("direction", direction);
        bill.addProperty("time", time > 0 ? time : System.currentTimeMillis());
        bill.addProperty("remark", text(body, "remark") != null ? text(body, "remark") : "");
        bill.add("tags", body.has("tags") && body.get("tags").isJsonArray() ? body.get("tags") : new JsonArray());
        bill.addProperty("fromType", (int) number(body, "fromType", 0));
        bill.add("images", new JsonArray());
        JsonObject categoryInfo = new JsonObject();
        categoryInfo.addProperty("name", categoryName);
        categoryInfo.addProperty("bookingPic", "");
        bill.add("categoryInfo", categoryInfo);
        state.bills.get(bookId).add(bill);
        return ok(bill);
    }

    private JsonObject deleteBill(User user, String billId) {
        if (!removeBill(user, billId)) {
            throw new ApiError(404, "账单不存在");
        }
        return ok(null);
    }

    private boolean removeBill(User user, String billId) {
        boolean removed = false;
        for (JsonObject book : user.books) {
            removed |= state.bills.get(book.get("_id").getAsString())
                    .removeIf(bill -> bill.get("_id").getAsString().equals(billId));
        }
        return removed;
    }

    // ==================== assets ====================

    /** {list, totalAssets, totalDebt}: totals in fen, debt being the assets of direction -1. */
    private JsonObject assetList(User user) {
        long assets = 0;
        long debt = 0;
        for (JsonObject asset : user.assets) {
            if (asset.get("direction").getAsInt() == -1) {
                debt += asset.get("amount").getAsLong();
            } else {
                assets += asset.get("amount").getAsLong();
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", array(user.assets));
        data.addProperty("totalAssets", assets);
        data.addProperty("totalDebt", debt);
        return ok(data);
    }

    private JsonObject asset(User user, String id) {
        for (JsonObject asset : user.assets) {
            if (asset.get("_id").getAsString().equals(id)) {
                return asset;
            }
        }
        throw new ApiError(404, "资产不存在");
    }

    /** The asset plus transferList: its transfers with timeStart <= time <= timeEnd. */
    private JsonObject assetInfo(User user, Map<String, String> query) {
        JsonObject asset = asset(user, query.get("_id")).deepCopy();
        long start = query.containsKey("timeStart") ? Long.parseLong(query.get("timeStart")) : Long.MIN_VALUE;
        long end = query.containsKey("timeEnd") ? Long.parseLong(query.get("timeEnd")) : Long.MAX_VALUE;
        String id = asset.get("_id").getAsString();
        List<JsonObject> transfers = new ArrayList<>();
        for (JsonObject transfer : user.transfers) {
            long time = transfer.get("time").getAsLong();
            boolean involved = id.equals(transfer.get("fromAssetId").getAsString())
                    || id.equals(transfer.get("toAssetId").getAsString());
            if (involved && time >= start && time <= end) {
                transfers.add(transfer);
            }
        }
        asset.add("transferList", array(transfers));
        return ok(asset);
    }

    /** Body {fromAssetId, toAssetId, amount (fen, > 0), remark?, time?}: moves amount between the two assets. */
    private JsonObject transfer(User user, JsonObject body) {
        JsonObject from = asset(user, required(text(body, "fromAssetId"), "fromAssetId"));
        JsonObject to = asset(user, required(text(body, "toAssetId"), "toAssetId"));
        long amount = number(body, "amount", 0);
        if (from == to) {
            throw new ApiError(400, "转出和转入账户不能相同");
        }
        if (amount <= 0) {
            throw new ApiError(400, "金额必须大于0");
        }
        BelrovanServerState.setAmount(from, from.get("amount").getAsLong() - amount);
        BelrovanServerState.setAmount(to, to.get("amount").getAsLong() + amount);
        long time = number(body, "time", 0);
        JsonObject transfer = new JsonObject();
        transfer.addProperty("_id", BelrovanServerState.newId());
        transfer.addProperty("fromAssetId", from.get("_id").getAsString());
        transfer.addProperty("toAssetId", to.get("_id").getAsString());
        BelrovanServerState.setAmount(transfer, amount);
        transfer.addProperty("remark", text(body, "remark") != null ? text(body, "remark") : "");
        transfer.addProperty("time", time > 0 ? time : System.currentTimeMillis());
        user.transfers.add(transfer);
        return ok(transfer);
    }

    // ==================== plumbing ====================

    private static String required(String value, String name) {
        if (value == null) {
            throw new ApiError(400, "缺少参数 " + name);
        }
        return value;
    }

    private static JsonObject ok(JsonElement data) {
        return envelope(0, "success", data);
    }

    private static JsonObject envelope(int code, String msg, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        if (data != null) {
            reply.add("data", data);
        }
        return reply;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    /** The JSON object body, or null when there is none. */
    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return null;
        }
        JsonElement element = JsonParser.parseString(text);
        if (!element.isJsonObject()) {
            throw new ApiError(400, "请求体必须是 JSON 对象");
        }
        return element.getAsJsonObject();
    }
}
