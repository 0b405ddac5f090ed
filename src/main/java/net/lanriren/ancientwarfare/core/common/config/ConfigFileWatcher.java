/*
 * Watches one structure config file and a tree of loot override files on a daemon thread, handing
 * changed paths to the callback as one set once 750 ms pass without a new change. The constructor
 * registers the structure file's directory and its grandparent, the loot root's parent and every
 * directory under the loot root, then starts the thread. run polls the WatchService and passes
 * each key to processKey, which turns events into changed paths, re-registers or drops directories
 * and keeps knownLootFiles in step; deliverPending then flushes the batch. After construction,
 * pending, lastChangeNanos, directories and knownLootFiles are used only on the watcher thread,
 * and close stops it.
 */
package net.lanriren.ancientwarfare.core.common.config;

import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

/** Watches the structure config file and loot override files, delivering debounced change sets. */
public final class ConfigFileWatcher implements AutoCloseable {
  private static final System.Logger LOGGER = System.getLogger(ConfigFileWatcher.class.getName());
  private static final long DEBOUNCE_NANOS = TimeUnit.MILLISECONDS.toNanos(750L);
  private final Path structureFile;
  private final Path lootOverridesRoot;
  private final Consumer<Set<Path>> callback;
  private final WatchService watchService;
  /**
   * Maps each live key to the absolute directory it watches, used to resolve event paths;
   * registerDirectory keeps at most one key per directory.
   */
  private final Map<WatchKey, Path> directories = new HashMap<>();
  /**
   * Relevant loot files seen so far, so a removed directory or an overflow can report files that
   * vanished without their own delete event.
   */
  private final Set<Path> knownLootFiles = new HashSet<>();
  private final Set<Path> pending = new HashSet<>();
  private final AtomicBoolean closed = new AtomicBoolean();
  private final Thread thread;
  /**
   * Time of the latest change; because the debounce runs from it, a steady stream of changes keeps
   * deferring delivery.
   */
  private long lastChangeNanos;

  public ConfigFileWatcher(Path structureFile, Path lootOverridesRoot, Consumer<Set<Path>> callback)
      throws IOException {
    this.structureFile = structureFile.toAbsolutePath().normalize();
    this.lootOverridesRoot = lootOverridesRoot.toAbsolutePath().normalize();
    this.callback = Objects.requireNonNull(callback, "callback");
    watchService = this.structureFile.getFileSystem().newWatchService();
    try {
      registerDirectory(this.structureFile.getParent());
      // The grandparent is watched so that deleting or recreating the structure file's own
      // directory is seen; it is skipped when that directory is a filesystem root.
      if (this.structureFile.getParent().getParent() != null) {
        registerDirectory(this.structureFile.getParent().getParent());
      }
      registerDirectory(this.lootOverridesRoot.getParent());
      // false records the files already present without reporting them.
      scanLootDirectories(false);
    } catch (IOException | RuntimeException failure) {
      // The constructor throws here, so close could never be called on this object; the service is
      // closed directly instead.
      watchService.close();
      throw failure;
    }
    thread = new Thread(this::run, "ancientwarfare-config-watcher");
    thread.setDaemon(true);
    thread.start();
  }

  private void registerDirectory(Path directory) throws IOException {
    WatchKey key =
        directory.register(
            watchService,
            StandardWatchEventKinds.ENTRY_CREATE,
            StandardWatchEventKinds.ENTRY_MODIFY,
            StandardWatchEventKinds.ENTRY_DELETE);
    // Registering an already-watched directory can yield the same key, so only a different key for
    // the same path is cancelled and removed.
    directories
        .entrySet()
        .removeIf(
            entry -> {
              if (entry.getValue().equals(directory) && entry.getKey() != key) {
                entry.getKey().cancel();
                return true;
              }
              return false;
            });
    directories.put(key, directory);
  }

