package org.bukkit;

/** Stand-in for the Paper API (not Paper itself): only the members TalriVex calls. */
public enum Sound {
    BLOCK_NOTE_BLOCK_PLING, ENTITY_ENDERMAN_TELEPORT, ENTITY_EXPERIENCE_ORB_PICKUP, ENTITY_PLAYER_LEVELUP,
    ENTITY_VILLAGER_NO, ITEM_BOOK_PAGE_TURN, UI_BUTTON_CLICK
}
