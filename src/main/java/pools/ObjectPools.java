/*
 * Builds androidx Pools.Pool instances that create an object through a Factory whenever the
 * underlying SimplePool is empty, and run a Resetter on every release. createPool gives Poolable
 * types a do-nothing resetter, and createListPool clears each list on release. For Poolable
 * objects, acquire sets the StateHolder's recycled flag to false and release sets it to true.
 */
package pools;

import android.util.Log;

import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

public final class ObjectPools {
    /**
     * One shared instance serves every type, because reset never touches its argument; that is
     * what lets noOpResetter cast it to any Resetter<T>.
     */
    private static final Resetter<Object> NO_OP_RESETTER = new Resetter<Object>() {
        @Override
        public void reset(Object object) {

        }
    };

    private static <T extends Poolable> Pools.Pool<T> withDefaultResetter(Pools.Pool<T> pool, Factory<T> factory) {
        return newResettingPool(pool, factory, ObjectPools.<T>noOpResetter());
    }

    private static <T> Pools.Pool<T> newResettingPool(Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
        return new ResettingPool<T>(pool, factory, resetter);
    }

    @SuppressWarnings("unchecked")
    private static <T> Resetter<T> noOpResetter() {
        return (Resetter<T>) NO_OP_RESETTER;
    }

    public static <T extends Poolable> Pools.Pool<T> createPool(int size, Factory<T> factory) {
        return withDefaultResetter(new Pools.SimplePool<T>(size), factory);
    }

    public static <T> Pools.Pool<List<T>> createListPool() {
        // Uses a default capacity of 20 idle lists.
        return createListPool(20);
    }

    /**
     * size caps how many idle lists the pool keeps; androidx SimplePool throws
     * IllegalArgumentException when size is zero or negative.
     */
    public static <T> Pools.Pool<List<T>> createListPool(int size) {
        return newResettingPool(
                new Pools.SimplePool<List<T>>(size),
                new Factory<List<T>>() {
                    @Override
                    public List<T> create() {
                        return new ArrayList<T>();
                    }
                },
                new Resetter<List<T>>() {
                    @Override
                    public void reset(List<T> object) {
                        object.clear();
                    }
                });
    }

    public interface Poolable {
        StateHolder getStateHolder();
    }

    public interface Factory<T> {
        T create();
    }

    public interface Resetter<T> {
        void reset(T object);
    }

    private static final class ResettingPool<T> implements Pools.Pool<T> {
        private final Pools.Pool<T> pool;
        private final Factory<T> factory;
        private final Resetter<T> resetter;

        ResettingPool(Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            // SimplePool returns null when it is empty, so the factory builds a fresh object
            // instead.
            T result = pool.acquire();
            if (result == null) {
                result = factory.create();

                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            if (result instanceof Poolable) {
                ((Poolable) result).getStateHolder().setRecycled(false);
            }
            return result;
        }

        @Override
        public boolean release(T object) {
            if (object instanceof Poolable) {
                ((Poolable) object).getStateHolder().setRecycled(true);
            }
            resetter.reset(object);
            // The object is reset and flagged as recycled before SimplePool stores it. When the
            // pool is full, SimplePool returns false and drops the object anyway. Releasing an
            // object that is already in the pool makes SimplePool throw IllegalStateException.
            return pool.release(object);
        }
    }


}
