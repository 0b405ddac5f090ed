/*
 * Block item for protection flags that names itself after a faction name stored on the stack.
 * create writes the normalized name under both FlagName and name. factionName reads FlagName
 * first, then name, and getName turns the result into a capitalised label followed by the
 * translated protection flag name.
 */
package net.lanriren.ancientwarfare.core.item;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class ProtectionFlagBlockItem extends BlockItem {

    public ProtectionFlagBlockItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    protected boolean m_7274_(BlockPos pos, Level level, Player player, ItemStack stack,
            BlockState state) {
        // Overrides the hook that applies block-entity data from the stack after placement, so
        // that step does nothing for flags.
        return false;
    }

    public static ItemStack create(Block block, String flagName) {
        ItemStack stack = new ItemStack(block);
        String normalizedName = normalize(flagName);
        CompoundTag tag = stack.m_41784_();
        tag.m_128359_("FlagName", normalizedName);
        tag.m_128359_("name", normalizedName);
        return stack;
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        String flagName = factionName(stack);
        // Blank or generic names keep the default item name.
        if (flagName.isBlank() || "generic".equals(flagName)) {
            return super.m_7626_(stack);
        }
        return Component.m_237113_(displayFactionName(flagName) + " ")
                .m_7220_(Component.m_237115_("block.ancientwarfare.protection_flag"));
    }

    private static String factionName(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null)
            return "generic";
        // FlagName takes priority; name is read only when FlagName is absent.
        String value = tag.m_128441_("FlagName") ? tag.m_128461_("FlagName") : tag.m_128461_("name");
        return normalize(value);
    }

    private static String displayFactionName(String normalizedName) {
        // Each of the separators _, - and . becomes a space, and the next letter is upper-cased;
        // for example "red_army" gives "Red Army" and "iron.guard-north" gives "Iron Guard North".
        StringBuilder builder = new StringBuilder(normalizedName.length());
        boolean capitalize = true;
        for (int i = 0; i < normalizedName.length(); i++) {
            char value = normalizedName.charAt(i);
            if (value == '_' || value == '-' || value == '.') {
                builder.append(' ');
                capitalize = true;
            } else {
                builder.append(capitalize ? Character.toUpperCase(value) : value);
                capitalize = false;
            }
        }
        return builder.toString();
    }

    private static String normalize(String value) {
        // Null becomes an empty string; other values are trimmed and lower-cased with the root
        // locale, so the result does not depend on the system language.
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
    }
}
