/*
 * Forwards game-supplied maps to the analytics SDK for plain event reports, custom-data reports
 * with a flattened extra object, network speed reports, device info and HTTP DNS lookups. The open
 * flag gates only report and reportCustomData; the network, DNS and device info paths ignore it.
 * In the report paths, event_id and event_label are read from the map, and desc, stack and extra
 * are picked out of the remaining entries; any other key is only logged. Network config and DNS
 * results arrive later in callbacks. DNS results return to the game through StatsModule's
 * OnModuleListener, which is stored in a field on each httpDNSParse call.
 */
package com.elvano.bcore.module.stat;

import android.text.TextUtils;

import com.elvano.analysis.AnalysisSDK;
import com.elvano.analysis.callback.OnHttpDnsCallback;
import com.elvano.analysis.callback.OnNewNetConfigCallback;
import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.base.OnModuleListener;
import com.elvano.bcore.module.config.ConfigHandler;
import com.elvano.bcore.utils.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stats SDK external
 *
 */
public class StatsExternal
{
    /**
     * Starts true, so events are reported before open(boolean) is ever called; only report and
     * reportCustomData read it.
     */
    private boolean open = true;
    /**
     * Reassigned from StatsModule at the start of every httpDNSParse and read later inside the DNS
     * callback, so a newer call changes the listener that an earlier, still pending lookup will
     * use.
     */
    private OnModuleListener listener;

    /**
     * Holder class giving a lazily built single instance through JVM class initialization.
     */
    private static class InstanceImpl
    {
        private static final StatsExternal mInstance = new StatsExternal();
    }

    /**
     * Private so getInstance is the only way to obtain the object.
     */
    private StatsExternal()
    {
    }

    public static StatsExternal getInstance()
    {
        return InstanceImpl.mInstance;
    }
    
    public void open(boolean open) {
        BCoreLog.d("open: " + open);
        this.open = open;
    }
    
    public String getDeviceInfo(Map<String, Object> map) {
        // Returns the analytics SDK's device info string for StatsModule's current activity.
        return AnalysisSDK.getInstance().getDeviceInfo(StatsModule.getInstance().getActivity());
    }

    public void report(Map<String, Object> map)
    {
        BCoreLog.d("report");
        // When reporting is closed, the call logs a warning and sends nothing.
        if (!open)
        {
            BCoreLog.w("report closed");
            return;
        }
        BCoreLog.v("" + map);
        String eventId = StringUtil.toString(map.get("event_id"));
        String eventLabel = StringUtil.toString(map.get("event_label"));
        BCoreLog.d("eventId: " + eventId + ", eventLabel: " + eventLabel);
        // Both event_id and event_label are required, and an empty value in either ends the call
        // before anything is sent.
        if (TextUtils.isEmpty(eventId))
        {
            BCoreLog.w("report eventId is empty, please check");
            return;
        }
        if (TextUtils.isEmpty(eventLabel))
        {
            BCoreLog.w("report eventLabel is empty, please check");
            return;
        }

        // Defaults of "" mean a missing desc, stack or extra is still reported, as an empty
        // string.
        String desc = "";
        String stack = "";
        String extra = "";

        if (map != null)
        {
            // event_id and event_label are skipped because they were already read; for example
            // {event_id:"e", event_label:"l", desc:"d", level:3} reports ("e","l","d","","") and
            // logs level as an invalid key.
            Iterator<Map.Entry<String, Object>> iterator = map.entrySet().iterator();
            while (iterator.hasNext())
            {
                Map.Entry<String, Object> entry = iterator.next();
                String key = entry.getKey();
                if ("event_id".equals(key))
                {
                    continue;
                }
                if ("event_label".equals(key))
                {
                    continue;
                }

                if ("desc".equals(key))
                {
                    desc = StringUtil.toString(entry.getValue());
                    continue;
                }
                if ("stack".equals(key))
                {
                    stack = StringUtil.toString(entry.getValue());
                    continue;
                }
                if ("extra".equals(key))
                {
                    extra = StringUtil.toString(entry.getValue());
                    continue;
                }
                BCoreLog.d("invalid key: " + key + ", " + entry.getValue());
            }
        }

        BCoreLog.v("data: " + desc + ", " + stack + ", " + extra);
        // Unlike reportCustomData, extra is passed as its string form here, without being parsed.
        AnalysisSDK.getInstance().reportEvent(eventId, eventLabel, desc, stack, extra);
        BCoreLog.d("report end");
    }
    
