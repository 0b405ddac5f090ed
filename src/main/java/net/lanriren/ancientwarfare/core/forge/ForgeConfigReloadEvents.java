/*
 * Applies the mod's configuration edits to a running server without a restart. TOML reloads for
 * the four config specs are logged, and a structure config reload refreshes the world-gen cooldown
 * on the server thread. On server start a ReloadSession watches the structure override file and
 * the loot override folder. Watcher callbacks hop to the server thread, where structure changes
 * reload templates and loot changes trigger a server resource reload. The static session field
 * ties each callback to the server start that created it, and stopping the server clears it.
 */
package net.lanriren.ancientwarfare.core.forge;

import java.io.IOException;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.server.ServerLifecycleHooks;
import net.lanriren.ancientwarfare.core.AncientWarfareCore;
import net.lanriren.ancientwarfare.core.common.config.ConfigFileWatcher;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.forge.config.AWLootConfig;
import net.lanriren.ancientwarfare.core.forge.config.AWNpcConfig;
import net.lanriren.ancientwarfare.core.forge.config.AWStructureConfig;
import net.lanriren.ancientwarfare.core.forge.config.AWTargetingConfig;
import net.lanriren.ancientwarfare.core.structure.AWStructureTemplateOverrides;
import net.lanriren.ancientwarfare.core.structure.AwsWorldGenTemplateRegistry;
import net.lanriren.ancientwarfare.core.structure.AwtWorldGenTemplateRegistry;

