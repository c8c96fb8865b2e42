/*
 * Holds the app's shared constants: the server base address, the request URLs built on it, role
 * codes, broadcast action names, and numeric codes for labels, highlights and weekdays. Most
 * request URLs are API_SERVER_URL followed by an index.php route whose r parameter names a module,
 * a controller and an action. Changing the protocol, host or port fields therefore moves every
 * endpoint built that way. The class has no methods; callers read the static fields directly.
 */
package com.norteza.homebridge.teacher;

/**
 * Every member is static, so callers use the class name directly and no instance holds any state.
 */
public class Constain {
	public static final String  TAG = "com.norteza.homebridge.teacher";
	
	
	
	/**
	 * These three action strings start with the package name plus a dot and a suffix. They are not
	 * final, so they are not compile-time constants. They are evaluated when the class
	 * initializes, cannot serve as switch case labels, and can be reassigned from anywhere, which
	 * would change the value every later reader sees.
	 */
	public static String REC_POINT_CIRCLE = "com.norteza.homebridge.teacher.pointcircle";
	public static String REC_POINT_NEWMSG = "com.norteza.homebridge.teacher.pointnewmsg";
	public static String REC_POINT_NEWREPLY = "com.norteza.homebridge.teacher.pointnewreply";
	/** 学校系统相关代码 */
	public static final int ROLE_HEADMASTER = 207;// 园长
	/**
	 * Together with ROLE_HEADMASTER above, the role codes are the consecutive integers 207, 208
	 * and 209, in headmaster, teacher, parent order.
	 */
	public static final int ROLE_TEACHER = 208;// 老师
	public static final int ROLE_PARENT = 209;// 家长
	/** 家园系统服务器动态信息 */
	public static final String API_SERVER_PROTOCOL = "http";
	/**
	 * Only API_SERVER_URL and the endpoints concatenated from it depend on this field. WEBHTTP,
	 * API_UPLOADAVATAR and API_IMAGE_LOGO hold their own literal hosts and must be edited
	 * separately.
	 */
	public static final String API_SERVER_HOST = "www.kinderlink.example";
	public static final String API_SERVER_PORT = "80";
	/**
	 * The protocol, host and port are final Strings set from literals, so this concatenation and
	 * every endpoint built from it are compile-time constants. The compiler inlines them into the
	 * classes that read them, so after changing any part those classes must be recompiled too.
	 * With the fields shown, the result is the protocol, then "://", the host, then ":80".
	 */
	public final static String API_SERVER_URL = API_SERVER_PROTOCOL + "://"
			+ API_SERVER_HOST + ":" + API_SERVER_PORT;

	/** 网络请求地址 */
	public static final String API_LOGIN = API_SERVER_URL
			+ "/index.php?r=Customs/customs/login-a-h";
	
	//更新用户token
	public static final String API_UPDATE_TOKEN = API_SERVER_URL
			+ "/index.php?r=Customs/customs/updatetoken-a";
	//日志发送
	public static final String API_LOG_SEND = API_SERVER_URL
			+ "/index.php?r=Logs/logs/uploadlog";
		
	/**
	 * Each endpoint built this way is API_SERVER_URL plus "/index.php?r=" and a route. Here the r
	 * value names module Schools, controller schools and action getteachergroupinfo-a. Only the
	 * route differs between such endpoints.
	 */
	public static final String API_INIT_DATA = API_SERVER_URL
			+ "/index.php?r=Schools/schools/getteachergroupinfo-a";
	public static final String API_COMMON_FIND = API_SERVER_URL
			+ "/index.php?r=Customs/customs/getprop";
	public static final String API_COMMON_EDIT = API_SERVER_URL
			+ "/index.php?r=Customs/customs/edit";
	public static final String API_CONF = API_SERVER_URL + "/index.php?r=Admin/admins/getconf";
	public static final String WEBDELETENOTE = API_SERVER_URL
			+ "/index.php?r=Notes/notes/del";
	/**
	 * Written as a full literal rather than built from API_SERVER_URL. It ends with a slash,
	 * unlike API_SERVER_URL, which ends with the port.
	 */
	public static final String WEBHTTP = "http://www.kinderlink.example/";
	/**
	 * Holds the same route as API_FAV_PIC_LIST further down, so the two fields are equal strings.
	 */
	public static final String API_WEBFAVORLIST = API_SERVER_URL
			+ "/index.php?r=Articles/articles/fav-pic";
	public static final String WEBREPLYNOTELIST = API_SERVER_URL
			+ "/index.php?r=Notes/notes/getreply";
	public static final String WEBREPLYNOTETOSOMEONE = API_SERVER_URL
			+ "/index.php?r=Notes/notes/reply";
	
