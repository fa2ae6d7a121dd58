// Stand-in for the Smartsheet API 2.0, for tests and local runs: the in-memory data and the endpoints that read
// and change it. Everything but the token's user is created through these endpoints.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import standin.SmartsheetApiServer.ApiError;
import standin.SmartsheetApiServer.Req;

final class Store {
    static final ObjectMapper M = new ObjectMapper();
    static final long HOME = 0, NOWHERE = -1;
    static final Set<String> SHARED = Set.of("sheets", "reports", "sights", "workspaces"), CREATED = Set.of("reports", "sights", "templates"),
        CONTAINERS = Set.of("workspaces", "folders");

    /** A sheet or template: its summary object (also in objs) and its columns and rows. */
    static final class Sheet {
        final ObjectNode o;
        final List<ObjectNode> cols = new ArrayList<>(), rows = new ArrayList<>();
        long autoNumber;
        Sheet(ObjectNode o) { this.o = o; }
        long id() { return o.get("id").asLong(); }
    }

    // Every object by id; "_k" is its kind, "_in" its container (HOME, a workspace or a folder); "_" fields stay inside.
    final Map<Long, ObjectNode> objs = new LinkedHashMap<>();
    final Map<Long, Sheet> sheets = new HashMap<>();
    final Map<Long, byte[]> files = new HashMap<>();
    final ArrayNode favorites = M.createArrayNode();
    final Set<String> refreshTokens = new HashSet<>();
    final Random random = new Random();
    final ObjectNode me;
    long seq = 3_104_000_000_000_000L;
    Req r;
    String base;

    Store(String email, String name) {
        me = obj("user", name);
        int sp = name.indexOf(' ');
        me.put("email", email).put("firstName", sp < 0 ? name : name.substring(0, sp)).put("lastName", sp < 0 ? "" : name.substring(sp + 1))
            .put("admin", true).put("licensedSheetCreator", true).put("groupAdmin", true).put("resourceViewer", true)
            .put("status", "ACTIVE").put("locale", "en_US").put("timeZone", "UTC");
        me.putObject("account").put("id", newId()).put("name", name);
    }

    // ---- helpers ----

    static ApiError notFound() { return new ApiError(404, 1006, "Not Found"); }
    static ApiError bad(int code, String message) { return new ApiError(400, code, message); }
    static ApiError invalid(int code, Object value, String name) {
        return bad(code, "The value " + value + " was not valid for the " + (code == 1018 ? "parameter " : "attribute ") + name + ".");
    }
    static String now() { return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString(); }
    static String k(JsonNode o) { return o.path("_k").asText(); }
    static long id(JsonNode o) { return o.get("id").asLong(); }
    static String kind(String plural) { return plural.replaceAll("s$", ""); }
    static Set<String> set(String csv) { return new HashSet<>(Arrays.asList(csv.split(","))); }
    static String sid(long id) { return Long.toString(id, 36).toUpperCase(); }
    long newId() { return seq += 1009; }

    static long l(JsonNode n) { return n == null || n.isNull() || n.isMissingNode() ? 0 : l(n.asText()); }

    static long l(String s) {
        try { return Long.parseLong(s.trim()); } catch (NumberFormatException e) { throw invalid(1031, s, "id"); }
    }

    static long unsid(String s) {
        try { return Long.parseLong(s, 36); } catch (NumberFormatException e) { throw notFound(); }
    }

    static String req(JsonNode b, String f) {
        JsonNode v = b.get(f);
        if (v == null || v.isNull() || v.asText().isEmpty()) throw bad(1012, "A required object attribute is missing from your request: " + f + ".");
        return v.asText();
    }

    static List<JsonNode> many(JsonNode b) {
        List<JsonNode> l = new ArrayList<>();
        if (b.isArray()) b.forEach(l::add); else if (!b.isMissingNode()) l.add(b);
        return l;
    }

    String rq(String k) {
        String v = r.q(k);
        if (v == null || v.isEmpty()) throw bad(1009, "A required parameter is missing from your request: " + k + ".");
        return v;
    }

    static ObjectNode pub(ObjectNode o) {
        ObjectNode c = M.createObjectNode();
        for (Map.Entry<String, JsonNode> e : o.properties()) if (!e.getKey().startsWith("_")) c.set(e.getKey(), e.getValue().deepCopy());
        return c;
    }

    static ObjectNode ok(JsonNode result) {
        ObjectNode o = M.createObjectNode().put("message", "SUCCESS").put("resultCode", 0);
        if (result != null) o.set("result", result);
        return o;
    }

    ObjectNode by() { return M.createObjectNode().put("email", me.get("email").asText()).put("name", me.get("name").asText()); }

    ObjectNode obj(String kind, String name) {
        ObjectNode o = M.createObjectNode().put("id", newId());
        if (name != null) o.put("name", name);
        objs.put(id(o), o.put("_k", kind));
        return o;
    }

    /** A sheet, report, dashboard, template, folder or workspace in a container; owned items get the owner's share. */
    ObjectNode item(String kind, String name, long in) {
        ObjectNode o = obj(kind, name).put("_in", in).put("accessLevel", "OWNER");
        o.put("permalink", base + "/" + kind + "s/" + sid(id(o))).put("createdAt", now()).put("modifiedAt", now());
        if (!kind.equals("folder") && !kind.equals("workspace")) o.put("owner", me.get("email").asText()).put("ownerId", id(me));
        if (SHARED.contains(kind + "s")) {
            obj("share", null).put("_on", id(o)).put("type", "USER").put("userId", id(me)).put("email", me.get("email").asText())
                .put("name", me.get("name").asText()).put("accessLevel", "OWNER").put("scope", "ITEM").put("createdAt", now()).put("modifiedAt", now());
        }
        return o;
    }

    ObjectNode get(long id, String kinds) {
        ObjectNode o = objs.get(id);
        if (o == null || !("|" + kinds + "|").contains("|" + k(o) + "|")) throw notFound();
        return o;
    }

    Sheet sheet(long id) { get(id, "sheet"); return sheets.get(id); }

    List<ObjectNode> all(Predicate<ObjectNode> p) {
        List<ObjectNode> l = new ArrayList<>();
        for (ObjectNode o : objs.values()) if (p.test(o)) l.add(o);
        return l;
    }

    List<ObjectNode> ofKind(String kind) { return all(o -> k(o).equals(kind)); }

    static List<JsonNode> map(List<ObjectNode> l, Function<ObjectNode, JsonNode> f) {
        List<JsonNode> out = new ArrayList<>();
        for (ObjectNode o : l) out.add(f.apply(o));
        return out;
    }

    /** Applies f to the body, or to each element of an array body (the API's optional bulk semantics). */
    static JsonNode each(JsonNode body, Function<JsonNode, JsonNode> f) {
        if (!body.isArray()) return f.apply(body);
        ArrayNode a = M.createArrayNode();
        for (JsonNode x : body) a.add(f.apply(x));
        return a;
    }

    JsonNode page(List<? extends JsonNode> all) { return page(all, "data", false); }

    /** Offset paging (page, pageSize, includeAll) or token paging (paginationType=token, maxItems, lastKey). */
    JsonNode page(List<? extends JsonNode> all, String key, boolean token) {
        ObjectNode o = M.createObjectNode();
        int n = all.size();
        ArrayNode d = o.putArray(key);
        if (token || "token".equals(r.q("paginationType")) || r.q("maxItems") != null || r.q("lastKey") != null) {
            int from;
            try { from = r.q("lastKey") == null ? 0 : Integer.parseInt(new String(Base64.getUrlDecoder().decode(r.q("lastKey")))); }
            catch (IllegalArgumentException e) { throw invalid(1018, r.q("lastKey"), "lastKey"); }
            int to = Math.min(n, from + r.qi("maxItems", 100));
            d.addAll(all.subList(Math.min(from, to), to));
            if (to < n) o.put("lastKey", Base64.getUrlEncoder().encodeToString(String.valueOf(to).getBytes()));
            return o;
        }
        int size = r.qb("includeAll") ? Math.max(n, 1) : r.qi("pageSize", 100);
        if (size < 1) throw invalid(1018, size, "pageSize");
        int pages = (n + size - 1) / size, p = Math.max(1, Math.min(r.qi("page", 1), Math.max(pages, 1)));
        d.addAll(all.subList(Math.min(n, (p - 1) * size), Math.min(n, p * size)));
        o.put("pageNumber", p).put("pageSize", size).put("totalPages", pages).put("totalCount", n);
        return o;
    }

    Set<String> include() {
        Set<String> s = r.include();
        if (s.contains("all")) s.addAll(List.of("data", "attachments", "discussions", "shares"));
        return s;
    }

    // ---- routing ----

