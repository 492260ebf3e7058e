/*
 * Collects the constants the app's networking code shares: server addresses, endpoint URLs, JSON
 * keys for requests and replies, result texts paired with numeric message codes, query-string and
 * multipart markers, date patterns, timeouts and status codes. Most values are compile-time
 * constants, which the Java compiler copies into every class that reads them, so editing one here
 * means recompiling those readers. The URL_ fields are the exception: each is computed once, in
 * declaration order, when the class is first initialized, by appending a path to whatever
 * KLCZConfig.getDomain() returns at that moment. Nothing here is mutable and there are no methods.
 */
package com.garvilor.dyapp.net;

import com.garvilor.dyapp.config.KLCZConfig;

/**
 * Every member is static, so fields are read through the class name and no instance is ever
 * needed.
 */
public class ProtoConst {

    /** Private domain address. */
    public static final String PRIVATE_PROTO = "192.168.1.201";
    /**
     * Built only from literals and another constant, so the whole address is itself a compile-time
     * constant; it differs from PRIVATE_DOMAIN_8003 only in the port number.
     */
    public static final String PRIVATE_DOMAIN = "http://" + PRIVATE_PROTO + ":8002";
    public static final String PRIVATE_DOMAIN_8003 = "http://" + PRIVATE_PROTO + ":8003";
    /** Public domain address. */
    public static final String PUBLIC_PROTO = "svr.tourguide.example";
    /**
     * Like the private addresses, these concatenations are compile-time constants; changing
     * PUBLIC_PROTO changes this one and PUBLIC_DOMAIN_8009 together.
     */
    public static final String PUBLIC_DOMAIN = "http://" + PUBLIC_PROTO + ":8080";
    /**
     * A standalone literal that does not use PUBLIC_PROTO, so editing PUBLIC_PROTO leaves this
     * address unchanged.
     */
    public static final String PUBLIC_DOMAIN_CB = "http://cb.tourguide.example";
    public static final String PUBLIC_DOMAIN_8009 = "http://" + PUBLIC_PROTO + ":8009";

