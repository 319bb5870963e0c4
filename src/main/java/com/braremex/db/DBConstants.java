/*
 * Holds the SQLite schema as string constants: the database file name and version, and for each of
 * twelve tables a table-name constant, one constant per column name and a CREATE statement built
 * from them. DBHelper executes every CREATE string when a database is first built. It reuses the
 * table and column constants in its DROP and ALTER statements during upgrades, so changing a
 * constant's value changes both the fresh schema and the migration SQL. Only CREATE_TB_USER lacks
 * "if not exists"; the others can be re-run against a database that already has the table.
 */
package com.braremex.db;

/**
 * @ClassName: DBConstants
 * @Description: 数据库表和字段定义常量
 */
public class DBConstants {

	/**
	 * DBHelper hands this file name and DATABASE_VERSION to SQLiteOpenHelper, which compares the
	 * version stored in the file with DATABASE_VERSION on open. Raising it to 15 would call
	 * onUpgrade with oldVersion 14, which matches none of its current steps until one is added.
	 */
	public static final String DATABASE_NAME = "obandapp.db";

	// 每次更改了数据库表结构，应该 +1
	public static final int DATABASE_VERSION = 14;

	/*
	 * 用户表
	 */
	public static final String TB_USER = "user";
	public static final String U_ID = "id";
	public static final String U_USER_ID = "user_id";
	public static final String U_NAME = "name";
	public static final String U_PASSWORD = "password";
	public static final String U_MOBILE = "mobile";
	public static final String U_EMAIL = "email";
	public static final String U_AGERANGE = "agerange";
	/**
	 * Weight, height and stepdistance are declared varchar like every other user column, so SQLite
	 * keeps them as text and compares them as strings: '9' sorts after '10' unless the query casts
	 * them.
	 */
	public static final String U_WEIGHT = "weight";
	public static final String U_HEIGHT = "height";
	public static final String U_SEX = "sex";
	public static final String U_STATUS = "status";
	public static final String U_LEVEL = "level";
	public static final String U_DEVICE_ID = "device_id";
	public static final String U_TOKEN = "token";
	public static final String U_REMARK = "remark";
	public static final String U_CREATE_USER = "create_user";
	public static final String U_CREATE_TIME = "create_time";
	public static final String U_LAST_UPDATE_USER = "last_update_user";
	public static final String U_LAST_UPDATE_TIME = "last_update_time";
	public static final String U_STEPDISTANCE = "stepdistance";
	public static final String U_LOGO = "logo";
	/**
	 * Unlike the other CREATE strings this one has no "if not exists", so executing it when the
	 * user table exists raises an error; DBHelper runs it only from onCreate. SQLite does not
	 * enforce the varchar(800) length. No column has a default, so create_time and
	 * last_update_time stay NULL unless an insert supplies them.
	 */
	public static final String CREATE_TB_USER = "create table " + TB_USER
			+ " ( " + U_ID + "  varchar(800)" + "  ," + U_USER_ID
			+ "  varchar(800)" + "  ," + U_NAME + "  varchar(800)" + "  ,"
			+ U_PASSWORD + "  varchar(800)" + "  ," + U_MOBILE
			+ "  varchar(800)" + "  ," + U_EMAIL + "  varchar(800)" + "  ,"
			+ U_AGERANGE + "  varchar(800)" + "  ," + U_WEIGHT
			+ "  varchar(800)" + "  ," + U_HEIGHT + "  varchar(800)" + "  ,"
			+ U_SEX + "  varchar(800)" + "  ," + U_STATUS
			+ "  varchar(800)" + "  ," + U_LEVEL + "  varchar(800)" + "  ,"
			+ U_DEVICE_ID + "  varchar(800)" + "  ," + U_TOKEN
			+ "  varchar(800)" + "  ," + U_REMARK + "  varchar(800)" + "  ,"
			+ U_CREATE_USER + "  varchar(800)" + "  ," + U_CREATE_TIME
			+ "  varchar(800)" + "  ," + U_LAST_UPDATE_USER
			+ "  varchar(800)" + "  ," + U_LAST_UPDATE_TIME
			+ "  varchar(800)" + "  ," + U_STEPDISTANCE + "  varchar(800)"
			+ "  ," + U_LOGO + "  varchar(800) " + "  ) ";

