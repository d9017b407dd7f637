/*
 * Every public method builds a JSON body and hands it to SendRequest. The body is made either with
 * image(), which carries a Base64 JPEG copy of the bitmap, or with url(), which carries an address
 * for the service to fetch, and then the method adds its own fields. SendRequest stamps the app
 * id, makes a fresh signature through sign() and posts through HttpsUtil. The object keeps only
 * the credentials and the endpoint, set once in the constructor, so one instance can serve any
 * number of calls in any order.
 */
package com.dorrobex.uzyoutu.youtu;

import android.graphics.Bitmap;
import android.util.Base64;

import com.dorrobex.uzyoutu.youtu.sign.HMACSHA1;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the face, image, OCR and speech service. Each method posts one JSON request to
 * endPoint + its path, signed for the app, and returns the service's JSON reply.
 */
public class Youtu {
	/** A signature stays valid this many seconds. */
	private static final long EXPIRED_SECONDS = 2592000;
	private static final String USER_ID = "";

	/**
	 * All four fields are final and never checked. A null app id or secret id appears as the text
	 * "null" in the signed string.
	 */
	private final String mAppId;
	private final String mSecretId;
	private final String mSecretKey;
	/**
	 * Joined to each path with no separator, so it must end with "/": an endPoint "E/" plus
	 * "api/detectface" gives "E/api/detectface".
	 */
	private final String mEndPoint;

	public Youtu(String appId, String secretId, String secretKey, String endPoint) {
		mAppId = appId;
		mSecretId = secretId;
		mSecretKey = secretKey;
		mEndPoint = endPoint;
	}

	/**
	 * Base64 of the 20 HMAC-SHA1 bytes of orig, keyed with the secret key, followed by orig.
	 */
	private String sign() throws Exception {
		// Seconds since the epoch. The signed string carries this value as t and the expiry as e.
		long now = System.currentTimeMillis() / 1000;
		// With now = 1000 the string holds t=1000 and e=1000 + 2592000 = 2593000. r is a new
		// random number each time, so two signatures made in the same second still differ.
		String orig = "u=" + USER_ID + "&a=" + mAppId + "&k=" + mSecretId + "&e=" + (now + EXPIRED_SECONDS)
				+ "&t=" + now + "&r=" + Math.abs(new Random().nextInt()) + "&f=";
		// The MAC covers only orig; the request body that SendRequest posts is not part of it.
		byte[] signature = HMACSHA1.getSignature(orig, mSecretKey);
		byte[] origBytes = orig.getBytes();
		// The signature comes first, then orig. With a 20-byte signature and an 80-byte orig, all
		// holds 100 bytes and encodes to 136 Base64 characters.
		byte[] all = new byte[signature.length + origBytes.length];
		System.arraycopy(signature, 0, all, 0, signature.length);
		System.arraycopy(origBytes, 0, all, signature.length, origBytes.length);
		// NO_WRAP keeps the result on one line, with no line breaks.
		return Base64.encodeToString(all, Base64.NO_WRAP);
	}

	private JSONObject SendRequest(String path, JSONObject data) throws Exception {
		// Writes into the caller's object, so after the call that object also holds app_id; a
		// repeated put just replaces it.
		data.put("app_id", mAppId);
		// sign() runs for every request, so each request carries its own time and random number.
		byte[] reply = HttpsUtil.post(mEndPoint + path, data.toString(), "UTF-8", sign());
		// The reply is read as UTF-8; a reply that is not a JSON object makes this line throw.
		return new JSONObject(new String(reply, "UTF-8"));
	}

	private static String encode(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// What goes out is always a JPEG at quality 100, whatever format the image came from;
		// width and height are kept.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	private static JSONObject image(Bitmap bitmap) throws JSONException {
		// Returns the new object so that callers can chain their own put calls onto it.
		return new JSONObject().put("image", encode(bitmap));
	}

	private static JSONObject url(String url) throws JSONException {
		return new JSONObject().put("url", url);
	}