    /**
     * Because getDomain() is a method call, this and every following URL_ field is not a
     * compile-time constant. It is assigned in the static initializer the first time ProtoConst is
     * initialized, so later changes to the configured domain are not picked up. If getDomain()
     * throws, class initialization fails and later uses see NoClassDefFoundError. If it returns
     * null, concatenation yields the text "null" followed by the path.
     */
    public static final String URL_DY_REGISTER = KLCZConfig.getDomain()+"/dy/reg";
    public static final String URL_DY_LOGIN = KLCZConfig.getDomain()+"/dy/login";
    public static final String URL_UPLOAD_IMAGE = KLCZConfig.getDomain()+"/file/up_img";
    public static final String URL_UPLOAD_MEDIA = KLCZConfig.getDomain()+"/file/up_media";
    public static final String URL_SMS_CHECK = KLCZConfig.getDomain()+"/sms/get_auth";
    public static final String URL_TUAN_ADD = KLCZConfig.getDomain()+"/tuan/add";
    public static final String URL_TUAN_DISMISS = KLCZConfig.getDomain()+"/tuan/dismiss";
    public static final String URL_TUAN_LIST = KLCZConfig.getDomain()+"/tuan/list";
    public static final String URL_MSEND_TUAN_LIST = KLCZConfig.getDomain()+"/msend/tuan_list";
    public static final String URL_MSEND_TUAN_ADD = KLCZConfig.getDomain()+"/msend/tuan_add";
    public static final String URL_MSEND_TUAN_DEL = KLCZConfig.getDomain()+"/msend/tuan_del";
    public static final String URL_INFO_COL_ADD = KLCZConfig.getDomain()+"/info/col_add";
    public static final String URL_INFO_COL_DEL = KLCZConfig.getDomain()+"/info/col_del";
    public static final String URL_MSEND_TEMPL_LIST = KLCZConfig.getDomain()+"/msend/templ_list";
    public static final String URL_MSEND_YK_LIST = KLCZConfig.getDomain()+"/msend/yk_list";
    public static final String URL_MSEND_YK_UPDATE = KLCZConfig.getDomain()+"/msend/yk_update";
    public static final String URL_MSEND_TEMPL_ADD = KLCZConfig.getDomain()+"/msend/templ_add";
    public static final String URL_MSEND_TEMPL_DEL = KLCZConfig.getDomain()+"/msend/templ_del";
    public static final String URL_MSEND_TEMPL_EDIT = KLCZConfig.getDomain()+"/msend/templ_edit";
    public static final String URL_MSEND_SMS = KLCZConfig.getDomain()+"/msend/sms";
    public static final String URL_GET_BANK_INFO = KLCZConfig.getDomain()+"/dy/get_bank_info";
    public static final String URL_TUAN_INFO = KLCZConfig.getDomain()+"/tuan/info";
    public static final String URL_TUAN_YK_ADD = KLCZConfig.getDomain()+"/tuan/add_yk";
    public static final String URL_TUAN_YK_DEL = KLCZConfig.getDomain()+"/tuan/del_yk";
    public static final String URL_TUAN_YK_EDT = KLCZConfig.getDomain()+"/tuan/edit_yk";
    /**
     * The path has three segments, unlike most others here, so the full URL is the domain plus
     * "/msg/up/device_info".
     */
    public static final String URL_DEVICE_INFO = KLCZConfig.getDomain()+"/msg/up/device_info";
    public static final String URL_LOCATION_UP = KLCZConfig.getDomain()+"/loc/up";
    public static final String URL_DY_LOC_DOWN = KLCZConfig.getDomain()+"/loc/down/tuan";
    public static final String URL_DY_MSG_TUAN = KLCZConfig.getDomain()+"/msg/send/tuan";
    public static final String URL_DY_CONFIRM_YK_RECEIPT = KLCZConfig.getDomain()+"/msg/query/dy_receipt";
    public static final String URL_DY_RECV_MSG = KLCZConfig.getDomain()+"/msg/recv/dy";
    public static final String URL_IMAGE_INFO = KLCZConfig.getDomain()+"/file/download/img_info";
    public static final String URL_FEEDBACK = KLCZConfig.getDomain()+"/feedback/up";
    public static final String URL_DY_STATUS_UPDATE = KLCZConfig.getDomain()+"/dy/refresh_status";
    public static final String URL_DY_LOGOUT = KLCZConfig.getDomain()+"/dy/logout";
    public static final String URL_DY_BIND_BANK_CARD = KLCZConfig.getDomain()+"/dy/bind_bank_card";
    public static final String URL_DY_BIND_UNBANK_CARD = KLCZConfig.getDomain()+"/dy/unbind_bank_card";
    public static final String URL_DY_EDIT_INFO = KLCZConfig.getDomain()+"/dy/edit_info";
    public static final String URL_TUAN_READD = KLCZConfig.getDomain()+"/tuan/reapply";
    public static final String URL_TUAN_DEL = KLCZConfig.getDomain()+"/tuan/delete";
    public static final String URL_DY_GET_YK_INFO = KLCZConfig.getDomain()+"/yk/dy_get_info";
    /**
     * Unlike every other URL here, this value ends with a slash, so anything concatenated onto it
     * becomes a new path segment directly, with no separator needed.
     */
    public static final String URL_DY_ALIPAY_CALLBACK = KLCZConfig.getDomain()+"/store/query_pay_status/"; //支付宝支付回调
    public static final String URL_YK_MSG_READ = KLCZConfig.getDomain()+"/msg/send/read";
    public static final String URL_UPLOAD_LOG = KLCZConfig.getDomain()+"/file/up_log"; //上传日志
    public static final String URL_QUERY_LINK = KLCZConfig.getDomain()+"/promo/query_link";//查詢推銷連結
    public static final String URL_SHOPPING_CART = KLCZConfig.getDomain()+"/store/shopping_cart/has_info";//判斷購物袋是否有商品
    public static final String URL_AUTH_INFO  = KLCZConfig.getDomain()+"/dy/auth_info"; //查詢導遊身份認證資料
    public static final String URL_MSG_UNREAD_COUNT=KLCZConfig.getDomain()+"/msg/query/unread_count";
    public static final String URL_NEWEST_VERSION = KLCZConfig.getDomain()+"/public/ver/online";//線上版本查詢
    public static final String URL_GET_ADDR_LIST = KLCZConfig.getDomain()+"/store/addr/list_all_addr_app";//地址列表
    public static final String URL_GET_PROVINCE = KLCZConfig.getDomain()+"/store/addr/query_province";//查询省份
    public static final String URL_GET_PROVINCE_CITY = KLCZConfig.getDomain()+"/store/addr/query_city";//查询城市
    public static final String URL_GET_PROVINCE_CITY_STRICT = KLCZConfig.getDomain()+"/store/addr/query_strict";//查询区域
    public static final String URL_SEARCH_HOTEL = KLCZConfig.getDomain()+"/store/addr/search_hotel_app";  //查询酒店
    public static final String URL_SET_DEFAULT_ADDR = KLCZConfig.getDomain()+"/store/addr/set_default_addr";//设置默认地址
    public static final String URL_DELETE_ADDR = KLCZConfig.getDomain()+"/store/addr/delete_addr"; //删除地址
    public static final String URL_ADD_ADDR = KLCZConfig.getDomain()+"/store/addr/add_address_app"; //新增地址
    public static final String URL_QUERY_INFO = KLCZConfig.getDomain()+"/trvl_agc/query_info";//查询旅行社信息
    public static final String URL_EDIT_ADDR = KLCZConfig.getDomain()+"/store/addr/edit_addr_app"; //编辑地址
    public static final String URL_CONFIRM_ORDER_TEMPL = KLCZConfig.getDomain()+"/store/confirm_order_templ";//确认订单的显示字段
    public static final String URL_GET_BUS_PROD_INFO = KLCZConfig.getDomain()+"/store/get_bus_prod_info";//获取商品订单信息或者商圈商品信息
    public static final String URL_INFO_QUERY = KLCZConfig.getDomain()+"/info/query"; //查询资讯
    public static final String URL_INFO_COL_LIST = KLCZConfig.getDomain()+"/info/col_list"; //查询收藏的资讯列表
    public static final String URL_INFO_RCMD_LIST = KLCZConfig.getDomain()+"/info/rcmd_list"; //获取推荐列表

