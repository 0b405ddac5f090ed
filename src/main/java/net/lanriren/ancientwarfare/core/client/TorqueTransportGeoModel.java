/*
 * Picks the model, texture and animation for torque shafts, junctions and distributors, and for
 * the last two shows or hides bones to match the block's facing and its connections. kind() reads
 * the kind from the TorqueTransportBlock and falls back to SHAFT, and the model, texture and
 * animation choices all use it so the three stay consistent. Texture paths are built from a kind
 * prefix and the tier id. Bone visibility is set in handleAnimations before the GeckoLib animation
 * step runs.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.lanriren.ancientwarfare.core.block.TorqueTransportBlock;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.torque.TorqueTier;
import net.lanriren.ancientwarfare.core.common.torque.TorqueTransportKind;
import net.lanriren.ancientwarfare.core.tile.TorqueTransportBlockEntity;

import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class TorqueTransportGeoModel extends GeoModel<TorqueTransportBlockEntity> {
    private static final ResourceLocation SHAFT_MODEL = AWCoreIds.id("geo/block/automation/torque_shaft.geo.json");
    private static final ResourceLocation JUNCTION_MODEL = AWCoreIds.id("geo/block/automation/torque_junction.geo.json");
    private static final ResourceLocation DISTRIBUTOR_MODEL = AWCoreIds.id("geo/block/automation/torque_distributor.geo.json");
    private static final ResourceLocation SHAFT_ANIMATION = AWCoreIds.id("animations/block/automation/torque_shaft.animation.json");
    private static final ResourceLocation JUNCTION_ANIMATION = AWCoreIds.id("animations/block/automation/torque_junction.animation.json");
    private static final ResourceLocation DISTRIBUTOR_ANIMATION = AWCoreIds.id("animations/block/automation/torque_distributor.animation.json");

    @Override
    public ResourceLocation getModelResource(TorqueTransportBlockEntity animatable) {
        // Every kind other than JUNCTION and DISTRIBUTOR, including the SHAFT fallback, uses the
        // shaft model; the same three-way choice appears in the texture and animation lookups.
        return kind(animatable) == TorqueTransportKind.JUNCTION ? JUNCTION_MODEL : kind(animatable) == TorqueTransportKind.DISTRIBUTOR ? DISTRIBUTOR_MODEL : SHAFT_MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(TorqueTransportBlockEntity animatable) {
        // A block that is not a TorqueTransportBlock falls back to the LIGHT tier texture.
        TorqueTier tier = animatable.m_58900_().m_60734_() instanceof TorqueTransportBlock block ? block.getTier() : TorqueTier.LIGHT;
        String prefix = kind(animatable) == TorqueTransportKind.JUNCTION ? "torque_junction_" : kind(animatable) == TorqueTransportKind.DISTRIBUTOR ? "torque_distributor_" : "torque_shaft_";
        // The path is the kind prefix followed by the tier's getId() value. For example, a
        // junction gives textures/block/automation/torque_junction_ plus that id plus .png, so
        // every kind and tier pair needs a matching texture file.
        return AWCoreIds.id("textures/block/automation/" + prefix + tierName(tier) + ".png");
    }

    @Override
    public ResourceLocation getAnimationResource(TorqueTransportBlockEntity animatable) {
        return kind(animatable) == TorqueTransportKind.JUNCTION ? JUNCTION_ANIMATION : kind(animatable) == TorqueTransportKind.DISTRIBUTOR ? DISTRIBUTOR_ANIMATION : SHAFT_ANIMATION;
    }

    @Override
    public void handleAnimations(TorqueTransportBlockEntity animatable, long instanceId, AnimationState<TorqueTransportBlockEntity> animationState) {
        TorqueTransportKind kind = kind(animatable);
        // Shafts skip all bone visibility work and go straight to the base animation handling.
        if (kind == TorqueTransportKind.JUNCTION || kind == TorqueTransportKind.DISTRIBUTOR) {
            String prefix = kind == TorqueTransportKind.JUNCTION ? "junction_" : "distributor_";
            Direction facing = animatable.m_58900_().m_61143_(TorqueTransportBlock.FACING);
            // A junction marks the side it faces, and a distributor marks the side selected
            // through m_122424_() on its facing.
            Direction specialFace = kind == TorqueTransportKind.JUNCTION ? facing : facing.m_122424_();
            Direction modelSpecialFace = centerModelDirection(specialFace);
            // Only one center bone stays visible: the one whose name ends in m_122433_() of the
            // model-space special face. The other five of the six directions are hidden.
            for (Direction direction : Direction.values()) {
                setHidden(animatable, prefix + "center_" + direction.m_122433_(), direction != modelSpecialFace);
            }
            // Each rotating stub shows only if the block reports a connection on that side;
            // connected() returns false for a non-TorqueTransportBlock, so in that case all six
            // are hidden.
            setHidden(animatable, prefix + "east_rotating", !connected(animatable, Direction.EAST));
            setHidden(animatable, prefix + "west_rotating", !connected(animatable, Direction.WEST));
            setHidden(animatable, prefix + "up_rotating", !connected(animatable, Direction.UP));
            setHidden(animatable, prefix + "down_rotating", !connected(animatable, Direction.DOWN));
            // the model's north/south bones sit on the opposite world sides
            setHidden(animatable, prefix + "north_rotating", !connected(animatable, Direction.SOUTH));
            setHidden(animatable, prefix + "south_rotating", !connected(animatable, Direction.NORTH));
        }
        // Visibility is decided before delegating, so the base animation step sees the bone set
        // for the current state.
        super.handleAnimations(animatable, instanceId, animationState);
    }

    // horizontal directions are mirrored in model space, vertical ones are not
    private Direction centerModelDirection(Direction worldDirection) {
        return worldDirection.m_122434_().m_122479_() ? worldDirection.m_122424_() : worldDirection;
    }

    private boolean isJunction(TorqueTransportBlockEntity animatable) {
        return kind(animatable) == TorqueTransportKind.JUNCTION;
    }

    private TorqueTransportKind kind(TorqueTransportBlockEntity animatable) {
        return animatable.m_58900_().m_60734_() instanceof TorqueTransportBlock block ? block.getKind() : TorqueTransportKind.SHAFT;
    }

    private boolean connected(TorqueTransportBlockEntity animatable, Direction direction) {
        // Connection state comes from the block's isConnected on the current block state, not from
        // anything stored in this model.
        return animatable.m_58900_().m_60734_() instanceof TorqueTransportBlock block && block.isConnected(animatable.m_58900_(), direction);
    }

    private void setHidden(TorqueTransportBlockEntity animatable, String name, boolean hidden) {
        // getBone returns an Optional, so a name the current model lacks is ignored instead of
        // failing.
        getBone(name).ifPresent(bone -> bone.setHidden(hidden));
    }

    private String tierName(TorqueTier tier) {
        // The tier id is used unchanged as the texture file suffix.
        return tier.getId();
    }
}
