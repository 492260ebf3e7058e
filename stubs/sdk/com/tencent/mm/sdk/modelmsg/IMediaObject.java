/*
 * Stand-in for the WeChat SDK's IMediaObject (com.tencent.mm.sdk.modelmsg): what a shared message carries.
 */
package com.tencent.mm.sdk.modelmsg;

public interface IMediaObject {
}
