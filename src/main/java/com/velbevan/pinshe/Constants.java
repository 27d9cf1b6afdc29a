/*
 * Holds app-wide settings as public static fields: clipboard and channel labels, WeChat ids and
 * page paths, link templates, type codes, support contacts and a user-agent string. Most fields
 * are non-final, so any code in the process can reassign them and every later reader sees the new
 * value; CHAT_INFO and the PLATFORM fields are the only constants. The link templates are filled
 * with String.format, and getHtmlWebHeader supplies a shared head and style block for HTML pages.
 */
package com.velbevan.pinshe;

/**
 * Has only static members, so its values are reached through the class and never through an
 * instance.
 */
public class Constants {

    /**
     * 剪贴板标签
     */
    public static String  CLIPBOARD_LABEL               = "zhuanfan_label";

    /**
     *
     * 微信公众号的申请的名称
     */
    public static String WECHAT_BASE_USER_NAME = "YOUR_WECHAT_ORIGINAL_ID";


    /**
     *
     * 微信公众号，跳转的网页
     */
    public static String WECHAT_BASE_USER_WEB_URL = "https://portal.shop.example/";


    /**
     *
     *  系统分享码海报图片的id
     */
    public static String IMAGE_SHARE_ID_POSTER = "moneyId.jpg";

    /**
     *
     *
     * 微信appid
     */
    public static String WECHAT_APP_ID   = "YOUR_WECHAT_APP_ID";


    /**
     * 渠道号码
     */
    public static String INVITATION_CHANNEL_ID= "zhuanfan_yqgl";


    /**
     * 是否是调试模式
     */
    public static boolean IS_DEBUG_MODE                 = false;


    /**
     * The %1$s slot takes the inviting user's id and %2$s the jsonparams text, for example
     * String.format(SHARE_BASE_URL, "42", "abc") gives ...?inviteUserId=42&jsonparams=abc;
     * String.format does no URL-encoding, so encoding the arguments is left to the caller.
     */
    public static String SHARE_BASE_URL     = "https://h5.shop.example/reg/?inviteUserId=%1$s&jsonparams=%2$s";




    /**
     * Same text as SHARE_BASE_URL, so both give the same link for the same arguments until one of
     * them is reassigned.
     */
    public static String SHARE_LOGIN_URL     = "https://h5.shop.example/reg/?inviteUserId=%1$s&jsonparams=%2$s";


    /**
     * 线下见面渠道号
     */
    public static String SHARE_CHANNEL_ID_FACE_2_FACE= "zhuanfan_dmyq";

    /**
     *
     * 微信跳转网页
     */
    public static String WECHAT_PAGE_PATH_INVITATION = "pages-invitation/pages/invitation/invitation";


    /**
     *
     *
     * 微信跳转 -- 分享鉴定师的相关信息
     */
    public static String WECHAT_PAGE_PATH_SHARE_JIANDINGSHI = "pages-coupons/pages/appraiser-descri/index";


    /**
     *
     *
     * h5 头部
     */
    public static StringBuilder getHtmlWebHeader() {

        // A new builder on each call, so a caller can append page content to the result without
        // affecting any other caller.
        StringBuilder strHeader = new StringBuilder();
        // The root font-size of 1px makes one rem equal one CSS pixel, while p and body set their
        // own sizes in px and are not affected by it.
        strHeader.append("<head>")
                .append(" <meta charset=\"UTF-8\">")
                .append(" <meta name=\"viewport\" content=\"width=device-width, user-scalable=no, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0\">")
                .append(" <meta http-equiv=\"X-UA-Compatible\"  content = \"chrome=1\">")
                .append(" <title>Document</title>")
                .append("</head>")
                .append("<style>")

                .append(" html {font-size: 1px;}")
                .append(" p {margin: 0 0 0 0;color: rgb(0, 0, 0); font-size: 14px; letter-spacing: 1.5px; line-height: 22px;}")
                .append(" h1 {margin: 0 0 10px 0;}")
                .append(" div {margin: 0 0 10px 0;}")
                .append(" img {max-width: 90%;}")
                .append(" body {font-size: 14px; letter-spacing: 1.5px; line-height: 22px;}")
                .append("</style>");

        // The builder holds only the head and style parts, with no html or body tags, so the
        // caller appends the page body itself.
        return strHeader;
    }



