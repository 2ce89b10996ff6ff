// Stand-in for the works council (CE) web service that the app's NetworkManager calls: every path
// answers the task named by the query parameter "task", and /files/NAME serves the files it links.
package ceservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class CeServer {
    private static final Pattern TAG_KEY = Pattern.compile("tags(\\[\\d*])?");
    private static final Pattern FILE_NAME = Pattern.compile("[A-Za-z0-9_-][A-Za-z0-9._-]*");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final HttpServer http;
    private final Path filesDir;
    private final Map<String, Object> ce, vendor, ui;
    private final List<Map<String, Object>> accounts, themes, articles, notes, comments, contacts, folders, documents;
    private final List<String> readings = new ArrayList<>();
    private final List<String> requestUris = new ArrayList<>();

    /** Starts a server on 127.0.0.1 (port 0 picks a free port) with a fresh copy of the data file. */
    public static CeServer start(int port) throws IOException {
        return new CeServer(port, Paths.get(System.getProperty("ceservice.data", "stubs/server/data.json")));
    }

    public static void main(String[] args) throws IOException {
        CeServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Service CE : " + server.url() + " (identifiant CE à saisir dans l'application)");
    }

    private CeServer(int port, Path dataFile) throws IOException {
        Map<String, Object> data = obj(new Json(Files.readString(dataFile, UTF_8)).read());
        ce = obj(data.get("ce"));
        vendor = obj(data.get("vendor"));
        ui = obj(data.get("ui"));
        accounts = rows(data, "accounts");
        themes = rows(data, "themes");
        articles = rows(data, "articles");
        notes = rows(data, "notes");
        comments = rows(data, "comments");
        contacts = rows(data, "contacts");
        folders = rows(data, "folders");
        documents = rows(data, "documents");
        filesDir = dataFile.toAbsolutePath().getParent().resolve("files");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() { return http.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port(); }

    public void stop() { http.stop(0); }

    /** The push token last sent (check_user or subscribe) by the account with this e-mail, or null once it logged out. */
    public synchronized String tokenOf(String email) {
        Map<String, Object> account = byEmail(email);
        return account == null ? null : (String) account.get("token");
    }

    /** The note that the account with this e-mail gave the article, or null. */
    public synchronized Object noteOf(String email, long article) {
        Map<String, Object> account = byEmail(email);
        return account == null ? null : noteOf(article, id(account.get("id_utilisateur")));
    }

    /** Readings recorded by notifier_lecture_article, in order, as "idUser:idArticle". */
    public synchronized List<String> readings() { return List.copyOf(readings); }

    /** The URI of every request, with its query string, as a server's access log keeps it. */
    public synchronized List<String> requestUris() { return List.copyOf(requestUris); }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
                return;
            }
            synchronized (this) { requestUris.add(ex.getRequestURI().toString()); }
            Req q = new Req();
            q.parse(ex.getRequestURI().getRawQuery());
            q.parse(new String(ex.getRequestBody().readAllBytes(), UTF_8));
            Object reply;
            try {
                Object data;
                synchronized (this) { data = run(q.opt("task"), q); }
                reply = data == null ? map("status", "error", "message", "Tâche inconnue")
                                     : map("status", "success", "data", data);
            } catch (IllegalArgumentException e) {
                reply = map("status", "error", "message", e.getMessage());
            }
            send(ex, 200, "application/json; charset=utf-8", Json.write(reply).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        if (!FILE_NAME.matcher(name).matches() || !Files.isRegularFile(filesDir.resolve(name))) {
            send(ex, 404, "text/plain; charset=utf-8", "Fichier inconnu".getBytes(UTF_8));
        } else {
            byte[] body = Files.readAllBytes(filesDir.resolve(name));
            send(ex, 200, name.endsWith(".png") ? "image/png" : "text/plain; charset=utf-8", body);
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    // ---- Tasks ----

    private Object run(String task, Req q) {
        return switch (String.valueOf(task)) {
            case "webservices.check_user" -> checkUser(q);
            case "webservices.subscribe" -> subscribe(q);
            case "webservices.logout" -> result(logOut(q));
            case "webservices.get_list_themes" -> list(themes.stream().map(this::themeRow));
            case "webservices.get_list_articles" -> {
                long theme = q.num("id_theme"), user = q.num("id_utilisateur");
                yield list(articles.stream().filter(a -> id(a.get("id_theme")) == theme).map(a -> articleRow(a, user)));
            }
            case "webservices.get_article" -> {
                Map<String, Object> article = find(articles, "id_article", q.num("id_article"));
                if (article == null) throw new IllegalArgumentException("Article inconnu");
                yield articleRow(article, q.num("id_utilisateur"));
            }
            case "webservices.notifier_lecture_article" -> result(read(q));
            case "webservices.noter_article" -> result(rate(q));
            case "webservices.getInfosCE" -> ce;
            case "webservices.getInfosSelteVan" -> vendor;
            case "webservices.get_infos_UI" ->
                    map("couleur_dominante", ui.get("couleur_dominante"), "image_fond", fileUrl(ui.get("image_fond")));
            case "webservices.get_list_contacts" -> list(contacts.stream().map(c -> withUrl(c, "icon")));
            case "webservices.getDossierList" -> {
                List<String> tags = q.tags();
                yield list(folders.stream().filter(f -> tags.isEmpty() || !Collections.disjoint(tags, (List<?>) f.get("tags"))));
            }
            case "webservices.getTagList" ->
                    list(folders.stream().flatMap(f -> ((List<?>) f.get("tags")).stream()).distinct().map(t -> map("titre", t)));
            case "webservices.getDocumentList" -> {
                long folder = q.num("id_dossier");
                yield list(documents.stream().filter(d -> id(d.get("id_dossier")) == folder)
                        .map(d -> map("id", d.get("id"), "titre", d.get("titre"), "fichier", fileUrl(d.get("fichier")), "type", d.get("type"))));
            }
            case "webservices.getCommentaireList" -> {
                long article = q.num("id_article");
                yield list(comments.stream().filter(c -> id(c.get("id_article")) == article).map(this::commentRow));
            }
            case "webservices.createCommentaire" -> result(createComment(q));
            case "webservices.updateCommentaire" -> result(changeComment(q, false));
            case "webservices.deleteCommentaire" -> result(changeComment(q, true));
            default -> null;
        };
    }

    private Object checkUser(Req q) {
        Map<String, Object> account = byEmail(q.req("email"));
        if (account == null) return map("id_utilisateur", null);
        if (!account.get("password").equals(q.req("password"))) return map("password", false);
        keepToken(account, q);
        return map("password", true, "blacklisted", account.get("blacklisted"), "validate", account.get("validate"),
                "id_utilisateur", account.get("id_utilisateur"), "prenom", account.get("prenom"), "nom", account.get("nom"),
                "url", baseUrl());
    }

    private Object subscribe(Req q) {
        String email = q.req("email");
        if (byEmail(email) != null) return map("password", false);
        long id = nextId(accounts, "id_utilisateur");
        Map<String, Object> account = map("id_utilisateur", id, "email", email, "password", q.req("password"),
                "prenom", q.opt("prenom"), "nom", q.opt("nom"), "blacklisted", false, "validate", true);
        accounts.add(account);
        keepToken(account, q);
        return map("password", true, "blacklisted", false, "validate", true, "id_utilisateur", id, "url", baseUrl());
    }

    /** Forgets the push token of the account id_utilisateur. */
    private boolean logOut(Req q) {
        Map<String, Object> account = find(accounts, "id_utilisateur", q.num("id_utilisateur"));
        if (account == null) return false;
        account.remove("token");
        return true;
    }

    private boolean read(Req q) {
        long article = q.num("id_article"), user = q.num("id_utilisateur");
        if (find(articles, "id_article", article) == null || find(accounts, "id_utilisateur", user) == null) return false;
        readings.add(user + ":" + article);
        return true;
    }

    private boolean rate(Req q) {
        long article = q.num("id_article"), user = q.num("id_utilisateur"), note = q.num("note");
        if (find(articles, "id_article", article) == null || find(accounts, "id_utilisateur", user) == null
                || noteOf(article, user) != null) return false;
        notes.add(map("id_article", article, "id_utilisateur", user, "note", note));
        return true;
    }

    private boolean createComment(Req q) {
        long article = q.num("id_article"), user = q.num("id_utilisateur");
        String content = q.opt("content");
        if (content == null || content.isBlank() || find(articles, "id_article", article) == null
                || find(accounts, "id_utilisateur", user) == null) return false;
        comments.add(map("id", nextId(comments, "id"), "id_article", article, "id_utilisateur", user,
                "content", content, "created", LocalDateTime.now().format(DATE)));
        return true;
    }

    /** Updates or deletes a comment; only its author may. */
    private boolean changeComment(Req q, boolean delete) {
        Map<String, Object> comment = find(comments, "id", q.num("id_commentaire"));
        if (comment == null || id(comment.get("id_utilisateur")) != q.num("id_utilisateur")) return false;
        if (delete) return comments.remove(comment);
        String content = q.opt("content");
        if (content == null || content.isBlank()) return false;
        comment.put("content", content);
        return true;
    }

    // ---- Rows ----

    private Map<String, Object> themeRow(Map<String, Object> theme) {
        Map<String, Object> row = withUrl(theme, "icon");
        row.put("nb_articles", articles.stream().filter(a -> id(a.get("id_theme")) == id(theme.get("id_theme"))).count());
        return row;
    }

    private Map<String, Object> articleRow(Map<String, Object> article, long user) {
        long id = id(article.get("id_article"));
        Map<String, Object> row = withUrl(article, "icon");
        row.put("nbr_commentaires", comments.stream().filter(c -> id(c.get("id_article")) == id).count());
        Object note = noteOf(id, user);
        if (note != null) row.put("note", note);
        return row;
    }

    private Map<String, Object> commentRow(Map<String, Object> comment) {
        Map<String, Object> author = find(accounts, "id_utilisateur", id(comment.get("id_utilisateur")));
        String name = author == null ? null
                : (Objects.toString(author.get("prenom"), "") + " " + Objects.toString(author.get("nom"), "")).trim();
        return map("id", comment.get("id"), "id_utilisateur", comment.get("id_utilisateur"), "nom_utilisateur", name,
                "content", comment.get("content"), "created", comment.get("created"));
    }

    private Object noteOf(long article, long user) {
        return notes.stream().filter(n -> id(n.get("id_article")) == article && id(n.get("id_utilisateur")) == user)
                .map(n -> n.get("note")).findFirst().orElse(null);
    }

    private Map<String, Object> withUrl(Map<String, Object> source, String key) {
        Map<String, Object> row = new LinkedHashMap<>(source);
        if (row.get(key) != null) row.put(key, fileUrl(row.get(key)));
        return row;
    }

    private String fileUrl(Object name) { return name == null ? null : url() + "/files/" + name; }

    private String baseUrl() { return url() + "/index.php?option=com_eazynews"; }

    private Map<String, Object> byEmail(String email) {
        return accounts.stream().filter(a -> email.equalsIgnoreCase((String) a.get("email"))).findFirst().orElse(null);
    }

    private static void keepToken(Map<String, Object> account, Req q) {
        if (q.opt("token") != null) account.put("token", q.opt("token"));
    }

    private static Map<String, Object> find(List<Map<String, Object>> rows, String key, long id) {
        return rows.stream().filter(r -> id(r.get(key)) == id).findFirst().orElse(null);
    }

    private static long nextId(List<Map<String, Object>> rows, String key) {
        return rows.stream().mapToLong(r -> id(r.get(key))).max().orElse(0) + 1;
    }

    private static long id(Object value) {
        return value instanceof Number n ? n.longValue() : Long.parseLong(String.valueOf(value).trim());
    }

    private static Map<String, Object> result(boolean ok) { return map("result", ok); }

    private static Map<String, Object> list(Stream<?> rows) { return map("result", rows.collect(Collectors.toList())); }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> obj(Object value) { return (Map<String, Object>) value; }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> rows(Map<String, Object> data, String key) {
        return (List<Map<String, Object>>) data.get(key);
    }

    /** Request parameters from the query string and the form-encoded body, decoded as UTF-8. */
    private static final class Req {
        private final Map<String, List<String>> values = new HashMap<>();

        void parse(String form) {
            if (form == null || form.isEmpty()) return;
            for (String pair : form.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8);
                values.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
            }
        }

        String opt(String key) {
            List<String> v = values.get(key);
            return v == null ? null : v.get(0);
        }

        String req(String key) {
            String v = opt(key);
            if (v == null) throw new IllegalArgumentException("Paramètre manquant : " + key);
            return v;
        }

        long num(String key) {
            try {
                return Long.parseLong(req(key).trim());
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Paramètre invalide : " + key);
            }
        }

        /** tags as RequestParams sends a String[] (tags[0]=..), or tags[]=.. or repeated tags=.. */
        List<String> tags() {
            return values.entrySet().stream().filter(e -> TAG_KEY.matcher(e.getKey()).matches())
                    .flatMap(e -> e.getValue().stream()).collect(Collectors.toList());
        }
    }

    /** Minimal JSON reader (objects, arrays, strings, numbers, booleans, null) and writer. */
    static final class Json {
        private final String s;
        private int i;

        Json(String s) { this.s = s; }

        Object read() {
            Object v = value();
            skip();
            if (i != s.length()) throw error("fin attendue");
            return v;
        }

        private Object value() {
            skip();
            char c = i < s.length() ? s.charAt(i) : '\0';
            if (c == '{') {
                i++;
                Map<String, Object> m = new LinkedHashMap<>();
                if (eat('}')) return m;
                do {
                    skip();
                    String key = string();
                    expect(':');
                    m.put(key, value());
                } while (eat(','));
                expect('}');
                return m;
            }
            if (c == '[') {
                i++;
                List<Object> l = new ArrayList<>();
                if (eat(']')) return l;
                do l.add(value()); while (eat(','));
                expect(']');
                return l;
            }
            if (c == '"') return string();
            if (s.startsWith("true", i)) { i += 4; return true; }
            if (s.startsWith("false", i)) { i += 5; return false; }
            if (s.startsWith("null", i)) { i += 4; return null; }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw error("valeur attendue");
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : Double.valueOf(n);
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                if (i >= s.length()) throw error("chaîne non terminée");
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') { b.append(c); continue; }
                char e = s.charAt(i++);
                if (e == 'u') { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                else b.append(switch (e) { case 'n' -> '\n'; case 't' -> '\t'; case 'r' -> '\r'; case 'b' -> '\b'; case 'f' -> '\f'; default -> e; });
            }
        }

        private boolean eat(char c) {
            skip();
            if (i < s.length() && s.charAt(i) == c) { i++; return true; }
            return false;
        }

        private void expect(char c) { if (!eat(c)) throw error("'" + c + "' attendu"); }

        private void skip() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        private IllegalStateException error(String what) {
            return new IllegalStateException("JSON invalide à la position " + i + " : " + what);
        }

        static String write(Object v) {
            if (v instanceof Map<?, ?> m) return m.entrySet().stream()
                    .map(e -> quote(String.valueOf(e.getKey())) + ":" + write(e.getValue()))
                    .collect(Collectors.joining(",", "{", "}"));
            if (v instanceof Collection<?> l) return l.stream().map(Json::write).collect(Collectors.joining(",", "[", "]"));
            return v instanceof String str ? quote(str) : String.valueOf(v);
        }

        private static String quote(String str) {
            StringBuilder b = new StringBuilder("\"");
            for (char c : str.toCharArray())
                b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            return b.append('"').toString();
        }
    }
}
