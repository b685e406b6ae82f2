/*
 * Stand-in for the aggregator server that InitOrderTask posts orders to; not the real service.
 * It takes the form POST, recomputes the sign with its own app key and answers
 * "result=0|agent_bill_id=..." for a signed order of its app, else "result=1".
 * By hand: java stubs/AggregatorServer.java PORT APP_ID APP_KEY
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class AggregatorServer {
	private static final AtomicInteger bills = new AtomicInteger();

	public static void main(String[] args) throws Exception {
		HttpServer server = start(Integer.parseInt(args[0]), args[1], args[2]);
		System.out.println("aggregator stand-in: http://127.0.0.1:"
				+ server.getAddress().getPort() + "/init");
	}

	/** Starts the server on 127.0.0.1; port 0 takes a free one. */
	public static HttpServer start(int port, String appId, String appKey) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			Map<String, String> form = new HashMap<>();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String pair : body.split("&")) {
				String[] field = pair.split("=", 2);
				form.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8),
						field.length > 1 ? URLDecoder.decode(field[1], StandardCharsets.UTF_8) : "");
			}
			String sign = md5(form.get("app_id") + form.get("pay_type") + form.get("order_id")
					+ form.get("order_amt") + form.get("notify_url") + appKey);
			boolean ok = appId.equals(form.get("app_id")) && sign.equals(form.get("sign"))
					&& !form.getOrDefault("order_id", "").isEmpty()
					&& !form.getOrDefault("order_amt", "").isEmpty();
			byte[] answer = (ok ? "result=0|agent_bill_id=" + form.get("order_id") + "-"
					+ bills.incrementAndGet() : "result=1").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		return server;
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
