/*
 * Shows the cape list as a scrollable six-column grid of cards. A left click picks a card, and the
 * buttons then apply that cape to the player's own UUID or remove it, both through CapeManager.
 * method_25426 builds the four buttons, whose actions call CapeManager and CapeNotification.
 * method_25394, method_25402 and method_25401 each recompute the same panel and grid geometry from
 * the screen size and scrollAmount, so drawn cards, clickable cards and the scroll limit agree
 * only while those formulas match. The chosen cape id sits in a static field, so it outlives one
 * screen instance.
 */
package com.solmezo.capemod;

import java.util.List;

import net.minecraft.class_10799;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public class CapeScreen extends class_437 {

    /**
     * Vertical pixel offset of the grid, subtracted from every card's y; method_25401 keeps it
     * between 0 and maxScroll, and a finished refresh resets it to 0.
     */
    private double scrollAmount = 0;
    /**
     * Static, so a selection made in one CapeScreen is still highlighted when a new one opens; the
     * render, click and apply paths read it, and only the remove button sets it back to null.
     */
    private static String savedSelectedCapeId = null;

    /**
     * Upper bound only: the real width is min(650, screen width - 40), so a 600-wide screen gets a
     * 560-wide panel.
     */
    private static final int PANEL_WIDTH = 650;
    private static final int PANEL_TOP = 45;
    /**
     * Gap between the screen bottom and the panel bottom, leaving room for the refresh row at
     * height-76 and the remove/apply row at height-50.
     */
    private static final int PANEL_BOTTOM_OFFSET = 95;
    private static final int COLUMNS = 6; // Nombre de capes par ligne
    /**
     * Together with CARD_SPACING this gives the 84-pixel row step used by the render, click and
     * scroll code alike.
     */
    private static final int CARD_HEIGHT = 76;
    private static final int CARD_SPACING = 8;

    // Boutons persistants
    private class_4185 closeButton;
    /**
     * Kept in fields so method_25394 can repaint each button over its own bounds; they stay null
     * until method_25426 runs, which the null checks in the render cover.
     */
    private class_4185 refreshButton;
    private class_4185 removeButton;
    private class_4185 applyButton;

    public CapeScreen() {
        super(class_2561.method_43470("Orvik's Cape Mod"));
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // Covers the whole screen with 0x88000000, black at alpha 0x88, so what lies behind stays
        // partly visible under the panel.
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0x88000000);
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Runs before any button is added, so every run of this method, including the re-run from
        // the refresh callback, starts from this call before the four buttons are created and
        // added again.
        this.method_37067();

        // Same width and centring as method_25394 uses; an 854-wide screen gives a 650-wide panel
        // starting at x = 102.
        int panelWidth = Math.min(PANEL_WIDTH, this.field_22789 - 40);
        int startX = (this.field_22789 - panelWidth) / 2;

        // Two rows of 22-pixel-tall buttons below the panel, whose bottom edge is at height-95.
        int buttonY1 = this.field_22790 - 76;
        int buttonY2 = this.field_22790 - 50;

        // Top-right corner, 10 pixels in from the edge, 75 by 20.
        closeButton = class_4185.method_46430(class_2561.method_43470("[ X ] Close"), btn -> this.method_25419())
                .method_46434(this.field_22789 - 85, 10, 75, 20).method_46431();
        this.method_37063(closeButton);

        refreshButton = class_4185.method_46430(class_2561.method_43470("🔄 Refresh the list"), btn -> {
            // fetchCapes runs on its own named thread, and the follow-up goes through
            // field_22787.execute, so scrollAmount and the buttons are changed from that executor,
            // not from the worker thread.
            new Thread(() -> {
                // A failed fetch is only printed; the rebuild below still runs.
                try { CapeManager.fetchCapes(); } catch (Exception e) { e.printStackTrace(); }
                if (this.field_22787 != null) {
                    this.field_22787.execute(() -> {
                        // Reset because the new list may be shorter than the old offset allows.
                        this.scrollAmount = 0; 
                        // Re-running the setup rebuilds the four buttons for the current screen
                        // size.
                        this.method_25426(); 
                    });
                }
            }, "Orvik-Cape-Refresh").start();
            // Shown at once, while the fetch is still running, since start() does not wait.
            CapeNotification.show("The cape list is being updated...");
        }).method_46434(startX, buttonY1, panelWidth, 22).method_46431();
        this.method_37063(refreshButton);

        // The width minus a 4-pixel gap is split between remove and apply, and apply takes any odd
        // pixel: 649 gives 322 and 323.
        int halfWidth = (panelWidth - 4) / 2;
        int applyWidth = panelWidth - halfWidth - 4;

        removeButton = class_4185.method_46430(class_2561.method_43470("✖ Remove Cape"), btn -> {
            // Needs both field_22787 and its field_1724; without them the click does nothing and
            // the screen stays open.
            if (this.field_22787 != null && this.field_22787.field_1724 != null) {
                String playerUuid = this.field_22787.field_1724.method_5845();
                CapeManager.removePlayerCape(playerUuid);
                // Clears the static selection so the next screen opens with no card marked.
                savedSelectedCapeId = null; 
                CapeNotification.show("Cape has been removed successfully!");
                this.method_25419();
            }
        }).method_46434(startX, buttonY2, halfWidth, 22).method_46431();
        this.method_37063(removeButton);

        applyButton = class_4185.method_46430(class_2561.method_43470("✔ Apply and Save"), btn -> {
            // Also needs a selected cape; with none, the click is ignored and the screen stays
            // open.
            if (this.field_22787 != null && this.field_22787.field_1724 != null && savedSelectedCapeId != null) {
                String playerUuid = this.field_22787.field_1724.method_5845();
                // This is the only place the selection is passed on; clicking a card changes
                // nothing outside this screen.
                CapeManager.setPlayerCape(playerUuid, savedSelectedCapeId);
                CapeNotification.show("The cape has been successfully applied and saved!");
                this.method_25419();
            }
        }).method_46434(startX + halfWidth + 4, buttonY2, applyWidth, 22).method_46431();
        this.method_37063(applyButton);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Drawn first so the panel and cards paint over it.
        method_25420(context, mouseX, mouseY, delta);

        int panelWidth = Math.min(PANEL_WIDTH, this.field_22789 - 40);
        int panelX = (this.field_22789 - panelWidth) / 2;
        int panelTop = PANEL_TOP;
        // A height of 480 gives a panel from y 45 to y 385.
        int panelBottom = this.field_22790 - PANEL_BOTTOM_OFFSET;

        context.method_25294(panelX, panelTop, panelX + panelWidth, panelBottom, 0xFF181818);
        // A 2-pixel strip in a lighter grey along the panel's top edge.
        context.method_25294(panelX, panelTop, panelX + panelWidth, panelTop + 2, 0xFF333333);

        // The list area is inset 5 pixels inside the panel, and card drawing, hover and clicks are
        // all limited to it.
        int listTop = panelTop + 5;
        int listBottom = panelBottom - 5;

        // Everything drawn up to method_44380 follows the list bounds passed here; the header and
        // buttons are drawn after that call.
        context.method_44379(panelX, listTop, panelX + panelWidth, listBottom);

        // --- CALCUL DE LA GRILLE DYNAMIQUE ---
        int availableWidth = panelWidth - 24; // 12px de marge chaque côté
        int totalSpacing = (COLUMNS - 1) * CARD_SPACING;
        // For a 650 panel: 626 available minus 40 of gaps, and (626-40)/6 = 97 per card after
        // integer division; the 20-pixel floor only matters on very narrow panels.
        int cardWidth = Math.max(20, (availableWidth - totalSpacing) / COLUMNS);

        int startX = panelX + 12;
        // Scrolling moves every card up by scrollAmount; the 12 is the grid's top inset.
        int startY = panelTop + 12 - (int) scrollAmount;

        List<CapeData> capes = CapeManager.copyOfAvailableCapes();
        for (int i = 0; i < capes.size(); i++) {
            CapeData cape = capes.get(i);

            // Calcul de la colonne (0 à COLUMNS-1) et de la ligne
            int col = i % COLUMNS;
            // Cards fill rows left to right in list order, so index 13 lands in column 1 of row 2.
            int row = i / COLUMNS;

            int currentX = startX + col * (cardWidth + CARD_SPACING);
            // Row pitch is CARD_HEIGHT plus CARD_SPACING, as in the click and scroll maths.
            int currentY = startY + row * (CARD_HEIGHT + CARD_SPACING);

            // Skips cards lying wholly above or below the list area; cards that are only partly
            // inside are still drawn.
            if (currentY + CARD_HEIGHT < listTop || currentY > listBottom) continue;

            boolean isSelected = cape.getId().equals(savedSelectedCapeId);
            // Hover also needs the mouse inside the list area, so a card cut off at the edge
            // doesn't react outside it.
            boolean isHovered = mouseX >= currentX && mouseX <= currentX + cardWidth
                    && mouseY >= currentY && mouseY <= currentY + CARD_HEIGHT
                    && mouseY >= listTop && mouseY <= listBottom;

            // Selection wins over hover for both the fill and the border colour.
            int bgColor = isSelected ? 0xFF1E3A2F : (isHovered ? 0xFF252525 : 0xFF1B1B1B);
            int borderColor = isSelected ? 0xFF00FF88 : (isHovered ? 0xFF666666 : 0xFF333333);

            // Design de la carte
            context.method_25294(currentX, currentY, currentX + cardWidth, currentY + CARD_HEIGHT, bgColor);
            context.method_25294(currentX, currentY, currentX + cardWidth, currentY + 1, borderColor);
            context.method_25294(currentX, currentY + CARD_HEIGHT - 1, currentX + cardWidth, currentY + CARD_HEIGHT, borderColor);
            context.method_25294(currentX, currentY, currentX + 1, currentY + CARD_HEIGHT, borderColor);
            context.method_25294(currentX + cardWidth - 1, currentY, currentX + cardWidth, currentY + CARD_HEIGHT, borderColor);

            // Called every frame for each visible card; loadCapeIcon returns at once while the
            // icon is cached or loading, so only the first call starts a download.
            CapeTextureManager.loadCapeIcon(cape.getId(), cape.getUrl());
            // Null until the async load has registered the icon, and then the grey placeholder
            // below is drawn instead.
            class_2960 iconId = CapeTextureManager.CAPE_ICON_TEXTURES.get(cape.getId());

            int imgWidth = 22;
            int imgHeight = 40;
            // Centres the 22-pixel image: on a 97-wide card it starts 37 pixels in.
            int imgX = currentX + (cardWidth - imgWidth) / 2;
            int imgY = currentY + 6;

            // A dark frame 2 pixels larger than the image on each side.
            context.method_25294(imgX - 2, imgY - 2, imgX + imgWidth + 2, imgY + imgHeight + 2, 0xFF0A0A0A);

            if (iconId != null) {
                context.method_25302(
                        class_10799.field_56883,
                        iconId,
                        imgX, imgY,
                        1.0f, 1.0f,
                        imgWidth, imgHeight,
                        10, 16,
                        64, 32
                );
            } else {
                context.method_25294(imgX, imgY, imgX + imgWidth, imgY + imgHeight, 0xFF333333);
            }

            // Texte avec découpe dynamique
            int textCenterX = currentX + cardWidth / 2;
            // The name sits 50 pixels below the card top, under the image that ends at 46.
            int textY = currentY + 50;
            String displayName = cape.getName();
            int maxTextWidth = cardWidth - 6;

            // Trims one character at a time until the name plus "..." fits in the card width less
            // 6; a name where not even one character fits ends up as just "...".
            if (this.field_22793.method_1727(displayName) > maxTextWidth) {
                while (displayName.length() > 0 && this.field_22793.method_1727(displayName + "...") > maxTextWidth) {
                    displayName = displayName.substring(0, displayName.length() - 1);
                }
                displayName = displayName + "...";
            }

            context.method_27534(this.field_22793, class_2561.method_43470(displayName), textCenterX, textY, 0xFFFFFFFF);

            if (isSelected) {
                context.method_27534(this.field_22793, class_2561.method_43470("✔"), textCenterX, textY + 12, 0xFF00FF88);
            } else if (isHovered) {
                context.method_27534(this.field_22793, class_2561.method_43470("Select"), textCenterX, textY + 12, 0xFFAAAAAA);
            }
        }

        // Closes the list bounds opened at method_44379.
        context.method_44380();

        // Header bar over the top 38 pixels, a 2-pixel cyan line under it, and the title centred
        // at y 14.
        context.method_25294(0, 0, this.field_22789, 38, 0xFF000000);
        context.method_25294(0, 38, this.field_22789, 40, 0xFF00E1FF);
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 14, 0xFFFFFFFF);

        // Each button is repainted here in custom colours over its own bounds, with hover tested
        // inclusively on all edges; the label drawn here is a separate string from the one given
        // in method_25426.
        if (closeButton != null) {
            boolean isCloseHovered = mouseX >= closeButton.method_46426() && mouseX <= closeButton.method_46426() + closeButton.method_25368() &&
                    mouseY >= closeButton.method_46427() && mouseY <= closeButton.method_46427() + closeButton.method_25364();
            int closeBg = isCloseHovered ? 0xFFD32F2F : 0xFFB71C1C;
            context.method_25294(closeButton.method_46426(), closeButton.method_46427(), closeButton.method_46426() + closeButton.method_25368(), closeButton.method_46427() + closeButton.method_25364(), closeBg);
            // The close label is drawn 6 pixels down for its 20-tall button; the others use 7
            // pixels for their 22-tall buttons.
            context.method_27534(this.field_22793, class_2561.method_43470("[ X ] Close"), closeButton.method_46426() + closeButton.method_25368()/2, closeButton.method_46427() + 6, 0xFFFFFFFF);
        }

        if (refreshButton != null) {
            boolean isRefreshHovered = mouseX >= refreshButton.method_46426() && mouseX <= refreshButton.method_46426() + refreshButton.method_25368() &&
                    mouseY >= refreshButton.method_46427() && mouseY <= refreshButton.method_46427() + refreshButton.method_25364();
            int refreshBg = isRefreshHovered ? 0xFF3A3A3A : 0xFF2A2A2A;
            context.method_25294(refreshButton.method_46426(), refreshButton.method_46427(), refreshButton.method_46426() + refreshButton.method_25368(), refreshButton.method_46427() + refreshButton.method_25364(), refreshBg);
            context.method_27534(this.field_22793, class_2561.method_43470("🔄 Refresh the list"), refreshButton.method_46426() + refreshButton.method_25368()/2, refreshButton.method_46427() + 7, 0xFFFFFFFF);
        }

        if (removeButton != null) {
            boolean isRemoveHovered = mouseX >= removeButton.method_46426() && mouseX <= removeButton.method_46426() + removeButton.method_25368() &&
                    mouseY >= removeButton.method_46427() && mouseY <= removeButton.method_46427() + removeButton.method_25364();
            int removeBg = isRemoveHovered ? 0xFFD32F2F : 0xFFB71C1C;
            context.method_25294(removeButton.method_46426(), removeButton.method_46427(), removeButton.method_46426() + removeButton.method_25368(), removeButton.method_46427() + removeButton.method_25364(), removeBg);
            context.method_27534(this.field_22793, class_2561.method_43470("✖ Remove Cape"), removeButton.method_46426() + removeButton.method_25368()/2, removeButton.method_46427() + 7, 0xFFFFFFFF);
        }

        if (applyButton != null) {
            boolean isApplyHovered = mouseX >= applyButton.method_46426() && mouseX <= applyButton.method_46426() + applyButton.method_25368() &&
                    mouseY >= applyButton.method_46427() && mouseY <= applyButton.method_46427() + applyButton.method_25364();
            int applyBg = isApplyHovered ? 0xFF388E3C : 0xFF2E7D32;
            context.method_25294(applyButton.method_46426(), applyButton.method_46427(), applyButton.method_46426() + applyButton.method_25368(), applyButton.method_46427() + applyButton.method_25364(), applyBg);
            context.method_27534(this.field_22793, class_2561.method_43470("✔ Apply and Save"), applyButton.method_46426() + applyButton.method_25368()/2, applyButton.method_46427() + 7, 0xFFFFFFFF);
        }
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        double mouseX = click.comp_4798();
        double mouseY = click.comp_4799();
        // Only button 0 is tested against the grid.
        int button = click.method_74245();

        if (button == 0) {
            // Repeats the layout of method_25394 step by step; if either changes alone, clicks
            // will hit cards other than the ones drawn.
            int panelWidth = Math.min(PANEL_WIDTH, this.field_22789 - 40);
            int panelX = (this.field_22789 - panelWidth) / 2;
            int panelTop = PANEL_TOP;
            int panelBottom = this.field_22790 - PANEL_BOTTOM_OFFSET;

            int availableWidth = panelWidth - 24;
            int totalSpacing = (COLUMNS - 1) * CARD_SPACING;
            int cardWidth = Math.max(20, (availableWidth - totalSpacing) / COLUMNS);

            int startX = panelX + 12;
            int startY = panelTop + 12 - (int) scrollAmount;

            List<CapeData> capes = CapeManager.copyOfAvailableCapes();
            for (int i = 0; i < capes.size(); i++) {
                CapeData cape = capes.get(i);

                int col = i % COLUMNS;
                int row = i / COLUMNS;

                int currentX = startX + col * (cardWidth + CARD_SPACING);
                int currentY = startY + row * (CARD_HEIGHT + CARD_SPACING);

                // Edges are inclusive as in the hover test, so a click in the 8-pixel gaps selects
                // nothing.
                boolean insideCard = mouseX >= currentX && mouseX <= currentX + cardWidth && mouseY >= currentY && mouseY <= currentY + CARD_HEIGHT;
                // Cards scrolled outside the list area can't be picked, even though the maths
                // still places them.
                boolean insideList = mouseY >= panelTop + 5 && mouseY <= panelBottom - 5;

                if (insideCard && insideList) {
                    // Only the static selection changes, and returning true ends handling of this
                    // click here.
                    savedSelectedCapeId = cape.getId();
                    return true;
                }
            }
        }

        // Other buttons, and left clicks that miss every card, go on to the base handler.
        return super.method_25402(click, doubled);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        int panelWidth = Math.min(PANEL_WIDTH, this.field_22789 - 40);
        int panelX = (this.field_22789 - panelWidth) / 2;
        int panelTop = PANEL_TOP;
        int panelBottom = this.field_22790 - PANEL_BOTTOM_OFFSET;

        // Scrolling only takes effect with the mouse over the panel; anywhere else the event goes
        // to the base handler.
        if (mouseX >= panelX && mouseX <= panelX + panelWidth && mouseY >= panelTop && mouseY <= panelBottom) {
            // Reads CapeManager.availableCapes directly and rounds up, so 14 capes give 3 rows.
            int totalRows = (int) Math.ceil(CapeManager.availableCapes.size() / (double) COLUMNS);
            // Adds 24 for the grid's insets: 30 capes make 5 rows, 5*84+24 = 444, and with a
            // 340-tall panel maxScroll is 104.
            int totalContentHeight = totalRows * (CARD_HEIGHT + CARD_SPACING) + 24;
            int visibleHeight = panelBottom - panelTop;
            int maxScroll = Math.max(0, totalContentHeight - visibleHeight);
            // Each step of 1 moves 20 pixels, with positive values moving toward the top; the
            // result is then clamped to 0..maxScroll.
            scrollAmount -= verticalAmount * 20;

            if (scrollAmount < 0) scrollAmount = 0;
            if (scrollAmount > maxScroll) scrollAmount = maxScroll;
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public void method_25419() {
        super.method_25419();
    }
}
