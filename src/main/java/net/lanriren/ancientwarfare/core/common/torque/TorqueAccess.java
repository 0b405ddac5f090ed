/*
 * Contract for a block that stores and exchanges torque per side; storage, transfer and input
 * queries accept a null side, while getMaxTorqueOutput and canOutputTorque take a concrete one.
 */
package net.lanriren.ancientwarfare.core.common.torque;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;

public interface TorqueAccess
{
    double getMaxTorque(@Nullable Direction side);

    double getTorqueStored(@Nullable Direction side);

    double addTorque(@Nullable Direction side, double amount);

    double drainTorque(@Nullable Direction side, double amount);

    double getMaxTorqueOutput(Direction side);

    double getMaxTorqueInput(@Nullable Direction side);

    boolean canOutputTorque(Direction side);

    boolean canInputTorque(@Nullable Direction side);

    /**
     * Both rotation defaults report no output rotation and a zero client angle until an
     * implementer overrides them.
     */
    default boolean useOutputRotation(@Nullable Direction side)
    {
        return false;
    }

    default float getClientOutputRotation(Direction side, float rotationSpeed)
    {
        return 0F;
    }
}
