package net.lanriren.ancientwarfare.core.structure;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;

/**
 * Keeps repair work for one chunk in one pending bucket, with deterministic insertion-ordered draining. Enqueueing
 * and discarding are synchronized against the draining thread.
 *
 * @param <C> chunk type; identity is compared when discarding
 */
public final class DeferredChunkRepairs<C>
{
    /**
     * Re-enqueueing a key replaces the chunk but keeps the key's original place in drain order.
     */
    private final Map<Long, C> pending = new LinkedHashMap<>();

    public synchronized void enqueue(long key, C chunk)
    {
        pending.put(key, Objects.requireNonNull(chunk));
    }

    /** Drops the queued repair only when it still belongs to the same chunk instance. */
    public synchronized void discard(long key, C chunk)
    {
        // The identity check means a discard for a replaced chunk instance leaves the newer entry
        // queued.
        if(pending.get(key) == chunk)
        {
            pending.remove(key);
        }
    }

    /**
     * Detaches one bounded batch under the lock, then runs the caller's repair callback outside it. Returns the number of
     * entries handed to the callback.
     */
    public int drain(int budget, BiConsumer<Long, C> repair)
    {
        if(budget <= 0)
        {
            return 0;
        }
        // Entries leave pending before the callback runs, so a callback may enqueue again; the new
        // entry is then drained last.
        Map<Long, C> batch = new LinkedHashMap<>();
        synchronized(this)
        {
            Iterator<Map.Entry<Long, C>> iterator = pending.entrySet().iterator();
            while(iterator.hasNext() && batch.size() < budget)
            {
                Map.Entry<Long, C> entry = iterator.next();
                batch.put(entry.getKey(), entry.getValue());
                iterator.remove();
            }
        }
        batch.forEach(repair);
        return batch.size();
    }

    public synchronized void clear()
    {
        pending.clear();
    }

    public synchronized int size()
    {
        return pending.size();
    }
}
