/*
 * Chooses a move by alpha-beta minimax search over a single MillStateTwelve that is changed in
 * place: each move is applied with MillGameTwelve.move and undone with unmove before the next one
 * is tried. bestMovement scores each root move through min or max. Those two call each other
 * whenever the turn passes, and call themselves when the same player moves again. Positions
 * reached after a change of turn are cached as packed State keys in two static maps, one per side,
 * and both maps are emptied at the end of each searching bestMovement call.
 */
package sk.quarerex.mlyn.twelve;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import sk.quarerex.mlyn.MillMovement;

public class AlphaBetaTwelve {

  /**
   * Sentinels used as the open search window and as start values for the running maxima and
   * minima.
   */
  private static int negativeInfinity = Integer.MIN_VALUE;
  private static int positiveInfinity = Integer.MAX_VALUE;

  /**
   * Keyed and valued by the same State, so a lookup with a freshly packed State returns the stored
   * entry carrying score, depth and bound. scoresMax holds children searched by max and scoresMin
   * those searched by min.
   */
  static HashMap<State, State> scoresMax = new HashMap<>(5000);
  static HashMap<State, State> scoresMin = new HashMap<>(5000);

  /**
   * Returns the highest-scoring move for playerNumber, and shuffles moves in place, so the
   * caller's list order changes. A move after which playerNumber still has the turn is scored by
   * max at the same depth; any other move is scored by min with one less depth, each with a full
   * window. With a single move no search is done and the tables are left as they are.
   */
  public static MillMovement bestMovement(MillStateTwelve state, List<MillMovement> moves, int playerNumber, int depth, boolean heuristics) {
    if (moves.size() == 1) {
      return moves.get(0);
    }
    // Shuffling randomizes which of several equally scored moves is kept, since without heuristics
    // only a strictly greater result replaces the best.
    Collections.shuffle(moves);
    int max = negativeInfinity;
    int alpha = max;
    int bestMove = 0;
    int counter = 0;
    int result;
    for (MillMovement m : moves) {
      MillGameTwelve.move(m, state, playerNumber);

      if (state.getCurrentPlayer() == playerNumber) {
        result = max(state, negativeInfinity, positiveInfinity, depth, playerNumber);
      } else {
        result = min(state, negativeInfinity, positiveInfinity, depth - 1, playerNumber);
      }
      if (result > alpha) { alpha = result; }

      if (result > max) {
        max = result;
        bestMove = counter;
      } else if (heuristics) {
        // On a tie the heuristic may prefer the current move; it runs while m is still applied to
        // state.
        if (result == max) {
          MillMovement bestM = moves.get(bestMove);
          MillMovement better = getBetterHeuristics(state, bestM, m);
          if (better == m) {
            max = result;
            bestMove = counter;
          }
        }
      }
      counter++;
      MillGameTwelve.unmove(m, state, playerNumber);
    }
    // Clearing here keeps cached scores of one root search out of the next, whose depth and player
    // may differ.
    scoresMax.clear();
    scoresMin.clear();
    return moves.get(bestMove);
  }

  /**
   * Returns m only while the first phase is not done, m's target has 1 at index 2 and bestM's does
   * not; in every other case bestM stays. A null target or one shorter than three entries never
   * wins.
   */
  private static MillMovement getBetterHeuristics(MillStateTwelve state, MillMovement bestM, MillMovement m) {
    if (!state.isFirstPhaseDone()) {
      if (bestM.getTo() != null && bestM.getTo().length >= 3 && m.getTo() != null && m.getTo().length >= 3) {
        if (bestM.getTo()[2] != 1 && m.getTo()[2] == 1) {
          return m;
        }
      }
    }
    return bestM;
  }

