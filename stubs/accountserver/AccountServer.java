/*
 * STAND-IN for the vendor's account server (JHHttpRequest.URL), which can't be had here. A small
 * working replacement on 127.0.0.1: it takes the app's form posts (field "func") and keeps its
 * accounts and questionnaire texts in memory.
 *   purchase       adds numDays to the account's end date (from now if it has passed), making
 *                  the account if new, and answers the account's JSON
 *   query          the account's JSON when user and password match, else endDate "null"
 *   questionarire  keeps the text and answers {"result":"OK"}
 *   request        (password reset) 200 for a known user, 404 otherwise
 * It grants no days by itself. The app is pointed at it with -Djh.server.url=<url()>.
 * Run on its own: mvn -q test-compile exec:exec@server [-Dserver.port=8080]
 */
package accountserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountServer implements HttpHandler {

	public static class Account {
		public String password;
		public String deviceId;
		public Date regDate;
		public Date purDate;
		public Date endDate;
	}

	private static final long DAY = 24L * 60 * 60 * 1000;

	/** Accounts by mail address. */
	public final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
	/** Questionnaire texts in the order they came. */
	public final List<String> questionnaires = Collections.synchronizedList(new ArrayList<String>());

	private final HttpServer mServer;

	private AccountServer(HttpServer server) {
		mServer = server;
	}

	/** Starts a server on 127.0.0.1; port 0 takes a free one. */
	public static AccountServer start(int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		AccountServer server = new AccountServer(http);
		http.createContext("/ipj/", server);
		http.start();
		return server;
	}

	public String url() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/ipj/";
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(),
				StandardCharsets.UTF_8));
		int status = 200;
		String body = "";
		try {
			String func = String.valueOf(form.get("func"));
			if (func.equals("purchase")) {
				Account account = purchase(form);
				status = account == null ? 403 : 200;
				body = account == null ? "" : toJson(account).toString();
			} else if (func.equals("query")) {
				Account account = accounts.get(String.valueOf(form.get("user")));
				body = (account != null && account.password.equals(form.get("pass"))
						? toJson(account) : new JSONObject().put("endDate", "null")
								.put("curDate", format(new Date()))).toString();
			} else if (func.equals("questionarire")) {
				questionnaires.add(form.get("text"));
				body = new JSONObject().put("result", "OK").toString();
			} else if (func.equals("request")) {
				status = accounts.containsKey(String.valueOf(form.get("user"))) ? 200 : 404;
			} else {
				status = 400;
			}
		} catch (JSONException e) {
			status = 500;
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private synchronized Account purchase(Map<String, String> form) {
		String user = form.get("user");
		String pass = form.get("pass");
		if (user == null || pass == null) return null;
		Date now = new Date();
		Account account = accounts.get(user);
		if (account == null) {
			account = new Account();
			account.password = pass;
			account.regDate = now;
			account.endDate = now;
			accounts.put(user, account);
		} else if (!account.password.equals(pass)) {
			return null;
		}
		long from = Math.max(account.endDate.getTime(), now.getTime());
		account.endDate = new Date(from + Integer.parseInt(form.get("numDays")) * DAY);
		account.purDate = now;
		account.deviceId = form.get("deviceid");
		return account;
	}

	private static JSONObject toJson(Account account) throws JSONException {
		return new JSONObject().put("regDate", format(account.regDate))
				.put("purDate", format(account.purDate)).put("endDate", format(account.endDate))
				.put("curDate", format(new Date()));
	}

	private static String format(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		AccountServer server = start(port);
		System.out.println("Account server stand-in at " + server.url());
		System.out.println("Point the app at it with -Djh.server.url=" + server.url());
	}
}