@Mod.EventBusSubscriber(modid = "ancientwarfare", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ForgeConfigReloadEvents {
    /**
     * Current watch session, or null when no server is running; callbacks compare against it so
     * work from a replaced or stopped session is dropped.
     */
    private static ReloadSession session;

    private ForgeConfigReloadEvents() {
    }

    public static void onTomlReload(ModConfigEvent.Reloading event) {
        IConfigSpec<? extends IConfigSpec<?>> spec = event.getConfig().getSpec();
        // Reloads of any other mod's config spec are ignored here.
        if (spec != AWLootConfig.SPEC
                && spec != AWNpcConfig.SPEC
                && spec != AWStructureConfig.SPEC
                && spec != AWTargetingConfig.SPEC) {
            return;
        }
        AncientWarfareCore.LOG.info("Applied saved Ancient Warfare configuration: {}", event.getConfig().getFileName());
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (spec == AWStructureConfig.SPEC && server != null) {
            // The refresh is queued onto the server thread and skipped if a different server is
            // current by the time it runs or server.m_129918_() is true.
            server.execute(() -> {
                if (ServerLifecycleHooks.getCurrentServer() == server && !server.m_129918_()) {
                    ForgeAwsWorldGenerationEvents.refreshConfigCooldown();
                }
            });
        }
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // Closes any session left over from an earlier start before a new one replaces it.
        stopWatcher();
        // Structure overrides are read once at startup so edits made while the server was down
        // take effect; caches are cleared only when reload() returns true.
        if (AWStructureTemplateOverrides.reload()) {
            invalidateTemplates();
        }
        ReloadSession created = new ReloadSession(event.getServer());
        session = created;
        try {
            // Watcher events are queued onto the server thread and applied only if this session is
            // still current.
            created.watcher = new ConfigFileWatcher(created.structureFile, created.lootRoot, changes -> created.server.execute(() -> {
                if (session == created && !created.server.m_129918_()) {
                    created.changed(changes);
                }
            }));
            AncientWarfareCore.LOG.info("Watching Ancient Warfare structure and loot overrides; save files to apply changes automatically");
        } catch (IOException exception) {
            AncientWarfareCore.LOG.error(
                    "Unable to watch Ancient Warfare JSON settings; TOML auto-reload remains available",
                    exception);
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        stopWatcher();
    }

    /**
     * The field is cleared before closing, so callbacks already queued see a different session and
     * do nothing.
     */
    private static void stopWatcher() {
        ReloadSession previous = session;
        session = null;
        if (previous != null && previous.watcher != null) {
            previous.watcher.close();
        }
    }

    private static void invalidateTemplates() {
        AwsWorldGenTemplateRegistry.invalidateCaches();
        AwtWorldGenTemplateRegistry.invalidateCaches();
        ForgeAwsWorldGenerationEvents.refreshConfigCooldown();
    }

    private static final class ReloadSession {
        private final MinecraftServer server;
        /**
         * Both paths are made absolute and normalized, so the remove and startsWith checks below
         * only match reported paths given in that same form.
         */
        private final Path structureFile = AWStructureTemplateOverrides.overrideFile().toAbsolutePath().normalize();
        private final Path lootRoot = AWCorePlatform.configDirectory()
                .resolve("ancientwarfare-loot-tables/overrides")
                .toAbsolutePath()
                .normalize();
        /**
         * Changed paths not yet applied; the set drops duplicates when one file is saved several
         * times.
         */
        private final Set<Path> pending = new LinkedHashSet<>();
        private ConfigFileWatcher watcher;
        /**
         * True while a loot resource reload is running.
         */
        private boolean reloadingLoot;

        private ReloadSession(MinecraftServer server) {
            this.server = server;
        }

        private void changed(Set<Path> changes) {
            pending.addAll(changes);
            applyPending();
        }

        private void applyPending() {
            // The structure file is handled at once and is not blocked by a running loot reload.
            if (pending.remove(structureFile) && AWStructureTemplateOverrides.reload()) {
                invalidateTemplates();
            }
            // Loot changes arriving during a reload stay pending until it completes
            if (reloadingLoot || pending.stream().noneMatch(path -> path.startsWith(lootRoot))) {
                return;
            }
            // All loot paths are consumed together, because one snapshot of the whole folder
            // covers every change.
            pending.removeIf(path -> path.startsWith(lootRoot));

            final ForgeLootOverrideSnapshot saved;
            try {
                saved = ForgeLootOverrideSnapshot.read(lootRoot);
            } catch (IOException | RuntimeException exception) {
                // The consumed paths are not re-queued, so only another save retries the read.
                AncientWarfareCore.LOG.error("Invalid Ancient Warfare loot override; keeping the current loaded resources. Fix and save the JSON to retry", exception);
                return;
            }
            // The previous snapshot is kept so a failed reload can put it back.
            ForgeLootOverrideSnapshot previous = ForgeLootTableOverridePack.activeSnapshot();
            ForgeLootTableOverridePack.useSnapshot(saved);
            reloadingLoot = true;
            try {
                // Reloads the server's current resource selection with the new snapshot in place;
                // completion may arrive on another thread, so the handler is queued back onto the
                // server thread.
                server.m_129861_(server.m_129891_().m_10523_())
                        .whenComplete((unused, failure) -> server.execute(() -> {
                            if (session != this || server.m_129918_()) {
                                return;
                            }
                            reloadingLoot = false;
                            if (failure == null) {
                                AncientWarfareCore.LOG.info("Applied saved Ancient Warfare loot override files");
                            } else {
                                ForgeLootTableOverridePack.useSnapshot(previous);
                                AncientWarfareCore.LOG.error("Ancient Warfare loot reload failed; fix and save the override files to retry", failure);
                            }
                            // Loot files saved during the reload stayed pending and are applied
                            // now. For example, after two saves during one reload, one more reload
                            // runs for both.
                            applyPending();
                        }));
            } catch (RuntimeException exception) {
                // The reload never started, so the flag and snapshot are restored here instead of
                // in the completion handler.
                reloadingLoot = false;
                ForgeLootTableOverridePack.useSnapshot(previous);
                AncientWarfareCore.LOG.error("Unable to start Ancient Warfare loot override reload", exception);
            }
        }
    }

}
