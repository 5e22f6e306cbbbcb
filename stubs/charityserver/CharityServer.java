/*
 * Stand-in for the charity's server, the one behind Master.PARAD_URL. It is a plain replacement
 * written from the app's own calls (their paths, parameters, bodies and the keys the app reads
 * back), not the real server. It keeps its data in memory, starting from the seed file
 * stubs/seed.json, and computes every answer from that data and the request.
 *
 * Start it by hand from the project folder:
 *   mvn -q test-compile exec:java -Dexec.mainClass=charityserver.CharityServer \
 *       -Dexec.classpathScope=test -Dcharity.port=8080
 * and point the app at it with -Dparad.url=http://127.0.0.1:8080.
 */
package charityserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CharityServer implements HttpHandler {

    /** Dates on the wire, as DateLib reads them: 2026-12-17T09:30:00. */
    private static final DateTimeFormatter WIRE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
    /** pubDate as UtilityRss parses it ("EEE, d MMM yyyy HH:mm:ss Z"). */
    private static final DateTimeFormatter RSS_DATE = DateTimeFormatter.ofPattern("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
    private static final String JSON = "application/json; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";
    /** The kinds of post that posted(kind) shows. */
    private static final String[] KINDS = {"ghabz", "zebh", "order", "eshterak", "gholak", "takhlieh"};

    private final HttpServer server;
    private final ExecutorService executor;
    private final File imagesDir;
    private final SecureRandom random = new SecureRandom();

    // In-memory data, loaded from the seed.
    private final JSONObject seed;
    private final Map<String, String> hesabNames = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();              // mobile -> current activation code
    private final Map<Long, JSONObject> bills = new LinkedHashMap<>();     // GhabzId -> bill (with Mobile, HesabId)
    private final Map<Long, LocalDateTime> changed = new HashMap<>();      // GhabzId -> last change
    private final Map<String, List<JSONObject>> posts = new HashMap<>();   // kind -> stored posts
    private long nextBillId;

    private CharityServer(int port, File seedFile) throws IOException {
        try {
            seed = new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
            load();
        } catch (JSONException e) {
            throw new IOException("bad seed " + seedFile + ": " + e.getMessage(), e);
        }
        File dir = seedFile.getAbsoluteFile().getParentFile();
        imagesDir = new File(dir, "images");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "charity-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
    }

    /** Binds 127.0.0.1:port (0 picks a free port, see port()) and loads the seed named by charity.seed. */
    public static CharityServer start(int port) throws IOException {
        return new CharityServer(port, new File(System.getProperty("charity.seed", "stubs/seed.json")));
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The activation code last issued for this mobile (or its seed code), null if none. */
    public synchronized String codeFor(String mobile) {
        return codes.get(mobile);
    }

    /** Copies of what the app posted of this kind and the server stored, each with the "Id" it was answered. */
    public synchronized List<JSONObject> posted(String kind) {
        List<JSONObject> stored = posts.get(kind), out = new ArrayList<>();
        if (stored == null) throw new IllegalArgumentException("kind is one of ghabz, zebh, order, eshterak, gholak, takhlieh");
        try {
            for (JSONObject o : stored) out.add(copy(o));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    public static void main(String[] args) throws IOException {
        // The port is args[0], else the system property charity.port, else 8080. (Under Maven,
        // -Dexec.args also replaces the arguments of the build's aapt exec step, so a one-line
        // test-compile exec:java run passes the port as -Dcharity.port instead.)
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("charity.port", 8080);
        CharityServer s = start(port);
        System.out.println("charity server stand-in on http://127.0.0.1:" + s.port()
                + " (run the app with -Dparad.url=http://127.0.0.1:" + s.port() + ")");
        // The HttpServer's own dispatcher thread keeps the process alive.
    }

    // ---------------------------------------------------------------------------------------
    // Seed

    private void load() throws JSONException {
        for (String k : KINDS) posts.put(k, new ArrayList<JSONObject>());
        JSONArray hesabs = seed.getJSONArray("hesabs");
        for (int i = 0; i < hesabs.length(); i++)
            hesabNames.put(hesabs.getJSONObject(i).getString("HesabId"), hesabs.getJSONObject(i).getString("HesabName"));
        JSONArray people = seed.getJSONArray("people");
        for (int i = 0; i < people.length(); i++) {
            JSONObject p = people.getJSONObject(i);
            String code = str(p, "ActivationCode");
            if (code != null) codes.put(p.getString("Mobile"), code);
        }
        JSONArray seedBills = seed.getJSONArray("ghabzes");
        long max = 0;
        for (int i = 0; i < seedBills.length(); i++) {
            JSONObject b = copy(seedBills.getJSONObject(i));
            long id = b.getLong("GhabzId");
            String last = str(b, "LastChanged");
            b.remove("LastChanged");
            bills.put(id, b);
            changed.put(id, last != null ? parse(last) : parse(b.getString("GhabzDate")));
            max = Math.max(max, id);
        }
        nextBillId = max + 1;
    }

    // ---------------------------------------------------------------------------------------
    // Routing

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String method = ex.getRequestMethod();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            synchronized (this) {
                route(ex, method, path, q);
            }
        } catch (JSONException e) {
            send(ex, 400, JSON, JSONObject.quote("bad JSON: " + e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, JSON, JSONObject.quote(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String method, String path, Map<String, String> q) throws IOException, JSONException {
        boolean get = "GET".equals(method), post = "POST".equals(method);
        if (get && path.equals("/api/PersonApi/GetLogin")) getLogin(ex, q.get("mobile"));
        else if (get && path.equals("/api/GhabzApi/GetGhabz"))
            getGhabz(ex, q.get("mobile"), q.get("activationCode"), q.get("lastDate"));
        else if (get && path.equals("/api/GhabzApi/getChangeGhabz"))
            getChangeGhabz(ex, q.get("Mobile"), q.get("activationCode"), q.get("lastUpdateDate"));
        else if (get && path.startsWith("/api/GhabzApi/GetDetails/")) getDetails(ex, tail(path));
        else if (post && path.equals("/api/GhabzApi/PostGhabz")) postGhabz(ex, body(ex));
        else if (post && path.equals("/api/ZebhApi/PostZebh")) postZebh(ex, body(ex));
        else if (post && path.equals("/api/OrderApi/postOrder")) postOrder(ex, body(ex));
        else if (post && path.equals("/api/EshterakRequestApi/PostRequest"))
            postRequest(ex, "eshterak", body(ex), "Applicant", "MonthTypeId", "Amount", "Phone", "Address");
        else if (post && path.equals("/api/GholakRequestApi/PostRequest"))
            postRequest(ex, "gholak", body(ex), "Applicant", "Phone", "Address");
        else if (post && path.equals("/api/GholakTakhliehRequestApi/PostRequest"))
            postRequest(ex, "takhlieh", body(ex), "GholakNumber");
        else if (get && path.equals("/api/AlbumApi/getAlbums"))
            sendJson(ex, pick(seed.getJSONArray("albums"), false, "AlbumId", "AlbumName"));
        else if (get && path.startsWith("/api/AlbumApi/getImages/")) getImages(ex, tail(path));
        else if (get && path.equals("/api/BabatAnimalApi/GetBabatAnimals"))
            sendJson(ex, pick(seed.getJSONArray("babatAnimals"), false, "ZebhBabatId", "ZebhBabatName", "AnimalId",
                    "AnimalName", "IsEshteraki", "BabatAnimalPrice", "OneFourthPrice", "OneThirdPrice", "OneHalfPrice"));
        else if (get && path.equals("/api/ceremonyTypeApi/GetCeremonyTypes"))
            sendJson(ex, pick(seed.getJSONArray("ceremonyTypes"), false, "CeremonyTypeId", "CeremonyTypeName"));
        else if (get && path.equals("/api/PlaceApi/getAllActivePlaces"))
            sendJson(ex, pick(seed.getJSONArray("places"), true, "PlaceId", "PlaceName", "Address"));
        else if (get && path.equals("/api/MonthTypeApi/getAllActiveMonthType"))
            sendJson(ex, pick(seed.getJSONArray("monthTypes"), true, "MonthTypeId", "MonthTypeName"));
        else if (get && path.equals("/api/ProductApi/getAllActiveProducts"))
            sendJson(ex, pick(seed.getJSONArray("products"), true, "ProductId", "ProductTypeId", "ProductName", "ProductPrice"));
        else if (get && path.equals("/api/ProductTypeApi/getAllProductTypes"))
            sendJson(ex, pick(seed.getJSONArray("productTypes"), false, "ProductTypeId", "ProductTypeName"));
        else if (get && path.startsWith("/api/NotificationApi/GetNew/")) getNew(ex, tail(path));
        else if (get && path.equals("/admin/transaction/pardakht")) pardakht(ex, q.get("GhabzId"), q.get("Amount"));
        else if (get && path.equals("/rss")) rss(ex);
        else if (get && path.startsWith("/news/")) newsPage(ex, tail(path));
        else if (get && path.startsWith("/images/")) image(ex, tail(path));
        else send(ex, 404, JSON, JSONObject.quote("no route " + method + " " + path));
    }

    // ---------------------------------------------------------------------------------------
    // Sign-in and bills

    /** A fresh 5-digit code as a JSON string, or "0" for a mobile that is not 11 digits starting 09. */
    private void getLogin(HttpExchange ex, String mobile) throws IOException {
        if (!validMobile(mobile)) {
            send(ex, 200, JSON, JSONObject.quote("0"));
            return;
        }
        String old = codes.get(mobile), code;
        do {
            code = String.valueOf(10000 + random.nextInt(90000));
        } while (code.equals(old));
        codes.put(mobile, code);
        send(ex, 200, JSON, JSONObject.quote(code));
    }

    /** The mobile's bills dated after lastDate, oldest first; none unless activationCode is the current one. */
    private void getGhabz(HttpExchange ex, String mobile, String code, String lastDate) throws IOException, JSONException {
        LocalDateTime after = lastDate == null || lastDate.isEmpty() ? LocalDateTime.MIN : parse(lastDate);
        if (after == null) {
            send(ex, 400, JSON, JSONObject.quote("bad lastDate"));
            return;
        }
        List<JSONObject> list = new ArrayList<>();
        if (signedIn(mobile, code))
            for (JSONObject b : bills.values())
                if (mobile.equals(b.getString("Mobile")) && parse(b.getString("GhabzDate")).isAfter(after)) list.add(b);
        sortBy(list, "GhabzDate");
        sendJson(ex, wireBills(list));
    }

    /** The mobile's bills changed on or after lastUpdateDate (a day, or a moment), oldest change first. */
    private void getChangeGhabz(HttpExchange ex, String mobile, String code, String since) throws IOException, JSONException {
        LocalDateTime from = since == null ? null : parse(since);
        if (from == null) {
            send(ex, 400, JSON, JSONObject.quote("bad lastUpdateDate"));
            return;
        }
        List<JSONObject> list = new ArrayList<>();
        if (signedIn(mobile, code))
            for (JSONObject b : bills.values())
                if (mobile.equals(b.getString("Mobile")) && !changed.get(b.getLong("GhabzId")).isBefore(from)) list.add(b);
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return changed.get(a.optLong("GhabzId")).compareTo(changed.get(b.optLong("GhabzId")));
            }
        });
        sendJson(ex, wireBills(list));
    }

    private void getDetails(HttpExchange ex, String id) throws IOException, JSONException {
        JSONObject b = bills.get(toLong(id));
        if (b == null) send(ex, 404, JSON, JSONObject.quote("no bill " + id));
        else sendJson(ex, wireBill(b));
    }

    /** Stores a new unpaid bill (state 1) for the mobile and answers its id as a bare number. */
    private void postGhabz(HttpExchange ex, JSONObject in) throws IOException, JSONException {
        String mobile = str(in, "Mobile");
        long amount = in.optLong("Amount", 0);
        if (!validMobile(mobile) || amount <= 0) {
            send(ex, 400, JSON, JSONObject.quote("Mobile and a positive Amount are needed"));
            return;
        }
        long id = newBill(mobile, amount, or(str(in, "GhabzType"), "موردی"), in.optInt("HesabId", 2),
                or(str(in, "MonthType"), "موردی"), str(in, "Babat"), str(in, "Cmnt"), str(in, "RefId"));
        store("ghabz", in, id);
        send(ex, 200, JSON, String.valueOf(id));
    }

    /**
     * Stores a zebh order for the row of babat animals with both posted ids, makes its bill with the
     * row's price (whole, or the share named by EshterakType) and answers the bill's id.
     */
    private void postZebh(HttpExchange ex, JSONObject in) throws IOException, JSONException {
        String mobile = str(in, "Mobile");
        JSONObject row = null;
        JSONArray rows = seed.getJSONArray("babatAnimals");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject r = rows.getJSONObject(i);
            if (r.getLong("ZebhBabatId") == in.optLong("ZebhBabatId", -1) && r.getLong("AnimalId") == in.optLong("AnimalId", -1))
                row = r;
        }
        if (!validMobile(mobile) || row == null) {
            send(ex, 400, JSON, JSONObject.quote("Mobile and an existing ZebhBabatId with AnimalId are needed"));
            return;
        }
        boolean shared = in.optBoolean("IsEshteraki", false);
        String share = str(in, "EshterakType");
        long price;
        if (!shared) price = row.optLong("BabatAnimalPrice", 0);
        else if (!row.optBoolean("IsEshteraki", false)) price = 0;
        else if ("یک چهارم".equals(share)) price = row.optLong("OneFourthPrice", 0);
        else if ("یک سوم".equals(share)) price = row.optLong("OneThirdPrice", 0);
        else if ("یک دوم".equals(share)) price = row.optLong("OneHalfPrice", 0);
        else price = 0;
        if (price <= 0 || price != in.optLong("ZebhPrice", -1)) {
            send(ex, 400, JSON, JSONObject.quote("ZebhPrice " + in.opt("ZebhPrice") + " is not this row's price " + price));
            return;
        }
        String cmnt = row.getString("AnimalName") + (shared ? " - " + share : "");
        long id = newBill(mobile, price, "ذبح", 4, "موردی", row.getString("ZebhBabatName"), cmnt, null);
        store("zebh", in, id);
        send(ex, 200, JSON, String.valueOf(id));
    }

    /** Stores one order line against an existing bill and product; answers the line's id. */
    private void postOrder(HttpExchange ex, JSONObject in) throws IOException, JSONException {
        JSONObject bill = bills.get(in.optLong("GhabzId", -1));
        boolean product = find(seed.getJSONArray("products"), "ProductId", in.optLong("ProductId", -1)) != null;
        if (bill == null || !product) {
            send(ex, 400, JSON, JSONObject.quote("an existing GhabzId and ProductId are needed"));
            return;
        }
        long id = posts.get("order").size() + 1;
        store("order", in, id);
        send(ex, 200, JSON, String.valueOf(id));
    }

    /** Stores a request and answers its id, or the text null when a required field is missing or blank. */
    private void postRequest(HttpExchange ex, String kind, JSONObject in, String... required) throws IOException, JSONException {
        for (String key : required) {
            String v = str(in, key);
            if (v == null || v.trim().isEmpty()) {
                send(ex, 200, JSON, "null");
                return;
            }
        }
        JSONObject monthType = find(seed.getJSONArray("monthTypes"), "MonthTypeId", in.optLong("MonthTypeId", -1));
        if (kind.equals("eshterak") && (in.optLong("Amount", 0) <= 0 || monthType == null || !monthType.optBoolean("IsActive", true))) {
            send(ex, 200, JSON, "null");
            return;
        }
        long id = posts.get(kind).size() + 1;
        store(kind, in, id);
        send(ex, 200, JSON, String.valueOf(id));
    }

    private long newBill(String mobile, long amount, String type, int hesabId, String monthType, String babat,
                         String cmnt, String refId) throws JSONException {
        LocalDateTime now = LocalDateTime.now().withNano(0);
        long id = nextBillId++;
        JSONObject b = new JSONObject();
        b.put("GhabzId", id);
        b.put("Mobile", mobile);
        b.put("Amount", amount);
        b.put("GhabzType", type);
        b.put("GhabzStateId", 1);
        b.put("HesabId", hesabId);
        b.put("RefId", nul(refId));
        b.put("MonthType", nul(monthType));
        b.put("GhabzDate", WIRE.format(now));
        b.put("Babat", nul(babat));
        b.put("Cmnt", nul(cmnt));
        b.put("ExpirationDate", WIRE.format(LocalDate.now().plusDays(7).atTime(23, 59, 59)));
        bills.put(id, b);
        changed.put(id, now);
        return id;
    }

    private JSONArray wireBills(List<JSONObject> list) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject b : list) out.put(wireBill(b));
        return out;
    }

    /** A bill with the keys the app reads. */
    private JSONObject wireBill(JSONObject b) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("GhabzId", b.getLong("GhabzId"));
        o.put("Amount", b.getLong("Amount"));
        o.put("GhabzType", b.get("GhabzType"));
        o.put("GhabzStateId", b.getInt("GhabzStateId"));
        String hesab = hesabNames.get(b.getString("HesabId"));
        o.put("HesabName", nul(hesab));
        o.put("RefId", b.opt("RefId"));
        o.put("MonthType", b.opt("MonthType"));
        o.put("GhabzDate", b.getString("GhabzDate"));
        o.put("Babat", b.opt("Babat"));
        o.put("Cmnt", b.opt("Cmnt"));
        o.put("ExpirationDate", b.getString("ExpirationDate"));
        return o;
    }

    private boolean signedIn(String mobile, String code) {
        return mobile != null && code != null && !code.isEmpty() && code.equals(codes.get(mobile));
    }

    private void store(String kind, JSONObject in, long id) throws JSONException {
        JSONObject o = copy(in);
        o.put("Id", id);
        posts.get(kind).add(o);
    }

    // ---------------------------------------------------------------------------------------
    // Lists, notifications, news, images, payment page

    private void getImages(HttpExchange ex, String albumId) throws IOException, JSONException {
        JSONArray all = seed.getJSONArray("images"), out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject im = all.getJSONObject(i);
            if (im.getLong("AlbumId") == toLong(albumId))
                out.put(new JSONObject().put("ImageLink", im.get("ImageLink")).put("ImageCaption", im.get("ImageCaption")));
        }
        sendJson(ex, out);
    }

    /** Notifications with an id after the given one that have not expired, in id order. */
    private void getNew(HttpExchange ex, String afterId) throws IOException, JSONException {
        long after = toLong(afterId);
        List<JSONObject> list = new ArrayList<>();
        JSONArray all = seed.getJSONArray("notifications");
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getLong("NotificationId") > after
                    && parse(all.getJSONObject(i).getString("ExpirationDate")).isAfter(LocalDateTime.now())) list.add(all.getJSONObject(i));
        sortBy(list, "NotificationId");
        JSONArray out = new JSONArray();
        for (JSONObject n : list)
            out.put(pickOne(n, "NotificationId", "NotificationTypeId", "Title", "Description", "ImageLink", "ReleaseDate", "ExpirationDate"));
        sendJson(ex, out);
    }

    /** RSS 2.0 of the seed's news, newest first; links and images are absolute on this server. */
    private void rss(HttpExchange ex) throws IOException, JSONException {
        String base = base(ex);
        List<JSONObject> list = new ArrayList<>();
        JSONArray news = seed.getJSONArray("news");
        for (int i = 0; i < news.length(); i++) list.add(news.getJSONObject(i));
        sortBy(list, "PubDate");
        Collections.reverse(list);
        StringBuilder x = new StringBuilder();
        x.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        x.append("<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\">\n<channel>\n");
        x.append("<title>").append(esc("اخبار خیریه")).append("</title>\n");
        x.append("<link>").append(esc(base + "/")).append("</link>\n");
        x.append("<description>").append(esc("آخرین اخبار خیریه")).append("</description>\n");
        x.append("<language>fa</language>\n");
        for (JSONObject n : list) {
            String link = base + "/news/" + n.getLong("NewsId");
            String date = RSS_DATE.format(parse(n.getString("PubDate")).atZone(ZoneId.systemDefault()));
            x.append("<item>\n");
            x.append("<title>").append(esc(n.getString("Title"))).append("</title>\n");
            x.append("<link>").append(esc(link)).append("</link>\n");
            x.append("<guid>").append(esc(link)).append("</guid>\n");
            x.append("<pubDate>").append(date).append("</pubDate>\n");
            x.append("<description>").append(esc(n.getString("Body"))).append("</description>\n");
            String image = str(n, "Image");
            if (image != null)
                x.append("<media:thumbnail url=\"").append(esc(image.replace("~", base))).append("\"/>\n");
            x.append("</item>\n");
        }
        x.append("</channel>\n</rss>\n");
        send(ex, 200, "application/rss+xml; charset=utf-8", x.toString());
    }

    private void newsPage(HttpExchange ex, String id) throws IOException, JSONException {
        JSONObject n = find(seed.getJSONArray("news"), "NewsId", toLong(id));
        if (n == null) {
            send(ex, 404, HTML, page("خبر یافت نشد", "خبری با شماره " + esc(id) + " نیست."));
            return;
        }
        send(ex, 200, HTML, page(esc(n.getString("Title")), "<p>" + esc(n.getString("PubDate").substring(0, 10)) + "</p><p>"
                + esc(n.getString("Body")) + "</p>"));
    }

    /** The payment gateway's plain stand-in: names the bill and the amount. It never marks a bill paid. */
    private void pardakht(HttpExchange ex, String ghabzId, String amount) throws IOException, JSONException {
        JSONObject b = ghabzId == null ? null : bills.get(toLong(ghabzId));
        String head = "<p>قبض شماره " + esc(String.valueOf(ghabzId)) + "</p><p>مبلغ " + esc(String.valueOf(amount)) + " ریال</p>";
        if (b == null) {
            send(ex, 404, HTML, page("درگاه پرداخت", head + "<p>این قبض یافت نشد.</p>"));
            return;
        }
        send(ex, 200, HTML, page("درگاه پرداخت", head + "<p>" + esc(b.getString("GhabzType")) + " - "
                + esc(b.optString("Babat")) + "</p><p>مبلغ قبض " + b.getLong("Amount")
                + " ریال</p><p>این صفحه جایگزین درگاه است و پرداختی انجام نمی شود.</p>"));
    }

    private void image(HttpExchange ex, String name) throws IOException {
        File f = new File(imagesDir, name);
        if (!name.matches("[A-Za-z0-9_-]+\\.png") || !f.isFile()) {
            send(ex, 404, JSON, JSONObject.quote("no image " + name));
            return;
        }
        send(ex, 200, "image/png", Files.readAllBytes(f.toPath()));
    }

    // ---------------------------------------------------------------------------------------
    // Helpers

    /** Each seed object with only the given keys; activeOnly drops objects whose IsActive is false. */
    private static JSONArray pick(JSONArray all, boolean activeOnly, String... keys) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.getJSONObject(i);
            if (!activeOnly || o.optBoolean("IsActive", true)) out.put(pickOne(o, keys));
        }
        return out;
    }

    private static JSONObject pickOne(JSONObject o, String... keys) throws JSONException {
        JSONObject out = new JSONObject();
        for (String k : keys) out.put(k, o.has(k) ? o.get(k) : JSONObject.NULL);
        return out;
    }

    private static JSONObject find(JSONArray all, String key, long value) throws JSONException {
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).optLong(key, Long.MIN_VALUE) == value) return all.getJSONObject(i);
        return null;
    }

    private static void sortBy(List<JSONObject> list, final String key) {
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                Object x = a.opt(key), y = b.opt(key);
                if (x instanceof Number && y instanceof Number)
                    return Long.compare(((Number) x).longValue(), ((Number) y).longValue());
                return String.valueOf(x).compareTo(String.valueOf(y));
            }
        });
    }

    /** A string value, or null when the key is missing or JSON null. */
    private static String str(JSONObject o, String key) {
        Object v = o.opt(key);
        return v == null || v == JSONObject.NULL ? null : String.valueOf(v);
    }

    private static Object nul(Object v) {
        return v == null ? JSONObject.NULL : v;
    }

    private static String or(String v, String fallback) {
        return v == null || v.isEmpty() ? fallback : v;
    }

    private static JSONObject copy(JSONObject o) throws JSONException {
        return new JSONObject(o.toString());
    }

    private static boolean validMobile(String mobile) {
        return mobile != null && mobile.matches("09[0-9]{9}");
    }

    /** yyyy-MM-ddTHH:mm:ss, or a bare yyyy-MM-dd meaning the start of that day; null when neither. */
    private static LocalDateTime parse(String s) {
        try {
            return s.length() <= 10 ? LocalDate.parse(s).atStartOfDay() : LocalDateTime.parse(s, WIRE);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static long toLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String tail(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html lang=\"fa\" dir=\"rtl\"><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head>\n<body><h1>" + title + "</h1>" + body + "</body></html>\n";
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return q;
    }

    /** The request body: JSON (what the app's requests send), or a form-urlencoded body as an object of strings. */
    private static JSONObject body(HttpExchange ex) throws IOException, JSONException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        String text = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/x-www-form-urlencoded")) {
            JSONObject o = new JSONObject();
            for (Map.Entry<String, String> e : query(text).entrySet()) o.put(e.getKey(), e.getValue());
            return o;
        }
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    private static void sendJson(HttpExchange ex, Object json) throws IOException {
        send(ex, 200, JSON, json.toString());
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
