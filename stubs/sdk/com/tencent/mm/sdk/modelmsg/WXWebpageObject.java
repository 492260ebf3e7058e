/*
 * Stand-in for the WeChat SDK's WXWebpageObject (com.tencent.mm.sdk.modelmsg): a shared web page link.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements IMediaObject {

    public String webpageUrl;
}
