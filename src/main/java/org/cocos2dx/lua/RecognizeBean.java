/*
 * Carried as JSON in the ext of a recognition request, so that its answer can be matched to the
 * request that YvVoiceSDK made: the tag names the requester and ext the clip's path.
 */
package org.cocos2dx.lua;

public class RecognizeBean {
    private String tag;
    private String ext;

    public RecognizeBean(String tag, String ext) {
        this.tag = tag;
        this.ext = ext;
    }

    public String getTag() {
        return tag;
    }

    public String getExt() {
        return ext;
    }
}
