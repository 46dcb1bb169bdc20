// Stand-in for the culture-cloud server (a server that can't be had here): a small working replacement on loopback.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stands in for the culture-cloud server the app talks to (service.Command builds its URLs).
 * A small working HTTP server on the JDK's com.sun.net.httpserver, bound to the loopback address:
 * users, passwords, verify codes, friends, praise, releases and messages are held in memory;
 * venues, activities and hot items come from seed.json; images named in the seed are drawn at
 * start and, like uploaded files, served back under /files/. Every answer is a Result:
 * {"success":..,"errmessage":..,"data":..,"page":..}. GET and POST are treated alike; parameters
 * come from the query string and a form-encoded body.
 */
public class CultureCloudServer implements HttpHandler {

	private static final String FACE = "face.png";// 无头像用户在消息中显示的默认头像

	private final HttpServer http;
	private final File dir;
	private final JSONObject seed;
	private final Map<String, JSONObject> users = new LinkedHashMap<>();// id -> 公开资料
	private final Map<String, String> passwords = new HashMap<>();// id -> 密码
	private final Map<String, String> codes = new HashMap<>();// 手机号 -> 最近的验证码
	private final Map<String, Set<String>> praises = new HashMap<>();// 内容id -> 点赞的用户id
	private final List<JSONObject> releases = new ArrayList<>();// 用户发布,新的在前
	private final List<String[]> relations = new ArrayList<>();// {申请人, 对方, "0"待同意/"1"已同意}
	private final Map<String, List<JSONObject>> messages = new HashMap<>();// 用户id -> 消息,新的在前
	private final Map<String, Supplier<JSONArray>> lastFriendList = new HashMap<>();// 用户最近查看的好友类列表
	private final Random random = new Random();
	private int nextId;

	/** 业务上拒绝的请求,以errmessage返回 */
	private static class Refused extends RuntimeException {
		Refused(String message) {
			super(message);
		}
	}

	private CultureCloudServer(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		dir = Files.createTempDirectory("culturecloud").toFile();
		String text;
		try (InputStream in = CultureCloudServer.class.getResourceAsStream("/seed.json")) {
			text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		seed = JSON.parseObject(text);
		Matcher m = Pattern.compile("/files/([\\w.]+)").matcher(text);
		while (m.find()) {
			draw(m.group(1));
		}
		draw(FACE);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this);
		http.start();
	}

	/** 启动服务,port为0时使用临时端口 */
	public static CultureCloudServer start(int port) throws IOException {
		return new CultureCloudServer(port);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		for (File f : dir.listFiles()) {
			f.delete();
		}
		dir.delete();
	}

	public static void main(String[] args) throws IOException {
		CultureCloudServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("culture-cloud stand-in listening on http://localhost:" + server.getPort() + "/");
	}

	// ---------- 供测试查看的状态 ----------

	/** 按手机号找用户的公开资料,没有时为null */
	public synchronized JSONObject findUser(String phone) {
		JSONObject u = byPhone(phone);
		return u == null ? null : (JSONObject) u.clone();
	}

	public synchronized String lastVerifyCode(String phone) {
		return codes.get(phone);
	}

	/** 已保存的发布(新的在前): id, userId, content, attachmentList, created */
	public synchronized List<JSONObject> getReleases() {
		return new ArrayList<>(releases);
	}

	public synchronized int praiseCount(String itemId) {
		return praisers(itemId).size();
	}

	/** 上传文件与图片所在目录 */
	public File getFileDir() {
		return dir;
	}

