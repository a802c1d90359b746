// Stand-in for the app's servers (see the class comment and README): a small JDK program, not the real servers.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's servers on this machine (http on 127.0.0.1:80, https on 127.0.0.1:443):
 * the recommended apps list, feedback, the recovery mail and the crash report collector. Each
 * feedback, mail and crash report is written as a text file under the records folder. The apps'
 * icons and banners are the files under the folder "recommend" beside portfolio.json.
 * Usage: java Servers.java portfolio.json recordsFolder keystore.p12 password
 */
public class Servers {

    private static byte[] portfolio;
    private static File images;
    private static File records;
    private static int count;

    public static void main(String[] args) throws Exception {
        portfolio = Files.readAllBytes(new File(args[0]).toPath());
        images = new File(new File(args[0]).getAbsoluteFile().getParentFile(), "recommend").getCanonicalFile();
        records = new File(args[1]);
        char[] password = args[3].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[2])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } finally {
                    exchange.close();
                }
            }
        };
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        http.createContext("/", handler);
        https.createContext("/", handler);
        http.start();
        https.start();
        System.out.println("listening on 127.0.0.1:80 and 127.0.0.1:443, records in " + records.getAbsolutePath());
    }

    private static synchronized void answer(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":[0-9]+$", "");
        String where = host + exchange.getRequestURI().getPath();
        boolean post = "POST".equals(exchange.getRequestMethod());
        Map<String, String> form = post ? readForm(exchange.getRequestBody()) : new LinkedHashMap<String, String>();
        System.out.println(exchange.getRequestMethod() + " " + where);
        File image = new File(images, exchange.getRequestURI().getPath()).getCanonicalFile();

        if (where.equals("recommend.example/api/portfolio")) {
            reply(exchange, 200, portfolio);
        } else if (!post && host.equals("recommend.example") && image.isFile() && image.getPath().startsWith(images.getPath() + File.separator)) {
            reply(exchange, 200, Files.readAllBytes(image.toPath()), "image/png");
        } else if (post && exchange instanceof HttpsExchange && where.equals("api.example/api/feedback")) {
            record("feedback", form);
            reply(exchange, 200, "{}".getBytes(StandardCharsets.UTF_8));
        } else if (post && where.equals("mail-service.example/api/mail")) {
            String to = form.get("to");
            if (to != null && to.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                record("outbox", form);
                reply(exchange, 200, "{\"success\":true,\"message\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
            } else {
                reply(exchange, 200, "{\"success\":false,\"message\":\"malformed recipient\"}".getBytes(StandardCharsets.UTF_8));
            }
        } else if (post && host.equals("collector.tracepot.com")) {
            record("crashes", form);
            reply(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8));
        } else {
            reply(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        Map<String, String> form = new LinkedHashMap<String, String>();
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return form;
    }

    // One file a request, "name: value" a field, in the order they came
    private static void record(String folder, Map<String, String> form) throws IOException {
        File dir = new File(records, folder);
        dir.mkdirs();
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : form.entrySet()) {
            text.append(field.getKey()).append(": ").append(field.getValue()).append('\n');
        }
        File file = new File(dir, System.currentTimeMillis() + "-" + (++count) + ".txt");
        Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println("  wrote " + file);
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        reply(exchange, status, body, status == 200 && body.length > 0 && body[0] == '{' ? "application/json" : "text/plain");
    }

    private static void reply(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
