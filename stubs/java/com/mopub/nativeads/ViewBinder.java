// Plain stand-in for the MoPub native ads SDK, not the real library.
// ViewBinder: keeps the resource ids given to its Builder; nothing reads them.
package com.mopub.nativeads;

public class ViewBinder {
    public static class Builder {
        private final int layoutId;
        private int mainImageId;
        private int titleId;
        private int iconImageId;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public Builder mainImageId(int id) {
            mainImageId = id;
            return this;
        }

        public Builder titleId(int id) {
            titleId = id;
            return this;
        }

        public Builder iconImageId(int id) {
            iconImageId = id;
            return this;
        }

        public ViewBinder build() {
            return new ViewBinder(this);
        }
    }

    private final int layoutId;
    private final int mainImageId;
    private final int titleId;
    private final int iconImageId;

    private ViewBinder(Builder builder) {
        layoutId = builder.layoutId;
        mainImageId = builder.mainImageId;
        titleId = builder.titleId;
        iconImageId = builder.iconImageId;
    }
}
