/*
 * A Builder wraps an immutable Uri. Each addParam replaces it with a copy that carries one more
 * query parameter, and build wraps the result in an ACTION_VIEW Intent.
 */
package com.solmetec.library.utils;

import android.content.Intent;
import android.net.Uri;

/**
 * Builds the Intent that opens an app link (a scheme the app's activities declare) for viewing.
 */
public final class LinkUtil {

    public static final class Builder {
        private Uri uri;

        public Builder(Uri uri) {
            this.uri = uri;
        }

        /** An app link xmtj://mkzhd/{path}; addParam appends its query parameters. */
        public Builder(String path) {
            this(new Uri.Builder().scheme("xmtj").authority("mkzhd").appendPath(path).build());
        }

        public Builder addParam(String name, String value) {
            // Parameters keep the order of the calls and are encoded; repeating a name appends a
            // second value.
            uri = uri.buildUpon().appendQueryParameter(name, value).build();
            return this;
        }

        public Builder addParam(String name, boolean value) {
            return addParam(name, String.valueOf(value));
        }

        public Intent build() {
            return new Intent(Intent.ACTION_VIEW, uri);
        }
    }
}
