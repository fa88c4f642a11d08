/*
 * StubServer: a TEST STAND-IN for the SDK's remote servers, for tests on machines that cannot reach
 * them: the SDK's API (www.api-host.example) and the third-party hosts it calls (api.giphy.com,
 * media.giphy.com, maps.googleapis.com, files.example). It is NOT those services. Answers are
 * computed from the files in stubs/server/data and from what earlier requests stored (users,
 * accounts, favourites, ghost texts, uploads; memory only), in the shapes the SDK's callers read
 * (business/Apis, JsonParser, ApiType, BaseRequest, UserHelper, ui/component/priceline).
 *
 * JDK 17 only. HTTPS with the key pair in stub.p12 (with-server.sh makes it):
 *   bash stubs/server/with-server.sh CMD...     serve on 127.0.0.1:443 while CMD runs
 *   java stubs/server/StubServer.java [--host 127.0.0.1] [--port 443]
 *       [--keystore stubs/server/stub.p12] [--password changeit] [--data stubs/server/data]
 *       [--parent PID: exit when that process ends]
 * API answers: {"retCode":0,"message":"ok","data":...}, or HTTP 200 {"retCode":n,"error":e,
 * "message":e} (ApiType reads "error", UserHelper and the priceline fragments "message") with
 * n = 1 bad or missing field, 2 nothing found, 3 not signed in or wrong password, 4 name taken.
 * HTTP 403 when a call lacks the key1, key2 or appId the SDK sends.
 */
import com.sun.net.httpserver.*;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.file.*;
import java.security.KeyStore;
import java.time.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.*;
import javax.imageio.*;
import javax.imageio.metadata.*;
import javax.net.ssl.*;
import static java.nio.charset.StandardCharsets.*;

public class StubServer {
  static final String API = "www.api-host.example", BASE = "https://" + API;
  static final int BAD = 1, NONE = 2, AUTH = 3, TAKEN = 4;
  /** An item's forward message (see MCHelper): its search text, '#', its 1-based index. */
  static final Pattern FORWARD = Pattern.compile("^(.+)#(\\d{1,6})$");
  /** Ghost text and upload links: /g/{type letter}/{uuid}; MessageView.getType reads the letter. */
  static final Pattern GHOST = Pattern.compile("^(?:https://www\\.api-host\\.example)?/g/([a-z])/([^/\\s]+)$");
  /** Giphy renditions: name, file, size in pixels. */
  static final String[][] GIFS = {{"original", "giphy.gif", "96"}, {"preview_gif", "giphy-preview.gif", "48"},
      {"downsized", "giphy-downsized.gif", "96"}, {"downsized_medium", "giphy-downsized-medium.gif", "96"},
      {"fixed_width_downsampled", "200w_d.gif", "48"}, {"fixed_height_downsampled", "200_d.gif", "48"}};

  static Map<String, Object> items, travel;
  static final Map<String, Map<String, Object>> cities = new LinkedHashMap<>(), airports = new LinkedHashMap<>();
  static final Map<String, byte[]> gifFiles = new HashMap<>();
  static byte[] pricelineDb;
  static final AtomicInteger lastUser = new AtomicInteger();
  static final Map<String, User> usersByDevice = new ConcurrentHashMap<>(), users = new ConcurrentHashMap<>();
  static final Map<String, Account> accounts = new ConcurrentHashMap<>(), tokens = new ConcurrentHashMap<>();
  static final Map<String, Ghost> ghosts = new ConcurrentHashMap<>();
  static final Map<String, String> pages = new ConcurrentHashMap<>();   // item id -> its web page

  static final class User { final String id; int score; User(String id) { this.id = id; } }
  /** favorites: lower-cased text -> text. */
  record Account(String passwd, Map<String, String> favorites) {}
  /** A ghost text (letter 't') or an upload; file: uploaded with type=1, so kept once seen. */
  record Ghost(String uuid, char letter, String type, String name, byte[] bytes, boolean file) {}
  /** All result items, display text (null: the text as sent), keyword, first page size, canonical text. */
  record Found(List<Map<String, Object>> items, String display, String keyword, int page, String body) {}
  record Reply(int status, String type, byte[] body) {}
  record Part(String name, String file, String type, byte[] data) {}
  static final class Fail extends Exception {
    final int code;
    Fail(int code, String message) { super(message, null, false, false); this.code = code; }
  }

  public static void main(String[] args) throws Exception {
    System.setProperty("java.awt.headless", "true");
    Map<String, String> opt = new HashMap<>(Map.of("--host", "127.0.0.1", "--port", "443",
        "--keystore", "stubs/server/stub.p12", "--password", "changeit", "--data", "stubs/server/data", "--parent", ""));
    for (int i = 0; i < args.length; i += 2) {
      if (!opt.containsKey(args[i]) || i + 1 == args.length) {
        System.err.println("usage: java StubServer.java [--host H] [--port P] [--keystore F] [--password W] [--data DIR] [--parent PID]");
        System.exit(2);
      }
      opt.put(args[i], args[i + 1]);
    }
    Path data = Path.of(opt.get("--data"));
    items = obj(parseJson(Files.readString(data.resolve("items.json"))));
    travel = obj(parseJson(Files.readString(data.resolve("travel.json"))));
    for (Object c : list(travel.get("cities"))) cities.put(str(obj(c), "id"), obj(c));
    for (Object o : list(travel.get("airports"))) {   // an airport takes its city's names and codes
      Map<String, Object> a = obj(o), c = cities.get(str(a, "city_id"));
      a.put("city", c.get("city"));
      a.putIfAbsent("state_code", c.get("state_code"));
      a.put("country_code", c.get("country_code"));
      airports.put(str(a, "iata"), a);
    }
    for (Object o : list(items.get("gifs"))) {
      byte[] small = gif(48, list(obj(o).get("colors"))), large = gif(96, list(obj(o).get("colors")));
      for (String[] v : GIFS) gifFiles.put("/media/" + obj(o).get("id") + "/" + v[1], v[2].equals("48") ? small : large);
    }
    pricelineDb = sqliteDb();
    char[] password = opt.get("--password").toCharArray();
    KeyStore keys = KeyStore.getInstance("PKCS12");
    try (InputStream in = Files.newInputStream(Path.of(opt.get("--keystore")))) { keys.load(in, password); }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(keys, password);
    SSLContext tls = SSLContext.getInstance("TLS");
    tls.init(kmf.getKeyManagers(), null, null);
    HttpsServer server = HttpsServer.create(new InetSocketAddress(opt.get("--host"), Integer.parseInt(opt.get("--port"))), 64);
    server.setHttpsConfigurator(new HttpsConfigurator(tls));
    server.createContext("/", StubServer::handle);
    server.setExecutor(Executors.newCachedThreadPool());
    server.start();
    System.out.println("StubServer listening on https://" + opt.get("--host") + ":" + opt.get("--port"));
    if (!opt.get("--parent").isEmpty()) {   // with-server.sh: stop when it is gone, even if it was killed
      ProcessHandle.of(Long.parseLong(opt.get("--parent"))).ifPresentOrElse(p -> p.onExit().thenRun(() -> System.exit(0)), () -> System.exit(0));
    }
  }