  /**
   * Returns the lowest score for playerForEval among the current player's moves, stopping once
   * beta falls to alpha or below. depth counts changes of turn, so a move after which the same
   * player moves again is searched at the same depth.
   */
  public static int min(MillStateTwelve state, int alpha, int beta, int depth, int playerForEval) {
    if (depth == 0 || state.isGameOver()) {
      return state.evaluateFor(playerForEval);
    }

    int min = positiveInfinity;
    int player = state.getCurrentPlayer();
    List<MillMovement> moves = MillGameTwelve.movements(state, player, false);
    int score;
    for (MillMovement m : moves) {
      MillGameTwelve.move(m, state, player);

      score = positiveInfinity;
      if (state.getCurrentPlayer() == player) {
        // At the last ply a pending removal is not expanded: the position is evaluated and lowered
        // by one, e.g. an evaluation of 4 gives 3. If the other side is left with fewer than three
        // pieces after the first phase, the fixed value -12 is used instead.
        if (depth == 1 && state.getPlayers().get(player).isRemoving()) {
          score = state.evaluateFor(playerForEval) - 1;
          if (state.getPlayers().get(1 - player).getPiecesAlive() < 3 && state.isFirstPhaseDone()) {
            score = -12;
          }
        } else {
          score = min(state, alpha, beta, depth, playerForEval);
        }
      } else {
        //another player turn
        if (depth > 1) {
          // Only positions after a change of turn with more than one ply left are cached. A stored
          // entry is reused if it was searched at least as deep and its bound decides this window
          // the same way.
          State st = State.fromMillState(state);
          State foundSt = scoresMin.get(st);
          boolean found = false;
          if (foundSt != null && foundSt.getDepth() >= depth - 1 && foundSt.fits(alpha, beta)) {
            score = foundSt.getScore();
            found = true;
          }
          if (!found) {
            score = max(state, alpha, beta, depth - 1, playerForEval);
            // The bound is judged against the window the child was searched with: with alpha 2 and
            // beta 5, a result of 2 is stored as an upper bound, 5 as a lower bound and 3 as
            // exact. This must come before beta is tightened, since the tightened beta would equal
            // the score.
            st.bound = score <= alpha ? -1 : score >= beta ? 1 : 0;
            if (beta > score) { beta = score; }
            st.setScore(score);
            st.setDepth(depth - 1);
            scoresMin.put(st, st);
          }
        } else {
          score = max(state, alpha, beta, depth - 1, playerForEval);
          if (beta > score) { beta = score; }
        }
      }
      if (score < min) {
        min = score;
      }
      // Undoing before the cutoff check leaves state restored even when the loop breaks.
      MillGameTwelve.unmove(m, state, player);
      if (beta > alpha) {              //alpha-beta
        continue;
      } else {
        break;
      }
    }
    return min;
  }

  /**
   * Mirror of min for the maximizing side: keeps the highest score and raises alpha from children
   * searched after a change of turn. On the last ply it scores a pending removal as evaluation
   * plus one, or 12 when the other side is left below three pieces after the first phase.
   */
  public static int max(MillStateTwelve state, int alpha, int beta, int depth, int playerForEval) {
    if (depth == 0 || state.isGameOver()) {
      return state.evaluateFor(playerForEval);
    }
    int max = negativeInfinity;
    int player = state.getCurrentPlayer();
    List<MillMovement> moves = MillGameTwelve.movements(state, player, false);
    int score;
    for (MillMovement m : moves) {
      MillGameTwelve.move(m, state, player);

      score = negativeInfinity;
      if (state.getCurrentPlayer() == player) {
        if (depth == 1 && state.getPlayers().get(player).isRemoving()) {
          score = state.evaluateFor(playerForEval) + 1;
          if (state.getPlayers().get(1 - player).getPiecesAlive() < 3 && state.isFirstPhaseDone()) {
            score = 12;
          }
        } else {
          score = max(state, alpha, beta, depth, playerForEval);
        }
      } else {
        //another player turn
        if (depth > 1) {
          State st = State.fromMillState(state);
          State foundSt = scoresMax.get(st);
          boolean found = false;
          // Same reuse rule as in min; on a hit alpha is left unchanged.
          if (foundSt != null && foundSt.getDepth() >= depth - 1 && foundSt.fits(alpha, beta)) {
            score = foundSt.getScore();
            found = true;
          }
          if (!found) {
            score = min(state, alpha, beta, depth - 1, playerForEval);
            st.bound = score <= alpha ? -1 : score >= beta ? 1 : 0;
            if (alpha < score) { alpha = score; }
            st.setScore(score);
            st.setDepth(depth - 1);
            scoresMax.put(st, st);
          }
        } else {
          score = min(state, alpha, beta, depth - 1, playerForEval);
          if (alpha < score) { alpha = score; }
        }
      }
      if (score > max) {
        max = score;
      }
      MillGameTwelve.unmove(m, state, player);
      if (beta > alpha) {              //alpha-beta
        continue;
      } else {
        break;
      }
    }
    return max;
  }

  /**
   * Cache key and entry: the position packed into one long, plus the score, search depth and bound
   * of its last search.
   */
  private static class State {

    /**
     * The score sits in the low 8 bits as score + 15, so scores from -15 to 240 round-trip; the
     * depth sits above them.
     */
    private static final int DEPTH_SHIFT = 8;
    private static final int SCORE_MASK = 255;

    //packed board: current player, first phase flag, placed pieces and 2 bits per point
    long state;
    //depth in the upper bits, score + 15 in the lowest 8 bits
    private int scoreDepth;
    //-1: the score is an upper bound, 1: a lower bound, 0: exact
    int bound;

    //An exact score always serves; a bound only where it decides the same as the true score
    boolean fits(int alpha, int beta) {
      return bound == 0 || bound < 0 && getScore() <= alpha || bound > 0 && getScore() >= beta;
    }

