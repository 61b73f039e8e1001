// Stand-in for Jade's Accessor: what the player is looking at, with the data the server sent for it.
package snownee.jade.api;

import net.minecraft.nbt.CompoundTag;

public interface Accessor<T> {
    CompoundTag getServerData();
}