	/**
	 * 好友表
	 */

	public static final String TB_FRIEND = "friends";

	/**
	 * Friends table columns; every one except the two timestamps is declared text.
	 */
	public static final String F_ID = "id";

	/**
	 * 好友分组
	 */
	public static final String F_GROUP = "fgroup";

	public static final String F_NAME = "name";
	public static final String F_EMAIL = "email";
	public static final String F_MOBILE = "mobile";
	public static final String F_SEX = "sex";
	public static final String F_WEIGHT = "weight";
	public static final String F_HEIGHT = "height";
	public static final String F_AGERANGE = "agerange";
	public static final String F_LOGO = "logo";
	/**
	 * user_id is part of CREATE_TB_FRIEND for fresh databases, and DBHelper's version-12 upgrade
	 * step adds it to existing friends tables with ALTER TABLE.
	 */
	public static final String F_USER_ID = "user_id";
	/**
	 * The step total, max step and its date are text columns, so numeric sorting or comparison on
	 * them needs a CAST in SQL.
	 */
	public static final String F_TOTAL_STEP = "totalstep";
	public static final String F_MAX_STEP = "maxstep";
	public static final String F_MAX_STEP_DATE = "maxstep_date";
	public static final String F_CREATE_TIME = "create_time";
	public static final String F_LAST_UPDATE_TIME = "last_update_time";

	/**
	 * Runs from DBHelper.onCreate and from the version-11 upgrade step. The two timestamp defaults
	 * take SQLite's CURRENT_TIMESTAMP, a UTC text value in the form YYYY-MM-DD HH:MM:SS. They are
	 * filled only when an insert omits the column; an UPDATE does not refresh last_update_time by
	 * itself.
	 */
	public static final String CREATE_TB_FRIEND = "create table if not exists  "
			+ TB_FRIEND + " ( " + F_ID + "  text" + "  ," + F_GROUP
			+ "  text" + "  ," + F_NAME + "  text" + "  ," + F_EMAIL
			+ "  text" + "  ," + F_MOBILE + "  text" + "  ," + F_SEX
			+ "  text" + "  ," + F_WEIGHT + "  text" + "  ," + F_HEIGHT
			+ "  text" + "  ," + F_AGERANGE + "  text" + "  ," + F_LOGO
			+ "  text" + "  ," + F_USER_ID + "  text" + "  ," + F_TOTAL_STEP
			+ "  text" + "  ," + F_MAX_STEP + "  text" + "  ," + F_MAX_STEP_DATE
			+ "  text" + "  ," + F_CREATE_TIME + "  timestamp DEFAULT CURRENT_TIMESTAMP"
			+ "  ," + F_LAST_UPDATE_TIME
			+ "  timestamp DEFAULT CURRENT_TIMESTAMP " + "  ) ";

	/**
	 * 步数表：step_item
	 */
	public static final String TB_STEP_ITEM = "step_item";
	public static final String ST_ID = "id";
	public static final String ST_USER = "user";
	public static final String ST_ITEM_DATE = "item_date";
	public static final String ST_HOUR = "hour";
	/**
	 * hour and step_count are integer columns, so SQLite stores numeric values as integers and
	 * orders them numerically.
	 */
	public static final String ST_STEP_COUNT = "step_count";
	/**
	 * SQLite has no boolean type; the boolean declaration gives the column NUMERIC affinity, so a
	 * true/false flag ends up stored as a number and queries compare against numbers.
	 */
	public static final String ST_IS_UPLOAD = "is_upload";
	/**
	 * This column is text, whereas calories_count in diet_item is integer.
	 */
	public static final String ST_CALORIES = "calorie";
	public static final String ST_CREATE_TIME = "create_time";
	public static final String ST_LAST_UPDATED_TIME = "last_updated_time";
	/**
	 * item_date has no default, so it is NULL unless the insert sets it, while the two bookkeeping
	 * timestamps default to CURRENT_TIMESTAMP. The timestamp type name gives NUMERIC affinity, so
	 * a date written as non-numeric text is kept as text.
	 */
	public static final String CREATE_TB_STEP_ITEM = "create table if not exists  "
			+ TB_STEP_ITEM
			+ " ( "
			+ ST_ID
			+ "  text"
			+ "  ,"
			+ ST_USER
			+ "  text"
			+ "  ,"
			+ ST_ITEM_DATE
			+ "  timestamp"
			+ "  ,"
			+ ST_HOUR
			+ "  integer"
			+ "  ,"
			+ ST_STEP_COUNT
			+ "  integer"
			+ "  ,"
			+ ST_IS_UPLOAD
			+ "  boolean"
			+ "  ,"
			+ ST_CALORIES
			+ "  text"
			+ "  ,"
			+ ST_CREATE_TIME
			+ "  timestamp DEFAULT CURRENT_TIMESTAMP"
			+ "  ," + ST_LAST_UPDATED_TIME
			+ "  timestamp DEFAULT CURRENT_TIMESTAMP" + "   ) ";

