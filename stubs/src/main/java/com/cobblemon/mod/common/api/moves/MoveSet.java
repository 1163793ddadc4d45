// Stand-in for Cobblemon's MoveSet (the real one comes from the Cobblemon mod): up to four moves.
package com.cobblemon.mod.common.api.moves;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class MoveSet implements Iterable<Move> {
    public static final int MOVE_COUNT = 4;
    private final List<Move> moves = new ArrayList<>();

    public void setMoves(List<Move> newMoves) {
        moves.clear();
        for (Move move : newMoves) {
            if (moves.size() < MOVE_COUNT) moves.add(move);
        }
    }

    public List<Move> getMoves() {
        return List.copyOf(moves);
    }

    @Override
    public Iterator<Move> iterator() {
        return getMoves().iterator();
    }
}
