/*
 * Holds one torque buffer with per-call input and output caps; addTorque and drainTorque clip each
 * request to getMaxTickInput or getMaxTickOutput, which subclasses may override, and return the
 * amount actually moved. The constructor, setTorque and both transfers throw
 * IllegalArgumentException on negative or non-finite values, so the stored amount stays between
 * zero and maxBuffer.
 */
package net.lanriren.ancientwarfare.core.common.torque;

public class TorqueCell
{
    private final double maxInput;
    private final double maxOutput;
    private final double maxBuffer;
    private final double efficiency;
    private double torque;

    public TorqueCell(double maxInput, double maxOutput, double maxBuffer, double efficiency)
    {
        this.maxInput = requireFiniteNonNegative(maxInput, "maxInput");
        this.maxOutput = requireFiniteNonNegative(maxOutput, "maxOutput");
        this.maxBuffer = requireFiniteNonNegative(maxBuffer, "maxTorque");
        this.efficiency = requireFiniteNonNegative(efficiency, "efficiency");
    }

    public double getMaxInput()
    {
        return maxInput;
    }

    public double getMaxOutput()
    {
        return maxOutput;
    }

    public double getMaxTorque()
    {
        return maxBuffer;
    }

    public double getEfficiency()
    {
        return efficiency;
    }

    public double getTorque()
    {
        return torque;
    }

    public void setTorque(double torque)
    {
        this.torque = clampToCapacity(torque);
    }

    public double addTorque(double amount)
    {
        // Example: maxInput 1000 and a buffer of 5000 holding 4500 give a tick limit of 500, so a
        // request of 800 adds and returns 500.
        double accepted = Math.min(getMaxTickInput(), requireFiniteNonNegative(amount, "amount"));
        torque += accepted;
        return accepted;
    }

    public double drainTorque(double amount)
    {
        // Output is capped by what is stored, so draining 300 from a cell holding 120 with
        // maxOutput 1000 returns 120 and leaves zero.
        double drained = Math.min(getMaxTickOutput(), requireFiniteNonNegative(amount, "amount"));
        torque -= drained;
        return drained;
    }

    public double getMaxTickInput()
    {
        // The Math.max guard keeps the free space from going negative, so the input limit never
        // drops below zero.
        return Math.min(maxInput, Math.max(0D, maxBuffer - torque));
    }

    public double getMaxTickOutput()
    {
        return Math.min(maxOutput, torque);
    }

    public double getPercentFull()
    {
        // A zero-capacity cell reports 0 instead of dividing by zero.
        return maxBuffer > 0D ? torque / maxBuffer : 0D;
    }

    private double clampToCapacity(double value)
    {
        // Negative or non-finite values throw here rather than being clamped; only values above
        // maxBuffer are cut down.
        return Math.max(0D, Math.min(maxBuffer, requireFiniteNonNegative(value, "torque")));
    }

    private static double requireFiniteNonNegative(double value, String name)
    {
        if (!Double.isFinite(value) || value < 0D)
        {
            throw new IllegalArgumentException(name + " must be finite and non-negative");
        }
        return value;
    }
}