	public JSONObject DetectFace(Bitmap bitmap, int mode) throws Exception {
		// mode is passed as given; DetectFace and FaceShape send it in both the image form and the
		// url form.
		return SendRequest("api/detectface", image(bitmap).put("mode", mode));
	}

	public JSONObject DetectFaceUrl(String url, int mode) throws Exception {
		return SendRequest("api/detectface", url(url).put("mode", mode));
	}

	public JSONObject FaceShape(Bitmap bitmap, int mode) throws Exception {
		return SendRequest("api/faceshape", image(bitmap).put("mode", mode));
	}

	public JSONObject FaceShapeUrl(String url, int mode) throws Exception {
		return SendRequest("api/faceshape", url(url).put("mode", mode));
	}

	public JSONObject FaceCompare(Bitmap bitmapA, Bitmap bitmapB) throws Exception {
		// Both images are encoded separately, as imageA and imageB; the Url form sends urlA and
		// urlB instead.
		return SendRequest("api/facecompare", new JSONObject().put("imageA", encode(bitmapA)).put("imageB", encode(bitmapB)));
	}

	public JSONObject FaceCompareUrl(String urlA, String urlB) throws Exception {
		return SendRequest("api/facecompare", new JSONObject().put("urlA", urlA).put("urlB", urlB));
	}

	public JSONObject FaceVerify(Bitmap bitmap, String person_id) throws Exception {
		return SendRequest("api/faceverify", image(bitmap).put("person_id", person_id));
	}

	public JSONObject FaceVerifyUrl(String url, String person_id) throws Exception {
		return SendRequest("api/faceverify", url(url).put("person_id", person_id));
	}

	public JSONObject FaceIdentify(Bitmap bitmap, String group_id) throws Exception {
		return SendRequest("api/faceidentify", image(bitmap).put("group_id", group_id));
	}

	public JSONObject FaceIdentifyUrl(String url, String group_id) throws Exception {
		return SendRequest("api/faceidentify", url(url).put("group_id", group_id));
	}

	public JSONObject FaceIdentify(Bitmap bitmap, String[] group_ids) throws Exception {
		// This array overload goes to a different path from the single-group FaceIdentify, with
		// group_ids sent as a JSON array in array order.
		return SendRequest("api/multifaceidentify", image(bitmap).put("group_ids", new JSONArray(group_ids)));
	}

	public JSONObject FaceIdentifyUrl(String url, String[] group_ids) throws Exception {
		return SendRequest("api/multifaceidentify", url(url).put("group_ids", new JSONArray(group_ids)));
	}

	public JSONObject NewPerson(Bitmap bitmap, String person_id, List<String> group_ids) throws Exception {
		// group_ids keeps the list order; an empty list sends an empty array.
		return SendRequest("api/newperson", image(bitmap).put("person_id", person_id).put("group_ids", new JSONArray(group_ids)));
	}

	public JSONObject NewPersonUrl(String url, String person_id, List<String> group_ids) throws Exception {
		return SendRequest("api/newperson", url(url).put("person_id", person_id).put("group_ids", new JSONArray(group_ids)));
	}

	public JSONObject DelPerson(String person_id) throws Exception {
		return SendRequest("api/delperson", new JSONObject().put("person_id", person_id));
	}

	public JSONObject AddFace(String person_id, List<Bitmap> bitmaps) throws Exception {
		JSONArray images = new JSONArray();
		// Each bitmap is encoded in list order into images, so the order of faces on the wire
		// matches the list. An empty list sends an empty array.
		for (Bitmap bitmap : bitmaps) {
			images.put(encode(bitmap));
		}
		return SendRequest("api/addface", new JSONObject().put("person_id", person_id).put("images", images));
	}

	public JSONObject AddFaceUrl(String person_id, List<String> urls) throws Exception {
		return SendRequest("api/addface", new JSONObject().put("person_id", person_id).put("urls", new JSONArray(urls)));
	}

	public JSONObject DelFace(String person_id, List<String> face_ids) throws Exception {
		return SendRequest("api/delface", new JSONObject().put("person_id", person_id).put("face_ids", new JSONArray(face_ids)));
	}

