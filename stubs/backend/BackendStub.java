// Stand-in for the app's backend (the rbws.ashx WebSocket, its mail and the connectivity probe); blobs live in Azurite.
import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.blob.*;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONObject;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;

public class BackendStub extends WebSocketServer {
    static final long DAY = 86400000L, TRIAL_DAYS = 14, TRIAL_QUOTA = 2L << 30, TRIAL_MAX_FILE = 100L << 20;
    static final String TRIAL = "0", DATE = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";

    static class Account { String cuid, first, last, email, password, algn, sync; long signUp; boolean activated; }
    static class Device { String duid, cuid, name, type, container; JSONObject details; }

    final Map<String, Account> byEmail = new HashMap<>(), byCuid = new HashMap<>();
    final Map<String, Device> devices = new LinkedHashMap<>();
    final Map<WebSocket, String> queries = new HashMap<>();
    final List<JSONObject> records = new ArrayList<>();
    final CloudBlobClient blobs = CloudStorageAccount.getDevelopmentStorageAccount().createCloudBlobClient();
    final SecureRandom random = new SecureRandom();
    final Path dir;
    int nextId = 1000, mails;

    BackendStub(Path dir, int port) throws Exception {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        this.dir = Files.createDirectories(dir.resolve("mail"));
    }

