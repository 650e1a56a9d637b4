// Stand-in for the servers the app talks to, which cannot be had here: the config server
// (https://images.example/api/Config/Hospitals[/id]) and each hospital's server (its DataApi,
// https://images.example/<prefix>: /app/Doctor/*, /Api/User/OperationRecords, /api/Wado, the
// report, film and DICOM files, and /app/LicenseService/CloudRegister, the licence server, which
// always refuses). One HTTPS server on port 443 (loopback), its data in data.json beside it,
// files under files/ and dicom/. Sign-in is a plain stand-in: a known work ID passes (the stub has
// no key to read the RSA-encrypted password). For tests only: GET /test/SentCode?account=<work ID>
// (the last verification code sent) and GET /test/OperationRecords (every record received).
// Run from the project folder: java -cp target/stub-lib/gson.jar stubs/server/StubServer.java
// (-Dstub.port, -Dstub.dir, -Dstub.keystore change the port, the data folder, the key store).

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
	static final long TOKEN_SECONDS = 7200;
	static final long CODE_MILLIS = 10 * 60 * 1000;
	static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	static File dir;
	static JsonObject data;
	static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	static final SecureRandom random = new SecureRandom();
	/** token -> session */
	static final Map<String, Session> sessions = new HashMap<>();
	/** "<prefix>/<work ID>" -> last code sent */
	static final Map<String, Code> codes = new HashMap<>();
	/** doctor index -> RIDs of the favourite reports */
	static final Map<Integer, Set<String>> favorites = new HashMap<>();
	static final JsonArray records = new JsonArray();

	static class Session {
		JsonObject doctor;
		String prefix;
		long expires;
	}

	static class Code {
		String code;
		long sent;
	}

	static class Reply {
		int status;
		String type;
		byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	public static void main(String[] args) throws Exception {
		dir = new File(System.getProperty("stub.dir", "stubs/server")).getAbsoluteFile();
		data = JsonParser.parseString(new String(Files.readAllBytes(new File(dir, "data.json").toPath()),
				StandardCharsets.UTF_8)).getAsJsonObject();
		for (JsonElement e : data.getAsJsonArray("Doctors")) {
			JsonObject d = e.getAsJsonObject();
			Set<String> set = new LinkedHashSet<>();
			for (JsonElement f : d.getAsJsonArray("Favorites")) {
				set.add(f.getAsString());
			}
			favorites.put(d.get("DoctorIndex").getAsInt(), set);
		}
		int port = Integer.parseInt(System.getProperty("stub.port", "443"));
		String storeFile = System.getProperty("stub.keystore", "stubs/tls/server.p12");
		char[] pass = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(storeFile)) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", StubServer::handle);
		server.start();
		System.out.println("stub server: https://images.example (127.0.0.1:" + port + "), data " + dir);
	}

	static void handle(HttpExchange ex) throws IOException {
		Reply r;
		try {
			r = route(ex);
		} catch (Exception e) {
			e.printStackTrace();
			r = json(500, fail("服务器错误"));
		}
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + r.status);
		ex.getResponseHeaders().set("Content-Type", r.type);
		ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(r.body);
		}
	}

	static Reply route(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getRawPath();
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String method = ex.getRequestMethod();
		if (path.equalsIgnoreCase("/api/Config/Hospitals")) {
			return json(200, hospitals());
		}
		if (path.toLowerCase().startsWith("/api/config/hospitals/")) {
			return json(200, children(path.substring("/api/Config/Hospitals/".length())));
		}
		if (path.equals("/test/SentCode")) {
			return text(sentCode(q.get("account")));
		}
		if (path.equals("/test/OperationRecords")) {
			synchronized (records) {
				return json(200, records);
			}
		}
		int slash = path.indexOf('/', 1);
		JsonObject hospital = slash > 0 ? hospitalOf(path.substring(1, slash)) : null;
		if (hospital == null) {
			return json(404, fail("未找到"));
		}
		String prefix = path.substring(1, slash);
		String rest = path.substring(slash);
		if (rest.startsWith("/files/")) {
			return file(ex, prefix, URLDecoder.decode(rest.substring(7), "UTF-8"));
		}
		String api = rest.toLowerCase();
		boolean post = method.equals("POST");
		JsonObject body = null;
		if (post) {
			String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			try {
				body = JsonParser.parseString(text).getAsJsonObject();
			} catch (Exception e) {
				return json(400, fail("数据格式错误"));
			}
		}
		switch (api) {
		case "/app/licenseservice/cloudregister":
			// The licence server: this stand-in never grants a licence.
			return json(200, fail("设备未注册，许可验证未通过"));
		case "/app/doctor/login":
			return post ? json(200, login(prefix, body)) : notAllowed();
		case "/app/doctor/accountexist":
			return json(200, doctorOf(prefix, q.get("doctorCode")) != null ? ok("") : fail("工号不存在"));
		case "/app/doctor/sendcode":
			return json(200, sendCode(prefix, q.get("account")));
		case "/app/doctor/changepassword":
			return post ? json(200, changePassword(prefix, body)) : notAllowed();
		case "/api/wado":
			return json(200, wado(hospital, q));
		default:
			break;
		}
		Session session = session(ex, prefix);
		if (session == null) {
			return json(401, fail("登录已失效，请重新登录"));
		}
		switch (api) {
		case "/app/doctor/mypatients":
			return json(200, myPatients(hospital, q));
		case "/app/doctor/studiesmodalities":
			return json(200, modalities(q));
		case "/app/doctor/historyreports":
			return json(200, historyReports(hospital, q));
		case "/app/doctor/report":
			return json(200, report(hospital, session, q));
		case "/app/doctor/studyreport":
			return json(200, studyReport(hospital, q));
		case "/app/doctor/addfavorite":
			return post ? json(200, addFavorite(hospital, body)) : notAllowed();
		case "/api/user/operationrecords":
			return post ? json(200, operationRecords(prefix, body)) : notAllowed();
		default:
			return json(404, fail("未找到"));
		}
	}

	// ---------------------------------------------------------------- config server

	static JsonObject hospitals() {
		JsonArray list = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("Hospitals")) {
			JsonObject h = e.getAsJsonObject().deepCopy();
			h.remove("Children");
			list.add(h);
		}
		JsonObject o = ok("");
		o.add("data", list);
		return o;
	}

	static JsonObject children(String id) {
		for (JsonElement e : data.getAsJsonArray("Hospitals")) {
			JsonObject h = e.getAsJsonObject();
			if (h.get("Id").getAsString().equals(id)) {
				JsonArray list = new JsonArray();
				for (JsonElement c : h.getAsJsonArray("Children")) {
					JsonObject child = c.getAsJsonObject().deepCopy();
					child.addProperty("HospitalRemark", child.get("HospitalAddress").getAsString());
					child.addProperty("HospitalEnabled", true);
					child.addProperty("HospitalParent", h.get("Id").getAsInt());
					list.add(child);
				}
				JsonObject o = ok("");
				o.addProperty("recordnum", list.size());
				o.add("data", list);
				return o;
			}
		}
		JsonObject o = fail("医院不存在");
		o.add("data", new JsonArray());
		return o;
	}

	// ---------------------------------------------------------------- accounts

	static JsonObject login(String prefix, JsonObject body) {
		JsonObject doctor = doctorOf(prefix, str(body, "doctorCode"));
		JsonObject o;
		if (doctor == null) {
			o = fail("工号不存在");
			o.add("data", new JsonArray());
			return o;
		}
		if (str(body, "password").isEmpty()) {
			o = fail("密码不能为空");
			o.add("data", new JsonArray());
			return o;
		}
		Session s = new Session();
		s.doctor = doctor;
		s.prefix = prefix;
		s.expires = System.currentTimeMillis() + TOKEN_SECONDS * 1000;
		String token = UUID.randomUUID().toString().replace("-", "");
		synchronized (sessions) {
			sessions.put(token, s);
		}
		JsonObject d = doctor.deepCopy();
		d.remove("Password");
		d.remove("Favorites");
		JsonObject h = hospitalById(doctor.get("DoctorHospital").getAsInt());
		d.addProperty("HospitalName", h.get("HospitalName").getAsString());
		d.addProperty("HospitalRemark", h.get("HospitalAddress").getAsString());
		o = ok("");
		o.addProperty("access_token", token);
		o.addProperty("expires_in", TOKEN_SECONDS);
		JsonArray list = new JsonArray();
		list.add(d);
		o.add("data", list);
		return o;
	}

	static JsonObject sendCode(String prefix, String account) {
		if (doctorOf(prefix, account) == null) {
			return fail("工号不存在");
		}
		Code c = new Code();
		c.code = String.format("%06d", random.nextInt(1000000));
		c.sent = System.currentTimeMillis();
		synchronized (codes) {
			codes.put(prefix + "/" + account, c);
		}
		// The code goes only to this log line and to the /test/SentCode answer, so no message ever
		// reaches the doctor, although the reply below says the code was sent.
		System.out.println("SendCode " + prefix + " " + account + " code " + c.code);
		return ok("验证码已发送");
	}

	static String sentCode(String account) {
		synchronized (codes) {
			Code last = null;
			for (Map.Entry<String, Code> e : codes.entrySet()) {
				if (e.getKey().endsWith("/" + account) && (last == null || e.getValue().sent >= last.sent)) {
					last = e.getValue();
				}
			}
			return last == null ? "" : last.code;
		}
	}

	static JsonObject changePassword(String prefix, JsonObject body) {
		String account = str(body, "doctorCode");
		if (doctorOf(prefix, account) == null) {
			return fail("工号不存在");
		}
		if (str(body, "password").isEmpty()) {
			return fail("新密码不能为空");
		}
		synchronized (codes) {
			Code c = codes.get(prefix + "/" + account);
			if (c == null || !c.code.equals(str(body, "verificationCode"))) {
				return fail("验证码错误");
			}
			if (System.currentTimeMillis() - c.sent > CODE_MILLIS) {
				return fail("验证码已过期");
			}
			codes.remove(prefix + "/" + account);
		}
		return ok("修改成功");
	}

	static Session session(HttpExchange ex, String prefix) {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !auth.startsWith("Bearer ")) {
			return null;
		}
		synchronized (sessions) {
			Session s = sessions.get(auth.substring(7).trim());
			if (s == null || !s.prefix.equals(prefix) || s.expires < System.currentTimeMillis()) {
				return null;
			}
			return s;
		}
	}

	// ---------------------------------------------------------------- patients and reports

	static JsonObject myPatients(JsonObject hospital, Map<String, String> q) {
		LocalDate from = date(q.get("startDate"));
		LocalDate to = date(q.get("endDate"));
		Set<String> statuses = set(q.get("reportsStatus"));
		Set<String> types = set(q.get("studiesModalities"));
		Set<String> names = set(q.get("hospitalName"));
		String name = q.getOrDefault("patientsName", "").trim();
		String id = q.getOrDefault("patientsID", "").trim();
		String acc = q.getOrDefault("accessionNumber", "").trim();
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject s : studiesOf(hospital)) {
			LocalDate day = doneAt(s).toLocalDate();
			JsonObject p = patient(s);
			if ((from != null && day.isBefore(from)) || (to != null && day.isAfter(to))
					|| !p.get("PatientsName").getAsString().contains(name)
					|| !s.get("PatientsID").getAsString().toUpperCase().contains(id.toUpperCase())
					|| !s.get("AccessionNumber").getAsString().toUpperCase().contains(acc.toUpperCase())
					|| (!statuses.isEmpty() && !statuses.contains(s.get("ReportsStatus").getAsString()))
					|| (!types.isEmpty() && !types.contains(s.get("StudiesModalities").getAsString()))
					|| (!names.isEmpty() && !inHospitals(s, names))) {
				continue;
			}
			found.add(s);
		}
		JsonArray list = new JsonArray();
		for (JsonObject s : page(found, q)) {
			list.add(row(s, "RID", "ReportsStatus", "Hospital", "StudiesInstUID", "SID", "PatientsID", "PatientsName",
					"PatientsSex", "StudiesAge", "StudiesModalities", "AccessionNumber", "StudiesExamineAlias",
					"StudiesDoneDateTime", "ApproveDateTime", "ReportsConclusion"));
		}
		JsonObject o = ok("");
		o.add("data", list);
		return o;
	}

	static JsonObject modalities(Map<String, String> q) {
		JsonObject names = data.getAsJsonObject("ModalityNames");
		Set<String> values = new LinkedHashSet<>();
		JsonObject hospital = hospitalById(intOf(q.get("hospital")));
		if (hospital != null) {
			for (JsonObject s : studiesOf(hospital)) {
				values.add(s.get("StudiesModalities").getAsString());
			}
		}
		JsonArray list = new JsonArray();
		for (String v : values) {
			JsonObject m = new JsonObject();
			m.addProperty("Text", names.has(v) ? names.get(v).getAsString() : v);
			m.addProperty("Value", v);
			list.add(m);
		}
		JsonObject o = hospital == null ? fail("医院不存在") : ok("");
		o.add("data", list);
		return o;
	}

	static JsonObject historyReports(JsonObject hospital, Map<String, String> q) {
		String id = q.getOrDefault("patientsID", "").trim();
		String name = q.getOrDefault("patientsName", "").trim();
		String phone = q.getOrDefault("phoneNum", "").trim();
		Set<String> names = set(q.get("hospitalName"));
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject s : studiesOf(hospital)) {
			JsonObject p = patient(s);
			boolean same = !id.isEmpty() ? p.get("PatientsID").getAsString().equals(id)
					: !name.isEmpty() && p.get("PatientsName").getAsString().equals(name)
							&& (phone.isEmpty() || p.get("PatientsPhone").getAsString().equals(phone));
			if (same && (names.isEmpty() || inHospitals(s, names))) {
				found.add(s);
			}
		}
		JsonArray list = new JsonArray();
		for (JsonObject s : page(found, q)) {
			list.add(row(s, "RID", "ReportsStatus", "SID", "PatientsID", "PatientsName", "PatientsSex", "StudiesAge",
					"StudiesModalities", "AccessionNumber", "StudiesExamineAlias", "StudiesDoneDateTime"));
		}
		JsonObject o = new JsonObject();
		o.addProperty("ResultType", 0);
		o.add("AppendData", list);
		return o;
	}

	static JsonObject report(JsonObject hospital, Session session, Map<String, String> q) {
		String rid = q.getOrDefault("resultsIndex", "");
		String acc = q.getOrDefault("accessionNumber", "");
		String pid = q.getOrDefault("patientId", "");
		String hosp = q.getOrDefault("hospital", "");
		JsonObject study = null;
		for (JsonObject s : studiesOf(hospital)) {
			// A scanned code names the report alone (no accession number); the patient and hospital
			// the app may add then come from an earlier row, so only a row's query is held to them.
			if (s.get("RID").getAsString().equals(rid)
					&& (acc.isEmpty() || ((acc.equals(s.get("SID").getAsString()) || acc.equals(s.get("AccessionNumber").getAsString()))
							&& (pid.isEmpty() || pid.equals(s.get("PatientsID").getAsString()))
							&& (hosp.isEmpty() || hosp.equals("0") || hosp.equals(s.get("Hospital").getAsString()))))) {
				study = s;
			}
		}
		JsonObject o;
		if (study == null) {
			o = fail("未找到该报告");
			o.add("data", new JsonArray());
			return o;
		}
		int status = study.get("ReportsStatus").getAsInt();
		if (status == 0 || status == 1 || status == 50) {
			o = fail("报告未完成");
			o.add("data", new JsonArray());
			return o;
		}
		// Flat: ActivityPatient rewrites every ":{", "}}" and "}," of the text before Gson reads it.
		JsonObject d = row(study, "StudiesIndex", "StudiesInstUID", "SID", "RID", "ResultsIndex", "ReportsIndex",
				"PatientsID", "PatientsName", "PatientsSex", "PatientsPhone", "AccessionNumber", "StudiesExamineAlias",
				"StudiesDoneDateTime", "HospitalName", "ReportsEvidences", "ReportsConclusion", "RequestDepartmentAlias",
				"RequestDoctorAlias", "ReportsDoctorAlias", "ApproveDoctorAlias", "ThreeDViewerUrl");
		String base = hospital.get("DataApi").getAsString() + "/files/";
		d.add("JPGReportList", urls(base, study.getAsJsonArray("JPGReportList")));
		d.add("JPGFilmList", urls(base, study.getAsJsonArray("JPGFilmList")));
		d.addProperty("HasImging", String.valueOf(study.get("HasImging").getAsBoolean()));
		int account = q.containsKey("accountIndex") ? intOf(q.get("accountIndex")) : session.doctor.get("DoctorIndex").getAsInt();
		synchronized (favorites) {
			Set<String> fav = favorites.get(account);
			d.addProperty("Favorite", fav != null && fav.contains(study.get("RID").getAsString()) ? 1 : 0);
		}
		o = ok("");
		o.add("data", d);
		return o;
	}

	static JsonObject studyReport(JsonObject hospital, Map<String, String> q) {
		String acc = decode(q.getOrDefault("accessionNumber", ""));
		String pid = decode(q.getOrDefault("patientsId", ""));
		for (JsonObject s : studiesOf(hospital)) {
			if (s.get("AccessionNumber").getAsString().equals(acc)
					&& (pid.isEmpty() || s.get("PatientsID").getAsString().equals(pid))) {
				JsonObject d = new JsonObject();
				d.addProperty("StudiesInstUID", s.get("StudiesInstUID").getAsString());
				JsonObject o = ok("");
				o.add("data", d);
				return o;
			}
		}
		return fail("未找到该检查");
	}

	static JsonObject addFavorite(JsonObject hospital, JsonObject body) {
		String rid = str(body, "resultsIndex");
		int account = intOf(str(body, "accountIndex"));
		for (JsonObject s : studiesOf(hospital)) {
			if (s.get("RID").getAsString().equals(rid)) {
				synchronized (favorites) {
					Set<String> fav = favorites.get(account);
					if (fav == null) {
						return fail("医生不存在");
					}
					fav.add(rid);
				}
				return ok("收藏成功");
			}
		}
		return fail("未找到该报告");
	}

	static JsonObject operationRecords(String prefix, JsonObject body) {
		if (!body.has("monitorRecords") || !body.get("monitorRecords").isJsonArray()) {
			return fail("数据格式错误");
		}
		synchronized (records) {
			for (JsonElement e : body.getAsJsonArray("monitorRecords")) {
				JsonObject r = e.getAsJsonObject().deepCopy();
				r.addProperty("HospitalPrefix", prefix);
				records.add(r);
			}
		}
		return ok("");
	}

	// ---------------------------------------------------------------- images

	/** The images of a study as the array ViewerActivity.parseJson reads, one entry per image. */
	static JsonArray wado(JsonObject hospital, Map<String, String> q) {
		String uid = q.getOrDefault("studyUid", "");
		String acc = q.getOrDefault("accessionNumber", "");
		String series = q.getOrDefault("seriesUid", "");
		JsonArray list = new JsonArray();
		for (JsonObject s : studiesOf(hospital)) {
			boolean match = !uid.isEmpty() && !uid.equals("null") ? s.get("StudiesInstUID").getAsString().equals(uid)
					: !acc.isEmpty() && s.get("AccessionNumber").getAsString().equals(acc);
			if (!match) {
				continue;
			}
			String studyUid = s.get("StudiesInstUID").getAsString();
			File[] folders = new File(dir, "dicom/" + studyUid).listFiles(File::isDirectory);
			if (folders == null) {
				break;
			}
			Arrays.sort(folders);
			for (int i = 0; i < folders.length; i++) {
				if (!series.isEmpty() && !series.equals(folders[i].getName())) {
					continue;
				}
				File[] files = folders[i].listFiles(File::isFile);
				Arrays.sort(files);
				for (int j = 0; j < files.length; j++) {
					JsonObject img = new JsonObject();
					img.addProperty("SeriesInstUID", folders[i].getName());
					img.addProperty("SeriesNumber", String.valueOf(i + 1));
					img.addProperty("SeriesModality", s.get("StudiesModalities").getAsString());
					img.addProperty("ImagesNumber", String.valueOf(j + 1));
					img.addProperty("ImagesFileName", hospital.get("DataApi").getAsString() + "/files/dicom/"
							+ studyUid + "/" + folders[i].getName() + "/" + files[j].getName());
					list.add(img);
				}
			}
			break;
		}
		return list;
	}

	static Reply file(HttpExchange ex, String prefix, String name) throws IOException {
		boolean dicom = name.startsWith("dicom/");
		// Report and film pictures go out with the session's token (AuthImageDownloader sends it);
		// DICOM files are fetched with none (DownLoadImage).
		if (!dicom && session(ex, prefix) == null) {
			return json(401, fail("登录已失效，请重新登录"));
		}
		File root = new File(dir, dicom ? "dicom" : "files").getCanonicalFile();
		File f = new File(root, dicom ? name.substring(6) : name).getCanonicalFile();
		if (!f.toPath().startsWith(root.toPath()) || !f.isFile()) {
			return json(404, fail("文件不存在"));
		}
		return new Reply(200, name.endsWith(".jpg") ? "image/jpeg" : "application/dicom", Files.readAllBytes(f.toPath()));
	}

	// ---------------------------------------------------------------- data helpers

	static JsonObject hospitalOf(String prefix) {
		for (JsonElement e : data.getAsJsonArray("Hospitals")) {
			if (e.getAsJsonObject().get("DataApi").getAsString().endsWith("/" + prefix)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** A hospital of the list or one of their children. */
	static JsonObject hospitalById(int id) {
		for (JsonElement e : data.getAsJsonArray("Hospitals")) {
			JsonObject h = e.getAsJsonObject();
			if (h.get("Id").getAsInt() == id) {
				return h;
			}
			for (JsonElement c : h.getAsJsonArray("Children")) {
				if (c.getAsJsonObject().get("Id").getAsInt() == id) {
					return c.getAsJsonObject();
				}
			}
		}
		return null;
	}

	/** The hospital of the list that a hospital or child id belongs to. */
	static JsonObject topOf(int id) {
		for (JsonElement e : data.getAsJsonArray("Hospitals")) {
			JsonObject h = e.getAsJsonObject();
			if (h.get("Id").getAsInt() == id) {
				return h;
			}
			for (JsonElement c : h.getAsJsonArray("Children")) {
				if (c.getAsJsonObject().get("Id").getAsInt() == id) {
					return h;
				}
			}
		}
		return null;
	}

	static JsonObject doctorOf(String prefix, String code) {
		if (code == null) {
			return null;
		}
		for (JsonElement e : data.getAsJsonArray("Doctors")) {
			JsonObject d = e.getAsJsonObject();
			JsonObject top = topOf(d.get("DoctorHospital").getAsInt());
			if (d.get("DoctorCode").getAsString().equals(code.trim()) && top != null
					&& top.get("DataApi").getAsString().endsWith("/" + prefix)) {
				return d;
			}
		}
		return null;
	}

	/** The studies of a hospital of the list and of its children, newest first. */
	static List<JsonObject> studiesOf(JsonObject hospital) {
		List<JsonObject> list = new ArrayList<>();
		if (hospital == null) {
			return list;
		}
		JsonObject top = topOf(hospital.get("Id").getAsInt());
		for (JsonElement e : data.getAsJsonArray("Studies")) {
			JsonObject s = e.getAsJsonObject();
			if (topOf(s.get("Hospital").getAsInt()) == top) {
				list.add(s);
			}
		}
		list.sort(Comparator.comparing(StubServer::doneAt).reversed());
		return list;
	}

	static JsonObject patient(JsonObject study) {
		for (JsonElement e : data.getAsJsonArray("Patients")) {
			if (e.getAsJsonObject().get("PatientsID").getAsString().equals(study.get("PatientsID").getAsString())) {
				return e.getAsJsonObject();
			}
		}
		throw new IllegalStateException("no patient " + study.get("PatientsID"));
	}

	static LocalDateTime doneAt(JsonObject study) {
		// The study times come from data.json as a day offset from today plus a clock time, so
		// every run sees the same relative days, such as "3 days ago", for the lists, the date
		// filters and the approval time. An image archive keeps each study's own fixed date
		// instead.
		return LocalDate.now().plusDays(study.get("Day").getAsInt()).atTime(LocalTime.parse(study.get("Time").getAsString()));
	}

	/** A study's keys, with the patient's, the hospital name and the dates computed from today. */
	static JsonObject row(JsonObject study, String... keys) {
		JsonObject all = study.deepCopy();
		for (Map.Entry<String, JsonElement> e : patient(study).entrySet()) {
			all.add(e.getKey(), e.getValue());
		}
		LocalDateTime done = doneAt(study);
		all.addProperty("StudiesDoneDateTime", done.format(DATE_TIME));
		all.addProperty("ApproveDateTime", study.get("ReportsStatus").getAsInt() >= 100 ? done.plusHours(2).format(DATE_TIME) : "");
		all.addProperty("HospitalName", hospitalById(study.get("Hospital").getAsInt()).get("HospitalName").getAsString());
		JsonObject o = new JsonObject();
		for (String k : keys) {
			if (all.has(k) && !all.get(k).isJsonNull()) {
				o.add(k, all.get(k));
			}
		}
		return o;
	}

	/** The study's hospital, or the hospital of the list it belongs to, is one of the names. */
	static boolean inHospitals(JsonObject study, Set<String> names) {
		int id = study.get("Hospital").getAsInt();
		return names.contains(hospitalById(id).get("HospitalName").getAsString())
				|| names.contains(topOf(id).get("HospitalName").getAsString());
	}

	static List<JsonObject> page(List<JsonObject> all, Map<String, String> q) {
		int page = Math.max(1, intOf(q.get("page")));
		int per = intOf(q.get("resultPerPage"));
		if (per <= 0) {
			per = 10;
		}
		int from = Math.min(all.size(), (page - 1) * per);
		return all.subList(from, Math.min(all.size(), from + per));
	}

	static JsonArray urls(String base, JsonArray names) {
		JsonArray list = new JsonArray();
		for (JsonElement e : names) {
			list.add(base + e.getAsString());
		}
		return list;
	}

	/**
	 * Reverses ViewerActivity.Encode: a seed digit, then each hex digit of the text's characters
	 * shifted up by seed+3, seed+2, ... down to 2 and round again (mod 16). The app's keys are ASCII,
	 * two hex digits a character.
	 */
	static String decode(String s) {
		if (s.isEmpty()) {
			return "";
		}
		int first = Character.digit(s.charAt(0), 16) + 3;
		int n = first;
		StringBuilder hex = new StringBuilder();
		for (int i = 1; i < s.length(); i++) {
			int d = ((Character.digit(s.charAt(i), 16) - n) % 16 + 16) % 16;
			hex.append(Integer.toHexString(d));
			n = n - 1;
			if (n == 1) {
				n = first;
			}
		}
		StringBuilder out = new StringBuilder();
		for (int i = 0; i + 1 < hex.length(); i += 2) {
			out.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
		}
		return out.toString();
	}

	static LocalDate date(String s) {
		if (s == null || s.trim().isEmpty()) {
			return null;
		}
		try {
			return LocalDate.parse(s.trim().replace('/', '-'));
		} catch (Exception e) {
			return null;
		}
	}

	static Set<String> set(String s) {
		Set<String> set = new HashSet<>();
		if (s != null) {
			for (String p : s.split(",")) {
				if (!p.trim().isEmpty()) {
					set.add(p.trim());
				}
			}
		}
		return set;
	}

	static int intOf(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static String str(JsonObject o, String key) {
		return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new LinkedHashMap<>();
		if (raw != null) {
			for (String p : raw.split("&")) {
				if (p.isEmpty()) {
					continue;
				}
				int eq = p.indexOf('=');
				String k = URLDecoder.decode(eq < 0 ? p : p.substring(0, eq), "UTF-8");
				q.put(k, eq < 0 ? "" : URLDecoder.decode(p.substring(eq + 1), "UTF-8"));
			}
		}
		return q;
	}

	static JsonObject ok(String message) {
		JsonObject o = new JsonObject();
		o.addProperty("success", "true");
		o.addProperty("message", message);
		return o;
	}

	static JsonObject fail(String message) {
		JsonObject o = new JsonObject();
		o.addProperty("success", "false");
		o.addProperty("message", message);
		return o;
	}

	static Reply json(int status, JsonElement body) {
		return new Reply(status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
	}

	static Reply text(String body) {
		return new Reply(200, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	static Reply notAllowed() {
		return json(405, fail("请求方式错误"));
	}
}
