// Stand-in for Create's paving task: a height for each x,z.
package com.simibubi.create.content.contraptions.actors.roller;

import java.util.Map;
import java.util.Set;

import net.createmod.catnip.data.Couple;

public record PaveTask(Map<Couple<Integer>, Float> heights) {
    public Set<Couple<Integer>> keys() {
        return heights.keySet();
    }

    public float get(Couple<Integer> key) {
        return heights.get(key);
    }
}
