/*
 * Holds app-wide values as public static fields: storage paths, service base addresses, database
 * names, login and third-party auth results, shared badge views, request codes and broadcast
 * action names. Most fields are mutable and shared by the whole process, so a value one screen
 * writes is what every other class reads afterwards. Everything is computed once when the class
 * first loads, and DEVICE_ID and SD_CARD query Android at that moment, so the application instance
 * must already exist before anything touches this class.
 */
package com.Tortavex.ikuihuaparent.comm;

import android.os.Environment;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.zj.wisdomcampus.R;

public class Constant {

	/**
	 * Shares its text with the .exy directory names below but is a separate field; changing one
	 * does not change the others.
	 */
	public static String PREFS_NAME = "exy";
	/**
	 * Runs in the static initializer: if MyApplication.getInstance() returned null here, the
	 * dereference would fail class loading with ExceptionInInitializerError, and every later use
	 * of Constant would then throw NoClassDefFoundError.
	 */
	public static String DEVICE_ID = Settings.Secure.getString(
			MyApplication.getInstance().getApplicationContext()
					.getContentResolver(), Settings.Secure.ANDROID_ID);
	/**
	 * Lives only in memory and starts false, so it is false again after the process restarts.
	 */
	public static boolean IS_RUNNING = false;

	/**
	 * Resolved once at class load and has no trailing slash, which is why each path below adds
	 * one.
	 */
	public final static String SD_CARD = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Each path here is concatenated once at load time from SD_CARD and ends in a slash, so
	 * callers append a bare file name; for a root of <root>, SD_DATA_PIC becomes
	 * <root>/.exy/data/pic/. The leading dot hides the folder from ordinary file listings. These
	 * fields are not final, so reassigning one does not update the others built from the same
	 * prefix.
	 */
	public static String SD_CARD_IKUIHUA = SD_CARD + "/.exy/";
	/**
	 * Adds only a slash, so this is the storage root itself, not a subfolder.
	 */
	public static String SD_CARD_PICTURES = SD_CARD + "/";
	public static String SD_DOWNLOAD = SD_CARD + "/.exy/download/";
	public static String SD_DATA = SD_CARD + "/.exy/data/";
	public static String SD_DATA_PIC = SD_CARD + "/.exy/data/pic/";
	
	public static boolean isLogin = false;// 登录状态
	/**
	 * Not final, so code can point requests at another host at run time, and every reader sees the
	 * change from then on.
	 */
	public static String BASE_URL = "http://api.campus.example/";// 正式环境
	
	/**
	 * Empty until something assigns it; nothing in this class fills it in.
	 */
	public static String BASE_URL2 = "";// 外部集成访问地址

	public static String BASE_GUIDE_ADDR = "http://cloud.platform.example/guide/guide.html";
	public static String BASE_SCHOOL_URL = "http://cloud.platform.example/";
	public static String UPDATE_URL = "http://update.example/";// 版本更新
	public static String QRCODE_URL = "http://qrcode-host.example:8080/";// 分享二维码

	/**
	 * Empty until one of the two final names below is chosen; the two different names keep parent
	 * and teacher data in separate databases.
	 */
	public static String CURRENT_DATABASE_NAME = "";
	public static final String PARENT_DATABASE_NAME = "PARENT_VS_DB";
	public static final String TEACHER_DATABASE_NAME = "TEACHER_VS_DB";
	public static String J_PUSHUSER_ID = "";
	/**
	 * All these auth values start empty and are held only in memory, so they are blank again after
	 * a process restart.
	 */
	public static String WX_ACCESS_TOKEN = ""; // wx授权token
	public static String WX_OPEN_ID = ""; // wx授权openid
	public static String QQ_ACCESS_TOKEN = ""; // qq授权token
	public static String QQ_OPEN_ID = ""; // qq授权openid
	public static String WX_NICK_NAME = ""; // wx授权nickName
	public static String QQ_NICK_NAME = ""; // qq授权nickName
	public static String WX_AVATAR_SRC = ""; // wx授权头像
	public static String QQ_AVATAR_SRC = ""; // qq授权头像
	public static String INVITE_LIST = "";
	/**
	 * Public non-final arrays are shared by reference, so any caller that replaces an element
	 * changes it for every other reader.
	 */
	public static Object[] ROLES = { "爸爸", "妈妈", "爷爷", "奶奶", "家长" };
	public static Object[] SEARCH_PART = { "所有分类", "班级说说", "班级相册", "班级资料", };
	public static String PREFS_NETWORK_ONLINE = "network_online";

	public static boolean MEMCACHE = true;
	public static boolean FILECACHE = true;
	public static int defPicId = R.drawable.teacher;
	public static int defStuPicId = R.drawable.student;

	public static String WORK_QUERY_STR = "";// 作业记录搜索条件
	
	public static String CLASS_QUERY_STR = "";// 班级记录搜索条件
	
	public static String KIND_QUERY_STR = "";
	
