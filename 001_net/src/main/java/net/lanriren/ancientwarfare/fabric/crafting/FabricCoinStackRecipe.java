package net.lanriren.ancientwarfare.fabric.crafting;

import com.google.gson.JsonObject;

import java.util.Locale;

import net.minecraft.class_1263;
import net.minecraft.class_1799;
import net.minecraft.class_1852;
import net.minecraft.class_1865;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_5455;
import net.minecraft.class_7710;
import net.minecraft.class_8566;
import net.lanriren.ancientwarfare.core.block.CoinStackBlock;
import net.lanriren.ancientwarfare.core.common.npc.CoinMetal;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.item.CoinItem;

/**
 * The pattern is checked in code, so the serialized form carries only the category and the coin
 * metal.
 */
public final class FabricCoinStackRecipe extends class_1852 {
    private final CoinMetal metal;

    public FabricCoinStackRecipe(class_2960 id, class_7710 category, CoinMetal metal) {
        super(id, category);
        this.metal = metal;
    }

    public boolean matches(class_8566 inventory, class_1937 level) {
        // A grid smaller than 3 in either direction can never hold the ring, so it is rejected
        // before any slot is read.
        if (inventory.method_17398() < 3 || inventory.method_17397() < 3) {
            return false;
        }
        for (int y = 0; y < inventory.method_17397(); y++) {
            for (int x = 0; x < inventory.method_17398(); x++) {
                // Slots are read row by row as x + y * row length, so cell (2,1) of a 3x3 grid is
                // slot 5. On larger grids every cell outside the top-left 3x3 must be empty.
                class_1799 stack = inventory.method_5438(x + y * inventory.method_17398());
                // Eight coins of this metal around an empty centre in the top-left 3x3; everything else empty
                boolean ringSlot = x < 3 && y < 3 && (x != 1 || y != 1);
                if (ringSlot) {
                    // A coin of any other metal fails the match, so each metal needs its own
                    // recipe instance.
                    if (!AWCoreRegistryAccess.is(stack, AWCoreIds.COIN) || CoinItem.getMetal(stack) != metal) {
                        return false;
                    }
                } else if (!stack.method_7960()) {
                    return false;
                }
            }
        }
        return true;
    }

    public class_1799 assemble(class_8566 inventory, class_5455 registryAccess) {
        // The block is looked up by the name "coin_stack_" plus the metal id. If it is missing or
        // not a CoinStackBlock, the result is the empty stack. The 8 equals the number of ring
        // coins.
        class_2248 block = AWCoreRegistryAccess.block(AWCoreIds.id("coin_stack_" + metal.id()));
        return block instanceof CoinStackBlock pile ? pile.stackItem(8) : class_1799.field_8037;
    }

    @Override
    public boolean method_8113(int width, int height) {
        return width >= 3 && height >= 3;
    }

    @Override
    public class_1799 method_8110(class_5455 registryAccess) {
        // Builds the same result as assemble; the two must stay in step.
        class_2248 block = AWCoreRegistryAccess.block(AWCoreIds.id("coin_stack_" + metal.id()));
        return block instanceof CoinStackBlock pile ? pile.stackItem(8) : class_1799.field_8037;
    }

    @Override
    public class_1865<?> method_8119() {
        return FabricCoinStackRecipeSerializer.INSTANCE;
    }

    public CoinMetal metal() {
        return metal;
    }

    @Override
    public class_1799 method_8116(class_1263 inventory, class_5455 registryAccess) {
        // The cast assumes a class_8566 grid; any other container type throws ClassCastException.
        return assemble((class_8566) inventory, registryAccess);
    }

    public boolean method_8115(class_1263 inventory, class_1937 level) {
        return matches((class_8566) inventory, level);
    }

    public static final class FabricCoinStackRecipeSerializer implements class_1865<FabricCoinStackRecipe> {
        public static final FabricCoinStackRecipeSerializer INSTANCE = new FabricCoinStackRecipeSerializer();

        @Override
        public FabricCoinStackRecipe method_8121(class_2960 id, JsonObject object) {
            // A missing category means "misc". Names are upper-cased with Locale.ROOT so the
            // system locale cannot change the match. An unknown name falls back to field_40251
            // instead of failing the load.
            String categoryName = object.has("category") ? object.get("category").getAsString() : "misc";
            class_7710 category;
            try {
                category = class_7710.valueOf(categoryName.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ignored) {
                category = class_7710.field_40251;
            }
            // "metal" is required; if the key is absent, object.get returns null and the read
            // throws.
            return new FabricCoinStackRecipe(id, category, CoinMetal.byId(object.get("metal").getAsString()));
        }

        @Override
        public FabricCoinStackRecipe method_8122(class_2960 id, class_2540 buffer) {
            // Fields must be read in the order method_8124 writes them, with the same 16-character
            // limit.
            return new FabricCoinStackRecipe(id, buffer.method_10818(class_7710.class), CoinMetal.byId(buffer.method_10800(16)));
        }

        @Override
        public void method_8124(class_2540 buffer, FabricCoinStackRecipe recipe) {
            buffer.method_10817(recipe.method_45441());
            buffer.method_10788(recipe.metal.id(), 16);
        }
    }
}
