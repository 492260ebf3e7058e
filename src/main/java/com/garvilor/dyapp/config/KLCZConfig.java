/*
 * Wraps KLCZPreferences in typed static getters and setters, so the rest of the app reads and
 * writes login, profile, bank, address, promotion and home-screen state through methods rather
 * than raw keys. Each accessor builds its key from a prefix constant, and most also append the
 * current user id from getUserId, so each account on the device keeps its own values. setUserId
 * therefore has to run before any per-user accessor that should reach the new account's entries.
 * Changing the id moves every such accessor to a different set of keys without copying any data. A
 * few accessors add behaviour: a login redirect when the token is missing, a default head image id
 * that is written back, a fallback domain, and a JSON list of viewed news ids.
 */
package com.garvilor.dyapp.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garvilor.dyapp.activity.KLCZLoginActivity;
import com.garvilor.dyapp.util.KLCZLog;
import com.garvilor.dyapp.util.KLCZPreferences;
import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.util.Set;

/**
 * 文件说明：本地配置文件类
 */
public class KLCZConfig {

    /**
     * Prefix strings for KLCZPreferences keys. The accessors below append getUserId() to most of
     * them, so USERNAME with id "42" becomes "userName_42". DOMAIN, ACCESS_TOKEN, USER_ID,
     * PHONE_NUM and WELCOME_PAGER are used without the id, so each holds one value per device
     * whichever account is logged in.
     */
    public static final String DOMAIN = "Domain_";
    public static final String SELECTED_ADDRESS_ = "Selected_Address";
    public static final String SELECTED_ADDRESS_TEMP = "Selected_Address_temp_";
    public static final String HOTEL_ADDR = "HOTEL_ADDR_";
    public static final String USERNAME = "userName_";
    public static final String USER_SEX = "userSex_";
    public static final String PHONE_NUM = "phoneNum_";
    public static final String USER_ID = "guideNo_";
    public static final String ACCESS_TOKEN = "accessToken_";
    public static final String JPUSH_REGISTRATION_ID = "JPushRegistrationId_";
    public static final String NEWS_HISTORY = "NEWS_HISTORY_";
    public static final String NEWS_DRAFF = "NEWS_DRAFF_";
    public static final String SHOPPING_FLAG = "SHOPPING_FLAG_";
    public static final String AD_GAP_TIME = "AD_GAP_TIME_";


    /**
     * Private keys, used only by the accessors in this class.
     */
    private static final String BANK_CODE = "Bank_Code_";
    private static final String BANK_BIND_USERNAME = "Bank_BindUserName_";
    /**
     * This key has no trailing underscore, so the user id is joined straight onto the text: id
     * "42" gives "dy_school_ur42".
     */
    private static final String DY_SCHOOL_URL = "dy_school_ur";

    public static final String ID_CARD_NO = "IdCardNo_";
    public static final String BANK_CARD_NO = "bankCardNo_";
    public static final String BANK_NAME = "bankName_";
    public static final String VERIFY_CODE = "VerifyCode_";
    public static final String VERIFY_CODE_TIME = "VerifyCodeTime_";
    public static final String USER_IMG_ID = "UserImgId_";
    public static final String USER_IMG_URL = "UserImgURL_";

    /**
     * Stored per user under "tour_NO_" plus the id, while the USER_ID key ("guideNo_") holds the
     * id that forms that suffix.
     */
    public static final String GUIDE_NO = "tour_NO_";


    public static final String CAR_SALES_DATA_LIST = "CAR_SALES_DATA_LIST_";
    public static final String CAR_SALES_DATA_SIZE = "CAR_SALES_DATA_SIZE_";
    public static final String FIRST_SHARE = "FIRST_SHARE_";

    public static final String WELCOME_PAGER = "WelcomePager_";
    //通知的未读数
    public static final String NOTIFITION_UNREAD_NUM = "NotifitionUnReadNum";
    public static final String DY_PROMO_LINK = "DyPromoLink_";
    public static final String DY_PROMO_WORD = "DyPromoWord_";

