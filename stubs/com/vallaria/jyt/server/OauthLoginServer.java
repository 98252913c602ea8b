package com.vallaria.jyt.server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Replacement of the app server's sign-in endpoint, on 127.0.0.1 and a port of its own: it reads
 * the form a sign-in posts and answers code "200" with one account (userAccountId, salt) per
 * unionId, or code "400" with a message when unionId is missing.
 */
public class OauthLoginServer {
    private final HttpServer server;
    private final Map<String, JSONObject> accounts = new HashMap<>();

    public OauthLoginServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/oauth/login", this::login);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/oauth/login";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void login(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                form.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
            }
        }
        JSONObject answer = new JSONObject();
        String unionId = form.get("unionId");
        if (unionId == null || unionId.isEmpty()) {
            answer.put("code", "400");
            answer.put("message", "unionId is missing");
        } else {
            JSONObject account = accounts.get(unionId);
            if (account == null) {
                account = new JSONObject();
                account.put("userAccountId", String.valueOf(accounts.size() + 1));
                account.put("salt", UUID.randomUUID().toString());
                accounts.put(unionId, account);
            }
            answer.put("code", "200");
            answer.put("data", account);
        }
        byte[] bytes = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
