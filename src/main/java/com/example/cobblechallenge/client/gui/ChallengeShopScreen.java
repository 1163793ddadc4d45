/*
 * Renders a points shop screen beside an optional preview of the entity it was opened for, and
 * turns button clicks into purchase payloads sent over ClientPlayNetworking. method_25426 is the
 * single rebuild path. It lays out the panel and adds the tab, mute and back buttons, then calls
 * createButtons to fill the body for the current tab. Only after that does it cache item stacks,
 * because cacheGridStacks reads the currentTabItems list that createButtons just filled. Every
 * click that changes state (tab, page, party slot, mute) edits a field and calls method_25426
 * again, while renderContent repeats the same layout arithmetic to draw cards, tab pills and
 * labels that line up with those buttons.
 */
package com.example.cobblechallenge.client.gui;

import com.example.cobblechallenge.client.ClientShopState;
import com.example.cobblechallenge.client.sound.ShopMusicManager;
import com.example.cobblechallenge.network.BuyGachaPayload;
import com.example.cobblechallenge.network.BuyItemPayload;
import com.example.cobblechallenge.network.BuyServicePayload;
import com.example.cobblechallenge.network.RequestShopPayload;
import com.example.cobblechallenge.util.CobbleChallengeConfig;
import com.example.cobblechallenge.util.ShopCatalog;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_490;
import net.minecraft.class_7919;
import net.minecraft.class_7923;

/**
 * Draws its own content in renderContent and calls super.renderContent only at the very end.
 */
public class ChallengeShopScreen extends LeagueScreen {

    /**
     * Screen restored by the back button; set once in the constructor.
     */
    private final class_437 parentScreen;
    /**
     * Only used when it is a class_1309: the panel then shifts right and the entity is drawn in a
     * box to its left. Any other value, including null, keeps the centered layout because
     * instanceof is false.
     */
    private final class_1297 npcEntity;
    /**
     * Recomputed on each method_25426 call; both button creation and renderContent position
     * everything relative to these four values.
     */
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;

    /**
     * Survives rebuilds. Each method_25426 passes it through ShopLayout.selectedTab against the
     * enabled tabs, and the code treats an empty result as no tab to show.
     */
    private String currentTab = "pokeballs";
    /**
     * Index order here must match TAB_ICONS, TAB_NAMES and tabIconStacks, which are all read by
     * the same index i; the loops hard-code six entries.
     */
    private static final List<String> CATEGORIES = List.of(
            "pokeballs", "medicine", "evolution", "misc", "services", "gacha");
    private final String[] TAB_ICONS = {
            "cobblemon:poke_ball", "cobblemon:potion", "cobblemon:fire_stone",
            "cobblemon:rare_candy",
            "minecraft:nether_star", "minecraft:chest"
    };
    private final String[] TAB_NAMES = { "Pokéballs", "Medicine", "Evolution Items", "Miscellaneous",
            "Special Services", "Mystery Box" };

    /**
     * Holds the items of the current catalog page only. It is cleared at the start of
     * createButtons and stays empty on the services and gacha tabs, so cacheGridStacks then builds
     * nothing.
     */
    private final List<CobbleChallengeConfig.ShopItem> currentTabItems = new ArrayList<>();
    /**
     * Zero-based; reset to 0 on a tab change and replaced by the index ShopCatalog returns on
     * every rebuild.
     */
    private int currentPage = 0;

    /**
     * Filled by cacheTabIcons with one stack per category index.
     */
    private final class_1799[] tabIconStacks = new class_1799[6];
    /**
     * Index-aligned with currentTabItems; renderContent checks its size before reading.
     */
    private final List<class_1799> currentGridStacks = new ArrayList<>();
    /**
     * Public statics so other code can set them. While lastGachaReward is null, the WON line is
     * not drawn.
     */
    public static String lastGachaReward = null;
    /**
     * Incremented on each method_25393 call and never reset here; it drives the particle, glass
     * panel and reward pulse animations.
     */
    public static int lastGachaTick = 0;