	/** 考勤相关接口 */
	/** 获取班级考勤信息 */
	public static final String API_CHECKSTUDENT_URL = API_SERVER_URL
			+ "/index.php?r=CheckIn/check-in/class";
	/** 删除相册 */
	public static final String API_DEL_CATALOGUE = API_SERVER_URL
			+ "/index.php?r=Catalogue/catalogue/delete-a";

	/**
	 * The four highlight codes are consecutive, 223 to 226, in eat, sleep, course, outdoor order.
	 */
	public static final int $HIGHLIGHT_EAT_NEW = 223,
			$HIGHLIGHT_SLEEP_NEW = 224, $HIGHLIGHT_COURSE_NEW = 225,
			$HIGHLIGHT_OUTDOOR_NEW = 226;
	public static final int $YUEPINGJIA_PATH = 75;
	// 标签
	public static final int $LABLE_LIFE_EAT_PATH = 181,
			$LABLE_LIFE_SLEEP_PATH = 185,
			$LABLE_LIFE_COURSE_PATH = 198, $LABLE_LIFE_OUTDOOR_PATH = 202;
	// 课表
	public static final int $MONDAY = 0x54, $TUESDAY = 0x55, $WENSDAY = 0x56,
			$THURSDAY = 0x57, $FRIDAY = 0x58, $SATURDAY = 0x59, $SUNDAY = 0x5a;
	
	/**
	 * The weekday codes just above run consecutively from 0x54 (84) for Monday to 0x5a (90) for
	 * Sunday, so $MONDAY + i gives day i for i from 0 to 6. The lesson and homework label codes
	 * here, 227 and 228, follow right after the highlight codes 223 to 226.
	 */
	public static final int $LABLE_LESSONS_PATH = 227,$LABEL_HOMEWORK_PATH = 228;
	public static final int $NIANPINGJIA_PATH = 229;
	// 请求地址
	public final static String API_ADD_CATALOGUE = API_SERVER_URL
			+ "/index.php?r=Catalogue/catalogue/addcatalogue-a-h";

	/**
	 * The album routes split editing into separate actions: updatepath-a here, and catalogue-a-h
	 * below for the name.
	 */
	public final static String API_EDIT_CATALOGUE_PATH = API_SERVER_URL
			+ "/index.php?r=Catalogue/catalogue/updatepath-a";

	public final static String API_EDIT_CATALOGUE_NAME = API_SERVER_URL
			+ "/index.php?r=Catalogue/catalogue/catalogue-a-h";// 修改相册名称
	public final static String API_UPLOAD_IMG_URL = API_SERVER_URL
			+ "/index.php?r=Articles/articles/mul-upload";
	// 添加班级
	public final static String API_ADD_CLASS_URL = API_SERVER_URL
			+ "/index.php?r=Classes/classes/addclasses-a-h";
	// 班级毕业
	public final static String API_ISGRADUTE_CLASS_URL = API_SERVER_URL
			+ "/index.php?r=Classes/classes/graduate-a";
	// 修改班级名称
	public final static String API_EDIT_NAME_CLASS_URL = API_SERVER_URL
			+ "/index.php?r=Classes/classes/updatename-a";

	// 修改班级老师
	public final static String API_EDIT_TEACHER_CLASS_URL = API_SERVER_URL
			+ "/index.php?r=Classes/classes/updateteacherid-a";

	// 添加教师
	public final static String API_ADD_TEACHER = API_SERVER_URL
			+ "/index.php?r=Customs/customs/addteacher-a-h";

	// 收货地址
	public static String API_GET_ADDRESS_URL = API_SERVER_URL
			+ "/index.php?r=Shipping/shipping/get";