	public JSONObject SetInfo(String person_name, String person_id, String tag) throws Exception {
		return SendRequest("api/setinfo", new JSONObject().put("person_name", person_name).put("person_id", person_id).put("tag", tag));
	}

	public JSONObject GetInfo(String person_id) throws Exception {
		return SendRequest("api/getinfo", new JSONObject().put("person_id", person_id));
	}

	public JSONObject GetGroupIds() throws Exception {
		// Apart from app_id, which SendRequest adds, the body is empty.
		return SendRequest("api/getgroupids", new JSONObject());
	}

	public JSONObject GetPersonIds(String group_id) throws Exception {
		return SendRequest("api/getpersonids", new JSONObject().put("group_id", group_id));
	}

	public JSONObject GetFaceIds(String person_id) throws Exception {
		return SendRequest("api/getfaceids", new JSONObject().put("person_id", person_id));
	}

	public JSONObject GetFaceInfo(String face_id) throws Exception {
		return SendRequest("api/getfaceinfo", new JSONObject().put("face_id", face_id));
	}

	public JSONObject classify(Bitmap bitmap) throws Exception {
		// classify and Generalocr carry nothing but the image or the url.
		return SendRequest("imageapi/classify", image(bitmap));
	}

	public JSONObject classifyUrl(String url) throws Exception {
		return SendRequest("imageapi/classify", url(url));
	}

	public JSONObject FuzzyDetect(Bitmap bitmap, String seq) throws Exception {
		return SendRequest("imageapi/fuzzydetect", image(bitmap).put("seq", seq));
	}

	public JSONObject FuzzyDetectUrl(String url, String seq) throws Exception {
		return SendRequest("imageapi/fuzzydetect", url(url).put("seq", seq));
	}

	public JSONObject FoodDetect(Bitmap bitmap, String seq) throws Exception {
		return SendRequest("imageapi/fooddetect", image(bitmap).put("seq", seq));
	}

	public JSONObject FoodDetectUrl(String url, String seq) throws Exception {
		return SendRequest("imageapi/fooddetect", url(url).put("seq", seq));
	}

	public JSONObject ImageTag(Bitmap bitmap, String seq) throws Exception {
		return SendRequest("imageapi/imagetag", image(bitmap).put("seq", seq));
	}

	public JSONObject ImageTagUrl(String url, String seq) throws Exception {
		return SendRequest("imageapi/imagetag", url(url).put("seq", seq));
	}

	public JSONObject ImagePorn(Bitmap bitmap, String cookie, String seq) throws Exception {
		// cookie and seq are sent unchanged; ImageTerrorism and CarClassify follow the same
		// pattern.
		return SendRequest("imageapi/imageporn", image(bitmap).put("cookie", cookie).put("seq", seq));
	}

	public JSONObject ImagePornUrl(String url, String cookie, String seq) throws Exception {
		return SendRequest("imageapi/imageporn", url(url).put("cookie", cookie).put("seq", seq));
	}

	public JSONObject ImageTerrorism(Bitmap bitmap, String cookie, String seq) throws Exception {
		return SendRequest("imageapi/imageterrorism", image(bitmap).put("cookie", cookie).put("seq", seq));
	}

	public JSONObject ImageTerrorismUrl(String url, String cookie, String seq) throws Exception {
		return SendRequest("imageapi/imageterrorism", url(url).put("cookie", cookie).put("seq", seq));
	}

	public JSONObject CarClassify(Bitmap bitmap, String cookie, String seq) throws Exception {
		return SendRequest("carapi/carclassify", image(bitmap).put("cookie", cookie).put("seq", seq));
	}

	public JSONObject CarClassifyUrl(String url, String cookie, String seq) throws Exception {
		return SendRequest("carapi/carclassify", url(url).put("cookie", cookie).put("seq", seq));
	}

	public JSONObject Generalocr(Bitmap bitmap) throws Exception {
		return SendRequest("ocrapi/generalocr", image(bitmap));
	}

