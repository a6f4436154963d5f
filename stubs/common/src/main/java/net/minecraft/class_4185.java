package net.minecraft;

/**
 * Stand-in for Minecraft's ButtonWidget: a box that runs its action when pressed.
 */
public class class_4185 {
    public interface PressAction {
        void onPress(class_4185 button);
    }

    private final PressAction onPress;
    private int x;
    private int y;
    private int width;
    private int height;

    private class_4185(PressAction onPress) {
        this.onPress = onPress;
    }

    /**
     * The message is dropped in this stub, unlike Minecraft's button, which keeps it as its label.
     */
    public static Builder method_46430(class_2561 message, PressAction onPress) {
        return new Builder(new class_4185(onPress));
    }

    public int method_46426() {
        return x;
    }

    public int method_46427() {
        return y;
    }

    public int method_25368() {
        return width;
    }

    public int method_25364() {
        return height;
    }

    boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    void press() {
        onPress.onPress(this);
    }

    public static class Builder {
        private final class_4185 button;

        private Builder(class_4185 button) {
            this.button = button;
        }

        public Builder method_46434(int x, int y, int width, int height) {
            button.x = x;
            button.y = y;
            button.width = width;
            button.height = height;
            return this;
        }

        public class_4185 method_46431() {
            return button;
        }
    }
}
