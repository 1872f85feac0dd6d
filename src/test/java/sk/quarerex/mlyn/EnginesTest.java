/*
 * Checks the computer players of both boards: given a position and its list of moves, each must
 * answer with one of those moves and leave the state's describe text as it was. Positions come
 * from Play.nine and Play.twelve, or from fresh games driven forward by seeded random moves. The
 * NINE array puts the three nine-piece engines behind one Engine signature so a single loop drives
 * them all. One test calls the alpha-beta max searches directly and empties their score tables
 * between runs, and another times GGP against its time limit.
 */
package sk.quarerex.mlyn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;

import sk.quarerex.mlyn.twelve.AlphaBetaTwelve;
import sk.quarerex.mlyn.twelve.MillGameTwelve;
import sk.quarerex.mlyn.twelve.MillGameTwelveTest;
import sk.quarerex.mlyn.twelve.MillStateTwelve;

/** The computer players: each returns a move from the list it is given and leaves the game as it was. */
public class EnginesTest {

  /** Player 0 has (1,0,1) selected; only its step to (1,0,0) closes a mill, which wins. */
  private static final int[][] MILL = {{0, 0, 0}, {2, 0, 0}, {1, 0, 1}, {0, 2, 0}};
  /**
   * Player 1's three pieces, so the removal that follows the mill leaves it two, which
   * MillGameTest shows ends the game.
   */
  private static final int[][] THREE = {{0, 1, 1}, {2, 2, 2}, {0, 2, 2}};
  /**
   * The one target among the four steps of (1,0,1) that lines up (0,0,0), (1,0,0) and (2,0,0) for
   * player 0.
   */
  private static final int[] WIN = {1, 0, 0};

  /**
   * One shape for every nine-piece engine: the lambdas below fix the player and each engine's
   * search numbers, so a test passes only the state and the moves.
   */
  private interface Engine {
    MillMovement best(MillState state, List<MillMovement> moves);
  }

  /**
   * GGP's last argument is the time limit that ggpPlaysOutForItsTimeLimit measures, so 20 keeps
   * these runs short.
   */
  private static final Engine[] NINE = {
    (state, moves) -> AlphaBeta.bestMovement(state, moves, state.getCurrentPlayer(), 3, true),
    (state, moves) -> FasterMiniMax.bestMovement(state, moves, state.getCurrentPlayer(), 3),
    (state, moves) -> GGP.bestMovement(state, moves, state.getCurrentPlayer(), 4, 20),
  };

  @Test
  public void eachNinePieceEngineTakesTheWinningMillAndLeavesTheStateAsItWas() {
    // Each engine gets a newly built state, so a change one engine left behind cannot show up as
    // another engine's fault.
    for (Engine engine : NINE) {
      MillState state = Play.nine(MILL, THREE, true, 0);
      // With piece 2, (1,0,1), selected, only that piece's steps are listed; its four neighbours
      // are all free, hence the count of 4 below.
      state.getPlayers().get(0).setSelectedPiece(2);
      String before = MillGameTest.describe(state);
      List<MillMovement> moves = MillGame.movements(state, 0, false);
      assertEquals(4, moves.size());
      assertArrayEquals(WIN, engine.best(state, moves).getTo());
      // Comparing describe text covers the board, the turn and every player field that move and
      // unmove touch.
      assertEquals(before, MillGameTest.describe(state));
    }
  }

  @Test
  public void alphaBetaTwelveTakesTheWinningMillAndLeavesTheStateAsItWas() {
    // The same position on the twelve-piece board, searched by the only twelve-piece engine.
    MillStateTwelve state = Play.twelve(MILL, THREE, true, 0);
    state.getPlayers().get(0).setSelectedPiece(2);
    String before = MillGameTwelveTest.describe(state);
    List<MillMovement> moves = MillGameTwelve.movements(state, 0, false);
    assertEquals(4, moves.size());
    assertArrayEquals(WIN, AlphaBetaTwelve.bestMovement(state, moves, 0, 2, false).getTo());
    assertEquals(before, MillGameTwelveTest.describe(state));
  }

