package net.lanriren.ancientwarfare.core.common.engineering;

/**
 * Constants are listed from WOOD to DIAMOND, and their ordinals follow this order.
 */
public enum EngineeringMaterial {
    WOOD,
    STONE,
    IRON,
    GOLD,
    DIAMOND;
}
