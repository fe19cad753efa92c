/*
 * Builds Pools.Pool objects whose acquire never comes back empty. FactoryPool wraps a
 * support-library pool, creates a new object through a Factory when the pool has none, and runs a
 * Resetter on each object as it is released. Objects that implement Poolable also have their
 * ReleaseGuard marked live on acquire and released on release. List pools clear each list on
 * release and are synchronized; other pools use a no-op resetter and are either simple or
 * synchronized.
 */
package com;

import android.support.v4.util.Pools;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FactoryPools {
    private static final String TAG = "FactoryPools";

    private static final int DEFAULT_POOL_SIZE = 20;

    public static <T> Pools.Pool<List<T>> createDefaultListPool() {
        return createListPool(DEFAULT_POOL_SIZE);
    }

    /**
     * Lists come back empty because the resetter clears them on release, so a caller never sees
     * another caller's items.
     */
    public static <T> Pools.Pool<List<T>> createListPool(int size) {
        return createFactoryPool(
                new Pools.SynchronizedPool<List<T>>(size),
                new Factory<List<T>>() {
                    @Override
                    public List<T> create() {
                        return new ArrayList<T>();
                    }
                },
                new Resetter<List<T>>() {
                    @Override
                    public void reset(List<T> list) {
                        list.clear();
                    }
                });
    }

    public interface Poolable {
        ReleaseGuard getReleaseGuard();
    }

    /**
     * SimplePool is not thread-safe; createSynchronizedPool is the variant for pools shared across
     * threads.
     */
    public static <T extends Poolable> Pools.Pool<T> createSimplePool(int size,
                                                                      Factory<T> factory) {
        return createPool(new Pools.SimplePool<T>(size), factory);
    }

    private static <T extends Poolable> Pools.Pool<T> createPool(Pools.Pool<T> pool,
                                                                 Factory<T> factory) {
        return createFactoryPool(pool, factory, FactoryPools.<T>getNoOpResetter());
    }

    private static <T> Pools.Pool<T> createFactoryPool(Pools.Pool<T> pool, Factory<T> factory,
                                                       Resetter<T> resetter) {
        return new FactoryPool<T>(pool, factory, resetter);
    }

    public static <T extends Poolable> Pools.Pool<T> createSynchronizedPool(int size,
                                                                            Factory<T> factory) {
        return createPool(new Pools.SynchronizedPool<T>(size), factory);
    }

    /**
     * One shared no-op instance serves every type, and the cast works for any T because reset
     * ignores its argument.
     */
    private static <T> Resetter<T> getNoOpResetter() {
        //noinspection unchecked
        return (Resetter<T>) noOpResetter;
    }

    private static final Resetter<Object> noOpResetter = new Resetter<Object>() {
        @Override
        public void reset(Object object) {
            // Do nothing.
        }
    };

    private static final class FactoryPool<T> implements Pools.Pool<T> {
        private final Factory<T> factory;
        private final Resetter<T> resetter;
        private final Pools.Pool<T> pool;

        FactoryPool(Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @SuppressWarnings("unchecked")
        @Override
        public T acquire() {
            T result = pool.acquire();
            // An empty pool gives null, so a new object is built instead; the creation is logged
            // only when TAG is loggable at VERBOSE.
            if (result == null) {
                result = factory.create();
                if (Log.isLoggable(TAG, Log.VERBOSE)) {
                    Log.v(TAG, "Created new " + result.getClass());
                }
            }
            if (result instanceof Poolable) {
                ((Poolable) result).getReleaseGuard().setReleased(false /*isReleased*/);
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        public boolean release(T instance) {
            if (instance instanceof Poolable) {
                ((Poolable) instance).getReleaseGuard().setReleased(true /*isReleased*/);
            }
            // The reset comes before the object goes back, so a later acquire never sees old
            // contents; if the pool is full, release returns false and the object is not kept.
            resetter.reset(instance);
            return pool.release(instance);
        }
    }

    public interface Factory<T> {
        T create();
    }

    public interface Resetter<T> {
        void reset(T object);
    }
}
