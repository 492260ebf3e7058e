package com.garvilor.dyapp.net.protos;

import android.os.Handler;

import java.util.ArrayList;

/**
 * Uploads one file (multipart, as MLUploadImage) to the given URL with the akn cookie. Messages:
 * 1018 progress, 1019 uploaded (reply ret 1), 1020 failed; the reply's ret and msg are in mRet and mMsg.
 */
public class MLUploadFile extends MLUploadImage {

  private String mParamUrl;

  public MLUploadFile()
  {
    mTag = "MLUploadFile";
  }

  @Override public boolean prepareRequestUrl()
  {
    mRequestUrl = mParamUrl;
    return true;
  }

  public boolean UploadFile(
      final Handler uploadHandler,
      final String url,
      final String uploadFilename)
  {
    mParamUrl = url;
    return UploadImage(uploadHandler, uploadFilename);
  }

  /**
   * The reply carries no image list: the upload counts as done when the server answered ret 1.
   */
  @Override public boolean parseImageList(String respString, ArrayList<ImgsItem> fiList)
  {
    return mRet == 1;
  }
}