	// ---------- HTTP ----------

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			if (path.startsWith("files/")) {
				File f = new File(dir, path.substring(6));
				boolean ok = path.substring(6).matches("\\w[\\w.]*") && f.isFile();
				send(ex, ok ? 200 : 404, path.endsWith(".png") ? "image/png" : "image/jpeg",
						ok ? Files.readAllBytes(f.toPath()) : new byte[0]);
				return;
			}
			Map<String, List<String>> q = new HashMap<>();
			form(ex.getRequestURI().getRawQuery(), q);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			List<JSONObject> files = new ArrayList<>();
			if (type.startsWith("multipart/")) {
				files = saveParts(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
			} else {
				form(new String(body, StandardCharsets.UTF_8), q);
			}
			JSONObject result;
			try {
				synchronized (this) {
					result = call(path, k -> q.containsKey(k) ? q.get(k).get(0) : null, q, files);
				}
			} catch (Refused e) {
				result = new JSONObject(true);
				result.put("success", false);
				result.put("errmessage", e.getMessage());
			}
			if (result == null) {
				send(ex, 404, "text/plain", new byte[0]);
				return;
			}
			String host = ex.getRequestHeaders().getFirst("Host");
			String json = JSON.toJSONString(result, SerializerFeature.DisableCircularReferenceDetect).replace("\"/files/", "\"http://" + host + "/files/");
			send(ex, 200, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** 解析 a=1&b=2 形式的参数,同名参数保留多个 */
	private static void form(String raw, Map<String, List<String>> q) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				String key = URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8);
				q.computeIfAbsent(key, k -> new ArrayList<>()).add(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	/** 保存multipart中的每个文件,返回附件 {filePath, fileName} */
	private List<JSONObject> saveParts(byte[] body, String boundary) throws IOException {
		List<JSONObject> saved = new ArrayList<>();
		String text = new String(body, StandardCharsets.ISO_8859_1);// 字节一一对应
		for (String part : text.split(Pattern.quote("--" + boundary))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
			if (m.find() && part.endsWith("\r\n")) {
				String original = new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
				String ext = original.contains(".") ? original.substring(original.lastIndexOf('.')).replaceAll("[^\\w.]", "") : "";
				String name;
				synchronized (this) {
					name = "up" + (++nextId) + ext;
				}
				Files.write(new File(dir, name).toPath(), part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
				saved.add(obj("filePath", "/files/" + name, "fileName", original));
			}
		}
		return saved;
	}

	/** 为种子中提到的图片画一张单色小图 */
	private void draw(String name) throws IOException {
		BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(name.hashCode() & 0xffffff));
		g.fillRect(0, 0, 160, 120);
		g.setColor(Color.WHITE);
		g.drawString(name, 10, 60);
		g.dispose();
		ImageIO.write(img, "png", new File(dir, name));
	}

	// ---------- 接口 ----------

	private JSONObject call(String path, Function<String, String> p, Map<String, List<String>> q, List<JSONObject> files) {
		switch (path) {
		case "user/register":
			return ok(register(p.apply("phone"), p.apply("password")));
		case "user/login": {
			JSONObject u = byPhone(p.apply("userName"));
			if (u == null) {
				throw new Refused("该用户不存在,请先注册");
			}
			if (!passwords.get(u.getString("id")).equals(p.apply("password"))) {
				throw new Refused("密码错误");
			}
			u.put("lastLoginCount", u.getIntValue("lastLoginCount") + 1);
			return ok(u);
		}
		case "user/sendVerifyCode": {
			if (byPhone(p.apply("phone")) == null) {
				throw new Refused("该手机号未注册");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(p.apply("phone"), code);// 验证码只发到手机(测试经lastVerifyCode读取),不随回答返回
			return ok(null);
		}
		case "user/modifyPassword": {
			JSONObject u = byPhone(p.apply("phone"));
			if (u == null) {
				throw new Refused("该手机号未注册");
			}
			checkPassword(p.apply("password"));
			if (codes.get(p.apply("phone")) == null) {
				throw new Refused("请先获取验证码");
			}
			if (!codes.get(p.apply("phone")).equals(p.apply("code"))) {
				throw new Refused("短信验证码有误");
			}
			codes.remove(p.apply("phone"));
			passwords.put(u.getString("id"), p.apply("password"));
			return ok(null);
		}
		case "user/updateSetting": {
			JSONObject u = user(p.apply("id"));
			String nick = p.apply("nickname");
			if (nick == null || nick.trim().isEmpty()) {
				throw new Refused("请设置昵称");
			}
			u.put("nickname", nick);
			u.put("sex", num(p.apply("sex"), 0));
			return ok(u);
		}
		case "user/updateFace": {
			JSONObject u = user(p.apply("userId"));
			if (files.isEmpty()) {
				throw new Refused("没有收到头像文件");
			}
			u.put("attachment", files.get(0));
			return ok(u);
		}
		case "user/release": {
			JSONObject u = user(p.apply("userId"));
			String content = p.apply("content");
			if (content == null || content.trim().isEmpty()) {
				throw new Refused("发布内容不能为空");
			}
			JSONObject r = obj("id", "r" + (++nextId), "userId", u.get("id"), "content", content);
			r.put("attachmentList", new JSONArray(new ArrayList<Object>(files)));
			r.put("created", System.currentTimeMillis());
			releases.add(0, r);
			return ok(r);
		}
		case "hot/list":
			return paged(hots(), p);
		case "hot/praise":
			return ok(praise(user(p.apply("userId")), p.apply("id"), Boolean.parseBoolean(p.apply("isPraised"))));
		case "hot/praiseList": {
			String uid = user(p.apply("userId")).getString("id");
			JSONArray ids = new JSONArray();
			for (Map.Entry<String, Set<String>> e : praises.entrySet()) {
				if (e.getValue().contains(uid)) {
					ids.add(e.getKey());
				}
			}
			return ok(ids);
		}
		case "venues/list":
			return ok(seed.getJSONArray("venues"));
		case "venues/detail": {
			JSONObject v = (JSONObject) venue(p.apply("id")).clone();
			v.put("activities", activities(a -> a.getString("venuesId").equals(v.getString("id"))));
			return ok(v);
		}
		case "venues/search": {
			String name = p.apply("name");
			if (name == null || name.isEmpty()) {
				throw new Refused("请输入查询条件");
			}
			JSONArray vs = new JSONArray();
			for (JSONObject v : list("venues")) {
				if (v.getString("venuesName").contains(name)) {
					vs.add(v);
				}
			}
			return ok(obj("venues", vs, "activities", activities(a -> a.getString("activityName").contains(name))));
		}
		case "activity/list": {
			String type = p.apply("type"), area = p.apply("area");
			List<String> ids = q.get("ids");
			return ok(activities(a -> (ids == null || ids.contains(a.getString("venuesId")))
					&& (type == null || "all".equals(type) || type.equals(a.getString("activityType")))
					&& (area == null || "all".equals(area) || area.equals(venue(a.getString("venuesId")).getString("area")))));
		}
		case "friend/list":
		case "friend/count":
			return ok(friends(user(p.apply("userId")).getString("id")));
		case "friend/query": {
			String me = user(p.apply("userId")).getString("id");
			int pageNo = num(p.apply("pageNo"), 0), pageSize = num(p.apply("pageSize"), 10);
			lastFriendList.put(me, () -> (JSONArray) paged(directory(me, u -> true), pageNo, pageSize).get("data"));
			return paged(directory(me, u -> true), pageNo, pageSize);
		}
		case "friend/newList": {
			String me = user(p.apply("userId")).getString("id");
			String mobiles = p.apply("mobiles");
			Supplier<JSONArray> list;
			if (mobiles != null) {// 通讯录中已注册的手机号
				List<String> phones = List.of(mobiles.replaceAll("[^0-9,]", "").split(","));
				list = () -> directory(me, u -> phones.contains(u.getString("userName")));
			} else {// 向我发出过好友请求的人
				list = () -> directory(me, u -> relation(me, u.getString("id")) != null && relation(me, u.getString("id"))[1].equals(me));
			}
			lastFriendList.put(me, list);
			return ok(list.get());
		}
		case "friend/add":
		case "friend/check":
			return ok(addFriend(user(p.apply("userId")), user(p.apply("addUserId"))));
		case "message/list":
			return paged(messages.getOrDefault(user(p.apply("userId")).getString("id"), new ArrayList<>()), p);
		default:
			return null;
		}
	}

	private JSONObject register(String phone, String password) {
		if (phone == null || !phone.matches("1\\d{10}")) {
			throw new Refused("手机号码格式错误");
		}
		checkPassword(password);
		if (byPhone(phone) != null) {
			throw new Refused("该手机号已注册");
		}
		String id = "u" + (++nextId);
		JSONObject u = obj("id", id, "userName", phone, "sourceAccount", phone, "nickname", phone, "sex", 0, "lastLoginCount", 0);
		users.put(id, u);
		passwords.put(id, password);
		message(id, 1, "欢迎注册!您可以浏览附近的文化场馆与活动,并与朋友分享。", null, null);
		return u;
	}

	private static void checkPassword(String password) {
		if (password == null || password.length() < 6 || password.length() > 15) {
			throw new Refused("请输入6~15位密码");
		}
	}

	/** 点赞或取消点赞,返回新的点赞数;给发布者的点赞产生一条点赞消息 */
	private String praise(JSONObject user, String id, boolean praise) {
		JSONObject item = null;
		for (JSONObject h : hots()) {
			if (h.getString("id").equals(id)) {
				item = h;
			}
		}
		if (item == null) {
			throw new Refused("内容不存在");
		}
		Set<String> who = praisers(id);
		if (!praise) {
			who.remove(user.getString("id"));
		} else if (who.add(user.getString("id"))) {
			for (JSONObject r : releases) {
				if (r.getString("id").equals(id) && !r.getString("userId").equals(user.getString("id"))) {
					JSONObject release = obj("id", id, "content", r.get("content"), "pointCount", who.size());
					if (!r.getJSONArray("attachmentList").isEmpty()) {
						release.put("attachments", r.get("attachmentList"));
					}
					message(r.getString("userId"), 2, user.getString("nickname") + " 赞了你的分享", user, release);
				}
			}
		}
		return String.valueOf(who.size());
	}

	/** 加好友: 对方已向我申请则同意,否则向对方发出申请;返回我最近查看的列表 */
	private JSONArray addFriend(JSONObject me, JSONObject other) {
		String a = me.getString("id"), b = other.getString("id");
		if (a.equals(b)) {
			throw new Refused("不能添加自己为好友");
		}
		String[] r = relation(a, b);
		if (r == null) {
			relations.add(new String[] { a, b, "0" });
			message(b, 1, me.getString("nickname") + " 请求添加您为好友", null, null);
		} else if (r[0].equals(b) && r[2].equals("0")) {
			r[2] = "1";
			message(b, 1, me.getString("nickname") + " 已同意您的好友请求", null, null);
		}
		return lastFriendList.getOrDefault(a, () -> friends(a)).get();
	}

	private void message(String to, int type, String content, JSONObject from, JSONObject release) {
		JSONObject m = obj("type", type, "content", content, "created", System.currentTimeMillis(), "status", 0);
		if (from != null) {
			JSONObject f = (JSONObject) from.clone();
			f.putIfAbsent("attachment", obj("filePath", "/files/" + FACE));
			m.put("frindMobileUser", f);
			m.put("frindUserRelease", release);
		}
		messages.computeIfAbsent(to, k -> new ArrayList<>()).add(0, m);
	}

	/** 最热: 用户发布(新的在前)与种子内容,带首图和点赞数 */
	private List<JSONObject> hots() {
		List<JSONObject> all = new ArrayList<>();
		for (JSONObject r : releases) {
			JSONObject owner = users.get(r.getString("userId"));
			JSONObject h = obj("id", r.get("id"), "publishedContent", r.get("content"), "attachmentList", r.get("attachmentList"));
			h.put("company", obj("id", owner.get("id"), "companyName", owner.get("nickname"), "attachment", owner.get("attachment")));
			all.add(h);
		}
		for (JSONObject h : list("hots")) {
			all.add((JSONObject) h.clone());
		}
		for (JSONObject h : all) {
			JSONArray images = h.getJSONArray("attachmentList");
			if (images != null && !images.isEmpty()) {
				h.put("topAttachment", images.get(0));
			}
			h.put("pointCount", String.valueOf(praisers(h.getString("id")).size()));
		}
		return all;
	}

	private JSONArray activities(Predicate<JSONObject> which) {
		JSONArray found = new JSONArray();
		for (JSONObject a : list("activities")) {
			if (which.test(a)) {
				JSONObject act = (JSONObject) a.clone();
				act.put("venues", venue(a.getString("venuesId")));
				found.add(act);
			}
		}
		return found;
	}

	/** 我的好友(双方已同意) */
	private JSONArray friends(String me) {
		JSONArray list = new JSONArray();
		for (String[] r : relations) {
			if (r[2].equals("1") && (r[0].equals(me) || r[1].equals(me))) {
				list.add(friend(me, users.get(r[0].equals(me) ? r[1] : r[0]), 23));
			}
		}
		return list;
	}

	/** 其他用户及与我的关系: 20可添加,21已添加(已申请或已是好友),22待我接受 */
	private JSONArray directory(String me, Predicate<JSONObject> which) {
		JSONArray list = new JSONArray();
		for (JSONObject u : users.values()) {
			String id = u.getString("id");
			if (!id.equals(me) && which.test(u)) {
				String[] r = relation(me, id);
				list.add(friend(me, u, r == null ? 20 : r[2].equals("1") || r[0].equals(me) ? 21 : 22));
			}
		}
		return list;
	}

	private JSONObject friend(String me, JSONObject u, int status) {
		String[] r = relation(me, u.getString("id"));
		JSONObject face = u.getJSONObject("attachment");
		JSONObject f = obj("id", u.get("id"), "phone", u.get("userName"), "nickName", u.get("nickname"));
		f.put("filePath", face == null ? null : face.get("filePath"));
		f.put("status", status);
		f.put("type", r != null && r[2].equals("1") ? 2 : 1);
		return f;
	}

	private String[] relation(String a, String b) {
		for (String[] r : relations) {
			if ((r[0].equals(a) && r[1].equals(b)) || (r[0].equals(b) && r[1].equals(a))) {
				return r;
			}
		}
		return null;
	}

	/** 分页: pageNo从1开始(0也当第1页),返回的page与dto.Page字段一致 */
	private static JSONObject paged(List<?> all, Function<String, String> p) {
		return paged(all, num(p.apply("pageNo"), 0), num(p.apply("pageSize"), 10));
	}

	private static int num(String value, int otherwise) {
		return value == null || !value.matches("-?\\d+") ? otherwise : Integer.parseInt(value);
	}

	private static JSONObject paged(List<?> all, int pageNo, int pageSize) {
		pageNo = Math.max(1, pageNo);
		pageSize = pageSize > 0 ? pageSize : 10;
		int start = (pageNo - 1) * pageSize;
		JSONObject result = ok(new JSONArray(new ArrayList<Object>(all.subList(Math.min(start, all.size()), Math.min(start + pageSize, all.size())))));
		result.put("page", obj("pageNo", pageNo, "pageSize", pageSize, "startRow", start, "recordCount", all.size()));
		return result;
	}

	private static JSONObject ok(Object data) {
		return obj("success", true, "data", data);
	}

	private static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	private List<JSONObject> list(String name) {
		return seed.getJSONArray(name).toJavaList(JSONObject.class);
	}

	private JSONObject venue(String id) {
		for (JSONObject v : list("venues")) {
			if (v.getString("id").equals(id)) {
				return v;
			}
		}
		throw new Refused("场馆不存在");
	}

	private JSONObject user(String id) {
		JSONObject u = users.get(id);
		if (u == null) {
			throw new Refused("用户不存在");
		}
		return u;
	}

	private JSONObject byPhone(String phone) {
		for (JSONObject u : users.values()) {
			if (u.getString("userName").equals(phone)) {
				return u;
			}
		}
		return null;
	}

	private Set<String> praisers(String id) {
		return praises.computeIfAbsent(id, k -> new LinkedHashSet<>());
	}
}
