package com.mibefen.tribesandlegion.client;

import com.mibefen.tribesandlegion.data.UniversalTameData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

/**
 * Decides whether a boss bar belongs to a tamed mob: by entity UUID, then by the server mapping,
 * then by a unique name.
 */
final class TribeBossBarMatcher {
    /**
     * Boss bar name to the number of tamed candidates already claimed in this frame.
     */
    private static final Map<String, Integer> USED_NAME_MATCHES = new HashMap<>();

    private TribeBossBarMatcher() {
    }

    static void beginFrame() {
        USED_NAME_MATCHES.clear();
    }

    static boolean shouldHide(UUID eventId, String bossBarName) {
        if (Minecraft.getInstance().level == null || eventId == null) return false;

        // 1. If we already see the physical entity, keep the mapping updated and hide it.
        Entity directMatch = findVisibleEntity(eventId);
        // Only matches when the boss event id equals the entity's own UUID.
        if (directMatch != null && UniversalTameData.isTamed(directMatch)) {
            ClientTameDataSync.linkBossEvent(eventId, directMatch.getUUID());
            return true;
        }

        // 2. Hide based on the server-side boss-event mapping. A mapped bar still claims one
        // tamed candidate of its name in this frame, so a later bar of that name is not matched too.
        if (ClientTameDataSync.shouldHideBossEvent(eventId)) {
            USED_NAME_MATCHES.merge(bossBarName, 1, Integer::sum);
            return true;
        }
        return tryUniqueVisibleNameMatch(eventId, bossBarName);
    }

    private static boolean tryUniqueVisibleNameMatch(UUID eventId, String bossBarName) {
        if (bossBarName == null || bossBarName.isBlank() || Minecraft.getInstance().level == null) {
            return false;
        }

        List<Entity> tamedCandidates = new ArrayList<>();
        int untamedCandidates = 0;
        for (Entity entity : Minecraft.getInstance().level.entitiesForRendering()) {
            if (!matchesName(entity, bossBarName)) {
                continue;
            }

            if (UniversalTameData.isTamed(entity)) {
                tamedCandidates.add(entity);
            } else {
                untamedCandidates++;
            }
        }

        // Name-only matching is ambiguous when untamed boss mobs with the same name are also visible.
        if (tamedCandidates.isEmpty() || untamedCandidates > 0) {
            return false;
        }

        // Example: two tamed mobs named X and three bars named X in one frame; bars one and two
        // link to candidates 0 and 1, and the third stays shown.
        int cursor = USED_NAME_MATCHES.getOrDefault(bossBarName, 0);
        if (cursor >= tamedCandidates.size()) {
            return false;
        }

        USED_NAME_MATCHES.put(bossBarName, cursor + 1);
        Entity target = tamedCandidates.get(cursor);
        ClientTameDataSync.linkBossEvent(eventId, target.getUUID());
        return true;
    }

    private static Entity findVisibleEntity(UUID bossEventId) {
        for (Entity entity : Minecraft.getInstance().level.entitiesForRendering()) {
            if (bossEventId.equals(entity.getUUID())) {
                return entity;
            }
        }
        return null;
    }

    private static boolean matchesName(Entity entity, String bossBarName) {
        // Matches either the displayed name or the entity type's default name.
        return bossBarName.equals(entity.getDisplayName().getString())
                || bossBarName.equals(entity.getType().getDescription().getString());
    }
}
