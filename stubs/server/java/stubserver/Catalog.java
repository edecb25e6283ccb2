// Stand-in for the app's server: its catalogue (locations, property types, agencies, adverts) and the listing search.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The data file's catalogue, the search criteria of a listing or an alert, and the JSON forms the app's
 * helpers parse (listing item, detail, favourite, alert).
 */
final class Catalog {

    /** Criteria of one search: a listing request or a saved alert. Zero means "no limit". */
    static final class Criteria {
        String name = "";
        String op;
        String sort = "1";
        List<String> types = new ArrayList<>();
        List<String> subtypes = new ArrayList<>();
        List<String> locationIds = new ArrayList<>();
        List<double[]> polygon = new ArrayList<>();
        JsonObject point;
        int priceMin, priceMax, surfaceMin, surfaceMax, rooms, baths;

        Criteria copy() {
            Criteria c = new Criteria();
            c.name = name; c.op = op; c.sort = sort;
            c.types = new ArrayList<>(types); c.subtypes = new ArrayList<>(subtypes);
            c.locationIds = new ArrayList<>(locationIds); c.polygon = new ArrayList<>(polygon);
            c.point = point == null ? null : Catalog.copy(point);
            c.priceMin = priceMin; c.priceMax = priceMax; c.surfaceMin = surfaceMin; c.surfaceMax = surfaceMax;
            c.rooms = rooms; c.baths = baths;
            return c;
        }

        void onlyLocation(List<String> ids, List<double[]> poly, JsonObject pt) {
            locationIds = ids; polygon = poly; point = pt;
        }
    }

    final JsonObject data;
    /** The stand-in's own address, e.g. http://127.0.0.1:8089; image URLs start with it. */
    final String base;
    final String currency;
    final String unit;
    private final String web;
    final Map<String, JsonObject> operations = new LinkedHashMap<>();
    final Map<Integer, JsonObject> filters = new LinkedHashMap<>();
    final Map<String, JsonObject> locations = new LinkedHashMap<>();
    final Map<String, JsonObject> types = new LinkedHashMap<>();
    final Map<String, JsonObject> subtypes = new LinkedHashMap<>();
    final Map<String, JsonObject> agencies = new LinkedHashMap<>();
    final Map<String, JsonObject> agents = new LinkedHashMap<>();
    /** Top-level adverts, developments included. */
    final List<JsonObject> adverts = new ArrayList<>();
    /** Every advert and development child by id. */
    final Map<String, JsonObject> units = new LinkedHashMap<>();
    /** Development child id -> its development. */
    final Map<String, JsonObject> parentOf = new LinkedHashMap<>();

    Catalog(JsonObject data, String base) {
        this.data = data;
        this.base = base;
        currency = data.getAsJsonObject("settings").get("currency").getAsString();
        unit = data.get("surfaceUnit").getAsString();
        web = data.get("webBase").getAsString();
        for (JsonElement e : data.getAsJsonArray("operations")) operations.put(s(e, "id"), e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("filters")) filters.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("locations")) locations.put(s(e, "id"), e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("propertyTypes")) {
            types.put(s(e, "id"), e.getAsJsonObject());
            for (JsonElement st : e.getAsJsonObject().getAsJsonArray("subtypes")) {
                JsonObject sub = copy(st.getAsJsonObject());
                sub.addProperty("typeId", s(e, "id"));
                subtypes.put(s(st, "id"), sub);
            }
        }
        for (JsonElement e : data.getAsJsonArray("agencies")) {
            agencies.put(s(e, "id"), e.getAsJsonObject());
            for (JsonElement a : e.getAsJsonObject().getAsJsonArray("agents")) agents.put(s(a, "id"), a.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("adverts")) {
            JsonObject ad = e.getAsJsonObject();
            adverts.add(ad);
            units.put(s(ad, "id"), ad);
            if (ad.has("children")) {
                for (JsonElement c : ad.getAsJsonArray("children")) {
                    units.put(s(c, "id"), c.getAsJsonObject());
                    parentOf.put(s(c, "id"), ad);
                }
            }
        }
    }

    // ---------------------------------------------------------------- small JSON helpers

