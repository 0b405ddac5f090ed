package net.lanriren.ancientwarfare.fabric.mixin;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

import net.minecraft.class_3283;
import net.minecraft.class_3285;
import net.lanriren.ancientwarfare.fabric.resource.FabricLootTableOverridePack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3283.class)
public abstract class PackRepositoryMixin {
	@Shadow
	@Final
	@Mutable
	private Set<class_3285> field_14227;

	@Unique
	private boolean ancientWarfare$overrideSourceAdded;

	@Inject(method = "reload", at = @At("HEAD"))
	private void ancientWarfare$addLootOverrideSource(CallbackInfo callback) {
		if (ancientWarfare$overrideSourceAdded) {
			return;
		}
		this.field_14227 = ImmutableSet.<class_3285>builder().addAll(this.field_14227).add(FabricLootTableOverridePack.repositorySource()).build();
		ancientWarfare$overrideSourceAdded = true;
	}
}