	/**
	 * 睡眠表：sleep_item
	 */
	public static final String TB_SLEEP_ITEM = "sleep_item";
	public static final String SL_ID = "id";
	public static final String SL_USER = "user";
	public static final String SL_ITEM_DATE = "item_date";
	public static final String SL_START_MINS = "start_mins";
	public static final String SL_END_MINS = "end_mins";
	public static final String SL_SLEEP_VALUE = "sleep_value";
	public static final String SL_IS_UPLOAD = "is_upload";
	/**
	 * The creation column is created_time here but create_time in step_item, so SQL shared between
	 * the two tables cannot use one name for both.
	 */
	public static final String SL_CREATED_TIME = "created_time";
	public static final String SL_LAST_UPDATED_TIME = "last_updated_time";
	/**
	 * Same layout rules as CREATE_TB_STEP_ITEM: item_date needs a value from the caller, is_upload
	 * is a numeric flag, and the two bookkeeping timestamps fill themselves on insert.
	 */
	public static final String CREATE_TB_SLEEP_ITEM = "create table if not exists   "
			+ TB_SLEEP_ITEM
			+ " ( "
			+ SL_ID
			+ "  text"
			+ "  ,"
			+ SL_USER
			+ "  text"
			+ "  ,"
			+ SL_ITEM_DATE
			+ "  timestamp"
			+ "  ,"
			+ SL_START_MINS
			+ "  integer"
			+ "  ,"
			+ SL_END_MINS
			+ "  integer"
			+ "  ,"
			+ SL_SLEEP_VALUE
			+ "  integer"
			+ "  ,"
			+ SL_IS_UPLOAD
			+ "  boolean"
			+ "  ,"
			+ SL_CREATED_TIME
			+ "  timestamp DEFAULT CURRENT_TIMESTAMP"
			+ "  ,"
			+ SL_LAST_UPDATED_TIME
			+ "  timestamp DEFAULT CURRENT_TIMESTAMP"
			+ "   ) ";

	/**
	 * 饮食表：diet_item
	 */
	public static final String TB_DIET_ITEM = "diet_item";
	public static final String DT_ID = "id";
	public static final String DT_USER = "user";
	public static final String DT_ITEM_DATE = "item_date";
	public static final String DT_CALORIES_COUNT = "calories_count";
	public static final String DT_HOUR = "hour";
	public static final String DT_IS_UPLOAD = "is_upload";
	public static final String DT_CREATED_TIME = "created_time";
	public static final String DT_LAST_UPDATED_TIME = "last_updated_time";
	/**
	 * Column order in the table follows this statement, so hour comes before calories_count even
	 * though the constants are declared the other way round.
	 */
	public static final String CREATE_TB_DIET_ITEM = "create table if not exists   "
			+ TB_DIET_ITEM
			+ " ( "
			+ DT_ID
			+ "  text"
			+ "  ,"
			+ DT_USER
			+ "  text"
			+ "  ,"
			+ DT_ITEM_DATE
			+ "  timestamp"
			+ "  ,"
			+ DT_HOUR
			+ "  integer"
			+ "  ,"
			+ DT_CALORIES_COUNT
			+ "  integer"
			+ "  ,"
			+ DT_IS_UPLOAD
			+ "  boolean"
			+ "  ,"
			+ DT_CREATED_TIME
			+ "  timestamp DEFAULT CURRENT_TIMESTAMP"
			+ "  ,"
			+ DT_LAST_UPDATED_TIME
			+ "  timestamp DEFAULT CURRENT_TIMESTAMP"
			+ "   ) ";

