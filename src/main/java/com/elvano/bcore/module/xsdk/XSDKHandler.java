/*
 * Bridges string-keyed parameter maps from the module layer to GServerSDK calls for server lists,
 * role queries and role lifecycle reports. The query methods turn SDK results into JSON strings
 * and deliver them through the listener held by XSDKModule. Each query method reads the listener
 * and activity from XSDKModule, checks its required keys and normalises the optional ones. It then
 * hands the SDK a callback that builds a {code, msg, data} object with code 1 on success. The
 * role-reporting methods share getGSGameRole to validate the map and build the role entity before
 * calling the SDK, and among them only deleteRole answers through the listener.
 */
package com.elvano.bcore.module.xsdk;

import android.app.Activity;
import android.text.TextUtils;

import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.base.OnModuleListener;
import com.elvano.bcore.utils.StringUtil;
import com.elvano.gserver.GSDeleteCallBack;
import com.elvano.gserver.GSRolesCallBack;
import com.elvano.gserver.GServerCallBack;
import com.elvano.gserver.GServerSDK;
import com.elvano.gserver.entity.GSGameRole;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XSDKHandler {
	
	/**
	 * The single instance is created when this holder class is first initialised, which happens on
	 * the first getInstance call; the JVM's class initialisation rules make that creation happen
	 * once even under concurrent calls.
	 */
	private static class InstanceImpl {
		private static final XSDKHandler mInstance = new XSDKHandler();
	}

	private final String ServersCache;
	private final String DataKey;
	private final String TimeKey;

	public XSDKHandler() {
		ServersCache = "ServersCachePreference";
		DataKey = "DataCache";
		TimeKey = "CacheTime";
	}

	/**
	 * Every call returns the same object held by InstanceImpl.
	 */
	public static final XSDKHandler getInstance() {
		return InstanceImpl.mInstance;
	}
	
	/**
	 * 初始化SDK
	 * @param appId 应用id
	 * @param appKey 应用key
	 */
	public void init(String appId,String appKey){
		// Both values are passed to GServerSDK unchanged, with no checking here.
		GServerSDK.getInstance().init(appId,appKey);
	}
	
	/**
	 *  设置更新间隔时间，seconds 单位是"秒"
	 *  
	 * @param params
	 */
	public void setUpdateInterval(Map<String, Object> params){
		// A null map or a missing seconds value only logs a warning, and the SDK interval is left
		// as it was.
		if(params==null){
			BCoreLog.w("XSDKHandler:setUpdateInterval|Map参数为空");
			return;
		}
		
		// The value may be any object whose string form parses as an int; for example "30" or 30
		// sends an interval of 30 seconds.
		String seconds = StringUtil.toString(params.get("seconds"));
		if(TextUtils.isEmpty(seconds)){
			BCoreLog.w("XSDKHandler:setUpdateInterval|seconds参数为空");
			return;
		}
		int interval = 0;
		try {
			interval = Integer.parseInt(seconds);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			// An unparsable value such as "30s" ends the method here, so
			// GServerSDK.setUpdateInterval is never called with a default of 0.
			return;
		}
		GServerSDK.getInstance().setUpdateInterval(interval);
	}
	
	/**
	 * 查询当前渠道游戏的游戏服务器信息列表
	 * @param params yz_game_id、opid必填；opgameid、pageSize、pageNo、backColums选填，backColums中始终包含“op_sid”
	 */
	public void queryServers(final Map<String, Object> params){
		// The listener is checked first because every later failure path reports through it;
		// without one the call returns without any answer.
		final OnModuleListener listener = XSDKModule.getInstance().getModuleListener();
		Activity activity = XSDKModule.getInstance().getActivity();
		
		if(listener==null){
			BCoreLog.d("queryServers|查询区服时回调监听为空直接返回");
			return;
		}
		
		// 调用XSDK的接口入参参数为空时的返回结果
		final JSONObject errorCallBack = new JSONObject();
		try {
			errorCallBack.put("code", -1);
			errorCallBack.put("msg", "queryServers时参数为空");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// Unlike the role query methods, a missing activity here is still answered to the listener
		// with code -1.
		if(activity==null){
			BCoreLog.d("queryServers|查询区服时activity为空直接返回");
			listener.onModule("xsdk", "queryServers", errorCallBack.toString());
			return;
		}
		
		if(params==null){
			BCoreLog.w("XSDKHandler:queryServers|Map参数为空");
			listener.onModule("xsdk", "queryServers", errorCallBack.toString());
			return;
		}
		// Logs every entry before any validation, so rejected calls still show their full input.
		for (String key : params.keySet()) {
			BCoreLog.d("XSDKHandler:queryServers|参数为key:"+key+",value:"+params.get(key));
		}
		
		final String gameId = StringUtil.toString(params.get("yz_game_id"));
		if(TextUtils.isEmpty(gameId)){
			BCoreLog.w("XSDKHandler:queryServers|gameId参数为空");
			listener.onModule("xsdk", "queryServers", errorCallBack.toString());
			return;
		}
		final String opId = StringUtil.toString(params.get("opid"));
		if(TextUtils.isEmpty(opId)){
			BCoreLog.w("XSDKHandler:queryServers|opId参数为空");
			listener.onModule("xsdk", "queryServers", errorCallBack.toString());
			return;
		}
		// The opgameid key is optional: a null value and the string "0" both become an empty
		// string, so both reach the SDK in the same way as an absent id.
		String opGameId = StringUtil.toString(params.get("opgameid"));
		if(opGameId==null){
			BCoreLog.w("XSDKHandler:queryServers|opGameId参数为null");
			opGameId = "";
		}
		if("0".equals(opGameId)){
			opGameId = "";
		}
		// The pageSize and pageNo values default to 0 when absent or not an integer, and a parse
		// failure does not stop the query; for example pageSize "20" sends 20, while "twenty"
		// sends 0.
		int pageSize = 0;
		String pageSizeString = StringUtil.toString(params.get("pageSize"));
		if(!TextUtils.isEmpty(pageSizeString)){
			try {
				pageSize = Integer.parseInt(pageSizeString);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		int pageNo = 0;
		String pageNoString = StringUtil.toString(params.get("pageNo"));
		if(!TextUtils.isEmpty(pageNoString)){
			try {
				pageNo = Integer.parseInt(pageNoString);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		
		// After this block backColumsArray is never null. A parsable list gets op_sid appended
		// when missing, so ["is_active"] becomes ["is_active","op_sid"]. Empty text, "[]" or
		// unparsable text falls back to four default columns.
		JSONArray backColumsArray = null;
		String backColums = StringUtil.toString(params.get("backColums"));
		if (!TextUtils.isEmpty(backColums) && !"[]".equals(backColums)) {
			try {
				backColumsArray = new JSONArray(backColums);
				// The test looks for the quoted token in the raw text, not among the parsed
				// elements, so an entry like "op_sid_x" does not count as a match.
				if (!backColums.contains("\"op_sid\"")) {
					backColumsArray.put("op_sid");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// 无法解析时使用默认返回字段
				backColumsArray = new JSONArray();
				backColumsArray.put("op_sid");
				backColumsArray.put("is_active");
				backColumsArray.put("is_recommend");
				backColumsArray.put("server_url");
			}
		}else {
			backColumsArray = new JSONArray();
			backColumsArray.put("op_sid");
			backColumsArray.put("is_active");
			backColumsArray.put("is_recommend");
			backColumsArray.put("server_url");
		}
		
		// This callback reports to the listener captured at call time, not to whichever listener
		// XSDKModule holds when the SDK answers.
		final GServerCallBack resultCallBack = new GServerCallBack() {
			@Override
			public void onSuccess(int totalCount, List<String> list) {
				try {
					JSONObject callBackResult = new JSONObject();
					callBackResult.put("code", 1);
					callBackResult.put("msg", "查询区服成功");
					JSONArray result_array = new JSONArray();
					// Each list entry must be a JSON object string; it is parsed and stored at its
					// own index, and data becomes {"totalCount": n, "list": [...]}.
					for (int i = 0; i < list.size(); i++) {
						JSONObject json = new JSONObject(list.get(i));
						result_array.put(i, json);
					}
					JSONObject resultJson = new JSONObject();
					resultJson.put("totalCount", totalCount);
					resultJson.put("list", result_array);
					callBackResult.put("data", resultJson);
					BCoreLog.d("queryServers|查询区服返回的结果为："+callBackResult.toString());
					listener.onModule("xsdk", "queryServers", callBackResult.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					// This calls onFailure on this same callback, so one entry that fails to parse
					// turns the whole result into code -602 with the failure prefix.
					onFailure(-602, "请求返回错误");
				}
			}
			
			@Override
			public void onFailure(int code, String msg) {
				try {
					JSONObject callBackResult = new JSONObject();
					callBackResult.put("code", code);
					callBackResult.put("msg", "查询区服失败："+msg);
					BCoreLog.d("queryServers|查询区服失败，msg为："+msg);
					listener.onModule("xsdk", "queryServers", callBackResult.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		
		// The callback comes before backColumsArray in this SDK signature; opGameId may be an
		// empty string here but not null.
		GServerSDK.getInstance().queryGameServers(
				activity,gameId,opId,opGameId,pageSize,pageNo,resultCallBack,backColumsArray);
	}
	
	/**
	 *  查询最后一次登录的角色信息
	 * @param params
	 */
	public void queryLastRole(final Map<String, Object> params) {
		// Validation follows queryServers, but osdk_user_id is also required. A missing listener
		// or activity returns without any answer, and any other missing value is answered with
		// code -1.
		final OnModuleListener listener = XSDKModule.getInstance().getModuleListener();
		Activity activity = XSDKModule.getInstance().getActivity();
		
		if(listener==null){
			BCoreLog.d("queryLastRole|回调监听为空直接返回");
			return;
		}
		if(activity==null){
			BCoreLog.d("queryLastRole|activity为空直接返回");
			return;
		}
		
		// 调用XSDK的接口入参参数为空时的返回结果
		final JSONObject errorCallBack = new JSONObject();
		try {
			errorCallBack.put("code", -1);
			errorCallBack.put("msg", "queryLastRole时参数为空");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(params==null){
			BCoreLog.w("XSDKHandler:queryLastRole|Map参数为空");
			listener.onModule("xsdk", "queryLastRole", errorCallBack.toString());
			return;
		}
		for (String key : params.keySet()) {
			BCoreLog.d("XSDKHandler:queryLastRole|参数为key:"+key+",value:"+params.get(key));
		}
		
		String gameId= StringUtil.toString(params.get("yz_game_id"));
		if(TextUtils.isEmpty(gameId)){
			BCoreLog.w("XSDKHandler:queryLastRole|gameId参数为空");
			listener.onModule("xsdk", "queryLastRole", errorCallBack.toString());
			return;
		}
		String opId = StringUtil.toString(params.get("opid"));
		if(TextUtils.isEmpty(opId)){
			BCoreLog.w("XSDKHandler:queryLastRole|opId参数为空");
			listener.onModule("xsdk", "queryLastRole", errorCallBack.toString());
			return;
		}
		String userId = StringUtil.toString(params.get("osdk_user_id"));
		if(TextUtils.isEmpty(userId)){
			BCoreLog.w("XSDKHandler:queryLastRole|userId参数为空");
			listener.onModule("xsdk", "queryLastRole", errorCallBack.toString());
			return;
		}
		
		String opGameId = StringUtil.toString(params.get("opgameid"));
		if(opGameId==null){
			BCoreLog.d("XSDKHandler:queryLastRole|opGameId参数为空");
			opGameId="";
		}
		if("0".equals(opGameId)){
			opGameId = "";
		}
		
		// Unlike queryServers, backColums stays null when it is empty or cannot be parsed, and
		// op_sid is not added.
		JSONArray backColumsArray = null;
		String backColums = StringUtil.toString(params.get("backColums"));
		if(!TextUtils.isEmpty(backColums)){
			try {
				backColumsArray = new JSONArray(backColums);
			} catch (JSONException e) {
				BCoreLog.d("XSDKHandler:queryLastRole|backColumsString无法转化为json");
			}
		}
		
		GServerSDK.getInstance().queryLastLogin(activity, gameId, opId, opGameId, userId, backColumsArray, new GSRolesCallBack(){

			@Override
			public void onSuccess(List<GSGameRole> list) {
				// The listener is read again from XSDKModule when the SDK answers, so the result
				// goes to whichever listener is current then.
				OnModuleListener listener = XSDKModule.getInstance().getModuleListener();
				try {
					JSONObject callBackResult = new JSONObject();
					callBackResult.put("code", 1);
					callBackResult.put("msg", "查询最后角色信息成功");
					
					// Only the first role in the list is reported; an empty list answers as no roles.
					if (list.isEmpty()) {
						// The empty case is sent through onFailure, so the listener gets code 0
						// with the failure prefix rather than code 1 with empty data.
						onFailure(0, "角色数据为空");
						return;
					}
					GSGameRole role = list.get(0);
					JSONObject result = new JSONObject();
					// Concatenating with an empty string turns a null extend into the text "null"
					// instead of dropping the key.
					result.put("extend", role.getExtend()+"");// 扩展参数
					result.put("yz_game_id", role.getGameId());// 游戏Id
					result.put("level", role.getRoleLevel());// 角色级别
					result.put("opid", role.getOpId());// 渠道Id
					result.put("role_id", role.getRoleId());// 游戏角色Id
					result.put("role_name", role.getRoleName());// 游戏角色名称
					result.put("server_id", role.getServerId());// 服务器Id
					result.put("osdk_user_id", role.getUserId());// 用户userId
					result.put("vip_grade", role.getRoleVip());// vip等级
					result.put("roleCreateTime", role.getRoleCreateTime());// 角色创建时间
					result.put("roleLoginTime", role.getLoginTime());// 最后登录时间
					// The serverInfo value is parsed as a JSON object string, and any exception
					// falls back to an empty object, so a bad value still lets the role be
					// reported.
					try {
						result.put("serverInfo", new JSONObject(role.getServerInfo()));// 区服信息
					} catch (Exception e) {
						BCoreLog.d("queryLastRole|转化区服信息的时候出错："+e.getMessage());
						result.put("serverInfo", new JSONObject());// 区服信息
					}
					callBackResult.put("data", result);
					
					BCoreLog.d("queryLastRole|查询最后角色信息返回的结果为："+callBackResult.toString());
					listener.onModule("xsdk", "queryLastRole", callBackResult.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				OnModuleListener listener = XSDKModule.getInstance().getModuleListener();
				try {
					JSONObject callBackResult = new JSONObject();
					callBackResult.put("code", code);
					callBackResult.put("msg", "查询最后角色信息失败："+msg);
					BCoreLog.d("queryLastRole|查询最后角色信息失败，msg为："+msg);
					listener.onModule("xsdk", "queryLastRole", callBackResult.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 查询当前渠道游戏的角色列表
	 * 
	 * @param params yz_game_id、opid、osdk_user_id必填；opgameid、backColums选填
	 */
	public void queryRoles(final Map<String, Object> params) {
		// This follows the same rules as queryLastRole but reports every returned role; an empty
		// list is still a success, with code 1 and data set to an empty array.
		final OnModuleListener listener = XSDKModule.getInstance().getModuleListener();
		Activity activity = XSDKModule.getInstance().getActivity();
		
		if(listener==null){
			BCoreLog.d("queryRoles|回调监听为空直接返回");
			return;
		}
		if(activity==null){
			BCoreLog.d("queryRoles|activity为空直接返回");
			return;
		}
		
		// 调用XSDK的接口入参参数为空时的返回结果
		final JSONObject errorCallBack = new JSONObject();
		try {
			errorCallBack.put("code", -1);
			errorCallBack.put("msg", "queryRoles时参数为空");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(params==null){
			BCoreLog.w("XSDKHandler:queryRoles|Map参数为空");
			listener.onModule("xsdk", "queryRoles", errorCallBack.toString());
			return;
		}
		for (String key : params.keySet()) {
			BCoreLog.d("XSDKHandler:queryRoles|参数为key:"+key+",value:"+params.get(key));
		}
		
		String gameId= StringUtil.toString(params.get("yz_game_id"));
		if(TextUtils.isEmpty(gameId)){
			BCoreLog.w("XSDKHandler:queryRoles|gameId参数为空");
			listener.onModule("xsdk", "queryRoles", errorCallBack.toString());
			return;
		}
		String opId = StringUtil.toString(params.get("opid"));
		if(TextUtils.isEmpty(opId)){
			BCoreLog.w("XSDKHandler:queryRoles|opId参数为空");
			listener.onModule("xsdk", "queryRoles", errorCallBack.toString());
			return;
		}
		String userId = StringUtil.toString(params.get("osdk_user_id"));
		if(TextUtils.isEmpty(userId)){
			BCoreLog.w("XSDKHandler:queryRoles|userId参数为空");
			listener.onModule("xsdk", "queryRoles", errorCallBack.toString());
			return;
		}
		
		String opGameId = StringUtil.toString(params.get("opgameid"));
		if(opGameId==null){
			BCoreLog.d("XSDKHandler:queryRoles|opGameId参数为空");
			opGameId="";
		}
		if("0".equals(opGameId)){
			opGameId = "";
		}
		
		JSONArray backColumsArray = null;
		String backColums = StringUtil.toString(params.get("backColums"));
		if(!TextUtils.isEmpty(backColums)){
			try {
				backColumsArray = new JSONArray(backColums);
			} catch (JSONException e) {
				BCoreLog.d("XSDKHandler:queryRoles|backColumsString无法转化为json");
			}
		}
		
		GServerSDK.getInstance().queryGameRoles(activity, gameId, opId, opGameId, userId, backColumsArray, new GSRolesCallBack(){

			@Override
			public void onSuccess(List<GSGameRole> list) {
				OnModuleListener listener = XSDKModule.getInstance().getModuleListener();
				try {
					JSONObject callBackResult = new JSONObject();
					callBackResult.put("code", 1);
					callBackResult.put("msg", "查询角色信息成功");
					
					// Each role is mapped to the same keys that queryLastRole uses and is stored
					// at its list index.
					JSONArray result_array = new JSONArray();
					for (int i = 0; i < list.size(); i++) {
						GSGameRole role = list.get(i);
						JSONObject result = new JSONObject();
						result.put("extend", role.getExtend()+"");// 扩展参数
						result.put("yz_game_id", role.getGameId());// 游戏Id
						result.put("level", role.getRoleLevel());// 角色级别
						result.put("opid", role.getOpId());// 渠道Id
						result.put("role_id", role.getRoleId());// 游戏角色Id
						result.put("role_name", role.getRoleName());// 游戏角色名称
						result.put("server_id", role.getServerId());// 服务器Id
						result.put("osdk_user_id", role.getUserId());// 用户userId
						result.put("vip_grade", role.getRoleVip());// vip等级
						result.put("roleCreateTime", role.getRoleCreateTime());// 角色创建时间
						result.put("roleLoginTime", role.getLoginTime());// 最后登录时间
						try {
							result.put("serverInfo", new JSONObject(role.getServerInfo()));// 区服信息
						} catch (Exception e) {
							BCoreLog.d("queryRoles|转化区服信息的时候出错："+e.getMessage());
							result.put("serverInfo", new JSONObject());// 区服信息
						}
						result_array.put(i, result);
					}
					callBackResult.put("data", result_array);
					BCoreLog.d("queryRoles|查询角色返回的结果为："+callBackResult.toString());
					listener.onModule("xsdk", "queryRoles", callBackResult.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				// As in onSuccess, the listener is looked up again here instead of using the one
				// captured before the call.
				OnModuleListener listener = XSDKModule.getInstance().getModuleListener();
				try {
					JSONObject callBackResult = new JSONObject();
					callBackResult.put("code", code);
					callBackResult.put("msg", "查询角色失败："+msg);
					BCoreLog.d("queryRoles|查询角色失败，msg为："+msg);
					listener.onModule("xsdk", "queryRoles", callBackResult.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	
	
	/**
	 * 角色登录游戏(进入游戏)
	 * @param params
	 */
	public void enterGame(Map<String, Object> params) {
		// This method has no listener, so every failure in it is only logged.
		Activity activity = XSDKModule.getInstance().getActivity();
		
		if(activity==null){
			BCoreLog.d("enterGame|activity为空直接返回");
			return;
		}
		
		// getGSGameRole rejects a null map, so params.get below is only reached with a non-null
		// map.
		GSGameRole gsGameRole = getGSGameRole("enterGame", params);
		if(gsGameRole==null){
			BCoreLog.w("XSDKHandler: enterGame |参数异常");
			return ;
		}
		// The roleCreateTime value is optional here: if it is absent or not a long, the role is
		// still sent without a create time.
		String roleCreateTimeStr = StringUtil.toString(params.get("roleCreateTime"));
		Long roleCreateTime;
		try {
			roleCreateTime = Long.valueOf(roleCreateTimeStr);
			gsGameRole.setRoleCreateTime(roleCreateTime);
		} catch (NumberFormatException e) {
			BCoreLog.d("XSDKHandler："+"enterGame|roleCreateTime无法转化为Long，roleCreateTime的值为："+roleCreateTimeStr);
		}
		
		GServerSDK.getInstance().enterGame(activity, gsGameRole);
	}
	
	
	/**
	 * 创建角色
	 * 
	 * @param params roleCreateTime必填，创建时间
	 */
	public void createRole(Map<String, Object> params) {
		// Nothing is reported back from this method; each failure only writes a log line.
		Activity activity = XSDKModule.getInstance().getActivity();
		
		if(activity==null){
			BCoreLog.d("createRole|activity为空直接返回");
			return;
		}
		if(params==null){
			BCoreLog.w("XSDKHandler:createRole|Map参数为空");
			return ;
		}
		
		// Here roleCreateTime is mandatory and is checked before the role is built. It is passed
		// as a separate SDK argument, not set on the role.
		String roleCreateTimeStr = StringUtil.toString(params.get("roleCreateTime"));
		Long roleCreateTime = 0L;
		try {
			roleCreateTime = Long.valueOf(roleCreateTimeStr);
		} catch (NumberFormatException e) {
			BCoreLog.w("XSDKHandler："+"createRole|roleCreateTime无法转化为Long，roleCreateTime的值为："+roleCreateTimeStr);
			// An unparsable create time, for example "abc", stops the call before any role fields
			// are checked.
			return;
		}
		
		GSGameRole gsGameRole = getGSGameRole("createRole", params);
		if(gsGameRole==null){
			BCoreLog.w("XSDKHandler:createRole|参数异常");
			return ;
		}
		
		GServerSDK.getInstance().createRole(activity, roleCreateTime, gsGameRole);
	}

	/**
	 * 角色信息更新
	 * 
	 * @param params 
	 */
	public void updateRole(Map<String, Object> params) {
		// Same flow as enterGame: the create time is optional, and failures are only logged.
		Activity activity = XSDKModule.getInstance().getActivity();
		
		if(activity==null){
			BCoreLog.d("updateRole|activity为空直接返回");
			return;
		}
		
		GSGameRole gsGameRole = getGSGameRole("updateRole", params);
		if(gsGameRole==null){
			BCoreLog.w("XSDKHandler:updateRole|参数异常");
			return ;
		}
		String roleCreateTimeStr = StringUtil.toString(params.get("roleCreateTime"));
		Long roleCreateTime;
		try {
			roleCreateTime = Long.valueOf(roleCreateTimeStr);
			gsGameRole.setRoleCreateTime(roleCreateTime);
		} catch (NumberFormatException e) {
			BCoreLog.d("XSDKHandler："+"updateRole|roleCreateTime无法转化为Long，roleCreateTime的值为："+roleCreateTimeStr);
		}
		
		GServerSDK.getInstance().updateRole(activity, gsGameRole);
	}


	/**
	 * 删除角色信息，回调中isFlag为true时，表示删除成功
	 * @param params
	 */
	public void deleteRole(final Map<String, Object> params) {
		// Of the role-reporting methods, only this one answers through the listener, so a missing
		// listener stops it before anything else runs.
		final OnModuleListener listener = XSDKModule.getInstance().getModuleListener();
		Activity activity = XSDKModule.getInstance().getActivity();
		
		if(listener==null){
			BCoreLog.d("deleteRole|回调监听为空直接返回");
			return;
		}
		if(activity==null){
			BCoreLog.d("deleteRole|activity为空直接返回");
			return;
		}
		
		// 调用XSDK的接口入参参数为空时的返回结果
		final JSONObject errorCallBack = new JSONObject();
		try {
			errorCallBack.put("code", -1);
			errorCallBack.put("msg", "deleteRole时参数为空");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// An invalid or null map is answered with the code -1 object, unlike the other role
		// methods, which only log.
		GSGameRole gsGameRole = getGSGameRole("deleteRole", params);
		if(gsGameRole==null){
			BCoreLog.w("XSDKHandler:deleteRole|参数异常");
			listener.onModule("xsdk", "deleteRole", errorCallBack.toString());
			return ;
		}
		
		String roleCreateTimeStr = StringUtil.toString(params.get("roleCreateTime"));
		Long roleCreateTime;
		try {
			roleCreateTime = Long.valueOf(roleCreateTimeStr);
			gsGameRole.setRoleCreateTime(roleCreateTime);
		} catch (NumberFormatException e) {
			BCoreLog.d("XSDKHandler："+"deleteRole|roleCreateTime无法转化为Long，roleCreateTime的值为："+roleCreateTimeStr);
		}
		
		GServerSDK.getInstance().deleteRole(activity, gsGameRole, new GSDeleteCallBack(){
			@Override
			public void onComplete(boolean isFlag,int code,String msg) {
				
				// When isFlag is true the code is always 1, whatever code the SDK passed. When it
				// is false the SDK code is used, so onComplete(false, 500, "x") sends code 500
				// with the failure prefix and "x".
				int rCode = 1;
				String rMsg = "删除角色成功："+msg;
				if (!isFlag) {
					rCode = code;
					rMsg = "删除角色是失败："+msg;
				}
				
				try {
					JSONObject callBackResult = new JSONObject();
					callBackResult.put("code", rCode);
					callBackResult.put("msg", rMsg);
					listener.onModule("xsdk", "deleteRole", callBackResult.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Returns null on the first rule that fails, checked in this order: null map, then empty
	 * yz_game_id, opid, osdk_user_id, server_id, role_id and role_name, then a vip_grade or level
	 * that does not parse as an int.
	 */
	private GSGameRole getGSGameRole(String funcName, Map<String, Object> params){
		GSGameRole gsGameRole = null;
		
		if(params==null){
			BCoreLog.w("XSDKHandler:"+funcName+"|Map参数为空");
			return null;
		}
		
		for (String key : params.keySet()) {
			BCoreLog.d("XSDKHandler:"+funcName+"|key为："+key+",value为："+params.get(key));
		}
		
		// 扩展参数
		String extend = StringUtil.toString(params.get("extend"));
		// 游戏id
		String yzGameId = StringUtil.toString(params.get("yz_game_id"));
		// 角色等级
		String grade = StringUtil.toString(params.get("level"));
		// 渠道Id
		String opId = StringUtil.toString(params.get("opid"));
		// 游戏角色Id
		String roleId = StringUtil.toString(params.get("role_id"));
		// 游戏角色名
		String roleName = StringUtil.toString(params.get("role_name"));
		// 区服Id
		String serverId = StringUtil.toString(params.get("server_id"));
		// 渠道用户Id
		String userId = StringUtil.toString(params.get("osdk_user_id"));
		// VIP等级
		String vipGradeStr = StringUtil.toString(params.get("vip_grade"));

		if(TextUtils.isEmpty(yzGameId)){
			BCoreLog.w("XSDKHandler："+funcName+"|gameId为空");
			return null;
		}
		if(TextUtils.isEmpty(opId)){
			BCoreLog.w("XSDKHandler："+funcName+"|opId为空");
			return null;
		}
		if(TextUtils.isEmpty(userId)){
			BCoreLog.w("XSDKHandler："+funcName+"|userId为空");
			return null;
		}
		if(TextUtils.isEmpty(serverId)){
			BCoreLog.w("XSDKHandler："+funcName+"|serverId为空");
			return null;
		}
		if(TextUtils.isEmpty(roleId)){
			BCoreLog.w("XSDKHandler："+funcName+"|roleId为空");
			return null;
		}
		if(TextUtils.isEmpty(roleName)){
			BCoreLog.w("XSDKHandler："+funcName+"|roleName为空");
			return null;
		}
		
		gsGameRole = new GSGameRole();
		// 游戏id
		gsGameRole.setGameId(yzGameId);
		// 渠道id
		gsGameRole.setOpId(opId);
		// 游戏当前角色id
		gsGameRole.setRoleId(roleId);
		// 服务器id
		gsGameRole.setServerId(serverId);
		// 用户id
		gsGameRole.setUserId(userId);
		// 角色名称
		gsGameRole.setRoleName(roleName);
		// The extend value is only set when non-empty, so the entity keeps its own default
		// otherwise.
		if (!TextUtils.isEmpty(extend)) {
			// 扩展字段
			gsGameRole.setExtend(extend);
		}
		
		// The vip_grade key is effectively required: an empty or non-numeric string such as "VIP3"
		// rejects the whole role, while "3" sets VIP level 3.
		int vipGrade = 0;
		try {
			vipGrade = Integer.parseInt(vipGradeStr);
			gsGameRole.setRoleVip(vipGrade);
		} catch (NumberFormatException e) {
			BCoreLog.w("XSDKHandler："+funcName+"|vipGrade无法转化为int，vipGrade的值为："+vipGradeStr);
			return null;
		}
		// The level value is parsed after vip_grade, so when both are bad only the vip_grade
		// failure is logged.
		try {
 			// 角色等级
			gsGameRole.setRoleLevel(Integer.parseInt(grade));
		} catch (NumberFormatException e) {
			BCoreLog.w("XSDKHandler："+funcName+"|grade无法转化为int，grade的值为："+grade);
			return null;
		}

		return gsGameRole;
	}
	
}
