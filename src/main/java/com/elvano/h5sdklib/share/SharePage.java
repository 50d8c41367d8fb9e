/*
 * Shows a share chooser, runs the chosen share through ShareSDK, and reports every outcome to a
 * page-side JavaScript function. The constructor reads "types", "jsFunc" and "parameter" from the
 * map. With exactly one type it starts that share at once; otherwise it adds a full-screen dimmed
 * overlay to the WindowManager, with a white panel, a close icon, a title and a four-column
 * ShareAdapter grid. Every tap ends in itemClick, which cancels or shares. Results go to the
 * Handler as message what 0 carrying a javascript: URL, and the overlay is removed on completion
 * or cancel.
 */
package com.elvano.h5sdklib.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.elvano.h5sdklib.utils.FringeUtils;
import com.elvano.h5sdklib.utils.H5SDKLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharePage implements View.OnClickListener{
	private RelativeLayout backFramelayout;
	private GridView iconGridView;
	private Activity activity;
	private ShareAdapter adapter;
	private RelativeLayout mainPage;
	private String parameter;
	private String jsFunc;
	private Handler handler;
	private JSONArray types;
	/**
	 * True when the types array has exactly one entry; then no overlay is built, and the removal
	 * steps in onComplete and cancelShare are skipped.
	 */
	private boolean onlyOne;
	/**
	 * Code of the channel chosen in itemClick (1 to 5). It stays 0 until a channel is chosen, so
	 * earlier failures report type 0.
	 */
	private int shareType;
	private WindowManager windowManager;
	
	/**
	 * jsFunc is read before the try, so even a types string that fails to parse can still be
	 * reported to the page through jarMissError.
	 */
	public SharePage(Map<String, String> shareParameter, Activity _activity, Handler _handler) {
		activity = _activity;
		handler = _handler;
		String typesString = shareParameter.get("types");
		jsFunc = shareParameter.get("jsFunc");
		try {
			types = new JSONArray(typesString);
			// Counted on the raw array, before ShareAdapter filters codes to the 1 to 5 range.
			onlyOne = (types.length()==1);
			parameter = shareParameter.get("parameter");
			initStart();
		} catch (Exception e) {
			H5SDKLog.d("SharePage：构造方法中获取渠道列表json错误");
			jarMissError("获取渠道列表json错误");
		}
	}

	public void initStart() {
		if (onlyOne) {
			initOnlyOneShare();
		} else {
			backFramelayout = new RelativeLayout(activity);
			FrameLayout.LayoutParams glassPageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			backFramelayout.setLayoutParams(glassPageParams);
			backFramelayout.setBackgroundColor(Color.parseColor("#cc000000"));
			// This tag string is what itemClick recognises as a cancel, so a tap on the dimmed
			// area outside the panel dismisses the share.
			backFramelayout.setTag("backframelayout");
			backFramelayout.setClickable(true);// 不设置的话，点击事件无法生效
			backFramelayout.setOnClickListener(this);
			
			SharePageSize.init(activity);
			
			mainPage = new RelativeLayout(activity);
			RelativeLayout.LayoutParams mainPageParams = new RelativeLayout.LayoutParams(SharePageSize.getSharePageSize(activity).x, SharePageSize.getSharePageSize(activity).y);
			mainPageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			mainPageParams.setMargins(SharePageSize.getSharePageMargin(activity).x, SharePageSize.getSharePageMargin(activity).y, 0, 0);
			mainPage.setLayoutParams(mainPageParams);
			mainPage.setBackgroundColor(Color.WHITE);
			// onClick returns early for mainPage, so this tag is never read; being clickable, the
			// panel consumes its own taps so they never reach the backdrop.
			mainPage.setTag("backframelayout");
			mainPage.setClickable(true);
			mainPage.setOnClickListener(this);
			
			//关闭图标
			ImageView close = new ImageView(activity);
			RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(SharePageSize.getShareImageSize(activity).x, SharePageSize.getShareImageSize(activity).y);
			closeParams.setMargins(SharePageSize.getShareCloseMargin(activity).x, SharePageSize.getShareCloseMargin(activity).y, 0, 0);
			close.setLayoutParams(closeParams);
			int closeId = activity.getResources().getIdentifier("h5sdk_closeshare", "drawable", activity.getPackageName());
			close.setBackgroundResource(closeId);
			// The "close" tag takes the same cancel path as the backdrop.
			close.setTag("close");
			close.setOnClickListener(this);
			mainPage.addView(close);//把关闭icon添加到主页面
			
			TextView textView = new TextView(activity);
			RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(SharePageSize.getShareTopicSize(activity).x, SharePageSize.getShareTopicSize(activity).y);
			textViewParams.setMargins(SharePageSize.getShareTopicMargin(activity).x, SharePageSize.getShareTopicMargin(activity).y, 0, 0);
			textView.setLayoutParams(textViewParams);
			textView.setText("分享到");
			textView.setTextColor(Color.BLACK);
			textView.setTextSize(14);
			textView.setGravity(Gravity.CENTER);
			mainPage.addView(textView);
			
			iconGridView = new GridView(activity);
			RelativeLayout.LayoutParams iconGridViewParams = new RelativeLayout.LayoutParams(SharePageSize.getShareGridViewSize(activity).x, SharePageSize.getShareGridViewSize(activity).y);
			iconGridViewParams.setMargins(SharePageSize.getShareGridViewMargin(activity).x, SharePageSize.getShareGridViewMargin(activity).y, 0, 0);
			iconGridView.setLayoutParams(iconGridViewParams);
			iconGridView.setNumColumns(4);
			
			adapter = new ShareAdapter(activity,types);
			// When no code survives the adapter's filter, the page gets an error and the overlay
			// is never added to the window.
			if(adapter.getCount()<1){
				H5SDKLog.d("sharePage|initStart,ShareAdapter解析到的渠道数为0");
				jarMissError("没有可分享的渠道");
				return;
			}
			adapter.setOnItemClickListener(new ShareAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(String shareName) {
					itemClick(shareName);
				}
			});
			iconGridView.setAdapter(adapter);
			mainPage.addView(iconGridView);
			backFramelayout.addView(mainPage);
			
			//增加全屏显示
			boolean hasNotchInScreen = FringeUtils.hasNotchInScreen(activity);
	        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
	        params.width = WindowManager.LayoutParams.MATCH_PARENT;
	        params.height = WindowManager.LayoutParams.MATCH_PARENT;
	        params.format = PixelFormat.TRANSPARENT;
	        // The flags are set, not combined: a screen with a notch gets only
	        // FLAG_LAYOUT_ATTACHED_IN_DECOR, and any other screen gets FLAG_FULLSCREEN. The
	        // TRANSPARENT format lets the #cc000000 backdrop show the activity through it.
	        if(hasNotchInScreen){
	        	params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_ATTACHED_IN_DECOR;
	        }else{
	        	params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
	        }
			windowManager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
	        // The view added here must later go through removeView, which onComplete and
	        // cancelShare do in multi-channel mode.
	        windowManager.addView(backFramelayout, params);
		}
	}
	/**
	 * Uses the first code directly, without the 1 to 5 filter. An empty name reports "no channel",
	 * and a non-integer entry lands in the catch.
	 */
	private void initOnlyOneShare(){
		try {
				String name = ShareName.getTypeName(types.getInt(0));
				if(!TextUtils.isEmpty(name)){
					H5SDKLog.d("SharePage：initOnlyOneShare中获取渠道名字为|"+name);
					itemClick(name);
				} else {
					jarMissError("没有可分享的渠道");
				}
		} catch (Exception e) {
			H5SDKLog.d("SharePage：initOnlyOneShare中报错");
			jarMissError("获取渠道列表json错误");
		} 
	}
	@Override
	public void onClick(View v) {
		if (v == mainPage) {
			return; // 点击白色面板本身不取消分享
		}
		// The only clickable views here are the backdrop and the close icon, and both carry String
		// tags.
		String tag = (String) v.getTag();
		itemClick(tag);
	}
	
	public void itemClick(String name){
		// These two tag values mean cancel; any other string is treated as a channel name.
		if (name.equals("backframelayout")|| name.equals("close")) {
			cancelShare("");
		}else{
				Platform.ShareParams sp = new Platform.ShareParams();
				Platform platform = null;
				String title,text,imageurl,url;
				try {
					// parameter is parsed again on every click. All four keys are required, since
					// getString throws when one is missing, and then the share fails before any
					// platform is touched.
					JSONObject config = new JSONObject(parameter);
					title = config.getString("title");
					text = config.getString("text");
					imageurl = config.getString("imageUrl");
					url = config.getString("url");
				} catch (JSONException e) {
					H5SDKLog.d("SharePage：itemClick|解析parameter报错");	
					jarMissError("解析parameter报错");
					return;
				}
	
				if (name.equals("新浪微博")) {
					// Class.forName checks that the platform class is on the classpath before it
					// is referenced. If it is missing, an error goes to the page and shareType
					// keeps its previous value.
					try {
						Class.forName("cn.sharesdk.sina.weibo.SinaWeibo");
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
						H5SDKLog.d("调用微博分享但是没有导入微博的jar包");
						jarMissError("调用微博分享但是没有导入微博的jar包");
						return;
					}
					shareType = 5;
					sp.setText(text);
					sp.setImageUrl(imageurl);
					platform = ShareSDK.getPlatform(SinaWeibo.NAME);
				}else  if (name.equals("微信好友") || name.equals("微信朋友圈")) {
					sp.setText(text);
					sp.setTitle(title);
					sp.setImageUrl(imageurl);
					// An empty url switches to an image-only share; otherwise the share is a web
					// page that links to url.
					if(TextUtils.isEmpty(url)){
						sp.setShareType(Platform.SHARE_IMAGE);
					}else{
						sp.setUrl(url);
						sp.setShareType(Platform.SHARE_WEBPAGE);
					}
					
					if (name.equals("微信好友")) {
						try {
							Class.forName("cn.sharesdk.wechat.friends.Wechat");
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
							H5SDKLog.d("调用微信分享，但是没有导入微信分享的jar包");
							jarMissError("调用微信分享，但是没有导入微信分享的jar包");
							return;
						}
						shareType = 1;
						platform = ShareSDK.getPlatform(Wechat.NAME);
					} else if (name.equals("微信朋友圈")) {
						try {
							Class.forName("cn.sharesdk.wechat.moments.WechatMoments");
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
							H5SDKLog.d("调用朋友圈分享，但是没有导入朋友圈分享的jar包");
							jarMissError("调用朋友圈分享，但是没有导入朋友圈分享的jar包");
							return;
						}
						shareType = 2;

						platform = ShareSDK.getPlatform(WechatMoments.NAME);
					}
				}else if (name.equals("QQ好友") || name.equals("QQ空间") ) {
					sp.setTitle(title);
					// The same url is used as the link behind the title.
					sp.setTitleUrl(url); // 标题的超链接
					sp.setText(text);
					sp.setImageUrl(imageurl);
					
					if (name.equals("QQ空间")) {
						try {
							Class.forName("cn.sharesdk.tencent.qzone.QZone");
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
							H5SDKLog.d("调用QQ空间分享，但是没有导入QQ空间的jar包");
							jarMissError("调用QQ空间分享，但是没有导入QQ空间的jar包");
							return;
						}
						shareType = 4;
						platform = ShareSDK.getPlatform(QZone.NAME);
					}else{
						try {
							Class.forName("cn.sharesdk.tencent.qq.QQ");
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
							H5SDKLog.d("调用QQ分享，但是没有导入QQ的jar包");
							jarMissError("调用QQ分享，但是没有导入QQ的jar包");
							return;
						}
						shareType = 3;
						platform = ShareSDK.getPlatform(QQ.NAME);
					}
				}
		
				// A name that matches no channel leaves platform null, so nothing is shared and no
				// result is sent to the page.
				if (platform != null) {
					platform.setPlatformActionListener(paListener);// 设置分享事件回调
					platform.share(sp);
				}
			}
		
	}
	
	/**
	 * Every outcome is turned into a javascript: URL and posted to handler, never run here.
	 */
	PlatformActionListener paListener = new PlatformActionListener() {
		@Override
		public void onError(Platform platform, int action, Throwable throwable) {
			try {
				H5SDKLog.d("分享失败,Platform为:"+platform.getName()+",int为"+action+",throwable为"+throwable.toString());
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("type", shareType+"");
			jsonObject.put("success", ShareName.FAILED+"");
			jsonObject.put("desc","分享失败:"+throwable.toString());			
			// The JSON is escaped so it fits inside the single-quoted JavaScript string passed to
			// jsFunc.
			String jsUrl = "javascript:" + jsFunc + "('"+ toJsStringContent(jsonObject.toString()) + "')";

			// Runs of whitespace, such as tabs that the escaping leaves alone, collapse to one
			// space.
			String eventToString = jsUrl.replaceAll("\\s+", " ");
			Message message = new Message();
			message.what = 0;
			message.obj = eventToString;
			handler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
			try {
				H5SDKLog.d("分享完毕,Platform为:"+platform.getName()+",int为"+action+",HashMap为"+res.toString());
				// The overlay exists only in multi-channel mode. Failures in onError leave it on
				// screen, so the user can pick another channel.
				if (!onlyOne) {
					windowManager.removeView(backFramelayout);
				}
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("type", shareType+"");
				jsonObject.put("success", ShareName.SUCCESS +"");
				jsonObject.put("desc","分享成功");			
				String jsUrl = "javascript:" + jsFunc + "('"+ toJsStringContent(jsonObject.toString()) +"')";
				
				String eventToString = jsUrl.replaceAll("\\s+", " ");
				Message message = new Message();
				message.what = 0;
				message.obj = eventToString;
				handler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onCancel(Platform platform, int action) {
			// A null platform is ignored and sends nothing; otherwise the cancel reports the
			// chosen channel's code.
			if (platform != null) {
				H5SDKLog.d("分享取消,Platform为:"+platform.getName()+",int为"+action);
				Log.d("ShareSDK", "onCancel ---->  分享取消");
				cancelShare(shareType+"");
			}
		}
	};
	
	/**
	 * Reports any failure that happens before a share starts, using the same JSON shape as
	 * onError, with msg appended to the desc text.
	 */
	private void jarMissError(String msg){
		try {
			JSONObject jsonObject = new JSONObject();
				jsonObject.put("type", shareType+"");
				jsonObject.put("success", ShareName.FAILED+"");
				jsonObject.put("desc","分享失败:"+msg);			
				String jsUrl = "javascript:" + jsFunc + "('"+ toJsStringContent(jsonObject.toString()) + "')";
				
				String eventToString = jsUrl.replaceAll("\\s+", " ");
				Message message = new Message();
				message.what = 0;
				message.obj = eventToString;
				handler.sendMessage(message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public static String toJsStringContent(String value) {
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '<': sb.append("\\u003c"); break;
				case '>': sb.append("\\u003e"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\u2028': sb.append("\\u2028"); break;
				case '\u2029': sb.append("\\u2029"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	/**
	 * The parameter hides the field: the backdrop and close icon pass "" and onCancel passes the
	 * chosen code. Setting backFramelayout to null after removal marks the overlay as gone. Unlike
	 * the other reports, this URL does not collapse whitespace.
	 */
	private void cancelShare(String shareType){
		try {
			if (!onlyOne) {
				windowManager.removeView(backFramelayout);
				backFramelayout=null;
			}
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("type", shareType);
			jsonObject.put("success", ShareName.CANCEL +"");
			jsonObject.put("desc","分享取消");			
			String jsUrl = "javascript:" + jsFunc + "('"+ toJsStringContent(jsonObject.toString()) + "')";
			
			Message message = new Message();
			message.what = 0;
			message.obj = jsUrl;
			handler.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
