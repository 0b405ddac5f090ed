// Stand-in for Curios: only the parts that this mod calls.
package top.theillusivec4.curios.api.type.capability;

public class ICurioItem {
}
