/*
 * Holds app-wide keys, values and user-facing messages as public static fields. Other classes read
 * them, for example CommentsDialogNew for its request fields ACTION and UID and its response keys
 * ATTEMPTED and COMMENT. Most fields are static final Strings or ints, which Java treats as
 * compile-time constants and copies into the classes that use them, so changing a value means
 * recompiling those classes. Some fields are non-final and work as process-wide flags or text that
 * any class can reassign. Several differently named fields hold the same string, so they can be
 * swapped wherever only the value is compared.
 */
package com.raldanix.android.raldanix.utils;

/**
 * No constructor is declared, so the default public one allows instances, although every member is
 * static.
 */
public class Constants {
	/**
	 * Four separate keys whose values differ only in their last digit.
	 */
	public static final String DOMAIN_1="domain1",DOMAIN_2="domain2",DOMAIN_3="domain3",DOMAIN_4="domain4";
	/**
	 * Three unrelated ints share one declaration; each is inlined into the classes that use it.
	 */
	public static final int PERMISSION_REQUEST_CDE =191,VIDEO_COMPLETE_CODE = 8777,APP_FLAG = 0x40;
	/**
	 * Mutable static flags shared by the whole process; isFirstTimeBriefAnalysis has no
	 * initializer and so starts false.
	 */
	public static boolean isFirstTimeBriefAnalysis,isReloadRemedial=false,isReloadRem=false;
	public static final String TEJAL_CLIENT_ID= "1029";
	public static final String SOCIAL_LOGIN_SHOW = "social_login_show";
	public static final String SIGNUP_SHOW = "signup_show";
	public static final String TEST_TYPE = "test_type";
	public static final String CAT_ID = "cat_id";
	public static final String CAT_NAME = "cat_name";
	public static final String FEED_BACK_BATCH_URL = "student_batch";
	public static final String LEAVE_RECORDS_URL = "leave_record";
	public static final String APPLY_LEAVE = "apply_leave";
	public static final String CAT_ASSIGNED = "cat_assigned";
	public static final String COURSE_ASSIGNED = "course_assigned";
	public static final String ASSIGN_COURSE = "assign_course";
	/**
	 * Not final, so any class may flip this shared flag.
	 */
	public static boolean flagtohandlesubcat=false;
	/**
	 * Unlike its neighbours this String is not final, so the key text it holds can be reassigned
	 * at run time.
	 */
	public static String isServiceStarted = "isServiceStarted";
	public static final String IMAGEPATH = "imagepath";
	/**
	 * Same value, "user_id", as USER_ID_ANDROID and USER_ID further down.
	 */
	public static final String K12_LINKED_ID = "user_id";
	public static final String ENTERED_VIA_ANALYSIS = "entered_via_analysis";
	public static final String VOCKET_DETAIL_HINT = "vocket_detail_hint";
	public static final String TEMP_USERNAME = "temp_username";
	/**
	 * Same value, "logo", as CENTER_LOGO.
	 */
	public static final String CLIENT_LOGO_NEW = "logo";
	public static final String CLIENT_NAME_NEW = "client_name";
	public static final String TRACK_OTP_VALUE = "TRACK_OTP_VALUE";
	public static final String PROFILE_PIC = "profile_pic";
	/**
	 * A mutable flag; the key that follows holds text identical to its own name.
	 */
	public static boolean NEW_NOTIFICATION_RECEIVED = false;
	public static final String NEW_NOTIFICATION_RECEIVED_LISTENER = "NEW_NOTIFICATION_RECEIVED_LISTENER";
	public static final String COUNTRY_CODE = "country_code";
	public static final String MOB_NUM = "mobile_num";
	/**
	 * Same value as BETA_ID.
	 */
	public static final String BETA_ID_ANDROID = "beta_id";
	public static final String BETA_ID = "beta_id";
	public static final String USER_ID_ANDROID = "user_id";
	/**
	 * As an inlined final int, a new value only reaches classes that are recompiled.
	 */
	public static final int DATABASE_VERSION = 13;
	/**
	 * A String, not a number, so it must be compared as text.
	 */
	public static final String DEV="1";
	public static final String MOBILE_VERIFICATION = "mobile_verification";
	public static final String BATCH_ID = "batch_id";
	public static final String CENTER_LOGO = "logo";
	public static final String CENTER_NAME = "center_name";
	/**
	 * Holds "type", the same value as TYPE and NOTIFICATION_TYPE.
	 */
	public static final String CLIENT_TYPE_NEW = "type";
	/**
	 * Differs from CLIENT_ID, which holds "client_id".
	 */
	public static final String CLIENT_ID_NEW = "client_id_new";
	/**
	 * DATABASE_NAME carries a .db file name, while the others are lowercase keys; CAN_GO_BACK
	 * holds "can_go_bk", not its own name.
	 */
	public static final String DATABASE_NAME ="classroom_prog.db",TEST_INFO ="test_info",
			TEST_QUESTIONS ="test_questions",DOWNLOAD_TEST_TAKEN ="download_test_taken",
			CAN_GO_BACK ="can_go_bk", USER_NAME ="user_name",ANALYSIS_LINK="analysis_link",
			MOBILE ="mobile",NOTIFICATIONS="Notifications",
			IS_HEADER ="is_header",HEADER_TEXT ="header_text",
			SETTINGS ="settings",QUESTION_NOT_VISITED ="question_not_visited";
	public static final String SHOW_COMPARATIVE = "show_comparative_analysis";
	public static final String SHOW_SECTIONAL_ANALYSIS = "show_sectional_analysis";
	public static final String ALLOW_SECTION_SWITCH = "allow_section_switch";
	/**
	 * A non-final message sentence that any class can replace at run time.
	 */
	public static String TCY_NOT_WORKING = "we are experiencing some network problems, please wait for a few seconds then click on ok to check again";
	/**
	 * Mixes keys with display sentences (NO_INTERNET, CHECK_INTERNET, MEMORY, SOMETHING_WRONG,
	 * TRY_AGAIN, RETRY). TEST_BARCODE_BT and TESTID_BARCODE share "testid_barcode", and COMMENT
	 * names the comment text field that CommentsDialogNew reads.
	 */
	public static final String SAVE ="save",TIME_LEFT ="time_left", TEST_MODE ="test_mode",NOT_AVAILABLE = "NA",
			CACHE_TABLE = "cache_table", TIME ="time",TYPE ="type",LANG ="lang",LINK ="link",NO_INTERNET="No internet connection!",
			CACHE_DATE = "cache_date", LANGUAGE = "language", CACHE_EXPIRY = "cache_expiry", CACHE_DATA = "cache_data", CACHE_TYPE = "cache_type",
			USER_TYPE ="user_type",ID ="id",TEST_ID ="test_id",TEST_JSON ="test_json",GET_TOPICS_DATA = "get_topics_data",
			COMMENT="comment",RATING="rating", NO_DB_ENTRY = "no_entry_in_database",GET_COURSE="get_course",GET_SUB_COURSE="get_sub_course",
			CHECK_INTERNET = "Please check your internet connection.",MEMORY="Not enough memory to store files.",ATTENDANCE="attendance",
			SOMETHING_WRONG = "Something went wrong. Please try later",GET_AUTO_LOGIN = "get_auto_login",TEST_STARTED = "test_started",
			CAME_FROM_SAS = "came_from_sas",DATE = "date",TEST_BARCODE_BT="testid_barcode",TESTID_BARCODE = "testid_barcode",
			INST_DEMO_ID = "3238",TRY_AGAIN = "Please try again.",RETRY = "Retry";
	public static final String CATEGORY="category";
	public static final String CMS_DEMO_ID = "2095";
	public static final String IS_MOCK = "isMock";
	public static final String FOR_VIDEO = "for_video";
	public static final String USER_ANS="answer_given";
	public static final String TOKEN = "token";
	public static final String FCM_TOKEN = "fcm_token";
	public static final String QUES_TYPE = "ques_type";
	public static final String VIDEO_NAME = "video_name";
	/**
	 * Holds "test_barcode", not the "testid_barcode" of TESTID_BARCODE.
	 */
	public static final String TEST_BARCODE="test_barcode";
	public static final String SELECTED_FONT = "selected_font";
	public static final String SUBCAT_ID = "subcat_id";
	public static final String SUBCATEGORY = "subcategory";
	public static final String VIDEO_LINK = "video_link";
	public static final String DOWNLOAD_ID = "download_id";
	public static final String RESUME_QUESTION = "resume_question";
	public static final String SHOW_ONLINE_SESSIONS = "show_online_sesion";
	public static final String SHOW_POST_DOUBT = "show_doubt";
	public static final String HOME_MENU = "home_menu";
	public static final String RESUME_TIME = "time_to_resume_test";
	public static final String RESUME_TEST = "resume_test";
	public static final String TESTXMLID = "testxmlid";
	public static final String TEST_LIST ="test_list";
	public static final String SHOW_SCAN = "show_scan";
	public static final String HEADER_TITLE = "headertitle";
	/**
	 * ACTION and UID name the form fields sent when comments are requested, and
	 * NOTIFICATION_MESSAGE matches the "message" key checked there. The pairs ANS_COUNTER and
	 * ANSCOUNTER, and TTAKEN_ID and T_TAKEN, hold equal values, REFERRAL equals ID, and UTYPE
	 * equals USER_TYPE. PDF_LINK equals LINK, SECTION_ID holds "section_no", and PLATFORM holds
	 * "android".
	 */
	public static final String ACTION ="action", UID ="uId",
			TEST_ATTEMPTED = "test_attempted",FILENAME = "filename",CORRECT = "correct",INCORRECT = "incorrect",
			FILE = "file",DATATRANSFERFLAG = "DTflag",ATTEMPTED = "attempted",ANSWERSHEET = "answer_sheet",
			ANSWER = "answer",COLOR = "color",PART_NO = "part_no",NOTIFICATION_TITLE= "title", NOTIFICATION_MESSAGE = "message",
			QUESTION = "question",NAME = "name",ONLINE_SESSION = "online_session",NOTIFICATION_TYPE = "type",
			OPTIONS = "options",ANS_COUNTER = "ans_counter",AUDIO_LINK = "audio_link",
			PDF_LINK = "link",INSECTION_COUNTER = "insection_counter",POSITION = "position",TEST_DETAILS = "test_details",
			SECTIONAL_TIMING = "sectional_timing",TIME_SEC = "time_sec",QUESTION_DETAIL = "question_detail",
			QUESTIONS = "questions",ENABLE_SOLUTION = "enable_solution",QUES_NO="ques_no",
			NEGATIVE_MARKING = "negative_marking",PASSAGE = "passage",QUES_ID="question_id",
			SECTIONS = "sections",SECTION_ID = "section_no",TEST_NAME = "test_name",
			PLATFORM = "android",PLAYED = "played",SECTION_COUNTER = "section_counter",MARKED = "is_marked",
			UTYPE = "user_type",PREF_NAME = "main_cat_name",PREF_ID = "main_cat_id",FILE_NAME = "file_name",
			AUDIO_TABLE= "audio_table",AUDIO_SECTION_TABLE= "audio_section_table",
			MODULE= "module",RESULT= "result", REFERRAL = "id",
			TTAKEN = "ttaken", TTAKEN_ID = "ttakenId", T_TAKEN = "ttakenId",TTKAEN_TABLE = "ttaken_table",
			TOTALQUESTIONS= "totalquestions",ANSCOUNTER= "ans_counter",TOTALSECTIONS= "totalsections",
			TOTALSCORE= "totalscore",BOOL= "boolFlag",SECTION_MARKS= "section_marks",REG_ID= "reg_id",
			CLIENT_ID= "client_id",SCORE= "score";
	public static final String PRODUCT_ID = "product_id";
	public static final String ORDER_ID = "order_id";
	public static final String CLIENT_ID_Val="4865";
	public static final String APP_TYPE="mycoach";