    /** The value as text: "" when absent or null, the JSON text when not a primitive. */
    static String s(JsonElement o, String key) {
        if (o == null || !o.isJsonObject()) return "";
        JsonElement v = o.getAsJsonObject().get(key);
        if (v == null || v.isJsonNull()) return "";
        return v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    /** An integer from a number or a numeric text ("3", "3.0"); 0 otherwise. */
    static int i(JsonElement o, String key) {
        String v = s(o, key).trim();
        try {
            return v.isEmpty() ? 0 : (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double d(JsonElement o, String key) {
        try {
            return Double.parseDouble(s(o, key).trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    static JsonObject copy(JsonObject o) {
        return new JsonParser().parse(o.toString()).getAsJsonObject();
    }

    /** A list of texts from a JSON array, from a text holding one ("[\"1\",\"3\"]", "[1,3]") or from a single value. */
    static List<String> list(JsonElement o, String key) {
        List<String> out = new ArrayList<>();
        JsonElement v = o != null && o.isJsonObject() ? o.getAsJsonObject().get(key) : null;
        if (v == null || v.isJsonNull()) return out;
        if (v.isJsonPrimitive()) {
            String t = v.getAsString().trim();
            if (t.isEmpty() || t.equals("null")) return out;
            if (!t.startsWith("[")) {
                out.add(t);
                return out;
            }
            try {
                v = new JsonParser().parse(t);
            } catch (RuntimeException e) {
                for (String p : t.substring(1, t.length() - 1).split(",")) if (!p.trim().isEmpty()) out.add(p.trim());
                return out;
            }
        }
        if (v.isJsonArray()) {
            for (JsonElement e : v.getAsJsonArray()) if (e.isJsonPrimitive()) out.add(e.getAsString());
        }
        return out;
    }

    /** An object from an object or from a text holding one; null otherwise. */
    static JsonObject object(JsonElement o, String key) {
        JsonElement v = o != null && o.isJsonObject() ? o.getAsJsonObject().get(key) : null;
        if (v == null || v.isJsonNull()) return null;
        if (v.isJsonPrimitive()) {
            try {
                v = new JsonParser().parse(v.getAsString());
            } catch (RuntimeException e) {
                return null;
            }
        }
        return v.isJsonObject() ? v.getAsJsonObject() : null;
    }

    /** Lower case without accents, for location look-ups. */
    static String plain(String t) {
        return Normalizer.normalize(t, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    String money(int amount, String op) {
        String t = String.format(Locale.ROOT, "%,d", amount).replace(',', '.') + " " + currency;
        return "2".equals(op) ? t + "/mes" : t;
    }

    String area(int m2) {
        return m2 + " " + unit;
    }

    // ---------------------------------------------------------------- filters, subtypes, locations

    /** A filter of the data file as the app reads it; operation and price follow the given operation. */
    JsonObject filter(JsonObject def, int operationTypeId) {
        JsonObject f = copy(def);
        f.remove("role");
        f.remove("initial");
        String op = operations.containsKey(String.valueOf(operationTypeId)) ? String.valueOf(operationTypeId)
                : operations.keySet().iterator().next();
        switch (s(def, "role")) {
            case "operation": {
                JsonArray l = new JsonArray();
                for (JsonObject o : operations.values()) l.add(item(s(o, "name"), s(o, "id"), null));
                f.add("lista", l);
                f.addProperty("valor", op);
                break;
            }
            case "price": {
                JsonObject p = operations.get(op).getAsJsonObject("price");
                JsonObject r = new JsonObject();
                r.addProperty("rangoMinimoDef", s(p, "min"));
                r.addProperty("rangoMaximoDef", s(p, "max"));
                r.addProperty("intervalo", s(p, "step"));
                r.addProperty("rangoMinimo", s(p, "min"));
                f.add("rango", r);
                break;
            }
            case "type": {
                JsonArray l = new JsonArray();
                for (JsonObject t : types.values()) l.add(item(s(t, "name"), s(t, "id"), s(t, "name")));
                f.add("lista", l);
                f.addProperty("valor", "[]");
                break;
            }
            case "subtype":
                f.addProperty("valor", "[]");
                break;
            case "sort":
                f.addProperty("valor", s(f.getAsJsonArray("lista").get(0), "valorParaFiltro"));
                break;
            default:
                break;
        }
        return f;
    }

    private static JsonObject item(String name, String value, String parent) {
        JsonObject o = new JsonObject();
        o.addProperty("nombreTraducido", name);
        o.addProperty("valorParaFiltro", value);
        if (parent != null) o.addProperty("elementoPadre", parent);
        return o;
    }

    /** The subtypes of exactly the given type ids ("1" or "1!11"). */
    JsonArray subtypesOf(List<String> typeIds) {
        JsonArray out = new JsonArray();
        for (String id : typeIds) {
            JsonObject t = types.get(id.split("!")[0]);
            if (t == null) continue;
            for (JsonElement st : t.getAsJsonArray("subtypes")) {
                JsonObject o = new JsonObject();
                o.addProperty("name", s(st, "name"));
                o.addProperty("id", s(st, "id"));
                if (!out.contains(o)) out.add(o);
            }
        }
        return out;
    }

    /** Locations of one level below the country whose name matches the typed text (case and accents ignored). */
    JsonArray locationsMatching(String text, String country, int level) {
        String q = plain(text);
        List<JsonObject> first = new ArrayList<>(), then = new ArrayList<>();
        if (q.isEmpty()) return new JsonArray();
        for (JsonObject l : locations.values()) {
            if (i(l, "level") != level || (!country.isEmpty() && !chain(s(l, "id")).contains(country))) continue;
            String n = plain(s(l, "name"));
            if (n.startsWith(q)) first.add(l);
            else if (n.contains(q)) then.add(l);
        }
        first.addAll(then);
        JsonArray out = new JsonArray();
        for (JsonObject l : first) out.add(item(s(l, "name"), s(l, "id"), s(locations.get(s(l, "parent")), "name")));
        return out;
    }

    /** The location id and the ids of all its parents, nearest first. */
    List<String> chain(String locationId) {
        List<String> out = new ArrayList<>();
        JsonObject l = locations.get(locationId);
        while (l != null && !out.contains(s(l, "id"))) {
            out.add(s(l, "id"));
            l = locations.get(s(l, "parent"));
        }
        return out;
    }

    /** Known location ids for a value that is an id, a list of ids or a location name. */
    List<String> resolveLocation(String value) {
        List<String> out = new ArrayList<>();
        for (String part : value.split(",")) {
            String p = part.trim();
            if (locations.containsKey(p)) {
                out.add(p);
                continue;
            }
            JsonObject best = null;
            for (JsonObject l : locations.values()) {
                if (plain(s(l, "name")).equals(plain(p)) && (best == null || i(l, "level") > i(best, "level"))) best = l;
            }
            if (best != null) out.add(s(best, "id"));
            else if (!p.isEmpty()) out.add(p); // unknown: kept, so it matches nothing
        }
        return out;
    }

    // ---------------------------------------------------------------- criteria

    /** Criteria from the FilterData list the app sends as "filtros"; filters are told apart by their id (idOrden). */
    Criteria fromFilters(JsonArray filtros) {
        Criteria c = new Criteria();
        for (JsonElement e : filtros) {
            int id = e.getAsJsonObject().has("idOrden") ? i(e, "idOrden") : i(e, "id");
            JsonObject def = filters.get(id);
            if (def == null) continue;
            JsonElement range = e.getAsJsonObject().get("rango");
            switch (s(def, "role")) {
                case "operation":
                    String op = String.valueOf(i(e, "valor"));
                    if (operations.containsKey(op)) c.op = op;
                    break;
                case "price":
                    c.priceMin = i(range, "rangoMinimo");
                    c.priceMax = i(range, "rangoMaximo");
                    break;
                case "surface":
                    c.surfaceMin = i(range, "rangoMinimo");
                    c.surfaceMax = i(range, "rangoMaximo");
                    break;
                case "rooms":
                    c.rooms = i(range, "rangoMinimo");
                    break;
                case "baths":
                    c.baths = i(range, "rangoMinimo");
                    break;
                case "type":
                    for (String v : list(e, "valor")) {
                        String[] p = v.split("!");
                        if (!c.types.contains(p[0])) c.types.add(p[0]);
                        if (p.length > 1 && !c.subtypes.contains(p[1])) c.subtypes.add(p[1]);
                    }
                    break;
                case "subtype":
                    for (String v : list(e, "valor")) if (!c.subtypes.contains(v)) c.subtypes.add(v);
                    break;
                case "sort":
                    if (!s(e, "valor").isEmpty()) c.sort = s(e, "valor");
                    break;
                default:
                    break;
            }
        }
        return c;
    }

    /**
     * Criteria from an alert as the app sends it (Gson of CreateAlert, latitude/longitude renamed x/y). A newly
     * chosen location (valorLocalizacion) wins, then a polygon, then a point, then the location ids.
     */
    Criteria fromAlert(JsonObject a) {
        Criteria c = new Criteria();
        c.name = s(a, "name");
        if (operations.containsKey(s(a, "operationTypeId"))) c.op = s(a, "operationTypeId");
        for (String t : list(a, "propertyTypeId")) if (types.containsKey(t.split("!")[0])) c.types.add(t.split("!")[0]);
        for (String t : list(a, "propertySubtypeId")) if (subtypes.containsKey(t)) c.subtypes.add(t);
        c.priceMin = i(a, "priceMin");
        c.priceMax = i(a, "priceMax");
        c.surfaceMin = i(a, "surfaceMin");
        c.surfaceMax = i(a, "surfaceMax");
        c.rooms = i(a, "rooms");
        c.baths = i(a, "bathrooms");
        List<String> ids = new ArrayList<>();
        for (String id : list(a, "locationIds")) if (locations.containsKey(id)) ids.add(id);
        List<double[]> poly = polygon(a.has("polyLoc") ? a.get("polyLoc") : a.get("polySearch"));
        JsonObject pt = point(object(a, "pointSearch"));
        if (!s(a, "valorLocalizacion").isEmpty()) c.onlyLocation(resolveLocation(s(a, "valorLocalizacion")), new ArrayList<double[]>(), null);
        else if (!poly.isEmpty()) c.onlyLocation(new ArrayList<String>(), poly, null);
        else if (pt != null) c.onlyLocation(new ArrayList<String>(), poly, pt);
        else c.locationIds = ids;
        return c;
    }

    /** The location sent with a listing request replaces the one of the filters or of the alert. */
    void applyLocation(Criteria c, JsonObject body) {
        List<double[]> poly = polygon(body.get("polyLoc"));
        JsonObject pt = point(object(body, "pointSearch"));
        if (!poly.isEmpty()) c.onlyLocation(new ArrayList<String>(), poly, null);
        else if (pt != null) c.onlyLocation(new ArrayList<String>(), poly, pt);
        else if (!s(body, "idsLocs").isEmpty()) c.onlyLocation(resolveLocation(s(body, "idsLocs")), poly, null);
        else if (!s(body, "valorLocalizacion").isEmpty()) c.onlyLocation(resolveLocation(s(body, "valorLocalizacion")), poly, null);
        else if (!s(body, "urlOrigin").isEmpty()) {
            for (String seg : s(body, "urlOrigin").split("[/?]")) {
                for (JsonObject o : operations.values()) if (s(o, "slug").equalsIgnoreCase(seg)) c.op = s(o, "id");
                for (JsonObject l : locations.values()) {
                    if (s(l, "slug").equalsIgnoreCase(seg)) c.onlyLocation(new ArrayList<>(Collections.singletonList(s(l, "id"))), poly, null);
                }
            }
        }
    }

    /** Polygon points [lat, lng] from [{"x":lat,"y":lng}] (or a text holding it). */
    private static List<double[]> polygon(JsonElement v) {
        List<double[]> out = new ArrayList<>();
        if (v != null && v.isJsonPrimitive()) {
            try {
                v = new JsonParser().parse(v.getAsString());
            } catch (RuntimeException e) {
                return out;
            }
        }
        if (v == null || !v.isJsonArray()) return out;
        for (JsonElement p : v.getAsJsonArray()) {
            double x = d(p, "x"), y = d(p, "y");
            if (!Double.isNaN(x) && !Double.isNaN(y)) out.add(new double[]{x, y});
        }
        return out.size() >= 3 ? out : new ArrayList<double[]>();
    }

    private static JsonObject point(JsonObject p) {
        return p != null && !Double.isNaN(d(p, "x")) && !Double.isNaN(d(p, "y")) ? p : null;
    }

    // ---------------------------------------------------------------- search

    /** The adverts that match, sorted as the criteria say ("1" newest, "2" cheapest, "3" dearest, "4" largest). */
    List<JsonObject> search(final Criteria c) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject ad : adverts) if (inArea(ad, c) && fits(ad, c)) out.add(ad);
        Comparator<JsonObject> order;
        switch (c.sort) {
            case "2": order = Comparator.comparingInt(this::price); break;
            case "3": order = Comparator.comparingInt(this::price).reversed(); break;
            case "4": order = Comparator.comparingInt(this::surface).reversed(); break;
            default: order = Comparator.comparing((JsonObject ad) -> s(ad, "date")).reversed(); break;
        }
        Collections.sort(out, order.thenComparing(ad -> s(ad, "id")));
        return out;
    }

    private boolean inArea(JsonObject ad, Criteria c) {
        if (c.op != null && !c.op.equals(s(ad, "op"))) return false;
        double lat = d(ad, "lat"), lng = d(ad, "lng");
        if (!c.polygon.isEmpty()) return inside(lat, lng, c.polygon);
        if (c.point != null) {
            int radius = i(c.point, "radius");
            return radius <= 0 || radius >= 9999 || km(lat, lng, d(c.point, "x"), d(c.point, "y")) <= radius;
        }
        if (!c.locationIds.isEmpty()) return !Collections.disjoint(chain(s(ad, "locationId")), c.locationIds);
        return true;
    }

    /** A development fits when one of its properties does; its properties take the development's missing values. */
    private boolean fits(JsonObject ad, Criteria c) {
        if (!ad.has("children")) return unitFits(ad, ad, c);
        for (JsonElement ch : ad.getAsJsonArray("children")) if (unitFits(ch.getAsJsonObject(), ad, c)) return true;
        return false;
    }

    private boolean unitFits(JsonObject u, JsonObject ad, Criteria c) {
        String type = u.has("typeId") ? s(u, "typeId") : s(ad, "typeId");
        String sub = s(u, "subtypeId");
        if (!c.types.isEmpty() && !c.types.contains(type)) return false;
        boolean typeHasChosenSubtype = false;
        for (String st : c.subtypes) typeHasChosenSubtype |= subtypes.containsKey(st) && type.equals(s(subtypes.get(st), "typeId"));
        if (typeHasChosenSubtype && !c.subtypes.contains(sub)) return false;
        int price = i(u, "price"), surface = i(u, "surface");
        return (c.priceMin <= 0 || price >= c.priceMin) && (c.priceMax <= 0 || price <= c.priceMax)
                && (c.surfaceMin <= 0 || surface >= c.surfaceMin) && (c.surfaceMax <= 0 || surface <= c.surfaceMax)
                && i(u, "rooms") >= c.rooms && i(u, "baths") >= c.baths;
    }

    /** Price of an advert; a development's is its cheapest property's. */
    int price(JsonObject ad) {
        return extreme(ad, "price", true);
    }

    int surface(JsonObject ad) {
        return extreme(ad, "surface", false);
    }

    private int extreme(JsonObject ad, String key, boolean min) {
        if (!ad.has("children")) return i(ad, key);
        int best = min ? Integer.MAX_VALUE : 0;
        for (JsonElement ch : ad.getAsJsonArray("children")) best = min ? Math.min(best, i(ch, key)) : Math.max(best, i(ch, key));
        return best;
    }

    private static boolean inside(double x, double y, List<double[]> poly) {
        boolean in = false;
        for (int a = 0, b = poly.size() - 1; a < poly.size(); b = a++) {
            double[] p = poly.get(a), q = poly.get(b);
            if ((p[1] > y) != (q[1] > y) && x < (q[0] - p[0]) * (y - p[1]) / (q[1] - p[1]) + p[0]) in = !in;
        }
        return in;
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** Centre of the searched area [lat, lng]: the point, the polygon's middle, the location, or the results' middle. */
    double[] center(Criteria c, List<JsonObject> found) {
        if (c.point != null) return new double[]{d(c.point, "x"), d(c.point, "y")};
        List<double[]> pts = new ArrayList<>(c.polygon);
        if (pts.isEmpty() && !c.locationIds.isEmpty() && locations.containsKey(c.locationIds.get(0))) {
            JsonObject l = locations.get(c.locationIds.get(0));
            return new double[]{d(l, "lat"), d(l, "lng")};
        }
        if (pts.isEmpty()) for (JsonObject ad : found) pts.add(new double[]{d(ad, "lat"), d(ad, "lng")});
        if (pts.isEmpty()) {
            JsonObject country = locations.values().iterator().next();
            return new double[]{d(country, "lat"), d(country, "lng")};
        }
        double lat = 0, lng = 0;
        for (double[] p : pts) {
            lat += p[0];
            lng += p[1];
        }
        return new double[]{lat / pts.size(), lng / pts.size()};
    }

    /** The portal's web address of a search, e.g. https://www.property-portal.example/venta/madrid. */
    String searchUrl(Criteria c) {
        String op = c.op == null ? "inmuebles" : s(operations.get(c.op), "slug");
        String loc = !c.locationIds.isEmpty() && locations.containsKey(c.locationIds.get(0))
                ? s(locations.get(c.locationIds.get(0)), "slug") : s(locations.values().iterator().next(), "slug");
        return web + "/" + op + "/" + loc;
    }

    // ---------------------------------------------------------------- answers built from adverts

    private String img(JsonObject u, int k) {
        int n = Integer.parseInt(s(u, "id").replaceAll("\\D", "0")) % 4;
        return base + "/img/house" + ((n + k) % 4 + 1) + ".png";
    }

    private JsonArray images(JsonObject u) {
        JsonArray a = new JsonArray();
        for (int k = 0; k < Math.max(1, i(u, "images")); k++) a.add(new JsonPrimitive(img(u, k)));
        return a;
    }

    private String typeName(JsonObject u, JsonObject ad) {
        if (subtypes.containsKey(s(u, "subtypeId"))) return s(subtypes.get(s(u, "subtypeId")), "name");
        return s(types.get(u.has("typeId") ? s(u, "typeId") : s(ad, "typeId")), "name");
    }

    private String place(JsonObject ad) {
        JsonObject town = locations.get(s(ad, "locationId"));
        JsonObject up = locations.get(s(town, "parent"));
        return s(town, "name").equals(s(up, "name")) || up == null ? s(town, "name") : s(town, "name") + ", " + s(up, "name");
    }

    private String perUnit(JsonObject u, String op) {
        int surface = i(u, "surface");
        if (surface <= 0) return "";
        double v = (double) i(u, "price") / surface;
        return "2".equals(op) ? String.format(Locale.ROOT, "%.1f", v).replace('.', ',') + " " + currency + "/" + unit
                : money((int) Math.round(v), "1") + "/" + unit;
    }

    private static String distance(double km) {
        return km < 1 ? Math.round(km * 1000) + " m" : String.format(Locale.ROOT, "%.1f", km).replace('.', ',') + " km";
    }

    /** One property of a development, as the listing and the detail show it. */
    private JsonObject child(JsonObject u, JsonObject ad) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s(u, "id"));
        o.addProperty("urlMainImage", img(u, 0));
        o.addProperty("title", s(u, "title"));
        o.addProperty("price", money(i(u, "price"), s(ad, "op")));
        o.addProperty("pricePerUnit", perUnit(u, s(ad, "op")));
        o.addProperty("bathrooms", s(u, "baths"));
        o.addProperty("rooms", s(u, "rooms"));
        o.addProperty("areaBuilt", area(i(u, "surface")));
        o.addProperty("stringPropertyType", typeName(u, ad));
        o.addProperty("locationLatitudeDetail", s(ad, "lat"));
        o.addProperty("locationLongitudeDetail", s(ad, "lng"));
        return o;
    }

    /** Fields shared by the listing item and the detail. A development shows its cheapest and smallest property. */
    private JsonObject common(JsonObject ad) {
        JsonObject o = new JsonObject();
        boolean dev = ad.has("children");
        o.addProperty("id", s(ad, "id"));
        o.addProperty("title", s(ad, "title"));
        o.addProperty("urlMainImage", img(ad, 0));
        o.addProperty("price", (dev ? "Desde " : "") + money(price(ad), s(ad, "op")));
        if (ad.has("oldPrice")) o.addProperty("price2", "Antes " + money(i(ad, "oldPrice"), s(ad, "op")));
        if (!dev) o.addProperty("pricePerUnit", perUnit(ad, s(ad, "op")));
        o.addProperty("picsNumber", Math.max(1, i(ad, "images")));
        o.addProperty("bathrooms", String.valueOf(dev ? extreme(ad, "baths", true) : i(ad, "baths")));
        o.addProperty("rooms", String.valueOf(dev ? extreme(ad, "rooms", true) : i(ad, "rooms")));
        o.addProperty("location", place(ad));
        o.addProperty("isDevelopment", dev);
        o.addProperty("highlightType", s(ad, "highlight"));
        o.addProperty("areaBuilt", area(dev ? extreme(ad, "surface", true) : i(ad, "surface")));
        o.addProperty("description", s(ad, "description"));
        o.addProperty("locationLatitudeDetail", s(ad, "lat"));
        o.addProperty("locationLongitudeDetail", s(ad, "lng"));
        return o;
    }

    /** An advert of the listing's "adList". */
    JsonObject listItem(JsonObject ad, double[] center) {
        JsonObject o = common(ad);
        o.addProperty("urlLogo", s(agencies.get(s(ad, "agencyId")), "urlLogoAgency"));
        if (!"standard".equals(s(ad, "highlight"))) o.addProperty("urlMarker", base + "/img/marker.png");
        o.addProperty("address", s(ad, "address"));
        o.add("serviceTypeIds", ad.has("serviceTypeIds") ? ad.get("serviceTypeIds") : new JsonArray());
        if (center != null) o.addProperty("distanceToCenter", distance(km(center[0], center[1], d(ad, "lat"), d(ad, "lng"))));
        if (ad.has("children")) {
            JsonArray l = new JsonArray();
            for (JsonElement ch : ad.getAsJsonArray("children")) l.add(child(ch.getAsJsonObject(), ad));
            o.add("propertyTypes", l);
        }
        return o;
    }

    /** The detail of an advert, or of one property (child) of a development. */
    JsonObject detail(JsonObject ad, JsonObject unitOfDevelopment) {
        JsonObject u = unitOfDevelopment == null ? ad : unitOfDevelopment;
        JsonObject o = common(ad);
        String op = s(ad, "op");
        if (unitOfDevelopment != null) {
            JsonObject c = child(u, ad);
            for (String k : new String[]{"id", "title", "urlMainImage", "price", "pricePerUnit", "bathrooms", "rooms", "areaBuilt"}) {
                o.add(k, c.get(k));
            }
            o.addProperty("picsNumber", Math.max(1, i(u, "images")));
            o.addProperty("isDevelopment", false);
            o.remove("price2");
        }
        String kind = typeName(u, ad);
        o.addProperty("street", s(ad, "address"));
        o.addProperty("subtitle", kind + " en " + s(operations.get(op), "name").toLowerCase(Locale.ROOT) + " en "
                + s(locations.get(s(ad, "locationId")), "name"));
        o.addProperty("referenceNumber", s(ad, "ref"));
        String[] date = s(ad, "date").split("-");
        o.addProperty("dateUpdate", "Actualizado el " + date[2] + "/" + date[1] + "/" + date[0]);
        o.addProperty("stringPropertyType", kind);
        o.addProperty("urlValnobex", web + data.get("detailPath").getAsString() + s(u, "id") + "_"
                + plain(s(u, "title")).replaceAll("[^a-z0-9]+", "-"));
        o.addProperty("paymentAd", !"standard".equals(s(ad, "highlight")));
        o.add("imagesList", images(u));
        JsonObject agency = agencies.get(s(ad, "agencyId"));
        if (agency != null) {
            JsonObject a = new JsonObject();
            for (String k : new String[]{"id", "name", "urlAgency", "urlLogoAgency", "address", "showAddress", "showWebUrl"}) a.add(k, agency.get(k));
            o.add("agencyBean", a);
        }
        o.add("adCharacteristics", ad.has("chars") ? ad.get("chars") : new JsonArray());
        JsonArray res = new JsonArray();
        for (String id : list(ad, "agentIds")) if (agents.containsKey(id)) res.add(agents.get(id));
        o.add("resources", res);
        if (unitOfDevelopment == null && ad.has("children")) {
            JsonArray l = new JsonArray();
            for (JsonElement ch : ad.getAsJsonArray("children")) l.add(child(ch.getAsJsonObject(), ad));
            o.add("developmentProperties", l);
        }
        return o;
    }

    /** An advert of the favourites list (any advert or development property id). */
    JsonObject favourite(String id) {
        JsonObject parent = parentOf.get(id);
        JsonObject d = parent == null ? detail(units.get(id), null) : detail(parent, units.get(id));
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "title", "urlMainImage", "price", "price2", "pricePerUnit", "bathrooms", "rooms", "location",
                "areaBuilt", "description", "referenceNumber", "stringPropertyType", "imagesList"}) {
            if (d.has(k)) o.add(k, d.get(k));
        }
        o.add("address", d.get("street"));
        o.add("latitude", d.get("locationLatitudeDetail"));
        o.add("longitude", d.get("locationLongitudeDetail"));
        return o;
    }

    // ---------------------------------------------------------------- alerts

    /**
     * Criteria in the form AlertsHelper and GetListAdsHelper parse: integer texts ("0" = no limit), the *Format
     * texts, property types as "[a,b]" without quotes, locationIds an array, polySearch [{"x","y"}] or "".
     */
    JsonObject alert(Criteria c) {
        JsonObject o = new JsonObject();
        o.addProperty("name", c.name);
        o.addProperty("operationType", c.op == null ? "" : s(operations.get(c.op), "name"));
        o.addProperty("operationTypeId", c.op == null ? "0" : c.op);
        String text = "";
        if (c.point != null) text = s(c.point, "locationText");
        else if (c.polygon.isEmpty()) {
            List<String> names = new ArrayList<>();
            for (String id : c.locationIds) if (locations.containsKey(id)) names.add(s(locations.get(id), "name"));
            text = String.join(", ", names);
        }
        o.addProperty("locationText", text);
        String[] levels = {"0", "0", "0", "0"};
        if (c.point == null && c.polygon.isEmpty() && !c.locationIds.isEmpty()) {
            for (String id : chain(c.locationIds.get(0))) {
                int level = i(locations.get(id), "level");
                if (level >= 1 && level <= 4) levels[level - 1] = id;
            }
        }
        for (int k = 0; k < 4; k++) o.addProperty("locationLevel" + (k + 1), levels[k]);
        o.addProperty("rooms", String.valueOf(c.rooms));
        o.addProperty("bathrooms", String.valueOf(c.baths));
        o.addProperty("priceMin", String.valueOf(c.priceMin));
        o.addProperty("priceMax", String.valueOf(c.priceMax));
        o.addProperty("priceMinFormat", c.priceMin > 0 ? money(c.priceMin, c.op) : "");
        o.addProperty("priceMaxFormat", c.priceMax > 0 ? money(c.priceMax, c.op) : "");
        o.addProperty("surfaceMin", String.valueOf(c.surfaceMin));
        o.addProperty("surfaceMax", String.valueOf(c.surfaceMax));
        o.addProperty("surfaceMinFormat", c.surfaceMin > 0 ? area(c.surfaceMin) : "");
        o.addProperty("surfaceMaxFormat", c.surfaceMax > 0 ? area(c.surfaceMax) : "");
        List<String> typeNames = new ArrayList<>(), subNames = new ArrayList<>();
        for (String t : c.types) typeNames.add(s(types.get(t), "name"));
        for (String t : c.subtypes) subNames.add(s(subtypes.get(t), "name"));
        o.addProperty("propertyType", "[" + String.join(",", typeNames) + "]");
        o.addProperty("propertyTypeId", "[" + String.join(",", c.types) + "]");
        o.addProperty("propertySubtype", "[" + String.join(",", subNames) + "]");
        o.addProperty("propertySubtypeId", "[" + String.join(",", c.subtypes) + "]");
        JsonArray ids = new JsonArray();
        for (String id : c.locationIds) ids.add(new JsonPrimitive(id));
        o.add("locationIds", ids);
        if (c.polygon.isEmpty()) o.addProperty("polySearch", "");
        else {
            JsonArray poly = new JsonArray();
            for (double[] p : c.polygon) {
                JsonObject xy = new JsonObject();
                xy.addProperty("x", p[0]);
                xy.addProperty("y", p[1]);
                poly.add(xy);
            }
            o.add("polySearch", poly);
        }
        return o;
    }
}
