/*
 * Forge-bus listeners that tie Ice and Fire mounts to this mod's NPC riders. On server levels,
 * three game-event kinds, the start of block mining and damage dealt by a living attacker are
 * passed to DragonRiderController.hear along with a position. Join and mount events use the
 * per-level DragonSeatReservations: a rider-controlled dragon with no reserved occupant gets its
 * native AI back, and players cannot board a dragon whose seat is reserved. Right-clicks on a
 * dragon, hippogryph or hippocampus go to the NPC rider's inventory or to the command baton.
 * End-of-tick hooks drive the three rider controllers on the server and the dragon controller on
 * the client.
 */
package net.lanriren.ancientwarfare.core.forge;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.VanillaGameEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.EntityMobGriefingEvent;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.lanriren.ancientwarfare.core.compat.IceAndFireDragonCompat;
import net.lanriren.ancientwarfare.core.compat.IceAndFireHippocampusCompat;
import net.lanriren.ancientwarfare.core.compat.IceAndFireHippogryphCompat;
import net.lanriren.ancientwarfare.core.entity.CombatNpcEntity;
import net.lanriren.ancientwarfare.core.entity.DragonRiderController;
import net.lanriren.ancientwarfare.core.entity.DragonSeatReservations;
import net.lanriren.ancientwarfare.core.entity.HippocampusRiderController;
import net.lanriren.ancientwarfare.core.entity.HippogryphRiderController;
import net.lanriren.ancientwarfare.core.item.CommandBatonItem;

