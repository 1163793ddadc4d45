/*
 * Shows one round of a six-pick draft as side-by-side cards built from a StartDraftPayload and
 * sends the player's choice to the server. applyView copies the payload's round, options,
 * selection id, points and reroll settings. method_25426 builds one OptionCard and one SELECT
 * button per option, plus Reroll and Close buttons. A pick, made by card click, SELECT button or
 * number key, or a reroll calls lockChoices, which sets processing and disables the widgets. The
 * next payload then arrives through updateOptions, which clears processing and rebuilds the
 * layout. Calling method_25419 sends a PauseDraftPayload unless a choice is already pending.
 */
package com.example.cobblechallenge.client.gui;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.item.PokemonItem;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.example.cobblechallenge.network.PauseDraftPayload;
import com.example.cobblechallenge.network.RerollDraftPayload;
import com.example.cobblechallenge.network.SelectDraftPickPayload;
import com.example.cobblechallenge.network.StartDraftPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_364;
import net.minecraft.class_5250;
import net.minecraft.class_7919;

public class DraftScreen extends LeagueScreen {
    private int round;
    private List<StartDraftPayload.DraftOption> options;
    private final List<OptionCard> cards = new ArrayList<>();
    /**
     * Set by lockChoices and cleared only by updateOptions. While it is true, picks and rerolls
     * are ignored and method_25419 sends no pause.
     */
    private boolean processing = false;
    /**
     * Echoed in every pick, reroll and pause payload sent from this screen.
     */
    private long selectionId;
    private int rerollPrice;
    private int points;
    private boolean rerollsEnabled;

    public DraftScreen(StartDraftPayload view) {
        super(class_2561.method_30163("Pokémon Draft"));
        applyView(view);
    }

    private void applyView(StartDraftPayload view) {
        this.round = view.round();
        this.options = view.options();
        this.selectionId = view.selectionId();
        this.rerollPrice = view.rerollPrice();
        this.points = view.points();
        this.rerollsEnabled = view.rerollsEnabled();
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // cards is rebuilt from scratch here, so calling this again after updateOptions doesn't
        // leave cards from the previous round.
        cards.clear();

        int cardWidth = 142;
        int cardHeight = 244;
        int spacing = 14;
        // With three options: 3 * 142 + 2 * 14 = 454. The Math.max keeps the spacing term at 0
        // when the option list is empty, so no negative width is produced.
        int totalWidth = cardWidth * options.size() + spacing * Math.max(0, options.size() - 1);
        int startX = (field_22789 - totalWidth) / 2;
        int startY = (field_22790 - cardHeight) / 2 + 15;

        for (int i = 0; i < options.size(); i++) {
            cards.add(new OptionCard(startX + i * (cardWidth + spacing), startY, cardWidth, cardHeight, options.get(i), i));

            final int choice = i;
            method_37063(NeonButtonWidget.create(class_2561.method_43470("SELECT / " + (i + 1)), button -> pick(choice))
                .primary()
                .dimensions(startX + i * (cardWidth + spacing) + 10, startY + 218, cardWidth - 20, 20)
                .build());
        }

        NeonButtonWidget reroll = NeonButtonWidget.create(
            class_2561.method_43470(rerollsEnabled ? "Reroll choices / " + rerollPrice + " CP" : "Rerolls disabled"),
            button -> {
                // Checked here as well as through field_22763, so a press is ignored while a
                // choice is pending.
                if (processing) return;
                lockChoices();
                ClientPlayNetworking.send(new RerollDraftPayload(selectionId, rerollPrice));
            })
            .tooltip(class_7919.method_47407(class_2561.method_43470("Replace this round's three choices. Already picked Pokémon are kept.")))
            .dimensions(field_22789 / 2 - 120, field_22790 - 26, 240, 22)
            .build();
        // Enabled only if rerolls are on, the player can afford the price, and nothing is pending.
        // For example, 40 points against a price of 50 leaves it disabled.
        reroll.field_22763 = rerollsEnabled && points >= rerollPrice && !processing;
        method_37063(reroll);

        method_37063(NeonButtonWidget.create(class_2561.method_43470("Close"), button -> method_25419())
            .dimensions(field_22789 - 86, field_22790 - 26, 76, 22)
            .build());
    }

