// Stand-in for the trainer API's BattleFormat (the real one comes from the RCT API mod): singles, doubles or multi.
package com.gitlab.srcmc.rctapi.api.battle;

public enum BattleFormat {
    GEN_9_SINGLES, GEN_9_DOUBLES, GEN_9_MULTI
}
