/*
 * Immutable snapshot of stored torque plus accumulated input, output and loss; withStored and each
 * add method return a new record, and the compact constructor replaces any negative, NaN or
 * infinite component with zero.
 */
package net.lanriren.ancientwarfare.core.common.torque;

public record TorqueStats(double stored, double input, double output, double loss)
{
    public static final TorqueStats EMPTY = new TorqueStats(0D, 0D, 0D, 0D);

    public TorqueStats
    {
        stored = finiteNonNegative(stored);
        input = finiteNonNegative(input);
        output = finiteNonNegative(output);
        loss = finiteNonNegative(loss);
    }

    public TorqueStats withStored(double stored)
    {
        return new TorqueStats(stored, input, output, loss);
    }

    public TorqueStats addInput(double amount)
    {
        // Bad amounts add nothing, e.g. addInput(-5) on input 10 keeps 10; a sum that overflows to
        // infinity becomes 0 in the constructor.
        return new TorqueStats(stored, input + finiteNonNegative(amount), output, loss);
    }

    public TorqueStats addOutput(double amount)
    {
        return new TorqueStats(stored, input, output + finiteNonNegative(amount), loss);
    }

    public TorqueStats addLoss(double amount)
    {
        return new TorqueStats(stored, input, output, loss + finiteNonNegative(amount));
    }

    private static double finiteNonNegative(double value)
    {
        return Double.isFinite(value) && value >= 0D ? value : 0D;
    }
}
