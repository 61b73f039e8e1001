// Stand-in for Minecraft's Packet: a message on a connection (only passed around here).
package net.minecraft.network.protocol;

public interface Packet<T> {
}