  private boolean relevantLootFile(Path path) {
    // Accepts paths strictly under the root that end in .json, plus the root's own pack.mcmeta;
    // for example root/a/pack.mcmeta is rejected.
    if (!path.startsWith(lootOverridesRoot) || path.equals(lootOverridesRoot)) return false;
    String name = path.getFileName().toString();
    return name.endsWith(".json") || path.equals(lootOverridesRoot.resolve("pack.mcmeta"));
  }

  private void scanLootDirectories(boolean notifyNewFiles) throws IOException {
    if (!Files.isDirectory(lootOverridesRoot)) return;
    Files.walkFileTree(
        lootOverridesRoot,
        new SimpleFileVisitor<>() {
          @Override
          public FileVisitResult preVisitDirectory(Path directory, BasicFileAttributes attributes)
              throws IOException {
            registerDirectory(directory);
            return FileVisitResult.CONTINUE;
          }

          @Override
          public FileVisitResult visitFile(Path file, BasicFileAttributes attributes) {
            if (attributes.isRegularFile() && relevantLootFile(file)) {
              boolean added = knownLootFiles.add(file);
              // Only files not already known are reported, so a rescan doesn't report unchanged
              // files.
              if (notifyNewFiles && added) changed(file);
            }
            return FileVisitResult.CONTINUE;
          }

          @Override
          public FileVisitResult visitFileFailed(Path file, IOException failure) {
            LOGGER.log(
                System.Logger.Level.WARNING,
                "Unable to watch configuration path " + file,
                failure);
            // One unreadable entry is logged and skipped without stopping the walk.
            return FileVisitResult.CONTINUE;
          }
        });
  }

  private void changed(Path path) {
    pending.add(path);
    lastChangeNanos = System.nanoTime();
  }

  private void removeLootDirectory(Path removed) {
    // Every known file under the removed path is reported as changed, then the keys for that path
    // and its subdirectories are cancelled.
    knownLootFiles.removeIf(
        file -> {
          if (file.startsWith(removed)) {
            changed(file);
            return true;
          }
          return false;
        });
    directories
        .entrySet()
        .removeIf(
            entry -> {
              if (entry.getValue().startsWith(removed)) {
                entry.getKey().cancel();
                return true;
              }
              return false;
            });
  }

  /** A watch overflow can hide creates, deletes, and renames. Treat the whole tree as dirty. */
  private void overflow() throws IOException {
    changed(structureFile);
    // Both roots are reported so the batch signals a change to the whole tree, then vanished known
    // files are reported and the rescan reports new ones.
    changed(lootOverridesRoot);
    knownLootFiles.removeIf(
        file -> {
          if (!Files.isRegularFile(file)) {
            changed(file);
            return true;
          }
          return false;
        });
    scanLootDirectories(true);
  }

  private void processKey(WatchKey key) throws IOException {
    try {
      Path directory = directories.get(key);
      // Events from a key no longer in the map are ignored, but the finally block still resets it.
      if (directory == null) return;
      for (WatchEvent<?> event : key.pollEvents()) {
        if (event.kind() == StandardWatchEventKinds.OVERFLOW) {
          overflow();
          continue;
        }
        if (!(event.context() instanceof Path relative)) continue;
        Path path = directory.resolve(relative).toAbsolutePath().normalize();
        if (path.equals(structureFile)) {
          changed(path);
        } else if (path.equals(structureFile.getParent())) {
          // On delete the old key is cancelled and the file reported; if the directory already
          // exists again by handling time, it gets a fresh key.
          if (event.kind() == StandardWatchEventKinds.ENTRY_DELETE) {
            directories
                .entrySet()
                .removeIf(
                    entry -> {
                      if (entry.getValue().equals(path)) {
                        entry.getKey().cancel();
                        return true;
                      }
                      return false;
                    });
            changed(structureFile);
            if (Files.isDirectory(path)) registerDirectory(path);
          } else if (event.kind() == StandardWatchEventKinds.ENTRY_CREATE && Files.isDirectory(path)) {
            registerDirectory(path);
            changed(structureFile);
          }
        } else if (relevantLootFile(path)) {
          changed(path);
          // Deletes drop the file from the known set; creates and modifies add it only if it is
          // now a regular file.
          if (event.kind() == StandardWatchEventKinds.ENTRY_DELETE) knownLootFiles.remove(path);
          else if (Files.isRegularFile(path)) knownLootFiles.add(path);
        } else if (path.startsWith(lootOverridesRoot)) {
          if (event.kind() == StandardWatchEventKinds.ENTRY_DELETE) {
            removeLootDirectory(path);
            if (Files.isDirectory(path)) scanLootDirectories(true);
          } else if (event.kind() == StandardWatchEventKinds.ENTRY_CREATE && Files.isDirectory(path)) {
            scanLootDirectories(true);
          }
        }
      }
    } finally {
      // Resetting in finally keeps the key delivering events even when processing threw.
      resetKey(key);
    }
  }

