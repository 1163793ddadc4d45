// Stand-in for the trainer API's BattleRules (the real one comes from the RCT API mod): rules of a battle, built by a Builder.
package com.gitlab.srcmc.rctapi.api.battle;

public final class BattleRules {
    private final int maxItemUses;

    private BattleRules(int maxItemUses) {
        this.maxItemUses = maxItemUses;
    }

    public static class Builder {
        private int maxItemUses = Integer.MAX_VALUE;

        public Builder() {}

        public Builder withMaxItemUses(int maxItemUses) {
            this.maxItemUses = maxItemUses;
            return this;
        }

        public BattleRules build() {
            return new BattleRules(maxItemUses);
        }
    }
}
