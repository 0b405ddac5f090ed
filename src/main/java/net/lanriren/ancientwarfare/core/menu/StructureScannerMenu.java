/*
 * Carries a structure scanner block's position, three optional marker positions (first, second and
 * build origin) and a count of template names, for a menu with no slots. On the server, the
 * markers come from the NBT of the scanner item in the opener's main hand, or the off hand when
 * the main hand holds no scanner. On the client, they are read back from the opening buffer. Both
 * paths end in the private constructor, which copies a ScannerState into final fields that the
 * getters expose.
 */
package net.lanriren.ancientwarfare.core.menu;

import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;

public class StructureScannerMenu extends AbstractContainerMenu {
    private final BlockPos pos;
    private final BlockPos firstPos;
    private final BlockPos secondPos;
    private final BlockPos buildOrigin;
    private final List<String> templateNames;

    public StructureScannerMenu(int id, Inventory inventory, BlockPos pos) {
        // The server side keeps no template names and passes an empty list.
        this(id, inventory, pos, scannerState(inventory), List.of());
    }

    public StructureScannerMenu(int id, Inventory inventory, FriendlyByteBuf buffer) {
        // Java evaluates these arguments left to right, which fixes the read order: block
        // position; then first, second and origin, each as a flag and optional position; then the
        // name count. The writer must emit them in exactly this order, using writeOptionalPos for
        // the three markers.
        this(id, inventory, buffer.m_130135_(), new ScannerState(readOptionalPos(buffer), readOptionalPos(buffer), readOptionalPos(buffer)), readNames(buffer));
    }

    private StructureScannerMenu(int id, Inventory inventory, BlockPos pos, ScannerState state, List<String> names) {
        super(AWCoreRegistryAccess.menu(AWCoreIds.STRUCTURE_SCANNER), id);
        this.pos = pos;
        this.firstPos = state.first();
        this.secondPos = state.second();
        this.buildOrigin = state.origin();
        this.templateNames = names;
    }

    private static ScannerState scannerState(Inventory inventory) {
        ItemStack scanner = inventory.f_35978_.m_21205_().m_150930_(AWCoreRegistryAccess.item(AWCoreIds.STRUCTURE_SCANNER))
                ? inventory.f_35978_.m_21205_()
                : inventory.f_35978_.m_21206_();
        CompoundTag tag = scanner.m_41783_();
        return new ScannerState(optionalPos(tag, "FirstPos"), optionalPos(tag, "SecondPos"), optionalPos(tag, "BuildOrigin"));
    }

    private static BlockPos optionalPos(CompoundTag tag, String key) {
        // A missing tag or key yields null rather than a default position. Present positions are
        // read from a packed long.
        return tag != null && tag.m_128441_(key) ? BlockPos.m_122022_(tag.m_128454_(key)) : null;
    }

    private static BlockPos readOptionalPos(FriendlyByteBuf buffer) {
        return buffer.readBoolean() ? buffer.m_130135_() : null;
    }

    private static List<String> readNames(FriendlyByteBuf buffer) {
        // Only the count is read from the buffer. It is capped at 512, and the list is filled with
        // that many empty strings, so it conveys a size but no names.
        int count = Math.min(512, buffer.m_130242_());
        return Collections.nCopies(count, "");
    }

    public record ScannerState(BlockPos first, BlockPos second, BlockPos origin) {
    }

    /**
     * Writes a presence flag before the position so that readOptionalPos knows whether a position
     * follows. A null position writes only the false flag.
     */
    public static void writeOptionalPos(FriendlyByteBuf buffer, BlockPos pos) {
        buffer.writeBoolean(pos != null);
        if (pos != null) {
            buffer.m_130064_(pos);
        }
    }

    public BlockPos pos() {
        return pos;
    }

    public BlockPos firstPos() {
        return firstPos;
    }

    public BlockPos secondPos() {
        return secondPos;
    }

    public BlockPos buildOrigin() {
        return buildOrigin;
    }

    public List<String> templateNames() {
        return templateNames;
    }

    @Override
    public boolean m_6875_(Player player) {
        // Validity is decided by the base-class helper against the scanner block at pos, so
        // removing or replacing that block invalidates the menu.
        return m_38889_(ContainerLevelAccess.m_39289_(player.m_9236_(), pos), player, AWCoreRegistryAccess.block(AWCoreIds.STRUCTURE_SCANNER_BLOCK));
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }
}
