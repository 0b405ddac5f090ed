/*
 * Two sort orders; next cycles NAME to COUNT and back to NAME.
 */
package net.lanriren.ancientwarfare.core.common.warehouse;

public enum WarehouseSortType
{
    NAME,
    COUNT;

    public WarehouseSortType next()
    {
        return values()[(ordinal() + 1) % values().length];
    }
}
