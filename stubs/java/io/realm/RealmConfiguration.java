// Stand-in for io.realm.RealmConfiguration (Realm Java 0.8x): only carries the schema version.
package io.realm;

import android.content.Context;

public final class RealmConfiguration {

    final long schemaVersion;

    private RealmConfiguration(long schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    public static final class Builder {

        private long schemaVersion;

        /**
         * Ignores the context, unlike Realm, which takes its default files directory from it.
         */
        public Builder(Context context) {
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(schemaVersion);
        }
    }
}
