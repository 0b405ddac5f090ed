/*
 * A gate several blocks in size, held as one entity over an axis-aligned box of blocks, whose
 * bounds, facing, state, progress, material, opening style and health live in synced entity data
 * so the client sees the same values. Each tick moves the open progress toward the style's
 * maximum. On the server, each tick also mirrors the state onto proxy blocks that fill the box
 * and, for drawbridges, a strip of bridge proxies. Every proxy it places is tagged with the gate's
 * UUID so it can later recognise its own. Players toggle or pack the gate by interacting, redstone
 * on a proxy forces it open, damage wears health down, and removal clears the proxies this gate
 * owns.
 */
package net.lanriren.ancientwarfare.core.entity;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.lanriren.ancientwarfare.core.block.GateProxyBlock;
import net.lanriren.ancientwarfare.core.common.gate.GateAccessPolicy;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.structure.LargeIslandWorldGenerator;
import net.lanriren.ancientwarfare.core.tile.GateProxyBlockEntity;

public class GateEntity extends Entity {

	/**
	 * Inclusive corners of the gate box, ordered by configure so min is at most max on each axis;
	 * both left at the origin means configure has not run.
	 */
	private static final EntityDataAccessor<BlockPos> MIN_POS = SynchedEntityData.m_135353_(GateEntity.class, EntityDataSerializers.f_135038_);
	private static final EntityDataAccessor<BlockPos> MAX_POS = SynchedEntityData.m_135353_(GateEntity.class, EntityDataSerializers.f_135038_);
    /**
     * Holds the numeric form of the Direction given to configure; facing() turns it back into a
     * Direction.
     */
    private static final EntityDataAccessor<Integer> FACING = SynchedEntityData.m_135353_(GateEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Measured in blocks for the vertical and sliding styles and kept in 0..maxOpenProgress(); a
     * drawbridge runs up to a fixed 90.
     */
    private static final EntityDataAccessor<Float> OPEN_PROGRESS = SynchedEntityData.m_135353_(GateEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Always one of CLOSED, OPENING, OPEN or CLOSING below.
     */
    private static final EntityDataAccessor<Integer> STATUS = SynchedEntityData.m_135353_(GateEntity.class, EntityDataSerializers.f_135028_);
    /**
     * MATERIAL and OPENING_STYLE store enum ordinals that are also saved, so reordering either
     * enum changes existing gates; out-of-range values read back as WOOD or VERTICAL.
     */
    private static final EntityDataAccessor<Integer> MATERIAL = SynchedEntityData.m_135353_(GateEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> OPENING_STYLE = SynchedEntityData.m_135353_(GateEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> HEALTH = SynchedEntityData.m_135353_(GateEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Counts down once per server tick after a hit that landed.
     */
    private static final EntityDataAccessor<Integer> HURT_TIME = SynchedEntityData.m_135353_(GateEntity.class, EntityDataSerializers.f_135028_);

    /**
     * States cycle CLOSED, OPENING, OPEN, CLOSING; only OPENING and CLOSING move the progress.
     */
    private static final int CLOSED = 0;
    private static final int OPENING = 1;
    private static final int OPEN = 2;
    private static final int CLOSING = 3;

    /**
     * Progress added or removed per tick: a 3-tall vertical gate (max 3.25) takes about 41 ticks,
     * and a drawbridge (90 at 2 per tick) takes 45.
     */
    private static final float MOVE_SPEED = 0.08F;
    private static final float DRAWBRIDGE_MOVE_SPEED = 2.0F;
    /**
     * Both the window in which further hits are ignored and the starting value of HURT_TIME.
     */
    private static final int HURT_COOLDOWN_TICKS = 10;
    private static final float WOOD_MAX_HEALTH = 500.0F;
    private static final float IRON_MAX_HEALTH = 1000.0F;

    /**
     * Open flag last written to the box proxies, so they are rewritten only when that flag
     * changes; saved with the entity.
     */
    private boolean lastProxyOpen;
    /**
     * Server-only counter; it is not saved, so a reload clears it.
     */
    private int hurtCooldown;
    /**
     * Progress at the start of the current tick, used by openProgress(float) for smooth in-between
     * frames.
     */
    private float previousOpenProgress;
    /**
     * Whether a drawbridge strip was laid and may need removing.
     */
    private boolean bridgeProxyActive;
    /**
     * While true, toggle can only open the gate, and refreshRedstonePower reacts only to changes
     * of this value.
     */
    private boolean redstonePowered;
    /**
     * Once true (it is saved), ticks no longer run the first proxy placement and redstone read.
     */
    private boolean initialProxyPassComplete;
    /**
     * May be null; it is passed as-is to GateAccessPolicy.
     */
    private UUID owner;

    public void setOwner(UUID owner) {
        this.owner = owner;
    }

    public UUID getOwnerUUID() {
        return owner;
    }

    /**
     * Passes the owner, the player's UUID and two further player flags to the policy, which makes
     * the decision.
     */
    public boolean canOperate(net.minecraft.world.entity.player.Player player) {
        return GateAccessPolicy.canOperate(owner, player.m_20148_(), player.m_150110_().f_35937_, player.m_5833_());
    }

    /**
     * Item id depends on style and material: for example DOUBLE_SLIDING iron gives
     * "gate_spawner_double_iron", a drawbridge ignores material, and a wood vertical gate gives
     * "gate_spawner". Current health goes under "GateHealth" so it can be given back through
     * restorePackedHealth.
     */
    public net.minecraft.world.item.ItemStack createPackedItem() {
        String id;
        switch (openingStyle()) {
            case SINGLE_SLIDING -> id = "gate_spawner_single_" + (material() == Material.IRON ? "iron" : "wood");
            case DOUBLE_SLIDING -> id = "gate_spawner_double_" + (material() == Material.IRON ? "iron" : "wood");
            case DRAWBRIDGE -> id = "gate_spawner_drawbridge";
            default -> id = material() == Material.IRON ? "gate_spawner_iron" : "gate_spawner";
        }
        var stack = new net.minecraft.world.item.ItemStack(AWCoreRegistryAccess.item(AWCoreIds.id(id)));
        stack.m_41784_().m_128350_("GateHealth", health());
        return stack;
    }

    /**
     * Non-finite values are ignored; others are clamped to [1, maxHealth()], so 1200 on an iron
     * gate gives 1000 and 0 gives 1. Call it after setMaterial, which resets health to full and
     * decides the cap.
     */
    public void restorePackedHealth(float value) {
        if (Float.isFinite(value)) {
            f_19804_.m_135381_(HEALTH, Math.max(1.0F, Math.min(value, maxHealth())));
        }
    }
	
    public GateEntity(EntityType<?> type, Level level) {
        super(type, level);
        f_19794_ = true;
    }

    /**
     * Corners may come in any order. The entity is placed at the centre of the box's footprint on
     * its bottom layer: x from 4 to 6 gives (4 + 6 + 1) * 0.5 = 5.5.
     */
    public void configure(BlockPos first, BlockPos second, Direction facing) {
        BlockPos min = new BlockPos(Math.min(first.m_123341_(), second.m_123341_()), Math.min(first.m_123342_(), second.m_123342_()), Math.min(first.m_123343_(), second.m_123343_()));
        BlockPos max = new BlockPos(Math.max(first.m_123341_(), second.m_123341_()), Math.max(first.m_123342_(), second.m_123342_()), Math.max(first.m_123343_(), second.m_123343_()));
        f_19804_.m_135381_(MIN_POS, min);
        f_19804_.m_135381_(MAX_POS, max);
        f_19804_.m_135381_(FACING, facing.m_122416_());
        m_6034_((min.m_123341_() + max.m_123341_() + 1) * 0.5D, min.m_123342_(), (min.m_123343_() + max.m_123343_() + 1) * 0.5D);
    }

    /**
     * Defaults: a closed, wood, vertical gate at full wood health with both corners at the origin.
     */
    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(MIN_POS, BlockPos.f_121853_);
        f_19804_.m_135372_(MAX_POS, BlockPos.f_121853_);
        f_19804_.m_135372_(FACING, Direction.NORTH.m_122416_());
        f_19804_.m_135372_(OPEN_PROGRESS, 0.0F);
        f_19804_.m_135372_(STATUS, CLOSED);
        f_19804_.m_135372_(MATERIAL, Material.WOOD.ordinal());
        f_19804_.m_135372_(OPENING_STYLE, OpeningStyle.VERTICAL.ordinal());
        f_19804_.m_135372_(HEALTH, WOOD_MAX_HEALTH);
        f_19804_.m_135372_(HURT_TIME, 0);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // While the island generator is building at the gate's position, the tick does nothing
        // more, so neither progress nor proxies change mid-construction.
        if (m_9236_() instanceof ServerLevel serverLevel && LargeIslandWorldGenerator.isConstructingAt(serverLevel, m_20183_())) {
            return;
        }
        // Captured before updateOpenProgress so the client can interpolate across this tick's
        // step.
        previousOpenProgress = openProgress();
        if (hurtCooldown > 0) hurtCooldown--;
        if (!m_9236_().f_46443_ && hurtTime() > 0) {
            f_19804_.m_135381_(HURT_TIME, hurtTime() - 1);
        }
        updateOpenProgress();
        if (!m_9236_().f_46443_) {
            // OPENING already counts as open, so the proxies switch as soon as opening starts and
            // stay switched until closing starts.
            boolean proxyOpen = status() == OPENING || status() == OPEN;
            if (proxyOpen != lastProxyOpen) {
                setProxyOpen(proxyOpen);
                lastProxyOpen = proxyOpen;
            }
            // Placement and the first redstone read happen only once per gate, because the flag is
            // saved, not on every reload.
            if (!initialProxyPassComplete) {
                ensureProxyBlocks();
                refreshRedstonePower();
                initialProxyPassComplete = true;
            }
            updateDrawbridgeProxyBlocks();
        }
    }

    /**
     * Both sides move the progress, but only the server changes the status when an end is reached;
     * a client may hold at the end until the new status syncs.
     */
    private void updateOpenProgress() {
        int status = status();
        float progress = openProgress();
        float maxProgress = maxOpenProgress();
        if (status == OPENING) {
            progress = Math.min(maxProgress, progress + moveSpeed());
            f_19804_.m_135381_(OPEN_PROGRESS, progress);
            if (!m_9236_().f_46443_ && progress >= maxProgress) f_19804_.m_135381_(STATUS, OPEN);
        } else if (status == CLOSING) {
            progress = Math.max(0.0F, progress - moveSpeed());
            f_19804_.m_135381_(OPEN_PROGRESS, progress);
            if (!m_9236_().f_46443_ && progress <= 0.0F) f_19804_.m_135381_(STATUS, CLOSED);
        }
    }

    private float moveSpeed() {
        return openingStyle() == OpeningStyle.DRAWBRIDGE ? DRAWBRIDGE_MOVE_SPEED : MOVE_SPEED;
    }

    @Override
    public boolean m_5830_() {
        return false;
    }

    @Override
    public boolean m_6673_(DamageSource source) {
        return source.m_276093_(DamageTypes.f_268612_) || source.m_276093_(DamageTypes.f_268613_)
                || super.m_6673_(source);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Dead gates and non-finite, zero, negative or refused damage never count.
        if (!m_6084_() || !Float.isFinite(amount) || amount <= 0.0F || m_6673_(source)) {
            return false;
        }
        // The client reports the hit but changes nothing; health changes only on the server.
        if (m_9236_().f_46443_) {
            return true;
        }
        // A hit within 10 ticks of the last one that landed is dropped entirely rather than added
        // up.
        if (hurtCooldown > 0) {
            return false;
        }
        hurtCooldown = HURT_COOLDOWN_TICKS;
        float appliedDamage = Math.max(0.0F, amount);
        if (appliedDamage <= 0.0F) {
            return false;
        }
        // Example: a wood gate at 500 taking 30 drops to 470 with HURT_TIME set to 10; when health
        // reaches zero, m_146870_ follows.
        f_19804_.m_135381_(HEALTH, Math.max(0.0F, health() - appliedDamage));
        f_19804_.m_135381_(HURT_TIME, HURT_COOLDOWN_TICKS);
        m_5834_();
        if (health() <= 0.0F) {
            m_146870_();
        }
        return true;
    }

	@Override
	public boolean m_6087_() {
		return true;
	}

    @Override
    public boolean m_6783_(double distance) {
        return distance < 4096.0D;
    }
	
    @Override
    public boolean m_6097_() {
        return true;
    }

    @Override
    protected AABB m_142242_() {
        BlockPos min = minPos();
        BlockPos max = maxPos();
        if (min.equals(BlockPos.f_121853_) && max.equals(BlockPos.f_121853_)) {
            return super.m_142242_();
        }
        return new AABB(min.m_123341_(), min.m_123342_(), min.m_123343_(), max.m_123341_() + 1.0D, max.m_123342_() + 1.0D, max.m_123343_() + 1.0D);
    }

    /**
     * Reversing mid-motion keeps the current progress, so a half-open gate closes from where it
     * is.
     */
    public void toggle() {
        if (redstonePowered) {
            setOpen(true);
            return;
        }
        int status = status();
        f_19804_.m_135381_(STATUS, status == CLOSED || status == CLOSING ? OPENING : CLOSING);
    }

    /**
     * Server only, and skipped during island construction. It acts only when the power state
     * flips, so a manual toggle is not overridden on every call.
     */
    public void refreshRedstonePower() {
        if (m_9236_().f_46443_) {
            return;
        }
        if (m_9236_() instanceof ServerLevel serverLevel && LargeIslandWorldGenerator.isConstructingAt(serverLevel, m_20183_())) {
            return;
        }
        boolean powered = hasRedstonePower();
        if (powered != redstonePowered) {
            redstonePowered = powered;
            setOpen(powered);
        }
    }

    /**
     * Scans every block of the box and returns at the first proxy block receiving a signal;
     * non-proxy blocks are ignored.
     */
    private boolean hasRedstonePower() {
        BlockPos min = minPos();
        BlockPos max = maxPos();
        for (int x = min.m_123341_(); x <= max.m_123341_(); x++) {
            for (int y = min.m_123342_(); y <= max.m_123342_(); y++) {
                for (int z = min.m_123343_(); z <= max.m_123343_(); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (m_9236_().m_8055_(pos).m_60713_(AWCoreRegistryAccess.block(AWCoreIds.GATE_PROXY)) && m_9236_().m_276867_(pos)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Does nothing when the gate is already heading the requested way, so repeated calls don't
     * disturb motion.
     */
    private void setOpen(boolean open) {
        int currentStatus = status();
        if (open && (currentStatus == CLOSED || currentStatus == CLOSING)) {
            f_19804_.m_135381_(STATUS, OPENING);
        } else if (!open && (currentStatus == OPEN || currentStatus == OPENING)) {
            f_19804_.m_135381_(STATUS, CLOSING);
        }
    }

    /**
     * Presets what the first tick would work out. The tick then skips the proxy pass and, since
     * lastProxyOpen matches powered, does not rewrite the proxies for the status setOpen chooses.
     */
    public void finishWorldgenProxySetup(boolean powered) {
        initialProxyPassComplete = true;
        redstonePowered = powered;
        lastProxyOpen = powered;
        setOpen(powered);
    }

    /**
     * Resets health to the new material's maximum, so restore saved health only after this.
     */
    public void setMaterial(Material material) {
        f_19804_.m_135381_(MATERIAL, material.ordinal());
        f_19804_.m_135381_(HEALTH, maxHealth());
    }

    public void setOpeningStyle(OpeningStyle openingStyle) {
        f_19804_.m_135381_(OPENING_STYLE, openingStyle.ordinal());
    }

    public Material material() {
        int id = f_19804_.m_135370_(MATERIAL);
        Material[] values = Material.values();
        return id < 0 || id >= values.length ? Material.WOOD : values[id];
    }

    public float health() {
        return f_19804_.m_135370_(HEALTH);
    }

    /**
     * 1000 for iron and 500 for anything else.
     */
    public float maxHealth() {
        return material() == Material.IRON ? IRON_MAX_HEALTH : WOOD_MAX_HEALTH;
    }

    public int hurtTime() {
        return f_19804_.m_135370_(HURT_TIME);
    }

    public OpeningStyle openingStyle() {
        int id = f_19804_.m_135370_(OPENING_STYLE);
        OpeningStyle[] values = OpeningStyle.values();
        return id < 0 || id >= values.length ? OpeningStyle.VERTICAL : values[id];
    }

    @Override
    public InteractionResult m_6096_(net.minecraft.world.entity.player.Player player, InteractionHand hand) {
        // All checks and changes run on the server; the client only returns a result.
        if (!m_9236_().f_46443_) {
            if (!m_6084_()) {
                return InteractionResult.FAIL;
            }
            if (!canOperate(player)) {
                player.m_5661_(net.minecraft.network.chat.Component.m_237115_("message.ancientwarfare.gate.not_owner"), true);
                return InteractionResult.FAIL;
            }
            // Sneaking with an empty hand packs the gate instead of toggling, which needs the
            // extra pack check. The stack goes to m_36176_ when m_36356_ does not take it, then
            // m_146870_ is called on the gate.
            if (player.m_6144_() && player.m_21120_(hand).m_41619_()) {
                if (!GateAccessPolicy.canPack(owner, player.m_20148_(), player.m_150110_().f_35937_, player.m_5833_())) {
                    player.m_5661_(net.minecraft.network.chat.Component.m_237115_("message.ancientwarfare.gate.unowned_pack"), true);
                    return InteractionResult.FAIL;
                }
                net.minecraft.world.item.ItemStack packed = createPackedItem();
                if (!player.m_36356_(packed)) {
                    player.m_36176_(packed, false);
                }
                m_146870_();
                player.m_5661_(net.minecraft.network.chat.Component.m_237115_("message.ancientwarfare.gate.packed"), true);
                return InteractionResult.CONSUME;
            }
            toggle();
            // The message follows the status after toggle, so a powered gate always reports
            // opening.
            player.m_5661_(net.minecraft.network.chat.Component.m_237115_(status() == OPENING || status() == OPEN ? "message.ancientwarfare.gate.opening" : "message.ancientwarfare.gate.closing"), true);
        }
        return InteractionResult.m_19078_(m_9236_().f_46443_);
    }

    /**
     * Blends linearly between the last two ticks: previous 1.0, current 1.08 and partialTick 0.5
     * give 1.04.
     */
    public float openProgress(float partialTick) {
        return previousOpenProgress + (openProgress() - previousOpenProgress) * partialTick;
    }

    public float openProgress() {
        return f_19804_.m_135370_(OPEN_PROGRESS);
    }

    public float maxOpenProgress() {
        // Each leaf of a double gate covers half the width: width 4 gives 2.25, a single slider of
        // width 4 gives 4.25, and a 3-tall vertical gate gives 3.25.
        if (openingStyle() == OpeningStyle.DOUBLE_SLIDING) {
            return widthBlocks() * 0.5F + 0.25F;
        }
        if (openingStyle() == OpeningStyle.SINGLE_SLIDING) {
            return widthBlocks() + 0.25F;
        }
        if (openingStyle() == OpeningStyle.DRAWBRIDGE) {
            return 90.0F;
        }
        return heightBlocks() + 0.25F;
    }

    public BlockPos minPos() {
        return f_19804_.m_135370_(MIN_POS);
    }

    public BlockPos maxPos() {
        return f_19804_.m_135370_(MAX_POS);
    }

    public Direction facing() {
        return Direction.m_122407_(f_19804_.m_135370_(FACING));
    }

    /**
     * Takes the larger horizontal span, so x 4..6 with a single z gives max(3, 1) = 3.
     */
    public int widthBlocks() {
		BlockPos min = minPos();
		BlockPos max = maxPos();
		return Math.max(max.m_123341_() - min.m_123341_() + 1, max.m_123343_() - min.m_123343_() + 1);
    }

    public int heightBlocks() {
        return maxPos().m_123342_() - minPos().m_123342_() + 1;
    }

    /**
     * True when the box has a single z value; a gate one block wide and deep counts as X-axis.
     */
    public boolean isXAxisGate() {
        return minPos().m_123343_() == maxPos().m_123343_();
    }

    private int status() {
        return f_19804_.m_135370_(STATUS);
    }

    /**
     * CLOSING still counts as closed.
     */
    boolean isClosedForSiege() {
        return status() == CLOSED || status() == CLOSING;
    }

    /**
     * Only air, replaceable blocks and existing proxies are overwritten, so other blocks in the
     * box stay and leave gaps. Each placed proxy gets this gate's UUID so isOwnedProxy can
     * recognise it later.
     */
    public void ensureProxyBlocks() {
        if (!(m_9236_() instanceof ServerLevel)) {
            return;
        }
        BlockState proxy = AWCoreRegistryAccess.block(AWCoreIds.GATE_PROXY).m_49966_()
                .m_61124_(GateProxyBlock.OPEN, status() == OPENING || status() == OPEN);
        forEachGatePos(pos -> {
            BlockState existing = m_9236_().m_8055_(pos);
            if (existing.m_60795_() || existing.m_247087_() || existing.m_60713_(AWCoreRegistryAccess.block(AWCoreIds.GATE_PROXY))) {
                m_9236_().m_7731_(pos, proxy, Block.f_152383_);
                BlockEntity existingEntity = m_9236_().m_7702_(pos);
                if (existingEntity instanceof GateProxyBlockEntity blockEntity) {
                    blockEntity.setGateUuid(m_20148_());
                }
            }
        });
    }

    /**
     * Never places blocks: it rewrites proxy blocks already in the box, setting the open flag and
     * clearing the bridge flag, and retags them with this gate's UUID.
     */
    private void setProxyOpen(boolean open) {
        BlockState proxy = AWCoreRegistryAccess.block(AWCoreIds.GATE_PROXY).m_49966_()
                .m_61124_(GateProxyBlock.OPEN, open)
                .m_61124_(GateProxyBlock.BRIDGE, false);
        forEachGatePos(pos -> {
            if (m_9236_().m_8055_(pos).m_60713_(AWCoreRegistryAccess.block(AWCoreIds.GATE_PROXY))) {
                m_9236_().m_7731_(pos, proxy, Block.f_152383_);
                BlockEntity existingEntity = m_9236_().m_7702_(pos);
                if (existingEntity instanceof GateProxyBlockEntity blockEntity) {
                    blockEntity.setGateUuid(m_20148_());
                }
            }
        });
    }

    /**
     * Runs every server tick. The strip exists only while status is OPEN and is removed as soon as
     * closing starts.
     */
    private void updateDrawbridgeProxyBlocks() {
        if (openingStyle() != OpeningStyle.DRAWBRIDGE) {
            if (bridgeProxyActive) {
                removeOpenBridgeProxyBlocks();
                bridgeProxyActive = false;
            }
            return;
        }
        if (status() == OPEN) {
            ensureOpenBridgeProxyBlocks();
            bridgeProxyActive = true;
        } else {
            removeOpenBridgeProxyBlocks();
            bridgeProxyActive = false;
        }
    }

    /**
     * Bridge proxies are flagged BRIDGE and not OPEN. They replace only air, replaceable blocks or
     * this gate's own proxies, so another gate's proxies are left alone.
     */
    private void ensureOpenBridgeProxyBlocks() {
        BlockState proxy = AWCoreRegistryAccess.block(AWCoreIds.GATE_PROXY).m_49966_()
                .m_61124_(GateProxyBlock.OPEN, false)
                .m_61124_(GateProxyBlock.BRIDGE, true);
        forEachOpenBridgePos(pos -> {
            BlockState existing = m_9236_().m_8055_(pos);
            if (existing.m_60795_() || existing.m_247087_() || isOwnedProxy(pos)) {
                m_9236_().m_7731_(pos, proxy, Block.f_152383_);
                BlockEntity existingEntity = m_9236_().m_7702_(pos);
                if (existingEntity instanceof GateProxyBlockEntity blockEntity) {
                    blockEntity.setGateUuid(m_20148_());
                }
            }
        });
    }

    /**
     * Removes only proxies whose block entity names this gate.
     */
    private void removeOpenBridgeProxyBlocks() {
        forEachOpenBridgePos(pos -> {
            if (isOwnedProxy(pos)) {
                m_9236_().m_7471_(pos, false);
            }
        });
    }

    /**
     * Needs both the proxy block and a block entity reporting this gate's UUID; a bare proxy block
     * does not count.
     */
    private boolean isOwnedProxy(BlockPos pos) {
        return m_9236_().m_8055_(pos).m_60713_(AWCoreRegistryAccess.block(AWCoreIds.GATE_PROXY))
                && m_9236_().m_7702_(pos) instanceof GateProxyBlockEntity blockEntity
                && blockEntity.isGate(m_20148_());
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // On the server, when m_146965_ holds for the reason, the bridge strip and then this
        // gate's box proxies are removed before the superclass runs.
        if (!m_9236_().f_46443_ && reason.m_146965_()) {
            removeOpenBridgeProxyBlocks();
            forEachGatePos(pos -> {
                if (isOwnedProxy(pos)) {
                    m_9236_().m_7471_(pos, false);
                }
            });
        }
        super.m_142687_(reason);
    }

    /**
     * Visits every block of the inclusive box, with x outermost and z innermost.
     */
    private void forEachGatePos(Consumer<BlockPos> consumer) {
        BlockPos min = minPos();
        BlockPos max = maxPos();
        for (int x = min.m_123341_(); x <= max.m_123341_(); x++) {
            for (int y = min.m_123342_(); y <= max.m_123342_(); y++) {
                for (int z = min.m_123343_(); z <= max.m_123343_(); z++) {
                    consumer.accept(new BlockPos(x, y, z));
                }
            }
        }
    }

    /**
     * Pure geometry: it does not look at the block actually at pos.
     */
    public boolean ownsProxyPosition(BlockPos pos) {
        return isInsideGatePlane(pos)
                || openingStyle() == OpeningStyle.DRAWBRIDGE && isInsideOpenBridge(pos);
    }

    private boolean isInsideGatePlane(BlockPos pos) {
        BlockPos min = minPos();
        BlockPos max = maxPos();
        return pos.m_123341_() >= min.m_123341_() && pos.m_123341_() <= max.m_123341_()
                && pos.m_123342_() >= min.m_123342_() && pos.m_123342_() <= max.m_123342_()
                && pos.m_123343_() >= min.m_123343_() && pos.m_123343_() <= max.m_123343_();
    }

    private boolean isInsideOpenBridge(BlockPos pos) {
        BlockPos min = minPos();
        BlockPos max = maxPos();
        // The bridge runs away from the facing, at the bottom layer, as many blocks out as the
        // gate is tall. For an X-axis gate at z = 10 facing north, the step is z + 1, so z = 12
        // gives distance 2; facing south, z = 8 gives (8 - 10) * -1 = 2.
        Direction bridgeDirection = facing().m_122424_();
        int distance = isXAxisGate()
                ? (pos.m_123343_() - min.m_123343_()) * bridgeDirection.m_122431_()
                : (pos.m_123341_() - min.m_123341_()) * bridgeDirection.m_122429_();
        if (distance < 1 || distance > heightBlocks() || pos.m_123342_() != min.m_123342_()) {
            return false;
        }
        if (isXAxisGate()) {
            return pos.m_123341_() >= min.m_123341_() && pos.m_123341_() <= max.m_123341_();
        }
        return pos.m_123343_() >= min.m_123343_() && pos.m_123343_() <= max.m_123343_();
    }

    /**
     * Walks the same cells that isInsideOpenBridge accepts, and only for drawbridges: rows at
     * distance 1..height, each as wide as the gate. A 4-tall, 3-wide gate gives 12 cells.
     */
    private void forEachOpenBridgePos(Consumer<BlockPos> consumer) {
        if (openingStyle() != OpeningStyle.DRAWBRIDGE) {
            return;
        }
        BlockPos min = minPos();
        BlockPos max = maxPos();
        Direction bridgeDirection = facing().m_122424_();
        int y = min.m_123342_();
        for (int distance = 1; distance <= heightBlocks(); distance++) {
            int xOffset = bridgeDirection.m_122429_() * distance;
            int zOffset = bridgeDirection.m_122431_() * distance;
            if (isXAxisGate()) {
                int z = min.m_123343_() + zOffset;
                for (int x = min.m_123341_(); x <= max.m_123341_(); x++) {
                    consumer.accept(new BlockPos(x, y, z));
                }
            } else {
                int x = min.m_123341_() + xOffset;
                for (int z = min.m_123343_(); z <= max.m_123343_(); z++) {
                    consumer.accept(new BlockPos(x, y, z));
                }
            }
        }
    }

	/**
	 * hurtCooldown and previousOpenProgress are not written; owner is written only when set.
	 */
	@Override
    protected void m_7380_(CompoundTag tag) {
		tag.m_128365_("Min", NbtUtils.m_129224_(minPos()));
		tag.m_128365_("Max", NbtUtils.m_129224_(maxPos()));
        tag.m_128405_("Facing", f_19804_.m_135370_(FACING));
        tag.m_128350_("OpenProgress", openProgress());
        tag.m_128405_("Status", status());
        tag.m_128405_("Material", material().ordinal());
        tag.m_128405_("OpeningStyle", openingStyle().ordinal());
        tag.m_128379_("RedstonePowered", redstonePowered);
        tag.m_128379_("InitialProxyPassComplete", initialProxyPassComplete);
        tag.m_128379_("LastProxyOpen", lastProxyOpen);
        tag.m_128350_("Health", health());
        if (owner != null) {
            tag.m_128362_("Owner", owner);
        }
    }

	@Override
    protected void m_7378_(CompoundTag tag) {
		f_19804_.m_135381_(MIN_POS, NbtUtils.m_129239_(tag.m_128469_("Min")));
		f_19804_.m_135381_(MAX_POS, NbtUtils.m_129239_(tag.m_128469_("Max")));
        f_19804_.m_135381_(FACING, tag.m_128451_("Facing"));
        f_19804_.m_135381_(OPEN_PROGRESS, tag.m_128457_("OpenProgress"));
        f_19804_.m_135381_(STATUS, tag.m_128451_("Status"));
        f_19804_.m_135381_(MATERIAL, tag.m_128441_("Material") ? tag.m_128451_("Material") : Material.WOOD.ordinal());
        f_19804_.m_135381_(OPENING_STYLE, tag.m_128441_("OpeningStyle") ? tag.m_128451_("OpeningStyle") : OpeningStyle.VERTICAL.ordinal());
        f_19804_.m_135381_(HEALTH, tag.m_128441_("Health") ? Math.min(tag.m_128457_("Health"), maxHealth()) : maxHealth());
        redstonePowered = tag.m_128471_("RedstonePowered");
        initialProxyPassComplete = tag.m_128471_("InitialProxyPassComplete");
        lastProxyOpen = tag.m_128471_("LastProxyOpen");
        owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
    }

	@Override
    public Packet<ClientGamePacketListener> m_5654_() {
		return AWCorePlatform.createEntitySpawnPacket(this);
    }

	@Override
	public AABB m_6921_() {
		BlockPos min = minPos();
		BlockPos max = maxPos();
		return new AABB(min.m_123341_(), min.m_123342_(), min.m_123343_(), max.m_123341_() + 1.0D, max.m_123342_() + heightBlocks() + 2.0D, max.m_123343_() + 1.0D);
	}

    /**
     * Ordinals are saved and synced, so new values belong at the end.
     */
    public enum Material {
        WOOD,
        IRON
    }

    /**
     * Ordinals are saved and synced, so new values belong at the end; VERTICAL is the fallback.
     */
    public enum OpeningStyle {
        VERTICAL,
        SINGLE_SLIDING,
        DOUBLE_SLIDING,
        DRAWBRIDGE
    }
}
