/*
 * Checks every jsmethod of the youtu module end to end against YoutuServer, calling through
 * ModuleHost.call and reading the "METHOD -> success|error JSON" text it returns. The server, the
 * module and three PNG images are made once and shared by all tests, so server records pile up
 * from test to test. Each test therefore uses its own person and group ids. ok() and fail() split
 * an answer into its parts, and answersTheImage() covers the methods that just echo image A's size
 * and one argument.
 */
package com.dorrobex.uzyoutu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.uzmap.pkg.uzcore.uzmodule.UZModule;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import javax.imageio.ImageIO;

import standin.YoutuServer;

@RunWith(RobolectricTestRunner.class)
public class ModuleTest {
    private static UZModule module;
    private static Properties app;
    /** PNG files of 40x30, 50x20 and 30x30 pixels. */
    private static String A, B, C;

    @Before
    public void setUp() throws Exception {
        // JUnit makes a new ModuleTest for every test. The static fields keep the server
        // properties, images and module, and this block runs only while module is still null.
        if (module == null) {
            app = YoutuServer.start();
            // The module takes its credentials from youtu.appID, youtu.secretID and
            // youtu.secretKey, copied here from the properties that YoutuServer.start returns.
            // aWrongSecretKeyGetsTheServiceError changes one of them and relies on each call
            // reading it.
            for (String key : new String[]{"appID", "secretID", "secretKey"}) {
                System.setProperty("youtu." + key, app.getProperty(key));
            }
            File dir = Files.createTempDirectory("youtu").toFile();
            A = png(dir, 40, 30);
            B = png(dir, 50, 20);
            C = png(dir, 30, 30);
            module = ModuleHost.load("youtu");
        }
    }

    private static String png(File dir, int width, int height) throws Exception {
        File file = new File(dir, width + "x" + height + ".png");
        // The images differ only in size, and the answers report sizes back, so the assertions
        // tell the images apart by their sizes.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getPath();
    }