  // ------------------------------------------------------------------ requests and routing

  static final class Req {
    final String host, path;
    final Headers headers;
    final byte[] body;
    final Map<String, String> p = new LinkedHashMap<>();   // query and form fields

    Req(HttpExchange ex) throws IOException {
      headers = ex.getRequestHeaders();
      host = String.valueOf(headers.getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
      path = ex.getRequestURI().getPath();
      body = ex.getRequestBody().readAllBytes();
      parseForm(ex.getRequestURI().getRawQuery(), p);
      String type = headers.getFirst("Content-Type");
      if (type == null || type.startsWith("application/x-www-form-urlencoded")) parseForm(new String(body, UTF_8), p);
    }

    /** The field as sent, or null when absent or blank. */
    String get(String name) { return blank(p.get(name)); }

    String need(String name) throws Fail { return StubServer.need(p, name); }
  }

  static void handle(HttpExchange ex) throws IOException {
    Reply reply;
    String host = "?";
    try {
      Req r = new Req(ex);
      host = r.host;
      reply = route(r);
    } catch (Fail | IllegalArgumentException e) {
      // A Fail that escapes a handler other than api(), such as giphy's limit outside 1 to 50,
      // becomes this plain-text 400, where Giphy answers its errors in JSON.
      reply = text(400, e.getMessage());
    } catch (Exception e) {
      e.printStackTrace();
      reply = text(500, "stub server error: " + e);
    }
    ex.getResponseHeaders().set("Content-Type", reply.type());
    ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
    try (OutputStream out = ex.getResponseBody()) { out.write(reply.body()); }
    System.out.println(ex.getRequestMethod() + " https://" + host + ex.getRequestURI() + " -> " + reply.status());
  }

  static Reply route(Req r) throws Exception {
    return switch (r.host) {
      case API, "localhost", "127.0.0.1" -> api(r);
      case "api.giphy.com" -> giphy(r);
      // Every rendition of a GIF is one of two generated files, 48 or 96 pixels square; on Giphy
      // the fixed_width and fixed_height renditions are 200 pixels on their fixed side.
      case "media.giphy.com" -> gifFiles.containsKey(r.path) ? new Reply(200, "image/gif", gifFiles.get(r.path)) : text(404, "no such gif");
      case "maps.googleapis.com" -> geocode(r);
      case "files.example" -> r.path.equals("/resources/priceline.db")
          ? new Reply(200, "application/octet-stream", pricelineDb) : text(404, "no such file");
      default -> text(404, "unknown host " + r.host);
    };
  }

  static Reply api(Req r) throws Exception {
    if (r.path.startsWith("/img/") && r.path.endsWith(".png")) return new Reply(200, "image/png", png(r.path));
    if (r.path.startsWith("/g/")) return ghostFile(r.path);
    String page = r.path.startsWith("/item/") ? pages.get(r.path.substring(6)) : null;
    if (page != null) return new Reply(200, "text/html; charset=utf-8", page.getBytes(UTF_8));
    if (!r.path.startsWith("/api/v2/")) return text(404, "not found: " + r.path);
    String call = r.path.substring(8);
    boolean inForm = call.startsWith("parser/");   // Apis.parserByUuid sends the keys as form fields
    for (String key : new String[]{"key1", "key2", "appId"}) {
      if (blank(inForm ? r.p.get(key) : r.headers.getFirst(key)) == null) {
        return json(403, mapOf("retCode", 403, "error", "missing " + key, "message", "missing " + key));
      }
    }
    try {
      return switch (call) {
        case "active" -> active(r);
        case "track" -> track(r);
        case "register", "login" -> account(r, call.equals("register"));
        case "favorite/add", "favorite/remove", "favorite/check", "favorite/query" -> favorite(r, call.substring(9));
        case "menu/list" -> menu();
        case "message/search", "message/parser", "message/loadmore" -> search(r, call.substring(8));
        case "g/text" -> ok(ghostData(store(new Ghost(uuid(), 't', "text/plain", null, r.need("msg").getBytes(UTF_8), false))));
        case "upload" -> upload(r);
        case "flights" -> found(flights(r.p), "flights");
        case "hotels" -> found(hotels(r.p, "hotels"), "hotels");
        default -> inForm ? ok(ghostData(ghost(call.substring(7)))) : text(404, "no such call: " + call);
      };
    } catch (Fail f) {
      return err(f.code, f.getMessage());
    }
  }

  // ------------------------------------------------------------------ users, accounts, menu

  /** BackgroundService.active(): one user per deviceId. */
  static Reply active(Req r) throws Fail {
    User user = usersByDevice.computeIfAbsent(r.need("deviceId"), device -> {
      User made = new User("u" + lastUser.incrementAndGet());
      users.put(made.id, made);
      return made;
    });
    synchronized (user) { return ok(mapOf("userId", user.id, "score", user.score)); }
  }

  /** BackgroundService.track(): adds the type's points (items.json trackPoints); data = the new score. */
  static Reply track(Req r) throws Fail {
    User user = users.get(r.need("userId"));
    if (user == null) throw new Fail(AUTH, "unknown userId, call active first");
    String type = r.need("type").trim();
    r.need("time");
    if (!type.matches("-?\\d{1,9}")) throw new Fail(BAD, "type must be a number");
    Map<String, Object> points = obj(items.get("trackPoints"));
    int add = (int) dbl(points.getOrDefault(type, points.get("default")));
    synchronized (user) { return ok(user.score += add); }
  }

  /** UserHelper.signOrRegister(): passwd is the md5 hex of the password; data = a new token. */
  static Reply account(Req r, boolean register) throws Fail {
    String name = r.need("name").trim().toLowerCase(Locale.ROOT), passwd = r.need("passwd").trim().toLowerCase(Locale.ROOT);
    if (!passwd.matches("[0-9a-f]{1,32}")) throw new Fail(BAD, "passwd must be the md5 hex of the password");
    Account account = register ? new Account(passwd, new LinkedHashMap<>()) : accounts.get(name);
    if (register && accounts.putIfAbsent(name, account) != null) throw new Fail(TAKEN, "the name " + name + " is taken");
    if (account == null || !account.passwd().equals(passwd)) throw new Fail(AUTH, "wrong name or password");
    String token = uuid();
    tokens.put(token, account);
    return ok(token);
  }

  /** UserHelper.handleFavorite() reads a boolean data: is msg a favourite now. query: a page of 20 texts. */
  static Reply favorite(Req r, String op) throws Fail {
    Account account = tokens.get(r.need("userToken"));
    if (account == null) throw new Fail(AUTH, "unknown userToken, sign in first");
    Map<String, String> favorites = account.favorites();
    synchronized (favorites) {
      if (op.equals("query")) {
        List<String> all = new ArrayList<>(favorites.values());
        int from = Math.min(intOf(r.p, "offset", 0, 0, Integer.MAX_VALUE), all.size());
        return ok(all.subList(from, Math.min(from + 20, all.size())));
      }
      String msg = r.need("msg").trim(), key = msg.toLowerCase(Locale.ROOT);
      if (op.equals("add")) favorites.put(key, msg);
      if (op.equals("remove")) favorites.remove(key);
      return ok(favorites.containsKey(key));
    }
  }

