/*
 * Three torque tiers, each with an id, a transfer limit, a per-block storage value and an
 * efficiency, from which createCell builds a TorqueCell.
 */
package net.lanriren.ancientwarfare.core.common.torque;

public enum TorqueTier
{
    LIGHT("light", 1000D, 100000D, 1D),
    MEDIUM("medium", 2000D, 200000D, 1D),
    HEAVY("heavy", 5000D, 500000D, 1D);

    private final String id;
    private final double transferLimit;
    private final double storagePerBlock;
    private final double efficiency;

    TorqueTier(String id, double transferLimit, double storagePerBlock, double efficiency)
    {
        this.id = id;
        this.transferLimit = transferLimit;
        this.storagePerBlock = storagePerBlock;
        this.efficiency = efficiency;
    }

    public String getId()
    {
        return id;
    }

    public double getTransferLimit()
    {
        return transferLimit;
    }

    public double getStoragePerBlock()
    {
        return storagePerBlock;
    }

    public double getEfficiency()
    {
        return efficiency;
    }

    public TorqueCell createCell()
    {
        // Input cap, output cap and buffer capacity all come from transferLimit rather than
        // storagePerBlock, so a LIGHT cell holds at most 1000 and moves at most 1000 per call.
        return new TorqueCell(transferLimit, transferLimit, transferLimit, efficiency);
    }
}