    JsonNode route(Req q) {
        r = q;
        base = q.base;
        String[] g = r.seg;
        // users, groups, contacts, favorites, server info, search
        if (r.at("GET", "users")) {
            Set<String> emails = new HashSet<>(Arrays.asList(Objects.toString(r.q("email"), "").toLowerCase().split(",")));
            return page(map(all(u -> k(u).equals("user") && (r.q("email") == null || emails.contains(u.get("email").asText().toLowerCase()))), Store::pub));
        }
        if (r.at("GET", "users/me")) return pub(me);
        if (r.at("GET", "users/*")) return pub(get(r.id(0), "user"));
        if (r.at("POST", "users")) return addUser(r.json());
        if (r.at("PUT", "users/*")) return ok(pub(setUser(get(r.id(0), "user"), r.json())));
        if (r.at("DELETE", "users/*")) return deleteUser(get(r.id(0), "user"));
        if (r.at("GET", "groups")) return page(map(ofKind("group"), x -> groupOut(x, false)));
        if (r.at("GET", "groups/*")) return groupOut(get(r.id(0), "group"), true);
        if (r.at("POST", "groups")) return addGroup(r.json());
        if (r.at("PUT", "groups/*")) return updateGroup(get(r.id(0), "group"), r.json());
        if (r.at("DELETE", "groups/*")) return remove(get(r.id(0), "group"));
        if (r.at("POST", "groups/*/members")) return addMembers(get(r.id(0), "group"), r.json());
        if (r.at("DELETE", "groups/*/members/*")) return removeMember(get(r.id(0), "group"), r.id(1));
        if (r.at("GET", "contacts")) return page(map(ofKind("contact"), this::contactOut));
        if (r.at("GET", "contacts/$")) return contactOut(get(unsid(r.strs[0]), "contact"));
        if (r.at("POST", "contacts")) return ok(each(r.json(), c -> contactOut(obj("contact", req(c, "name")).put("email", req(c, "email")))));
        if (r.at("GET", "favorites")) return page(many(favorites));
        if (r.at("POST", "favorites")) return addFavorites(r.json());
        if (r.at("DELETE", "favorites/$")) return removeFavorites(r.strs[0], rq("objectIds"));
        if (r.at("GET", "serverinfo")) return serverInfo();
        if (r.at("GET", "search")) return search(null);
        if (r.at("GET", "search/sheets/*")) return search(sheet(r.id(0)));
        // home, workspaces, folders
        if (r.at("GET", "home/folders")) return page(map(in(HOME, "folder"), Store::pub));
        if (r.at("POST", "home/folders")) return ok(pub(item("folder", req(r.json(), "name"), HOME)));
        if (r.at("GET", "workspaces")) return page(map(ofKind("workspace"), Store::pub));
        if (r.at("POST", "workspaces")) return ok(pub(item("workspace", req(r.json(), "name"), NOWHERE)));
        if (r.at("GET", "$/*") && CONTAINERS.contains(g[0])) return pub(get(r.id(0), kind(g[0])));
        if (r.at("PUT", "$/*") && Set.of("workspaces", "folders", "sheets", "sights").contains(g[0])) return rename(get(r.id(0), kind(g[0])));
        if (r.at("DELETE", "$/*") && Set.of("workspaces", "folders", "sheets", "sights").contains(g[0])) return remove(get(r.id(0), kind(g[0])));
        if (r.at("GET", "$/*/children") && CONTAINERS.contains(g[0])) return children(container(r.id(0)));
        if (r.at("GET", "$/*/folders") && CONTAINERS.contains(g[0])) return page(map(in(container(r.id(0)), "folder"), Store::pub));
        if (r.at("POST", "$/*/folders") && CONTAINERS.contains(g[0])) return ok(pub(item("folder", req(r.json(), "name"), container(r.id(0)))));
        if (r.at("POST", "workspaces/*/copy")) return copyWorkspace(get(r.id(0), "workspace"), r.json());
        if (r.at("POST", "$/*/copy") && Set.of("folders", "sights", "sheets").contains(g[0])) return copy(get(r.id(0), kind(g[0])), r.json());
        if (r.at("POST", "$/*/move") && Set.of("folders", "sights", "sheets").contains(g[0])) return move(get(r.id(0), kind(g[0])), r.json());
        // sheets, reports, dashboards, templates
        if (r.at("GET", "sheets")) return page(map(ofKind("sheet"), Store::pub));
        if (r.at("POST", "sheets")) return createSheet(HOME, r.json());
        if (r.at("POST", "$/*/sheets") && CONTAINERS.contains(g[0])) return createSheet(container(r.id(0)), r.json());
        if (r.at("POST", "sheets/import")) return importSheet(HOME);
        if (r.at("POST", "$/*/sheets/import") && CONTAINERS.contains(g[0])) return importSheet(container(r.id(0)));
        if (r.at("GET", "sheets/*")) return sheetOut(sheet(r.id(0)));
        if (r.at("GET", "templates")) return page(map(ofKind("template"), Store::pub));
        if (r.at("GET", "reports")) return page(map(ofKind("report"), Store::pub));
        if (r.at("GET", "reports/*")) return reportOut(get(r.id(0), "report"));
        if (r.at("GET", "sights")) return page(map(ofKind("sight"), this::sightOut));
        if (r.at("GET", "sights/*")) return sightOut(get(r.id(0), "sight"));
        if (r.at("POST", "$") && CREATED.contains(g[0])) return createItem(kind(g[0]), HOME, r.json());
        if (r.at("POST", "$/*/$") && CONTAINERS.contains(g[0]) && CREATED.contains(g[2])) return createItem(kind(g[2]), container(r.id(0)), r.json());
        // columns, rows, cells
        if (r.at("GET", "sheets/*/columns")) return page(map(sheet(r.id(0)).cols, Store::pub));
        if (r.at("POST", "sheets/*/columns")) return addColumns(sheet(r.id(0)), r.json());
        if (r.at("GET", "sheets/*/columns/*")) return pub(col(sheet(r.id(0)), r.id(1)));
        if (r.at("PUT", "sheets/*/columns/*")) return updateColumn(sheet(r.id(0)), r.id(1), r.json());
        if (r.at("DELETE", "sheets/*/columns/*")) return deleteColumn(sheet(r.id(0)), r.id(1));
        if (r.at("POST", "sheets/*/rows")) return addRows(sheet(r.id(0)), r.json());
        if (r.at("PUT", "sheets/*/rows")) return updateRows(sheet(r.id(0)), r.json());
        if (r.at("DELETE", "sheets/*/rows")) return deleteRows(sheet(r.id(0)), rq("ids"));
        if (r.at("DELETE", "sheets/*/rows/*")) return deleteRows(sheet(r.id(0)), String.valueOf(r.id(1)));
        if (r.at("GET", "sheets/*/rows/*")) return rowGet(sheet(r.id(0)), r.id(1));
        if (r.at("POST", "sheets/*/rows/move")) return moveRows(sheet(r.id(0)), r.json(), true);
        if (r.at("POST", "sheets/*/rows/copy")) return moveRows(sheet(r.id(0)), r.json(), false);
        if (r.at("GET", "sheets/*/rows/*/columns/*/history")) return history(sheet(r.id(0)), r.id(1), r.id(2));
        // attachments
        if (r.at("GET", "sheets/*/attachments")) { long s = sheet(r.id(0)).id(); return page(map(atts(a -> a.path("_sheet").asLong() == s), a -> attOut(a, false))); }
        if (r.at("POST", "sheets/*/attachments")) return upload(sheet(r.id(0)).id(), "SHEET", r.id(0), null);
        if (r.at("GET", "sheets/*/rows/*/attachments") || r.at("GET", "sheets/*/comments/*/attachments")) {
            if (r.at("GET", "sheets/*/rows/*/attachments")) row(sheet(r.id(0)), r.id(1)); else comment(r.id(0), r.id(1));
            return page(map(atts(a -> a.path("parentId").asLong() == r.id(1)), a -> attOut(a, false)));
        }
        if (r.at("POST", "sheets/*/rows/*/attachments")) { row(sheet(r.id(0)), r.id(1)); return upload(r.id(0), "ROW", r.id(1), null); }
        if (r.at("POST", "sheets/*/comments/*/attachments")) { comment(r.id(0), r.id(1)); return upload(r.id(0), "COMMENT", r.id(1), null); }
        if (r.at("GET", "sheets/*/discussions/*/attachments")) {
            Set<Long> cs = new HashSet<>();
            for (ObjectNode c : comments(discussion(r.id(0), r.id(1)))) cs.add(id(c));
            return page(map(atts(a -> cs.contains(a.path("parentId").asLong())), a -> attOut(a, false)));
        }
        if (r.at("GET", "sheets/*/attachments/*")) return attOut(attachment(r.id(0), r.id(1)), true);
        if (r.at("DELETE", "sheets/*/attachments/*")) return remove(attachment(r.id(0), r.id(1)));
        if (r.at("GET", "sheets/*/attachments/*/versions")) return page(map(versions(attachment(r.id(0), r.id(1))), a -> attOut(a, false)));
        if (r.at("DELETE", "sheets/*/attachments/*/versions")) { versions(attachment(r.id(0), r.id(1))).forEach(a -> delete(id(a))); return ok(null); }
        if (r.at("POST", "sheets/*/attachments/*/versions")) {
            ObjectNode a = attachment(r.id(0), r.id(1));
            return upload(r.id(0), a.get("parentType").asText(), a.get("parentId").asLong(), a);
        }
        // discussions and comments
        if (r.at("GET", "sheets/*/discussions")) { long s = sheet(r.id(0)).id(); return page(map(all(d -> k(d).equals("discussion") && d.path("_sheet").asLong() == s), d -> discOut(d, r.include().contains("comments")))); }
        if (r.at("GET", "sheets/*/rows/*/discussions")) { row(sheet(r.id(0)), r.id(1)); return page(map(all(d -> k(d).equals("discussion") && d.path("parentId").asLong() == r.id(1)), d -> discOut(d, r.include().contains("comments")))); }
        if (r.at("POST", "sheets/*/discussions")) return addDiscussion(sheet(r.id(0)).id(), "SHEET", r.id(0), r.json());
        if (r.at("POST", "sheets/*/rows/*/discussions")) { row(sheet(r.id(0)), r.id(1)); return addDiscussion(r.id(0), "ROW", r.id(1), r.json()); }
        if (r.at("GET", "sheets/*/discussions/*")) return discOut(discussion(r.id(0), r.id(1)), true);
        if (r.at("DELETE", "sheets/*/discussions/*")) return remove(discussion(r.id(0), r.id(1)));
        if (r.at("POST", "sheets/*/discussions/*/comments")) return ok(commentOut(newComment(r.id(0), id(discussion(r.id(0), r.id(1))), req(r.json(), "text"))));
        if (r.at("GET", "sheets/*/comments/*")) return commentOut(comment(r.id(0), r.id(1)));
        if (r.at("PUT", "sheets/*/comments/*")) return ok(commentOut(comment(r.id(0), r.id(1)).put("text", req(r.json(), "text")).put("modifiedAt", now())));
        if (r.at("DELETE", "sheets/*/comments/*")) return deleteComment(comment(r.id(0), r.id(1)));
        // shares (per type and the unified /shares) and publish settings
        if ((r.at(r.method, "$/*/shares") || r.at(r.method, "$/*/shares/$")) && SHARED.contains(g[0]))
            return shares(get(r.id(0), kind(g[0])), g.length == 4 ? r.strs[1] : null, false);
        if (r.at(r.method, "shares") || r.at(r.method, "shares/$")) return shares(get(l(rq("assetId")), rq("assetType")), g.length == 2 ? r.strs[0] : null, true);
        if ((r.at("GET", "$/*/publish") || r.at("PUT", "$/*/publish")) && Set.of("sheets", "reports", "sights").contains(g[0])) return publish(get(r.id(0), kind(g[0])));
        throw notFound();
    }

