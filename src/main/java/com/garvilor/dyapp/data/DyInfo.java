package com.garvilor.dyapp.data;

/**
 * The Dy Info class.
 * {@link #mId}  is user id.
 * {@link #mName}        is user name.
 * {@link #mGender}      is user gender. 0 is male, 1 is female.
 * {@link #mCertId}      is cert id.
 * {@link #mIdCardNo}    is id card NO.
 * {@link #mBankCardNo}  is bank card NO.
 * {@link #mTel01}       is phone.
 */
public class DyInfo {

    /**
     * Gender codes for mGender; new objects default to MALE (0).
     */
    public static final int FEMALE = 1;
    public static final int MALE = 0;

    public String mId = "";
    public String mName = "";
    public int mGender = MALE;
    public String mCertId = "";
    public String mIdCardNo = "";
    public String mBankCardNo = "";
    public String mTel01 = "";

    public String mLogoPicsId = "";

    public String mPicsId = "";

    public long mRegTime = 0;

    /**
     * Bank code and bank name start as null, while the other strings start empty.
     */
    public String mBankCode;

    public String mBankName;

    public String mBankUserName = "";

    public String mLogoPicsUrl = "";

    public String mPicsUrl = "";

    public String mHomepagePicsId = "";

    public String mHomepagePicsUrl = "";

}
