/*
 * Stand-in for the ticket server: a small working replacement, in memory, on the JDK's built-in HttpServer.
 *
 * It keeps members, passengers (receivers), orders and questions in memory, and serves a small seeded timetable
 * from 上海 to 杭州 (two stations, two insurance types), 南京 (express delivery) and 苏州. Every answer is computed
 * from the request and this state, in the shape the app reads:
 * {"resultFlag":"true"|"false","resultMsg":"…","resultData":…}. It also serves the app's HTML pages.
 *
 * Seeded member: 13800000000 / 123456 (the app sends MD5, upper-case hex). memberApp/forgetPwd prints the code on
 * stdout, standing in for the SMS gateway, and lastCode(loginName) returns it.
 * Settings (system properties): ticket.port (8080), ticket.latestVersion (v1.0.0), ticket.mustUpdate (N),
 * ticket.updateInfo, ticket.returnTicketFlag (N).
 *
 * The JDK HttpServer cannot route a request line such as "GET //about_android.html" (it reads "about_android.html"
 * as a host name), and the app asks for Config.DOMAIN + "/about_android.html". So the public port is a tiny relay
 * that collapses doubled slashes in the path and forwards each connection to the HttpServer on a loopback port.
 */
package ticketserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class TicketServer {

	static final int SALE_DAYS = 10;
	static final int MAX_PER_ORDER = 5;
	static final BigDecimal AGENT_FEE = new BigDecimal("2");
	static final BigDecimal EXPRESS_FEE = new BigDecimal("20");
	static final String FROM = "上海";
	static final DateTimeFormatter MINUTES = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	static final String CHANGE_TIP = "改签只能改为同一线路、同一票价的班次#每张订单只能改签一次#发车后不能改签";
	static final String REFUND_TIP = "发车前24小时以上退票，收取票价10%的手续费#发车前24小时以内退票，收取票价20%的手续费"
			+ "#订票费、保险费和快递费不退";
	private static final Map<String, String> CODES = new ConcurrentHashMap<>();

	record Station(String id, String name, String address) {}

	record Ins(String type, String name, String comp, String price) {}

	record Sched(String no, String time, Station st, String price, String half, int seats, int sold, boolean online) {}

	record Route(String city, String province, String arriveStation, boolean express, List<Ins> ins,
			List<Sched> buses) {}

	/** One bus of the timetable on one day. Its id is the day (yyyyMMdd) followed by the bus number. */
	record Bus(Route r, Sched s, LocalDate d) {
		String id() {
			return d.toString().replace("-", "") + s.no;
		}
	}

	static final Station SOUTH = new Station("1001", "上海南站", "上海市徐汇区石龙路666号");
	static final Station GENERAL = new Station("1002", "上海长途客运总站", "上海市静安区中兴路1666号");
	static final List<Route> ROUTES = List.of(
			new Route("杭州", "浙江省", "杭州汽车客运中心站", false,
					List.of(new Ins("A", "乘客意外险(基本款)", "平安保险", "3"), new Ins("B", "乘客意外险(加强款)", "太平洋保险", "5")),
					List.of(new Sched("HZ01", "07:30", SOUTH, "68", "34", 45, 0, true),
							new Sched("HZ02", "09:00", GENERAL, "68", "34", 45, 45, true),
							new Sched("HZ03", "11:30", SOUTH, "72", "36", 45, 0, false),
							new Sched("HZ04", "14:00", GENERAL, "68", "34", 45, 0, true),
							new Sched("HZ05", "17:30", SOUTH, "68", "34", 45, 0, true))),
			new Route("南京", "江苏省", "南京中央门长途汽车站", true, List.of(new Ins("A", "乘客意外险(基本款)", "平安保险", "3")),
					List.of(new Sched("NJ01", "08:00", SOUTH, "98", "49", 45, 0, true),
							new Sched("NJ02", "10:30", SOUTH, "98", "49", 45, 0, true),
							new Sched("NJ03", "13:00", SOUTH, "98", "49", 45, 43, true),
							new Sched("NJ04", "16:00", SOUTH, "98", "49", 45, 0, true))),
			new Route("苏州", "江苏省", "苏州北广场汽车客运站", false, List.of(new Ins("A", "乘客意外险(基本款)", "平安保险", "3")),
					List.of(new Sched("SZ01", "07:00", GENERAL, "35.5", "18", 45, 0, true),
							new Sched("SZ02", "10:00", GENERAL, "35.5", "18", 45, 0, true),
							new Sched("SZ03", "13:00", GENERAL, "35.5", "18", 45, 0, true),
							new Sched("SZ04", "18:30", GENERAL, "35.5", "18", 45, 0, false))));

	static final class Member {
		String id, loginName, userName, mobilePhone, email = "", pwd, lastLogin = "";
	}

	static final class Order {
		String id, memberId, created, take = "toStation", address = "", expressDateInfo = "", isExpressBill = "N";
		String state = "unpaid", refundAmount = "";
		Map<String, String> receiver;
		Bus bus;
		int count, child;
		boolean changed;
		BigDecimal price, expressFee = BigDecimal.ZERO, insAmount = BigDecimal.ZERO, amount;
		Ins ins;
		List<Integer> seatNos = new ArrayList<>();
		List<String[]> insured = new ArrayList<>(); // name, card type, card number
	}

	static final class Question {
		String memberId, userName, text, time;
	}

	private final Map<String, Member> members = new LinkedHashMap<>();
	private final Map<String, Map<String, String>> receivers = new LinkedHashMap<>();
	private final Map<String, Order> orders = new LinkedHashMap<>();
	private final List<Question> questions = new ArrayList<>();
	private final Map<String, TreeSet<Integer>> taken = new HashMap<>();
	private int memberSeq = 10000, receiverSeq = 20000, orderSeq = 30000000;

	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "ticketserver");
		t.setDaemon(true);
		return t;
	});
	private final HttpServer http;
	private final ServerSocket front;

	private TicketServer(int port) throws IOException {
		addMember("13800000000", "测试用户", md5("123456"), "");
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
		front = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		pool.execute(this::accept);
	}

	public static TicketServer start(int port) {
		try {
			return new TicketServer(port);
		} catch (IOException e) {
			throw new IllegalStateException("cannot start the ticket server on port " + port, e);
		}
	}

	public int port() {
		return front.getLocalPort();
	}

	/** The last verification code that memberApp/forgetPwd issued for this login name, or null. */
	public static String lastCode(String loginName) {
		return CODES.get(loginName);
	}

	public static void main(String[] args) throws InterruptedException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("ticket.port", 8080);
		TicketServer s = start(port);
		System.out.println("Ticket server stand-in on http://localhost:" + s.port() + "/");
		Thread.currentThread().join();
	}

	// ---- the relay on the public port ----

	private void accept() {
		while (!front.isClosed()) {
			try {
				Socket c = front.accept();
				pool.execute(() -> relay(c));
			} catch (IOException | RuntimeException closed) {
				// stopped
			}
		}
	}

	/** Forwards one connection: both heads get "Connection: close", the request path loses doubled slashes. */
	private void relay(Socket c) {
		try (c; Socket s = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort())) {
			InputStream in = new BufferedInputStream(c.getInputStream()), back = new BufferedInputStream(s.getInputStream());
			if (!copyHead(in, s.getOutputStream(), true) || !copyHead(back, c.getOutputStream(), false)) {
				return;
			}
			back.transferTo(c.getOutputStream());
		} catch (IOException ignored) {
		}
	}

	/** Copies one HTTP head; a request's body is then copied on another thread. */
	private boolean copyHead(InputStream in, OutputStream out, boolean request) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int b, last = 0;
		while (last != 0x0d0a0d0a && head.size() < 65536 && (b = in.read()) >= 0) {
			head.write(b);
			last = (last << 8) | b;
		}
		if (last != 0x0d0a0d0a) {
			return false;
		}
		String[] lines = head.toString(StandardCharsets.ISO_8859_1).split("\r\n");
		String[] rl = lines[0].split(" ");
		if (request && rl.length == 3) {
			int q = rl[1].indexOf('?');
			rl[1] = (q < 0 ? rl[1] : rl[1].substring(0, q)).replaceAll("/{2,}", "/") + (q < 0 ? "" : rl[1].substring(q));
		}
		StringBuilder sb = new StringBuilder(String.join(" ", rl)).append("\r\n");
		for (int i = 1; i < lines.length; i++) {
			if (!lines[i].regionMatches(true, 0, "Connection:", 0, 11)) {
				sb.append(lines[i]).append("\r\n");
			}
		}
		out.write(sb.append("Connection: close\r\n\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
		if (request) {
			pool.execute(() -> {
				try {
					in.transferTo(out);
				} catch (IOException ignored) {
				}
			});
		}
		return true;
	}

	// ---- dispatch ----

	private void handle(HttpExchange ex) throws IOException {
		try (ex) {
			String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
			Map<String, String> p = params(ex.getRequestURI().getRawQuery());
			if ("POST".equals(ex.getRequestMethod())) {
				params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).forEach(p::putIfAbsent);
			}
			String hostHeader = ex.getRequestHeaders().getFirst("Host");
			String host = "http://" + (hostHeader == null ? "localhost:" + port() : hostHeader);
			String json, html = null;
			synchronized (this) {
				json = api(path, p, host);
				if (json == null) {
					html = page(path, p);
				}
			}
			if (json != null) {
				send(ex, 200, "application/json;charset=UTF-8", json);
			} else if (html != null) {
				send(ex, 200, "text/html; charset=UTF-8", html);
			} else {
				send(ex, 404, "text/plain; charset=UTF-8", "Not found: " + path);
			}
		}
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length);
		ex.getResponseBody().write(bytes);
	}

	private String api(String path, Map<String, String> p, String host) {
		try {
			return switch (path) {
			case "/ticketApp/queryAndriodVersion" -> version(p, host);
			case "/memberApp/login" -> login(p);
			case "/memberApp/register" -> register(p);
			case "/memberApp/forgetPwd" -> forgetPwd(p);
			case "/memberApp/updPwdByVerifyCode" -> updPwdByVerifyCode(p);
			case "/memberApp/updPwdByOldPwd" -> updPwdByOldPwd(p);
			case "/memberApp/updMember" -> updMember(p);
			case "/memberApp/getReceiverList" -> receiverList(p);
			case "/memberApp/addReceiver", "/memberApp/updReceiver" -> saveReceiver(p, path.endsWith("addReceiver"));
			case "/memberApp/delReceiver" -> delReceiver(p);
			case "/memberApp/addComm" -> addComm(p);
			case "/flightApp/getFlightPara" -> flightPara(p);
			case "/flightApp/getFlightList" -> flightList(p);
			case "/orderApp/getPreOrder" -> preOrder(p, host);
			case "/orderApp/addOrder" -> addOrder(p);
			case "/orderApp/getMyOrderList" -> myOrders(p);
			case "/orderApp/getOrderDetail" -> orderDetail(p);
			case "/orderApp/updateOrder" -> updateOrder(p);
			case "/orderApp/updateOrderPayed" -> payed(p);
			default -> null;
			};
		} catch (RuntimeException e) {
			return fail("请求参数有误：" + e.getMessage());
		}
	}

	// ---- version ----

	private String version(Map<String, String> p, String host) {
		String latest = System.getProperty("ticket.latestVersion", "v1.0.0");
		boolean same = latest.equals(v(p, "version"));
		boolean must = List.of("Y", "true").contains(System.getProperty("ticket.mustUpdate", "N"));
		return ok("", obj("isTheSameVersion", "" + same, "currVersion", latest, "isMust", "" + (!same && must),
				"downUrl", host + "/download_android.html",
				"updateInfo", same ? "" : System.getProperty("ticket.updateInfo", "优化购票流程，修复已知问题")));
	}

	// ---- members ----

	private Member byLogin(String loginName) {
		return members.values().stream().filter(m -> m.loginName.equals(loginName)).findFirst().orElse(null);
	}

	private static Map<String, Object> memberJson(Member m) {
		return obj("memberId", m.id, "loginName", m.loginName, "userName", m.userName, "realName", "",
				"mobilePhone", m.mobilePhone, "memberStatus", "1", "lastLoginTime", m.lastLogin, "email", m.email);
	}

	private String login(Map<String, String> p) {
		Member m = byLogin(v(p, "loginName"));
		if (m == null || !m.pwd.equalsIgnoreCase(v(p, "password"))) return fail("用户名或密码错误");
		m.lastLogin = LocalDateTime.now().format(MINUTES);
		return ok("登录成功", memberJson(m));
	}

	private String register(Map<String, String> p) {
		String loginName = v(p, "loginName");
		if (loginName.isEmpty() || v(p, "userName").isEmpty() || v(p, "password").isEmpty()) return fail("请填写手机号码、用户名和密码");
		if (byLogin(loginName) != null) return fail("该手机号码已注册");
		Member m = addMember(loginName, v(p, "userName"), v(p, "password"), v(p, "email"));
		m.lastLogin = LocalDateTime.now().format(MINUTES);
		return ok("注册成功", memberJson(m));
	}

	private Member addMember(String loginName, String userName, String pwd, String email) {
		Member m = new Member();
		m.id = "" + (++memberSeq);
		m.loginName = loginName;
		m.mobilePhone = loginName.matches("\\d+") ? loginName : "";
		m.userName = userName;
		m.pwd = pwd;
		m.email = email;
		members.put(m.id, m);
		return m;
	}

	private String forgetPwd(Map<String, String> p) {
		String loginName = v(p, "loginName");
		if (byLogin(loginName) == null) return fail("该用户不存在");
		String code = String.format("%06d", new SecureRandom().nextInt(1000000));
		CODES.put(loginName, code);
		System.out.println("SMS code for " + loginName + ": " + code);
		return ok("验证码已发送", null);
	}

	private String updPwdByVerifyCode(Map<String, String> p) {
		Member m = byLogin(v(p, "loginName"));
		if (m == null) return fail("该用户不存在");
		if (!v(p, "verifyCode").equals(CODES.get(m.loginName))) return fail("验证码错误");
		if (v(p, "password").isEmpty()) return fail("请输入密码");
		CODES.remove(m.loginName);
		m.pwd = v(p, "password");
		m.lastLogin = LocalDateTime.now().format(MINUTES);
		return ok("密码已重置", memberJson(m));
	}

	private String updPwdByOldPwd(Map<String, String> p) {
		Member m = byLogin(v(p, "loginName"));
		if (m == null) return fail("该用户不存在");
		if (!m.pwd.equalsIgnoreCase(v(p, "oldPassword"))) return fail("旧密码错误");
		if (v(p, "password").isEmpty()) return fail("请输入新密码");
		m.pwd = v(p, "password");
		return ok("密码修改成功", null);
	}

	private String updMember(Map<String, String> p) {
		Member m = members.get(v(p, "memberId"));
		if (m == null) return fail("请先登录");
		if (v(p, "userName").isEmpty()) return fail("请输入用户名");
		m.userName = v(p, "userName");
		m.email = v(p, "email");
		return ok("个人信息已保存", memberJson(m));
	}

	// ---- passengers: kept as maps with the keys of the app's ReceiverModel, plus memberId ----

	static final List<String> RECEIVER_KEYS = List.of("receiverName", "sex", "mobilePhone", "idCardType", "idCardNo",
			"dateOfBirth", "address");

	private List<Map<String, String>> receiversOf(String memberId) {
		return receivers.values().stream().filter(r -> r.get("memberId").equals(memberId)).toList();
	}

	/** The member's passenger with this id, or null. */
	private Map<String, String> receiver(String id, String memberId) {
		Map<String, String> r = receivers.get(id);
		return r != null && r.get("memberId").equals(memberId) ? r : null;
	}

	private String receiverList(Map<String, String> p) {
		if (!members.containsKey(v(p, "memberId"))) return fail("请先登录");
		return ok("", obj("receiverList", receiversOf(v(p, "memberId"))));
	}

	private String saveReceiver(Map<String, String> p, boolean add) {
		String memberId = v(p, "memberId");
		if (!members.containsKey(memberId)) return fail("请先登录");
		Map<String, String> r = add ? new LinkedHashMap<>() : receiver(v(p, "memberReceiverId"), memberId);
		if (r == null) return fail("乘车人不存在");
		if (v(p, "receiverName").isEmpty() || v(p, "idCardNo").isEmpty() || v(p, "mobilePhone").isEmpty()) {
			return fail("请填写姓名、证件号和手机号");
		}
		if (v(p, "dateOfBirth").isEmpty() && !"身份证".equals(v(p, "idCardType"))) return fail("请输入出生日期");
		for (Map<String, String> o : receiversOf(memberId)) {
			if (o != r && o.get("idCardNo").equals(v(p, "idCardNo"))) return fail("该证件号的乘车人已存在");
		}
		if (add) {
			r.put("memberReceiverId", "" + (++receiverSeq));
			r.put("memberId", memberId);
			receivers.put(r.get("memberReceiverId"), r);
		}
		RECEIVER_KEYS.forEach(k -> r.put(k, v(p, k)));
		r.put("isDefault", "Y".equals(v(p, "isDefault")) ? "Y" : "N");
		if ("Y".equals(r.get("isDefault"))) {
			receiversOf(memberId).forEach(o -> o.put("isDefault", o == r ? "Y" : "N"));
		}
		return ok(add ? "乘车人已添加" : "乘车人已修改", r);
	}

	private String delReceiver(Map<String, String> p) {
		return receivers.remove(v(p, "memberReceiverId")) == null ? fail("乘车人不存在") : ok("乘车人已删除", null);
	}

	// ---- questions ----

	private String addComm(Map<String, String> p) {
		Member m = members.get(v(p, "memberId"));
		if (m == null) return fail("请先登录");
		if (v(p, "question").isEmpty()) return fail("请输入需要咨询的问题");
		Question q = new Question();
		q.memberId = m.id;
		q.userName = v(p, "userName").isEmpty() ? m.userName : v(p, "userName");
		q.text = v(p, "question");
		q.time = LocalDateTime.now().format(MINUTES);
		questions.add(q);
		return ok("咨询已提交，请等待回复", null);
	}

	// ---- timetable ----

	/** The route to this place (an empty start means 上海), or null. */
	private static Route route(String from, String to) {
		boolean ok = (from.isEmpty() || from.startsWith(FROM)) && !to.isEmpty();
		return ROUTES.stream().filter(r -> ok && to.startsWith(r.city)).findFirst().orElse(null);
	}

	/** The bus with this id (yyyyMMdd + bus number), or null. */
	static Bus bus(String id) {
		for (Route r : ROUTES) {
			for (Sched s : r.buses) {
				if (id.matches("\\d{8}" + s.no)) {
					return new Bus(r, s, LocalDate.parse(id.substring(0, 8), DateTimeFormatter.BASIC_ISO_DATE));
				}
			}
		}
		return null;
	}

	/** The seat numbers taken on this bus; seats 1..sold of the timetable start out sold. */
	private TreeSet<Integer> seats(Bus b) {
		return taken.computeIfAbsent(b.id(), k -> IntStream.rangeClosed(1, b.s.sold).boxed()
				.collect(Collectors.toCollection(TreeSet::new)));
	}

	private int lastCount(Bus b) {
		return b.s.seats - seats(b).size();
	}

	private List<Integer> takeSeats(Bus b, int n) {
		List<Integer> got = new ArrayList<>();
		for (int i = 1; got.size() < n; i++) {
			if (seats(b).add(i)) {
				got.add(i);
			}
		}
		return got;
	}

	/** Why buses of this day cannot be sold, or null when the day is on sale (today and the next SALE_DAYS - 1). */
	static String closeTip(LocalDate d) {
		long ahead = ChronoUnit.DAYS.between(LocalDate.now(), d);
		if (ahead < 0) {
			return "只能购买今天及以后的车票";
		}
		return ahead >= SALE_DAYS ? "车票预售期为" + SALE_DAYS + "天，" + d + "的车票尚未开售" : null;
	}

	/** Refuses a bus that cannot be sold now, with the reason; null when it can. */
	private String unsellable(Bus b) {
		if (b == null) {
			return "班次不存在";
		}
		String tip = closeTip(b.d);
		return tip != null ? tip : !b.s.online ? "本班次未提供网购" : lastCount(b) < 1 ? "本班次已售完" : null;
	}

	private Map<String, Object> busJson(Bus b) {
		Sched s = b.s;
		int last = lastCount(b);
		return obj("flightOnlineDetailId", b.id(), "flightOnlineId", s.no, "fromSystem", "SNZ", "stationId", s.st.id,
				"stationName", s.st.name, "stationPrintName", s.st.name, "stationAddress", s.st.address, "flightNo", s.no,
				"flightDate", b.d.toString(), "flightTime", s.time, "flightIndex", b.r.buses.indexOf(s) + 1, "seatType", "1",
				"flightCount", s.seats, "onlineCount", s.seats, "lastCount", last, "saledCount", s.seats - last,
				"onlineDetail", s.online ? "0" : "1", "fromProvinceName", "上海市", "fromRegionName", FROM,
				"endProvinceName", b.r.province, "endRegionName", b.r.city, "arriveProvinceName", b.r.province,
				"arriveRegionName", b.r.city, "arriveStationName", b.r.arriveStation, "flightStatus", "1",
				"companyName", "上海长途客运有限公司", "price", s.price, "halfPrice", s.half, "onlineStatus", s.online ? "Y" : "N");
	}

	private String flightPara(Map<String, String> p) {
		Route r = route(v(p, "fromRegionName"), v(p, "arriveRegionName"));
		boolean all = v(p, "arriveRegionName").isEmpty();
		List<Object> list = new ArrayList<>();
		for (Station st : List.of(SOUTH, GENERAL)) {
			if (ROUTES.stream().anyMatch(each -> (all || each == r) && each.buses.stream().anyMatch(s -> s.st == st))) {
				list.add(stationJson(st));
			}
		}
		return ok("", obj("saleDays", SALE_DAYS, "h5NewsTitle", "关于节假日期间加开班次的公告", "startSaleTimeStr", "06:00",
				"returnTicketFlag", System.getProperty("ticket.returnTicketFlag", "N"), "stationFormList", list));
	}

	private static Map<String, Object> stationJson(Station st) {
		return obj("stationId", st.id, "stationName", st.name, "stationAddress", st.address);
	}

	private String flightList(Map<String, String> p) {
		LocalDate d = LocalDate.parse(v(p, "flightDate"));
		Route r = route(v(p, "fromRegionName"), v(p, "arriveRegionName"));
		String tip = closeTip(d);
		List<Object> list = new ArrayList<>();
		for (Sched s : r == null || tip != null ? List.<Sched>of() : r.buses) {
			boolean station = v(p, "stationId").isEmpty() || s.st.id.equals(v(p, "stationId"));
			boolean price = v(p, "price").isEmpty() || new BigDecimal(s.price).compareTo(new BigDecimal(v(p, "price"))) == 0;
			if (station && price) {
				list.add(busJson(new Bus(r, s, d)));
			}
		}
		return ok("", obj("closeFlag", "" + (tip != null), "closeTip", tip == null ? "" : tip, "flightCount", list.size(),
				"vFlightOnlineList", list));
	}

	// ---- orders ----

	private static Map<String, Object> insJson(Ins i, String host) {
		return obj("insuranceType", i.type, "insuranceTypeName", i.name + " ￥" + i.price, "insuranceComp", i.comp,
				"insurancePrice", i.price, "insuranceAgreementName", i.comp + i.name + "条款",
				"insuranceTypeWebUrl", host + "/agreement_insurance_" + i.type + ".html",
				"insuranceTypeH5Ur", host + "/agreement_insurance_" + i.type + ".html",
				"insuranceOrderTip", "保险由" + i.comp + "承保", "select", "N");
	}

	private String preOrder(Map<String, String> p, String host) {
		Member m = members.get(v(p, "memberId"));
		if (m == null) return fail("请先登录");
		Bus b = bus(v(p, "flightOnlineDetailId"));
		String refusal = unsellable(b);
		if (refusal != null) return fail(refusal);
		Route r = b.r;
		Ins ins = r.ins.get(0);
		List<Object> types = r.ins.stream().map(i -> (Object) insJson(i, host)).toList();
		Map<String, Object> data = obj("flightOnlineDetailId", b.id(), "fromSystem", "SNZ", "flightNo", b.s.no,
				"fromRegionName", FROM, "arriveProvinceName", r.province, "arriveRegionName", r.city,
				"flightDate", b.d.toString(), "flightTime", b.s.time, "stationId", b.s.st.id, "stationName", b.s.st.name,
				"stationAddress", b.s.st.address, "price", b.s.price, "halfPrice", b.s.half, "lastCount", lastCount(b),
				"piaoPrice", b.s.price, "piaoCount", "1", "piaoAmount", b.s.price, "agentFee", money(AGENT_FEE),
				"agentAmount", money(AGENT_FEE), "orderAmount", money(new BigDecimal(b.s.price).add(AGENT_FEE)),
				"limitCount", Math.min(MAX_PER_ORDER, lastCount(b)), "memberId", m.id, "loginName", m.loginName,
				"userName", m.userName, "realName", "", "email", m.email, "mobilePhone", m.mobilePhone,
				"takePiaoType", "toStation", "validTakePiaoTypes", r.express ? "toStation,express" : "toStation",
				"expressFee", r.express ? money(EXPRESS_FEE) : "0",
				"expressTip", r.express ? "快递费" + money(EXPRESS_FEE) + "元，车票将在发车前送达领票人的快递地址" : "本线路不提供快递送票",
				"insuranceFlag", "true", "insuranceComp", ins.comp, "insuranceFee", ins.price, "insuranceType", ins.type,
				"insuranceTypeList", types, "insuFreeFlag", "false", "insuFreeTip", "",
				"agreementName", "汽车票网上购票协议", "agreementUrl", host + "/agreement_ticket.html",
				"insuAgreementName", ins.comp + ins.name + "条款",
				"insuAgreementUrl", host + "/agreement_insurance_" + ins.type + ".html");
		for (Map<String, String> rc : receiversOf(m.id)) {
			if ("Y".equals(rc.get("isDefault"))) {
				data.putAll(rc);
				data.put("receiverMobilePhone", rc.get("mobilePhone"));
				data.put("mobilePhone", m.mobilePhone);
			}
		}
		return ok("", data);
	}

	/**
	 * Reads insuranceList as ReceiverModel.getUrlStr() writes each entry and BuyTicketActivity joins them with ";":
	 * memberReceiverId,receiverName,idCardType,idCardNo,sex,dateOfBirth, each URL-encoded. A known passenger of the
	 * member is taken from the server's list; otherwise the entry's own fields are kept.
	 */
	private List<String[]> insured(String list, String memberId) {
		List<String[]> out = new ArrayList<>();
		for (String entry : list.split(";")) {
			if (entry.isBlank()) {
				continue;
			}
			String[] f = new String[4];
			String[] parts = entry.split(",", -1);
			for (int i = 0; i < 4; i++) {
				f[i] = i < parts.length ? decode(parts[i]).trim() : "";
			}
			Map<String, String> r = receiver(f[0], memberId);
			out.add(r != null ? new String[] { r.get("receiverName"), r.get("idCardType"), r.get("idCardNo") }
					: new String[] { f[1], f[2], f[3] });
		}
		return out;
	}

	private String addOrder(Map<String, String> p) {
		Member m = members.get(v(p, "memberId"));
		if (m == null) return fail("请先登录");
		Bus b = bus(v(p, "flightOnlineDetailId"));
		String refusal = unsellable(b);
		if (refusal != null) return fail(refusal);
		int n = num(p, "piaoCount", 1), child = num(p, "childCount", 0), insCount = num(p, "insuranceCount", 0);
		if (n < 1 || n > MAX_PER_ORDER) return fail("每单可购1至" + MAX_PER_ORDER + "张车票");
		if (n > lastCount(b)) return fail("余票不足，本班次仅剩" + lastCount(b) + "张");
		if (child < 0 || child > n || insCount < 0 || insCount > n) return fail("儿童票数或参保人数超过购票张数");
		Order o = new Order();
		if ("express".equals(v(p, "takePiaoType"))) {
			if (!b.r.express) return fail("此订单只能选择到站取票");
			if (v(p, "address").isEmpty()) return fail("请选择含有快递地址的领票人");
			o.take = "express";
			o.address = v(p, "address");
			o.expressDateInfo = v(p, "expressDateInfo");
			o.isExpressBill = "Y".equals(v(p, "isExpressBill")) ? "Y" : "N";
			o.expressFee = EXPRESS_FEE;
		}
		Map<String, String> rc = receiver(v(p, "memberReceiverId"), m.id);
		if (rc == null && v(p, "receiverName").isEmpty()) return fail("请选择领票人");
		o.receiver = rc != null ? new LinkedHashMap<>(rc) : Map.of("memberReceiverId", "", "receiverName",
				v(p, "receiverName"), "idCardType", v(p, "idCardType"), "idCardNo", v(p, "idCardNo"), "mobilePhone",
				v(p, "receiverMobilePhone"));
		o.insured = insured(v(p, "insuranceList"), m.id);
		if (o.insured.size() != insCount) return fail("请选择参保人(" + insCount + "人)");
		o.ins = b.r.ins.stream().filter(i -> i.type.equals(v(p, "insuranceType"))).findFirst().orElse(b.r.ins.get(0));
		o.insAmount = new BigDecimal(o.ins.price).multiply(BigDecimal.valueOf(insCount));
		o.id = "" + (++orderSeq);
		o.memberId = m.id;
		o.created = LocalDateTime.now().format(MINUTES);
		o.bus = b;
		o.count = n;
		o.child = child;
		o.price = new BigDecimal(b.s.price);
		o.amount = o.price.multiply(BigDecimal.valueOf(n)).add(AGENT_FEE).add(o.insAmount).add(o.expressFee);
		o.seatNos = takeSeats(b, n);
		orders.put(o.id, o);
		return ok("下单成功，请尽快支付", obj("orderRecId", o.id, "orderAmount", money(o.amount)));
	}

	/** Cancelled, refunded, or its day is past. */
	private static boolean ended(Order o) {
		return !List.of("unpaid", "paid").contains(o.state) || o.bus.d.isBefore(LocalDate.now());
	}

	private static String status(Order o) {
		boolean past = o.bus.d.isBefore(LocalDate.now());
		return switch (o.state) {
		case "unpaid" -> past ? "已过期" : "待支付";
		case "paid" -> past ? "已完成" : o.changed ? "已改签" : "已支付";
		case "cancelled" -> "已作废";
		default -> "已退票";
		};
	}

	/** The refund rule: 10% of the price a ticket when more than 24 hours before departure, else 20%. */
	private static Map<String, Object> refundForm(Order o) {
		LocalDateTime now = LocalDateTime.now();
		LocalDateTime departure = LocalDateTime.of(o.bus.d, LocalTime.parse(o.bus.s.time));
		BigDecimal factor = new BigDecimal(Duration.between(now, departure).toHours() >= 24 ? "0.1" : "0.2");
		BigDecimal single = o.price.multiply(factor).setScale(2, RoundingMode.HALF_UP);
		BigDecimal fee = single.multiply(BigDecimal.valueOf(o.count));
		return obj("canRefund", "Y", "orderRecId", o.id, "refundFeeFactor", money(factor), "refundPiaoSingleFee",
				money(single), "refundPiaoCount", o.count, "refundPiaoFeeAmount", money(fee), "refundAmount",
				money(o.price.multiply(BigDecimal.valueOf(o.count)).subtract(fee)), "orderAmount", money(o.amount),
				"refundMemberId", o.memberId, "refundRequestTime", now.format(MINUTES), "refundRequestTimeStr",
				now.format(MINUTES));
	}

	private Map<String, Object> orderJson(Order o, String operate) {
		Bus b = o.bus;
		boolean active = !ended(o), unpaid = "unpaid".equals(o.state), paid = "paid".equals(o.state);
		List<Object> insured = new ArrayList<>();
		for (String[] x : o.insured) {
			insured.add(obj("insuredName", x[0], "idCardType", x[1], "idCardNo", x[2], "insuranceNo",
					unpaid ? "" : "BX" + o.id + (insured.size() + 1)));
		}
		Map<String, Object> m = obj("orderRecId", o.id, "flightOnlineDetailId", b.id(), "flightNo", b.s.no,
				"fromRegionName", FROM, "arriveProvinceName", b.r.province, "arriveRegionName", b.r.city,
				"stationId", b.s.st.id, "stationName", b.s.st.name, "stationAddress", b.s.st.address,
				"flightDate", b.d.toString(), "flightTime", b.s.time, "piaoPrice", money(o.price), "piaoCount", o.count,
				"piaoAmount", money(o.price.multiply(BigDecimal.valueOf(o.count))), "agentFee", money(AGENT_FEE),
				"orderAmount", money(o.amount), "childCount", o.child,
				"memberReceiverId", o.receiver.get("memberReceiverId"),
				"receiverName", o.receiver.get("receiverName"), "idCardType", o.receiver.get("idCardType"),
				"idCardNo", o.receiver.get("idCardNo"), "receiverMobilePhone", o.receiver.get("mobilePhone"),
				"takePiaoType", o.take, "address", o.address, "expressDateInfo", o.expressDateInfo,
				"expressFee", money(o.expressFee), "isExpressBill", o.isExpressBill, "insuranceType", o.ins.type,
				"insuranceComp", o.ins.comp, "insuranceFee", o.ins.price, "insuranceCount", o.insured.size(),
				"insuranceAmount", money(o.insAmount), "orderInsuranceList", insured, "ticketSeatNos", seatNos(o),
				"createDateStr", o.created, "orderStatus", status(o), "isCanPay", yn(active && unpaid),
				"isCanCancel", yn(active && unpaid), "isCanRefund", yn(active && paid),
				"isCanChange", yn(active && paid && !o.changed),
				"isCanTake", yn(active && paid && "toStation".equals(o.take)),
				"isCanCheck", yn(active && paid), "checkBtnName", "验票", "changeTip", CHANGE_TIP, "refundTip", REFUND_TIP,
				"orderTip", unpaid && active ? "订单未支付，请尽快完成支付"
						: "refunded".equals(o.state) ? "退款￥" + o.refundAmount + "元将退回原支付账户" : "");
		if ("refund".equals(operate) && active && paid) {
			m.put("refundOrderForm", refundForm(o));
		}
		return m;
	}

	private static String seatNos(Order o) {
		return o.seatNos.stream().map(String::valueOf).collect(Collectors.joining(","));
	}

	private String myOrders(Map<String, String> p) {
		String type = v(p, "orderStatType");
		if (!members.containsKey(v(p, "memberId"))) return fail("请先登录");
		if (!List.of("today", "untravel", "history").contains(type)) return fail("未知的订单类型：" + type);
		List<Object> list = new ArrayList<>();
		List<Order> all = new ArrayList<>(orders.values());
		for (int i = all.size() - 1; i >= 0; i--) {
			Order o = all.get(i);
			String kind = ended(o) ? "history" : o.bus.d.equals(LocalDate.now()) ? "today" : "untravel";
			if (o.memberId.equals(v(p, "memberId")) && kind.equals(type)) {
				list.add(orderJson(o, ""));
			}
		}
		return ok("", obj("orderRecFormList", list));
	}

	private String orderDetail(Map<String, String> p) {
		Order o = orders.get(v(p, "orderRecId"));
		return o == null ? fail("订单不存在") : ok("", orderJson(o, v(p, "operateName")));
	}

	private String updateOrder(Map<String, String> p) {
		Order o = orders.get(v(p, "orderRecId"));
		if (o == null || !o.memberId.equals(v(p, "memberId"))) return fail("订单不存在");
		boolean active = !ended(o);
		switch (v(p, "operateName")) {
		case "cancel":
			if (!active || !"unpaid".equals(o.state)) return fail("该订单不能作废");
			seats(o.bus).removeAll(o.seatNos);
			o.state = "cancelled";
			return ok("订单已作废", null);
		case "change":
			if (!active || !"paid".equals(o.state) || o.changed) return fail("该订单不能改签");
			Bus to = null;
			for (Sched s : o.bus.r.buses) {
				if (s.time.equals(v(p, "flightTime")) && new BigDecimal(s.price).compareTo(o.price) == 0) {
					to = new Bus(o.bus.r, s, LocalDate.parse(v(p, "flightDate")));
				}
			}
			String refusal = to == null ? "没有可改签的同价班次" : to.id().equals(o.bus.id()) ? "请选择其他班次" : unsellable(to);
			if (refusal != null) return fail(refusal);
			if (lastCount(to) < o.count) return fail("余票不足，该班次仅剩" + lastCount(to) + "张");
			seats(o.bus).removeAll(o.seatNos);
			o.bus = to;
			o.seatNos = takeSeats(to, o.count);
			o.changed = true;
			return ok("改签成功：" + to.d + " " + to.s.time, null);
		case "refund":
			if (!active || !"paid".equals(o.state)) return fail("该订单不能退票");
			BigDecimal fee = new BigDecimal(v(p, "refundPiaoFeeAmount"));
			BigDecimal piao = o.price.multiply(BigDecimal.valueOf(o.count));
			if (num(p, "refundPiaoCount", 0) != o.count || fee.signum() < 0 || fee.compareTo(piao) > 0) {
				return fail("退票信息有误，请重新打开退票页面");
			}
			seats(o.bus).removeAll(o.seatNos);
			o.state = "refunded";
			o.refundAmount = money(piao.subtract(fee));
			return ok("退票成功，退款￥" + o.refundAmount + "元", null);
		default:
			return fail("未知的操作：" + v(p, "operateName"));
		}
	}

	private String payed(Map<String, String> p) {
		Order o = orders.get(v(p, "orderRecId"));
		if (o == null) return fail("订单不存在");
		if (ended(o) || !"unpaid".equals(o.state)) return fail("该订单不能支付");
		if (new BigDecimal(v(p, "thirdPayTotalFee")).compareTo(o.amount) != 0) return fail("支付金额与订单金额不符");
		o.state = "paid";
		return ok("支付成功", null);
	}

	// ---- pages ----

	private String page(String path, Map<String, String> p) {
		String latest = esc(System.getProperty("ticket.latestVersion", "v1.0.0"));
		for (Route r : ROUTES) {
			for (Ins i : r.ins) {
				if (path.equals("/agreement_insurance_" + i.type + ".html")) {
					return html(i.comp + i.name + "条款", "<p>保险责任：乘车期间发生意外伤害，按条款约定给付保险金。</p><p>保费￥"
							+ i.price + "元/人，由" + esc(i.comp) + "承保。</p>");
				}
			}
		}
		switch (path) {
		case "/about_android.html":
			return html("关于南站车票", "<p>南站车票 Android 版：查询上海出发的长途汽车班次，网上购票、退票、改签。</p><p>最新版本："
					+ latest + "</p>");
		case "/notice_app.html":
			return html("关于节假日期间加开班次的公告", "<p>节假日期间，上海南站、上海长途客运总站加开至杭州、南京、苏州的班次。</p>"
					+ "<p>网上售票预售期为" + SALE_DAYS + "天，每日06:00开始售票。</p>");
		case "/download_android.html":
			return html("下载新版本", "<p>最新版本：" + latest + "</p><p>请从应用发布渠道下载安装。</p>");
		case "/agreement_ticket.html":
			return html("汽车票网上购票协议", "<p>1. 网上购票每单限购" + MAX_PER_ORDER + "张，需实名登记领票人。</p>"
					+ "<p>2. 每单另收订票费￥" + money(AGENT_FEE) + "元。</p><p>3. " + esc(REFUND_TIP.replace("#", "；"))
					+ "。</p><p>4. " + esc(CHANGE_TIP.replace("#", "；")) + "。</p>");
		case "/h5/toTakeFromApp":
		case "/h5/toCheckFromApp":
			return ticketPage(orders.get(v(p, "orderRecId")), path.contains("Take"));
		case "/h5/memberConsultFromApp":
			return consultPage(members.get(v(p, "memberId")));
		default:
			return null;
		}
	}

	/** The take page (code and password for the station's machines) or the check page (code for the gate). */
	private static String ticketPage(Order o, boolean take) {
		String title = take ? "取票" : "验票";
		if (o == null) {
			return html(title, "<p>订单不存在</p>");
		}
		String info = "<p>订单号：" + o.id + "</p><p>" + esc(o.bus.s.st.name) + " → " + esc(o.bus.r.city) + "</p><p>"
				+ o.bus.d + " " + o.bus.s.time + "，" + o.count + "张，座位 " + seatNos(o) + "</p><p>领票人："
				+ esc(o.receiver.get("receiverName")) + "</p>";
		if (take && "express".equals(o.take)) {
			return html(title, info + "<p>本订单为快递送票，车票将送至：" + esc(o.address) + "</p>");
		}
		if (ended(o) || !"paid".equals(o.state)) {
			return html(title, info + "<p>该订单当前不能" + title + "（" + status(o) + "）</p>");
		}
		String code = String.format("%06d", Math.floorMod((o.id + o.receiver.get("idCardNo")).hashCode(), 1000000));
		return html(title, info + (take ? "<p>取票号：" + o.id + "</p><p>取票密码：" + code + "</p><p>请在"
				+ esc(o.bus.s.st.name) + "自助取票机或售票窗口取票。</p>" : "<p>验票码：YP" + o.id + code + "</p><p>请在检票口出示此页面。</p>"));
	}

	/** The member's questions, newest first; the station's staff have not answered any here (待回复). */
	private String consultPage(Member m) {
		if (m == null) {
			return html("我的留言", "<p>请先登录</p>");
		}
		StringBuilder sb = new StringBuilder();
		for (int i = questions.size() - 1; i >= 0; i--) {
			Question q = questions.get(i);
			if (q.memberId.equals(m.id)) {
				sb.append("<div class=\"q\"><p>问：").append(esc(q.text)).append("</p><p><small>").append(esc(q.userName))
						.append(" ").append(q.time).append("</small></p><p>答：待回复</p></div><hr/>");
			}
		}
		return html("我的留言", sb.length() == 0 ? "<p>暂无留言</p>" : sb.toString());
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---- small helpers: parameters, money, JSON ----

	private static Map<String, String> params(String query) {
		Map<String, String> p = new HashMap<>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int i = pair.indexOf('=');
				String k = decode(i < 0 ? pair : pair.substring(0, i)), val = i < 0 ? "" : decode(pair.substring(i + 1));
				if (!k.isEmpty()) {
					p.putIfAbsent(k, val);
				}
			}
		}
		return p;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static String v(Map<String, String> p, String key) {
		return p.getOrDefault(key, "").trim();
	}

	private static int num(Map<String, String> p, String key, int def) {
		return v(p, key).isEmpty() ? def : Integer.parseInt(v(p, key));
	}

	static String money(BigDecimal b) {
		return b.stripTrailingZeros().toPlainString();
	}

	private static String yn(boolean b) {
		return b ? "Y" : "N";
	}

	static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return HexFormat.of().withUpperCase().formatHex(digest);
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static String ok(String msg, Object data) {
		return json(obj("resultFlag", "true", "resultMsg", msg, "resultData", data == null ? "" : data));
	}

	private static String fail(String msg) {
		return json(obj("resultFlag", "false", "resultMsg", msg, "resultData", ""));
	}

	/** Maps become objects, collections arrays, and every other value a string, as the app's models hold them. */
	static String json(Object v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof Map<?, ?> m) {
			sb.append('{');
			m.forEach((k, val) -> sb.append(sb.length() > 1 ? "," : "").append(json(k)).append(':').append(json(val)));
			return sb.append('}').toString();
		}
		if (v instanceof Collection<?> c) {
			sb.append('[');
			for (Object o : c) {
				sb.append(sb.length() > 1 ? "," : "").append(json(o));
			}
			return sb.append(']').toString();
		}
		sb.append('"');
		for (char ch : String.valueOf(v == null ? "" : v).toCharArray()) {
			sb.append(ch == '"' || ch == '\\' ? "\\" + ch : ch < 0x20 ? String.format("\\u%04x", (int) ch) : "" + ch);
		}
		return sb.append('"').toString();
	}
}
