// Stand-in for the game's TextFieldWidget (net.minecraft, real one in the game): holds typed text up to a max length.
package net.minecraft;

import java.util.function.Consumer;

/**
 * Holds text cut to a max length and reports each change to the listener; it has no cursor,
 * selection or key handling.
 */
public class class_342 extends class_339 {
    private final class_327 textRenderer;
    private String text = "";
    private int maxLength = 32;
    private class_2561 placeholder;
    private Consumer<String> changedListener;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.textRenderer = textRenderer;
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) changed(text.substring(0, maxLength));
    }

    public void method_1852(String text) {
        changed(text.length() > maxLength ? text.substring(0, maxLength) : text);
    }

    public String method_1882() { return text; }

    public void method_47404(class_2561 placeholder) { this.placeholder = placeholder; }

    public void method_1863(Consumer<String> listener) { this.changedListener = listener; }

    /** Types text at the end, as far as the max length allows. */
    public void method_1867(String typed) {
        // Unlike the game's text field, which inserts at the cursor and drops characters not
        // allowed in chat, typed text here is always appended unfiltered.
        int room = maxLength - text.length();
        if (room <= 0 || typed.isEmpty()) return;
        changed(text + (typed.length() > room ? typed.substring(0, room) : typed));
    }

    private void changed(String newText) {
        text = newText;
        if (changedListener != null) changedListener.accept(newText);
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int x = method_46426(), y = method_46427();
        context.method_25294(x, y, x + field_22758, y + field_22759, method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0);
        context.method_25294(x + 1, y + 1, x + field_22758 - 1, y + field_22759 - 1, 0xFF000000);
        int textY = y + (field_22759 - 8) / 2;
        if (text.isEmpty() && placeholder != null) context.method_27535(textRenderer, placeholder, x + 4, textY, 0xFF707070);
        else context.method_51433(textRenderer, text, x + 4, textY, 0xFFE0E0E0, true);
    }
}
