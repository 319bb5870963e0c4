/*
 * Maps the app's beans to rows of a local SQLite database and back: users, hourly step and diet
 * records, sleep segments, dated goal settings, device bindings, daily summary rows, reminders,
 * alarms and friends. Every instance shares one static SQLiteDatabase. The first constructor call
 * opens it, and close() on any instance shuts it for all of them until another instance is built.
 * Dates are written as yyyy-MM-dd strings, so plain string comparisons in the WHERE clauses select
 * inclusive day ranges. Step, diet and sleep rows carry an is_upload flag: rows recorded locally
 * get 0, while rows copied from the server or marked after upload get 1. Most writes catch and log
 * their exceptions, so a failed write never reaches the caller.
 */
package com.braremex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.braremex.bean.AlarmClockItem;
import com.braremex.bean.DataStatistical;
import com.braremex.bean.DietItem;
import com.braremex.bean.DietSetting;
import com.braremex.bean.FriendInfo;
import com.braremex.bean.SleepItem;
import com.braremex.bean.SleepSetting;
import com.braremex.bean.SportItem;
import com.braremex.bean.SportRemindItem;
import com.braremex.bean.SportSetting;
import com.braremex.bean.User;
import com.braremex.bean.UserDevice;
import com.braremex.context.ObandAppLog;
import com.braremex.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ObandDBManager {

    /**
     * Only handed to DBHelper in the constructor; no other method reads it.
     */
    private Context mContext = null;

    private DBHelper helper;

    /**
     * Static, so every ObandDBManager in the process uses the same connection. It is null before
     * the first constructor runs and again after any close() call.
     */
    private static SQLiteDatabase mDatabase = null;

    public static final String TAG = "ObandDBManager";

    /**
     * Per-instance flag: the constructor sets it to true and close() sets it to false. It does not
     * follow the shared mDatabase, which another instance may already have closed.
     */
    private boolean status;

    public ObandDBManager(Context context) {
        mContext = context;
        helper = new DBHelper(mContext);
        // The database is opened only when no instance has opened it yet or the last one was
        // closed. Building several managers therefore reuses one connection instead of opening
        // more.
        if (mDatabase == null) {
            mDatabase = helper.getWritableDatabase();
        }
        status = true;
    }

    /**
     * Closes the connection shared by every instance and clears the static field. Other managers
     * still held by callers cannot query again until a new instance is constructed and reopens it.
     */
    public void close() {
        status = false;
        if (mDatabase != null) {
            mDatabase.close();
        }
        mDatabase = null;
    }

    public boolean getStatus() {
        return status;
    }

    /**
     * **********************用户相关********************************
     */
    public User getUserById(String id) {
        // Returns null when no row has this id. It also returns null when a listed column is
        // missing, because getColumnIndexOrThrow then throws IllegalArgumentException, which is
        // only printed. moveToFirst reads just the first row, so any further rows with the same id
        // are ignored.
        User result = null;
        Cursor c = null;
        try {
            String[] columns = {"id", "user_id", "name", "password",
                    "mobile", "email", "agerange", "weight", "height",
                    "sex", "logo", "stepdistance", "status", "level",
                    "device_id", "token", "remark", "create_user", "create_time", "last_update_user", "last_update_time"};
            c = mDatabase.query("user", columns, "id = ?", new String[]{id}, null, null, null);
            // Every column is read as a String, including weight, height and the timestamps, and
            // each is copied unchanged into the matching User setter.
            if (c.moveToFirst()) {
                result = new User();
                String _id = c.getString(c.getColumnIndexOrThrow("id"));
                String user_id = c.getString(c.getColumnIndexOrThrow("user_id"));
                String name = c.getString(c.getColumnIndexOrThrow("name"));
                String password = c.getString(c.getColumnIndexOrThrow("password"));
                String mobile = c.getString(c.getColumnIndexOrThrow("mobile"));
                String email = c.getString(c.getColumnIndexOrThrow("email"));
                String agerange = c.getString(c.getColumnIndexOrThrow("agerange"));
                String weight = c.getString(c.getColumnIndexOrThrow("weight"));
                String height = c.getString(c.getColumnIndexOrThrow("height"));
                String sex = c.getString(c.getColumnIndexOrThrow("sex"));
                String logo = c.getString(c.getColumnIndexOrThrow("logo"));
                String stepdistance = c.getString(c.getColumnIndexOrThrow("stepdistance"));
                String status = c.getString(c.getColumnIndexOrThrow("status"));
                String level = c.getString(c.getColumnIndexOrThrow("level"));
                String deviceId = c.getString(c.getColumnIndexOrThrow("device_id"));
                String token = c.getString(c.getColumnIndexOrThrow("token"));
                String remark = c.getString(c.getColumnIndexOrThrow("remark"));
                String createUser = c.getString(c.getColumnIndexOrThrow("create_user"));
                String createTime = c.getString(c.getColumnIndexOrThrow("create_time"));
                String lastUpdateUser = c.getString(c.getColumnIndexOrThrow("last_update_user"));
                String lastUpdateTime = c.getString(c.getColumnIndexOrThrow("last_update_time"));

                result.setId(_id);
                result.setUserId(user_id);
                result.setUserName(name);
                ObandAppLog.v(TAG, "name======" + name);
                result.setPassword(password);
                result.setMobile(mobile);
                result.setEmail(email);
                result.setAgeRange(agerange);
                result.setWeight(weight);
                result.setHeight(height);
                result.setSex(sex);
                result.setLogo(logo);
                result.setStepDistance(stepdistance);
                result.setStatus(status);
                result.setLevel(level);
                result.setDeviceId(deviceId);
                result.setToken(token);
                result.setRemark(remark);
                result.setCreateUser(createUser);
                result.setCreateTime(createTime);
                result.setLastUpdateUser(lastUpdateUser);
                result.setLastUpdateTime(lastUpdateTime);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Deletes every user row whose id equals info.getId(). info must not be null; when no row
     * matches, nothing happens and no error is raised.
     */
    public void delUserById(User info) {
        try {
            mDatabase.delete("user", "id = ?", new String[]{info.getId()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveUser(User info) {
        // Replaces the user: any row with the same id is deleted first, then a fresh row is
        // inserted from info, so all 21 columns, create_time included, take the values held by
        // info. The delete and the insert are separate statements with no surrounding transaction,
        // so if the insert fails after the delete, the user has no row left.
        delUserById(info);
        try {
            ObandAppLog.v(TAG, "user.getusername=====" + info.getUserName());
            ContentValues values = new ContentValues();
            values.put("id", info.getId());
            values.put("user_id", info.getUserId());
            values.put("name", info.getUserName());
            values.put("password", info.getPassword());
            values.put("mobile", info.getMobile());
            values.put("email", info.getEmail());
            values.put("agerange", info.getAgeRange());
            values.put("weight", info.getWeight());
            values.put("height", info.getHeight());
            values.put("sex", info.getSex());
            values.put("logo", info.getLogo());
            values.put("stepdistance", info.getStepDistance());
            values.put("status", info.getStatus());
            values.put("level", info.getLevel());
            values.put("device_id", info.getDeviceId());
            values.put("token", info.getToken());
            values.put("remark", info.getRemark());
            values.put("create_user", info.getCreateUser());
            values.put("create_time", info.getCreateTime());
            values.put("last_update_user", info.getLastUpdateUser());
            values.put("last_update_time", info.getLastUpdateTime());
            mDatabase.insert("user", null, values);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Overwrites every column, id included, of the row that matches info.getId(). When no row
     * matches, nothing is written; unlike saveUser, it never inserts. Only SQLException is caught,
     * so any other runtime exception reaches the caller.
     */
    public void updateUserByID(User info) {
        try {
            ContentValues values = new ContentValues();
            values.put("id", info.getId());
            values.put("user_id", info.getUserId());
            values.put("name", info.getUserName());
            values.put("password", info.getPassword());
            values.put("mobile", info.getMobile());
            values.put("email", info.getEmail());
            values.put("agerange", info.getAgeRange());
            values.put("weight", info.getWeight());
            values.put("height", info.getHeight());
            values.put("sex", info.getSex());
            values.put("logo", info.getLogo());
            values.put("stepdistance", info.getStepDistance());
            values.put("status", info.getStatus());
            values.put("level", info.getLevel());
            values.put("device_id", info.getDeviceId());
            values.put("token", info.getToken());
            values.put("remark", info.getRemark());
            values.put("create_user", info.getCreateUser());
            values.put("create_time", info.getCreateTime());
            values.put("last_update_user", info.getLastUpdateUser());
            values.put("last_update_time", info.getLastUpdateTime());
            mDatabase.update("user", values, "id = ?", new String[]{info.getId()});
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * **********************维护本地与服务器相一致的数据********************************
     */
    public void addDietItemFromServer(DietItem dietItem) {
        // Inserts a diet row exactly as the server sent it, keeping the server's id. No existence
        // check is made first. SQLiteDatabase.insert reports a rejected row by returning -1, and
        // that return value is ignored here.
        try {
            ContentValues values = new ContentValues();
            values.put("id", dietItem.getId());
            values.put("user", dietItem.getUserId());
            // The yyyy-MM-dd format cuts item_date and both timestamps to day precision, so no
            // time of day survives in this table.
            values.put("item_date", StringUtils.dateToString(dietItem.getItemDate(), "yyyy-MM-dd"));
            values.put("hour", dietItem.getHour());
            values.put("calories_count", dietItem.getCaloriesCount());
            values.put("created_time", StringUtils.dateToString(dietItem.getCreateTime(), "yyyy-MM-dd"));
            values.put("last_updated_time", StringUtils.dateToString(dietItem.getLastUpdatedTime(), "yyyy-MM-dd"));
            // ContentValues stores true as the integer 1, which marks the row as already known to
            // the server.
            values.put("is_upload", true);
            mDatabase.insert("diet_item", null, values);
        } catch (Exception ex) {
            Log.e(TAG, ex.getLocalizedMessage(), ex);
        }
    }

    //      运动
    // 保存到本地，未上传至服务器，若已有日期、小时、用户相同的记录，则累加数值
    public void addStepItem(SportItem stepItem) {
        try {
            List<SportItem> list = new ArrayList<SportItem>();
            // Looks up the rows for the same user, day and hour by passing the same day as both
            // bounds of the range; hour travels as a string because selection arguments are
            // strings. The lookup orders rows by step_count descending, so list.get(0) is the
            // largest record when several exist.
            list = getStepItemsBy(stepItem.getItemDate(), stepItem.getItemDate(), stepItem.getUserId(), stepItem.getHour() + "");

            ContentValues values = new ContentValues();
            values.put("user", stepItem.getUserId());
            values.put("item_date", StringUtils.dateToString(stepItem.getItemDate(), "yyyy-MM-dd"));
            values.put("hour", stepItem.getHour());

            // No record yet for this slot: a new row is inserted under a random UUID with
            // is_upload 0, so the next query for rows not uploaded picks it up.
            if (list == null || list.size() == 0) {
                values.put("id", UUID.randomUUID().toString());
                values.put("calorie", stepItem.getCalorie());
                values.put("step_count", stepItem.getStepCount());
                values.put("is_upload", false);
                mDatabase.insert("step_item", null, values);

            } else {
                // A record exists, so the new counts are added onto it. Example: stored 120 steps
                // with calorie "4.5" plus an incoming 30 steps with "1.5" gives step_count 150 and
                // calorie 6.0. The row goes back to not uploaded, so the larger total is sent
                // again. A null or non-numeric calorie string throws; the outer catch logs the
                // error and the row stays unchanged.
                int count = stepItem.getStepCount() + list.get(0).getStepCount();

                double c = Double.parseDouble(stepItem.getCalorie());
                double d = Double.parseDouble(list.get(0).getCalorie());

                values.put("is_upload", false);
                values.put("step_count", count);
                values.put("calorie", c + d);
                values.put("last_updated_time", StringUtils.dateToString(new Date(), "yyyy-MM-dd"));
                // values holds no id, so the existing row keeps its id. User, day and hour are
                // rewritten with the values they already have.
                mDatabase.update("step_item", values, " id=? ", new String[]{list.get(0).getId()});
            }
        } catch (java.lang.Exception ex) {
            Log.e(TAG, ex.getLocalizedMessage(), ex);
        }
    }

    /**
     * Copies one server step record verbatim, with the server's id and is_upload 1. Unlike
     * addStepItem, it never merges with a row that already exists for the same hour.
     */
    public void addStepItemFromServer(SportItem item) {
        try {
            ContentValues values = new ContentValues();
            values.put("id", item.getId());
            values.put("user", item.getUserId());
            values.put("item_date", StringUtils.dateToString(item.getItemDate(), "yyyy-MM-dd"));
            values.put("hour", item.getHour());
            values.put("calorie", item.getCalorie());
            values.put("create_time", StringUtils.dateToString(item.getCreateTime(), "yyyy-MM-dd"));
            values.put("is_upload", true);
            values.put("last_updated_time", StringUtils.dateToString(item.getLastUpdatedTime(), "yyyy-MM-dd"));
            values.put("step_count", item.getStepCount());

            mDatabase.insert("step_item", null, values);
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges the server's step records for uid into the table without duplicating day-and-hour
     * slots that already hold an uploaded local row. Server items are first filtered against the
     * uploaded rows between star and end, then each survivor is inserted with its server id and
     * is_upload 1. Example: the server sends (day d, hour 8) and (d, 9) while the table already
     * holds an uploaded (d, 9); only (d, 8) is inserted.
     */
    public void updateSports(String uid, List<SportItem> serverItems, Date star, Date end, boolean isUpload) {
        // serverList is the caller's list itself, not a copy, so the matched items are also
        // removed from serverItems.
        List<SportItem> serverList = serverItems;
        List<SportItem> locaList = getStepItemsByStartTimeAndEndTime(star, end, uid, 1);       //从数据库中获取已上传的数据

        if (serverList != null && serverList.size() > 0) {
            // Each match removes both the server item and the local row, so one local row cancels
            // at most one server item. After a removal, i-- keeps the index on the element that
            // slid into the freed slot. Dates are compared as yyyy-MM-dd strings, so only the
            // calendar day counts.
            for (int i = 0; i < serverList.size(); i++) {
                String serverTime = StringUtils.dateToString(serverList.get(i).getItemDate(), "yyyy-MM-dd");
                for (int k = 0; k < locaList.size(); k++) {
                    String locaTime = StringUtils.dateToString(locaList.get(k).getItemDate(), "yyyy-MM-dd");
                    if (serverTime.equals(locaTime) && serverList.get(i).getHour() == locaList.get(k).getHour()) {
                        serverList.remove(i);
                        locaList.remove(k);
                        i--;
                        break;
                    }
                }
            }
        }

        if (serverList != null && serverList.size() > 0) {
            for (SportItem item : serverList) {
                try {
                    ContentValues values = new ContentValues();
                    values.put("id", item.getId());
                    values.put("user", item.getUserId());
                    values.put("item_date", StringUtils.dateToString(item.getItemDate(), "yyyy-MM-dd"));
                    values.put("hour", item.getHour());
                    // The uploaded flag is written as the integer 1 here, the same stored value
                    // that true produces elsewhere.
                    values.put("is_upload", 1);
                    values.put("calorie", item.getCalorie());
                    values.put("step_count", item.getStepCount());
                    values.put("create_time", StringUtils.dateToString(item.getCreateTime(), "yyyy-MM-dd"));
                    values.put("last_updated_time", StringUtils.dateToString(item.getLastUpdatedTime(), "yyyy-MM-dd"));
                    // Each insert has its own try, so a failing item is logged and the loop goes
                    // on with the rest.
                    mDatabase.insert("step_item", null, values);
                } catch (java.lang.Exception ex) {
                    Log.e(TAG, ex.getLocalizedMessage(), ex);
                }
            }
        }
    }

    /**
     * Marks each listed step row as uploaded and stamps last_updated_time with today's date. One
     * ContentValues object is reused because every pass puts the same two keys. The try surrounds
     * the whole loop, so an exception on one item skips all the items after it. An id with no
     * matching row changes nothing.
     */
    public void updateStepItemForUpload(List<SportItem> items, boolean isUpload) {
        try {
            ContentValues values = new ContentValues();
            for (SportItem item : items) {
                values.put("is_upload", true);
                values.put("last_updated_time", StringUtils.dateToString(new Date(), "yyyy-MM-dd"));
                mDatabase.update("step_item", values, " id=? ", new String[]{item.getId()});
            }
        } catch (java.lang.Exception ex) {
            Log.e(TAG, ex.getLocalizedMessage(), ex);
        }
    }

    /**
     * Returns the user's step rows for a single hour across an inclusive day range, largest
     * step_count first. The bounds are yyyy-MM-dd strings, so item_date >= start and <= end covers
     * whole days.
     */
    public List<SportItem> getStepItemsBy(Date startTime, Date endTime, String userId, String hour) {
        List<SportItem> result = null;
        Cursor c = null;
        try {
            c = mDatabase.query("step_item", new String[]{"id", "user", "item_date", "hour",
                            "step_count", "calorie", "create_time", "last_updated_time"},
                    " item_date>= ? and item_date<=? and user = ? and hour=? ",
                    new String[]{StringUtils.dateToString(startTime, "yyyy-MM-dd"),
                            StringUtils
                                    .dateToString(endTime, "yyyy-MM-dd"), userId, hour},
                    null, null, " step_count desc");
            // The list is created only after the query succeeds. The result is therefore null if
            // the query throws IllegalArgumentException, empty when nothing matches, and only
            // partly filled if a column lookup fails partway through the rows.
            result = new ArrayList<SportItem>();
            while (c.moveToNext()) {
                SportItem item = new SportItem();
                item.setId(c.getString(c.getColumnIndexOrThrow("id")));
                item.setUserId(c.getString(c.getColumnIndexOrThrow("user")));
                item.setItemDate(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("item_date")), "yyyy-MM-dd"));
                item.setHour(c.getInt(c.getColumnIndexOrThrow("hour")));
                item.setStepCount(c.getInt(c.getColumnIndexOrThrow("step_count")));
                item.setCalorie(c.getString(c.getColumnIndexOrThrow("calorie")));
                item.setCreateTime(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("create_time")), "yyyy-MM-dd"));
                item.setLastUpdatedTime(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("last_updated_time")), "yyyy-MM-dd"));
                result.add(item);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 按上传状态获取运动数据
     *
     * @param startTime
     * @param endTime
     * @param userId
     * @param is_upload 1为已上传，0为没上传
     * @return
     */
    public List<SportItem> getStepItemsByStartTimeAndEndTime(Date startTime, Date endTime, String userId, int is_upload) {
        // Same row shape as getStepItemsBy, but filtered on the upload flag instead of the hour.
        // The int argument is bound as its decimal string. Rows whose is_upload is NULL match no
        // value, because an SQL comparison with NULL is never true.
        List<SportItem> result = null;
        Cursor c = null;
        try {
            c = mDatabase.query("step_item", new String[]{"id", "user", "item_date",
                            "hour", "step_count", "calorie", "create_time", "last_updated_time"},
                    "item_date >= ? and item_date <=? and user = ? and is_upload = ? ",
                    new String[]{StringUtils.dateToString(startTime, "yyyy-MM-dd"),
                            StringUtils.dateToString(endTime, "yyyy-MM-dd"), userId, is_upload + ""},
                    null, null, " step_count desc");
            result = new ArrayList<SportItem>();
            while (c.moveToNext()) {
                SportItem item = new SportItem();
                item.setId(c.getString(c.getColumnIndexOrThrow("id")));
                item.setUserId(c.getString(c.getColumnIndexOrThrow("user")));
                item.setItemDate(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("item_date")), "yyyy-MM-dd"));
                item.setHour(c.getInt(c.getColumnIndexOrThrow("hour")));
                item.setStepCount(c.getInt(c.getColumnIndexOrThrow("step_count")));
                item.setCalorie(c.getString(c.getColumnIndexOrThrow("calorie")));
                item.setCreateTime(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("create_time")), "yyyy-MM-dd"));
                item.setLastUpdatedTime(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("last_updated_time")), "yyyy-MM-dd"));
                result.add(item);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Collects every step row of the user still waiting for upload: is_upload is 0 or NULL, so
     * rows written without the flag are included too. Rows come largest step_count first.
     */
    public List<SportItem> getStepItemsNotUpLoadByUser(String userId) {

        List<SportItem> result = null;
        Cursor c = null;
        try {
            c = mDatabase.query("step_item", new String[]{"id", "user", "item_date", "hour",
                            "step_count", "calorie", "create_time", "last_updated_time"},
                    "user  = ? and (is_upload = 0 or is_upload is null) ",
                    new String[]{userId}, null, null, "step_count desc");
            result = new ArrayList<SportItem>();
            while (c.moveToNext()) {
                SportItem info = new SportItem();
                info.setId(c.getString(c.getColumnIndexOrThrow("id")));
                info.setUserId(c.getString(c.getColumnIndexOrThrow("user")));
                info.setItemDate(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("item_date")), "yyyy-MM-dd"));
                info.setHour(c.getInt(c.getColumnIndexOrThrow("hour")));
                info.setStepCount(c.getInt(c.getColumnIndexOrThrow("step_count")));
                // Unlike the other step queries, calorie is read with getInt and then turned back
                // into a String. A stored 6.5 therefore comes back as "6".
                info.setCalorie(c.getInt(c.getColumnIndexOrThrow("calorie")) + "");
                info.setCreateTime(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("create_time")), "yyyy-MM-dd"));
                info.setLastUpdatedTime(StringUtils.stringToDate(c
                        .getString(c.getColumnIndexOrThrow("last_updated_time")), "yyyy-MM-dd"));
                result.add(info);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Returns all of the user's step rows for one day, every hour included, biggest step_count
     * first. The day is matched by exact equality of yyyy-MM-dd strings.
     */
    public List<SportItem> getStepItemsByDate(Date date, String userId) {
        List<SportItem> result = null;
        Cursor c = null;
        try {
            c = mDatabase.query("step_item", new String[]{"id", "user", "item_date", "hour",
                            "step_count", "calorie", "create_time", "last_updated_time"},
                    "item_date = ? and  user = ?",
                    new String[]{StringUtils.dateToString(date, "yyyy-MM-dd"),
                            userId}, null, null, "step_count desc");
            result = new ArrayList<SportItem>();
            while (c.moveToNext()) {
                SportItem info = new SportItem();
                info.setId(c.getString(c.getColumnIndexOrThrow("id")));
                info.setUserId(c.getString(c.getColumnIndexOrThrow("user")));
                info.setItemDate(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("item_date")), "yyyy-MM-dd"));
                info.setHour(c.getInt(c.getColumnIndexOrThrow("hour")));
                info.setStepCount(c.getInt(c.getColumnIndexOrThrow("step_count")));
                info.setCalorie(c.getString(c.getColumnIndexOrThrow("calorie")));
                info.setCreateTime(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("create_time")), "yyyy-MM-dd"));
                info.setLastUpdatedTime(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("last_updated_time")), "yyyy-MM-dd"));
                result.add(info);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Works like getStepItemsByDate, but over the inclusive range from startDate's day to
     * endDate's day. If startDate falls after endDate, no string lies between them and an empty
     * list comes back.
     */
    public List<SportItem> getStepItemsByStartDateAndEndDate(Date startDate, Date endDate, String userId) {

        List<SportItem> result = null;
        Cursor c = null;

        try {
            c = mDatabase.query("step_item", new String[]{"id", "user", "item_date", "hour",
                            "step_count", "calorie", "create_time", "last_updated_time"},
                    "item_date >= ? and  item_date  <= ? and user = ?",
                    new String[]{StringUtils.dateToString(startDate, "yyyy-MM-dd"),
                            StringUtils.dateToString(endDate, "yyyy-MM-dd"), userId},
                    null, null, "step_count desc");
            result = new ArrayList<SportItem>();
            while (c.moveToNext()) {
                SportItem info = new SportItem();
                info.setId(c.getString(c.getColumnIndexOrThrow("id")));
                info.setUserId(c.getString(c.getColumnIndexOrThrow("user")));
                info.setItemDate(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("item_date")), "yyyy-MM-dd"));
                info.setHour(c.getInt(c.getColumnIndexOrThrow("hour")));
                info.setStepCount(c.getInt(c.getColumnIndexOrThrow("step_count")));
                info.setCalorie(c.getString(c.getColumnIndexOrThrow("calorie")));
                info.setCreateTime(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("create_time")), "yyyy-MM-dd"));
                info.setLastUpdatedTime(StringUtils
                        .stringToDate(c.getString(c.getColumnIndexOrThrow("last_updated_time")), "yyyy-MM-dd"));
                result.add(info);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Deletes the user's step rows on every day from startDate to endDate inclusive, whether they
     * were uploaded or not.
     */
    public void delStepItemsBetweenStartDateAndEndDate(Date startDate, Date endDate, String userId) {
        try {
            mDatabase.delete("step_item", "item_date >= ? and  item_date  <= ? and user = ?",
                    new String[]{StringUtils.dateToString(startDate, "yyyy-MM-dd"),
                            StringUtils.dateToString(endDate, "yyyy-MM-dd"), userId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes a step row only when it both has this id and belongs to userId; a row with the id
     * but another user is left in place.
     */
    public void delStepItemsUserIdAndId(String userId, String id) {
        try {
            mDatabase.delete("step_item", "id = ?   and user = ?", new String[]{id, userId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 更新饮食
     *
     * @param uid
     * @param serverDietItems
     * @param star
     * @param end
     * @param isUpload
     */
    public void updateDietItem(String uid, List<DietItem> serverDietItems, Date star, Date end, boolean isUpload) {
        // serveList is the caller's list itself, so the items removed in the loop below also
        // disappear from serverDietItems.
        List<DietItem> serveList = serverDietItems;
        List<SportItem> locaList = getStepItemsByStartTimeAndEndTime(star, end, uid, 1);       //从数据库中获取已上传的运动数据

        if (serveList != null && serveList.size() > 0) {
            for (int i = 0; i < serveList.size(); i++) {
                String serverTime = StringUtils.dateToString(serveList.get(i).getItemDate(), "yyyy-MM-dd");
                for (int k = 0; k < locaList.size(); k++) {
                    String locaTime = StringUtils.dateToString(locaList.get(k).getItemDate(), "yyyy-MM-dd");
                    if (serverTime.equals(locaTime) && serveList.get(i).getHour() == locaList.get(k).getHour()) {
                        serveList.remove(i);
                        locaList.remove(k);
                        i--;
                        break;
                    }
                }
            }
        }

        // Each server item still in the list is inserted with its server id, is_upload 1 and
        // day-precision timestamps. A failing insert is logged and the loop moves on to the next
        // item.
        if (serveList != null && serveList.size() > 0) {
            for (DietItem item : serveList) {
                try {
                    ContentValues values = new ContentValues();
                    values.put("id", item.getId());
                    values.put("user", item.getUserId());
                    values.put("item_date", StringUtils.dateToString(item.getItemDate(), "yyyy-MM-dd"));
                    values.put("hour", item.getHour());
                    values.put("is_upload", 1);
                    values.put("calories_count", item.getCaloriesCount());
                    values.put("created_time", StringUtils.dateToString(item.getCreateTime(), "yyyy-MM-dd"));
                    values.put("last_updated_time", StringUtils.dateToString(item.getLastUpdatedTime(), "yyyy-MM-dd"));

                    mDatabase.insert("diet_item", null, values);
                } catch (java.lang.Exception ex) {
                    Log.e(TAG, ex.getLocalizedMessage(), ex);
                }
            }
        }
    }


    /**
     * Applies the same marking as updateStepItemForUpload to diet_item rows: is_upload becomes 1
     * and last_updated_time becomes today. An exception stops the remaining items.
     */
    public void updateDietItemForUpload(List<DietItem> items, boolean isUpload) {
        try {

            ContentValues values = new ContentValues();
            for (DietItem item : items) {
                values.put("is_upload", true);
                values.put("last_updated_time", StringUtils.dateToString(new Date(), "yyyy-MM-dd"));

                mDatabase.update("diet_item", values, " id=? ", new String[]{item.getId()});
            }
        } catch (java.lang.Exception ex) {
            Log.e(TAG, ex.getLocalizedMessage(), ex);
        }
    }

    /**
     * Returns only rows whose is_upload is exactly 0, ordered by highest calories_count first.
     * Rows where the flag is NULL are left out, unlike getStepItemsNotUpLoadByUser, which includes
     * them.
     */
    public List<DietItem> getDietItemNotUpLoadByUser(String userId) {

        List<DietItem> result = null;
        Cursor c = null;
        try {
            c = mDatabase.query("diet_item", new String[]{"id", "user", "item_date", "hour",
                            "calories_count", "is_upload", "created_time", "last_updated_time"},
                    "user  = ? and is_upload = 0",
                    new String[]{userId}, null, null, "calories_count desc");
            result = new ArrayList<DietItem>();
            while (c.moveToNext()) {
                DietItem info = new DietItem();
                info.setId(c.getString(c.getColumnIndexOrThrow("id")));
                info.setUserId(c.getString(c.getColumnIndexOrThrow("user")));
                info.setItemDate(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("item_date")), "yyyy-MM-dd"));
                info.setHour(c.getInt(c.getColumnIndexOrThrow("hour")));
                info.setCaloriesCount(c.getInt(c.getColumnIndexOrThrow("calories_count")));
                info.setCreatedTime(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("created_time")), "yyyy-MM-dd"));
                info.setLastUpdatedTime(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("last_updated_time")), "yyyy-MM-dd"));
                result.add(info);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    public void addOrUpdateDietItem(DietItem dietItem) {

        // Keeps one diet row per user, day and hour by adding the new calories onto an existing
        // row. Example: an existing 300 plus an incoming 200 writes 500 under the old row's id.
        // The passed dietItem is changed too, since its caloriesCount becomes the total. Both
        // paths leave the row flagged as not uploaded, so the new figure goes out on the next
        // upload.
        DietItem oldItem = getDietItemByDateAndHour(dietItem.getItemDate(), dietItem.getUserId(), dietItem.getHour());
        if (oldItem != null) {
            int totalCount = dietItem.getCaloriesCount() + oldItem.getCaloriesCount();
            dietItem.setCaloriesCount(totalCount);
            try {
                ContentValues values = new ContentValues();
                values.put("id", oldItem.getId());
                values.put("user", dietItem.getUserId());
                values.put("item_date", StringUtils.dateToString(dietItem.getItemDate(), "yyyy-MM-dd"));
                values.put("hour", dietItem.getHour());
                values.put("calories_count", dietItem.getCaloriesCount());
                values.put("is_upload", false);
                // The update matches on the old id and also writes that same id back, so the row
                // keeps its identity.
                mDatabase.update("diet_item", values, "id  = ?", new String[]{oldItem.getId() + ""});
            } catch (java.lang.Exception ex) {
                Log.e(TAG, ex.getLocalizedMessage(), ex);
            }
        } else {
            try {
                ContentValues values = new ContentValues();
                // No row exists for the slot, so a new one is inserted under a random UUID.
                // created_time and last_updated_time are not set on this path.
                values.put("id", UUID.randomUUID().toString());
                values.put("user", dietItem.getUserId());
                values.put("item_date", StringUtils.dateToString(dietItem.getItemDate(), "yyyy-MM-dd"));
                values.put("hour", dietItem.getHour());
                values.put("calories_count", dietItem.getCaloriesCount());
                values.put("is_upload", false);
                mDatabase.insert("diet_item", null, values);
            } catch (java.lang.Exception ex) {
                Log.e(TAG, ex.getLocalizedMessage(), ex);
            }
        }
    }

    /**
     * Returns the user's row for that day and hour, or null if there is none. If duplicates exist,
     * the descending order makes the one with the most calories win. Only five columns are read,
     * so the timestamps of the returned item stay unset.
     */
    public DietItem getDietItemByDateAndHour(Date date, String userId, int hour) {
        DietItem result = null;
        Cursor c = null;
        try {
            c = mDatabase.query("diet_item", new String[]{"id", "user", "item_date",
                            "hour", "calories_count"}, "item_date= ? and user = ? and hour  = ?",
                    new String[]{StringUtils.dateToString(date, "yyyy-MM-dd"), userId, hour + ""},
                    null, null, "calories_count  desc");
            if (c.moveToFirst()) {
                result = new DietItem();
                result.setId(c.getString(c.getColumnIndexOrThrow("id")));
                result.setUserId(c.getString(c.getColumnIndexOrThrow("user")));
                result.setItemDate(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("item_date")), "yyyy-MM-dd"));
                result.setHour(c.getInt(c.getColumnIndexOrThrow("hour")));
                result.setCaloriesCount(c.getInt(c.getColumnIndexOrThrow("calories_count")));
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Returns all of the user's diet rows for one day, highest calories_count first. Each item
     * carries only id, user, date, hour and calories.
     */
    public List<DietItem> getDietItemsByDate(Date date, String userId) {

        List<DietItem> result = null;
        Cursor c = null;
        try {
            c = mDatabase.query("diet_item", new String[]{"id", "user", "item_date",
                            "hour", "calories_count"}, "item_date= ? and user = ?",
                    new String[]{StringUtils.dateToString(date, "yyyy-MM-dd"),
                            userId}, null, null, "calories_count  desc");
            result = new ArrayList<DietItem>();
            while (c.moveToNext()) {
                DietItem info = new DietItem();
                info.setId(c.getString(c.getColumnIndexOrThrow("id")));
                info.setUserId(c.getString(c.getColumnIndexOrThrow("user")));
                info.setItemDate(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("item_date")), "yyyy-MM-dd"));
                info.setHour(c.getInt(c.getColumnIndexOrThrow("hour")));
                info.setCaloriesCount(c.getInt(c.getColumnIndexOrThrow("calories_count")));
                result.add(info);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Returns the diet rows over the inclusive day range with the same five columns, highest
     * calories first; rows from different days are mixed together in that order.
     */
    public List<DietItem> getDietItemsByStartDateAndEndDate(Date startDate, Date endDate, String userId) {

        List<DietItem> result = null;
        Cursor c = null;

        try {
            c = mDatabase.query("diet_item", new String[]{"id", "user", "item_date", "hour",
                            "calories_count"}, "item_date>= ? and item_date <= ? and user = ?",
                    new String[]{StringUtils.dateToString(startDate, "yyyy-MM-dd"),
                            StringUtils.dateToString(endDate, "yyyy-MM-dd"), userId}, null, null,
                    "calories_count  desc");
            result = new ArrayList<DietItem>();
            while (c.moveToNext()) {
                DietItem info = new DietItem();
                info.setId(c.getString(c.getColumnIndexOrThrow("id")));
                info.setUserId(c.getString(c.getColumnIndexOrThrow("user")));
                info.setItemDate(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("item_date")), "yyyy-MM-dd"));
                info.setHour(c.getInt(c.getColumnIndexOrThrow("hour")));
                info.setCaloriesCount(c.getInt(c.getColumnIndexOrThrow("calories_count")));
                result.add(info);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Deletes the user's diet rows on every day from startDate to endDate inclusive.
     */
    public void delDietItemsBetweenStartDateAndEndDate(Date startDate, Date endDate, String userId) {
        try {
            mDatabase.delete("diet_item", "item_date >= ? and  item_date  <= ? and user = ?",
                    new String[]{StringUtils.dateToString(startDate, "yyyy-MM-dd"),
                            StringUtils.dateToString(endDate, "yyyy-MM-dd"), userId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes all of the user's diet rows for a single day, every hour included.
     */
    public void delDietItemsByDate(Date date, String userId) {
        try {
            mDatabase.delete("diet_item", "item_date= ? and user = ?",
                    new String[]{StringUtils.dateToString(date, "yyyy-MM-dd"), userId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sums the minutes (end_mins minus start_mins) of the user's sleep segments with one
     * sleep_value on item_date. item_date is bound exactly as given, so it must already be in the
     * stored yyyy-MM-dd form. Example: segments from 60 to 120 and from 200 to 260 give 60 + 60 =
     * 120. A SUM query always yields one row, even when no rows match.
     */
    public int getSleepMinus(String item_date, int sleepValue, String userId) {
        String sql = "select sum (end_mins-start_mins )  from sleep_item where user=? and sleep_value =?  and item_date =? ";
        Cursor c = mDatabase.rawQuery(sql, new String[]{userId, sleepValue + "", item_date});
        int result = 0;
        if (c != null) {
            if (c.moveToNext()) {
                result = c.getInt(0);
            }
        }
        return result;
    }

    /**
     * Stores a sleep segment recorded on the device under a new random UUID with is_upload 0. The
     * timestamps are left unset.
     */
    public void addSleepItem(SleepItem item) {
        try {
            ContentValues values = new ContentValues();
            values.put("id", UUID.randomUUID().toString());
            values.put("user", item.getUserId());
            values.put("item_date", StringUtils.dateToString(item.getItemDate(), "yyyy-MM-dd"));
            values.put("start_mins", item.getStartMinutes());
            values.put("end_mins", item.getEndMinutes());
            values.put("sleep_value", item.getSleepValue());
            values.put("is_upload", false);

            mDatabase.insert("sleep_item", null, values);
        } catch (java.lang.Exception ex) {
            Log.e(TAG, ex.getLocalizedMessage(), ex);
        }
    }

    /**
     * Moves the end minute of segments found by user, day string and start minute. Every row
     * sharing that start minute is changed. execSQL is not wrapped in a try, so an SQLException
     * reaches the caller.
     */
    public void updateSleepItem(String userId, String mItemDate, int mStartMinutes, int endMinute) {
        String sql = "update sleep_item set end_mins =?  where user = ? and item_date = ?  and start_mins =? ";

        mDatabase.execSQL(sql, new String[]{endMinute + "", userId, mItemDate, mStartMinutes + ""});
    }

    /**
     * Inserts a server sleep segment with the server's id, its day-precision timestamps and
     * is_upload 1, without checking for an existing row.
     */
    public void addSleepItemFromServer(SleepItem item) {
        try {

            ContentValues values = new ContentValues();
            values.put("id", item.getId());
            values.put("user", item.getUserId());
            values.put("item_date", StringUtils.dateToString(item.getItemDate(), "yyyy-MM-dd"));
            values.put("start_mins", item.getStartMinutes());
            values.put("end_mins", item.getEndMinutes());
            values.put("sleep_value", item.getSleepValue());
            values.put("created_time", StringUtils.dateToString(item.getCreateTime(), "yyyy-MM-dd"));
            values.put("last_updated_time", StringUtils.dateToString(item.getLastUpdatedTime(), "yyyy-MM-dd"));
            values.put("is_upload", true);

            mDatabase.insert("sleep_item", null, values);
        } catch (java.lang.Exception ex) {
            Log.e(TAG, ex.getLocalizedMessage(), ex);
        }
    }

    /**
     * Marks each listed sleep row as uploaded and stamps it with today's date. One exception ends
     * the loop for the remaining items.
     */
    public void updateSleepItemForUpload(List<SleepItem> items, boolean isUpload) {
        try {
            ContentValues values = new ContentValues();
            for (SleepItem item : items) {
                values.put("is_upload", true);
                values.put("last_updated_time", StringUtils.dateToString(new Date(), "yyyy-MM-dd"));

                mDatabase.update("sleep_item", values, " id=? ", new String[]{item.getId()});
            }
        } catch (java.lang.Exception ex) {
            Log.e(TAG, ex.getLocalizedMessage(), ex);
        }
    }

    /**
     * Returns rows whose is_upload is exactly 0. No ORDER BY is given, so the order is whatever
     * SQLite returns.
     */
    public List<SleepItem> getSleepItemNotUpLoadByUser(String userId) {

        List<SleepItem> result = null;
        Cursor c = null;
        try {
            c = mDatabase.query("sleep_item", new String[]{"id", "user", "item_date",
                            "start_mins", "end_mins", "sleep_value", "created_time",
                            "last_updated_time"}, "user  = ? and is_upload = 0",
                    new String[]{userId}, null, null, null);
            result = new ArrayList<SleepItem>();
            while (c.moveToNext()) {
                SleepItem info = new SleepItem();
                info.setId(c.getString(c.getColumnIndexOrThrow("id")));
                info.setUserId(c.getString(c.getColumnIndexOrThrow("user")));
                info.setItemDate(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("item_date")), "yyyy-MM-dd"));
                info.setStartMinutes(c.getInt(c.getColumnIndexOrThrow("start_mins")));
                info.setEndMinutes(c.getInt(c.getColumnIndexOrThrow("end_mins")));
                info.setSleepValue(c.getInt(c.getColumnIndexOrThrow("sleep_value")));
                info.setCreateTime(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("created_time")), "yyyy-MM-dd"));
                info.setLastUpdatedTime(StringUtils.stringToDate(c
                        .getString(c.getColumnIndexOrThrow("last_updated_time")), "yyyy-MM-dd"));
                result.add(info);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Matches only the day and has no user condition, so segments of every user stored for that
     * date are returned. Only the six core columns are filled.
     */
    public List<SleepItem> getSleepItems(Date date) {

        List<SleepItem> result = null;
        Cursor c = null;

        try {
            c = mDatabase.query("sleep_item", new String[]{"id", "user", "item_date",
                            "start_mins", "end_mins", "sleep_value"}, "item_date=?",
                    new String[]{StringUtils.dateToString(date, "yyyy-MM-dd")},
                    null, null, null);
            result = new ArrayList<SleepItem>();
            while (c.moveToNext()) {
                SleepItem info = new SleepItem();
                info.setId(c.getString(c.getColumnIndexOrThrow("id")));
                info.setUserId(c.getString(c.getColumnIndexOrThrow("user")));
                info.setItemDate(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("item_date")), "yyyy-MM-dd"));
                info.setStartMinutes(c.getInt(c.getColumnIndexOrThrow("start_mins")));
                info.setEndMinutes(c.getInt(c.getColumnIndexOrThrow("end_mins")));
                info.setSleepValue(c.getInt(c.getColumnIndexOrThrow("sleep_value")));
                result.add(info);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Returns the user's segments of that day that lie wholly inside the window: a segment must
     * start at or after startMinutes and end at or before endMinutes. Example with 0 and 480: a
     * segment from 100 to 200 is kept, while one from 470 to 500 is left out.
     */
    public List<SleepItem> getSleepItems(Date date, int startMinutes, int endMinutes, String userId) {

        List<SleepItem> result = null;
        Cursor c = null;
        try {
            c = mDatabase.query("sleep_item", new String[]{"id", "user", "item_date",
                            "start_mins", "end_mins", "sleep_value"},
                    "item_date =? and  start_mins  >= ? and end_mins <= ? and user = ?",
                    new String[]{StringUtils.dateToString(date, "yyyy-MM-dd"),
                            startMinutes + "", endMinutes + "", userId},
                    null, null, null);
            result = new ArrayList<SleepItem>();

            while (c.moveToNext()) {
                SleepItem info = new SleepItem();
                info.setId(c.getString(c.getColumnIndexOrThrow("id")));
                info.setUserId(c.getString(c.getColumnIndexOrThrow("user")));
                info.setItemDate(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("item_date")), "yyyy-MM-dd"));
                info.setStartMinutes(c.getInt(c.getColumnIndexOrThrow("start_mins")));
                info.setEndMinutes(c.getInt(c.getColumnIndexOrThrow("end_mins")));
                info.setSleepValue(c.getInt(c.getColumnIndexOrThrow("sleep_value")));
                result.add(info);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Returns the user's sleep segments on every day from startDate to endDate inclusive, in no
     * set order.
     */
    public List<SleepItem> getSleepItemsByStartAndEndDate(Date startDate, Date endDate, String userId) {
        List<SleepItem> result = null;
        Cursor c = null;

        try {
            c = mDatabase.query("sleep_item", new String[]{"id", "user", "item_date",
                            "start_mins", "end_mins", "sleep_value"},
                    "item_date  >= ? and item_date <= ? and user = ?",
                    new String[]{StringUtils.dateToString(startDate, "yyyy-MM-dd"),
                            StringUtils.dateToString(endDate, "yyyy-MM-dd"), userId},
                    null, null, null);

            result = new ArrayList<SleepItem>();

            while (c.moveToNext()) {
                SleepItem info = new SleepItem();
                info.setId(c.getString(c.getColumnIndexOrThrow("id")));
                info.setUserId(c.getString(c.getColumnIndexOrThrow("user")));
                info.setItemDate(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("item_date")), "yyyy-MM-dd"));
                info.setStartMinutes(c.getInt(c.getColumnIndexOrThrow("start_mins")));
                info.setEndMinutes(c.getInt(c.getColumnIndexOrThrow("end_mins")));
                info.setSleepValue(c.getInt(c.getColumnIndexOrThrow("sleep_value")));

                result.add(info);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }


    /**
     * Removes every sports setting of the user, so getSportsSetting returns null afterwards for
     * any date.
     */
    public void delSportsSettingByUserId(String userId) {
        try {
            mDatabase.delete("sports_setting", "user_id  = ? ", new String[]{userId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes one sports setting, and only when it belongs to userId.
     */
    public void delSportsSettingByUserIdAndId(String userId, String id) {
        try {
            mDatabase.delete("sports_setting", "user_id  = ? and id = ?", new String[]{userId, id});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every sleep setting of the user.
     */
    public void delSleepSettingByUserId(String userId) {
        try {
            mDatabase.delete("sleep_setting", "user_id  = ? ", new String[]{userId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Deletes one sleep segment, matched on both user and id.
     */
    public void delSleepItemByUserIdAndId(String userId, String id) {
        try {
            mDatabase.delete("sleep_item", "user  = ? and id = ?", new String[]{userId, id});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void delSleepItemByUserIdAndDate(String userId) {
        try {
            // Only the user is matched, so every sleep row of userId is deleted, whatever its
            // date.
            mDatabase.delete("sleep_item", "user  = ? ", new String[]{userId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every diet setting of the user.
     */
    public void delDietSettingByUserId(String userId) {
        try {
            mDatabase.delete("diet_setting", "user_id  = ? ", new String[]{userId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes one diet setting, and only when it belongs to userId.
     */
    public void delDietSettingByUserIdAndId(String userId, String id) {
        try {
            mDatabase.delete("diet_setting", "user_id  = ? and id = ?", new String[]{userId, id});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the setting in effect on date: rows set up on or before that day are sorted newest
     * first, and only the first is read. Example: with settings set up on day 1 and day 10 of a
     * month, a query for day 5 returns the day-1 setting and day 12 returns the day-10 one.
     * Returns null when the user had no setting by then.
     */
    public SportSetting getSportsSetting(Date date, String userId) {

        List<SportSetting> result = null;
        SportSetting returnSetting = null;
        Cursor c = null;

        try {
            c = mDatabase.query("sports_setting", new String[]{"id", "user_id", "value",
                            "setup_time", "type", "created_time", "last_updated_time"},
                    "setup_time <= ? and user_id = ? ",
                    new String[]{StringUtils.dateToString(date, "yyyy-MM-dd"), userId},
                    null, null, "setup_time desc");
            // The cursor advances once, so the list holds at most one element, and returnSetting
            // is that element or null.
            result = new ArrayList<SportSetting>();
            if (c.moveToNext()) {
                SportSetting info = new SportSetting();
                info.setId(c.getString(c.getColumnIndexOrThrow("id")));
                info.setUserId(c.getString(c.getColumnIndexOrThrow("user_id")));
                info.setValue(c.getString(c.getColumnIndexOrThrow("value")));
                info.setSetupTime(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("setup_time")), "yyyy-MM-dd"));
                info.setType(c.getString(c.getColumnIndexOrThrow("type")));
                info.setCreateTime(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("created_time")), "yyyy-MM-dd"));
                info.setLastUpdateTime(StringUtils.stringToDate(c
                        .getString(c.getColumnIndexOrThrow("last_updated_time")), "yyyy-MM-dd"));
                result.add(info);

            }
            if (result.size() > 0) {
                returnSetting = result.get(0);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return returnSetting;
    }

    /**
     * Each call inserts a new row under a random UUID. Earlier rows stay, so getSportsSetting can
     * still answer for past dates through setup_time.
     */
    public void addSportsSetting(SportSetting sportsSettings) {
        try {
            ContentValues values = new ContentValues();
            values.put("id", UUID.randomUUID().toString());
            values.put("user_id", sportsSettings.getUserId());
            values.put("value", sportsSettings.getValue());
            values.put("setup_time", StringUtils.dateToString(sportsSettings.getSetupTime(), "yyyy-MM-dd"));
            values.put("type", sportsSettings.getType());
            mDatabase.insert("sports_setting", null, values);
            ObandAppLog.v(TAG, "addsportsSettings   success!!!");
        } catch (java.lang.Exception ex) {
            Log.e(TAG, ex.getLocalizedMessage(), ex);
        }
    }

    public void updateSportsSetting(SportSetting sportsSettings) {
        try {
            ContentValues values = new ContentValues();
            values.put("id", UUID.randomUUID().toString());
            values.put("user_id", sportsSettings.getUserId());
            values.put("value", sportsSettings.getValue());
            values.put("setup_time", StringUtils.dateToString(sportsSettings.getSetupTime(), "yyyy-MM-dd"));
            values.put("type", sportsSettings.getType());
            // Matches the row by the id the caller passes in; when nothing matches, no row is
            // written and none is inserted.
            mDatabase.update("sports_setting", values, "id = ? ", new String[]{sportsSettings.getId()});
            ObandAppLog.v(TAG, "updatesportsSettings   success!!!");
        } catch (java.lang.Exception ex) {
            Log.e(TAG, ex.getLocalizedMessage(), ex);
        }
    }

    /**
     * Applies the same rule as getSportsSetting to diet goals: the newest setup_time on or before
     * date wins, or null when there is none.
     */
    public DietSetting getDietSetting(Date date, String userId) {
        List<DietSetting> result = null;
        DietSetting returnSetting = null;
        Cursor c = null;
        try {
            c = mDatabase.query("diet_setting", new String[]{"id", "user_id", "value",
                            "setup_time", "type", "created_time", "last_updated_time"},
                    "setup_time <=? and user_id = ?",
                    new String[]{StringUtils.dateToString(date, "yyyy-MM-dd"), userId},
                    null, null, "setup_time  desc");
            result = new ArrayList<DietSetting>();
            if (c.moveToNext()) {
                DietSetting info = new DietSetting();
                info.setId(c.getString(c.getColumnIndexOrThrow("id")));
                info.setUserId(c.getString(c.getColumnIndexOrThrow("user_id")));
                info.setValue(c.getString(c.getColumnIndexOrThrow("value")));
                info.setSetupTime(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("setup_time")), "yyyy-MM-dd"));
                info.setType(c.getString(c.getColumnIndexOrThrow("type")));
                info.setCreateTime(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("created_time")), "yyyy-MM-dd"));
                info.setLastUpdateTime(StringUtils.stringToDate(c.getString(c
                        .getColumnIndexOrThrow("last_updated_time")), "yyyy-MM-dd"));
                result.add(info);
            }
            if (result.size() > 0) {
                returnSetting = result.get(0);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return returnSetting;
    }

    /**
     * Adds a dated diet goal as a new row under a random UUID, so earlier goals stay available for
     * past dates.
     */
    public void addDietSetting(DietSetting caloriesSettings) {
        try {
            ContentValues values = new ContentValues();
            values.put("id", UUID.randomUUID().toString());
            values.put("user_id", caloriesSettings.getUserId());
            values.put("value", caloriesSettings.getValue());
            values.put("setup_time", StringUtils.dateToString(caloriesSettings.getSetupTime(), "yyyy-MM-dd"));
            values.put("type", caloriesSettings.getType());
            mDatabase.insert("diet_setting", null, values);
            ObandAppLog.v(TAG, "adddietsSettings   success!!!");
        } catch (java.lang.Exception ex) {
            Log.e(TAG, ex.getLocalizedMessage(), ex);
        }
    }

    /**
     * Updates the diet setting whose id is caloriesSettings.getId(); nothing happens when no row
     * has that id.
     */
    public void updateDietSetting(DietSetting caloriesSettings) {
        try {
            ContentValues values = new ContentValues();
            values.put("id", UUID.randomUUID().toString());
            values.put("user_id", caloriesSettings.getUserId());
            values.put("value", caloriesSettings.getValue());
            values.put("setup_time", StringUtils.dateToString(caloriesSettings.getSetupTime(), "yyyy-MM-dd"));
            values.put("type", caloriesSettings.getType());
            mDatabase.update("diet_setting", values, "id  = ?", new String[]{caloriesSettings.getId()});
            ObandAppLog.v(TAG, "updatedietsSettings   success!!!");
        } catch (java.lang.Exception ex) {
            Log.e(TAG, ex.getLocalizedMessage(), ex);
        }
    }

    /**
     * Unlike the sports and diet versions, this loop reads every matching row, but only the first
     * is returned: the one with the latest setup_time on or before date. isopen is read back as an
     * int.
     */
    public SleepSetting getSleepSetting(Date date, String userId) {
        List<SleepSetting> result = null;
        SleepSetting returnSetting = null;
        Cursor c = null;

        try {
            c = mDatabase.query("sleep_setting", new String[]{"id", "user_id", "start_time",
                            "end_time", "setup_time", "type", "created_time",
                            "last_updated_time", "isopen"},
                    "setup_time <=? and  user_id  = ? ",
                    new String[]{StringUtils.dateToString(date, "yyyy-MM-dd"), userId},
                    null, null, "setup_time   desc");
            result = new ArrayList<SleepSetting>();
            while (c.moveToNext()) {
                SleepSetting info = new SleepSetting();
                info.setId(c.getString(c.getColumnIndexOrThrow("id")));
                info.setUserId(c.getString(c.getColumnIndexOrThrow("user_id")));
                info.setStartTime(c.getInt(c.getColumnIndexOrThrow("start_time")));
                info.setEndTime(c.getInt(c.getColumnIndexOrThrow("end_time")));
                info.setSetupTime(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("setup_time")), "yyyy-MM-dd"));
                info.setType(c.getString(c.getColumnIndexOrThrow("type")));
                info.setCreateTime(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("created_time")), "yyyy-MM-dd"));
                info.setLastUpdateTime(StringUtils.stringToDate(c.getString(c
                        .getColumnIndexOrThrow("last_updated_time")), "yyyy-MM-dd"));
                info.setIsOpen(c.getInt(c.getColumnIndexOrThrow("isopen")));
                result.add(info);
            }
            if (result.size() > 0) {
                returnSetting = result.get(0);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return returnSetting;
    }

    /**
     * Inserts a new sleep setting under a random UUID, with its start and end times and its isopen
     * value stored as given.
     */
    public void addSleepSetting(SleepSetting sleepSettings) {
        try {
            ContentValues values = new ContentValues();
            values.put("id", UUID.randomUUID().toString());
            values.put("user_id", sleepSettings.getUserId());
            values.put("start_time", sleepSettings.getStartTime());
            values.put("end_time", sleepSettings.getEndTime());
            values.put("setup_time", StringUtils.dateToString(sleepSettings.getSetupTime(), "yyyy-MM-dd"));
            values.put("type", sleepSettings.getType());
            values.put("isopen", sleepSettings.getIsOpen());
            mDatabase.insert("sleep_setting", null, values);
            ObandAppLog.v(TAG, "addsleepSettings   success!!!");
        } catch (java.lang.Exception ex) {
            Log.e(TAG, ex.getLocalizedMessage(), ex);
        }
    }

    /**
     * Updates the sleep setting matched by sleepSettings.getId(); a missing id writes nothing.
     */
    public void updateSleepSetting(SleepSetting sleepSettings) {
        try {
            ContentValues values = new ContentValues();
            values.put("id", UUID.randomUUID().toString());
            values.put("user_id", sleepSettings.getUserId());
            values.put("start_time", sleepSettings.getStartTime());
            values.put("end_time", sleepSettings.getEndTime());
            values.put("setup_time", StringUtils.dateToString(sleepSettings.getSetupTime(), "yyyy-MM-dd"));
            values.put("type", sleepSettings.getType());
            values.put("isopen", sleepSettings.getIsOpen());
            mDatabase.update("sleep_setting", values, "id  = ?", new String[]{sleepSettings.getId()});
            ObandAppLog.v(TAG, "updatedietsSettings   success!!!");
        } catch (java.lang.Exception ex) {
            Log.e(TAG, ex.getLocalizedMessage(), ex);
        }
    }

    /**
     * Binds a device code to a user under a new UUID. No check for an existing pair is made here,
     * and created_time is not set.
     */
    public void addUserDevice(UserDevice userDevice) {
        try {
            ContentValues values = new ContentValues();
            values.put("id", UUID.randomUUID().toString());
            values.put("user_id", userDevice.getUserId());
            values.put("device_code", userDevice.getDeviceCode());
            mDatabase.insert("user_device", null, values);
            ObandAppLog.v(TAG, "bindUserDevice   success!!!");
        } catch (java.lang.Exception ex) {
            Log.e(TAG, ex.getLocalizedMessage(), ex);
        }
    }

    /**
     * userCode is compared against device_code, and every row holding that user and code pair is
     * removed.
     */
    public void deleteUserDevice(String userId, String userCode) {

        try {
            mDatabase.delete("user_device", "user_id =? and device_code =?", new String[]{userId, userCode});
            ObandAppLog.v(TAG, "deleteUserDevice   success!!!");
        } catch (java.lang.Exception ex) {
            Log.e(TAG, ex.getLocalizedMessage(), ex);
        }
    }

    /**
     * Lists the user's device bindings with the newest created_time first; the list is empty when
     * there are none.
     */
    public List<UserDevice> getUserDeviceByUser(String userId) {
        List<UserDevice> result = null;
        Cursor c = null;
        try {
            c = mDatabase.query("user_device", new String[]{"id", "user_id", "device_code", "created_time",
                            "last_updated_time"}, "user_id  = ? ",
                    new String[]{userId}, null, null, "created_time  desc");
            result = new ArrayList<UserDevice>();
            while (c.moveToNext()) {
                UserDevice info = new UserDevice();
                info.setId(c.getString(c.getColumnIndexOrThrow("id")));
                info.setUserId(c.getString(c.getColumnIndexOrThrow("user_id")));
                info.setDeviceCode(c.getString(c.getColumnIndexOrThrow("device_code")));
                info.setCreateTime(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("created_time")), "yyyy-MM-dd"));
                info.setLastUpdateTime(StringUtils.stringToDate(c.getString(c
                        .getColumnIndexOrThrow("last_updated_time")), "yyyy-MM-dd"));
                result.add(info);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }


    /**
     * Lists every binding of one device code across all users, newest first.
     */
    public List<UserDevice> getUserDeviceByDevice(String deviceCode) {
        List<UserDevice> result = null;
        Cursor c = null;
        try {
            c = mDatabase.query("user_device", new String[]{"id", "user_id", "device_code", "created_time",
                            "last_updated_time"}, "device_code  = ? ",
                    new String[]{deviceCode}, null, null, "created_time  desc");
            result = new ArrayList<UserDevice>();
            while (c.moveToNext()) {
                UserDevice info = new UserDevice();
                info.setId(c.getString(c.getColumnIndexOrThrow("id")));
                info.setUserId(c.getString(c.getColumnIndexOrThrow("user_id")));
                info.setDeviceCode(c.getString(c.getColumnIndexOrThrow("device_code")));
                info.setCreateTime(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("created_time")), "yyyy-MM-dd"));
                info.setLastUpdateTime(StringUtils.stringToDate(c.getString(c
                        .getColumnIndexOrThrow("last_updated_time")), "yyyy-MM-dd"));
                result.add(info);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * **********************汇总数据********************************
     */
    public List<DataStatistical> getDataStatisticalByStartEndDateAndUserId(Date startDate, Date endDate, String userId) {
        // Returns the user's daily summary rows over the inclusive day range, ordered by item_date
        // ascending, which for yyyy-MM-dd strings is chronological order. Days without a row are
        // simply absent, so the list can be shorter than the range.
        List<DataStatistical> list = null;
        Cursor c = null;
        ObandAppLog.v(TAG, "==============00000=====" + StringUtils.dateToString(startDate, "yyyy-MM-dd"));
        ObandAppLog.v(TAG, "==============00000=====" + StringUtils.dateToString(endDate, "yyyy-MM-dd"));
        try {
            // The list is created before the query, so an IllegalArgumentException yields an empty
            // or partial list rather than null.
            list = new ArrayList<DataStatistical>();
            c = mDatabase.query("data_statistical", new String[]{"item_date", "sport", "sleep", "diet", "depth", "calorie", "user_id"},
                    "item_date  >= ? and item_date <= ? and user_id = ?",
                    new String[]{StringUtils.dateToString(startDate, "yyyy-MM-dd"), StringUtils.dateToString(endDate, "yyyy-MM-dd"), userId}, null, null,
                    "item_date");

            while (c.moveToNext()) {
                DataStatistical ds = new DataStatistical();
                ds.setItemDate(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("item_date")), "yyyy-MM-dd"));
                ds.setUserId(c.getString(c.getColumnIndexOrThrow("user_id")));
                ds.setSport(c.getInt(c.getColumnIndexOrThrow("sport")));
                ds.setSleep(c.getInt(c.getColumnIndexOrThrow("sleep")));
                ds.setDiet(c.getInt(c.getColumnIndexOrThrow("diet")));
                ds.setDepth(c.getInt(c.getColumnIndexOrThrow("depth")));
                ds.setCalorie(c.getInt(c.getColumnIndexOrThrow("calorie")));

                list.add(ds);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * Returns the summary row for one day, or null. addDataStatisticalsFromServer relies on the
     * null case to choose an insert over an update.
     */
    public DataStatistical getDataStatisticalByDateAndUserId(Date itemDate, String userId) {
        DataStatistical ds = null;
        Cursor c = null;
        try {
            c = mDatabase.query("data_statistical", new String[]{"item_date", "sport", "sleep", "diet", "depth", "calorie", "user_id"}, "item_date  = ? and user_id = ?",
                    new String[]{StringUtils.dateToString(itemDate, "yyyy-MM-dd"), userId}, null, null, null);

            if (c.moveToFirst()) {
                ds = new DataStatistical();
                ds.setItemDate(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("item_date")), "yyyy-MM-dd"));
                ds.setUserId(c.getString(c.getColumnIndexOrThrow("user_id")));
                ds.setSport(c.getInt(c.getColumnIndexOrThrow("sport")));
                ds.setSleep(c.getInt(c.getColumnIndexOrThrow("sleep")));
                ds.setDiet(c.getInt(c.getColumnIndexOrThrow("diet")));
                ds.setDepth(c.getInt(c.getColumnIndexOrThrow("depth")));
                ds.setCalorie(c.getInt(c.getColumnIndexOrThrow("calorie")));
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ds;
    }

    /**
     * Inserts a full summary row with all six values. No existence check is made here, so callers
     * go through addDataStatisticalsFromServer to avoid a second row for the same day.
     */
    public void addDataStatisticalFromServer(DataStatistical item) {
        try {
            ContentValues values = new ContentValues();
            values.put("item_date", StringUtils.dateToString(item.getItemDate(), "yyyy-MM-dd"));
            values.put("sport", item.getSport());
            values.put("sleep", item.getSleep());
            values.put("diet", item.getDiet());
            values.put("depth", item.getDepth());
            values.put("calorie", item.getCalorie());
            values.put("user_id", item.getUserId());
            mDatabase.insert("data_statistical", null, values);
        } catch (java.lang.Exception ex) {
            Log.e(TAG, ex.getLocalizedMessage(), ex);
        }
    }

    /**
     * Overwrites all summary columns of the row keyed by day and user. When no such row exists,
     * nothing is written.
     */
    public void updateDataStatisticalFromServer(DataStatistical data) {
        try {
            ContentValues values = new ContentValues();
            values.put("item_date", StringUtils.dateToString(data.getItemDate(), "yyyy-MM-dd"));
            values.put("sport", data.getSport());
            values.put("sleep", data.getSleep());
            values.put("diet", data.getDiet());
            values.put("depth", data.getDepth());
            values.put("calorie", data.getCalorie());
            values.put("user_id", data.getUserId());
            mDatabase.update("data_statistical", values, "item_date = ? and user_id = ?",
                    new String[]{StringUtils.dateToString(data.getItemDate(), "yyyy-MM-dd"), data.getUserId()});
        } catch (java.lang.Exception ex) {
            Log.e(TAG, ex.getLocalizedMessage(), ex);
        }
    }

    /**
     * Changes only the sport column of an existing summary row. If the day has no row yet, the
     * update matches nothing and the value is lost, so the row has to be created first through the
     * insert path.
     */
    public void updateDataStatisticalFromNowDB(int sport, Date itemDate, String userId) {
        try {
            String currentDate = StringUtils.dateToString(itemDate, "yyyy-MM-dd");
            ContentValues values = new ContentValues();
            values.put("sport", sport);
            mDatabase.update("data_statistical", values, "item_date = ? and user_id = ?", new String[]{currentDate, userId});
        } catch (java.lang.Exception ex) {
            Log.e(TAG, ex.getLocalizedMessage(), ex);
        }
    }


    /**
     * Changes only the calorie column of the existing row for that day and user; a day without a
     * row stays without one.
     */
    public void updateDataStatisticalCaloriesFromNowDB(int calories, Date itemDate, String userId) {
        try {
            String currentDate = StringUtils.dateToString(itemDate, "yyyy-MM-dd");
            ContentValues values = new ContentValues();
            values.put("calorie", calories);
            mDatabase.update("data_statistical", values, "item_date = ? and user_id = ?", new String[]{currentDate, userId});
        } catch (java.lang.Exception ex) {
            Log.e(TAG, ex.getLocalizedMessage(), ex);
        }
    }

    /**
     * Overwrites all five summary values of an existing day row in one update; the values go to
     * the columns of the same names.
     */
    public void updateDataStatisticalFromNowDB(int sport, int sleep, int depth, int diet, int calorie, Date itemDate, String userId) {
        try {
            String currentDate = StringUtils.dateToString(itemDate, "yyyy-MM-dd");
            ContentValues values = new ContentValues();
            values.put("sport", sport);
            values.put("sleep", sleep);
            values.put("depth", depth);
            values.put("calorie", calorie);
            values.put("diet", diet);
            mDatabase.update("data_statistical", values, "item_date = ? and user_id = ?", new String[]{currentDate, userId});
        } catch (java.lang.Exception ex) {
            Log.e(TAG, ex.getLocalizedMessage(), ex);
        }
    }


    /**
     * Updates sleep, depth and diet while leaving sport and calorie as they are; like the other
     * partial updates, it creates no row.
     */
    public void updateDataStatisticalFromNowDB(int sleep, int depth, int diet, Date itemDate, String userId) {
        try {
            String currentDate = StringUtils.dateToString(itemDate, "yyyy-MM-dd");
            ContentValues values = new ContentValues();
            values.put("sleep", sleep);
            values.put("depth", depth);
            values.put("diet", diet);
            mDatabase.update("data_statistical", values, "item_date = ? and user_id = ?", new String[]{currentDate, userId});
        } catch (java.lang.Exception ex) {
            Log.e(TAG, ex.getLocalizedMessage(), ex);
        }
    }

    /**
     * Changes only the diet column of the existing summary row.
     */
    public void updateDataStatisticalDiet(int diet, Date itemDate, String userId) {
        try {
            String currentDate = StringUtils.dateToString(itemDate, "yyyy-MM-dd");
            ContentValues values = new ContentValues();
            values.put("diet", diet);
            mDatabase.update("data_statistical", values, "item_date = ? and user_id = ?", new String[]{currentDate, userId});
        } catch (java.lang.Exception ex) {
            Log.e(TAG, ex.getLocalizedMessage(), ex);
        }
    }

    /**
     * Upserts each summary row: a lookup by day and user decides between an insert and a full
     * update, which keeps one row per day and user for rows arriving here. Null or empty input
     * does nothing.
     */
    public void addDataStatisticalsFromServer(List<DataStatistical> dslist) {
        if (dslist != null && dslist.size() > 0) {
            for (int i = 0; i < dslist.size(); i++) {
                DataStatistical ds = dslist.get(i);
                DataStatistical dItem = getDataStatisticalByDateAndUserId(ds.getItemDate(), ds.getUserId());
                if (dItem == null) {
                    addDataStatisticalFromServer(ds);
                } else {
                    updateDataStatisticalFromServer(ds);
                }
            }
        }
    }

    // 从汇总表获取本地某天的运动数据
    public int getSportDatafromTableStatistical(Date day, String userId) {
        // Reads the sport value of the user's summary row for one day. The cursor is not wrapped
        // in a try, so a query failure reaches the caller.
        String sql = "select sport from data_statistical where item_date = ? and user_id=?";
        Cursor c = mDatabase.rawQuery(sql, new String[]{StringUtils.dateToString(day, "yyyy-MM-dd"), userId});
        int result = 0;
        if (c != null) {
            // The loop keeps overwriting result, so if several rows exist the last one read wins;
            // with no rows, 0 is returned.
            while (c.moveToNext()) {
                result = c.getInt(0);
            }
        }
        return result;
    }

    public void delDataStatisticalByDateAndUser(String date, String userId) {
        try {
            // date is wrapped in % for LIKE, so every summary row of the user whose item_date
            // contains it is deleted. A full yyyy-MM-dd string removes that day, while a yyyy-MM
            // string removes the whole month.
            mDatabase.delete("data_statistical", "user_id = ? and item_date like ? ", new String[]{userId, "%" + date + "%"});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts a reminder window given by start and end hour and minute, with its isopen and
     * spacing values, under a new UUID.
     */
    public void addSportRemindItem(SportRemindItem item) {
        try {
            ContentValues values = new ContentValues();
            values.put("id", UUID.randomUUID().toString());
            values.put("start_hour", item.getStartHour());
            values.put("start_min", item.getStartMin());
            values.put("end_hour", item.getEndHour());
            values.put("end_min", item.getEndMin());
            values.put("isopen", item.getIsOpen());
            values.put("spacing", item.getSpacing());
            values.put("user_id", item.getUserId());
            mDatabase.insert("sport_remind", null, values);
            ObandAppLog.v(TAG, "addsportRemindItem   success!!!");
        } catch (java.lang.Exception ex) {
            Log.e(TAG, ex.getLocalizedMessage(), ex);
        }
    }

    /**
     * Rewrites every reminder column, id included, of the row matching item.getId(); nothing is
     * inserted when the id is absent.
     */
    public void updateSportRemindItem(SportRemindItem item) {
        try {
            ContentValues values = new ContentValues();
            values.put("id", item.getId());
            values.put("start_hour", item.getStartHour());
            values.put("start_min", item.getStartMin());
            values.put("end_hour", item.getEndHour());
            values.put("end_min", item.getEndMin());
            values.put("isopen", item.getIsOpen());
            values.put("spacing", item.getSpacing());
            values.put("user_id", item.getUserId());
            mDatabase.update("sport_remind", values, "id = ?", new String[]{item.getId()});
            ObandAppLog.v(TAG, "updatesportRemindItem   success!!!");
        } catch (java.lang.Exception ex) {
            Log.e(TAG, ex.getLocalizedMessage(), ex);
        }
    }

    /**
     * Returns every reminder of the user; the list is never null but may be empty. created_time
     * and last_updated_time are selected but not copied into the items.
     */
    public List<SportRemindItem> getSportRemindByUser(String userId) {
        Cursor c = mDatabase.query("sport_remind", new String[]{"id", "start_hour", "start_min", "end_hour", "end_min", "isopen", "spacing", "user_id", "created_time", "last_updated_time"},
                "user_id  = ? ", new String[]{userId}, null, null, null);
        List<SportRemindItem> list = new ArrayList<SportRemindItem>();
        while (c.moveToNext()) {
            SportRemindItem item = new SportRemindItem();
            item.setId(c.getString(c.getColumnIndexOrThrow("id")));
            item.setUserId(c.getString(c.getColumnIndexOrThrow("user_id")));
            item.setStartHour(c.getInt(c.getColumnIndexOrThrow("start_hour")));
            item.setStartMin(c.getInt(c.getColumnIndexOrThrow("start_min")));
            item.setEndHour(c.getInt(c.getColumnIndexOrThrow("end_hour")));
            item.setEndMin(c.getInt(c.getColumnIndexOrThrow("end_min")));
            item.setIsOpen(c.getInt(c.getColumnIndexOrThrow("isopen")));
            item.setSpacing(c.getInt(c.getColumnIndexOrThrow("spacing")));

            list.add(item);
        }
        return list;
    }

    public SportRemindItem getSportRemindByID(String Id) {
        Cursor c = mDatabase.query("sport_remind", new String[]{"id", "start_hour", "start_min", "end_hour", "end_min", "isopen", "spacing", "user_id", "created_time", "last_updated_time"},
                "id  = ? ", new String[]{Id}, null, null, null);
        SportRemindItem item = null;

        // Only the first row is read, and null is returned when no reminder has this id. Unlike
        // getSportRemindByUser, this also fills both timestamps.
        if (c.moveToNext()) {
            item = new SportRemindItem();
            item.setId(c.getString(c.getColumnIndexOrThrow("id")));
            item.setUserId(c.getString(c.getColumnIndexOrThrow("user_id")));
            item.setStartHour(c.getInt(c.getColumnIndexOrThrow("start_hour")));
            item.setStartMin(c.getInt(c.getColumnIndexOrThrow("start_min")));
            item.setEndHour(c.getInt(c.getColumnIndexOrThrow("end_hour")));
            item.setEndMin(c.getInt(c.getColumnIndexOrThrow("end_min")));
            item.setIsOpen(c.getInt(c.getColumnIndexOrThrow("isopen")));
            item.setSpacing(c.getInt(c.getColumnIndexOrThrow("spacing")));
            item.setCreateTime(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("created_time")), "yyyy-MM-dd"));
            item.setLastUpdateTime(StringUtils.stringToDate(c
                            .getString(c.getColumnIndexOrThrow("last_updated_time")),
                    "yyyy-MM-dd"));

        }
        return item;
    }

    /**
     * Inserts an alarm under a new UUID, with its repeat value stored unchanged as given.
     */
    public void addAlarmClockItem(AlarmClockItem item) {
        try {
            ContentValues values = new ContentValues();
            values.put("id", UUID.randomUUID().toString());
            values.put("hour", item.getHour());
            values.put("min", item.getMin());
            values.put("isopen", item.getIsOpen());
            values.put("user_id", item.getUserId());
            values.put("repeat", item.getRepeat());
            mDatabase.insert("alarm_clock", null, values);
            ObandAppLog.v(TAG, "addalarmclockItem   success!!!");
        } catch (java.lang.Exception ex) {
            Log.e(TAG, ex.getLocalizedMessage(), ex);
        }
    }

    /**
     * Rewrites the alarm matching item.getId(), keeping that id; a missing id writes nothing.
     */
    public void updateAlarmClockItem(AlarmClockItem item) {
        try {
            ContentValues values = new ContentValues();
            values.put("id", item.getId());
            values.put("hour", item.getHour());
            values.put("min", item.getMin());
            values.put("isopen", item.getIsOpen());
            values.put("user_id", item.getUserId());
            values.put("repeat", item.getRepeat());
            mDatabase.update("alarm_clock", values, "id = ?", new String[]{item.getId()});
            ObandAppLog.v(TAG, "updatealarmclockItem   success!!!");
        } catch (java.lang.Exception ex) {
            Log.e(TAG, ex.getLocalizedMessage(), ex);
        }
    }

    /**
     * Deletes the alarm whose id equals item.getId(); item must not be null.
     */
    public void delAlarmClockById(AlarmClockItem item) {
        try {
            mDatabase.delete("alarm_clock", "id = ?", new String[]{item.getId()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns every alarm of the user, never null, with repeat read back as a String and both
     * timestamps converted at day precision.
     */
    public List<AlarmClockItem> getAlarmClockItemByUser(String userId) {
        Cursor c = mDatabase.query("alarm_clock", new String[]{"id", "hour", "min", "isopen", "user_id", "created_time", "last_updated_time", "repeat"},
                "user_id  = ? ", new String[]{userId}, null, null, null);
        List<AlarmClockItem> list = new ArrayList<AlarmClockItem>();
        while (c.moveToNext()) {
            AlarmClockItem item = new AlarmClockItem();
            item.setId(c.getString(c.getColumnIndexOrThrow("id")));
            item.setUserId(c.getString(c.getColumnIndexOrThrow("user_id")));
            item.setHour(c.getInt(c.getColumnIndexOrThrow("hour")));
            item.setMin(c.getInt(c.getColumnIndexOrThrow("min")));
            item.setIsOpen(c.getInt(c.getColumnIndexOrThrow("isopen")));
            item.setCreateTime(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("created_time")), "yyyy-MM-dd"));
            item.setLastUpdateTime(StringUtils.stringToDate(c
                            .getString(c.getColumnIndexOrThrow("last_updated_time")),
                    "yyyy-MM-dd"));
            item.setRepeat(c.getString(c.getColumnIndexOrThrow("repeat")));

            list.add(item);
        }
        return list;
    }

    /**
     * Inserts a friend under the id the FriendInfo already carries. Step totals and the max-step
     * date are stored as the values the getters return.
     */
    public void addFriendInfo(FriendInfo friendInfo) {

        try {
            ContentValues values = new ContentValues();
            values.put("id", friendInfo.getId());
            values.put("fgroup", friendInfo.getFriendGroup());
            values.put("name", friendInfo.getFriendName());
            values.put("email", friendInfo.getFriendEmail());
            values.put("mobile", friendInfo.getFriendMobile());
            values.put("sex", friendInfo.getFriendSex());
            values.put("weight", friendInfo.getFriendWeight());
            values.put("height", friendInfo.getFriendHeight());
            values.put("agerange", friendInfo.getFriendAgeRange());
            values.put("logo", friendInfo.getFriendLogo());
            values.put("user_id", friendInfo.getUserId());
            values.put("totalstep", friendInfo.getTotalStep());
            values.put("maxstep", friendInfo.getMaxStep());
            values.put("maxstep_date", friendInfo.getMaxStepDate());

            mDatabase.insert("friends", null, values);
        } catch (java.lang.Exception ex) {
            Log.e(TAG, ex.getLocalizedMessage(), ex);
        }
    }

    /**
     * Empties the whole friends table, whatever the user, since a null WHERE clause matches every
     * row.
     */
    public void delFriends() {
        try {
            mDatabase.delete("friends", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<FriendInfo> getFriendsBy(String query, int type) {
        List<FriendInfo> result = null;
        Cursor c = null;

        String user_name;
        // A type of 0 searches names and emails; any other value searches names and mobile
        // numbers. The column name comes from one of two fixed literals.
        if (type == 0) {
            user_name = "email";
        } else {
            user_name = "mobile";
        }
        try {               //模糊查询
            // The search text goes in as a bound argument wrapped in %, so it matches anywhere in
            // the value, and any % or _ inside query keeps its LIKE meaning. SQLite's LIKE ignores
            // case only for ASCII letters. The rows are not limited to any user.
            c = mDatabase.query("friends", new String[]{"id", "fgroup", "name", "email", "mobile",
                            "sex", "weight", "height", "agerange", "logo", "user_id",
                            "totalstep", "maxstep", "maxstep_date"}, "name like ? or  " + user_name + " like ?  ",
                    new String[]{"%" + query + "%", "%" + query + "%"},
                    null, null, null);
            result = new ArrayList<FriendInfo>();
            while (c.moveToNext()) {
                FriendInfo info = new FriendInfo();
                info.setId(c.getString(c.getColumnIndexOrThrow("id")));
                info.setFriendGroup(c.getString(c.getColumnIndexOrThrow("fgroup")));
                info.setFriendAgeRange(c.getString(c.getColumnIndexOrThrow("agerange")));
                info.setFriendEmail(c.getString(c.getColumnIndexOrThrow("email")));
                info.setFriendHeight(c.getString(c.getColumnIndexOrThrow("height")));
                info.setFriendLogo(c.getString(c.getColumnIndexOrThrow("logo")));
                info.setUserId(c.getString(c.getColumnIndexOrThrow("user_id")));
                info.setFriendMobile(c.getString(c.getColumnIndexOrThrow("mobile")));
                info.setFriendName(c.getString(c.getColumnIndexOrThrow("name")));
                info.setFriendSex(c.getString(c.getColumnIndexOrThrow("sex")));
                info.setFriendWeight(c.getString(c.getColumnIndexOrThrow("weight")));
                info.setMaxStep(c.getString(c.getColumnIndexOrThrow("maxstep")));
                info.setMaxStepDate(c.getString(c.getColumnIndexOrThrow("maxstep_date")));
                info.setTotalStep(c.getString(c.getColumnIndexOrThrow("totalstep")));

                result.add(info);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    //    查询好友
    public List<FriendInfo> getFriends() {
        // Returns every row of the friends table with no filter. The result is null only if the
        // query throws IllegalArgumentException.
        List<FriendInfo> result = null;
        Cursor c = null;

        try {
            c = mDatabase.query("friends", new String[]{"id", "fgroup", "name", "email", "mobile",
                            "sex", "weight", "height", "agerange", "logo", "user_id",
                            "totalstep", "maxstep", "maxstep_date"}, null, null, null, null, null);
            result = new ArrayList<FriendInfo>();
            while (c.moveToNext()) {
                FriendInfo info = new FriendInfo();
                info.setId(c.getString(c.getColumnIndexOrThrow("id")));
                info.setFriendGroup(c.getString(c.getColumnIndexOrThrow("fgroup")));
                info.setFriendAgeRange(c.getString(c.getColumnIndexOrThrow("agerange")));
                info.setFriendEmail(c.getString(c.getColumnIndexOrThrow("email")));
                info.setFriendHeight(c.getString(c.getColumnIndexOrThrow("height")));
                info.setFriendLogo(c.getString(c.getColumnIndexOrThrow("logo")));
                info.setUserId(c.getString(c.getColumnIndexOrThrow("user_id")));
                info.setFriendMobile(c.getString(c.getColumnIndexOrThrow("mobile")));
                info.setFriendName(c.getString(c.getColumnIndexOrThrow("name")));
                info.setFriendSex(c.getString(c.getColumnIndexOrThrow("sex")));
                info.setFriendWeight(c.getString(c.getColumnIndexOrThrow("weight")));
                info.setMaxStep(c.getString(c.getColumnIndexOrThrow("maxstep")));
                info.setMaxStepDate(c.getString(c.getColumnIndexOrThrow("maxstep_date")));
                info.setTotalStep(c.getString(c.getColumnIndexOrThrow("totalstep")));

                result.add(info);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Adds up step_count over every hour the user has on that day. Example: hours with 150, 900
     * and 40 steps give 1090.
     */
    public int getTotalSportsInCurrentDate(Date date, String userId) {
        String sql = "select sum(step_count) from step_item where item_date = ? and user=?";
        Cursor c = mDatabase.rawQuery(sql, new String[]{StringUtils.dateToString(date, "yyyy-MM-dd"), userId});
        int result = 0;
        if (c != null) {
            if (c.moveToNext()) {
                result = c.getInt(0);
            }
        }
        return result;
    }

    /**
     * Sums calorie over the day's step rows and reads the sum as an int, so a fractional total
     * such as 6.5 comes back as 6.
     */
    public int getTotalCalorieInCurrentDate(Date date, String userId) {
        String sql = "select sum(calorie) from step_item where item_date = ? and user=?";
        Cursor c = mDatabase.rawQuery(sql, new String[]{StringUtils.dateToString(date, "yyyy-MM-dd"), userId});
        int result = 0;
        if (c != null) {
            if (c.moveToNext()) {
                result = c.getInt(0);
            }
        }
        return result;
    }

    /**
     * Totals the minutes of all the user's sleep segments on that day, whatever their sleep_value.
     */
    public int getTotalSleepsInCurrentDate(Date date, String userId) {
        String sql = "select sum(end_mins-start_mins) from sleep_item where item_date=? and user=?";
        Cursor c = mDatabase.rawQuery(sql, new String[]{StringUtils.dateToString(date, "yyyy-MM-dd"), userId});
        int result = 0;
        if (c != null) {
            if (c.moveToNext()) {
                result = c.getInt(0);
            }
        }
        return result;
    }

    /**
     * Counts only segments lying wholly inside the window. Example with start 0 and end 480:
     * segments 100 to 200 and 300 to 360 give 160, while one from 470 to 500 adds nothing.
     */
    public int getTotalSleepsInCurrentDate(Date date, String userId, int start, int end) {
        String sql = "select sum(end_mins-start_mins) from sleep_item where item_date=? and user=? and start_mins >=? and end_mins <= ?";
        Cursor c = mDatabase.rawQuery(sql, new String[]{StringUtils.dateToString(date, "yyyy-MM-dd"), userId, start + "", end + ""});
        int result = 0;
        if (c != null) {
            if (c.moveToNext()) {
                result = c.getInt(0);
            }
        }
        return result;
    }

    /**
     * Totals the minutes of the day's segments whose sleep_value equals type, the same sum
     * getSleepMinus gives for a preformatted date string.
     */
    public int getDeepSleepsInCurrentDate(Date date, String userId, int type) {
        String sql = "select sum(end_mins-start_mins) from sleep_item where item_date=? and user=? and sleep_value=?";
        Cursor c = mDatabase.rawQuery(sql, new String[]{StringUtils.dateToString(date, "yyyy-MM-dd"), userId, type + ""});
        int result = 0;
        if (c != null) {
            if (c.moveToNext()) {
                result = c.getInt(0);
            }
        }
        return result;
    }

    /**
     * start_mins and end_mins must equal start and end exactly, so only segments with those exact
     * bounds are summed, not every segment inside the window.
     */
    public int getDeepSleepsInCurrentDate(Date date, String userId, int type, int start, int end) {
        String sql = "select sum(end_mins-start_mins) from sleep_item where item_date=? and user=? and sleep_value=? and start_mins=? and end_mins=?";
        Cursor c = mDatabase.rawQuery(sql, new String[]{StringUtils.dateToString(date, "yyyy-MM-dd"), userId, type + "", start + "", end + ""});
        int result = 0;
        if (c != null) {
            if (c.moveToNext()) {
                result = c.getInt(0);
            }
        }
        return result;
    }

    /**
     * Adds up calories_count over every hour of the user's diet rows on that day.
     */
    public int getDietInCurrentDate(Date date, String userId) {
        String sql = "select sum(calories_count) from diet_item where item_date=? and user=?";
        Cursor c = mDatabase.rawQuery(sql, new String[]{StringUtils.dateToString(date, "yyyy-MM-dd"), userId});
        int result = 0;
        if (c != null) {
            if (c.moveToNext()) {
                result = c.getInt(0);
            }
        }
        return result;
    }


}
