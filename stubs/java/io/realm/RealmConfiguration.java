// Stand-in for Realm's runtime (in-memory, for the JVM): each configuration owns a new, empty store.
package io.realm;

import android.content.Context;

import java.io.File;

public class RealmConfiguration {
    final String path;
    /** The one instance over this configuration's store, made on first use. */
    Realm realm;

    private RealmConfiguration(Builder builder) {
        this.path = builder.path;
    }

    public static class Builder {
        private final String path;

        public Builder(Context context) {
            path = new File(context.getFilesDir(), "default.realm").getAbsolutePath();
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