	/**
	 * 饮食设置表: diet_setting
	 */
	public static final String TB_DIET_SETTING = "diet_setting";
	public static final String DTS_ID = "id";
	public static final String DTS_USER_ID = "user_id";
	public static final String DTS_VALUE = "value";
	/**
	 * setup_time defaults to CURRENT_TIMESTAMP in all three setting tables, so an insert that
	 * omits it records the insert moment in UTC.
	 */
	public static final String DTS_SETUP_TIME = "setup_time";
	public static final String DTS_TYPE = "type";
	public static final String DTS_CREATED_TIME = "created_time";
	public static final String DTS_LAST_UPDATED_TIME = "last_updated_time";
	/**
	 * value and type are text, so numeric settings saved here come back as strings and have to be
	 * parsed by whoever reads them.
	 */
	public static final String CREATE_TB_DIET_SETTING = "create table if not exists  "
			+ TB_DIET_SETTING
			+ " ( "
			+ DTS_ID
			+ "  text"
			+ "  ,"
			+ DTS_USER_ID
			+ "  text"
			+ "  ,"
			+ DTS_VALUE
			+ "  text"
			+ "  ,"
			+ DTS_SETUP_TIME
			+ "  timestamp DEFAULT CURRENT_TIMESTAMP"
			+ "  ,"
			+ DTS_TYPE
			+ "  text"
			+ "  ,"
			+ DTS_CREATED_TIME
			+ "  timestamp DEFAULT CURRENT_TIMESTAMP"
			+ "  ,"
			+ DTS_LAST_UPDATED_TIME
			+ "  timestamp DEFAULT CURRENT_TIMESTAMP" + "   ) ";

	/**
	 * 睡眠设置表：sleep_setting
	 */
	public static final String TB_SLEEP_SETTING = "sleep_setting";
	public static final String SLS_ID = "id";
	public static final String SLS_USER_ID = "user_id";
	public static final String SLS_START_TIME = "start_time";
	public static final String SLS_END_TIME = "end_time";
	public static final String SLS_SETUP_TIME = "setup_time";
	public static final String SLS_TYPE = "type";
	/**
	 * isopen is in the CREATE statement for fresh databases. DBHelper's version-10 step adds it to
	 * older sleep_setting tables with ALTER TABLE, which appends it after last_updated_time rather
	 * than after type. Column positions therefore differ between the two paths, so reads should go
	 * by name.
	 */
	public static final String SLS_ISOPEN = "isopen";
	public static final String SLS_CREATED_TIME = "created_time";
	public static final String SLS_LAST_UPDATED_TIME = "last_updated_time";
	/**
	 * start_time and end_time are integers here, unlike the setup_time timestamp.
	 */
	public static final String CREATE_TB_SLEEP_SETTING = "create table if not exists  "
			+ TB_SLEEP_SETTING
			+ " ( "
			+ SLS_ID
			+ "  text"
			+ "  ,"
			+ SLS_USER_ID
			+ "  text"
			+ "  ,"
			+ SLS_START_TIME
			+ "  integer"
			+ "  ,"
			+ SLS_END_TIME
			+ "  integer"
			+ "  ,"
			+ SLS_SETUP_TIME
			+ "  timestamp DEFAULT CURRENT_TIMESTAMP"
			+ "  ,"
			+ SLS_TYPE
			+ "  text"
			+ "  ,"
			+ SLS_ISOPEN
			+ "  integer"
			+ "  ,"
			+ SLS_CREATED_TIME
			+ "  timestamp DEFAULT CURRENT_TIMESTAMP"
			+ "  ,"
			+ SLS_LAST_UPDATED_TIME
			+ "  timestamp DEFAULT CURRENT_TIMESTAMP" + "   ) ";