    /** All json fields extracted for send request to server. */
    public static final String TAG_DEV_TYPE = "dev_type";
    /**
     * Values are the exact field names written into request JSON. Renaming a constant only affects
     * Java code, but changing a value changes what the server receives.
     */
    public static final String TAG_DEV_ID = "dev_id";
    public static final String TAG_DEV_NAME = "dev_name";
    public static final String TAG_OS_VER = "os_ver";
    public static final String TAG_CONTENT = "content";
    public static final String TAG_FILE_INFO = "file_info";
    public static final String TAG_FILE_ID = "file_id";
    public static final String TAG_MSG_ID = "msg_id";
    public static final String TAG_MSG_TYPE = "msg_type";
    public static final String TAG_TYPE = "type";
    public static final String TAG_PICS_URL = "pics_url";
    public static final String TAG_TUAN_NO = "tuan_no";
    public static final String TAG_TUAN_ID = "tuan_id";
    /**
     * These are the digit strings "0", "1" and "2", not ints, so they can be used directly as JSON
     * string values or query-parameter values.
     */
    public static final String TAG_NUM0 = "0";
    public static final String TAG_NUM1 = "1";
    public static final String TAG_NUM2 = "2";
    /**
     * Longitude and latitude travel under separate keys.
     */
    public static final String TAG_LON = "lon";
    public static final String TAG_LAT = "lat";
    public static final String TAG_TUAN_LOCATION = "tuan_location";
    public static final String TAG_PIC_W = "pic_w";
    public static final String TAG_PIC_H = "pic_h";
    public static final String TAG_FILE_TYPE = "file_type";
    public static final String TAG_PRICE = "price";
    public static final String TAG_PICS_ID = "pics_id";
    public static final String TAG_UID = "uid";
    public static final String TAG_HID = "hid";
    public static final String TAG_ROLE_TYPE = "role_type";
    public static final String TAG_BUS_PRODS = "bus_prods";
    public static final String TAG_PROD_ID = "prod_id";
    public static final String TAG_BEGIN_TIME = "begin_time";
    public static final String TAG_END_TIME = "end_time";
    public static final String TAG_PRICE_ID = "price_id";
    public static final String TAG_PROD_COUNT = "prod_count";
    public static final String TAG_CH_NO = "ch_no";
    public static final String TAG_YK_ID = "yk_id";
    public static final String TAG_COL_ID = "col_id";
    public static final String TAG_INFO_ID = "info_id";
    public static final String TAG_DELI_ID = "deli_id";


