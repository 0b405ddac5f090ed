/*
 * Wraps a TorqueCell so that each transfer and each per-tick limit first asks the owning
 * TorqueAccess whether torque may enter or leave through this cell's fixed side. When the owner
 * refuses, the call returns zero and the buffer is untouched; otherwise the base cell's limits and
 * bookkeeping apply.
 */
package net.lanriren.ancientwarfare.core.common.torque;

import net.minecraft.core.Direction;

public class SidedTorqueCell extends TorqueCell
{
    private final Direction side;
    private final TorqueAccess owner;

    public SidedTorqueCell(double maxInput, double maxOutput, double maxBuffer, double efficiency, Direction side, TorqueAccess owner)
    {
        super(maxInput, maxOutput, maxBuffer, efficiency);
        this.side = side;
        this.owner = owner;
    }

    public Direction getSide()
    {
        return side;
    }

    @Override
    public double addTorque(double amount)
    {
        return owner.canInputTorque(side) ? super.addTorque(amount) : 0D;
    }

    @Override
    public double drainTorque(double amount)
    {
        return owner.canOutputTorque(side) ? super.drainTorque(amount) : 0D;
    }

    @Override
    public double getMaxTickInput()
    {
        return owner.canInputTorque(side) ? super.getMaxTickInput() : 0D;
    }

    @Override
    public double getMaxTickOutput()
    {
        return owner.canOutputTorque(side) ? super.getMaxTickOutput() : 0D;
    }
}