  private void resetKey(WatchKey key) {
    // A failed reset means the key is no longer valid; a loot directory that is gone then has its
    // known files reported.
    if (!key.reset()) {
      Path removed = directories.remove(key);
      if (removed != null && removed.startsWith(lootOverridesRoot) && !Files.isDirectory(removed))
        removeLootDirectory(removed);
    }
  }

  private void deliverPending() {
    // Example: changes at 0 ms and 500 ms are delivered on the first pass at or after 1250 ms.
    if (!pending.isEmpty() && System.nanoTime() - lastChangeNanos >= DEBOUNCE_NANOS) {
      // The batch is snapshotted and cleared before the callback runs; delivery is skipped after
      // close, and callback exceptions are logged so the thread keeps running.
      Set<Path> changedPaths = Set.copyOf(pending);
      pending.clear();
      if (!closed.get()) {
        try {
          callback.accept(changedPaths);
        } catch (RuntimeException failure) {
          LOGGER.log(System.Logger.Level.WARNING, "Configuration change callback failed", failure);
        }
      }
    }
  }

  private void run() {
    while (!closed.get()) {
      try {
        // The wait is one second when idle, otherwise the debounce time remaining, at least 1 ns;
        // 300 ms after a change it waits 450 ms.
        long waitNanos =
            pending.isEmpty()
                ? TimeUnit.SECONDS.toNanos(1L)
                : Math.max(1L, DEBOUNCE_NANOS - (System.nanoTime() - lastChangeNanos));
        WatchKey key = watchService.poll(waitNanos, TimeUnit.NANOSECONDS);
        // All ready keys are drained before the pending set is checked.
        while (key != null && !closed.get()) {
          processKey(key);
          key = watchService.poll();
        }
        deliverPending();
      } catch (ClosedWatchServiceException expected) {
        return;
      } catch (InterruptedException interrupted) {
        // An interrupt that isn't from close is ignored and polling continues.
        if (closed.get()) {
          return;
        }
      } catch (IOException | RuntimeException failure) {
        // After an unexpected failure both roots are marked changed, so the next delivery covers
        // the structure file and the whole loot tree.
        LOGGER.log(System.Logger.Level.WARNING, "Unable to watch configuration changes", failure);
        changed(structureFile);
        changed(lootOverridesRoot);
      }
    }
  }

  @Override
  public void close() {
    // Only the first call proceeds.
    if (!closed.compareAndSet(false, true)) return;
    try {
      // Closing the service makes a blocked poll end with ClosedWatchServiceException; the
      // interrupt covers the thread when it isn't polling.
      watchService.close();
    } catch (IOException failure) {
      LOGGER.log(System.Logger.Level.WARNING, "Unable to close configuration watcher", failure);
    }
    thread.interrupt();
    // The join is skipped when close runs on the watcher thread, for example from the callback,
    // since a thread can't wait for itself; otherwise it waits up to two seconds and restores the
    // interrupt flag if interrupted.
    if (Thread.currentThread() != thread) {
      try {
        thread.join(2000L);
      } catch (InterruptedException interrupted) {
        Thread.currentThread().interrupt();
      }
    }
  }
}