    /** All json fields extracted from server. */
    public static final String TAG_RET = "ret";
    /**
     * Reply keys start with ret just above. T_NO_RET_MSG_ERR further down describes a reply that
     * carries neither ret nor msg.
     */
    public static final String TAG_MSG = "msg";
    public static final String TAG_AKN = "akn";
    public static final String TAG_DY_PROMO_WORD = "dy_promo_word";
    public static final String TAG_NEXT_URL = "next_url";
    public static final String TAG_BUSY_TICKET = "busy_ticket";
    public static final String TAG_OFF_TICKET = "off_ticket";
    public static final String TAG_BUSY_VISIT = "busy_visit";
    public static final String TAG_OFF_VISIT = "off_visit";
    public static final String TAG_APP_VER = "app_ver";
    public static final String TAG_DY_INFO = "dy_info";
    public static final String TAG_CUR_URL = "cur_url";
    public static final String TAG_YK_NAME = "yk_name";
    public static final String TAG_DY_PROMO_LINK ="dy_promo_link";
    public static final String TAG_DY_SCHOOL_URL = "dy_school_url";
    public static final String TAG_YK_TEL =  "yk_tel";
    public static final String TAG_YK_INFO = "yk_info";
    public static final String TAG_YK_LOCS = "yk_locs";
    public static final String TAG_YK_PROMO_WORD = "yk_promo_word";
    public static final String TAG_YK_PROMO_LINK = "yk_promo_link";
    public static final String TAG_HAS_LOGIN = "has_login";
    public static final String TAG_HAS_REG = "has_reg";
    public static final String TAG_JD_NAME = "jd_name";
    public static final String TAG_JD_TEL = "jd_tel";
    public static final String TAG_SID = "sid";
    public static final String TAG_TUAN_STATUS_VAL = "tuan_status_value";
    public static final String TAG_TUAN_LIST = "tuan_list";
    public static final String TAG_TUAN_NAME = "tuan_name";
    public static final String TAG_OFFICER_NAME = "officer_name";
    public static final String TAG_ORG_ID = "org_id";
    public static final String TAG_MEMBER_COUNT = "member_count";
    public static final String TAG_OWNER_NAME = "owner_name";
    public static final String TAG_FIRST_TUAN_STATUS = "first_tuan_status";
    public static final String TAG_LOGO_PICS_URL = "logo_pics_url";
    public static final String TAG_OFFICER_TEL_01 = "officer_tel_01";
    public static final String TAG_INTRO_BRIEF = "intro_brief";
    /**
     * Its value is the same "homepage_pics_id" string as TAG_HOMEPAGE_PICS_ID, so both names read
     * or write the same JSON field, and editing one value does not change the other.
     */
    public static final String TAG_HOME_PICS_ID = "homepage_pics_id";
    public static final String TAG_HOMEPAGE_PICS_URL = "homepage_pics_url";
    public static final String TAG_MEDIA = "media";
    public static final String TAG_MSGS = "msgs";
    public static final String TAG_SEND_TIME = "send_time";
    public static final String TAG_FILENAME = "filename";
    public static final String TAG_PICS_IDS = "pics_ids";
    public static final String TAG_IMG = "img";
    public static final String TAG_IMGS = "imgs";
    public static final String TAG_MEMO = "memo";
    public static final String TAG_YKS = "yks";
    public static final String TAG_YK_LIST = "yk_list";
    public static final String TAG_APPLY_PICS_URL = "apply_pics_url";
    public static final String TAG_FIRST_TUAN_ID = "first_tuan_id";
    public static final String TAG_NAME = "name";
    public static final String TAG_TEL = "tel";
    public static final String TAG_APPLY_TIME = "apply_time";
    public static final String TAG_BANKS = "banks";
    public static final String TAG_BANK_CODE = "bank_code";
    public static final String TAG_BANK_NAME = "bank_name";
    public static final String TAG_CHK_CODE = "chk_code";
    public static final String TAG_CHK_CODE_TIME = "chk_code_time";
    public static final String TAG_TEL_01 = "tel_01";
    public static final String TAG_TEL_02 = "tel_02";
    public static final String TAG_BANK_CARD_NO = "bank_card_no";
    public static final String TAG_ID_CARD_NO = "id_card_no";
    public static final String TAG_IMAGE_URL = "image_url";
    public static final String TAG_GENDER = "gender";
    public static final String TAG_INVITED_CODE = "invited_code";
    public static final String TAG_NOTES = "notes";
    public static final String TAG_ANDROID_DY = "android_dy";
    public static final String TAG_DETAIL_ADDR = "detail_addr";
    public static final String TAG_LAST_TIME = "last_time";
    public static final String TAG_ID = "id";
    /**
     * The name speaks of read status, but the wire key is "unread", so a true value here would
     * mean the message has not been read.
     */
    public static final String TAG_MSG_READ_STATUS = "unread";
    public static final String TAG_TEMPL_LIST = "templ_list";
    public static final String TAG_INFO_DATA = "info_data";
    public static final String TAG_TEMPL_DATA = "templ_data";
    public static final String TAG_INFO_TYPE = "info_type";
    public static final String TAG_IS_DEFAULT_ADDR = "is_default_addr";
    public static final String TAG_TEMPL_ID = "templ_id";
    public static final String TAG_ADDRESS = "address";
    /**
     * An HTTP header name, not a JSON key. It can be paired with TAG_MULTIPART_FROM_DATA, and the
     * full header line for binary parts is TAG_CONT_TYPE_OCTET.
     */
    public static final String TAG_CONT_TYPE = "Content-Type";
    public static final String TAG_CERT_ID = "cert_id";
    public static final String TAG_POINTS = "points";
    public static final String TAG_BODY = "body";
    public static final String TAG_ANAME = "aname";
    public static final String TAG_SNAME = "sname";
    public static final String TAG_CNAME = "cname";
    public static final String TAG_INFO_LIST = "info_list";
    /**
     * The hotel query is sent under the single-letter key "q".
     */
    public static final String TAG_Q_HOTEL_NAME = "q";
    /**
     * Search results come back under "s_result", not "result".
     */
    public static final String TAG_RESULT = "s_result";
    public static final String TAG_TRAVEL_AGENCIES = "travel_agencies";
    public static final String TAG_TRAVEL_AGENCY_NAME = "travel_agency_name";
    public static final String TAG_Q_STR = "q_str";
    public static final String TAG_REG_TIME = "reg_time";
    public static final String TAG_TITLE = "title";
    public static final String TAG_UNREAD_MSG_COUNT = "unread_msg_count";
    public static final String TAG_ADDR = "addr";
    public static final String TAG_RECEIPT_NAME = "receipt_name";
    public static final String TAG_RECEIPT_TEL = "receipt_tel";
    public static final String TAG_RECEIPT_YKS = "receipt_yks";
    public static final String TAG_POST_CODE = "post_code";
    public static final String TAG_PRODS = "prods";
    public static final String TAG_PUSH_TOKEN = "push_token";
    public static final String TAG_TUANS = "tuans";
    public static final String TAG_APPLY_PICS_ID = "apply_pics_id";
    public static final String TAG_HOMEPAGE_PICS_ID = "homepage_pics_id";
    public static final String TAG_LOGO_PICS_ID = "logo_pics_id";
    public static final String TAG_AGE_TYPE_VAL = "age_type_value";
    public static final String TAG_PICS_FMT_VAL = "pics_fmt_value";
    public static final String TAG_PICS_ALIGN_VAL = "pics_align_value";
    public static final String TAG_COL_LIST = "col_list";
    public static final String TAG_HAS_SHOPPING_CART_INFO = "has_shopping_cart_info";
    public static final String TAG_H5_URL = "h5_url";


