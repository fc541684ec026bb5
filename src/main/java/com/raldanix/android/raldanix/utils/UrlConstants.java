/*
 * Holds the server endpoints and action names the app builds requests from. Most are relative
 * paths that begin with a slash; path values ending in a slash take an action name appended,
 * values ending in "action=" or "url=" take a query value appended, and the short names without
 * slashes are those action names.
 */
package com.raldanix.android.raldanix.utils;

public class UrlConstants {
	/**
	 * These three share one script and api parameter and differ only in the action parameter.
	 */
	public static final String EXAM_LEVEL_TOPIC_URL="/api/api_init.php?api=category_&action=get_exams_level_topic";
	public static final String EXAM_LEVEL_URL="/api/api_init.php?api=category_&action=get_exams_level";
	public static final String TEST_LIST_URL="/api/api_init.php?api=category_&action=test_list";
	public static final String BANNER_URL="/api/api_init.php?api=category&action=banner";

	public static final String GK_UPDATE_BASE_URL="/app/utils/gk-updates.php";
	/**
	 * Absolute address of the MathJax script with its config query already set.
	 */
	public static final String MATH_ML_URL="https://www.exam-portal.example/india/js/mathml/Scripts/MathJax_2_7_5/MathJax.js?config=MML_HTMLorMML";


	public static final String TEST_PLATFORM_HTML="/app/test_platform/html.php";
	
	public static final String TEST_HTML="/app/test_platform/html.php";
	/**
	 * Whatever is appended fills the url parameter, so an address containing & or # must be
	 * percent-encoded to stay whole.
	 */
	public static final String G_VIEW_BASE_URL="https://docs.google.com/viewer?embedded=true&url=";
	/**
	 * Concatenating TEST_LIST here yields "/app/exam_prep_app_upgraded/exam_prep.php/test_list",
	 * the same form as ERROR_REPORT. BASE_URL1, BASE_URL_DUMMY and BASE_URL_SM hold this identical
	 * path, so changing one does not change the others.
	 */
	public static final String BASE_URL="/app/exam_prep_app_upgraded/exam_prep.php/";
	public static final String BASE_URL1="/app/exam_prep_app_upgraded/exam_prep.php/";
	public static final String BASE_URL1_DUMMY_DPK="/app/exam_prep_app_upgraded/exam_prep_dk.php/";
	public static final String BASE_URL_DUMMY="/app/exam_prep_app_upgraded/exam_prep.php/";
	public static final String BASE_URL_Dummy_richa="/app/exam_prep_app_upgraded/exam_prep_submit.php/";
	public static final String BASE_URL_SM="/app/exam_prep_app_upgraded/exam_prep.php/";
	/**
	 * MOB_SERVICES_BASE_URL1 and 2 hold the same path as this one, while
	 * DUMMY_MOB_SERVICES_BASE_URL names a separate script.
	 */
	public static final String MOB_SERVICES_BASE_URL="/app/classroom_b2b_services/mob_services_11.php";
	public static final String MOB_SERVICES_BASE_URL1="/app/classroom_b2b_services/mob_services_11.php";
	public static final String MOB_SERVICES_BASE_URL2="/app/classroom_b2b_services/mob_services_11.php";
	public static final String DUMMY_MOB_SERVICES_BASE_URL="/app/classroom_b2b_services/mob_services_11_rc.php";
	/**
	 * BOOK_SOLUTION_BASE_URL2 repeats this path; like the other slash-ended bases it takes an
	 * action name appended.
	 */
	public static final String BOOK_SOLUTION_BASE_URL="/app/common_services/mode_test_questions.php/";
	public static final String BOOK_SOLUTION_BASE_URL2="/app/common_services/mode_test_questions.php/";
	public static final String ONLINE_SESSION_BASE="/app/common_services/zoom_service.php";
	
	public static final String MOB_SEARCH_BASE="/app/utils/mobapp_search.php";
	/**
	 * Short names like this one carry no slash, so they only form a path when appended to a base
	 * that ends in one.
	 */
	public static final String TEST_LIST="test_list";
	public static final String TEST_JSON="test_json";
	public static final String SUBMIT_TEST_JSON="SubmitTestJson";
	public static final String REMEDIAL_TESTWISE="remedial_testwise";
	public static final String REMEDIAL_OVERALL="remedial_overall";
	public static final String REMEDIAL_GENERATE="remedial_generate";
	public static final String REMEDIAL_TAB_LIST="remedial_tab_list";
	public static final String PROCESS_GENERATE="ProcessGenerate";

