// Stand-in for Minecraft's Activity: what a brain-driven mob is busy with.
package net.minecraft.world.entity.schedule;

public class Activity {
    public static final Activity IDLE = new Activity("idle");
    public static final Activity DIG = new Activity("dig");

    private final String name;

    private Activity(String name) { this.name = name; }

    @Override
    public String toString() { return name; }
}
