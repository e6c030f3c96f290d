/*
 * Holds a series id and a name, which are set in the constructor and only read afterwards, since
 * there are no setters.
 */
package minin.ihj.api;

public class Download {

    private String series_id;
    private String name;

    public Download(String series_id, String name) {
        this.series_id = series_id;
        this.name = name;
    }

    public String getSeries_id() {
        return series_id;
    }

    public String getName() {
        return name;
    }
}
