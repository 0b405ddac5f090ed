package net.lanriren.ancientwarfare.npc.war;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.NBTTagCompound;

/**
 * The market of a city: how much of each good it has in stock.
 */
public class Market {

    /**
     * Stock per good id. Absent goods read as 0, but has() tells them apart from goods at 0.
     */
    private final Map<String, Float> stock = new HashMap<>();

    public boolean has(String good) {
        return stock.containsKey(good);
    }

    /**
     * How much of the given good the market has.
     */
    public float getStock(String good) {
        return stock.getOrDefault(good, 0F);
    }

    void setStock(String good, float value) {
        // Negative values are clamped to 0, so setStock never stores a negative stock.
        stock.put(good, Math.max(0F, value));
    }

    NBTTagCompound writeToNBT() {
        NBTTagCompound tag = new NBTTagCompound();

        for (Map.Entry<String, Float> entry : stock.entrySet()) {
            tag.func_74776_a(entry.getKey(), entry.getValue());
        }
        return tag;
    }

    static Market readFromNBT(NBTTagCompound tag) {
        Market market = new Market();

        for (String key : tag.func_150296_c()) {
            // Values are restored as stored, including goods at 0, so has() still reports them
            // after loading.
            market.stock.put(key, tag.func_74760_g(key));
        }
        return market;
    }

}
