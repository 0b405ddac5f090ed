// Stand-in for Fabric Loader / Fabric API: only the parts that this mod calls.
package net.fabricmc.fabric.api.transfer.v1.storage.base;

import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;

public interface SingleSlotStorage<T> extends Storage<T> {
  long insert(T resource, long maxAmount, Transaction transaction);

  long extract(T resource, long maxAmount, Transaction transaction);

  boolean isResourceBlank();

  T getResource();

  long getAmount();

  long getCapacity();
}