	/**
	 * 运动设置表： sports_setting
	 */
	public static final String TB_SPORTS_SETTING = "sports_setting";
	public static final String SPS_ID = "id";
	public static final String SPS_USER_ID = "user_id";
	public static final String SPS_VALUE = "value";
	public static final String SPS_SETUP_TIME = "setup_time";
	public static final String SPS_TYPE = "type";
	public static final String SPS_CREATED_TIME = "created_time";
	public static final String SPS_LAST_UPDATED_TIME = "last_updated_time";
	/**
	 * Same columns and types as CREATE_TB_DIET_SETTING; only the table name differs.
	 */
	public static final String CREATE_TB_SPORTS_SETTING = "create table if not exists  "
			+ TB_SPORTS_SETTING
			+ " ( "
			+ SPS_ID
			+ "  text"
			+ "  ,"
			+ SPS_USER_ID
			+ "  text"
			+ "  ,"
			+ SPS_VALUE
			+ "  text"
			+ "  ,"
			+ SPS_SETUP_TIME
			+ "  timestamp DEFAULT CURRENT_TIMESTAMP"
			+ "  ,"
			+ SPS_TYPE
			+ "  text"
			+ "  ,"
			+ SPS_CREATED_TIME
			+ "  timestamp DEFAULT CURRENT_TIMESTAMP"
			+ "  ,"
			+ SPS_LAST_UPDATED_TIME
			+ "  timestamp DEFAULT CURRENT_TIMESTAMP" + "   ) ";

	/*
	 * 用户设备表
	 */
	public static final String TB_USER_DEVICE = "user_device";
	public static final String UD_ID = "id";
	public static final String UD_USER_ID = "user_id";
	public static final String UD_DEVICE_CODE = "device_code";
	public static final String UD_CREATED_TIME = "created_time";
	public static final String UD_LAST_UPDATED_TIME = "last_updated_time";
	/**
	 * Besides the timestamps it holds only id, user_id and device_code, and nothing in the schema
	 * prevents two rows with the same user and device code.
	 */
	public static final String CREATE_TB_USER_DEVICE = "create table if not exists  "
			+ TB_USER_DEVICE
			+ " ( "
			+ UD_ID
			+ "  text"
			+ "  ,"
			+ UD_USER_ID
			+ "  text"
			+ "  ,"
			+ UD_DEVICE_CODE
			+ "  text"
			+ "  ,"
			+ UD_CREATED_TIME
			+ "  timestamp DEFAULT CURRENT_TIMESTAMP"
			+ "  ,"
			+ UD_LAST_UPDATED_TIME
			+ "  timestamp DEFAULT CURRENT_TIMESTAMP"
			+ "   ) ";

	/*
	 * 数据统计表
	 */
	public static final String TB_DATA_STATISTICAL = "data_statistical";
	/**
	 * item_date defaults to CURRENT_TIMESTAMP here, unlike the item tables, where it has no
	 * default.
	 */
	public static final String DS_ITEMDATE = "item_date";
	public static final String DS_SPORT = "sport";
	public static final String DS_SLEEP = "sleep";
	public static final String DS_DIET = "diet";
	public static final String DS_DEPTH = "depth";
	public static final String DS_CALORIE = "calorie";
	public static final String DS_ID = "id";
	public static final String DS_USER_ID = "user_id";
	public static final String DS_CREATE_TIME = "create_time";
	public static final String DS_LAST_UPDATE_TIME = "last_update_time";
	/**
	 * Sport, sleep, diet, depth and calorie are integer columns. The statement runs from onCreate
	 * and from DBHelper's version-10 upgrade step.
	 */
	public static final String CREATE_TB_DATA_STATISTICAL = "create table if not exists  "
			+ TB_DATA_STATISTICAL
			+ " ( "
			+ DS_ITEMDATE
			+ "  timestamp DEFAULT CURRENT_TIMESTAMP"
			+ "  ,"
			+ DS_SPORT
			+ "  integer"
			+ "  ,"
			+ DS_SLEEP
			+ "  integer"
			+ "  ,"
			+ DS_DIET
			+ "  integer"
			+ "  ,"
			+ DS_DEPTH
			+ "  integer"
			+ "  ,"
			+ DS_CALORIE
			+ "  integer"
			+ "  ,"
			+ DS_USER_ID
			+ "  text"
			+ "  ,"
			+ DS_CREATE_TIME
			+ "  timestamp DEFAULT CURRENT_TIMESTAMP"
			+ "  ,"
			+ DS_LAST_UPDATE_TIME
			+ "  timestamp DEFAULT CURRENT_TIMESTAMP" + "   ) ";

