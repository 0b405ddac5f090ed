/*
 * Implements the /awarmy chat command, which accepts either no argument or the single word
 * "status" and hands the executing player to Armies.status. Any other first word raises a
 * WrongUsageException carrying the usage translation key, and tab completion only ever offers
 * "status" for the first argument.
 */
package net.lanriren.ancientwarfare.npc.command;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.lanriren.ancientwarfare.npc.war.Armies;

/**
 * {@code /awarmy status}: prints the army status of the calling player.
 */
public class CommandArmy extends CommandBase {
    private static final String STATUS = "status";

    @Override
    public String func_71517_b() {
        return "awarmy";
    }

    @Override
    public int func_82362_a() {
        return 0;
    }

    @Override
    public boolean func_184882_a(MinecraftServer server, ICommandSender sender) {
        return true;
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "command.aw.army.usage";
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        // The first word is lower-cased with Locale.ROOT, so "STATUS" and "Status" both match. An
        // empty argument list also falls through to the status report, and anything after the
        // first word is ignored.
        if (args.length > 0 && !STATUS.equals(args[0].toLowerCase(Locale.ROOT))) {
            throw new WrongUsageException(func_71518_a(sender));
        }
        Armies.status(func_71521_c(sender));
    }

    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args, @Nullable BlockPos targetPos) {
        if (args.length == 1) {
            // Only the first position is completed, and only against the one word "status"; every
            // later position gets an empty list.
            return func_71530_a(args, STATUS);
        }
        return Collections.emptyList();
    }
}