    // 1. All messages sent within private network.
    public static final String T_RESP_OK = "Server response ok.";
    /**
     * Each T_ text pairs by suffix with the MSG_ code of the same name, for example T_TIME_OUT_ERR
     * with MSG_TIME_OUT_ERR (1004). The Volley texts name Volley's error types. When mapping those
     * errors with instanceof, test NoConnectionError before NetworkError, because in Volley the
     * first extends the second.
     */
    public static final String T_NO_RET_MSG_ERR = "Server response no ret and msg data fields.";
    public static final String T_AUTH_FAIL_ERR = "Volley AuthFailureError exception.";
    public static final String T_TIME_OUT_ERR = "Volley TimeoutError exception.";
    public static final String T_NETWORK_ERR = "Volley Network exception.";
    public static final String T_NO_CONN_ERR = "Volley NoConnection exception.";
    public static final String T_PARSE_ERR = "Volley Parse exception.";
    public static final String T_SERVER_ERR = "Volley Server exception.";
    public static final String T_JSON_PARSE_ERR = "Json string parse exception.";
    /**
     * These texts cover failures while setting up or using the HTTPS connection. Each pairs with
     * the MSG_HTTPS_ code of the same suffix.
     */
    public static final String T_HTTPS_NO_ALGORITHM_ERR = "Https -> No algorithm exception.";
    public static final String T_HTTPS_KEY_MNGMNT_ERR = "Https -> KeyStore managment exception.";
    public static final String T_HTTPS_IO_ERR = "Https -> IOException, maybe inputstream get failed.";
    public static final String T_HTTPS_PROTO_ERR = "Https -> POST protocol not supported.";
    public static final String T_HTTPS_URL_ERR = "Https -> Https URL invalid.";
    public static final String T_LOGIN_FAILED = "Login -> username or password not right.";
    /**
     * Pairs with MSG_UNKNOWN_ERR, whose code 1100 sits apart from the consecutive run.
     */
    public static final String T_UNKNOWN_ERR = "Unknown -> undefined message, should never see this.";