    public void updateOptions(StartDraftPayload view) {
        // A fresh view means the earlier choice was answered. Unlocking before method_25426 lets
        // the new reroll button be enabled.
        applyView(view);
        processing = false;
        method_25426();
    }

    @Override
    public void method_25419() {
        // No pause is sent after a pick or reroll has locked the screen. This also covers the
        // round-6 pick, which calls this method itself. The canSend check skips sending when the
        // channel is not registered.
        if (!processing && ClientPlayNetworking.canSend(PauseDraftPayload.ID)) {
            ClientPlayNetworking.send(new PauseDraftPayload(selectionId));
        }
        super.method_25419();
    }

    @Override
    protected void renderContent(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        int centerX = field_22789 / 2;
        context.method_27534(field_22793, class_2561.method_43470("CHALLENGER / DRAFT").method_27692(class_124.field_1067), centerX, 20, 0xFFFFFF);
        context.method_27534(field_22793, class_2561.method_43470("Pick " + round + " / 6  -  Build your team").method_27692(class_124.field_1080), centerX, 35, 0xFFFFFF);
        // Progress counts completed picks. For example, round 3 shows (3 - 1) / 6 ≈ 0.33 of the
        // bar.
        LeagueTheme.progress(context, field_22789 / 2 - 100, 50, 200, (round - 1) / 6.0, LeagueTheme.PURPLE);
        context.method_51433(field_22793, points + " CP", 12, field_22790 - 19, LeagueTheme.GOLD, false);

        for (OptionCard card : cards) card.render(context, mouseX, mouseY, field_22793);
        super.renderContent(context, mouseX, mouseY, delta);
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        LeagueTheme.backdrop(context, field_22789, field_22790);
    }