    // ---- containers: home, workspaces, folders and what they hold ----

    long container(long id) { return id == HOME ? HOME : id(get(id, "workspace|folder")); }

    /** What a container holds, of one kind (null: all). */
    List<ObjectNode> in(long container, String kind) { return all(o -> o.path("_in").asLong(-2) == container && (kind == null || k(o).equals(kind))); }

    long workspaceOf(ObjectNode o) {
        long w = o.path("_in").asLong(HOME);
        for (ObjectNode p; w > 0 && (p = objs.get(w)) != null; w = p.path("_in").asLong(HOME)) if (k(p).equals("workspace")) return w;
        return HOME;
    }

    long destination(JsonNode b) {
        String t = b.path("destinationType").asText("").toLowerCase();
        if (t.equals("home")) return HOME;
        if (!t.equals("folder") && !t.equals("workspace")) throw invalid(1031, t, "destinationType");
        return id(get(l(b.get("destinationId")), t));
    }

    ObjectNode brief(ObjectNode o) {
        return M.createObjectNode().put("id", id(o)).put("name", o.path("name").asText()).put("type", k(o))
            .put("accessLevel", "OWNER").put("permalink", o.path("permalink").asText());
    }

    JsonNode children(long in) {
        Set<String> types = new HashSet<>();
        for (String t : Objects.toString(r.q("childrenResourceTypes"), "folders,sheets,reports,templates,sights").split(","))
            types.add(t.trim().toLowerCase().replaceAll("s$", ""));
        return page(map(all(o -> o.path("_in").asLong(-2) == in && types.contains(k(o))), o -> pub(o).put("resourceType", k(o))), "data", true);
    }

    /** PUT: a new name; a sheet's also its userSettings and projectSettings, its name then optional. */
    JsonNode rename(ObjectNode o) {
        JsonNode b = r.json();
        if (k(o).equals("sheet")) for (String f : new String[] {"userSettings", "projectSettings"}) if (b.hasNonNull(f)) o.set(f, b.get(f).deepCopy());
        o.put("name", k(o).equals("sheet") && !b.has("name") ? o.get("name").asText() : req(b, "name")).put("modifiedAt", now());
        return ok(pub(o));
    }

    JsonNode remove(ObjectNode o) {
        delete(id(o));
        return ok(null);
    }

    /** Deletes an object and all that hangs on it: contents, shares, rows' attachments and discussions, comments. */
    void delete(long id) {
        ObjectNode o = objs.remove(id);
        if (o == null) return;
        sheets.remove(id);
        files.remove(id);
        for (ObjectNode x : all(x -> x.path("_in").asLong(-2) == id || x.path("_on").asLong() == id || x.path("_sheet").asLong() == id
                || x.path("parentId").asLong() == id || k(x).equals("comment") && x.path("discussionId").asLong() == id
                || k(x).equals("share") && x.path("groupId").asLong() == id)) delete(id(x));
        favorites.removeIf(f -> f.path("objectId").asLong() == id);
    }

    JsonNode move(ObjectNode o, JsonNode b) {
        long to = destination(b);
        for (ObjectNode p = objs.get(to); p != null; p = objs.get(p.path("_in").asLong(HOME)))
            if (id(p) == id(o)) throw invalid(1031, to, "destinationId");
        o.put("_in", to).put("modifiedAt", now());
        return ok(brief(o));
    }

    JsonNode copy(ObjectNode o, JsonNode b) {
        return ok(brief(copyItem(o, destination(b), req(b, "newName"), include())));
    }

    JsonNode copyWorkspace(ObjectNode w, JsonNode b) {
        return ok(brief(copyItem(w, NOWHERE, req(b, "newName"), include())));
    }

    ObjectNode copyItem(ObjectNode o, long in, String name, Set<String> inc) {
        if (sheets.containsKey(id(o))) return copySheet(sheets.get(id(o)), k(o), in, name, inc).o;
        List<ObjectNode> kids = in(id(o), null);
        ObjectNode c = item(k(o), name, in);
        if (o.has("_src")) c.set("_src", o.get("_src").deepCopy());
        for (ObjectNode ch : kids) copyItem(ch, id(c), ch.get("name").asText(), inc);
        return c;
    }

    /** Stand-in only: reports, dashboards and templates can't be created through the real API. */
    JsonNode createItem(String kind, long in, JsonNode b) {
        String name = req(b, "name");
        if (kind.equals("template")) return ok(pub(copySheet(sheet(l(b.get("fromId"))), "template", in, name, Set.of("data")).o));
        ObjectNode o = item(kind, name, in);
        if (kind.equals("report")) {
            ArrayNode src = o.putArray("_src");
            for (JsonNode s : b.path("sourceSheets")) src.add(sheet(l(s.has("id") ? s.get("id") : s)).id());
        }
        return ok(kind.equals("sight") ? sightOut(o) : pub(o));
    }

    ObjectNode sightOut(ObjectNode o) {
        ObjectNode p = pub(o);
        long w = workspaceOf(o);
        if (w != HOME) p.putObject("workspace").put("id", w).put("name", objs.get(w).get("name").asText());
        // Always an empty widgets array, because dashboards in this stub hold no widgets; the real
        // API returns the dashboard's widgets.
        p.putArray("widgets");
        return p;
    }

    ObjectNode reportOut(ObjectNode rep) {
        ObjectNode o = pub(rep), vc = rep.has("_vc") ? (ObjectNode) rep.get("_vc") : rep.putObject("_vc");
        ArrayNode cols = o.putArray("columns"), srcs = M.createArrayNode();
        Set<String> seen = new HashSet<>();
        List<JsonNode> rows = new ArrayList<>();
        List<Sheet> ss = new ArrayList<>();
        Map<Long, Long> virt = new HashMap<>();
        for (JsonNode sidn : rep.path("_src")) {
            Sheet s = sheets.get(sidn.asLong());
            if (s == null) continue;
            srcs.add(pub(s.o));
            ss.add(s);
            for (ObjectNode c : s.cols) {
                String key = c.get("title").asText() + "|" + c.get("type").asText();
                if (!vc.has(key)) vc.put(key, newId());
                virt.put(id(c), vc.get(key).asLong());
                if (seen.add(key)) {
                    ObjectNode rc = cols.addObject().put("virtualId", vc.get(key).asLong()).put("title", c.get("title").asText())
                        .put("type", c.get("type").asText()).put("index", cols.size() - 1);
                    if (c.path("primary").asBoolean()) rc.put("primary", true);
                }
            }
        }
        // each row has a cell for every report column, in order; empty where its sheet lacks the column
        for (Sheet s : ss) {
            // Every row of every source sheet goes into the report. The real API returns only the
            // rows that meet the report's filter criteria and only the columns the report selects.
            for (ObjectNode row : s.rows) {
                ObjectNode ro = rowOut(s, row, r.include());
                Map<Long, JsonNode> byVirt = new HashMap<>();
                for (JsonNode cell : ro.get("cells")) {
                    long v = virt.get(cell.get("columnId").asLong());
                    byVirt.put(v, ((ObjectNode) cell).put("virtualColumnId", v));
                }
                ArrayNode cells = ro.putArray("cells");
                for (JsonNode rc : cols) cells.add(byVirt.getOrDefault(rc.get("virtualId").asLong(), M.createObjectNode().put("virtualColumnId", rc.get("virtualId").asLong())));
                rows.add(ro);
            }
        }
        o.put("totalRowCount", rows.size());
        o.putArray("rows").addAll(pageRows(rows));
        if (r.include().contains("sourcesheets")) o.set("sourceSheets", srcs);
        return o;
    }

