// Stand-in for io.realm.RealmResults (Realm Java): a snapshot list of the objects a query matched.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final RealmConfiguration configuration;
    private final List<E> items;

    RealmResults(RealmConfiguration configuration, List<E> items) {
        this.configuration = configuration;
        this.items = items;
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    /** A Long when every value is a whole number, else a Double. */
    public Number sum(String field) {
        long whole = 0;
        double real = 0;
        boolean integral = true;
        synchronized (configuration.store) {
            for (E o : items) {
                Object v = RealmQuery.get(o, field);
                if (v == null) {
                    continue;
                }
                integral &= RealmQuery.isIntegral(v);
                whole += ((Number) v).longValue();
                real += ((Number) v).doubleValue();
            }
        }
        return integral ? (Number) whole : (Number) real;
    }

    /** Removes these objects from the store; true if there were any. */
    public boolean deleteAllFromRealm() {
        synchronized (configuration.store) {
            boolean any = !items.isEmpty();
            for (E o : items) {
                o.deleteFromRealm();
            }
            items.clear();
            return any;
        }
    }

    public void setBoolean(String field, boolean value) {
        synchronized (configuration.store) {
            for (E o : items) {
                RealmQuery.set(o, field, value);
            }
        }
    }
}
