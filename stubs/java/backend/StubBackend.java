// Stand-in for the app's backend platform (the event-app vendor's server, which can't be had): a small
// HTTP server on 127.0.0.1 answering the calls the app makes (paths: the network helper's api-paths and
// app.network.ApiService). Every answer is computed from stubs/backend-data.json and from what the app
// sends; what the app posts is kept in memory while it runs. Tests: StubBackend.start(0); alone: main.
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubBackend {

	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	private final HttpServer server;
	private final String url;
	private final JsonObject db;
	private final ZoneId zone;
	private final Map<String, Tok> tokens = new HashMap<>();
	private final Map<String, String> ssoTokens = new HashMap<>();     // auth_token cookie -> user id
	private final Map<String, String> serviceHashes = new HashMap<>(); // other-service hash -> user id
	private final Map<String, Long> lastRead = new HashMap<>();        // reader|thread -> seconds
	private final Map<String, Part> media = new HashMap<>();           // uploads, served under /media/
	private final JsonArray devices = new JsonArray();
	private final List<Route> routes = new ArrayList<>();
	private int seq = 1000;

	static class Tok { String access, refresh; JsonObject app, user; long exp; }
	static class Part { String filename, mime; byte[] data; }
	static class Route { String method; Pattern path; char kind; boolean auth; H h; }
	interface H { Object run(Req r) throws Exception; }
	static class Fail extends RuntimeException {
		final int code;
		Fail(int code, String message) { super(message); this.code = code; }
	}
	static class Res {
		int code; String type; byte[] body; Map<String, String> headers = new HashMap<>();
		Res(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
	}
	static class Req {
		String method, path, auth; Matcher m; Tok tok;
		Map<String, List<String>> params = new LinkedHashMap<>(); Map<String, Part> files = new LinkedHashMap<>();
		String g(int i) { return m.group(i); }
		// A form value; "x" also finds "a[x]" (attendee[name], rating[value]...).
		String p(String name) {
			List<String> v = params.get(name);
			for (Map.Entry<String, List<String>> e : params.entrySet()) if (v == null && e.getKey().endsWith("[" + name + "]")) v = e.getValue();
			return v == null || v.isEmpty() ? null : v.get(0);
		}
		List<String> all(String name) { return params.getOrDefault(name + "[]", params.getOrDefault(name, new ArrayList<>())); }
		JsonObject user() {
			if (tok.user == null) throw new Fail(403, "Debes iniciar sesión");
			return tok.user;
		}
	}

	public static StubBackend start(int port) {
		try {
			return new StubBackend(port);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static void main(String[] args) {
		System.out.println("Stand-in backend on " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8089).url());
	}

	private StubBackend(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		url = "http://127.0.0.1:" + server.getAddress().getPort();
		File data = new File(System.getProperty("backend.data", "stubs/backend-data.json")).getAbsoluteFile();
		for (File dir = data.getParentFile().getParentFile(); !data.exists() && dir.getParentFile() != null; dir = dir.getParentFile()) data = new File(dir.getParentFile(), "stubs/backend-data.json");
		JsonObject raw = JsonParser.parseString(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8).replace("{url}", url)).getAsJsonObject();
		zone = ZoneId.of(raw.get("timezone").getAsString());
		db = dates(raw).getAsJsonObject();
		routes();
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() { return server.getAddress().getPort(); }

	/** Base URL, no trailing slash (the app joins url + "/oauth/v2/token"). */
	public String url() { return url; }

	public void stop() { server.stop(0); }

	/** What devices told the backend (app lists, uninstalls, event register/unregister), oldest first. */
	public JsonArray devices() { return devices; }

	/** The survey answers the backend took for the event, oldest first. */
	public JsonArray surveyAnswers(String event) { return arr(find(db.getAsJsonArray("events"), event, "El evento no existe"), "survey_answers"); }

	/** An event's live data, e.g. for a test to change it as the organiser would, or to read what was stored. */
	public JsonObject event(String id) { return find(db.getAsJsonArray("events"), id, "El evento no existe"); }

	/** A user's live data (what the app's calls stored on the account). */
	public JsonObject user(String id) { return find(db.getAsJsonArray("users"), id, "El usuario no existe"); }

	// routes

	// "METHODS path kind": L legacy envelope, R plain JSON, O OAuth, W web; lower case: no token.
	private void on(String spec, H h) {
		String[] p = spec.split(" ");
		Route r = new Route();
		r.method = p[0]; r.path = Pattern.compile(p[1].replace("{ev}", "/api/event/([^/]+)")); r.h = h;
		r.kind = Character.toUpperCase(p[2].charAt(0)); r.auth = Character.isUpperCase(p[2].charAt(0));
		routes.add(r);
	}

	private void routes() {
		on("POST /oauth/v2/token o", this::grant);
		on("GET /reset-password w", r -> html("Recuperar contraseña", "<form>Email <input name='email'><button>Enviar</button></form>"));
		on("GET /sso/([^/]+)/login w", r -> html("Acceso", "<form method='post'>Usuario <input name='username'> Contraseña <input name='password' type='password'><button>Entrar</button></form>"));
		on("POST /sso/([^/]+)/login w", this::ssoLogin);
		on("GET /sso/([^/]+)/done w", r -> html("Acceso", "Sesión iniciada"));
		on("GET /img/(.+) w", r -> image(r.g(1)));
		on("GET|POST /files/(.+) w", r -> file(r.g(1)));
		on("GET|POST /media/(.+) W", r -> { Part p = media.get(r.g(1)); if (p == null) throw new Fail(404, "El archivo no existe"); return new Res(200, p.mime, p.data); });
		on("GET /web/(.+) w", r -> html(r.g(1), "Página " + r.g(1)));
		// store level (CONFIG_API_URL)
		on("GET|POST /api/apps l", r -> content(list(db.getAsJsonArray("apps"), a -> bool(a, "show_in_container") ? appOut(a) : null)));
		on("POST /api/device/apps(/uninstall)? l", r -> { devices.add(obj("device", r.p("uuid"), "token", r.p("token"), "apps", r.all("apps"), "uninstalled", r.p("app"))); return data(null); });
		on("GET|POST /api/apps/code/([^/]+) l", r -> {
			JsonElement name = db.getAsJsonObject("container_codes").get(r.g(1).trim().toUpperCase());
			if (name == null) throw new Fail(404, "El código no es correcto");
			return data(obj("app", appOut(app(name.getAsString())), "app_name", name));
		});
		on("GET|POST /api/apps/([^/]+) l", r -> data(obj("app", appOut(app(r.g(1))))));
		on("GET|POST /api/apps/([^/]+)/private-config l", r -> data(obj("config", app(r.g(1)).get("private_config"))));
		on("GET|POST /api/apps/([^/]+)/config l", this::appConfig);
		// account
		on("GET|POST /api/attendee/profile L", r -> data(obj("attendee", attendee(r.user(), true))));
		on("POST /api/attendee/profile/update L", this::profileUpdate);
		on("POST /api/attendee/profile/update-matches L", this::matches);
		on("POST /api/attendee/profile/update-password R", this::updatePassword);
		on("DELETE /api/attendee/profile/delete-account R", r -> {
			JsonObject u = r.user();
			u.addProperty("active", false);
			tokens.values().removeIf(t -> t.user == u);
			return obj("message", "Cuenta eliminada");
		});
		on("POST /api/attendee/register L", this::register);
		on("POST /api/attendee/resend-activation L", this::resendActivation);
		on("POST /api/attendee/login-other-service L", this::otherService);
		on("POST /api/attendee/logout L", r -> { tokens.remove(r.tok.access); return data(null); });
		on("POST /api/access-control/check L", this::accessControl);
		on("POST /api/notification/read L", r -> {
			JsonArray read = arr(r.user(), "read_notifications");
			for (String id : r.all("notification_ids")) for (JsonElement e : events(r.tok.app))
				if (find(arr(e.getAsJsonObject(), "notifications"), id, null) != null && !has(read, id)) read.add(id);
			return data(obj("read", read));
		});
		// events
		on("GET|POST /api/events L", r -> env(obj("notifications", notifications(r.tok.app, r.tok.user, 0)), list(events(r.tok.app), this::eventOut), null));
		on("POST /api/event/redeem L", r -> {
			for (JsonElement e : events(r.tok.app)) if (has(arr(e.getAsJsonObject(), "redeem_codes"), String.valueOf(r.p("code")).trim()))
				return data(obj("app_event", eventOut(e.getAsJsonObject()), "redeem_code", r.p("code").trim()));
			throw new Fail(404, "El código no es válido");
		});
		on("GET|POST {ev}/info L", r -> data(obj("app_event", eventOut(ev(r)))));
		on("POST {ev}/sync L", this::sync);
		on("POST {ev}/device/(register|unregister) L", r -> {
			devices.add(obj("event", ev(r).get("id"), r.g(2), r.p("uuid"), "token", r.p("token"), "user", id(r.tok.user)));
			return data(obj(r.g(2) + "ed", true));
		});
		on("POST {ev}/attendees L", r -> content(attendees(ev(r))));
		on("POST {ev}/(attend|unattend) L", r -> {
			JsonObject e = ev(r), u = r.user();
			arr(u, "events_to_assist").remove(new JsonPrimitive(id(e)));
			if (r.g(2).equals("attend")) arr(u, "events_to_assist").add(id(e));
			return env(obj("attendee", attendee(u, true)), attendees(e), null);
		});
		on("POST {ev}/rating L", this::rating);
		on("POST {ev}/notifications L", r -> content(notifications(ev(r), r.tok.user, r.p("last_check") == null ? 0 : (long) num(r, "last_check"))));
		on("POST {ev}/message-threads L", r -> content(threads(ev(r), r.user())));
		on("POST {ev}/message L", this::sendMessage);
		on("POST /api/message/thread/([^/]+)/read L", r -> {
			JsonObject u = r.user(), t = null;
			for (JsonElement e : events(r.tok.app)) for (JsonElement x : arr(e.getAsJsonObject(), "message_threads"))
				if (r.g(1).equals(id(x.getAsJsonObject())) && has(arr(x.getAsJsonObject(), "participants"), id(u))) t = x.getAsJsonObject();
			if (t == null) throw new Fail(404, "La conversación no existe");
			map(u, "read_threads").addProperty(id(t), arr(t, "messages").size());
			return data(obj("is_read", true));
		});
		on("POST {ev}/agenda/([^/]+)/questions L", r -> questions(r, ev(r), r.g(2)));
		on("POST {ev}/agenda/([^/]+)/question L", this::newQuestion);
		on("POST {ev}/agenda/([^/]+)/question/([^/]+)/vote L", r -> {
			JsonObject e = ev(r), q = find(arr(e, "questions"), r.g(3), "La pregunta no existe");
			if (!bool(e, "questions_to_speaker_with_voting") || !r.g(2).equals(str(q, "agenda"))) throw new Fail(400, "No se puede votar esta pregunta");
			if (!arr(q, "votes").remove(new JsonPrimitive(voter(r)))) arr(q, "votes").add(voter(r));
			return questions(r, e, str(q, "agenda"));
		});
		on("POST {ev}/survey/([^/]+) L", this::survey);
		on("GET|POST /api/gallery/([^/]+)/section/([^/]+)/images L", r -> page(r, list(arr(ev(r), "gallery"), g -> r.g(2).equals(str(g, "section")) ? out(g) : null)));
		// comment wall
		on("GET|POST /api/comment/([^/]+)/channels L", r -> {
			JsonObject e = ev(r);
			return content(list(arr(e, "channels"), c -> obj("id", id(c), "title", str(c, "title"), "image", str(c, "image"), "unread", unread(e, r.tok.user, 0, id(c)))));
		});
		on("GET|POST /api/comment/([^/]+)/unread L", r -> data(obj("nb_comments", unread(ev(r), r.tok.user, r.p("last_check") == null ? 0 : (long) num(r, "last_check"), null), "last_check", now())));
		on("GET|POST /api/comment/([^/]+)/images L", r -> {
			String thread = r.p("thread_id") != null && !r.p("thread_id").isEmpty() ? r.p("thread_id") : "agenda-" + r.p("agenda_id");
			return page(r, list(comments(ev(r), thread), c -> c.get("image").isJsonObject() ? obj("id", c.get("id"), "body", c.get("body"), "created_at", c.get("created_at"), "image", c.get("image")) : null));
		});
		on("GET /api/comment/([^/]+)/thread/([^/]+) L", r -> {
			JsonArray list = comments(ev(r), r.g(2));
			lastRead.put(reader(r.tok.user) + "|" + r.g(2), now());
			return page(r, list);
		});
		on("POST /api/comment/([^/]+)/comment L", this::newComment);
		on("POST /api/comment/can-process-and-upload-video L", r -> {
			String codec = String.valueOf(r.p("video_codec"));
			return obj("status", num(r, "size") > 100L << 20 ? obj("code", 413, "message", "El vídeo supera los 100 MB")
					: num(r, "duration") > 300 ? obj("code", 400, "message", "El vídeo no puede durar más de 5 minutos")
					: !codec.matches("video/(avc|mp4|hevc|3gpp|mp4v-es|x-vnd\\.on2\\.vp[89])") ? obj("code", 415, "message", "Formato de vídeo no admitido: " + codec) : obj("code", 200, "message", "OK"));
		});
		// app.network.ApiService (Retrofit)
		on("GET /api/exhibitor/([^/]+)/list R", r -> list(arr(ev(r), "exhibitors"), x -> exhibitorOut(r, ev(r), x)));
		on("GET /api/exhibitor/([^/]+)/exhibitor/([^/]+) R", r -> exhibitorOut(r, ev(r), find(arr(ev(r), "exhibitors"), r.g(2), "El expositor no existe")));
		on("GET /api/attendee/([^/]+)/info R", r -> {
			String ev = str(ev(r), "id");
			return list(users(r.tok.app), u -> r.all("attendee_ids").contains(id(u)) && has(arr(u, "events_to_assist"), ev) ? lite(u) : null);
		});
		on("GET /api/v2/virtual-card/([^/]+) R", r -> {
			JsonArray found = list(users(r.tok.app), u -> r.g(1).equals(str(u, "virtual_card_id")) ? u : null);
			if (found.size() == 0) throw new Fail(404, "Contacto no encontrado");
			JsonObject who = found.get(0).getAsJsonObject();
			arr(r.user(), "leads").add(id(who));
			return out(obj("name", who.get("name"), "company", who.get("company"), "title", who.get("title"), "email", who.get("email"), "telephone", who.get("telephone"), "photo", who.get("photo")));
		});
		on("GET /api/fotofest/login-url R", r -> obj("url", url + "/web/fotofest/" + id(r.user()) + "?access_token=" + r.tok.access));
		on("GET /api/meetings R", this::meetings);
		on("GET /api/meeting-availability R", r -> obj("all_future_intervals", future(r.tok.app, true), "selected_intervals_ids", arr(r.user(), "availability")));
		on("POST /api/save-meeting-availability R", this::saveAvailability);
		on("POST /api/skip-meeting-availability R", r -> { seen(r); r.user().addProperty("meeting_skipped", true); return new JsonObject(); });
		on("GET /api/meeting-foreplay R", r -> obj("foreplay", foreplay(r, r.p("receiver_id"))));
		on("POST /api/request-meeting R", this::requestMeeting);
		on("POST /api/cancel-meeting R", r -> {
			JsonObject m = myMeeting(r, r.p("meeting_id"));
			if ("cancelled".equals(str(m, "status"))) throw new Fail(400, "La reunión ya estaba cancelada");
			m.addProperty("status", "cancelled");
			return meetingOut(r.tok.app, m);
		});
		on("POST /api/meeting-attendee-note R", r -> {
			String id = str(myMeeting(r, r.p("meeting_id")), "id"), text = r.p("note_text") == null ? "" : r.p("note_text");
			if (text.isEmpty()) map(r.user(), "notes").remove(id);
			else map(r.user(), "notes").addProperty(id, text);
			return obj("meeting_id", id, "text", text);
		});
		on("GET /api/meeting-online-room R", r -> {
			JsonObject m = meetingOut(r.tok.app, myMeeting(r, r.p("meeting_id")));
			if (!bool(m, "joinable")) throw new Fail(409, "La sala estará disponible 10 minutos antes de la reunión");
			return obj("room", obj("url", url + "/web/room/" + id(m) + "?access_token=" + r.tok.access));
		});
	}

	// dispatch

	private void handle(HttpExchange ex) throws IOException {
		Res res;
		Route route = null;
		try {
			Req r = read(ex);
			boolean pathFound = false;
			for (Route rt : routes) if (route == null && rt.path.matcher(r.path).matches()) {
				pathFound = true;
				if (r.method.matches(rt.method)) route = rt;
			}
			if (route == null) throw new Fail(pathFound ? 405 : 404, r.method + " " + r.path);
			r.m = route.path.matcher(r.path);
			r.m.matches();
			synchronized (this) {
				if (route.auth && (r.tok = token(r)) == null) throw new Fail(401, "Sesión caducada o token no válido");
				Object o = route.h.run(r);
				res = o instanceof Res ? (Res) o : json(200, (JsonElement) o);
			}
		} catch (Fail f) {
			char kind = route == null ? 'R' : route.kind;
			JsonObject body = kind == 'L' ? obj("status", obj("code", f.code, "message", f.getMessage()), "data", null, "content", null, "metadata", null) : new JsonObject();
			if (kind == 'O') body.addProperty("error", f.code == 401 ? "invalid_client" : "invalid_grant");
			body.addProperty(kind == 'O' ? "error_description" : "message", f.getMessage());
			res = json(f.code, body);
		} catch (Exception e) {
			e.printStackTrace();
			res = new Res(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		res.headers.forEach((k, v) -> ex.getResponseHeaders().add(k, v));
		ex.getResponseHeaders().set("Content-Type", res.type);
		ex.sendResponseHeaders(res.code, res.body.length == 0 ? -1 : res.body.length);
		if (res.body.length > 0) ex.getResponseBody().write(res.body);
		ex.close();
	}

	static Res json(int code, JsonElement e) {
		return new Res(code, "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
	}

	private Req read(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.method = ex.getRequestMethod();
		r.path = ex.getRequestURI().getRawPath().replaceAll("//+", "/").replaceAll("(.)/$", "$1");
		r.auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
		form(r, ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (!type.startsWith("multipart/")) form(r, new String(body, StandardCharsets.UTF_8));
		else for (String chunk : new String(body, StandardCharsets.ISO_8859_1).split("--" + Pattern.quote(type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")))) {
			int sep = chunk.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(chunk);
			if (sep < 0 || !name.find() || name.start() > sep) continue;
			String head = chunk.substring(0, sep);
			byte[] data = chunk.substring(sep + 4).replaceAll("\r\n$", "").getBytes(StandardCharsets.ISO_8859_1);
			Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(head), ct = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(head);
			if (fn.find()) r.files.put(name.group(1), part(fn.group(1), ct.find() ? ct.group(1) : "application/octet-stream", data));
			else add(r, name.group(1), new String(data, StandardCharsets.UTF_8));
		}
		return r;
	}

	private void form(Req r, String s) {
		if (s != null) for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (!pair.isEmpty()) add(r, dec(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : dec(pair.substring(i + 1)));
		}
	}

	// The app sends some values as NameValuePair.toString() ("key=value").
	private void add(Req r, String k, String v) {
		r.params.computeIfAbsent(k, x -> new ArrayList<>()).add(v.startsWith(k + "=") ? v.substring(k.length() + 1) : v);
	}

	private static String dec(String s) {
		try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
	}

	// helpers

	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
		return o;
	}

	static JsonObject data(JsonElement data) { return env(data, null, null); }

	static JsonObject content(JsonElement content) { return env(null, content, null); }

	static JsonObject env(JsonElement data, JsonElement content, JsonElement metadata) {
		return obj("status", obj("code", 200, "message", "OK"), "data", data, "content", content, "metadata", metadata);
	}

	static JsonArray list(JsonArray in, Function<JsonObject, JsonElement> fn) {
		JsonArray out = new JsonArray();
		for (JsonElement e : in) { JsonElement x = fn.apply(e.getAsJsonObject()); if (x != null) out.add(x); }
		return out;
	}

	static JsonArray arr(JsonObject o, String key) {
		if (o.get(key) == null || !o.get(key).isJsonArray()) o.add(key, new JsonArray());
		return o.getAsJsonArray(key);
	}

	static JsonObject map(JsonObject o, String key) {
		if (o.get(key) == null || !o.get(key).isJsonObject()) o.add(key, new JsonObject());
		return o.getAsJsonObject(key);
	}

	static String str(JsonObject o, String key) { return o == null || o.get(key) == null || o.get(key).isJsonNull() ? null : o.get(key).getAsString(); }

	static String id(JsonObject o) { return str(o, "id"); }

	static boolean bool(JsonObject o, String key) { return o.get(key) != null && !o.get(key).isJsonNull() && o.get(key).getAsBoolean(); }

	static long time(JsonObject o, String key) { return o.get(key).getAsLong(); }

	static boolean has(JsonArray a, String v) { return a.contains(new JsonPrimitive(v)); }

	static JsonObject find(JsonArray a, String id, String missing) {
		for (JsonElement e : a) if (id != null && id.equals(id(e.getAsJsonObject()))) return e.getAsJsonObject();
		if (missing != null) throw new Fail(404, missing);
		return null;
	}

	static double num(Req r, String key) {
		try { return Double.parseDouble(r.p(key)); } catch (RuntimeException e) { throw new Fail(400, "Falta o no es válido: " + key); }
	}

	static Part part(String filename, String mime, byte[] data) {
		Part p = new Part();
		p.filename = filename; p.mime = mime; p.data = data;
		return p;
	}

	private String next(String prefix) { return prefix + (seq++); }

	private long now() { return Instant.now().getEpochSecond(); }

	// Dates "+D HH:mm" (D days from today) and "+Nm" (N minutes from the server's start) become Unix seconds.
	private JsonElement dates(JsonElement e) {
		if (e.isJsonObject()) e.getAsJsonObject().entrySet().forEach(x -> x.setValue(dates(x.getValue())));
		else if (e.isJsonArray()) for (int i = 0; i < e.getAsJsonArray().size(); i++) e.getAsJsonArray().set(i, dates(e.getAsJsonArray().get(i)));
		else if (e.isJsonPrimitive() && e.getAsString().matches("[+-]\\d+ \\d\\d:\\d\\d")) {
			String[] p = e.getAsString().split("[ :]");
			return new JsonPrimitive(LocalDate.now(zone).plusDays(Integer.parseInt(p[0])).atTime(Integer.parseInt(p[1]), Integer.parseInt(p[2])).atZone(zone).toEpochSecond());
		}
		else if (e.isJsonPrimitive() && e.getAsString().matches("[+-]\\d+m")) return new JsonPrimitive(now() + 60 * Long.parseLong(e.getAsString().replaceAll("[+m]", "")));
		return e;
	}

	private String iso(long seconds) {
		return LocalDateTime.ofInstant(Instant.ofEpochSecond(seconds), zone).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
	}

	// A copy as the app reads it: photo/image URL -> renditions, category id -> {id}.
	static JsonElement out(JsonElement e) {
		if (e == null || !e.isJsonObject() && !e.isJsonArray()) return e == null ? JsonNull.INSTANCE : e;
		if (e.isJsonArray()) { JsonArray a = new JsonArray(); e.getAsJsonArray().forEach(x -> a.add(out(x))); return a; }
		JsonObject o = new JsonObject();
		for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
			String v = x.getValue().isJsonPrimitive() && x.getValue().getAsJsonPrimitive().isString() ? x.getValue().getAsString() : null;
			o.add(x.getKey(), v != null && x.getKey().matches("photo|image") ? photo(v) : v != null && x.getKey().equals("category") ? obj("id", v) : out(x.getValue()));
		}
		return o;
	}

	static JsonObject photo(String u) {
		JsonObject p = new JsonObject();
		for (String k : "list list_uncropped detail_big detail_medium detail_medium_rect detail_small detail_carousel real url thumbnail".split(" ")) p.addProperty(k, u);
		return p;
	}

	// Items of a table by id, with some keys ("a=b": key b as a).
	private JsonArray refs(JsonObject ev, String table, JsonElement ids, String... keys) {
		JsonArray out = new JsonArray(), list = ids != null && ids.isJsonArray() ? ids.getAsJsonArray() : new JsonArray();
		if (ids != null && ids.isJsonPrimitive()) list.add(ids);
		for (JsonElement id : list) {
			JsonObject item = find(arr(ev, table), id.getAsString(), null), o = obj("id", id, "order", out.size() + 1);
			if (item == null) continue;
			for (String k : keys) o.add(k.split("=")[0], item.get(k.substring(k.indexOf('=') + 1)));
			out.add(out(o));
		}
		return out;
	}

	// apps, users, tokens

	private JsonObject app(String name) {
		for (JsonElement a : db.getAsJsonArray("apps")) if (name.equals(str(a.getAsJsonObject(), "name"))) return a.getAsJsonObject();
		throw new Fail(404, "La aplicación no existe");
	}

	private JsonObject appOut(JsonObject a) {
		JsonObject o = out(a).getAsJsonObject();
		for (String k : "global_password private_config config notifications meeting_intervals meetings access_locations sso_configs force_sso access_log".split(" ")) o.remove(k);
		return o;
	}

	// AppPreferences.Config keys plus the public config; apiURL is this server.
	private Object appConfig(Req r) {
		JsonObject a = app(r.g(1)), c = a.getAsJsonObject("config").deepCopy();
		c.getAsJsonObject("global").addProperty("apiURL", url);
		c.add("sso_configs", list(arr(a, "sso_configs"), s -> {
			JsonObject o = s.deepCopy();
			o.addProperty("login_url", url + "/sso/" + str(a, "name") + "/login");
			o.addProperty("redirect_url", url + "/sso/" + str(a, "name") + "/done");
			return o;
		}));
		c.addProperty("force_sso", bool(a, "force_sso"));
		c.addProperty("multi_event", events(a).size() > 1);
		return data(obj("config", c));
	}

	private JsonArray users(JsonObject app) {
		return list(db.getAsJsonArray("users"), u -> str(u, "app").equals(str(app, "name")) && bool(u, "active") ? u : null);
	}

	private JsonObject user(JsonObject app, String id) { return find(users(app), id, null); }

	private JsonObject userByEmail(JsonObject app, String email) {
		for (JsonElement u : users(app))
			if (email != null && (email.equalsIgnoreCase(str(u.getAsJsonObject(), "username")) || email.equalsIgnoreCase(str(u.getAsJsonObject(), "email")))) return u.getAsJsonObject();
		return null;
	}

	// Bearer header, else access_token in form or query; null when unknown or expired.
	private Tok token(Req r) {
		Tok tok = tokens.get(r.auth.matches("(?i)bearer \\S+") ? r.auth.substring(7) : String.valueOf(r.p("access_token")));
		return tok == null || tok.exp <= now() || (tok.user != null && !bool(tok.user, "active")) ? null : tok;
	}

	private Object grant(Req r) {
		String clientId = String.valueOf(r.p("client_id")), grant = String.valueOf(r.p("grant_type"));
		JsonObject app = null, user = null;
		for (JsonElement a : db.getAsJsonArray("apps")) {
			JsonObject pc = a.getAsJsonObject().getAsJsonObject("private_config");
			if (clientId.equals(str(pc, "CLIENT_ID")) && String.valueOf(r.p("client_secret")).equals(str(pc, "CLIENT_SECRET"))) app = a.getAsJsonObject();
		}
		if (app == null) throw new Fail(401, "Cliente no válido");
		if (grant.equals("password")) {
			user = userByEmail(app, r.p("username"));
			if (user == null || !str(user, "password").equals(r.p("password"))) throw new Fail(400, "Usuario o contraseña incorrectos");
		} else if (grant.equals("refresh_token")) {
			Tok old = null;
			for (Tok t : tokens.values()) if (t.refresh.equals(r.p("refresh_token")) && t.app == app) old = t;
			if (old == null) throw new Fail(400, "Refresh token no válido");
			tokens.remove(old.access);
			return tokenOut(app, old.user);
		} else if (grant.equals("http://sso.example/grants/sso")) {
			if ((user = user(app, ssoTokens.remove(String.valueOf(r.p("auth_token"))))) == null) throw new Fail(400, "auth_token no válido");
		} else if (grant.equals("other_service")) {
			String id = serviceHashes.get(String.valueOf(r.p("service_hash")));
			if (id == null || !id.equals(r.p("attendee_id"))) throw new Fail(400, "Credenciales del servicio no válidas");
			user = user(app, id);
		} else if (!grant.equals("client_credentials")) throw new Fail(400, "grant_type no soportado: " + grant);
		if (user == null && str(app, "global_password") != null && !str(app, "global_password").equals(r.p("global_password"))) throw new Fail(400, "Contraseña de la aplicación incorrecta");
		return tokenOut(app, user);
	}

	private JsonObject tokenOut(JsonObject app, JsonObject user) {
		Tok t = new Tok();
		t.access = UUID.randomUUID().toString().replace("-", "");
		t.refresh = UUID.randomUUID().toString().replace("-", "");
		t.app = app; t.user = user;
		t.exp = now() + db.get("token_ttl").getAsLong();
		tokens.put(t.access, t);
		if (user != null) user.addProperty("has_logged", true);
		return obj("access_token", t.access, "expires_in", db.get("token_ttl"), "token_type", "bearer", "refresh_token", t.refresh);
	}

	// The SSO login form: sets the auth_token cookie for this host, then goes to redirect_url.
	private Object ssoLogin(Req r) {
		JsonObject user = userByEmail(app(r.g(1)), r.p("username"));
		if (user == null || !str(user, "password").equals(r.p("password"))) return html("Acceso", "Usuario o contraseña incorrectos");
		String auth = UUID.randomUUID().toString();
		ssoTokens.put(auth, id(user));
		Res res = new Res(302, "text/html", new byte[0]);
		res.headers.put("Set-Cookie", "auth_token=" + auth + "; Path=/");
		res.headers.put("Location", url + "/sso/" + r.g(1) + "/done");
		return res;
	}

	// "full": the user's own profile, with private keys and meeting prompts.
	private JsonObject attendee(JsonObject u, boolean full) {
		JsonObject o = out(u).getAsJsonObject();
		for (String k : ("app username password availability seen_intervals meeting_skipped active ticket exhibitor_admin read_notifications notes virtual_card_id leads"
				+ (full ? "" : " ratings force_change_password valreren_access_id documents custom_properties")).split(" ")) o.remove(k);
		if (!full) return o;
		JsonObject app = app(str(u, "app"));
		JsonArray future = future(app, true), fresh = list(future, i -> has(arr(u, "seen_intervals"), id(i)) ? null : i);
		boolean can = bool(u, "can_receive_meetings") && future.size() > 0, chosen = arr(u, "availability").size() > 0;
		o.addProperty("can_request_meetings", can);
		o.addProperty("needs_to_be_asked_for_meeting_availability_all_future_intervals", can && !chosen && !bool(u, "meeting_skipped"));
		o.addProperty("needs_to_be_asked_for_meeting_availability_new_future_intervals", can && chosen && fresh.size() > 0);
		o.add("meeting_availability_all_future_intervals", bool(o, "needs_to_be_asked_for_meeting_availability_all_future_intervals") ? future : new JsonArray());
		o.add("meeting_availability_new_future_intervals", fresh);
		return o;
	}

	private JsonObject lite(JsonObject u) {
		return u == null ? null : out(obj("id", u.get("id"), "name", u.get("name"), "title", u.get("title"), "company", u.get("company"), "photo", u.get("photo"))).getAsJsonObject();
	}

	// account

	private Object profileUpdate(Req r) {
		JsonObject u = r.user(), other = userByEmail(r.tok.app, r.p("email"));
		if (other != null && other != u) throw new Fail(400, "El email ya está en uso");
		for (String k : "name title company telephone email bio".split(" ")) if (r.p(k) != null) u.addProperty(k, r.p(k));
		if (r.p("web") != null) u.addProperty("url", r.p("web"));
		if (r.p("password") != null && !r.p("password").isEmpty()) {
			u.addProperty("password", r.p("password"));
			u.addProperty("force_change_password", false);
		}
		JsonArray nets = new JsonArray();
		for (String net : "facebook linkedin instagram twitter youtube other".split(" ")) if (r.p(net) != null && !r.p(net).isEmpty()) nets.add(obj("url", r.p(net), "icon", net));
		if (r.params.keySet().toString().contains("social_nets")) u.add("social_nets", nets);
		Part photo = r.files.isEmpty() ? null : r.files.values().iterator().next();
		if (photo == null && r.p("photo][data") != null) photo = part("photo", r.p("photo][mime_type") == null ? "image/jpeg" : r.p("photo][mime_type"), Base64.getMimeDecoder().decode(r.p("photo][data")));
		if (photo != null) u.addProperty("photo", store(photo));
		return data(obj("attendee", attendee(u, true)));
	}

	private String store(Part p) {
		String id = next("up") + "-" + p.filename.replaceAll("[^\\w.-]", "_");
		media.put(id, p);
		return url + "/media/" + id;
	}

	private Object updatePassword(Req r) {
		JsonObject u = r.user();
		if (!str(u, "password").equals(r.p("current_password"))) throw new Fail(400, "La contraseña actual no es correcta");
		if (r.p("password") == null || r.p("password").length() < 6) throw new Fail(400, "La nueva contraseña debe tener al menos 6 caracteres");
		u.addProperty("password", r.p("password"));
		u.addProperty("force_change_password", false);
		return obj("message", "Contraseña actualizada");
	}

	// An account of the app waiting for its e-mail validation gets the mail again (counted in "activation_mails").
	private Object resendActivation(Req r) {
		for (JsonElement e : db.getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject();
			if (str(u, "app").equals(str(r.tok.app, "name")) && !bool(u, "active") && String.valueOf(r.p("email")).equalsIgnoreCase(str(u, "email"))) {
				u.addProperty("activation_mails", (u.has("activation_mails") ? u.get("activation_mails").getAsInt() : 0) + 1);
				return data(obj("message", "Email de activación reenviado"));
			}
		}
		throw new Fail(404, "No hay ninguna cuenta pendiente de activación con ese email");
	}

	private Object register(Req r) {
		JsonObject app = r.tok.app;
		String email = String.valueOf(r.p("email")), pw = r.p("password");
		boolean validate = bool(app, "registration_needs_email_validation");
		if (!bool(app, "allow_user_registration")) throw new Fail(403, "El registro no está permitido");
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || userByEmail(app, email) != null) throw new Fail(400, "El email no es válido o ya está registrado");
		if (pw == null || pw.length() < 6 || (r.p("repeatPassword") != null && !pw.equals(r.p("repeatPassword")))) throw new Fail(400, "La contraseña no es válida");
		JsonObject u = obj("id", next("u"), "app", str(app, "name"), "username", email, "password", pw, "name", r.p("name"), "title", r.p("title"), "company", r.p("company"),
				"email", email, "telephone", r.p("telephone"), "bio", r.p("bio"), "url", r.p("web"), "can_receive_meetings", true, "is_external", false, "active", !validate);
		if (bool(app, "users_attend_to_event_when_registering")) events(app).forEach(e -> arr(u, "events_to_assist").add(id(e.getAsJsonObject())));
		db.getAsJsonArray("users").add(u);
		return data(obj("code", validate ? 2 : 1, "message", validate ? "Revisa tu correo para activar la cuenta" : "Registro completado", "attendee", validate ? null : attendee(u, true)));
	}

	private Object matches(Req r) {
		JsonArray ids = new JsonArray();
		for (String id : r.all("match_ids")) {
			boolean known = false;
			for (JsonElement e : events(r.tok.app)) known |= find(arr(e.getAsJsonObject(), "match_items"), id, null) != null;
			if (!known) throw new Fail(400, "El elemento " + id + " no existe");
			ids.add(id);
		}
		r.user().add("search".equals(r.p("type")) ? "match_search" : "match_offer", ids);
		return data(obj("attendee", attendee(r.user(), true)));
	}

	// LinkedIn/connector: the user with the email in the service's answers (created when new).
	private Object otherService(Req r) {
		Matcher m = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+").matcher(r.p("response1") + " " + r.p("response2"));
		if (!m.find()) throw new Fail(400, "El servicio no ha devuelto un email");
		JsonObject u = userByEmail(r.tok.app, m.group());
		if (u == null) db.getAsJsonArray("users").add(u = obj("id", next("u"), "app", str(r.tok.app, "name"), "username", m.group(), "password", UUID.randomUUID().toString(),
				"name", m.group().replaceAll("@.*", ""), "email", m.group(), "is_external", true, "active", true, "can_receive_meetings", true));
		String hash = UUID.randomUUID().toString().replace("-", "");
		serviceHashes.put(hash, id(u));
		return data(obj("attendee_id", u.get("id"), "hash", hash, "service_type", r.p("service_type")));
	}

	// A ticket may enter a location listed for its owner in access_locations.
	private Object accessControl(Req r) {
		JsonObject pc = r.tok.app.getAsJsonObject("private_config"), who = null;
		if (!String.valueOf(r.p("api_key")).equals(str(pc, "valrerenAccessApiKey")) || !String.valueOf(r.p("api_secret")).equals(str(pc, "valrerenAccessApiSecret")))
			throw new Fail(403, "Credenciales de control de acceso no válidas");
		for (JsonElement u : users(r.tok.app)) if (String.valueOf(r.p("token")).equals(str(u.getAsJsonObject(), "ticket"))) who = u.getAsJsonObject();
		JsonElement allowed = map(r.tok.app, "access_locations").get(String.valueOf(r.p("location_id")));
		boolean ok = who != null && allowed != null && has(allowed.getAsJsonArray(), id(who));
		return data(obj("access", ok, "attendee", lite(who)));
	}

	// events and sync

	private JsonArray events(JsonObject app) {
		return list(db.getAsJsonArray("events"), e -> str(e, "app").equals(str(app, "name")) ? e : null);
	}

	private JsonObject ev(Req r) { return find(events(r.tok.app), r.g(1), "El evento no existe"); }

	private JsonObject eventOut(JsonObject e) {
		JsonObject o = obj("app_id", app(str(e, "app")).get("id"));
		for (String k : "id name description date_from date_to timezone app_logo photo hashtag needs_introduce_download_code questions_to_speaker_with_voting show_sponsors_ordered_at_home tags updated_at".split(" "))
			o.add(k, e.get(k));
		return out(o).getAsJsonObject();
	}

	private Object sync(Req r) {
		JsonObject e = ev(r), u = r.tok.user, c = new JsonObject(), ev = eventOut(e);
		String code = String.valueOf(r.p("code"));
		if (bool(e, "needs_introduce_download_code") && !code.equals(str(e, "download_code")) && !has(arr(e, "redeem_codes"), code)) throw new Fail(403, "Este evento necesita un código de descarga");
		ev.addProperty("syn_logged", u != null);
		c.add("app_event", ev);
		c.add("sections", list(arr(e, "sections"), s -> { JsonObject o = out(s).getAsJsonObject(); if (!o.has("data")) o.add("data", new JsonObject()); if (!o.has("group")) o.addProperty("group", "default"); return o; }));
		c.add("agenda", list(arr(e, "agenda"), a -> {
			JsonObject o = out(a).getAsJsonObject();
			o.add("session", refs(e, "speakers", a.get("session"), "name", "photo"));
			o.add("map_document", refs(e, "maps", a.get("map_document"), "name"));
			o.add("documents", refs(e, "documents", a.get("documents"), "name", "url", "extension"));
			return o;
		}));
		for (String k : "speakers documents maps pages videos social_media categories communications match_items".split(" ")) c.add(k, out(arr(e, k)));
		c.add("tags", out(arr(e, "attendee_tags")));
		c.add("surveys", list(arr(e, "surveys"), s -> { JsonObject o = out(s).getAsJsonObject(); o.add("agenda", str(s, "agenda") == null ? null : obj("id", s.get("agenda"))); return o; }));
		c.add("exhibitors", list(arr(e, "exhibitors"), x -> exhibitorOut(r, e, x)));
		c.add("sponsors", list(arr(e, "sponsors"), s -> { JsonObject o = out(s).getAsJsonObject(); o.add("map_document", refs(e, "maps", s.get("map_document"), "name")); return o; }));
		c.add("generic_items", list(arr(e, "generic_items"), g -> {
			JsonObject o = out(g).getAsJsonObject();
			o.add("videos", refs(e, "videos", g.get("videos"), "name", "url"));
			o.add("documents", refs(e, "documents", g.get("documents"), "name", "url", "extension", "description"));
			return o;
		}));
		c.add("attendees", attendees(e));
		c.add("notifications", notifications(e, u, 0));
		c.add("message_threads", u == null ? new JsonArray() : threads(e, u));
		return env(obj("app_event", ev, "last_update", now(), "attendee", u == null ? null : attendee(u, true)), c, null);
	}

	private JsonArray attendees(JsonObject e) {
		return list(users(app(str(e, "app"))), u -> has(arr(u, "events_to_assist"), id(e)) ? attendee(u, false) : null);
	}

	private JsonArray notifications(JsonObject e, JsonObject u, long since) {
		return list(arr(e, "notifications"), n -> {
			if (time(n, "date_send") <= since || time(n, "date_send") > now()) return null;
			JsonObject o = out(n).getAsJsonObject();
			o.addProperty("is_read", u != null && has(arr(u, "read_notifications"), id(n)));
			return o;
		});
	}

	// A thread is read when its last message is the user's own, or the user read it since its last message.
	private JsonArray threads(JsonObject e, JsonObject u) {
		JsonObject app = app(str(e, "app"));
		return list(arr(e, "message_threads"), t -> {
			if (!has(arr(t, "participants"), id(u))) return null;
			JsonObject other = null, last = null;
			for (JsonElement p : arr(t, "participants")) if (!p.getAsString().equals(id(u))) other = user(app, p.getAsString());
			JsonArray msgs = new JsonArray();
			for (JsonElement m : arr(t, "messages")) {
				JsonObject author = user(app, str(last = m.getAsJsonObject(), "author"));
				msgs.add(obj("id", last.get("id"), "thread_id", t.get("id"), "body", last.get("body"), "created_at", last.get("created_at"), "author_name", str(author, "name"), "author", lite(author)));
			}
			return obj("id", t.get("id"), "subject", t.get("subject"), "is_read", last == null || id(u).equals(str(last, "author")) || map(u, "read_threads").has(id(t)) && map(u, "read_threads").get(id(t)).getAsInt() >= msgs.size(), "length", msgs.size(), "attendee_id", id(other),
					"attendee_name", str(other, "name"), "attendee", lite(other), "last_message_date", last == null ? null : last.get("created_at"), "messages", msgs);
		});
	}

	private Object sendMessage(Req r) {
		JsonObject e = ev(r), u = r.user(), t = null, to = user(r.tok.app, String.valueOf(r.p("receiver_id")));
		if (r.p("body") == null || r.p("body").trim().isEmpty()) throw new Fail(400, "El mensaje está vacío");
		if (r.p("thread_id") != null) t = find(list(arr(e, "message_threads"), x -> has(arr(x, "participants"), id(u)) ? x : null), r.p("thread_id"), "La conversación no existe");
		else if (to == null || to == u || !has(arr(to, "events_to_assist"), id(e))) throw new Fail(404, "El destinatario no existe");
		for (JsonElement x : arr(e, "message_threads")) if (t == null && has(arr(x.getAsJsonObject(), "participants"), id(u)) && has(arr(x.getAsJsonObject(), "participants"), id(to))) t = x.getAsJsonObject();
		if (t == null) arr(e, "message_threads").add(t = obj("id", next("mt"), "subject", r.p("subject"), "participants", new String[]{id(u), id(to)}));
		arr(t, "messages").add(obj("id", next("ms"), "author", u.get("id"), "body", r.p("body"), "created_at", now()));
		return content(threads(e, u));
	}

	private Object rating(Req r) {
		JsonObject e = ev(r), u = r.user();
		String type = String.valueOf(r.p("object_type")), id = r.p("object_id");
		if (!bool(find(arr(e, type.startsWith("speaker") ? "speakers" : "agenda"), id, "El elemento no existe"), "has_ratings")) throw new Fail(400, "Este elemento no admite valoraciones");
		double value = num(r, "value");
		if (value < 0 || value > 5) throw new Fail(400, "Valoración fuera de rango");
		map(u, "ratings").add(id, obj("value", value, "object_type", type));
		return data(obj("attendee", attendee(u, true)));
	}

	// questions, surveys, pages of lists

	private String voter(Req r) { return r.tok.user != null ? id(r.tok.user) : "anon-" + r.tok.access; }

	private Object questions(Req r, JsonObject e, String agendaId) {
		find(arr(e, "agenda"), agendaId, "La sesión no existe");
		JsonArray voted = new JsonArray(), list = list(arr(e, "questions"), q -> {
			if (!agendaId.equals(str(q, "agenda"))) return null;
			if (has(arr(q, "votes"), voter(r))) voted.add(q.get("id"));
			return obj("id", q.get("id"), "agenda_id", agendaId, "speaker", out(find(arr(e, "speakers"), str(q, "speaker"), null)), "full_name", q.get("full_name"), "body", q.get("body"),
					"created_at", q.get("created_at"), "vote_num", arr(q, "votes").size());
		});
		return env(obj("user_voted_ids", voted), list, obj("total_count", list.size()));
	}

	private Object newQuestion(Req r) {
		JsonObject e = ev(r), a = find(arr(e, "agenda"), r.g(2), "La sesión no existe");
		String body = r.p("body"), speaker = r.p("speaker_id"), name = r.p("full_name");
		if (!bool(a, "has_questions") || time(a, "questions_date_from") > now() || time(a, "questions_date_to") < now()) throw new Fail(400, "El turno de preguntas está cerrado");
		if (body == null || body.trim().isEmpty()) throw new Fail(400, "Escribe una pregunta");
		if (name == null || name.isEmpty()) name = r.tok.user != null ? str(r.tok.user, "name") : "Anónimo";
		arr(e, "questions").add(obj("id", next("qa"), "agenda", a.get("id"), "speaker", speaker == null || speaker.isEmpty() ? null : speaker, "full_name", name, "body", body, "created_at", now()));
		return obj("status", obj("code", 200, "message", "Tu pregunta se ha enviado"), "data", null, "content", null, "metadata", null);
	}

	// answers[q]=value (types 1, 3), answers[q][valueId]=true (type 2).
	private Object survey(Req r) {
		JsonObject e = ev(r), s = find(arr(e, "surveys"), r.g(2), "La encuesta no existe"), answers = new JsonObject();
		if (time(s, "date_from") > now() || time(s, "date_to") < now()) throw new Fail(400, "La encuesta no está abierta");
		for (JsonElement qe : arr(s, "questions")) {
			JsonObject q = qe.getAsJsonObject();
			String id = id(q), v = r.p(id), title = str(q, "title");
			int type = q.get("type").getAsInt();
			JsonElement value = JsonNull.INSTANCE;
			if (type == 2) {
				JsonArray chosen = list(arr(q, "values"), x -> String.valueOf(r.p(id + "][" + id(x))).matches("true|1") ? x.get("id") : null);
				if (chosen.size() > 1 && !bool(q, "allows_multiple_values")) throw new Fail(400, "Solo se permite una respuesta en: " + title);
				if (chosen.size() > 0) value = chosen;
			} else if (v != null && !v.isEmpty()) {
				if (type == 1 && (num(r, id) < q.get("range_from").getAsLong() || num(r, id) > q.get("range_to").getAsLong())) throw new Fail(400, "Respuesta fuera de rango en: " + title);
				if (type == 3 && v.length() > q.get("max_length").getAsInt()) throw new Fail(400, "Respuesta demasiado larga en: " + title);
				value = new JsonPrimitive(v);
			}
			if (value.isJsonNull() && bool(q, "required")) throw new Fail(400, "Falta responder: " + title);
			answers.add(id, value);
		}
		arr(e, "survey_answers").add(obj("survey", s.get("id"), "by", voter(r), "answers", answers, "at", now()));
		return data(obj("message", s.get("end_message"), "answers", answers));
	}

	private JsonObject page(Req r, JsonArray all) {
		int per = r.p("per_page") == null ? 20 : (int) num(r, "per_page"), page = r.p("page") == null ? 1 : (int) num(r, "page");
		JsonArray items = new JsonArray();
		for (int i = (page - 1) * per; i < Math.min(all.size(), page * per); i++) items.add(all.get(i));
		StringBuilder next = new StringBuilder(url + r.path + "?page=" + (page + 1) + "&per_page=" + per);
		r.params.forEach((k, vs) -> vs.forEach(v -> { if (!k.matches("page|per_page|access_token")) next.append('&').append(k).append('=').append(v); }));
		return env(null, items, obj("total_count", all.size(), "links", obj("next", page * per < all.size() ? next.toString() : null)));
	}

	// comment wall

	private String reader(JsonObject u) { return u != null ? id(u) : "anon"; }

	private JsonObject comment(JsonObject e, JsonObject c, boolean withParent) {
		JsonObject parent = withParent ? find(arr(e, "comments"), str(c, "parent"), null) : null;
		return out(obj("id", c.get("id"), "thread_id", c.get("thread"), "body", c.get("body"), "created_at", c.get("created_at"), "author", lite(user(app(str(e, "app")), str(c, "author"))),
				"parent", parent == null ? null : comment(e, parent, false), "image", c.get("image"), "file", c.get("file"), "video", c.get("video"))).getAsJsonObject();
	}

	// Newest first; threads: the channels and "agenda-<id>".
	private JsonArray comments(JsonObject e, String thread) {
		if (find(arr(e, "channels"), thread, null) == null && !(thread.startsWith("agenda-") && find(arr(e, "agenda"), thread.substring(7), null) != null)) throw new Fail(404, "El canal no existe");
		JsonArray out = new JsonArray(), all = arr(e, "comments");
		for (int i = all.size() - 1; i >= 0; i--) if (thread.equals(str(all.get(i).getAsJsonObject(), "thread"))) out.add(comment(e, all.get(i).getAsJsonObject(), true));
		return out;
	}

	// By others, after "since" and after the reader last opened the thread.
	private int unread(JsonObject e, JsonObject u, long since, String thread) {
		int n = 0;
		for (JsonElement ce : arr(e, "comments")) {
			JsonObject c = ce.getAsJsonObject();
			long seen = Math.max(since, lastRead.getOrDefault(reader(u) + "|" + str(c, "thread"), 0L));
			if ((thread == null || thread.equals(str(c, "thread"))) && time(c, "created_at") > seen && !reader(u).equals(str(c, "author"))) n++;
		}
		return n;
	}

	private Object newComment(Req r) {
		JsonObject e = ev(r), u = r.user();
		String thread = String.valueOf(r.p("thread_id")), parent = r.p("parent_id"), img = r.params.containsKey("comment[image][data]") ? r.p("image][data") : null;
		comments(e, thread);
		if (parent != null && !parent.isEmpty() && find(arr(e, "comments"), parent, null) == null) throw new Fail(404, "El comentario no existe");
		JsonObject c = obj("id", next("cm"), "thread", thread, "author", u.get("id"), "body", r.params.containsKey("comment[body]") ? r.p("body") : null, "created_at", now(),
				"parent", parent == null || parent.isEmpty() ? null : parent, "image", null, "file", null, "video", null);
		if (img != null && !img.isEmpty()) {
			String mime = r.p("image][mime_type") == null ? "image/jpeg" : r.p("image][mime_type");
			c.addProperty("image", store(part("image." + mime.replaceAll(".*/", ""), mime, Base64.getMimeDecoder().decode(img))));
		}
		for (Part p : r.files.values()) {
			JsonObject f = obj("url", store(p), "filename", p.filename, "mime_type", p.mime, "extension", p.filename.replaceAll("^[^.]*\\.?", ""), "size_bytes", p.data.length);
			if (p.mime.startsWith("video/")) f.addProperty("url_thumbnail", url + "/img/thumb-" + p.filename + ".png");
			if (p.mime.startsWith("image/") && c.get("image").isJsonNull()) c.add("image", f.get("url"));
			else c.add(p.mime.startsWith("video/") ? "video" : "file", f);
		}
		if (str(c, "body") == null && c.get("image").isJsonNull() && c.get("file").isJsonNull() && c.get("video").isJsonNull()) throw new Fail(400, "El comentario está vacío");
		arr(e, "comments").add(c);
		lastRead.put(id(u) + "|" + thread, now());
		return data(obj("comment", comment(e, c, true)));
	}

	// exhibitors

	private JsonObject exhibitorOut(Req r, JsonObject e, JsonObject x) {
		JsonObject o = out(x).getAsJsonObject();
		JsonArray maps = refs(e, "maps", x.get("map_document"), "name", "description"), atts = new JsonArray();
		o.add("map_document", maps.size() == 0 ? null : maps.get(0));
		o.add("videos", list(refs(e, "videos", x.get("videos"), "title=name", "iframe=url"), v -> obj("id", v.get("id"), "order", v.get("order"), "title", v.get("title"),
				"iframe", "<iframe src=\"" + str(v, "iframe").replace("watch?v=", "embed/") + "\"></iframe>")));
		o.add("documents", refs(e, "documents", x.get("documents"), "title=name", "description", "url"));
		for (JsonElement id : arr(x, "attendees")) {
			JsonObject u = user(r.tok.app, id.getAsString());
			if (u != null) atts.add(obj("id", id(x) + "-" + id.getAsString(), "order", atts.size() + 1, "attendee", lite(u)));
		}
		o.add("attendees", atts);
		o.addProperty("admin_url", r.tok.user != null && has(arr(r.tok.user, "exhibitor_admin"), id(x)) ? url + "/web/exhibitor-admin/" + id(x) : null);
		return o;
	}

	// meetings (the app's intervals and meetings)

	private JsonObject interval(JsonObject i) {
		return obj("id", i.get("id"), "start_time", iso(time(i, "start")), "end_time", iso(time(i, "end")), "allowed_channels", i.get("channels"));
	}

	private JsonArray future(JsonObject app, boolean shown) {
		return list(arr(app, "meeting_intervals"), i -> time(i, "start") > now() ? shown ? interval(i) : i : null);
	}

	private void seen(Req r) {
		r.user().add("seen_intervals", list(arr(r.tok.app, "meeting_intervals"), i -> i.get("id")));
	}

	private JsonObject meetingOut(JsonObject app, JsonObject m) {
		JsonObject i = find(arr(app, "meeting_intervals"), str(m, "interval"), null);
		String channel = i.getAsJsonArray("channels").get(0).getAsString();
		return obj("id", m.get("id"), "start_date", iso(time(i, "start")), "end_date", iso(time(i, "end")), "status", m.get("status"), "organizer", lite(user(app, str(m, "organizer"))),
				"guest", lite(user(app, str(m, "guest"))), "joinable", "confirmed".equals(str(m, "status")) && !"in-person".equals(channel) && now() >= time(i, "start") - 600 && now() <= time(i, "end"),
				"channels", channel, "place", m.get("place"));
	}

	private JsonArray myMeetings(Req r) {
		String me = id(r.user());
		return list(arr(r.tok.app, "meetings"), m -> me.equals(str(m, "organizer")) || me.equals(str(m, "guest")) ? m : null);
	}

	private JsonObject myMeeting(Req r, String id) { return find(myMeetings(r), id, "La reunión no existe"); }

	private Object meetings(Req r) {
		JsonObject u = r.user();
		JsonArray future = future(r.tok.app, true), notes = new JsonArray();
		map(u, "notes").entrySet().forEach(n -> notes.add(obj("meeting_id", n.getKey(), "text", n.getValue())));
		String state = arr(r.tok.app, "meeting_intervals").size() == 0 ? "no_intervals" : future.size() == 0 ? "no_future_intervals"
				: arr(u, "availability").size() == 0 ? "attendee_needs_to_select_availability" : "ok";
		return obj("state", state, "all_future_intervals", future, "attendee_notes", notes, "meetings", list(myMeetings(r), m -> meetingOut(r.tok.app, m)));
	}

	private Object saveAvailability(Req r) {
		JsonObject u = r.user();
		String mode = String.valueOf(r.p("interval_processing"));
		if (!mode.matches("replacement|addition")) throw new Fail(400, "interval_processing no válido");
		JsonArray ids = mode.equals("addition") ? arr(u, "availability").deepCopy() : new JsonArray();
		for (String id : r.all("interval_ids")) {
			if (find(arr(r.tok.app, "meeting_intervals"), id, null) == null) throw new Fail(400, "El intervalo " + id + " no existe");
			if (!has(ids, id)) ids.add(id);
		}
		u.add("availability", ids);
		seen(r);
		return obj("selected_intervals_ids", ids);
	}

	private JsonArray freeSlots(JsonObject app, JsonObject u) {
		JsonArray busy = list(arr(app, "meetings"), m -> "confirmed".equals(str(m, "status")) && (id(u).equals(str(m, "organizer")) || id(u).equals(str(m, "guest"))) ? m.get("interval") : null);
		return list(future(app, false), i -> has(arr(u, "availability"), id(i)) && !has(busy, id(i)) ? i : null);
	}

	private JsonObject foreplay(Req r, String receiverId) {
		JsonObject me = r.user(), other = user(r.tok.app, String.valueOf(receiverId));
		if (other == null || other == me) throw new Fail(404, "El asistente no existe");
		JsonArray mine = freeSlots(r.tok.app, me), theirs = freeSlots(r.tok.app, other), slots = list(mine, i -> theirs.contains(i) ? interval(i) : null);
		String error = arr(me, "availability").size() == 0 ? "requester_has_not_selected_availability"
				: arr(other, "availability").size() == 0 || !bool(other, "can_receive_meetings") ? "receiver_has_not_selected_availability"
				: mine.size() == 0 ? "requester_without_available_slots" : theirs.size() == 0 ? "receiver_without_available_slots" : slots.size() == 0 ? "no_usable_slots" : null;
		return obj("is_meeting_possible", error == null, "error_code", error, "available_slots", slots);
	}

	private Object requestMeeting(Req r) {
		for (JsonElement s : foreplay(r, r.p("receiver_id")).getAsJsonArray("available_slots")) if (String.valueOf(r.p("start_time")).equals(str(s.getAsJsonObject(), "start_time"))) {
			JsonObject i = find(arr(r.tok.app, "meeting_intervals"), id(s.getAsJsonObject()), null), m = obj("id", next("m"), "organizer", r.user().get("id"), "guest", r.p("receiver_id"),
					"interval", i.get("id"), "status", "confirmed", "place", "in-person".equals(i.getAsJsonArray("channels").get(0).getAsString()) ? "Zona de reuniones" : null);
			arr(r.tok.app, "meetings").add(m);
			return meetingOut(r.tok.app, m);
		}
		throw new Fail(409, "Ese horario ya no está disponible");
	}

	// files, images, pages

	private static Res file(String name) {
		return new Res(200, name.endsWith(".pdf") ? "application/pdf" : "text/plain", ("%PDF-1.1\n% Documento " + name + "\n%%EOF\n").getBytes(StandardCharsets.UTF_8));
	}

	private static Res image(String name) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, (x / 16 + y / 16) % 2 == 0 ? name.hashCode() & 0xFFFFFF : 0xFFFFFF);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bytes);
		return new Res(200, "image/png", bytes.toByteArray());
	}

	static Res html(String title, String body) {
		String page = "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + body + "</p></body></html>";
		return new Res(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}
}
