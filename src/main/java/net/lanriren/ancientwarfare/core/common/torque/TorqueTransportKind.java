/*
 * Names the three torque transport kinds, each carrying a fixed string id returned by getId.
 */
package net.lanriren.ancientwarfare.core.common.torque;

public enum TorqueTransportKind
{
    SHAFT("torque_shaft"),
    JUNCTION("torque_junction"),
    DISTRIBUTOR("torque_distributor");

    private final String id;

    TorqueTransportKind(String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }
}