    public static void main(String[] args) throws Exception {
        Path dir = Paths.get(args[0]);
        char[] pass = args[3].toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(dir.resolve("backend.p12").toFile())) { ks.load(in, pass); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        System.setProperty("jdk.tls.server.protocols", "TLSv1.2"); // Java-WebSocket 1.3.0 stalls in a TLS 1.3 handshake
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        BackendStub server = new BackendStub(dir, Integer.parseInt(args[1]));
        server.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ssl) {
            @Override // a failed TLS handshake must not close the listening socket (Java-WebSocket 1.3.0 does)
            public ByteChannel wrapChannel(SocketChannel c, SelectionKey k) throws IOException {
                try { return super.wrapChannel(c, k); } catch (IOException e) { c.close(); return c; }
            }
        });
        server.start();
        HttpsServer probe = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[2])), 0);
        probe.setHttpsConfigurator(new HttpsConfigurator(ssl));
        probe.createContext("/", x -> { x.sendResponseHeaders(200, 2); x.getResponseBody().write("OK".getBytes()); x.close(); });
        probe.start();
        System.out.println("backend stand-in: wss port " + args[1] + ", probe port " + args[2]);
    }

    @Override public void onOpen(WebSocket conn, ClientHandshake hs) { synchronized (this) { queries.put(conn, hs.getResourceDescriptor()); } }
    @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) { synchronized (this) { queries.remove(conn); } }
    @Override public void onError(WebSocket conn, Exception e) { e.printStackTrace(); }
    @Override public void onMessage(WebSocket conn, String text) { onMessage(conn, ByteBuffer.wrap(text.getBytes(StandardCharsets.UTF_8))); }

    @Override
    public synchronized void onMessage(WebSocket conn, ByteBuffer message) {
        String request = StandardCharsets.UTF_8.decode(message).toString(), reply = "{}";
        try {
            JSONObject req = new JSONObject(request);
            String code = req.keys().next();
            Map<String, String> query = new HashMap<>();
            String uri = queries.getOrDefault(conn, "");
            for (String p : uri.substring(uri.indexOf('?') + 1).split("&"))
                if (p.contains("=")) query.put(p.substring(0, p.indexOf('=')), p.substring(p.indexOf('=') + 1));
            JSONObject out = handle(code, req.getJSONObject(code), query);
            if (out != null) reply = new JSONObject().put(code, out).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("<- " + request + "\n-> " + reply);
        conn.send(reply.getBytes(StandardCharsets.UTF_8));
        conn.close(1000);
    }

    JSONObject handle(String code, JSONObject r, Map<String, String> q) throws Exception {
        JSONObject o = new JSONObject();
        if (code.equals("VSUP")) return signUp(r, o);
        if (code.equals("VLGN")) {
            Account a = byEmail.get(r.optString("SEML").trim().toLowerCase());
            if (a == null || !a.password.equals(r.optString("SPWD"))) return o.put("LGST", "0");
            if (daysLeft(a) == 0) return o.put("LGST", "2");
            a.activated = true;
            return o.put("LGST", "1").put("CUID", a.cuid).put("ALGN", a.algn);
        }
        Account a = byCuid.get(r.optString("CUID", q.get("cuid")));
        String duid = r.optString("DUID").isEmpty() ? q.getOrDefault("duid", "") : r.optString("DUID");
        Device d = devices.get(duid);
        boolean live = a != null && daysLeft(a) > 0, own = live && d != null && d.cuid.equals(a.cuid);
        switch (code) {
            case "MSDT":
                if (a == null) return o.put("MSTS", "0");
                d = devices.computeIfAbsent(duid, k -> new Device());
                d.duid = duid;
                d.cuid = a.cuid;
                d.name = r.optString("DIVN");
                d.type = r.optString("DTYP");
                d.details = r;
                if (d.container == null) container(d.container = "c" + a.cuid + "-d" + nextId++);
                return o.put("MSTS", "1");
            case "NCMN":
                return status(a, d, o);
            case "RSTR":
                JSONArray list = new JSONArray();
                for (Device x : devices.values())
                    if (a != null && x.cuid.equals(a.cuid)) list.put(new JSONObject().put("DUID", x.duid).put("DIVN", x.name).put("DTYP", x.type));
                return o.put("Devices", list);
            case "BBAK":
            case "BSYK":
                status(a, d, o);
                if (own) o.put("Containers", new JSONArray().put(containerInfo(a, code.equals("BSYK") ? a.sync : d.container, o)));
                return o;
            case "ABAK":
            case "ASYK":
            case "ASDT":
                if (own) record(code, r);
                return o.put("USTS", own ? "1" : "0");
            case "PBSR":
                boolean shared = live && exists(a, r.optString("CNTID"), r.optString("BLBN"));
                if (shared) record(code, r.put("LINK", "/publicshare?srid=" + r.optString("SRID")));
                return o.put("USTS", shared ? "1" : "0");
            case "PRSR":
                Account to = byEmail.get(r.optString("SEID").trim().toLowerCase());
                boolean sent = to != null && live && exists(a, r.optString("CNTID"), r.optString("BLBN"));
                if (sent) {
                    record(code, r);
                    mail(to.email, a.first + " " + a.last + " shared a file with you", r.optString("MSG") + "\n\nFile: "
                            + r.optString("FLNM") + " (" + r.optString("FLSZ") + " bytes, " + r.optString("FLLM") + ")\nOpen RemoBACKUP to see it.");
                }
                return o.put("VEID", to == null ? "0" : to.cuid).put("SSTS", sent ? "1" : "0");
        }
        return null;
    }

    JSONObject signUp(JSONObject r, JSONObject o) throws Exception {
        String email = r.optString("SEML").trim().toLowerCase();
        Account a = byEmail.get(email);
        if (a != null) return o.put("EMLE", daysLeft(a) == 0 ? "3" : a.activated ? "1" : "2").put("SGPS", "0");
        a = new Account();
        a.cuid = String.valueOf(nextId++);
        a.first = r.optString("SFNM");
        a.last = r.optString("SLNM");
        a.email = email;
        a.password = token("ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789", 10);
        a.algn = token("0123456789abcdef", 32);
        a.signUp = System.currentTimeMillis();
        container(a.sync = "c" + a.cuid + "-sync");
        byEmail.put(email, a);
        byCuid.put(a.cuid, a);
        mail(email, "Welcome to RemoBACKUP", "Hello " + a.first + ",\n\nYour account is ready. Sign in with\nE-mail: " + email
                + "\nPassword: " + a.password + "\n\nYour free trial ends on " + date(a.signUp + TRIAL_DAYS * DAY) + ".");
        return o.put("EMLE", "0").put("SGPS", "1");
    }

    /** Account and device state, with usage read from the containers in Azurite; the free trial answers unpaid. */
    JSONObject status(Account a, Device d, JSONObject o) throws Exception {
        o.put("ACDT", a != null && daysLeft(a) > 0 ? "1" : "0").put("DVDT", a != null && d != null && d.cuid.equals(a.cuid) ? "1" : "0");
        if (a == null) return o;
        long[] all = new long[3], device = new long[3], sync = usage(a.sync, all);
        for (Device x : devices.values()) if (x.cuid.equals(a.cuid)) { long[] u = usage(x.container, all); if (x == d) device = u; }
        return o.put("NOD", String.valueOf(daysLeft(a))).put("EXDT", date(a.signUp + TRIAL_DAYS * DAY)).put("ACTT", "10000")
                .put("ALGN", a.algn).put("SBTP", TRIAL).put("VDBK", "0").put("MXFS", String.valueOf(TRIAL_MAX_FILE))
                .put("BKSZ", String.valueOf(TRIAL_QUOTA)).put("UDSZ", String.valueOf(all[0])).put("BFCT", String.valueOf(all[1]))
                .put("DUSZ", String.valueOf(device[0])).put("DFCT", String.valueOf(device[1])).put("LTBK", device[2] == 0 ? "0" : date(device[2]))
                .put("SUSZ", String.valueOf(sync[0])).put("SFCT", String.valueOf(sync[1])).put("LTSK", sync[2] == 0 ? "0" : date(sync[2]));
    }

    /** {bytes (snapshots too), files, last modified} of a container, also added to total. */
    long[] usage(String name, long[] total) throws Exception {
        long[] u = new long[3];
        for (ListBlobItem item : container(name).listBlobs(null, true, EnumSet.of(BlobListingDetails.SNAPSHOTS), null, null)) {
            BlobProperties p = ((CloudBlob) item).getProperties();
            u[0] += p.getLength();
            if (!((CloudBlob) item).isSnapshot()) u[1]++;
            u[2] = Math.max(u[2], p.getLastModified().getTime());
        }
        total[0] += u[0];
        total[1] += u[1];
        total[2] = Math.max(total[2], u[2]);
        return u;
    }

    JSONObject containerInfo(Account a, String name, JSONObject status) throws Exception {
        CloudBlobContainer c = container(name);
        SharedAccessBlobPolicy policy = new SharedAccessBlobPolicy();
        policy.setPermissions(EnumSet.of(SharedAccessBlobPermissions.READ, SharedAccessBlobPermissions.ADD, SharedAccessBlobPermissions.CREATE,
                SharedAccessBlobPermissions.WRITE, SharedAccessBlobPermissions.DELETE, SharedAccessBlobPermissions.LIST));
        policy.setSharedAccessExpiryTime(new Date(System.currentTimeMillis() + DAY));
        long free = Math.max(0, TRIAL_QUOTA - Long.parseLong(status.getString("UDSZ")));
        return new JSONObject().put("ACCN", blobs.getCredentials().getAccountName()).put("CNTN", name).put("CNTID", name)
                .put("CURI", c.getUri().toString()).put("SAST", "?" + c.generateSharedAccessSignature(policy, null))
                .put("ACID", a.cuid).put("BKLS", String.valueOf(free));
    }

    CloudBlobContainer container(String name) throws Exception {
        CloudBlobContainer c = blobs.getContainerReference(name);
        c.createIfNotExists();
        return c;
    }

    boolean exists(Account a, String container, String blob) throws Exception {
        boolean mine = container.equals(a.sync);
        for (Device x : devices.values()) mine |= x.cuid.equals(a.cuid) && container.equals(x.container);
        return mine && container(container).getBlockBlobReference(blob).exists();
    }

    long daysLeft(Account a) {
        return Math.max(0, (a.signUp + TRIAL_DAYS * DAY - System.currentTimeMillis() + DAY - 1) / DAY);
    }

    String date(long ms) {
        SimpleDateFormat f = new SimpleDateFormat(DATE);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    String token(String chars, int n) {
        StringBuilder b = new StringBuilder();
        while (b.length() < n) b.append(chars.charAt(random.nextInt(chars.length())));
        return b.toString();
    }

    void record(String code, JSONObject r) throws Exception {
        records.add(new JSONObject().put(code, r).put("TIME", date(System.currentTimeMillis())));
        System.out.println("recorded " + code + ": " + r);
    }

    void mail(String to, String subject, String body) throws Exception {
        String text = "To: " + to + "\nSubject: " + subject + "\n\n" + body + "\n";
        Path file = dir.resolve(String.format("%03d-%s.txt", ++mails, to));
        Files.writeString(file, text);
        Files.writeString(dir.resolve("mail.log"), file.getFileName() + "\n" + text + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        System.out.println("mail " + file + "\n" + text);
    }
}
