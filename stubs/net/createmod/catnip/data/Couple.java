// Stand-in for Catnip's pair of values.
package net.createmod.catnip.data;

public record Couple<T>(T getFirst, T getSecond) {
}
