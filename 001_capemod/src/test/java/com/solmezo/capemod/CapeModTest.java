/*
 * Fills in the grid layout's positions and worn text for the shared jobs in CapeModJobs, and adds
 * two checks: a failed icon loads once its file appears, and a long name is cut to fit.
 */
package com.solmezo.capemod;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * 001's jobs: the menu is a grid of 6 cards a row; a visible custom cape is forced in the render state.
 */
class CapeModTest extends CapeModJobs {
    @Override
    int[] card(int index) {
        // Six cards a row, so index 7 is column 1, row 1: x = 114 + 105 = 219, y = 57 + 84 = 141.
        return new int[] {114 + index % 6 * 105, 57 + index / 6 * 84};
    }

    @Override
    int[] icon(int index) {
        return new int[] {card(index)[0] + 48, card(index)[1] + 26};
    }

    @Override
    int[] apply() {
        return new int[] {600, 440};
    }

    @Override
    int[] remove() {
        return new int[] {200, 440};
    }

    @Override
    String worn(String capeId) {
        return capeId == null ? "cape=none visible=false" : "_" + capeId + " visible=true";
    }

    @Test
    @Override
    void anIconThatFailsToLoadShowsThePlaceholder() throws Exception {
        super.anIconThatFailsToLoadShowsThePlaceholder();
        // Writing the file that c1's URL names must then turn its icon green, so a failed load is
        // not final.
        png("missing", GREEN);
        await(() -> pixel(icon(1)) == GREEN);
    }

    @Test
    void aLongNameIsCutWithDots() {
        openMenu();
        // The shown text is found by its first words, since c2's long name is cut at its end.
        String name = texts().stream().filter(text -> text.startsWith("A very")).findFirst().orElseThrow();
        assertTrue(name.endsWith("...") && name.length() < 37, name);
        assertTrue(CLIENT.field_1772.method_1727(name) <= 91, name);
    }
}
