package pools;

/**
 * Whether a pooled object is back in its pool (recycled) or lent out; ObjectPools sets it on every
 * acquire and release.
 */
public class StateHolder {
    private volatile boolean recycled;

    public void setRecycled(boolean recycled) {
        this.recycled = recycled;
    }
}