	public static final String WHITE_LABLE = "white_lable";
	public static final String SHOW_GK = "show_gk";
	public static final String SHOW_SIGN_UP = "show_sign_up";
	public static final String SHOW_SOCIAL_LOGIN = "show_social_login";

	public static final String TESTIMAGES="testimages";
	public static final String NO_RECORD="No record found.";
	public static final String NO_MEDIA_AVAILABLE = "No media available.";

	public static final String TOTAL_TIME_IN_SEC="total_time_in_sec";
	/**
	 * Same value as TIME_SEC.
	 */
	public static final String SECTION_TIME="time_sec";

	public static final String PASSWORD = "password";

	/**
	 * Differs from TRY_AGAIN, and SOME_WRONG below is shorter than SOMETHING_WRONG, so the two
	 * pairs show different text.
	 */
	public static final String TRY_AGAIN_BTN = "Try Again";
	public static final String SOME_WRONG = "Something went wrong.";
	/**
	 * The key's value is "stamptime", not the field name.
	 */
	public static final String DTIME="stamptime";
	public static final String JSON_STRING = "Jsonstring";
	public static final String MATHMLURL="mathmlUrl";

	public static final String USER_ID = "user_id";

	public static final String NOTIFICATION_ID="notification_id";
	/**
	 * Same values as URL and DATE elsewhere in this class.
	 */
	public static final String NOTIFICATION_URL="url";
	public static final String NOTIFICATION_DATE="date";
	public static final String NOTIFICATION_STATUS="status";
	/**
	 * A mutable shared flag that starts false.
	 */
	public static boolean GRERMATISMOCK =false;

	public static final String CHLNG_ID = "challenge_id";
	public static final String E_VOCKET = "e_vocket";
	public static final String GET_TOPICS = "get_topics";
	public static final String INSTRUCTIONS = "instructions";
	/**
	 * Includes the leading plus sign, so it can be prefixed to a number as it stands.
	 */
	public static final String ISD_CODE_INDIA = "+91";
	/**
	 * Not final, so this message can be changed at run time like TCY_NOT_WORKING.
	 */
	public static String NO_NETWORK = "Network not available";
	public static final String SELECTED_SUBJECT = "selected_subject";
	public static final String URL = "url";
	public static final String USER_IMG = "img";

	/**************************************************************************
	 ************************* Firebase Cloude Messaging**************************
	 **************************************************************************/
	public static final String YOUTUBE_DEVELOPER_KEY ="YOUR_YOUTUBE_API_KEY";
	public static final String SENDER_ID = "YOUR_FCM_SENDER_ID";

}