	/**
	 * Like API_GET_ADDRESS_URL above, this field is not final, so it is computed at class
	 * initialization instead of being inlined. It can read API_SERVER_URL safely because constant
	 * variables are fixed before any static initializer runs.
	 */
	public static String API_EDIT_ADDRESS_URL = API_SERVER_URL
			+ "/index.php?r=Shipping/shipping/save";

	public final static String API_FAV_PIC_URL = API_SERVER_URL
			+ "/index.php?r=Articles/articles/add-fav";// 收藏
	/**
	 * Equal to API_WEBFAVORLIST, since both hold the fav-pic route.
	 */
	public static final String API_FAV_PIC_LIST = API_SERVER_URL
			+ "/index.php?r=Articles/articles/fav-pic";// 收藏列表
	public static final String API_MY_ARTICLE_URL = API_SERVER_URL
			+ "/index.php?r=Articles/articles/getpushlist";// 来自我文章
	/**
	 * Day, month and term assessments each go to their own add action: add-pingjia3, addmoneva and
	 * addtermeva.
	 */
	public final static String API_ADD_DAY_ASSESS = API_SERVER_URL
			+ "/index.php?r=Articles/articles/add-pingjia3";// 加入日评价
	public final static String API_ADD_MONTH_ASSESS = API_SERVER_URL
			+ "/index.php?r=Articles/articles/addmoneva";// 加入月评价
	public final static String API_ADD_YEAR_ASSESS = API_SERVER_URL
			+ "/index.php?r=Articles/articles/addtermeva";// 加入学期评价
	public final static String API_TODAY_SUMMARY_URL = API_SERVER_URL
			+ "/index.php?r=Articles/articles/day-summary2";
	// 班级评价
	public final static String API_ARTICLE_LIST_URL = API_SERVER_URL
			+ "/index.php?r=Articles/articles/arti";
	// 文章详情
	public final static String API_ARTICLE_DETAIL_URL = API_SERVER_URL
			+ "/index.php?r=Articles/articles/artidetail";
	// 图片审核
	public static final String API_PICTURES_PASS_URL = API_SERVER_URL
			+ "/index.php?r=Articles/articles/review-pic";
	// 删除评价
	public static final String API_PICTURES_DELETE_URL = API_SERVER_URL
			+ "/index.php?r=Articles/articles/delete";

	/**
	 * API_PICTURES_DELETE_URL just above and API_ARTICLE_DELETE_URL further down hold the same
	 * delete route, so both reach one server action.
	 */
	public static final String API_HOMEWORK_CREATE_URL = API_SERVER_URL
			+ "/index.php?r=Homework/homework/create";

	public static final String API_HOMEWORK_EDIT_URL = API_SERVER_URL
			+ "/index.php?r=Homework/homework/edit";

	public static final String API_COURSE_EDIT_URL = API_SERVER_URL
			+ "/index.php?r=Course/course/save";

	/**
	 * Course editing posts to the save action, and the weekly timetable is read from the table
	 * action of the same module.
	 */
	public static final String API_COURSE_WEEK_URL = API_SERVER_URL
			+ "/index.php?r=Course/course/table";
	// 评价回复
	public static final String API_ARTICLE_REPLY_URL = API_SERVER_URL
			+ "/index.php?r=Articles/articles/article-reply";
	// 评价回复列表
	public static final String API_ARTICLE_REPLY_LIST_URL = API_SERVER_URL
			+ "/index.php?r=Articles/articles/reply-list";
	// 未审核文章列表
	public static final String API_CHECK_ARTICLE_LIST_URL = API_SERVER_URL
			+ "/index.php?r=Articles/articles/unpassed-list";
	// 未审核图片列表
	public static final String API_CHECK_PICTURE_LIST_URL = API_SERVER_URL
			+ "/index.php?r=Articles/articles/unpassed-pic";
	// 单评价审核通过
	public static final String API_ARTICLE_PASS_URL = API_SERVER_URL
			+ "/index.php?r=Articles/articles/review";

	// 删除评价
	public static final String API_ARTICLE_DELETE_URL = API_SERVER_URL
			+ "/index.php?r=Articles/articles/delete";

