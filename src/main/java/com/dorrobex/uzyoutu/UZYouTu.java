/*
 * Exposes face, image-recognition, OCR, speech and image-effect calls to the script layer. Each
 * jsmethod_ entry queues its work on a shared pool of three threads and returns at once. Inside
 * the task, the credentials are read through getFeatureValue under "youtu" and a fresh Youtu
 * client is built. An argument that does not start with "http" is decoded as a local image before
 * the matching Youtu call is made. Most tasks pass the JSON reply to resultCallBack, which turns
 * its errorcode into a success or error callback; the speech and image-effect tasks first write
 * decoded media to a file. Any exception during the call becomes an error callback with a fixed
 * message for that method.
 */
package com.dorrobex.uzyoutu;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;

import com.dorrobex.uzyoutu.utils.LogUtil;
import com.dorrobex.uzyoutu.utils.MouleUtil;
import com.dorrobex.uzyoutu.youtu.Youtu;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * No jsmethod_ entry does network work on the caller's thread. Every result reaches the script
 * through MouleUtil callbacks, issued from a pool worker thread.
 */
public class UZYouTu extends UZModule {

	public UZYouTu(UZWebView webView) {
		super(webView);
	}
	
	/**
	 * Three worker threads are shared by every call on this module instance. A fourth concurrent
	 * request waits in the executor queue until a worker is free, so one slow request can delay
	 * quick ones. The field initializer runs after the super constructor, giving each module
	 * instance its own pool.
	 */
	ExecutorService fixedThreadPool = Executors.newFixedThreadPool(3);
	
