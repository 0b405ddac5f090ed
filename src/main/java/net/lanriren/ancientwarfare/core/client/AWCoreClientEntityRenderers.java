/*
 * Wires entity renderers for the mod's siege engines, projectiles, boats, gate and NPC types into
 * whatever loader hook has been handed to setRendererRegistrar, and defines the humanoid renderer
 * shared by every NPC type. Every registration goes through one static RendererRegistrar, so the
 * loader must install it before registerRenderers runs, or the first register call throws.
 * registerRenderers handles the non-NPC entities and then calls registerNpcRenderers, which pairs
 * each NPC entity type with a small BaseNpcRenderer subclass. Those subclasses differ only in
 * entity type and in whether they build NpcHumanoidModel or ShieldingHumanoidModel, and they hand
 * texture lookup to NpcSkinRegistry. BaseNpcRenderer picks the wide or slim model for each entity
 * and draws the floating AI status icons.
 */
package net.lanriren.ancientwarfare.core.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.entity.BardNpcEntity;
import net.lanriren.ancientwarfare.core.entity.CombatNpcEntity;
import net.lanriren.ancientwarfare.core.entity.CourierNpcEntity;
import net.lanriren.ancientwarfare.core.entity.FactionArcherEliteNpcEntity;
import net.lanriren.ancientwarfare.core.entity.FactionArcherNpcEntity;
import net.lanriren.ancientwarfare.core.entity.FactionBardNpcEntity;
import net.lanriren.ancientwarfare.core.entity.FactionCavalryNpcEntity;
import net.lanriren.ancientwarfare.core.entity.FactionCivilianFemaleNpcEntity;
import net.lanriren.ancientwarfare.core.entity.FactionCivilianMaleNpcEntity;
import net.lanriren.ancientwarfare.core.entity.FactionLeaderEliteNpcEntity;
import net.lanriren.ancientwarfare.core.entity.FactionLeaderNpcEntity;
import net.lanriren.ancientwarfare.core.entity.FactionMountedArcherNpcEntity;
import net.lanriren.ancientwarfare.core.entity.FactionPriestNpcEntity;
import net.lanriren.ancientwarfare.core.entity.FactionSiegeEngineerNpcEntity;
import net.lanriren.ancientwarfare.core.entity.FactionSoldierEliteNpcEntity;
import net.lanriren.ancientwarfare.core.entity.FactionSoldierNpcEntity;
import net.lanriren.ancientwarfare.core.entity.FactionSpellcasterNpcEntity;
import net.lanriren.ancientwarfare.core.entity.FactionTraderNpcEntity;
import net.lanriren.ancientwarfare.core.entity.ModernSoldierNpcEntity;
import net.lanriren.ancientwarfare.core.entity.NpcBaseEntity;
import net.lanriren.ancientwarfare.core.entity.PriestNpcEntity;
import net.lanriren.ancientwarfare.core.entity.ShipCaptainNpcEntity;
import net.lanriren.ancientwarfare.core.entity.SiegeEngineerNpcEntity;
import net.lanriren.ancientwarfare.core.entity.TraderNpcEntity;
import net.lanriren.ancientwarfare.core.entity.WorkerNpcEntity;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public final class AWCoreClientEntityRenderers {
    /**
     * Single shared hook set by setRendererRegistrar and null until then; every registration in
     * this class reads it at call time rather than capturing it.
     */
    private static RendererRegistrar rendererRegistrar;

    /**
     * Local forwarder that lets most of registerRenderers use an EntityRenderers.register call
     * form; it routes to the private register below, so both call forms share the registrar check.
     */
    private static final class EntityRenderers {
        private static <T extends Entity> void register(EntityType<? extends T> entityType, EntityRendererProvider<T> provider) {
            AWCoreClientEntityRenderers.register(entityType, provider);
        }
    }

    /**
     * Loader-neutral callback that platform code implements; the generic signature lets a provider
     * for a supertype T be registered against an entity type of any subtype of T.
     */
    @FunctionalInterface
    public interface RendererRegistrar {
        <T extends Entity> void register(EntityType<? extends T> entityType, EntityRendererProvider<T> provider);
    }

    private AWCoreClientEntityRenderers() {
    }

    /**
     * Must be called before registerRenderers or registerNpcRenderers; a later call replaces the
     * previous registrar for all registrations that follow.
     */
    public static void setRendererRegistrar(RendererRegistrar registrar) {
        rendererRegistrar = registrar;
    }

    private static <T extends Entity> void register(EntityType<? extends T> entityType, EntityRendererProvider<T> provider) {
        // Fails fast instead of silently dropping renderers, so a loader that never calls
        // setRendererRegistrar gets the exception on the very first registration, chest_pushcart.
        if (rendererRegistrar == null) {
            throw new IllegalStateException("Entity renderer registrar has not been configured by the active loader");
        }
        rendererRegistrar.register(entityType, provider);
    }

    public static void registerRenderers() {
        // Each entity type is looked up by id when this runs, so these calls also depend on the
        // types being resolvable through AWCoreRegistryAccess at that point.
        register(AWCoreRegistryAccess.entityType(AWCoreIds.id("chest_pushcart")), ChestPushcartGeoRenderer::new);
        EntityRenderers.register(AWCoreRegistryAccess.entityType(AWCoreIds.id("ballista_mobile")), BallistaMobileGeoRenderer::new);
        EntityRenderers.register(AWCoreRegistryAccess.entityType(AWCoreIds.id("ballista_boat")), BallistaBoatGeoRenderer::new);
        EntityRenderers.register(AWCoreRegistryAccess.entityType(AWCoreIds.id("ballista_turret_stand")), BallistaTurretStandGeoRenderer::new);
        // The fixed ballista stand reuses the turret stand renderer rather than having a class of
        // its own.
        EntityRenderers.register(AWCoreRegistryAccess.entityType(AWCoreIds.id("ballista_stand_fixed")), BallistaTurretStandGeoRenderer::new);
        EntityRenderers.register(AWCoreRegistryAccess.entityType(AWCoreIds.id("ballista_bolt")), BallistaBoltRenderer::new);
        EntityRenderers.register(AWCoreRegistryAccess.entityType(AWCoreIds.id("trebuchet_mobile")), TrebuchetMobileGeoRenderer::new);
        EntityRenderers.register(AWCoreRegistryAccess.entityType(AWCoreIds.id("trebuchet_fixed")), TrebuchetFixedGeoRenderer::new);
        EntityRenderers.register(AWCoreRegistryAccess.entityType(AWCoreIds.id("trebuchet_turret")), TrebuchetTurretGeoRenderer::new);
        EntityRenderers.register(AWCoreRegistryAccess.entityType(AWCoreIds.id("giant_trebuchet")), GiantTrebuchetGeoRenderer::new);
        EntityRenderers.register(AWCoreRegistryAccess.entityType(AWCoreIds.id("catapult_mobile")), CatapultMobileGeoRenderer::new);
        EntityRenderers.register(AWCoreRegistryAccess.entityType(AWCoreIds.id("catapult_turret_stand")), CatapultTurretStandGeoRenderer::new);
        EntityRenderers.register(AWCoreRegistryAccess.entityType(AWCoreIds.id("catapult_boat")), CatapultBoatGeoRenderer::new);
        EntityRenderers.register(AWCoreRegistryAccess.entityType(AWCoreIds.id("transport_boat")), TransportBoatGeoRenderer::new);
        EntityRenderers.register(AWCoreRegistryAccess.entityType(AWCoreIds.id("catapult_shot")), CatapultShotRenderer::new);
        EntityRenderers.register(AWCoreRegistryAccess.entityType(AWCoreIds.id("cannon_turret_stand")), CannonTurretStandGeoRenderer::new);
        EntityRenderers.register(AWCoreRegistryAccess.entityType(AWCoreIds.id("cannon_mobile")), CannonMobileGeoRenderer::new);
        EntityRenderers.register(AWCoreRegistryAccess.entityType(AWCoreIds.id("cannon_shot")), CannonShotRenderer::new);
        EntityRenderers.register(AWCoreRegistryAccess.entityType(AWCoreIds.id("battering_ram")), BatteringRamGeoRenderer::new);
        EntityRenderers.register(AWCoreRegistryAccess.entityType(AWCoreIds.id("hwacha")), HwachaGeoRenderer::new);
        EntityRenderers.register(AWCoreRegistryAccess.entityType(AWCoreIds.id("hwacha_rocket")), HwachaRocketRenderer::new);
        // Unlike the entries above, the gate type comes from the AWCoreIds.DYNAMIC_GATE constant
        // instead of an inline id string.
        EntityRenderers.register(AWCoreRegistryAccess.entityType(AWCoreIds.DYNAMIC_GATE), LegacyDynamicGateRenderer::new);
        // Called last, so NPC renderers are registered after all non-NPC ones; calling
        // registerNpcRenderers separately as well would pass every NPC type to the registrar a
        // second time.
        registerNpcRenderers();
    }

    /**
     * Public so it can run apart from registerRenderers; each NPC entity type gets its own
     * renderer subclass, all built on BaseNpcRenderer.
     */
    public static void registerNpcRenderers() {
        EntityRenderers.register(AWCoreRegistryAccess.entityType(AWCoreIds.WORKER_NPC), WorkerRenderer::new);
        EntityRenderers.register(AWCoreRegistryAccess.entityType(AWCoreIds.COMBAT_NPC), CombatRenderer::new);
        EntityRenderers.register(AWCoreRegistryAccess.entityType(AWCoreIds.COURIER_NPC), CourierRenderer::new);
        EntityRenderers.register(AWCoreRegistryAccess.entityType(AWCoreIds.TRADER_NPC), TraderRenderer::new);
        EntityRenderers.register(AWCoreRegistryAccess.entityType(AWCoreIds.BARD_NPC), BardRenderer::new);
        EntityRenderers.register(AWCoreRegistryAccess.entityType(AWCoreIds.PRIEST_NPC), PriestRenderer::new);
        EntityRenderers.register(AWCoreRegistryAccess.entityType(AWCoreIds.SIEGE_ENGINEER_NPC), SiegeEngineerRenderer::new);
        EntityRenderers.register(AWCoreRegistryAccess.entityType(AWCoreIds.MODERN_SOLDIER_NPC), ModernSoldierRenderer::new);
        EntityRenderers.register(AWCoreRegistryAccess.entityType(AWCoreIds.SHIP_CAPTAIN_NPC), ShipCaptainRenderer::new);
        EntityRenderers.register(AWCoreRegistryAccess.entityType(AWCoreIds.FACTION_SOLDIER_NPC), FactionSoldierRenderer::new);
        EntityRenderers.register(AWCoreRegistryAccess.entityType(AWCoreIds.FACTION_SOLDIER_ELITE_NPC), FactionSoldierEliteRenderer::new);
        EntityRenderers.register(AWCoreRegistryAccess.entityType(AWCoreIds.FACTION_ARCHER_NPC), FactionArcherRenderer::new);
        EntityRenderers.register(AWCoreRegistryAccess.entityType(AWCoreIds.FACTION_ARCHER_ELITE_NPC), FactionArcherEliteRenderer::new);
        EntityRenderers.register(AWCoreRegistryAccess.entityType(AWCoreIds.FACTION_CAVALRY_NPC), FactionCavalryRenderer::new);
        EntityRenderers.register(AWCoreRegistryAccess.entityType(AWCoreIds.FACTION_MOUNTED_ARCHER_NPC), FactionMountedArcherRenderer::new);
        EntityRenderers.register(AWCoreRegistryAccess.entityType(AWCoreIds.FACTION_LEADER_NPC), FactionLeaderRenderer::new);
        EntityRenderers.register(AWCoreRegistryAccess.entityType(AWCoreIds.FACTION_LEADER_ELITE_NPC), FactionLeaderEliteRenderer::new);
        EntityRenderers.register(AWCoreRegistryAccess.entityType(AWCoreIds.FACTION_SIEGE_ENGINEER_NPC), FactionSiegeEngineerRenderer::new);
        EntityRenderers.register(AWCoreRegistryAccess.entityType(AWCoreIds.FACTION_CIVILIAN_MALE_NPC), FactionCivilianMaleRenderer::new);
        EntityRenderers.register(AWCoreRegistryAccess.entityType(AWCoreIds.FACTION_CIVILIAN_FEMALE_NPC), FactionCivilianFemaleRenderer::new);
        EntityRenderers.register(AWCoreRegistryAccess.entityType(AWCoreIds.FACTION_PRIEST_NPC), FactionPriestRenderer::new);
        EntityRenderers.register(AWCoreRegistryAccess.entityType(AWCoreIds.FACTION_SPELLCASTER_NPC), FactionSpellcasterRenderer::new);
        EntityRenderers.register(AWCoreRegistryAccess.entityType(AWCoreIds.FACTION_BARD_NPC), FactionBardRenderer::new);
        EntityRenderers.register(AWCoreRegistryAccess.entityType(AWCoreIds.FACTION_TRADER_NPC), FactionTraderRenderer::new);
    }

    /**
     * Renderer shared by all NPC types: it keeps a wide and a slim model of the same model class,
     * swaps between them per entity on each render call, and draws task icons after the body.
     */
    private abstract static class BaseNpcRenderer<T extends NpcBaseEntity> extends HumanoidMobRenderer<T, HumanoidModel<T>> {
        private final HumanoidModel<T> wideModel;
        private final HumanoidModel<T> slimModel;

        /**
         * The wide model is handed to the superclass as the starting model; the slim one is held
         * only for the per-entity swap in m_7392_.
         */
        private BaseNpcRenderer(EntityRendererProvider.Context context, HumanoidModel<T> wideModel, HumanoidModel<T> slimModel) {
            super(context, wideModel, 0.5F);
            this.wideModel = wideModel;
            this.slimModel = slimModel;
            // Held-item and armor layers are built with this renderer as their parent; the armor
            // layer gets its own two HumanoidModel instances rather than sharing the wide or slim
            // model.
            this.m_115326_(new ItemInHandLayer<>(this, context.m_234598_()));
            this.m_115326_(new HumanoidArmorLayer<>(this,
                    new HumanoidModel<>(context.m_174023_(ModelLayers.f_171164_)),
                    new HumanoidModel<>(context.m_174023_(ModelLayers.f_171165_)),
                    context.m_266367_()));
        }

        @Override
        public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
            // The model field is reassigned on every call and before the super call, so the body
            // renders with the slim model when isAlexModel() is true and the wide one otherwise;
            // since one renderer serves every entity of its type, skipping this would leave the
            // previous entity's choice in place.
            this.f_115290_ = entity.isAlexModel() ? this.slimModel : this.wideModel;
            super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
            // Icons are drawn after the body and reuse the caller's packed light, so they are lit
            // like the NPC itself.
            this.renderStatusIcons(entity, poseStack, bufferSource, packedLight);
        }

        // Draws the active AI task icons as a camera-facing row above the NPC's head.
        private void renderStatusIcons(T entity, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
            // Skips icons when f_114476_.f_114358_ is null, when m_114471_ for the entity is above
            // 64 squared (4096, so 4096 itself still passes), when there is no local player
            // object, or when that player's m_142582_ check on the entity is false.
            if (this.f_114476_.f_114358_ == null || this.f_114476_.m_114471_(entity) > 64.0 * 64.0 || Minecraft.m_91087_().f_91074_ == null || !Minecraft.m_91087_().f_91074_.m_142582_(entity)) {
                return;
            }
            // The list is rebuilt on each call from the entity's current flags, so the icons
            // follow flag changes with no cached state here.
            List<ResourceLocation> icons = statusIcons(entity.getStatusIconFlags());
            // With no flag bits set nothing has been pushed onto the pose stack yet, so this early
            // return needs no cleanup.
            if (icons.isEmpty()) {
                return;
            }
            // One icon unit equals 0.02666667 world units, so a 16-unit icon is about 0.43 blocks
            // wide and the 20-unit spacing leaves 4 units between neighbours.
            float scale = 0.02666667F;
            // Centres the row: for 3 icons startX is -(2 * 20 / 2) * scale = -20 * scale, and the
            // loop divides the scale back out, giving icon centres at -20, 0 and 20.
            float startX = -((icons.size() - 1) * 20.0F / 2.0F) * scale;
            // Anchors the row 0.5 above the value of m_20206_ for the entity, measured from the
            // render origin the caller's pose stack is at.
            float y = entity.m_20206_() + 0.5F;
            // Matched by the m_85849_ after the loop, so the translate, rotation and scale below
            // apply only to the icons and the caller's stack is left as it was.
            poseStack.m_85836_();
            poseStack.m_85837_(0.0D, y, 0.0D);
            // The rotation from f_114476_.m_253208_() is applied before scaling, so each flat quad
            // is turned as a whole before being sized.
            poseStack.m_252781_(this.f_114476_.m_253208_());
            // Negating x and y flips the icon plane, so a quad spanning y from -16 to 0 has one
            // edge at the anchor and the other 16 * 0.02666667 ≈ 0.43 above it.
            poseStack.m_85841_(-scale, -scale, scale);
            // Indexed loop because i drives each icon's x offset.
            for (int i = 0; i < icons.size(); i++) {
                ResourceLocation icon = icons.get(i);
                // Each icon has its own texture, so a buffer is requested per icon from a render
                // type built for that texture rather than reusing one consumer.
                VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110473_(icon));
                // x is in icon units and steps by 20 from the row start; for 2 icons the centres
                // are -10 and 10.
                float x = (startX / scale) + i * 20.0F;
                // -16 is the quad's top edge in icon units, and with the 16-unit height its bottom
                // edge lands at y 0, the anchor.
                drawIcon(poseStack, consumer, x, -16.0F, packedLight);
            }
            poseStack.m_85849_();
        }

        /**
         * Turns the bit mask from getStatusIconFlags into texture ids, testing bits in a fixed
         * order from 1 up to 8192, which is also the order of increasing x in the row; bits above
         * 8192 are ignored. For example, flags 17 (1 + 16) gives task_attack then task_work, and
         * flags 0 gives an empty list.
         */
        private List<ResourceLocation> statusIcons(int flags) {
            List<ResourceLocation> icons = new ArrayList<>();
            addIcon(icons, flags, 1, "task_attack");
            addIcon(icons, flags, 2, "task_upkeep");
            addIcon(icons, flags, 4, "task_upkeep2");
            addIcon(icons, flags, 8, "task_home");
            addIcon(icons, flags, 16, "task_work");
            addIcon(icons, flags, 32, "task_patrol");
            addIcon(icons, flags, 64, "task_guard");
            addIcon(icons, flags, 128, "task_follow");
            addIcon(icons, flags, 256, "task_wander");
            addIcon(icons, flags, 512, "task_move");
            addIcon(icons, flags, 1024, "task_alarm");
            addIcon(icons, flags, 2048, "task_flee");
            addIcon(icons, flags, 4096, "task_sleep");
            addIcon(icons, flags, 8192, "task_rain");
            return icons;
        }

        /**
         * Each call passes a single-bit flag, so this is a plain bit test; every bit is tested
         * once, so no icon can be added twice.
         */
        private void addIcon(List<ResourceLocation> icons, int flags, int flag, String name) {
            if ((flags & flag) != 0) {
                icons.add(this.aiIcon(name));
            }
        }

        /**
         * Builds a new id under textures/entity/npc/ai/ on every call, so each render call with
         * icons creates fresh ids.
         */
        private ResourceLocation aiIcon(String name) {
            return AWCoreIds.id("textures/entity/npc/ai/" + name + ".png");
        }

        /**
         * Emits one 16 by 16 quad centred horizontally on x with its top edge at y, with corners
         * in the order (left, bottom), (right, bottom), (right, top), (left, top); v is 1 on the
         * bottom edge and 0 on the top, so the whole texture maps once onto the quad.
         */
        private void drawIcon(PoseStack poseStack, VertexConsumer consumer, float x, float y, int packedLight) {
            // Matrices are read once from the current pose, after the translate, rotation and
            // scale, so all four corners share them.
            PoseStack.Pose pose = poseStack.m_85850_();
            Matrix4f matrix = pose.m_252922_();
            Matrix3f normal = pose.m_252943_();
            float left = x - 8.0F;
            float right = x + 8.0F;
            float top = y;
            float bottom = y + 16.0F;
            iconVertex(consumer, matrix, normal, left, bottom, 0.0F, 1.0F, 1.0F, packedLight);
            iconVertex(consumer, matrix, normal, right, bottom, 1.0F, 1.0F, 1.0F, packedLight);
            iconVertex(consumer, matrix, normal, right, top, 1.0F, 0.0F, 1.0F, packedLight);
            iconVertex(consumer, matrix, normal, left, top, 0.0F, 0.0F, 1.0F, packedLight);
        }

        /**
         * Writes one vertex: position through the pose matrix at z 0, opaque white so the texture
         * colours pass through unchanged, the given u and v, the OverlayTexture.f_118083_
         * constant, the caller's packed light, and a normal of (0, 0, normalZ) through the normal
         * matrix; every caller passes normalZ 1.0.
         */
        private void iconVertex(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal, float x, float y, float u, float v, float normalZ, int packedLight) {
            consumer.m_252986_(matrix, x, y, 0.0F)
                    .m_6122_(255, 255, 255, 255)
                    .m_7421_(u, v)
                    .m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(packedLight)
                    .m_252939_(normal, 0.0F, 0.0F, normalZ)
                    .m_5752_();
        }
    }

    /**
     * Plain NPC renderer: wide and slim NpcHumanoidModel instances are built from the ModelLayers
     * entries f_171162_ and f_171166_ in that order, so the first is the default and the second is
     * used when isAlexModel() is true. Every renderer below follows the same pattern.
     */
    private static class WorkerRenderer extends BaseNpcRenderer<WorkerNpcEntity> {
        private WorkerRenderer(EntityRendererProvider.Context context) {
            super(context, new NpcHumanoidModel<>(context.m_174023_(ModelLayers.f_171162_)), new NpcHumanoidModel<>(context.m_174023_(ModelLayers.f_171166_)));
        }

        /**
         * Texture choice is left entirely to NpcSkinRegistry; this renderer adds no per-type
         * fallback.
         */
        @Override
        public ResourceLocation m_5478_(WorkerNpcEntity entity) {
            return NpcSkinRegistry.textureFor(entity);
        }
    }

    /**
     * Uses ShieldingHumanoidModel for both model slots, as do the faction soldier, elite soldier,
     * cavalry, leader and elite leader renderers; all other NPC renderers use NpcHumanoidModel.
     */
    private static class CombatRenderer extends BaseNpcRenderer<CombatNpcEntity> {
        private CombatRenderer(EntityRendererProvider.Context context) {
            super(context, new ShieldingHumanoidModel<>(context.m_174023_(ModelLayers.f_171162_)), new ShieldingHumanoidModel<>(context.m_174023_(ModelLayers.f_171166_)));
        }

        @Override
        public ResourceLocation m_5478_(CombatNpcEntity entity) {
            return NpcSkinRegistry.textureFor(entity);
        }
    }

    private static class CourierRenderer extends BaseNpcRenderer<CourierNpcEntity> {
        private CourierRenderer(EntityRendererProvider.Context context) {
            super(context, new NpcHumanoidModel<>(context.m_174023_(ModelLayers.f_171162_)), new NpcHumanoidModel<>(context.m_174023_(ModelLayers.f_171166_)));
        }

        @Override
        public ResourceLocation m_5478_(CourierNpcEntity entity) {
            return NpcSkinRegistry.textureFor(entity);
        }
    }

    private static class TraderRenderer extends BaseNpcRenderer<TraderNpcEntity> {
        private TraderRenderer(EntityRendererProvider.Context context) {
            super(context, new NpcHumanoidModel<>(context.m_174023_(ModelLayers.f_171162_)), new NpcHumanoidModel<>(context.m_174023_(ModelLayers.f_171166_)));
        }

        @Override
        public ResourceLocation m_5478_(TraderNpcEntity entity) {
            return NpcSkinRegistry.textureFor(entity);
        }
    }

    private static class BardRenderer extends BaseNpcRenderer<BardNpcEntity> {
        private BardRenderer(EntityRendererProvider.Context context) {
            super(context, new NpcHumanoidModel<>(context.m_174023_(ModelLayers.f_171162_)), new NpcHumanoidModel<>(context.m_174023_(ModelLayers.f_171166_)));
        }

        @Override
        public ResourceLocation m_5478_(BardNpcEntity entity) {
            return NpcSkinRegistry.textureFor(entity);
        }
    }

    private static class PriestRenderer extends BaseNpcRenderer<PriestNpcEntity> {
        private PriestRenderer(EntityRendererProvider.Context context) {
            super(context, new NpcHumanoidModel<>(context.m_174023_(ModelLayers.f_171162_)), new NpcHumanoidModel<>(context.m_174023_(ModelLayers.f_171166_)));
        }

        @Override
        public ResourceLocation m_5478_(PriestNpcEntity entity) {
            return NpcSkinRegistry.textureFor(entity);
        }
    }

    private static class SiegeEngineerRenderer extends BaseNpcRenderer<SiegeEngineerNpcEntity> {
        private SiegeEngineerRenderer(EntityRendererProvider.Context context) {
            super(context, new NpcHumanoidModel<>(context.m_174023_(ModelLayers.f_171162_)), new NpcHumanoidModel<>(context.m_174023_(ModelLayers.f_171166_)));
        }

        @Override
        public ResourceLocation m_5478_(SiegeEngineerNpcEntity entity) {
            return NpcSkinRegistry.textureFor(entity);
        }
    }

    /**
     * Despite the soldier role, this renderer uses NpcHumanoidModel rather than the shield model.
     */
    private static class ModernSoldierRenderer extends BaseNpcRenderer<ModernSoldierNpcEntity> {
        private ModernSoldierRenderer(EntityRendererProvider.Context context) {
            super(context, new NpcHumanoidModel<>(context.m_174023_(ModelLayers.f_171162_)), new NpcHumanoidModel<>(context.m_174023_(ModelLayers.f_171166_)));
        }

        @Override
        public ResourceLocation m_5478_(ModernSoldierNpcEntity entity) {
            return NpcSkinRegistry.textureFor(entity);
        }
    }

    private static class ShipCaptainRenderer extends BaseNpcRenderer<ShipCaptainNpcEntity> {
        private ShipCaptainRenderer(EntityRendererProvider.Context context) {
            super(context, new NpcHumanoidModel<>(context.m_174023_(ModelLayers.f_171162_)), new NpcHumanoidModel<>(context.m_174023_(ModelLayers.f_171166_)));
        }

        @Override
        public ResourceLocation m_5478_(ShipCaptainNpcEntity entity) {
            return NpcSkinRegistry.textureFor(entity);
        }
    }

    /**
     * Faction soldier with the shield model, registered against FACTION_SOLDIER_NPC.
     */
    private static class FactionSoldierRenderer extends BaseNpcRenderer<FactionSoldierNpcEntity> {
        private FactionSoldierRenderer(EntityRendererProvider.Context context) {
            super(context, new ShieldingHumanoidModel<>(context.m_174023_(ModelLayers.f_171162_)), new ShieldingHumanoidModel<>(context.m_174023_(ModelLayers.f_171166_)));
        }

        @Override
        public ResourceLocation m_5478_(FactionSoldierNpcEntity entity) {
            return NpcSkinRegistry.textureFor(entity);
        }
    }

    private static class FactionSoldierEliteRenderer extends BaseNpcRenderer<FactionSoldierEliteNpcEntity> {
        private FactionSoldierEliteRenderer(EntityRendererProvider.Context context) {
            super(context, new ShieldingHumanoidModel<>(context.m_174023_(ModelLayers.f_171162_)), new ShieldingHumanoidModel<>(context.m_174023_(ModelLayers.f_171166_)));
        }

        @Override
        public ResourceLocation m_5478_(FactionSoldierEliteNpcEntity entity) {
            return NpcSkinRegistry.textureFor(entity);
        }
    }

    private static class FactionArcherRenderer extends BaseNpcRenderer<FactionArcherNpcEntity> {
        private FactionArcherRenderer(EntityRendererProvider.Context context) {
            super(context, new NpcHumanoidModel<>(context.m_174023_(ModelLayers.f_171162_)), new NpcHumanoidModel<>(context.m_174023_(ModelLayers.f_171166_)));
        }

        @Override
        public ResourceLocation m_5478_(FactionArcherNpcEntity entity) {
            return NpcSkinRegistry.textureFor(entity);
        }
    }

    private static class FactionArcherEliteRenderer extends BaseNpcRenderer<FactionArcherEliteNpcEntity> {
        private FactionArcherEliteRenderer(EntityRendererProvider.Context context) {
            super(context, new NpcHumanoidModel<>(context.m_174023_(ModelLayers.f_171162_)), new NpcHumanoidModel<>(context.m_174023_(ModelLayers.f_171166_)));
        }

        @Override
        public ResourceLocation m_5478_(FactionArcherEliteNpcEntity entity) {
            return NpcSkinRegistry.textureFor(entity);
        }
    }

    /**
     * Cavalry shares the shield model, while the mounted archer below uses the plain
     * NpcHumanoidModel.
     */
    private static class FactionCavalryRenderer extends BaseNpcRenderer<FactionCavalryNpcEntity> {
        private FactionCavalryRenderer(EntityRendererProvider.Context context) {
            super(context, new ShieldingHumanoidModel<>(context.m_174023_(ModelLayers.f_171162_)), new ShieldingHumanoidModel<>(context.m_174023_(ModelLayers.f_171166_)));
        }

        @Override
        public ResourceLocation m_5478_(FactionCavalryNpcEntity entity) {
            return NpcSkinRegistry.textureFor(entity);
        }
    }

    /**
     * Mounted archer uses NpcHumanoidModel like the foot archers, not the shield model the cavalry
     * uses.
     */
    private static class FactionMountedArcherRenderer extends BaseNpcRenderer<FactionMountedArcherNpcEntity> {
        private FactionMountedArcherRenderer(EntityRendererProvider.Context context) {
            super(context, new NpcHumanoidModel<>(context.m_174023_(ModelLayers.f_171162_)), new NpcHumanoidModel<>(context.m_174023_(ModelLayers.f_171166_)));
        }

        @Override
        public ResourceLocation m_5478_(FactionMountedArcherNpcEntity entity) {
            return NpcSkinRegistry.textureFor(entity);
        }
    }

    private static class FactionLeaderRenderer extends BaseNpcRenderer<FactionLeaderNpcEntity> {
        private FactionLeaderRenderer(EntityRendererProvider.Context context) {
            super(context, new ShieldingHumanoidModel<>(context.m_174023_(ModelLayers.f_171162_)), new ShieldingHumanoidModel<>(context.m_174023_(ModelLayers.f_171166_)));
        }

        @Override
        public ResourceLocation m_5478_(FactionLeaderNpcEntity entity) {
            return NpcSkinRegistry.textureFor(entity);
        }
    }

    private static class FactionLeaderEliteRenderer extends BaseNpcRenderer<FactionLeaderEliteNpcEntity> {
        private FactionLeaderEliteRenderer(EntityRendererProvider.Context context) {
            super(context, new ShieldingHumanoidModel<>(context.m_174023_(ModelLayers.f_171162_)), new ShieldingHumanoidModel<>(context.m_174023_(ModelLayers.f_171166_)));
        }

        @Override
        public ResourceLocation m_5478_(FactionLeaderEliteNpcEntity entity) {
            return NpcSkinRegistry.textureFor(entity);
        }
    }

    private static class FactionSiegeEngineerRenderer extends BaseNpcRenderer<FactionSiegeEngineerNpcEntity> {
        private FactionSiegeEngineerRenderer(EntityRendererProvider.Context context) {
            super(context, new NpcHumanoidModel<>(context.m_174023_(ModelLayers.f_171162_)), new NpcHumanoidModel<>(context.m_174023_(ModelLayers.f_171166_)));
        }

        @Override
        public ResourceLocation m_5478_(FactionSiegeEngineerNpcEntity entity) {
            return NpcSkinRegistry.textureFor(entity);
        }
    }

    private static class FactionCivilianMaleRenderer extends BaseNpcRenderer<FactionCivilianMaleNpcEntity> {
        private FactionCivilianMaleRenderer(EntityRendererProvider.Context context) {
            super(context, new NpcHumanoidModel<>(context.m_174023_(ModelLayers.f_171162_)), new NpcHumanoidModel<>(context.m_174023_(ModelLayers.f_171166_)));
        }

        @Override
        public ResourceLocation m_5478_(FactionCivilianMaleNpcEntity entity) {
            return NpcSkinRegistry.textureFor(entity);
        }
    }

    private static class FactionCivilianFemaleRenderer extends BaseNpcRenderer<FactionCivilianFemaleNpcEntity> {
        private FactionCivilianFemaleRenderer(EntityRendererProvider.Context context) {
            super(context, new NpcHumanoidModel<>(context.m_174023_(ModelLayers.f_171162_)), new NpcHumanoidModel<>(context.m_174023_(ModelLayers.f_171166_)));
        }

        @Override
        public ResourceLocation m_5478_(FactionCivilianFemaleNpcEntity entity) {
            return NpcSkinRegistry.textureFor(entity);
        }
    }

    private static class FactionPriestRenderer extends BaseNpcRenderer<FactionPriestNpcEntity> {
        private FactionPriestRenderer(EntityRendererProvider.Context context) {
            super(context, new NpcHumanoidModel<>(context.m_174023_(ModelLayers.f_171162_)), new NpcHumanoidModel<>(context.m_174023_(ModelLayers.f_171166_)));
        }

        @Override
        public ResourceLocation m_5478_(FactionPriestNpcEntity entity) {
            return NpcSkinRegistry.textureFor(entity);
        }
    }

    private static class FactionSpellcasterRenderer extends BaseNpcRenderer<FactionSpellcasterNpcEntity> {
        private FactionSpellcasterRenderer(EntityRendererProvider.Context context) {
            super(context, new NpcHumanoidModel<>(context.m_174023_(ModelLayers.f_171162_)), new NpcHumanoidModel<>(context.m_174023_(ModelLayers.f_171166_)));
        }

        @Override
        public ResourceLocation m_5478_(FactionSpellcasterNpcEntity entity) {
            return NpcSkinRegistry.textureFor(entity);
        }
    }

    private static class FactionBardRenderer extends BaseNpcRenderer<FactionBardNpcEntity> {
        private FactionBardRenderer(EntityRendererProvider.Context context) {
            super(context, new NpcHumanoidModel<>(context.m_174023_(ModelLayers.f_171162_)), new NpcHumanoidModel<>(context.m_174023_(ModelLayers.f_171166_)));
        }

        @Override
        public ResourceLocation m_5478_(FactionBardNpcEntity entity) {
            return NpcSkinRegistry.textureFor(entity);
        }
    }

    /**
     * Last NPC renderer, registered at the end of registerNpcRenderers against FACTION_TRADER_NPC.
     */
    private static class FactionTraderRenderer extends BaseNpcRenderer<FactionTraderNpcEntity> {
        private FactionTraderRenderer(EntityRendererProvider.Context context) {
            super(context, new NpcHumanoidModel<>(context.m_174023_(ModelLayers.f_171162_)), new NpcHumanoidModel<>(context.m_174023_(ModelLayers.f_171166_)));
        }

        @Override
        public ResourceLocation m_5478_(FactionTraderNpcEntity entity) {
            return NpcSkinRegistry.textureFor(entity);
        }
    }

    /**
     * NpcHumanoidModel subclass used by the six shield-using renderers, built from the same
     * ModelPart root its parent receives.
     */
    private static class ShieldingHumanoidModel<T extends NpcBaseEntity> extends NpcHumanoidModel<T> {
        private ShieldingHumanoidModel(ModelPart root) {
            super(root);
        }

        @Override
        public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
            super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        }
    }

}
