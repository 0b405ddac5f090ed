/*
 * Forces the isAiDisabled() check of Ice and Fire's EntityDragonBase to answer false when
 * DragonRiderController reports a client rider for that dragon. @Pseudo lets the mixin target a
 * class that may not be on the classpath.
 */
package net.lanriren.ancientwarfare.core.mixin;

import net.minecraft.world.entity.Entity;
import net.lanriren.ancientwarfare.core.entity.DragonRiderController;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.github.alexthe666.iceandfire.entity.EntityDragonBase", remap = false)
abstract class IceAndFireDragonAnimationMixin {
    @Inject(method = "isAiDisabled()Z", at = @At("HEAD"), cancellable = true)
    private void ancientwarfare$animateRiddenDragon(CallbackInfoReturnable<Boolean> result) {
        // The double cast through Object is the mixin idiom for treating this injected instance as
        // the target dragon entity.
        Entity dragon = (Entity) (Object) this;
        // Both the level flag and a rider must hold. Otherwise the original method runs unchanged.
        if (dragon.m_9236_().f_46443_ && DragonRiderController.clientRider(dragon) != null) result.setReturnValue(false);
    }
}
