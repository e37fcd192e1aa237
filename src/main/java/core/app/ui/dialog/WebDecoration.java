package core.app.ui.dialog;

/** What a web sheet shows: the page's url, the sheet's height in pixels, and its title bar's text when it has one. */
public interface WebDecoration {
    String getUrl();

    int getHeight();

    default boolean hasTitle() {
        return false;
    }

    default String getTitle() {
        return "";
    }
}