    public ChallengeShopScreen(class_437 parentScreen, class_1297 npcEntity) {
        super(class_2561.method_43470("Challenge Points Shop")
                .method_27695(class_124.field_1065, class_124.field_1067));
        this.parentScreen = parentScreen;
        this.npcEntity = npcEntity;

        // The request goes out only when the payload can be sent; otherwise the screen shows
        // whatever ClientShopState already holds.
        if (ClientPlayNetworking.canSend(RequestShopPayload.ID)) {
            ClientPlayNetworking.send(new RequestShopPayload());
        }
    }

    public void updatePoints(int points) {
    }

    public void refreshCatalog() {
        // Calls method_25423 with the current width and height so the screen is laid out again
        // from the latest ClientShopState; skipped while field_22787 is null.
        if (this.field_22787 != null) {
            method_25423(this.field_22787, this.field_22789, this.field_22790);
        }
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        this.method_37067();

        // Panel is sized so the full 2-column x 6-row grid fits without scrolling.
        panelW = 436;
        panelH = 316;
        // Centers the 436x316 panel; for example, an 800x500 screen gives panelX 182 and panelY
        // 92.
        panelX = (this.field_22789 - panelW) / 2;
        panelY = (this.field_22790 - panelH) / 2;

        // Shift panel aside if 3D entity preview is present
        if (this.npcEntity instanceof class_1309) {
            // Centers the panel plus a 90-pixel strip as one block, then moves the panel past the
            // strip. On an 800-wide screen this gives (800-526)/2+90 = 227, leaving room for the
            // 80-wide entity box from 137 to 217 that renderContent draws.
            panelX = (this.field_22789 - panelW - 90) / 2 + 90;
        }

        int closeBtnW = 100;
        int closeBtnH = 20;
        // Back button stays anchored to the panel floor.
        class_4185 closeButton = NeonButtonWidget.create(
                class_2561.method_43470("◀ BACK TO MENU")
                        .method_27695(class_124.field_1080, class_124.field_1067),
                button -> {
                    ShopMusicManager.playClick();
                    this.field_22787.method_1507(parentScreen);
                })
                .dimensions(panelX + (panelW - closeBtnW) / 2, ShopLayout.footerY(panelY, panelH), closeBtnW, closeBtnH)
                .build();
        this.method_37063(closeButton);

        // The icon is picked at build time, so the mute click must rebuild through method_25426
        // for the label to change.
        String muteIcon = ShopMusicManager.isMuted() ? "🔇" : "🔊";
        class_4185 muteBtn = NeonButtonWidget.create(
                class_2561.method_43470(muteIcon),
                button -> {
                    ShopMusicManager.toggleMute();
                    ShopMusicManager.playForTab(currentTab);
                    method_25426();
                })
                .dimensions(panelX + panelW - 24, panelY + 32, 20, 14)
                .build();
        this.method_37063(muteBtn);

        // Must run before the tab loop and createButtons, since both compare against currentTab.
        currentTab = ShopLayout.selectedTab(currentTab, ClientShopState.enabledShopTabs, CATEGORIES);
        int tabW = 24;
        int tabH = 24;
        int tabGap = 15;

        int enabledCount = 0;
        for (String cat : CATEGORIES) {
            if (ClientShopState.enabledShopTabs.contains(cat)) enabledCount++;
        }

        // Tab strip width is n*24 plus n-1 gaps of 15. For example, 6 tabs give 144+75 = 219, so
        // startTabX = panelX+108; Math.max keeps zero enabled tabs at width 0 instead of -15.
        int totalTabsW = (enabledCount * tabW) + (Math.max(0, enabledCount - 1) * tabGap);
        int startTabX = panelX + (panelW - totalTabsW) / 2;

        // renderIndex counts only enabled tabs, so hidden categories leave no gap; renderContent
        // repeats this exact walk to draw pills at the same spots.
        int renderIndex = 0;
        for (int i = 0; i < 6; i++) {
            final String cat = CATEGORIES.get(i);
            if (!ClientShopState.enabledShopTabs.contains(cat)) continue;

            class_4185 tabBtn = NeonButtonWidget.create(
                    class_2561.method_43470(""),
                    button -> {
                        ShopMusicManager.playClick();
                        // cat is captured per iteration, so each button sets its own category; the
                        // page resets because page indexes belong to one tab.
                        currentTab = cat;
                        currentPage = 0;
                        ShopMusicManager.playForTab(cat);
                        method_25426();
                    })
                    .dimensions(startTabX + (renderIndex * (tabW + tabGap)), panelY + 50, tabW, tabH)
                    .build();
            // Only the selected tab's button gets field_22763 set to false.
            tabBtn.field_22763 = !cat.equals(currentTab);
            this.method_37063(tabBtn);
            renderIndex++;
        }

        // Must come before cacheGridStacks, which reads the items createButtons loads.
        createButtons();

        // Music follows the same empty-shop condition that createButtons and renderContent use.
        if (!ClientShopState.enableShop || currentTab.isEmpty()) {
            ShopMusicManager.stopMusic();
        } else {
            ShopMusicManager.playForTab(currentTab);
        }

        cacheTabIcons();
        cacheGridStacks();
    }

