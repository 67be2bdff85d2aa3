package de.bririvan.smartutils.webservice.provider.internal;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Holds an entity together with a flag telling whether it is currently in use,
 * so that threads can pick an entity that no other thread is using.
 *
 * @param <T>
 *            the generic type
 */
public class ConcurrentHolder<T> {

    /**
     * the holder object.
     */
    private T entity;

    /**
     * Varible to check if the holder object is used.
     */
    private boolean isUsed = true;

    /**
     * Instantiates a new concurrent holder.
     *
     * @param entity the holder object
     */
    public ConcurrentHolder(T entity) {
        // A new holder starts out marked as used, so getHolder skips it until setIsUsed(false)
        // releases it.
        this.entity = entity;
    }

    /**
     * Gets the holder entity, we want to access.
     *
     * @return the entity
     */
    public T getEntity() {
        return entity;
    }

    /**
     * Sets the entity.
     *
     * @param entity the new entity
     */
    public void setEntity(T entity) {
        this.entity = entity;
    }

    /**
     * Checks if is used.
     *
     * @return true, if is used
     */
    public boolean isIsUsed() {
        return isUsed;
    }

    /**
     * Sets the checker variable if this holder is used or not.
     *
     * @param isUsed the new checker variable
     */
    public void setIsUsed(boolean isUsed) {
        this.isUsed = isUsed;
    }

    /**
     * Gets a holder which is currently not used and marks it as used.
     *
     *
     * @param <T> the generic type
     * @param iterable the list to iterate thru.
     * @return the holder, if there is a not used one, otherwise NULL.
     */
    public static synchronized <T> ConcurrentHolder<T> getHolder(
            ConcurrentLinkedQueue<ConcurrentHolder<T>> iterable) {
        ConcurrentHolder<T> holder = null;

        // The first free holder in queue order wins; an empty queue or all holders in use gives
        // null.
        for (ConcurrentHolder<T> optional : iterable) {
            if (!optional.isIsUsed()) {
                // Check and mark happen under the same class-wide lock, so two callers never claim
                // the same holder.
                optional.setIsUsed(true);
                holder = optional;
                break;
            }
        }
        return holder;
    }

}
