/*
 * Keeps game server lists and player roles in sync between a local store and a remote service, and
 * passes results back through callbacks. Server list queries try the cache first and fall back to
 * it again on network failure. Role queries send locally stored roles straight away, then may
 * refresh them from the network, rewrite the local store, ask which servers are valid, and upload
 * pending role changes. Create, update, delete and enter-game write locally first and then report
 * to the service. A single shared instance holds the request-time map that limits how often role
 * queries go to the network.
 */
package com.elvano.gserver;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elvano.android.framework.util.LogUtils;
import com.elvano.gserver.entity.GSDBRole;
import com.elvano.gserver.entity.GSGameRole;
import com.elvano.gserver.entity.GSRespRoleResult;
import com.elvano.gserver.entity.GSRespServerAppointResult;
import com.elvano.gserver.entity.GSRespServerResult;
import com.elvano.gserver.entity.GSResqRole;
import com.elvano.gserver.utils.CacheUtils;
import com.elvano.gserver.utils.GSConvert;
import com.elvano.gserver.utils.GSDBUtil;
import com.elvano.gserver.utils.GSHttpsUtil;
import com.elvano.gserver.utils.GSTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class GSController {

	/**
	 * Lazily created singleton, so every caller shares the same timeStampCache.
	 */
	private static GSController instance;

	/**
	 * Minimum gap in seconds between uploads made by updateRole; setUpdateInterval keeps it
	 * between 0 and 600, and the field is static.
	 */
	private static int TAKT_TIME = 60; // 上报间隔，单位秒

	// queryGameRoles和queryLastLogin的防抖
	private Map<String, Long> timeStampCache = new HashMap<String, Long>();

	private GSController() {
	}

	/**
	 * Synchronized, so two threads calling it at the same time cannot create two instances and
	 * split timeStampCache.
	 */
	public static synchronized GSController getInstance() {
		if (instance == null)
			instance = new GSController();
		return instance;
	}

	// 拉取服列表
	public void queryGameServers(final Context context, final String gameId, final String opId, final String opGameId,
			final int pageSize, final int pageNo, final GServerCallBack callback, final String backJson) {

		// With the last argument false, the cache is asked to answer before any request; when it
		// has already called back, no network request is made.
		if (CacheUtils.isCallBackData(context, gameId, opId, opGameId, pageSize, pageNo, backJson, callback, false)) {
			LogUtils.d("queryGameServers,发起请求前使用缓存返回了数据");
		} else {

			// The HTTP reply maps to exactly one callback call: onSuccess only for retCode 0 with
			// non-null data, otherwise onFailure with a local error code.
			GSHttpsUtil.getInstance().queryServers(gameId, opId, opGameId, pageSize, pageNo, backJson,
					new GSHttpsUtil.HServerBack() {
						@Override
						public void onSuccess(GSRespServerResult response) {
							// A null response or missing data counts as a server error (-611), the
							// same code used for retCode 300.
							if (response == null) {
								callback.onFailure(-611, "访问服务器出错");
							} else if (response.getRetCode() == 0) {
								if (response.getData() == null) {
									callback.onFailure(-611, "访问服务器出错");
								} else {
									List<String> backDatas = response.getData().getList();
									// The successful response is stored under the same parameters
									// before the callback runs, so later calls, or a later network
									// failure, can be answered from it.
									CacheUtils.saveGSRespServerResult(context, gameId, opId, opGameId, pageSize,
											pageNo, backJson, response);
									callback.onSuccess(response.getData().getTotalCount(), backDatas);
								}
							} else if (401 == response.getRetCode()) {
								callback.onFailure(0, "无数据");
							} else if (402 == response.getRetCode()) {
								callback.onFailure(-616, "风控拒绝");
							} else if (300 == response.getRetCode()) {
								callback.onFailure(-611, "内部服务错误");
							} else if (200 == response.getRetCode()) {
								callback.onFailure(-610, "请求参数错误");
							} else if (900 == response.getRetCode()) {
								callback.onFailure(-613, "签名错误");
							} else if (901 == response.getRetCode()) {
								callback.onFailure(-614, "签名超时");
							} else {
								callback.onFailure(-602, "请求返回错误");
							}
						}

						@Override
						public void onFailure(Exception e, String msg) {
							// On a transport failure the cache is tried again with the flag set to
							// true; only when it returns nothing does the caller get -601 with the
							// transport message.
							if (CacheUtils.isCallBackData(context, gameId, opId, opGameId, pageSize, pageNo,
									backJson, callback, true)) {
								LogUtils.d("queryGameServers,请求异常网络问题？使用缓存返回了数据");
							} else {
								LogUtils.w("queryGameServers failed: " + msg + "\n" + Log.getStackTraceString(e));
								callback.onFailure(-601, msg);
							}
						}
					});

		}
	}

	/**
	 * 拉取角色列表，10秒内重复请求不发起网络请求
	 * 
	 * @param context
	 * @param gameId
	 * @param unionId
	 * @param userId
	 * @param opGameId
	 * @param urlParamsMd5
	 * @param backColumns
	 * @param callback
	 */
	public void queryGameRoles(final Context context, final String gameId, final String unionId, final String userId,
			final String opGameId, final boolean isGlobal, final String urlParamsMd5, final String backColumns,
			final GSRolesCallBack callback) {

		// Locally stored roles are read first; when there are any, the caller gets them at once
		// and every later callback below is suppressed, so the caller is not answered twice.
		final List<GSDBRole> list = GSDBUtil.getInstance(context).queryLegalData(gameId, unionId, userId, isGlobal);
		if (list != null && list.size() > 0) {
			int size = list.size();
			List<GSGameRole> gameRoles = new ArrayList<GSGameRole>();
			for (int i = 0; i < size; i++) {
				gameRoles.add(GSConvert.data2GameRole(list.get(i)));
			}
			callback.onSuccess(gameRoles);

			// Throttle, used only when local roles exist. With a stored time of 1 000 ms and a
			// call at 9 000 ms, the gap is 8 000 ≤ 10 000, so the method returns without a
			// request; at 11 001 ms the gap is 10 001 and the refresh goes ahead.
			if (!TextUtils.isEmpty(urlParamsMd5) && timeStampCache.containsKey(urlParamsMd5)) {
				if (System.currentTimeMillis() - timeStampCache.get(urlParamsMd5).longValue() <= 10 * 1000) {
					LogUtils.d("queryGameServers,10s内的再次点击不发起网络请求");
					return;
				}
			}
		}

		// The time is stored before the request starts, so the window counts from launch, not from
		// the reply; with no local roles this line and the request always run.
		timeStampCache.put(urlParamsMd5, System.currentTimeMillis());

		GSHttpsUtil.getInstance().queryRolesForUid(gameId, userId, unionId, isGlobal, new GSHttpsUtil.HRoleBack() {
			@Override
			public void onSuccess(GSRespRoleResult response) {
				// Any non-success reply lands here. 401 means the service holds no roles, so the
				// local copy for this user is cleared; for other codes the caller hears of it only
				// if nothing was sent to it earlier.
				if (response == null || response.getRetCode() != 0) {
					if (response != null && 401 == response.getRetCode()) {
						GSDBUtil.getInstance(context).clearRoles(gameId, unionId, userId, isGlobal, null);
						if (list == null || list.size() <= 0) {
							callback.onFailure(0, "角色数据为空");
						}
					} else {
						if (list == null || list.size() <= 0) {
							// The else below belongs to this condition, so a null response or
							// retCode 300 both give -611, and the other codes are mapped as in
							// queryGameServers.
							if (response != null && 300 != response.getRetCode())
								if (200 == response.getRetCode()) {
									callback.onFailure(-610, "请求参数错误");
								} else if (900 == response.getRetCode()) {
									callback.onFailure(-613, "签名错误");
								} else if (901 == response.getRetCode()) {
									callback.onFailure(-614, "签名超时");
								} else {
									callback.onFailure(-602, "请求返回错误");
								}
							else {
								callback.onFailure(-611, "内部服务错误");
							}
						}
					}
				} else {
					LogUtils.d("queryGameRoles|获取数据成功");
					List<GSResqRole> data = response.getData();
					if (data != null && data.size() > 0) {
						int roleSize = data.size();
						List<GSDBRole> dbRoles = new ArrayList<GSDBRole>();
						JSONArray serverList = new JSONArray();
						for (int i = 0; i < roleSize; i++) {
							// Each remote role is turned into a store record for this device, and
							// its server id is gathered into a JSON array for the server check
							// below.
							dbRoles.add(GSConvert.reqRole2Data(gameId, unionId, userId, GSTools.getDeviceId(context),
									isGlobal, data.get(i), true));
							serverList.put(data.get(i).getServerId());
						}
						// 保存/更新一下数据
						GSDBUtil.getInstance(context).clearRoles(gameId, unionId, userId, isGlobal, dbRoles);
						GSDBUtil.getInstance(context).saveOrUpdate(dbRoles);

						// 拉取服列表

						GSHttpsUtil.getInstance().queryAppointServers(gameId, unionId, serverList.toString(),
								opGameId, backColumns, new GSHttpsUtil.HServerAppointBack() {
									@Override
									public void onSuccess(GSRespServerAppointResult response) {
										if (response != null && response.getRetCode() == 0) {
											List<String> datas = response.getData();
											if (datas != null && !datas.isEmpty()) {
												List<GSDBRole> updateList = new ArrayList<GSDBRole>();
												for (String server : datas) {
													Log.d("ddd", "server:" + server);
													// Each valid server name marks the matching local
													// roles through updateLegal, and the roles it
													// returns are gathered as the refreshed result.
													List<GSDBRole> legals = GSDBUtil.getInstance(context).updateLegal(
															gameId, unionId, userId, server);
													if (legals != null && !legals.isEmpty())
														updateList.addAll(legals);
												}
												// The refreshed roles are sent only when no local
												// roles went out earlier; otherwise the store is
												// updated silently.
												if (list == null || list.size() <= 0) {
													List<GSGameRole> gameRole = new ArrayList<GSGameRole>();
													for (GSDBRole dbRole : updateList) {
														gameRole.add(GSConvert.data2GameRole(dbRole));
													}
													callback.onSuccess(gameRole);
												}
											} else {
												if (list == null || list.size() <= 0) {
													// 返回错误
													callback.onFailure(-602, "请求返回错误");
												}
											}
										} else if (list == null || list.size() <= 0) {
											// Same code mapping as for the role query, plus 402 →
											// -616 and 401 → 0, again only when nothing was sent
											// before.
											if (response != null && 300 != response.getRetCode()) {
												if (200 == response.getRetCode()) {
													callback.onFailure(-610, "请求参数错误");
												} else if (900 == response.getRetCode()) {
													callback.onFailure(-613, "签名错误");
												} else if (901 == response.getRetCode()) {
													callback.onFailure(-614, "签名超时");
												} else if (402 == response.getRetCode()) {
													callback.onFailure(-616, "风控拒绝");
												} else if (401 == response.getRetCode()) {
													callback.onFailure(0, "角色数据为空");
												} else {
													// 返回错误
													callback.onFailure(-602, "请求返回错误");
												}
											} else {
												// 内部服务错误
												callback.onFailure(-611, "内部服务错误");
											}
										}
									}

									@Override
									public void onFailure(Exception e, String msg) {
										if (list == null || list.size() <= 0) {
											callback.onFailure(-601, "网络出错啦");
										}
									}
								});

						// 发起上传
						List<GSDBRole> uploadRoles = GSDBUtil.getInstance(context).queryUpdateData(gameId, unionId);
						if (uploadRoles != null && uploadRoles.size() > 0) {
							GSHttpsUtil.getInstance().updateRoles(gameId, unionId, isGlobal, uploadRoles,
									new GSHttpsUtil.HRoleBack() {
										@Override
										public void onSuccess(GSRespRoleResult response) {
											if (response == null) {
												LogUtils.e("更新失败，返回的对象为空");
											} else if (response.getRetCode() == 0) {
												GSDBUtil.getInstance(context).saveUpdated(uploadRoles, true);
											} else {
												LogUtils.e("更新失败:" + response.getRetCode() + "," + response.getRetMsg());
											}
										}

										@Override
										public void onFailure(Exception e, String msg) {
											LogUtils.e("访问失败:" + msg);
										}
									});
						} else {
							LogUtils.e("没有需要上传的数据");
						}
					} else {
						if (list == null || list.size() <= 0) {
							// retCode 0 with an empty or null list is reported as -602, but only
							// to a caller that has not yet been answered.
							callback.onFailure(-602, "后端返回成功，但是没数据，异常");
						}
					}
				}
			}

			@Override
			public void onFailure(Exception e, String msg) {
				LogUtils.d("queryGameRoles|query roles failure:" + msg);
				if (list == null || list.size() <= 0) {
					callback.onFailure(-601, "网络出错啦");
				}
			}
		});
	}

	/**
	 * The new role is flagged as created and saved locally first, so the pending query right after
	 * it returns at least that record; all pending rows for the game and op id are then uploaded
	 * together.
	 */
	public void createRole(final Context context, GSGameRole role, long createTime, boolean isGlobal) {
		GSDBRole dbRole = GSConvert.gameRole2Data(role, createTime, GSTools.getDeviceId(context), isGlobal, false);
		dbRole.setCreated(true);
		GSDBUtil.getInstance(context).saveOrUpdate(dbRole, true);
		final List<GSDBRole> upDatas = GSDBUtil.getInstance(context).queryUpdateData(role.getGameId(),
				role.getOpId());
		// When the upload succeeds, the sent rows are marked as uploaded; on failure they stay
		// pending and go out with the next upload from updateRole, createRole or a role refresh.
		if (upDatas != null && upDatas.size() > 0) {
			GSHttpsUtil.getInstance().updateRoles(role.getGameId(), role.getOpId(), isGlobal, upDatas,
					new GSHttpsUtil.HRoleBack() {
						@Override
						public void onSuccess(GSRespRoleResult response) {
							if (response == null) {
								LogUtils.e("更新失败，返回的对象为空");
							} else if (response.getRetCode() == 0) {
								GSDBUtil.getInstance(context).saveUpdated(upDatas, true);
							} else {
								LogUtils.e("更新失败:" + response.getRetCode() + "," + response.getRetMsg());
							}
						}

						@Override
						public void onFailure(Exception e, String msg) {
							LogUtils.e("访问失败:" + msg);
						}
					});
		} else {
			LogUtils.e("出错了，肯定至少有一条数据的");
		}
	}

	/**
	 * Clamps the upload interval: −5 becomes 0 and 900 becomes 600. The value goes into the static
	 * TAKT_TIME used by updateRole.
	 */
	public void setUpdateInterval(int time) {
		int max = 600;

		if (time < 0) {
			LogUtils.d("传入上报时间间隔太小： " + time);
			time = 0;
		}

		if (time > max) {
			LogUtils.d("传入上报时间间隔太大： " + time);
			time = max;
		}

		TAKT_TIME = time;

	}

	public void updateRole(final Context context, final GSGameRole role, final boolean isGlobal) {
		// 获取上次上传时间
		long lastTime = GSTools.getUpdateTime(context);
		// Times here are whole seconds since the epoch, the same unit as the stored last-upload
		// time and TAKT_TIME.
		final long curTime = System.currentTimeMillis() / 1000;

		// 首先保存到本地数据库，标记一下要更新了
		GSDBRole dbRole = GSConvert.gameRole2Data(role, curTime, GSTools.getDeviceId(context), isGlobal, false);
		// The role is always saved and marked as not uploaded (false) before the throttle check,
		// so a skipped upload still leaves the change pending for a later one.
		GSDBUtil.getInstance(context).saveOrUpdate(dbRole, true);
		GSDBUtil.getInstance(context).saveUpdated(dbRole, false);

		// With a last upload at 1 000 s, a current time of 1 030 s and TAKT_TIME 60, the gap of 30
		// is below 60 and the upload is skipped; at 1 060 s it goes ahead. A TAKT_TIME of 0 never
		// skips.
		if (curTime - lastTime < TAKT_TIME) {
			LogUtils.e("暂时不上传");
			return;
		}
		// 查出所有需要上传的数据，并发起上传
		final List<GSDBRole> upDatas = GSDBUtil.getInstance(context).queryUpdateData(role.getGameId(),
				role.getOpId());
		if (upDatas != null && upDatas.size() > 0) {
			GSHttpsUtil.getInstance().updateRoles(role.getGameId(), role.getOpId(), isGlobal, upDatas,
					new GSHttpsUtil.HRoleBack() {
						@Override
						public void onSuccess(GSRespRoleResult response) {
							if (response == null) {
								LogUtils.e("更新失败，返回的对象为空");
							} else if (response.getRetCode() == 0) {
								GSDBUtil.getInstance(context).saveUpdated(upDatas, true);
								// The last-upload time moves forward only after a confirmed
								// upload, so a failed or rejected upload does not hold back the
								// next try.
								GSTools.saveUpdateTime(context, curTime);
							} else {
								LogUtils.e("更新失败:" + response.getRetCode() + "," + response.getRetMsg());
							}
						}

						@Override
						public void onFailure(Exception e, String msg) {
							LogUtils.e("访问失败:" + msg);
						}
					});
		} else {
			LogUtils.e("出错了，肯定至少有一条数据的");
		}
	}

	/**
	 * Nothing changes locally until the service confirms the delete; callback may be null, and
	 * every report to it is guarded.
	 */
	public void deleteRole(final Context context, final GSGameRole role, final boolean isGlobal, final GSDeleteCallBack callback) {
		GSHttpsUtil.getInstance().deleteRole(role, isGlobal, new GSHttpsUtil.HRoleBack() {
			@Override
			public void onSuccess(GSRespRoleResult response) {
				if (response != null && response.getRetCode() == 0) {
					// The local record is built with the current time and removed; the remaining
					// roles in the reply are then saved, and their server ids are collected.
					GSDBUtil.getInstance(context).deleteRole(
							GSConvert.gameRole2Data(role, System.currentTimeMillis() / 1000,
									GSTools.getDeviceId(context), isGlobal, true));

					// 拉取服列表
					List<GSResqRole> resqRoles = response.getData();

					JSONArray serverList = new JSONArray();
					if (resqRoles != null && resqRoles.size() > 0) {
						int roleSize = resqRoles.size();
						List<GSDBRole> dbRoles = new ArrayList<GSDBRole>();

						for (int i = 0; i < roleSize; i++) {
							dbRoles.add(GSConvert.reqRole2Data(role.getGameId(), role.getOpId(), role.getUserId(),
									GSTools.getDeviceId(context), isGlobal, resqRoles.get(i), true));
							serverList.put(resqRoles.get(i).getServerId());
						}
						// 保存/更新一下数据
						GSDBUtil.getInstance(context).saveOrUpdate(dbRoles);
					}
					// Success is reported before the server check below, whose outcome is only
					// written to the store, and whose failure is ignored.
					if (callback != null) {
						callback.onComplete(true, 1, "success");
					}
					GSHttpsUtil.getInstance().queryAppointServers(role.getGameId(), role.getOpId(), serverList.toString(),
							new GSHttpsUtil.HServerAppointBack() {
									@Override
									public void onSuccess(GSRespServerAppointResult response) {
										if (response != null && response.getRetCode() == 0) {
											List<String> datas = response.getData();
											if (datas != null && !datas.isEmpty()) {
												for (String server : datas) {
													GSDBUtil.getInstance(context).updateLegal(role.getGameId(),
															role.getOpId(), role.getUserId(), server);
												}
											}
										}

									}

									@Override
									public void onFailure(Exception e, String msg) {

									}
								});
				} else {
					// 401 means the service has no such role, so the local copy is also removed
					// and the call is still reported as successful.
					if (response != null && 401 == response.getRetCode()) {
						// 本地删除一下
						GSDBUtil.getInstance(context).deleteRole(
								GSConvert.gameRole2Data(role, System.currentTimeMillis() / 1000,
										GSTools.getDeviceId(context), isGlobal, true));
						if (callback != null) {
							callback.onComplete(true, 1, "无数据");
						}
					} else {
						if (callback != null) {
							// A null response keeps retCode at −1, which matches no mapped code
							// and so gives -602.
							int retCode = -1;
							if (response != null) {
								retCode = response.getRetCode();
							}
							LogUtils.e("删除失败" + retCode + "," + (response != null ? response.getRetMsg() : null));
							if (300 == retCode) {
								callback.onComplete(false, -611, "内部服务错误");
							} else if (200 == retCode) {
								callback.onComplete(false, -610, "请求参数错误");
							} else if (900 == retCode) {
								callback.onComplete(false, -613, "签名错误");
							} else if (901 == retCode) {
								callback.onComplete(false, -614, "签名超时");
							} else {
								callback.onComplete(false, -602, "请求返回错误");
							}
						}
					}
				}
			}

			@Override
			public void onFailure(Exception e, String msg) {
				LogUtils.e("删除失败" + msg);
				if (callback != null) {
					callback.onComplete(false, -601, msg);
				}
			}
		});
	}

	/**
	 * 进入游戏时把登录时间记录到本地数据库并上报
	 * 
	 * @param context
	 * @param role
	 * @param isGlobal
	 */
	public void enterGame(final Context context, final GSGameRole role, final boolean isGlobal) {
		// Seconds since the epoch, written to the local store before the report, so the local
		// login time is updated even if the report fails; the report's result is only logged.
		final long time = System.currentTimeMillis() / 1000;
		GSDBUtil.getInstance(context).saveLoginTime(role.getGameId(), role.getOpId(), role.getUserId(),
				role.getServerId(), role.getRoleId(), time);

		GSHttpsUtil.getInstance().updateLoginTime(role, isGlobal, time, new GSHttpsUtil.HRoleBack() {
			@Override
			public void onSuccess(GSRespRoleResult response) {
				if (response == null) {
					LogUtils.e("进入游戏返回的对象为空");
				} else {
					LogUtils.e("enterGame success" + response.getRetCode());
				}
			}

			@Override
			public void onFailure(Exception e, String msg) {
				LogUtils.e("enterGame failed" + msg);
			}
		});
	}

	/**
	 * 拉取最后登录角色，12小时内重复请求不发起网络请求
	 * 
	 * @param context
	 * @param gameId
	 * @param unionId
	 * @param userId
	 * @param opGameId
	 * @param urlParamsMd5
	 * @param backColumns
	 * @param callback
	 */
	public void queryLastLogin(final Context context, final String gameId, final String unionId, final String userId,
			final String opGameId, final boolean isGlobal, final String urlParamsMd5, final String backColumns,
			final GSRolesCallBack callback) {

		// Works like queryGameRoles, but the caller gets a single role: first the first local
		// entry, and after a refresh the remote role with the latest login time.
		final List<GSDBRole> list = GSDBUtil.getInstance(context).queryLegalData(gameId, unionId, userId, isGlobal);
		if (list != null && list.size() > 0) {
			List<GSGameRole> gameRoles = new ArrayList<GSGameRole>();
			gameRoles.add(GSConvert.data2GameRole(list.get(0)));
			callback.onSuccess(gameRoles);

			if (!TextUtils.isEmpty(urlParamsMd5) && timeStampCache.containsKey(urlParamsMd5)) {
				// The throttle window is 12 × 60 × 60 × 1 000 = 43 200 000 ms, and it shares
				// timeStampCache with queryGameRoles, so one urlParamsMd5 value passed to both
				// methods shares one timestamp.
				if (System.currentTimeMillis() - timeStampCache.get(urlParamsMd5).longValue() <= 12 * 60 * 60 * 1000) {
					LogUtils.d("queryLastLogin,12小时内的再次点击不发起网络请求");
					return;
				}
			}
		}

		timeStampCache.put(urlParamsMd5, System.currentTimeMillis());

		GSHttpsUtil.getInstance().queryRolesForUid(gameId, userId, unionId, isGlobal, new GSHttpsUtil.HRoleBack() {
			@Override
			public void onSuccess(GSRespRoleResult response) {
				// Failure handling is the same as in queryGameRoles: 401 clears the local roles,
				// and other codes reach the caller only if no local role was sent.
				if (response == null || response.getRetCode() != 0) {
					if (response != null && 401 == response.getRetCode()) {
						GSDBUtil.getInstance(context).clearRoles(gameId, unionId, userId, isGlobal, null);
						if (list == null || list.size() <= 0) {
							callback.onFailure(0, "角色数据为空");
						}
					} else {
						if (list == null || list.size() <= 0) {
							if (response != null && 300 != response.getRetCode())
								if (200 == response.getRetCode()) {
									callback.onFailure(-610, "请求参数错误");
								} else if (900 == response.getRetCode()) {
									callback.onFailure(-613, "签名错误");
								} else if (901 == response.getRetCode()) {
									callback.onFailure(-614, "签名超时");
								} else {
									callback.onFailure(-602, "请求返回错误");
								}
							else {
								callback.onFailure(-611, "内部服务错误");
							}
						}
					}
				} else {
					LogUtils.d("queryGameRoles|获取数据成功");
					List<GSResqRole> data = response.getData();
					if (data != null && data.size() > 0) {
						int roleSize = data.size();
						List<GSDBRole> dbRoles = new ArrayList<GSDBRole>();
						JSONArray serverList = new JSONArray();
						for (int i = 0; i < roleSize; i++) {
							dbRoles.add(GSConvert.reqRole2Data(gameId, unionId, userId, GSTools.getDeviceId(context),
									isGlobal, data.get(i), true));
							serverList.put(data.get(i).getServerId());
						}
						// 保存/更新一下数据
						GSDBUtil.getInstance(context).clearRoles(gameId, unionId, userId, isGlobal, dbRoles);
						GSDBUtil.getInstance(context).saveOrUpdate(dbRoles);

						// 拉取服列表

						GSHttpsUtil.getInstance().queryAppointServers(gameId, unionId, serverList.toString(),
								opGameId, backColumns, new GSHttpsUtil.HServerAppointBack() {
									@Override
									public void onSuccess(GSRespServerAppointResult response) {
										if (response != null && response.getRetCode() == 0) {
											List<String> datas = response.getData();
											if (datas != null && !datas.isEmpty()) {
												List<GSDBRole> updateList = new ArrayList<GSDBRole>();
												for (String server : datas) {
													List<GSDBRole> legals = GSDBUtil.getInstance(context).updateLegal(
															gameId, unionId, userId, server);
													if (legals != null && !legals.isEmpty())
														updateList.addAll(legals);
												}
												if (list == null || list.size() <= 0) {
													// 按登录时间倒序，取最近登录的角色
													Collections.sort(updateList, new Comparator<GSDBRole>() {
														@Override
														public int compare(GSDBRole first, GSDBRole second) {
															if (first.getLoginTime() > second.getLoginTime()) {
																return -1;
															} else if (first.getLoginTime() == second.getLoginTime()) {
																return 0;
															} else {
																return 1;
															}
														}
													});

													List<GSGameRole> gameRole = new ArrayList<GSGameRole>();
													// When no role matched a valid server, onSuccess
													// still runs, with an empty list.
													if (!updateList.isEmpty())
														gameRole.add(GSConvert.data2GameRole(updateList.get(0)));
													callback.onSuccess(gameRole);
												}
											} else {
												if (list == null || list.size() <= 0) {
													// 返回错误
													callback.onFailure(-602, "请求返回错误");
												}
											}
										} else if (list == null || list.size() <= 0) {
											if (response != null && 300 != response.getRetCode()) {
												if (200 == response.getRetCode()) {
													callback.onFailure(-610, "请求参数错误");
												} else if (900 == response.getRetCode()) {
													callback.onFailure(-613, "签名错误");
												} else if (901 == response.getRetCode()) {
													callback.onFailure(-614, "签名超时");
												} else if (402 == response.getRetCode()) {
													callback.onFailure(-616, "风控拒绝");
												} else if (401 == response.getRetCode()) {
													callback.onFailure(0, "角色数据为空");
												} else {
													// 返回错误
													callback.onFailure(-602, "请求返回错误");
												}
											} else {
												// 内部服务错误
												callback.onFailure(-611, "内部服务错误");
											}
										}
									}

									@Override
									public void onFailure(Exception e, String msg) {
										// A network failure reaches the caller only if no local
										// role was already sent.
										if (list == null || list.size() <= 0) {
											callback.onFailure(-601, "网络出错啦");
										}
									}
								});

						// 发起上传
						List<GSDBRole> uploadRoles = GSDBUtil.getInstance(context).queryUpdateData(gameId, unionId);
						if (uploadRoles != null && uploadRoles.size() > 0) {
							GSHttpsUtil.getInstance().updateRoles(gameId, unionId, isGlobal, uploadRoles,
									new GSHttpsUtil.HRoleBack() {
										@Override
										public void onSuccess(GSRespRoleResult response) {
											if (response == null) {
												LogUtils.e("更新失败，返回的对象为空");
											} else if (response.getRetCode() == 0) {
												GSDBUtil.getInstance(context).saveUpdated(uploadRoles, true);
											} else {
												LogUtils.e("更新失败:" + response.getRetCode() + "," + response.getRetMsg());
											}
										}

										@Override
										public void onFailure(Exception e, String msg) {
											LogUtils.e("访问失败:" + msg);
										}
									});
						} else {
							LogUtils.e("没有需要上传的数据");
						}
					} else {
						if (list == null || list.size() <= 0) {
							callback.onFailure(-602, "后端返回成功，但是没数据，异常");
						}
					}
				}
			}

			@Override
			public void onFailure(Exception e, String msg) {
				LogUtils.d("queryGameRoles|query roles failure:" + msg);
				if (list == null || list.size() <= 0) {
					callback.onFailure(-601, "网络出错啦");
				}
			}
		});
	}
}
