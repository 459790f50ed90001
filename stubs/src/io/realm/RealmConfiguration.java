// Stand-in for io.realm.RealmConfiguration (Realm Java): each configuration owns its own
// in-memory store, filled by the initial data at its first open.
package io.realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RealmConfiguration {

    final Map<Class<?>, List<RealmObject>> store = new HashMap<>();
    final Realm.Transaction initialData;
    boolean opened;

    private RealmConfiguration(Realm.Transaction initialData) {
        this.initialData = initialData;
    }

    /** The table of one model class; call while holding the store's lock. */
    List<RealmObject> table(Class<?> clazz) {
        return store.computeIfAbsent(clazz, c -> new ArrayList<>());
    }

    public static class Builder {
        private Realm.Transaction initialData;

        public Builder initialData(Realm.Transaction transaction) {
            this.initialData = transaction;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(initialData);
        }
    }
}
