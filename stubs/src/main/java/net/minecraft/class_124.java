// Stand-in for the game's Formatting (net.minecraft, real one in the game): chat colours and styles.
package net.minecraft;

public enum class_124 {
    field_1079('4', 0xAA0000), // DARK_RED
    field_1065('6', 0xFFAA00), // GOLD
    field_1080('7', 0xAAAAAA), // GRAY
    field_1063('8', 0x555555), // DARK_GRAY
    field_1060('a', 0x55FF55), // GREEN
    field_1075('b', 0x55FFFF), // AQUA
    field_1061('c', 0xFF5555), // RED
    field_1076('d', 0xFF55FF), // LIGHT_PURPLE
    field_1054('e', 0xFFFF55), // YELLOW
    field_1068('f', 0xFFFFFF), // WHITE
    field_1067('l', null),     // BOLD
    field_1055('m', null),     // STRIKETHROUGH
    field_1056('o', null);     // ITALIC

    private final char code;
    private final Integer color;

    class_124(char code, Integer color) {
        this.code = code;
        this.color = color;
    }

    // getColorValue: the RGB colour, null for a style
    public Integer method_532() {
        return color;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