    @Override
    protected boolean contentMouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0 && !processing) {
            for (OptionCard card : cards) {
                // A left click anywhere inside a card picks it. Clicks are not checked for cards
                // while processing is set.
                if (card.isHovered((int) mouseX, (int) mouseY)) {
                    pick(card.index);
                    return true;
                }
            }
        }
        return super.contentMouseClicked(mouseX, mouseY, button);
    }

    private void pick(int index) {
        if (processing) return;
        lockChoices();
        ClientPlayNetworking.send(new SelectDraftPickPayload(index, selectionId));
        // A pick in round 6 closes the screen right away. Since processing is already true,
        // method_25419 does not send a pause.
        if (round == 6) this.method_25419();
    }

    private void lockChoices() {
        processing = true;
        for (class_364 child : this.method_25396()) {
            // Disables every child that is a class_339, not only the SELECT buttons.
            if (child instanceof class_339 widget) widget.field_22763 = false;
        }
    }

    @Override
    public boolean method_25404(int key, int scanCode, int modifiers) {
        // Key codes 49, 50 and 51 map to option indices 0, 1 and 2. The size check ignores keys
        // with no matching card. For example, 50 with three cards picks index 1. pick itself
        // applies the processing guard.
        if (key >= 49 && key <= 51 && (key - 49) < cards.size()) {
            pick(key - 49);
            return true;
        }
        return super.method_25404(key, scanCode, modifiers);
    }

    private static class OptionCard {
        int x, y, width, height, index;
        StartDraftPayload.DraftOption data;
        private class_1799 cachedIcon;

        OptionCard(int x, int y, int width, int height, StartDraftPayload.DraftOption data, int index) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.data = data;
            this.index = index;

            // Cache the icon stack once during construction to avoid recomputing it every frame
            Species species = PokemonSpecies.INSTANCE.getByName(data.speciesName());
            if (species != null) {
                Pokemon pokemon = species.create(100);
                cachedIcon = PokemonItem.from(pokemon, 1);
            }
        }

        void render(class_332 context, int mouseX, int mouseY, class_327 tr) {
            boolean hovered = isHovered(mouseX, mouseY);
            int borderColor = hovered ? LeagueTheme.PURPLE : LeagueTheme.BORDER;
            int bgColor = hovered ? 0xFF253047 : LeagueTheme.PANEL;
            context.method_25294(x, y, x + width, y + height, bgColor);
            context.method_49601(x, y, width, height, borderColor);
            context.method_25294(x + 1, y + 1, x + width - 1, y + 3, LeagueTheme.PURPLE);

            // The translated species name goes through tr.method_27523 with a limit of width - 12,
            // which is 130 for a 142-wide card.
            context.method_27534(tr, class_2561.method_43470(tr.method_27523(class_2561.method_43471(data.speciesTranslationKey()).getString(), width - 12)).method_27692(class_124.field_1067), x + width / 2, y + 10, 0xFFFFFFFF);

            int iconSize = 40;
            int iconX = x + (width - iconSize) / 2;
            int iconY = y + 25;
            context.method_25294(iconX - 2, iconY - 2, iconX + iconSize + 2, iconY + iconSize + 2, 0x44FFFFFF);

            if (cachedIcon != null) {
                context.method_51448().method_22903();
                // Moves the origin to the centre of the 40 px box and scales by 2. The shift of -8
                // then sits a 16-unit square's centre on that point, which after doubling means a
                // 32 px icon centred in the box.
                context.method_51448().method_46416(iconX + iconSize / 2, iconY + iconSize / 2, 0);
                context.method_51448().method_22905(2.0f, 2.0f, 1.0f);
                context.method_51448().method_46416(-8, -8, 0);
                context.method_51427(cachedIcon, 0, 0);
                context.method_51448().method_22909();
            }

            class_2561 type1 = class_2561.method_43471("cobblemon.type." + data.type1().toLowerCase(Locale.ROOT));
            class_5250 typeText = class_2561.method_43473().method_10852(type1).method_27692(class_124.field_1080);
            // The literal "None" means there is no second type. Any other value is appended after
            // a slash.
            if (!data.type2().equals("None")) {
                class_2561 type2 = class_2561.method_43471("cobblemon.type." + data.type2().toLowerCase(Locale.ROOT));
                typeText.method_10852(class_2561.method_43470(" / ").method_27692(class_124.field_1063)).method_10852(type2);
            }
            context.method_27534(tr, typeText, x + width / 2, y + 65, 0xFFFFFFFF);

            int statY = y + 85;
            // Six rows 12 px apart, from y + 85 to y + 145, stopping above the moves header at y +
            // 165.
            renderStat(context, tr, "HP", data.hp(), x + 10, statY, 0xFFFF0000);
            renderStat(context, tr, "ATK", data.atk(), x + 10, statY + 12, 0xFFFF8800);
            renderStat(context, tr, "DEF", data.def(), x + 10, statY + 24, 0xFFFFFF00);
            renderStat(context, tr, "SPA", data.spa(), x + 10, statY + 36, 0xFF00AAFF);
            renderStat(context, tr, "SPD", data.spd(), x + 10, statY + 48, 0xFF00FF00);
            renderStat(context, tr, "SPE", data.spe(), x + 10, statY + 60, 0xFFFF00FF);

            int moveY = y + 165;
            context.method_27534(tr, class_2561.method_43470("Moves").method_27692(class_124.field_1065), x + width / 2, moveY, 0xFFFFFFFF);
            // At most four moves, drawn 10 px apart from moveY + 12. The last one ends around y +
            // 207, above the SELECT button at y + 218.
            for (int i = 0; i < data.moves().size() && i < 4; i++) {
                String moveName = data.moves().get(i);
                moveName = tr.method_27523(moveName, width - 16);
                context.method_27534(tr, class_2561.method_43470(moveName).method_27692(class_124.field_1068), x + width / 2, moveY + 12 + i * 10, 0xFFFFFFFF);
            }

        }

        private void renderStat(class_332 context, class_327 tr, String label, int value, int x, int y, int color) {
            // The bar fills value / 255. For example, 100 fills about 39%. The label starts at x,
            // the number at x + 35 and the bar at x + 62; the bar is 55 px wide, so with a card
            // offset of 10 it ends at 127, inside the 142 card.
            LeagueTheme.progress(context, x + 62, y + 3, 55, value / 255.0, color);
            tr.method_27521(label + ":", x, y, 0xFFAAAAAA, false, context.method_51448().method_23760().method_23761(), context.method_51450(), class_327.class_6415.field_33993, 0, 0xF000F0);
            tr.method_27521(String.valueOf(value), x + 35, y, 0xFFFFFFFF, false, context.method_51448().method_23760().method_23761(), context.method_51450(), class_327.class_6415.field_33993, 0, 0xF000F0);
        }

        boolean isHovered(int mouseX, int mouseY) {
            // Bounds are inclusive, and the same test drives both the highlight and the click.
            return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
        }
    }
}