  /** JsonParser.parserSearchMenu(). */
  static Reply menu() {
    List<Object> menus = new ArrayList<>();
    for (Object o : list(items.get("menu"))) {
      String key = str(obj(o), "searchKey");
      menus.add(mapOf("searchKey", key, "title", obj(o).get("title"), "iconUrl", BASE + "/img/menu-" + key + ".png"));
    }
    return ok(menus);
  }

  // ------------------------------------------------------------------ search, parser, loadmore

  /**
   * msg is "key: words" or "key:words". search and parser answer the first page of the key's items
   * holding every word; a forward message ("text#3") answers that one item. No result is a retCode
   * error, which MessageView shows as "no result". loadmore pages by offset and size (default 10)
   * and drops a "#n": the hotel and flight lists page with their last item's forward message.
   */
  static Reply search(Req r, String mode) throws Fail {
    String msg = r.need("msg"), text = msg;
    Matcher link = GHOST.matcher(msg.trim()), forward = FORWARD.matcher(msg.trim());
    if (mode.equals("parser") && link.matches()) return ok(ghostData(ghost(link.group(2))));
    boolean forwarded = forward.matches(), more = mode.equals("loadmore");
    int only = forwarded && !more ? Integer.parseInt(forward.group(2)) : 0;
    if (forwarded) text = forward.group(1).trim();
    int colon = text.indexOf(':');
    if (colon < 1) throw new Fail(NONE, "not a search: expected \"key: words\"");
    String key = text.substring(0, colon).trim().toLowerCase(Locale.ROOT), words = text.substring(colon + 1).trim();
    Map<String, Object> extra = jsonObject(r.get("extra"));
    Found found = find(key, words, extra);
    int count = found.items().size();
    if (only > count) throw new Fail(NONE, "no item #" + only + " for " + text);
    if (count == 0 && !more) throw new Fail(NONE, "no search result for " + text);
    int offset = only > 0 ? only - 1 : more ? intOf(r.p, "offset", 0, 0, Integer.MAX_VALUE) : 0;
    int size = only > 0 ? 1 : more ? intOf(r.p, "size", 10, 1, 1000) : found.page();
    // textBody is the text as sent: the SDK's cache and database, keyed by it, find it again.
    return ok(message(forwarded ? text : msg, key, found, offset, size, extra));
  }

  static Found find(String key, String words, Map<String, Object> extra) throws Fail {
    if (key.matches("hotels?|flights") && !words.contains("=")) throw new Fail(BAD, key + ": expected field=value&... as the app sends");
    if (key.matches("hotels?")) return hotels(formOf(words), key);
    if (key.equals("flights")) return flights(formOf(words));
    String dataKey = (String) obj(items.get("aliases")).getOrDefault(key, key);
    List<Object> rows = list(obj(items.get("search")).get(dataKey));
    if (rows == null) throw new Fail(NONE, "unknown search key " + key);
    List<Map<String, Object>> hits = new ArrayList<>();
    for (Object o : rows) {
      if (matches(words, obj(o).get("name"), obj(o).get("snippet"), obj(o).get("content"))) hits.add(obj(o));
    }
    double[] here = latlng(str(extra, "latlng"));
    if (here != null) {   // nearest first (yelp and event items have a position)
      hits.sort(Comparator.comparingDouble(row -> {
        Map<String, Object> o = obj(row.get("optional"));
        return o == null ? Double.NaN : km(here[0], here[1], dbl(o.get("latitude")), dbl(o.get("longitude")));
      }));
    }
    String source = (String) obj(items.get("sources")).getOrDefault(dataKey, dataKey);
    boolean image = !list(items.get("noImage")).contains(dataKey);
    List<Map<String, Object>> found = new ArrayList<>();
    for (Map<String, Object> row : hits) {
      String id = dataKey + "-" + row.get("id");
      Map<String, Object> item = item(source, key, id, str(row, "name"), str(row, "snippet"),
          str(row.getOrDefault("content", row.get("snippet"))), image ? BASE + "/img/" + id + ".png" : null);
      if (row.get("optional") != null) item.put("optional", optional(obj(row.get("optional"))));
      found.add(item);
    }
    return new Found(found, null, words, 10, null);
  }

  /** The message JsonParser.parserMessage() reads, with one page of the numbered items. */
  static Map<String, Object> message(String body, String type, Found found, int offset, int size, Map<String, Object> extra) {
    List<Map<String, Object>> all = found.items();
    for (int i = 0; i < all.size(); i++) {
      all.get(i).put("index", i + 1);
      all.get(i).put("forwardMessage", body + "#" + (i + 1));   // unique: the item's identity
    }
    int from = Math.min(offset, all.size()), to = (int) Math.min((long) offset + size, all.size());
    return mapOf("count", all.size(), "textBody", body, "displayKeywordValue", found.display() == null ? body : found.display(),
        "keywordValue", found.keyword(), "searchType", type, "location", extra.get("latlng"), "postalCode", extra.get("zipcode"),
        "items", new ArrayList<>(all.subList(from, Math.max(from, to))));
  }

  /** The flights and hotels calls answer the first 20 (FlightsFragment, PriceLineHelper). */
  static Reply found(Found found, String type) {
    return ok(message(found.body(), type, found, 0, found.page(), Map.of()));
  }

  static Map<String, Object> item(String source, String type, String id, String name, String snippet, String content, String image) {
    pages.put(id, "<!doctype html><meta charset=utf-8><title>" + name.replace("<", "&lt;") + "</title><h1>"
        + name.replace("<", "&lt;") + "</h1><p>" + content.replace("<", "&lt;") + "<p><small>A page of the test stub server.</small>");
    return mapOf("apiSource", source, "searchType", type, "msgId", id, "name", name, "snippet", snippet, "content", content,
        "url", BASE + "/item/" + id, "displayUrl", API + "/item/" + id, "imageUrl", image);
  }

  /** MsgItem's optional travels as a JSON string of string pairs; lists and maps as JSON text. */
  static String optional(Map<String, Object> pairs) {
    Map<String, Object> out = new LinkedHashMap<>();
    pairs.forEach((k, v) -> out.put(k, v instanceof Map || v instanceof Collection ? toJson(v) : String.valueOf(v)));
    return toJson(out);
  }

  static boolean matches(String words, Object... fields) {
    String text = Arrays.toString(fields).toLowerCase(Locale.ROOT);
    for (String word : words.toLowerCase(Locale.ROOT).split("\\s+")) if (!text.contains(word)) return false;
    return true;
  }

  // ------------------------------------------------------------------ ghost texts and uploads

  static Ghost store(Ghost g) {
    ghosts.put(g.uuid(), g);
    return g;
  }

  static Ghost ghost(String uuid) throws Fail {
    if (!ghosts.containsKey(uuid)) throw new Fail(NONE, "unknown or expired ghost message " + uuid);
    return ghosts.get(uuid);
  }

