/*
 * Finds out once, lazily, whether Valkyrien Skies is loaded, and binds its allocator singleton and
 * the isChunkInShipyardCompanion method by reflection. isShipyardChunk answers false when the mod
 * is absent and asks the allocator otherwise. After any failure it answers true, so callers treat
 * every chunk as reserved. isReady is false only when the mod is installed and a failure occurred.
 * A failure stays set until restart and is logged once.
 */
package net.lanriren.ancientwarfare.core.compat;

import java.lang.reflect.Method;

import net.minecraft.world.level.Level;
import net.lanriren.ancientwarfare.core.AncientWarfareCore;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;

/**
 * Detects active Valkyrien Skies shipyard companion chunks before generated AW content is written into them.
 */
public final class ValkyrienShipyardCompat {
	private static final String MOD_ID = "valkyrienskies";
	/**
	 * searched is set only after the other fields are filled, so initialize does its work once; a
	 * failure during setup is not retried.
	 */
	private static volatile boolean searched;
	private static volatile boolean failed;
	private static boolean installed;
	private static boolean failureLogged;

	private static Object allocator;
	private static Method isChunkInShipyard;

	private ValkyrienShipyardCompat() {
	}

	public static boolean isReady() {
		initialize();
		// Truth table: mod absent gives true, installed and working gives true, installed and
		// failed gives false.
		return !installed || !failed;
	}

	public static boolean isShipyardChunk(Level level, int chunkX, int chunkZ) {
		initialize();
		if (!installed) {
			return false;
		}
		if (failed) {
			return true;
		}
		try {
			Object result = isChunkInShipyard.invoke(allocator, chunkX, chunkZ);
			// A non-Boolean result is raised as an exception so that the catch below records it as
			// a failure.
			if (!(result instanceof Boolean inShipyard)) {
				throw new IllegalStateException("VS shipyard allocator did not return a boolean");
			}
			return inShipyard;
		} catch (ReflectiveOperationException | LinkageError | RuntimeException error) {
			fail(error);
			return true;
		}
	}

	private static synchronized void initialize() {
		if (searched) {
			return;
		}
		installed = AWCorePlatform.isModLoaded(MOD_ID);
		if (installed) {
			try {
				Class<?> type = Class.forName("org.valkyrienskies.mod.common.VS2ChunkAllocator");
				allocator = type.getField("INSTANCE").get(null);
				isChunkInShipyard = type.getMethod("isChunkInShipyardCompanion", int.class, int.class);
			} catch (ReflectiveOperationException | LinkageError | RuntimeException error) {
				// On a setup failure, allocator or the method may stay null, but failed makes
				// isShipyardChunk return before using them.
				fail(error);
			}
		}
		searched = true;
	}

	private static synchronized void fail(Throwable error) {
		failed = true;
		// Only the first failure is logged; later failures just keep failed set.
		if (!failureLogged) {
			failureLogged = true;
			AncientWarfareCore.LOG.error("Valkyrien Skies shipyard detection failed. AWS natural generation is paused "
					+ "to avoid generating into reserved hull storage; pending chunks are retained. Resolve the VS "
					+ "compatibility issue and restart the server to resume.", error);
		}
	}
}
