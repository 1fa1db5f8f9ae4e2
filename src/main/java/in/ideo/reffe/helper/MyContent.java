/*
 * A mutable holder that pairs a URL string with a content string, set through the constructor or
 * setters and read back unchanged through the getters.
 */
package in.ideo.reffe.helper;

public class MyContent {
    private String cUrl;
    private String content;

    public MyContent(String cUrl, String content) {
        this.cUrl = cUrl;
        this.content = content;
    }

    public String getcUrl() {
        return cUrl;
    }

    public void setcUrl(String cUrl) {
        this.cUrl = cUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