    public static final String SHOPPING_CERT_STATUS = "ShoppingCertStatus_";
    public static final String RESPONSE_ADDRESS_TO_SERVER_ = "ResponseAddressToServer_";

    public static final String TRAVEL_AGENCY_HISTORY = "TRAVEL_AGENCY_HISTORY_";
    public static final String TRAVEL_AGENCY = "TRAVEL_AGENCY_";

    public static final String YK_PROMO_LINK = "YkPromoLink_";
    public static final String YK_PROMO_WORD = "YkPromoWord_";
    public static final String CURR_SHOW_TUAN_ID = "CurrShowTuanId_";
    public static final String CURR_SHOW_STATUS = "CurrShowStatus_";
    public static final String CURR_SHOW_TUAN_PIC_URLS = "CurrShowTuanPicUrls_";
    public static final String IS_SHOW_TUAN_MANAGER = "IsShowTuanManager_";
    public static final String TOUR_CARD_IMG_ID = "TourCardImgId_";
    public static final String USER_BD_LOCATION = "UserBDLocation_";
    public static final String UPLOAD_DEVICE_INFO_STATUS = "UploadDeviceInfoStatus_";

    /**
     * Uses a literal key with no user suffix, so the mode applies to the whole device rather than
     * to one account.
     */
    public static void setDevelopmentMode(int developmentMode) {
        KLCZPreferences.setIntegerValue("development_flag", developmentMode);
    }

    public static int getDevelopmentMode() {
        return KLCZPreferences.getIntegerValue("development_flag");
    }


    /**
     * Reads the token and, if it is null or empty, starts KLCZLoginActivity and finishes the
     * caller. context must be an Activity because it is cast before finish(). A non-Activity
     * context throws ClassCastException after the login screen has already been started.
     */
    public static String getAccessToken(Context context) {
        String accessToken = KLCZPreferences.getStringValue(ACCESS_TOKEN);
        if (TextUtils.isEmpty(accessToken)) {
            context.startActivity(new Intent(context, KLCZLoginActivity.class));
            ((Activity) context).finish();
        }
        // The empty or null token is still returned after the redirect, so callers get the empty
        // value back and have to stop their own work themselves.
        return accessToken;
    }

    /**
     * Reads the same stored token without any redirect, for code that has no Activity to finish.
     */
    public static String getAccessToken() {
        return KLCZPreferences.getStringValue(ACCESS_TOKEN);
    }

    public static void setAccessToken(String accessToken) {
        KLCZPreferences.setStringValue(ACCESS_TOKEN, accessToken);
    }

    /**
     * The counter is kept per user, so switching the stored id shows that account's own count.
     */
    public static int getNotifitionUnReadNum() {
        return KLCZPreferences.getIntegerValue(NOTIFITION_UNREAD_NUM + getUserId());
    }
    public static void setNotifitionUnReadNum(int unReadNum) {
        KLCZPreferences.setIntegerValue(NOTIFITION_UNREAD_NUM + getUserId(), unReadNum);
    }

    /**
     * The stored id is global and forms the suffix of every per-user key in this class. If it
     * comes back null, Java string concatenation turns it into the text "null", so those keys
     * still resolve, all to one shared "null" set.
     */
    public static String getUserId() {
        return KLCZPreferences.getStringValue(USER_ID);
    }

    /**
     * Call this on login before writing profile values. Setters that run earlier store their data
     * under the previous id's keys.
     */
    public static void setUserId(String userId) {
        KLCZPreferences.setStringValue(USER_ID, userId);
    }

    public static String getUserName() {
        return KLCZPreferences.getStringValue(USERNAME + getUserId());
    }

    public static void setUserName(String userName) {
        KLCZPreferences.setStringValue(USERNAME + getUserId(), userName);
    }

