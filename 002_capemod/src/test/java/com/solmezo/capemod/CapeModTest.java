/*
 * Fills in the list layout's positions and worn text for the shared jobs. Adds checks that the
 * clicked cape is shown on players while the menu is open, and that a notification clears after
 * five seconds.
 */
package com.solmezo.capemod;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * 002's jobs: the menu is a list; while it is open every player shows the cape last clicked. Also
 * what common/ holds alone: the HUD notification.
 */
class CapeModTest extends CapeModJobs {
    @Override
    int[] card(int index) {
        // One card per row, 66 apart: index 2 gives (289, 57 + 132 = 189).
        return new int[] {289, 57 + index * 66};
    }

    @Override
    int[] icon(int index) {
        return new int[] {312, card(index)[1] + 28};
    }

    @Override
    int[] apply() {
        return new int[] {500, 440};
    }

    @Override
    int[] remove() {
        return new int[] {350, 440};
    }

    @Override
    String worn(String capeId) {
        return capeId == null ? "cape=none" : "_" + capeId;
    }

    @Test
    void theMenuPreviewsTheClickedCapeOnEveryPlayer() {
        String joined = "aaaaaaaa-0000-0000-0000-000000000004";
        cmd("join " + joined);
        openMenu();
        // Waiting for c0's red icon means the card is clicked only once the list is drawn.
        await(() -> pixel(icon(0)) == RED);
        clickCard(0);
        assertTrue(player(joined).endsWith("cape_icon_c0"));
        assertTrue(player(LOCAL).endsWith("cape_icon_c0"));
        click(CLOSE);
        // This player has nothing stored, so once the menu closes its line falls back to the
        // no-cape text.
        assertTrue(player(joined).endsWith(worn(null)));
    }

    @Test
    void theNotificationShowsForFiveSecondsThenClears() {
        CapeNotification.show("Hello");
        // The first wait lets frames draw the text; the next 5000 ms take it past five seconds.
        cmd("wait 300");
        assertTrue(texts().contains("Hello"));
        cmd("wait 5000");
        assertFalse(texts().contains("Hello"));
    }
}
