package minin.ihj.api;

/**
 * One slide of the home screen slider, as read from sliders.json.
 */
public class SliderJson {

    private final String name;
    private final String link;
    private final String image;

    public SliderJson(String name, String link, String image) {
        this.name = name;
        this.link = link;
        this.image = image;
    }

    public String getLink() {
        return link;
    }

    public String getImage() {
        return image;
    }
}
