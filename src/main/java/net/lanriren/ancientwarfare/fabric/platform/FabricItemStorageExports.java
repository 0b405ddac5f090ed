/*
 * Registers a fallback with Fabric's sided item storage lookup, so block entities without their
 * own registration still expose items. A mailbox asked with a side exposes its received or send
 * container, depending on that side's access mode, and an empty storage for any other mode. Other
 * Containers are wrapped whole, and anything else gets no storage.
 */
package net.lanriren.ancientwarfare.fabric.platform;

import net.fabricmc.fabric.api.transfer.v1.item.InventoryStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.minecraft.world.Container;
import net.minecraft.core.Direction;
import net.lanriren.ancientwarfare.core.tile.MailboxBlockEntity;

public final class FabricItemStorageExports {
    private FabricItemStorageExports() {}

    public static void register() {
        ItemStorage.SIDED.registerFallback((world, pos, state, blockEntity, side) -> {
            // A mailbox queried with a null side skips this branch and goes on to the Container
            // check.
            if (blockEntity instanceof MailboxBlockEntity mailbox && side != null) return mailboxStorage(mailbox, side);
            if (blockEntity instanceof Container container) return InventoryStorage.of(container, side);
            return null;
        });
    }

    private static Storage<ItemVariant> mailboxStorage(MailboxBlockEntity mailbox, Direction side) {
        return switch (mailbox.getInventoryAccess(side)) {
            case INPUT -> InventoryStorage.of(mailbox.receivedContainer(), side);
            case OUTPUT -> InventoryStorage.of(mailbox.sendContainer(), side);
            default -> Storage.empty();
        };
    }
}