    // 2. All message codes for communication inside of private network.
// 1xxx: internal message handler.
    public static final int MSG_RESP_OK = 1001;
    /**
     * Codes from 1001 to 1015 run consecutively, in the same order as the T_ texts above. For
     * example, MSG_TIME_OUT_ERR is 1004 and T_TIME_OUT_ERR is the fourth text.
     */
    public static final int MSG_NO_RET_MSG_ERR = 1002;
    public static final int MSG_AUTH_FAIL_ERR = 1003;
    public static final int MSG_TIME_OUT_ERR = 1004;
    public static final int MSG_NETWORK_ERR = 1005;
    public static final int MSG_NO_CONN_ERR = 1006;
    public static final int MSG_PARSE_ERR = 1007;
    public static final int MSG_SERVER_ERR = 1008;
    public static final int MSG_JSON_PARSE_ERR = 1009;
    public static final int MSG_HTTPS_NO_ALGORITHM_ERR = 1010;
    public static final int MSG_HTTPS_KEY_MNGMNT_ERR = 1011;
    public static final int MSG_HTTPS_IO_ERR = 1012;
    public static final int MSG_HTTPS_PROTO_ERR = 1013;
    public static final int MSG_HTTPS_URL_ERR = 1014;
    public static final int MSG_LOGIN_FAILED = 1015;
    /**
     * The gap up to 1100 is not free, because 1016 to 1023 are taken by the UI codes below. A new
     * internal code must avoid those values, or a shared handler switch will not compile or will
     * mix up cases.
     */
    public static final int MSG_UNKNOWN_ERR = 1100;

