package net.lanriren.ancientwarfare.fabric.platform;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerFactory;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3908;
import net.lanriren.ancientwarfare.core.common.platform.PlatformMenuOpener;

public final class FabricMenuOpener implements PlatformMenuOpener {
    @Override
    public void openMenu(class_1657 player, class_3908 provider, Consumer<class_2540> extraDataWriter) {
        // Only a server player opens menus. A client player or a null provider makes this a no-op.
        if (!(player instanceof class_3222 serverPlayer) || provider == null) return;
        serverPlayer.method_17355(new ExtendedProvider(provider, extraDataWriter));
    }

    @Override
    public void openBlockMenu(class_1657 player, class_3908 provider, class_2338 pos) {
        // Block menus write only the position as opening data, so the client side reads just that
        // from the buffer.
        openMenu(player, provider, buffer -> buffer.method_10807(pos));
    }

    /**
     * Title and menu creation are forwarded to the wrapped provider; this only adds the
     * opening-data writer.
     */
    private record ExtendedProvider(class_3908 delegate, Consumer<class_2540> writer) implements ExtendedScreenHandlerFactory {
        @Override
        public void writeScreenOpeningData(class_3222 player, class_2540 buf) {
            writer.accept(buf);
        }

        @Override
        public class_2561 method_5476() {
            return delegate.method_5476();
        }

        @Override
        public class_1703 createMenu(int containerId, class_1661 inventory, class_1657 player) {
            return delegate.createMenu(containerId, inventory, player);
        }
    }
}
