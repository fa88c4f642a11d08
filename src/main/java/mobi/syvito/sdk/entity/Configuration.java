package mobi.syvito.sdk.entity;

/**
 * Fields can only be set through Builder. Defaults are all false except localFav, which is true.
 */
public class Configuration {
    private boolean groupMenus = false;
    private boolean trackAble = false;
    private boolean remoteMenu = false;
    private boolean showScore = false;
    private boolean localFav = true;

    public boolean groupMenus() {
        return groupMenus;
    }

    public boolean localFav() {
        return localFav;
    }

    public boolean remoteMenu() {
        return remoteMenu;
    }

    public boolean showScore() {
        return showScore;
    }

    public boolean trackAble() {
        return trackAble;
    }

    public static class Builder {
        private boolean groupMenus = false;
        private boolean trackAble = false;
        private boolean remoteMenu = false;
        private boolean showScore = false;
        private boolean localFav = true;

        /**
         * Copies the builder's current values. Later builder calls do not affect configurations
         * already built, so one builder can produce several.
         */
        public Configuration build() {
            Configuration configuration = new Configuration();
            configuration.groupMenus = groupMenus;
            configuration.remoteMenu = remoteMenu;
            configuration.showScore = showScore;
            configuration.trackAble = trackAble;
            configuration.localFav = localFav;

            return configuration;
        }

        /**
         * Set it true to enable remote menus
         */
        public Builder enableRemoteMenus(boolean enableRemote) {
            this.remoteMenu = enableRemote;
            return this;
        }

        /**
         * Set it true to group all local menus into one
         */
        public Builder groupMenus(boolean group) {
            this.groupMenus = group;
            return this;
        }

        /**
         * Set it true to enable local favorite function
         */
        public Builder localFav(boolean local) {
            this.localFav = local;
            return this;
        }

        /***
         * Set it false to hide score in card ui;
         */
        public Builder showScore(boolean showScore) {
            // The default is false, so this flag stays off unless called with true.
            this.showScore = showScore;
            return this;
        }

        /**
         * Set it true to record user events.
         */
        public Builder trackAble(boolean trackAble) {
            this.trackAble = trackAble;
            return this;
        }
    }
}
