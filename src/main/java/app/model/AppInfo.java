package app.model;

/**
 * One linked app from the app-link service: its name, logo address and store link.
 */
public class AppInfo {
    private final String name;
    private final String logo;
    private final String link;

    /**
     * Any field may be an empty string: AppLinkLoader fills all three with optString, which gives
     * "" for a missing key.
     */
    public AppInfo(String name, String logo, String link) {
        this.name = name;
        this.logo = logo;
        this.link = link;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getLink() {
        return link;
    }
}