    private static JSONObject args(Object... pairs) throws Exception {
        JSONObject args = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            // Keys and values alternate: args("a", 1, "g", new String[]{"x"}) gives
            // {"a":1,"g":["x"]}. A null value leaves its key out, because JSONObject.put removes
            // the key. An odd number of arguments throws ArrayIndexOutOfBoundsException.
            args.put((String) pairs[i], pairs[i + 1] instanceof String[] ? new JSONArray(pairs[i + 1]) : pairs[i + 1]);
        }
        return args;
    }

    /** The whole answer of a call that fails. */
    private static JSONObject fail(String method, JSONObject args) throws Exception {
        String answer = ModuleHost.call(module, method, args);
        // The full answer serves as the failure message, so an unexpected outcome shows what came
        // back.
        assertTrue(answer, answer.startsWith(method + " -> error "));
        // Everything after "METHOD -> error " is parsed as the answer object.
        return new JSONObject(answer.substring((method + " -> error ").length()));
    }

    /** The data of a call that succeeds. */
    private static JSONObject ok(String method, JSONObject args) throws Exception {
        String answer = ModuleHost.call(module, method, args);
        assertTrue(answer, answer.startsWith(method + " -> success "));
        JSONObject ret = new JSONObject(answer.substring((method + " -> success ").length()));
        // A success callback must also carry status true; only its data object is returned.
        assertTrue(ret.getBoolean("status"));
        return ret.getJSONObject("data");
    }

    /** A call on image A answers A's size, with the argument argKey echoed as wireKey. */
    private static void answersTheImage(String method, String argKey, String wireKey, Object value) throws Exception {
        JSONObject data = ok(method, args("imageUrl", A, argKey, value));
        assertEquals(40, data.getInt("image_width"));
        assertEquals(30, data.getInt("image_height"));
        // A null value was never sent, so opt must find no echo either; classify and the OCR tests
        // that pass null rely on this.
        assertEquals(value, data.opt(wireKey));
    }

    private static JSONObject newPerson(String id, String group, String image) throws Exception {
        return ok("newperson", args("person_id", id, "group_ids", new String[]{group}, "imageUrl", image));
    }

    @Test
    public void detectface() throws Exception {
        answersTheImage("detectface", "mode", "mode", 1);
    }

    @Test
    public void faceshapeTakesAnAddressAsItIs() throws Exception {
        // An address is passed along without being read, so no size comes back, only a
        // 40-character image_id.
        JSONObject data = ok("faceshape", args("imageUrl", "https://example.invalid/a.jpg"));
        assertEquals(40, data.getString("image_id").length());
        assertFalse(data.has("image_width"));
    }

    @Test
    public void facecompare() throws Exception {
        assertEquals(100, ok("facecompare", args("imageAUrl", A, "imageBUrl", A)).getInt("similarity"));
        // Image C has a different size from A, so the comparison gives 0, where A against itself
        // gives 100.
        assertEquals(0, ok("facecompare", args("imageAUrl", A, "imageBUrl", C)).getInt("similarity"));
        // One address sends both as addresses.
        JSONObject mixed = ok("facecompare", args("imageAUrl", A, "imageBUrl", "http://example.invalid/b.jpg"));
        assertFalse(mixed.getJSONObject("imageA").has("image_width"));
    }

    @Test
    public void faceverify() throws Exception {
        newPerson("pv", "gv", A);
        // pv was registered with image A, so A matches and C does not.
        assertTrue(ok("faceverify", args("imageUrl", A, "person_id", "pv")).getBoolean("ismatch"));
        assertFalse(ok("faceverify", args("imageUrl", C, "person_id", "pv")).getBoolean("ismatch"));
    }

    @Test
    public void multifaceidentify() throws Exception {
        newPerson("pm", "gm", B);
        // multifaceidentify accepts a single group_id as well as group_ids.
        JSONArray found = ok("multifaceidentify", args("imageUrl", B, "group_id", "gm")).getJSONArray("candidates");
        assertEquals("pm", found.getJSONObject(0).getString("person_id"));
        assertEquals(0, ok("multifaceidentify", args("imageUrl", C, "group_ids", new String[]{"gm"}))
                .getJSONArray("candidates").length());
        // Sending neither group_id nor group_ids gives the module's own error, with msg "no
        // groupid".
        assertEquals("no groupid", fail("multifaceidentify", args("imageUrl", B)).getString("msg"));
    }

    @Test
    public void newperson() throws Exception {
        JSONObject data = newPerson("pn", "gn", A);
        assertEquals("pn", data.getString("person_id"));
        assertEquals(1, data.getInt("suc_face"));
        // Numeric group ids go as strings.
        ok("newperson", args("person_id", "pn7", "group_ids", new JSONArray("[7]"), "imageUrl", A));
        // Asking for group "7" lists pn7 alone.
        assertEquals("[\"pn7\"]", ok("getpersonids", args("group_id", "7")).getJSONArray("person_ids").toString());
    }

    @Test
    public void delperson() throws Exception {
        newPerson("pd", "gd", A);
        assertEquals(1, ok("delperson", args("person_id", "pd")).getInt("deleted"));
        // After the deletion, the service's error sits under data in the failed answer, with code
        // -3.
        JSONObject error = fail("getinfo", args("person_id", "pd")).getJSONObject("data");
        assertEquals(-3, error.getInt("code"));
        assertEquals("person not found: pd", error.getString("msg"));
    }

    @Test
    public void addfaceSendsOnlyAddressesWhenAnyIsOne() throws Exception {
        newPerson("pa", "ga", A);
        // Two local paths add two faces. With an address among them, both go as addresses, and the
        // answer counts one added.
        assertEquals(2, ok("addface", args("person_id", "pa", "imageUrls", new String[]{B, C})).getInt("added"));
        assertEquals(1, ok("addface", args("person_id", "pa", "imageUrls", new String[]{B, "http://example.invalid/c.jpg"}))
                .getInt("added"));
    }

    @Test
    public void delface() throws Exception {
        String face = newPerson("pf", "gf", A).getString("face_id");
        // Deleting the only face of pf leaves getfaceids empty.
        assertEquals(1, ok("delface", args("person_id", "pf", "face_ids", new String[]{face})).getInt("deleted"));
        assertEquals(0, ok("getfaceids", args("person_id", "pf")).getJSONArray("face_ids").length());
    }

    @Test
    public void setinfo() throws Exception {
        newPerson("ps", "gs", A);
        ok("setinfo", args("person_id", "ps", "person_name", "Ann", "tag", "t1"));
        JSONObject info = ok("getinfo", args("person_id", "ps"));
        assertEquals("Ann", info.getString("person_name"));
        assertEquals("t1", info.getString("tag"));
    }

    @Test
    public void getinfo() throws Exception {
        String face = newPerson("pi", "gi", A).getString("face_id");
        JSONObject info = ok("getinfo", args("person_id", "pi"));
        assertEquals("gi", info.getJSONArray("group_ids").getString(0));
        assertEquals(face, info.getJSONArray("face_ids").getString(0));
    }

    @Test
    public void getgroupids() throws Exception {
        newPerson("pg", "gg", A);
        // Checked with contains because other tests add their own groups, in no fixed order.
        assertTrue(ok("getgroupids", args()).getJSONArray("group_ids").toString().contains("\"gg\""));
    }

    @Test
    public void getpersonids() throws Exception {
        newPerson("pp", "gp", A);
        // Group gp is used only here, so its list holds exactly pp.
        assertEquals("[\"pp\"]", ok("getpersonids", args("group_id", "gp")).getJSONArray("person_ids").toString());
    }

    @Test
    public void getfaceids() throws Exception {
        newPerson("pe", "ge", A);
        ok("addface", args("person_id", "pe", "imageUrls", new String[]{B}));
        // newperson gave the first face and addface the second.
        assertEquals(2, ok("getfaceids", args("person_id", "pe")).getJSONArray("face_ids").length());
    }

    @Test
    public void getfaceinfo() throws Exception {
        String face = newPerson("po", "go", B).getString("face_id");
        JSONObject info = ok("getfaceinfo", args("face_id", face)).getJSONObject("face_info");
        assertEquals("po", info.getString("person_id"));
        // The face came from image B, whose width is 50.
        assertEquals(50, info.getInt("image_width"));
    }

    @Test
    public void classify() throws Exception {
        // seq is null, so args drops it and the request carries no seq.
        answersTheImage("classify", "seq", "seq", null);
    }

    @Test
    public void fuzzydetect() throws Exception {
        answersTheImage("fuzzydetect", "seq", "seq", "s1");
    }

    @Test
    public void fooddetect() throws Exception {
        answersTheImage("fooddetect", "seq", "seq", "s2");
    }

    @Test
    public void imagetag() throws Exception {
        answersTheImage("imagetag", "seq", "seq", "s3");
    }

    @Test
    public void imageporn() throws Exception {
        answersTheImage("imageporn", "cookie", "cookie", "c1");
    }

    @Test
    public void imageterrorism() throws Exception {
        answersTheImage("imageterrorism", "cookie", "cookie", "c2");
    }

    @Test
    public void carclassify() throws Exception {
        answersTheImage("carclassify", "seq", "seq", "s4");
    }

    @Test
    public void generalocr() throws Exception {
        answersTheImage("generalocr", "session_id", "session_id", null);
    }

    @Test
    public void handwritingocr() throws Exception {
        answersTheImage("handwritingocr", "session_id", "session_id", "h1");
    }

    @Test
    public void idcardocrSendsTheBorderCheckFlag() throws Exception {
        // The page argument bordercheckflag reaches the service as border_check_flag.
        answersTheImage("idcardocr", "bordercheckflag", "border_check_flag", false);
    }

    @Test
    public void bcocr() throws Exception {
        answersTheImage("bcocr", "session_id", "session_id", null);
    }

    @Test
    public void bizlicenseocr() throws Exception {
        answersTheImage("bizlicenseocr", "session_id", "session_id", "b1");
    }

    @Test
    public void creditcardocr() throws Exception {
        answersTheImage("creditcardocr", "session_id", "session_id", "k1");
    }

    @Test
    public void plateocr() throws Exception {
        answersTheImage("plateocr", "session_id", "session_id", "l1");
    }

    @Test
    public void driverlicenseocr() throws Exception {
        answersTheImage("driverlicenseocr", "type", "type", 1);
    }

    @Test
    public void textToAudioSavesTheVoice() throws Exception {
        // The voice is saved to a file whose path comes back under voiceshahe; here the file holds
        // exactly the bytes of the text.
        String path = ok("textToAudio", args("text", "hello")).getString("voiceshahe");
        assertTrue(path.endsWith(".mp3"));
        assertArrayEquals("hello".getBytes(), Files.readAllBytes(Paths.get(path)));
    }

    @Test
    public void pitu0penAccessForYoutu() throws Exception {
        assertTrue(ok("pitu0penAccessForYoutu", args("imageUrl", A)).getString("imgurl").startsWith("https://api.youtu.qq.com/pitu/"));
        // With rspimgtype base64, the returned image is saved to a .png file and its path comes
        // back under mgshahe.
        String path = ok("pitu0penAccessForYoutu", args("imageUrl", A, "rspimgtype", "base64")).getString("mgshahe");
        assertTrue(path.endsWith(".png") && new File(path).length() > 0);
    }

    @Test
    public void aMissingImageIsReportedBeforeAnyRequest() throws Exception {
        // Neither a missing file nor an address yields a bitmap. Pitu0penAccessForYoutu accepts
        // only a Bitmap, so an address is refused as well.
        assertEquals("cant get bitmap", fail("detectface", args("imageUrl", "/no/such/image.png")).getString("msg"));
        assertEquals("cant get bitmap", fail("pitu0penAccessForYoutu", args("imageUrl", "http://example.invalid/a.png")).getString("msg"));
    }

    @Test
    public void aWrongSecretKeyGetsTheServiceError() throws Exception {
        System.setProperty("youtu.secretKey", "wrong");
        try {
            // A wrong key still produces a signature, so the request reaches the service, and the
            // service's error comes back under data with code -1.
            JSONObject error = fail("getgroupids", args()).getJSONObject("data");
            assertEquals(-1, error.getInt("code"));
            assertEquals("auth failed: signature does not match the app", error.getString("msg"));
            assertEquals(-1, fail("pitu0penAccessForYoutu", args("imageUrl", A)).getJSONObject("data").getInt("code"));
            assertEquals(-1, fail("textToAudio", args("text", "hi")).getJSONObject("data").getInt("code"));
            // With no key property at all, fuzzydetect fails inside the module and answers only
            // with the msg "fuzzydetect error".
            System.clearProperty("youtu.secretKey");
            assertEquals("fuzzydetect error", fail("fuzzydetect", args("imageUrl", A)).getString("msg"));
        } finally {
            // Restored in finally because the module and its settings are shared with every later
            // test.
            System.setProperty("youtu.secretKey", app.getProperty("secretKey"));
        }
    }
}
