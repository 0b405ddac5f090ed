// Stand-in for GeckoLib 4: only the parts that this mod calls.
package software.bernie.geckolib.core.object;

public enum PlayState { CONTINUE, STOP }
