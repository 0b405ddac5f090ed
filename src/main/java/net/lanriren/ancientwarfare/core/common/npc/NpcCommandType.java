/*
 * Lists the command kinds an NPC can receive, with NONE first, at ordinal zero.
 */
package net.lanriren.ancientwarfare.core.common.npc;

public enum NpcCommandType {
    NONE,
    FOLLOW,
    MOVE,
    ATTACK,
    GUARD,
    SET_HOME,
    CLEAR_HOME,
    BREACH
}
