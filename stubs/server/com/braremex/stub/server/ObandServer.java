/*
 * Stand-in for the app's HTTP server (the backend behind AppContext's addresses, which cannot be
 * had): the service endpoint "SSO" that every com.braremex.biz.session.* call goes to, the image
 * upload/download server (uploadImgUrl) and the apk download (apkAddress).
 *
 * Plain JDK HTTP server on 127.0.0.1; all state is kept in memory:
 * accounts, login tokens, verify codes, device bindings, sport/sleep/diet items, meals, settings,
 * friends and friend requests, uploaded images, the current app version and apk files.
 *
 * Transport, as the app sends it:
 *   <SSO>?serviceName=..&method=..&parameters=<JSON>&token=..   (Volley GET)
 *   POST <SSO> with the form fields serviceName, method, parameters (HttpDataConnector)
 *   POST <uploadImgUrl>?type=&userid=&fileName=  body = image bytes; answer result = stored name
 *   GET  <uploadImgUrl>userfiles/<userid>/<type>/original/<name>.jpg
 *   GET  <apkAddress><type>
 * Answers: {"code":"ok"|"Fxxxx","msg":..,"result":..}, HTTP 200; dates "yyyy-MM-dd".
 * Every call but the user/verify-code ones before login and getAppVersion needs the token that
 * login issued (from the parameters JSON, else the URL); a missing or unknown one gives F0019.
 *
 * Codes (texts in StringUtils.parseErrorMsg): F0002 wrong password, F0003 e-mail already
 * registered, F0004 mobile already registered, F0005 registration token invalid, F0007 verify code
 * not right, F0009 account already registered, F0011 registration failed (no e-mail nor mobile),
 * F0013 blacklisted (the receiver rejected an earlier request), F0014 already friends, F0016 no
 * such binding, F0019 login again, F0020 bad request, F0030 account does not exist.
 *
 * Run: java -cp gson.jar:classes com.braremex.stub.server.ObandServer [port | path/to/app.properties]
 */