    /**
     * 文章的一些常量
     */
    public static int PAGE_NUMBER                       = 15;
    /**
     * Article type codes; the value text, not the field name, is what gets compared, so MATERIAL
     * and STORY must match exactly.
     */
    public static String ARTICLE_TYPE_DETAILS           = "MATERIAL";
    public static String ARTICLE_TYPE_CONTENT           = "STORY";

    /**
     * 充值提现专用常量
     */
    public static boolean isBankRefresh                 = false;
    /**
     * Shared flags start false and keep whatever value was last set until the process ends, so a
     * reader sees the most recent write from anywhere.
     */
    public static boolean isBalanceRefresh              = false;

    /**
     * user-data
     */
    public static final String CHAT_INFO                = "chatInfo";

    /**
     * 手指触摸停止后，判断当前滑动的view是否完全展示后的时长
     */
    public static long PERIOD_CHECK_TOUCH_END           = 300;


    /**
     * chargeType
     */
    public static String CHARGETYPE_FREE                = "FREE";
    /**
     * The value is MEMBER_FREE although the field is named VIP_FREE; comparisons use the value.
     */
    public static String CHARGETYPE_VIP_FREE            = "MEMBER_FREE";
    public static String CHARGETYPE_PAID                = "PAID";


    /**
     * jumpType
     */
    public static String JUMP_TYPE_DETAILS              = "DETAILS";
    public static String JUMP_TYPE_CONTENT              = "CONTENT";


    /**
     *  PLATFORM专用
     */
    public static final String PLATFORM                              = "PLATFORM";
    public static final String PLATFORM_COOPERATION                  = "PLATFORM_COOPERATION";
    public static final String PLATFORM_COOPERATION_MAJOR            = "PLATFORM_COOPERATION_MAJOR";
    /**
     * PLATFORM and PLATFORM_COOPERATION show the same label, so the two codes cannot be told apart
     * by their display text alone.
     */
    public static final String PLATFORM_STR                           = "平台鉴定师";
    public static final String PLATFORM_COOPERATION_STR               = "平台鉴定师";
    public static final String PLATFORM_COOPERATION_MAJOR_STR         = "专家鉴定师";




    /**
     * 其他H5页面链接
     * 用户中心协议、反馈、举报
     */
    public static String COMMON_PROBLEM_URL             = "https://h5.shop.example/protocol/commonProblem.html?jsonparams=%1$s";
    /**
     * Each of these templates has one %1$s slot, filled with the jsonparams text through
     * String.format.
     */
    public static String FEEDBACK_URL                   = "https://h5.shop.example/protocol/feedback.html?jsonparams=%1$s";
    public static String REPORT_URL                     = "https://h5.shop.example/protocol/userReport.html?jsonparams=%1$s";

    public static String ACTIVITY_RULES_URL             = "https://h5.shop.example/protocol/activityRules.html?jsonparams=%1$s";

    /**
     * Report target codes, one for each kind of thing that can be reported.
     */
    public static String REPORT_TYPE_USER               = "USER";
    public static String REPORT_TYPE_ARTICLE            = "ARTICLE";
    public static String REPORT_TYPE_COMMENT            = "COMMENT";


    /**
     * 问题与帮助 url
     */
   public static String PROBLEM_AND_HELP_URL        = "https://portal.shop.example/pages/customer-service.html";


    /**
     * 客服电话、客服微信
     */
    public static String CUSTOMER_SERVICE_PHONE         = "13800000000";
    /**
     * Holds the same digits as the phone field, but it is a separate field, so reassigning one
     * leaves the other unchanged.
     */
    public static String CUSTOMER_SERVICE_WECHAT        = "13800000000";


   /**
    * 协议链接url
    */
   public static String URL_AGREE_YINSI                = "https://h5.shop.example/protocol/privacypolicy.html";
   /**
    * Agreement links take no format arguments and are used exactly as written.
    */
   public static String URL_AGREE_FUWUXIEYI            = "https://h5.shop.example/protocol/serviceagreement.html";


    /**
     * ua
     */
    public static String UA_ANDROID    = "Mozilla/5.0 (Linux; U; Android 7.0; en-us; Xoom Build/HMJ25) AppleWebKit/534.13 (KHTML, like Gecko) Version/4.0 Safari/534.13";







}
