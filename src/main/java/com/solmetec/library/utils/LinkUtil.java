package com.solmetec.library.utils;

import android.content.Intent;
import android.net.Uri;

/**
 * Builds the Intent that opens an app link (a scheme the app's activities declare) for viewing.
 */
public final class LinkUtil {

    public static final class Builder {
        private final Uri uri;

        public Builder(Uri uri) {
            this.uri = uri;
        }

        public Intent build() {
            return new Intent(Intent.ACTION_VIEW, uri);
        }
    }
}