	/*
	 * 闹钟表
	 */
	public static final String TB_ALARM_CLOCK = "alarm_clock";
	public static final String AC_ID = "id";
	public static final String AC_HOUR = "hour";
	public static final String AC_MIN = "min";
	public static final String AC_ISOPEN = "isopen";
	public static final String AC_USER_ID = "user_id";
	public static final String AC_CREATE_TIME = "created_time";
	public static final String AC_LAST_UPDATE_TIME = "last_updated_time";
	/**
	 * repeat is appended last, after the timestamps. DBHelper's version-13 step adds the same
	 * column with ALTER TABLE, which also places it last.
	 */
	public static final String AC_REPEAT = "repeat";
	/**
	 * hour, min and isopen are integers, while repeat is text, so whatever repeat value callers
	 * store is kept as a string.
	 */
	public static final String CREATE_TB_ALARM_CLOCK = "create table if not exists  "
			+ TB_ALARM_CLOCK
			+ " ( "
			+ AC_ID
			+ "  text"
			+ "  ,"
			+ AC_HOUR
			+ "  integer"
			+ "  ,"
			+ AC_MIN
			+ "  integer"
			+ "  ,"
			+ AC_ISOPEN
			+ "  integer"
			+ "  ,"
			+ AC_USER_ID
			+ "  text"
			+ "  ,"
			+ AC_CREATE_TIME
			+ "  timestamp DEFAULT CURRENT_TIMESTAMP"
			+ "  ,"
			+ AC_LAST_UPDATE_TIME
			+ "  timestamp DEFAULT CURRENT_TIMESTAMP" + " , " + AC_REPEAT + " text"  + "  ) ";

	/*
	 * 久坐提醒表
	 */
	public static final String TB_SPORT_REMIND = "sport_remind";
	public static final String SR_ID = "id";
	public static final String SR_START_HOUR = "start_hour";
	public static final String SR_START_MIN = "start_min";
	public static final String SR_END_HOUR = "end_hour";
	public static final String SR_END_MIN = "end_min";
	public static final String SR_ISOPEN = "isopen";
	public static final String SR_SPACING = "spacing";
	public static final String SR_USER_ID = "user_id";
	public static final String SR_CREAET_TIME = "created_time";
	public static final String SR_LAST_UPDATE_TIME = "last_updated_time";
	/**
	 * A reminder window is held as separate start and end hour and minute integers plus an integer
	 * spacing. The schema does not check that start precedes end or that values lie in clock
	 * ranges, so such values reach the table unchanged.
	 */
	public static final String CREATE_TB_SPORT_REMIND = "create table if not exists  "
			+ TB_SPORT_REMIND
			+ " ( "
			+ SR_ID
			+ "  text"
			+ "  ,"
			+ SR_START_HOUR
			+ "  integer"
			+ "  ,"
			+ SR_START_MIN
			+ "  integer"
			+ "  ,"
			+ SR_END_HOUR
			+ "  integer"
			+ "  ,"
			+ SR_END_MIN
			+ "  integer"
			+ "  ,"
			+ SR_ISOPEN
			+ "  integer"
			+ "  ,"
			+ SR_SPACING
			+ "  integer"
			+ "  ,"
			+ SR_USER_ID
			+ "  text"
			+ "  ,"
			+ SR_CREAET_TIME
			+ "  timestamp DEFAULT CURRENT_TIMESTAMP"
			+ "  ,"
			+ SR_LAST_UPDATE_TIME
			+ "  timestamp DEFAULT CURRENT_TIMESTAMP" + "   ) ";

}
