/*
 * Draws a protection flag block entity as a waving banner whose texture is chosen from the flag's
 * name and, when the flag sits in a level and has an owner profile, a player head above it wearing
 * the owner's skin. Banner textures are looked up once per cleaned name and remembered; owner
 * skins come from the connection's player list when that player is present, otherwise from a size-
 * and time-limited cache filled in the background by the skin loader. invalidateResources empties
 * both caches so later frames look everything up again.
 */
package net.lanriren.ancientwarfare.core.client;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftProfileTexture;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.SkullModelBase;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.SkullBlockRenderer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.SkullBlock;
import net.lanriren.ancientwarfare.core.block.ProtectionFlagBlock;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.tile.ProtectionFlagBlockEntity;

public class ProtectionFlagRenderer implements BlockEntityRenderer<ProtectionFlagBlockEntity> {
    private static final ResourceLocation FALLBACK_TEXTURE = AWCoreIds.id("textures/entity/structure/banner/empire.png");
    /**
     * Keyed by cleaned flag name and grows until invalidateResources clears it.
     */
    private static final Map<String, ResourceLocation> TEXTURE_CACHE = new HashMap<>();
    /**
     * Holds at most 256 owner skins, each dropped ten minutes after insertion, so offline owners'
     * skins are requested again over time.
     */
    private static final Cache<SkinKey, OwnerSkin> SKINS = CacheBuilder.newBuilder()
            .maximumSize(256L)
            .expireAfterWrite(10L, TimeUnit.MINUTES)
            .build();

    private final LegacyProtectionFlagModel banner = new LegacyProtectionFlagModel();
    private final SkullModelBase ownerHead;

    public ProtectionFlagRenderer(BlockEntityRendererProvider.Context context) {
        this.ownerHead = SkullBlockRenderer.m_173661_(context.m_173585_()).get(SkullBlock.Types.PLAYER);
    }

    public static void invalidateResources() {
        TEXTURE_CACHE.clear();
        SKINS.invalidateAll();
    }

    @Override
    public void m_6922_(ProtectionFlagBlockEntity flag, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int light, int overlay) {
        int rotation = flag.m_58900_().m_61143_(ProtectionFlagBlock.ROTATION);
        // Without a level the wave uses the origin position, time 0 and no partial tick, and the
        // owner head is skipped.
        boolean inWorld = flag.m_58904_() != null;
        long time = inWorld ? flag.m_58904_().m_46467_() : 0L;
        banner.setWave(inWorld ? flag.m_58899_() : BlockPos.f_121853_, time, inWorld ? partialTick : 0F);

        poseStack.m_85836_();
        LegacyProtectionFlagModel.applyWorldTransform(poseStack, rotation);
        banner.render(poseStack, buffers.m_6299_(RenderType.m_110458_(flagTexture(flag.flagName()))), light, overlay);
        poseStack.m_85849_();

        if (!inWorld) {
            return;
        }
        flag.ownerProfile().ifPresent(profile -> {
            poseStack.m_85836_();
            // The head is raised 2 units above the flag's origin.
            poseStack.m_252880_(0F, 2F, 0F);
            // Head yaw follows the block rotation in 22.5-degree steps minus 180, so rotation 4
            // gives -90.
            SkullBlockRenderer.m_173663_(null, rotation * 22.5F - 180F, 0F, poseStack, buffers, light, ownerHead, RenderType.m_110473_(ownerSkin(profile)));
            poseStack.m_85849_();
        });
    }

    private static ResourceLocation ownerSkin(GameProfile profile) {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientPacketListener connection = minecraft.m_91403_();
        PlayerInfo online = connection == null ? null : connection.m_104949_(profile.getId());
        // A connected player's skin from the player list wins and is not cached here.
        if (online != null) {
            return online.m_105337_();
        }

        // The key holds every texture property value, sorted and joined, so a changed property
        // produces a new entry instead of returning the old skin.
        String textures = profile.getProperties().get("textures").stream()
                .map(com.mojang.authlib.properties.Property::getValue)
                .sorted()
                .collect(Collectors.joining("\n"));
        SkinKey key = new SkinKey(profile.getId(), textures);
        OwnerSkin skin = SKINS.getIfPresent(key);
        if (skin == null) {
            // A default skin derived from the UUID is cached and returned at once; the loader
            // callback later swaps in the real skin, which is why the holder field is volatile.
            skin = new OwnerSkin(DefaultPlayerSkin.m_118627_(profile.getId()));
            SKINS.put(key, skin);
            OwnerSkin destination = skin;
            GameProfile request = new GameProfile(profile.getId(), profile.getName());
            request.getProperties().putAll(profile.getProperties());
            minecraft.m_91109_().m_118817_(request, (type, location, texture) -> {
                // Only the SKIN texture type updates the holder; other types are ignored.
                if (type == MinecraftProfileTexture.Type.SKIN) {
                    destination.texture = location;
                }
            }, false);
        }
        return skin.texture;
    }

    private static ResourceLocation flagTexture(String flagName) {
        if (flagName == null || flagName.isBlank()) {
            return FALLBACK_TEXTURE;
        }
        // Lowercases and removes every character outside a-z, 0-9, underscore and hyphen, so "My
        // Flag!" becomes "myflag"; an emptied name or "generic" uses the fallback.
        String safeName = flagName.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_-]", "");
        if (safeName.isBlank() || "generic".equals(safeName)) {
            return FALLBACK_TEXTURE;
        }
        return TEXTURE_CACHE.computeIfAbsent(safeName, name -> {
            ResourceLocation requested = AWCoreIds.id("textures/entity/structure/banner/" + name + ".png");
            // The resource manager is checked once per name; a missing texture caches the
            // fallback, so the check is not repeated until the cache is cleared.
            return Minecraft.m_91087_().m_91098_().m_213713_(requested).isPresent() ? requested : FALLBACK_TEXTURE;
        });
    }

    /**
     * Mutable holder shared between the skin cache and the loader callback.
     */
    private static final class OwnerSkin {
        private volatile ResourceLocation texture;

        private OwnerSkin(ResourceLocation texture) {
            this.texture = texture;
        }
    }

    private record SkinKey(UUID owner, String textures) {
    }
}
