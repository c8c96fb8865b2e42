/*
 * Wraps each call to the home-school server in a static method, so screens call one method per
 * action and get a typed reply back. Every method builds a fresh HashMap of request fields, picks
 * a route and the GET or POST form, and hands them to HttpClient together with the AppContext
 * singleton. Calls that only need a success flag return Result; calls that return data pass a bean
 * class and get ObjResult of that type. Uploads add a second map from form-field name to File. The
 * class keeps no state of its own beyond constant names, but login clears a stored cookie entry
 * first, and UpdateToken, UpdatePassword and getCheckStudent read the logged-in user from
 * AppContext, so those three depend on a completed login.
 */
package com.norteza.homebridge.teacher.app.net;

import com.norteza.homebridge.teacher.Constain;
import com.norteza.homebridge.teacher.app.AppConfig;
import com.norteza.homebridge.teacher.app.AppContext;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.bean.Address;
import com.norteza.homebridge.teacher.bean.Article;
import com.norteza.homebridge.teacher.bean.ArticleImage;
import com.norteza.homebridge.teacher.bean.ArticleList;
import com.norteza.homebridge.teacher.bean.CheckList;
import com.norteza.homebridge.teacher.bean.CheckUserList;
import com.norteza.homebridge.teacher.bean.Cook;
import com.norteza.homebridge.teacher.bean.Course;
import com.norteza.homebridge.teacher.bean.CourseList;
import com.norteza.homebridge.teacher.bean.Entity;
import com.norteza.homebridge.teacher.bean.EvaluateList;
import com.norteza.homebridge.teacher.bean.FavoriteList;
import com.norteza.homebridge.teacher.bean.FullRankList;
import com.norteza.homebridge.teacher.bean.GrowList;
import com.norteza.homebridge.teacher.bean.HeadRank;
import com.norteza.homebridge.teacher.bean.HomeReplyList;
import com.norteza.homebridge.teacher.bean.Homewrok;
import com.norteza.homebridge.teacher.bean.InitData;
import com.norteza.homebridge.teacher.bean.Note;
import com.norteza.homebridge.teacher.bean.NoteList;
import com.norteza.homebridge.teacher.bean.Notice;
import com.norteza.homebridge.teacher.bean.ObjResult;
import com.norteza.homebridge.teacher.bean.RankDetailList;
import com.norteza.homebridge.teacher.bean.RankRelate;
import com.norteza.homebridge.teacher.bean.RecentList;
import com.norteza.homebridge.teacher.bean.ReciverMsgList;
import com.norteza.homebridge.teacher.bean.RedFlower;
import com.norteza.homebridge.teacher.bean.RedFlowerList;
import com.norteza.homebridge.teacher.bean.ReplyForMeList;
import com.norteza.homebridge.teacher.bean.ReplyList;
import com.norteza.homebridge.teacher.bean.ReplyNoteList;
import com.norteza.homebridge.teacher.bean.Result;
import com.norteza.homebridge.teacher.bean.StatList;
import com.norteza.homebridge.teacher.bean.StatisticsList;
import com.norteza.homebridge.teacher.bean.Summary;
import com.norteza.homebridge.teacher.bean.Survey;
import com.norteza.homebridge.teacher.bean.SurveyList;
import com.norteza.homebridge.teacher.bean.TimeDelay;
import com.norteza.homebridge.teacher.bean.TodayTag;
import com.norteza.homebridge.teacher.bean.Update;
import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.bean.UserVote;
import com.norteza.homebridge.teacher.bean.WebInfoList;
import com.norteza.homebridge.teacher.utils.ListUtils;
import com.norteza.homebridge.teacher.utils.MD5Util;
import com.norteza.homebridge.teacher.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static methods and constant strings, so there are no instances and no fields that
 * change between calls; each request map is local to the call that builds it.
 */
public class API{

	/**
	 * Table name sent as "tn" to the generic edit and lookup helpers; BoundDevice and getUserPhone
	 * both pass it.
	 */
	private static final String Table_Custom = "customs";
	
	/**
	 * Column name used by getUserPhone for a single-field read through commonFind.
	 */
	private static final String Field_User_phone = "phone";
	/**
	 * One column name shared by CheckDeviceMac, which searches by it, and BoundDevice, which
	 * writes it, so the two calls stay on the same field.
	 */
	private static final String Field_RFToken = "rftoken";
	
	/**
	 * Generic one-field update: sends row id, table, column and new value as a POST with no files,
	 * so any caller can change a single column without its own route. BoundDevice is the only
	 * caller shown.
	 */
	private static Result commonEdit(String table,String field,Object value,int id) throws AppException
	{
		String url = "http://www.homeschool.example:80/index.php?r=Customs/customs/edit";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		params.put("tn", table);
		params.put("field", field);
		params.put("val", value);
		return HttpClient.Result_post(AppContext.getInstance(), url, params, null);
	}
	
	/**
	 * Read counterpart of commonEdit: same id, table and column keys but no value, posted to a
	 * property-lookup route; the reply comes back as an untyped Result.
	 */
	private static Result commonFind(String table,String field,int id) throws AppException
	{
		String url = "http://www.homeschool.example:80/index.php?r=Customs/customs/getprop";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		params.put("tn", table);
		params.put("field", field);
		return HttpClient.Result_post(AppContext.getInstance(), url, params, null);
	}
	
	
	/**
	 * Logs in with phone and password and parses the reply into a User bean. Callers get the
	 * server outcome wrapped in ObjResult rather than an exception for a rejected login, unless
	 * HttpClient itself raises AppException.
	 */
	public static ObjResult<User> login(String phone, String pwd) throws AppException 
	{
		// Removes the saved cookie entry from AppConfig before the request is built, so the login
		// does not run while the configuration still holds the previous session's cookie value.
		AppConfig.getAppConfig(AppContext.getInstance()).remove(AppConfig.CONF_COOKIE);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", phone);
		// The password goes out as the value MD5Util.MD5 returns, never as the typed text;
		// UpdatePassword hashes its inputs in the same way.
		params.put("password", MD5Util.MD5(pwd));
		// The role sent is fixed to Constain.ROLE_TEACHER, so this client can only log in under
		// the teacher role.
		params.put("cat_default_id", Constain.ROLE_TEACHER);
		return HttpClient.ObjResult_Get(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Customs/customs/login-a-h", params,
				User.class);
	}
	