    /**
     * Packs the current player, the first-phase flag, both players' placed-piece counts and 24
     * board points at 2 bits each, keeping 0 and 1 and storing -1 as 2. The upper half takes the
     * player at bit 27, the flag at bit 26 and 13 points. The lower half takes the counts at bits
     * 26 and 22 and the other 11 points. The count at bit 22 has four bits before the next field.
     */
    public static State fromMillState(MillStateTwelve millState) {
      State state = new State();
      //empty points (-1) are encoded as 2
      long fstPart =
          millState.getCurrentPlayer() << 27 |
          ((millState.isFirstPhaseDone())?1:0) << 26 |
          ((millState.getPieces()[0][0][0] == -1)?2:millState.getPieces()[0][0][0]) << 24 |
          ((millState.getPieces()[0][0][1] == -1)?2:millState.getPieces()[0][0][1]) << 22 |
          ((millState.getPieces()[0][0][2] == -1)?2:millState.getPieces()[0][0][2]) << 20 |
          ((millState.getPieces()[0][1][0] == -1)?2:millState.getPieces()[0][1][0]) << 18 |
          ((millState.getPieces()[0][1][1] == -1)?2:millState.getPieces()[0][1][1]) << 16 |
          ((millState.getPieces()[0][1][2] == -1)?2:millState.getPieces()[0][1][2]) << 14 |
          ((millState.getPieces()[0][2][0] == -1)?2:millState.getPieces()[0][2][0]) << 12 |
          ((millState.getPieces()[0][2][1] == -1)?2:millState.getPieces()[0][2][1]) << 10 |
          ((millState.getPieces()[0][2][2] == -1)?2:millState.getPieces()[0][2][2]) << 8  |
          ((millState.getPieces()[1][0][0] == -1)?2:millState.getPieces()[1][0][0]) << 6 |
          ((millState.getPieces()[1][0][1] == -1)?2:millState.getPieces()[1][0][1]) << 4 |
          ((millState.getPieces()[1][0][2] == -1)?2:millState.getPieces()[1][0][2]) << 2 |
          ((millState.getPieces()[1][2][0] == -1)?2:millState.getPieces()[1][2][0]);

      int lowWord = millState.getPlayers().get(0).getPlacedPieces() << 26 |
        millState.getPlayers().get(1).getPlacedPieces() << 22 |
          ((millState.getPieces()[2][0][0] == -1)?2:millState.getPieces()[2][0][0]) << 20  |
          ((millState.getPieces()[2][0][1] == -1)?2:millState.getPieces()[2][0][1]) << 18  |
          ((millState.getPieces()[2][0][2] == -1)?2:millState.getPieces()[2][0][2]) << 16 |
          ((millState.getPieces()[2][1][0] == -1)?2:millState.getPieces()[2][1][0]) << 14 |
          ((millState.getPieces()[2][1][1] == -1)?2:millState.getPieces()[2][1][1]) << 12 |
          ((millState.getPieces()[2][1][2] == -1)?2:millState.getPieces()[2][1][2]) << 10 |
          ((millState.getPieces()[2][2][0] == -1)?2:millState.getPieces()[2][2][0]) << 8  |
          ((millState.getPieces()[2][2][1] == -1)?2:millState.getPieces()[2][2][1]) << 6  |
          ((millState.getPieces()[2][2][2] == -1)?2:millState.getPieces()[2][2][2]) << 4;

      long sndPart =
          ((millState.getPieces()[1][2][1] == -1)?2:millState.getPieces()[1][2][1]) << 2 | lowWord |
          ((millState.getPieces()[1][2][2] == -1)?2:millState.getPieces()[1][2][2]);
      // Keys differ for different positions as long as each field stays within its bits.
      state.state = (fstPart << 32) | sndPart;
      return state;
    }

    public void setDepth(int depth) {
      // Replaces the bits above the low 8 and keeps the stored score, so setDepth and setScore
      // work in either order. For example, depth 3 with score -12 packs to 3 << 8 | 3 = 771.
      this.scoreDepth = (depth << DEPTH_SHIFT) | (SCORE_MASK & scoreDepth);
    }

    public void setScore(int score) {
      // Shifting right and back clears the low 8 bits while keeping the depth; then score + 15 is
      // stored.
      scoreDepth = ((scoreDepth >> DEPTH_SHIFT) << DEPTH_SHIFT) | (score + 15);
    }

    public int getScore() {
      // Undoes the offset: 771 & 255 = 3 gives -12.
      return (scoreDepth & SCORE_MASK) - 15;
    }

    public int getDepth() {
      return scoreDepth >> DEPTH_SHIFT;
    }

    @Override
    public int hashCode() {
      // Folds both halves of the packed board together, so points in either half affect the
      // bucket.
      return (int) (state ^ (state >>> 32));
    }

    @Override
    public boolean equals(Object o) {
      // Identity is the packed board alone, so score, depth and bound do not affect lookups.
      State other = (State) o;
      return (state == other.state);
    }

  }

}
