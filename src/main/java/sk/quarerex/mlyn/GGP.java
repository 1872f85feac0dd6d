/*
 * Scores each root move by sampling single random lines of play rather than searching every reply.
 * bestMovement applies the moves one at a time, in turn, to the shared MillState and hands off to
 * the mutually recursive min and max. These pick one uniformly random move per ply down to the
 * given depth and return the evaluation at the end. Each line is undone on the way back, so the
 * state is unchanged between samples. bestMovement keeps a sum and a count per move and compares
 * their averages.
 */
package sk.quarerex.mlyn;

import java.util.Collections;
import java.util.List;

//Picks the move with the best average score over random playouts run within a time limit


public class GGP {

    private static int negativeInfinity = Integer.MIN_VALUE;
    private static int positiveInfinity = Integer.MAX_VALUE;

    /**
     * time is a budget in milliseconds from System.currentTimeMillis. The root move uses up a ply
     * unless the same player is still to move.
     */
    public static MillMovement bestMovement(MillState state, List<MillMovement> moves, int playerNumber, int depth, long time) {
        MillMovement movement;
        if (moves.size() == 1){
            movement = moves.get(0);
        }
        else{
            Collections.shuffle(moves);
            int max = negativeInfinity;
            int[] results = new int[moves.size()];
            int[] repeatings = new int[moves.size()];

            long endTime = System.currentTimeMillis() + time;
            int result;
            int idx = 0;
            // The loop keeps going until the time is up and at least one full pass has finished.
            // This guarantees every count is at least 1 before the averages divide by it.
            boolean firstRound = false;
            while((System.currentTimeMillis() < endTime || !firstRound)){
                repeatings[idx]++;
                MillMovement move = moves.get(idx);
                MillGame.move(move, state, playerNumber);

                if (state.getCurrentPlayer() == playerNumber) { //This particular player took another piece
                    // Same depth: the follow-up step is part of the same turn.
                    result = max(state,positiveInfinity, depth,playerNumber);
                } else {
                    result = min(state,max, depth-1,playerNumber);
                }
                results[idx] += result;
                MillGame.unmove(move, state, playerNumber);
                // Round robin: with 3 moves the index runs 0, 1, 2, then wraps to 0 and marks the
                // first pass as done.
                idx++;
                if (idx >= moves.size()){
                    idx = 0;
                    firstRound = true;
                }

            }
            int maxIndex = 0;
            // A strict comparison keeps the earliest move in shuffled order among equal averages,
            // e.g. 10/4 = 2.5 beats 7/3 ≈ 2.33.
            double maxResult = (double)results[maxIndex] / repeatings[maxIndex];
            for (int i = 1; i < results.length; i++) {
                if ((double)results[i] / repeatings[i] > maxResult){
                    maxIndex = i;
                    maxResult = (double)results[i] / repeatings[i];
                }
            }
            movement =  moves.get(maxIndex);
        }
        return movement;
    }

    public static int min(MillState state, int max, int depth, int playerForEval) {
        if (depth == 0 || state.isGameOver()){
            return state.evaluateFor(playerForEval);
        }
        int min = positiveInfinity;
        final int player = state.getCurrentPlayer();
        List<MillMovement> moves = MillGame.movements(state, player, false);

        //Choose random move
        int result;
        // Math.random is below 1, so the index lies in 0 to size - 1; the list must not be empty.
        MillMovement move = moves.get((int)(Math.random()*moves.size()));
        MillGame.move(move, state, player);
        if (state.getCurrentPlayer() == player){ //This particular player took another piece
            if (depth == 1 && state.getPlayers().get(player).isRemoving()){
                //At the last level the pending removal is evaluated without searching it
                result = state.evaluateFor(playerForEval) - 1;
                if (state.getPlayers().get(1 - player).getPiecesAlive() < 3 && state.isFirstPhaseDone()){
                    result = -9;
                }
            }
            else{
                // Same depth, because the pending step belongs to this player's turn.
                result = min(state, negativeInfinity, depth, playerForEval);
            }
        }
        else {
            result = max(state, min, depth - 1, playerForEval);
        }
        if (result < min){
            min = result;
        }
        // Undo the sampled move so the caller sees its position unchanged.
        MillGame.unmove(move, state, player);

        return min;
    }

    /**
     * Mirror of min: samples one random move and scores a pending last-level removal one above the
     * evaluation, or as 9.
     */
    public static int max(MillState state, int min, int depth, int playerForEval) {
        if (depth == 0 || state.isGameOver()){
            return state.evaluateFor(playerForEval);
        }
        int max = negativeInfinity;
        int player = state.getCurrentPlayer();
        List<MillMovement> moves = MillGame.movements(state, player, false);

        //Choose random move
        int result;
        MillMovement move = moves.get((int)(Math.random()*moves.size()));
        MillGame.move(move, state, player);
        if (state.getCurrentPlayer() == player){ //This particular player took another piece
            if (depth == 1 && state.getPlayers().get(player).isRemoving()){
                //At the last level the pending removal is evaluated without searching it
                result = state.evaluateFor(playerForEval) + 1;
                if (state.getPlayers().get(1 - player).getPiecesAlive() < 3 && state.isFirstPhaseDone()){
                    result = 9;
                }
            }
            else{
                result = max(state, positiveInfinity, depth, playerForEval);
            }
        }
        else {
            // The opponent now moves, so one ply is used up.
            result = min(state, max, depth - 1, playerForEval);
        }
        if (result > max){
            max = result;
        }
        MillGame.unmove(move, state, player);
        return max;
    }

}
