/*
 * Holds app-wide constants: string keys, broadcast action names, folder and file names, version
 * labels, payment and link-scheme strings, timing values and server page URLs. Most are
 * compile-time finals. apkUrl and the URL fields are mutable statics, and the URLs are joined to
 * KLCZConfig.getDomain() once, when this class is first initialized.
 */
package com.garvilor.dyapp.config;

public class KLCZConsts {

    /**
     * A compile-time constant, so branches on it are fixed when the code is compiled and changing
     * it needs a rebuild.
     */
    public static final boolean DEBUG = true;

    /**
     * Not final, so code can replace the download address at runtime.
     */
    public static String apkUrl = "http://svr.dyapp.example/public/download/dy";



    public static final String DETAIL_TITLE = "detail_title";
    public static final String DETAIL_CONTENT = "detail_content";
    public static final String DETAIL_URL = "detail_url";
    public static final String DETAIL_PICLINK = "detail_piclink";

    public static final String APK = "APK";
    public static final String APK_NAME = "xiaomaolv.apk";

    public static final String KLCZ_TYPE = "type";
    public static final String KLCZ_SVN_NUM = "1";
    public static final String ID = "ID_";
    public static final String VERIFYCODE = "VERIFYCODE";
    public static final String MSG = "message";
    /**
     * Joins the parts of one stored value, as in the "lat==!!lon" location described in
     * KLCZConfig. Code that splits such values must use the same text.
     */
    public static final String SEPARATOR = "==!!";


    public static final String TRAVELAGENCY = "travelAgency";
    public static final String TRAVELAGENCYCONSTACT = "travelAgencyconstact";
    public static final String TRAVELAGENCYTEL = "travelAgencTel";
    public static final String TRAVELAGENCYID = "travelAgencyID";

    public static final String GLOBALTUANID = "mGlobalTuanId";
    public static final String GLOBALYKID = "mGlobalYKId";



    //广播
    public static final String LOGOUT_SUCCESS = "com.garvilor.dyapp.logoutSuccess";
    public static final String REGISTER_SUCCESS = "com.garvilor.dyapp.registerSuccess";
    public static final String ADDTEMPADDRESS_SUCCESS = "com.garvilor.dyapp.addTempAddressSuccess";
    public static final String DELETE_CUSTOMER = "com.garvilor.dyapp.DeleteCustomer";



    public static final String APP_ROOT_DIRECTORY = "DY_XiaoMaoLv";
    public static final String IREMIND = "iRemind";

    public static final String USER_IMG = "Img";
    public static final String YOUR_HOME_HEAD_PIC = "HOME_HEAD_PIC";
    public static final String YOUR_CARD_PIC = "YOUR_CARD_PIC";

    public static final String SOUND = "Sound";
    public static final String GRAPHIC = "Graphic";
    public static final String SCREENSHOT = "ScreenShot";
    public static final String GROUP_MANAGER = "GroupManager";
    public static final String APP_LOG_DIRECTORY = "Log";
    public static final String CUSTOMER_SERVICE_PHONE_NUM = "400-000-0000";


    public static final String SOFTWARE_VERSION = "v2.1.1";
    public static final String DEVICES_TYPE = "1";

    public static final int IMAGE_MAX_COUNT = 9;

    /**
     * Built once during class initialization from the stored or default domain. A domain saved
     * later does not change these fields unless they are reassigned.
     */
    public static String WALLET_URL = KLCZConfig.getDomain() + "/store/wallet";
    public static String ONLINE_STORE_URL = KLCZConfig.getDomain() + "/store/home";
    public static String SELF_ORDER_URL = KLCZConfig.getDomain() + "/credit/order/self";
    public static String SHOPPING_CART_URL = KLCZConfig.getDomain() + "/store/shopping_cart_templ";
    public static String ADDR_CHOOSE_URL = KLCZConfig.getDomain() + "/store/addr/choose";
    public static String TUAN_ORDER_URL = KLCZConfig.getDomain() + "/store/tuan_order/";
    public static String WALLET_SUB_URL = KLCZConfig.getDomain() + "/store/wallet_sub";
    public static final String HARDWARE_VERSION = "v1.0";


    /**
     * Android API levels 18, 19 and 20, for version checks placed around level 19.
     */
    public static final int VERSION_SDK_KIT_LOWER = 18;
    public static final int VERSION_SDK_KIT = 19;
    public static final int VERSION_SDK_KIT_UPPER = 20;

    public static final String ADDR_SEPARATOR = "@#";//地区分割

    //微信权限
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String PARTNER_ID = "YOUR_PARTNER_ID";
    public static final String POINT_JPG = ".jpg";

    //联动
    public static final String SCHEME = "maolv";
    //微信返回钱包的url
    public static final String STORE_PAY_COMPLETE_GARVILOR_CHOOSE_BACK = "store/pay_complete/";

    //微信支付成功跳转钱包页面
    public static final String GARVILOR_BACK_URL = "garvilor_choose_back";
    public static final String PAY_HOST = "pay_way";
    public static final String WALLET_HOST = "switch_tab";


    //钱包的相关参数
    public static final String MODIFY_SHOPPING_CART = "store/modify_shopping_cart";
    /**
     * Uses the same "maolv" text as SCHEME, so the two have to change together.
     */
    public static final String MAOLV_LOGIN = "maolv://login";
    public static final String PAY_WAY_WXPAY = "wxpay";
    public static final String PAY_WAY_ALIPAY = "alipay";

    /**
     * These values must stay distinct so that an album result and a camera result can be told
     * apart.
     */
    public static final int ALBUMS_FLAG = 5;//用于标记相册选择
    public static final int TAKE_PHOTO_FLAG = 4;//用于摄像

    /**
     * The l suffixes make the whole product long arithmetic: 1000 × 60 × 60 × 24 × 2 = 172,800,000
     * ms.
     */
    public static final long AD_GAP_TIME = 1000l * 60l * 60l * 24l * 2l;//开屏广告的间隔2天显示一下



    public final static String PEDOMETER_PREFS = "PedometerPrefs";

    /**
     * Timing values are in milliseconds.
     */
    public final static int ONE_SECOND = 1000;
    public final static int HALF_SECOND = 3000;
    /**
     * ONE_MINUTE and ALL_CALLBACK_SECOND both evaluate to 60000 ms.
     */
    public final static int ONE_MINUTE = 60*1000;//或者60000
    public final static int ALL_CALLBACK_SECOND = 1*60*1000;//或者60000



}
