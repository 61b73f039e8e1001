// Stand-in for Minecraft's EntityAttachment: named points on an entity's body.
package net.minecraft.world.entity;

public enum EntityAttachment { WARDEN_CHEST }
