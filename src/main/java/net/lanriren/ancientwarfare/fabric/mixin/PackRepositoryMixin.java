/*
 * Adds the loot-table override source from FabricLootTableOverridePack to a PackRepository the
 * first time m_10506_ runs on that instance. The shadowed source set is swapped for a new
 * immutable set holding the old sources plus the override source. A per-instance flag stops later
 * calls from adding it again.
 */
package net.lanriren.ancientwarfare.fabric.mixin;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.repository.RepositorySource;
import net.lanriren.ancientwarfare.fabric.resource.FabricLootTableOverridePack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PackRepository.class)
public abstract class PackRepositoryMixin {
	@Shadow
	@Final
	@Mutable
	private Set<RepositorySource> f_10497_;

	@Unique
	private boolean ancientWarfare$overrideSourceAdded;

	@Inject(method = "m_10506_", at = @At("HEAD"))
	private void ancientWarfare$addLootOverrideSource(CallbackInfo callback) {
		// Without this guard, each later call would rebuild the set and ask repositorySource() for
		// another source.
		if (ancientWarfare$overrideSourceAdded) {
			return;
		}
		// @Mutable lets the final field be reassigned. ImmutableSet keeps insertion order, so the
		// existing sources come first and the override source comes last.
		this.f_10497_ = ImmutableSet.<RepositorySource>builder().addAll(this.f_10497_).add(FabricLootTableOverridePack.repositorySource()).build();
		ancientWarfare$overrideSourceAdded = true;
	}
}
