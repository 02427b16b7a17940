/*
 * Caches notices and circle posts in a local SQLite database, in two tables made only of text
 * columns. open() builds the single shared helper and writable connection, and every static method
 * then takes that SQLiteDatabase as its first argument. Notice rows are matched per signed-in
 * parent by GroupID, User_ID and UserType, with the last two read from MyApplication.USER_INFO, so
 * that must be set before notice calls. Readers run a raw query, copy each row into a value object
 * and return a list. Circle rows keep their goods, comments and sources as JSON text that Gson
 * decodes back into lists.
 */
package com.Tortavex.ikuihuaparent.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.Tortavex.ikuihuaparent.entry.CFVO;
import com.Tortavex.ikuihuaparent.entry.CommentVO;
import com.Tortavex.ikuihuaparent.entry.GoodVO;
import com.Tortavex.ikuihuaparent.entry.NoticeVO;
import com.Tortavex.ikuihuaparent.entry.NoticeSourceVO;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 数据库操作
 *
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	// 数据库版本；
	private final static int DATABASE_VERSION = 6;
	/**
	 * Both prefixes end in a space so a table name can be appended straight after them.
	 */
	private static final String CREATE_TABLE = "create table ";// 创建表
	private static final String DROP_TABLE = "DROP TABLE IF EXISTS ";// 删除表

	/**
	 * open() is the caller in this class and passes DATABASE_VERSION, so raising that constant
	 * triggers onUpgrade on existing installs.
	 */
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Builds "create table notices(User_ID text, ... ,IsDelete text)" from the NoticeVO name
		// constants; the raw SQL further down names columns literally (GroupID, OrderNo, IsTop,
		// IsDelete), so those constants must keep exactly these spellings. The table has no key;
		// one row per group and user is kept only by insertOrUpdateNoticeVO checking before it
		// inserts.
		StringBuffer buf = new StringBuffer(CREATE_TABLE);
		buf.append("notices");
		buf.append('(');
		//用于区分不同家长
		buf.append(NoticeVO.User_ID_STR).append(" text,");
		//用于区分不同家长用户类型
		buf.append(NoticeVO.UserType_STR).append(" text,");
		
		buf.append(NoticeVO.GroupID_STR).append(" text,");
		buf.append(NoticeVO.URL_STR).append(" text,");
		buf.append(NoticeVO.IsSign_STR).append(" text,");
		buf.append(NoticeVO.GroupName_STR).append(" text,");
		buf.append(NoticeVO.FromType_STR).append(" text,");
		buf.append(NoticeVO.OrderNo_STR).append(" text,");
		buf.append(NoticeVO.MainID_STR).append(" text,");
		buf.append(NoticeVO.SContent_STR).append(" text,");
		buf.append(NoticeVO.CreateTimelog_STR).append(" text,");
		buf.append(NoticeVO.IsTop_STR).append(" text,");
		buf.append(NoticeVO.IsDelete_STR).append(" text");
		buf.append(')');
		db.execSQL(buf.toString());
		
		// Reuses buf for the circles table; the selects below name good_str, comment_str and
		// source_str literally, so GOODS_STR, COMMENT_STR and SOURCE_STR must resolve to those
		// names.
		buf = new StringBuffer(CREATE_TABLE);
		buf.append("circles");
		buf.append('(');
		buf.append(CFVO.User_ID_STR).append(" text,");
		buf.append(CFVO.CF_ID_STR).append(" text,");
		buf.append(CFVO.Title_STR).append(" text,");
		buf.append(CFVO.PublishDate_STR).append(" text,");
		buf.append(CFVO.PublishUser_STR).append(" text,");
		buf.append(CFVO.PublishUserID_STR).append(" text,");
		buf.append(CFVO.CourseName_STR).append(" text,");
		buf.append(CFVO.IsShowCourse_STR).append(" text,");
		buf.append(CFVO.EnterNameCount_STR).append(" text,");
		buf.append(CFVO.IsShowEnter_STR).append(" text,");
		buf.append(CFVO.URL_STR).append(" text,");
		buf.append(CFVO.Class_ID_STR).append(" text,");
		buf.append(CFVO.ClassName_STR).append(" text,");
		buf.append(CFVO.CreateTimelog_STR).append(" text,");
		buf.append(CFVO.ClassKindID_STR).append(" text,");
		buf.append(CFVO.ClassKindName_STR).append(" text,");
		buf.append(CFVO.GOODS_STR).append(" text,");
		buf.append(CFVO.COMMENT_STR).append(" text,");
		buf.append(CFVO.SOURCE_STR).append(" text");
		buf.append(')');
		db.execSQL(buf.toString());

	}

	/**
	 * Any version change, up or down, drops both tables and rebuilds them empty, so every cached
	 * notice and circle row is lost and has to be fetched again.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(DROP_TABLE + "notices");
		db.execSQL(DROP_TABLE + "circles");
		onCreate(db);
	}
	
	/**
	 * Writes a new row with IsDelete "0" so queryNoticeVOByAll can see it; IsTop is not set and
	 * stays NULL until setIsTopNoticeVOById runs.
	 */
	public static void insertNoticeVO(SQLiteDatabase db, NoticeVO noticeVO) {
		ContentValues cv = new ContentValues();
		cv.put(NoticeVO.User_ID_STR, noticeVO.getUser_ID());
		cv.put(NoticeVO.UserType_STR, noticeVO.getUserType());
		cv.put(NoticeVO.GroupID_STR, noticeVO.getGroupID());
		cv.put(NoticeVO.URL_STR, noticeVO.getURL());
		cv.put(NoticeVO.IsSign_STR, noticeVO.getIsSign());
		cv.put(NoticeVO.GroupName_STR, noticeVO.getGroupName());
		cv.put(NoticeVO.FromType_STR, noticeVO.getFromType());
		cv.put(NoticeVO.OrderNo_STR, noticeVO.getOrderNO());//排序号
		cv.put(NoticeVO.MainID_STR, noticeVO.getMainID());
		cv.put(NoticeVO.SContent_STR, noticeVO.getSContent());
		cv.put(NoticeVO.CreateTimelog_STR, noticeVO.getCreateTimelog());
		cv.put(NoticeVO.IsDelete_STR, "0");
		db.insert("notices", null, cv);
	}
	
	/**
	 * Overwrites every column except IsTop, so a pinned notice stays pinned after a refresh.
	 * IsDelete goes back to "0", so updating a row that was soft-deleted makes it visible again.
	 */
	public static void updatetNoticeVO(SQLiteDatabase db, NoticeVO noticeVO) {
		ContentValues cv = new ContentValues();
		cv.put(NoticeVO.User_ID_STR, noticeVO.getUser_ID());
		cv.put(NoticeVO.UserType_STR, noticeVO.getUserType());
		cv.put(NoticeVO.GroupID_STR, noticeVO.getGroupID());
		cv.put(NoticeVO.URL_STR, noticeVO.getURL());
		cv.put(NoticeVO.IsSign_STR, noticeVO.getIsSign());
		cv.put(NoticeVO.GroupName_STR, noticeVO.getGroupName());
		cv.put(NoticeVO.FromType_STR, noticeVO.getFromType());
		cv.put(NoticeVO.OrderNo_STR, noticeVO.getOrderNO());//排序号
		cv.put(NoticeVO.MainID_STR, noticeVO.getMainID());
		cv.put(NoticeVO.SContent_STR, noticeVO.getSContent());
		cv.put(NoticeVO.CreateTimelog_STR, noticeVO.getCreateTimelog());
		cv.put(NoticeVO.IsDelete_STR, "0");
		// The row is picked by the notice's GroupID plus the current user from USER_INFO, not by
		// the User_ID and UserType stored in noticeVO.
		String[] args = {noticeVO.getGroupID(),MyApplication.USER_INFO.getUser_ID(),MyApplication.USER_INFO.getUserType()};
		db.update("notices", cv, "GroupID = ? and User_ID = ? and UserType = ?", args);
	}
	
	/**
	 * 没有数据则插入，否则更新
	 * @param db
	 * @param noticeVO
	 */
	public static void insertOrUpdateNoticeVO(SQLiteDatabase db, NoticeVO noticeVO) {
		//如果存在此条数据则更新它，否则新增
		Cursor cursor = queryNoticeIsExists(db, noticeVO);
		// Only the first matching row is examined, then the method returns, so it writes at most
		// one row per call. Example: stored "A", incoming "B" updates; stored "A", incoming "A"
		// writes nothing, so a soft-deleted notice stays hidden until the server sends a new
		// CreateTimelog.
		String CreateTimelog = null;
		try {
		while(cursor.moveToNext()){
			// The stored CreateTimelog may be null; a null on only one side counts as a change.
			CreateTimelog = cursor.getString(cursor.getColumnIndex(NoticeVO.CreateTimelog_STR));
			//如果数据有变化则更新数据库
			if(CreateTimelog == null ? noticeVO.getCreateTimelog() != null : !CreateTimelog.equals(noticeVO.getCreateTimelog())){
				updatetNoticeVO(db, noticeVO);
			}
			return;
		}
		} finally {
			// The finally block closes the cursor on the early return too, before control leaves
			// the method.
			cursor.close();
		}
		// Reached only when the lookup returned no rows.
		insertNoticeVO(db, noticeVO);
	}
	
	/**
	 * 判断是否存在这条数据
	 * @param db
	 * @param noticeVO
	 * @return
	 */
	private static Cursor queryNoticeIsExists(SQLiteDatabase db, NoticeVO noticeVO){
		// String.valueOf turns a null field into the text "null", so a null GroupID is compared
		// with that text rather than with SQL NULL.
		String sql = "select * from notices where GroupID = ? and User_ID = ? and UserType = ?";
		String[] args = {String.valueOf(noticeVO.getGroupID()), String.valueOf(MyApplication.USER_INFO.getUser_ID()),
				String.valueOf(MyApplication.USER_INFO.getUserType())};
		return db.rawQuery(sql, args);
	}
	
	/**
	 * Matches only when CreateTimelog and IsSign also equal the incoming values, with the same
	 * "null" text rule for missing values.
	 */
	private static Cursor queryNoticeIsNeedUpdata(SQLiteDatabase db, NoticeVO noticeVO){
		String sql = "select * from notices where GroupID = ? and User_ID = ? and UserType = ? and CreateTimelog = ? and IsSign = ?";
		String[] args = {String.valueOf(noticeVO.getGroupID()), String.valueOf(MyApplication.USER_INFO.getUser_ID()),
				String.valueOf(MyApplication.USER_INFO.getUserType()), String.valueOf(noticeVO.getCreateTimelog()),
				String.valueOf(noticeVO.getIsSign())};
		return db.rawQuery(sql, args);
	}

	
	
	/**
	 * Appends a row without checking for an existing CF_ID, so calling it twice with the same post
	 * stores two rows; deleteCFVO removes every copy at once.
	 */
	public static void insertCFVO(SQLiteDatabase db, CFVO cfvo) {
		ContentValues cv = new ContentValues();
		cv.put(CFVO.User_ID_STR, cfvo.getUser_ID());
		cv.put(CFVO.CF_ID_STR, cfvo.getCF_ID());
		cv.put(CFVO.Title_STR, cfvo.getTitle());
		cv.put(CFVO.PublishDate_STR, cfvo.getPublishDate());
		cv.put(CFVO.PublishUser_STR, cfvo.getPublishUser());
		cv.put(CFVO.PublishUserID_STR, cfvo.getPublishUserID());
		cv.put(CFVO.CourseName_STR, cfvo.getCourseName());
		cv.put(CFVO.IsShowCourse_STR, cfvo.getIsShowCourse());
		cv.put(CFVO.EnterNameCount_STR, cfvo.getEnterNameCount());
		cv.put(CFVO.IsShowEnter_STR, cfvo.getIsShowEnter());
		cv.put(CFVO.URL_STR, cfvo.getURL());
		cv.put(CFVO.Class_ID_STR, cfvo.getClass_ID());
		cv.put(CFVO.ClassName_STR, cfvo.getClassName());
		cv.put(CFVO.CreateTimelog_STR, cfvo.getCreateTimelog());
		cv.put(CFVO.ClassKindID_STR, cfvo.getClassKindID());
		cv.put(CFVO.ClassKindName_STR, cfvo.getClassKindName());
		cv.put(CFVO.GOODS_STR, cfvo.getGood_str());
		cv.put(CFVO.COMMENT_STR, cfvo.getComment_str());
		cv.put(CFVO.SOURCE_STR, cfvo.getSource_str());
		
		db.insert("circles", null, cv);
	}
	
	/**
	 * Matches GroupID across all users. OrderNo is a text column, so ordering is by text: "10"
	 * sorts before "9".
	 */
	private static Cursor queryNoticeVOById(SQLiteDatabase db, String groupId) {
		final String sql = "select GroupID,IsSign,URL,GroupName,FromType,OrderNo,MainID,SContent,CreateTimelog,IsTop" +
				" from notices where GroupID=? order by OrderNo";
		return db.rawQuery(sql, new String[] {String.valueOf(groupId)});
	}
	
	/**
	 * Lists the circles columns by name; setCFVO reads them by name, so this list and the reader
	 * must stay in step.
	 */
	private static Cursor queryCFVOById(SQLiteDatabase db, String CF_ID) {
		final String sql = "select CF_ID,Title,PublishDate,PublishUser,PublishUserID,CourseName,IsShowCourse,EnterNameCount," +
				"IsShowEnter,URL,Class_ID,ClassName,CreateTimelog,ClassKindID,ClassKindName,good_str,comment_str,source_str" +
				" from circles where CF_ID=?";
		return db.rawQuery(sql, new String[] {String.valueOf(CF_ID)});
	}


	private static Cursor queryHomewokVOByAll(SQLiteDatabase db) {
		final String sql = "select ClassName,Class_ID,PublicDate,PublishTimeLog,WorkMain_ID,IsSign" +
				" from homework order by OrderNo";
		return db.rawQuery(sql, null);
	}
	
	/**
	 * Returns only the current user's rows whose IsDelete is '0', which hides rows marked by
	 * deleteNoticeVOById. The ordering by OrderNo compares text, as above.
	 */
	private static Cursor queryNoticeVOByAll(SQLiteDatabase db) {
		final String sql = "select User_ID,UserType,GroupID,IsSign,URL,GroupName,FromType,OrderNo,MainID,SContent,CreateTimelog,IsTop" +
				" from notices where User_ID = ? and IsDelete = '0' and UserType = ? order by OrderNo";
		String[] args = {String.valueOf(MyApplication.USER_INFO.getUser_ID()),
				String.valueOf(MyApplication.USER_INFO.getUserType())};
		return db.rawQuery(sql, args);
	}
	
	/**
	 * Picks one of four selects from which filters are non-empty: none, class only, category only,
	 * or both. The category is matched against ClassKindName, not ClassKindID. Newest first is by
	 * CreateTimelog as text, which matches time order only if all values share one fixed-width
	 * format. With both filters args is {catgory, classId}, in the order of the placeholders.
	 */
	private static Cursor queryCFVOByAll(SQLiteDatabase db,String classId,String catgory) {
		String sql="";
		String[] args = null;
		if(StringUtil.empty(classId) && StringUtil.empty(catgory)){
			sql= "select CF_ID,Title,PublishDate,PublishUser,PublishUserID,CourseName,IsShowCourse,EnterNameCount," +
					"IsShowEnter,URL,Class_ID,ClassName,CreateTimelog,ClassKindID,ClassKindName,good_str,comment_str,source_str" +
					" from circles order by CreateTimelog desc";
		}else if(StringUtil.notEmpty(classId) && StringUtil.empty(catgory)){
			sql="select CF_ID,Title,PublishDate,PublishUser,PublishUserID,CourseName,IsShowCourse,EnterNameCount," +
					"IsShowEnter,URL,Class_ID,ClassName,CreateTimelog,ClassKindID,ClassKindName,good_str,comment_str,source_str" +
					" from circles where Class_ID=? order by CreateTimelog desc";
			args = new String[] {classId};
		}else if(StringUtil.empty(classId) && StringUtil.notEmpty(catgory)){
			sql="select CF_ID,Title,PublishDate,PublishUser,PublishUserID,CourseName,IsShowCourse,EnterNameCount," +
					"IsShowEnter,URL,Class_ID,ClassName,CreateTimelog,ClassKindID,ClassKindName,good_str,comment_str,source_str" +
					" from circles where ClassKindName=? order by CreateTimelog desc";
			args = new String[] {catgory};
		}else if(StringUtil.notEmpty(classId) && StringUtil.notEmpty(catgory)){
			sql="select CF_ID,Title,PublishDate,PublishUser,PublishUserID,CourseName,IsShowCourse,EnterNameCount," +
					"IsShowEnter,URL,Class_ID,ClassName,CreateTimelog,ClassKindID,ClassKindName,good_str,comment_str,source_str" +
					" from circles where ClassKindName=? and Class_ID=? order by CreateTimelog desc";
			args = new String[] {catgory, classId};
		}
		// Args stays null in the unfiltered case, which rawQuery accepts when the SQL has no
		// placeholders.
		return db.rawQuery(sql, args);
	}

	/**
	 * Fills the caller's list in place: it is cleared first, but only when the cursor has rows, so
	 * an empty result leaves the list unchanged. The cursor is always closed in finally, so
	 * callers must not read it afterwards.
	 */
	private static void setNoticeVO(SQLiteDatabase db, Cursor queryCursor, List<NoticeVO> noticelist) {
		if (queryCursor == null || queryCursor.isClosed()) {
			return;
		}
		if (queryCursor.getCount() > 0) {
			if (null == noticelist) 
			{
				// Binds a new list to the parameter only; the caller's reference does not see it,
				// so callers pass a list they already own.
				noticelist = new ArrayList<NoticeVO>();
			}else {
				noticelist.clear();
			}
			try {
				while (queryCursor.moveToNext()) {
					NoticeVO noticeVO = new NoticeVO(); 
					noticeVO.setUser_ID(queryCursor.getString(queryCursor.getColumnIndex(NoticeVO.User_ID_STR)));
					noticeVO.setUserType(queryCursor.getString(queryCursor.getColumnIndex(NoticeVO.UserType_STR)));
					noticeVO.setGroupID(queryCursor.getString(queryCursor.getColumnIndex(NoticeVO.GroupID_STR)));
					noticeVO.setURL(queryCursor.getString(queryCursor.getColumnIndex(NoticeVO.URL_STR)));
					noticeVO.setIsSign(queryCursor.getString(queryCursor.getColumnIndex(NoticeVO.IsSign_STR)));
					noticeVO.setGroupName(queryCursor.getString(queryCursor.getColumnIndex(NoticeVO.GroupName_STR)));
					noticeVO.setFromType(queryCursor.getString(queryCursor.getColumnIndex(NoticeVO.FromType_STR)));
					noticeVO.setOrderNO(queryCursor.getString(queryCursor.getColumnIndex(NoticeVO.OrderNo_STR)));
					noticeVO.setMainID(queryCursor.getString(queryCursor.getColumnIndex(NoticeVO.MainID_STR)));
					noticeVO.setSContent(queryCursor.getString(queryCursor.getColumnIndex(NoticeVO.SContent_STR)));
					noticeVO.setCreateTimelog(queryCursor.getString(queryCursor.getColumnIndex(NoticeVO.CreateTimelog_STR)));
					noticeVO.setIsTop(queryCursor.getString(queryCursor.getColumnIndex(NoticeVO.IsTop_STR)));
					noticelist.add(noticeVO);
				}
			} catch(Exception e){
				e.printStackTrace();
			}finally {
				if (queryCursor != null) {
					queryCursor.close();
				}
			}
		}
	}
	/**
	 * Maps rows to CFVO the same way as setNoticeVO, then decodes the three JSON text columns into
	 * typed lists. User_ID is not selected by queryCFVOByAll, so it is not read back here.
	 */
	private static void setCFVO(SQLiteDatabase db, Cursor queryCursor, List<CFVO> cfvoList) {
		if (queryCursor == null || queryCursor.isClosed()) {
			return;
		}
		if (queryCursor.getCount() > 0) {
			if (null == cfvoList) 
			{
				cfvoList = new ArrayList<CFVO>();
			}else {
				cfvoList.clear();
			}
			// One Gson instance serves every row in the loop.
			Gson gson= new Gson();
			try {
				while (queryCursor.moveToNext()) {
					CFVO cfvo = new CFVO(); 
					cfvo.setCF_ID(queryCursor.getString(queryCursor.getColumnIndex(CFVO.CF_ID_STR)));
					cfvo.setTitle(queryCursor.getString(queryCursor.getColumnIndex(CFVO.Title_STR)));
					cfvo.setPublishDate(queryCursor.getString(queryCursor.getColumnIndex(CFVO.PublishDate_STR)));
					cfvo.setPublishUser(queryCursor.getString(queryCursor.getColumnIndex(CFVO.PublishUser_STR)));
					cfvo.setPublishUserID(queryCursor.getString(queryCursor.getColumnIndex(CFVO.PublishUserID_STR)));
					cfvo.setCourseName(queryCursor.getString(queryCursor.getColumnIndex(CFVO.CourseName_STR)));
					cfvo.setIsShowCourse(queryCursor.getString(queryCursor.getColumnIndex(CFVO.IsShowCourse_STR)));
					cfvo.setEnterNameCount(queryCursor.getString(queryCursor.getColumnIndex(CFVO.EnterNameCount_STR)));
					cfvo.setIsShowEnter(queryCursor.getString(queryCursor.getColumnIndex(CFVO.IsShowEnter_STR)));
					cfvo.setURL(queryCursor.getString(queryCursor.getColumnIndex(CFVO.URL_STR)));
					cfvo.setClass_ID(queryCursor.getString(queryCursor.getColumnIndex(CFVO.Class_ID_STR)));
					cfvo.setClassName(queryCursor.getString(queryCursor.getColumnIndex(CFVO.ClassName_STR)));
					cfvo.setCreateTimelog(queryCursor.getString(queryCursor.getColumnIndex(CFVO.CreateTimelog_STR)));
					cfvo.setClassKindID(queryCursor.getString(queryCursor.getColumnIndex(CFVO.ClassKindID_STR)));
					cfvo.setClassKindName(queryCursor.getString(queryCursor.getColumnIndex(CFVO.ClassKindName_STR)));
					cfvo.setGood_str(queryCursor.getString(queryCursor.getColumnIndex(CFVO.GOODS_STR)));
					cfvo.setComment_str(queryCursor.getString(queryCursor.getColumnIndex(CFVO.COMMENT_STR)));
					cfvo.setSource_str(queryCursor.getString(queryCursor.getColumnIndex(CFVO.SOURCE_STR)));
					// Each column is parsed as a JSONArray first, so text that is not a JSON array
					// throws and goes to the catch below; the array's toString is then fed to Gson
					// with a TypeToken carrying the element type. Empty or null columns are
					// skipped, leaving that list unset on the CFVO.
					JSONArray array = null ;
					
					if (StringUtil.notEmpty(cfvo.getSource_str())) {
						array= new JSONArray(cfvo.getSource_str());
						List<NoticeSourceVO> sources = gson.fromJson(array.toString(), new TypeToken<List<NoticeSourceVO>>() {}.getType());
						cfvo.setSources(sources);
					}
					if (StringUtil.notEmpty(cfvo.getGood_str())) {
						array= new JSONArray(cfvo.getGood_str());
						List<GoodVO> goods = gson.fromJson(array.toString(), new TypeToken<List<GoodVO>>() {}.getType());
						cfvo.setGoods(goods);
					}
					if (StringUtil.notEmpty(cfvo.getComment_str())) {
						array= new JSONArray(cfvo.getComment_str());
						List<CommentVO> comments = gson.fromJson(array.toString(), new TypeToken<List<CommentVO>>() {}.getType());
						cfvo.setComments(comments);
					}
					
					cfvoList.add(cfvo);
				}
			} catch(Exception e){
				e.printStackTrace();
			}finally {
				if (queryCursor != null) {
					queryCursor.close();
				}
			}
		}
	}

	
	/**
	 * Always returns a list, empty when nothing matched or the query failed to read. The cursor is
	 * closed here too because setNoticeVO is skipped for an empty cursor.
	 */
	public static List<NoticeVO> getNoticeVOList(SQLiteDatabase db) {
		Cursor cursor = queryNoticeVOByAll(db);
		List<NoticeVO> noticeVOlist = new ArrayList<NoticeVO>();
		if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
			setNoticeVO(db, cursor, noticeVOlist);
		}
		if (cursor != null) {
			cursor.close();
		}
		return noticeVOlist;
	}
	
	/**
	 * Same shape as getNoticeVOList: empty list on no rows, never null; classId and catgory follow
	 * the rules of queryCFVOByAll.
	 */
	public static List<CFVO> getCFVOList(SQLiteDatabase db,String classId,String catgory) {
		Cursor cursor = queryCFVOByAll(db,classId,catgory);
		List<CFVO> cfvoList = new ArrayList<CFVO>();
		if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
			setCFVO(db, cursor, cfvoList);
		}
		if (cursor != null) {
			cursor.close();
		}
		return cfvoList;
	}

	/**
	 * A hard delete. For FromType "5" to "8" every row with that FromType goes, for all groups and
	 * users; the value is one of those four literals, so the concatenated SQL is only ever one of
	 * four statements. Any other FromType deletes by GroupID alone, again across all users.
	 */
	public static void deleteNoticeVO(SQLiteDatabase db,NoticeVO noticevo) {
		if ("5".equals(noticevo.getFromType())) {
			db.execSQL("delete from notices where FromType=" + noticevo.getFromType());
		}else if("6".equals(noticevo.getFromType())){
			db.execSQL("delete from notices where FromType=" + noticevo.getFromType());
		}else if("7".equals(noticevo.getFromType())){
			db.execSQL("delete from notices where FromType=" + noticevo.getFromType());
		}else if("8".equals(noticevo.getFromType())){
			db.execSQL("delete from notices where FromType=" + noticevo.getFromType());
		}else {
			db.execSQL("delete from notices where GroupID=?", new Object[] {noticevo.getGroupID()});
		}
	}
	
	/**
	 * Deletes every FromType 3 row for every user.
	 */
	public static void deleteClassNoticeVO(SQLiteDatabase db) {
		String sql = null;
		sql = "delete from notices where FromType = 3";
		db.execSQL(sql);
	}
	
	/**
	 * Removes only rows whose GroupID was stored as the empty text.
	 */
	public static void deleteNoticeVONoGroupId(SQLiteDatabase db) {
		String sql = null;
		sql = "delete from notices where GroupID = ''";
		db.execSQL(sql);
	}

	/**
	 * Unlike the notice writers above, the user is taken from the arguments, not from USER_INFO.
	 */
	public static void setIsTopNoticeVOById(SQLiteDatabase db,String id,String isTop,String uid,String utype) {
		String sql = "UPDATE notices SET IsTop = ? WHERE GroupID = ? AND User_ID = ? AND UserType = ?";
		db.execSQL(sql, new Object[] {isTop, id, uid, utype});
	}
	
	/**
	 * Same matching as setIsTopNoticeVOById; a later insertOrUpdateNoticeVO update overwrites
	 * IsSign with the server value.
	 */
	public static void setIsSignNoticeVOById(SQLiteDatabase db,String id,String isSign,String uid,String utype) {
		String sql = "UPDATE notices SET IsSign = ? WHERE GroupID = ? AND User_ID = ? AND UserType = ?";
		db.execSQL(sql, new Object[] {isSign, id, uid, utype});
	}
	
	/**
	 * A soft delete: the row remains, with IsDelete '1', and queryNoticeVOByAll filters it out;
	 * insertOrUpdateNoticeVO still finds it and keeps it hidden unless CreateTimelog changes.
	 */
	public static void deleteNoticeVOById(SQLiteDatabase db,String id,String uid,String utype) {
		String sql = "UPDATE notices SET IsDelete = '1' WHERE GroupID = ? AND User_ID = ? AND UserType = ?";
		db.execSQL(sql, new Object[] {id, uid, utype});
	}
	
	/**
	 * Does nothing when CF_ID is null or empty; otherwise deletes all rows with that CF_ID.
	 */
	public static void deleteCFVO(SQLiteDatabase db,CFVO cfvo) {
		if (!"".equals(cfvo.getCF_ID()) && null != cfvo.getCF_ID()) {
			String sql = "delete from circles where CF_ID=?";
			db.execSQL(sql, new Object[] {cfvo.getCF_ID()});
		}
	}
	
	/**
	 * One connection and helper shared by the whole process; every caller of open gets the same
	 * SQLiteDatabase.
	 */
	private static SQLiteDatabase db;
	private static DatabaseHelper dbHelper;
	

	/**
	 * Creates the helper on first use and returns the cached connection afterwards; once both
	 * exist, a later call with a different DATABASE_NAME still gets the first database. If the
	 * connection was closed, a new writable one is fetched from the same helper. The lock is on
	 * the DATABASE_NAME object passed in.
	 */
	public static SQLiteDatabase open(Context context, String DATABASE_NAME) {
		synchronized (DATABASE_NAME) {
			if (dbHelper==null || db ==null) {
				dbHelper = new DatabaseHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
				db = dbHelper.getWritableDatabase();
				db.setLockingEnabled(true);
			}
			if(!db.isOpen()){
				db = dbHelper.getWritableDatabase();
				db.setLockingEnabled(true);
			}
		}
		return db;
	}
	

}
