package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the face, image, OCR and speech cloud service (stubs/): an HTTPS server on
 * 127.0.0.1:443 for the paths that the client Youtu posts to. It checks each request's signature
 * against the one app in app.properties and keeps persons and faces in memory. It recognises
 * nothing: an image's identity is the digest of its bytes (of the address for a url), and the
 * answers are computed from the request and those records.
 */
public class YoutuServer {
    public static final String DIR = "stubs/youtu/";
    private static final List<String> ECHOED = Arrays.asList("session_id", "seq", "cookie", "card_type",
            "border_check_flag", "type", "mode");
    private static final List<String> IMAGE_PATHS = Arrays.asList("api/detectface", "api/faceshape",
            "imageapi/imagetag", "imageapi/imageporn", "imageapi/imageterrorism", "imageapi/fuzzydetect",
            "imageapi/fooddetect", "imageapi/classify", "carapi/carclassify", "ocrapi/generalocr",
            "ocrapi/handwritingocr", "ocrapi/idcardocr", "ocrapi/bcocr", "ocrapi/bizlicenseocr",
            "ocrapi/creditcardocr", "ocrapi/plateocr", "ocrapi/driverlicenseocr");
    private static Properties sApp;

    private static class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static class Person {
        String name = "", tag = "";
        List<String> groups = new ArrayList<>();
        List<String> faces = new ArrayList<>();
    }

    private final Map<String, Person> mPersons = new LinkedHashMap<>();
    /** Face id to {person_id, image_id, size}. */
    private final Map<String, JSONObject> mFaces = new HashMap<>();
    private int mLastFace;

    /** Starts the server once per JVM and returns the app it has on record. */
    public static synchronized Properties start() throws Exception {
        if (sApp == null) {
            Properties app = new Properties();
            try (InputStream in = new FileInputStream(DIR + "app.properties")) {
                app.load(in);
            }
            char[] password = app.getProperty("keystorePassword").toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(DIR + "youtu.p12")) {
                keyStore.load(in, password);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keys.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            YoutuServer service = new YoutuServer();
            server.createContext("/", service::handle);
            server.start();
            sApp = app;
        }
        return sApp;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean pitu = path.equals("/cgi-bin/pitu_open_access_for_youtu.fcg");
        JSONObject reply = new JSONObject();
        int code = 0;
        String message = "OK";
        try {
            JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            check(exchange.getRequestHeaders().getFirst("Authorization"), body);
            reply = pitu ? pitu(body) : answer(path.replaceFirst("^/youtu/", ""), body);
        } catch (Failure f) {
            code = f.code;
            message = f.getMessage();
        } catch (Exception e) {
            code = -2;
            message = "bad request: " + e.getMessage();
        }
        try {
            reply.put(pitu ? "ret" : "errorcode", code).put(pitu ? "msg" : "errormsg", message);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The Authorization header: Base64 of HMAC-SHA1(orig, secretKey) followed by orig. */
    private void check(String authorization, JSONObject body) throws Failure {
        try {
            byte[] all = Base64.getDecoder().decode(authorization);
            String orig = new String(all, 20, all.length - 20, StandardCharsets.UTF_8);
            Map<String, String> fields = new HashMap<>();
            for (String pair : orig.split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(sApp.getProperty("secretKey").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] expected = mac.doFinal(orig.getBytes(StandardCharsets.UTF_8));
            if (!MessageDigest.isEqual(expected, Arrays.copyOf(all, 20))
                    || !sApp.getProperty("appID").equals(fields.get("a"))
                    || !sApp.getProperty("secretID").equals(fields.get("k"))) {
                throw new Failure(-1, "auth failed: signature does not match the app");
            }
            if (Long.parseLong(fields.get("e")) <= System.currentTimeMillis() / 1000) {
                throw new Failure(-1, "auth failed: signature expired");
            }
        } catch (Failure f) {
            throw f;
        } catch (Exception e) {
            throw new Failure(-1, "auth failed: bad Authorization header");
        }
        if (!sApp.getProperty("appID").equals(body.optString("app_id"))) {
            throw new Failure(-1, "auth failed: app_id does not match");
        }
    }

    private static Object need(JSONObject body, String key) throws Failure {
        if (!body.has(key)) {
            throw new Failure(-2, "missing field " + key);
        }
        return body.opt(key);
    }

    private static String digest(byte[] bytes) throws Exception {
        return String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(bytes)));
    }

    /** An image's identity and, when it decodes, its size; an address's identity. */
    private static JSONObject look(String image, String url) throws Exception {
        if (image != null) {
            byte[] bytes = Base64.getDecoder().decode(image);
            BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(bytes));
            if (decoded == null) {
                throw new Failure(-2, "image cannot be decoded");
            }
            return new JSONObject().put("image_id", digest(bytes)).put("image_width", decoded.getWidth())
                    .put("image_height", decoded.getHeight());
        }
        if (url != null) {
            return new JSONObject().put("image_id", digest(url.getBytes(StandardCharsets.UTF_8)));
        }
        throw new Failure(-2, "missing field image or url");
    }

