/*
 * String keys grouped by screen: service and feedback, tabs, home, mall, wallet, customer info,
 * two status pages and the mine page. Each key is a public static final constant, so callers name
 * it by field instead of writing the literal.
 */
package com.garvilor.dyapp.util;

public class UMengConsts {
	// ======================service and feedback===================
	public static final String serviceAndFeedBack = "serviceAndFeedBack";
	/**
	 * Unlike the other keys, this value is Chinese display text rather than an identifier-style
	 * token.
	 */
	public static final String serviceProto = "服务协议";
	// =======================tab===================================
	public static final String homePageTab = "homePageTab";
	public static final String mallTab = "mallTab";
	public static final String walletTab = "walletTab";
	public static final String mineTab = "mineTab";
	// ======================home page==============================
	public static final String mineNotifition = "mineNotifition";
	public static final String sendRemind = "sendRemind";
	public static final String itinerary = "itinerary";
	public static final String mapRemind = "mapRemind";
	/**
	 * Each value is a literal copy of its field name, so renaming the field leaves the key string
	 * unchanged, while editing the quoted text changes the key.
	 */
	public static final String sendImprotantNotifition = "sendImprotantNotifition";
	public static final String mapImportantNotifition = "mapImportantNotifition";

	// ======================mall page==============================
	public static final String myTuan = "myTuan";
	public static final String myOrder = "myOrder";
	public static final String addCus = "addCus";
	/**
	 * The field name and its value differ, so anything matching on the string sees
	 * "invitedFriends", not "recommend".
	 */
	public static final String recommend = "invitedFriends";
	public static final String tuanOrder = "tuanOrder";
	// ======================wallet page============================
	public static final String wallet = "wallet";
	/**
	 * This key and bindBankCard on the mine page are separate strings, so the two screens produce
	 * distinct keys.
	 */
	public static final String bindCard = "bindCard";

	// ======================client info page=======================
	public static final String addCustomer = "addCustomer";
	public static final String editCustomer = "editCustomer";
	public static final String customerLocation = "customerLocation";
	public static final String deleteCustomer = "deleteCustomer";
	// ======================status1 page===========================
	public static final String status1Notifition = "status1Notifition";
	// ======================status2 page===========================
	public static final String status2Notifition = "status2Notifition";
	public static final String status2TuanManager = "status2TuanManager";
	// ======================mine page==============================
	public static final String userInfo = "userInfo";
	public static final String addressManager = "addressManager";
	public static final String bindBankCard = "bindBankCard";
	public static final String unBindCard = "unBindCard";
	public static final String aboutUs = "aboutUs";
}
