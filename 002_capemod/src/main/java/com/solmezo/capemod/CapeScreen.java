/*
 * Shows a scrollable panel of cape cards built from CapeManager's list and lets a left click pick
 * one. Close, refresh, remove and apply buttons sit around the panel. The layout numbers are
 * recomputed separately in method_25394, method_25402 and method_25401: the panel width is capped
 * at 300 and centred, the panel runs from 45 down to 95 above the bottom edge, and cards are 56
 * tall, 10 apart and shifted by scrollAmount. All three must change together, or clicks and
 * scrolling stop matching what is drawn. The chosen cape id is kept in a static field, the apply
 * button sends it to CapeManager.setPlayerCape, and a card click also sets
 * CapeTextureManager.previewTextureId.
 */
package com.solmezo.capemod;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public class CapeScreen extends class_437 {
    /**
     * Pixel offset subtracted from every card's y. It is clamped between 0 and the maximum worked
     * out in method_25401, and set back to 0 after a refresh.
     */
    private double scrollAmount = 0;
    /**
     * Static, so the pick outlasts this instance. Null means nothing is picked, which makes the
     * apply button do nothing; the remove button sets it back to null.
     */
    private static String savedSelectedCapeId = null;

    /**
     * Upper bound only: a narrower screen gives field_22789 - 40 instead, e.g. 250 gives 210.
     */
    private static final int PANEL_WIDTH = 300;
    private static final int PANEL_TOP = 45;
    /**
     * Leaves room under the panel for the two button rows at field_22790 - 76 and field_22790 -
     * 50.
     */
    private static final int PANEL_BOTTOM_OFFSET = 95;
    /**
     * Card pitch is CARD_HEIGHT + CARD_SPACING = 66, so card i starts 66 * i below the first card.
     */
    private static final int CARD_HEIGHT = 56;
    private static final int CARD_SPACING = 10;

    /**
     * Kept as fields because method_25394 repaints each button's rectangle itself from these
     * objects; the null checks there cover a draw that comes before method_25426 has run.
     */
    private class_4185 closeButton;
    private class_4185 refreshButton;
    private class_4185 removeButton;
    private class_4185 applyButton;

    public CapeScreen() {
        super(class_2561.method_43470("Kestrel's Cape Mod"));
    }

    public void method_48267() {}

    protected void method_57734(float delta) {}

    /**
     * Translucent black (alpha 0x88) over the whole area; method_25394 calls this first, so
     * everything else is drawn on top of it.
     */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0x88000000);
    }

    @Override
    protected void method_25426() {
        // This method runs again after each refresh (see the refresh button), so every position
        // below is recomputed from the current field_22789 and field_22790 each time.
        super.method_25426();
        this.method_37067();

        // Same width rule as in the draw, click and scroll methods: 300, or field_22789 - 40 if
        // that is smaller.
        int actualPanelWidth = Math.min(PANEL_WIDTH, this.field_22789 - 40);
        int panelLeft = (this.field_22789 - actualPanelWidth) / 2;

        // The rows are 26 apart and the buttons 22 tall, leaving a 4-pixel gap between rows.
        int row1Y = this.field_22790 - 76;
        int row2Y = this.field_22790 - 50;

        // At x = field_22789 - 85 with width 75, the button's right edge sits 10 pixels in from
        // the right, level with its 10-pixel top margin.
        this.closeButton = class_4185.method_46430(class_2561.method_43470("[ X ] Close"), button -> this.method_25419())
                .method_46434(this.field_22789 - 85, 10, 75, 20).method_46431();
        this.method_37063(this.closeButton);

        // The fetch runs on its own thread so its blocking HTTP call does not hold up the click;
        // the notification below is shown at once, before the fetch has finished.
        this.refreshButton = class_4185.method_46430(class_2561.method_43470("🔄 Refresh the list"), button -> {
            new Thread(() -> {
                try {
                    CapeManager.fetchCapes();
                } catch (Exception e) { e.printStackTrace(); }
                // Once fetchCapes returns, even after an exception, the scroll reset and re-layout
                // are passed to field_22787.execute instead of running on the worker thread.
                if (this.field_22787 != null) {
                    this.field_22787.execute(() -> {
                        // Reset because the new list may be shorter than the old offset allows.
                        this.scrollAmount = 0;
                        this.method_25426();
                    });
                }
            }, "Kestrel-Cape-Refresh").start();
            CapeNotification.show("The cape list is being updated...");
        }).method_46434(panelLeft, row1Y, actualPanelWidth, 22).method_46431();
        this.method_37063(this.refreshButton);

        // The second row is split with a 4-pixel gap, and the apply button takes the remainder so
        // odd widths still fill the row: 300 gives 148 and 148, 211 gives 103 and 104.
        int halfWidth = (actualPanelWidth - 4) / 2;
        int applyWidth = actualPanelWidth - halfWidth - 4;

        this.removeButton = class_4185.method_46430(class_2561.method_43470("✖ Remove Cape"), button -> {
            // Nothing happens unless field_22787 and its field_1724 are both present; the UUID
            // string comes from field_1724.method_5845.
            if (this.field_22787 != null && this.field_22787.field_1724 != null) {
                String playerUuid = this.field_22787.field_1724.method_5845();
                // removePlayerCape returns before its DELETE finishes, so the success notice below
                // always shows; a refused or failed request later shows a second notice.
                CapeManager.removePlayerCape(playerUuid);
                // Clears the highlighted card, so apply does nothing until a new card is clicked.
                savedSelectedCapeId = null;
                CapeNotification.show("Cape has been removed successfully!");
                this.method_25419();
            }
        }).method_46434(panelLeft, row2Y, halfWidth, 22).method_46431();
        this.method_37063(this.removeButton);

        this.applyButton = class_4185.method_46430(class_2561.method_43470("✔ Apply and Save"), button -> {
            // Also needs a pick: with savedSelectedCapeId null, the click does nothing and the
            // screen stays open.
            if (this.field_22787 != null && this.field_22787.field_1724 != null && savedSelectedCapeId != null) {
                String playerUuid = this.field_22787.field_1724.method_5845();
                CapeManager.setPlayerCape(playerUuid, savedSelectedCapeId);
                CapeNotification.show("The cape has been successfully applied and saved!");
                this.method_25419();
            }
        }).method_46434(panelLeft + halfWidth + 4, row2Y, applyWidth, 22).method_46431();
        this.method_37063(this.applyButton);
    }

    /**
     * Draws in layers: backdrop, panel, the card list bounded by method_44379/method_44380, then
     * the header and the hand-painted buttons last, so they land over anything drawn before them.
     */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        this.method_25420(context, mouseX, mouseY, delta);

        int actualPanelWidth = Math.min(PANEL_WIDTH, this.field_22789 - 40);
        int pLeft = (this.field_22789 - actualPanelWidth) / 2;
        int pRight = pLeft + actualPanelWidth;
        int pTop = PANEL_TOP;
        int pBottom = this.field_22790 - PANEL_BOTTOM_OFFSET;

        // رسم الحاوية المركزية
        context.method_25294(pLeft, pTop, pRight, pBottom, 0xFF181818);
        context.method_25294(pLeft, pTop, pRight, pTop + 2, 0xFF333333);

        // Cards are drawn and hovered only within a band 5 pixels inside the panel's top and
        // bottom.
        int listTop = pTop + 5;
        int listBottom = pBottom - 5;
        context.method_44379(pLeft, listTop, pRight, listBottom);

        int cardWidth = actualPanelWidth - 24;
        int startX = pLeft + 12;
        // The first card sits 12 pixels below the panel top, lifted by the scroll: with
        // scrollAmount 30, it starts at 45 + 12 - 30 = 27.
        int startY = pTop + 12 - (int) scrollAmount;

        // Iterates a copy because CapeManager's scheduled refresh clears and refills the shared
        // list on another thread.
        List<CapeData> capes = CapeManager.copyOfAvailableCapes();
        for (int i = 0; i < capes.size(); i++) {
            CapeData cape = capes.get(i);
            int cardY = startY + i * (CARD_HEIGHT + CARD_SPACING);

            // Skips cards lying wholly outside the band. For example, with listTop 50, a card at y
            // -20 ends at 36 and is skipped.
            if (cardY + CARD_HEIGHT < listTop || cardY > listBottom) continue;

            boolean isSelected = cape.getId().equals(savedSelectedCapeId);
            // Hover also needs the pointer inside the band, so the part of a card that reaches
            // past the band cannot light it up.
            boolean hovered = mouseX >= startX && mouseX <= startX + cardWidth && mouseY >= cardY && mouseY <= cardY + CARD_HEIGHT
                    && mouseY >= listTop && mouseY <= listBottom;

            // Selection takes priority over hover for both the fill and the border colour.
            int cardBg = isSelected ? 0xFF1E3A2F : (hovered ? 0xFF252525 : 0xFF1B1B1B);
            int cardBorder = isSelected ? 0xFF00FF88 : (hovered ? 0xFF666666 : 0xFF333333);

            context.method_25294(startX, cardY, startX + cardWidth, cardY + CARD_HEIGHT, cardBg);

            // Four 1-pixel strips along the top, bottom, left and right edges make the card
            // border.
            context.method_25294(startX, cardY, startX + cardWidth, cardY + 1, cardBorder);
            context.method_25294(startX, cardY + CARD_HEIGHT - 1, startX + cardWidth, cardY + CARD_HEIGHT, cardBorder);
            context.method_25294(startX, cardY, startX + 1, cardY + CARD_HEIGHT, cardBorder);
            context.method_25294(startX + cardWidth - 1, cardY, startX + cardWidth, cardY + CARD_HEIGHT, cardBorder);

            // Called for each visible card on every frame. loadCapeIcon returns at once while the
            // icon is cached or still loading, so only the first call starts a download.
            CapeTextureManager.loadCapeIcon(cape.getId(), cape.getUrl());
            // Null until that download has been registered, in which case the grey placeholder
            // below is drawn.
            class_2960 capeIcon = CapeTextureManager.CAPE_ICON_TEXTURES.get(cape.getId());

            int iconLeft = startX + 12;
            int iconTop = cardY + 8;
            int iconWidth = 22;
            int iconHeight = 40;

            // A dark frame 2 pixels larger than the icon on every side.
            context.method_25294(iconLeft - 2, iconTop - 2, iconLeft + iconWidth + 2, iconTop + iconHeight + 2, 0xFF0A0A0A);

            if (capeIcon != null) {
                context.method_25293(capeIcon, iconLeft, iconTop, iconWidth, iconHeight, 1.0F, 1.0F, 10, 16, 64, 32);
            } else {
                context.method_25294(iconLeft, iconTop, iconLeft + iconWidth, iconTop + iconHeight, 0xFF333333);
            }

            // 46 clears the icon, which ends at 12 + 22 = 34 from the card's left edge.
            int textPadding = 46;
            context.method_27535(this.field_22793, class_2561.method_43470(cape.getName()), startX + textPadding, cardY + 16, 0xFFFFFFFF);

            if (isSelected) {
                context.method_27535(this.field_22793, class_2561.method_43470("✔ Selected Cape"), startX + textPadding, cardY + 30, 0xFF00FF88);
            } else {
                context.method_27535(this.field_22793, class_2561.method_43470("Click to select"), startX + textPadding, cardY + 30, 0xFFAAAAAA);
            }
        }

        context.method_44380();

        // رسم الترويسة والخطوط المكملة وأزرار الحفظ والإزالة
        context.method_25294(0, 0, this.field_22789, 38, 0xFF000000);
        context.method_25294(0, 38, this.field_22789, 40, 0xFF00E1FF);
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 14, 0xFFFFFFFF);

        // The rectangle is read back from the button itself, so the painted box follows the
        // position set in method_25426. Hover uses inclusive bounds, matching the card test.
        if (this.closeButton != null) {
            boolean hovered = mouseX >= this.closeButton.method_46426() && mouseX <= this.closeButton.method_46426() + this.closeButton.method_25368() && mouseY >= this.closeButton.method_46427() && mouseY <= this.closeButton.method_46427() + this.closeButton.method_25364();
            int closeBg = hovered ? 0xFFD32F2F : 0xFFB71C1C;
            context.method_25294(this.closeButton.method_46426(), this.closeButton.method_46427(), this.closeButton.method_46426() + this.closeButton.method_25368(), this.closeButton.method_46427() + this.closeButton.method_25364(), closeBg);
            // The label comes from its own literal here, separate from the text given when the
            // button was built in method_25426.
            context.method_27534(this.field_22793, class_2561.method_43470("[ X ] Close"), this.closeButton.method_46426() + this.closeButton.method_25368() / 2, this.closeButton.method_46427() + 6, 0xFFFFFFFF);
        }

        if (this.refreshButton != null) {
            boolean hovered = mouseX >= this.refreshButton.method_46426() && mouseX <= this.refreshButton.method_46426() + this.refreshButton.method_25368() && mouseY >= this.refreshButton.method_46427() && mouseY <= this.refreshButton.method_46427() + this.refreshButton.method_25364();
            int refBg = hovered ? 0xFF3A3A3A : 0xFF2A2A2A;
            context.method_25294(this.refreshButton.method_46426(), this.refreshButton.method_46427(), this.refreshButton.method_46426() + this.refreshButton.method_25368(), this.refreshButton.method_46427() + this.refreshButton.method_25364(), refBg);
            context.method_27534(this.field_22793, class_2561.method_43470("🔄 Refresh the list"), this.refreshButton.method_46426() + this.refreshButton.method_25368() / 2, this.refreshButton.method_46427() + 7, 0xFFFFFFFF);
        }

        if (this.removeButton != null) {
            boolean hovered = mouseX >= this.removeButton.method_46426() && mouseX <= this.removeButton.method_46426() + this.removeButton.method_25368() && mouseY >= this.removeButton.method_46427() && mouseY <= this.removeButton.method_46427() + this.removeButton.method_25364();
            int remBg = hovered ? 0xFFD32F2F : 0xFFB71C1C;
            context.method_25294(this.removeButton.method_46426(), this.removeButton.method_46427(), this.removeButton.method_46426() + this.removeButton.method_25368(), this.removeButton.method_46427() + this.removeButton.method_25364(), remBg);
            context.method_27534(this.field_22793, class_2561.method_43470("✖ Remove Cape"), this.removeButton.method_46426() + this.removeButton.method_25368() / 2, this.removeButton.method_46427() + 7, 0xFFFFFFFF);
        }

        if (this.applyButton != null) {
            boolean hovered = mouseX >= this.applyButton.method_46426() && mouseX <= this.applyButton.method_46426() + this.applyButton.method_25368() && mouseY >= this.applyButton.method_46427() && mouseY <= this.applyButton.method_46427() + this.applyButton.method_25364();
            // Green pair for apply, against the red pair shared by close and remove and the grey
            // of refresh.
            int applyBg = hovered ? 0xFF388E3C : 0xFF2E7D32;
            context.method_25294(this.applyButton.method_46426(), this.applyButton.method_46427(), this.applyButton.method_46426() + this.applyButton.method_25368(), this.applyButton.method_46427() + this.applyButton.method_25364(), applyBg);
            context.method_27534(this.field_22793, class_2561.method_43470("✔ Apply and Save"), this.applyButton.method_46426() + this.applyButton.method_25368() / 2, this.applyButton.method_46427() + 7, 0xFFFFFFFF);
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only button 0 selects a card. Card positions use the same geometry as the draw, so a
        // click hits what is shown.
        if (button == 0) {
            int actualPanelWidth = Math.min(PANEL_WIDTH, this.field_22789 - 40);
            int pLeft = (this.field_22789 - actualPanelWidth) / 2;
            int pTop = PANEL_TOP;
            int pBottom = this.field_22790 - PANEL_BOTTOM_OFFSET;

            int cardWidth = actualPanelWidth - 24;
            int startX = pLeft + 12;
            int startY = pTop + 12 - (int) scrollAmount;

            List<CapeData> capes = CapeManager.copyOfAvailableCapes();
            for (int i = 0; i < capes.size(); i++) {
                CapeData cape = capes.get(i);
                int cardY = startY + i * (CARD_HEIGHT + CARD_SPACING);

                if (mouseX >= startX && mouseX <= startX + cardWidth && mouseY >= cardY && mouseY <= cardY + CARD_HEIGHT) {
                    // A hit must also fall inside the band, so clicks on parts of cards pushed
                    // past the panel edges fall through to super.
                    if (mouseY >= pTop + 5 && mouseY <= pBottom - 5) {
                        savedSelectedCapeId = cape.getId();
                        // Gets null if the card's icon has not finished loading yet.
                        CapeTextureManager.previewTextureId = CapeTextureManager.CAPE_ICON_TEXTURES.get(cape.getId());
                        return true; 
                    }
                }
            }
        }
        // Every click that picks no card, including clicks on the four buttons, goes to super.
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        int actualPanelWidth = Math.min(PANEL_WIDTH, this.field_22789 - 40);
        int pLeft = (this.field_22789 - actualPanelWidth) / 2;
        int pRight = pLeft + actualPanelWidth;
        int pTop = PANEL_TOP;
        int pBottom = this.field_22790 - PANEL_BOTTOM_OFFSET;

        if (mouseX >= pLeft && mouseX <= pRight && mouseY >= pTop && mouseY <= pBottom) {
            // Content height is 66 per cape plus 24 for the 12-pixel margins above and below.
            int totalHeight = CapeManager.availableCapes.size() * (CARD_HEIGHT + CARD_SPACING) + 24;
            int visibleHeight = pBottom - pTop;
            // For example, 5 capes give 5 * 66 + 24 = 354. If field_22790 is 480, the panel spans
            // 45 to 385, so visible is 340 and the maximum scroll is 14; shorter lists clamp to 0.
            int maxScroll = Math.max(0, totalHeight - visibleHeight);

            // Each unit of verticalAmount moves 18 pixels; a positive amount lowers scrollAmount
            // and brings earlier cards back into view.
            this.scrollAmount -= verticalAmount * 18.0;
            if (this.scrollAmount < 0) this.scrollAmount = 0;
            if (this.scrollAmount > maxScroll) this.scrollAmount = maxScroll;

            // Scrolls inside the panel are consumed here; those outside it go to super.
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public void method_25419() {
        super.method_25419();
    }
}
