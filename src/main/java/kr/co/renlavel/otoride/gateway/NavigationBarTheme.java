/*
 * A mutable holder that ties a navigation bar title, a background image resource id, a bar style
 * and a page identifier together. The field initializers set defaults that the constructor then
 * overwrites.
 */
package kr.co.renlavel.otoride.gateway;

public class NavigationBarTheme {
    public String title = "";
    public WebPageURLGateway.URL_PAGE_ENUM urlPage = WebPageURLGateway.URL_PAGE_ENUM.NONE;
    public WebPageURLGateway.NAVIGATION_BAR_THEME_ENUM navigationBarTheme = WebPageURLGateway.NAVIGATION_BAR_THEME_ENUM.NO_TITLE_NAVIGATION_STYLE;
    public int bgImageResId = 0;

    /**
     * Initializers run before this body, so every argument, even null or 0, replaces the matching
     * default.
     */
    public NavigationBarTheme(String title, int bgImageResId,
                              WebPageURLGateway.NAVIGATION_BAR_THEME_ENUM navigationBarTheme,
                              WebPageURLGateway.URL_PAGE_ENUM urlPage) {
        this.title = title;
        this.bgImageResId = bgImageResId;
        this.urlPage = urlPage;
        this.navigationBarTheme = navigationBarTheme;
    }
}
