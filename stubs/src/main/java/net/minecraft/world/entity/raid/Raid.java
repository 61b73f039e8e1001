// Stand-in for Minecraft's Raid: the raiders taking part in one raid.
package net.minecraft.world.entity.raid;

import java.util.LinkedHashSet;
import java.util.Set;

public class Raid {
    private final Set<Raider> raiders = new LinkedHashSet<>();

    public boolean joinRaid(Raider raider) {
        if (!raider.canJoinRaid()) return false;
        raiders.add(raider);
        raider.setCurrentRaid(this);
        return true;
    }

    public void removeFromRaid(Raider raider, boolean wanderedOutOfRaid) {
        if (raiders.remove(raider)) raider.setCurrentRaid(null);
    }
}
