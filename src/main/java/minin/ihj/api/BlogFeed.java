/*
 * Immutable holder for one blog post's title and content, set once by the constructor and read
 * back through two getters.
 */
package minin.ihj.api;

/**
 * One blog post, as read from blog.json.
 */
public class BlogFeed {

    private final String title;
    private final String content;

    public BlogFeed(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
