/*
 * Holds the server base addresses and the action names used by the networking classes in this
 * package. Most action constants are package-private, so only this package can read them, while a
 * few are public for callers elsewhere. The constant names and their string values are separate
 * things, and only the string value is what a request carries.
 */
package com.velbevan.httpmanagerv2;

public class ApiConstants {

    /**
     * Both base addresses are public and not final, so any code can reassign them at runtime.
     */
    public static String API_BASE_TEST = "https://test-api.service.example/do";

    public static String API_BASE_ONLINE = "https://api.service.example/do";

    /**
     * API_BASE copies API_BASE_ONLINE once, when the class initializes. Assigning API_BASE_TEST or
     * API_BASE_ONLINE afterwards leaves it unchanged, so switching environments means assigning
     * API_BASE itself.
     */
    public static String API_BASE = API_BASE_ONLINE;

    /**
     * 商城基础URL, the mall API's one setting. The trailing slash is required because the path
     * constants have no leading slash.
     */
    public static String MALL_BASE_URL = "https://mallportal.example/";

    /**
     * This is a final primitive with a literal value, so it is a compile-time constant inlined
     * into the classes in this package that use it. Changing it requires recompiling them.
     */
    final static int API_PLATFORM = 1;

    /**
     * Each ACTION_ value is a server-side action name. Several differ from their constant names:
     * for example, ACTION_LOGIN holds loginOrReg, ACTION_CHECK_ORDER holds orderInfo and
     * ACTION_SUBMIT_APPEAL holds appeal.
     */
    final static String ACTION_GETCODE = "sendVerificationCode";
    final static String ACTION_GETCONFIG = "appConfig";
    final static String ACTION_LOGIN = "loginOrReg";
    final static String ACTION_REMEN_BANG = "findArticlesForHotListPortal";
    final static String ACTION_SEND_COMMENT = "comment";
    final static String ACTION_REMOVE_COMMENT = "removeComment";
    final static String ACTION_INVITE = "invite";

    final static String ACTION_CREATE_ORDER = "createOrder";
    final static String ACTION_INVITE_PAGE = "invitePage";
    final static String ACTION_MODIFY_USER_INFO = "modifyUserInfo";
    final static String ACTION_GIVE_OR_CANCEL_COMMENT_LIKE = "giveOrCancelCommentLike";
    final static String ACTION_APPLY_APPLY_MAINTAIN = "applyMaintain";
    /**
     * Holds the same string as the public FINDCATEGORIES below, but this copy is visible only
     * inside the package.
     */
    final static String ACTION_CATEGORY = "findCategories";
    final static String ACTION_FIND_MAINTAINS = "findMaintains";
    final static String ACTION_APPLY_COUNTER_PURCHASE = "applyCounterPurchase";
    final static String ACTION_FIND_COUNTER_PURCHASES = "findCounterPurchases";
    final static String ACTION_APPRAISAL = "appraisal";
    final static String ACTION_APPRAISAL_ORDER_DETAILS = "appraisalOrderDetails";
    final static String ACTION_QUERY_APPRAISAL_ORDERS = "queryAppraisalOrders";
    final static String ACTION_FIND_APPRAISAL_ORDERS= "findAppraisalOrders";
    final static String ACTION_QUERY_APPRAISAL_REPORT = "appraisalReport";
    final static String ACTION_FIND_COMPLETED_APPRAISAL_ORDERS = "findCompletedAppraisalOrders";
    final static String ACTION_CANCEL_ACCOUNT = "cancelAccount";
    final static String ACTION_FIND_BRANDS = "findBrands";
    final static String ACTION_FIND_BRANDS_BY_CATEGORY = "findBrandByCategory";
    final static String ACTION_FIND_APPRAISER_BRANDS_BY_CATEGORY = "findAppraiserVersedBrands";
    final static String ACTION_FIND_USER_BASE_INFO = "findUserBaseInfo";
    final static String ACTION_GIVE_OR_CANCEL_RP_LIKE = "giveOrCancelRPLike";
    final static String ACTION_PAY_OR_CANCEL_ATTENTION = "payOrCancelAttention";
    final static String ACTION_FIND_NEWEST_LETTERS = "findNewestLetter";
    final static String ACTION_FIND_LETTERS = "findLetters";
    final static String ACTION_FIND_COUPONS = "findCoupons";
    final static String ACTION_USABLE_COUPON = "usableCoupon";
    final static String ACTION_FIND_PAID_ATTENTION_USERS = "findPaidAttentionUsers";
    final static String ACTION_FIND_RIGHTS_PROTECTIONS = "findRightsProtections";
    final static String ACTION_PUBLISH_RIGHTS_PROTECTION = "publishRightsProtection";
    final static String ACTION_RIGHTS_PROTECTION_DETAILS = "rightsProtectionDetails";
    final static String ACTION_SUBMIT_SURVEY = "submitSurvey";
    final static String ACTION_FIND_FANS = "findFans";
    final static String ACTION_FIND_COMMENTS= "findComments";
    final static String ACTION_CHECK_ORDER = "orderInfo";
    final static String ACTION_SUBMIT_APPEAL = "appeal";
    final static String ACTION_APPEAL_DETAIL = "appealDetail";
    /**
     * Public, unlike the ACTION_ constants around it, so code outside this package can reference
     * it.
     */
    public final static String ACTION_FIND_SERIES_IMAGE = "findSeriesImage";
    final static String ACTION_UPLOAD_FILE = "uploadFile";
    final static String ACTION_UPLOAD_FILES = "uploadFiles";
    final static String ACTION_FIND_DEPOSIT_CONFIG= "findDepositConfig";



    /**
     * This public group drops the ACTION_ prefix. As final String literals, these are inlined into
     * every class that reads them.
     */
    public final static String TENCENTIMGENSIG = "tencentIMGenSig";
    public final static String TENCENTIMCHATFORBIDDEN = "tencentIMChatForbidden";
    public final static String APPRAISERAPPLY = "appraiserApply";
    public final static String APPRAISERDETAIL = "appraiserDetail";
    public final static String FINDCATEGORIES = "findCategories";
    public final static String FINDAPPRAISERS = "findAppraisers";
    public final static String FINDAPPRAISERVERSEDCATEGORIES = "findAppraiserVersedCategories";


    /**
     * Each USERACTION_ value is an uppercase event name equal to its constant name without the
     * USERACTION_ prefix.
     */
    public static final String USERACTION_ENTER_START_PAGE = "ENTER_START_PAGE";
    public static final String USERACTION_ENTER_HOME_PAGE = "ENTER_HOME_PAGE";
    public static final String USERACTION_ENTER_LOGIN_PAGE = "ENTER_LOGIN_PAGE";
    public static final String USERACTION_ENTER_PROBLEM_PAGE = "ENTER_PROBLEM_PAGE";
    public static final String USERACTION_ENTER_SUGGESTION_PAGE = "ENTER_SUGGESTION_PAGE";
    public final static String ACTION_REPORT_USERACTION = "reportUserAction";
    public final static String FINDNEWESTAPPRAISALORDERS = "findNewestAppraisalOrders";
    public final static String RENEWIMAGES = "renewImages";

}
