package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Minecraft's KeyBinding (1.21.1's and 1.21.10's constructors): a pressed key code
 * counts one press on each registered binding for it; wasPressed takes one.
 */
public class class_304 {
    private static final List<class_304> REGISTERED = new CopyOnWriteArrayList<>();

    private final int keyCode;
    private int timesPressed;

    /**
     * Neither constructor registers the binding here, unlike Minecraft's; only register lets
     * presses reach it.
     */
    public class_304(String name, class_3675.class_307 type, int keyCode, String category) {
        this.keyCode = keyCode;
    }

    public class_304(String translationKey, class_3675.class_307 type, int keyCode, class_11900 category) {
        this.keyCode = keyCode;
    }

    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    public static void register(class_304 binding) {
        REGISTERED.add(binding);
    }

    public static void press(int keyCode) {
        for (class_304 binding : REGISTERED) {
            if (binding.keyCode == keyCode) binding.timesPressed++;
        }
    }

    /** KeyBinding.Category (1.21.10). */
    public static class class_11900 {
        public static class_11900 method_74698(class_2960 id) {
            return new class_11900();
        }
    }
}
