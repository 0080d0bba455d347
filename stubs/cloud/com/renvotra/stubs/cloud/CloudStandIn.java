package com.renvotra.stubs.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the alarm cloud servers (site and module lookup, push registration, app version,
 * upgrade versions, translations, billing, user and installer accounts, installers' cards and panel
 * assignment, site e-mails, tokens that confirm a change, module resets and upgrades, panic countries,
 * phone verification by a texted code and panics handed on to a site's users) on loopback. It keeps sites,
 * modules, push registrations, user push settings and translation sets as state, which the requests read and
 * change. Billing always answers unpaid. It serves every host at once: the API paths (/v1, /v2,
 * /v5), the upgrade versions (/versions/...) and, as an HTTP proxy target, the translation host and
 * the camera firmware host (/latest.json, /latest_HD88.json, /latest_HD89.json: the newest of its versions of that type).
 *
 * Run: java -cp gson.jar CloudStandIn.java [port] [state.json]; the state file holds
 * {"sites":[...], "modules":[...], "installers":{email:password}, "dealers":{email:{name,phone,monitorPhone,image}}, "panicCountries":[[name,code,callingCode]],
 * "billingCountries":[[name,code,"EU" or ""]], "panelUnlockPrice":..., "translations":{lang:{key:text}},
 * "appVersion":{"latest":..,"minimum":..}, "versions":[...]}. Point the app at it with SwanInfo.setActualSwan("127.0.0.1:port") and
 * SwanInfo.setJsonStringUrlIp150("http://127.0.0.1:port/versions"); translations go through
 * the JVM's http.proxyHost/http.proxyPort set to it.
 */
public class CloudStandIn {
    private final HttpServer server;
    /** Sites: name, email, label, panelSerial, daysLeft, paid. */
    public final List<JsonObject> sites = new ArrayList<>();
    /** Modules: serial, mac, type, panelSerial, ... */
    public final List<JsonObject> modules = new ArrayList<>();
    /** Push registrations by "site|email|token". */
    public final Map<String, JsonObject> pushRegistrations = new LinkedHashMap<>();
    /** Devices synced for push by instance id: the sync's body (pushToken, site list of siteName and email). */
    public final Map<String, JsonObject> pushDevices = new LinkedHashMap<>();
    /** Users' push settings by "site|email" then user id. */
    public final Map<String, Map<Integer, JsonObject>> pushUsers = new LinkedHashMap<>();
    /** Translation sets by language. */
    public final Map<String, JsonObject> translations = new LinkedHashMap<>();
    /** Module firmware versions, each with Type, Version, FamilyID, FileName. */
    public final JsonArray versions = new JsonArray();
    /** Installer accounts: e-mail to password. */
    public final Map<String, String> installers = new LinkedHashMap<>();
    /** Installers' dealer info by e-mail: name, phone, monitorPhone and image (a Base64 picture). */
    public final Map<String, JsonObject> dealers = new LinkedHashMap<>();
    /** Site e-mails asked for: the owner's e-mail and the site's name (none: all its sites). */
    public final List<JsonObject> sentEmails = new ArrayList<>();
    /** Panics handed on to the users of the panel's site (the enrich requests). */
    public final List<JsonObject> enrichRequests = new ArrayList<>();
    /** Module resets asked for: module serial to seconds until the module is back. */
    public final Map<String, Integer> resets = new LinkedHashMap<>();
    /** Module upgrades queued: module serial to progress in percent, 10 more at each status poll. */
    public final Map<String, Integer> upgrades = new LinkedHashMap<>();
    /** Countries the panic service reaches: name, ISO code, calling code. */
    public final List<String[]> panicCountries = new ArrayList<>(List.of(new String[]{"Canada", "CA", "1"},
            new String[]{"France", "FR", "33"}, new String[]{"Germany", "DE", "49"}));
    /** Countries a billing address can be in: name, ISO code, and "EU" where the EU VAT check applies. */
    public final List<String[]> billingCountries = new ArrayList<>(List.of(new String[]{"Canada", "CA", ""},
            new String[]{"France", "FR", "EU"}, new String[]{"Germany", "DE", "EU"}));
    /** Phone verifications by key: the code texted, the country code and the number, and "verified" once confirmed. */
    public final Map<String, List<String>> phoneVerifications = new LinkedHashMap<>();
    /** Activation tokens by e-mail, and those whose e-mail link was followed. */
    public final Map<String, String> tokens = new LinkedHashMap<>();
    public final java.util.Set<String> activatedTokens = new java.util.HashSet<>();
    /** App user accounts by e-mail (firstName, lastName, ..., active once the e-mail link is followed). */
    public final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** Price of unlocking one panel; reading it costs nothing, buying is never granted. */
    public double panelUnlockPrice = 10.0;
    public String latestAppVersion = "2.7.7";
    public String minimumAppVersion = "0";

    public CloudStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public CloudStandIn start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public JsonObject addSite(String name, String email, String panelSerial, int daysLeft) {
        JsonObject site = new JsonObject();
        site.addProperty("name", name);
        site.addProperty("label", name);
        site.addProperty("email", email);
        site.addProperty("panelSerial", panelSerial);
        site.addProperty("daysLeft", daysLeft);
        site.addProperty("paid", 0);
        site.addProperty("sitePanelStatus", 1);
        sites.add(site);
        return site;
    }

    public JsonObject addModule(String serial, String mac, String type, String panelSerial) {
        JsonObject module = new JsonObject();
        module.addProperty("serial", serial);
        module.addProperty("mac", mac);
        module.addProperty("type", type);
        module.addProperty("panelSerial", panelSerial);
        module.addProperty("ipAddress", "");
        module.addProperty("port", 80);
        modules.add(module);
        return module;
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, List<String>> query = query(exchange.getRequestURI().getRawQuery());
        String body = read(exchange.getRequestBody());
        String method = exchange.getRequestMethod();
        Object reply;
        int code = 200;
        try {
            reply = route(exchange.getRequestHeaders().getFirst("Host"), method, path, query, body);
        } catch (Exception e) {
            reply = error(40, "malformed request: " + e.getMessage());
        }
        if (reply == null) {
            code = 404;
            reply = error(0, "no such path");
        } else if (reply instanceof JsonObject && ((JsonObject) reply).has("meta")
                && ((JsonObject) reply).getAsJsonObject("meta").get("code").getAsInt() == 10) {
            code = 400; // missing arguments
        }
        byte[] out = (reply instanceof String ? (String) reply : new Gson().toJson(reply)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    Object route(String host, String method, String path, Map<String, List<String>> query, String body) {
        JsonObject json = body.isEmpty() || !body.trim().startsWith("{") ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        if (host != null && host.startsWith("translations.")) {
            return translation(path);
        }
        if (host != null && host.startsWith("softwareupdate.")) {
            // the camera firmware host (an HTTP proxy target): /latest.json is the HD78's, /latest_<type>.json the others'
            String type = path.equals("/latest.json") ? "HD78" : path.replaceAll("^/latest_|\\.json$", "");
            JsonObject latest = null;
            for (JsonElement version : versions) {
                JsonObject v = version.getAsJsonObject();
                if (str(v, "Type").equalsIgnoreCase(type) && (latest == null || compare(str(v, "Version"), str(latest, "Version")) > 0)) latest = v;
            }
            if (latest == null) {
                return null;
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("Version", str(latest, "Version"));
            reply.addProperty("Link", "http://" + host + "/" + str(latest, "FileName"));
            return reply;
        }
        switch (path) {
            case "/v5/site":
                return site(method, query, json);
            case "/v5/module":
                return moduleList(first(query, "panelSerialNumber"));
            case "/v1/module":
                if (method.equals("DELETE")) {
                    modules.removeIf(m -> str(m, "mac").equalsIgnoreCase(str(json, "mac")));
                }
                return success(new JsonObject());
            case "/v1/push/config":
                if (method.equals("GET")) {
                    // the config last saved for this site and user
                    String user = first(query, "siteName") + "|" + first(query, "email") + "|";
                    JsonObject saved = success(new JsonObject());
                    for (Map.Entry<String, JsonObject> e : pushRegistrations.entrySet()) {
                        if (e.getKey().startsWith(user) && e.getValue().has("filter")) saved = e.getValue();
                    }
                    return saved;
                }
            case "/v1/push/register":
            case "/v1/push/login":
            case "/v1/push/role":
                pushRegistrations.put(str(json, "siteName") + "|" + str(json, "email") + "|" + str(json, "pushToken"), json);
                return success(new JsonObject());
            case "/v1/push/unregister":
                pushRegistrations.keySet().removeIf(k -> k.startsWith(str(json, "siteName") + "|" + str(json, "email") + "|"));
                return success(new JsonObject());
            case "/v1/push/user-config":
                pushUsers.computeIfAbsent(str(json, "sitename") + "|" + str(json, "email"), k -> new LinkedHashMap<>())
                        .put(json.get("user_id").getAsInt(), json);
                return success(new JsonObject());
            case "/v1/push/pt-users": {
                JsonArray users = new JsonArray();
                pushUsers.getOrDefault(str(json, "sitename") + "|" + str(json, "email"), new LinkedHashMap<>()).values().forEach(users::add);
                JsonObject reply = new JsonObject();
                reply.add("users", users);
                return reply;
            }
            case "/v2/push/sync":
                // the device's registration by instance id, moved from the old id; a sync without a token is refused
                if (str(json, "pushToken").isEmpty()) {
                    return error(10, "no push token");
                }
                pushDevices.remove(str(json, "instanceIdOld"));
                pushDevices.put(str(json, "instanceId"), json);
                return success(json);
            case "/v5/appVersion":
                return appVersion(first(query, "version"));
            case "/v1/user/createorverify": {
                // an activation token per e-mail; it is activated when its e-mail link is followed (activateToken)
                JsonObject reply = new JsonObject();
                reply.addProperty("token", tokens.computeIfAbsent(str(json, "email"), e -> "tok-" + (tokens.size() + 1)));
                return reply;
            }
            case "/v1/user/verify": {
                // a new token for each change the owner confirms by its e-mail link (activatedTokens)
                JsonObject reply = new JsonObject();
                reply.addProperty("token", "tok-" + java.util.UUID.randomUUID());
                tokens.put(str(json, "email"), reply.get("token").getAsString());
                return reply;
            }
            case "/v1/user": {
                if (method.equals("POST")) {
                    // a new account: inactive until its e-mail link is followed
                    if (users.containsKey(str(json, "email").toLowerCase())) {
                        return error(409, "an account with this e-mail exists");
                    }
                    json.addProperty("active", false);
                    users.put(str(json, "email").toLowerCase(), json);
                    JsonObject reply = new JsonObject();
                    reply.addProperty("success", true);
                    return reply;
                }
                if (first(query, "email") != null) {
                    JsonObject user = users.get(first(query, "email").toLowerCase());
                    if (user == null) {
                        return error(404, "no such user");
                    }
                    JsonObject reply = new JsonObject();
                    reply.addProperty("success", true);
                    reply.addProperty("active", user.get("active").getAsBoolean());
                    reply.addProperty("token", tokens.computeIfAbsent(first(query, "email"), e -> "tok-" + (tokens.size() + 1)));
                    return reply;
                }
                JsonObject reply = new JsonObject();
                reply.addProperty("success", String.valueOf(tokens.containsValue(first(query, "token"))));
                reply.addProperty("verified", String.valueOf(activatedTokens.contains(first(query, "token"))));
                return reply;
            }
            case "/v1/installerInfo": {
                if (method.equals("GET")) {
                    // the installer's card: his dealer info under the e-mail asked for, and its hash, which his sites carry
                    String email = String.valueOf(first(query, "installeremail"));
                    JsonObject dealer = dealers.get(email.toLowerCase());
                    if (dealer == null) {
                        return error(404, "no such installer");
                    }
                    JsonObject reply = new JsonObject();
                    JsonObject info = dealer.deepCopy();
                    info.remove("image");
                    info.addProperty("email", email);
                    reply.addProperty("hash", dealerHash(email));
                    reply.add("dealerinfo", info);
                    if (dealer.has("image")) {
                        JsonObject image = new JsonObject();
                        image.addProperty("type", "image/png");
                        image.addProperty("filename", "dealer.png");
                        image.add("data", dealer.get("image"));
                        reply.add("image", image);
                    }
                    return reply;
                }
                // the site's installer (an empty e-mail clears it)
                JsonObject site = findSite(str(json, "site"), str(json, "email"));
                String installer = str(json, "installeremail").toLowerCase();
                if (site == null || !installer.isEmpty() && !installers.containsKey(installer)) {
                    return error(204, "no such site or installer");
                }
                site.addProperty("installerEmail", installer);
                return success(new JsonObject());
            }
            case "/v4/site": {
                // the site (or, without a name, all the owner's sites) e-mailed to its owner
                String name = first(query, "name");
                String email = String.valueOf(first(query, "email"));
                boolean found = sites.stream().anyMatch(site -> str(site, "email").equalsIgnoreCase(email) && (name == null || str(site, "name").equalsIgnoreCase(name)));
                JsonObject reply = new JsonObject();
                reply.addProperty("success", found);
                if (found) {
                    JsonObject sent = new JsonObject();
                    sent.addProperty("email", email);
                    sent.addProperty("name", name);
                    sentEmails.add(sent);
                } else {
                    reply.addProperty("error", "no such site");
                }
                return reply;
            }
            case "/v5/panic/enrich": {
                // the panic handed on to the users of the panel's site: "c" 1 sent, 0 no such site
                boolean found = sites.stream().anyMatch(site -> str(site, "panelSerial").equalsIgnoreCase(str(json, "panelSerial")));
                if (found) enrichRequests.add(json);
                JsonObject reply = new JsonObject();
                reply.addProperty("c", found ? 1 : 0);
                return reply;
            }
            case "/v1/verifyInstallerInfo": {
                JsonObject reply = new JsonObject();
                reply.addProperty("exists", installers.containsKey(String.valueOf(first(query, "installeremail")).toLowerCase()));
                return reply;
            }
            case "/v5/util/country_list_with_code": {
                JsonObject reply = new JsonObject();
                JsonArray list = new JsonArray();
                for (String[] c : panicCountries) {
                    JsonObject country = new JsonObject();
                    country.addProperty("country_name", c[0]);
                    country.addProperty("country", c[1]);
                    country.addProperty("calling_code", c[2]);
                    list.add(country);
                }
                reply.addProperty("c", 1);
                reply.add("list", list);
                return reply;
            }
            case "/v5/verification/sms": {
                // a key for the number and a four-digit code that the real service texts to it
                String key = "pv-" + (phoneVerifications.size() + 1);
                // The code is only stored in phoneVerifications and never leaves this process, so
                // nothing reaches the phone number; the real service texts the code to that
                // number, and here a test can only find it by reading phoneVerifications.
                String smsCode = String.format("%04d", new java.util.Random().nextInt(10000));
                phoneVerifications.put(key, new ArrayList<>(List.of(smsCode, str(json, "countrycode"), str(json, "number"))));
                JsonObject reply = new JsonObject();
                reply.addProperty("c", 1);
                reply.addProperty("key", key);
                return reply;
            }
            case "/v5/verification/verify":
            case "/v5/verification/voice": {
                List<String> verification = phoneVerifications.get(str(json, "key"));
                boolean ok = verification != null && (path.endsWith("voice") || verification.get(0).equals(str(json, "code")));
                if (ok && path.endsWith("verify") && !verification.contains("verified")) verification.add("verified");
                JsonObject reply = new JsonObject();
                reply.addProperty("c", ok ? 1 : 0);
                return reply;
            }
            case "/v1/migration_upgrade": {
                // the migration host (reached as an HTTP proxy target): the site comes over, its upgrade starts
                JsonObject site = findSite(str(json, "siteid"), str(json, "email"));
                if (site == null) {
                    site = addSite(str(json, "siteid"), str(json, "email"), "", 0);
                }
                JsonArray tags = new JsonArray();
                tags.add("migration_started");
                site.add("tags", tags);
                JsonObject reply = new JsonObject();
                reply.addProperty("success", true);
                return reply;
            }
        }
        Object installer = installer(path, json);
        if (installer != null) {
            return installer;
        }
        if (path.startsWith("/v5/billing/")) {
            // unpaid: plans, prices and a session token can be read, nothing can be bought
            if (path.startsWith("/v5/billing/plans")) {
                JsonObject data = new JsonObject();
                JsonArray plans = new JsonArray();
                if ("panel_unlock".equals(first(query, "plan"))) {
                    JsonObject plan = new JsonObject();
                    plan.addProperty("code", "panel_unlock");
                    plan.addProperty("name", "Panel unlock");
                    plan.addProperty("price", panelUnlockPrice);
                    plans.add(plan);
                } else {
                    // a site's subscription: one and two years
                    for (int years = 1; years <= 2; years++) {
                        JsonObject plan = new JsonObject();
                        plan.addProperty("code", years + "year");
                        plan.addProperty("name", years + " year");
                        plan.addProperty("terminyears", years);
                        plan.addProperty("termindays", 365 * years);
                        plan.addProperty("price", 30 * years);
                        plans.add(plan);
                    }
                }
                data.add("plans", plans);
                return success(data);
            }
            if (path.startsWith("/v5/billing/preview")) {
                JsonArray serials = json.has("panels_sn") ? json.getAsJsonArray("panels_sn") : new JsonArray();
                JsonObject plan = new JsonObject();
                plan.addProperty("code", "panel_unlock");
                plan.addProperty("name", "Panel unlock");
                plan.addProperty("price", panelUnlockPrice);
                plan.addProperty("discount", "");
                plan.addProperty("description", "");
                plan.addProperty("vatrate", 0);
                plan.addProperty("vatcharge", 0);
                plan.addProperty("total", panelUnlockPrice * serials.size());
                JsonObject data = new JsonObject();
                data.add("plan", plan);
                data.add("panels_sn", serials);
                return success(data);
            }
            if (path.startsWith("/v5/billing/vat_validation")) {
                // valid: the country code followed by 8 to 12 digits
                JsonObject data = new JsonObject();
                data.addProperty("valid", String.valueOf(first(query, "vat")).matches(first(query, "country") + "\\d{8,12}"));
                return success(data);
            }
            if (path.startsWith("/v5/billing/customer")) {
                JsonObject data = new JsonObject();
                data.addProperty("customerid", "cus-" + str(json, "sitename"));
                return success(data);
            }
            if (path.startsWith("/v5/billing/countries")) {
                JsonArray list = new JsonArray();
                for (String[] c : billingCountries) {
                    JsonObject country = new JsonObject();
                    country.addProperty("country_name", c[0]);
                    country.addProperty("country", c[1]);
                    country.add("tag", new JsonArray());
                    if (!c[2].isEmpty()) country.getAsJsonArray("tag").add(c[2]);
                    list.add(country);
                }
                return success(list);
            }
            if (path.startsWith("/v5/billing/client_token")) {
                JsonObject data = new JsonObject();
                data.addProperty("token", "stand-in-session");
                return success(data);
            }
            return error(904, "payment not available");
        }
        if (method.equals("GET") && upgrades.containsKey(path.substring(1))) {
            return upgradeStatus(path.substring(1));
        }
        if (path.startsWith("/versions/")) {
            return versions(path.substring("/versions/".length()), first(query, "serial"));
        }
        return null;
    }

    /** Installer accounts, module resets and the upgrade queue. Null for other paths. */
    Object installer(String path, JsonObject json) {
        switch (path) {
            case "/v5/installer/verify": {
                // "c": 1 success, 2 invalid credentials, 0 a panel serial that no site or module has
                JsonObject reply = new JsonObject();
                String password = installers.get(str(json, "email").toLowerCase());
                boolean known = !json.has("serial") || knownPanel(str(json, "serial"));
                reply.addProperty("c", password == null || !password.equals(str(json, "password")) ? 2 : known ? 1 : 0);
                return reply;
            }
            case "/v5/installer/check": {
                // "c": 1 an installer may reset the modules of a panel the cloud knows, 0 not
                JsonObject reply = new JsonObject();
                reply.addProperty("c", installers.containsKey(str(json, "email").toLowerCase()) && knownPanel(str(json, "panelserial")) ? 1 : 0);
                return reply;
            }
            case "/v5/module/reset": {
                // "c": 0 no such module, 1 sent, 2 invalid credentials, 4 already pending; "t" seconds until the module is back
                String password = installers.get(str(json, "email").toLowerCase());
                String serial = str(json, "serial");
                int c = password == null || !password.equals(str(json, "password")) ? 2
                        : modules.stream().noneMatch(m -> str(m, "serial").equalsIgnoreCase(serial)) ? 0 : resets.containsKey(serial) ? 4 : 1;
                if (c == 1) resets.put(serial, 120);
                JsonObject reply = new JsonObject();
                reply.addProperty("c", c);
                reply.addProperty("t", resets.getOrDefault(serial, 0));
                return reply;
            }
            case "/v5/installer/assignPanel":
            case "/v5/installer/unassignPanel": {
                // "c": 1 done, 2 the panel is another site's, 0 invalid credentials or no such site
                String password = installers.get(str(json, "iemail").toLowerCase());
                JsonObject site = findSite(str(json, "sitename"), str(json, "siteemail"));
                String panel = path.endsWith("/assignPanel") ? str(json, "panel") : "";
                boolean inUse = !panel.isEmpty() && sites.stream().anyMatch(s -> s != site && str(s, "panelSerial").equalsIgnoreCase(panel));
                int c = password == null || !password.equals(str(json, "ipassword")) || site == null ? 0 : inUse ? 2 : 1;
                if (c == 1) site.addProperty("panelSerial", panel);
                JsonObject reply = new JsonObject();
                reply.addProperty("c", c);
                return reply;
            }
            case "/v5/module/reset_status": {
                // serial -> {pending, t (seconds left), panel_serial}
                JsonObject reply = new JsonObject();
                if (json.has("serial")) {
                    for (JsonElement serial : json.getAsJsonArray("serial")) {
                        Integer left = resets.get(serial.getAsString());
                        JsonObject status = new JsonObject();
                        status.addProperty("pending", left != null);
                        status.addProperty("t", left == null ? 0 : left);
                        reply.add(serial.getAsString(), status);
                    }
                }
                return reply;
            }
            case "/v1/upgrade_queue": {
                // {deviceType: {serial, ...}}: each queued module starts at 0 percent
                for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                    upgrades.put(str(entry.getValue().getAsJsonObject(), "serial"), 0);
                }
                JsonObject response = new JsonObject();
                response.addProperty("server_result", "upgrade_process_in_progress");
                response.addProperty("connected", true);
                JsonObject reply = new JsonObject();
                reply.add("response", response);
                return reply;
            }
        }
        return null;
    }

    JsonObject upgradeStatus(String serial) {
        int progress = Math.min(100, upgrades.get(serial) + 10);
        upgrades.put(serial, progress);
        JsonObject reply = new JsonObject();
        reply.addProperty("serial", serial);
        reply.addProperty("progress", progress);
        reply.addProperty("upgradeflag", progress < 100);
        reply.addProperty("upgradecomplete", progress >= 100);
        reply.addProperty("success", true);
        if (progress >= 100) {
            reply.addProperty("timeFinished", "Thu, 1 Jan 2026 0:0:0 GMT");
        }
        return reply;
    }

    Object site(String method, Map<String, List<String>> query, JsonObject json) {
        if (method.equals("GET")) {
            List<String> names = query.getOrDefault("name", new ArrayList<>());
            List<String> emails = query.getOrDefault("email", new ArrayList<>());
            JsonArray found = new JsonArray();
            for (int i = 0; i < names.size(); i++) {
                JsonObject site = findSite(names.get(i), i < emails.size() ? emails.get(i) : "");
                if (site != null) {
                    JsonObject copy = site.deepCopy();
                    copy.add("module", moduleArray(str(site, "panelSerial")));
                    if (!str(site, "installerEmail").isEmpty()) {
                        JsonObject installer = new JsonObject();
                        installer.addProperty("installeremail", str(site, "installerEmail"));
                        installer.addProperty("hash", dealerHash(str(site, "installerEmail")));
                        copy.add("installerData", installer);
                    }
                    found.add(copy);
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("site", found);
            return reply;
        }
        if (method.equals("PATCH")) {
            JsonObject site = findSite(str(json, "siteName"), str(json, "email"));
            if (site == null) {
                return error(204, "site does not exist");
            }
            if (json.has("siteNameNew")) {
                site.addProperty("name", str(json, "siteNameNew"));
            }
            if (json.has("panelSerial")) {
                // the replaced panel's serial: the site's panel is in use again
                site.addProperty("panelSerial", str(json, "panelSerial"));
                site.addProperty("sitePanelStatus", 1);
            }
            return success(site);
        }
        // POST: registers the site's modules
        JsonObject site = findSite(str(json, "name"), str(json, "email"));
        if (site == null) {
            site = addSite(str(json, "name"), str(json, "email"), str(json, "panelSerial"), 0);
        }
        if (json.has("module")) {
            for (JsonElement module : json.getAsJsonArray("module")) {
                JsonObject m = module.getAsJsonObject().deepCopy();
                m.addProperty("panelSerial", str(site, "panelSerial"));
                modules.removeIf(old -> str(old, "serial").equals(str(m, "serial")));
                modules.add(m);
            }
        }
        JsonObject reply = success(site);
        reply.addProperty("success", true); // the token activation reads it at the top
        return reply;
    }

    Object moduleList(String panelSerial) {
        JsonObject reply = new JsonObject();
        reply.add("module", moduleArray(panelSerial));
        boolean inSite = false;
        for (JsonObject site : sites) {
            inSite |= str(site, "panelSerial").equalsIgnoreCase(panelSerial);
        }
        reply.addProperty("inSite", inSite);
        return reply;
    }

    JsonArray moduleArray(String panelSerial) {
        JsonArray list = new JsonArray();
        for (JsonObject module : modules) {
            if (str(module, "panelSerial").equalsIgnoreCase(panelSerial == null ? "" : panelSerial)) {
                list.add(module);
            }
        }
        return list;
    }

    Object appVersion(String version) {
        JsonObject data = new JsonObject();
        data.addProperty("latestVersion", latestAppVersion);
        data.addProperty("upgradeAvailable", compare(version, latestAppVersion) < 0);
        data.addProperty("mustUpgrade", compare(version, minimumAppVersion) < 0);
        return success(data);
    }

    Object versions(String list, String serial) {
        JsonArray result = new JsonArray();
        String type = null;
        if (serial != null) {
            for (JsonObject module : modules) {
                if (str(module, "serial").equalsIgnoreCase(serial)) {
                    type = str(module, "type");
                }
            }
            if (type == null) {
                return error(304, "No such module");
            }
        }
        for (JsonElement version : versions) {
            String vType = str(version.getAsJsonObject(), "Type");
            boolean panelList = list.startsWith("panel/");
            if ((type == null || vType.equalsIgnoreCase(type)) && (!panelList || vType.equalsIgnoreCase(list.substring(6)))) {
                result.add(version);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("versions", result);
        return reply;
    }

    Object translation(String path) {
        String[] parts = path.substring(1).split("/");
        if (parts.length == 1) {
            JsonObject data = new JsonObject();
            for (Map.Entry<String, JsonObject> set : translations.entrySet()) {
                JsonObject entry = new JsonObject();
                entry.addProperty("language", set.getKey());
                entry.addProperty("link", parts[0] + "/" + set.getKey());
                entry.addProperty("rev", Integer.toHexString(set.getValue().toString().hashCode()));
                data.add(set.getKey(), entry);
            }
            JsonObject reply = new JsonObject();
            reply.add("data", data);
            return reply;
        }
        JsonObject set = translations.get(parts[1]);
        if (set == null) {
            return null;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("language", parts[1]);
        reply.add("data", set);
        return reply;
    }

    JsonObject findSite(String name, String email) {
        for (JsonObject site : sites) {
            if (str(site, "name").equalsIgnoreCase(name) && str(site, "email").equalsIgnoreCase(email)) {
                return site;
            }
        }
        return null;
    }

    /** A panel serial that a site or a module has. */
    boolean knownPanel(String serial) {
        return moduleArray(serial).size() > 0 || sites.stream().anyMatch(site -> str(site, "panelSerial").equalsIgnoreCase(serial));
    }

    /** The hash of an installer's dealer info: a site's copy of it is current while the hashes match. */
    String dealerHash(String email) {
        return Integer.toHexString(String.valueOf(dealers.get(email.toLowerCase())).hashCode());
    }

    static int compare(String a, String b) {
        String[] x = (a == null ? "0" : a).split("\\.");
        String[] y = (b == null ? "0" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    static JsonObject success(JsonElement data) {
        JsonObject reply = new JsonObject();
        JsonObject meta = new JsonObject();
        meta.addProperty("success", true);
        meta.addProperty("code", 1);
        reply.add("meta", meta);
        reply.add("data", data);
        reply.addProperty("success", true);
        return reply;
    }

    static JsonObject error(int code, String message) {
        JsonObject reply = new JsonObject();
        JsonObject meta = new JsonObject();
        meta.addProperty("success", false);
        meta.addProperty("code", code);
        reply.add("meta", meta);
        JsonArray errors = new JsonArray();
        errors.add(message);
        reply.add("error", errors);
        reply.addProperty("success", false);
        return reply;
    }

    static String str(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }

    static String first(Map<String, List<String>> query, String key) {
        List<String> values = query.get(key);
        return values != null && !values.isEmpty() ? values.get(0) : null;
    }

    static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> result = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                String[] kv = pair.split("=", 2);
                result.computeIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
                        .add(kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return result;
    }

    static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Loads sites and modules (over the fields addSite and addModule give), installer accounts, panic and
     * billing countries, the panel unlock price, translations, app version and module versions from a state file.
     */
    public void load(String file) throws IOException {
        JsonObject state = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject();
        if (state.has("sites")) state.getAsJsonArray("sites").forEach(s -> {
            JsonObject site = addSite(str(s.getAsJsonObject(), "name"), "", "", 0);
            s.getAsJsonObject().entrySet().forEach(e -> site.add(e.getKey(), e.getValue()));
        });
        if (state.has("modules")) state.getAsJsonArray("modules").forEach(m -> {
            JsonObject module = addModule("", "", "", "");
            m.getAsJsonObject().entrySet().forEach(e -> module.add(e.getKey(), e.getValue()));
        });
        if (state.has("installers")) state.getAsJsonObject("installers").entrySet().forEach(e -> installers.put(e.getKey().toLowerCase(), e.getValue().getAsString()));
        if (state.has("dealers")) state.getAsJsonObject("dealers").entrySet().forEach(e -> dealers.put(e.getKey().toLowerCase(), e.getValue().getAsJsonObject()));
        if (state.has("panicCountries")) {
            panicCountries.clear();
            state.getAsJsonArray("panicCountries").forEach(c -> panicCountries.add(new Gson().fromJson(c, String[].class)));
        }
        if (state.has("billingCountries")) {
            billingCountries.clear();
            state.getAsJsonArray("billingCountries").forEach(c -> billingCountries.add(new Gson().fromJson(c, String[].class)));
        }
        if (state.has("panelUnlockPrice")) panelUnlockPrice = state.get("panelUnlockPrice").getAsDouble();
        if (state.has("translations")) state.getAsJsonObject("translations").entrySet().forEach(e -> translations.put(e.getKey(), e.getValue().getAsJsonObject()));
        if (state.has("versions")) versions.addAll(state.getAsJsonArray("versions"));
        if (state.has("appVersion")) {
            latestAppVersion = str(state.getAsJsonObject("appVersion"), "latest");
            minimumAppVersion = str(state.getAsJsonObject("appVersion"), "minimum");
        }
    }

    public static void main(String[] args) throws IOException {
        CloudStandIn standIn = new CloudStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8480);
        if (args.length > 1) {
            standIn.load(args[1]);
        }
        standIn.start();
        System.out.println("cloud stand-in on http://127.0.0.1:" + standIn.port());
    }
}