    public static int getSex() {
        return KLCZPreferences.getIntegerValue(USER_SEX + getUserId());
    }

    public static void setSex(int sex) {
        KLCZPreferences.setIntegerValue(USER_SEX + getUserId(), sex);
    }

    /**
     * The phone number is kept per device, not per user, unlike the name and sex above it.
     */
    public static String getPhoneNum() {
        return KLCZPreferences.getStringValue(PHONE_NUM);
    }

    public static void setPhoneNum(String phoneNum) {
        KLCZPreferences.setStringValue(PHONE_NUM, phoneNum);
    }

    public static String getSchoolUrl() {
        return KLCZPreferences.getStringValue(DY_SCHOOL_URL + getUserId());
    }

    public static void setSchoolUrl(String url) {
        KLCZPreferences.setStringValue(DY_SCHOOL_URL + getUserId(), url);
    }

    public static String getGuideNo() {
        return KLCZPreferences.getStringValue(GUIDE_NO + getUserId());
    }

    public static void setGuideNo(String guideNo) {
        KLCZPreferences.setStringValue(GUIDE_NO + getUserId(), guideNo);
    }

    public static void setIdCardNo(String idCardNo) {
        KLCZPreferences.setStringValue(ID_CARD_NO + getUserId(), idCardNo);
    }

    public static String getBankCardNo() {
        return KLCZPreferences.getStringValue(BANK_CARD_NO + getUserId());
    }

    public static void setBankCardNo(String bankCardNo) {
        KLCZPreferences.setStringValue(BANK_CARD_NO + getUserId(), bankCardNo);
    }

    public static String getBankName() {
        return KLCZPreferences.getStringValue(BANK_NAME + getUserId());
    }

    public static void setBankName(String bankName) {
        KLCZPreferences.setStringValue(BANK_NAME + getUserId(), bankName);
    }

    public static String getBankCode() {
        return KLCZPreferences.getStringValue(BANK_CODE + getUserId());
    }

    public static void setBankCode(String bankCode) {
        KLCZPreferences.setStringValue(BANK_CODE + getUserId(), bankCode);
    }

    public static String getBankBindUserName() {
        return KLCZPreferences.getStringValue(BANK_BIND_USERNAME + getUserId());
    }

    public static void setBankBindUserName(String bankBindUserName) {
        KLCZPreferences.setStringValue(BANK_BIND_USERNAME + getUserId(), bankBindUserName);
    }


    public static String getVerifyCode() {
        return KLCZPreferences.getStringValue(VERIFY_CODE + getUserId());
    }

    public static void setVerifyCode(String verifyCode) {
        // The trace logs a fixed label, not the verification code itself.
        KLCZLog.trace("注册的信息是：", "setVerifyCode");
        KLCZPreferences.setStringValue(VERIFY_CODE + getUserId(), verifyCode);
    }

    public static long getVerifyCodeTime() {
        return KLCZPreferences.getLongValue(VERIFY_CODE_TIME + getUserId());
    }

    public static void setVerifyCodeTime(long verifycodeTime) {
        KLCZPreferences.setLongValue(VERIFY_CODE_TIME + getUserId(), verifycodeTime);
    }

    /**
     * The first time a user with no stored id reads this, "0" is written back. Later reads, and
     * any code reading the raw key, then see the same default.
     */
    public static String getUserHeadImgId() {
        String imgId = KLCZPreferences.getStringValue(USER_IMG_ID + getUserId());
        if (TextUtils.isEmpty(imgId)) {
            imgId = "0";
            setUserHeadImgId(imgId);
        }
        return imgId;
    }

    public static void setUserHeadImgId(String fileId) {
        KLCZPreferences.setStringValue(USER_IMG_ID + getUserId(), fileId);
    }

    public static String getUserHeadImgURL() {
        return KLCZPreferences.getStringValue(USER_IMG_URL + getUserId());
    }

