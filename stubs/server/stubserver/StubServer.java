// Stand-in for the app's backend (used by the tests and the start command): a MockWebServer
// dispatcher that reads each API call (query, form or multipart body), answers the
// {"meta": ..., "data": ...} envelope from Backend's in-memory state, serves uploaded files at
// /uploads/N and upgrades the chat socket. start() also points the app at it through the system
// properties api.url and ws.url.
package stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class StubServer extends Dispatcher {

    /** MockWebServer logs every request at INFO; held here so the level sticks. */
    private static final Logger QUIET = Logger.getLogger(MockWebServer.class.getName());
    private static int lastPort;

    private final MockWebServer server;
    private final Backend backend;

    private StubServer(MockWebServer server, String origin) {
        this.server = server;
        this.backend = new Backend(origin);
    }

    /**
     * Starts a fresh server with fresh seed data on 127.0.0.1 and a free port, and sets
     * api.url ("http://127.0.0.1:PORT/api/") and ws.url ("ws://127.0.0.1:PORT/?", the app appends
     * "accessToken=...").
     */
    public static synchronized StubServer start() throws IOException {
        QUIET.setLevel(Level.WARNING);
        // The app reads ws.url once per class loader, so a restart takes the previous port back
        // when it is free.
        MockWebServer server = new MockWebServer();
        if (lastPort == 0) {
            // MockWebServer sets SO_REUSEADDR only for a given port; without it the first server's
            // closed connections keep the port from being taken back.
            try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
                lastPort = probe.getLocalPort();
            }
        }
        try {
            server.start(InetAddress.getByName("127.0.0.1"), lastPort);
        } catch (IOException busy) {
            server = new MockWebServer();
            server.start(InetAddress.getByName("127.0.0.1"), 0);
        }
        lastPort = server.getPort();
        String origin = "http://127.0.0.1:" + server.getPort() + "/";
        StubServer stub = new StubServer(server, origin);
        server.setDispatcher(stub);
        System.setProperty("api.url", origin + "api/");
        System.setProperty("ws.url", "ws://127.0.0.1:" + server.getPort() + "/?");
        return stub;
    }

    public MockWebServer server() {
        return server;
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    /** The last sign-in code sent to this phone (as an SMS gateway would show it), or null. */
    public String lastCode(String phone) {
        synchronized (backend) {
            return backend.codes.get(Backend.normalizePhone(phone));
        }
    }

    /** The push token the server holds for the user with this phone, or null. */
    public String pushToken(String phone) {
        synchronized (backend) {
            Records.User user = userByPhone(phone);
            return user == null ? null : user.pushToken;
        }
    }

    /** The last geo position {latitude, longitude} saved for the user with this phone, or null. */
    public double[] position(String phone) {
        synchronized (backend) {
            Records.User user = userByPhone(phone);
            return user == null || user.latitude == null ? null : new double[]{user.latitude, user.longitude};
        }
    }

    private Records.User userByPhone(String phone) {
        for (Records.User user : backend.users.values()) {
            if (Backend.normalizePhone(phone).equals(user.phone)) {
                return user;
            }
        }
        return null;
    }

    /** AppConfig.currentWorkMode: 1 free, 2 paid (available requests need PRO). */
    public void setWorkMode(int mode) {
        synchronized (backend) {
            backend.appConfig.addProperty("currentWorkMode", mode);
        }
    }

    /** Whether chat events go out as binary frames, as some servers send them. */
    public void setBinaryFrames(boolean binary) {
        synchronized (backend) {
            backend.binaryFrames = binary;
        }
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String target = request.getPath();
        int query = target.indexOf('?');
        // BaseApi's GET builder makes paths start with "//api/"; repeated slashes count as one.
        String path = (query < 0 ? target : target.substring(0, query)).replaceAll("/+", "/");
        Map<String, String> params = new HashMap<>();
        Map<String, ApiCall.Upload> files = new HashMap<>();
        if (query >= 0) {
            readUrlEncoded(target.substring(query + 1), params);
        }
        synchronized (backend) {
            if ("websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) {
                return upgrade(backend.tokens.get(params.get("accessToken")));
            }
            if (path.startsWith("/uploads/")) {
                return download(path.substring("/uploads/".length()));
            }
            if (!path.startsWith("/api/")) {
                return new MockResponse().setResponseCode(404);
            }
            readBody(request, params, files);
            String method = path.substring("/api/".length()).replaceAll("/$", "");
            try {
                JsonObject data = backend.handle(new ApiCall(method, params, files));
                return json(Backend.obj("meta", Backend.obj("success", true), "data", data));
            } catch (ApiError e) {
                return json(Backend.obj("meta", Backend.obj("success", false, "error", e.getMessage(),
                        "invalidAccessToken", e.invalidAccessToken), "data", null));
            } catch (RuntimeException e) {
                e.printStackTrace();
                return json(Backend.obj("meta", Backend.obj("success", false, "error", e.toString(),
                        "invalidAccessToken", false), "data", null));
            }
        }
    }

    private static MockResponse json(JsonObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
    }

    private MockResponse download(String id) {
        Records.StoredFile file;
        try {
            file = backend.files.get(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            file = null;
        }
        if (file == null) {
            return new MockResponse().setResponseCode(404);
        }
        return new MockResponse().setHeader("Content-Type", file.mimeType).setBody(new Buffer().write(file.bytes));
    }

    /** The socket's user is the owner of the accessToken in its URL; frames go out through Backend.push. */
    private MockResponse upgrade(final Integer userId) {
        if (userId == null) {
            return new MockResponse().setResponseCode(401);
        }
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                synchronized (backend) {
                    backend.socketOpened(userId, webSocket);
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                synchronized (backend) {
                    backend.socketClosed(userId, webSocket);
                }
                webSocket.close(1000, null);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                synchronized (backend) {
                    backend.socketClosed(userId, webSocket);
                }
            }
        });
    }

    private static void readBody(RecordedRequest request, Map<String, String> params, Map<String, ApiCall.Upload> files) {
        String type = request.getHeader("Content-Type");
        byte[] body = request.getBody().snapshot().toByteArray();
        if (type == null || body.length == 0) {
            return;
        }
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/") && boundary.find()) {
            readMultipart(body, boundary.group(1), params, files);
        } else {
            readUrlEncoded(new String(body, StandardCharsets.UTF_8), params);
        }
    }

    private static void readUrlEncoded(String text, Map<String, String> params) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Parts with a filename become uploads, the others params. ISO-8859-1 keeps bytes one to one. */
    private static void readMultipart(byte[] body, String boundary, Map<String, String> params,
                                      Map<String, ApiCall.Upload> files) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0) {
                continue;
            }
            String headers = new String(part.substring(0, headersEnd).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            String content = part.substring(headersEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(headers);
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            if (fileName.find()) {
                files.put(name.group(1), new ApiCall.Upload(fileName.group(1), bytes));
            } else {
                params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }
}