    <T> List<T> pageRows(List<T> rows) {
        if (r.q("page") == null && r.q("pageSize") == null) return rows;
        int size = Math.max(1, r.qi("pageSize", 100)), p = Math.max(1, r.qi("page", 1));
        return rows.subList(Math.min(rows.size(), (p - 1) * size), Math.min(rows.size(), p * size));
    }

    // ---- sheets, columns, rows, cells ----

    Sheet newSheet(String kind, String name, long in) {
        Sheet s = new Sheet(item(kind, name, in).put("version", 0));
        sheets.put(s.id(), s);
        return s;
    }

    void touch(Sheet s) { s.o.put("modifiedAt", now()).put("version", s.o.path("version").asInt() + 1); }

    static final String[] COLUMN_FIELDS = {"title", "type", "description", "options", "symbol", "systemColumnType", "autoNumberFormat", "formula",
        "hidden", "locked", "lockedForUser", "width", "format", "validation", "contactOptions", "tags"};

    ObjectNode column(JsonNode c) {
        ObjectNode col = M.createObjectNode().put("id", newId()).put("version", 0).put("title", req(c, "title")).put("type", req(c, "type"))
            .put("validation", false).put("width", 150);
        for (String f : COLUMN_FIELDS) if (c.hasNonNull(f)) col.set(f, c.get(f).deepCopy());
        return col;
    }

    ObjectNode col(Sheet s, long id) {
        for (ObjectNode c : s.cols) if (id(c) == id) return c;
        throw notFound();
    }

    void reindex(Sheet s) {
        for (int i = 0; i < s.cols.size(); i++) s.cols.get(i).put("index", i);
        touch(s);
    }

    JsonNode createSheet(long in, JsonNode b) {
        String name = req(b, "name");
        Sheet s;
        if (b.hasNonNull("fromId")) {
            Sheet src = sheets.get(l(b.get("fromId")));
            if (src == null) throw notFound();
            s = copySheet(src, "sheet", in, name, include());
        } else {
            if (!b.path("columns").isArray() || b.path("columns").isEmpty()) throw bad(1012, "A required object attribute is missing from your request: columns.");
            boolean primary = false;
            for (JsonNode c : b.get("columns")) primary |= c.path("primary").asBoolean();
            s = newSheet("sheet", name, in);
            for (JsonNode c : b.get("columns")) {
                ObjectNode col = column(c);
                if (c.path("primary").asBoolean() || !primary && s.cols.isEmpty()) col.put("primary", true);
                s.cols.add(col);
            }
            reindex(s);
        }
        ObjectNode res = pub(s.o);
        res.putArray("columns").addAll(map(s.cols, Store::pub));
        return ok(res);
    }

    /** POST [container/]sheets/import: a CSV body becomes a new sheet of TEXT_NUMBER columns (the real API also reads XLSX). */
    JsonNode importSheet(long in) {
        if (!r.ctype.startsWith("text/csv")) throw new ApiError(415, 1008, "Unsupported Content-Type " + r.ctype + ": this stand-in imports CSV only.");
        List<List<String>> rows = csv(new String(r.body, StandardCharsets.UTF_8).replace("\uFEFF", ""));
        int header = r.q("headerRowIndex") == null ? -1 : r.qi("headerRowIndex", 0), primary = r.qi("primaryColumnIndex", 0), width = 0;
        for (List<String> row : rows) width = Math.max(width, row.size());
        if (width == 0) throw bad(1008, "Unable to parse request: the file has no data.");
        if (header < -1 || header >= rows.size()) throw invalid(1018, header, "headerRowIndex");
        if (primary < 0 || primary >= width) throw invalid(1018, primary, "primaryColumnIndex");
        Sheet s = newSheet("sheet", rq("sheetName"), in);
        for (int i = 0; i < width; i++) {
            String title = header >= 0 && i < rows.get(header).size() && !rows.get(header).get(i).isBlank() ? rows.get(header).get(i) : "Column" + (i + 1);
            ObjectNode col = column(M.createObjectNode().put("title", title).put("type", "TEXT_NUMBER"));
            if (i == primary) col.put("primary", true);
            s.cols.add(col);
        }
        reindex(s);
        for (List<String> values : rows.subList(header + 1, rows.size())) {
            ObjectNode row = newRow(s);
            for (int i = 0; i < values.size(); i++)
                if (!values.get(i).isEmpty()) setCell(s, row, M.createObjectNode().put("columnId", id(s.cols.get(i))).put("value", values.get(i)));
            s.rows.add(row);
        }
        renumber(s);
        return ok(M.createObjectNode().put("id", s.id()).put("name", s.o.get("name").asText()).put("accessLevel", "OWNER").put("permalink", s.o.get("permalink").asText()));
    }

