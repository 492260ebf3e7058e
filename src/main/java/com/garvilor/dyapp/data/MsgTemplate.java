package com.garvilor.dyapp.data;

/**
 * MsgTemplate class.
 * {@link #mTemplateId} is meaasge template id.
 * {@link #mMsgTitle}   is meaasge template title.
 * {@link #mMsgContent} is meaasge content.
 */
public class MsgTemplate {
    /**
     * The fields are private, and within this class only toString reads them.
     */
    private String mTemplateId;
    private String mMsgTitle;
    private String mMsgContent;

    /**
     * Null fields print as the text null inside quotes.
     */
    @Override
    public String toString() {
        return "MsgTemplate{" +
                "mTemplateId='" + mTemplateId + '\'' +
                ", mMsgTitle='" + mMsgTitle + '\'' +
                ", mMsgContent='" + mMsgContent + '\'' +
                '}';
    }
}
