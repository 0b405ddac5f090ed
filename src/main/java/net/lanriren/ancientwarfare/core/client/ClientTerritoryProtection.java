/*
 * Holds the last accepted list of protected bounds together with its owner, dimension and receipt
 * time, and answers whether a position lies inside it. accept writes these static fields and
 * isProtected reads them.
 */
package net.lanriren.ancientwarfare.core.client;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.lanriren.ancientwarfare.core.structure.TerritoryProtectionData;

public final class ClientTerritoryProtection
{
  private static UUID recipient;

  private static ResourceLocation dimension;

  private static List<TerritoryProtectionData.ProtectedBounds> bounds = List.of();

  private static long receivedAt;

  private ClientTerritoryProtection()
  {
  }

  public static void accept(Player player, UUID owner, ResourceLocation world,
                            List<TerritoryProtectionData.ProtectedBounds> snapshot)
  {
    // Snapshots for another player or another dimension are dropped, and the previous one stays in
    // place.
    if (player == null || !player.m_20148_().equals(owner) ||
        !player.m_9236_().m_46472_().m_135782_().equals(world))
    {
      return;
    }
    recipient = owner;
    dimension = world;
    bounds = List.copyOf(snapshot);
    receivedAt = System.nanoTime();
  }

  public static boolean isProtected(Player player, BlockPos pos)
  {
    // Before any accept, recipient is null, so the UUID check fails and the result is false. A
    // snapshot older than 5,000,000,000 ns, that is 5 seconds, also gives false.
    return !player.m_7500_() && !player.m_5833_() &&
        player.m_20148_().equals(recipient) &&
        player.m_9236_().m_46472_().m_135782_().equals(dimension) &&
        System.nanoTime() - receivedAt < 5_000_000_000L &&
        bounds.stream().anyMatch(bound -> bound.contains(pos));
  }
}
