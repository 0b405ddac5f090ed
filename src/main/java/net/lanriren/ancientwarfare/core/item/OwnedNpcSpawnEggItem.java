/*
 * Spawn egg that spawns its mob through the vanilla spawn path but makes the using player the
 * owner of any PlayerOwnedNpcEntity it creates and marks that NPC persistent. Clicks on blocks,
 * clicks on liquid blocks and offspring made by using the egg on a mob all pass through
 * assignOwner. When the egg's type is a ModernSoldierNpcEntity, it is redirected to the entity
 * type built from that soldier's NPC type and subtype. Spawner blocks are left to the inherited
 * behaviour.
 */
package net.lanriren.ancientwarfare.core.item;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.lanriren.ancientwarfare.core.entity.ModernSoldierNpcEntity;
import net.lanriren.ancientwarfare.core.entity.PlayerOwnedNpcEntity;

public final class OwnedNpcSpawnEggItem extends ForgeSpawnEggItem {
    public OwnedNpcSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> type, int primaryColor,
            int secondaryColor, Item.Properties properties) {
        super(type, primaryColor, secondaryColor, properties);
    }

    @Override
    public int m_43211_(int layer) {
        // Both tint layers are white, so the item texture is drawn in its own colours.
        return 0xFFFFFF;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        // Spawning happens only on the server; the client just reports success.
        if (!(level instanceof ServerLevel serverLevel))
            return InteractionResult.SUCCESS;
        BlockPos clicked = context.m_8083_();
        BlockState state = serverLevel.m_8055_(clicked);
        // Spawner blocks are handed to the inherited handling, which changes the spawner's entity
        // rather than spawning an owned mob.
        if (state.m_60713_(Blocks.f_50085_))
            return super.m_6225_(context);
        ItemStack stack = context.m_43722_();
        Direction face = context.m_43719_();
        // Spawns inside the clicked block when it has no collision shape (grass, for example);
        // otherwise it spawns in the neighbouring block on the clicked face.
        BlockPos position = state.m_60812_(serverLevel, clicked).m_83281_() ? clicked : clicked.m_121945_(face);
        // Surface alignment is always on, and the y offset is inverted only when the mob spawns in
        // the block above the clicked one.
        Entity spawned = spawnOwned(m_43228_(stack.m_41783_()), serverLevel, stack, context.m_43723_(), position, true,
                !clicked.equals(position) && face == Direction.UP);
        if (spawned != null) {
            // The egg shrinks only when a mob was actually created.
            stack.m_41774_(1);
            serverLevel.m_142346_(context.m_43723_(), GameEvent.f_157810_, clicked);
        }
        // CONSUME is returned even when spawning produced nothing.
        return InteractionResult.CONSUME;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The ray stops at solid blocks and liquid sources; only a hit on a liquid block goes on
        // to spawn below.
        BlockHitResult hitResult = m_41435_(level, player, ClipContext.Fluid.SOURCE_ONLY);
        if (hitResult.m_6662_() != HitResult.Type.BLOCK)
            return InteractionResultHolder.m_19098_(stack);
        // The client returns success without spawning.
        if (!(level instanceof ServerLevel serverLevel))
            return InteractionResultHolder.m_19090_(stack);
        BlockPos position = hitResult.m_82425_();
        if (!(level.m_8055_(position).m_60734_() instanceof LiquidBlock))
            return InteractionResultHolder.m_19098_(stack);
        // The use fails unless the level lets the player interact at that spot and the player may
        // use this item on the hit face.
        if (!level.m_7966_(player, position) || !player.m_36204_(position, hitResult.m_82434_(), stack))
            return InteractionResultHolder.m_19100_(stack);
        // No surface alignment or offset, so the mob spawns at the liquid block's own position.
        Entity spawned = spawnOwned(m_43228_(stack.m_41783_()), serverLevel, stack, player, position, false, false);
        if (spawned == null)
            return InteractionResultHolder.m_19098_(stack);
        // Creative players keep the egg.
        if (!player.m_150110_().f_35937_)
            stack.m_41774_(1);
        // Counts the item-used statistic and emits a placement event at the mob's position.
        player.m_36246_(Stats.f_12982_.m_12902_(this));
        level.m_220400_(player, GameEvent.f_157810_, spawned.m_20182_());
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public Optional<Mob> m_43215_(Player player, Mob parent, EntityType<? extends Mob> type,
            ServerLevel level, Vec3 position, ItemStack stack) {
        // Offspring made by using the egg on a mob also get the using player as owner.
        Optional<Mob> offspring = super.m_43215_(player, parent, type, level, position, stack);
        offspring.ifPresent(mob -> assignOwner(mob, player));
        return offspring;
    }

    private static <T extends Entity> T spawnOwned(EntityType<T> type, ServerLevel level, ItemStack stack,
            Player player, BlockPos position, boolean alignToSurface, boolean invertYOffset) {
        // The default per-stack spawn configuration runs first and ownership is assigned after it,
        // so the owner is the last thing set.
        Consumer<T> consumer = EntityType.m_263562_(level, stack, player)
                .andThen(entity -> assignOwner(entity, player));
        @SuppressWarnings("unchecked")
        T example = (T) type.m_20615_(level);
        // Soldier eggs spawn the entity type matching the soldier's NPC type and subtype
        if (example instanceof ModernSoldierNpcEntity) {
            Entity profession = NpcSpawnerItem.createNpcFromStack(level,
                    NpcSpawnerItem.create(((ModernSoldierNpcEntity) example).getNpcType(),
                            ((ModernSoldierNpcEntity) example).getNpcSubtype()));
            // The type changes only when the built NPC is a Mob; otherwise the egg's own type
            // spawns.
            if (profession instanceof Mob) {
                @SuppressWarnings("unchecked")
                EntityType<T> professionType = (EntityType<T>) profession.m_6095_();
                type = professionType;
            }
        }
        // The stack's tag is passed to the spawn so entity data stored on the egg applies; a
        // failed spawn returns null, which both callers check before consuming the egg.
        return type.m_262455_(level, stack.m_41783_(), consumer, position, MobSpawnType.SPAWN_EGG, alignToSurface,
                invertYOffset);
    }

    private static void assignOwner(Entity entity, Player player) {
        // Skips null players, client-side entities and any entity that is not a
        // PlayerOwnedNpcEntity.
        if (player != null && !entity.m_9236_().f_46443_
                && entity instanceof PlayerOwnedNpcEntity ownedNpc) {
            ownedNpc.setOwner(player.m_20148_());
            // Persistence stops the owned NPC from despawning like an ordinary mob.
            ownedNpc.m_21530_();
        }
    }
}
