// Stand-in for the game's Formatting (net.minecraft, real one in the game): chat colours and styles.
package net.minecraft;

public enum class_124 {
    field_1079('4'), // DARK_RED
    field_1065('6'), // GOLD
    field_1080('7'), // GRAY
    field_1063('8'), // DARK_GRAY
    field_1060('a'), // GREEN
    field_1075('b'), // AQUA
    field_1061('c'), // RED
    field_1076('d'), // LIGHT_PURPLE
    field_1054('e'), // YELLOW
    field_1068('f'), // WHITE
    field_1067('l'), // BOLD
    field_1055('m'), // STRIKETHROUGH
    field_1056('o');     // ITALIC

    private final char code;

    class_124(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
