// Stand-in for the app's server: the JSON API of ../shared/API.md on 127.0.0.1, with the data of stubs/server/data.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static stubserver.Catalog.s;

/**
 * Small working replacement of the app's API: every POST endpoint of Constants.API.Uris, answered from the data
 * file and from what users do while it runs (tokens, accounts, favourites, alerts, messages), plus GET /img/NAME
 * for the placeholder images. Settings (system properties): stub.port (main only, default 8089), stub.data
 * (default stubs/server/data.json; images are read from the "img" folder beside it), stub.tokenTtlMs (default 30 min).
 */
public final class ApiServer {

    private static final String API = "/api/v1/app/";

    /** An error answer: the status and the text the app shows. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Fail(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final File images;
    private final long tokenTtl = Long.getLong("stub.tokenTtlMs", 30 * 60 * 1000L);
    private Catalog cat;

    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, Set<String>> favourites = new HashMap<>();
    private final Map<String, Catalog.Criteria> alerts = new LinkedHashMap<>();
    private final Map<String, String> alertOwner = new HashMap<>();
    private final List<JsonObject> records = new ArrayList<>();
    private int lastAlertId;

    private ApiServer(int port) throws IOException {
        File dataFile = new File(System.getProperty("stub.data", "stubs/server/data.json"));
        images = new File(dataFile.getAbsoluteFile().getParentFile(), "img");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8).replace("{base}", base);
        load(new JsonParser().parse(text).getAsJsonObject(), base);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        log("Stand-in server of the app listening on " + base);
    }

    /** Starts the stand-in on 127.0.0.1:port (0 = any free port) and returns it running. */
    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        start(Integer.getInteger("stub.port", 8089));
    }

    private void load(JsonObject data, String base) {
        cat = new Catalog(data, base);
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            String email = key(s(u, "email"));
            users.put(email, u);
            favourites.put(email, new LinkedHashSet<>(Catalog.list(u, "favourites")));
            for (JsonElement a : u.getAsJsonArray("alerts")) saveAlert(email, String.valueOf(++lastAlertId), cat.fromAlert(a.getAsJsonObject()));
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            if (path.startsWith("/img/") && "GET".equals(ex.getRequestMethod())) {
                File f = new File(images, path.substring(5));
                if (!path.substring(5).matches("[A-Za-z0-9_.-]+") || !f.isFile()) throw new Fail(404, "Imagen no encontrada");
                out = Files.readAllBytes(f.toPath());
                type = "image/png";
            } else {
                if (!"POST".equals(ex.getRequestMethod())) throw new Fail(405, "Método no permitido");
                JsonObject reply;
                synchronized (this) {
                    reply = answer(path, ex.getRequestHeaders().getFirst("token"), body(ex.getRequestBody()));
                }
                out = reply.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            status = f.status;
            out = error(f.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            out = error("Error interno del servidor");
            e.printStackTrace();
        }
        log(ex.getRequestMethod() + " " + path + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static JsonObject body(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        String text = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return new JsonObject();
        try {
            JsonElement e = new JsonParser().parse(text);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) {
            // answered below
        }
        throw new Fail(422, "La petición no es válida");
    }

    private static byte[] error(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("error", msg);
        return o.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void log(String line) {
        System.out.println("[stub-server] " + line);
    }

    private void record(String kind, JsonObject what) {
        JsonObject r = Catalog.copy(what);
        r.addProperty("kind", kind);
        r.addProperty("time", System.currentTimeMillis());
        records.add(r);
        log("recorded " + kind + ": " + what);
    }

    // ---------------------------------------------------------------- endpoints

    private JsonObject answer(String path, String token, JsonObject b) {
        if (path.equals("/api/v1/oauth/tokenApp")) return token();
        checkToken(token);
        switch (path.startsWith(API) ? path.substring(API.length()) : path) {
            case "filters": return filters(b);
            case "services": return obj("services", cat.data.get("services"));
            case "getPST":
                need(b, "propertyTypeId");
                return obj("propertySubtypes", cat.subtypesOf(Catalog.list(b, "propertyTypeId")));
            case "locations": return locations(b);
            case "listing": return listing(b);
            case "detail": return detail(b);
            case "favourites": return favourites(b);
            case "alerts": return alerts(b);
            case "login": return login(b);
            case "signup": return signup(b);
            case "recoverPsw": return recoverPassword(b);
            case "unsubscribe": return unsubscribe(b);
            case "contactus": return contactUs(b);
            case "adContact": return adContact(b);
            case "getPhone": return phone(b);
            case "fraudWarning": return fraudWarning(b);
            default: throw new Fail(404, "Recurso no encontrado");
        }
    }

    private static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof JsonElement) o.add(key, (JsonElement) value);
        else if (value instanceof Number) o.addProperty(key, (Number) value);
        else o.addProperty(key, String.valueOf(value));
        return o;
    }

    /** The text of a required field; 422 when it is missing or empty. */
    private static String need(JsonObject b, String key) {
        String v = s(b, key).trim();
        if (v.isEmpty()) throw new Fail(422, "Falta el dato obligatorio \"" + key + "\"");
        return v;
    }

    private static String key(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }

    private JsonObject token() {
        String token = UUID.randomUUID().toString().replace("-", "");
        long expiration = System.currentTimeMillis() + tokenTtl;
        tokens.put(token, expiration);
        JsonObject settings = cat.data.getAsJsonObject("settings");
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.addProperty("expiration", expiration);
        for (Map.Entry<String, JsonElement> e : settings.entrySet()) {
            if (e.getKey().equals("adCharacteristics")) {
                JsonObject chars = new JsonObject();
                for (Map.Entry<String, JsonElement> c : e.getValue().getAsJsonObject().entrySet()) {
                    chars.addProperty(c.getKey(), c.getValue().toString());
                }
                o.add("adCharacteristics", chars);
            } else {
                o.add(e.getKey(), e.getValue());
            }
        }
        return o;
    }

    private void checkToken(String token) {
        Long expiration = token == null ? null : tokens.get(token);
        if (expiration == null) throw new Fail(401, "Token no válido. Vuelve a abrir la aplicación.");
        if (expiration < System.currentTimeMillis()) throw new Fail(401, "La sesión ha caducado. Vuelve a abrir la aplicación.");
    }

    private JsonObject filters(JsonObject b) {
        String type = need(b, "filterType");
        if (!type.equals("INITIAL") && !type.equals("COMPLETE")) throw new Fail(422, "Tipo de filtros desconocido: " + type);
        JsonArray list = new JsonArray();
        for (JsonObject def : cat.filters.values()) {
            if (def.get("initial").getAsBoolean() == type.equals("INITIAL")) list.add(cat.filter(def, Catalog.i(b, "operationTypeId")));
        }
        JsonObject o = obj("filtros", list);
        o.addProperty("superficie", cat.unit);
        return o;
    }

    private JsonObject locations(JsonObject b) {
        String text = s(b, "text");
        String country = s(b, "idCountry");
        JsonArray levels = new JsonArray();
        for (int level = 2; level <= 3; level++) {
            JsonObject l = obj("level", level);
            l.add("locs", cat.locationsMatching(text, country, level));
            levels.add(l);
        }
        return obj("locations", levels);
    }

    private JsonObject listing(JsonObject b) {
        int page = Catalog.i(b, "numPagina");
        String alertId = s(b, "alertId");
        Catalog.Criteria c;
        if (!alertId.isEmpty()) {
            if (!alerts.containsKey(alertId)) throw new Fail(422, "La alerta no existe o ha sido eliminada");
            c = alerts.get(alertId).copy();
        } else {
            JsonElement f = b.get("filtros");
            c = cat.fromFilters(f != null && f.isJsonArray() ? f.getAsJsonArray() : new JsonArray());
        }
        if (!s(b, "sortBy").isEmpty()) c.sort = s(b, "sortBy");
        cat.applyLocation(c, b);
        List<JsonObject> found = cat.search(c);
        double[] center = cat.center(c, found);
        int from = page <= 0 ? 0 : Math.min(found.size(), (page - 1) * 15);
        int to = page <= 0 ? found.size() : Math.min(found.size(), page * 15);
        JsonArray ads = new JsonArray();
        for (JsonObject ad : found.subList(from, to)) ads.add(cat.listItem(ad, center));
        JsonObject o = obj("adList", ads);
        o.addProperty("totalResult", String.valueOf(found.size()));
        o.addProperty("globalCoords", String.format(Locale.ROOT, "%.6f,%.6f", center[0], center[1]));
        o.addProperty("url", cat.searchUrl(c));
        o.add("alert", cat.alert(c));
        return o;
    }

    private JsonObject detail(JsonObject b) {
        String id = s(b, "id"), promoId = s(b, "promoId");
        JsonObject ad = cat.units.get(id);
        if (ad != null && !promoId.isEmpty()) {
            JsonObject child = cat.units.get(promoId);
            if (child == null || cat.parentOf.get(promoId) != ad) throw new Fail(422, "El anuncio no existe o ya no está disponible");
            return cat.detail(ad, child);
        }
        if (ad == null) throw new Fail(422, "El anuncio no existe o ya no está disponible");
        JsonObject parent = cat.parentOf.get(id);
        return parent != null ? cat.detail(parent, ad) : cat.detail(ad, null);
    }

    /** The registered user of the request's email; 422 otherwise. */
    private String user(JsonObject b) {
        String email = key(need(b, "email"));
        if (!users.containsKey(email)) throw new Fail(422, "No hay ninguna cuenta registrada con el email " + s(b, "email"));
        return email;
    }

    private JsonObject advert(JsonObject b) {
        JsonObject ad = cat.units.get(need(b, "adId"));
        if (ad == null) throw new Fail(422, "El anuncio no existe o ya no está disponible");
        JsonObject parent = cat.parentOf.get(s(ad, "id"));
        return parent != null ? parent : ad;
    }

    private JsonObject favourites(JsonObject b) {
        String email = user(b);
        Set<String> favs = favourites.get(email);
        String msg;
        switch (need(b, "operation")) {
            case "list": {
                JsonArray l = new JsonArray();
                for (String id : favs) l.add(cat.favourite(id));
                JsonObject o = obj("response", l);
                o.addProperty("numItems", String.valueOf(favs.size()));
                return o;
            }
            case "add":
                advert(b);
                favs.add(s(b, "adId"));
                msg = "Anuncio guardado en tus favoritos";
                break;
            case "delete":
                favs.remove(need(b, "adId"));
                msg = "Anuncio eliminado de tus favoritos";
                break;
            default:
                throw new Fail(422, "Operación desconocida: " + s(b, "operation"));
        }
        JsonObject o = obj("response", obj("msg", msg));
        o.addProperty("numItems", String.valueOf(favs.size()));
        return o;
    }

    private void saveAlert(String email, String id, Catalog.Criteria c) {
        alerts.put(id, c);
        alertOwner.put(id, email);
    }

    private List<String> alertsOf(String email) {
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, String> e : alertOwner.entrySet()) if (e.getValue().equals(email)) ids.add(e.getKey());
        return ids;
    }

    private Catalog.Criteria alertOf(JsonObject b) {
        JsonObject a = Catalog.object(b, "alert");
        if (a == null) throw new Fail(422, "Los datos de la alerta no son válidos");
        return cat.fromAlert(a);
    }

    /** Alerts are kept per email for anyone, since the app's form lets a visitor with no account make one. */
    private JsonObject alerts(JsonObject b) {
        String email = key(need(b, "email"));
        String msg;
        switch (need(b, "operation")) {
            case "list": {
                JsonArray l = new JsonArray();
                for (String id : alertsOf(email)) {
                    Catalog.Criteria c = alerts.get(id);
                    JsonObject a = cat.alert(c);
                    a.addProperty("alertId", id);
                    if (c.point != null) a.add("pointSearch", c.point);
                    else a.addProperty("pointSearch", "");
                    l.add(a);
                }
                JsonObject o = obj("response", l);
                o.addProperty("numItems", String.valueOf(l.size()));
                return o;
            }
            case "creation":
                saveAlert(email, String.valueOf(++lastAlertId), alertOf(b));
                msg = "Alerta creada. Te avisaremos por email de los nuevos anuncios.";
                break;
            case "update": {
                String id = need(b, "alertId");
                if (!email.equals(alertOwner.get(id))) throw new Fail(422, "La alerta no existe o ha sido eliminada");
                saveAlert(email, id, alertOf(b));
                msg = "Alerta modificada correctamente";
                break;
            }
            case "delete":
                String id = need(b, "alertId");
                if (email.equals(alertOwner.get(id))) {
                    alerts.remove(id);
                    alertOwner.remove(id);
                }
                msg = "Alerta eliminada correctamente";
                break;
            default:
                throw new Fail(422, "Operación desconocida: " + s(b, "operation"));
        }
        JsonObject o = obj("response", obj("msg", msg));
        o.addProperty("numItems", String.valueOf(alertsOf(email).size()));
        return o;
    }

    private JsonObject login(JsonObject b) {
        String email = key(need(b, "email"));
        JsonObject u = users.get(email);
        if (u == null || !s(u, "pwd").equals(s(b, "pwd"))) throw new Fail(422, "El email o la contraseña no son correctos");
        JsonObject o = obj("name", s(u, "name"));
        o.addProperty("email", s(u, "email"));
        o.addProperty("favAdNumber", favourites.get(email).size());
        o.addProperty("alertsNumber", alertsOf(email).size());
        return o;
    }

    private JsonObject signup(JsonObject b) {
        String email = need(b, "email").trim();
        need(b, "pwd");
        need(b, "name");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(422, "El email no es válido");
        if (users.containsKey(key(email))) throw new Fail(409, "Ya existe una cuenta con el email " + email);
        JsonObject u = new JsonObject();
        for (String k : new String[]{"type", "name", "pwd", "locationId", "phone"}) u.addProperty(k, s(b, k));
        u.addProperty("email", email);
        users.put(key(email), u);
        favourites.put(key(email), new LinkedHashSet<String>());
        return obj("msg", "Tu cuenta se ha creado correctamente. Ya puedes iniciar sesión con tu email y tu contraseña.");
    }

    private JsonObject recoverPassword(JsonObject b) {
        String email = user(b);
        JsonObject o;
        if (b.has("psw") && !b.get("psw").isJsonNull()) {
            users.get(email).addProperty("pwd", need(b, "psw"));
            o = obj("msg", "Tu contraseña se ha cambiado correctamente");
            o.addProperty("type", "ok");
        } else {
            record("recoverPswMail", obj("email", email));
            o = obj("msg", "Te hemos enviado un email a " + email + " con las instrucciones para restablecer tu contraseña.");
            o.addProperty("type", "html");
        }
        return o;
    }

    private JsonObject unsubscribe(JsonObject b) {
        String email = user(b);
        users.remove(email);
        favourites.remove(email);
        for (String id : alertsOf(email)) {
            alerts.remove(id);
            alertOwner.remove(id);
        }
        record("unsubscribe", b);
        return obj("msg", "Te has dado de baja correctamente. Sentimos que te vayas.");
    }

    private JsonObject contactUs(JsonObject b) {
        need(b, "name");
        need(b, "email");
        need(b, "msg");
        record("contactus", b);
        return obj("msg", "Gracias por escribirnos. Te responderemos lo antes posible.");
    }

    /** The agent named by resourceId (which must work on the advert), or null when none is named. */
    private JsonObject agent(JsonObject ad, JsonObject b) {
        String id = s(b, "resourceId");
        if (id.isEmpty()) return null;
        if (!Catalog.list(ad, "agentIds").contains(id)) throw new Fail(422, "El contacto indicado no pertenece a este anuncio");
        return cat.agents.get(id);
    }

    private JsonObject adContact(JsonObject b) {
        need(b, "email");
        JsonObject ad = advert(b);
        JsonObject agent = agent(ad, b);
        record("adContact", b);
        String to = agent != null ? s(agent, "name") : s(cat.agencies.get(s(ad, "agencyId")), "name");
        return obj("msg", "Tu mensaje sobre \"" + s(ad, "title") + "\" se ha enviado a " + to + ". Se pondrá en contacto contigo lo antes posible.");
    }

    private JsonObject phone(JsonObject b) {
        JsonObject ad = advert(b);
        JsonObject agent = agent(ad, b);
        JsonObject owner = agent != null ? agent : cat.agencies.get(s(ad, "agencyId"));
        record("phoneRequest", b);
        JsonObject o = obj("phone", s(owner, "phone"));
        o.addProperty("contactName", s(owner, "name"));
        return o;
    }

    private JsonObject fraudWarning(JsonObject b) {
        advert(b);
        need(b, "reason");
        record("fraudWarning", b);
        return obj("msg", "Gracias por avisarnos. Revisaremos el anuncio lo antes posible.");
    }
}
