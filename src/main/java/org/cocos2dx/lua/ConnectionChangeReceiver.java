/*
 * Listens for connectivity-change broadcasts and passes each one to Lua as
 * G_Change_Network_Callback on the GL thread. registerReceiver keeps the activity and a single
 * receiver in static fields. unregisterReceiver and onReceive both use those fields, so
 * registerReceiver must run first.
 */
package org.cocos2dx.lua;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * 监听网络变化的类
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
	private static ConnectionChangeReceiver sReceiver = null;
	private static AppActivity sAppActivity = null;

	public static void registerReceiver(AppActivity activity){
		sAppActivity = activity;
		sReceiver = new ConnectionChangeReceiver();
		sAppActivity.registerReceiver(sReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public static void unregisterReceiver(){
		sAppActivity.unregisterReceiver(sReceiver);
		sReceiver = null;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The network type is only logged. Lua receives an empty string and has to read the
		// connection state itself.
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		String info = "";
		if(networkInfo == null){
			info = "infoType:null";
		}else{
			info = "infoType:"+ networkInfo.getType();
		}

		Log.i("ConnectionChangeReceiver", "call ConnectionChangeReceiver:onReceive by ConnectivityManager.CONNECTIVITY_ACTION:"+info);

		sAppActivity.runOnGLThread(new Runnable() {

			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("G_Change_Network_Callback", "");
			}
		});
	}
}
