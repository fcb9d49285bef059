// Stand-in for the app's REST backend (GsdPortalRestService / GsdPortalFileService): JDK HttpServer, Gson, in-memory state.
package gsdstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Year;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the routes of the app's REST contract under /api/ and the conditions page at /conditions.
 * Data files (groundvalues.csv, articles.json, conditions.html) are read from the system property
 * "gsdstub.data", default "stubs/api" relative to the working directory.
 */
public class ApiServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final double[] RATE_BY_EQUIPMENT = {0, 1300, 1600, 1900, 2300, 2800};

    private final HttpServer server;
    private final Path dataDir;
    private final List<String[]> groundValues = new ArrayList<>();
    private final JsonArray articles;

    private final Map<String, Integer> ids = new HashMap<>();
    private final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    private final Map<Integer, String> passwords = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<Integer, JsonObject> plots = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> properties = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> payments = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> funds = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> attachments = new LinkedHashMap<>();
    private final Map<Integer, Part> files = new HashMap<>();

    /** An error reply: HTTP status and text. */
    static class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One part of a multipart body. */
    record Part(String filename, String contentType, byte[] data) {
        String text() {
            return new String(this.data, StandardCharsets.UTF_8);
        }
    }

    private ApiServer(int port) throws IOException {
        this.dataDir = Path.of(System.getProperty("gsdstub.data", "stubs/api"));
        for (String line : Files.readAllLines(this.dataDir.resolve("groundvalues.csv"), StandardCharsets.UTF_8)) {
            String[] cols = line.trim().split(";");
            if (cols.length == 4 && !line.startsWith("#") && !cols[0].equals("zip")) {
                this.groundValues.add(cols);
            }
        }
        this.articles = JsonParser.parseString(Files.readString(this.dataDir.resolve("articles.json")))
                .getAsJsonObject().getAsJsonArray("articles");
        this.server = HttpServer.create(new InetSocketAddress(port), 0);
        this.server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        start(port);
        System.out.println("REST stand-in listening on http://localhost:" + port + "/api/ (conditions: /conditions)");
    }

    public static ApiServer start(int port) {
        try {
            ApiServer api = new ApiServer(port);
            api.server.start();
            return api;
        } catch (IOException e) {
            throw new IllegalStateException("REST stand-in could not start on port " + port, e);
        }
    }

    public void stop() {
        this.server.stop(0);
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status = 200;
        JsonObject reply;
        try {
            if (path.equals("/conditions") || path.equals("/conditions/")) {
                send(ex, 200, "text/html;charset=UTF-8", Files.readAllBytes(this.dataDir.resolve("conditions.html")));
                return;
            }
            if (!path.startsWith("/api/")) {
                throw new ApiError(404, "Not found: " + path);
            }
            reply = route(ex, path.substring(5).replaceAll("/+$", ""));
            reply.addProperty("success", true);
        } catch (ApiError e) {
            status = e.status;
            reply = error(e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            reply = error("Interner Fehler: " + e);
        }
        send(ex, status, "application/json;charset=UTF-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject error(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("error", text);
        return o;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private JsonObject route(HttpExchange ex, String route) throws IOException {
        String method = ex.getRequestMethod();
        byte[] raw = ex.getRequestBody().readAllBytes();
        String type = Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), "");
        Map<String, Part> form = type.startsWith("multipart/form-data") ? multipart(raw, type) : Map.of();
        JsonObject body = new JsonObject();
        if (form.isEmpty() && raw.length > 0) {
            try {
                body = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new ApiError(400, "Ungültiger JSON-Inhalt");
            }
        }
        List<Integer> n = new ArrayList<>();
        StringBuilder key = new StringBuilder(method).append(' ');
        for (String seg : route.split("/")) {
            boolean num = seg.matches("\\d{1,9}");
            if (num) {
                n.add(Integer.parseInt(seg));
            }
            key.append(num ? "#" : seg).append('/');
        }
        String k = key.substring(0, key.length() - 1);
        switch (k) {
            case "POST auth/login": return login(body);
            case "POST auth/register": return register(body);
            case "POST auth/check/username": return checkUsername(body, ex);
            case "POST auth/forgot-password": return forgotPassword(body);
            default: break;
        }
        int uid = authorize(ex);
        switch (k) {
            case "POST auth/change-password": return changePassword(uid, body);
            case "PUT auth/user": return updateUser(uid, body);
            case "GET objects/plots": return listPlots(uid);
            case "POST objects/plots": return createPlot(uid, body);
            case "GET objects/plots/#": return wrap("plot_address", plotJson(plot(uid, n.get(0))));
            case "DELETE objects/plots/#": return deletePlot(uid, n.get(0));
            case "POST orders": return order(uid, body);
            case "POST objects": return saveProperty(uid, null, body);
            case "PUT objects/#": return saveProperty(uid, property(uid, n.get(0)), body);
            case "GET funds/objects/#": return listFunds(uid, n.get(0));
            case "POST funds": return saveFund(uid, body);
            case "GET payments/user": return wrap("payments", filter(this.payments, uid, "user_id"));
            case "POST payments": return wrap("payment", addPayment(uid, body));
            case "GET attachments/plots/#": return listAttachments(uid, n.get(0));
            case "POST attachments/plots": return upload(uid, null, form, "plot");
            case "POST attachments/main": return upload(uid, null, form, "main_image");
            case "POST attachments/#": return upload(uid, attachment(uid, n.get(0)), form, null);
            case "GET attachments/#/download": return download(uid, n.get(0));
            case "DELETE attachments/#": return deleteAttachment(uid, n.get(0));
            case "GET articles/plots/#": return products(uid, n.get(0), 0);
            case "GET articles/plots/#/#": return products(uid, n.get(0), n.get(1));
            default: throw new ApiError(404, "Unbekannte Route: " + method + " /api/" + route);
        }
    }

    private int authorize(HttpExchange ex) {
        String header = Objects.toString(ex.getRequestHeaders().getFirst("Authorization"), "");
        Integer uid = header.startsWith("Bearer ") ? this.tokens.get(header.substring(7).trim()) : null;
        if (uid == null || !this.users.containsKey(uid)) {
            throw new ApiError(401, "Nicht angemeldet oder Sitzung abgelaufen");
        }
        return uid;
    }

    // ---------------------------------------------------------------- accounts

    private JsonObject login(JsonObject b) {
        JsonObject user = findUser(str(b, "username"));
        if (user == null || !this.passwords.get(user.get("id").getAsInt()).equals(str(b, "password"))) {
            throw new ApiError(401, "Benutzername oder Passwort falsch");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        this.tokens.put(token, user.get("id").getAsInt());
        user.addProperty("last_signin", now());
        JsonObject o = wrap("user", user.deepCopy());
        o.addProperty("access_token", token);
        o.addProperty("token_type", "Bearer");
        return o;
    }

    private JsonObject register(JsonObject b) {
        String username = str(b, "username").trim();
        String password = str(b, "password");
        if (username.isEmpty() || findUser(username) != null) {
            throw new ApiError(422, username.isEmpty() ? "Benutzername fehlt" : "Benutzername ist bereits vergeben");
        }
        if (password.isEmpty() || !password.equals(str(b, "password_confirmation"))) {
            throw new ApiError(422, "Passwort fehlt oder stimmt nicht mit der Wiederholung überein");
        }
        int id = nextId("users");
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("username", username);
        user.addProperty("created_at", now());
        fillUser(user, b);
        this.users.put(id, user);
        this.passwords.put(id, password);
        JsonObject payment = obj(b, "payment");
        if (payment != null && obj(payment, "ledger") != null) {
            addPayment(id, payment);
        }
        JsonObject o = new JsonObject();
        o.addProperty("username", username);
        o.addProperty("email_created", true);
        return o;
    }

    /** Checks and copies email, info, address and organization of a posted UserAccount into the user. */
    private void fillUser(JsonObject user, JsonObject b) {
        JsonObject addr = Objects.requireNonNullElse(obj(b, "address"), new JsonObject());
        JsonObject org = obj(b, "organization");
        boolean company = org != null && !str(org, "company_name").isBlank();
        require(b, "salutation", "forename", "surname", "email");
        require(addr, "street", "housenumber", "zip", "city", "state", "country");
        if (!str(b, "email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new ApiError(422, "Ungültige E-Mail-Adresse");
        }
        int id = user.get("id").getAsInt();
        user.addProperty("email", str(b, "email"));
        user.addProperty("updated_at", now());
        JsonObject info = copy(b, "salutation", "forename", "surname", "phone");
        info.addProperty("id", id);
        info.addProperty("user_id", id);
        user.add("info", info);
        JsonObject address = copy(addr, "street", "housenumber", "zip", "city", "suburb", "state", "country",
                "countryCode", "addressLine");
        address.addProperty("id", id);
        user.add("address", address);
        JsonObject oldOrg = obj(user, "organization");
        JsonObject organization = company ? copy(org, "company_name", "legal_form", "vat", "web", "note")
                : copy(new JsonObject(), "company_name", "legal_form", "vat", "web", "note");
        boolean hadOrg = oldOrg != null && oldOrg.get("id").getAsInt() > 0;
        organization.addProperty("id", !company ? 0 : hadOrg ? oldOrg.get("id").getAsInt() : nextId("orgs"));
        user.add("organization", organization);
    }

    private JsonObject checkUsername(JsonObject b, HttpExchange ex) {
        String name = str(b, "username").trim();
        JsonObject other = findUser(name);
        String header = Objects.toString(ex.getRequestHeaders().getFirst("Authorization"), "");
        Integer self = header.startsWith("Bearer ") ? this.tokens.get(header.substring(7).trim()) : null;
        JsonObject o = new JsonObject();
        o.addProperty("valid", other == null || Objects.equals(self, other.get("id").getAsInt()));
        return o;
    }

    private JsonObject forgotPassword(JsonObject b) {
        JsonObject user = findUser(str(b, "username"));
        if (user == null || !str(user, "email").equalsIgnoreCase(str(b, "email").trim())) {
            throw new ApiError(404, "Benutzername und E-Mail-Adresse passen zu keinem Konto");
        }
        JsonObject o = new JsonObject();
        o.addProperty("message", "Eine E-Mail zum Zurücksetzen des Passworts wurde an " + str(user, "email") + " gesendet");
        return o;
    }

    private JsonObject changePassword(int uid, JsonObject b) {
        String password = str(b, "password");
        if (!str(this.users.get(uid), "username").equals(str(b, "username"))) {
            throw new ApiError(403, "Der Benutzername gehört nicht zum angemeldeten Konto");
        }
        if (!this.passwords.get(uid).equals(str(b, "old_password"))) {
            throw new ApiError(422, "Das bisherige Passwort ist falsch");
        }
        if (password.isEmpty() || !password.equals(str(b, "password_confirmation"))) {
            throw new ApiError(422, "Das neue Passwort fehlt oder stimmt nicht mit der Wiederholung überein");
        }
        this.passwords.put(uid, password);
        return new JsonObject();
    }

    private JsonObject updateUser(int uid, JsonObject b) {
        JsonObject user = this.users.get(uid);
        fillUser(user, b);
        return wrap("user", user.deepCopy());
    }

    private JsonObject findUser(String username) {
        return this.users.values().stream().filter(u -> str(u, "username").equals(username)).findFirst().orElse(null);
    }

    private JsonObject addPayment(int uid, JsonObject b) {
        JsonObject ledger = obj(b, "ledger");
        if (ledger == null || str(ledger, "iban").isBlank()) {
            throw new ApiError(422, "Bankverbindung (IBAN) fehlt");
        }
        int id = nextId("payments");
        JsonObject p = new JsonObject();
        p.addProperty("id", id);
        p.addProperty("user_id", uid);
        p.addProperty("active", true);
        p.addProperty("pay_cycle", b.has("pay_cycle") ? b.get("pay_cycle").getAsInt() : 0);
        JsonObject l = copy(ledger, "holder", "iban", "bic", "institution");
        l.addProperty("id", id);
        l.addProperty("verified", false);
        p.add("ledger", l);
        p.addProperty("verified_at", "");
        stamp(p);
        this.payments.put(id, p);
        return p;
    }

    // ---------------------------------------------------------------- plots, orders, properties

    private JsonObject listPlots(int uid) {
        JsonArray list = new JsonArray();
        for (JsonElement p : filter(this.plots, uid, "user_id")) {
            list.add(plotJson(p.getAsJsonObject()));
        }
        return wrap("plot_addresses", reverse(list));
    }

    private JsonObject createPlot(int uid, JsonObject b) {
        JsonObject addr = Objects.requireNonNullElse(obj(b, "address"), new JsonObject());
        require(addr, "zip", "city");
        int id = nextId("plots");
        JsonObject p = new JsonObject();
        p.addProperty("id", id);
        p.addProperty("user_id", uid);
        p.addProperty("ags", str(b, "ags"));
        List<String[]> rows = rowsForZip(str(addr, "zip").trim());
        int latest = rows.stream().mapToInt(r -> Integer.parseInt(r[2])).max().orElse(0);
        List<BigDecimal> current = rows.stream().filter(r -> Integer.parseInt(r[2]) == latest).map(r -> new BigDecimal(r[3])).toList();
        p.add("gv_min", current.isEmpty() ? JsonNull.INSTANCE : new JsonPrimitive(current.stream().min(BigDecimal::compareTo).get()));
        p.add("gv_max", current.isEmpty() ? JsonNull.INSTANCE : new JsonPrimitive(current.stream().max(BigDecimal::compareTo).get()));
        p.add("gv_exact", JsonNull.INSTANCE);
        p.addProperty("gv_bought", false);
        JsonObject address = copy(addr, "street", "housenumber", "zip", "city", "suburb", "state", "country",
                "countryCode", "addressLine");
        address.addProperty("id", id);
        p.add("address", address);
        JsonObject geo = Objects.requireNonNullElse(obj(b, "geolocation"), new JsonObject());
        JsonObject geolocation = new JsonObject();
        geolocation.addProperty("id", id);
        geolocation.addProperty("lat", number(str(geo, "lat"), 0));
        geolocation.addProperty("lon", number(str(geo, "lon"), 0));
        p.add("geolocation", geolocation);
        p.add("groundvalues", new JsonArray());
        stamp(p);
        this.plots.put(id, p);
        return wrap("plot_address", plotJson(p));
    }

    private JsonObject plotJson(JsonObject plot) {
        JsonObject o = plot.deepCopy();
        o.add("object_properties", filter(this.properties, plot.get("id").getAsInt(), "plot_id"));
        return o;
    }

    private JsonObject deletePlot(int uid, int plotId) {
        plot(uid, plotId);
        this.plots.remove(plotId);
        this.properties.values().removeIf(pr -> {
            boolean gone = pr.get("plot_id").getAsInt() == plotId;
            if (gone) {
                this.funds.values().removeIf(f -> str(f, "object_id").equals(str(pr, "id")));
            }
            return gone;
        });
        this.attachments.values().removeIf(a -> a.get("plot_id").getAsInt() == plotId);
        this.files.keySet().retainAll(this.attachments.keySet());
        return new JsonObject();
    }

    private JsonObject order(int uid, JsonObject b) {
        JsonObject plot = plot(uid, (int) number(str(b, "plot_id"), 0));
        article((int) number(str(b, "article_id"), 0));
        if (filter(this.payments, uid, "user_id").asList().stream().noneMatch(p -> obj(p.getAsJsonObject(), "ledger") != null)) {
            throw new ApiError(422, "Für eine Bestellung wird eine Bankverbindung (Lastschrift) benötigt");
        }
        if (plot.get("gv_bought").getAsBoolean()) {
            throw new ApiError(409, "Die Bodenrichtwerte dieses Grundstücks wurden bereits bestellt");
        }
        List<String[]> rows = rowsForZip(str(obj(plot, "address"), "zip").trim());
        if (rows.isEmpty()) {
            throw new ApiError(404, "Für diese Postleitzahl liegen keine Bodenrichtwerte vor");
        }
        String type = rows.stream().anyMatch(r -> r[1].equals("w")) ? "w" : rows.get(0)[1];
        int year = Year.now().getValue();
        String[] exact = rows.stream().filter(r -> r[1].equals(type))
                .max((x, y) -> Integer.compare(yearRank(x, year), yearRank(y, year))).orElseThrow();
        JsonArray history = new JsonArray();
        for (String[] r : rows) {
            JsonObject gv = new JsonObject();
            gv.addProperty("id", nextId("groundvalues"));
            gv.addProperty("plot_id", plot.get("id").getAsInt());
            gv.addProperty("usage_type", r[1]);
            gv.addProperty("gv_exact", new BigDecimal(r[3]));
            gv.addProperty("year", Integer.parseInt(r[2]));
            history.add(gv);
        }
        plot.addProperty("gv_bought", true);
        plot.addProperty("gv_exact", new BigDecimal(exact[3]));
        plot.add("groundvalues", history);
        plot.addProperty("updated_at", now());
        return wrap("plot_address", plotJson(plot));
    }

    /** This year ranks first, then the later the year the better. */
    private static int yearRank(String[] row, int year) {
        int y = Integer.parseInt(row[2]);
        return y == year ? Integer.MAX_VALUE : y;
    }

    private JsonObject saveProperty(int uid, JsonObject existing, JsonObject b) {
        JsonObject f = obj(b, "feature");
        if (f == null) {
            throw new ApiError(422, "Gebäudedaten fehlen");
        }
        JsonObject plot = plot(uid, existing != null ? existing.get("plot_id").getAsInt() : (int) number(str(b, "plot_id"), 0));
        if (existing == null && filter(this.properties, plot.get("id").getAsInt(), "plot_id").size() > 0) {
            throw new ApiError(409, "Für dieses Grundstück ist bereits ein Gebäude erfasst");
        }
        int year = Year.now().getValue();
        int constYear = (int) number(str(f, "const_year"), 0);
        double sanitize = number(str(f, "sanitize_year"), 0);
        double living = number(str(f, "living_area"), -1);
        double plotArea = number(str(f, "plot_area"), 0);
        int equipment = (int) number(str(f, "equipment"), 1);
        int cellar = (int) number(str(f, "cellar"), 0);
        int floors = Math.max(1, (int) number(str(f, "floors"), 1));
        if (constYear < 1800 || constYear > year || (sanitize != 0 && (sanitize <= constYear || sanitize > year))) {
            throw new ApiError(422, "Baujahr oder Modernisierungsjahr ist ungültig");
        }
        if (living <= 0 || plotArea < 0 || equipment < 1 || equipment > 5 || cellar < 0 || cellar > 100) {
            throw new ApiError(422, "Flächen, Ausstattung oder Keller sind ungültig");
        }
        // land value + building value by equipment, depreciated over 80 years since building or modernization
        double factor = Math.max(0.3, 1 - (year - Math.max(constYear, sanitize)) / 80.0);
        double building = living * RATE_BY_EQUIPMENT[equipment] * factor;
        double cellarShare = cellar / 100.0 * living / floors * 450 * factor;
        long quick = Math.round(plotArea * groundValue(plot) + building + cellarShare);

        int id = existing != null ? existing.get("id").getAsInt() : nextId("properties");
        JsonObject p = existing != null ? existing : new JsonObject();
        p.addProperty("id", id);
        p.addProperty("plot_id", plot.get("id").getAsInt());
        p.addProperty("quick_value", quick);
        p.addProperty("assessment", str(b, "assessment"));
        p.addProperty("main_image", str(b, "main_image"));
        JsonObject feature = f.deepCopy();
        feature.addProperty("id", id);
        p.add("feature", feature);
        stamp(p);
        this.properties.put(id, p);
        return wrap("object_property", p.deepCopy());
    }

    /** Exact ground value when bought, else the middle of the range, else 0. */
    private static double groundValue(JsonObject plot) {
        if (plot.get("gv_bought").getAsBoolean()) {
            return plot.get("gv_exact").getAsDouble();
        }
        if (plot.get("gv_min").isJsonNull()) {
            return 0;
        }
        return (plot.get("gv_min").getAsDouble() + plot.get("gv_max").getAsDouble()) / 2;
    }

    // ---------------------------------------------------------------- funds

    private JsonObject listFunds(int uid, int propertyId) {
        property(uid, propertyId);
        JsonArray list = new JsonArray();
        this.funds.values().stream().filter(f -> str(f, "object_id").equals(String.valueOf(propertyId)))
                .forEach(list::add);
        return wrap("funds", reverse(list));
    }

    private JsonObject saveFund(int uid, JsonObject b) {
        JsonObject property = property(uid, (int) number(str(b, "object_id"), 0));
        if (Double.isNaN(number(str(b, "loan_amount"), Double.NaN))) {
            throw new ApiError(422, "Darlehensbetrag fehlt oder ist keine Zahl");
        }
        int id = b.has("id") && this.funds.containsKey(b.get("id").getAsInt())
                && this.funds.get(b.get("id").getAsInt()).get("user_id").getAsInt() == uid
                ? b.get("id").getAsInt() : nextId("funds");
        JsonObject f = b.deepCopy();
        f.addProperty("id", id);
        f.addProperty("user_id", uid);
        f.addProperty("object_id", str(property, "id"));
        JsonObject self = Objects.requireNonNullElse(obj(f, "self_info"), new JsonObject());
        self.addProperty("fund_id", id);
        f.add("self_info", self);
        f.addProperty("created_at", this.funds.containsKey(id) ? str(this.funds.get(id), "created_at") : now());
        f.addProperty("updated_at", now());
        this.funds.put(id, f);
        return wrap("fund", f.deepCopy());
    }

    // ---------------------------------------------------------------- attachments

    private JsonObject listAttachments(int uid, int plotId) {
        plot(uid, plotId);
        JsonArray list = new JsonArray();
        this.attachments.values().stream().filter(a -> a.get("plot_id").getAsInt() == plotId).forEach(list::add);
        return wrap("attachments", list);
    }

    private JsonObject upload(int uid, JsonObject existing, Map<String, Part> form, String attachableType) {
        Part file = form.get("files");
        JsonObject a = existing;
        if (a == null) {
            JsonObject plot = plot(uid, (int) number(text(form, "plot_id"), 0));
            if (file == null || file.data().length == 0) {
                throw new ApiError(422, "Datei fehlt");
            }
            a = new JsonObject();
            a.addProperty("id", nextId("attachments"));
            a.addProperty("user_id", uid);
            a.addProperty("plot_id", plot.get("id").getAsInt());
            a.addProperty("default_id", "");
            a.addProperty("attachable_type", attachableType);
            a.addProperty("group_id", text(form, "group_id"));
            a.addProperty("title", "");
            a.addProperty("exclude", false);
        }
        int id = a.get("id").getAsInt();
        if (!text(form, "title").isBlank()) {
            a.addProperty("title", text(form, "title"));
        }
        if (form.containsKey("exclude")) {
            a.addProperty("exclude", text(form, "exclude").equals("1"));
        }
        if (file != null && file.data().length > 0) {
            String name = file.filename() == null || file.filename().isBlank() ? "document" : file.filename();
            a.addProperty("filename", name);
            if (str(a, "title").isBlank()) {
                a.addProperty("title", name);
            }
            this.files.put(id, file);
        }
        stamp(a);
        this.attachments.put(id, a);
        return wrap("data", a.deepCopy());
    }

    private JsonObject download(int uid, int id) {
        JsonObject a = attachment(uid, id);
        Part file = this.files.get(id);
        String name = str(a, "filename");
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
        String mime = URLConnection.guessContentTypeFromName(name);
        if (mime == null) {
            mime = file.contentType() != null ? file.contentType() : "application/octet-stream";
        }
        JsonObject d = new JsonObject();
        d.addProperty("Base64", true);
        d.addProperty("Blob", Base64.getEncoder().encodeToString(file.data()));
        d.addProperty("Extension", ext);
        d.addProperty("MimeType", mime);
        return wrap("attachment_data", d);
    }

    private JsonObject deleteAttachment(int uid, int id) {
        attachment(uid, id);
        this.attachments.remove(id);
        this.files.remove(id);
        return new JsonObject();
    }

    // ---------------------------------------------------------------- shop

    private JsonObject products(int uid, int plotId, int propertyId) {
        JsonObject plot = plot(uid, plotId);
        if (propertyId > 0 && property(uid, propertyId).get("plot_id").getAsInt() != plotId) {
            throw new ApiError(404, "Gebäude gehört nicht zu diesem Grundstück");
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : this.articles) {
            JsonObject art = e.getAsJsonObject();
            boolean bought = str(art, "product_type").equals("groundvalues") && plot.get("gv_bought").getAsBoolean();
            if (!bought && (propertyId > 0 || !art.get("needs_property").getAsBoolean())) {
                JsonObject p = copy(art, "name", "product_type");
                p.addProperty("id", art.get("article_id").getAsInt());
                p.add("article_id", art.get("article_id"));
                p.add("category_id", art.get("category_id"));
                p.add("price", art.get("price"));
                p.add("children", new JsonArray());
                list.add(p);
            }
        }
        return wrap("products", list);
    }

    private JsonObject article(int articleId) {
        for (JsonElement e : this.articles) {
            if (e.getAsJsonObject().get("article_id").getAsInt() == articleId) {
                return e.getAsJsonObject();
            }
        }
        throw new ApiError(404, "Unbekannter Artikel " + articleId);
    }

    // ---------------------------------------------------------------- lookups and helpers

    private JsonObject plot(int uid, int id) {
        return owned(this.plots.get(id), uid, "Grundstück");
    }

    private JsonObject property(int uid, int id) {
        JsonObject p = this.properties.get(id);
        owned(p == null ? null : this.plots.get(p.get("plot_id").getAsInt()), uid, "Gebäude");
        return p;
    }

    private JsonObject attachment(int uid, int id) {
        return owned(this.attachments.get(id), uid, "Dokument");
    }

    private static JsonObject owned(JsonObject o, int uid, String what) {
        if (o == null || o.get("user_id").getAsInt() != uid) {
            throw new ApiError(404, what + " nicht gefunden");
        }
        return o;
    }

    private List<String[]> rowsForZip(String zip) {
        return this.groundValues.stream().filter(r -> r[0].equals(zip)).toList();
    }

    private static JsonArray filter(Map<Integer, JsonObject> map, int id, String field) {
        JsonArray list = new JsonArray();
        map.values().stream().filter(o -> o.get(field).getAsInt() == id).forEach(o -> list.add(o.deepCopy()));
        return list;
    }

    private static JsonArray reverse(JsonArray list) {
        JsonArray r = new JsonArray();
        for (int i = list.size() - 1; i >= 0; i--) {
            r.add(list.get(i));
        }
        return r;
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private int nextId(String kind) {
        return this.ids.merge(kind, 1, Integer::sum);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static void stamp(JsonObject o) {
        if (!o.has("created_at") || str(o, "created_at").isEmpty()) {
            o.addProperty("created_at", now());
        }
        o.addProperty("updated_at", now());
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    private static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /** Copies the named fields as strings ("" when absent). */
    private static JsonObject copy(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String key : keys) {
            o.addProperty(key, str(from, key));
        }
        return o;
    }

    private static void require(JsonObject o, String... keys) {
        List<String> missing = Arrays.stream(keys).filter(k -> str(o, k).isBlank()).toList();
        if (!missing.isEmpty()) {
            throw new ApiError(422, "Pflichtangaben fehlen: " + String.join(", ", missing));
        }
    }

    private static double number(String s, double fallback) {
        try {
            return Double.parseDouble(s.trim().replace(',', '.'));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String text(Map<String, Part> form, String key) {
        Part p = form.get(key);
        return p == null ? "" : p.text().trim();
    }

    /** Parses a multipart/form-data body into its parts by name. */
    private static Map<String, Part> multipart(byte[] body, String contentType) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!m.find()) {
            throw new ApiError(400, "Multipart-Grenze fehlt");
        }
        byte[] delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new HashMap<>();
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            int next = indexOf(body, delim, start);
            if (next < 0 || (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')) {
                break;
            }
            start += body[start] == '\r' ? 2 : 1;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int skip = 4;
            if (headEnd < 0 || headEnd > next) {
                headEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
                skip = 2;
            }
            int end = next;
            end -= end > 0 && body[end - 1] == '\n' ? 1 : 0;
            end -= end > 0 && body[end - 1] == '\r' ? 1 : 0;
            if (headEnd >= 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                Matcher name = Pattern.compile("(?i)\\bname=\"([^\"]*)\"").matcher(head);
                Matcher file = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(head);
                Matcher type = Pattern.compile("(?im)^content-type:\\s*(\\S+)").matcher(head);
                if (name.find()) {
                    parts.put(name.group(1), new Part(file.find() ? file.group(1) : null, type.find() ? type.group(1) : null,
                            Arrays.copyOfRange(body, headEnd + skip, Math.max(headEnd + skip, end))));
                }
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
