// Stand-in for the app's auth API server (User/LoginUser, User/PasswordRecovery) and Turkuaz data
// API server (Authentication/login, DOD/Vehicles/...), both served from the root path of one
// MockWebServer on 127.0.0.1:18080, with users, firms and vehicles read from stubs/server/data.json.
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Answers the app's two HTTP APIs from the users, firms and vehicles of a data file. Tokens issued
 * by Authentication/login are remembered for the life of this object; the DOD/Vehicles calls need
 * one of them in X-Authorization-Token, otherwise they get HTTP 401.
 */
public class ApiServer {

    public static final int PORT = 18080;

    /**
     * The data file, relative to the project directory (the working directory of Maven and its
     * tests).
     */
    private static final String DEFAULT_DATA_FILE = "stubs/server/data.json";

    static final int LOGIN_OK = 1;
    static final int LOGIN_NO_USER = 2;
    static final int LOGIN_WRONG_PASSWORD = 3;
    static final int LOGIN_WRONG_FIRM = 4;
    static final int LOGIN_INITIAL_PASSWORD = 5;

    static final int RET_OK = 1;
    static final int RET_REFUSED = 2;

    private static final String MSG_NO_MAIL_USER = "Bu e-posta adresine kayıtlı bir kullanıcı bulunamadı.";
    private static final String MSG_NO_VEHICLE = "Bu firmaya ait bu dosya numarasıyla kayıtlı bir araç bulunamadı.";
    private static final String MSG_BAD_DIRECTION = "Geçersiz resim yönü. Yön 1 ile 13 arasında olmalıdır.";
    private static final String MSG_NO_IMAGE = "Resim dosyası boş ya da gönderilmedi.";

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final File imageDir;
    private final Data data;
    private final MockWebServer server;

    public ApiServer(File imageDir) {
        this(imageDir, new File(DEFAULT_DATA_FILE));
    }

