/*
 * Stand-in for the magazine portal that ambient/AmbientConfigs names, which can't be had here.
 * A small HTTP server on 127.0.0.1 that answers the app's calls from a data folder:
 *   java stubs/server/PortalServer.java <port> <data folder>
 * The data folder holds stores.tsv, editions.tsv, zones.tsv, versions.tsv and one folder a
 * magazine under magazines/ (index.html, pdf/, videos/). Password reminders and mailed PDFs are
 * written to <data folder>/outbox/.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PortalServer {

    private final Path data;

    private PortalServer(Path data) {
        this.data = data;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Portal stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free one. */
    public static HttpServer start(int port, Path data) throws IOException {
        PortalServer portal = new PortalServer(data);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                portal.handle(exchange);
            } catch (Exception ex) {
                ex.printStackTrace();
                send(exchange, 500, "text/plain", ex.toString().getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        byte[] body = exchange.getRequestBody().readAllBytes();
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));

        if (path.equals("/api/sendMailMagazine")) {
            sendMail(exchange, contentType, body);
            return;
        }
        Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
        if (contentType.startsWith("application/x-www-form-urlencoded")) {
            params.putAll(form(new String(body, StandardCharsets.UTF_8)));
        }

        switch (path) {
            case "/api/getLogin":
                login(exchange, params);
                return;
            case "/api/forgotPassword":
                forgotPassword(exchange, params);
                return;
            case "/api/getEditionList":
            case "/api/getZoneList":
            case "/api/getMagazineList":
            case "/api/getMagazine":
                Map<String, String> store = find(table("stores"), "uuid", params.get("uuid"));
                if (store == null) {
                    sendJson(exchange, "{\"status\":3}");
                } else {
                    lists(exchange, path, params, store, host);
                }
                return;
            default:
        }

        String[] parts = path.split("/");
        if (parts.length == 3 && parts[1].equals("zip") && parts[2].endsWith(".zip")) {
            Map<String, String> version = find(table("versions"), "id", parts[2].replace(".zip", ""));
            if (version != null && Files.isDirectory(magazine(version.get("magazine")))) {
                send(exchange, 200, "application/zip", zip(version.get("magazine"), host));
                return;
            }
        } else if (parts.length == 4 && parts[1].equals("videos")) {
            Path video = magazine(parts[2]).resolve("videos").resolve(parts[3]).normalize();
            if (video.startsWith(magazine(parts[2])) && Files.isRegularFile(video)) {
                send(exchange, 200, "video/mp4", Files.readAllBytes(video));
                return;
            }
        }
        send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    // API

    private void login(HttpExchange exchange, Map<String, String> params) throws IOException {
        for (Map<String, String> store : table("stores")) {
            if (store.get("email").equals(params.get("email"))
                    && store.get("password").equals(params.get("password"))) {
                sendJson(exchange, "{\"status\":0,\"data\":" + json(store, "uuid", "type", "name") + "}");
                return;
            }
        }
        sendJson(exchange, "{\"status\":1}");
    }

    private void forgotPassword(HttpExchange exchange, Map<String, String> params) throws IOException {
        Map<String, String> store = find(table("stores"), "email", params.get("email"));
        if (store == null) {
            sendJson(exchange, "{\"status\":2}");
            return;
        }
        String reminder = "Para: " + store.get("email") + "\nSua senha do Oi Bazar: " + store.get("password") + "\n";
        Files.write(outbox("reminder-" + store.get("uuid") + ".txt"), reminder.getBytes(StandardCharsets.UTF_8));
        sendJson(exchange, "{\"status\":0}");
    }

    private void lists(HttpExchange exchange, String path, Map<String, String> params,
                       Map<String, String> store, String host) throws IOException {
        List<String> items = new ArrayList<>();
        switch (path) {
            case "/api/getEditionList":
                for (Map<String, String> edition : table("editions")) {
                    items.add(json(edition, "id", "name", "status"));
                }
                break;
            case "/api/getZoneList":
                for (Map<String, String> zone : table("zones")) {
                    if (zone.get("idEdition").equals(params.get("idEdition"))) {
                        items.add(json(zone, "id", "idEditionZone", "name", "status"));
                    }
                }
                break;
            case "/api/getMagazineList":
                for (Map<String, String> version : table("versions")) {
                    if (version.get("idEditionZone").equals(params.get("idEditionZone"))) {
                        items.add(version(version, host));
                    }
                }
                break;
            default:
                // The current magazine of a seller: its edition, zone and version ids in stores.tsv.
                Map<String, String> edition = find(table("editions"), "id", store.get("edition"));
                Map<String, String> zone = find(table("zones"), "id", store.get("zone"));
                Map<String, String> version = find(table("versions"), "id", store.get("version"));
                if (edition == null || zone == null || version == null) {
                    sendJson(exchange, "{\"status\":2}");
                } else {
                    sendJson(exchange, "{\"status\":0,\"data\":{\"edition\":" + json(edition, "id", "name", "status")
                            + ",\"zone\":" + json(zone, "id", "idEditionZone", "name", "status")
                            + ",\"magazine\":" + version(version, host) + "}}");
                }
                return;
        }
        sendJson(exchange, "{\"status\":0,\"data\":[" + String.join(",", items) + "]}");
    }

    private String version(Map<String, String> version, String host) {
        Map<String, String> fields = new LinkedHashMap<>(version);
        fields.put("zipName", host + "zip/" + version.get("id") + ".zip");
        return json(fields, "id", "version", "status", "zipName", "enrollmentDate");
    }

    private void sendMail(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        Map<String, String> fields = new HashMap<>();
        byte[] pdf = null;
        String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (byte[] part : split(body, boundary.getBytes(StandardCharsets.ISO_8859_1))) {
            int headerEnd = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
            if (headerEnd < 0) {
                continue;
            }
            String headers = new String(part, 0, headerEnd, StandardCharsets.UTF_8);
            int end = part.length;
            if (end >= 2 && part[end - 2] == '\r' && part[end - 1] == '\n') {
                end -= 2;
            }
            byte[] content = java.util.Arrays.copyOfRange(part, headerEnd + 4, end);
            String name = headers.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            if (name.equals("pdf")) {
                pdf = content;
            } else {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
        }

        if (pdf == null || find(table("stores"), "uuid", fields.get("uuid")) == null) {
            send(exchange, 403, "application/json", "{\"status\":3}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = "mail-" + System.currentTimeMillis();
        Files.write(outbox(name + ".pdf"), pdf);
        Files.write(outbox(name + ".txt"), ("Para: " + fields.get("email") + "\nTitulo: "
                + fields.get("title") + "\n").getBytes(StandardCharsets.UTF_8));
        sendJson(exchange, "{\"status\":0}");
    }

    // THE MAGAZINE ZIP

    private Path magazine(String name) {
        return data.resolve("magazines").resolve(name);
    }

    /** index.html and pdf/ of the magazine's folder, and videos.json naming its videos/ on this server. */
    private byte[] zip(String name, String host) throws IOException {
        Path folder = magazine(name);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            List<Path> files;
            try (Stream<Path> walk = Files.walk(folder)) {
                files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
            }
            List<String> videos = new ArrayList<>();
            for (Path file : files) {
                String entry = folder.relativize(file).toString().replace('\\', '/');
                if (entry.startsWith("videos/")) {
                    String fileName = file.getFileName().toString();
                    Map<String, String> video = new HashMap<>();
                    video.put("title", fileName.replaceAll("\\.[^.]*$", ""));
                    video.put("url", host + "videos/" + name + "/" + fileName);
                    videos.add(json(video, "title", "url"));
                } else {
                    zip.putNextEntry(new ZipEntry(entry));
                    zip.write(Files.readAllBytes(file));
                    zip.closeEntry();
                }
            }
            zip.putNextEntry(new ZipEntry("videos.json"));
            zip.write(("[" + String.join(",", videos) + "]").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    // DATA

    /** The rows of <name>.tsv; its first line names the columns. */
    private List<Map<String, String>> table(String name) throws IOException {
        List<String> lines = Files.readAllLines(data.resolve(name + ".tsv"), StandardCharsets.UTF_8);
        String[] columns = lines.get(0).split("\t");
        List<Map<String, String>> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            if (line.isEmpty()) {
                continue;
            }
            String[] values = line.split("\t", -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < columns.length; i++) {
                row.put(columns[i], i < values.length ? values[i] : "");
            }
            rows.add(row);
        }
        return rows;
    }

    private static Map<String, String> find(List<Map<String, String>> rows, String column, String value) {
        for (Map<String, String> row : rows) {
            if (row.get(column).equals(value)) {
                return row;
            }
        }
        return null;
    }

    private Path outbox(String name) throws IOException {
        Path outbox = data.resolve("outbox");
        Files.createDirectories(outbox);
        return outbox.resolve(name);
    }

    // HTTP AND JSON

    private static Map<String, String> form(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] keyValue = pair.split("=", 2);
                params.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    /** The given fields as a JSON object; whole numbers stay numbers. */
    private static String json(Map<String, String> row, String... keys) {
        List<String> fields = new ArrayList<>();
        for (String key : keys) {
            String value = row.get(key);
            fields.add("\"" + key + "\":" + (value.matches("-?\\d{1,18}") ? value
                    : "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\""));
        }
        return "{" + String.join(",", fields) + "}";
    }

    private static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static List<byte[]> split(byte[] body, byte[] boundary) {
        List<byte[]> parts = new ArrayList<>();
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int from = start + boundary.length;
            int next = indexOf(body, boundary, from);
            if (next < 0) {
                break;
            }
            parts.add(java.util.Arrays.copyOfRange(body, from + 2, next));
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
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