  /**
   * What JsonParser.parserGhostJson() reads (content, contentType, url, uuid), plus message fields
   * (textBody = the link, items). content is a ghost text's text, or the link of a file, which the
   * ghost image views load.
   */
  static Map<String, Object> ghostData(Ghost g) {
    String link = BASE + "/g/" + g.letter() + "/" + g.uuid(), type = g.file() ? "file" : "ghost";
    String content = g.letter() == 't' ? new String(g.bytes(), UTF_8) : link;
    Map<String, Object> item = mapOf("apiSource", type, "searchType", type, "msgId", g.uuid(), "index", 1,
        "name", g.name() == null ? "Ghost text" : g.name(), "snippet", content, "content", content, "url", link,
        "displayUrl", link.substring(8), "imageUrl", "pg".indexOf(g.letter()) >= 0 ? link : null, "forwardMessage", link);
    return mapOf("content", content, "contentType", g.type(), "url", link, "uuid", g.uuid(), "textBody", link,
        "searchType", type, "displayKeywordValue", content, "keywordValue", g.uuid(), "count", 1, "items", List.of(item));
  }

  /** GET of a ghost or upload link. A ghost upload (sent without type=1) is served once, then gone. */
  static Reply ghostFile(String path) {
    Matcher m = GHOST.matcher(path);
    Ghost g = m.matches() ? ghosts.get(m.group(2)) : null;
    if (g == null || g.letter() != m.group(1).charAt(0)) return text(404, "unknown or expired link");
    if (g.letter() != 't' && !g.file()) ghosts.remove(g.uuid());
    return new Reply(200, g.letter() == 't' ? "text/plain; charset=utf-8" : g.type(), g.bytes());
  }