    private ApiServer(File imageDir, File dataFile) {
        this.imageDir = imageDir;
        try (Reader reader = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            this.data = gson.fromJson(reader, Data.class);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + dataFile.getAbsolutePath(), e);
        }
        this.server = newServer();
    }

    /**
     * Binds 127.0.0.1:{@link #PORT}. Starts once: a MockWebServer cannot start again after its
     * shutdown, so each run makes a new ApiServer.
     */
    public void start() throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), PORT);
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    /**
     * The MockWebServer, for takeRequest() and getRequestCount().
     */
    public MockWebServer getServer() {
        return server;
    }

    /**
     * Runs the server on its own until the process is killed. args[0] is the image folder,
     * target/turkuaz-images by default.
     */
    public static void main(String[] args) throws Exception {
        File imageDir = new File(args.length > 0 ? args[0] : "target/turkuaz-images");
        ApiServer apiServer = new ApiServer(imageDir);
        apiServer.start();
        System.out.println("ApiServer listening on http://127.0.0.1:" + PORT + "/ (images in "
                + imageDir.getAbsolutePath() + ")");
        Thread.currentThread().join();
    }

    private MockWebServer newServer() {
        MockWebServer mockWebServer = new MockWebServer();
        mockWebServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    return route(request);
                } catch (JsonParseException e) {
                    return plain(400, "Bad Request");
                } catch (IOException e) {
                    return plain(500, "Internal Server Error");
                }
            }
        });
        return mockWebServer;
    }

    /**
     * Bodies are read from a copy, so getServer().takeRequest() still sees them whole.
     */
    private MockResponse route(RecordedRequest request) throws IOException {
        HttpUrl url = request.getRequestUrl();
        String path = url == null ? "" : url.encodedPath();
        String method = request.getMethod();
        boolean get = "GET".equals(method);
        boolean post = "POST".equals(method);

        if (post && path.equals("/User/LoginUser")) {
            return loginUser(request);
        } else if (post && path.equals("/User/PasswordRecovery")) {
            return passwordRecovery(request);
        } else if (post && path.equals("/Authentication/login")) {
            return issueToken();
        } else if ((get && path.equals("/DOD/Vehicles/FirmList"))
                || (get && path.equals("/DOD/Vehicles/CheckImageStatus"))
                || (post && path.equals("/DOD/Vehicles/AddImage"))) {
            String token = request.getHeader("X-Authorization-Token");
            if (token == null || !tokens.contains(token)) {
                return plain(401, "Unauthorized");
            }
            if (path.equals("/DOD/Vehicles/FirmList")) {
                return firmList();
            } else if (path.equals("/DOD/Vehicles/CheckImageStatus")) {
                return checkImageStatus(url);
            } else {
                return addImage(request);
            }
        }
        return plain(404, "Not Found");
    }

    /*************************************************************************************/
    //                                      Auth API                                     //
    /*************************************************************************************/
    private MockResponse loginUser(RecordedRequest request) {
        LoginBody body = gson.fromJson(request.getBody().clone().readUtf8(), LoginBody.class);
        if (body == null) {
            throw new JsonParseException("empty body");
        }
        User user = null;
        for (User candidate : data.users) {
            if (candidate.username.equals(body.username)) {
                user = candidate;
            }
        }
        int result;
        if (user == null) {
            result = LOGIN_NO_USER;
        } else if (!user.password.equals(body.password)) {
            result = LOGIN_WRONG_PASSWORD;
        } else if (!user.firmIds.contains(body.dealerId)) {
            result = LOGIN_WRONG_FIRM;
        } else if (user.initialPassword) {
            result = LOGIN_INITIAL_PASSWORD;
        } else {
            result = LOGIN_OK;
        }
        JsonObject entity = new JsonObject();
        entity.addProperty("UserGuid", result == LOGIN_OK ? user.guid : null);
        entity.addProperty("LoginResult", result);
        return json(serviceResult(null, entity));
    }

    private MockResponse passwordRecovery(RecordedRequest request) {
        EmailBody body = gson.fromJson(request.getBody().clone().readUtf8(), EmailBody.class);
        if (body == null) {
            throw new JsonParseException("empty body");
        }
        boolean known = false;
        for (User user : data.users) {
            // Addresses are compared without regard to case (Locale.ROOT keeps "I" and "i" equal).
            if (body.email != null && user.email.toLowerCase(Locale.ROOT).equals(body.email.toLowerCase(Locale.ROOT))) {
                known = true;
            }
        }
        JsonObject entity = new JsonObject();
        entity.addProperty("MailSend", known);
        return json(serviceResult(known ? null : MSG_NO_MAIL_USER, entity));
    }

    private JsonObject serviceResult(String description, JsonObject entity) {
        JsonObject root = new JsonObject();
        root.addProperty("ResultStatus", 1);
        root.addProperty("ResultDescription", description);
        root.add("Entity", entity);
        return root;
    }

    /*************************************************************************************/
    //                                    Turkuaz API                                    //
    /*************************************************************************************/
    private MockResponse issueToken() {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.add(token);
        JsonObject tokenData = new JsonObject();
        tokenData.addProperty("Token", token);
        return json(envelope(RET_OK, null, tokenData));
    }

    private MockResponse firmList() {
        JsonArray firms = new JsonArray();
        for (FirmEntry firm : data.firms) {
            JsonObject item = new JsonObject();
            item.addProperty("Id", firm.id);
            item.addProperty("Name", firm.name);
            firms.add(item);
        }
        return json(envelope(RET_OK, null, firms));
    }

    private MockResponse checkImageStatus(HttpUrl url) {
        Vehicle vehicle = findVehicle(url.queryParameter("FirmId"), url.queryParameter("FileNumber"));
        if (vehicle == null) {
            return json(envelope(RET_REFUSED, MSG_NO_VEHICLE, null));
        }
        return json(envelope(RET_OK, null, null));
    }

    private MockResponse addImage(RecordedRequest request) throws IOException {
        MultipartForm form = MultipartForm.parse(request.getHeader("Content-Type"), request.getBody().clone().readByteArray());
        if (form == null) {
            return plain(400, "Bad Request");
        }
        Vehicle vehicle = findVehicle(form.text("FirmId"), form.text("FileNumber"));
        if (vehicle == null) {
            return json(envelope(RET_REFUSED, MSG_NO_VEHICLE, null));
        }
        int direction = parseInt(form.text("ImageDirection"));
        if (direction < 1 || direction > 13) {
            return json(envelope(RET_REFUSED, MSG_BAD_DIRECTION, null));
        }
        MultipartForm.Part image = form.get("ImageFile");
        if (image == null || image.filename == null || image.body.length == 0) {
            return json(envelope(RET_REFUSED, MSG_NO_IMAGE, null));
        }
        // The folder names come from the data file's vehicle, not from the request text.
        File folder = new File(new File(imageDir, String.valueOf(vehicle.firmId)), vehicle.fileNumber);
        Files.createDirectories(folder.toPath());
        // Directions 1-12 are one photo each, so sending one again replaces it. The app sends every
        // extra photo as 13, so each of those is kept: 13.jpg, 13-2.jpg, 13-3.jpg, ...
        File file = new File(folder, direction + ".jpg");
        for (int n = 2; direction == 13 && file.exists(); n++) {
            file = new File(folder, direction + "-" + n + ".jpg");
        }
        Files.write(file.toPath(), image.body);
        return json(envelope(RET_OK, null, null));
    }

    private JsonObject envelope(int retCode, String message, JsonElement payload) {
        JsonObject header = new JsonObject();
        header.addProperty("RetCode", retCode);
        header.addProperty("Message", message);
        JsonObject root = new JsonObject();
        root.add("Header", header);
        if (payload != null) {
            root.add("Data", payload);
        }
        return root;
    }

    /**
     * The vehicle with this file number that belongs to this firm, or null.
     */
    private Vehicle findVehicle(String firmId, String fileNumber) {
        int id = parseInt(firmId);
        for (Vehicle vehicle : data.vehicles) {
            if (vehicle.firmId == id && vehicle.fileNumber.equals(fileNumber)) {
                return vehicle;
            }
        }
        return null;
    }

    /**
     * The number in the text, or -1 when there is none.
     */
    private static int parseInt(String text) {
        try {
            return text == null ? -1 : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private MockResponse json(JsonObject body) {
        return new MockResponse()
                .setResponseCode(200)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(gson.toJson(body));
    }

    private static MockResponse plain(int code, String body) {
        return new MockResponse()
                .setResponseCode(code)
                .setHeader("Content-Type", "text/plain; charset=utf-8")
                .setBody(body);
    }

    /*************************************************************************************/
    //                               Data file and request bodies                        //
    /*************************************************************************************/
    static class Data {
        List<FirmEntry> firms;
        List<User> users;
        List<Vehicle> vehicles;
    }

    static class FirmEntry {
        int id;
        String name;
    }

    static class User {
        String username;
        String password;
        String guid;
        String email;
        List<Integer> firmIds;
        /** True when the user must first set an initial password (login result 5). */
        boolean initialPassword;
    }

    static class Vehicle {
        int firmId;
        /** The 9-character file number. */
        String fileNumber;
    }

    static class LoginBody {
        @SerializedName("Username")
        String username;
        @SerializedName("Password")
        String password;
        @SerializedName("DealerId")
        int dealerId;
    }

    static class EmailBody {
        @SerializedName("Email")
        String email;
    }
}
