// Stand-in for Minecraft's NBT compound.
package net.minecraft.nbt;

import java.util.HashMap;

/**
 * Any object can be stored, unlike Minecraft's compound, which holds only Tag values.
 */
public class CompoundTag extends HashMap<String, Object> {
    public int getInt(String key) {
        return get(key) instanceof Integer value ? value : 0;
    }

    public void putInt(String key, int value) {
        put(key, value);
    }
}