@Mod.EventBusSubscriber(modid = "ancientwarfare", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ForgeDragonRiderEvents {
    private ForgeDragonRiderEvents() {
    }

    /**
     * Runs at LOWEST priority so its DENY is set after other listeners have run. It only ever sets
     * DENY, so entities the compat check lets through keep whatever result earlier listeners
     * chose.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onMobGrief(EntityMobGriefingEvent event) {
        if (IceAndFireDragonCompat.restrictNativeGrief(event.getEntity())) {
            event.setResult(Event.Result.DENY);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onSound(VanillaGameEvent event) {
        // Only server-level events with a living cause count; events with no cause, or caused by a
        // non-living entity, are ignored.
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getCause() instanceof LivingEntity source)) {
            return;
        }
        GameEvent sound = event.getVanillaEvent();
        // The first event kind is heard only when the source passes m_20142_ and fails m_6144_,
        // while the other three kinds are heard unconditionally.
        if ((sound == GameEvent.f_157785_ && source.m_20142_() && !source.m_6144_()) ||
                sound == GameEvent.f_157796_ || sound == GameEvent.f_157793_ || sound == GameEvent.f_157794_) {
            // The reported position is raised by 0.25 blocks, and no victim is given.
            DragonRiderController.hear(level, source, event.getEventPosition().m_82520_(0.0D, 0.25D, 0.0D), null);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onMining(PlayerInteractEvent.LeftClickBlock event) {
        // Only the START action counts, so the other actions this event also fires for are not
        // reported again for the same block.
        if (event.getLevel() instanceof ServerLevel level &&
                event.getAction() == PlayerInteractEvent.LeftClickBlock.Action.START) {
            DragonRiderController.hear(level, event.getEntity(), event.getEntity().m_146892_(), null);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onAttack(LivingHurtEvent event) {
        // Zero-damage hits are skipped. Unlike the sound and mining hooks, this one passes the
        // hurt entity as the victim and reports the attacker's own m_146892_ position.
        if (event.getAmount() > 0.0F && event.getEntity().m_9236_() instanceof ServerLevel level &&
                event.getSource().m_7639_() instanceof LivingEntity attacker) {
            DragonRiderController.hear(level, attacker, attacker.m_146892_(), event.getEntity());
        }
    }

    @SubscribeEvent
    public static void onDragonLoaded(EntityJoinLevelEvent event) {
        Entity dragon = event.getEntity();
        // A dragon that has rider control but no reserved occupant in this level's reservations
        // gets its native AI restored when it joins. Its rider control is then no longer backed by
        // any seat.
        if (event.getLevel() instanceof ServerLevel level &&
                (IceAndFireDragonCompat.hasRiderControl(dragon) &&
                        DragonSeatReservations.get(level).occupant(dragon.m_20148_()) == null)) {
            IceAndFireDragonCompat.restoreNativeAI(dragon);
        }
    }

    @SubscribeEvent
    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        if (event.getLevel() instanceof ServerLevel level) {
            DragonRiderController.onEntityLeave(level, event.getEntity());
        }
    }

    @SubscribeEvent
    public static void onPlayerMount(EntityMountEvent event) {
        // Only players are blocked, and only from dragons whose seat is reserved. NPCs and
        // unreserved dragons can still be mounted, and dismounting is never blocked because
        // isMounting is checked first.
        if (event.isMounting() && event.getEntityMounting() instanceof Player && event.getLevel() instanceof ServerLevel level &&
                (IceAndFireDragonCompat.isDragon(event.getEntityBeingMounted())
                        && DragonSeatReservations.get(level).occupant(event.getEntityBeingMounted().m_20148_()) != null)) {
            event.setCanceled(true);
        }
    }

    /**
     * receiveCanceled at HIGHEST lets this run early and still act on interactions that another
     * listener has already cancelled.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getEntity();
        ItemStack stack = player.m_21120_(event.getHand());
        if (!(event.getTarget() instanceof LivingEntity target)) {
            return;
        }
        boolean dragon = IceAndFireDragonCompat.isDragon(target);
        boolean hippogryph = IceAndFireHippogryphCompat.isHippogryph(target);
        boolean hippocampus = IceAndFireHippocampusCompat.isHippocampus(target);
        if (!dragon && !hippogryph && !hippocampus) {
            return;
        }
        // Looked up before the held item is checked so both branches can use it; it may be null.
        CombatNpcEntity rider = controlledRider(player.m_9236_(), target);
        // Without a baton, a player with command permission over the rider consumes the click on
        // both sides so the mount's own interaction does not run. Only the side where f_46443_ is
        // false opens the inventory. With no rider or no permission, the event is left untouched.
        if (!(stack.m_41720_() instanceof CommandBatonItem)) {
            if (rider != null && rider.hasCommandPermission(player)) {
                if (!player.m_9236_().f_46443_) {
                    rider.openNpcInventory(player);
                }
                event.setCancellationResult(InteractionResult.SUCCESS);
                event.setCanceled(true);
            }
            return;
        }
        // With a baton on a level where f_46443_ is set, or that is not a ServerLevel, nothing is
        // commanded. The click is consumed only when a rider was found; the server side does the
        // actual work.
        if (player.m_9236_().f_46443_ || !(player.m_9236_() instanceof ServerLevel level)) {
            if (rider != null) {
                event.setCancellationResult(InteractionResult.SUCCESS);
                event.setCanceled(true);
            }
            return;
        }
        // Mount mode hands the target to commandMount even when no rider exists. Otherwise the
        // rider is looked up again on the server level and toggled in the baton's selection only
        // if the player has permission; if not, the event is not cancelled.
        if (CommandBatonItem.isMountMode(stack)) {
            CommandBatonItem.commandMount(level, player, stack, target);
        } else {
            rider = controlledRider(level, target);
            if (rider == null || !rider.hasCommandPermission(player)) {
                return;
            }
            CommandBatonItem.toggleNpcSelection(stack, player, rider);
        }
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }

    /**
     * Returns the first CombatNpcEntity passenger. For dragons only, it falls back to the first
     * CombatNpcEntity inside the dragon's box grown by 24 blocks whose stored mount id equals the
     * dragon's m_19879_ or whose stored UUID equals its m_20148_. A non-dragon with no NPC
     * passenger gives null.
     */
    private static CombatNpcEntity controlledRider(Level level, LivingEntity mount) {
        for (Entity passenger : mount.m_20197_()) {
            if (passenger instanceof CombatNpcEntity rider) {
                return rider;
            }
        }
        if (!IceAndFireDragonCompat.isDragon(mount)) {
            return null;
        }
        // Dragon riders may be dismounted; look for a nearby NPC bound to this dragon.
        return level.m_6443_(CombatNpcEntity.class, mount.m_20191_().m_82400_(24.0D), candidate ->
                candidate.getDragonRiderMountId() == mount.m_19879_() ||
                        mount.m_20148_().equals(candidate.getDragonRiderMountUuid())).stream().findFirst().orElse(null);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // The per-level work runs once per server tick, in the END phase.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        MinecraftServer server = event.getServer();
        // For each level, dragon, then hippogryph, then hippocampus processing runs, in that fixed
        // order.
        for (ServerLevel level : server.m_129785_()) {
            DragonRiderController.postServerTick(level);
            HippogryphRiderController.postServerTick(level);
            HippocampusRiderController.postServerTick(level);
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // When this field is null the client tick does nothing, so the controller only ever
        // receives a value taken from a present client level.
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level != null) {
            DragonRiderController.postClientTick(level.m_104735_());
        }
    }
}