	/**
	 * Deletes one article by id through a GET with only the id field.
	 */
	public static Result DeleteArticle(int articleId) throws AppException 
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", articleId);
		return HttpClient.Result_get(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Articles/articles/delete", params);
	}
	
	/**
	 * Posts a top-level reply to an article with no attached files; an AppException from
	 * HttpClient is rethrown unchanged.
	 */
	public static Result ArticleReply(int articleId,String content) throws AppException
	{
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("article_id", articleId);
			params.put("content", content);
			return HttpClient.Result_post(AppContext.getInstance(),
					"http://www.homeschool.example:80/index.php?r=Articles/articles/article-reply", params, null);
		} catch (AppException e) {
			throw e;
		}
	}
	
	/**
	 * Posts only the article id to a share-counter route; the Result holds the server's answer.
	 */
	public static Result shareCount(int id) throws AppException
	{
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("id", id);
			return HttpClient.Result_post(AppContext.getInstance(),
					"http://www.homeschool.example:80/index.php?r=Articles/articles/addatshare", params, null);
		} catch (AppException e) {
			throw e;
		}
	}
	
	/**
	 * Requests a page of article statistics with the page size fixed at 10, so callers choose only
	 * the page number.
	 */
	public static ObjResult<StatisticsList> getArticleCount(int id,int page) throws AppException
	{
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("id", id);
			params.put("page", page);
			params.put("size", 10);
			return HttpClient.ObjResult_Get(AppContext.getInstance(),
					"http://www.homeschool.example:80/index.php?r=Articles/arstats/getlist", params,
					StatisticsList.class);
		} catch (AppException e) {
			throw e;
		}
	}
	
	/**
	 * Same paging shape as getArticleCount, page size 10, but for notes and parsed into StatList.
	 */
	public static ObjResult<StatList> getNoteCount(int id,int page) throws AppException
	{
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("id", id);
			params.put("page", page);
			params.put("size", 10);
			return HttpClient.ObjResult_Get(AppContext.getInstance(),
					"http://www.homeschool.example:80/index.php?r=Notes/notes/getuserforview", params,
					StatList.class);
		} catch (AppException e) {
			throw e;
		}
	}
	
	/**
	 * Reply to an existing reply: the article id, the reply being answered (reply_id) and a
	 * separate link id sent under "id" all travel together, so all three must refer to the same
	 * thread.
	 */
	public static Result ReplyTo(int articleId,String content,int replyId,int linkid) throws AppException
	{
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("article_id", articleId);
			params.put("content", content);
			params.put("reply_id", replyId);
			params.put("id", linkid);
			return HttpClient.Result_post(AppContext.getInstance(),
					"http://www.homeschool.example:80/index.php?r=Articles/articles/reply-reply", params, null);
		} catch (AppException e) {
			throw e;
		}
	}
	
	/**
	 * Paged flower list; unlike the statistics calls it sends no size, leaving the page size to
	 * the server.
	 */
	public static ObjResult<RedFlowerList> GetHisFlowerList(int id,int page) throws AppException
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		params.put("page", page);
		return HttpClient.ObjResult_Get(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Redfl/redfl/getflist", params,
				RedFlowerList.class);
	}
	
	/**
	 * Flower details for one student in a single unpaged request; both flower-list calls parse
	 * into RedFlowerList.
	 */
	public static ObjResult<RedFlowerList> GetFlowerList(int StudentId) throws AppException
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", StudentId);
		return HttpClient.ObjResult_Get(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Redfl/redfl/getfldetail", params,
				RedFlowerList.class);
	}
	
	/**
	 * Monthly evaluations for a student, who is sent as user_id rather than id, with caller-chosen
	 * page and no size.
	 */
	public static ObjResult<EvaluateList> GetMonthList(int StudentId,int page) throws AppException
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", StudentId);
		params.put("page", page);
		return HttpClient.ObjResult_Get(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Articles/articles/moneva", params,
				EvaluateList.class);
	}
	
	/**
	 * Same request shape as GetMonthList, on the term evaluation route.
	 */
	public static ObjResult<EvaluateList> GetTermList(int StudentId,int page) throws AppException
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", StudentId);
		params.put("page", page);
		return HttpClient.ObjResult_Get(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Articles/articles/termeva", params,
				EvaluateList.class);
	}
	
	/**
	 * The ids string is sent as it stands under "id", so the caller must already have joined
	 * several ids into the form the server expects.
	 */
	public static ObjResult<ArticleList> GetMyCircleList(String ids) throws AppException
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", ids);
		return HttpClient.ObjResult_Get(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Articles/articles/getpushlist", params,
				ArticleList.class);
	}
	
	
	/**
	 * Timeline page with page size 20; ArticleList is the same bean the circle, like and thank
	 * lists use.
	 */
	public static ObjResult<ArticleList> GetTimeLineList(int page) throws AppException
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", page);
		// The size is put in as the string "20" while other calls put integers; the map holds
		// Object values, so both are accepted here.
		params.put("size", "20");
		return HttpClient.ObjResult_Get(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Articles/articles/arti", params,
				ArticleList.class);
	}
	
	/**
	 * Fetches one article by id; GetMonth and GetTerm take the same argument and bean but use
	 * their own detail routes.
	 */
	public static ObjResult<Article> GetArticle(int articleId) throws AppException
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", articleId);
		return HttpClient.ObjResult_Get(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Articles/articles/artidetail", params,
				Article.class);
	}
	
	/**
	 * Monthly evaluation detail, parsed into the general Article bean.
	 */
	public static ObjResult<Article> GetMonth(int articleId) throws AppException
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", articleId);
		return HttpClient.ObjResult_Get(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Articles/articles/mondetail", params,
				Article.class);
	}
	
	/**
	 * Term evaluation detail, parsed into Article like GetMonth.
	 */
	public static ObjResult<Article> GetTerm(int articleId) throws AppException
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", articleId);
		return HttpClient.ObjResult_Get(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Articles/articles/termdetail", params,
				Article.class);
	}
	
	
	/**
	 * Looks up the tag for one class, label number and date string; the date goes out exactly as
	 * passed, so the caller owns its format.
	 */
	public static ObjResult<TodayTag> GetTodayTag(int class_id, int lable, String date) throws AppException
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("class_id", class_id);
		params.put("lable", lable);
		params.put("date", date);
		return HttpClient
				.ObjResult_Get(AppContext.getInstance(),
						"http://www.homeschool.example:80/index.php?r=Customs/customs/getlifelable", params,
						TodayTag.class);
	}
	
	/**
	 * Posts a daily evaluation in which every field except the type is optional and added only
	 * when present.
	 */
	public static Result PostTag(int type,String tagcontent,List<String> contents,Integer StudentId) throws AppException 
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("daily_type_id", type);
		// The single content field is skipped when tagcontent is null or empty, so a blank tag is
		// not sent as an empty value.
		if(!StringUtils.isEmpty(tagcontent))
			params.put("content", tagcontent);
		if (contents != null) {
			for (int i = 0; i < contents.size(); i++)
			{
				// Each list entry gets its own indexed key: contents ["a","b"] become content[0]=a
				// and content[1]=b. These can be sent together with the plain content key from the
				// single tag.
				params.put("content[" + i + "]", contents.get(i));
			}
		}
		// A null student id leaves custom_id out entirely rather than sending zero.
		if (StudentId != null) {
			params.put("custom_id", StudentId);
		}
		return HttpClient.Result_post(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Articles/articles/add-pingjia3", params, null);
	}
	
	/**
	 * Changes the password of the logged-in user; both old and new passwords are passed through
	 * MD5Util.MD5, and the new one is additionally lower-cased before sending.
	 */
	public static Result UpdatePassword(String perPwd,String CurPwd) throws AppException 
	{
		Map<String, Object> params = new HashMap<String, Object>();
		// The user id is taken from AppContext rather than passed in, so this call is only
		// meaningful after login.
		params.put("id", AppContext.getInstance().getLoginUid());
		params.put("former_pd", MD5Util.MD5(perPwd));
		params.put("new_pd", MD5Util.MD5(CurPwd).toLowerCase());
		return HttpClient.Result_get(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Customs/customs/checkandsetpd-a", params);
	}

    /**
     * Day summary for one class and a date string passed through unchanged.
     */
    public static ObjResult<Summary> GetSummary(int classId,String date) throws AppException
    {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("class_id", classId);
        params.put("date", date);
        return HttpClient.ObjResult_Get(AppContext.getInstance(),
                "http://www.homeschool.example:80/index.php?r=Articles/articles/day-summary2", params,
                Summary.class);
    }
	
	/**
	 * Message history for one chat id; the chat id goes out as "id".
	 */
	public static ObjResult<ReciverMsgList> GetChatMsgList(int chatid) throws AppException{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", chatid);
		return HttpClient.ObjResult_Get(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Message/msgsendrecieve/getmsgsr50list-a", params,
				ReciverMsgList.class);
	}
	
	/**
	 * Unread messages; no parameters are sent, so the server works out whose messages from the
	 * session.
	 */
	public static ObjResult<ReciverMsgList> GetNoReadList() throws AppException{
		return HttpClient.ObjResult_Get(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Message/msgsendrecieve/getmsgsrnoreadlist-a", null,
				ReciverMsgList.class);
	}

    /**
     * Publishes an article to a mix of groups and individual users, optionally to classes and with
     * one image, folding the recipient list into flag fields and comma-style lists.
     */
    public static Result SendArticle(String title, String content,
                                       int subId,List<User> cms,File img,List<Integer> classId) throws AppException
    {		
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("title", title);
        param.put("content", content);
        // A sub-type of 0 means none and omits the field; any other value is sent as a string.
        if (subId != 0)
            param.put("sub_type_id", String.valueOf(subId));
        List<String> classIds = new ArrayList<String>();
        List<String> sendTos = new ArrayList<String>();
        boolean teacher = false;
        boolean parent = false;
        // A null recipient list is allowed and simply sends no recipient fields.
        if(cms!=null)
        {
            for(User cm:cms)
            {
                // Entries of type ALLTEACHER or ALLPARENT are not sent individually but turn on a
                // group flag; every other entry adds its id. For example, [ALLTEACHER, user 5,
                // user 7] sets the teacher flag and sends ids 5 and 7. Repeated users are not
                // removed.
                switch (cm.getType()) {
                    case User.UserType.ALLTEACHER:
                        teacher = true;
                        break;
                    case User.UserType.ALLPARENT:
                        parent = true;
                        break;
                    default:
                        // Ids are kept as strings because ListUtils.ToString joins a list of
                        // strings.
                        sendTos.add(String.valueOf(cm.getId()));
                        break;
                }
            }
        }
        if(classId!=null)
        {
            for(Integer id:classId)
                classIds.add(String.valueOf(id));
        }
        // The group flags go out as fixed literal values, and only when at least one matching
        // entry was seen.
        if(teacher)
            param.put("all_teacher", "000");
        if(parent)
            param.put("all_parent", "111");
        // class_id and send_to are left out when their lists are empty, rather than sent as empty
        // strings.
        if(classIds.size()>0)
            param.put("class_id", ListUtils.ToString(classIds));
        if(sendTos.size()>0)
            param.put("send_to", ListUtils.ToString(sendTos));
        // The file map is always created and passed, even when empty, so HttpClient receives a map
        // and not null when no image is attached.
        Map<String, File> file = new HashMap<String, File>();
        if(img!=null)
            file.put("images", img);
        return HttpClient.Result_post(AppContext.getInstance(),
                "http://www.homeschool.example:80/index.php?r=Articles/articles/create",param,file);
    }
    
    /**
     * Creates an article with one caller-chosen extra field: the key is the type argument and the
     * value is typeContent. It is put last, so a type equal to title, contents, role or
     * sub_type_id replaces that value.
     */
    public static Result SendArticle_New(String title,String content,File img, int role, String type,String typeContent) throws AppException
    {
    	Map<String, Object> param = new HashMap<String, Object>();
    	param.put("title", title);
    	param.put("contents", content);
    	param.put("role", role);
    	param.put("sub_type_id", 0);
    	// Because the key comes from the caller, this one method can serve several article kinds
    	// on the same route.
    	param.put(type, typeContent);
    	Map<String, File> file = new HashMap<String, File>();
    	if(img!=null)
    		file.put("images", img);
    	return HttpClient.Result_post(AppContext.getInstance(),
    			"http://www.homeschool.example:80/index.php?r=Articles/articles/addar",param,file);
    }
    
    /**
     * Same request shape as SendArticle_New, but the caller sets sub_type_id and the request goes
     * to a different route.
     */
    public static Result SendMoment(String title,String content,File img, int role, String type,String typeContent, int sub_type_id) throws AppException
    {
    	Map<String, Object> param = new HashMap<String, Object>();
    	param.put("title", title);
    	param.put("contents", content);
    	param.put("role", role);
    	param.put("sub_type_id", sub_type_id);
    	param.put(type, typeContent);
    	Map<String, File> file = new HashMap<String, File>();
    	if(img!=null)
    		file.put("images", img);
    	return HttpClient.Result_post(AppContext.getInstance(),
    			"http://www.homeschool.example:80/index.php?r=Articles/articles/addhigh",param,file);
    }

    /**
     * Attaches one more image to an existing article; the file always goes under "images", the
     * same key the article-create calls use.
     */
    public static Result UploadFile(File file,int ArticleId) throws AppException
    {
        Map<String, File> files = new HashMap<String, File>();
        files.put("images", file);
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("article_id", ArticleId);
        return HttpClient.Result_post(AppContext.getInstance(),
                "http://www.homeschool.example:80/index.php?r=Articles/articles/mul-upload",param,files);
    }
    
    /**
     * Monthly assessment for the recipients in sendto, with role fixed at 9 and sub-type 0; the
     * date string is sent as "month".
     */
    public static Result PostMonthAsses(String title,String content,String sendto,String date) throws AppException 
    {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("title", title);
		params.put("contents", content);
		params.put("user",sendto);
		params.put("month", date);
		params.put("role", 9);
		params.put("sub_type_id", 0);
		return HttpClient.Result_post(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Articles/articles/addmoneva", params, null);
	}
    
    /**
     * Identical to PostMonthAsses except that the date goes under "term" and a different route is
     * used.
     */
    public static Result PostTermAsses(String title,String content,String sendto,String date) throws AppException 
    {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("title", title);
		params.put("contents", content);
		params.put("user",sendto);
		params.put("term", date);
		params.put("role", 9);
		params.put("sub_type_id", 0);
		return HttpClient.Result_post(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Articles/articles/addtermeva", params, null);
	}
	
	/**
	 * Asks for app version information for the teacher role; the answer is parsed into Update.
	 */
	public static ObjResult<Update> CheckUpdate() throws AppException 
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("role", Constain.ROLE_TEACHER);
		return HttpClient.ObjResult_Get(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Apkversion/apkversion/apkinfo", params,
				Update.class);
	}
	
	/**
	 * Surveys for a user, paged at 10, sent as a POST with no files rather than the GET most list
	 * calls use.
	 */
	public static ObjResult<SurveyList> GetSurveyList(int page,int id) throws AppException 
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", id);
		params.put("page", page);
		params.put("size", 10);
		return HttpClient.ObjResult_Post(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Vote/vote/getvotelist", params, null,
				SurveyList.class);
	}
	
	/**
	 * Fetches vote totals for one survey as an untyped Result.
	 */
	public static Result GetSurveyCount(int id) throws AppException 
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("vote_id", id);
		return HttpClient.Result_post(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Vote/vote/getsum", params, null);
	}
	
	/**
	 * Checks whether a given user has voted in a survey; the reply is parsed into UserVote.
	 */
	public static ObjResult<UserVote> checkUserVote(int id,int user_id) throws AppException 
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("vote_id", id);
		params.put("user_id", user_id);
		return HttpClient.ObjResult_Post(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Vote/vote/checkuservote", params, null,
				UserVote.class);
	}
	
	/**
	 * Records a choice of one option in a survey; yesno is fixed to Constain.YES, so this call can
	 * only add a vote.
	 */
	public static Result addSurveyVoit(int id,int vote_opt_id) throws AppException 
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("vote_id", id);
		params.put("vote_opt_id", vote_opt_id);
		params.put("yesno", Constain.YES);
		return HttpClient.Result_post(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Vote/vote/adduservoteopt", params, null);
	}

	/**
	 * Survey detail by id, posted with no files.
	 */
	public static ObjResult<Survey> getVoteDetail(int id) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		return HttpClient.ObjResult_Post(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Vote/vote/getdetail", params, null,
				Survey.class);
	}
	
	/**
	 * Replies to one article, 20 per page.
	 */
	public static ObjResult<ReplyList> GetReplyList(int ArticleId,int page) throws AppException 
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", ArticleId);
		params.put("page", page);
		params.put("size", 20);
		return HttpClient.ObjResult_Get(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Articles/articles/reply-list", params,
				ReplyList.class);
	}
	
	/**
	 * Fetches a notice with no parameters; the server decides what to return.
	 */
	public static ObjResult<Notice> GetNotice() throws AppException {
		return HttpClient.ObjResult_Get(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Articles/articles/display-point", null,
				Notice.class);
	}
	
	/**
	 * Loads the teacher's group setup with no parameters; the answer is parsed into InitData.
	 */
	public static ObjResult<InitData> GetInitData() throws AppException 
	{
		return HttpClient.ObjResult_Get(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Schools/schools/getteachergroupinfo-a", null,
				InitData.class);
	}

	/**
	 * Sends a chat message; the receiver id is a string here, while GetChatMsgList takes an int
	 * chat id.
	 */
	public static ObjResult<Entity> SendChat(String chatId, String content) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("reciever_id", chatId);
		params.put("contents", content);
		return HttpClient.ObjResult_Post(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Message/messages/sendmsg", params, null, Entity.class);
	}
	
	/**
	 * Lists users with recent message exchanges; no parameters are sent.
	 */
	public static ObjResult<RecentList> GetRecentMsgUsers() throws AppException {
		return HttpClient.ObjResult_Get(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Message/msgsendrecieve/getmsgrelationcustom-a", null,
				RecentList.class);
	}
	
	/**
	 * Reads server configuration into TimeDelay with no parameters.
	 */
	public static ObjResult<TimeDelay> GetConf() throws AppException {
		return HttpClient.ObjResult_Get(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Admin/admins/getconf", null, TimeDelay.class);
	}

    /**
     * Notes list paged at 10, sent as a POST with no files.
     */
    public static ObjResult<NoteList> GetNoteList(int page) throws AppException
    {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("size", 10);
        params.put("page", page);
        return HttpClient.ObjResult_Post(AppContext.getInstance(),
                "http://www.homeschool.example:80/index.php?r=Notes/notes/getnote", params,
                null, NoteList.class);
    }
	
	/**
	 * Creates a note. The source, type and object ids are fixed at 1, 1 and 6, and the class or
	 * grade id is sent as for_someone_id.
	 */
	public static Result SendNote(String title,String content,int gradeId,String startTime) throws AppException
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("a_p_id", 1);
		params.put("note_type_id", 1);
		params.put("obj_id", 6);
		params.put("for_someone_id", gradeId);
		params.put("title", title);
		params.put("contents", content);
		// The start time is the moment of the call, formatted by StringUtils.toShortString, so
		// callers cannot set it.
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		params.put("starttime", StringUtils.toShortString(c.getTime()));
		// The argument named startTime is sent as the end time; the real start is the current
		// moment set just above.
		params.put("endtime", startTime);
		return HttpClient.Result_post(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Notes/notes/addnote", params, null);
	}
	
	/**
	 * Updates the display name of a user given by id, not necessarily the logged-in one.
	 */
	public static Result editUserName(String name,int userID) throws AppException 
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("name_zh", name);
		params.put("id", userID);
		return HttpClient.Result_post(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Customs/customs/updatenamezh-a",params, null);
	}
	
	/**
	 * Updates a user's phone number using the same id-plus-value shape as editUserName.
	 */
	public static Result editUserPhone(String phone,int userID) throws AppException 
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", phone);
		params.put("id", userID);
		return HttpClient.Result_post(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Customs/customs/updatephone-a",params, null);
	}
	
	/**
	 * Uploads a new avatar for the given user id. Unlike the other calls it posts to a different
	 * host.
	 */
	public static Result uploadAvatar(int userID, File imgFile) throws AppException
	{
        Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", userID);
		Map<String, File> fileParams = new HashMap<String, File>();
		// The image travels under the form field "logo", not the "images" key used by article
		// uploads.
		fileParams.put("logo", imgFile);
		return HttpClient.Result_post(AppContext.getInstance(),
				"http://user.homeschool.example//index.php?r=Customs/customs/updatelogo-a", params, fileParams);
	}
	
	/**
	 * Registers a push or device token for the logged-in user. When no user is logged in it
	 * returns null without any request, so callers must handle a null result.
	 */
	public static Result UpdateToken(String token) throws AppException
	{
		Result result = null;
		int uid = AppContext.getInstance().getLoginUid();
		// A uid of 0 is treated as not logged in.
		if(uid == 0)
			return result;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", uid);
		params.put("token", token);
		result = HttpClient.Result_get(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Customs/customs/updatetoken-a", params);
		return result;
	}
	
	/**
	 * Saves an item as a favourite; both the article id and the attachment id are needed.
	 */
	public static Result AddFavorite(int articleId,int articleAttId) throws AppException
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("article_id", articleId);
		params.put("article_att_id", articleAttId);
		return HttpClient.Result_post(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Articles/articles/add-fav", params, null);
	}

	/**
	 * Replies to a specific user inside a note thread: receiver and link id are added to the
	 * fields used by ReplyNoteTo, on the same route.
	 */
	public static Result ReplyNoteToReply(int replyToUserId,
			String content, int noteId,int link_id) throws AppException 
    {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("contents", content);
        params.put("note_id", noteId);
        params.put("receiver_id", replyToUserId);
        params.put("link_id", link_id);
        return HttpClient.Result_post(AppContext.getInstance(),
        		"http://www.homeschool.example:80/index.php?r=Notes/notes/reply", params, null);
    }
	
	/**
	 * Top-level reply to a note; despite the parameter name, the id is sent as note_id.
	 */
	public static Result ReplyNoteTo(String content, int articleId) throws AppException
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("contents", content);
		params.put("note_id", articleId);
		return HttpClient.Result_post(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Notes/notes/reply", params, null);
	}

	/**
	 * Replies on a note, paged by the caller with no size sent.
	 */
	public static ObjResult<ReplyNoteList> GetReplyNoteList(int noteId, int page) throws AppException 
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("note_id", noteId);
		params.put("page", page);
		return HttpClient.ObjResult_Post(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Notes/notes/getreply", params, null,
				ReplyNoteList.class);
	}

	/**
	 * An empty parameter map is passed here, while similar no-argument calls pass null; no fields
	 * are sent either way in this code.
	 */
	public static ObjResult<HeadRank> GetHeadRank() throws AppException 
	{
		Map<String, Object> params = new HashMap<String, Object>();
		return HttpClient.ObjResult_Get(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Score/score/rankofteacher", params,
				HeadRank.class);
	}
	
	/**
	 * Full teacher ranking, sent as a POST with no fields and no files.
	 */
	public static ObjResult<FullRankList> GetTeacherRank() throws AppException 
	{
		return HttpClient.ObjResult_Post(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Score/score/rankoftlforsum", null, null,
				FullRankList.class);
	}
	
	/**
	 * Full parent ranking, the same shape as GetTeacherRank on its own route.
	 */
	public static ObjResult<FullRankList> GetParentRankList() throws AppException 
	{
		return HttpClient.ObjResult_Post(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Score/score/rankofplforsum", null, null,
				FullRankList.class);
	}

	/**
	 * Replies addressed to the given id, filtered by a type sent as pri_type_id; the id is a
	 * string here.
	 */
	public static ObjResult<ReplyForMeList> GetReplyForMe(String id, int type) throws AppException 
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		params.put("pri_type_id", type);
		return HttpClient.ObjResult_Post(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Articles/articles/getreplybyid", params, null,
				ReplyForMeList.class);
	}

	/**
	 * Flower count for one user, parsed into a single RedFlower.
	 */
	public static ObjResult<RedFlower> GetFlowerCount(int id) throws AppException
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		return HttpClient.ObjResult_Get(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Redfl/redfl/getuserfl", params, RedFlower.class);
	}

	/**
	 * Deletes a note by id through a POST, while DeleteArticle uses GET.
	 */
	public static Result deleteNote(int noteId) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", noteId);
		return HttpClient.Result_post(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Notes/notes/del", params, null);
	}
	
	/**
	 * Looks up the user whose device field equals the given value, through a generic find-by-field
	 * route; the reply parses into User.
	 */
	public static ObjResult<User> CheckDeviceMac(String macAddress) throws AppException
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("field", Field_RFToken);
		params.put("val", macAddress);
		return HttpClient.ObjResult_Get(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Customs/customs/getcusbyf",
				params, User.class);
	}
	
	/**
	 * Writes the device value into the same column that CheckDeviceMac searches, through
	 * commonEdit.
	 */
	public static Result BoundDevice(int id,String macAddress) throws AppException {
		return commonEdit(Table_Custom, Field_RFToken, macAddress, id);
	}
	
	/**
	 * Favourites, paged with no size sent.
	 */
	public static ObjResult<FavoriteList> GetFavoriteList(int page) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", page);
		return HttpClient.ObjResult_Post(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Articles/articles/fav-pic", params, null,
				FavoriteList.class);
	}
	
	/**
	 * Gives a flower from teacher to student. The date is sent as createtime exactly as passed,
	 * and the type goes under pri_type_id.
	 */
	public static Result AddFlower(int studentId, int teacherid,String date,int type) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("receiver_id", studentId);
		params.put("author_id", teacherid);
		params.put("createtime", date);
		params.put("pri_type_id", type);
		return HttpClient.Result_post(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Redfl/redfl/addrf", params, null);
	}
	
	/**
	 * Score detail for a user between two date strings passed through unchanged.
	 */
	public static ObjResult<RankDetailList> getRankDetail(int userid,String start,String end) throws AppException
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", userid);
		params.put("start", start);
		params.put("end", end);
		return HttpClient.ObjResult_Get(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Score/score/scoredetail", params, RankDetailList.class);
	}
	
	/**
	 * Rank for one parent, parsed into the same HeadRank bean as GetHeadRank.
	 */
	public static ObjResult<HeadRank> GetParentRank(int id) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		return HttpClient.ObjResult_Get(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Score/score/rankofparent", params, HeadRank.class);
	}

	/**
	 * Full detail of one note.
	 */
	public static ObjResult<Note> getNoteDetail(int id) throws AppException
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		return HttpClient.ObjResult_Get(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Notes/notes/notedetail", params, Note.class);
	}

	/**
	 * Related data for one rank entry.
	 */
	public static ObjResult<RankRelate> getRankRelate(int rankid) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", rankid);
		return HttpClient.ObjResult_Get(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Score/score/getdd", params, RankRelate.class);
	}

	/**
	 * Detail of one image post, parsed into ArticleImage.
	 */
	public static ObjResult<ArticleImage> getImageDetail(int id) throws AppException
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		return HttpClient.ObjResult_Get(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Articles/articles/highdetail", params,
				ArticleImage.class);
	}
	
	/**
	 * One flower record by its own id, unlike GetFlowerCount, which takes a user id.
	 */
	public static ObjResult<RedFlower> getFlowerDetail(int id) throws AppException
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		return HttpClient.ObjResult_Get(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Redfl/redfl/getfldebyid", params, RedFlower.class);
	}
	
	/**
	 * Reads a user's phone column through commonFind, so the value arrives inside a plain Result,
	 * not a typed bean.
	 */
	public static Result getUserPhone(int id) throws AppException
	{
		return commonFind(Table_Custom, Field_User_phone, id);
	}
	
	/**
	 * Uploads a log file as the "log" form field with no other fields; the parameter map itself is
	 * null.
	 */
	public static Result SendLog(File file) throws AppException
	{
		Map<String, File> param = new HashMap<String, File>();
		param.put("log", file);
		return HttpClient.Result_post(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Logs/logs/uploadlog",null,param);
	}

    /**
     * Posts a praise article with type fixed at 1 and role at 9; the image is optional and left
     * out of the file map when null.
     */
    public static Result postLike(String title,String content,String user,File img) throws AppException {
        Map<String, File> param = new HashMap<String, File>();
		if(img!=null)
        	param.put("images", img);
        Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", 1);
		params.put("title", title);
		params.put("role", 9);
		params.put("user",user);
		params.put("contents", content);
		return HttpClient.Result_post(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Articles/articles/addpraise", params, param);
    }

    /**
     * Praise articles for a user, where the caller chooses both page and page size.
     */
    public static ObjResult<ArticleList> getLikeList(int page, int size, int user) throws AppException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", user);
        params.put("page", page);
        params.put("size", size);
        return HttpClient.ObjResult_Get(AppContext.getInstance(),
                "http://www.homeschool.example:80/index.php?r=Articles/articles/praisedetail-list", params,
                ArticleList.class);
    }

    /**
     * One praise article by id.
     */
    public static ObjResult<Article> getLikeDetail(int id) throws AppException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        return HttpClient.ObjResult_Get(AppContext.getInstance(),
                "http://www.homeschool.example:80/index.php?r=Articles/articles/praisedetail", params,
                Article.class);
    }

    /**
     * Letters for a user, using the same paging shape as getLikeList.
     */
    public static ObjResult<ArticleList> getThankList(int page, int size, int user) throws AppException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", user);
        params.put("page", page);
        params.put("size", size);
        return HttpClient.ObjResult_Get(AppContext.getInstance(),
                "http://www.homeschool.example:80/index.php?r=Articles/articles/letter", params,
                ArticleList.class);
    }

    /**
     * One letter by id, parsed into Article.
     */
    public static ObjResult<Article> getThankDetail(int id) throws AppException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        return HttpClient.ObjResult_Get(AppContext.getInstance(),
                "http://www.homeschool.example:80/index.php?r=Articles/articles/letterdetail", params,
                Article.class);
    }

    /**
     * Paged list of web info entries; getFindJob has the same shape on another route.
     */
    public static ObjResult<WebInfoList> getFindStudent(int page) throws AppException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page", page);
        return HttpClient.ObjResult_Get(AppContext.getInstance(),
                "http://www.homeschool.example:80/index.php?r=ZhaoSheng/zhaosheng/index", params,
                WebInfoList.class);

    }

    /**
     * Paged list on its own route, parsed into WebInfoList like getFindStudent.
     */
    public static ObjResult<WebInfoList> getFindJob(int page) throws AppException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page", page);
        return HttpClient.ObjResult_Get(AppContext.getInstance(),
                "http://www.homeschool.example:80/index.php?r=ZhaoPin/zhaopin/index", params,
                WebInfoList.class);
    }

    /**
     * Menu data for one date string, parsed into Cook.
     */
    public static ObjResult<Cook> getCook(String date) throws AppException
    {
    	Map<String, Object> params = new HashMap<String, Object>();
    	params.put("date", date);
    	return HttpClient.ObjResult_Get(AppContext.getInstance(),
    			"http://www.homeschool.example:80/index.php?r=Articles/articles/food", params, Cook.class);
    }
    
    /**
     * 获取家庭作业
     */
    public static ObjResult<Homewrok> getHomework(String date, int classId)
    		throws AppException {
    	// The date is sent under the key "day", not "date" as in getCook and GetSummary.
    	Map<String, Object> params = new HashMap<String, Object>();
        params.put("day", date);
    	params.put("class_id", classId);
    	return HttpClient.ObjResult_Get(AppContext.getInstance(),
    			"http://www.homeschool.example:80/index.php?r=Homework/homework/get", params,
    			Homewrok.class);
    }
    /*
     * 获取家庭作业详情
     */
	public static ObjResult<Homewrok> getHomeworkDetail(int id) throws AppException {
		// Looks up by homework id alone, with no date or class.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("homework_id", id);
		return HttpClient.ObjResult_Get(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Homework/homework/get-byid", params,
				Homewrok.class);
	}
    
    /**
     * Class moments, 20 per page.
     */
    public static ObjResult<GrowList> getMoment(int page, int classId) throws AppException
    {
    	Map<String, Object> params = new HashMap<String, Object>();
    	params.put("page", page);
    	params.put("size", 20);
        params.put("class_id",classId);
    	return HttpClient.ObjResult_Get(AppContext.getInstance(),
    			"http://www.homeschool.example:80/index.php?r=Articles/articles/moment2", params, GrowList.class);
    }
    
    /**
     * Replies to one homework item, 20 per page.
     */
    public static ObjResult<HomeReplyList> getHomeworkReply(int page, int homeId) throws AppException
    {
    	Map<String, Object> params = new HashMap<String, Object>();
    	params.put("page", page);
    	params.put("size", 20);
    	params.put("homework_id", homeId);
    	return HttpClient.ObjResult_Get(AppContext.getInstance(),
    			"http://www.homeschool.example:80/index.php?r=Homework/reply/list", params, HomeReplyList.class);
    }
    
    /**
     * Creates homework from text plus picture URLs sent as indexed fields pic_urls[0], pic_urls[1]
     * and so on. No files are sent here, and pic_urls must not be null because the loop calls
     * size() on it.
     */
    public static Result createHomeWork(String content, ArrayList<String> pic_urls) throws AppException
    {
    	Map<String, Object> params = new HashMap<String, Object>();
    	params.put("text", content);
    	for(int i = 0; i < pic_urls.size(); i++)
    		params.put("pic_urls" + "[" + i + "]", pic_urls.get(i));
    	return HttpClient.Result_post(AppContext.getInstance(),
    			"http://www.homeschool.example:80/index.php?r=Homework/homework/create", params, null);
    }
    
    /**
     * Uploads one image file under "images" with no other fields.
     */
    public static Result uploadHomeImage(File file) throws AppException
    {
		Map<String, File> param = new HashMap<String, File>();
		param.put("images", file);
    	return HttpClient.Result_post(AppContext.getInstance(),
    			"http://www.homeschool.example:80/index.php?r=Pic/pic/upload", null, param);
    }
    
	/**
	 * 修改家作
	 * @param homeId:家作id
	 * @param content：修改后的内容
	 * @return
	 * @throws AppException
	 */
	public static Result editHomeWork(int homeId,String content) throws AppException
	{
		// Only the text is replaced; pictures are handled by addHomeWork and deleteHomeWork.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("text",content);
		params.put("homework_id", homeId);
		return HttpClient.Result_post(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Homework/homework/edit", params, null);
	}
	
	/**
	 * Appends pictures to existing homework using the same indexed pic_urls keys as
	 * createHomeWork; images must not be null.
	 */
	public static Result addHomeWork(int homeId,ArrayList<String> images) throws AppException
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("homework_id",homeId);
		for(int i = 0; i < images.size(); i++)
    		params.put("pic_urls" + "[" + i + "]", images.get(i));
		return HttpClient.Result_post(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Homework/homework/add-pic", params, null);
	}
	
	/**
	 * Removes one picture, named by pic_id, from one homework item.
	 */
	public static Result deleteHomeWork(int homeId,int pic_id) throws AppException
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("homework_id",homeId);
		params.put("pic_id", pic_id);
		return HttpClient.Result_post(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Homework/homework/del-pic", params, null);
	}
	
	/*
	 * 获取课表
	 */
	public static ObjResult<CourseList> getCourse() throws AppException
	{
		// Loads the whole timetable with no parameters.
		return HttpClient.ObjResult_Get(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Course/course/table", null, CourseList.class);
	}
	
	/*
	 * 添加和修改课程
	 */
	public static Result editCourse(Course course) throws AppException
	{
		// Sends all five course fields in one request; the course's name goes under "text". course
		// must not be null, since its getters are called directly.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id",course.getId());
		params.put("week",course.getWeek());
		params.put("type",course.getType());
		params.put("section",course.getSection());
		params.put("text",course.getName());
		return HttpClient.Result_post(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=Course/course/save", params, null);
	}
	
	/*
	 * 获取班级中的学生
	 */
	public static ObjResult<CheckUserList> getCheckStudent() throws AppException
	{
		// Students of the logged-in user's class.
		Map<String, Object> params = new HashMap<String, Object>();
		// The class id comes from getLoginInfo(), so this call needs login info to be present.
		params.put("class_id", AppContext.getInstance().getLoginInfo().getClassId());
		return HttpClient.ObjResult_Get(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=CheckIn/check-in/class", params,
				CheckUserList.class);
	}

	
	/*
	 * 获取考勤表
	 */
	public static ObjResult<CheckList> getCheck(int userId,String month) throws AppException
	{
		// Attendance for one student and one month string, with the student id sent as stu_id.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("stu_id", userId);
		params.put("month", month);
		return HttpClient.ObjResult_Get(AppContext.getInstance(),
				"http://www.homeschool.example:80/index.php?r=CheckIn/check-in/student1", params,
				CheckList.class);
	}
	
	/*
	 * 获取地址
	 */
	public static ObjResult<Address> getAddress() throws AppException
	{
		// The address routes come from Constain constants rather than inline strings like the
		// other calls.
		return HttpClient.ObjResult_Get(AppContext.getInstance(), Constain.API_GET_ADDRESS_URL, null,
				Address.class);
	}
	
	/*
	 * 修改地址
	 */
	public static Result editAddress(Address address) throws AppException
	{
		// Maps the Address bean onto the server's field names; the bean's detail becomes
		// shipping_address.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("shipping_address",address.getDetail());
		params.put("mobile",address.getMobile());
		params.put("username",address.getUserName());
		params.put("zipcode",address.getZipCode());
		return HttpClient.Result_post(AppContext.getInstance(), Constain.API_EDIT_ADDRESS_URL, params, null);
	}
	
}