    private void cacheTabIcons() {
        for (int i = 0; i < 6; i++) {
            try {
                // A failing id parse or registry lookup falls back to field_8037, so the slot is
                // always filled and never null.
                class_2960 id = class_2960.method_60654(TAB_ICONS[i]);
                tabIconStacks[i] = new class_1799(class_7923.field_41178.method_10223(id));
            } catch (Exception e) {
                tabIconStacks[i] = class_1799.field_8037;
            }
        }
    }

    private void cacheGridStacks() {
        currentGridStacks.clear();
        for (CobbleChallengeConfig.ShopItem item : currentTabItems) {
            try {
                class_2960 id = class_2960.method_60654(item.id);
                // The stack carries item.quantity. On failure field_8037 is added instead, so
                // indices stay aligned with currentTabItems.
                currentGridStacks.add(new class_1799(class_7923.field_41178.method_10223(id), item.quantity));
            } catch (Exception e) {
                currentGridStacks.add(class_1799.field_8037);
            }
        }
    }

    @Override
    public void method_25393() {
        super.method_25393();
        lastGachaTick++;
    }

    /**
     * Zero-based party slot sent with each service purchase. It is kept across rebuilds and tab
     * switches and shown as +1 in labels.
     */
    private int selectedSlot = 0;

    private void createServiceButtons() {
        int btnW = 160;
        int btnH = 20;
        int startX = panelX + (panelW - btnW) / 2;
        int startY = panelY + 88;

        int slotBtnW = 40;
        int slotBtnH = 16;
        int slotGap = 4;
        // Six 40-wide slot buttons plus five 4-pixel gaps make 260, so startSlotX = panelX+88; the
        // row sits at panelY+88.
        int totalSlotsW = (6 * slotBtnW) + (5 * slotGap);
        int startSlotX = panelX + (panelW - totalSlotsW) / 2;
        int slotY = startY;

        for (int i = 0; i < 6; i++) {
            final int slotIdx = i;
            class_4185 slotBtn = NeonButtonWidget.create(
                    class_2561.method_43470("Slot " + (i + 1))
                            .method_27695(i == selectedSlot
                                    ? class_124.field_1060
                                    : class_124.field_1080,
                                    class_124.field_1067),
                    button -> {
                        ShopMusicManager.playClick();
                        selectedSlot = slotIdx;
                        // Rebuilds so each slot's label colour, selected flag and field_22763 are
                        // recomputed for the new choice.
                        method_25426();
                    })
                    .selected(i == selectedSlot)
                    .dimensions(startSlotX + i * (slotBtnW + slotGap), slotY, slotBtnW, slotBtnH)
                    .build();
            slotBtn.field_22763 = (i != selectedSlot);
            this.method_37063(slotBtn);
        }

        // Service buttons start 28 below the slot row at panelY+116, then step by 26: 116, 142 and
        // 168.
        int serviceStartY = startY + 28;

        int currentStreak = ChallengeScreen.currentClientStreak;
        // Labels show prices after ClientShopState.getDiscountedPrice with the current streak; the
        // payload carries only the service id and slot, never a price.
        int ivsPrice = ClientShopState.getDiscountedPrice(ClientShopState.priceMaxIVs, currentStreak);
        int evsPrice = ClientShopState.getDiscountedPrice(ClientShopState.priceResetEVs, currentStreak);
        int shinyPrice = ClientShopState.getDiscountedPrice(ClientShopState.priceShinyfy, currentStreak);

        class_4185 ivsBtn = NeonButtonWidget.create(
                class_2561.method_43470("Max IVs (" + ivsPrice + " Pts)")
                        .method_27695(class_124.field_1075, class_124.field_1067),
                button -> {
                    ShopMusicManager.playClick();
                    ClientPlayNetworking.send(new BuyServicePayload("max_ivs", selectedSlot));
                })
                .dimensions(startX, serviceStartY, btnW, btnH)
                .build();
        this.method_37063(ivsBtn);

        class_4185 evsBtn = NeonButtonWidget.create(
                class_2561.method_43470("Reset EVs (" + evsPrice + " Pts)")
                        .method_27695(class_124.field_1060, class_124.field_1067),
                button -> {
                    ShopMusicManager.playClick();
                    ClientPlayNetworking.send(new BuyServicePayload("reset_evs", selectedSlot));
                })
                .dimensions(startX, serviceStartY + 26, btnW, btnH)
                .build();
        this.method_37063(evsBtn);

        class_4185 shinyBtn = NeonButtonWidget.create(
                class_2561.method_43470("✨ Shinyfy (" + shinyPrice + " Pts)")
                        .method_27695(class_124.field_1076, class_124.field_1067),
                button -> {
                    ShopMusicManager.playClick();
                    ClientPlayNetworking.send(new BuyServicePayload("shinyfy", selectedSlot));
                })
                .dimensions(startX, serviceStartY + 52, btnW, btnH)
                .build();
        this.method_37063(shinyBtn);
    }

