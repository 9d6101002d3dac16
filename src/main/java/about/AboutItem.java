package about;

/**
 * One text row of the about page.
 */
public class AboutItem {

    public String title;

    public AboutItem setTitle(String title) {
        this.title = title;
        return this;
    }
}
