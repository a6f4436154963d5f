package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Minecraft's Screen: sized and built by setScreen; a click that the screen does not
 * take presses the button under the mouse.
 */
public class class_437 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;
    private final List<class_4185> children = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** What setScreen calls: sizes the screen, then builds its widgets. */
    public void init(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.field_1772;
        field_22789 = width;
        field_22790 = height;
        method_37067();
        method_25426();
    }

    protected void method_25426() {
    }

    protected void method_37067() {
        children.clear();
    }

    protected <T extends class_4185> T method_37063(T widget) {
        children.add(widget);
        return widget;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Only the background is drawn; Minecraft's screen then draws its widgets as well.
        method_25420(context, mouseX, mouseY, delta);
    }

    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, field_22789, field_22790, 0xC0101010);
    }

    public boolean method_25421() {
        return true;
    }

    /** 1.21.10's click; it hands on to 1.21.1's form, so that a screen of either version takes it. */
    public boolean method_25402(class_11909 click, boolean doubled) {
        return method_25402(click.comp_4798(), click.comp_4799(), click.method_74245());
    }

    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_4185 widget : List.copyOf(children)) {
            if (button == 0 && widget.isMouseOver(mouseX, mouseY)) {
                widget.press();
                return true;
            }
        }
        return false;
    }

    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }
}