    // UI message codes for bitmap, upload and download handling.
    public static final int MSG_BITMAP_OK = 1016;
    /**
     * These codes continue straight on from 1015 in the same 1xxx range, and no value here repeats
     * one above, so a single handler can tell every internal and UI code apart.
     */
    public static final int MSG_BITMAP_FAILED = 1017;
    /**
     * Upload and download each have progress, complete and failed codes, but they are declared in
     * a different order: upload 1018 to 1020 runs progress, complete, failed, while download 1021
     * to 1023 runs failed, progress, complete.
     */
    public static final int MSG_UPLOAD_PROGRESS = 1018;
    public static final int MSG_UPLOAD_COMPLETE = 1019;
    public static final int MSG_UPLOAD_FAILED = 1020;
    public static final int MSG_DOWNLOAD_FAILED = 1021;
    public static final int MSG_DOWNLOAD_PROGRESS = 1022;
    public static final int MSG_DOWNLOAD_COMPLETE = 1023;

    // 3. All message markers and time format used in private network.
    public static final String MRK_QUEST = "?";
    /**
     * Markers for building query strings by hand. For example, URL_TUAN_INFO + MRK_QUEST +
     * TAG_TUAN_ID + MRK_EQU + "5" gives the domain plus "/tuan/info?tuan_id=5", and MRK_CONN joins
     * further pairs. None of these constants URL-encode the values.
     */
    public static final String MRK_EQU = "=";
    public static final String MRK_CONN = "&";
    public static final String MRK_SEMI = ";";
    /**
     * Despite its name, the value is a single underscore character.
     */
    public static final String MRK_COMMAS = "_";
    public static final String MRK_PLUS = "+";
    /**
     * A lone double-quote character. It is useful for wrapping quoted parameters such as the name
     * inside a Content-Disposition line.
     */
    public static final String MRK_QUOTATION = "\"";
    public static final String MRK_ENTER = "\n";
    /**
     * Date patterns in java.text.SimpleDateFormat syntax: uppercase MM is month, lowercase mm is
     * minutes, and HH is the 24-hour clock. This pattern gives a four-digit year, dashes and
     * two-digit month and day.
     */
    public static final String FMT_YYMMDD = "yyyy-MM-dd";
    /**
     * Two-digit year with dots as separators, so the output is always eight characters long.
     */
    public static final String FMT_YMMDD = "yy.MM.dd";
    public static final String FMT_YYMMDD_HHMM = "yyyy-MM-dd HH:mm";
    /**
     * Same as the pattern above plus seconds, which gives a fixed length of 19 characters.
     */
    public static final String FMT_YYMMDD_HHMMSS = "yyyy-MM-dd HH:mm:ss";

    // 4. All constants used in private network.
    public static final String MISSELECTED = "mIsSelected";
    public static final int CNT_PROG_STEP 	= 10;