    private void createGachaButton() {
        // With panelW 436 this is min(280, 404) = 280, centered at panelX+78.
        int btnW = Math.min(280, panelW - 32);
        int btnH = 24;
        int startX = panelX + (panelW - btnW) / 2;
        int startY = ShopLayout.mysteryBoxY(panelY, panelH);

        class_4185 gachaBtn = NeonButtonWidget.create(
                class_2561.method_43470("Buy Mystery Box (" + ClientShopState.priceMysteryBox + " Pts)")
                        .method_27695(class_124.field_1065, class_124.field_1067),
                button -> {
                    ShopMusicManager.playClick();
                    ClientPlayNetworking.send(new BuyGachaPayload());
                })
                .primary()
                .dimensions(startX, startY, btnW, btnH)
                .build();
        this.method_37063(gachaBtn);
    }

    private void createButtons() {
        // Cleared first so that tabs returning early leave no stale items for cacheGridStacks or
        // renderContent.
        currentTabItems.clear();

        if (!ClientShopState.enableShop || currentTab.isEmpty()) return;

        if (currentTab.equals("services")) {
            createServiceButtons();
            return;
        }

        if (currentTab.equals("gacha")) {
            createGachaButton();
            return;
        }

        // The returned page holds the page count, the page index to use and that page's items.
        ShopCatalog.Page page = ShopCatalog.page(ClientShopState.shopItems, currentTab, currentPage);
        int pageCount = page.count();
        // currentPage is overwritten with the catalog's index, so the arrows and label below use
        // that index rather than the one requested.
        this.currentPage = page.index();
        currentTabItems.addAll(page.items());

        // Paging controls appear only when there is more than one page; they sit at panelY+260,
        // below the last grid row, which ends at panelY+250.
        if (pageCount > 1) {
            class_4185 previous = NeonButtonWidget.create(
                    class_2561.method_43470("<"),
                    btn -> {
                        // Changed without a bound; the rebuild passes it to ShopCatalog.page,
                        // whose returned index then replaces it.
                        currentPage--;
                        method_25426();
                    })
                    .dimensions(panelX + 115, panelY + 260, 28, 12)
                    .build();
            // Set false on the first page, as next is on the last. For example, index 1 of 3 pages
            // leaves both true.
            previous.field_22763 = currentPage > 0;
            this.method_37063(previous);
            // Page label reads index+1 over the count, for example 1 / 3 for index 0; its action
            // does nothing.
            this.method_37063(NeonButtonWidget.create(
                    class_2561.method_43470((currentPage + 1) + " / " + pageCount),
                    btn -> {
                    })
                    .dimensions(panelX + 150, panelY + 260, 100, 12)
                    .build());
            class_4185 next = NeonButtonWidget.create(
                    class_2561.method_43470(">"),
                    btn -> {
                        currentPage++;
                        method_25426();
                    })
                    .dimensions(panelX + 257, panelY + 260, 28, 12)
                    .build();
            next.field_22763 = currentPage + 1 < pageCount;
            this.method_37063(next);
        }

        List<CobbleChallengeConfig.ShopItem> items = currentTabItems;
        int cols = 2;
        int rows = 6;
        int itemsPerPage = cols * rows;
        int btnW = 85;
        int btnH = 20;
        int slotW = 203;
        int slotH = 24;

        // Slot i goes to column i%2 and row i/2, and at most 12 are placed. For example, i=5 is
        // column 1, row 2, at panelX+223, panelY+142.
        for (int i = 0; i < items.size() && i < itemsPerPage; i++) {
            final CobbleChallengeConfig.ShopItem item = items.get(i);
            int col = i % cols;
            int row = i / cols;
            int x = panelX + 10 + col * (slotW + 10);
            int y = panelY + 86 + row * (slotH + 4);

            int discountedPrice = ClientShopState.getDiscountedPrice(item.price,
                    ChallengeScreen.currentClientStreak);
            // The field_1060 colour is used only when the discounted price is lower; an equal
            // price uses field_1054, and only the lower case gets an Original Price tooltip.
            class_124 priceColor = (discountedPrice < item.price)
                    ? class_124.field_1060
                    : class_124.field_1054;

            NeonButtonWidget.Builder btnBuilder = NeonButtonWidget.create(
                    class_2561.method_43470("Buy: " + discountedPrice)
                            .method_27692(priceColor),
                    button -> {
                        ShopMusicManager.playClick();
                        // Only the item id is sent; price and quantity are not.
                        ClientPlayNetworking.send(new BuyItemPayload(item.id));
                    })
                    .dimensions(x + slotW - btnW, y + 1, btnW, btnH);

            if (discountedPrice < item.price) {
                btnBuilder.tooltip(class_7919.method_47407(
                    class_2561.method_43470("Original Price: " + item.price)
                        .method_27695(class_124.field_1063, class_124.field_1055)
                ));
            }

            class_4185 buyButton = btnBuilder.build();
            this.method_37063(buyButton);
        }
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // League chrome atmosphere.
        LeagueTheme.backdrop(context, this.field_22789, this.field_22790);
        NeonUIUtils.drawAmbientParticles(context, this.field_22789, this.field_22790, lastGachaTick);
    }

