// Stand-in for the game's BossBar (net.minecraft, real one in the game): a named bar with a fill, colour and style.
package net.minecraft;

public abstract class class_1259 {
    protected class_2561 name;
    protected float percent = 1.0f;
    protected class_1260 color;
    protected class_1261 style;

    protected class_1259(class_2561 name, class_1260 color, class_1261 style) {
        this.name = name;
        this.color = color;
        this.style = style;
    }

    // setPercent / getPercent
    public void method_5408(float percent) { this.percent = percent; }

    public float method_5412() { return percent; }

    // BossBar.Color
    public enum class_1260 {
        field_5782 // YELLOW
    }

    // BossBar.Style
    public enum class_1261 {
        field_5795 // PROGRESS
    }
}
