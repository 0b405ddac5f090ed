/*
 * Keeps a non-negative stored torque value that a flywheel controller reads and writes, and
 * decides how each block of a same-tier storage group is drawn. getStorageRenderState lets one
 * center block draw each full 3x3 layer while its eight neighbors hide. Other blocks fall back to
 * single-block drawing. The layer kind comes from matching storage on the m_7495_ and m_7494_
 * sides. getRenderBoundingBox widens the box only for a center that draws a layer.
 */
package net.lanriren.ancientwarfare.core.tile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.lanriren.ancientwarfare.core.block.FlywheelStorageBlock;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.common.torque.TorqueTier;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class FlywheelStorageBlockEntity extends BlockEntity implements GeoBlockEntity {
    private static final String STORED_TORQUE_TAG = "StoredTorque";

    private double storedTorque;
    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);

    public FlywheelStorageBlockEntity(BlockPos pos, BlockState state) {
        super(AWCoreRegistryAccess.blockEntityType(AWCoreIds.id("flywheel_storage")), pos, state);
    }

    /**
     * Falls back to LIGHT when the block is not a FlywheelStorageBlock.
     */
    public TorqueTier getTier() {
        if (m_58900_().m_60734_() instanceof FlywheelStorageBlock block) {
            return block.getTier();
        }
        return TorqueTier.LIGHT;
    }

    public double getStoredTorque() {
        return storedTorque;
    }

    public void setStoredTorque(double storedTorque) {
        // Negative values are stored as zero. The entity is marked changed on every call.
        this.storedTorque = Math.max(0.0D, storedTorque);
        m_6596_();
    }

    public StorageRenderState getStorageRenderState() {
        Level level = m_58904_();
        // With no level there are no neighbors to check, so the block draws as a visible single.
        if (level == null) {
            return new StorageRenderState(StorageSize.SMALL, StorageLayer.SINGLE, true);
        }
        // A position without same-tier storage is hidden.
        if (!isStorage(level, f_58858_)) {
            return new StorageRenderState(StorageSize.SMALL, StorageLayer.SINGLE, false);
        }

        // Checks the nine 3x3 layers in this row that could contain this block. Only full layers
        // whose center draws itself count, and the first found in x-then-z order wins.
        for (int centerX = f_58858_.m_123341_() - 1; centerX <= f_58858_.m_123341_() + 1; centerX++) {
            for (int centerZ = f_58858_.m_123343_() - 1; centerZ <= f_58858_.m_123343_() + 1; centerZ++) {
                BlockPos center = new BlockPos(centerX, f_58858_.m_123342_(), centerZ);
                if (!drawsLargeLayer(level, center)) {
                    continue;
                }
                // The other blocks of a drawn layer hide and leave the drawing to its center.
                if (!center.equals(f_58858_)) {
                    return new StorageRenderState(StorageSize.LARGE, StorageLayer.MIDDLE, false);
                }
                // The parameter below gets the m_7495_ layer and above gets the m_7494_ layer,
                // each counted only when it is a full 3x3.
                return new StorageRenderState(
                        StorageSize.LARGE,
                        layerState(isFullLargeLayer(level, center.m_7495_()), isFullLargeLayer(level, center.m_7494_())),
                        true
                );
            }
        }

        // No drawn 3x3 layer covers this block, so it draws alone. Its layer kind comes from
        // single same-tier neighbors.
        return new StorageRenderState(StorageSize.SMALL, layerState(isStorage(level, f_58858_.m_7495_()), isStorage(level, f_58858_.m_7494_())), true);
    }

    @Override
    public AABB getRenderBoundingBox() {
        StorageRenderState state = getStorageRenderState();
        // Only a visible layer center gets the larger box, since it alone draws a layer spanning
        // its neighbors.
        if (state.size() == StorageSize.LARGE && state.visible()) {
            return new AABB(f_58858_).m_82377_(2.0D, 1.0D, 2.0D);
        }
        return new AABB(f_58858_);
    }

    /**
     * Both neighbors give MIDDLE, only above gives BOTTOM, only below gives TOP, and neither gives
     * SINGLE.
     */
    private StorageLayer layerState(boolean below, boolean above) {
        if (below && above) {
            return StorageLayer.MIDDLE;
        }
        if (above) {
            return StorageLayer.BOTTOM;
        }
        if (below) {
            return StorageLayer.TOP;
        }
        return StorageLayer.SINGLE;
    }

    /**
     * Example: a same-tier patch 4 wide and 3 deep has two full centers side by side. The one at
     * lower x finds itself first and draws. The other finds its neighbor first and does not, so
     * the blocks in the fourth column draw as SMALL.
     */
    private boolean drawsLargeLayer(Level level, BlockPos center) {
        // A center draws its layer only if it is the first full center in x-then-z order around it.
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                BlockPos candidate = center.m_7918_(x, 0, z);
                if (isFullLargeLayer(level, candidate)) {
                    return candidate.equals(center);
                }
            }
        }
        return false;
    }

    private boolean isFullLargeLayer(Level level, BlockPos center) {
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                if (!isStorage(level, center.m_7918_(x, 0, z))) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean isStorage(Level level, BlockPos pos) {
        return level.m_8055_(pos).m_60734_() instanceof FlywheelStorageBlock block && block.getTier() == getTier();
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return animationCache;
    }

    public enum StorageSize {
        SMALL,
        LARGE
    }

    public enum StorageLayer {
        SINGLE,
        BOTTOM,
        MIDDLE,
        TOP
    }

    public record StorageRenderState(StorageSize size, StorageLayer layer, boolean visible) {
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128347_(STORED_TORQUE_TAG, storedTorque);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Negative saved values load as zero, matching setStoredTorque.
        storedTorque = Math.max(0.0D, tag.m_128459_(STORED_TORQUE_TAG));
    }
}
