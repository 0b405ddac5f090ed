/*
 * Carries warehouse screen actions from client to server over one Forge SimpleChannel.
 * platformAdapter gives the shared code a PlatformWarehouseNetwork whose methods each wrap their
 * arguments in one of eight private packet records and send it to the server. register binds those
 * records to message ids 0 to 7 with their encoder, decoder and handler, and needs to run before
 * any adapter method sends. On the server each handler queues its work through the network
 * context: block-targeted packets first pass a reach check, while menu packets go to the sender's
 * open menu or to static receive methods on WarehouseControlMenu and WarehouseStorageMenu.
 */
package net.lanriren.ancientwarfare.core.neoforge;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.lanriren.ancientwarfare.core.common.platform.PlatformWarehouseNetwork;
import net.lanriren.ancientwarfare.core.menu.WarehouseControlMenu;
import net.lanriren.ancientwarfare.core.menu.WarehouseStorageMenu;
import net.lanriren.ancientwarfare.core.tile.WarehouseInterfaceBlockEntity;
import net.lanriren.ancientwarfare.core.tile.WarehouseStockViewerBlockEntity;

public final class NeoForgeWarehouseNetwork
{
    /**
     * Both channel checks are PROTOCOL_VERSION::equals, so a remote side is accepted only when it
     * reports exactly this string; any change to a packet layout below needs a new value here or
     * mismatched builds still connect.
     */
    private static final String PROTOCOL_VERSION = "1";
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("ancientwarfare", "warehouse"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals);

    private NeoForgeWarehouseNetwork()
    {
    }

