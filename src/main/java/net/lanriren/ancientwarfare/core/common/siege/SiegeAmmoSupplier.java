/*
 * Declares no members; a type implementing it is only marked by this interface.
 */
package net.lanriren.ancientwarfare.core.common.siege;

public interface SiegeAmmoSupplier {
}