	/**
	 * Lets other code update these dots without holding the screen that owns them; as static
	 * object fields they are null until a screen assigns them, so callers must check before use.
	 */
	public static TextView main_dian1;// 主页圆点
	public static TextView main_dian2;// 主页圆点
	public static TextView main_dian3;// 主页圆点
	public static TextView main_dian4;// 主页圆点
	public static TextView member_dian;// 成员圆点
	public static ImageView homework_dian;// 未评语圆点
	public static ImageView forum_dian;// 论坛圆点
	public static double TEXT_SIZE = 1; // 字体比例
	/**
	 * Request codes 1, 2 and 3 are distinct, so one activity-result handler can tell which launch
	 * returned.
	 */
	public static final int FILECHOOSER_RESULTCODE = 1; // H5文件选择
	public static final int REQ_CAMERA = 2;// H5相机
	public static final int REQ_CHOOSE = 3;// H5相册

	// Notification广播Action
	public static final String DETAIL_REFRESH = "DETAIL_REFRESH";// 作业详情页刷新
	/**
	 * Receivers match on the string value, not the field name, so a sender and its receiver meet
	 * only when both use the same constant.
	 */
	public static final String PUSHSOUND = "PushSound";// 推送声音Action
	public static final String PUSHSHOCK = "PushShock";// 推送震动Action
	public static final String PUSHSTATUS = "PushStatus";// 推送状态Action
	public static final String GET_DEPART_LIST = "GET_DEPART_LIST";// 发布公告->选择部门
	public static final String GET_PARENT_LIST = "GET_PARENT_LIST";// 发布公告->选择家长
	public static final String GET_PARENT_MESSAGE_LIST = "GET_PARENT_MESSAGE_LIST";// 更新发布列表
	public static final String REFRESH_CHAT_GROUP = "REFRESH_CHAT_GROUP";// 群组添加人员
	public static final String ORIGINAL_USER = "ORIGINAL_USER";// 群主信息
	public static final String VALIDATION_REFRESH = "VALIDATION_REFRESH";// 身份认证刷新
	public static final String CREATE_MEMBER_SELECT_CHILD = "CREATE_MEMBER_SELECT_CHILD";// 创建身份时选择孩子
	public static final String MEMBER_SELECT_CHILD = "MEMBER_SELECT_CHILD";// 成员页选择孩子
	public static final String MEMBER_SELECT_ROLE = "MEMBER_SELECT_ROLE";// 成员页选择身份
	public static final String CHOOSE_CLASS = "CHOOSE_CLASS";// 选择班级
	public static final String CHOOSE_SCHOOL = "CHOOSE_SCHOOL";// 选择学校
	public static final String CHOOSE_STUDENT = "CHOOSE_STUDENT";// 选择学生
	public static final String CHOOSE_COLLECTION = "CHOOSE_COLLECTION";// 选择收集对象
	public static final String CHOOSE_FILE = "CHOOSE_FILE";// 选择附件
	/**
	 * Has the same description as REFRESH_CHAT_GROUP but a different value, so the two are
	 * separate actions.
	 */
	public static final String ADD_GROUP_USER = "ADD_GROUP_USER";// 群组添加人员
	public static final String CIRLE_CLASS_VIEW_REFRESH = "CIRLE_CLASS_VIEW_REFRESH";// 更新圈子视图
	public static final String MESSAGE_UPDATE = "MESSAGE_UPDATE";// 显示消息提醒版本更新
	public static final String CLASS_HOMEWORK_REFRESH = "CLASS_HOMEWORK_REFRESH";// 作业列表查看完管理后班级作业列表刷新
	public static final String CLASS_HOMEWORK_REFRESH_NOTICE = "CLASS_HOMEWORK_REFRESH_NOTICE";// 通知首页经家长阅读后更新首页阅读状态
	public static final String CLASS_HOMEWORK_REFRESH_DETAIL = "CLASS_HOMEWORK_REFRESH_DETAIL";// 通知经家长阅读后更新作业详情界面
	public static final String REFRESH_DOC_FOR_REPLY = "REFRESH_DOC_FOR_REPLY";// 执行回复后更新作业详情界面
	public static final String REFRESH_DOC_FOR_PUB = "REFRESH_DOC_FOR_PUB";// 执行发布后更新作业详情界面
	public static final String CLASS_HOMEWORK_TEACHER_EVALUATE = "CLASS_HOMEWORK_TEACHER_EVALUATE";// 老师评语刷新
	public static final String LIST_REFRESH = "LIST_REFRESH";// 列表刷新
	public static final String FRAGMENT_REFRESH = "FRAGMENT_REFRESH";// 首页刷新
	public static final String CLASS_SELECT_SESSION = "CLASS_SELECT_SESSION";// 班级选择学期
	public static final String CLASS_SELECT_CITY = "CLASS_SELECT_CITY";// 班级选择城市
	public static final String CLASS_SELECT_ROLE = "CLASS_SELECT_ROLE";// 班级选择身份
	public static final String CHANGE_SCHOOL = "CHANGE_SCHOOL";// 更改学校
	public static final String CLASS_VIEW_REFRESH = "CLASS_VIEW_REFRESH";// 更新班级视图
	public static final String REPAIR_LIST_REFRESH = "REPAIR_LIST_REFRESH";// 维修记录更新
	public static final String OUT_DELETE = "OUT_DELETE";// 更改班级，删除
	public static final String COURSE_SELECT_SESSION = "COURSE_SELECT_SESSION";// 课程表选择学期
	/**
	 * The value differs from the field name, so a receiver registered with the literal text
	 * T_C_REFRESH would never fire.
	 */
	public static final String T_C_REFRESH = "TEACHER_COMMENT_REFRESH";// 老师评语刷新
	public static final String T_W_REFRESH = "TEACHER_WORD_REFRESH";// 老师寄语刷新
	public static final String CLASS_FILTER_CF = "CLASS_FILTER_CF";// 更新班级圈数据
	public static final String ALL_CLASS_FILTER_CF = "ALL_CLASS_FILTER_CF";// 更新所有班级圈数据
	/**
	 * The value ends in A, which keeps it distinct from CLASS_FILTER_CF above even though both
	 * describe updating class data.
	 */
	public static final String CLASS_FILTER_CF1 = "CLASS_FILTER_CFA";// 更新班级圈数据
	public static final String ALL_CLASS_FILTER_CF1 = "ALL_CLASS_FILTER_CFA";// 更新所有班级圈数据
	public static final String CLASS_DELETE_REFRESH = "CLASS_DELETE_REFRESH";// 删除班级刷新
	public static final String BLOG_DELETE_REFRESH = "BLOG_DELETE_REFRESH";// 删除班级说说
	public static final String CHANGE_GROUP_NAME = "CHANGE_GROUP_NAME";// 修改群组名字
	public static final String REFRESH_NOTICE_IN_SCHOOL = "REFRESH_NOTICE_IN_SCHOOL";
	public static final String FINISH_GROUP = "FINISH_GROUP";// 结束群组
	public static final String REMOVE_ALL_RED = "REMOVE_ALL_RED";// 当签到通知未打开时，点击消消息状态栏清楚消息
	public static final String OA_REFRESH_FRAM_PUBLISH = "OA_REFRESH_FRAM_PUBLISH";// OA刷新审批发布界面
	public static final String CLASS_CF_REFRESH = "CLASS_CF_REFRESH";// 更新全家圈
	public static final String CLASS_CF_ADD_REFRESH = "CLASS_CF_ADD_REFRESH";// 更新全家圈
	public static final String CLASS_CF_DELETE_REFRESH = "CLASS_CF_DELETE_REFRESH";// 更新全家圈
	public static final String CLASS_CF_REFRESH_FRAM_PUBLISH = "CLASS_CF_REFRESH_FRAM_PUBLISH";
	public static final String CLASS_CF_REFRESH_FRAM_DETAIL = "CLASS_CF_REFRESH_FRAM_DETAIL";// CF刷新审批发布界面
	public static final String AVATAR_UPDATE = "AVATAR_UPDATE";// 头像更新
	public static final String AVATAR_REFRESH = "AVATAR_REFRESH";// 头像刷新
	/**
	 * Unlike the SD_* paths, this is a URI with a file scheme and a fixed folder, not built from
	 * SD_CARD.
	 */
	public static final String IMAGE_FILE_LOCATION = "file:///sdcard/";
	public static final String IMAGE_POSTFIX = ".TEMPIMIMAGE";
	public static final String CREATE_CLASS_SELECT_ROLE = "CREATE_CLASS_SELECT_ROLE";
	public static final String INVITE_LIST_STR = "INVITE_LIST_STR";
	public static final String IMPROVE_JOIN_CLASS = "IMPROVE_JOIN_CLASS";
	public static final String ITEM_CLICK = "ITEM_CLICK";
	public static final String IN_HOME = "IN_HOME";
	public static final String INVITE_PARENT_SELECT_ROLE = "INVITE_PARENT_SELECT_ROLE";// 邀请家长时选择身份
	public static final String RELATION_SELECT_CHILD = "RELATION_SELECT_CHILD";// 关联学生时选择学生
	public static final String EDIT_CLASS = "EDIT_CLASS";// 修改班级信息
	public static final String START_SLIDEING = "START_SLIDEING"; // 启动slidemenu侧滑
	public static final String CANCEL_PULL_DATA = "CANCEL_PULL_DATA"; // 暂停拉动数据刷新
	public static final String CANCEL_SLIDEING = "CANCEL_SLIDEING"; // 暂停slidemenu侧滑
	public static final String CHANGE_PHONE = "CHANGE_PHONE"; // 绑定手机
	public static final String CANCEL_CHILD_TIP = "CANCEL_CHILD_TIP"; // class
																		// CF
																		// 用于去除红点
	public static final String EXIT_GROUP = "EXIT_GROUP";

	public static final String H5Version1 = "1.0.1";//h5没有办公项
	public static final String H5Version2 = "1.0.0";//h5有办公项
}
