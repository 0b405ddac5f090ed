// Stand-in for Fabric Loader / Fabric API: only the parts that this mod calls.
package net.fabricmc.fabric.api.transfer.v1.transaction;

import java.util.ArrayList;
import java.util.List;

// Changes made inside are undone on close unless the transaction was committed.
public final class Transaction implements AutoCloseable {
  private final List<Runnable> rollbacks = new ArrayList<>();
  private boolean committed;

  private Transaction() {}

  public static Transaction openOuter() { return new Transaction(); }

  // Storages record how to undo each change they make inside this transaction.
  public void addRollback(Runnable rollback) { rollbacks.add(rollback); }

  public void commit() { committed = true; }

  @Override
  public void close() {
    if (!committed) for (int i = rollbacks.size() - 1; i >= 0; i--) rollbacks.get(i).run();
    rollbacks.clear();
  }
}
