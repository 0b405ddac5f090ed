/*
 * Cancels certain projectile impacts, handled once per ProjectileImpactEvent on the Forge bus. A
 * projectile owned by a CombatNpcEntity, flagged in persistent data as a summoned sword and
 * registered under "slashblade", is stopped when it hits any entity other than the stored target
 * id. An arrow shot by an NPC, on a level where m_5776_ is false, passes through a dragon when its
 * owner is a player-owned NPC riding one, and it loses some speed with each pass.
 */
package net.lanriren.ancientwarfare.core.forge;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.lanriren.ancientwarfare.core.compat.IceAndFireDragonCompat;
import net.lanriren.ancientwarfare.core.entity.CombatNpcEntity;
import net.lanriren.ancientwarfare.core.entity.NpcBaseEntity;
import net.lanriren.ancientwarfare.core.entity.PlayerOwnedNpcEntity;

@Mod.EventBusSubscriber(modid = "ancientwarfare", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ForgeNpcProjectileEvents {
    private ForgeNpcProjectileEvents() {}

    @SubscribeEvent
    public static void onNpcArrowImpact(ProjectileImpactEvent event) {
        Projectile projectile = event.getProjectile();
        // Summoned swords only hit the entity they were aimed at
        if (projectile.m_19749_() instanceof CombatNpcEntity swordsman
                && projectile.getPersistentData().m_128471_("ancientwarfareNpcSummonedSword")
                && event.getRayTraceResult() instanceof EntityHitResult hit) {
            // The registry lookup can return null, so the id is checked before its first part is
            // compared.
            ResourceLocation projectileType = BuiltInRegistries.f_256780_.m_7981_(projectile.m_6095_());
            if (projectileType != null
                    && "slashblade".equals(projectileType.m_135827_())
                    && hit.m_82443_().m_19879_() != projectile.getPersistentData()
                            .m_128451_("ancientwarfareNpcSummonedSwordTarget")) {
                // Returning right away means a cancelled sword impact never reaches the arrow
                // rules below.
                event.setCanceled(true);
                return;
            }
        }

        // Everything below applies only to arrows whose owner is an NPC.
        if (!(projectile instanceof AbstractArrow) || !(projectile.m_19749_() instanceof NpcBaseEntity)
                || projectile.m_9236_().m_5776_()) {
            return;
        }

        // Arrows shot by dragon-riding NPCs pass through dragons
        if (projectile.m_19749_() instanceof PlayerOwnedNpcEntity rider && rider.isLogicalDragonRider()
                && event.getRayTraceResult() instanceof EntityHitResult dragonHit
                && IceAndFireDragonCompat.isDragon(dragonHit.m_82443_())) {
            event.setCanceled(true);
            // The cancelled arrow keeps flying, and on every such impact its motion is replaced by
            // m_82490_(0.92D) of the current motion.
            projectile.m_20256_(projectile.m_20184_().m_82490_(0.92D));
        }
    }
}
