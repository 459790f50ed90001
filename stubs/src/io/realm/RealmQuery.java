// Stand-in for io.realm.RealmQuery (Realm Java): filters over the in-memory store, reading the
// model's fields by name.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/**
 * Gathers field filters, an order and a limit, and applies them when findAll runs over the table.
 */
public class RealmQuery<E extends RealmObject> {

    private final RealmConfiguration configuration;
    private final Class<E> clazz;
    private final List<Predicate<Object>> filters = new ArrayList<>();
    private Comparator<Object> order;
    private long limit = -1;

    RealmQuery(RealmConfiguration configuration, Class<E> clazz) {
        this.configuration = configuration;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return filter(field, v -> v == null ? value == null : v.equals(value));
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return filter(field, v -> compare(v, value) == 0);
    }

    public RealmQuery<E> equalTo(String field, Long value) {
        return filter(field, v -> compare(v, value) == 0);
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return filter(field, v -> v == null ? value == null : v.equals(value));
    }

    public RealmQuery<E> lessThan(String field, long value) {
        return filter(field, v -> v != null && compare(v, value) < 0);
    }

    /** Inclusive at both ends. */
    public RealmQuery<E> between(String field, long from, long to) {
        return filter(field, v -> v != null && compare(v, from) >= 0 && compare(v, to) <= 0);
    }

    public RealmQuery<E> in(String field, Integer[] values) {
        return filter(field, v -> Arrays.stream(values).anyMatch(x -> compare(v, x) == 0));
    }

    public RealmQuery<E> in(String field, String[] values) {
        return filter(field, v -> Arrays.asList(values).contains(v));
    }

    public RealmQuery<E> sort(String field, Sort sort) {
        Comparator<Object> c = (a, b) -> compare(get(a, field), get(b, field));
        order = sort == Sort.DESCENDING ? c.reversed() : c;
        return this;
    }

    /**
     * Any value is taken here, and a negative one means no limit; Realm Java rejects a limit below
     * one.
     */
    public RealmQuery<E> limit(long limit) {
        this.limit = limit;
        return this;
    }

    /**
     * The result is a copy that never updates, unlike Realm Java, whose results are live.
     */
    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        synchronized (configuration.store) {
            for (RealmObject o : configuration.table(clazz)) {
                if (filters.stream().allMatch(f -> f.test(o))) {
                    found.add((E) o);
                }
            }
            if (order != null) {
                found.sort(order);
            }
        }
        if (limit >= 0 && found.size() > limit) {
            found = new ArrayList<>(found.subList(0, (int) limit));
        }
        return new RealmResults<>(configuration, found);
    }

    public E findFirst() {
        RealmResults<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }

    /**
     * A bad field name fails only when findAll tests an object, not when the filter is added as in
     * Realm Java.
     */
    private RealmQuery<E> filter(String field, Predicate<Object> test) {
        filters.add(o -> test.test(get(o, field)));
        return this;
    }

    /** Orders nulls first, numbers by value whatever their boxed type, the rest naturally. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            if (isIntegral(a) && isIntegral(b)) {
                return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
            }
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable) a).compareTo(b);
    }

    static boolean isIntegral(Object n) {
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
    }

    static Object get(Object object, String name) {
        try {
            return field(object.getClass(), name).get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object object, String name, Object value) {
        try {
            field(object.getClass(), name).set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> c, String name) {
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "'");
    }
}