    public static void setUserHeadImgURL(String imgUrl) {
        KLCZPreferences.setStringValue(USER_IMG_URL + getUserId(), imgUrl);
    }

    public static String getRegistrationId() {
        return KLCZPreferences.getStringValue(JPUSH_REGISTRATION_ID + getUserId());
    }

    public static void setRegistrationId(String JPushRegistrationId) {
        KLCZPreferences.setStringValue(JPUSH_REGISTRATION_ID + getUserId(), JPushRegistrationId);
    }

    /**
     * Falls back to the built-in host when nothing is stored. Unlike getUserHeadImgId it does not
     * save the fallback, so the key stays empty. The key has no user suffix. KLCZConsts builds its
     * URL fields from this value once, when that class is initialized.
     */
    public static String getDomain() {
        String domain = KLCZPreferences.getStringValue(DOMAIN);
        if (TextUtils.isEmpty(domain)) {
            domain = "http://svr.dyapp.example:8080";
        }
        return domain;
    }

    /**
     * A global flag with no user id in its key, so all accounts on the device share it.
     */
    public static int getWatchWelcomePage() {
        return KLCZPreferences.getIntegerValue(WELCOME_PAGER);
    }

    public static void setWatchWelcomePage(int i) {
        KLCZPreferences.setIntegerValue(WELCOME_PAGER, i);
    }

    public static String getDyPromoLink() {
        return KLCZPreferences.getStringValue(DY_PROMO_LINK + getUserId());
    }
    public static void setDyPromoLink(String link) {
        KLCZPreferences.setStringValue(DY_PROMO_LINK + getUserId(), link);
    }
    public static String getDyPromoWord() {
        return KLCZPreferences.getStringValue(DY_PROMO_WORD + getUserId());
    }
    public static void setDyPromoWord(String word) {
        KLCZPreferences.setStringValue(DY_PROMO_WORD + getUserId(), word);
    }
    /**
     * 购物车代金券领取状态
     */
    public static void setShoppingCertStatus(int  status){
        KLCZPreferences.setIntegerValue(SHOPPING_CERT_STATUS + getUserId(),status);
    }
    public static int getShoppingCertStatus(){
        return KLCZPreferences.getIntegerValue(SHOPPING_CERT_STATUS + getUserId());
    }
    /**
     * The selected, temporary and hotel addresses each live under their own per-user key, so
     * writing one leaves the others untouched.
     */
    public static String getSelectedAddress(){
        return KLCZPreferences.getStringValue(SELECTED_ADDRESS_ + getUserId());
    }
    public static void setSelectedAddress(String address){
        KLCZPreferences.setStringValue(SELECTED_ADDRESS_ + getUserId(),address);
    }

    public static String getSelectedTempAddress(){
        return KLCZPreferences.getStringValue(SELECTED_ADDRESS_TEMP + getUserId());
    }
    public static void setSelectedTempAddress(String tempAddress){
        KLCZPreferences.setStringValue(SELECTED_ADDRESS_TEMP + getUserId(), tempAddress);
    }

    public static String getHotelAddress(){
        return KLCZPreferences.getStringValue(HOTEL_ADDR + getUserId());
    }
    public static void setHotelAddress(String hotelAddr){
        KLCZPreferences.setStringValue(HOTEL_ADDR + getUserId(), hotelAddr);
    }

    public static String getResponseAddressToServer(){
        return KLCZPreferences.getStringValue(RESPONSE_ADDRESS_TO_SERVER_ + getUserId());
    }
    public static void setResponseAddressToServer(String address){
        KLCZPreferences.setStringValue(RESPONSE_ADDRESS_TO_SERVER_ + getUserId(), address);
    }

