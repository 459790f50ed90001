// Stand-in for io.realm.RealmObject (Realm Java): base class of the models; remembers the
// in-memory store it was inserted into.
package io.realm;

import java.util.List;
import java.util.Map;

public abstract class RealmObject {

    /** The store this object was inserted into; transient so gson neither reads nor writes it. */
    transient Map<Class<?>, List<RealmObject>> realmStore;

    public final void deleteFromRealm() {
        Map<Class<?>, List<RealmObject>> store = realmStore;
        if (store == null) {
            return;
        }
        synchronized (store) {
            List<RealmObject> table = store.get(getClass());
            if (table != null) {
                table.removeIf(o -> o == this);
            }
            realmStore = null;
        }
    }
}