	// 未审核评价列表
	public static final String API_ASSESS_UNPASS_LIST = API_SERVER_URL
			+ "/index.php?r=Articles/articles/unpassed-pingjia";
	// 回复某人
	public static final String API_ARTICLE_REPLYTO_URL = API_SERVER_URL
			+ "/index.php?r=Articles/articles/reply-reply";
	// 班级点赞详细信息
	public static final String API_LIKE_DETAIL = API_SERVER_URL
			+ "/index.php?r=Articles/articles/praisedetail";

	/**
	 * API_CHECKSTUDENT_URL above and this field both use the CheckIn module but different actions,
	 * class and student1.
	 */
	public static final String API_CHECKLIST = API_SERVER_URL
			+ "/index.php?r=CheckIn/check-in/student1";

	public static final String API_MONTH_ASSESS_LIST_URL = API_SERVER_URL
			+ "/index.php?r=Articles/articles/moneva";
	public static final String API_MONTH_DETAIL_URL = API_SERVER_URL
			+ "/index.php?r=Articles/articles/mondetail";

	public static final String API_HOMEWORK_ADD_IMG_URL = API_SERVER_URL
			+ "/index.php?r=Homework/homework/add-pic";

	public static final String API_HOMEWORK_DELETE_IMG_URL = API_SERVER_URL
			+ "/index.php?r=Homework/homework/del-pic";

	/**
	 * Unlike the add-pic and del-pic routes just above, which stay in the Homework module, the
	 * homework image upload goes to the Pic module.
	 */
	public static final String API_HOMEWORK_UPLOAD_IMG_URL = API_SERVER_URL
			+ "/index.php?r=Pic/pic/upload";

	public static final String API_GETHOMEWORK = API_SERVER_URL
			+ "/index.php?r=Homework/homework/get";

	public static final String API_GETHOMEWORKDETAIL = API_SERVER_URL
			+ "/index.php?r=Homework/homework/get-byid";

	public static final String API_HOMEWORK_REPLY_LIST_URL = API_SERVER_URL
			+ "/index.php?r=Homework/reply/list";

	public static final String API_GET_TODAY_TAG_URL = API_SERVER_URL
			+ "/index.php?r=Customs/customs/getlifelable";

	/**
	 * The Score routes come in pairs per audience: summary rankings, rankofplforsum and
	 * rankoftlforsum, beside plain rankings for parents and teachers. Score details and related
	 * data have their own actions.
	 */
	public static final String API_GETPARENTRANK_URL = API_SERVER_URL
			+ "/index.php?r=Score/score/rankofplforsum";
	public static final String API_PARENT_RANK = API_SERVER_URL
			+ "/index.php?r=Score/score/rankofparent";
	public static final String API_GETRANK_URL = API_SERVER_URL
			+ "/index.php?r=Score/score/rankofteacher";
	public static final String API_GETTEACHERRANK_URL = API_SERVER_URL
			+ "/index.php?r=Score/score/rankoftlforsum";
	public static final String API_RANK_DETAIL = API_SERVER_URL
			+ "/index.php?r=Score/score/scoredetail";

	public static final String API_RANK_RELATE = API_SERVER_URL
			+ "/index.php?r=Score/score/getdd";

	// 学期评价
	public static final String API_TERM_ASSESS_LIST_URL = API_SERVER_URL
			+ "/index.php?r=Articles/articles/termeva";
	public static final String API_TERM_DETAIL_URL = API_SERVER_URL
			+ "/index.php?r=Articles/articles/termdetail";

	/**
	 * Three article-creation routes coexist, create, addar and addhigh (the last under
	 * API_SEND_MOMENT_NEW), while notes use addnote in the Notes module.
	 */
	public static final String API_SEND_ART = API_SERVER_URL
			+ "/index.php?r=Articles/articles/create";
	
	public static final String API_SEND_NOTE = API_SERVER_URL
			+ "/index.php?r=Notes/notes/addnote";
	
	public static final String API_SEND_ART_NEW = API_SERVER_URL
			+ "/index.php?r=Articles/articles/addar";
	
	public static final String API_SEND_MOMENT_NEW= API_SERVER_URL
			+ "/index.php?r=Articles/articles/addhigh";
	
	public static final String API_GETMOMENT= API_SERVER_URL
			+ "/index.php?r=Articles/articles/moment2";
	