    public void reportCustomData(Map<String, Object> map) {
        BCoreLog.d("reportCustomData");
        if(!open){
            BCoreLog.w("report closed");
            return;
        }
        BCoreLog.v(""+map);
        String eventId = StringUtil.toString(map.get("event_id"));
        String eventLabel = StringUtil.toString(map.get("event_label"));
        BCoreLog.d("eventId: " + eventId+", eventLabel: "+eventLabel);
        
        // The game ID comes from configuration with "" as the default, and it is checked before
        // the event fields, so an unconfigured game ID stops every custom report.
        String gameId = ConfigHandler.getInstance().getConfigInfo("yz_game_id", "");
        
        if (TextUtils.isEmpty(gameId)) {
            BCoreLog.w("reportCustomData gameId is empty, please check");
            return;
        }
        if (TextUtils.isEmpty(eventId)) {
            BCoreLog.w("reportCustomData eventId is empty, please check");
            return;
        }
        if (TextUtils.isEmpty(eventLabel)) {
            BCoreLog.w("reportCustomData eventLabel is empty, please check");
            return;
        }
        
        String desc = "";
        String stack = "";
        // Collects extra as a flat string map, which is the form the SDK's reportCustomData call
        // takes.
        Map<String, String> extra = new HashMap<String, String>();
        
        if (map != null) {
            Iterator<Map.Entry<String, Object>> iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                String key = entry.getKey();
                if ("event_id".equals(key)) {
                    continue;
                }
                if ("event_label".equals(key)) {
                    continue;
                }

                if ("desc".equals(key)) {
                    desc = StringUtil.toString(entry.getValue());
                    continue;
                }
                if ("stack".equals(key)) {
                    stack = StringUtil.toString(entry.getValue());
                    continue;
                }
                if ("extra".equals(key)) {
                    try {
                        JSONObject extraJson = null;
                        // A JSONObject value is used directly, and any other non-null value is
                        // parsed from its toString; for example the String {"lv":5} becomes the
                        // map {lv:"5", game_id:<configured id>}, because optString turns every
                        // value into text.
                        if (entry.getValue() != null && entry.getValue() instanceof JSONObject) {
                            extraJson = (JSONObject) entry.getValue();
                        } else if (entry.getValue() != null && entry.getValue() instanceof String) {
                            extraJson = new JSONObject(entry.getValue().toString());
                        } else if (entry.getValue() == null) {
                            BCoreLog.d("extra is null");
                            return;
                        } else {
                            extraJson = new JSONObject(entry.getValue().toString());
                        }
                        BCoreLog.d("extra json: " + extraJson);
                        Iterator<String> it = extraJson.keys();
                        while (it.hasNext()) {
                            String extraJsonKey = String.valueOf(it.next());
                            BCoreLog.d("key: " + extraJsonKey);
                            String value = extraJson.optString(extraJsonKey);
                            BCoreLog.d("value: " + value);
                            extra.put(extraJsonKey, value);
                        }
                        // game_id is added after the copy, so it replaces any game_id key that
                        // came in the payload.
                        extra.put("game_id", gameId);
                    } catch (Exception e) {
                        BCoreLog.d("extra can't cast to map:" + e.getMessage());
                        extra = null;
                        continue;
                    }
                    continue;
                }
                BCoreLog.d("invalid key: " + key + ", " + entry.getValue());
            }
        }
        
