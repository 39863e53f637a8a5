// Stand-in server (a replacement for the real server, for runs and tests).
// This file: the users' red-packet records (seeded under "redPackets" in seed.json), served a page of
// ten at a time over HTTP (GET redpacket/records?user=&page=, JSON).
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class RedPacketsApi {
    static final int PAGE = 10;

    static void register(StandInServer server) throws IOException {
        JsonObject records;
        try (Reader in = Files.newBufferedReader(Paths.get("stubs/server/seed.json"), StandardCharsets.UTF_8)) {
            JsonObject seed = new Gson().fromJson(in, JsonObject.class);
            records = seed.has("redPackets") ? seed.getAsJsonObject("redPackets") : new JsonObject();
        }
        server.registerHttp("/redpacket/records", ex -> page(ex, records));
    }

    private static void page(HttpExchange ex, JsonObject records) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        for (String pair : ex.getRequestURI().getQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        List<Object> mine = new ArrayList<>();
        if (records.has(q.get("user"))) {
            records.getAsJsonArray(q.get("user")).forEach(mine::add);
        }
        int page = Integer.parseInt(q.getOrDefault("page", "1"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("currentPage", page);
        data.put("totalPage", Math.max(1, (mine.size() + PAGE - 1) / PAGE));
        data.put("list", mine.subList(Math.min(mine.size(), (page - 1) * PAGE), Math.min(mine.size(), page * PAGE)));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("returnCode", 0);
        answer.put("description", "");
        answer.put("data", data);
        byte[] bytes = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
