/*
 * Stand-in for the recipe site's server, which can't be had here: a small working replacement of
 * its web API (/api/<name>) on 127.0.0.1, in memory, with the site catalogue and scrape selectors
 * from recipesite/seed.json. It also serves a plain generated picture for each image URL. Not the
 * app's own logic.
 */
package recipesite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.UUID;

import javax.imageio.ImageIO;

public class SiteServer {
    /** The port that the app's website_url names. */
    public static final int PORT = 8765;
    private static final String BASE_URL = "http://127.0.0.1:" + PORT;
    /**
     * The running server is kept in the system properties, so that every class loader of this JVM
     * (Robolectric gives each sandbox its own) finds the one server to stop.
     */
    private static final String RUNNING = "recipesite.server";

    private final JSONObject seed;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private int nextId = 5000;

    private static class Account {
        String password;
        final Map<String, JSONObject> recipes = new LinkedHashMap<>();
        final List<String> favorites = new ArrayList<>();
        final Map<String, String> pushTokens = new HashMap<>();
    }

    private static class Failure extends Exception {
        Failure(String message) {
            super(message);
        }
    }

    private SiteServer() throws IOException, JSONException {
        try (InputStream in = SiteServer.class.getResourceAsStream("seed.json")) {
            seed = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /**
     * Starts serving unless this JVM already serves the site.
     */
    public static void start() throws IOException, JSONException {
        synchronized (System.getProperties()) {
            if (System.getProperties().get(RUNNING) != null) {
                return;
            }
            final SiteServer site = new SiteServer();
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            server.createContext("/", exchange -> site.handle(exchange));
            server.start();
            System.getProperties().put(RUNNING, server);
        }
    }

    public static void stop() {
        synchronized (System.getProperties()) {
            HttpServer server = (HttpServer) System.getProperties().remove(RUNNING);
            if (server != null) {
                server.stop(0);
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/images/")) {
            send(exchange, 200, "image/png", picture(path));
            return;
        }
        JSONObject answer;
        try {
            Map<String, List<String>> params = parse(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                try (InputStream body = exchange.getRequestBody()) {
                    params.putAll(parse(new String(body.readAllBytes(), StandardCharsets.UTF_8)));
                }
            }
            synchronized (this) {
                answer = call(path.replaceFirst("^/api/", ""), params, exchange);
            }
            answer.put("success", true);
        } catch (Failure | JSONException | RuntimeException failure) {
            answer = new JSONObject();
            try {
                answer.put("success", false).put("message", failure.getMessage());
            } catch (JSONException ignored) {
            }
        }
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject call(String name, Map<String, List<String>> params, HttpExchange exchange)
            throws Failure, JSONException {
        JSONObject answer = new JSONObject();
        switch (name) {
            case "loginJson": {
                Account account = accounts.get(value(params, "email"));
                if (account == null || !account.password.equals(value(params, "password"))) {
                    throw new Failure("Wrong email or password");
                }
                signIn(account, exchange);
                return answer;
            }
            case "signup": {
                String email = value(params, "email");
                if (email.isEmpty() || value(params, "password").isEmpty()) {
                    throw new Failure("Email and password are required");
                }
                if (accounts.containsKey(email)) {
                    throw new Failure("That email address is already registered");
                }
                Account account = new Account();
                account.password = value(params, "password");
                accounts.put(email, account);
                signIn(account, exchange);
                return answer;
            }
            case "forgotPassword":
                if (!accounts.containsKey(value(params, "email"))) {
                    throw new Failure("No account has that email address");
                }
                return answer;
            case "recentRecipes":
            case "searchRecipes":
                return answer.put("recipes", siteRecipes(name, params));
            case "getSiteRecipe":
                return answer.put("recipe", siteRecipe(value(params, "recipe_id")));
            case "setPNToken": {
                Account account = accounts.get(value(params, "email"));
                if (account == null) {
                    throw new Failure("No account has that email address");
                }
                account.pushTokens.put(value(params, "device_id"), value(params, "token"));
                return answer.put("message", "Token saved");
            }
            case "extension":
                // Answers without a signed-in user too (no userTags, alreadyHasRecipe false).
                return extension(sessions.get(value(params, "loginToken")), value(params, "href"), answer);
            default:
                return accountCall(name, user(params), params, answer);
        }
    }

    /**
     * The calls that act on the signed-in user's own recipes.
     */
    private JSONObject accountCall(String name, Account account, Map<String, List<String>> params, JSONObject answer)
            throws Failure, JSONException {
        switch (name) {
            case "getRecipes": {
                List<String> held = list(params, "alreadyRecipes");
                JSONArray recipes = new JSONArray();
                for (Map.Entry<String, JSONObject> recipe : account.recipes.entrySet()) {
                    if (!held.contains(recipe.getKey())) {
                        recipes.put(recipe.getValue());
                    }
                }
                JSONArray remove = new JSONArray();
                for (String id : held) {
                    if (!account.recipes.containsKey(id)) {
                        remove.put(id);
                    }
                }
                return answer.put("recipes", recipes).put("remove", remove);
            }
            case "getRecipe":
                return answer.put("recipe", recipe(account, value(params, "recipe_id")));
            case "addRecipeById": {
                JSONObject recipe = siteRecipe(value(params, "id"));
                recipe.put("tags", tags(params)).put("rating", 0).put("dateAdded", now());
                account.recipes.put(recipe.getString("recipe_id"), recipe);
                return answer;
            }
            case "onRecipeAdded": {
                String id = Integer.toString(nextId++);
                JSONObject recipe = new JSONObject()
                        .put("recipe_id", id).put("dateAdded", now()).put("tags", tags(params))
                        .put("notes", new JSONArray()).put("keywords", new JSONArray())
                        .put("ingredients", new JSONArray(list(params, "ingredientList")))
                        .put("directions", new JSONArray(list(params, "directionList")))
                        .put("href", value(params, "href")).put("image", value(params, "image"))
                        .put("title", value(params, "title")).put("rating", 0);
                account.recipes.put(id, recipe);
                return answer;
            }
            case "updateRating":
                recipe(account, value(params, "recipe_id")).put("rating", Integer.parseInt(value(params, "rating")));
                return answer;
            case "deleteRecipe": {
                String id = value(params, "recipe_id");
                recipe(account, id);
                account.recipes.remove(id);
                account.favorites.remove(id);
                return answer;
            }
            case "removeTag": {
                JSONArray tags = recipe(account, value(params, "recipe_id")).getJSONArray("tags");
                removeWhere(tags, "", value(params, "tag"));
                return answer;
            }
            case "addNote": {
                String noteId = Integer.toString(nextId++);
                JSONObject note = new JSONObject().put("id", noteId).put("local_id", value(params, "local_id"));
                recipe(account, value(params, "recipe_id")).getJSONArray("notes").put(writeNote(note, params));
                return answer.put("noteId", noteId);
            }
            case "editNote":
                writeNote(note(account, params), params);
                return answer;
            case "removeNote":
                note(account, params);
                removeWhere(recipe(account, value(params, "recipe_id")).getJSONArray("notes"), "id", value(params, "note_id"));
                return answer;
            case "getFavorites":
                return answer.put("favorites", new JSONArray(account.favorites));
            case "setFavorites":
                account.favorites.clear();
                account.favorites.addAll(list(params, "favorites"));
                return answer;
            default:
                throw new Failure("Unknown call " + name);
        }
    }

    private JSONObject extension(Account account, String href, JSONObject answer) throws JSONException {
        String host = URI.create(href).getHost();
        JSONArray scrapers = seed.getJSONArray("scrapers");
        JSONObject query = null;
        for (int i = 0; i < scrapers.length(); i++) {
            JSONObject scraper = scrapers.getJSONObject(i);
            if (scraper.getString("host").equals(host) || (query == null && scraper.optBoolean("default"))) {
                query = scraper;
            }
        }
        LinkedHashSet<String> userTags = new LinkedHashSet<>();
        boolean alreadyHasRecipe = false;
        for (JSONObject recipe : account == null ? new ArrayList<JSONObject>() : account.recipes.values()) {
            JSONArray tags = recipe.getJSONArray("tags");
            for (int i = 0; i < tags.length(); i++) {
                userTags.add(tags.getString(i));
            }
            alreadyHasRecipe |= recipe.getString("href").equals(href);
        }
        return answer.put("query", query).put("userTags", new JSONArray(userTags))
                .put("alreadyHasRecipe", alreadyHasRecipe);
    }

    /**
     * recentRecipes: newest first from start, page_size of them. searchRecipes: the catalogue
     * recipes with every query word in the title, tags or ingredients, max_results of them.
     */
    private JSONArray siteRecipes(String name, Map<String, List<String>> params) throws JSONException {
        List<JSONObject> catalogue = new ArrayList<>();
        JSONArray recipes = seed.getJSONArray("recipes");
        for (int i = 0; i < recipes.length(); i++) {
            catalogue.add(recipes.getJSONObject(i));
        }
        catalogue.sort((a, b) -> b.optString("dateAdded").compareTo(a.optString("dateAdded")));
        int start = 0;
        int count;
        if (name.equals("recentRecipes")) {
            start = Integer.parseInt(value(params, "start"));
            count = Integer.parseInt(value(params, "page_size"));
        } else {
            count = Integer.parseInt(value(params, "max_results"));
            String[] words = value(params, "query").toLowerCase(Locale.US).split("\\s+");
            catalogue.removeIf(recipe -> {
                String text = (recipe.optString("title") + " " + recipe.optJSONArray("tags") + " "
                        + recipe.optJSONArray("ingredients")).toLowerCase(Locale.US);
                for (String word : words) {
                    if (!text.contains(word)) {
                        return true;
                    }
                }
                return false;
            });
        }
        JSONArray answer = new JSONArray();
        for (int i = start; i < catalogue.size() && i < start + count; i++) {
            JSONObject recipe = catalogue.get(i);
            answer.put(new JSONObject().put("id", recipe.getString("id")).put("site_name", recipe.getString("site_name"))
                    .put("title", recipe.getString("title")).put("href", recipe.getString("href"))
                    .put("image", imageUrl(recipe)).put("rating", recipe.getInt("rating")));
        }
        return answer;
    }

    /**
     * A catalogue recipe in the shape of a user's recipe, so the app can read it as one.
     */
    private JSONObject siteRecipe(String id) throws Failure, JSONException {
        JSONArray recipes = seed.getJSONArray("recipes");
        for (int i = 0; i < recipes.length(); i++) {
            JSONObject recipe = recipes.getJSONObject(i);
            if (recipe.getString("id").equals(id)) {
                return new JSONObject(recipe.toString()).put("recipe_id", id).put("image", imageUrl(recipe))
                        .put("notes", new JSONArray());
            }
        }
        throw new Failure("No site recipe " + id);
    }

    private static String imageUrl(JSONObject recipe) throws JSONException {
        return BASE_URL + "/images/" + recipe.getString("id") + ".png";
    }

    private void signIn(Account account, HttpExchange exchange) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, account);
        exchange.getResponseHeaders().add("Set-Cookie", "logintoken=" + token + "; Path=/; HttpOnly");
    }

    private Account user(Map<String, List<String>> params) throws Failure {
        Account account = sessions.get(value(params, "loginToken"));
        if (account == null) {
            throw new Failure("Please sign in");
        }
        return account;
    }

    private static JSONObject recipe(Account account, String id) throws Failure {
        JSONObject recipe = account.recipes.get(id);
        if (recipe == null) {
            throw new Failure("No recipe " + id);
        }
        return recipe;
    }

    private static JSONObject note(Account account, Map<String, List<String>> params) throws Failure, JSONException {
        JSONArray notes = recipe(account, value(params, "recipe_id")).getJSONArray("notes");
        for (int i = 0; i < notes.length(); i++) {
            if (notes.getJSONObject(i).getString("id").equals(value(params, "note_id"))) {
                return notes.getJSONObject(i);
            }
        }
        throw new Failure("No note " + value(params, "note_id"));
    }

    private static JSONObject writeNote(JSONObject note, Map<String, List<String>> params) throws JSONException {
        return note.put("name", value(params, "noteName")).put("note", value(params, "noteText"))
                .put("date", javascriptDate(new Date(Long.parseLong(value(params, "date")))));
    }

    /**
     * Removes the entries equal to value, or, with a key, the objects whose key holds value; tags
     * match in any case, as the app shows them capitalised.
     */
    private static void removeWhere(JSONArray array, String key, String value) throws JSONException {
        for (int i = array.length() - 1; i >= 0; i--) {
            Object entry = array.get(i);
            if (value.equalsIgnoreCase(String.valueOf(key.isEmpty() ? entry : ((JSONObject) entry).getString(key)))) {
                array.remove(i);
            }
        }
    }

    private static JSONArray tags(Map<String, List<String>> params) {
        JSONArray tags = new JSONArray();
        for (String tag : list(params, "tags")) {
            if (!tag.isEmpty()) {
                tags.put(tag);
            }
        }
        return tags;
    }

    private static String now() {
        return javascriptDate(new Date());
    }

    private static String javascriptDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static String value(Map<String, List<String>> params, String key) {
        List<String> values = params.get(key);
        return values == null ? "" : values.get(0);
    }

    /**
     * The values of name[], name[0], name[1][] and so on, in the order they came.
     */
    private static List<String> list(Map<String, List<String>> params, String name) {
        List<String> values = new ArrayList<>();
        for (Map.Entry<String, List<String>> param : params.entrySet()) {
            if (param.getKey().startsWith(name + "[")) {
                values.addAll(param.getValue());
            }
        }
        return values;
    }

    private static Map<String, List<String>> parse(String encoded) {
        Map<String, List<String>> params = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] keyValue = pair.split("=", 2);
                String key = URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8);
                String value = keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "";
                params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
            }
        }
        return params;
    }

    /**
     * A plain square of a dark, vivid colour that comes from the image's name.
     */
    private static byte[] picture(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.8f, 0.4f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
