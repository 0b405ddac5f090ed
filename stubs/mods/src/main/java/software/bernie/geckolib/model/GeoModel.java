// Stand-in for GeckoLib 4: only the parts that this mod calls.
package software.bernie.geckolib.model;

public class GeoModel<T> {
}