    // Used for multipart https post.
    public static final String HTTPS_POST = "POST";
    /**
     * Holds the same "POST" string as HTTPS_POST, so either name gives the same request method.
     */
    public static final String TAG_POST = "POST";
    /**
     * In multipart/form-data, each part starts with a line made of this "--" prefix followed by
     * the boundary value, and the body ends with the prefix, the boundary and the prefix again.
     * For example, with boundary b, parts open with "--b" plus TAG_LINEEND and the body closes
     * with "--b--".
     */
    public static final String TAG_PREFIX = "--";
    public static final String TAG_BOUNDARY = "boundary";
    /**
     * The request's Content-Type value also needs the boundary parameter. For example,
     * TAG_MULTIPART_FROM_DATA + MRK_SEMI + TAG_BOUNDARY + MRK_EQU + b gives
     * "multipart/form-data;boundary=" + b, and the same b must then be used in every part
     * delimiter.
     */
    public static final String TAG_MULTIPART_FROM_DATA = "multipart/form-data";
    /**
     * Only the start of a part header line. Field and file names still have to be added as
     * semicolon-separated, quoted parameters before the line ends.
     */
    public static final String TAG_CONT_DISP = "Content-Disposition: form-data";
    /**
     * Multipart bodies and HTTP headers need carriage return plus line feed, not the bare "\n" of
     * MRK_ENTER. Using the wrong one can stop the server from finding part boundaries.
     */
    public static final String TAG_LINEEND = "\r\n";
    /**
     * Holds the same header name as HDR_CONTENT_LENGTH.
     */
    public static final String TAG_CONT_LENGTH = "Content-Length";
    /**
     * A complete header line, name and value together, unlike TAG_CONT_TYPE, which is only the
     * header name.
     */
    public static final String TAG_CONT_TYPE_OCTET = "Content-Type: application/octet-stream";
    public static final String TAG_KEEP_ALIVE = "keep-alive";
    public static final String TAG_PROXY_CONN = "Proxy-Connection";
    /**
     * A Content-Type parameter, not a header. It is appended after a semicolon to a media type.
     */
    public static final String TAG_CHARSET = "charset=UTF-8";
    /**
     * A protocol name in the form accepted by javax.net.ssl.SSLContext.getInstance.
     */
    public static final String HTTPS_SSL_ALGORITHM = "TLS";
    public static final String HDR_CONTENT_LENGTH = "Content-Length";
    /**
     * Written as seconds times 1000, so the value is 5000, the millisecond form that Java
     * connection timeouts take.
     */
    public static final int CNT_POST_TIMEOUT = 5 * 1000;
    /**
     * 30 * 1000 gives 30000, six times CNT_POST_TIMEOUT.
     */
    public static final int CONNECTION_TIME_OUT = 30 * 1000; //超时时间
    /**
     * 7 * 1000 gives 7000, a separate value from the two timeouts above, so changing one leaves
     * the others unchanged.
     */
    public static final int HTTPS_TIME_OUT = 7 * 1000; //超时时间

    public static final int RND_NUM_RANGE 		= 1200;

    /**
     * More JSON keys, kept apart from the two key groups above. The address text uses "haddr", not
     * the "address" or "addr" keys listed earlier.
     */
    public static final String TAG_HNAME = "hname";
    public static final String TAG_AID = "aid";
    public static final String TAG_CID = "cid";
    public static final String TAG_HADDR = "haddr";

    // Group Status
    public static final int GROUP_STATUS_FAIL 	= 10;
    public static final int GROUP_STATUS_RUNNING 	= 1;
    public static final int GROUP_STATUS_PREPARE_TRAVEL 	= 20;
    public static final int GROUP_STATUS_TRAVELING 	= 30;
    public static final int GROUP_STATUS_DISBAND 	= 40;

    /**
     * The only negative result code, which keeps it apart from all the positive ret codes below.
     */
    public static final int RET_AKN_ERROR = -1;
    /**
     * The numbered ret codes are named only by their value. Codes 8 and 9 and codes 12 to 89 have
     * no constant here.
     */
    public static final int RET_CODE1 = 1;
    public static final int RET_CODE2 = 2; //审核中
    public static final int RET_CODE3 = 3;
    public static final int RET_CODE4 = 4;
    public static final int RET_CODE5 = 5;
    public static final int RET_CODE6 = 6; //审核不通过
    public static final int RET_CODE7 = 7;
    public static final int RET_CODE10 = 10;//App 版本号错误，需更新到最新版本
    public static final int RET_CODE11 = 11; //账号被禁止登录
    public static final int RET_CODE90 = 90;
    public static final int RET_CODE91 = 91;




}