	public static final String API_GETCOOK= API_SERVER_URL
			+ "/index.php?r=Articles/articles/food";
	
	
	public static final String API_GETNOTECOUNTLIST= API_SERVER_URL
			+ "/index.php?r=Notes/notes/getuserforview";
	
	
	public static final String API_GETARTCOUNTLIST= API_SERVER_URL
			+ "/index.php?r=Articles/arstats/getlist";// 班级列表的文章分享数量

	public static final String API_SHARECOUNT= API_SERVER_URL
			+ "/index.php?r=Articles/articles/addatshare";//文章分享数量
		
	public static final String API_IMAGE_DETAIL = API_SERVER_URL
			+ "/index.php?r=Articles/articles/highdetail";

	public static final String API_SEND_MESSAGE = API_SERVER_URL
			+ "/index.php?r=Message/messages/sendmsg";

	public static final String API_CHECKUSERVOTE = API_SERVER_URL
			+ "/index.php?r=Vote/vote/checkuservote";

	/**
	 * The message routes fetch the contact list, the message list per contact, paged messages,
	 * and, under API_RECIVE_MESSAGE, unread messages, all in the msgsendrecieve controller.
	 */
	public static final String API_MSG_USERLIST_URL = API_SERVER_URL
			+ "/index.php?r=Message/msgsendrecieve/getmsgrelationcustom-a";// 获取信息联系人列表接口地址

	public static final String API_MSG_LIST_MESSAGE = API_SERVER_URL
			+ "/index.php?r=Message/msgsendrecieve/getmsgsr50list-a";// 信息联系人信息列表接口地址

	public static final String API_MSG_PAGE_LIST = API_SERVER_URL
			+ "/index.php?r=Message/msgsendrecieve/getmsgsrlist-a";// 分页获取信息

	/**
	 * Distinct from API_CUSTOM_RESET_PWD below: this uses checkandsetpd-a and that one resetpd-a.
	 */
	public static final String API_RESET_PASSWORD = API_SERVER_URL
			+ "/index.php?r=Customs/customs/checkandsetpd-a";

	/**
	 * Built from a literal base rather than API_SERVER_URL, using the same host as API_IMAGE_LOGO,
	 * so moving that server means editing both fields.
	 */
	public static final String API_UPLOADAVATAR = "http://user.kinderlink.example/"
			+ "/index.php?r=Customs/customs/updatelogo-a";

	public static final String API_FLOWER_COUNT = API_SERVER_URL
			+ "/index.php?r=Redfl/redfl/getuserfl";

	/**
	 * The Customs routes from here on each change one user property per action, for example
	 * updateisout-a, updatephone-a or updatenamezh-a.
	 */
	public static final String API_CUSTOM_ISOUT_URL = API_SERVER_URL
			+ "/index.php?r=Customs/customs/updateisout-a";

	public static final String API_CUSTOM_DELETE = API_SERVER_URL
			+ "/index.php?r=Customs/customs/delete-a";

	public static final String API_CUSTOM_RESET_PWD = API_SERVER_URL
			+ "/index.php?r=Customs/customs/resetpd-a";

	public static final String API_CUSTOM_EDIT_DESC = API_SERVER_URL
			+ "/index.php?r=Customs/customs/updatedescription-a";

	public static final String API_CUSTOM_EDIT_PHONE = API_SERVER_URL
			+ "/index.php?r=Customs/customs/updatephone-a";

	public static final String API_CUSTOM_EDIT_START = API_SERVER_URL
			+ "/index.php?r=Customs/customs/updateisstar-a";

	public static final String API_CUSTOM_EDIT_AUTOPASS = API_SERVER_URL
			+ "/index.php?r=Customs/customs/updateiscansend-a";

	public static final String API_CUSTOM_EDIT_NAME = API_SERVER_URL
			+ "/index.php?r=Customs/customs/updatenamezh-a";

	/**
	 * Device binding writes the rftoken through updaterftoken-a, and the check reads a user
	 * through getcusbyf.
	 */
	public static final String API_DEVICE_BOUND = API_SERVER_URL
			+ "/index.php?r=Customs/customs/updaterftoken-a";

	public static final String API_DEVICE_CHECK = API_SERVER_URL
			+ "/index.php?r=Customs/customs/getcusbyf";

