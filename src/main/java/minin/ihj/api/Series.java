/*
 * Holds one series record as nine final strings, set once by the constructor and exposed only
 * through getters, so a Series never changes after it is built.
 */
package minin.ihj.api;

public class Series {

    private final String rating;
    private final String review;
    private final String series_id;
    private final String admob_id;
    private final String status;
    private final String title;
    private final String category;
    private final String image_small;
    private final String link;

    /**
     * The parameter order differs from the field order: image_small comes first and link last.
     * Every parameter is a String, so a swapped argument still compiles. Values such as rating are
     * kept as raw strings with no parsing or checks, and nulls are accepted.
     */
    public Series(String image_small,String rating, String review, String series_id, String admob_id, String status, String title, String category, String link) {
        this.rating = rating;
        this.review = review;
        this.series_id = series_id;
        this.admob_id = admob_id;
        this.status = status;
        this.title = title;
        this.category = category;
        this.image_small = image_small;
        this.link = link;
    }

    public String getLink() {
        return link;
    }

    public String getCategory() {
        return category;
    }

    public String getImage_small() {
        return image_small;
    }

    public String getRating() {
        return rating;
    }

    public String getReview() {
        return review;
    }

    public String getSeries_id() {
        return series_id;
    }

    public String getAdmob_id() {
        return admob_id;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }
}
