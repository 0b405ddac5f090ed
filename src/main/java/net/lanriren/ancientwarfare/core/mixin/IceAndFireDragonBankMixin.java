/*
 * Replaces Ice and Fire's chain-buffer yaw update for dragons that DragonRiderController reports
 * as having a client rider. The dragon then banks in proportion to how fast its rotation is
 * changing. Unridden entities fall through to the original calculation.
 */
package net.lanriren.ancientwarfare.core.mixin;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.lanriren.ancientwarfare.core.entity.DragonRiderController;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.github.alexthe666.iceandfire.client.model.IFChainBuffer", remap = false)
abstract class IceAndFireDragonBankMixin {
    /**
     * Shadowed fields of IFChainBuffer: prevYawVariation keeps the prior tick's value so the model
     * can interpolate between the two.
     */
    @Shadow private float yawVariation;
    @Shadow private float prevYawVariation;

    @Inject(method = "calculateChainFlapBuffer(FIFFLnet/minecraft/world/entity/LivingEntity;)V", at = @At("HEAD"), cancellable = true)
    private void ancientwarfare$bankWithTurn(float maxAngle, int delay, float decrement, float divisor, LivingEntity entity, CallbackInfo callback) {
        if (DragonRiderController.clientRider(entity) == null) return;
        // Wrapped per-tick rotation difference, so a turn crossing the ±180 seam still gives a
        // small rate.
        float rate = Mth.m_14177_(entity.f_20884_ - entity.f_20883_);
        float targetBank = Mth.m_14036_(rate * 4.0F, -23.0F, 23.0F);
        prevYawVariation = yawVariation;
        // Eases 20% toward the target, capped at 2.5 per tick. Rate 3 gives target 12, so from 0
        // the bank moves to 2.4. Rate 10 gives 40, clamped to 23, and the step of 4.6 is capped to
        // 2.5.
        yawVariation += Mth.m_14036_((targetBank - yawVariation) * 0.20F, -2.5F, 2.5F);
        // Cancelling skips the original buffer math, which would otherwise overwrite the bank just
        // set.
        callback.cancel();
    }
}
