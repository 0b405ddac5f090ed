package net.lanriren.ancientwarfare.core.neoforge;

import java.util.List;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.lanriren.ancientwarfare.core.client.MailboxTargetScreen;

/**
 * Client-only mailbox packet helpers kept out of the dedicated server class loading path.
 */
@OnlyIn(Dist.CLIENT)
final class NeoForgeMailboxClient {
    private NeoForgeMailboxClient() {
    }

    /**
     * This is kept in a separate client-only class so that server-side code refers to the screen
     * only through this method.
     */
    static void receiveMailboxList(List<String> entries) {
        MailboxTargetScreen.receive(entries);
    }
}