	/**
	 * 一、人脸检测
	 * @param moduleContext
	 */
	public void jsmethod_detectface(final UZModuleContext moduleContext) {
		// Submitting the Runnable lets the method return immediately; the success or error
		// callback arrives later from a worker thread.
		fixedThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				// The three credentials are read again on every call rather than cached, so each
				// request uses whatever the "youtu" feature holds at that moment.
				String appID = getFeatureValue("youtu", "appID");
				String secretID = getFeatureValue("youtu", "secretID");
				String secretKey = getFeatureValue("youtu", "secretKey");
				// A missing imageUrl becomes an empty string. That fails the "http" test below, so
				// it is treated as a local path.
				String imageUrl = moduleContext.optString("imageUrl", "");
				Bitmap bitmap = null;
				// Any value beginning with "http", which also covers "https", is sent to the
				// service as a URL. Anything else is resolved with makeRealPath and decoded here.
				// A null Bitmap ends the task with "cant get bitmap" before any client is created
				// or request sent.
				if(!imageUrl.startsWith("http")){
					bitmap = MouleUtil.getBitmap(makeRealPath(imageUrl));
					if(bitmap == null){
						MouleUtil.error(moduleContext, "cant get bitmap");
						return;
					}
				}
				// mode defaults to 0 when the script omits it. It is passed unchanged to both the
				// upload and the URL variant.
				int mode = moduleContext.optInt("mode", 0);
				// A new client is built for each request, with a base URL ending in "youtu/"; only
				// the image-effect call further down uses a different base.
				Youtu youtu = new Youtu(appID, secretID, secretKey, "https://api.youtu.qq.com/youtu/");
				try {
					JSONObject detectFace = null;
					// A non-null bitmap can only mean the local-file branch ran and succeeded, so
					// this test alone chooses between the upload variant and the URL variant.
					if(bitmap != null){
						detectFace = youtu.DetectFace(bitmap, mode);
					}else{
						detectFace = youtu.DetectFaceUrl(imageUrl, mode);
					}
					// resultCallBack declares JSONException while building its reply object; if
					// that happens, the catch below reports it as this method's generic error.
					resultCallBack(moduleContext, detectFace);
				} catch (Exception e) {
					// Network, JSON and client failures all end here with one fixed message per
					// method. The stack trace is printed, but no detail from the exception is
					// passed to the script.
					e.printStackTrace();
					MouleUtil.error(moduleContext, "detectFace error");
				}
			}
		});
	}
	
	/**
	 * 二、人脸轮廓检测
	 * @param moduleContext
	 */
	public void jsmethod_faceshape(final UZModuleContext moduleContext) {
		// Same flow as face detection: a local path or http URL, an optional mode defaulting to 0,
		// then FaceShape or FaceShapeUrl.
		fixedThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				String appID = getFeatureValue("youtu", "appID");
				String secretID = getFeatureValue("youtu", "secretID");
				String secretKey = getFeatureValue("youtu", "secretKey");
				String imageUrl = moduleContext.optString("imageUrl", "");
				Bitmap bitmap = null;
				if(!imageUrl.startsWith("http")){
					bitmap = MouleUtil.getBitmap(makeRealPath(imageUrl));
					if(bitmap == null){
						MouleUtil.error(moduleContext, "cant get bitmap");
						return;
					}
				}
				int mode = moduleContext.optInt("mode", 0);
				Youtu youtu = new Youtu(appID, secretID, secretKey, "https://api.youtu.qq.com/youtu/");
				try {
					JSONObject faceShape = null;
					if(bitmap != null){
						// The bitmap overload is reached only after a successful local decode;
						// otherwise the original string goes to the URL overload unchanged.
						faceShape = youtu.FaceShape(bitmap, mode);
					}else{
						faceShape = youtu.FaceShapeUrl(imageUrl, mode);
					}
					resultCallBack(moduleContext, faceShape);
				} catch (Exception e) {
					e.printStackTrace();
					MouleUtil.error(moduleContext, "faceshape error");
				}
			}
		});
	}
	
	/**
	 * 三、人脸比对
	 * @param moduleContext
	 */
	public void jsmethod_facecompare(final UZModuleContext moduleContext) {
		// Compares two images supplied as imageAUrl and imageBUrl; both default to empty strings.
		fixedThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				String appID = getFeatureValue("youtu", "appID");
				String secretID = getFeatureValue("youtu", "secretID");
				String secretKey = getFeatureValue("youtu", "secretKey");
				String imageAUrl = moduleContext.optString("imageAUrl", "");
				String imageBUrl = moduleContext.optString("imageBUrl", "");
				Bitmap bitmapA = null;
				Bitmap bitmapB = null;
				
				// Bitmaps are loaded only when neither string starts with "http". If either one
				// does, neither is decoded and both strings go to FaceCompareUrl as given.
				// Decoding is all-or-nothing: either bitmap coming back null aborts with "cant get
				// bitmap".
				if(!imageAUrl.startsWith("http") && !imageBUrl.startsWith("http")){
					bitmapA = MouleUtil.getBitmap(makeRealPath(imageAUrl));
					bitmapB = MouleUtil.getBitmap(makeRealPath(imageBUrl));
					if(bitmapA == null || bitmapB == null){
						MouleUtil.error(moduleContext, "cant get bitmap");
						return;
					}
				}
				
				Youtu youtu = new Youtu(appID, secretID, secretKey, "https://api.youtu.qq.com/youtu/");
				try {
					JSONObject faceCompare = null;
					// Testing bitmapA alone is enough, because the block above either sets both
					// bitmaps or returns.
					if(bitmapA != null){
						faceCompare = youtu.FaceCompare(bitmapA, bitmapB);
					}else{
						faceCompare = youtu.FaceCompareUrl(imageAUrl, imageBUrl);
					}
					resultCallBack(moduleContext, faceCompare);
				} catch (Exception e) {
					e.printStackTrace();
					MouleUtil.error(moduleContext, "facecompare error");
				}
			}
		});
	}
	
	/**
	 * 四、人脸验证
	 * @param moduleContext
	 */
	public void jsmethod_faceverify(final UZModuleContext moduleContext) {
		// Checks one image, local or http, against a person_id.
		fixedThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				String appID = getFeatureValue("youtu", "appID");
				String secretID = getFeatureValue("youtu", "secretID");
				String secretKey = getFeatureValue("youtu", "secretKey");
				String imageUrl = moduleContext.optString("imageUrl", "");
				Bitmap bitmap = null;
				if(!imageUrl.startsWith("http")){
					bitmap = MouleUtil.getBitmap(makeRealPath(imageUrl));
					if(bitmap == null){
						MouleUtil.error(moduleContext, "cant get bitmap");
						return;
					}
				}
				// person_id defaults to an empty string and is sent as is; nothing here rejects a
				// blank id before the request.
				String person_id = moduleContext.optString("person_id", "");
				Youtu youtu = new Youtu(appID, secretID, secretKey, "https://api.youtu.qq.com/youtu/");
				try {
					JSONObject faceVerify = null;
					if(bitmap != null){
						faceVerify = youtu.FaceVerify(bitmap, person_id);
					}else{
						faceVerify = youtu.FaceVerifyUrl(imageUrl, person_id);
					}
					resultCallBack(moduleContext, faceVerify);
				} catch (Exception e) {
					e.printStackTrace();
					MouleUtil.error(moduleContext, "faceverify error");
				}
			}
		});
	}
	
	/**
	 * 五、多人脸检索
	 * @param moduleContext
	 */
	public void jsmethod_multifaceidentify(final UZModuleContext moduleContext) {
		// Searches one image against one or more groups, chosen by either a single group_id or a
		// group_ids array.
		fixedThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				String appID = getFeatureValue("youtu", "appID");
				String secretID = getFeatureValue("youtu", "secretID");
				String secretKey = getFeatureValue("youtu", "secretKey");
				String group_id = moduleContext.optString("group_id", "");
				JSONArray group_ids = moduleContext.optJSONArray("group_ids");
				// topn is read with a default of 5.
				int topn = moduleContext.optInt("topn", 5);
				String imageUrl = moduleContext.optString("imageUrl", "");
				Bitmap bitmap = null;
				if(!imageUrl.startsWith("http")){
					bitmap = MouleUtil.getBitmap(makeRealPath(imageUrl));
					if(bitmap == null){
						MouleUtil.error(moduleContext, "cant get bitmap");
						return;
					}
				}								
				Youtu youtu = new Youtu(appID, secretID, secretKey, "https://api.youtu.qq.com/youtu/");
				try {
					JSONObject faceIdentify = null;
					// A non-empty group_id takes precedence, and group_ids is consulted only when
					// group_id is absent or empty. With neither present, the task reports "no
					// groupid" and returns before sending any request.
					if(!TextUtils.isEmpty(group_id)){
						if(bitmap != null){
							faceIdentify = youtu.FaceIdentify(bitmap, group_id);
						}else{
							faceIdentify = youtu.FaceIdentifyUrl(imageUrl, group_id);
						}
					}else if(group_ids != null){
						// Each array entry is converted with String.valueOf, so a numeric id 12
						// becomes "12". A present but empty array gives a zero-length String[]
						// that is still sent.
						String[] group_ids2 = new String[group_ids.length()];
						for(int i = 0;i < group_ids2.length;i++){
							// JSONArray.get can throw JSONException; that exception lands in the
							// catch below as "multifaceidentify error".
							group_ids2[i] = String.valueOf(group_ids.get(i));
						}
						if(bitmap != null){
							faceIdentify = youtu.FaceIdentify(bitmap, group_ids2);
						}else{
							faceIdentify = youtu.FaceIdentifyUrl(imageUrl, group_ids2);
						}
					}else{
						MouleUtil.error(moduleContext, "no groupid");
						return;
					}
					resultCallBack(moduleContext, faceIdentify);
				} catch (Exception e) {
					e.printStackTrace();
					MouleUtil.error(moduleContext, "multifaceidentify error");
				}
			}
		});
	}
	
	/**
	 * 六、创建新人
	 * @param moduleContext
	 */
	public void jsmethod_newperson(final UZModuleContext moduleContext) {
		// Creates a person from one image, a person_id and an optional list of group ids.
		fixedThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				String appID = getFeatureValue("youtu", "appID");
				String secretID = getFeatureValue("youtu", "secretID");
				String secretKey = getFeatureValue("youtu", "secretKey");
				String person_id = moduleContext.optString("person_id", "");
				JSONArray group_ids = moduleContext.optJSONArray("group_ids");
				List<String> groupIds = new ArrayList<String>();
				// When group_ids is absent, the list stays empty and is still passed on. Entries
				// are stringified from opt(i), so a number 7 is sent as "7".
				if(group_ids != null){
					for (int i = 0; i < group_ids.length(); i++) {
						groupIds.add(String.valueOf(group_ids.opt(i)));
					}
				}				
				String person_name = moduleContext.optString("person_name", "");
				String tag = moduleContext.optString("tag", "");
				String imageUrl = moduleContext.optString("imageUrl", "");
				Bitmap bitmap = null;
				if(!imageUrl.startsWith("http")){
					bitmap = MouleUtil.getBitmap(makeRealPath(imageUrl));
					if(bitmap == null){
						MouleUtil.error(moduleContext, "cant get bitmap");
						return;
					}
				}
				Youtu youtu = new Youtu(appID, secretID, secretKey, "https://api.youtu.qq.com/youtu/");
				try {
					JSONObject newPerson = null;
					if(bitmap != null){
						// The image, the person id and the group list are the only arguments
						// either variant receives.
						newPerson = youtu.NewPerson(bitmap, person_id, groupIds);
					}else{
						newPerson = youtu.NewPersonUrl(imageUrl, person_id, groupIds);
					}
					resultCallBack(moduleContext, newPerson);
				} catch (Exception e) {
					e.printStackTrace();
					MouleUtil.error(moduleContext, "newperson error");
				}
			}
		});
	}
	
	/**
	 * 七、删除某人
	 * @param moduleContext
	 */
	public void jsmethod_delperson(final UZModuleContext moduleContext) {
		// Deletes by person_id only; there is no image handling, so the task goes straight to the
		// client call.
		fixedThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				String appID = getFeatureValue("youtu", "appID");
				String secretID = getFeatureValue("youtu", "secretID");
				String secretKey = getFeatureValue("youtu", "secretKey");
				String person_id = moduleContext.optString("person_id", "");
				Youtu youtu = new Youtu(appID, secretID, secretKey, "https://api.youtu.qq.com/youtu/");
				try {
					JSONObject delPerson = youtu.DelPerson(person_id);
					resultCallBack(moduleContext, delPerson);
				} catch (Exception e) {
					e.printStackTrace();
					MouleUtil.error(moduleContext, "delperson error");
				}
			}
		});
	}
	
	/**
	 * 八、增加人脸
	 * @param moduleContext
	 */
	public void jsmethod_addface(final UZModuleContext moduleContext) {
		// Adds faces to a person from an imageUrls array that may mix local paths and http URLs.
		fixedThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				String appID = getFeatureValue("youtu", "appID");
				String secretID = getFeatureValue("youtu", "secretID");
				String secretKey = getFeatureValue("youtu", "secretKey");
				String person_id = moduleContext.optString("person_id", "");
				String tag = moduleContext.optString("tag", "");
				JSONArray imageUrls = moduleContext.optJSONArray("imageUrls");
				// Two buckets are filled in array order: decoded bitmaps for local paths and raw
				// strings for http entries.
				List<Bitmap> bitmaps = new ArrayList<Bitmap>();
				List<String> Urls = new ArrayList<String>();
				// An absent imageUrls leaves both lists empty.
				if(imageUrls != null){
					for (int i = 0; i < imageUrls.length(); i++) {
						// Each entry is cast to String before the prefix test. A single local path
						// that fails to decode aborts the whole request with "cant get bitmap",
						// even when earlier entries loaded.
						if(!((String)imageUrls.opt(i)).startsWith("http")){
							Bitmap bitmap = MouleUtil.getBitmap(makeRealPath((String)imageUrls.opt(i)));
							if(bitmap == null){
								MouleUtil.error(moduleContext, "cant get bitmap");
								return;
							}
							bitmaps.add(bitmap);
						}else{
							Urls.add((String)imageUrls.opt(i));
						}
					}
				}
				Youtu youtu = new Youtu(appID, secretID, secretKey, "https://api.youtu.qq.com/youtu/");
				try {
					JSONObject addFace = null;
					// URLs take precedence. With at least one http entry, only the URL list is
					// sent and any bitmaps decoded above are left out. For example, two local
					// paths send two bitmaps to AddFace, while one local path plus one http entry
					// sends only the http entry through AddFaceUrl. With no entries at all,
					// AddFace receives an empty list.
					if(Urls.size() > 0){
						addFace = youtu.AddFaceUrl(person_id, Urls);
					}else{
						addFace = youtu.AddFace(person_id, bitmaps);
					}
					resultCallBack(moduleContext, addFace);
				} catch (Exception e) {
					e.printStackTrace();
					MouleUtil.error(moduleContext, "addface error");
				}
			}
		});
	}
	
	/**
	 * 九、删除人脸
	 * @param moduleContext
	 */
	public void jsmethod_delface(final UZModuleContext moduleContext) {
		// Deletes the listed face ids from the given person.
		fixedThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				String appID = getFeatureValue("youtu", "appID");
				String secretID = getFeatureValue("youtu", "secretID");
				String secretKey = getFeatureValue("youtu", "secretKey");
				String person_id = moduleContext.optString("person_id", "");				
				JSONArray face_ids = moduleContext.optJSONArray("face_ids");
				List<String> ids = new ArrayList<String>();
				// face_ids is optional. If absent, an empty list is sent. Numeric entries are
				// stringified, for example 3 becomes "3".
				if(face_ids != null){
					for (int i = 0; i < face_ids.length(); i++) {
						ids.add(String.valueOf(face_ids.opt(i)));
					}
				}
				Youtu youtu = new Youtu(appID, secretID, secretKey, "https://api.youtu.qq.com/youtu/");
				try {
					JSONObject delFace = youtu.DelFace(person_id, ids);
					resultCallBack(moduleContext, delFace);
				} catch (Exception e) {
					e.printStackTrace();
					MouleUtil.error(moduleContext, "delface error");
				}
			}
		});
	}
	
	/**
	 * 十、设置信息
	 * @param moduleContext
	 */
	public void jsmethod_setinfo(final UZModuleContext moduleContext) {
		// Updates a person's stored name and tag.
		fixedThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				String appID = getFeatureValue("youtu", "appID");
				String secretID = getFeatureValue("youtu", "secretID");
				String secretKey = getFeatureValue("youtu", "secretKey");
				String person_id = moduleContext.optString("person_id", "");	
				String person_name = moduleContext.optString("person_name", "");
				String tag = moduleContext.optString("tag", "");
				Youtu youtu = new Youtu(appID, secretID, secretKey, "https://api.youtu.qq.com/youtu/");
				try {
					// Argument order here is name, then id, then tag, unlike the id-first calls
					// elsewhere. All three default to empty strings when omitted.
					JSONObject setInfo = youtu.SetInfo(person_name, person_id, tag);
					resultCallBack(moduleContext, setInfo);
				} catch (Exception e) {
					e.printStackTrace();
					MouleUtil.error(moduleContext, "setinfo error");
				}
			}
		});
	}
	
	/**
	 * 十一、获取信息
	 * @param moduleContext
	 */
	public void jsmethod_getinfo(final UZModuleContext moduleContext) {
		// Fetches stored information for one person_id, defaulting to an empty string.
		fixedThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				String appID = getFeatureValue("youtu", "appID");
				String secretID = getFeatureValue("youtu", "secretID");
				String secretKey = getFeatureValue("youtu", "secretKey");
				String person_id = moduleContext.optString("person_id", "");
				Youtu youtu = new Youtu(appID, secretID, secretKey, "https://api.youtu.qq.com/youtu/");
				try {
					JSONObject GetInfo = youtu.GetInfo(person_id);
					resultCallBack(moduleContext, GetInfo);
				} catch (Exception e) {
					e.printStackTrace();
					MouleUtil.error(moduleContext, "getinfo error");
				}
			}
		});
	}
	
	/**
	 * 十二、获取组列表
	 * @param moduleContext
	 */
	public void jsmethod_getgroupids(final UZModuleContext moduleContext) {
		// Needs no script arguments: only the credentials go into the request.
		fixedThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				String appID = getFeatureValue("youtu", "appID");
				String secretID = getFeatureValue("youtu", "secretID");
				String secretKey = getFeatureValue("youtu", "secretKey");
				Youtu youtu = new Youtu(appID, secretID, secretKey, "https://api.youtu.qq.com/youtu/");
				try {
					JSONObject GetGroupIds = youtu.GetGroupIds();
					resultCallBack(moduleContext, GetGroupIds);
				} catch (Exception e) {
					e.printStackTrace();
					MouleUtil.error(moduleContext, "getgroupids error");
				}
			}
		});
	}
	
	/**
	 * 十三、获取个人列表
	 * @param moduleContext
	 */
	public void jsmethod_getpersonids(final UZModuleContext moduleContext) {
		// Lists the persons in group_id; an omitted group_id is sent as an empty string.
		fixedThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				String appID = getFeatureValue("youtu", "appID");
				String secretID = getFeatureValue("youtu", "secretID");
				String secretKey = getFeatureValue("youtu", "secretKey");
				String group_id = moduleContext.optString("group_id", "");
				Youtu youtu = new Youtu(appID, secretID, secretKey, "https://api.youtu.qq.com/youtu/");
				try {
					JSONObject GetPersonIds = youtu.GetPersonIds(group_id);
					resultCallBack(moduleContext, GetPersonIds);
				} catch (Exception e) {
					e.printStackTrace();
					MouleUtil.error(moduleContext, "getpersonids error");
				}
			}
		});
	}
	
	/**
	 * 十四、获取人脸列表
	 * @param moduleContext
	 */
	public void jsmethod_getfaceids(final UZModuleContext moduleContext) {
		// Lists the face ids registered for person_id.
		fixedThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				String appID = getFeatureValue("youtu", "appID");
				String secretID = getFeatureValue("youtu", "secretID");
				String secretKey = getFeatureValue("youtu", "secretKey");
				String person_id = moduleContext.optString("person_id", "");
				Youtu youtu = new Youtu(appID, secretID, secretKey, "https://api.youtu.qq.com/youtu/");
				try {
					JSONObject GetFaceIds = youtu.GetFaceIds(person_id);
					resultCallBack(moduleContext, GetFaceIds);
				} catch (Exception e) {
					e.printStackTrace();
					MouleUtil.error(moduleContext, "getfaceids error");
				}
			}
		});
	}
	
	/**
	 * 十五、获取人脸信息
	 * @param moduleContext
	 */
	public void jsmethod_getfaceinfo(final UZModuleContext moduleContext) {
		// Looks up one face by face_id; an empty default is sent when the script omits it.
		fixedThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				String appID = getFeatureValue("youtu", "appID");
				String secretID = getFeatureValue("youtu", "secretID");
				String secretKey = getFeatureValue("youtu", "secretKey");
				String face_id = moduleContext.optString("face_id", "");
				Youtu youtu = new Youtu(appID, secretID, secretKey, "https://api.youtu.qq.com/youtu/");
				try {
					JSONObject GetFaceInfo = youtu.GetFaceInfo(face_id);
					resultCallBack(moduleContext, GetFaceInfo);
				} catch (Exception e) {
					e.printStackTrace();
					MouleUtil.error(moduleContext, "getfaceinfo error");
				}
			}
		});
	}
	
	/**
	 * 十六、图像分类 Classify
	 * @param moduleContext
	 */
	public void jsmethod_classify(final UZModuleContext moduleContext) {
		// Image classification with no parameters beyond the image, given as a local path or an
		// http URL.
		fixedThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				String appID = getFeatureValue("youtu", "appID");
				String secretID = getFeatureValue("youtu", "secretID");
				String secretKey = getFeatureValue("youtu", "secretKey");
				String imageUrl = moduleContext.optString("imageUrl", "");
				Bitmap bitmap = null;
				if(!imageUrl.startsWith("http")){
					bitmap = MouleUtil.getBitmap(makeRealPath(imageUrl));
					if(bitmap == null){
						MouleUtil.error(moduleContext, "cant get bitmap");
						return;
					}
				}
				Youtu youtu = new Youtu(appID, secretID, secretKey, "https://api.youtu.qq.com/youtu/");
				try {
					JSONObject classify = null;
					if(bitmap != null){
						classify = youtu.classify(bitmap);
					}else{
						classify = youtu.classifyUrl(imageUrl);
					}
					resultCallBack(moduleContext, classify);
				} catch (Exception e) {
					e.printStackTrace();
					MouleUtil.error(moduleContext, "classify error");
				}
			}
		});
	}
	
	/**
	 * 十七 、 模糊图片检测 FuzzyDetect
	 * @param moduleContext
	 */
	public void jsmethod_fuzzydetect(final UZModuleContext moduleContext) {
		// Blur detection. seq defaults to empty and is forwarded to both variants.
		fixedThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				String appID = getFeatureValue("youtu", "appID");
				String secretID = getFeatureValue("youtu", "secretID");
				String secretKey = getFeatureValue("youtu", "secretKey");
				String imageUrl = moduleContext.optString("imageUrl", "");
				String seq = moduleContext.optString("seq", "");
				Bitmap bitmap = null;
				if(!imageUrl.startsWith("http")){
					bitmap = MouleUtil.getBitmap(makeRealPath(imageUrl));
					if(bitmap == null){
						MouleUtil.error(moduleContext, "cant get bitmap");
						return;
					}
				}
				Youtu youtu = new Youtu(appID, secretID, secretKey, "https://api.youtu.qq.com/youtu/");
				try {
					JSONObject fuzzydetect = null;
					if(bitmap != null){
						fuzzydetect = youtu.FuzzyDetect(bitmap,seq);
					}else{
						fuzzydetect = youtu.FuzzyDetectUrl(imageUrl,seq);
					}
					resultCallBack(moduleContext, fuzzydetect);
				} catch (Exception e) {
					e.printStackTrace();
					MouleUtil.error(moduleContext, "fuzzydetect error");
				}
			}
		});
	}
	
	/**
	 * 美食图片识别 FoodDetect
	 * @param moduleContext
	 */
	public void jsmethod_fooddetect(final UZModuleContext moduleContext) {
		// Same shape as blur detection: image plus optional seq, with the prefix test choosing
		// FoodDetect or FoodDetectUrl.
		fixedThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				String appID = getFeatureValue("youtu", "appID");
				String secretID = getFeatureValue("youtu", "secretID");
				String secretKey = getFeatureValue("youtu", "secretKey");
				String imageUrl = moduleContext.optString("imageUrl", "");
				String seq = moduleContext.optString("seq", "");
				Bitmap bitmap = null;
				if(!imageUrl.startsWith("http")){
					bitmap = MouleUtil.getBitmap(makeRealPath(imageUrl));
					if(bitmap == null){
						MouleUtil.error(moduleContext, "cant get bitmap");
						return;
					}
				}
				Youtu youtu = new Youtu(appID, secretID, secretKey, "https://api.youtu.qq.com/youtu/");
				try {
					JSONObject fooddetect = null;
					if(bitmap != null){
						fooddetect = youtu.FoodDetect(bitmap,seq);
					}else{
						fooddetect = youtu.FoodDetectUrl(imageUrl,seq);
					}
					resultCallBack(moduleContext, fooddetect);
				} catch (Exception e) {
					e.printStackTrace();
					MouleUtil.error(moduleContext, "fooddetect error");
				}
			}
		});
	}
	
	/**
	 * 二十、图像标签 ImageTag
	 * @param moduleContext
	 */
	public void jsmethod_imagetag(final UZModuleContext moduleContext) {
		// Image tagging with an image and optional seq.
		fixedThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				String appID = getFeatureValue("youtu", "appID");
				String secretID = getFeatureValue("youtu", "secretID");
				String secretKey = getFeatureValue("youtu", "secretKey");
				String imageUrl = moduleContext.optString("imageUrl", "");
				String seq = moduleContext.optString("seq", "");
				Bitmap bitmap = null;
				if(!imageUrl.startsWith("http")){
					bitmap = MouleUtil.getBitmap(makeRealPath(imageUrl));
					if(bitmap == null){
						MouleUtil.error(moduleContext, "cant get bitmap");
						return;
					}
				}
				Youtu youtu = new Youtu(appID, secretID, secretKey, "https://api.youtu.qq.com/youtu/");
				try {
					JSONObject imagetag = null;
					if(bitmap != null){
						imagetag = youtu.ImageTag(bitmap, seq);
					}else{
						imagetag = youtu.ImageTagUrl(imageUrl, seq);
					}
					resultCallBack(moduleContext, imagetag);
				} catch (Exception e) {
					e.printStackTrace();
					MouleUtil.error(moduleContext, "imagetag error");
				}
			}
		});
	}
	
	/**
	 * 二十一、图像鉴黄 ImagePorn
	 * @param moduleContext
	 */
	public void jsmethod_imageporn(final UZModuleContext moduleContext) {
		// Takes cookie and seq in addition to the image, both defaulting to empty strings. They
		// are passed in the order image, cookie, seq.
		fixedThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				String appID = getFeatureValue("youtu", "appID");
				String secretID = getFeatureValue("youtu", "secretID");
				String secretKey = getFeatureValue("youtu", "secretKey");
				String imageUrl = moduleContext.optString("imageUrl", "");
				String cookie = moduleContext.optString("cookie", "");
				String seq = moduleContext.optString("seq", "");
				Bitmap bitmap = null;
				if(!imageUrl.startsWith("http")){
					bitmap = MouleUtil.getBitmap(makeRealPath(imageUrl));
					if(bitmap == null){
						MouleUtil.error(moduleContext, "cant get bitmap");
						return;
					}
				}
				Youtu youtu = new Youtu(appID, secretID, secretKey, "https://api.youtu.qq.com/youtu/");
				try {
					JSONObject imageporn = null;
					if(bitmap != null){
						imageporn = youtu.ImagePorn(bitmap, cookie , seq);
					}else{
						imageporn = youtu.ImagePornUrl(imageUrl, cookie , seq);
					}
					resultCallBack(moduleContext, imageporn);
				} catch (Exception e) {
					e.printStackTrace();
					MouleUtil.error(moduleContext, "imageporn error");
				}
			}
		});
	}
	
	/**
	 * 暴恐图片识别 ImageTerrorism
	 * @param moduleContext
	 */
	public void jsmethod_imageterrorism(final UZModuleContext moduleContext) {
		// Same argument set and order as the previous method: image, cookie, seq.
		fixedThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				String appID = getFeatureValue("youtu", "appID");
				String secretID = getFeatureValue("youtu", "secretID");
				String secretKey = getFeatureValue("youtu", "secretKey");
				String imageUrl = moduleContext.optString("imageUrl", "");
				String cookie = moduleContext.optString("cookie", "");
				String seq = moduleContext.optString("seq", "");
				Bitmap bitmap = null;
				if(!imageUrl.startsWith("http")){
					bitmap = MouleUtil.getBitmap(makeRealPath(imageUrl));
					if(bitmap == null){
						MouleUtil.error(moduleContext, "cant get bitmap");
						return;
					}
				}
				Youtu youtu = new Youtu(appID, secretID, secretKey, "https://api.youtu.qq.com/youtu/");
				try {
					JSONObject imageterrorism = null;
					if(bitmap != null){
						imageterrorism = youtu.ImageTerrorism(bitmap, cookie , seq);
					}else{
						imageterrorism = youtu.ImageTerrorismUrl(imageUrl, cookie ,seq);
					}
					resultCallBack(moduleContext, imageterrorism);
				} catch (Exception e) {
					e.printStackTrace();
					MouleUtil.error(moduleContext, "imageterrorism error");
				}
			}
		});
	}
	
	/**
	 * 车型识别 CarClassify
	 * @param moduleContext
	 */
	public void jsmethod_carclassify(final UZModuleContext moduleContext) {
		// Vehicle classification, again with image, cookie and seq.
		fixedThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				String appID = getFeatureValue("youtu", "appID");
				String secretID = getFeatureValue("youtu", "secretID");
				String secretKey = getFeatureValue("youtu", "secretKey");
				String imageUrl = moduleContext.optString("imageUrl", "");
				String cookie = moduleContext.optString("cookie", "");
				String seq = moduleContext.optString("seq", "");
				Bitmap bitmap = null;
				if(!imageUrl.startsWith("http")){
					bitmap = MouleUtil.getBitmap(makeRealPath(imageUrl));
					if(bitmap == null){
						MouleUtil.error(moduleContext, "cant get bitmap");
						return;
					}
				}
				Youtu youtu = new Youtu(appID, secretID, secretKey, "https://api.youtu.qq.com/youtu/");
				try {
					JSONObject carclassify = null;
					if(bitmap != null){
						carclassify = youtu.CarClassify(bitmap, cookie , seq);
					}else{
						carclassify = youtu.CarClassifyUrl(imageUrl, cookie ,seq);
					}
					resultCallBack(moduleContext, carclassify);
				} catch (Exception e) {
					e.printStackTrace();
					MouleUtil.error(moduleContext, "carclassify error");
				}
			}
		});
	}
	
	/**
	 * 通用文字识别 Generalocr
	 * @param moduleContext
	 */
	public void jsmethod_generalocr(final UZModuleContext moduleContext) {
		// General text recognition, taking only the image.
		fixedThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				String appID = getFeatureValue("youtu", "appID");
				String secretID = getFeatureValue("youtu", "secretID");
				String secretKey = getFeatureValue("youtu", "secretKey");
				String imageUrl = moduleContext.optString("imageUrl", "");
				Bitmap bitmap = null;
				if(!imageUrl.startsWith("http")){
					bitmap = MouleUtil.getBitmap(makeRealPath(imageUrl));
					if(bitmap == null){
						MouleUtil.error(moduleContext, "cant get bitmap");
						return;
					}
				}
				Youtu youtu = new Youtu(appID, secretID, secretKey, "https://api.youtu.qq.com/youtu/");
				try {
					JSONObject generalocr = null;
					if(bitmap != null){
						generalocr = youtu.Generalocr(bitmap);
					}else{
						generalocr = youtu.GeneralocrUrl(imageUrl);
					}
					resultCallBack(moduleContext, generalocr);
				} catch (Exception e) {
					e.printStackTrace();
					MouleUtil.error(moduleContext, "generalocr error");
				}
			}
		});
	}
	
	/**
	 * 手写体识别 HandWritingOcr
	 * @param moduleContext
	 */
	public void jsmethod_handwritingocr(final UZModuleContext moduleContext) {
		// Handwriting recognition. session_id defaults to empty and follows the image in both
		// variants.
		fixedThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				String appID = getFeatureValue("youtu", "appID");
				String secretID = getFeatureValue("youtu", "secretID");
				String secretKey = getFeatureValue("youtu", "secretKey");
				String imageUrl = moduleContext.optString("imageUrl", "");
				String session_id = moduleContext.optString("session_id", "");
				Bitmap bitmap = null;
				if(!imageUrl.startsWith("http")){
					bitmap = MouleUtil.getBitmap(makeRealPath(imageUrl));
					if(bitmap == null){
						MouleUtil.error(moduleContext, "cant get bitmap");
						return;
					}
				}
				Youtu youtu = new Youtu(appID, secretID, secretKey, "https://api.youtu.qq.com/youtu/");
				try {
					JSONObject handwritingocr = null;
					if(bitmap != null){
						handwritingocr = youtu.HandWritingOcr(bitmap, session_id);
					}else{
						handwritingocr = youtu.HandWritingOcrUrl(imageUrl, session_id);
					}
					resultCallBack(moduleContext, handwritingocr);
				} catch (Exception e) {
					e.printStackTrace();
					MouleUtil.error(moduleContext, "handwritingocr error");
				}
			}
		});
	}

	/**
	 * 身份证识别 IdcardOcr
	 * @param moduleContext
	 */
	public void jsmethod_idcardocr(final UZModuleContext moduleContext) {
		// ID card recognition with extra options read before the image is loaded.
		fixedThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				String appID = getFeatureValue("youtu", "appID");
				String secretID = getFeatureValue("youtu", "secretID");
				String secretKey = getFeatureValue("youtu", "secretKey");
				String imageUrl = moduleContext.optString("imageUrl", "");
				// card_type defaults to 0 and bordercheckflag to true. Both variants receive
				// image, card_type, session_id, bordercheck in that order.
				int card_type = moduleContext.optInt("card_type", 0);
				boolean bordercheck = moduleContext.optBoolean("bordercheckflag", true);
				String session_id = moduleContext.optString("session_id", "");
				Bitmap bitmap = null;
				if(!imageUrl.startsWith("http")){
					bitmap = MouleUtil.getBitmap(makeRealPath(imageUrl));
					if(bitmap == null){
						MouleUtil.error(moduleContext, "cant get bitmap");
						return;
					}
				}
				Youtu youtu = new Youtu(appID, secretID, secretKey, "https://api.youtu.qq.com/youtu/");
				try {
					JSONObject idcardocr = null;
					if(bitmap != null){
						idcardocr = youtu.IdcardOcr(bitmap, card_type, session_id, bordercheck);
					}else{
						idcardocr = youtu.IdcardOcrUrl(imageUrl, card_type, session_id, bordercheck);
					}
					resultCallBack(moduleContext, idcardocr);
				} catch (Exception e) {
					e.printStackTrace();
					MouleUtil.error(moduleContext, "idcardocr error");
				}
			}
		});
	}
	
	/**
	 * 名片识别 NamecardOcr
	 * @param moduleContext
	 */
	public void jsmethod_bcocr(final UZModuleContext moduleContext) {
		// Business card recognition with no options. Its catch reports "NamecardOcr error" instead
		// of the method name used by the other entries.
		fixedThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				String appID = getFeatureValue("youtu", "appID");
				String secretID = getFeatureValue("youtu", "secretID");
				String secretKey = getFeatureValue("youtu", "secretKey");
				String imageUrl = moduleContext.optString("imageUrl", "");
				Bitmap bitmap = null;
				if(!imageUrl.startsWith("http")){
					bitmap = MouleUtil.getBitmap(makeRealPath(imageUrl));
					if(bitmap == null){
						MouleUtil.error(moduleContext, "cant get bitmap");
						return;
					}
				}
				Youtu youtu = new Youtu(appID, secretID, secretKey, "https://api.youtu.qq.com/youtu/");
				try {
					JSONObject bcocr = null;
					if(bitmap != null){
						bcocr = youtu.NamecardOcr(bitmap);
					}else{
						bcocr = youtu.NamecardOcrUrl(imageUrl);
					}
					resultCallBack(moduleContext, bcocr);
				} catch (Exception e) {
					e.printStackTrace();
					MouleUtil.error(moduleContext, "NamecardOcr error");
				}
			}
		});
	}
	
	/**
	 * 营业执照识别 BizlicenseOcr
	 * @param moduleContext
	 */
	public void jsmethod_bizlicenseocr(final UZModuleContext moduleContext) {
		// Business licence recognition: image plus session_id.
		fixedThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				String appID = getFeatureValue("youtu", "appID");
				String secretID = getFeatureValue("youtu", "secretID");
				String secretKey = getFeatureValue("youtu", "secretKey");
				String imageUrl = moduleContext.optString("imageUrl", "");
				String session_id = moduleContext.optString("session_id", "");
				Bitmap bitmap = null;
				if(!imageUrl.startsWith("http")){
					bitmap = MouleUtil.getBitmap(makeRealPath(imageUrl));
					if(bitmap == null){
						MouleUtil.error(moduleContext, "cant get bitmap");
						return;
					}
				}
				Youtu youtu = new Youtu(appID, secretID, secretKey, "https://api.youtu.qq.com/youtu/");
				try {
					JSONObject bizlicenseocr = null;
					if(bitmap != null){
						bizlicenseocr = youtu.BizlicenseOcr(bitmap, session_id);
					}else{
						bizlicenseocr = youtu.BizlicenseOcrUrl(imageUrl, session_id);
					}
					resultCallBack(moduleContext, bizlicenseocr);
				} catch (Exception e) {
					e.printStackTrace();
					MouleUtil.error(moduleContext, "bizlicenseocr error");
				}
			}
		});
	}

	/**
	 * 银行卡识别 CreditcardOcr
	 * @param moduleContext
	 */
	public void jsmethod_creditcardocr(final UZModuleContext moduleContext) {
		// Bank card recognition: image plus session_id, same branching as above.
		fixedThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				String appID = getFeatureValue("youtu", "appID");
				String secretID = getFeatureValue("youtu", "secretID");
				String secretKey = getFeatureValue("youtu", "secretKey");
				String imageUrl = moduleContext.optString("imageUrl", "");
				String session_id = moduleContext.optString("session_id", "");
				Bitmap bitmap = null;
				if(!imageUrl.startsWith("http")){
					bitmap = MouleUtil.getBitmap(makeRealPath(imageUrl));
					if(bitmap == null){
						MouleUtil.error(moduleContext, "cant get bitmap");
						return;
					}
				}
				
				Youtu youtu = new Youtu(appID, secretID, secretKey, "https://api.youtu.qq.com/youtu/");
				try {
					JSONObject creditcardocr = null;
					if(bitmap != null){
						creditcardocr = youtu.CreditcardOcr(bitmap, session_id);
					}else{
						creditcardocr = youtu.CreditcardOcrUrl(imageUrl, session_id);
					}
					resultCallBack(moduleContext, creditcardocr);
				} catch (Exception e) {
					e.printStackTrace();
					MouleUtil.error(moduleContext, "creditcardocr error");
				}
			}
		});
	}
	
	/**
	 * 车牌识别 PlateOcr
	 * @param moduleContext
	 */
	public void jsmethod_plateocr(final UZModuleContext moduleContext) {
		// Licence plate recognition: image plus session_id.
		fixedThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				String appID = getFeatureValue("youtu", "appID");
				String secretID = getFeatureValue("youtu", "secretID");
				String secretKey = getFeatureValue("youtu", "secretKey");
				String imageUrl = moduleContext.optString("imageUrl", "");
				String session_id = moduleContext.optString("session_id", "");
				Bitmap bitmap = null;
				if(!imageUrl.startsWith("http")){
					bitmap = MouleUtil.getBitmap(makeRealPath(imageUrl));
					if(bitmap == null){
						MouleUtil.error(moduleContext, "cant get bitmap");
						return;
					}
				}
				
				Youtu youtu = new Youtu(appID, secretID, secretKey, "https://api.youtu.qq.com/youtu/");
				try {
					JSONObject plateocr = null;
					if(bitmap != null){
						plateocr = youtu.PlateOcr(bitmap, session_id);
					}else{
						plateocr = youtu.PlateOcrUrl(imageUrl, session_id);
					}
					resultCallBack(moduleContext, plateocr);
				} catch (Exception e) {
					e.printStackTrace();
					MouleUtil.error(moduleContext, "plateocr error");
				}
			}
		});
	}

	/**
	 * 证照识别 DriverLicenseOcr
	 * @param moduleContext
	 */
	public void jsmethod_driverlicenseocr(final UZModuleContext moduleContext) {
		// Licence recognition. type defaults to 0 and is passed after session_id, not before it.
		fixedThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				String appID = getFeatureValue("youtu", "appID");
				String secretID = getFeatureValue("youtu", "secretID");
				String secretKey = getFeatureValue("youtu", "secretKey");
				String imageUrl = moduleContext.optString("imageUrl", "");
				int type = moduleContext.optInt("type", 0);
				String session_id = moduleContext.optString("session_id", "");
				Bitmap bitmap = null;
				if(!imageUrl.startsWith("http")){
					bitmap = MouleUtil.getBitmap(makeRealPath(imageUrl));
					if(bitmap == null){
						MouleUtil.error(moduleContext, "cant get bitmap");
						return;
					}
				}
				
				Youtu youtu = new Youtu(appID, secretID, secretKey, "https://api.youtu.qq.com/youtu/");
				try {
					JSONObject driverlicenseocr = null;
					if(bitmap != null){
						driverlicenseocr = youtu.DriverLicenseOcr(bitmap, session_id, type);
					}else{
						driverlicenseocr = youtu.DriverLicenseOcrUrl(imageUrl, session_id, type);
					}
					resultCallBack(moduleContext, driverlicenseocr);
				} catch (Exception e) {
					e.printStackTrace();
					MouleUtil.error(moduleContext, "driverlicenseocr error");
				}
			}
		});
	}
	/**
	 * 语音合成（TTS，Text To Speech），合成的语音保存为 mp3 文件，路径放在 voiceshahe 中回调
	 * @param moduleContext
	 */
	public void jsmethod_textToAudio(final UZModuleContext moduleContext) {
		// Text-to-speech needs no image. text, model_type, speed and session_id are read with
		// empty or zero defaults.
		fixedThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				String appID = getFeatureValue("youtu", "appID");
				String secretID = getFeatureValue("youtu", "secretID");
				String secretKey = getFeatureValue("youtu", "secretKey");
				String text = moduleContext.optString("text", "");
				int model_type = moduleContext.optInt("model_type", 0);
				int speed = moduleContext.optInt("speed", 0);
				String session_id = moduleContext.optString("session_id", "");
				
				Youtu youtu = new Youtu(appID, secretID, secretKey, "https://api.youtu.qq.com/youtu/");
				try {
					JSONObject textToAudio = youtu.TextToAudio(text, model_type, speed, session_id);
					// A reply without errorcode reads as -1. Any non-zero code skips file handling
					// and lets resultCallBack report the error unchanged.
					int errorcode = textToAudio.optInt("errorcode", -1);
					if(errorcode != 0){					
						resultCallBack(moduleContext, textToAudio);
					}else{
						// On success, the base64 "voice" field is decoded and written through
						// MouleUtil.saveFile. The file name is the current millisecond count plus
						// ".mp3", so a call at count 12345 writes "12345.mp3".
						String voice = textToAudio.optString("voice", "");
						String audioshahe = MouleUtil.saveFile(Base64.decode(voice, Base64.DEFAULT), System.currentTimeMillis()+".mp3");
						if(audioshahe != null){
							// The saved path is added under "voiceshahe" beside the original
							// fields. resultCallBack removes only errorcode and errormsg, so the
							// success data still carries the base64 voice string too.
							textToAudio.put("voiceshahe", audioshahe);
							resultCallBack(moduleContext, textToAudio);
						}else{
							// A null path from saveFile yields "audio save error", and the reply
							// is not sent to the script.
							MouleUtil.error(moduleContext, "audio save error");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					MouleUtil.error(moduleContext, "textToAudio error");
				}
			}
		});
	}
	
	/**
	 * Pitu0penAccessForYoutu
	 * @param moduleContext
	 */
	public void jsmethod_pitu0penAccessForYoutu(final UZModuleContext moduleContext) {
		// The image-effect call differs from the others in input loading, base URL and reply
		// format.
		fixedThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				String appID = getFeatureValue("youtu", "appID");
				String secretID = getFeatureValue("youtu", "secretID");
				String secretKey = getFeatureValue("youtu", "secretKey");
				String imageUrl = moduleContext.optString("imageUrl", "");
				// rspimgtype defaults to "url". Only that exact string selects the URL reply path
				// below; any other value selects the base64-to-file path.
				String rspimgtype = moduleContext.optString("rspimgtype", "url");
				JSONArray opData = moduleContext.optJSONArray("opdata");
				String session_id = moduleContext.optString("session_id", "");
		
				// Logs the raw path, reply type and opdata before anything is loaded.
				LogUtil.logi("bitmap-" + imageUrl + "--" + "rspimgtype = " + rspimgtype +"--opdata= " + String.valueOf(opData));
		
				// There is no "http" branch here. imageUrl is always passed through makeRealPath
				// and decoded, and a null bitmap aborts with "cant get bitmap".
				Bitmap bitmap = MouleUtil.getBitmap(makeRealPath(imageUrl));
				if (bitmap == null) {
					MouleUtil.error(moduleContext, "cant get bitmap");
					return;
				}
		
				// This client uses the service root without the "youtu/" segment that the other
				// methods append.
				Youtu youtu = new Youtu(appID, secretID, secretKey,
						"https://api.youtu.qq.com/");
				try {
					JSONObject pitu0penAccess = youtu.Pitu0penAccessForYoutu(
							rspimgtype, bitmap, opData, session_id);
					LogUtil.logi(pitu0penAccess.toString());
					// This reply reports status in "ret" and "msg" rather than errorcode and
					// errormsg, so resultCallBack is not used. ret is read as a string defaulting
					// to "-1", so a missing field counts as failure.
					String ret = pitu0penAccess.optString("ret", "-1");
					String msg = "";
		
					HashMap<String, Object> t = new HashMap<String, Object>();
					// A trimmed ret equal to "0" means success. Otherwise ret is parsed into the
					// numeric code: ret "5" with msg "bad" gives data {"code":5,"msg":"bad"}, the
					// same shape resultCallBack builds. A non-numeric ret makes parseInt throw,
					// which the catch below reports as the generic error.
					if (!TextUtils.equals(ret.trim(), "0")) {
						msg = pitu0penAccess.optString("msg", "");
						JSONObject err = new JSONObject();
						err.put("code", Integer.parseInt(ret));
						err.put("msg", msg);
						t.put("data", err);
						MouleUtil.error(moduleContext, t, false);
					} else {
						// Only the exact "url" type reaches this branch; TextUtils.equals compares
						// case-sensitively.
						if (TextUtils.equals("url", rspimgtype)) {// url返回
							String imgurl = pitu0penAccess.optString("img_url", "");
		
							// The status fields are stripped and img_url is renamed to imgurl. The
							// success data is the remaining reply plus imgurl.
							pitu0penAccess.remove("ret");
							pitu0penAccess.remove("msg");
							pitu0penAccess.remove("img_url");
							pitu0penAccess.put("imgurl", imgurl);
							t.put("data", pitu0penAccess);
							MouleUtil.succes(moduleContext, t, true);
						} else {// base64返回
							String imgbase64 = pitu0penAccess.optString(
									"img_base64", "");
		
							// The base64 image is decoded and written to a file named by the
							// millisecond count plus ".png". On success, the base64 field is
							// replaced by the saved path under "mgshahe"; a null path yields
							// "bitmap save error".
							String imgshahe = MouleUtil.saveFile(Base64.decode(
									imgbase64, Base64.DEFAULT),
									System.currentTimeMillis() + ".png");
							if (imgshahe != null) {
								pitu0penAccess.remove("ret");
								pitu0penAccess.remove("msg");
								pitu0penAccess.remove("img_base64");
								pitu0penAccess.put("mgshahe", imgshahe);
								t.put("data", pitu0penAccess);
								MouleUtil.succes(moduleContext, t, true);
							} else {
								MouleUtil
										.error(moduleContext, "bitmap save error");
							}
						}
					}
				} catch (Exception e) {
					// Covers failures from the client call, JSON edits, parsing and file writing
					// alike.
					e.printStackTrace();
					MouleUtil.error(moduleContext, "pitu0penAccessForYoutu error");
				}		
			}
		});
	}
	
	/**
	 * errorcode 为 0 时回调成功结果，否则回调错误码和错误信息
	 */
	public void resultCallBack(UZModuleContext moduleContext,JSONObject obj) throws JSONException{
		// A reply with no errorcode reads as -1 and is reported as an error. This method edits the
		// passed object in place on success, so callers should not reuse it afterwards.
		int errorcode = obj.optInt("errorcode", -1);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		if(errorcode == 0){
			// On code 0 only the two status fields are removed and everything else becomes "data".
			// For example, {"errorcode":0,"errormsg":"ok","items":[...]} reaches the script as
			// data {"items":[...]}.
			obj.remove("errorcode");
			obj.remove("errormsg");
			hashMap.put("data", obj);
			MouleUtil.succes(moduleContext, hashMap, true);
		}else{
			// On any other code the reply body is dropped and only code and msg are sent.
			// {"errorcode":5,"errormsg":"bad"} becomes data {"code":5,"msg":"bad"}, and msg is
			// empty when errormsg is missing.
			String errormsg = obj.optString("errormsg", "");
			JSONObject err = new JSONObject();
			err.put("code", errorcode);
			err.put("msg", errormsg);
			hashMap.put("data", err);
			MouleUtil.error(moduleContext, hashMap, false);
		}
	}
	
}