    /**
     * The current agency is a single string, separate from the history set below; setting one does
     * not update the other.
     */
    public static String getTravelAgency(){
        return KLCZPreferences.getStringValue(TRAVEL_AGENCY + getUserId());
    }
    public static void setTravelAgency(String travelAgency){
        KLCZPreferences.setStringValue(TRAVEL_AGENCY + getUserId(), travelAgency);
    }
    /**
     * 旅行社历史记录的列表
     */

    public static Set<String> getTravelAgencyHistoryList(){
        // Stored as a Set, so duplicate names collapse into one and no order is guaranteed.
        return KLCZPreferences.getStringSetValue(TRAVEL_AGENCY_HISTORY + getUserId());
    }
    public static void setTravelAgencyHistoryList(Set<String> travelAgencySet){
        KLCZPreferences.setStringSetValue(TRAVEL_AGENCY_HISTORY + getUserId(), travelAgencySet);
    }
    /**
     * 汽车销售受邀姓名记录
     */
    public static String getCarSalesDataList(){
        return KLCZPreferences.getStringValue(CAR_SALES_DATA_LIST + getUserId());
    }
    /**
     * Takes an already serialized JSON array string. The element count is kept separately under
     * CAR_SALES_DATA_SIZE, and nothing here derives one from the other, so writers set both.
     */
    public static void setCarSalesDataList(String jsonArrayString){
        KLCZPreferences.setStringValue(CAR_SALES_DATA_LIST + getUserId(), jsonArrayString);
    }
    public static int getCarSalesDataSize(){
        return KLCZPreferences.getIntegerValue(CAR_SALES_DATA_SIZE + getUserId());
    }
    public static void setCarSalesDataSize(int size){
        KLCZPreferences.setIntegerValue(CAR_SALES_DATA_SIZE + getUserId(), size);
    }
    public static int getFirstShare(){
        return KLCZPreferences.getIntegerValue(FIRST_SHARE + getUserId());
    }
    public static void setFirstShare(int firstShare){
        KLCZPreferences.setIntegerValue(FIRST_SHARE + getUserId(), firstShare);
    }
    /**
     * Parses the stored per-user string into a Gson JsonArray.
     */
    public static JsonArray getNewsHistory(){
        String result = KLCZPreferences.getStringValue(NEWS_HISTORY + getUserId());
        // Gson returns null for a null or empty string, which the check below turns into a new
        // empty array. Text that is not a JSON array makes Gson throw instead.
        JsonArray array = new Gson().fromJson(result,JsonArray.class);
        if(array == null){
            array = new JsonArray();
        }
        return array;
    }
    /**
     * Moves historyId to the end of the list by removing any equal entry and then appending it.
     * For example, ["a","b"] plus "a" becomes ["b","a"]. The list is therefore newest-last with no
     * duplicates, and the whole array is rewritten on each call.
     */
    public static void setNewsHistory(String historyId){
        Gson gson = new Gson();
        JsonArray array = getNewsHistory();
        // toJsonTree turns the id into a JSON string primitive, which equals the primitive that
        // add(String) stored on an earlier call, so contains and remove find earlier entries.
        if (array.contains(gson.toJsonTree(historyId))){
            array.remove(gson.toJsonTree(historyId));
        }
        array.add(historyId);

        // The update is read-modify-write on a single key, so two interleaved calls can each write
        // an array missing the other's id.
        KLCZPreferences.setStringValue(NEWS_HISTORY + getUserId(),gson.toJson(array));

    }
    /**
     * The key joins the prefix, the user id and tuanId with no separator. Id "42" and tuan "7"
     * give "NEWS_DRAFF_427", so each group keeps its own draft.
     */
    public static String getNewsDraff(String tuanId){
       return KLCZPreferences.getStringValue(NEWS_DRAFF + getUserId()+tuanId);
    }
    public static void setNewsDraff(String tuanId,String content){
        KLCZPreferences.setStringValue(NEWS_DRAFF + getUserId() + tuanId,content);
    }
    /**
     * 站点控制Flag
     */