	/**
	 * The Redfl routes cover a flower list, its detail list, a single item by id and adding one,
	 * alongside API_FLOWER_COUNT above.
	 */
	public static final String API_HISFLOWER_LIST = API_SERVER_URL
			+ "/index.php?r=Redfl/redfl/getflist";

	public static final String API_FLOWER_ASSESS_LIST_URL = API_SERVER_URL
			+ "/index.php?r=Redfl/redfl/getfldetail";

	public static final String API_FLOWER_DETAIL = API_SERVER_URL
			+ "/index.php?r=Redfl/redfl/getfldebyid";

	public static final String API_FLOWER_ADD = API_SERVER_URL
			+ "/index.php?r=Redfl/redfl/addrf";

	public static final String API_LIKE_LIST = API_SERVER_URL
			+ "/index.php?r=Articles/articles/praisedetail-list";// 班级点赞记录接口地址

	public static final String API_THANK_LIST = API_SERVER_URL
			+ "/index.php?r=Articles/articles/letter";

	public static final String API_VERSION_UPDATE = API_SERVER_URL
			+ "/index.php?r=Apkversion/apkversion/apkinfo";
	
	public static final String API_POINT = API_SERVER_URL
			+ "/index.php?r=Articles/articles/display-point";
	
	/**
	 * The survey fields use the Vote module for a count, the list, a vote, an option vote and a
	 * detail view. API_CHECKUSERVOTE above belongs to the same module.
	 */
	public static final String API_SUREVYCOUNT = API_SERVER_URL
			+ "/index.php?r=Vote/vote/getsum";
	
	public static final String API_SUREVYLIST = API_SERVER_URL
			+ "/index.php?r=Vote/vote/getvotelist";
	
	public static final String API_SUREVYVOTE = API_SERVER_URL
			+ "/index.php?r=Vote/vote/adduservote";
	
	public static final String API_SUREVYVOTEFORTYPEYES = API_SERVER_URL
			+ "/index.php?r=Vote/vote/adduservoteopt";
	

	public static final String API_GETVOTEDETAIL = API_SERVER_URL
			+ "/index.php?r=Vote/vote/getdetail";

	public static final String API_GETREPLYFORME_URL = API_SERVER_URL
			+ "/index.php?r=Articles/articles/getreplybyid";

	public static final String API_THANK_DETAIL = API_SERVER_URL
			+ "/index.php?r=Articles/articles/letterdetail";

	public static final String API_RECIVE_MESSAGE = API_SERVER_URL
			+ "/index.php?r=Message/msgsendrecieve/getmsgsrnoreadlist-a";// 获取未读信息的接口地址

	public static final String API_NOTE_LIST = API_SERVER_URL
			+ "/index.php?r=Notes/notes/getnote";

	public static final String API_NOTE_DETAIL = API_SERVER_URL
			+ "/index.php?r=Notes/notes/notedetail";

	/**
	 * These two carry only a module name in the r parameter, with no controller or action segment.
	 */
	public static final String API_RES = API_SERVER_URL
			+ "/index.php?r=Tres";
	public static final String API_SHOP = API_SERVER_URL
			+ "/index.php?r=Tshop";

	public final static String API_POST_LIKE = API_SERVER_URL
			+ "/index.php?r=Articles/articles/addpraise";// 点赞

	public static final String API_GAME = API_SERVER_URL
			+ "/index.php?r=zhuan-pan/enter";
	public static final String API_REWARD = API_SERVER_URL
			+ "/index.php?r=Prize/prize/list";
	/**
	 * YES is 211 and NO is 212. Neither is final, so they are not constant expressions and cannot
	 * be case labels. Any assignment changes them for every reader.
	 */
	public static int YES = 211, NO = 212;

	/**
	 * A literal base ending in a slash, on the same host as API_UPLOADAVATAR rather than
	 * API_SERVER_URL.
	 */
	public final static String API_IMAGE_LOGO = "http://user.kinderlink.example/";

	public static final String API_FINDSTUDENT_LIST = API_SERVER_URL
			+ "/index.php?r=ZhaoSheng/zhaosheng/index";// 招生列表

	public static final String API_FINDJOB_LIST = API_SERVER_URL
			+ "/index.php?r=ZhaoPin/zhaopin/index";// 招聘列表
}
