/*
 * Runs the one-shot effects stored in a loot container's NBT and lets callers suppress a repeated
 * click. execute throws a splash potion toward the player and spawns an entity, each only if its
 * flag is set. It also sends an optional message and logs the activation. It returns false
 * whenever a trap flag was set, even if the effect could not happen. blockClick records a player's
 * click, and blocked reports true when that player clicks one of the same positions in the same
 * level in the same or the next game tick.
 */
package net.lanriren.ancientwarfare.core.structure;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.lanriren.ancientwarfare.core.AncientWarfareCore;

public final class SpecialLootActivation {
    /**
     * Weak keys drop a player's entry once the player object is no longer referenced; each player
     * keeps only the latest click.
     */
    private static final Map<Player, BlockedClick> BLOCKED = new WeakHashMap<>();

    private SpecialLootActivation() {
    }

    public static boolean blocked(Player player, Level level, List<BlockPos> positions) {
        var click = BLOCKED.get(player);
        // A click recorded at tick 100 still blocks at tick 101 and stops blocking at 102.
        return click != null && click.level == level && level.m_46467_() <= click.tick + 1
                && positions.stream().anyMatch(click.positions::contains);
    }

    public static void blockClick(Player player, Level level, List<BlockPos> positions) {
        // The positions are copied, so later changes to the caller's list do not change what is
        // blocked.
        BLOCKED.put(player, new BlockedClick(level, level.m_46467_(), List.copyOf(positions)));
    }

    public static boolean execute(ServerLevel level, BlockPos source, Player player, CompoundTag nbt) {
        // Either trap flag makes execute return false, whether or not the effect succeeds.
        boolean trap = nbt.m_128471_("splashPotion") || nbt.m_128471_("spawnEntity");
        var origin = Vec3.m_82512_(source);
        var offset = player == null ? Vec3.f_82478_ : player.m_20182_().m_82546_(origin);
        // The effect appears just off the block centre toward the player, at most one block
        // sideways and up to one block up. A player 5 east and 2 up gives +1, +1, 0; with no
        // player it stays at the centre.
        var position = origin.m_82520_(clamp(offset.f_82479_, -1, 1), clamp(offset.f_82480_, 0, 1), clamp(offset.f_82481_, -1, 1));
        if (nbt.m_128471_("splashPotion")) {
            var effects = SpecialLootSettings.effects(nbt);
            if (!effects.isEmpty()) {
                var potion = PotionUtils.m_43552_(new ItemStack(Items.f_42736_), effects);
                var thrown = new ThrownPotion(level, position.f_82479_, position.f_82480_, position.f_82481_);
                thrown.m_37446_(potion);
                // Aims at the player's m_146892_ position, or one block above the spawn point when
                // there is no player.
                var target = player == null ? position.m_82520_(0, 1, 0) : player.m_146892_();
                var launch = target.m_82546_(position);
                thrown.m_6686_(launch.f_82479_, launch.f_82480_, launch.f_82481_, 0.5f, 1.0f);
                level.m_7967_(thrown);
            } else {
                AncientWarfareCore.LOG.warn("Loot potion at {} has no installed valid effects; consumed once", source);
            }
        }
        if (nbt.m_128471_("spawnEntity")) {
            // Any RuntimeException while resolving or spawning is logged, and the trap still
            // counts as fired.
            try {
                var identifier = SpecialLootSettings.entityId(nbt.m_128461_("entity"));
                var entityType = identifier == null ? null :
                        BuiltInRegistries.f_256780_.m_6612_(identifier).orElse(null);
                // Unknown ids and EntityType.f_20532_ both end up with no entity.
                var entity = entityType == null || entityType == EntityType.f_20532_ ? null : entityType.m_20615_(level);
                if (entity != null) {
                    entity.m_7678_(position.f_82479_, position.f_82480_, position.f_82481_, level.f_46441_.m_188501_() * 360f, 0);
                    if (entity instanceof Mob mob)
                        mob.m_6518_(level, level.m_6436_(BlockPos.m_274446_(position)), MobSpawnType.TRIGGERED, null, null);
                    // The stored NBT is merged over the entity's saved data and loaded back, so
                    // its keys override the values set at spawn.
                    var entityNbt = SpecialLootSettings.cleanEntityNbt(nbt.m_128469_("entityNBT"));
                    if (!entityNbt.m_128456_()) {
                        var combined = entity.m_20240_(new CompoundTag());
                        combined.m_128391_(entityNbt);
                        entity.m_20258_(combined);
                    }
                    entity.m_20049_("ancientwarfare:no_spawn_prevention");
                    entity.m_20049_("noSpawnPrevention");
                    // A refused add is only logged; the return value is still decided by the
                    // flags.
                    if (!level.m_7967_(entity)) {
                        AncientWarfareCore.LOG.warn("Loot entity {} at {} was rejected by a spawn hook", identifier, source);
                    }
                } else {
                    AncientWarfareCore.LOG.warn("Loot entity {} at {} is unavailable; consumed once", nbt.m_128461_("entity"), source);
                }
            } catch (RuntimeException exception) {
                AncientWarfareCore.LOG.warn("Invalid loot entity at {}; consumed once without blocking the container", source, exception);
            }
        }
        if (nbt.m_128471_("hasMessage") && player != null && !nbt.m_128461_("playerMessage").isBlank()) {
            // The message is sent as a translatable component keyed by the stored text, and only
            // when a player is present and the text is not blank.
            player.m_5661_(Component.m_237115_(nbt.m_128461_("playerMessage")), false);
        }
        if (trap || nbt.m_128471_("hasMessage")) {
            AncientWarfareCore.LOG.info("Loot container activated at {} by {}: potion={}, entity={}, message={}",
                    source, player == null ? "none" : player.m_36316_().getName(), nbt.m_128471_("splashPotion"),
                    nbt.m_128471_("spawnEntity"), nbt.m_128471_("hasMessage"));
        }
        return !trap;
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    private record BlockedClick(Level level, long tick, List<BlockPos> positions) {
    }
}