package com.braremex.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class ObandServer {

	static final String DAY = "yyyy-MM-dd";
	static final String TIME = "yyyy-MM-dd HH:mm:ss";

	/** Calls allowed without a token. */
	private static final Set<String> PUBLIC_CALLS = new HashSet<String>();
	static {
		for (String m : new String[] { "login", "register", "isExistsAccount",
				"isPhoneRegisterExistsAccount", "resetPwd", "thirdPartRegister" }) {
			PUBLIC_CALLS.add("userService." + m);
		}
		for (String m : new String[] { "sendVaildCodeForEmail", "sendResetVaildCode",
				"sendVaildCodeForPhone" }) {
			PUBLIC_CALLS.add("verifyCodeService." + m);
		}
		PUBLIC_CALLS.add("appVersionService.getAppVersion");
	}

	/** Field names are those of com.braremex.bean.User. */
	static class Account {
		String id, userId, userName, password, mobile, email, ageRange, weight, height, sex,
				areaCode, logo, stepDistance, createTime, lastUpdateTime;
	}

	/** SportItem (sport), SleepItem (sleep) and DietItem (diet) rows; unused fields stay null. */
	static class Item {
		String id, userId, itemDate;
		Integer hour, stepCount, startMinutes, endMinutes, sleepValue, caloriesCount;
		String calorie, createTime, lastUpdatedTime;
	}

	/** CaloriesDetail. */
	static class Meal {
		String userId, foodName, foodImg, createTime;
		int calorie;
	}

	/** SportSetting / DietSetting (value) and SleepSetting (startTime, endTime, isOpen). */
	static class Setting {
		String id, userId, type, value, setupTime, createTime, lastUpdateTime;
		Integer startTime, endTime, isOpen;
	}

	static class Binding {
		String deviceCode, userId;
	}

	static class Apply {
		String msgCode, fromId, toId, state = "pending";
	}

	static class Friendship {
		String id, a, b;
	}

	static class AppVersion {
		String versionName, content, type;
	}

	private final Gson gson = new Gson();
	private final Random random = new Random();
	private final int port;
	private HttpServer httpServer;
	private int nextId = 1000;

	private final List<Account> accounts = new ArrayList<Account>();
	private final Map<String, String> tokens = new HashMap<String, String>(); // token -> user id
	private final Map<String, String> codes = new HashMap<String, String>(); // purpose:address -> code
	private final Map<String, String> lastCodes = new HashMap<String, String>(); // address -> code
	private final Map<String, String> vaildTokens = new HashMap<String, String>(); // token -> address
	private final List<Binding> bindings = new ArrayList<Binding>();
	private final Map<String, List<Item>> items = new HashMap<String, List<Item>>(); // kind -> rows
	private final List<Meal> meals = new ArrayList<Meal>();
	private final Map<String, List<Setting>> settings = new HashMap<String, List<Setting>>();
	private final List<Apply> applies = new ArrayList<Apply>();
	private final List<Friendship> friendships = new ArrayList<Friendship>();
	private final Set<String> blacklist = new HashSet<String>(); // receiverId>senderId
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, byte[]> apks = new HashMap<String, byte[]>();
	private AppVersion appVersion = new AppVersion();

	public ObandServer(int port) {
		this.port = port;
		for (String kind : new String[] { "sport", "sleep", "diet" }) {
			items.put(kind, new ArrayList<Item>());
			settings.put(kind, new ArrayList<Setting>());
		}
		appVersion.versionName = "1.0";
		appVersion.content = "";
		appVersion.type = "ObandApp";
	}

	public static void main(String[] args) throws IOException {
		String arg = args.length > 0 ? args[0] : "src/main/assets/app.properties";
		int port;
		if (arg.matches("[0-9]+")) {
			port = Integer.parseInt(arg);
		} else {
			Properties properties = new Properties();
			InputStream in = new FileInputStream(arg);
			properties.load(in);
			in.close();
			port = URI.create(properties.getProperty("SSO")).getPort();
		}
		new ObandServer(port).start();
		System.out.println("ObandServer listening on 127.0.0.1:" + port);
	}

	public void start() throws IOException {
		httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		httpServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		httpServer.start();
	}

	public void stop() {
		if (httpServer != null) {
			httpServer.stop(0);
			httpServer = null;
		}
	}

	/** The verify code last sent to this e-mail address or mobile number (the real one mails it). */
	public synchronized String lastCode(String address) {
		return lastCodes.get(address.toLowerCase(Locale.US));
	}

	/** Sets the version getAppVersion reports. */
	public synchronized void setAppVersion(String versionName, String content, String type) {
		appVersion = new AppVersion();
		appVersion.versionName = versionName;
		appVersion.content = content;
		appVersion.type = type;
	}

	/** Stores the apk served at <apkAddress><type>. */
	public synchronized void putApk(String type, byte[] apk) {
		apks.put(type, apk);
	}

	// ------------------------------------------------------------------ HTTP

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
			byte[] body = readAll(ex.getRequestBody());
			boolean post = "POST".equals(ex.getRequestMethod());
			if (path.endsWith("/service")) {
				if (post) {
					String type = ex.getRequestHeaders().getFirst("Content-Type");
					if (type != null && type.contains("x-www-form-urlencoded")) {
						query.putAll(parseForm(new String(body, "UTF-8")));
					}
				}
				JsonObject answer;
				synchronized (this) {
					answer = dispatch(query);
				}
				send(ex, 200, "application/json;charset=UTF-8", answer.toString().getBytes("UTF-8"));
			} else if (post && query.containsKey("userid")) {
				JsonObject answer;
				synchronized (this) {
					answer = uploadImage(query, body);
				}
				send(ex, 200, "application/json;charset=UTF-8", answer.toString().getBytes("UTF-8"));
			} else if (path.contains("/userfiles/")) {
				byte[] file;
				synchronized (this) {
					file = files.get(path.substring(path.indexOf("/userfiles/") + "/userfiles/".length()));
				}
				sendFile(ex, "image/jpeg", file);
			} else if (path.contains("/apk/")) {
				byte[] apk;
				synchronized (this) {
					apk = apks.get(path.substring(path.indexOf("/apk/") + "/apk/".length()));
				}
				sendFile(ex, "application/vnd.android.package-archive", apk);
			} else {
				send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		}
	}

	private void sendFile(HttpExchange ex, String type, byte[] data) throws IOException {
		if (data == null) {
			send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
		} else {
			send(ex, 200, type, data);
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private static Map<String, String> parseForm(String raw) throws IOException {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (raw == null || raw.length() == 0) {
			return map;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	// ------------------------------------------------------------------ answers

	/** Thrown by handlers to answer with an error code. */
	static class Refusal extends RuntimeException {
		final String code;

		Refusal(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	private static JsonObject ok(JsonElement result) {
		JsonObject o = new JsonObject();
		o.addProperty("code", "ok");
		o.addProperty("msg", "success");
		if (result != null) {
			o.add("result", result);
		}
		return o;
	}

	private static JsonObject ok(String result) {
		JsonObject o = ok((JsonElement) null);
		o.addProperty("result", result);
		return o;
	}

	private JsonArray array(List<?> list) {
		return gson.toJsonTree(list).getAsJsonArray();
	}

	// ------------------------------------------------------------------ dispatch

	private JsonObject dispatch(Map<String, String> query) {
		String call = query.get("serviceName") + "." + query.get("method");
		try {
			String parameters = query.get("parameters");
			JsonObject p = parameters == null || parameters.length() == 0 ? new JsonObject()
					: JsonParser.parseString(parameters).getAsJsonObject();
			Account me = null;
			if (!PUBLIC_CALLS.contains(call)) {
				String token = str(p, "token") != null ? str(p, "token") : query.get("token");
				String userId = token == null ? null : tokens.get(token);
				if (userId == null) {
					throw new Refusal("F0019", "login again");
				}
				me = byId(userId);
				if (str(p, "account") != null) {
					Account named = need(str(p, "account"));
					if (named != me) {
						throw new Refusal("F0019", "token does not belong to " + str(p, "account"));
					}
				}
			}
			return call(call, p, me);
		} catch (Refusal r) {
			JsonObject o = new JsonObject();
			o.addProperty("code", r.code);
			o.addProperty("msg", r.getMessage());
			return o;
		}
	}

	private JsonObject call(String call, JsonObject p, Account me) {
		if (call.equals("userService.login")) return login(p);
		if (call.equals("userService.register")) return register(p);
		if (call.equals("userService.isExistsAccount")) return isExistsAccount(p);
		if (call.equals("userService.isPhoneRegisterExistsAccount"))
			return ok(String.valueOf(find(need(p, "mobile")) != null));
		if (call.equals("userService.changePwd")) return changePwd(p, me);
		if (call.equals("userService.resetPwd")) return resetPwd(p);
		if (call.equals("userService.thirdPartRegister")) return thirdPartRegister(p);
		if (call.equals("userService.updateUserInfo")) return updateUserInfo(p, me);
		if (call.equals("verifyCodeService.sendVaildCodeForEmail")) return sendRegisterCode(need(p, "email"), "F0003");
		if (call.equals("verifyCodeService.sendVaildCodeForPhone")) return sendRegisterCode(need(p, "mobile"), "F0004");
		if (call.equals("verifyCodeService.sendResetVaildCode")) return sendResetCode(p);
		if (call.equals("userDeviceService.getUserDeviceByUser")) return devicesOf(me);
		if (call.equals("userDeviceService.getUserDeviceByDevice")) return ownerOf(need(p, "deviceCode"));
		if (call.equals("userDeviceService.bindUserDeviceForNotValidation")) return bind(p, me);
		if (call.equals("userDeviceService.relieveUserDevice")) return unbind(p, me);
		if (call.equals("sportDetailService.uploadSports")) return upload("sport", p, me);
		if (call.equals("sportDetailService.getSportsInfoSplit")) return split("sport", p, me);
		if (call.equals("sportDetailService.getSportsInfoForMobile")) return flat("sport", p, me);
		if (call.equals("sportDetailService.getSportsByDate")) return sportsByDate(p, me);
		if (call.equals("sleepDetailService.uploadSleep")) return upload("sleep", p, me);
		if (call.equals("sleepDetailService.getSleepInfoSplit")) return split("sleep", p, me);
		if (call.equals("sleepDetailService.getSleepInfo")) return flat("sleep", p, me);
		if (call.equals("dietDetailService.uploadDiet")) return upload("diet", p, me);
		if (call.equals("dietDetailService.getDietInfoSplit")) return split("diet", p, me);
		if (call.equals("dietDetailService.getDietInfoForMobile")) return flat("diet", p, me);
		if (call.equals("dietDetailService.uploadCalorieDetail")) return uploadCalorieDetail(p, me);
		if (call.equals("dietDetailService.getCalorieDetail")) return calorieDetail(p, me);
		if (call.equals("dataStatisticalService.getDataStatistical")) return dataStatistical(p, me);
		if (call.equals("sportsSettingService.sportsSetting")) return saveSetting("sport", p, me);
		if (call.equals("sleepSettingService.sleepSetting")) return saveSetting("sleep", p, me);
		if (call.equals("dietSettingService.dietSetting")) return saveSetting("diet", p, me);
		if (call.equals("sportsSettingService.getAllSportsSetting")) return allSettings("sport", me);
		if (call.equals("sleepSettingService.getAllSleepSetting")) return allSettings("sleep", me);
		if (call.equals("dietSettingService.getAllDietSetting")) return allSettings("diet", me);
		if (call.equals("userFriendService.getMyFriendBy")) return myFriends(p, me);
		if (call.equals("userFriendService.queryUserFriendBy")) return searchUsers(p, me);
		if (call.equals("userFriendService.sendApplyMessage")) return sendApply(p, me);
		if (call.equals("userFriendService.getReceiveMessage")) return receivedApplies(p, me);
		if (call.equals("userFriendService.agreeApply")) return answerApply(p, me, "agreed");
		if (call.equals("userFriendService.neglectApply")) return answerApply(p, me, "neglected");
		if (call.equals("userFriendService.rejectApply")) return answerApply(p, me, "rejected");
		if (call.equals("userFriendService.getStepBeatFriend")) return stepBeat(p, me);
		if (call.equals("appVersionService.getAppVersion")) return ok(gson.toJsonTree(appVersion));
		throw new Refusal("F0020", "unknown call " + call);
	}

	// ------------------------------------------------------------------ parameters

	private static String str(JsonObject p, String key) {
		JsonElement e = p.get(key);
		return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static String need(JsonObject p, String key) {
		String s = str(p, key);
		if (s == null || s.trim().length() == 0) {
			throw new Refusal("F0020", "missing " + key);
		}
		return s.trim();
	}

	private static boolean empty(String s) {
		return s == null || s.trim().length() == 0;
	}

	private static int num(String s, int dflt) {
		if (empty(s)) {
			return dflt;
		}
		return (int) Double.parseDouble(s.trim());
	}

	private static String format(Date d, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(d);
	}

	/** "yyyy-MM-dd" of a date the app sent ("yyyy-MM-dd[ HH:mm:ss]" or Gson's default form). */
	private static String day(String s) {
		if (s == null) {
			throw new Refusal("F0020", "missing date");
		}
		if (s.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
			return s.substring(0, 10);
		}
		try {
			return format(new SimpleDateFormat("MMM d, yyyy h:mm:ss a", Locale.US).parse(s), DAY);
		} catch (ParseException e) {
			throw new Refusal("F0020", "bad date " + s);
		}
	}

	/** The days from startTime to endTime, both included. */
	private static List<String> days(JsonObject p) {
		return days(day(need(p, "startTime")), day(need(p, "endTime")));
	}

	private static List<String> days(String from, String to) {
		List<String> list = new ArrayList<String>();
		try {
			SimpleDateFormat f = new SimpleDateFormat(DAY, Locale.US);
			Calendar c = Calendar.getInstance();
			c.setTime(f.parse(from));
			Date end = f.parse(to);
			while (!c.getTime().after(end)) {
				list.add(f.format(c.getTime()));
				c.add(Calendar.DAY_OF_MONTH, 1);
			}
		} catch (ParseException e) {
			throw new Refusal("F0020", "bad date");
		}
		return list;
	}

	private static String dayBefore(String day) {
		try {
			SimpleDateFormat f = new SimpleDateFormat(DAY, Locale.US);
			Calendar c = Calendar.getInstance();
			c.setTime(f.parse(day));
			c.add(Calendar.DAY_OF_MONTH, -1);
			return f.format(c.getTime());
		} catch (ParseException e) {
			throw new Refusal("F0020", "bad date");
		}
	}

	private static String now() {
		return format(new Date(), TIME);
	}

	private String newId() {
		return String.valueOf(++nextId);
	}

	// ------------------------------------------------------------------ accounts

	/** The account whose e-mail, mobile number or third-party account is this. */
	private Account find(String account) {
		if (empty(account)) {
			return null;
		}
		for (Account a : accounts) {
			if (account.equalsIgnoreCase(a.email) || account.equals(a.mobile)) {
				return a;
			}
		}
		return null;
	}

	private Account need(String account) {
		Account a = find(account);
		if (a == null) {
			throw new Refusal("F0030", "account does not exist");
		}
		return a;
	}

	private Account byId(String id) {
		for (Account a : accounts) {
			if (a.id.equals(id)) {
				return a;
			}
		}
		return null;
	}

	private Account newAccount() {
		Account a = new Account();
		a.id = newId();
		a.userId = a.id;
		a.createTime = now();
		a.lastUpdateTime = a.createTime;
		accounts.add(a);
		return a;
	}

	private JsonObject login(JsonObject p) {
		Account a = need(need(p, "account"));
		if (!a.password.equals(str(p, "password"))) {
			throw new Refusal("F0002", "wrong password");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, a.id);
		JsonObject user = gson.toJsonTree(a).getAsJsonObject();
		user.remove("password");
		user.addProperty("token", token);
		return ok(user);
	}

	private JsonObject register(JsonObject p) {
		String email = str(p, "email");
		String mobile = str(p, "mobile");
		String vaildToken = str(p, "vaildToken");
		if (empty(email) && empty(mobile)) {
			throw new Refusal("F0011", "no e-mail nor mobile");
		}
		if (!empty(email) && find(email) != null) {
			throw new Refusal("F0003", "e-mail already registered");
		}
		if (!empty(mobile) && find(mobile) != null) {
			throw new Refusal("F0004", "mobile already registered");
		}
		// e-mail: the token isExistsAccount issued for it; mobile only: the SMS check passed in
		// the app, which then sends "000000"
		String address = empty(email) ? mobile : email;
		boolean valid = vaildToken != null && (address.equalsIgnoreCase(vaildTokens.get(vaildToken))
				|| (empty(email) && "000000".equals(vaildToken)));
		if (!valid) {
			throw new Refusal("F0005", "registration token invalid");
		}
		vaildTokens.remove(vaildToken);
		Account a = newAccount();
		a.email = empty(email) ? "" : email.trim();
		a.mobile = empty(mobile) ? "" : mobile.trim();
		a.password = need(p, "password");
		a.userName = str(p, "userName");
		a.ageRange = str(p, "ageRange");
		a.weight = str(p, "weight");
		a.height = str(p, "height");
		a.sex = str(p, "sex");
		a.areaCode = str(p, "areaCode");
		a.logo = "";
		a.stepDistance = "";
		return ok(a.id);
	}

	private JsonObject isExistsAccount(JsonObject p) {
		String address = !empty(str(p, "email")) ? need(p, "email") : need(p, "mobile");
		String code = codes.get("register:" + address.toLowerCase(Locale.US));
		if (code == null || !code.equals(str(p, "vaildCode"))) {
			throw new Refusal("F0007", "verify code not right");
		}
		if (find(address) != null) {
			throw new Refusal("F0009", "account already registered");
		}
		String vaildToken = UUID.randomUUID().toString().replace("-", "");
		vaildTokens.put(vaildToken, address);
		return ok(vaildToken);
	}

	private JsonObject changePwd(JsonObject p, Account me) {
		if (!me.password.equals(str(p, "oldPwd"))) {
			throw new Refusal("F0002", "wrong password");
		}
		me.password = need(p, "newPwd");
		me.lastUpdateTime = now();
		return ok("");
	}

	/** With vaildCode: the code sendResetVaildCode sent; without: a mobile account (SMS checked in the app). */
	private JsonObject resetPwd(JsonObject p) {
		String account = need(p, "account");
		Account a = need(account);
		if (p.has("vaildCode")) {
			String code = codes.get("reset:" + a.id);
			if (code == null || !code.equals(str(p, "vaildCode"))) {
				throw new Refusal("F0007", "verify code not right");
			}
		} else if (!account.equals(a.mobile)) {
			throw new Refusal("F0007", "verify code not right");
		}
		a.password = need(p, "newPwd");
		a.lastUpdateTime = now();
		return ok("");
	}

	private JsonObject thirdPartRegister(JsonObject p) {
		String account = need(p, "account");
		if (find(account) != null) {
			throw new Refusal("F0009", "account already registered");
		}
		Account a = newAccount();
		a.email = account;
		a.mobile = "";
		a.password = need(p, "password");
		a.userName = str(p, "nickName");
		a.sex = str(p, "gender");
		a.logo = "";
		a.stepDistance = "";
		return ok(a.id);
	}

	private JsonObject updateUserInfo(JsonObject p, Account me) {
		if (str(p, "weight") != null) me.weight = str(p, "weight");
		if (str(p, "height") != null) me.height = str(p, "height");
		if (str(p, "ageRange") != null) me.ageRange = str(p, "ageRange");
		if (str(p, "logo") != null) me.logo = str(p, "logo");
		if (str(p, "userName") != null) me.userName = str(p, "userName");
		if (str(p, "stepDistance") != null) me.stepDistance = String.valueOf(num(str(p, "stepDistance"), 0));
		me.lastUpdateTime = now();
		return ok("");
	}

	// ------------------------------------------------------------------ verify codes

	private String issueCode(String key, String address) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(key, code);
		lastCodes.put(address.toLowerCase(Locale.US), code);
		return code;
	}

	private JsonObject sendRegisterCode(String address, String taken) {
		if (find(address) != null) {
			throw new Refusal(taken, "already registered");
		}
		issueCode("register:" + address.toLowerCase(Locale.US), address);
		return ok("");
	}

	private JsonObject sendResetCode(JsonObject p) {
		String account = need(p, "account");
		issueCode("reset:" + need(account).id, account);
		return ok("");
	}

	// ------------------------------------------------------------------ devices

	private JsonObject devicesOf(Account me) {
		List<Binding> list = new ArrayList<Binding>();
		for (Binding b : bindings) {
			if (b.userId.equals(me.id)) {
				list.add(b);
			}
		}
		return ok(array(list));
	}

	private JsonObject ownerOf(String deviceCode) {
		List<Binding> list = new ArrayList<Binding>();
		for (Binding b : bindings) {
			if (b.deviceCode.equalsIgnoreCase(deviceCode)) {
				list.add(b);
			}
		}
		return ok(array(list));
	}

	/** Binds the device to the caller, taking it from any earlier owner. */
	private JsonObject bind(JsonObject p, Account me) {
		String deviceCode = need(p, "deviceCode");
		for (int i = bindings.size() - 1; i >= 0; i--) {
			if (bindings.get(i).deviceCode.equalsIgnoreCase(deviceCode)) {
				bindings.remove(i);
			}
		}
		Binding b = new Binding();
		b.deviceCode = deviceCode;
		b.userId = me.id;
		bindings.add(b);
		return ok("");
	}

	private JsonObject unbind(JsonObject p, Account me) {
		String deviceCode = need(p, "deviceCode");
		for (int i = 0; i < bindings.size(); i++) {
			Binding b = bindings.get(i);
			if (b.deviceCode.equalsIgnoreCase(deviceCode) && b.userId.equals(me.id)) {
				bindings.remove(i);
				return ok("");
			}
		}
		throw new Refusal("F0016", "no such binding");
	}

	// ------------------------------------------------------------------ sport / sleep / diet items

	/** Same row: sport and diet by hour, sleep by start minute. */
	private static boolean sameSlot(String kind, Item a, Item b) {
		if (!a.userId.equals(b.userId) || !a.itemDate.equals(b.itemDate)) {
			return false;
		}
		return kind.equals("sleep") ? a.startMinutes.equals(b.startMinutes) : a.hour.equals(b.hour);
	}

	private Item store(String kind, Item row) {
		List<Item> rows = items.get(kind);
		for (int i = 0; i < rows.size(); i++) {
			if (sameSlot(kind, rows.get(i), row)) {
				Item old = rows.get(i);
				row.id = old.id;
				row.createTime = old.createTime;
				rows.set(i, row);
				return row;
			}
		}
		rows.add(row);
		return row;
	}

	/** data: the item list as JSON text (the POST uploads) or as an array. Rows replace rows of the same slot. */
	private JsonObject upload(String kind, JsonObject p, Account me) {
		JsonElement data = p.get("data");
		if (data != null && data.isJsonPrimitive()) {
			data = JsonParser.parseString(data.getAsString());
		}
		if (data == null || !data.isJsonArray()) {
			throw new Refusal("F0020", "missing data");
		}
		for (JsonElement e : data.getAsJsonArray()) {
			JsonObject o = e.getAsJsonObject();
			Item row = new Item();
			row.id = empty(str(o, "id")) ? UUID.randomUUID().toString() : str(o, "id");
			row.userId = me.id;
			row.itemDate = day(str(o, "itemDate"));
			row.createTime = str(o, "createTime") != null ? str(o, "createTime") : now();
			row.lastUpdatedTime = str(o, "lastUpdatedTime") != null ? str(o, "lastUpdatedTime") : now();
			if (kind.equals("sport")) {
				row.hour = num(str(o, "hour"), 0);
				row.stepCount = num(str(o, "stepCount"), 0);
				row.calorie = str(o, "calorie") != null ? str(o, "calorie") : "0";
			} else if (kind.equals("sleep")) {
				row.startMinutes = num(str(o, "startMinutes"), 0);
				row.endMinutes = num(str(o, "endMinutes"), 0);
				row.sleepValue = num(str(o, "sleepValue"), 0);
			} else {
				row.hour = num(str(o, "hour"), 0);
				row.caloriesCount = num(str(o, "caloriesCount"), 0);
			}
			store(kind, row);
		}
		return ok("");
	}

	/** The user's rows of one day, by hour (start minute for sleep). */
	private List<Item> rowsOf(String kind, Account user, String day) {
		List<Item> list = new ArrayList<Item>();
		for (Item row : items.get(kind)) {
			if (row.userId.equals(user.id) && row.itemDate.equals(day)) {
				list.add(row);
			}
		}
		final boolean sleep = kind.equals("sleep");
		Collections.sort(list, new Comparator<Item>() {
			@Override
			public int compare(Item a, Item b) {
				return sleep ? a.startMinutes - b.startMinutes : a.hour - b.hour;
			}
		});
		return list;
	}

	/** One list per day from startTime to endTime (whole days also for sleep's 720/720 window). */
	private JsonObject split(String kind, JsonObject p, Account me) {
		JsonArray result = new JsonArray();
		for (String day : days(p)) {
			result.add(array(rowsOf(kind, me, day)));
		}
		return ok(result);
	}

	/** All rows of the range; sport and diet with the biggest value first (the app's chart maximum). */
	private JsonObject flat(String kind, JsonObject p, Account me) {
		List<Item> list = new ArrayList<Item>();
		for (String day : days(p)) {
			list.addAll(rowsOf(kind, me, day));
		}
		if (kind.equals("sport")) {
			Collections.sort(list, new Comparator<Item>() {
				@Override
				public int compare(Item a, Item b) {
					return b.stepCount - a.stepCount;
				}
			});
		} else if (kind.equals("diet")) {
			Collections.sort(list, new Comparator<Item>() {
				@Override
				public int compare(Item a, Item b) {
					return b.caloriesCount - a.caloriesCount;
				}
			});
		}
		return ok(array(list));
	}

	/** The target user (targetUser, else the caller). */
	private Account target(JsonObject p, Account me) {
		return empty(str(p, "targetUser")) ? me : need(str(p, "targetUser"));
	}

	/** Hourly steps of one day: endMinute / 60 is the hour, as the app buckets them. */
	private JsonObject sportsByDate(JsonObject p, Account me) {
		JsonArray result = new JsonArray();
		for (Item row : rowsOf("sport", target(p, me), day(need(p, "date")))) {
			JsonObject o = new JsonObject();
			o.addProperty("data", row.stepCount);
			o.addProperty("startMinute", row.hour * 60);
			o.addProperty("endMinute", row.hour * 60 + 59);
			result.add(o);
		}
		return ok(result);
	}

	private JsonObject uploadCalorieDetail(JsonObject p, Account me) {
		JsonElement data = p.get("data");
		if (data != null && data.isJsonPrimitive()) {
			data = JsonParser.parseString(data.getAsString());
		}
		if (data == null || !data.isJsonArray() || data.getAsJsonArray().size() == 0) {
			throw new Refusal("F0020", "missing data");
		}
		String day = null;
		for (JsonElement e : data.getAsJsonArray()) {
			JsonObject o = e.getAsJsonObject();
			Meal meal = new Meal();
			meal.userId = me.id;
			meal.foodName = str(o, "foodName");
			meal.foodImg = str(o, "foodImg");
			meal.calorie = num(str(o, "calorie"), 0);
			meal.createTime = str(o, "createTime") != null ? str(o, "createTime") : now();
			meals.add(meal);
			// the meal's calories go to the diet row of its hour
			day = day(meal.createTime);
			int hour = meal.createTime.length() >= 13 ? num(meal.createTime.substring(11, 13), 0) : 0;
			Item row = null;
			for (Item r : rowsOf("diet", me, day)) {
				if (r.hour == hour) {
					row = r;
				}
			}
			if (row == null) {
				row = new Item();
				row.id = UUID.randomUUID().toString();
				row.userId = me.id;
				row.itemDate = day;
				row.hour = hour;
				row.caloriesCount = 0;
				row.createTime = now();
				items.get("diet").add(row);
			}
			row.caloriesCount += meal.calorie;
			row.lastUpdatedTime = now();
		}
		return ok(array(rowsOf("diet", me, day)));
	}

	private JsonObject calorieDetail(JsonObject p, Account me) {
		List<String> days = days(p);
		List<Meal> list = new ArrayList<Meal>();
		for (Meal meal : meals) {
			if (meal.userId.equals(me.id) && days.contains(day(meal.createTime))) {
				list.add(meal);
			}
		}
		return ok(array(list));
	}

	// ------------------------------------------------------------------ day statistics

	private int steps(Account user, String day) {
		int sum = 0;
		for (Item row : rowsOf("sport", user, day)) {
			sum += row.stepCount;
		}
		return sum;
	}

	/**
	 * Sleep minutes counted for a day as the app counts them after a sync: all of the day's items
	 * plus the previous day's items from noon on; deep = sleepValue 0 only.
	 */
	private int sleep(Account user, String day, boolean deepOnly) {
		int sum = 0;
		for (Item row : rowsOf("sleep", user, day)) {
			if (!deepOnly || row.sleepValue == 0) {
				sum += row.endMinutes - row.startMinutes;
			}
		}
		for (Item row : rowsOf("sleep", user, dayBefore(day))) {
			if (row.startMinutes >= 720 && row.endMinutes <= 1440 && (!deepOnly || row.sleepValue == 0)) {
				sum += row.endMinutes - row.startMinutes;
			}
		}
		return sum;
	}

	/**
	 * One entry per day of the range, zeros where there is no data: the app only updates the day rows it
	 * stores (a sync, a meal) and its calendar pairs them with its cells by position.
	 */
	private JsonObject dataStatistical(JsonObject p, Account me) {
		Account user = target(p, me);
		JsonArray result = new JsonArray();
		for (String day : days(p)) {
			List<Item> sport = rowsOf("sport", user, day);
			List<Item> diet = rowsOf("diet", user, day);
			int sleep = sleep(user, day, false);
			int steps = 0;
			double calorie = 0;
			for (Item row : sport) {
				steps += row.stepCount;
				calorie += empty(row.calorie) ? 0 : Double.parseDouble(row.calorie);
			}
			int calories = 0;
			for (Item row : diet) {
				calories += row.caloriesCount;
			}
			JsonObject o = new JsonObject();
			o.addProperty("itemDate", day);
			o.addProperty("sport", steps);
			o.addProperty("sleep", sleep);
			o.addProperty("depth", sleep(user, day, true));
			o.addProperty("diet", calories);
			o.addProperty("calorie", (int) calorie);
			o.addProperty("userId", user.id);
			o.addProperty("stepDistance", empty(user.stepDistance) ? "0" : user.stepDistance);
			result.add(o);
		}
		return ok(result);
	}

	// ------------------------------------------------------------------ settings

	/** One setting per user, kind and setup day; sportsSetting also keeps the step length. */
	private JsonObject saveSetting(String kind, JsonObject p, Account me) {
		Setting s = new Setting();
		s.userId = me.id;
		s.type = str(p, "type");
		s.setupTime = day(need(p, "setupTime"));
		s.createTime = str(p, "createTime") != null ? day(str(p, "createTime")) : format(new Date(), DAY);
		s.lastUpdateTime = str(p, "lastUpdateTime") != null ? day(str(p, "lastUpdateTime")) : format(new Date(), DAY);
		if (kind.equals("sleep")) {
			s.startTime = num(need(p, "startTime"), 0);
			s.endTime = num(need(p, "endTime"), 0);
			s.isOpen = 0;
		} else {
			s.value = need(p, "value");
		}
		List<Setting> list = settings.get(kind);
		s.id = newId();
		for (int i = 0; i < list.size(); i++) {
			Setting old = list.get(i);
			if (old.userId.equals(me.id) && old.setupTime.equals(s.setupTime)) {
				s.id = old.id;
				s.createTime = old.createTime;
				if (old.isOpen != null) {
					s.isOpen = old.isOpen;
				}
				list.remove(i);
				break;
			}
		}
		list.add(s);
		if (kind.equals("sport") && !empty(str(p, "stepDistance"))) {
			me.stepDistance = String.valueOf(num(str(p, "stepDistance"), 0));
		}
		return ok("");
	}

	private JsonObject allSettings(String kind, Account me) {
		List<Setting> list = new ArrayList<Setting>();
		for (Setting s : settings.get(kind)) {
			if (s.userId.equals(me.id)) {
				list.add(s);
			}
		}
		return ok(array(list));
	}

	// ------------------------------------------------------------------ friends

	private boolean friends(Account a, Account b) {
		return relation(a, b) != null;
	}

	private Friendship relation(Account a, Account b) {
		for (Friendship f : friendships) {
			if ((f.a.equals(a.id) && f.b.equals(b.id)) || (f.a.equals(b.id) && f.b.equals(a.id))) {
				return f;
			}
		}
		return null;
	}

	private List<Account> friendsOf(Account me) {
		List<Account> list = new ArrayList<Account>();
		for (Friendship f : friendships) {
			if (f.a.equals(me.id)) {
				list.add(byId(f.b));
			} else if (f.b.equals(me.id)) {
				list.add(byId(f.a));
			}
		}
		return list;
	}

	/** FriendInfo of a user; totalStep = today's steps, maxStep/maxStepDate = best day. */
	private JsonObject friendInfo(Account me, Account u) {
		Friendship f = relation(me, u);
		int max = 0;
		String maxDate = "";
		for (Item row : items.get("sport")) {
			if (row.userId.equals(u.id)) {
				int steps = steps(u, row.itemDate);
				if (steps > max) {
					max = steps;
					maxDate = row.itemDate;
				}
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("userId", u.id);
		o.addProperty("id", f == null ? "" : f.id);
		o.addProperty("friendGroup", "");
		o.addProperty("friendName", u.userName);
		o.addProperty("friendEmail", u.email);
		o.addProperty("friendMobile", u.mobile);
		o.addProperty("friendSex", u.sex);
		o.addProperty("friendWeight", u.weight);
		o.addProperty("friendHeight", u.height);
		o.addProperty("friendAgeRange", u.ageRange);
		o.addProperty("friendLogo", u.logo);
		o.addProperty("totalStep", String.valueOf(steps(u, format(new Date(), DAY))));
		o.addProperty("maxStep", String.valueOf(max));
		o.addProperty("maxStepDate", maxDate);
		return o;
	}

	/** {queryList: the page of list asked for by pageModel (all when unset), pageModel}. */
	private JsonObject page(List<JsonObject> list, JsonObject p) {
		JsonObject pageModel = p.has("pageModel") ? p.getAsJsonObject("pageModel") : new JsonObject();
		int cur = num(str(pageModel, "curPage"), 0);
		int size = num(str(pageModel, "sizeOfPage"), 0);
		if (cur > 0 && size > 0) {
			int from = Math.min((cur - 1) * size, list.size());
			list = list.subList(from, Math.min(from + size, list.size()));
		}
		JsonArray queryList = new JsonArray();
		for (JsonObject o : list) {
			queryList.add(o);
		}
		JsonObject result = new JsonObject();
		result.add("queryList", queryList);
		result.add("pageModel", pageModel);
		return ok(result);
	}

	/** The caller's friends, most steps today first (the app shows the position as rank). */
	private JsonObject myFriends(JsonObject p, Account me) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		String query = str(p, "query");
		for (Account u : friendsOf(me)) {
			if (matches(u, query)) {
				list.add(friendInfo(me, u));
			}
		}
		Collections.sort(list, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Integer.parseInt(b.get("totalStep").getAsString())
						- Integer.parseInt(a.get("totalStep").getAsString());
			}
		});
		return page(list, p);
	}

	private static boolean matches(Account u, String query) {
		if (empty(query)) {
			return true;
		}
		String q = query.trim().toLowerCase(Locale.US);
		for (String s : new String[] { u.userName, u.email, u.mobile }) {
			if (s != null && s.toLowerCase(Locale.US).contains(q)) {
				return true;
			}
		}
		return false;
	}

	/** Every other user whose name, e-mail or mobile contains the query. */
	private JsonObject searchUsers(JsonObject p, Account me) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		String query = str(p, "query");
		for (Account u : accounts) {
			if (u != me && matches(u, query)) {
				list.add(friendInfo(me, u));
			}
		}
		return page(list, p);
	}

	private JsonObject sendApply(JsonObject p, Account me) {
		Account to = need(need(p, "receiveAccount"));
		if (to == me) {
			throw new Refusal("F0020", "can not add oneself");
		}
		if (friends(me, to)) {
			throw new Refusal("F0014", "already friends");
		}
		if (blacklist.contains(to.id + ">" + me.id)) {
			throw new Refusal("F0013", "in blacklist");
		}
		for (Apply a : applies) {
			if (a.fromId.equals(me.id) && a.toId.equals(to.id) && a.state.equals("pending")) {
				return ok(a.msgCode);
			}
		}
		Apply a = new Apply();
		a.msgCode = newId();
		a.fromId = me.id;
		a.toId = to.id;
		applies.add(a);
		return ok(a.msgCode);
	}

	private JsonObject receivedApplies(JsonObject p, Account me) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Apply a : applies) {
			if (a.toId.equals(me.id) && a.state.equals("pending")) {
				Account from = byId(a.fromId);
				JsonObject o = new JsonObject();
				o.addProperty("msgCode", a.msgCode);
				o.addProperty("userId", from.id);
				o.addProperty("name", from.userName);
				o.addProperty("sex", from.sex);
				o.addProperty("logo", from.logo);
				list.add(o);
			}
		}
		return page(list, p);
	}

	/** agree: friends both ways; neglect: dropped; reject: dropped and further requests refused. */
	private JsonObject answerApply(JsonObject p, Account me, String state) {
		String msgCode = need(p, "msgCode");
		for (Apply a : applies) {
			if (a.msgCode.equals(msgCode) && a.toId.equals(me.id)) {
				if (a.state.equals(state)) {
					return ok(""); // the same answer sent again
				}
				if (!a.state.equals("pending")) {
					break;
				}
				a.state = state;
				Account from = byId(a.fromId);
				if (state.equals("agreed") && !friends(me, from)) {
					Friendship f = new Friendship();
					f.id = newId();
					f.a = from.id;
					f.b = me.id;
					friendships.add(f);
				} else if (state.equals("rejected")) {
					blacklist.add(me.id + ">" + from.id);
				}
				return ok("");
			}
		}
		throw new Refusal("F0020", "no such request");
	}

	/** Percentage of the caller's friends with fewer steps on the date. */
	private JsonObject stepBeat(JsonObject p, Account me) {
		String day = day(need(p, "date"));
		List<Account> friends = friendsOf(me);
		if (friends.isEmpty()) {
			return ok("0");
		}
		int mine = steps(me, day);
		int beaten = 0;
		for (Account f : friends) {
			if (steps(f, day) < mine) {
				beaten++;
			}
		}
		return ok(String.valueOf(Math.round(beaten * 1000.0 / friends.size()) / 10.0));
	}

	// ------------------------------------------------------------------ images

	/** Stores the image under userfiles/<userid>/<type>/original/<name>.jpg; result = name. */
	private JsonObject uploadImage(Map<String, String> query, byte[] body) {
		String type = query.get("type");
		String userId = query.get("userid");
		String fileName = query.get("fileName");
		JsonObject answer = new JsonObject();
		if (empty(type) || empty(fileName) || body.length == 0 || byId(userId) == null) {
			answer.addProperty("code", "F0020");
			answer.addProperty("msg", "bad upload");
			return answer;
		}
		String name = fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf('.')) : fileName;
		files.put(userId + "/" + type + "/original/" + name + ".jpg", body);
		return ok(name);
	}
}