    private static JSONObject picture(JSONObject body, String suffix) throws Exception {
        return look(body.has("image" + suffix) ? body.getString("image" + suffix) : null,
                body.has("url" + suffix) ? body.getString("url" + suffix) : null);
    }

    private Person person(JSONObject body) throws Failure {
        String id = (String) need(body, "person_id");
        Person person = mPersons.get(id);
        if (person == null) {
            throw new Failure(-3, "person not found: " + id);
        }
        return person;
    }

    private String addFace(String personId, JSONObject picture) throws JSONException {
        String faceId = "face" + (++mLastFace);
        mFaces.put(faceId, new JSONObject(picture.toString()).put("face_id", faceId).put("person_id", personId));
        mPersons.get(personId).faces.add(faceId);
        return faceId;
    }

    private boolean matches(Person person, JSONObject picture) {
        for (String face : person.faces) {
            if (mFaces.get(face).optString("image_id").equals(picture.optString("image_id"))) {
                return true;
            }
        }
        return false;
    }

    private JSONObject answer(String path, JSONObject body) throws Exception {
        JSONObject reply = new JSONObject();
        switch (path) {
            // Similarity here is only 100 or 0, 100 when both images have the same digest (the
            // same bytes, or the same url string). The Youtu service instead scores how alike the
            // faces look.
            case "api/facecompare": {
                JSONObject a = picture(body, "A"), b = picture(body, "B");
                boolean same = a.getString("image_id").equals(b.getString("image_id"));
                return reply.put("similarity", same ? 100 : 0).put("imageA", a).put("imageB", b);
            }
            // Matching is true only when one of this person's stored faces has exactly the same
            // image_id, and confidence is then fixed at 100. The Youtu service compares the faces
            // themselves.
            case "api/faceverify": {
                boolean match = matches(person(body), picture(body, ""));
                return reply.put("ismatch", match).put("confidence", match ? 100 : 0)
                        .put("person_id", body.getString("person_id"));
            }
            // Every person in one of the named groups who holds a face with an identical digest
            // becomes a candidate with a fixed confidence of 100. The Youtu service instead ranks
            // people by how alike their faces are.
            case "api/faceidentify":
            case "api/multifaceidentify": {
                JSONArray groups = path.equals("api/faceidentify")
                        ? new JSONArray().put(need(body, "group_id")) : (JSONArray) need(body, "group_ids");
                JSONObject picture = picture(body, "");
                JSONArray candidates = new JSONArray();
                for (Map.Entry<String, Person> entry : mPersons.entrySet()) {
                    Person person = entry.getValue();
                    for (int i = 0; i < groups.length(); i++) {
                        if (person.groups.contains(groups.getString(i)) && matches(person, picture)) {
                            candidates.put(new JSONObject().put("person_id", entry.getKey()).put("confidence", 100)
                                    .put("tag", person.tag));
                            break;
                        }
                    }
                }
                return reply.put("candidates", candidates).put("group_ids", groups);
            }
            // The image only has to decode, or be given as a url. No face is looked for in it,
            // unlike the Youtu service, which fails a picture that has no face.
            case "api/newperson": {
                String id = (String) need(body, "person_id");
                JSONArray groups = (JSONArray) need(body, "group_ids");
                JSONObject picture = picture(body, "");
                if (id.isEmpty() || mPersons.containsKey(id)) {
                    throw new Failure(-4, "person_id empty or taken: " + id);
                }
                Person person = new Person();
                for (int i = 0; i < groups.length(); i++) {
                    person.groups.add(groups.getString(i));
                }
                mPersons.put(id, person);
                return reply.put("person_id", id).put("face_id", addFace(id, picture)).put("group_ids", groups)
                        .put("suc_group", groups.length()).put("suc_face", 1);
            }
            case "api/delperson": {
                for (String face : person(body).faces) {
                    mFaces.remove(face);
                }
                mPersons.remove(body.getString("person_id"));
                return reply.put("person_id", body.getString("person_id")).put("deleted", 1);
            }
            case "api/addface": {
                person(body);
                String key = body.has("images") ? "images" : "urls";
                JSONArray images = (JSONArray) need(body, key);
                JSONArray faceIds = new JSONArray();
                for (int i = 0; i < images.length(); i++) {
                    JSONObject picture = key.equals("images") ? look(images.getString(i), null) : look(null, images.getString(i));
                    faceIds.put(addFace(body.getString("person_id"), picture));
                }
                return reply.put("face_ids", faceIds).put("added", faceIds.length());
            }
            case "api/delface": {
                Person person = person(body);
                JSONArray ids = (JSONArray) need(body, "face_ids");
                JSONArray deleted = new JSONArray();
                for (int i = 0; i < ids.length(); i++) {
                    if (person.faces.remove(ids.getString(i))) {
                        mFaces.remove(ids.getString(i));
                        deleted.put(ids.getString(i));
                    }
                }
                return reply.put("face_ids", deleted).put("deleted", deleted.length());
            }
            case "api/setinfo": {
                Person person = person(body);
                person.name = body.optString("person_name", person.name);
                person.tag = body.optString("tag", person.tag);
                return reply.put("person_id", body.getString("person_id"));
            }
            case "api/getinfo": {
                Person person = person(body);
                return reply.put("person_id", body.getString("person_id")).put("person_name", person.name)
                        .put("tag", person.tag).put("group_ids", new JSONArray(person.groups))
                        .put("face_ids", new JSONArray(person.faces));
            }
            case "api/getgroupids": {
                Set<String> groups = new LinkedHashSet<>();
                for (Person person : mPersons.values()) {
                    groups.addAll(person.groups);
                }
                return reply.put("group_ids", new JSONArray(groups));
            }
            case "api/getpersonids": {
                String group = (String) need(body, "group_id");
                JSONArray ids = new JSONArray();
                for (Map.Entry<String, Person> entry : mPersons.entrySet()) {
                    if (entry.getValue().groups.contains(group)) {
                        ids.put(entry.getKey());
                    }
                }
                if (ids.length() == 0) {
                    throw new Failure(-3, "group not found: " + group);
                }
                return reply.put("person_ids", ids);
            }
            case "api/getfaceids":
                return reply.put("face_ids", new JSONArray(person(body).faces));
            case "api/getfaceinfo": {
                JSONObject face = mFaces.get((String) need(body, "face_id"));
                if (face == null) {
                    throw new Failure(-3, "face not found: " + body.getString("face_id"));
                }
                return reply.put("face_info", face);
            }
            // The voice field is just the request text's UTF-8 bytes in Base64, for example "hi"
            // gives "aGk=". The Youtu service returns synthesised audio here.
            case "ttsapi/text_to_audio": {
                byte[] text = ((String) need(body, "text")).getBytes(StandardCharsets.UTF_8);
                return reply.put("voice", Base64.getEncoder().encodeToString(text))
                        .put("session_id", body.optString("session_id"));
            }
            // Every detection, tagging and OCR path gets the same reply: image_id, plus width and
            // height when Base64 image data decoded, plus any ECHOED fields copied from the
            // request. It never carries the faces, tags or text that the Youtu service returns.
            default:
                if (!IMAGE_PATHS.contains(path)) {
                    throw new Failure(-5, "no such api: " + path);
                }
                reply = picture(body, "");
                for (String key : ECHOED) {
                    if (body.has(key)) {
                        reply.put(key, body.get(key));
                    }
                }
                return reply;
        }
    }

    /** Answers the posted image back, as an address naming it or as Base64. */
    private JSONObject pitu(JSONObject body) throws Exception {
        String image = (String) need(body, "image");
        JSONObject picture = look(image, null);
        JSONObject reply = new JSONObject().put("session_id", body.optString("session_id"));
        if ("url".equals(body.optString("rsp_img_type"))) {
            return reply.put("img_url", "https://api.youtu.qq.com/pitu/" + picture.getString("image_id") + ".jpg");
        }
        return reply.put("img_base64", image);
    }
}