  /** Apis.upload(): multipart/form-data, a part "file" with a filename, and type=1 to keep it. */
  static Reply upload(Req r) throws Fail {
    Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(r.headers.getFirst("Content-Type")));
    if (!b.find()) throw new Fail(BAD, "expected multipart/form-data with a boundary");
    Map<String, Part> parts = new HashMap<>();
    byte[] body = r.body, first = ("--" + b.group(1)).getBytes(ISO_8859_1), next = ("\r\n--" + b.group(1)).getBytes(ISO_8859_1);
    for (int at = indexOf(body, first, 0), start; at >= 0 && (start = at + first.length + 2) <= body.length && body[start - 2] != '-'; ) {
      int end = indexOf(body, next, start), head = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), start);
      if (end < 0 || head < 0 || head > end) break;
      String h = new String(body, start, head - start, UTF_8);   // the part's headers, then its data
      Part part = new Part(group(h, "(?<![a-z])name=\"([^\"]*)\""), group(h, "filename=\"([^\"]*)\""),
          group(h, "(?im)^Content-Type:\\s*(.+)$"), Arrays.copyOfRange(body, Math.min(head + 4, end), end));
      parts.put(part.name(), part);
      at = end + 2;
    }
    Part file = parts.get("file"), type = parts.get("type");
    if (file == null || file.file() == null) throw new Fail(BAD, "missing the part \"file\" with a filename");
    String mime = file.type() == null ? "application/octet-stream" : file.type().split(";")[0].trim().toLowerCase(Locale.ROOT);
    char letter = mime.equals("image/gif") ? 'g' : mime.startsWith("image/") ? 'p' : mime.startsWith("video/") ? 'v'
        : mime.startsWith("audio/") ? 'a' : 'f';
    boolean keep = type != null && new String(type.data(), UTF_8).trim().equals("1");
    return ok(ghostData(store(new Ghost(uuid(), letter, mime, file.file(), file.data(), keep))));
  }

  // ------------------------------------------------------------------ flights and hotels

  /**
   * FlightsFragment: from, to (IATA), date (yyyy-MM-dd or departure_return), cabin, adults,
   * children. An airline flies nonstop when either end is one of its hubs, and with one stop
   * through a hub when that is at most 1.6 times the direct distance. Times are local to the
   * departure and fares are made up from the distance. Cheapest first.
   */
  static Found flights(Map<String, String> q) throws Fail {
    Map<String, Object> from = airport(need(q, "from")), to = airport(need(q, "to")), cabins = obj(travel.get("cabins"));
    if (from == to) throw new Fail(BAD, "from and to are the same airport");
    String date = need(q, "date").trim(), cabin = q.get("cabin") == null ? "Economy" : q.get("cabin").trim();
    String[] dates = date.split("_");
    LocalDate out = date(dates[0], "date"), back = dates.length == 2 ? date(dates[1], "return date") : null;
    if (dates.length > 2 || back != null && back.isBefore(out)) throw new Fail(BAD, "date must be yyyy-MM-dd or departure_return");
    int adults = intOf(q, "adults", 1, 1, 9), children = intOf(q, "children", 0, 0, 9);
    if (!cabins.containsKey(cabin)) throw new Fail(BAD, "unknown cabin " + cabin + ", expected one of " + cabins.keySet());
    double factor = dbl(cabins.get(cabin)) * (adults + 0.75 * children), direct = km(from, to);
    List<Object[]> offers = new ArrayList<>();   // fare, item
    List<Object> airlines = list(travel.get("airlines"));
    for (int n = 0; n < airlines.size() && direct >= 150; n++) {
      Map<String, Object> airline = obj(airlines.get(n));
      List<Object> hubs = list(airline.get("hubs"));
      List<List<Map<String, Object>>> routes = new ArrayList<>();
      if (hubs.contains(from.get("iata")) || hubs.contains(to.get("iata"))) routes.add(List.of(from, to));
      for (Object h : hubs) {
        Map<String, Object> hub = airports.get(h);
        double leg1 = km(from, hub), leg2 = km(hub, to);
        if (hub != from && hub != to && leg1 >= 150 && leg2 >= 150 && leg1 + leg2 <= 1.6 * direct) routes.add(List.of(from, hub, to));
      }
      for (List<Map<String, Object>> route : routes) {   // nonstops at 7:00, 12:30, 18:00, one-stops at 8:00, 15:00
        int[] times = route.size() == 2 ? new int[]{420, 750, 1080} : new int[]{480, 900};
        double[] price = {1, 1.12, 0.94};
        for (int t = 0; t < times.length; t++) offers.add(offer(airline, route, times[t] + 20 * n, price[t] * factor, out, back, cabin));
      }
    }
    offers.sort(Comparator.comparingDouble(o -> (Double) o[0]));
    List<Map<String, Object>> found = new ArrayList<>();
    offers.forEach(o -> found.add(obj(o[1])));
    String a = str(from, "iata"), b = str(to, "iata");
    String body = "flights:" + form(mapOf("from", a, "to", b, "date", date, "cabin", cabin, "adults", adults, "children", children));
    return new Found(found, "flights: " + a + "-" + b + " " + date, a + "-" + b, 20, body);
  }

  static Object[] offer(Map<String, Object> airline, List<Map<String, Object>> route, int minute, double factor,
                        LocalDate out, LocalDate back, String cabin) {
    String code = str(airline, "code"), logo = BASE + "/img/airline-" + code + ".png";
    List<Map<String, Object>> segments = new ArrayList<>();
    StringBuilder id = new StringBuilder("flight-" + code);
    double[] fare = {0};
    LocalDateTime[] trip = legs(segments, code, route, out.atStartOfDay().plusMinutes(minute), cabin, fare);
    if (back != null) {
      List<Map<String, Object>> home = new ArrayList<>(route);
      Collections.reverse(home);
      legs(segments, code, home, back.atStartOfDay().plusMinutes(minute), cabin, fare);
    }
    int stops = route.size() - 2, minutes = (int) Duration.between(trip[0], trip[1]).toMinutes();
    double price = Math.round(fare[0] * (stops > 0 ? 0.85 : 1) * factor * 100) / 100.0;
    // JsonParser.parserFlightItem() reads the segments from the last name to the first: so the last
    // segment is written first, and the legs come out in flying order.
    Map<String, Object> flights = new LinkedHashMap<>();
    for (int i = segments.size() - 1; i >= 0; i--) flights.put("segment_" + i, segments.get(i));
    route.forEach(ap -> id.append('-').append(ap.get("iata")));
    id.append('-').append(out).append('-').append(minute).append(back == null ? "" : "-" + back);
    String a = str(route.get(0), "iata"), b = str(route.get(route.size() - 1), "iata");
    String about = (stops == 0 ? "Nonstop" : "1 stop (" + route.get(1).get("iata") + ")") + ", " + minutes / 60 + "h "
        + minutes % 60 + "m" + (back == null ? "" : ", round trip");
    Map<String, Object> item = item("priceline-flights", "flights", id.toString(), airline.get("name") + " " + a + " - " + b,
        about, about + ", " + cabin + ", leaves " + out + " " + hm(trip[0]), logo);
    item.put("optional", optional(mapOf("startTime", hm(trip[0]), "startAirportCode", a, "stopTime", hm(trip[1]),
        "stopAirportCode", b, "startDate", out, "returnDate", back, "connection_count", stops, "price_symbol", "$",
        "totalPrice", String.format(Locale.ROOT, "%.2f", price), "duration", dhm(minutes), "airlineLogo", logo,
        "cabin", cabin, "flights", flights)));
    return new Object[]{price, item};
  }

  /** Adds the segments of one way of a trip; answers its departure and arrival. */
  static LocalDateTime[] legs(List<Map<String, Object>> segments, String code, List<Map<String, Object>> route,
                              LocalDateTime t, String cabin, double[] fare) {
    LocalDateTime first = t, arrival = t;
    for (int i = 0; i + 1 < route.size(); i++, t = arrival.plusMinutes(75)) {   // 75 minutes to connect
      Map<String, Object> a = route.get(i), b = route.get(i + 1);
      double distance = km(a, b);
      int minutes = (int) Math.round(distance / 13.5 + 35);   // about 810 km/h, plus taxiing
      arrival = t.plusMinutes(minutes);
      String number = String.valueOf(100 + Math.floorMod((code + a.get("iata") + b.get("iata") + t.toLocalTime()).hashCode(), 1900));
      segments.add(mapOf(
          "info", mapOf("cabin_class", cabin.substring(0, 1), "cabin_name", cabin, "marketing_airline_code", code,
              "flight_number", number, "aircraft", distance < 2000 ? "Airbus" : "Boeing",
              "aircraft_type", distance < 2000 ? "A320" : distance < 6000 ? "757-200" : "787-9", "duration", dhm(minutes)),
          "departure", mapOf("airport", airportJson(a), "datetime", mapOf("date", t.toLocalDate(), "time_24h", hm(t))),
          "arrival", mapOf("airport", airportJson(b), "datetime", mapOf("date", arrival.toLocalDate(), "time_24h", hm(arrival)))));
      fare[0] += 40 + 0.09 * distance;
    }
    return new LocalDateTime[]{first, arrival};
  }

  static Map<String, Object> airportJson(Map<String, Object> ap) {
    return mapOf("code", ap.get("iata"), "name", ap.get("airport"), "city", ap.get("city"),
        "state", ap.get("state_code"), "country", ap.get("country_code"));
  }

  static Map<String, Object> airport(String code) throws Fail {
    Map<String, Object> ap = airports.get(code.trim().toUpperCase(Locale.ROOT));
    if (ap == null) throw new Fail(NONE, "unknown airport " + code);
    return ap;
  }

  /**
   * PricelineFragment via PriceLineHelper: city_id, or lat and lng (the nearest city within 100 km,
   * nearest hotels first); check_in and check_out (yyyy-MM-dd, both or neither), hotel_name,
   * star_rating_low, rooms. price is the whole stay for all rooms.
   */
  static Found hotels(Map<String, String> q, String type) throws Fail {
    Map<String, Object> city;
    double[] here = null;
    if (blank(q.get("city_id")) != null) {
      city = cities.get(q.get("city_id").trim());
      if (city == null) throw new Fail(NONE, "unknown city_id " + q.get("city_id"));
    } else {
      here = blank(q.get("lat")) == null || blank(q.get("lng")) == null ? null : latlng(q.get("lat").trim() + "," + q.get("lng").trim());
      if (here == null) throw new Fail(BAD, "city_id, or lat and lng, required");
      city = nearestCity(here, 100);
      if (city == null) throw new Fail(NONE, "no hotels within 100 km of " + here[0] + "," + here[1]);
    }
    String in = blank(q.get("check_in")), out = blank(q.get("check_out")), name = blank(q.get("hotel_name"));
    long nights = in == null && out == null ? 1 : Duration.between(date(in, "check_in").atStartOfDay(), date(out, "check_out").atStartOfDay()).toDays();
    if (nights < 1) throw new Fail(BAD, "check_out must be after check_in");
    int rooms = intOf(q, "rooms", 1, 1, 9), low = intOf(q, "star_rating_low", 0, 0, 5);
    List<Object> rows = list(obj(travel.get("hotels")).getOrDefault(str(city, "id"), List.of()));
    List<Integer> hits = new ArrayList<>();
    for (int i = 0; i < rows.size(); i++) {
      List<Object> row = list(rows.get(i));
      if (dbl(row.get(1)) >= low && (name == null || matches(name, row.get(0)))) hits.add(i);
    }
    double[] at = here;
    if (at != null) hits.sort(Comparator.comparingDouble(i -> km(at[0], at[1], dbl(list(rows.get(i)).get(4)), dbl(list(rows.get(i)).get(5)))));
    List<Map<String, Object>> found = new ArrayList<>();
    for (int i : hits) {
      List<Object> row = list(rows.get(i));
      String id = "hotel-" + city.get("id") + "-" + i;
      long stars = (long) dbl(row.get(1)), price = (long) dbl(row.get(2));
      Map<String, Object> item = item("priceline-hotel", type, id, str(row.get(0)), stars + "-star hotel, " + nights + " night(s), "
          + rooms + " room(s)", row.get(3) + ", " + city.get("city") + ", " + city.get("country"), BASE + "/img/" + id + ".png");
      item.put("optional", optional(mapOf("price", "$" + price * nights * rooms, "nightlyPrice", "$" + price, "star_rating", stars,
          "latitude", row.get(4), "longitude", row.get(5), "check_in", in, "check_out", out, "nights", nights, "rooms", rooms,
          "city_id", city.get("id"))));
      found.add(item);
    }
    String body = "hotels:" + form(mapOf("city_id", city.get("id"), "check_in", in, "check_out", out, "hotel_name", name,
        "star_rating_low", low > 0 ? low : null, "rooms", rooms));
    return new Found(found, "hotels: " + city.get("city"), str(city, "city"), 20, body);
  }

  static Map<String, Object> nearestCity(double[] p, double withinKm) {
    Map<String, Object> best = null;
    for (Map<String, Object> city : cities.values()) {
      double d = km(p[0], p[1], dbl(city.get("lat")), dbl(city.get("lng")));
      if (d <= withinKm) {
        best = city;
        withinKm = d;
      }
    }
    return best;
  }

  // ------------------------------------------------------------------ giphy, geocoding, priceline.db

  /** JsonParser.parserGif(): data[] with id, type, title, rating and images.{5 renditions}.url. */
  static Reply giphy(Req r) throws Fail {
    // Any non-blank api_key is accepted; Giphy rejects keys it does not know.
    if (r.get("api_key") == null) return json(401, mapOf("message", "No API key found in request."));
    boolean trending = r.path.equals("/v1/gifs/trending");
    // Only search and trending exist here; Giphy's other gif endpoints, such as random, translate
    // and lookup by id, get this plain-text 404.
    if (!trending && !r.path.equals("/v1/gifs/search")) return text(404, "not found");
    List<Object> hits = new ArrayList<>(), data = new ArrayList<>();
    for (Object o : list(items.get("gifs"))) if (trending || r.get("q") != null && gifMatches(obj(o), r.get("q"))) hits.add(o);
    // offset is never read, so every page starts at the first hit and pagination.offset is always
    // 0, while Giphy skips offset results.
    for (Object o : hits.subList(0, Math.min(intOf(r.p, "limit", 25, 1, 50), hits.size()))) {
      String id = str(obj(o), "id"), dir = "https://media.giphy.com/media/" + id + "/";
      Map<String, Object> images = new LinkedHashMap<>();
      // width and height repeat the 48 or 96 from GIFS, not each rendition's own size as Giphy
      // reports it.
      for (String[] v : GIFS) images.put(v[0], mapOf("url", dir + v[1], "width", v[2], "height", v[2]));
      // rating is always g and the title gains " GIF"; Giphy gives each GIF its own rating, and
      // its objects also carry fields such as slug and embed_url that are not sent here.
      data.add(mapOf("type", "gif", "id", id, "url", dir + "giphy.gif", "title", obj(o).get("title") + " GIF", "rating", "g", "images", images));
    }
    // No meta object (status, msg, response_id) is sent beside data and pagination, as Giphy sends
    // it.
    return json(200, mapOf("data", data, "pagination", mapOf("total_count", hits.size(), "count", data.size(), "offset", 0)));
  }

  /** Every word is in the title, or is a tag, its plural, or the start of a tag ("cats", "kit"). */
  static boolean gifMatches(Map<String, Object> gif, String q) {
    for (String word : q.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
      boolean hit = str(gif, "title").toLowerCase(Locale.ROOT).contains(word);
      for (Object tag : list(gif.get("tags"))) hit |= word.equals(tag + "s") || word.length() >= 3 && tag.toString().startsWith(word) || word.equals(tag);
      if (!hit) return false;
    }
    return true;
  }

  /** JsonParser.parserPostalCode(): the travel.json city within 50 km, with its postal code. */
  static Reply geocode(Req r) {
    if (!r.path.equals("/maps/api/geocode/json")) return text(404, "not found");
    // Only reverse geocoding by latlng is served: an address-only request, which the Geocoding API
    // would geocode, ends in INVALID_REQUEST.
    double[] p = latlng(r.get("latlng"));
    Map<String, Object> c = p == null ? null : nearestCity(p, 50);
    // Any non-blank key passes, where the Geocoding API answers REQUEST_DENIED for keys it does
    // not accept; a missing key is reported before a bad latlng.
    String status = r.get("key") == null ? "REQUEST_DENIED" : p == null ? "INVALID_REQUEST" : c == null ? "ZERO_RESULTS" : "OK";
    // Failures carry no error_message, which the Geocoding API adds to its REQUEST_DENIED and
    // INVALID_REQUEST answers.
    if (!status.equals("OK")) return json(200, mapOf("results", List.of(), "status", status));
    List<Object> parts = List.of(
        mapOf("long_name", c.get("city"), "short_name", c.get("city"), "types", List.of("locality", "political")),
        mapOf("long_name", c.get("state"), "short_name", c.get("state_code"), "types", List.of("administrative_area_level_1", "political")),
        mapOf("long_name", c.get("country"), "short_name", c.get("country_code"), "types", List.of("country", "political")),
        mapOf("long_name", c.get("postal"), "short_name", c.get("postal"), "types", List.of("postal_code")));
    // At most one result is returned: the nearest travel.json city within 50 km, at postal-code
    // level, with no place_id and only a location in geometry. The Geocoding API returns several
    // results, from street address up to country, each with a place_id, and adds location_type and
    // viewport.
    return json(200, mapOf("results", List.of(mapOf("address_components", parts,
        "formatted_address", c.get("city") + ", " + c.get("state_code") + " " + c.get("postal") + ", " + c.get("country"),
        "geometry", mapOf("location", mapOf("lat", c.get("lat"), "lng", c.get("lng"))), "types", List.of("postal_code"))), "status", status));
  }

  /**
   * priceline.db for PriceLineHelper: tables city_hotel and airport with the columns it reads, from
   * travel.json, as a minimal SQLite 3 file (sqlite.org/fileformat.html): page 1 holds the schema,
   * each table one leaf page.
   */
  static byte[] sqliteDb() {
    String[][] tables = {   // table, the travel.json field of each column, the columns
        {"city_hotel", "id city state state_code country country_code lat lng",
            "cityid_ppn TEXT, city TEXT, state TEXT, state_code TEXT, country TEXT, country_code TEXT, latitude REAL, longitude REAL"},
        {"airport", "iata airport city_id city state_code country_code lat lng",
            "iata TEXT, airport TEXT, cityid_ppn TEXT, city TEXT, state_code TEXT, country_code TEXT, latitude REAL, longitude REAL"}};
    int size = 4096;
    ByteBuffer db = ByteBuffer.allocate(size * (1 + tables.length));
    List<Object[]> schema = new ArrayList<>();
    for (int t = 0; t < tables.length; t++) {
      List<Object[]> rows = new ArrayList<>();
      for (Map<String, Object> row : (t == 0 ? cities : airports).values()) {
        rows.add(Arrays.stream(tables[t][1].split(" ")).map(f -> f.matches("lat|lng") ? dbl(row.get(f)) : row.get(f)).toArray());
      }
      leafPage(db, (t + 1) * size, 0, size, rows);
      String sql = "CREATE TABLE " + tables[t][0] + " (" + tables[t][2] + ")";
      schema.add(new Object[]{"table", tables[t][0], tables[t][0], (long) t + 2, sql});   // type, name, table, root page, sql
    }
    leafPage(db, 0, 100, size, schema);
    db.put(0, "SQLite format 3\0".getBytes(ISO_8859_1)).putShort(16, (short) size);
    db.put(18, new byte[]{1, 1, 0, 64, 32, 32});     // file format versions, reserved bytes, payload fractions
    db.putInt(24, 1).putInt(28, 1 + tables.length);   // change counter, pages
    db.putInt(40, 1).putInt(44, 4).putInt(56, 1);     // schema cookie, schema format, UTF-8
    db.putInt(92, 1).putInt(96, 3045000);             // version-valid-for (the change counter), writer version
    return db.array();
  }

  /** A table b-tree leaf page: header, cell pointers, cells (size, rowid, record) from the page end up. */
  static void leafPage(ByteBuffer db, int page, int header, int size, List<Object[]> rows) {
    int end = page + size;
    for (int i = 0; i < rows.size(); i++) {
      ByteArrayOutputStream types = new ByteArrayOutputStream(), data = new ByteArrayOutputStream();
      for (Object v : rows.get(i)) {   // serial types: 0 NULL, 6 64-bit integer, 7 double, 2n+13 text of n bytes
        byte[] bytes = v instanceof Long l ? ByteBuffer.allocate(8).putLong(l).array() : v instanceof Double d
            ? ByteBuffer.allocate(8).putDouble(d).array() : v == null ? new byte[0] : v.toString().getBytes(UTF_8);
        types.writeBytes(varint(v instanceof Long ? 6 : v instanceof Double ? 7 : v == null ? 0 : 2L * bytes.length + 13));
        data.writeBytes(bytes);
      }
      byte[] record = concat(varint(types.size() + 1), types.toByteArray(), data.toByteArray());   // header size < 128
      byte[] cell = concat(varint(record.length), varint(i + 1), record);
      end -= cell.length;
      // Each table must fit one 4096-byte leaf page and each record must stay within size minus 35
      // bytes, or this throws; SQLite would instead split the table over interior and leaf pages
      // and spill long records to overflow pages.
      if (end < page + header + 8 + 2 * rows.size() || record.length > size - 35) throw new IllegalStateException("table too big");
      db.put(end, cell).putShort(page + header + 8 + 2 * i, (short) (end - page));
    }
    db.put(page + header, (byte) 13).putShort(page + header + 3, (short) rows.size()).putShort(page + header + 5, (short) (end - page));
  }

  static byte[] varint(long v) {   // big-endian 7-bit groups, the high bit set on all but the last
    // At most 8 bytes of 7 bits each, which covers values below 2^56; SQLite's varint takes a
    // ninth byte using all 8 bits for larger values.
    int n = 1;
    while (n < 8 && v >>> 7 * n != 0) n++;
    byte[] b = new byte[n];
    for (int i = n - 1; i >= 0; i--, v >>>= 7) b[i] = (byte) (v & 0x7f | (i == n - 1 ? 0 : 0x80));
    return b;
  }

  // ------------------------------------------------------------------ images

  /** A tiny two-frame animated GIF: a dot jumping on a background (colours from items.json). */
  static byte[] gif(int size, List<Object> colors) throws IOException {
    ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (var stream = ImageIO.createImageOutputStream(out)) {
      writer.setOutput(stream);
      writer.prepareWriteSequence(null);
      for (int frame = 0; frame < 2; frame++) {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.decode(colors.get(0).toString()));
        g.fillRect(0, 0, size, size);
        g.setColor(Color.decode(colors.get(1).toString()));
        g.fillOval(size / (frame == 0 ? 8 : 2), size / (frame == 0 ? 2 : 8), size * 3 / 8, size * 3 / 8);
        g.dispose();
        IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(img), null);
        String format = meta.getNativeMetadataFormatName();
        IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format), control = child(root, "GraphicControlExtension");
        control.setAttribute("disposalMethod", "none");
        control.setAttribute("delayTime", "40");   // 0.4 s
        if (frame == 0) {   // NETSCAPE2.0 block: loop forever
          IIOMetadataNode loop = new IIOMetadataNode("ApplicationExtension");
          loop.setAttribute("applicationID", "NETSCAPE");
          loop.setAttribute("authenticationCode", "2.0");
          loop.setUserObject(new byte[]{1, 0, 0});
          child(root, "ApplicationExtensions").appendChild(loop);
        }
        meta.setFromTree(format, root);
        writer.writeToSequence(new IIOImage(img, null, meta), null);
      }
      writer.endWriteSequence();
    }
    return out.toByteArray();
  }

  static IIOMetadataNode child(IIOMetadataNode parent, String name) {
    for (int i = 0; i < parent.getLength(); i++) if (parent.item(i).getNodeName().equals(name)) return (IIOMetadataNode) parent.item(i);
    IIOMetadataNode made = new IIOMetadataNode(name);
    parent.appendChild(made);
    return made;
  }

  /** A 64x64 placeholder PNG (menu icons, logos, photos) whose colour and shape follow its name. */
  static byte[] png(String name) throws IOException {
    int h = name.hashCode();
    BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = img.createGraphics();
    g.setColor(Color.getHSBColor((h & 0xff) / 255f, 0.55f, 0.85f));
    g.fillRect(0, 0, 64, 64);
    g.setColor(Color.WHITE);
    if ((h & 0x100) == 0) g.fillOval(16, 16, 32, 32); else g.fillRect(18, 18, 28, 28);
    g.dispose();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(img, "png", out);
    return out.toByteArray();
  }

  // ------------------------------------------------------------------ small helpers

  static Reply json(int status, Object o) { return new Reply(status, "application/json; charset=utf-8", toJson(o).getBytes(UTF_8)); }

  static Reply text(int status, String s) { return new Reply(status, "text/plain; charset=utf-8", String.valueOf(s).getBytes(UTF_8)); }

  static Reply ok(Object data) { return json(200, mapOf("retCode", 0, "message", "ok", "data", data)); }

  static Reply err(int code, String message) { return json(200, mapOf("retCode", code, "error", message, "message", message)); }

  /** An ordered map of name, value pairs, leaving out null values. */
  static Map<String, Object> mapOf(Object... kv) {
    Map<String, Object> m = new LinkedHashMap<>();
    for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put(kv[i].toString(), kv[i + 1]);
    return m;
  }

  @SuppressWarnings("unchecked") static Map<String, Object> obj(Object o) { return (Map<String, Object>) o; }

  @SuppressWarnings("unchecked") static List<Object> list(Object o) { return (List<Object>) o; }

  static String str(Object o) { return o == null ? null : o.toString(); }

  static String str(Map<String, Object> m, String key) { return m == null ? null : str(m.get(key)); }

  static double dbl(Object o) {
    try {
      return o instanceof Number n ? n.doubleValue() : Double.parseDouble(o.toString().trim());
    } catch (RuntimeException e) {
      return Double.NaN;
    }
  }

  static String blank(String s) { return s == null || s.isBlank() ? null : s; }

  static String need(Map<String, String> q, String name) throws Fail {
    if (blank(q.get(name)) == null) throw new Fail(BAD, "missing " + name);
    return q.get(name);
  }

  static int intOf(Map<String, String> q, String name, int absent, int min, int max) throws Fail {
    try {
      int n = blank(q.get(name)) == null ? absent : Integer.parseInt(q.get(name).trim());
      if (n >= min && n <= max) return n;
    } catch (NumberFormatException ignored) {
      // reported below
    }
    throw new Fail(BAD, name + " must be a whole number from " + min + " to " + max);
  }

  static LocalDate date(String s, String name) throws Fail {
    try {
      return LocalDate.parse(need(Collections.singletonMap(name, s), name).trim());
    } catch (DateTimeException e) {
      throw new Fail(BAD, name + " must be yyyy-MM-dd");
    }
  }

  /** "lat,lng" within range, else null. */
  static double[] latlng(String s) {
    String[] parts = s == null ? new String[0] : s.split(",");
    double lat = parts.length == 2 ? dbl(parts[0]) : Double.NaN, lng = parts.length == 2 ? dbl(parts[1]) : Double.NaN;
    return Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[]{lat, lng} : null;   // false for NaN
  }

  static double km(Map<String, Object> a, Map<String, Object> b) {
    return km(dbl(a.get("lat")), dbl(a.get("lng")), dbl(b.get("lat")), dbl(b.get("lng")));
  }

  /** Great-circle distance in km. */
  static double km(double lat1, double lng1, double lat2, double lng2) {
    double h = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
        + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
    return 2 * 6371 * Math.asin(Math.sqrt(h));
  }

  static String hm(LocalDateTime t) { return String.format(Locale.ROOT, "%02d:%02d", t.getHour(), t.getMinute()); }

  /** "days:hours:minutes", what PriceLineHelper.parserDuration() reads. */
  static String dhm(int m) { return String.format(Locale.ROOT, "%d:%02d:%02d", m / 1440, m % 1440 / 60, m % 60); }

  static String uuid() { return UUID.randomUUID().toString().replace("-", ""); }

  static String group(String s, String regex) {
    Matcher m = Pattern.compile(regex).matcher(s);
    return m.find() ? m.group(1).trim() : null;
  }

  static int indexOf(byte[] hay, byte[] needle, int from) {
    outer:
    for (int i = from; i <= hay.length - needle.length; i++) {
      for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
      return i;
    }
    return -1;
  }

  static byte[] concat(byte[]... arrays) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (byte[] a : arrays) out.writeBytes(a);
    return out.toByteArray();
  }

  static void parseForm(String s, Map<String, String> into) {
    for (String pair : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) into.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
    }
  }

  static Map<String, String> formOf(String s) {
    Map<String, String> m = new LinkedHashMap<>();
    parseForm(s, m);
    return m;
  }

  static String form(Map<String, Object> fields) {
    StringJoiner out = new StringJoiner("&");
    fields.forEach((k, v) -> out.add(URLEncoder.encode(k, UTF_8) + "=" + URLEncoder.encode(v.toString(), UTF_8)));
    return out.toString();
  }

  static Map<String, Object> jsonObject(String s) {
    try {
      return s != null && parseJson(s) instanceof Map<?, ?> m ? obj(m) : Map.of();
    } catch (RuntimeException e) {
      return Map.of();   // extra is free text to this server
    }
  }

  // ------------------------------------------------------------------ JSON

  static String toJson(Object o) {
    if (o instanceof Map<?, ?> m) {
      StringJoiner out = new StringJoiner(",", "{", "}");
      m.forEach((k, v) -> out.add(toJson(k.toString()) + ":" + toJson(v)));
      return out.toString();
    }
    if (o instanceof Collection<?> c) {
      StringJoiner out = new StringJoiner(",", "[", "]");
      c.forEach(v -> out.add(toJson(v)));
      return out.toString();
    }
    if (o == null || o instanceof Number || o instanceof Boolean) return String.valueOf(o);
    StringBuilder b = new StringBuilder("\"");
    for (char c : o.toString().toCharArray()) {
      b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
    }
    return b.append('"').toString();
  }

  /** Objects become LinkedHashMaps, arrays ArrayLists, numbers Long or Double. */
  static Object parseJson(String s) {
    int[] at = {0};
    Object value = jsonValue(s, at);
    if (skip(s, at) < s.length()) throw new IllegalArgumentException("JSON goes on after its value, at " + at[0]);
    return value;
  }

  static Object jsonValue(String s, int[] at) {
    int i = skip(s, at);
    if (i >= s.length()) throw new IllegalArgumentException("JSON ends too early");
    char c = s.charAt(i);
    if (c == '{' || c == '[') {
      at[0]++;
      Map<String, Object> m = new LinkedHashMap<>();
      List<Object> l = new ArrayList<>();
      char close = c == '{' ? '}' : ']';
      if (!take(s, at, close)) {
        do {
          Object v = jsonValue(s, at);
          if (c == '[') {
            l.add(v);
          } else if (v instanceof String key && take(s, at, ':')) {
            m.put(key, jsonValue(s, at));
          } else {
            throw new IllegalArgumentException("expected \"name\": in JSON at " + at[0]);
          }
        } while (take(s, at, ','));
        if (!take(s, at, close)) throw new IllegalArgumentException("expected " + close + " in JSON at " + at[0]);
      }
      return c == '{' ? m : l;
    }
    if (c == '"') {
      StringBuilder b = new StringBuilder();
      for (i++; s.charAt(i) != '"'; i++) {
        char e = s.charAt(i);
        if (e == '\\' && s.charAt(++i) == 'u') {
          e = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
          i += 4;
        } else if (e == '\\') {
          e = "nrtbf".indexOf(s.charAt(i)) >= 0 ? "\n\r\t\b\f".charAt("nrtbf".indexOf(s.charAt(i))) : s.charAt(i);
        }
        b.append(e);
      }
      at[0] = i + 1;
      return b.toString();
    }
    for (String word : new String[]{"true", "false", "null"}) {
      if (s.startsWith(word, i)) {
        at[0] = i + word.length();
        return word.equals("null") ? null : Boolean.valueOf(word);
      }
    }
    while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
    String n = s.substring(at[0], i);
    if (n.isEmpty()) throw new IllegalArgumentException("unexpected " + c + " in JSON at " + i);
    at[0] = i;
    return n.matches("-?\\d{1,18}") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
  }

  static int skip(String s, int[] at) {
    while (at[0] < s.length() && Character.isWhitespace(s.charAt(at[0]))) at[0]++;
    return at[0];
  }

  static boolean take(String s, int[] at, char c) {
    if (skip(s, at) >= s.length() || s.charAt(at[0]) != c) return false;
    at[0]++;
    return true;
  }
}
