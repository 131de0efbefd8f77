// Stand-in for the PIN e-mail web service that pin/PinEmailSender posts to (R.string.forgot_password_url, with Basic
// auth from R.string.auth_username / auth_password). It listens on localhost only, checks the credentials, reads the
// multipart form fields toAddresses, subject and body, and writes each message to a file in an outbox folder instead
// of sending mail.
package mailservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PinMailServer implements HttpHandler {

    /** The path of the service, as in R.string.forgot_password_url. */
    public static final String PATH = "/sendmail";

    private static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name=(?:\"([^\"]*)\"|([^;\\s]+))");

    private final String user;
    private final String password;
    private final File outbox;
    private final AtomicInteger count = new AtomicInteger();

    public PinMailServer(String user, String password, File outbox) {
        this.user = user;
        this.password = password;
        this.outbox = outbox;
    }

    /**
     * Starts the service on localhost:port with the credentials from the system properties pinmail.user and
     * pinmail.password (default migraine / diary-mail). Stop it with stop(0) on the returned server.
     */
    public static HttpServer start(int port, File outbox) throws IOException {
        return start(port, outbox, System.getProperty("pinmail.user", "migraine"),
                System.getProperty("pinmail.password", "diary-mail"));
    }

    /** Starts the service on localhost:port with the given credentials. */
    public static HttpServer start(int port, File outbox, String user, String password) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, new PinMailServer(user, password, outbox));
        server.start();
        return server;
    }

    /** Arguments: [port [outbox]], default 8089 and target/outbox. Runs until the process is stopped. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File outbox = new File(args.length > 1 ? args[1] : "target/outbox");
        start(port, outbox);
        System.out.println("PIN mail service on http://localhost:" + port + PATH + ", outbox " + outbox.getAbsolutePath());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().set("Allow", "POST");
                answer(exchange, 405, "method not allowed");
                return;
            }
            if (!authorized(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"pinmail\"");
                answer(exchange, 401, "unauthorized");
                return;
            }
            String boundary = boundary(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (boundary == null) {
                answer(exchange, 400, "multipart/form-data with a boundary expected");
                return;
            }
            Map<String, String> fields = parse(exchange.getRequestBody().readAllBytes(), boundary);
            if (fields == null) {
                answer(exchange, 400, "malformed multipart body");
                return;
            }
            String to = fields.get("toAddresses");
            String subject = fields.get("subject");
            String body = fields.get("body");
            if (to == null || subject == null || body == null) {
                answer(exchange, 400, "fields toAddresses, subject and body expected");
                return;
            }
            File file = write(to, subject, body);
            answer(exchange, 200, "sent " + file.getName());
        } finally {
            exchange.close();
        }
    }

    private boolean authorized(String header) {
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6))
            return false;
        try {
            String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            return pair.equals(user + ":" + password);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** The boundary parameter of a multipart/form-data content type, or null. */
    private static String boundary(String contentType) {
        if (contentType == null)
            return null;
        String[] params = contentType.split(";");
        if (!params[0].trim().equalsIgnoreCase("multipart/form-data"))
            return null;
        for (int i = 1; i < params.length; i++) {
            String param = params[i].trim();
            if (param.regionMatches(true, 0, "boundary=", 0, 9)) {
                String value = param.substring(9).trim();
                if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\""))
                    value = value.substring(1, value.length() - 1);
                return value.isEmpty() ? null : value;
            }
        }
        return null;
    }

    /** The form fields of a multipart body by name, or null if the body is not well formed. */
    private static Map<String, String> parse(byte[] bytes, String boundary) {
        // ISO-8859-1 maps every byte to one char, so the parts can be cut as text and their bytes recovered.
        String data = new String(bytes, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        Map<String, String> fields = new HashMap<String, String>();
        int pos = data.indexOf(delimiter);
        if (pos < 0)
            return null;
        while (true) {
            pos += delimiter.length();
            if (data.startsWith("--", pos))
                return fields;
            int lineEnd = data.indexOf("\r\n", pos);
            if (lineEnd < 0)
                return null;
            int headersEnd = data.indexOf("\r\n\r\n", lineEnd);
            if (headersEnd < 0)
                return null;
            int next = data.indexOf("\r\n" + delimiter, headersEnd + 4);
            if (next < 0)
                return null;
            String name = null;
            for (String line : data.substring(lineEnd, headersEnd).split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Disposition")) {
                    Matcher m = NAME.matcher(line.substring(colon + 1));
                    if (m.find())
                        name = m.group(1) != null ? m.group(1) : m.group(2);
                }
            }
            if (name != null) {
                byte[] content = data.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next + 2;
        }
    }

    private File write(String to, String subject, String body) throws IOException {
        if (!outbox.isDirectory() && !outbox.mkdirs())
            throw new IOException("cannot create " + outbox);
        File file = new File(outbox, "message-" + System.currentTimeMillis() + "-" + count.incrementAndGet() + ".txt");
        String text = "To: " + to + "\nSubject: " + subject + "\n\n" + body + "\n";
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static void answer(HttpExchange exchange, int status, String message) throws IOException {
        byte[] bytes = ("{\"status\":" + status + ",\"message\":\"" + message + "\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