        // A malformed extra therefore drops the whole event instead of sending it without extra
        // data.
        if(extra == null){
            BCoreLog.d("extra is null");
            return;
        }
        AnalysisSDK.getInstance().reportCustomData(StatsModule.getInstance().getActivity(), eventId, eventLabel, desc, stack, extra);
        BCoreLog.d("report end");
    }
    
    /*
    * 上报网络SPEED数据
    */
    public void reportNetworkInfo(Map<String, Object> map)
    {
        BCoreLog.d("reportNetworkInfo map:"+map);
        // All fields start empty, and event_id and event_label are collected here without any
        // emptiness check, unlike the other report methods.
        Map<String, String> extra_game = null;
        String event_id = "";
        String event_label = "";
        String host ="";
        String op_id ="";
        String timeInterval="";
        String error="";
        String gameId =ConfigHandler.getInstance().getConfigInfo("yz_game_id", ""); 
        try{
            extra_game = new HashMap<String, String>();
            if (map != null)
            {
                Iterator<Map.Entry<String, Object>> iterator = map.entrySet().iterator();
                while (iterator.hasNext())
                {
                    Map.Entry<String, Object> entry = iterator.next();
                    String key = entry.getKey();
                    if ("event_id".equals(key))
                    {
                        event_id = StringUtil.toString(entry.getValue());
                        continue;
                    }
                    if ("event_label".equals(key))
                    {
                        event_label = StringUtil.toString(entry.getValue());
                        continue;
                    }
                    // Parses extra the same way as reportCustomData, but into extra_game and
                    // without adding game_id, since the game ID is passed to getNetwork
                    // separately.
                    if ("extra".equals(key))
                    {
                        try {
                            JSONObject extraJson = null;
                            if (entry.getValue() != null && entry.getValue() instanceof JSONObject) {
                                extraJson = (JSONObject) entry.getValue();
                            } else if (entry.getValue() != null && entry.getValue() instanceof String) {
                                extraJson = new JSONObject(entry.getValue().toString());
                            } else if (entry.getValue() == null) {
                                BCoreLog.d("extra is null");
                                return;
                            } else {
                                extraJson = new JSONObject(entry.getValue().toString());
                            }
                            BCoreLog.d("extra json: " + extraJson);
                            Iterator<String> it = extraJson.keys();
                            while (it.hasNext()) {
                                String extraJsonKey = String.valueOf(it.next());
                                BCoreLog.d("key: " + extraJsonKey);
                                String value = extraJson.optString(extraJsonKey);
                                BCoreLog.d("value: " + value);
                                extra_game.put(extraJsonKey, value);
                            }
                        } catch (Exception e) {
                            BCoreLog.d("extra can't cast to map:" + e.getMessage());
                            extra_game = null;
                            continue;
                        }
                        continue;
                    }

                    BCoreLog.d("invalid key: " + key + ", " + entry.getValue());
                }
            }
            // host and op_id are read from inside extra, not from the top-level map.
            host = extra_game.get("host");
            op_id = extra_game.get("op_id");
            // For event_id "sdk", timeInterval is read and error stays ""; any other event reads
            // error instead, so event_id "login" with extra {"host":"h","error":"timeout"} gives
            // error "timeout" and an empty timeInterval.
            if("sdk".equals(event_id)){
                timeInterval=extra_game.get("timeInterval");
            }else{
                error=extra_game.get("error");
            } 
            getNetwork(host,timeInterval,error,event_id,event_label,gameId,op_id);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    
    /*
     * 获取网络SPEED数据
     */
    private void getNetwork(String host,String timeInterval,final String error,final String event_id,final String event_label,final String game_id,final String op_id){
    	BCoreLog.d("getNetwork: "+host+", "+timeInterval+", "+error+event_id+", "+event_label);
        // Asks the SDK for network config for the host and interval; the report itself is built
        // only in the callback, from the string the SDK returns.
        AnalysisSDK.getInstance().getNewNetWorkConfig(StatsModule.getInstance().getActivity(), host,timeInterval, new OnNewNetConfigCallback()
        {
            @Override
            public void onResult(final String s)
            {
                    try{
                    	// The network device info must be JSON object text; if parsing fails, the
                    	// exception is printed and the event is not reported.
                    	String extra = AnalysisSDK.getInstance().getDeviceInfoForNetwork(StatsModule.getInstance().getActivity());
                    	BCoreLog.d("reportNetworkInfo==="+extra);
                        JSONObject obj = new JSONObject(extra);
                        obj.put("game_id", game_id);
                        obj.put("op_id", op_id);
                        obj.put("ping_info", s);
                        // The error field is added only when it is non-empty; both branches then
                        // report the same event with desc and stack empty and the JSON as extra.
                        if(!TextUtils.isEmpty(error)){
                        	obj.put("error",error);
                        	AnalysisSDK.getInstance().reportEvent(event_id, event_label, "","",obj.toString() );
                        }else{
                            AnalysisSDK.getInstance().reportEvent(event_id, event_label, "","",obj.toString());
                         }
                     }catch(Exception e){
                    	e.printStackTrace();
                    }
            }
        });
    	
    }
    
    /*
     * HttpDNS解析
     */
    public void httpDNSParse(Map<String, Object> map){
    	listener = StatsModule.getInstance().getModuleListener();
		// One result object is shared by the async callback and the catch branch, which is why it
		// is final.
		final JSONObject callBackResult = new JSONObject();
		try {
			BCoreLog.d("httpDNSParse map:"+map);
    		final String host = StringUtil.toString(map.get("host"));
    		AnalysisSDK.getInstance().getHttpDNS(host, new OnHttpDnsCallback() {
    			
    			@Override
    			public void onResult(final String s) {
    				BCoreLog.d("httpDNSParse onResult:"+s);
    				// A non-empty result is parsed and nested under data with numeric code 1,
    				// while an empty result gives failure with code as the string "2".
    				if (!TextUtils.isEmpty(s)) {
    					try {
							callBackResult.put("code", 1);
							callBackResult.put("msg", "DNS解析成功");
				            // If the result is not JSON object text, the exception is only printed
				            // and the game receives no callback.
				            JSONObject data = new JSONObject(s);
	            			callBackResult.put("data",data);
	            			listener.onModule(StatsModule.getInstance().getModuleName(),"httpDNSParse", callBackResult.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
    					
    				}else{
    					try {
							callBackResult.put("code", "2");
		    				callBackResult.put("msg", "DNS解析失败");
		    				listener.onModule(StatsModule.getInstance().getModuleName(),"httpDNSParse", callBackResult.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
    				}
    				
    			}
    		});
    	}catch(Exception ex){
    		ex.printStackTrace();
    		try {
				callBackResult.put("code", "2");
				callBackResult.put("msg", "DNS解析失败");
				listener.onModule(StatsModule.getInstance().getModuleName(),"httpDNSParse", callBackResult.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    } 
}
