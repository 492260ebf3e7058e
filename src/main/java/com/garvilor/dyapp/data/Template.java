package com.garvilor.dyapp.data;

/**
 * Message Template class.
 * {@link #mTemplateID} is meaasge id.
 * {@link #mTitle}   is meaasge title.
 * {@link #mBody} is meaasge content.
 */
public class Template {
    /**
     * Holds the same three parts as MsgTemplate, but as public fields that can be set directly.
     */
    public String mTemplateID;
    public String mTitle;
    public String mBody;

    @Override
    public String toString() {
        return "Template{" +
                "mTemplateID='" + mTemplateID + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mBody='" + mBody + '\'' +
                '}';
    }
}