	public JSONObject GeneralocrUrl(String url) throws Exception {
		return SendRequest("ocrapi/generalocr", url(url));
	}

	public JSONObject HandWritingOcr(Bitmap bitmap, String session_id) throws Exception {
		return SendRequest("ocrapi/handwritingocr", image(bitmap).put("session_id", session_id));
	}

	public JSONObject HandWritingOcrUrl(String url, String session_id) throws Exception {
		return SendRequest("ocrapi/handwritingocr", url(url).put("session_id", session_id));
	}

	public JSONObject IdcardOcr(Bitmap bitmap, int card_type, String session_id, boolean border_check_flag) throws Exception {
		// card_type goes as a JSON number and border_check_flag as a JSON boolean, not as text.
		return SendRequest("ocrapi/idcardocr", image(bitmap).put("card_type", card_type).put("session_id", session_id)
				.put("border_check_flag", border_check_flag));
	}

	public JSONObject IdcardOcrUrl(String url, int card_type, String session_id, boolean border_check_flag) throws Exception {
		return SendRequest("ocrapi/idcardocr", url(url).put("card_type", card_type).put("session_id", session_id)
				.put("border_check_flag", border_check_flag));
	}

	public JSONObject NamecardOcr(Bitmap bitmap) throws Exception {
		return SendRequest("ocrapi/bcocr", image(bitmap));
	}

	public JSONObject NamecardOcrUrl(String url) throws Exception {
		return SendRequest("ocrapi/bcocr", url(url));
	}

	public JSONObject BizlicenseOcr(Bitmap bitmap, String session_id) throws Exception {
		return SendRequest("ocrapi/bizlicenseocr", image(bitmap).put("session_id", session_id));
	}

	public JSONObject BizlicenseOcrUrl(String url, String session_id) throws Exception {
		return SendRequest("ocrapi/bizlicenseocr", url(url).put("session_id", session_id));
	}

	public JSONObject CreditcardOcr(Bitmap bitmap, String session_id) throws Exception {
		return SendRequest("ocrapi/creditcardocr", image(bitmap).put("session_id", session_id));
	}

	public JSONObject CreditcardOcrUrl(String url, String session_id) throws Exception {
		return SendRequest("ocrapi/creditcardocr", url(url).put("session_id", session_id));
	}

	public JSONObject PlateOcr(Bitmap bitmap, String session_id) throws Exception {
		return SendRequest("ocrapi/plateocr", image(bitmap).put("session_id", session_id));
	}

	public JSONObject PlateOcrUrl(String url, String session_id) throws Exception {
		return SendRequest("ocrapi/plateocr", url(url).put("session_id", session_id));
	}

	public JSONObject DriverLicenseOcr(Bitmap bitmap, String session_id, int type) throws Exception {
		return SendRequest("ocrapi/driverlicenseocr", image(bitmap).put("session_id", session_id).put("type", type));
	}

	public JSONObject DriverLicenseOcrUrl(String url, String session_id, int type) throws Exception {
		return SendRequest("ocrapi/driverlicenseocr", url(url).put("session_id", session_id).put("type", type));
	}

	public JSONObject TextToAudio(String text, int model_type, int speed, String session_id) throws Exception {
		// The only request with no image and no url; the text and its settings make up the whole
		// body.
		return SendRequest("ttsapi/text_to_audio", new JSONObject().put("text", text).put("model_type", model_type)
				.put("speed", speed).put("session_id", session_id));
	}

	/**
	 * Posted to the host root the caller passes as endPoint, not under "youtu/".
	 */
	public JSONObject Pitu0penAccessForYoutu(String rsp_img_type, Bitmap bitmap, JSONArray opdata, String session_id) throws Exception {
		// opdata goes in as the given array. Here the image is always a bitmap; there is no url
		// form.
		return SendRequest("cgi-bin/pitu_open_access_for_youtu.fcg", image(bitmap).put("rsp_img_type", rsp_img_type)
				.put("opdata", opdata).put("session_id", session_id));
	}
}
