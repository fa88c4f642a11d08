/*
 * Holds a message's text content, content type, link and uuid as plain mutable fields behind
 * getters and setters. Nothing is checked or defaulted, so every field stays null until its setter
 * runs, and each setter accepts null as well.
 */
package mobi.syvito.sdk.entity;

/**
 * A ghost text or uploaded file as the server keeps it: its content, type, link and uuid.
 */
public class GhostMessage {
    private String content;
    private String contentType;
    private String url;
    private String uuid;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
