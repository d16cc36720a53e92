/*
 * STAND-IN for the game SDK's account server, which cannot be had here. It is not that server: it
 * keeps its accounts in memory, answers only the form POSTs that api.UserApi sends, and "sends"
 * an SMS by printing it and keeping it for GET /sms?phone=P (the stand-in for reading the phone).
 * An account exists once a user name names it; logging in is not part of this library.
 *
 * Start: java stubs/AccountServer.java [port]   (port 18080 by default, as api_url in
 * src/main/res/values/strings.xml expects)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class AccountServer {

	static final class Account {
		String name;
		String phone;
		String password;
		String realName;
		String idCard;
	}

	private final Map<String, Account> accounts = new HashMap<>(); // by name; a renamed account keeps its old name too
	private final Map<String, String> codes = new HashMap<>(); // phone or user name + "/" + type -> last code sent
	private final Map<String, String> sms = new HashMap<>(); // phone -> last SMS sent
	private final SecureRandom random = new SecureRandom();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		AccountServer server = new AccountServer();
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", server::handle);
		http.start();
		System.out.println("account server stand-in listening on port " + port);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestURI().getPath().substring(1);
		if (method.equals("sms")) {
			String text = sms.get(parse(exchange.getRequestURI().getRawQuery()).get("phone"));
			respond(exchange, text == null ? 404 : 200, text == null ? "" : text);
			return;
		}
		Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String reply;
		try {
			String data = switch (method) {
				case "sendSmsCode" -> sendSmsCode(form);
				case "checkSmsCode" -> checkSmsCode(form);
				case "bindPhone" -> bindPhone(form);
				case "resetPassword" -> resetPassword(form);
				case "realNameAuth" -> realNameAuth(form);
				case "getUserInfo" -> "{\"userName\":" + quote(account(form).name) + "}";
				default -> throw new IllegalArgumentException("未知的接口: " + method);
			};
			reply = "{\"code\":\"0\",\"msg\":\"成功\",\"data\":" + data + "}";
		} catch (IllegalArgumentException refused) {
			reply = "{\"code\":\"1\",\"msg\":" + quote(refused.getMessage()) + ",\"data\":{}}";
		}
		respond(exchange, 200, reply);
	}

	private String sendSmsCode(Map<String, String> form) {
		String type = required(form, "type");
		String phone = phoneOf(form);
		String code = String.format("%06d", random.nextInt(1_000_000));
		codes.put(phone + "/" + type, code);
		if (!form.getOrDefault("userName", "").isEmpty()) {
			codes.put(form.get("userName") + "/" + type, code);
		}
		sms.put(phone, code);
		System.out.println("SMS to " + phone + " (" + type + "): " + code);
		return "{}";
	}

	private String checkSmsCode(Map<String, String> form) {
		useCode(form);
		return "{}";
	}

	private String bindPhone(Map<String, String> form) {
		Account account = account(form);
		String phone = phoneOf(form);
		useCode(form);
		if (account.name.equals(account.phone)) {
			account.name = phone;
			accounts.put(phone, account);
		}
		account.phone = phone;
		return "{}";
	}

	private String resetPassword(Map<String, String> form) {
		Account account = account(form);
		String password = required(form, "password");
		if (password.length() < 6 || password.length() > 20) {
			throw new IllegalArgumentException("密码需为6~20位字符");
		}
		useCode(form);
		account.password = password;
		return "{}";
	}

	private String realNameAuth(Map<String, String> form) {
		Account account = account(form);
		String realName = required(form, "realName");
		String idCard = required(form, "idCard");
		if (!idCard.matches("\\d{17}[\\dXx]")) {
			throw new IllegalArgumentException("身份证号格式不正确");
		}
		account.realName = realName;
		account.idCard = idCard;
		return "{}";
	}

	/** The phone given, or else the bound phone of the account named. */
	private String phoneOf(Map<String, String> form) {
		String phone = form.getOrDefault("phone", "");
		if (phone.isEmpty()) {
			phone = account(form).phone;
			if (phone == null) {
				throw new IllegalArgumentException("该账号未绑定手机号");
			}
		} else if (!phone.matches("1\\d{10}")) {
			throw new IllegalArgumentException("手机号格式不正确");
		}
		return phone;
	}

	/**
	 * The code must be the last one of the request's type sent to the phone given, or else sent for
	 * the account named; it is used up.
	 */
	private void useCode(Map<String, String> form) {
		String phone = form.getOrDefault("phone", "");
		String key = (phone.isEmpty() ? required(form, "userName") : phone) + "/" + required(form, "type");
		if (!required(form, "code").equals(codes.get(key))) {
			throw new IllegalArgumentException("验证码错误");
		}
		codes.remove(key);
	}

	private Account account(Map<String, String> form) {
		return accounts.computeIfAbsent(required(form, "userName"), name -> {
			Account account = new Account();
			account.name = name;
			return account;
		});
	}

	private static String required(Map<String, String> form, String key) {
		String value = form.getOrDefault(key, "");
		if (value.isEmpty()) {
			throw new IllegalArgumentException("缺少参数: " + key);
		}
		return value;
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> values = new HashMap<>();
		if (form != null && !form.isEmpty()) {
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return values;
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void respond(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
