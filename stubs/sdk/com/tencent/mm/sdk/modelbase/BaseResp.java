/*
 * Stand-in for the WeChat SDK's BaseResp (com.tencent.mm.sdk.modelbase): a reply of the WeChat app;
 * its type is 2 for a shared message and 5 for a pay.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public int errCode;

    public abstract int getType();
}