	public static final String HISTORY_TAB="history_tab";
	public static final String SECTIONAL_ANALYSIS="section_wise_analysis";
	public static final String TIME_ANALYSIS="time_wise_analysis";
	public static final String SCORE_CARD="score_card";
	/**
	 * This value and FEEDBACK_OPTIONS, SUBMIT_FEEDBACK and USER_LOGIN_LINK end with a space, which
	 * stays in any string built from them.
	 */
	public static final String MARK_ERROR_QUES="mark_error_ques ";
	public static final String FEEDBACK_OPTIONS="feedback_options ";
	public static final String SUBMIT_FEEDBACK="submit_feedback ";
	public static final String GET_USER_ANSWERS="get_user_answers";
	public static final String SOCIAL_LOGIN="social_login";
	public static final String TEST_RATING="test_rating";
	public static final String USER_LOGIN_LINK="userLoginLink ";
	/**
	 * Both upload endpoints already carry a query string with the action, so further parameters
	 * have to join with & rather than ?.
	 */
	public static final String UPLOAD_IMAGE="/app/classroom_b2b_services/mob_services_work.php?action=browse_image";
	public static final String UPLOAD_IMAGE2 = "/app/classroom_b2b_services/mob_services_10.php?action=browse_image";
	public static final String GRE_GMAT_SCORECARD = "score_card_gmat";
	/**
	 * The forgot-password base ends in a slash, so FORGOT_PASSWORD appended gives
	 * ".../module_forgot_password.php/forgot_password".
	 */
	public static final String FORGOT_PASSWORD_BASE_URL="/app/common_services/module_forgot_password.php/";
	public static final String DUMMY_FORGOT_PASSWORD_URL="/app/common_services/module_forgot_password_rc.php/";
	public static final String FORGOT_PASSWORD="forgot_password";
	public static final String FORGOT_CHANGE_PASSWORD_URL="change_password";
	public static final String ERROR_REPORT="/app/exam_prep_app_upgraded/exam_prep.php/crash_report";
	public static final String MODULE_RATING_SERVICES="/app/common_services/module_rating_services.php/";
	public static final String NOTIFICATION_SERVICES="/app/common_services/module_notification_services.php/";
	public static final String FRIENDS_IN_COMMON="friendsInCommon";
	public static final String GET_NOTIFICATION_COUNTER="get_notification_counter";
	public static final String GET_NOTIFICATION_DETAIL="get_notification_detail";
	public static final String GET_ALL_NOTIFICATION="get_all_notification";
	public static final String MOBILE_VERIFY_FCM="mobile_verify_fcm";
	public static final String CHK_LOGIN_SCREEN="chkLoginScreen";
	public static final String MARK_AS_CORRECT="markUrCorrect";
	/**
	 * A full address over https, not joined to the configured host.
	 */
	public static final String COMMON_URL="https://www.exam-portal.example/app/common_services/module_common_services.php/common_url";
	/**
	 * Also carries its action in the query string rather than as a path segment.
	 */
	public static final String PTE_RECORDINGS = "/app/exam_prep_app_upgraded/pte_recordings.php?action=pte_file";
	public static final String CET_BASE_URL ="/app/client_services/module_login.php/";
	public static final String PRODUCT_LIST="exam_level_products";
	public static final String CATEGORIES="categories";
	public static final String COURSE_ENROLLMENT="course_enrollment";
	public static final String VERIFY_CODE="verify_resend_code";
	public static final String SEND_CODE="send_code";
	public static final String REMEDIAL_TEST_SERVICES="/app/common_services/remedial_test_services.php";
	public static final String GET_VOCKET="getvocket";
	public static final String GET_VOCKET_LIST="getvocketlist";
	public static final String SEARCH_TEST="search_test";
	public static final String ZIP_IMAGES="zip_images";
	/**
	 * Lies under /mobile rather than /app or /api, unlike the other relative paths.
	 */
	public static final String CHALLENGE_WEB ="/mobile/challenge_zone.php";
	public static final String EXAM_LEVELS="exam_levels";
	public static final String SUBCATS="sub_cats";
	public static final String SIGNUP="signup";
	public static final String NEW_BASE_URL="/app/k12/K12_TA.php/";
	/**
	 * Ends with "action=", so an action such as GET_VOCKET appended gives
	 * "/api/api_init.php?api=vocket&action=getvocket".
	 */
	public static final String VOCKET_BASE_URL="/api/api_init.php?api=vocket&action=";

}
