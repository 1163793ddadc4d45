// Stand-in for the game's DrawContext (net.minecraft, real one in the game): records the text, textures and items drawn, renders nothing.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import org.joml.Vector3f;

/**
 * Each text draw becomes a recorded line with its transformed midpoint, so tests can find and
 * click it; the scissor stack only answers containment queries.
 */
public class class_332 {
    private final class_310 client;
    private final class_4597.class_4598 vertexConsumers;
    private final class_4587 matrices = new class_4587();
    private final Deque<int[]> scissors = new ArrayDeque<>();

    public class_332(class_310 client, class_4597.class_4598 vertexConsumers) {
        this.client = client;
        this.vertexConsumers = vertexConsumers;
    }

    /** Everything drawn into this frame so far (shared by contexts on the same consumers). */
    public List<String> drawn() { return vertexConsumers.drawn(); }

    void record(String line) { vertexConsumers.record(line); }

    public class_4587 method_51448() { return matrices; }

    public class_4597.class_4598 method_51450() { return vertexConsumers; }

    public void method_51452() {}

    public int method_51421() { return client.method_22683().method_4486(); }

    public int method_51443() { return client.method_22683().method_4502(); }

    /**
     * Pushes the rectangle unchanged, whereas the game intersects it with the enclosing scissor;
     * nor does it clip anything, so text outside the area is still recorded.
     */
    public void method_44379(int x1, int y1, int x2, int y2) { scissors.push(new int[]{x1, y1, x2, y2}); }

    public void method_44380() { scissors.pop(); }

    public boolean method_58135(int x, int y) {
        int[] s = scissors.peek();
        return s == null || (x >= s[0] && x < s[2] && y >= s[1] && y < s[3]);
    }

    // Shapes leave no trace: the record is of what a player reads.
    public void method_25294(int x1, int y1, int x2, int y2, int color) {}

    public void method_25296(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {}

    public void method_49601(int x, int y, int width, int height, int color) {}

    public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v,
                             int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        record("[texture " + texture + "]");
    }

    public void method_51427(class_1799 stack, int x, int y) {
        if (!stack.method_7960()) record("[item " + stack.method_7909() + "]");
    }

    /** Records the text and where its middle lands in the window, through the transform. */
    public int method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        int end = x + textRenderer.method_27525(() -> text);
        Vector3f middle = matrices.method_23760().method_23761().transformPosition((x + end) / 2f, y + 4f, 0f, new Vector3f());
        vertexConsumers.record(text, new double[] {middle.x, middle.y});
        return end;
    }

    public int method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) {
        return method_51433(textRenderer, text.getString(), x, y, color, shadow);
    }

    public int method_51430(class_327 textRenderer, class_5481 text, int x, int y, int color, boolean shadow) {
        return method_51433(textRenderer, text.getString(), x, y, color, shadow);
    }

    public void method_25300(class_327 textRenderer, String text, int centerX, int y, int color) {
        method_51433(textRenderer, text, centerX - textRenderer.method_27525(() -> text) / 2, y, color, true);
    }

    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        method_25300(textRenderer, text.getString(), centerX, y, color);
    }

    public int method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
        return method_51439(textRenderer, text, x, y, color, true);
    }

    public int method_35720(class_327 textRenderer, class_5481 text, int x, int y, int color) {
        return method_51430(textRenderer, text, x, y, color, true);
    }

    /** The box goes where the positioner says; its lines are recorded like any text. */
    public void method_51436(class_327 textRenderer, List<class_5481> lines, class_8000 positioner, int x, int y) {
        if (lines.isEmpty()) return;
        int width = 0;
        for (class_5481 line : lines) width = Math.max(width, textRenderer.method_27525(line::getString));
        positioner.method_47944(method_51421(), method_51443(), x, y, width, lines.size() * 10);
        for (class_5481 line : lines) record(line.getString());
    }
}
