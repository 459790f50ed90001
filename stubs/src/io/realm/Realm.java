// Stand-in for io.realm.Realm (Realm Java): an in-memory object store; objects are kept and
// returned by reference, so changes made to found objects are stored.
package io.realm;

import android.content.Context;

import java.util.Collection;

/**
 * In-memory Realm whose instances share their configuration's store and lock on it for every read
 * and write.
 */
public class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    private static volatile RealmConfiguration defaultConfiguration;

    final RealmConfiguration configuration;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    public static void init(Context context) {
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    /** Opens the default configuration's store, running its initial data at the first open. */
    public static Realm getDefaultInstance() {
        RealmConfiguration config = defaultConfiguration;
        Realm realm = new Realm(config);
        synchronized (config.store) {
            if (!config.opened) {
                config.opened = true;
                if (config.initialData != null) {
                    config.initialData.execute(realm);
                }
            }
        }
        return realm;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(configuration, clazz);
    }

    public void executeTransaction(Transaction transaction) {
        synchronized (configuration.store) {
            transaction.execute(this);
        }
    }

    /**
     * Does nothing here, so insert works outside a transaction, unlike Realm Java, which throws
     * there.
     */
    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    public void insert(RealmObject object) {
        synchronized (configuration.store) {
            object.realmStore = configuration.store;
            configuration.table(object.getClass()).add(object);
        }
    }

    public void insert(Collection<? extends RealmObject> objects) {
        for (RealmObject object : objects) {
            insert(object);
        }
    }

    public void close() {
    }
}