    @Override
    protected void renderContent(class_332 ctx, int mouseX, int mouseY, float delta) {
        // The background is drawn first, by calling method_25420 directly, so the panel and text
        // go on top of it.
        method_25420(ctx, mouseX, mouseY, delta);

        NeonUIUtils.drawGlassPanel(ctx, panelX, panelY, panelW, panelH, lastGachaTick);

        ctx.method_51433(this.field_22793, "CHALLENGER / EXCHANGE", panelX + 16, panelY + 12, LeagueTheme.CYAN, false);
        ctx.method_51433(this.field_22793, "League supplies & rewards", panelX + 16, panelY + 29, LeagueTheme.MUTED, false);
        class_2561 pts = class_2561.method_43470("Pts: " + ChallengeScreen.currentClientPoints)
                .method_27695(class_124.field_1075, class_124.field_1067);
        int pw = this.field_22793.method_27525(pts);
        int ptsX = panelX + panelW - pw - 10;
        ctx.method_51439(this.field_22793, pts, ptsX, panelY + 10, 0xFFFFFF, true);

        int discount = 0;
        if (ClientShopState.enableStreakDiscounts && ClientShopState.enableStreaks) {
            // Display-only discount: the streak rounded down to a multiple of 5, as a percent,
            // capped at 25. Streak 13 shows -10%, streak 40 shows -25% and streak 4 shows nothing;
            // actual prices come from getDiscountedPrice.
            discount = (ChallengeScreen.currentClientStreak / 5) * 5;
            if (discount > 25)
                discount = 25;
            if (discount > 0) {
                class_2561 discTxt = class_2561.method_43470("[-" + discount + "%]")
                        .method_27695(class_124.field_1060, class_124.field_1067);
                int dw = this.field_22793.method_27525(discTxt);
                // Placed 4 pixels left of the points text, whose x was measured back from the
                // panel's right edge.
                ctx.method_51439(this.field_22793, discTxt, ptsX - dw - 4, panelY + 10, 0xFFFFFF, true);
            }
        }

        int tabW = 24;
        int tabGap = 15;

        int enabledCount = 0;
        for (String cat : CATEGORIES) {
            if (ClientShopState.enabledShopTabs.contains(cat))
                enabledCount++;
        }
        int totalTabsW = (enabledCount * tabW) + (Math.max(0, enabledCount - 1) * tabGap);
        int startTabX = panelX + (panelW - totalTabsW) / 2;

        // Same walk as in method_25426, so pills and icons land on the tab button positions.
        int renderIndex = 0;
        for (int i = 0; i < 6; i++) {
            if (!ClientShopState.enabledShopTabs.contains(CATEGORIES.get(i)))
                continue;
            int tx = startTabX + renderIndex * (tabW + tabGap);
            int ty = panelY + 50;
            boolean active = CATEGORIES.get(i).equals(currentTab);
            // tabW doubles as the height because tabs are 24x24; the bounds are inclusive.
            boolean hovered = mouseX >= tx && mouseX <= tx + tabW && mouseY >= ty && mouseY <= ty + tabW;
            NeonUIUtils.drawTabPill(ctx, tx - 2, ty - 2, tabW + 4, tabW + 4, active, hovered);
            class_1799 stack = tabIconStacks[i];
            if (stack != null && !stack.method_7960()) {
                // The icon is inset by 4 inside the 24-pixel tab.
                ctx.method_51427(stack, tx + 4, ty + 4);
            }
            if (hovered) {
                // TAB_NAMES is indexed by category index i, not by renderIndex.
                tooltip(ctx, class_2561.method_43470(TAB_NAMES[i]), mouseX, mouseY);
            }
            renderIndex++;
        }

        ctx.method_25294(panelX + 10, panelY + 80, panelX + panelW - 10, panelY + 81, 0x60D4AA00);

        // Same empty-shop condition as createButtons; the message tells a disabled shop apart from
        // one with no usable tab.
        if (!ClientShopState.enableShop || currentTab.isEmpty()) {
            ctx.method_25300(this.field_22793,
                    ClientShopState.enableShop ? "No shop categories are enabled." : "Shop unavailable.",
                    panelX + panelW / 2, panelY + 140, LeagueTheme.MUTED);
        } else if (currentTab.equals("services")) {
            // Uses the same zero-based selectedSlot the service buttons send, shown +1.
            class_2561 targetLabel = class_2561.method_43470("Target Pokémon: Party Slot " + (selectedSlot + 1))
                    .method_27695(class_124.field_1075, class_124.field_1067);
            int ww = this.field_22793.method_27525(targetLabel);
            ctx.method_51439(this.field_22793, targetLabel, panelX + (panelW - ww) / 2, panelY + 212, 0xFFFFFF, true);
        } else if (currentTab.equals("gacha")) {
            class_2561 flavor1 = class_2561.method_43470("FEELING LUCKY?")
                    .method_27695(class_124.field_1054, class_124.field_1067);
            int fw1 = this.field_22793.method_27525(flavor1);
            ctx.method_51439(this.field_22793, flavor1, panelX + (panelW - fw1) / 2, panelY + 98, 0xFFFFFF, true);

            class_2561 flavor2 = class_2561.method_43470("Win random items, Master Balls, or Ability Patches!")
                    .method_27692(class_124.field_1075);
            int fw2 = this.field_22793.method_27525(flavor2);
            ctx.method_51439(this.field_22793, flavor2, panelX + (panelW - fw2) / 2, panelY + 118, 0xFFFFFF, true);

            // Any exception while drawing the gacha area is caught and ignored, so the NPC box and
            // super.renderContent below still run.
            try {
                int pedX = panelX + panelW / 2 - 25;
                int pedY = panelY + 166;
                ctx.method_25294(pedX, pedY, pedX + 50, pedY + 30, 0x4400E5FF);
                ctx.method_49601(pedX, pedY, 50, 30, 0xFF00E5FF);

                // Mystery box icon drawn at double size above the pedestal
                ctx.method_51448().method_22903();
                // A 16-pixel item scaled by 2 spans 32 pixels, so the -16 offset centers it
                // horizontally; method_22903 and method_22909 bracket the transform around this
                // one icon.
                ctx.method_51448().method_46416(panelX + panelW / 2 - 16, panelY + 160, 0.0f);
                ctx.method_51448().method_22905(2.0f, 2.0f, 2.0f);
                // Index 5 is the gacha entry of tabIconStacks.
                ctx.method_51427(tabIconStacks[5], 0, 0);
                ctx.method_51448().method_22909();

                if (lastGachaReward != null) {
                    class_2561 rewarded = class_2561.method_43470("✨ WON: " + lastGachaReward + " ✨")
                            .method_27695(class_124.field_1065, class_124.field_1067);
                    // The pulse swings between 0.6 and 1.0 over about 42 ticks. At tick 0 it is
                    // 0.8, giving alpha 204, which goes into the top byte of the colour.
                    float pulse = (float) (Math.sin(lastGachaTick * 0.15) * 0.2 + 0.8);
                    int alpha = (int) (255 * pulse);
                    ctx.method_27534(this.field_22793, rewarded, panelX + panelW / 2, panelY + 138,
                            (alpha << 24) | 0xFFAA00);
                }
            } catch (Exception e) {
            }
        } else {
            List<CobbleChallengeConfig.ShopItem> items = currentTabItems;
            int cols = 2;
            int rows = 6;
            int itemsPerPage = cols * rows;
            int slotW = 203;
            int slotH = 24;

            // Same slot formula and 12-item cap as createButtons, so each card lines up with its
            // buy button.
            for (int i = 0; i < items.size() && i < itemsPerPage; i++) {
                CobbleChallengeConfig.ShopItem item = items.get(i);
                int col = i % cols;
                int row = i / cols;
                int x = panelX + 10 + col * (slotW + 10);
                int y = panelY + 86 + row * (slotH + 4);

                boolean cardHovered = mouseX >= x && mouseX <= x + slotW && mouseY >= y && mouseY <= y + slotH;

                NeonUIUtils.drawRarityCard(ctx, x, y, slotW, slotH, item.category, item.price, cardHovered);

                // The name tooltip shows only over the left 110 pixels, keeping it off the buy
                // button at x+118.
                if (cardHovered && mouseX < x + 110) {
                    tooltip(ctx, class_2561.method_43470(item.quantity + "x " + item.name), mouseX, mouseY);
                }

                // The size check covers the stacks list being shorter than the items list.
                if (i < currentGridStacks.size()) {
                    class_1799 stack = currentGridStacks.get(i);
                    if (!stack.method_7960()) {
                        ctx.method_51427(stack, x + 4, y + 1);
                    }
                }

                String nameDisp = item.quantity + "x " + item.name;
                // method_27523 gets slotW - 120 = 83 as its limit; drawn from x+24, the text stays
                // left of the button at x+118.
                ctx.method_51439(this.field_22793,
                        class_2561.method_43470(this.field_22793.method_27523(nameDisp, slotW - 120)), x + 24,
                        y + 8, 0xFFFFFF, false);
            }
        }

        // --- 3D ENTITY RENDER AREA ---
        if (this.npcEntity instanceof class_1309 living) {
            int npcBoxW = 80;
            // The box is 266 tall, starts 25 below the panel top and sits in the 90-pixel strip
            // left by the shifted panelX.
            int npcBoxH = panelH - 50;
            int npcBoxX = panelX - npcBoxW - 10;
            int npcBoxY = panelY + 25;

            ctx.method_25294(npcBoxX, npcBoxY, npcBoxX + npcBoxW, npcBoxY + npcBoxH, 0xAA000000);
            ctx.method_49601(npcBoxX, npcBoxY, npcBoxW, npcBoxH, LeagueTheme.BORDER);

            class_490.method_2486(ctx, npcBoxX, npcBoxY, npcBoxX + npcBoxW,
                    npcBoxY + npcBoxH, 42, 0.0f, mouseX, mouseY, living);
        }

        // Called last, so anything the superclass draws lands over the panel art.
        super.renderContent(ctx, mouseX, mouseY, delta);
    }

    @Override
    public void method_25432() {
        super.method_25432();
        // Stops the music that method_25426 and the tab clicks started.
        ShopMusicManager.stopMusic();
    }
}
