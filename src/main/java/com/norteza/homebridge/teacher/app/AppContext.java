/*
 * Application subclass that serves as the process-wide hub for the teacher app: onCreate installs
 * a crash handler, configures the image loader and the update checker, then publishes itself
 * through a static instance that other code reaches with getInstance. Login state for the user,
 * class, school and ranking is flattened into string key/value pairs. Those pairs are written,
 * read and removed through AppConfig, with matching save, get and clean methods for each record,
 * and the user id is also cached in memory. A lazily opened ORMLite helper is shared until memory
 * trimming or termination releases it. Most remaining methods are one-line delegates to the static
 * API class, returning its result objects and passing its AppException on unchanged.
 */
package com.norteza.homebridge.teacher.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.app.net.API;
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
import com.norteza.homebridge.teacher.bean.Grade;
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
import com.norteza.homebridge.teacher.bean.School;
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
import com.norteza.homebridge.teacher.common.GoldCoinUtils;
import com.norteza.homebridge.teacher.db.DataHelper;
import com.norteza.homebridge.teacher.update.HBUpdateParser;
import com.norteza.homebridge.teacher.update.HBUpdateStrategy;
import com.norteza.homebridge.teacher.utils.StringUtils;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.lzh.framework.updatepluginlib.UpdateConfig;

/**
 * 应用程序Context对象
 */
public class AppContext extends Application {
    /**
     * Assigned as the last step of onCreate, so getInstance returns null until that method has
     * finished; there is one Application object per process, so this holds that single instance.
     */
    private static AppContext appContext;
    /**
     * Cache of the logged-in user's id; 0 means not yet known, which makes getLoginUid fall back
     * to the stored user.uid property.
     */
    private int loginUid = 0;
    /**
     * Shared ORMLite helper, null whenever it has not been acquired yet or has been released by
     * onTrimMemory or onTerminate.
     */
    private DataHelper databaseHelper = null;
    /**
     * Empty until getExternalPath first builds it; the empty string serves as the not-yet-computed
     * marker.
     */
    private String externalPath = "";

    @Override
    public void onCreate() {
        super.onCreate();

        // The crash handler is installed before anything else, so an exception thrown by the image
        // loader or update setup below already reaches AppException's handler.
        Thread.setDefaultUncaughtExceptionHandler(AppException
                .getAppExceptionHandler(this));
        // 使用ImageCache
        initImageLoader(getApplicationContext());
        //初始化版本更新
        initUpdate();
        appContext = this;
    }

    /**
     * 初始化版本更新
     */
    private void initUpdate() {
        // Registers the endpoint, the response parser and the strategy on the update library's
        // shared UpdateConfig; this is done once here in onCreate, before any screen runs.
        UpdateConfig.getConfig().url("http://www.app-server.example:80/index.php?r=Apkversion/apkversion/apkinfo&role=208")
                .jsonParser(new HBUpdateParser())
                .strategy(new HBUpdateStrategy());
    }

    /**
     * Shows the coin toast from a fresh background thread; that thread has no Looper of its own,
     * so one is prepared before the toast is created and then run so the toast's queued messages
     * are processed on that thread.
     */
    public void ShowGold(final GoldCoinUtils.CoinType type) {
        new Thread() {
            public void run() {
                Looper.prepare(); //初始化looper
                GoldCoinUtils.showCoinToast(AppContext.this, type);
                Looper.loop();//执行消息循环队列
            }
        }.start();
    }

    /**
     * 获取AppContext实例
     */
    public static AppContext getInstance() {
        return appContext;
    }

    public String getExternalPath() {
        // Computed on the first call and kept for the life of the object, e.g.
        // /storage/emulated/0/homeBridge/teacher on a typical device; the directory itself is not
        // created here.
        if (TextUtils.isEmpty(externalPath)) {
            externalPath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                    "/homeBridge/teacher";
        }

        return externalPath;
    }

