/*
 * Chooses a move for one player by depth-limited minimax with alpha-beta pruning over a single
 * MillState that is changed in place. Each tried move is applied with MillGame.move and undone
 * with MillGame.unmove, so every path must unmove before it returns. bestMovement scores each root
 * move through the mutually recursive min and max, which always evaluate for playerForEval. They
 * alternate only when the side to move changes, so a step that leaves the same player to move is
 * searched at the same depth. Scores of positions above depth 1 go into two static maps keyed by a
 * packed State, which bestMovement clears after each search.
 */
package sk.quarerex.mlyn;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class AlphaBeta {
    /**
     * Sentinels beyond any real score, so the first real result replaces the running max or min.
     */
    private static int negativeInfinity = Integer.MIN_VALUE;
    private static int positiveInfinity = Integer.MAX_VALUE;
    //Memoized scores of searched states, cleared after each best move search
    static HashMap<State, State> scoresMax = new HashMap<>(5000);
    /**
     * Keyed by packed position only, so any path reaching the same position reuses the entry. A
     * hit counts only if it was searched deep enough, and a bound only where it decides the cut.
     */
    static HashMap<State, State> scoresMin = new HashMap<>(5000);

    /**
     * Returns the only move without searching when there is one. Otherwise the root move uses up
     * one ply of depth unless the same player is still to move, and each move is scored with a
     * fresh full window.
     */
    public static MillMovement bestMovement(MillState state, List<MillMovement> moves, int playerNumber, int depth, boolean heuristics){
        MillMovement movement;
        if (moves.size() == 1){
            movement = moves.get(0);
        }
        else{
            // Shuffles the caller's list in place, so moves with equal scores are picked in random
            // order; the first strictly best in shuffled order wins unless the heuristics prefer a
            // later tie.
            Collections.shuffle(moves);
            int max = negativeInfinity;
            int alpha = max;
            int bestMove = 0;
            int moveIndex = 0;
            int result;
            for (MillMovement move : moves) {
                MillGame.move(move, state, playerNumber);
                if (state.getCurrentPlayer() == playerNumber) { //This particular player took another piece
                    // The follow-up step belongs to the same turn, so depth is not reduced and max
                    // keeps choosing for this player.
                    result = max(state, negativeInfinity, positiveInfinity, depth, playerNumber);
                } else {
                    result = min(state, negativeInfinity, positiveInfinity, depth - 1, playerNumber);
                }
                if (result > alpha){
                    alpha = result;
                }
                if (result > max){
                    max = result;
                    bestMove = moveIndex;
                }
                else if (heuristics && result == max){
                    MillMovement best = moves.get(bestMove);
                    // Runs while move is still applied; the state is only read for its phase flag.
                    if (getBetterHeuristics(state, best, move) == move){
                        max = result;
                        bestMove = moveIndex;
                    }
                }
                // Undo before the next candidate so every root move is scored from the same
                // position.
                MillGame.unmove(move, state, playerNumber);
                moveIndex++;
            }
            movement =  moves.get(bestMove);
            // Stored scores depend on this call's playerNumber and depth but are keyed by position
            // only, so they must not carry into the next search.
            scoresMax.clear();
            scoresMin.clear();
        }
        return movement;
    }

    //Get move, according to which configuration of our pieces is more likely to result in a mill in the next moves
    //Only for placing moves when two moves have same value
    private static MillMovement getBetterHeuristics(MillState state, MillMovement move1, MillMovement move2) {
        // Applies only before the first phase is done and when both moves have at least three to
        // entries; otherwise move1 stays. Each side counts how many of its first three to entries
        // equal 1, and move2 must count strictly more: {1,0,1} counts 2 and {1,1,1} counts 3, so
        // the second wins, while a tie keeps move1.
        if (!state.isFirstPhaseDone() && move1.getTo() != null && move1.getTo().length >= 3 && move2.getTo() != null && move2.getTo().length >= 3){
            int bestSum = (move1.getTo()[0] == 1 ? 1 : 0) + (move1.getTo()[1] == 1 ? 1 : 0) + (move1.getTo()[2] == 1 ? 1 : 0);
            int moveSum = (move2.getTo()[0] == 1 ? 1 : 0) + (move2.getTo()[1] == 1 ? 1 : 0) + (move2.getTo()[2] == 1 ? 1 : 0);
            if (moveSum > bestSum){
                return move2;
            }
        }
        return move1;
    }

    /**
     * Value for playerForEval at a node where the result is minimized. It returns early, with the
     * lowest result so far, once beta no longer exceeds alpha. alpha and beta are local copies, so
     * narrowing beta here only affects the later siblings in this loop and their subtrees.
     */
    public static int min(MillState state, int alpha, int beta, int depth, int playerForEval) {
        if (depth == 0 || state.isGameOver()){
            return state.evaluateFor(playerForEval);
        }
        int min = positiveInfinity;
        final int player = state.getCurrentPlayer();
        List<MillMovement> moves = MillGame.movements(state, player, false);
        int result;
        for (MillMovement move : moves) {
            MillGame.move(move, state, player);
            result = positiveInfinity;
            if (state.getCurrentPlayer() == player){ //This particular player took another piece
                if (depth == 1 && state.getPlayers().get(player).isRemoving()){
                    //At the last level the pending removal is evaluated without searching it
                    result = state.evaluateFor(playerForEval) - 1;
                    // When the mover's opponent is left with fewer than three pieces after the
                    // first phase, the fixed -9 replaces the evaluation.
                    if (state.getPlayers().get(1 - player).getPiecesAlive() < 3 && state.isFirstPhaseDone()){
                        result = -9;
                    }
                }
                else{
                    // Same depth: the extra step is part of the same turn and does not use up a
                    // ply.
                    result = min(state, alpha, beta, depth, playerForEval);
                }
            }
            else if (depth > 1){
                boolean found = false; //Only states above depth 1 are memoized
                State st = State.fromMillState(state);
                State foundSt = scoresMin.get(st);
                // An entry serves only if it looked at least as far ahead and its bound settles
                // this window. For example, a stored 3 marked as an upper bound is used when alpha
                // is 3 or more, because the true value cannot exceed alpha either way.
                if (foundSt != null && foundSt.getDepth() >= depth - 1 && foundSt.fits(alpha, beta)){
                    result = foundSt.getScore();
                    found = true;
                }
                if (!found) {
                    result = max(state, alpha, beta, depth - 1, playerForEval);
                    // Classified against the window max was given, before beta narrows. With alpha
                    // 2 and beta 5, a result of 1 is an upper bound (-1), 6 is a lower bound (1)
                    // and 3 is exact (0).
                    st.bound = result <= alpha ? -1 : result >= beta ? 1 : 0;
                    if (beta > result) {
                        beta = result;
                    }
                    st.setScore(result);
                    st.setDepth(depth - 1);
                    // Replaces any older entry for this position, since equality ignores score and
                    // depth.
                    scoresMin.put(st, st);
                }
            }
            else {
                // At depth 1 the child max only evaluates at depth 0, so nothing is memoized here.
                result = max(state, alpha, beta, depth - 1, playerForEval);
                if (beta > result) {
                    beta = result;
                }
            }
            if (result < min){
                min = result;
            }
            // Undo before the cutoff check so the caller's state is restored even when returning
            // early.
            MillGame.unmove(move, state, player);
            if (!(beta > alpha)){
                return min;
            }
        }
        return min;
    }

    /**
     * Mirror of min for the side whose result is maximized: it raises alpha, memoizes in scoresMax
     * and scores a pending last-level removal one above the evaluation.
     */
    public static int max(MillState state, int alpha, int beta, int depth, int playerForEval) {
        if (depth == 0 || state.isGameOver()){
            return state.evaluateFor(playerForEval);
        }
        int max = negativeInfinity;
        int player = state.getCurrentPlayer();
        List<MillMovement> moves = MillGame.movements(state, player, false);
        int result;
        for (MillMovement move : moves) {
            MillGame.move(move, state, player);
            result = negativeInfinity;
            if (state.getCurrentPlayer() == player){ //This particular player took another piece
                if (depth == 1 && state.getPlayers().get(player).isRemoving()){
                    //At the last level the pending removal is evaluated without searching it
                    result = state.evaluateFor(playerForEval) + 1;
                    // The fixed 9 replaces the evaluation once the opponent has fewer than three
                    // pieces alive after the first phase.
                    if (state.getPlayers().get(1 - player).getPiecesAlive() < 3 && state.isFirstPhaseDone()){
                        result = 9;
                    }
                }
                else{
                    result = max(state, alpha, beta, depth, playerForEval);
                }
            }
            else if (depth > 1){
                boolean found = false; //Only states above depth 1 are memoized
                State st = State.fromMillState(state);
                State foundSt = scoresMax.get(st);
                // Same reuse rule as in min: the stored depth must cover depth - 1 and the bound
                // must settle the current window.
                if (foundSt != null && foundSt.getDepth() >= depth - 1 && foundSt.fits(alpha, beta)){
                    result = foundSt.getScore();
                    found = true;
                }
                if (!found) {
                    result = min(state, alpha, beta, depth - 1, playerForEval);
                    // Computed before alpha is raised, so the bound reflects the window the child
                    // searched with.
                    st.bound = result <= alpha ? -1 : result >= beta ? 1 : 0;
                    if (alpha < result) {
                        alpha = result;
                    }
                    st.setScore(result);
                    st.setDepth(depth - 1);
                    scoresMax.put(st, st);
                }
            }
            else {
                result = min(state, alpha, beta, depth - 1, playerForEval);
                if (alpha < result) {
                    alpha = result;
                }
            }
            if (result > max){
                max = result;
            }
            // Restore the position before a possible cutoff return.
            MillGame.unmove(move, state, player);
            if (!(beta > alpha)){
                return max;
            }
        }
        return max;
    }

    /**
     * Equality and hash use only the packed position, so a lookup with a fresh State returns the
     * stored one carrying score, depth and bound.
     */
    private static class State{
        //Packed pieces, placed piece counts, current player and first phase flag
        long state;
        /**
         * Selects the low 8 bits, which hold the offset score.
         */
        private static final int SCORE_MASK = (0x100 - 1);
        private static final int DEPTH_SHIFT = 8;
        private int scoreDepth; //lowest 8 bits for score, the rest for depth
        // -1: the score is an upper bound, 1: a lower bound, 0: exact.
        int bound;

        // An exact score always serves; a bound only where it decides the same as the true score.
        boolean fits(int alpha, int beta){
            // For example, a lower bound of 7 fits alpha 0 and beta 5, since the true value is at
            // least 7 and still cuts; it does not fit beta 9.
            return bound == 0 || bound < 0 && getScore() <= alpha || bound > 0 && getScore() >= beta;
        }

        /**
         * Java evaluates each 31 - n before the shift, so in fstPart the current player lands at
         * bit 27, the flag at bit 26 and 13 two-bit cells at bits 24 down to 0. The two parts
         * become the high and low words of one long.
         */
        public static State fromMillState(MillState millState){
            State state = new State();
            // A cell holding -1 is coded as 2, keeping the code non-negative so its sign bits
            // don't spill over other fields when shifted and ORed.
            long fstPart = (
                    (millState.getCurrentPlayer() << 31 - 4) | ( //Current player
                    (millState.isFirstPhaseDone() ? 1 : 0) << 31 - 5) | ( //First phase done - 1 bit
                    (millState.getPieces()[0][0][0] == -1 ? 2 : millState.getPieces()[0][0][0]) << 31 - 7 | //2 bits per piece
                    (millState.getPieces()[0][0][1] == -1 ? 2 : millState.getPieces()[0][0][1]) << 31 - 9 |
                    (millState.getPieces()[0][0][2] == -1 ? 2 : millState.getPieces()[0][0][2]) << 31 - 11 |
                    (millState.getPieces()[0][1][0] == -1 ? 2 : millState.getPieces()[0][1][0]) << 31 - 13 |
                    (millState.getPieces()[0][1][1] == -1 ? 2 : millState.getPieces()[0][1][1]) << 31 - 15 |
                    (millState.getPieces()[0][1][2] == -1 ? 2 : millState.getPieces()[0][1][2]) << 31 - 17 |
                    (millState.getPieces()[0][2][0] == -1 ? 2 : millState.getPieces()[0][2][0]) << 31 - 19 |
                    (millState.getPieces()[0][2][1] == -1 ? 2 : millState.getPieces()[0][2][1]) << 31 - 21 |
                    (millState.getPieces()[0][2][2] == -1 ? 2 : millState.getPieces()[0][2][2]) << 31 - 23 |
                    (millState.getPieces()[1][0][0] == -1 ? 2 : millState.getPieces()[1][0][0]) << 31 - 25 |
                    (millState.getPieces()[1][0][1] == -1 ? 2 : millState.getPieces()[1][0][1]) << 31 - 27 |
                    (millState.getPieces()[1][0][2] == -1 ? 2 : millState.getPieces()[1][0][2]) << 31 - 29 |
                    (millState.getPieces()[1][2][0] == -1 ? 2 : millState.getPieces()[1][2][0]) << 31 - 31)
            );
            // The placed-piece counts start at bits 26 and 22 with four bits each, so only counts
            // up to 15 stay apart; 11 more cells fill bits 20 down to 0.
            long sndPart = (
                    (millState.getPlayers().get(0).getPlacedPieces() << 31 - 5) |
                            (millState.getPlayers().get(1).getPlacedPieces() << 31 - 9) |
                            (millState.getPieces()[2][0][0] == -1 ? 2 : millState.getPieces()[2][0][0]) << 31 - 11 | //2 bits per piece
                            (millState.getPieces()[2][0][1] == -1 ? 2 : millState.getPieces()[2][0][1]) << 31 - 13 |
                            (millState.getPieces()[2][0][2] == -1 ? 2 : millState.getPieces()[2][0][2]) << 31 - 15 |
                            (millState.getPieces()[2][1][0] == -1 ? 2 : millState.getPieces()[2][1][0]) << 31 - 17 |
                            (millState.getPieces()[2][1][1] == -1 ? 2 : millState.getPieces()[2][1][1]) << 31 - 19 |
                            (millState.getPieces()[2][1][2] == -1 ? 2 : millState.getPieces()[2][1][2]) << 31 - 21 |
                            (millState.getPieces()[2][2][0] == -1 ? 2 : millState.getPieces()[2][2][0]) << 31 - 23 |
                            (millState.getPieces()[2][2][1] == -1 ? 2 : millState.getPieces()[2][2][1]) << 31 - 25 |
                            (millState.getPieces()[2][2][2] == -1 ? 2 : millState.getPieces()[2][2][2]) << 31 - 27 |
                            (millState.getPieces()[1][2][1] == -1 ? 2 : millState.getPieces()[1][2][1]) << 31 - 29 |
                            (millState.getPieces()[1][2][2] == -1 ? 2 : millState.getPieces()[1][2][2])
            );
            state.state = (fstPart << 32) | sndPart;
            return state;
        }

        public void setDepth(int depth){
            scoreDepth = depth << DEPTH_SHIFT | (scoreDepth & SCORE_MASK);
        }

        /**
         * The stored value is score + 15 and must fit 8 bits, so scores from -15 to 240
         * round-trip: -9 is stored as 6, and getScore returns 6 - 15 = -9.
         */
        public void setScore(int score){
            score += 15; //Offset so that negative scores fit into the score bits
            // Shifting right then left clears the old score while keeping the depth, so setScore
            // and setDepth can run in either order.
            scoreDepth = (scoreDepth >> DEPTH_SHIFT) << DEPTH_SHIFT | score;
        }

        public int getScore(){
            return (scoreDepth & SCORE_MASK) - 15;
        }

        public int getDepth(){
            return scoreDepth >> DEPTH_SHIFT;
        }


        @Override
        public int hashCode() {
            // Folds the high and low words together so both halves of the packed position affect
            // the bucket.
            return (int) (state ^ (state >>> 32));
        }

        @Override
        public boolean equals(Object o) {
            // Only the packed position is compared, which lets a fresh lookup key find the stored
            // entry.
            State other = (State) o;
            return this.state == other.state;
        }
    }

}