  @Test
  public void throughWholeGamesEveryAnswerIsALegalMoveAndTheStateIsUntouched() {
    // A fixed seed makes the random games, and so every position the engines see, the same on
    // every run.
    Random random = new Random(3);
    for (int game = 0; game < 3; game++) {
      MillState state = MillGameTest.fresh();
      for (int ply = 0; !state.isGameOver(); ply++) {
        int player = state.getCurrentPlayer();
        List<MillMovement> moves = MillGame.movements(state, player, false);
        // Engines run only on every seventh ply; ply / 7 % 3 picks them in turn, so plies 0, 7 and
        // 14 go to AlphaBeta, FasterMiniMax and GGP, and ply 21 starts again.
        if (ply % 7 == 0) {
          Engine engine = NINE[ply / 7 % NINE.length];
          String before = MillGameTest.describe(state);
          // The engine gets a copy, so whatever it does to its list, moves stays the list that
          // contains and the random pick read; the copy holds the same move objects, so the answer
          // can be found in moves.
          List<MillMovement> given = new ArrayList<MillMovement>(moves);
          assertTrue(moves.contains(engine.best(state, given)));
          assertEquals(before, MillGameTest.describe(state));
        }
        // The game goes on by a random move whether or not an engine was asked, so the engines
        // meet many different positions.
        MillGame.move(moves.get(random.nextInt(moves.size())), state, player);
      }

      // The twelve-piece game, consulting AlphaBetaTwelve every fifth ply with the same checks.
      MillStateTwelve twelve = MillGameTwelveTest.fresh();
      for (int ply = 0; !twelve.isGameOver(); ply++) {
        int player = twelve.getCurrentPlayer();
        List<MillMovement> moves = MillGameTwelve.movements(twelve, player, false);
        if (ply % 5 == 0) {
          String before = MillGameTwelveTest.describe(twelve);
          List<MillMovement> given = new ArrayList<MillMovement>(moves);
          assertTrue(moves.contains(AlphaBetaTwelve.bestMovement(twelve, given, player, 3, true)));
          assertEquals(before, MillGameTwelveTest.describe(twelve));
        }
        MillGameTwelve.move(moves.get(random.nextInt(moves.size())), twelve, player);
      }
    }
  }

  @Test
  public void aSearchScoresTruePositionsThoughItsWindowNarrowsOnTheWay() {
    // Six pieces placed, no mill: four plies on, neither side can gain. A bound from a cut-off
    // branch, once kept as a score, made the search see a gain of one.
    int[][] placed = {{2, 2, 1}, {2, 1, 2}, {0, 1, 0}, {2, 0, 2}, {2, 1, 1}, {1, 0, 2}};
    MillState nine = MillGameTest.fresh();
    MillStateTwelve twelve = MillGameTwelveTest.fresh();
    for (int i = 0; i < placed.length; i++) {
      MillMovement place = MillGameTest.place(placed[i][0], placed[i][1], placed[i][2]);
      MillGame.move(place, nine, i % 2);
      MillGameTwelve.move(place, twelve, i % 2);
    }
    // A full window at depth 4 must score this quiet position 0 from player 0's side.
    assertEquals(0, AlphaBeta.max(nine, Integer.MIN_VALUE, Integer.MAX_VALUE, 4, 0));
    // The nine-piece score tables are static and reachable from here, so they are emptied before
    // any later search can read entries from this one.
    AlphaBeta.scoresMax.clear();
    AlphaBeta.scoresMin.clear();
    assertEquals(0, AlphaBetaTwelve.max(twelve, Integer.MIN_VALUE, Integer.MAX_VALUE, 4, 0));
    // bestMovement empties the twelve-piece tables, which lie out of this package's reach.
    AlphaBetaTwelve.bestMovement(twelve, MillGameTwelve.movements(twelve, 0, false), 0, 1, false);
  }

  @Test
  public void ggpPlaysOutForItsTimeLimit() {
    MillState state = Play.nine(MILL, THREE, true, 0);
    List<MillMovement> moves = MillGame.movements(state, 0, false);
    // Wall-clock time around one call: at least the 150 given as its limit, and under 5000 so that
    // a search that runs on fails.
    long start = System.currentTimeMillis();
    assertTrue(moves.contains(GGP.bestMovement(state, moves, 0, 4, 150)));
    long took = System.currentTimeMillis() - start;
    assertTrue(took >= 150 && took < 5000);
  }
}