    /**
     * 按需通过OpenHelperManager.getHelper(this, DataHelper.class)获取,
     * 在onTrimMemory和onTerminate中释放
     */
    public DataHelper getHelper() {
        // The first call, or the first call after a release, opens the helper through
        // OpenHelperManager; later calls return the same object. OpenHelperManager
        // reference-counts getHelper and releaseHelper, so acquiring only on the null to non-null
        // change and releasing only on the reverse keeps that count balanced at one.
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this, DataHelper.class);
        }
        return databaseHelper;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android does not call onTerminate on production devices, so in practice onTrimMemory
        // below is where the helper gets released.
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }

    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Releases on every trim level, so the next getHelper call reopens the helper; callers
        // should fetch it through getHelper each time rather than keep a reference across a trim.
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }

    /**
     * Must run before any ImageLoader display call, which is why onCreate calls it right after
     * installing the crash handler. Thread priority is NORM_PRIORITY - 2, i.e. 5 - 2 = 3, below UI
     * work. The disk cache is capped at 50 * 1024 * 1024 = 52,428,800 bytes with MD5-hashed file
     * names. LIFO loads the most recently requested image first, which suits scrolling lists.
     * RGB_565 uses 2 bytes per pixel instead of 4, and default_img covers loading, failure and
     * empty URIs.
     */
    public void initImageLoader(Context context) {
        // This configuration tuning is custom. You can tune every option, you may tune some of them,
        // or you can create default configuration by
        //  ImageLoaderConfiguration.createDefault(context);
        // method.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs() // Remove for release app
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .cacheOnDisk(true)
                        .considerExifParams(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .showImageForEmptyUri(R.drawable.default_img)
                        .showImageOnFail(R.drawable.default_img)
                        .showImageOnLoading(R.drawable.default_img).build())
                .build();
        // The configuration is set once on the library's singleton, so every image display in the
        // app shares it.
        ImageLoader.getInstance().init(config);
    }

    /**
     * 获取App安装包信息
     */
    public PackageInfo getPackageInfo() {
        // A missing package raises NameNotFoundException, which is only logged; the null check
        // then substitutes an empty PackageInfo, so callers never receive null but may see
        // versionCode 0 and versionName null.
        PackageInfo info = null;
        try {
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }
        if (info == null)
            info = new PackageInfo();
        return info;
    }


    /**
     * 用户注销
     */
    public void Exit() {
        // Logging out clears the grade, user and school keys in that order, then removes two
        // further keys; cleanLoginInfo also resets the cached uid, so getLoginUid stops returning
        // the old id.
        cleanLoginGrade();
        cleanLoginInfo();
        cleanLoginSchool();
        removeProperty("pwd", "user.uid");
    }

    /**
     * From here on, wrappers like this pass their arguments straight to the matching static API
     * method and return its Result or ObjResult unchanged, with any AppException propagating to
     * the caller. None of them touches the stored login state; login does not save the returned
     * user.
     */
    public ObjResult<User> login(String phone, String pwd) throws AppException {
        return API.login(phone, pwd);
    }

    public Result DeleteArticle(int articleId) throws AppException {
        return API.DeleteArticle(articleId);
    }

    public Result ArticleReply(int articleId, String content) throws AppException {
        return API.ArticleReply(articleId, content);
    }

    public Result shareCount(int id) throws AppException {
        return API.shareCount(id);
    }

    public ObjResult<StatisticsList> getArticleCount(int id, int page) throws AppException {
        return API.getArticleCount(id, page);
    }

    public ObjResult<StatList> getNoteCount(int id, int page) throws AppException {
        return API.getNoteCount(id, page);
    }

    public Result ReplyTo(int articleId, String content, int replyId, int linkid) throws
            AppException {
        return API.ReplyTo(articleId, content, replyId, linkid);
    }

    /**
     * 保存登录信息
     *
     * @param user 用户信息
     */
    public void saveLoginInfo(final User user) {
        // The cached uid is set first, then the thirteen user fields are written in one
        // setProperties batch built in an initializer block. Properties is a Hashtable, so a null
        // value from any getter throws NullPointerException, as do a null phone or password, which
        // are trimmed before storing.
        this.loginUid = user.getId();
        setProperties(new Properties() {
            {
                setProperty("user.uid", String.valueOf(user.getId()));
                setProperty("user.name", user.getUserName());
                setProperty("user.account", user.getPhone().trim());
                setProperty("user.pwd", user.getPassword().trim());
                setProperty("user.roleId", String.valueOf(user.getRoleId()));
                setProperty("user.classname", user.getClassName());
                setProperty("user.des", user.getDescription());
                setProperty("user.schoolname", user.getSchoolName());
                setProperty("user.classid", String.valueOf(user.getClassId()));
                setProperty("user.schoolid", String.valueOf(user.getSchoolId()));
                setProperty("user.logo", user.getUserLogo());
                setProperty("user.rftoken", user.getRfToken());
                setProperty("user.token", user.getToken());
            }
        });
    }

    /**
     * Stores the two rank numbers as strings under the AppConfig.INSCHOOL and AppConfig.POINTS
     * keys, which getHeadRank reads back.
     */
    public void saveHeadRank(final HeadRank headRank) {
        setProperties(new Properties() {
            {
                setProperty(AppConfig.INSCHOOL, String.valueOf(headRank.getInschool()));
                setProperty(AppConfig.POINTS, String.valueOf(headRank.getPoints()));
            }
        });
    }

    public HeadRank getHeadRank() {
        // Builds a new HeadRank on each call rather than caching one; each field is parsed with
        // StringUtils.toInt and a default of 0, so saving points 120 writes "120" and reads back
        // as 120.
        HeadRank headRank = new HeadRank();
        headRank.setInschool(StringUtils.toInt(getProperty(AppConfig.INSCHOOL), 0));
        headRank.setPoints(StringUtils.toInt(getProperty(AppConfig.POINTS), 0));
        return headRank;
    }

    /**
     * Writes five grade fields under the grade.* keys; getLoginGrade and cleanLoginGrade use the
     * same five keys, so a new field has to be added to all three methods.
     */
    public void saveLoginGrade(final Grade grade) {
        setProperties(new Properties() {
            {
                setProperty("grade.gid", String.valueOf(grade.getId()));
                setProperty("grade.sid", String.valueOf(grade.getSchoolId()));
                setProperty("grade.tid", String.valueOf(grade.getTeacherId()));
                setProperty("grade.name", grade.getName());
                setProperty("grade.code", String.valueOf(grade.getCode()));

            }
        });
    }

    /**
     * Thirteen school fields go under short s.* keys; the same key list appears in getLoginSchool
     * and cleanLoginSchool, so all three must change together. String fields such as address or
     * tel must be non-null because Properties rejects null values.
     */
    public void saveSchool(final School school) {
        setProperties(new Properties() {
            {
                setProperty("s.address", school.getAddress());
                setProperty("s.ctime", school.getCreateTime());
                setProperty("s.etime", school.getEndTime());
                setProperty("s.name", school.getName());
                setProperty("s.phone", school.getPhone());
                setProperty("s.stime", school.getStartTime());
                setProperty("s.tel", school.getTel());
                setProperty("s.mid", String.valueOf(school.getMasterId()));
                setProperty("s.code", String.valueOf(school.getCode()));
                setProperty("s.delete", String.valueOf(school.getDeleted()));
                setProperty("s.id", String.valueOf(school.getId()));
                setProperty("s.out", String.valueOf(school.getOut()));
                setProperty("s.pass", String.valueOf(school.getPassed()));
            }
        });
    }

    public School getLoginSchool() {
        // Text fields come back as the stored strings, while numeric ones are parsed with
        // StringUtils.toInt and a default of 0, e.g. a stored s.id of "12" yields id 12.
        School school = new School();
        school.setAddress(getProperty("s.address"));
        school.setCode(StringUtils.toInt(getProperty("s.code"), 0));
        school.setCreateTime(getProperty("s.ctime"));
        school.setDeleted(StringUtils.toInt(getProperty("s.delete"), 0));
        school.setEndTime(getProperty("s.etime"));
        school.setId(StringUtils.toInt(getProperty("s.id"), 0));
        school.setMasterId(StringUtils.toInt(getProperty("s.mid"), 0));
        school.setOut(StringUtils.toInt(getProperty("s.out"), 0));
        school.setName(getProperty("s.name"));
        school.setPassed(StringUtils.toInt(getProperty("s.pass"), 0));
        school.setPhone(getProperty("s.phone"));
        school.setStartTime(getProperty("s.stime"));
        school.setTel(getProperty("s.tel"));
        return school;
    }

    public void cleanLoginSchool() {
        // Removes exactly the thirteen keys that saveSchool writes, in one call to AppConfig.
        removeProperty("s.address",
                "s.code",
                "s.ctime",
                "s.delete",
                "s.etime",
                "s.id",
                "s.mid",
                "s.out",
                "s.name",
                "s.pass",
                "s.phone",
                "s.stime",
                "s.tel"
        );
    }

    public Grade getLoginGrade() {
        // Mirrors saveLoginGrade: the numeric keys go through StringUtils.toInt with 0 as the
        // default, and the name is returned as the raw string.
        Grade grade = new Grade();
        grade.setId(StringUtils.toInt(getProperty("grade.gid"), 0));
        grade.setCode(StringUtils.toInt(getProperty("grade.code"), 0));
        grade.setName(getProperty("grade.name"));
        grade.setTeacherId(StringUtils.toInt(getProperty("grade.tid"), 0));
        grade.setSchoolId(StringUtils.toInt(getProperty("grade.sid"), 0));
        return grade;

    }

    public void cleanLoginGrade() {
        // Removes the same five grade.* keys that saveLoginGrade writes.
        removeProperty("grade.gid",
                "grade.code",
                "grade.name",
                "grade.tid",
                "grade.sid"
        );
    }

    public User getLoginInfo() {
        // Builds a fresh User from the stored properties, with the tokens and password returned
        // exactly as saved; getLoginUid reads its id from this object when its cache is 0.
        User lu = new User();
        lu.setId(StringUtils.toInt(getProperty("user.uid"), 0));
        lu.setClassId(StringUtils.toInt(getProperty("user.classid"), 0));
        lu.setClassName(getProperty("user.classname"));
        lu.setDescription(getProperty("user.des"));
        lu.setPassword(getProperty("user.pwd"));
        lu.setPhone(getProperty("user.account"));
        lu.setRoleId(StringUtils.toInt(getProperty("user.roleId"), 0));
        lu.setSchoolId(StringUtils.toInt(getProperty("user.schoolid"), 0));
        lu.setSchoolName(getProperty("user.schoolname"));
        lu.setUserName(getProperty("user.name"));
        lu.setUserLogo(getProperty("user.logo"));
        lu.setRfToken(getProperty("user.rftoken"));
        lu.setToken(getProperty("user.token"));
        return lu;
    }

    /**
     * 清除登录信息
     */
    public void cleanLoginInfo() {
        // Resetting the cache to 0 makes the next getLoginUid reread storage, which after these
        // removals no longer holds a user.uid key.
        this.loginUid = 0;
        // The list covers every key saveLoginInfo writes, plus user.avatar.
        removeProperty("user.uid",
                "user.classid",
                "user.classname",
                "user.des",
                "user.pwd",
                "user.account",
                "user.rftoken",
                "user.token",
                "user.roleId",
                "user.schoolid",
                "user.schoolname",
                "user.name",
                "user.avatar",
                "user.logo");
    }

    /**
     * 获取登录用户id
     */
    public int getLoginUid() {
        // 0 doubles as the not-cached marker. After saveLoginInfo with id 57, this returns 57
        // directly; in a new process the field starts at 0, so the first call parses the stored
        // user.uid "57" and caches it. If the stored id is itself 0 or absent, every call rereads
        // storage.
        if (loginUid == 0) {
            loginUid = getLoginInfo().getId();
        }
        return loginUid;
    }


    /**
     * These four accessors are the only storage path in this class: every save, get and clean
     * method above goes through AppConfig.getAppConfig(this), so the persistence format is decided
     * there. removeProperty takes several keys and hands the whole array over in one call.
     */
    public void removeProperty(String... key) {
        AppConfig.getAppConfig(this).remove(key);
    }

    /**
     * Passes a whole Properties batch in one call, which the save methods use to store each
     * record's fields together.
     */
    public void setProperties(Properties ps) {
        AppConfig.getAppConfig(this).set(ps);
    }

    public String getProperty(String key) {
        return AppConfig.getAppConfig(this).get(key);
    }

    public void setProperty(String key, String value) {
        AppConfig.getAppConfig(this).set(key, value);
    }

    /**
     * For the flower, evaluation and timeline queries, the page argument is passed through
     * unchanged, so paging rules are whatever API applies.
     */
    public ObjResult<RedFlowerList> GetFlowerList(int StudentId) throws AppException {
        return API.GetFlowerList(StudentId);
    }

    public ObjResult<RedFlowerList> GetHisFlowerList(int id, int page) throws AppException {
        return API.GetHisFlowerList(id, page);
    }

    public ObjResult<EvaluateList> GetMonthList(int StudentId, int page) throws AppException {
        return API.GetMonthList(StudentId, page);
    }

    public ObjResult<EvaluateList> GetTermList(int StudentId, int page) throws AppException {
        return API.GetTermList(StudentId, page);
    }

    /**
     * ids is forwarded as a single string, so joining several ids is left to the caller.
     */
    public ObjResult<ArticleList> GetMyCircleList(String ids) throws AppException {
        return API.GetMyCircleList(ids);
    }

    public ObjResult<ArticleList> GetTimeLineList(int page) throws AppException {
        return API.GetTimeLineList(page);
    }

    public ObjResult<Article> GetArticle(int articleId) throws AppException {
        return API.GetArticle(articleId);
    }

    public ObjResult<Article> GetMonth(int articleId) throws AppException {
        return API.GetMonth(articleId);
    }

    public ObjResult<TodayTag> GetTodayTag(int class_id, int lable, String date)
            throws AppException {
        return API.GetTodayTag(class_id, lable, date);
    }

    public ObjResult<Article> GetTerm(int articleId) throws AppException {
        return API.GetTerm(articleId);
    }

    /**
     * StudentId is a boxed Integer, unlike the int ids elsewhere, so a null value reaches API as
     * it is.
     */
    public Result PostTag(int type, String tagcontent, List<String> contents,
                          Integer StudentId) throws
            AppException {
        return API.PostTag(type, tagcontent, contents, StudentId);
    }

    public Result UpdatePassword(String perPwd, String CurPwd) throws AppException {
        return API.UpdatePassword(perPwd, CurPwd);
    }

    public ObjResult<Summary> GetSummary(int classId, String date) throws AppException {
        return API.GetSummary(classId, date);
    }

    //获取历史聊天记录
    public ObjResult<ReciverMsgList> GetChatMsgList(int chatid) throws AppException {
        return API.GetChatMsgList(chatid);
    }

    //获取离线信息
    public ObjResult<ReciverMsgList> GetNoReadList() throws AppException {
        return API.GetNoReadList();
    }

    /**
     * The three article senders differ in what they forward: SendArticle takes recipients and a
     * list of class ids, SendArticle_New takes a role plus a type and its content, and SendMoment
     * takes the same as SendArticle_New plus sub_type_id.
     */
    public Result SendArticle(String title, String content, int subId, List<User> cms,
                              File img, List<Integer> classId) throws AppException {
        return API.SendArticle(title, content, subId, cms, img, classId);

    }

    public Result SendArticle_New(String title, String content, File img, int role,
                                  String type, String typeContent) throws AppException {
        return API.SendArticle_New(title, content, img, role, type, typeContent);

    }

    public Result SendMoment(String title, String content, File img, int role, String type,
                             String typeContent, int sub_type_id) throws AppException {
        return API.SendMoment(title, content, img, role, type, typeContent, sub_type_id);

    }

    /**
     * Attaches one file to an existing article, identified by its id.
     */
    public Result UploadFile(File file, int ArticleId) throws AppException {
        return API.UploadFile(file, ArticleId);

    }

    public Result PostMonthAsses(String title, String content, String sendto, String date
    ) throws AppException {
        return API.PostMonthAsses(title, content, sendto, date);

    }

    public Result PostTermAsses(String title, String content, String sendto, String date
    ) throws AppException {
        return API.PostTermAsses(title, content, sendto, date);

    }

    /**
     * Fetches version information through API; this is separate from the update library configured
     * in initUpdate.
     */
    public ObjResult<Update> CheckUpdate() throws AppException {
        return API.CheckUpdate();
    }

    public ObjResult<SurveyList> GetSurveyList(int page, int id) throws AppException {
        return API.GetSurveyList(page, id);
    }

    public Result GetSurveyCount(int id) throws AppException {
        return API.GetSurveyCount(id);
    }

    public ObjResult<UserVote> checkUserVote(int id, int user_id) throws AppException {
        return API.checkUserVote(id, user_id);
    }

    public Result addSurveyVoit(int id, int vote_opt_id) throws AppException {
        return API.addSurveyVoit(id, vote_opt_id);
    }

    public ObjResult<Survey> getVoteDetail(int id) throws AppException {
        return API.getVoteDetail(id);
    }

    public ObjResult<ReplyList> GetReplyList(int ArticleId, int page) throws AppException {
        return API.GetReplyList(ArticleId, page);
    }

    public ObjResult<Notice> GetNotice() throws AppException {
        return API.GetNotice();
    }

    public ObjResult<InitData> GetInitData() throws AppException {
        return API.GetInitData();
    }

    /**
     * chatId is a String here, whereas GetChatMsgList takes an int chat id.
     */
    public ObjResult<Entity> SendChat(String chatId, String content) throws AppException {
        return API.SendChat(chatId, content);
    }

    public ObjResult<RecentList> GetRecentMsgUsers() throws AppException {
        return API.GetRecentMsgUsers();
    }

    public ObjResult<TimeDelay> GetConf() throws AppException {
        return API.GetConf();
    }

    public ObjResult<NoteList> GetNoteList(int page) throws AppException {
        return API.GetNoteList(page);
    }

    public Result SendNote(String title, String content, int gradeId, String startTime) throws
            AppException {
        return API.SendNote(title, content, gradeId, startTime);
    }

    public Result editUserName(String name, int userID) throws AppException {
        return API.editUserName(name, userID);
    }

    public Result editUserPhone(String phone, int userID) throws AppException {
        return API.editUserPhone(phone, userID);
    }

    public Result uploadAvatar(int userID, File imgFile) throws AppException {
        return API.uploadAvatar(userID, imgFile);
    }

    /**
     * Sends a token to the server; the stored user.token property is not changed by this call.
     */
    public Result UpdateToken(String token) throws AppException {
        return API.UpdateToken(token);
    }

    public Result AddFavorite(int articleId, int articleAttId) throws AppException {
        return API.AddFavorite(articleId, articleAttId);
    }

    public Result ReplyNoteToReply(int replyToUserId, String content, int noteId, int link_id) throws
            AppException {
        return API.ReplyNoteToReply(replyToUserId, content, noteId, link_id);
    }

    public Result ReplyNoteTo(String content, int articleId) throws AppException {
        return API.ReplyNoteTo(content, articleId);
    }

    public ObjResult<ReplyNoteList> GetReplyNoteList(int noteId, int page) throws
            AppException {
        return API.GetReplyNoteList(noteId, page);
    }

    public ObjResult<HeadRank> GetHeadRank() throws AppException {
        return API.GetHeadRank();
    }

    public ObjResult<FullRankList> GetTeacherRank() throws AppException {
        return API.GetTeacherRank();
    }

    public ObjResult<FullRankList> GetParentRankList() throws AppException {
        return API.GetParentRankList();
    }

    public ObjResult<ReplyForMeList> GetReplyForMe(String id, int type) throws
            AppException {
        return API.GetReplyForMe(id, type);
    }

    public ObjResult<RedFlower> GetFlowerCount(int id) throws AppException {
        return API.GetFlowerCount(id);
    }

    public Result deleteNote(int noteId) throws AppException {
        return API.deleteNote(noteId);
    }

    /**
     * Static, like BoundDevice and editAddress, so these can be called without an AppContext
     * instance, including before onCreate has set it.
     */
    public static ObjResult<User> CheckDeviceMac(String macAddress) throws AppException {
        return API.CheckDeviceMac(macAddress);
    }

    public static Result BoundDevice(int id, String macAddress) throws AppException {
        return API.BoundDevice(id, macAddress);
    }

    public Result getUserPhone(int id) throws AppException {
        return API.getUserPhone(id);
    }

    public ObjResult<FavoriteList> GetFavoriteList(int page) throws AppException {
        return API.GetFavoriteList(page);
    }

    public Result AddFlower(int studentId, int teacherid, String date, int type) throws AppException {
        return API.AddFlower(studentId, teacherid, date, type);
    }

    public ObjResult<HeadRank> GetParentRank(int id) throws AppException {
        return API.GetParentRank(id);
    }

    /**
     * The start and end values are date strings passed through unchanged.
     */
    public ObjResult<RankDetailList> getRankDetail(int userid, String start, String end) throws
            AppException {
        return API.getRankDetail(userid, start, end);
    }

    public ObjResult<Note> getNoteDetail(int id) throws AppException {
        return API.getNoteDetail(id);
    }

    public ObjResult<RankRelate> getRankRelate(int rankid) throws AppException {
        return API.getRankRelate(rankid);
    }

    public ObjResult<ArticleImage> getImageDetail(int id) throws AppException {
        return API.getImageDetail(id);
    }

    public ObjResult<RedFlower> getFlowerDetail(int id) throws AppException {
        return API.getFlowerDetail(id);
    }

    public Result postLike(String title, String content, String user, File img) throws
            AppException {
        return API.postLike(title, content, user, img);
    }

    /**
     * getLikeList and getThankList take an explicit page size, unlike the other paged queries
     * here.
     */
    public ObjResult<ArticleList> getLikeList(int page, int size, int user) throws
            AppException {
        return API.getLikeList(page, size, user);
    }

    public ObjResult<Article> getLikeDetail(int id) throws AppException {
        return API.getLikeDetail(id);
    }

    public ObjResult<ArticleList> getThankList(int page, int size, int user) throws
            AppException {
        return API.getThankList(page, size, user);
    }

    public ObjResult<Article> getThankDetail(int id) throws AppException {
        return API.getThankDetail(id);
    }

    public ObjResult<WebInfoList> getFindStudent(int page) throws AppException {
        return API.getFindStudent(page);
    }

    public ObjResult<WebInfoList> getFindJob(int page) throws AppException {
        return API.getFindJob(page);
    }

    public ObjResult<Cook> getCook(String date) throws AppException {
        return API.getCook(date);
    }

    public ObjResult<Homewrok> getHomework(String date, int classId) throws AppException {
        return API.getHomework(date, classId);
    }

    public ObjResult<Homewrok> getHomeworkDetail(int id) throws AppException {
        return API.getHomeworkDetail(id);
    }

    public ObjResult<GrowList> getMoment(int page, int classId) throws AppException {
        return API.getMoment(page, classId);
    }

    public ObjResult<HomeReplyList> getHomeworkReply(int page, int homeId) throws AppException {
        return API.getHomeworkReply(page, homeId);
    }

    /**
     * Takes picture URLs as strings rather than files; uploadHomeImage is the method here that
     * sends a File.
     */
    public Result createHomeWork(String content, ArrayList<String> pic_urls) throws AppException {
        return API.createHomeWork(content, pic_urls);
    }

    public Result uploadHomeImage(File file) throws AppException {
        return API.uploadHomeImage(file);
    }

    /**
     * The names differ from the API calls: editHomeImage calls API.editHomeWork, addHomeImage
     * calls API.addHomeWork and deleteHomeImage calls API.deleteHomeWork, so search API by those
     * names.
     */
    public Result editHomeImage(int homeId, String content) throws AppException {
        return API.editHomeWork(homeId, content);
    }

    public Result addHomeImage(int homeId, ArrayList<String> pic_urls) throws AppException {
        return API.addHomeWork(homeId, pic_urls);
    }

    public Result deleteHomeImage(int homeId, int pic_id) throws AppException {
        return API.deleteHomeWork(homeId, pic_id);
    }

    public ObjResult<CourseList> getCourse() throws AppException {
        return API.getCourse();
    }

    /**
     * Sends the whole Course object to API in one call.
     */
    public Result editCourse(Course course) throws AppException {
        return API.editCourse(course);
    }

    public ObjResult<CheckUserList> getCheckStudent() throws AppException {
        return API.getCheckStudent();
    }

    /**
     * month is a string passed through unchanged.
     */
    public ObjResult<CheckList> getCheck(int userId, String month) throws AppException {
        return API.getCheck(userId, month);
    }

    public ObjResult<Address> getAddress() throws AppException {
        return API.getAddress();
    }

    public static Result editAddress(Address address) throws AppException {
        return API.editAddress(address);
    }
}