    /**
     * Reach gate shared by the block-targeted handlers: passes the block's centre (each coordinate
     * plus 0.5) to m_20275_ and accepts the position only when the result is at most 64.0, so a
     * packet naming a far position never gets its block entity looked up.
     */
    private static boolean isWithinReach(ServerPlayer player, BlockPos pos)
    {
        return player.m_20275_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D) <= 64.0D;
    }

    public static void register()
    {
        // The ids 0 to 7 are part of the wire format and must name the same record on client and
        // server; within each record, encode and decode must write and read fields in the same
        // order.
        CHANNEL.messageBuilder(InterfaceFilterPacket.class, 0)
            .encoder(InterfaceFilterPacket::encode)
            .decoder(InterfaceFilterPacket::decode)
            .consumerMainThread(InterfaceFilterPacket::handle)
            .add();
        CHANNEL.messageBuilder(SearchPacket.class, 1)
            .encoder(SearchPacket::encode)
            .decoder(SearchPacket::decode)
            .consumerMainThread(SearchPacket::handle)
            .add();
        CHANNEL.messageBuilder(StockFilterPacket.class, 2)
            .encoder(StockFilterPacket::encode)
            .decoder(StockFilterPacket::decode)
            .consumerMainThread(StockFilterPacket::handle)
            .add();
        CHANNEL.messageBuilder(ScrollPacket.class, 3)
            .encoder(ScrollPacket::encode)
            .decoder(ScrollPacket::decode)
            .consumerMainThread(ScrollPacket::handle)
            .add();
        CHANNEL.messageBuilder(ClickEntryPacket.class, 4)
            .encoder(ClickEntryPacket::encode)
            .decoder(ClickEntryPacket::decode)
            .consumerMainThread(ClickEntryPacket::handle)
            .add();
        CHANNEL.messageBuilder(StorageScrollPacket.class, 5)
            .encoder(StorageScrollPacket::encode)
            .decoder(StorageScrollPacket::decode)
            .consumerMainThread(StorageScrollPacket::handle)
            .add();
        CHANNEL.messageBuilder(StorageClickPacket.class, 6)
            .encoder(StorageClickPacket::encode)
            .decoder(StorageClickPacket::decode)
            .consumerMainThread(StorageClickPacket::handle)
            .add();
        CHANNEL.messageBuilder(StorageFilterPacket.class, 7)
            .encoder(StorageFilterPacket::encode)
            .decoder(StorageFilterPacket::decode)
            .consumerMainThread(StorageFilterPacket::handle)
            .add();
    }

    public static PlatformWarehouseNetwork platformAdapter()
    {
        // Each call builds a fresh stateless adapter, and each of its methods sends exactly one
        // packet to the server at once.
        return new PlatformWarehouseNetwork()
        {
            @Override
            public void setInterfaceFilter(BlockPos pos, int entry, ItemStack stack, int size)
            {
                CHANNEL.sendToServer(new InterfaceFilterPacket(pos, 0, entry, stack, size));
            }

            @Override
            public void addInterfaceFilter(BlockPos pos)
            {
                // The server handler for action 1 calls addFilter() with no arguments, so entry 0,
                // f_41583_ and size 0 only fill the record's fields.
                CHANNEL.sendToServer(new InterfaceFilterPacket(pos, 1, 0, ItemStack.f_41583_, 0));
            }

            @Override
            public void removeInterfaceFilter(BlockPos pos, int entry)
            {
                // Only the entry index matters for action 2; stack and size are ignored by the
                // handler.
                CHANNEL.sendToServer(new InterfaceFilterPacket(pos, 2, entry, ItemStack.f_41583_, 0));
            }

            @Override
            public void setSearch(String search)
            {
                // Null becomes the empty text so the encoder always receives a string to write.
                CHANNEL.sendToServer(new SearchPacket(search == null ? "" : search));
            }

            @Override
            public void setStockFilter(BlockPos pos, int entry, ItemStack stack)
            {
                CHANNEL.sendToServer(new StockFilterPacket(pos, entry, stack));
            }

            @Override
            public void setScrollRow(int row)
            {
                // Negative rows are clamped to 0 here, and the decoder clamps again, so the
                // server-side value is non-negative whoever built the packet.
                CHANNEL.sendToServer(new ScrollPacket(Math.max(0, row)));
            }

            @Override
            public void clickEntry(int containerId, int slot, int button, ClickType clickType, ItemStack item,
                    ItemStack carried)
            {
                CHANNEL.sendToServer(new ClickEntryPacket(containerId, slot, button, clickType, item, carried));
            }

            @Override
            public void setStorageScrollPixels(int containerId, int pixels)
            {
                // Same double clamp as the row scroll: here before sending and again in
                // StorageScrollPacket.decode.
                CHANNEL.sendToServer(new StorageScrollPacket(containerId, Math.max(0, pixels)));
            }

            @Override
            public void clickStorageEntry(int containerId, int entry, int button, ClickType clickType, ItemStack item,
                    ItemStack carried)
            {
                CHANNEL.sendToServer(new StorageClickPacket(containerId, entry, button, clickType, item, carried));
            }

            @Override
            public void changeStorageFilter(int containerId, int action, int entry, int count, ItemStack filter,
                    ItemStack carried)
            {
                CHANNEL.sendToServer(new StorageFilterPacket(containerId, action, entry, count, filter, carried));
            }
        };
    }

    /** Action codes: 0 sets a filter, 1 adds a filter, 2 removes a filter. */
    private record InterfaceFilterPacket(BlockPos pos, int action, int entry, ItemStack stack, int size)
    {
        /**
         * Field order here is the wire layout decode reads back: position, action, entry, stack,
         * size.
         */
        private static void encode(InterfaceFilterPacket packet, FriendlyByteBuf buffer)
        {
            buffer.m_130064_(packet.pos);
            buffer.m_130130_(packet.action);
            buffer.m_130130_(packet.entry);
            buffer.m_130055_(packet.stack);
            buffer.m_130130_(packet.size);
        }

        private static InterfaceFilterPacket decode(FriendlyByteBuf buffer)
        {
            return new InterfaceFilterPacket(buffer.m_130135_(), buffer.m_130242_(),
                buffer.m_130242_(), buffer.m_130267_(), buffer.m_130242_());
        }

        /**
         * Work runs inside enqueueWork and the packet is marked handled right after queuing. A
         * null sender, a position outside reach, or a block entity that is not a
         * WarehouseInterfaceBlockEntity all leave the world unchanged.
         */
        private static void handle(InterfaceFilterPacket packet, Supplier<NetworkEvent.Context> contextSupplier)
        {
            NetworkEvent.Context context = contextSupplier.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                if (player != null)
                {
                    BlockEntity blockEntity = isWithinReach(player, packet.pos)
                        ? player.m_9236_().m_7702_(packet.pos) : null;
                    if (blockEntity instanceof WarehouseInterfaceBlockEntity warehouseInterface)
                    {
                        // An action code outside 0 to 2 matches no branch and is dropped without
                        // effect.
                        if (packet.action == 1)
                            warehouseInterface.addFilter();
                        else if (packet.action == 2)
                            warehouseInterface.removeFilter(packet.entry);
                        else if (packet.action == 0)
                            warehouseInterface.setFilter(packet.entry, packet.stack, packet.size);
                    }
                }
            });
            context.setPacketHandled(true);
        }
    }

    private record SearchPacket(String search)
    {
        private static void encode(SearchPacket packet, FriendlyByteBuf buffer)
        {
            // The 64 limit is given to both the writer here and the reader in decode and has to
            // stay equal on both sides.
            buffer.m_130072_(packet.search, 64);
        }

        private static SearchPacket decode(FriendlyByteBuf buffer)
        {
            return new SearchPacket(buffer.m_130136_(64));
        }

        private static void handle(SearchPacket packet, Supplier<NetworkEvent.Context> contextSupplier)
        {
            NetworkEvent.Context context = contextSupplier.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                if (player != null)
                {
                    // No position or reach check: the search only ever reaches the menu the sender
                    // has open, and is dropped when that menu is not a WarehouseControlMenu.
                    AbstractContainerMenu openMenu = player.f_36096_;
                    if (openMenu instanceof WarehouseControlMenu menu)
                        menu.setSearch(packet.search);
                }
            });
            context.setPacketHandled(true);
        }
    }

    private record StockFilterPacket(BlockPos pos, int entry, ItemStack stack)
    {
        private static void encode(StockFilterPacket packet, FriendlyByteBuf buffer)
        {
            buffer.m_130064_(packet.pos);
            buffer.m_130130_(packet.entry);
            buffer.m_130055_(packet.stack);
        }

        private static StockFilterPacket decode(FriendlyByteBuf buffer)
        {
            return new StockFilterPacket(buffer.m_130135_(), buffer.m_130242_(), buffer.m_130267_());
        }

        private static void handle(StockFilterPacket packet, Supplier<NetworkEvent.Context> contextSupplier)
        {
            NetworkEvent.Context context = contextSupplier.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                if (player != null)
                {
                    // Same reach gate as the interface packet; only a
                    // WarehouseStockViewerBlockEntity takes the filter item, any other block
                    // entity or none means no change.
                    BlockEntity blockEntity = isWithinReach(player, packet.pos)
                        ? player.m_9236_().m_7702_(packet.pos) : null;
                    if (blockEntity instanceof WarehouseStockViewerBlockEntity viewer)
                        viewer.setFilterItem(packet.entry, packet.stack);
                }
            });
            context.setPacketHandled(true);
        }
    }

    private record ScrollPacket(int row)
    {
        private static void encode(ScrollPacket packet, FriendlyByteBuf buffer)
        {
            buffer.m_130130_(packet.row);
        }

        private static ScrollPacket decode(FriendlyByteBuf buffer)
        {
            // Clamped on receipt as well as before sending; for example a decoded -3 reaches
            // receiveScrollRow as 0.
            return new ScrollPacket(Math.max(0, buffer.m_130242_()));
        }

        private static void handle(ScrollPacket packet, Supplier<NetworkEvent.Context> contextSupplier)
        {
            NetworkEvent.Context context = contextSupplier.get();
            // Unlike the block-targeted packets, no null or reach test happens here; the sender
            // and row go straight to WarehouseControlMenu.receiveScrollRow.
            context.enqueueWork(() -> WarehouseControlMenu.receiveScrollRow(context.getSender(), packet.row));
            context.setPacketHandled(true);
        }
    }

    private record ClickEntryPacket(int containerId, int slot, int button, ClickType clickType, ItemStack item,
            ItemStack carried)
    {
        private static void encode(ClickEntryPacket packet, FriendlyByteBuf buffer)
        {
            buffer.m_130130_(packet.containerId);
            buffer.m_130130_(packet.slot);
            buffer.m_130130_(packet.button);
            // The click type is written with m_130068_ and read back in decode with m_130066_ for
            // ClickType, keeping both sides on the same enum.
            buffer.m_130068_(packet.clickType);
            // item is reduced before sending: when m_41619_ holds, f_41583_ is written, otherwise
            // the result of m_255036_(1); carried on the next line is written as given.
            buffer.m_130055_(packet.item.m_41619_() ? ItemStack.f_41583_ : packet.item.m_255036_(1));
            buffer.m_130055_(packet.carried);
        }

        private static ClickEntryPacket decode(FriendlyByteBuf buffer)
        {
            // Reads containerId, slot and button, then the click type, then item before carried,
            // mirroring encode exactly.
            return new ClickEntryPacket(buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_(),
                buffer.m_130066_(ClickType.class), buffer.m_130267_(), buffer.m_130267_());
        }

        private static void handle(ClickEntryPacket packet, Supplier<NetworkEvent.Context> contextSupplier)
        {
            NetworkEvent.Context context = contextSupplier.get();
            // All six fields reach WarehouseControlMenu.receiveEntryClick unchanged on the main
            // thread, with no sender or reach test in this handler.
            context.enqueueWork(() -> WarehouseControlMenu.receiveEntryClick(context.getSender(), packet.containerId,
                packet.slot, packet.button, packet.clickType, packet.item, packet.carried));
            context.setPacketHandled(true);
        }
    }

    private record StorageScrollPacket(int containerId, int pixels)
    {
        private static void encode(StorageScrollPacket packet, FriendlyByteBuf buffer)
        {
            buffer.m_130130_(packet.containerId);
            buffer.m_130130_(packet.pixels);
        }

        private static StorageScrollPacket decode(FriendlyByteBuf buffer)
        {
            // Only pixels are clamped to 0 on receipt; containerId is passed on as read.
            return new StorageScrollPacket(buffer.m_130242_(), Math.max(0, buffer.m_130242_()));
        }

        private static void handle(StorageScrollPacket packet, Supplier<NetworkEvent.Context> contextSupplier)
        {
            NetworkEvent.Context context = contextSupplier.get();
            context.enqueueWork(() -> WarehouseStorageMenu.receiveScrollPixels(context.getSender(), packet.containerId,
                packet.pixels));
            context.setPacketHandled(true);
        }
    }

    private record StorageClickPacket(int containerId, int entry, int button, ClickType clickType, ItemStack item,
            ItemStack carried)
    {
        private static void encode(StorageClickPacket packet, FriendlyByteBuf buffer)
        {
            buffer.m_130130_(packet.containerId);
            buffer.m_130130_(packet.entry);
            buffer.m_130130_(packet.button);
            buffer.m_130068_(packet.clickType);
            // Same reduction of the clicked item as in ClickEntryPacket; carried is written as
            // given.
            buffer.m_130055_(packet.item.m_41619_() ? ItemStack.f_41583_ : packet.item.m_255036_(1));
            buffer.m_130055_(packet.carried);
        }

        private static StorageClickPacket decode(FriendlyByteBuf buffer)
        {
            return new StorageClickPacket(buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_(),
                buffer.m_130066_(ClickType.class), buffer.m_130267_(), buffer.m_130267_());
        }

        private static void handle(StorageClickPacket packet, Supplier<NetworkEvent.Context> contextSupplier)
        {
            NetworkEvent.Context context = contextSupplier.get();
            // The storage click is routed to WarehouseStorageMenu.receiveEntryClick with the
            // sender and every field unchanged.
            context.enqueueWork(() -> WarehouseStorageMenu.receiveEntryClick(context.getSender(), packet.containerId,
                packet.entry, packet.button, packet.clickType, packet.item, packet.carried));
            context.setPacketHandled(true);
        }
    }

    private record StorageFilterPacket(int containerId, int action, int entry, int count, ItemStack filter,
            ItemStack carried)
    {
        private static void encode(StorageFilterPacket packet, FriendlyByteBuf buffer)
        {
            buffer.m_130130_(packet.containerId);
            buffer.m_130130_(packet.action);
            buffer.m_130130_(packet.entry);
            buffer.m_130130_(packet.count);
            // The filter stack is reduced the same way as the clicked item in the click packets;
            // carried is written as given.
            buffer.m_130055_(packet.filter.m_41619_() ? ItemStack.f_41583_ : packet.filter.m_255036_(1));
            buffer.m_130055_(packet.carried);
        }

        private static StorageFilterPacket decode(FriendlyByteBuf buffer)
        {
            // Nothing is clamped here: containerId, action, entry and count reach
            // receiveFilterAction exactly as read, in that order, followed by filter and carried.
            return new StorageFilterPacket(buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_(),
                buffer.m_130242_(), buffer.m_130267_(), buffer.m_130267_());
        }

        private static void handle(StorageFilterPacket packet, Supplier<NetworkEvent.Context> contextSupplier)
        {
            NetworkEvent.Context context = contextSupplier.get();
            context.enqueueWork(() -> WarehouseStorageMenu.receiveFilterAction(context.getSender(), packet.containerId,
                packet.action, packet.entry, packet.count, packet.filter, packet.carried));
            context.setPacketHandled(true);
        }
    }
}