    public static int getShoppingFlag(){
        return KLCZPreferences.getIntegerValue(SHOPPING_FLAG + getUserId());
    }

    public static void setShoppingFlag(int shoppingFlag){
        KLCZPreferences.setIntegerValue(SHOPPING_FLAG+getUserId(),shoppingFlag);
    }

    /**
     * 设置和获取广告上次显示的时间 的 long 类型数字
     */

    public static long getAdShowLastTime() {
        return KLCZPreferences.getLongValue(AD_GAP_TIME + getUserId());
    }

    /**
     * Kept per user, so each account on the device tracks its own last-shown time.
     */
    public static void setAdShowLastTime(long adTime){
        KLCZPreferences.setLongValue(AD_GAP_TIME+getUserId(),adTime);
    }

    /**
     * 游客推广链接和推广语（二维码），setYK 与 getYk 两种写法共用一个键
     */
    public static String getYkPromoLink() {
        return KLCZPreferences.getStringValue(YK_PROMO_LINK + getUserId());
    }
    public static void setYKPromoLink(String link) {
        KLCZPreferences.setStringValue(YK_PROMO_LINK + getUserId(), link);
    }
    public static String getYkPromoWord() {
        return KLCZPreferences.getStringValue(YK_PROMO_WORD + getUserId());
    }
    public static void setYKPromoWord(String word) {
        KLCZPreferences.setStringValue(YK_PROMO_WORD + getUserId(), word);
    }

    /**
     * 首页当前显示的团：团 id、状态、行程单图片地址、是否显示我的团按钮
     */
    public static String getCurrShowTuanId() {
        return KLCZPreferences.getStringValue(CURR_SHOW_TUAN_ID + getUserId());
    }
    /**
     * These four values are written independently. Nothing here clears the status or the picture
     * URLs when the group id changes.
     */
    public static void setCurrShowTuanId(String tuanId) {
        KLCZPreferences.setStringValue(CURR_SHOW_TUAN_ID + getUserId(), tuanId);
    }
    public static int getCurrShowStatus() {
        return KLCZPreferences.getIntegerValue(CURR_SHOW_STATUS + getUserId());
    }
    public static void setCurrShowStatus(int status) {
        KLCZPreferences.setIntegerValue(CURR_SHOW_STATUS + getUserId(), status);
    }
    public static String getCurrShowTuanPicUrls() {
        return KLCZPreferences.getStringValue(CURR_SHOW_TUAN_PIC_URLS + getUserId());
    }
    public static void setCurrShowTuanPicUrls(String picUrls) {
        KLCZPreferences.setStringValue(CURR_SHOW_TUAN_PIC_URLS + getUserId(), picUrls);
    }
    public static int getIsShowTuanManager() {
        return KLCZPreferences.getIntegerValue(IS_SHOW_TUAN_MANAGER + getUserId());
    }
    public static void setIsShowTuanManager(int isShow) {
        KLCZPreferences.setIntegerValue(IS_SHOW_TUAN_MANAGER + getUserId(), isShow);
    }

    /**
     * 上传的导游证照片 id
     */
    public static String getTourCardImgId() {
        return KLCZPreferences.getStringValue(TOUR_CARD_IMG_ID + getUserId());
    }
    public static void setTourCardImgId(String imgId) {
        KLCZPreferences.setStringValue(TOUR_CARD_IMG_ID + getUserId(), imgId);
    }

    /**
     * 导游自己的位置，格式 "lat==!!lon"
     */
    public static String getUserBDLocation() {
        return KLCZPreferences.getStringValue(USER_BD_LOCATION + getUserId());
    }

    /**
     * A per-user int, so a status written for one account does not carry over to another account
     * signed in on the same device.
     */
    public static void setUploadDeviceInfoStatus(int status) {
        KLCZPreferences.setIntegerValue(UPLOAD_DEVICE_INFO_STATUS + getUserId(), status);
    }

}