    /** The records of a CSV text: fields split at commas, quotes around a field, "" a quote inside one. */
    static List<List<String>> csv(String text) {
        List<List<String>> rows = new ArrayList<>();
        List<String> row = new ArrayList<>();
        StringBuilder f = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quoted && c == '"' && i + 1 < text.length() && text.charAt(i + 1) == '"') { f.append(c); i++; }
            else if (c == '"') quoted = !quoted;
            else if (quoted || c != ',' && c != '\n' && c != '\r') f.append(c);
            else {
                row.add(f.toString());
                f.setLength(0);
                if (c == ',') continue;
                if (c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') i++;
                rows.add(row);
                row = new ArrayList<>();
            }
        }
        if (f.length() > 0 || !row.isEmpty()) { row.add(f.toString()); rows.add(row); }
        return rows;
    }

    Sheet copySheet(Sheet src, String kind, long in, String name, Set<String> inc) {
        Sheet s = newSheet(kind, name, in);
        s.o.putObject("source").put("id", src.id()).put("type", k(src.o));
        Map<Long, Long> ids = new HashMap<>();
        for (ObjectNode c : src.cols) {
            ObjectNode n = c.deepCopy().put("id", newId());
            ids.put(id(c), id(n));
            s.cols.add(n);
        }
        if (inc.contains("data")) {
            for (ObjectNode row : src.rows) {
                ObjectNode n = row.deepCopy().put("id", newId()).put("sheetId", s.id());
                ids.put(id(row), id(n));
                if (row.has("parentId")) n.put("parentId", ids.get(row.get("parentId").asLong()));
                ObjectNode cells = n.putObject("_c");
                for (Map.Entry<String, JsonNode> e : row.get("_c").properties()) {
                    long cid = ids.get(Long.parseLong(e.getKey()));
                    cells.set(String.valueOf(cid), ((ObjectNode) e.getValue()).deepCopy().put("columnId", cid));
                }
                n.putObject("_h");
                s.rows.add(n);
                carry(src.id(), id(row), s.id(), id(n), true, inc);
            }
            s.autoNumber = src.autoNumber;
        }
        carry(src.id(), src.id(), s.id(), s.id(), true, inc);
        renumber(s);
        return s;
    }

    JsonNode sheetOut(Sheet s) {
        Set<String> inc = r.include();
        ObjectNode o = pub(s.o).put("totalRowCount", s.rows.size());
        Set<String> rowIds = r.q("rowIds") == null ? null : set(r.q("rowIds"));
        o.putArray("columns").addAll(map(s.cols, Store::pub));
        List<JsonNode> rows = new ArrayList<>();
        for (ObjectNode row : s.rows) if (rowIds == null || rowIds.contains(row.get("id").asText())) rows.add(rowOut(s, row, inc));
        o.putArray("rows").addAll(pageRows(rows));
        long w = workspaceOf(s.o);
        if (w != HOME) o.putObject("workspace").put("id", w).put("name", objs.get(w).get("name").asText());
        if (inc.contains("attachments")) o.putArray("attachments").addAll(map(atts(a -> a.path("parentId").asLong() == s.id()), a -> attOut(a, false)));
        if (inc.contains("discussions")) o.putArray("discussions").addAll(map(all(d -> k(d).equals("discussion") && d.path("parentId").asLong() == s.id()), d -> discOut(d, true)));
        return o;
    }

    ObjectNode rowOut(Sheet s, ObjectNode row, Set<String> inc) {
        ObjectNode o = pub(row);
        if (inc.contains("writerinfo")) {
            o.set("createdBy", row.get("_cb").deepCopy());
            o.set("modifiedBy", row.get("_mb").deepCopy());
        }
        if (inc.contains("rowpermalink")) o.put("permalink", s.o.get("permalink").asText() + "?row=" + row.get("id").asText());
        // Always false, because this stub keeps no sheet filters; the real API marks rows hidden
        // by the sheet's active filter as filtered out.
        if (inc.contains("filters")) o.put("filteredOut", false);
        ArrayNode cells = o.putArray("cells");
        for (ObjectNode col : s.cols) {
            JsonNode st = row.get("_c").get(col.get("id").asText());
            ObjectNode c = st != null ? ((ObjectNode) st).deepCopy() : M.createObjectNode().put("columnId", id(col));
            String sys = col.path("systemColumnType").asText();
            if (sys.endsWith("_DATE")) c.put("value", row.get(sys.startsWith("CREATED") ? "createdAt" : "modifiedAt").asText());
            if (sys.endsWith("_BY")) c.put("value", row.get(sys.startsWith("CREATED") ? "_cb" : "_mb").get("email").asText())
                .put("displayValue", row.get(sys.startsWith("CREATED") ? "_cb" : "_mb").get("name").asText());
            if (sys.equals("AUTO_NUMBER")) {
                JsonNode f = col.path("autoNumberFormat");
                long n = f.path("startingNumber").asLong(1) + row.path("_an").asLong() - 1;
                String num = String.format("%0" + Math.max(1, f.path("fill").asText("").length()) + "d", n);
                c.put("value", f.path("prefix").asText("") + num + f.path("suffix").asText("")).put("displayValue", c.get("value").asText());
            }
            if (!inc.contains("format")) c.remove("format");
            if (!inc.contains("objectvalue")) c.remove("objectValue");
            if (inc.contains("columntype")) c.put("columnType", col.get("type").asText());
            cells.add(c);
        }
        if (inc.contains("attachments")) o.putArray("attachments").addAll(map(atts(a -> a.path("parentId").asLong() == id(row)), a -> attOut(a, false)));
        if (inc.contains("discussions")) o.putArray("discussions").addAll(map(all(d -> k(d).equals("discussion") && d.path("parentId").asLong() == id(row)), d -> discOut(d, true)));
        return o;
    }

    JsonNode rowGet(Sheet s, long id) {
        ObjectNode o = rowOut(s, row(s, id), r.include());
        if (r.include().contains("columns")) o.putArray("columns").addAll(map(s.cols, Store::pub));
        return o;
    }

    static final Pattern NUMBER = Pattern.compile("-?(0|[1-9]\\d*)(\\.\\d+)?");

    /** Writes one cell from the request's cell object, typed by its column, and records it in the cell's history. */
    void setCell(Sheet s, ObjectNode row, JsonNode in) {
        long cid = l(in.get("columnId"));
        ObjectNode col = null;
        for (ObjectNode c : s.cols) if (id(c) == cid) col = c;
        if (col == null) throw invalid(1031, cid, "columnId");
        ObjectNode c = M.createObjectNode().put("columnId", cid);
        JsonNode v = in.get("value"), ov = in.get("objectValue");
        String t = v == null || v.isNull() ? "" : v.asText();
        if (ov != null && ov.has("values")) {
            StringJoiner j = new StringJoiner(", ");
            for (JsonNode x : ov.get("values")) j.add(x.isObject() ? x.path("name").asText(x.path("email").asText()) : x.asText());
            c.put("value", j.toString()).put("displayValue", j.toString()).set("objectValue", ov.deepCopy());
        } else if (!t.isEmpty()) {
            switch (col.get("type").asText()) {
                case "CHECKBOX" -> c.put("value", t.equalsIgnoreCase("true") || t.equals("1"));
                case "DATE" -> c.put("value", t.length() > 10 ? t.substring(0, 10) : t);
                case "CONTACT_LIST" -> {
                    List<ObjectNode> u = all(x -> k(x).equals("user") && x.get("email").asText().equalsIgnoreCase(t));
                    String name = u.isEmpty() ? t : u.get(0).get("name").asText();
                    c.put("value", t).put("displayValue", name).putObject("objectValue").put("objectType", "CONTACT").put("email", t).put("name", name);
                }
                case "TEXT_NUMBER", "PICKLIST" -> {
                    if (v.isNumber() || NUMBER.matcher(t).matches()) {
                        BigDecimal d = new BigDecimal(t);
                        if (d.scale() <= 0 || d.stripTrailingZeros().scale() <= 0) c.put("value", d.longValue()); else c.put("value", d.doubleValue());
                        c.put("displayValue", d.stripTrailingZeros().toPlainString());
                    } else c.put("value", t).put("displayValue", t);
                }
                default -> c.put("value", t).put("displayValue", t);
            }
        }
        // A formula is stored as sent but never evaluated, so the cell keeps whatever value the
        // request gave it; the real API computes the value from the formula.
        for (String f : new String[] {"formula", "format"}) if (in.hasNonNull(f) && !in.get(f).asText().equals("")) c.set(f, in.get(f).deepCopy());
        if (in.hasNonNull("hyperlink")) c.set("hyperlink", in.get("hyperlink").deepCopy());
        ((ObjectNode) row.get("_c")).set(String.valueOf(cid), c);
        ObjectNode h = M.createObjectNode().put("columnId", cid).put("modifiedAt", now());
        if (c.has("value")) h.set("value", c.get("value"));
        if (c.has("displayValue")) h.set("displayValue", c.get("displayValue"));
        h.set("modifiedBy", by());
        ObjectNode hist = (ObjectNode) row.get("_h");
        (hist.has(String.valueOf(cid)) ? (ArrayNode) hist.get(String.valueOf(cid)) : hist.putArray(String.valueOf(cid))).insert(0, h);
        row.put("modifiedAt", now()).set("_mb", by());
    }

    ObjectNode newRow(Sheet s) {
        ObjectNode row = M.createObjectNode().put("id", newId()).put("sheetId", s.id()).put("expanded", true).put("accessLevel", "OWNER")
            .put("locked", false).put("lockedForUser", false).put("createdAt", now()).put("modifiedAt", now()).put("_an", ++s.autoNumber);
        row.putObject("_c");
        row.putObject("_h");
        row.set("_cb", by());
        row.set("_mb", by());
        return row;
    }

    int idx(Sheet s, long id) {
        for (int i = 0; i < s.rows.size(); i++) if (id(s.rows.get(i)) == id) return i;
        return -1;
    }

    ObjectNode row(Sheet s, long id) {
        int i = idx(s, id);
        if (i < 0) throw notFound();
        return s.rows.get(i);
    }

    int depth(Map<Long, ObjectNode> m, ObjectNode x) {
        int d = 0;
        for (; x != null && x.has("parentId"); d++) x = m.get(x.get("parentId").asLong());
        return d;
    }

    /** Index after the row at i and its descendants. */
    int subEnd(Sheet s, Map<Long, ObjectNode> m, int i) {
        int d = depth(m, s.rows.get(i)), j = i + 1;
        while (j < s.rows.size() && depth(m, s.rows.get(j)) > d) j++;
        return j;
    }

    Map<Long, ObjectNode> rowMap(Sheet s) {
        Map<Long, ObjectNode> m = new HashMap<>();
        for (ObjectNode x : s.rows) m.put(id(x), x);
        return m;
    }

    /** Takes the row at i with its descendants out of the sheet. */
    List<ObjectNode> cut(Sheet s, Map<Long, ObjectNode> m, int i) {
        List<ObjectNode> sub = s.rows.subList(i, subEnd(s, m, i)), block = new ArrayList<>(sub);
        sub.clear();
        return block;
    }

    static boolean located(JsonNode spec) {
        return spec.hasNonNull("parentId") || spec.hasNonNull("siblingId") || spec.path("toTop").asBoolean() || spec.path("toBottom").asBoolean();
    }

    /** Puts a block of rows where the location specifiers say (parentId, siblingId, above, toTop, toBottom). */
    void place(Sheet s, Map<Long, ObjectNode> m, List<ObjectNode> block, JsonNode spec) {
        ObjectNode head = block.get(0);
        int at;
        if (spec.hasNonNull("parentId") || spec.hasNonNull("siblingId")) {
            boolean parent = spec.hasNonNull("parentId");
            int i = idx(s, l(spec.get(parent ? "parentId" : "siblingId")));
            if (i < 0) throw notFound();
            ObjectNode ref = s.rows.get(i);
            if (parent) head.put("parentId", id(ref));
            else if (ref.has("parentId")) head.set("parentId", ref.get("parentId"));
            else head.remove("parentId");
            at = parent ? (spec.path("toTop").asBoolean() ? i + 1 : subEnd(s, m, i)) : (spec.path("above").asBoolean() ? i : subEnd(s, m, i));
        } else {
            head.remove("parentId");
            at = spec.path("toTop").asBoolean() ? 0 : s.rows.size();
        }
        s.rows.addAll(at, block);
    }

    /** Row numbers, sibling ids and the sheet's version after any change of the rows. */
    void renumber(Sheet s) {
        Map<Long, Long> last = new HashMap<>();
        int n = 0;
        for (ObjectNode row : s.rows) {
            row.put("rowNumber", ++n);
            Long sib = last.put(row.path("parentId").asLong(0), id(row));
            if (sib != null) row.put("siblingId", sib); else row.remove("siblingId");
        }
        touch(s);
    }

    ObjectNode rowsResult(Sheet s, JsonNode result) {
        return ok(result).put("version", s.o.get("version").asInt());
    }

    JsonNode addRows(Sheet s, JsonNode b) {
        List<ObjectNode> added = new ArrayList<>();
        for (JsonNode in : many(b)) {
            ObjectNode row = newRow(s), prev = added.isEmpty() ? null : added.get(added.size() - 1);
            for (JsonNode c : in.path("cells")) setCell(s, row, c);
            for (String f : new String[] {"expanded", "format", "locked"}) if (in.hasNonNull(f)) row.set(f, in.get(f));
            if (prev == null) {
                Map<Long, ObjectNode> m = rowMap(s);
                m.put(id(row), row);
                place(s, m, List.of(row), in);
            } else {
                if (prev.has("parentId")) row.set("parentId", prev.get("parentId"));
                s.rows.add(idx(s, id(prev)) + 1, row);
            }
            added.add(row);
        }
        renumber(s);
        Set<String> inc = r.include();
        return rowsResult(s, b.isArray() ? M.createArrayNode().addAll(map(added, x -> rowOut(s, x, inc))) : rowOut(s, added.get(0), inc));
    }

    JsonNode updateRows(Sheet s, JsonNode b) {
        for (JsonNode in : many(b)) row(s, l(in.get("id")));
        List<ObjectNode> done = new ArrayList<>();
        for (JsonNode in : many(b)) {
            ObjectNode row = row(s, l(in.get("id")));
            for (JsonNode c : in.path("cells")) setCell(s, row, c);
            for (String f : new String[] {"expanded", "format", "locked"}) if (in.hasNonNull(f)) row.set(f, in.get(f));
            Map<Long, ObjectNode> m = rowMap(s);
            if (located(in)) place(s, m, cut(s, m, idx(s, id(row))), in);
            else if (in.path("indent").asInt() > 0) {
                renumber(s);
                if (!row.has("siblingId")) throw invalid(1031, in.get("indent"), "indent");
                row.set("parentId", row.get("siblingId"));
            } else if (in.path("outdent").asInt() > 0) {
                if (!row.has("parentId")) throw invalid(1031, in.get("outdent"), "outdent");
                ObjectNode parent = m.get(row.get("parentId").asLong());
                List<ObjectNode> block = cut(s, m, idx(s, id(row)));
                if (parent.has("parentId")) row.set("parentId", parent.get("parentId")); else row.remove("parentId");
                s.rows.addAll(subEnd(s, m, idx(s, id(parent))), block);
            }
            row.put("modifiedAt", now()).set("_mb", by());
            renumber(s);
            done.add(row);
        }
        Set<String> inc = r.include();
        return rowsResult(s, b.isArray() ? M.createArrayNode().addAll(map(done, x -> rowOut(s, x, inc))) : rowOut(s, done.get(0), inc));
    }

    JsonNode deleteRows(Sheet s, String ids) {
        List<Long> want = new ArrayList<>();
        for (String i : ids.split(",")) {
            long id = l(i);
            if (idx(s, id) >= 0) want.add(id);
            else if (!r.qb("ignoreRowsNotFound")) throw notFound();
        }
        ArrayNode gone = M.createArrayNode();
        for (long id : want) {
            if (idx(s, id) < 0) continue;
            for (ObjectNode x : cut(s, rowMap(s), idx(s, id))) {
                gone.add(id(x));
                for (ObjectNode dep : all(d -> d.path("parentId").asLong() == id(x))) delete(id(dep));
            }
        }
        renumber(s);
        return rowsResult(s, gone);
    }

    /** Moves or copies rows (with their children when moving or when include=children) to the bottom of another sheet. */
    JsonNode moveRows(Sheet s, JsonNode b, boolean move) {
        Sheet d = sheet(l(b.path("to").path("sheetId")));
        Set<String> inc = include(), want = new HashSet<>();
        for (JsonNode x : b.path("rowIds")) {
            if (idx(s, l(x)) >= 0) want.add(String.valueOf(l(x)));
            else if (!r.qb("ignoreRowsNotFound")) throw notFound();
        }
        Map<Long, ObjectNode> m = rowMap(s);
        Map<Long, Long> moved = new LinkedHashMap<>();
        ArrayNode mappings = M.createArrayNode();
        for (ObjectNode row : new ArrayList<>(s.rows)) {
            Long parentNew = row.has("parentId") ? moved.get(row.get("parentId").asLong()) : null;
            if (!want.contains(row.get("id").asText()) && (parentNew == null || !move && !inc.contains("children"))) continue;
            ObjectNode n = newRow(d);
            for (ObjectNode sc : s.cols) {
                JsonNode cell = row.get("_c").get(sc.get("id").asText());
                for (ObjectNode dc : d.cols)
                    if (cell != null && dc.get("title").asText().equalsIgnoreCase(sc.get("title").asText()))
                        setCell(d, n, ((ObjectNode) cell).deepCopy().put("columnId", id(dc)));
            }
            if (parentNew != null) n.put("parentId", parentNew);
            d.rows.add(n);
            moved.put(id(row), id(n));
            mappings.addObject().put("from", id(row)).put("to", id(n));
            carry(s.id(), id(row), d.id(), id(n), !move, inc);
        }
        if (move) for (long id : moved.keySet()) {
            s.rows.remove(m.get(id));
            for (ObjectNode dep : all(x -> x.path("parentId").asLong() == id)) delete(id(dep));
        }
        renumber(s);
        renumber(d);
        return M.createObjectNode().put("destinationSheetId", d.id()).set("rowMappings", mappings);
    }

    /** Moves (or copies) the attachments and discussions on one parent to another, as include asks. */
    void carry(long fromSheet, long fromParent, long toSheet, long toParent, boolean copy, Set<String> inc) {
        for (ObjectNode o : all(x -> x.path("_sheet").asLong() == fromSheet && x.path("parentId").asLong() == fromParent
                && (k(x).equals("attachment") && inc.contains("attachments") && (!copy || latest(x)) || k(x).equals("discussion") && inc.contains("discussions")))) {
            ObjectNode t = copy ? cloneObj(o) : o;
            t.put("_sheet", toSheet).put("parentId", toParent);
            if (k(o).equals("discussion")) for (ObjectNode c : comments(o)) {
                ObjectNode tc = copy ? cloneObj(c) : c;
                tc.put("_sheet", toSheet).put("discussionId", id(t));
                carry(fromSheet, id(c), toSheet, id(tc), copy, inc);
            }
        }
    }

    ObjectNode cloneObj(ObjectNode o) {
        ObjectNode c = o.deepCopy().put("id", newId());
        objs.put(id(c), c);
        if (files.containsKey(id(o))) files.put(id(c), files.get(id(o)));
        if (c.has("_grp")) c.put("_grp", id(c)).put("_key", Long.toHexString(random.nextLong()));
        return c;
    }

    JsonNode history(Sheet s, long rowId, long colId) {
        col(s, colId);
        List<JsonNode> h = new ArrayList<>();
        row(s, rowId).path("_h").path(String.valueOf(colId)).forEach(h::add);
        return page(h);
    }

    JsonNode addColumns(Sheet s, JsonNode b) {
        JsonNode res = each(b, c -> {
            int at = Integer.parseInt(req(c, "index"));
            ObjectNode col = column(c);
            s.cols.add(Math.max(0, Math.min(at, s.cols.size())), col);
            reindex(s);
            return pub(col);
        });
        return ok(res);
    }

    JsonNode updateColumn(Sheet s, long id, JsonNode b) {
        ObjectNode col = col(s, id);
        String type = col.get("type").asText();
        for (String f : COLUMN_FIELDS) if (b.has(f)) col.set(f, b.get(f).deepCopy());
        if (!type.equals(col.get("type").asText()))
            for (ObjectNode row : s.rows) if (row.get("_c").has(String.valueOf(id))) setCell(s, row, row.get("_c").get(String.valueOf(id)));
        if (b.has("index")) {
            s.cols.remove(col);
            s.cols.add(Math.max(0, Math.min(b.get("index").asInt(), s.cols.size())), col);
        }
        reindex(s);
        return ok(pub(col));
    }

    JsonNode deleteColumn(Sheet s, long id) {
        ObjectNode col = col(s, id);
        if (col.path("primary").asBoolean()) throw invalid(1031, id, "columnId");
        s.cols.remove(col);
        for (ObjectNode row : s.rows) {
            ((ObjectNode) row.get("_c")).remove(String.valueOf(id));
            ((ObjectNode) row.get("_h")).remove(String.valueOf(id));
        }
        reindex(s);
        return ok(null);
    }

    // ---- attachments, discussions, comments ----

    /** Current versions only: the newest attachment of each version group. */
    List<ObjectNode> atts(Predicate<ObjectNode> p) { return all(a -> k(a).equals("attachment") && p.test(a) && latest(a)); }

    boolean latest(ObjectNode a) { return versions(a).get(0) == a; }

    List<ObjectNode> versions(ObjectNode a) {
        List<ObjectNode> v = all(x -> k(x).equals("attachment") && x.get("_grp").asLong() == a.get("_grp").asLong());
        Collections.reverse(v);
        return v;
    }

    ObjectNode attachment(long sheet, long id) {
        ObjectNode a = get(id, "attachment");
        if (a.get("_sheet").asLong() != sheet) throw notFound();
        return a;
    }

    ObjectNode attOut(ObjectNode a, boolean url) {
        ObjectNode o = pub(a);
        if (url && files.containsKey(id(a))) o.put("url", base + "/files/" + id(a) + "?key=" + a.get("_key").asText());
        // The URL built here never expires, since download checks only the id and the key; the
        // real API's link stops working after the stated time.
        if (url) o.put("urlExpiresInMillis", 120000);
        return o;
    }

    /** Stores an upload: a link (JSON body), the "file" part of a multipart form, or the raw body named by Content-Disposition. */
    JsonNode upload(long sheet, String parentType, long parentId, ObjectNode versionOf) {
        String name, type = r.ctype;
        byte[] data = null;
        JsonNode link = null;
        if (r.ctype.startsWith("application/json")) {
            link = r.json();
            name = req(link, "name");
            req(link, "url");
        } else if (r.ctype.startsWith("multipart/form-data")) {
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(r.ctype);
            String body = new String(r.body, StandardCharsets.ISO_8859_1), part = null;
            for (String p : b.find() ? body.split(Pattern.quote("--" + b.group(1))) : new String[0])
                if (p.contains("\r\n\r\n") && Pattern.compile("[;\\s]name=\"file\"").matcher(p.substring(0, p.indexOf("\r\n\r\n"))).find()) part = p;
            if (part == null) throw bad(1008, "Unable to parse request: the multipart body has no file part.");
            String head = part.substring(0, part.indexOf("\r\n\r\n"));
            Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(head), ct = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(head);
            name = fn.find() ? fn.group(1) : "file";
            type = ct.find() ? ct.group(1) : "application/octet-stream";
            data = part.substring(head.length() + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
        } else {
            Matcher fm = Pattern.compile("filename=\"?([^\";]+)\"?").matcher(Objects.toString(r.disposition, ""));
            if (!fm.find()) throw new ApiError(400, 1011, "A required header was missing or invalid: Content-Disposition");
            name = fm.group(1);
            data = r.body;
        }
        ObjectNode a = obj("attachment", name).put("_sheet", sheet).put("parentType", parentType).put("parentId", parentId).put("createdAt", now());
        a.set("createdBy", by());
        if (link != null) {
            a.put("url", link.get("url").asText()).put("attachmentType", link.path("attachmentType").asText("LINK"));
            for (String f : new String[] {"attachmentSubType", "description"}) if (link.hasNonNull(f)) a.set(f, link.get(f));
        } else {
            a.put("attachmentType", "FILE").put("mimeType", type.isEmpty() ? "application/octet-stream" : type).put("sizeInKb", (data.length + 1023) / 1024);
            a.put("_key", Long.toHexString(random.nextLong()));
            files.put(id(a), data);
        }
        a.put("_grp", versionOf != null ? versionOf.get("_grp").asLong() : id(a));
        if (sheets.containsKey(sheet)) touch(sheets.get(sheet));
        return ok(pub(a));
    }

    /** The bytes behind a download URL; the key in the URL stands for the real API's signed link. */
    String download(String id, String key, byte[][] out) {
        ObjectNode a;
        try { a = objs.get(Long.parseLong(id)); } catch (NumberFormatException e) { throw notFound(); }
        if (a == null || !files.containsKey(id(a)) || !a.get("_key").asText().equals(key)) throw notFound();
        out[0] = files.get(id(a));
        return a.get("mimeType").asText();
    }

    ObjectNode discussion(long sheet, long id) {
        ObjectNode d = get(id, "discussion");
        if (d.get("_sheet").asLong() != sheet) throw notFound();
        return d;
    }

    ObjectNode comment(long sheet, long id) {
        ObjectNode c = get(id, "comment");
        if (c.get("_sheet").asLong() != sheet) throw notFound();
        return c;
    }

    List<ObjectNode> comments(ObjectNode d) { return all(c -> k(c).equals("comment") && c.get("discussionId").asLong() == id(d)); }

    ObjectNode newComment(long sheet, long discussion, String text) {
        ObjectNode c = obj("comment", null).put("text", text).put("discussionId", discussion).put("_sheet", sheet).put("createdAt", now()).put("modifiedAt", now());
        c.set("createdBy", by());
        return c;
    }

    JsonNode addDiscussion(long sheet, String parentType, long parentId, JsonNode b) {
        String text = req(b.path("comment"), "text");
        ObjectNode d = obj("discussion", null).put("title", b.path("title").asText(text)).put("parentType", parentType).put("parentId", parentId)
            .put("_sheet", sheet).put("accessLevel", "OWNER").put("readOnly", false);
        d.set("createdBy", by());
        newComment(sheet, id(d), text);
        return ok(discOut(d, true));
    }

    ObjectNode discOut(ObjectNode d, boolean withComments) {
        ObjectNode o = pub(d);
        List<ObjectNode> cs = comments(d);
        o.put("commentCount", cs.size());
        if (!cs.isEmpty()) {
            ObjectNode last = cs.get(cs.size() - 1);
            o.put("lastCommentedAt", last.get("createdAt").asText()).set("lastCommentedUser", last.get("createdBy").deepCopy());
        }
        if (withComments) o.putArray("comments").addAll(map(cs, this::commentOut));
        return o;
    }

    ObjectNode commentOut(ObjectNode c) {
        ObjectNode o = pub(c);
        o.putArray("attachments").addAll(map(atts(a -> a.path("parentId").asLong() == id(c)), a -> attOut(a, false)));
        return o;
    }

    JsonNode deleteComment(ObjectNode c) {
        long d = c.get("discussionId").asLong();
        delete(id(c));
        if (comments(objs.get(d)).isEmpty()) delete(d);
        return ok(null);
    }

    // ---- users, groups, contacts, favorites ----

    static final String[] USER_FIELDS = {"firstName", "lastName", "admin", "licensedSheetCreator", "groupAdmin", "resourceViewer",
        "company", "department", "mobilePhone", "role", "title", "workPhone", "locale", "timeZone"};

    ObjectNode setUser(ObjectNode u, JsonNode b) {
        for (String f : USER_FIELDS) if (b.has(f)) u.set(f, b.get(f).deepCopy());
        String name = (u.path("firstName").asText("") + " " + u.path("lastName").asText("")).trim();
        return u.put("name", name.isEmpty() ? u.get("email").asText() : name);
    }

    ObjectNode user(String email) {
        for (ObjectNode u : ofKind("user")) if (u.get("email").asText().equalsIgnoreCase(email)) return u;
        return null;
    }

    JsonNode addUser(JsonNode b) {
        String email = req(b, "email");
        if (user(email) != null) throw new ApiError(403, 1016, "The user is already a member of your account.");
        ObjectNode u = obj("user", null).put("email", email).put("admin", false).put("licensedSheetCreator", false).put("groupAdmin", false)
            .put("resourceViewer", false).put("status", "ACTIVE").put("locale", "en_US").put("timeZone", "UTC").put("sendEmail", r.qb("sendEmail"));
        u.set("account", me.get("account").deepCopy());
        return ok(pub(setUser(u, b)));
    }

    /** DELETE users/{id}: transferSheets + transferTo hand the user's items over; removeFromSharing drops their shares. */
    JsonNode deleteUser(ObjectNode u) {
        if (id(u) == id(me)) throw new ApiError(403, 1022, "Cannot delete the user specified. They are not a member of your account.");
        ObjectNode to = null;
        if (r.qb("transferSheets")) {
            if (r.q("transferTo") == null) throw bad(1009, "A required parameter is missing from your request: transferTo.");
            to = objs.get(l(r.q("transferTo")));
            if (to == null || !k(to).equals("user")) throw bad(1019, "Cannot transfer to the user specified. User not found.");
        }
        for (ObjectNode o : all(x -> x.path("ownerId").asLong() == id(u))) {
            if (to == null) continue;
            o.put("ownerId", id(to)).put("owner", to.get("email").asText());
            for (ObjectNode s : all(x -> k(x).equals("share") && x.path("_on").asLong() == id(o) && x.path("accessLevel").asText().equals("OWNER")))
                s.put("userId", id(to)).put("email", to.get("email").asText()).put("name", to.get("name").asText());
        }
        if (r.qb("removeFromSharing")) for (ObjectNode s : all(x -> k(x).equals("share") && x.path("userId").asLong() == id(u))) delete(id(s));
        for (ObjectNode g : ofKind("group")) ((ArrayNode) g.get("_m")).removeIf(m -> m.asLong() == id(u));
        delete(id(u));
        return ok(null);
    }

    ObjectNode groupOut(ObjectNode g, boolean members) {
        ObjectNode o = pub(g);
        if (members) {
            ArrayNode a = o.putArray("members");
            for (JsonNode m : g.get("_m")) {
                a.add(memberOut(objs.get(m.asLong())));
            }
        }
        return o;
    }

    static ObjectNode memberOut(ObjectNode u) {
        return M.createObjectNode().put("id", id(u)).put("email", u.get("email").asText()).put("firstName", u.path("firstName").asText())
            .put("lastName", u.path("lastName").asText()).put("name", u.get("name").asText());
    }

    JsonNode addGroup(JsonNode b) {
        String name = req(b, "name");
        ObjectNode g = obj("group", name).put("owner", me.get("email").asText()).put("ownerId", id(me)).put("createdAt", now()).put("modifiedAt", now());
        if (b.hasNonNull("description")) g.put("description", b.get("description").asText());
        g.putArray("_m");
        addMembers(g, b.path("members"));
        return ok(groupOut(g, true));
    }

    JsonNode updateGroup(ObjectNode g, JsonNode b) {
        if (b.hasNonNull("ownerId")) {
            ObjectNode u = get(l(b.get("ownerId")), "user");
            g.put("ownerId", id(u)).put("owner", u.get("email").asText());
        }
        for (String f : new String[] {"name", "description"}) if (b.hasNonNull(f)) g.put(f, b.get(f).asText());
        g.put("modifiedAt", now());
        return ok(groupOut(g, false));
    }

    JsonNode addMembers(ObjectNode g, JsonNode b) {
        ArrayNode m = (ArrayNode) g.get("_m"), out = M.createArrayNode();
        for (JsonNode x : many(b)) {
            ObjectNode u = user(req(x, "email"));
            if (u == null) throw new ApiError(404, 1020, "User not found.");
            boolean has = false;
            for (JsonNode e : m) has |= e.asLong() == id(u);
            if (!has) m.add(id(u));
            out.add(memberOut(u));
        }
        g.put("modifiedAt", now());
        return ok(out);
    }

    JsonNode removeMember(ObjectNode g, long user) {
        ArrayNode m = (ArrayNode) g.get("_m");
        if (many(m).stream().noneMatch(x -> x.asLong() == user)) throw new ApiError(404, 1020, "User not found.");
        m.removeIf(x -> x.asLong() == user);
        g.put("modifiedAt", now());
        return ok(null);
    }

    ObjectNode contactOut(ObjectNode c) { return pub(c).put("id", sid(id(c))); }

    JsonNode addFavorites(JsonNode b) {
        return ok(each(b, x -> {
            String type = req(x, "type");
            long id = l(x.get("objectId"));
            get(id, type.equals("dashboard") ? "sight" : type);
            for (JsonNode f : favorites) if (f.get("objectId").asLong() == id) return f.deepCopy();
            return favorites.addObject().put("type", type).put("objectId", id).deepCopy();
        }));
    }

    JsonNode removeFavorites(String type, String ids) {
        Set<String> want = set(ids);
        favorites.removeIf(f -> f.get("type").asText().equals(type) && want.contains(f.get("objectId").asText()));
        return ok(null);
    }

    // ---- shares and publish settings ----

    /** Lists, adds, reads, updates or deletes the shares of t: /{type}s/{id}/shares[/{shareId}] or the unified /shares. */
    JsonNode shares(ObjectNode t, String shareId, boolean unified) {
        List<ObjectNode> list = all(x -> k(x).equals("share") && x.path("_on").asLong() == id(t));
        if (shareId == null && r.method.equals("GET")) return page(map(list, this::shareOut), unified ? "items" : "data", unified);
        if (shareId == null && r.method.equals("POST")) return ok(each(r.json(), x -> shareOut(addShare(t, list, x))));
        ObjectNode s = objs.get(unsid(shareId));
        if (s == null || !list.contains(s)) throw new ApiError(404, 1027, "Share not found.");
        if (r.method.equals("GET")) return shareOut(s);
        if (s.get("accessLevel").asText().equals("OWNER")) throw bad(1028, "You cannot edit the share of the owner.");
        if (r.method.equals("DELETE")) return remove(s);
        if (!r.method.equals("PUT") && !r.method.equals("PATCH")) throw new ApiError(405, 1010, "HTTP Method not supported.");
        if (!LEVELS.contains(req(r.json(), "accessLevel"))) throw invalid(1031, r.json().get("accessLevel").asText(), "accessLevel");
        s.put("accessLevel", req(r.json(), "accessLevel")).put("modifiedAt", now());
        return ok(shareOut(s));
    }

    static final Set<String> LEVELS = Set.of("VIEWER", "COMMENTER", "EDITOR", "EDITOR_SHARE", "ADMIN");

    ObjectNode addShare(ObjectNode t, List<ObjectNode> existing, JsonNode x) {
        String level = req(x, "accessLevel");
        if (!LEVELS.contains(level)) throw invalid(1031, level, "accessLevel");
        ObjectNode u = null, g = null;
        if (x.hasNonNull("email")) u = user(x.get("email").asText());
        else if (x.hasNonNull("groupId")) g = get(l(x.get("groupId")), "group");
        else throw bad(1012, "A required object attribute is missing from your request: email.");
        for (ObjectNode e : existing)
            if (g != null ? e.path("groupId").asLong() == id(g) : e.path("email").asText().equalsIgnoreCase(x.get("email").asText()))
                throw bad(1025, "The share already exists.");
        ObjectNode s = obj("share", null).put("_on", id(t)).put("type", g != null ? "GROUP" : "USER").put("accessLevel", level).put("scope", "ITEM");
        if (g != null) s.put("groupId", id(g)).put("name", g.get("name").asText());
        else s.put("email", x.get("email").asText());
        if (u != null) s.put("userId", id(u)).put("name", u.get("name").asText());
        existing.add(s);
        return s.put("createdAt", now()).put("modifiedAt", now());
    }

    ObjectNode shareOut(ObjectNode s) { return pub(s).put("id", sid(id(s))); }

    JsonNode publish(ObjectNode t) {
        ObjectNode p = (ObjectNode) t.get("_pub");
        if (p == null) {
            p = t.putObject("_pub").put("readOnlyFullEnabled", false);
            if (k(t).equals("sheet")) p.put("readOnlyLiteEnabled", false).put("readWriteEnabled", false).put("icalEnabled", false);
        }
        if (r.method.equals("GET")) return p.deepCopy();
        for (Map.Entry<String, JsonNode> e : r.json().properties()) if (p.has(e.getKey()) || e.getKey().matches("\\w+(AccessibleBy|DefaultView)")) p.set(e.getKey(), e.getValue());
        for (String f : List.of("readOnlyLite", "readOnlyFull", "readWrite", "ical")) {
            if (!p.path(f + "Enabled").asBoolean()) p.remove(List.of(f + "Url", f + "SslUrl"));
            else if (!p.has(f + "Url")) p.put(f + "Url", base + "/b/publish?EQBCT=" + Long.toHexString(random.nextLong()));
        }
        return ok(p.deepCopy());
    }

    // ---- search, server information, OAuth token ----

    JsonNode search(Sheet only) {
        // This is a plain substring match on item names and cell text, with at most one hit per
        // row. The real search is full-text and also returns matches in attachments and
        // discussions.
        String q = rq("query").toLowerCase(), since = Objects.toString(r.q("modifiedSince"), "");
        ArrayNode res = M.createArrayNode();
        if (only == null) for (ObjectNode o : all(x -> x.has("name") && Set.of("sheet", "report", "sight", "folder", "workspace", "template").contains(k(x))))
            if (o.get("name").asText().toLowerCase().contains(q) && o.path("modifiedAt").asText().compareTo(since) >= 0) res.addObject().put("text", o.get("name").asText()).put("objectType", k(o)).put("objectId", id(o));
        for (Sheet s : only != null ? List.of(only) : new ArrayList<>(sheets.values())) {
            if (!k(s.o).equals("sheet")) continue;
            for (ObjectNode row : s.rows)
                for (JsonNode c : row.get("_c")) {
                    String text = c.path("displayValue").asText(c.path("value").asText());
                    if (!text.toLowerCase().contains(q) || row.path("modifiedAt").asText().compareTo(since) < 0) continue;
                    ObjectNode hit = res.addObject().put("text", text).put("objectType", "row").put("objectId", id(row)).put("parentObjectType", "sheet")
                        .put("parentObjectId", s.id()).put("parentObjectName", s.o.get("name").asText());
                    hit.putArray("contextData").add(text);
                    break;
                }
        }
        return M.createObjectNode().put("totalCount", res.size()).set("results", res);
    }

    static JsonNode serverInfo() {
        // The reply is a fixed, shortened set of locales and format options; the real serverinfo
        // lists many more of both.
        ObjectNode o = M.createObjectNode();
        o.putArray("supportedLocales").add("en_US").add("en_GB").add("de_DE").add("fr_FR").add("ja_JP");
        ObjectNode f = o.putObject("formats").put("defaults", ",,,,,,,,,,,,,,,,");
        f.putArray("fontFamily").addObject().put("name", "Arial").putArray("traits").add("sans-serif");
        f.putArray("fontSize").add("8").add("10").add("12").add("14").add("18").add("24");
        for (String on : new String[] {"bold", "italic", "underline", "strikethrough", "thousandsSeparator", "textWrap"}) f.putArray(on).add("none").add("on");
        f.putArray("horizontalAlign").add("default").add("left").add("center").add("right");
        f.putArray("verticalAlign").add("default").add("top").add("middle").add("bottom");
        f.putArray("color").add("none").add("#000000").add("#FFFFFF").add("#FF0000");
        f.putArray("currency").add(M.createObjectNode().put("code", "none").put("symbol", "none")).addObject().put("code", "USD").put("symbol", "$");
        f.putArray("numberFormat").add("none").add("NUMBER").add("CURRENCY").add("PERCENT");
        return o;
    }

    /** POST /token: an authorization code (any, with client_id) or an earlier refresh token gives the server's token. */
    JsonNode oauth(Req q, String token) {
        r = q;
        if (!r.method.equals("POST")) throw new ApiError(405, 1010, "HTTP Method not supported.");
        String grant = rq("grant_type");
        // Any authorization code is accepted as long as it and client_id are present. The real
        // token endpoint also requires a hash of the app secret and the code, and it rejects codes
        // it did not issue. This stub reads neither the hash nor the code's value.
        if (grant.equals("authorization_code")) { rq("code"); rq("client_id"); }
        else if (!grant.equals("refresh_token") || !refreshTokens.remove(rq("refresh_token")))
            throw invalid(1018, grant, "grant_type");
        String refresh = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        refreshTokens.add(refresh);
        return M.createObjectNode().put("access_token", token).put("token_type", "bearer").put("refresh_token", refresh).put("expires_in", 604799);
    }
}
