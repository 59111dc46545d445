/*
 * Answers from canned JSON: /search and /v3/search/feeds filter the data file by case-insensitive
 * substring, and /articles and /entries return one page of a feed's or list's items, or a failure
 * message when the id is unknown.
 */
package com.wellaren.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.wellaren.config.Config;
import com.wellaren.util.HashUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in, on a free 127.0.0.1 port, for the servers this machine can't reach: the iTunes
 * search, the Feedly feed search and the app's content web service, answered from
 * stubs/standin-data.json ("{base}" there is this server's address). It also serves feed icons
 * under /icons/ and a forum site at /forum.
 */
public final class StandInServer implements HttpHandler {
	private final HttpServer server;
	private final JsonObject data;
	private final byte[] icon;

	public StandInServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		String text = new String(Files.readAllBytes(Paths.get("stubs", "standin-data.json")), StandardCharsets.UTF_8);
		data = new JsonParser().parse(text.replace("{base}", url())).getAsJsonObject();
		icon = Files.readAllBytes(Paths.get("stubs", "icon.png"));
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Points the app's three service endpoints at this server. */
	public void pointAt(Config config) {
		config.ITunesEndpoint = url();
		config.FeedlyEndpoint = url();
		config.WebServiceEndpoint = url();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		if (path.startsWith("/icons/")) {
			send(exchange, 200, "image/png", icon);
		} else if (path.startsWith("/forum")) {
			send(exchange, 200, "text/html", "<html><body>Forum</body></html>".getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/search")) {
			// Only collectionName is matched and there is no cap, unlike the iTunes Search API,
			// which matches the term across several fields and caps results with its limit
			// parameter (50 by default).
			JsonArray results = matching(data.getAsJsonArray("podcasts"), "collectionName",
					"podcast".equals(query.get("media")) ? query.get("term") : null, Integer.MAX_VALUE);
			JsonObject answer = new JsonObject();
			answer.addProperty("resultCount", results.size());
			answer.add("results", results);
			sendJson(exchange, answer);
		} else if (path.equals("/v3/search/feeds")) {
			JsonObject answer = new JsonObject();
			answer.add("results", matching(data.getAsJsonArray("feeds"), "title", query.get("query"),
					Integer.parseInt(query.get("count"))));
			sendJson(exchange, answer);
		} else if (path.equals("/articles")) {
			JsonArray articles = null;
			for (JsonElement feed : data.getAsJsonArray("feeds")) {
				String feedUrl = feed.getAsJsonObject().get("feedId").getAsString().substring("feed/".length());
				if (HashUtils.hash(feedUrl.getBytes()).equals(query.get("feedId"))) {
					articles = feed.getAsJsonObject().getAsJsonArray("articles");
				}
			}
			sendJson(exchange, page(articles, "articles", "Unknown feed: " + query.get("feedId"), query));
		} else if (path.equals("/entries")) {
			JsonElement entries = data.getAsJsonObject("lists").get(String.valueOf(query.get("listId")));
			sendJson(exchange, page(entries == null ? null : entries.getAsJsonArray(), "entries",
					"Unknown list: " + query.get("listId"), query));
		} else {
			send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The items whose field holds the term, case aside, at most limit of them; none without a term. */
	private static JsonArray matching(JsonArray items, String field, String term, int limit) {
		JsonArray found = new JsonArray();
		for (JsonElement item : items) {
			JsonElement value = item.getAsJsonObject().get(field);
			if (term != null && found.size() < limit && value.getAsString().toLowerCase().contains(term.toLowerCase())) {
				found.add(item);
			}
		}
		return found;
	}

	/** A ServiceResult holding one page (from 1) of the items, or a failure where there are none. */
	private static JsonObject page(JsonArray items, String name, String failure, Map<String, String> query) {
		JsonObject result = new JsonObject();
		result.addProperty("success", items != null);
		if (items == null) {
			result.addProperty("message", failure);
			return result;
		}
		int size = Integer.parseInt(query.get("size"));
		int from = (Integer.parseInt(query.get("page")) - 1) * size;
		JsonArray page = new JsonArray();
		for (int i = from; i >= 0 && i < items.size() && i < from + size; i++) {
			page.add(items.get(i));
		}
		JsonObject pageData = new JsonObject();
		pageData.add(name, page);
		result.add("data", pageData);
		return result;
	}

	private static Map<String, String> parseQuery(String rawQuery) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				String[] parts = pair.split("=", 2);
				query.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
			}
		}
		return query;
	}

	private static void sendJson(HttpExchange exchange, JsonObject answer) throws IOException {
		send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
