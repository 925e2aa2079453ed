/*
 * Stand-in for the voice-chat SDK: a clip's recognised text and the URL it was stored under.
 */
package com.yunva.im.sdk.lib.model.tool;

public class ImAudioRecognizeResp {
    private final String url;
    private final String ext;
    private final String resultInfo;

    public ImAudioRecognizeResp(String url, String ext, String resultInfo) {
        this.url = url;
        this.ext = ext;
        this.resultInfo = resultInfo;
    }

    public String getUrl() {
        return url;
    }

    public String getExt() {
        return ext;
    }

    public String getResultInfo() {
        return resultInfo;
    }
}
