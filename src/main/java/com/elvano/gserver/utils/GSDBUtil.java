/*
 * Wraps one database named gsdkv2_d that holds two kinds of rows: role records keyed by game,
 * user, server, role and operator ids, and cached server-list responses keyed by an MD5 tag. Role
 * writes first look up the existing row by that five-id key, then either insert a new row or merge
 * into the found one. Repeated saves of one role therefore update a single row rather than adding
 * duplicates. Database errors are caught and printed, so methods fall back to doing nothing or
 * returning null instead of throwing. The legal, created and updated flags on role rows are set by
 * separate methods and read back by the filtered queries.
 */
package com.elvano.gserver.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elvano.android.framework.DbUtils;
import com.elvano.android.framework.db.sqlite.Selector;
import com.elvano.android.framework.db.sqlite.WhereBuilder;
import com.elvano.android.framework.exception.DbException;
import com.elvano.gserver.entity.GSDBRole;
import com.elvano.gserver.entity.GSDBServerResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GSDBUtil {

    /**
     * A single shared instance; getInstance creates it lazily, and every method works through its
     * mDbUtils.
     */
    private static GSDBUtil instance;
    private DbUtils mDbUtils;

    private GSDBUtil() {

    }

    /**
     * Synchronized so that concurrent first calls share one instance. The database is opened on
     * the application context, so the first caller's own Context is not kept. Later calls reuse
     * the open handle whatever context they pass.
     */
    public static synchronized GSDBUtil getInstance(Context context) {
        if (instance == null) {
            instance = new GSDBUtil();
        }
        if (instance.mDbUtils == null) {
            instance.mDbUtils = DbUtils.create(context.getApplicationContext(), "gsdkv2_d");
        }
        return instance;
    }

    /**
     * 保存一个集合的数据进数据库
     */
    public void saveOrUpdate(List<GSDBRole> datas) {
        // Null or empty lists are ignored; each element is saved with isLegal false, so new rows
        // are stored as not legal and existing rows keep their legal flag.
        if (datas == null || datas.size() <= 0) {
            return;
        }
        int count = datas.size();
        for (int i = 0; i < count; i++) {
            saveOrUpdate(datas.get(i), false);
        }
    }

    /**
     * 对列表服务器保存更新
     *
     * @param data    保存对象
     * @param isLegal 是否是合法列表
     */
    public void saveOrUpdate(GSDBRole data, boolean isLegal) {
        // A role missing any of the five key ids is skipped, because the lookup below needs all of
        // them to identify one row.
        if (TextUtils.isEmpty(data.getGameId())
                || TextUtils.isEmpty(data.getUserId())
                || TextUtils.isEmpty(data.getServerId())
                || TextUtils.isEmpty(data.getRoleId())
                || TextUtils.isEmpty(data.getOpId())) {
            return;
        }

        WhereBuilder b = WhereBuilder.b();
        b.and("g_id", "=", data.getGameId());
        b.and("u_id", "=", data.getUserId());
        b.and("s_id", "=", data.getServerId());
        b.and("r_id", "=", data.getRoleId());
        b.and("o_id", "=", data.getOpId());

        GSDBRole dbData = null;
        try {
            dbData = mDbUtils.findFirst(Selector.from(GSDBRole.class).where(b));
        } catch (DbException e1) {
            e1.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When no stored row exists, the incoming object is written as is, with its legal flag
        // taken from isLegal.
        if (dbData == null) {
            try {
                data.setLegal(isLegal);
                this.mDbUtils.saveOrUpdate(data);
            } catch (DbException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Once a stored row is legal it stays legal; only a row that is not yet legal takes
            // the new isLegal value.
            if (!dbData.isLegal()) {
                dbData.setLegal(isLegal);
            }
            // Level and VIP only ever rise. The name is taken from the incoming role only when it
            // is not empty and the incoming role is at both maxima. Example: stored level 10 VIP 2
            // with incoming level 12 VIP 2 gives level 12 and the new name, while incoming level
            // 12 VIP 1 gives level 12, keeps VIP 2 and keeps the old name.
            if (data.getRoleLevel() > dbData.getRoleLevel()) {
                dbData.setRoleLevel(data.getRoleLevel());
            }
            if (data.getRoleVip() > dbData.getRoleVip()) {
                dbData.setRoleVip(data.getRoleVip());
            }

            if (!TextUtils.isEmpty(data.getRoleName()) && (data.getRoleLevel() >= dbData.getRoleLevel() && data.getRoleVip() >= dbData.getRoleVip())) {
                dbData.setRoleName(data.getRoleName());
            }

            if (data.getRoleLevel() > dbData.getRoleLevel()) {
                dbData.setRoleLevel(data.getRoleLevel());
            }
            if (data.getRoleVip() > dbData.getRoleVip()) {
                dbData.setRoleVip(data.getRoleVip());
            }

            if (!TextUtils.isEmpty(data.getRoleName()) && (data.getRoleLevel() > dbData.getRoleLevel() || data.getRoleVip() > dbData.getRoleVip())) {
                dbData.setRoleName(data.getRoleName());
            }

            // Modify and login times only move forward; an older or equal incoming time leaves the
            // stored value unchanged.
            long modifyTime = data.getModifyTime() - dbData.getModifyTime();
            if (modifyTime > 0) {
                dbData.setModifyTime(data.getModifyTime());
            }

            long loginTime = data.getLoginTime() - dbData.getLoginTime();
            if (loginTime > 0) {
                dbData.setLoginTime(data.getLoginTime());
            }
            try {
                this.mDbUtils.saveOrUpdate(dbData);
            } catch (DbException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除角色
     */
    public void deleteRole(GSDBRole data) {
        // Uses the same five-id key as saveOrUpdate. The row found by that key is deleted rather
        // than the passed object, so the passed object needs only the key ids, and a role that is
        // not found is left alone.
        if (TextUtils.isEmpty(data.getGameId())
                || TextUtils.isEmpty(data.getUserId())
                || TextUtils.isEmpty(data.getServerId())
                || TextUtils.isEmpty(data.getRoleId())
                || TextUtils.isEmpty(data.getOpId())) {
            return;
        }

        WhereBuilder b = WhereBuilder.b();
        b.and("g_id", "=", data.getGameId());
        b.and("u_id", "=", data.getUserId());
        b.and("s_id", "=", data.getServerId());
        b.and("r_id", "=", data.getRoleId());
        b.and("o_id", "=", data.getOpId());

        GSDBRole dbData = null;
        try {
            dbData = this.mDbUtils.findFirst(Selector.from(GSDBRole.class).where(b));
        } catch (DbException e1) {
            e1.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (dbData != null) {
            try {
                this.mDbUtils.delete(dbData);
            } catch (DbException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @param gameId  游戏id
     * @param opId    运营商id
     * @param userId  用户id
     * @param isMix   是否混服
     * @param rResult 判断删除的依据
     */
    public void clearRoles(String gameId, String opId, String userId, boolean isMix, List<GSDBRole> rResult) {
        // Every stored role for this user that matches no role in rResult and is not flagged as
        // created is deleted. With isMix true the query ignores the operator, so roles from other
        // operators are compared and may be deleted too. A null rResult counts as empty, which
        // deletes all non-created roles.
        List<GSDBRole> dDatas = queryAllData(gameId, opId, userId, isMix);//所有的角色
        if (dDatas != null && dDatas.size() > 0) {
            if (rResult == null) {
                rResult = new ArrayList<GSDBRole>();
            }
            int countI = dDatas.size();
            int countJ = rResult.size();
            for (int i = 0; i < countI; i++) {
                GSDBRole data = dDatas.get(i);
                boolean isFlag = false;
                for (int j = 0; j < countJ; j++) {
                    if (sameRole(data, rResult.get(j))) {
                        isFlag = true;
                        break;
                    }
                }
                if (!isFlag && !data.isCreated()) {
                    Log.e("result", "delete:" + data.getServerId() + "," + data.getRoleId());
                    deleteRole(data);
                }
            }
        }
    }

    /**
     * Matches on the same five ids that key a role row in the database lookups.
     */
    private boolean sameRole(GSDBRole role1, GSDBRole role2) {
        return role1.getGameId().equals(role2.getGameId())
                && role1.getOpId().equals(role2.getOpId())
                && role1.getUserId().equals(role2.getUserId())
                && role1.getServerId().equals(role2.getServerId())
                && role1.getRoleId().equals(role2.getRoleId());
    }

    /**
     * 就行列表转型更新状态的操作
     */
    public List<GSDBRole> updateLegal(String gameId, String opId, String userId, String serverInfo) {

        // serverId stays empty if serverInfo is not valid JSON or lacks server_id, and the check
        // below then returns null.
        String serverId = "";
        try {
            JSONObject info = new JSONObject(serverInfo);
            serverId = info.getString("server_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(gameId)
                || TextUtils.isEmpty(opId) || TextUtils.isEmpty(userId)
                || TextUtils.isEmpty(serverId)) {
            return null;
        }

        List<GSDBRole> roles;
        WhereBuilder b = WhereBuilder.b();
        b.and("g_id", "=", gameId);
        b.and("u_id", "=", userId);
        b.and("s_id", "=", serverId);
        b.and("o_id", "=", opId);
        try {
            // Every role of this user on that server is marked legal and given the full serverInfo
            // text, then written in one saveOrUpdateAll call. Null is returned when no such role
            // exists or an error occurs.
            roles = this.mDbUtils.findAll(Selector.from(GSDBRole.class).where(b));
            if (roles != null && !roles.isEmpty()) {
                for (GSDBRole role : roles) {
                    role.setLegal(true);
                    role.setServerInfo(serverInfo);
                }
                this.mDbUtils.saveOrUpdateAll(roles);
                return roles;
            }
        } catch (DbException e1) {
            e1.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * @param gameId    游戏id
     * @param opId      运营商id
     * @param userId    用户id
     * @param serverId  服务器id
     * @param roleId    角色id
     * @param loginTime 最新登录时间
     */
    public void saveLoginTime(String gameId, String opId, String userId, String serverId, String roleId, long loginTime) {
        if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(opId) || TextUtils.isEmpty(userId)
                || TextUtils.isEmpty(serverId) || TextUtils.isEmpty(roleId)) {
            return;
        }

        WhereBuilder b = WhereBuilder.b();
        b.and("g_id", "=", gameId);
        b.and("u_id", "=", userId);
        b.and("s_id", "=", serverId);
        b.and("r_id", "=", roleId);
        b.and("o_id", "=", opId);

        try {
            // Login time is overwritten here unconditionally, unlike saveOrUpdate, which only
            // moves it forward; an unknown role is ignored.
            GSDBRole dbData = this.mDbUtils.findFirst(Selector.from(GSDBRole.class).where(b));
            if (dbData != null) {
                dbData.setLoginTime(loginTime);
                this.mDbUtils.saveOrUpdate(dbData);
            }
        } catch (DbException e1) {
            e1.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新roles
     */
    public void saveUpdated(List<GSDBRole> roles, boolean updated) {
        // Null or empty lists are ignored; each role is handled on its own, so one that fails the
        // key check does not stop the rest.
        if (roles != null && roles.size() > 0) {
            int count = roles.size();
            for (int i = 0; i < count; i++) {
                saveUpdated(roles.get(i), updated);
            }
        }
    }

    /**
     * 更新role的updated属性
     */
    public void saveUpdated(GSDBRole data, boolean updated) {
        if (TextUtils.isEmpty(data.getGameId())
                || TextUtils.isEmpty(data.getUserId())
                || TextUtils.isEmpty(data.getServerId())
                || TextUtils.isEmpty(data.getRoleId())
                || TextUtils.isEmpty(data.getOpId())) {
            return;
        }

        WhereBuilder b = WhereBuilder.b();
        b.and("g_id", "=", data.getGameId());
        b.and("u_id", "=", data.getUserId());
        b.and("s_id", "=", data.getServerId());
        b.and("r_id", "=", data.getRoleId());
        b.and("o_id", "=", data.getOpId());

        try {
            GSDBRole dbData = this.mDbUtils.findFirst(Selector.from(GSDBRole.class).where(b));
            if (dbData != null) {
                dbData.setUpdated(updated);
                // Besides setting updated, this always clears created, after which clearRoles may
                // delete the row if the server list no longer contains it.
                dbData.setCreated(false);
                this.mDbUtils.saveOrUpdate(dbData);
            }
        } catch (DbException e1) {
            e1.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without isMix the operator id is added to the filter; rows come back sorted on l_t, and null
     * signals an error.
     */
    public List<GSDBRole> queryAllData(String gameId, String opId, String userId, boolean isMix) {
        try {
            WhereBuilder b = WhereBuilder.b();
            b.and("g_id", "=", gameId);
            b.and("u_id", "=", userId);
            if (!isMix) {
                b.and("o_id", "=", opId);
            }
            return this.mDbUtils.findAll(Selector.from(GSDBRole.class).where(b).orderBy("l_t", true));
        } catch (DbException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<GSDBRole> queryLegalData(String gameId, String opId, String userId, boolean isMix) {
        try {
            WhereBuilder b = WhereBuilder.b();
            b.and("g_id", "=", gameId);
            b.and("u_id", "=", userId);
            // Same as queryAllData, but restricted to rows whose is_legal column is true.
            b.and("is_legal", "=", true);
            if (!isMix) {
                b.and("o_id", "=", opId);
            }
            return this.mDbUtils.findAll(Selector.from(GSDBRole.class).where(b).orderBy("l_t", true));
        } catch (DbException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 查询updated为false的角色
     */
    public List<GSDBRole> queryUpdateData(String gameId, String opId) {
        // Filters on game and operator only, so rows of every user with up false are returned.
        try {
            WhereBuilder b = WhereBuilder.b();
            b.and("g_id", "=", gameId);
            b.and("o_id", "=", opId);
            b.and("up", "=", false);
            return this.mDbUtils.findAll(Selector.from(GSDBRole.class).where(b));
        } catch (DbException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 保存GSDBServerResult数据
     */
    public void saveOrUpdateServerResult(GSDBServerResult data, Context context) {
        // Errors are printed and swallowed, so the caller cannot tell whether the cache write
        // succeeded.
        try {
            this.mDbUtils.saveOrUpdate(data);
        } catch (DbException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询数据库返回数据
     */
    public GSDBServerResult queryServerResult(String md5Str) {
        try {
            WhereBuilder b = WhereBuilder.b();
            // Looks up the row whose query_md5 matches the MD5 key computed in CacheUtils; null
            // means there is no cached row or the query failed.
            b.and("query_md5", "=", md5Str);
            return this.mDbUtils.findFirst(Selector.from(GSDBServerResult.class).where(b));
        } catch (DbException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
