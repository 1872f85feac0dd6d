/*
 * Checks the twelve-piece rules by driving MillGameTwelve directly. Boards come from fresh or
 * Play.twelve, and find and targets pick from the movements offered to the player on turn.
 * MillGameTwelve.move then applies those movements to the state under test. The last test plays
 * random whole games and undoes them with unmove, comparing each step with the text that describe
 * gave before the move.
 */
package sk.quarerex.mlyn.twelve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.junit.Test;

import sk.quarerex.mlyn.Action;
import sk.quarerex.mlyn.MillMovement;
import sk.quarerex.mlyn.Play;

/** The twelve-piece rules: the nine-piece ones plus the diagonals joining the rings' corners. */
public class MillGameTwelveTest {

  /**
   * Returns the first matching movement, without the swap option. For a removal the point is the
   * three entries after from[0]; otherwise it is the target. If nothing matches, an AssertionError
   * names the missing action and point.
   */
  private static MillMovement find(MillStateTwelve state, Action action, int[] point) {
    for (MillMovement move : MillGameTwelve.movements(state, state.getCurrentPlayer(), false)) {
      int[] at = action == Action.remove ? Arrays.copyOfRange(move.getFrom(), 1, 4) : move.getTo();
      if (move.getAction() == action && Arrays.equals(at, point)) {
        return move;
      }
    }
    throw new AssertionError("no " + action + " at " + Arrays.toString(point));
  }

  /**
   * The createInitialPlayer player sits at index 0 and the createInitialBot one at index 1.
   */
  public static MillStateTwelve fresh() {
    List<MillPlayerTwelve> players = new ArrayList<MillPlayerTwelve>();
    players.add(MillGameTwelve.createInitialPlayer());
    players.add(MillGameTwelve.createInitialBot());
    return MillGameTwelve.createInitialState(players);
  }

  /**
   * Targets are kept as strings, so two moves to the same point count once and whole sets compare
   * with assertEquals.
   */
  private static Set<String> targets(MillStateTwelve state) {
    Set<String> targets = new HashSet<String>();
    for (MillMovement move : MillGameTwelve.movements(state, state.getCurrentPlayer(), false)) {
      targets.add(Arrays.toString(move.getTo()));
    }
    return targets;
  }

  /** Everything move and unmove may change, as text. */
  public static String describe(MillStateTwelve s) {
    // Fields are appended in a fixed order, the game's first and then one '|'-led block per
    // player, so snapshots compare as plain strings.
    StringBuilder b = new StringBuilder().append(s.isGameOver()).append(s.getOnTurn()).append(s.isFirstPhaseDone())
        .append(Arrays.deepToString(s.getPieces()));
    for (MillPlayerTwelve p : s.getPlayers()) {
      b.append('|').append(p.isLoser()).append(p.isWinner()).append(p.getPiecesAlive()).append(p.isFirstPhaseDone())
          .append(p.getSelectedPiece()).append(p.isRemoving()).append(p.getPlacedPieces()).append(Arrays.deepToString(p.getPieces()));
    }
    return b.toString();
  }

  @Test
  public void aMillOnADiagonalLeadsToARemovalAndThenThePlayerPasses() {
    MillStateTwelve state = fresh();
    // Even indexes are player 0's places and odd ones player 1's, following i % 2. Player 0's
    // third place, {0,0,2}, completes the diagonal {0,0,0}, {0,0,1}, {0,0,2}.
    int[][] places = {{0, 0, 0}, {1, 2, 1}, {0, 0, 1}, {2, 2, 2}, {0, 0, 2}};
    for (int i = 0; i < places.length; i++) {
      assertTrue(MillGameTwelve.move(find(state, Action.place, places[i]), state, i % 2));
    }
    // The mill keeps player 0 on turn in removing mode. Its two options are player 1's two pieces,
    // and player 1 is offered nothing meanwhile.
    assertTrue(state.getPlayers().get(0).isRemoving());
    assertEquals(0, state.getOnTurn());
    assertEquals(2, MillGameTwelve.movements(state, 0, false).size());
    assertTrue(MillGameTwelve.movements(state, 1, false).isEmpty());

    // Removing sets the point to -1 and leaves player 1 one piece alive; only after this does the
    // turn pass.
    MillGameTwelve.move(find(state, Action.remove, new int[] {2, 2, 2}), state, 0);
    assertEquals(-1, state.getPieces()[2][2][2]);
    assertEquals(1, state.getPlayers().get(1).getPiecesAlive());
    assertEquals(1, state.getOnTurn());
    assertFalse(state.isGameOver());
  }

  @Test
  public void piecesInAMillAreProtectedUnlessAllAre() {
    int[][] mine = {{0, 2, 2}, {2, 2, 2}, {0, 0, 2}, {0, 1, 1}};
    // Player 1's pieces {2,0,0}, {2,0,1}, {2,0,2} form a mill, so the only removal offered has
    // from[0] = 3, the fourth piece {1,2,1}.
    MillStateTwelve state = Play.twelve(mine, new int[][] {{2, 0, 0}, {2, 0, 1}, {2, 0, 2}, {1, 2, 1}}, false, 0);
    state.getPlayers().get(0).setRemoving(true);
    List<MillMovement> removals = MillGameTwelve.movements(state, 0, false);
    assertEquals(1, removals.size());
    assertEquals(3, removals.get(0).getFrom()[0]);

    // With only the mill left, no piece is unprotected, so all three may be taken.
    state = Play.twelve(mine, new int[][] {{2, 0, 0}, {2, 0, 1}, {2, 0, 2}}, false, 0);
    state.getPlayers().get(0).setRemoving(true);
    assertEquals(3, MillGameTwelve.movements(state, 0, false).size());
  }

  @Test
  public void threePiecesFlyFourStepAlongTheLinesAndDiagonals() {
    int[][] others = {{2, 0, 0}, {0, 2, 0}, {1, 0, 1}, {0, 1, 2}};
    // Player 0 holds three pieces and flies: 3 + 4 = 7 points are taken, so the selected piece may
    // land on any of the other 17 of 24.
    MillStateTwelve state = Play.twelve(new int[][] {{0, 0, 0}, {2, 2, 1}, {1, 2, 2}}, others, false, 0);
    state.getPlayers().get(0).setSelectedPiece(0);
    assertEquals(24 - 7, MillGameTwelve.movements(state, 0, false).size());

    // With a fourth piece, player 0 only steps to free neighbours: three for {0,0,0} and four for
    // {2,2,1}.
    state = Play.twelve(new int[][] {{0, 0, 0}, {2, 2, 1}, {1, 2, 2}, {2, 1, 2}}, others, false, 0);
    state.getPlayers().get(0).setSelectedPiece(0);
    assertEquals(new HashSet<String>(Arrays.asList("[1, 0, 0]", "[0, 1, 0]", "[0, 0, 1]")), targets(state));
    state.getPlayers().get(0).setSelectedPiece(1);
    assertEquals(new HashSet<String>(Arrays.asList("[2, 2, 0]", "[2, 2, 2]", "[1, 2, 1]", "[2, 1, 1]")), targets(state));
  }

  @Test
  public void aBlockedPlayerAndOneLeftWithTwoPiecesLose() {
    // Moving (2,1,0) to (2,0,0) takes the last free point next to player 1's pieces.
    MillStateTwelve state = Play.twelve(new int[][] {{2, 1, 0}, {0, 1, 0}, {0, 0, 1}, {1, 0, 1}, {1, 2, 2}, {2, 1, 2},
        {2, 2, 1}, {0, 1, 2}, {0, 2, 1}}, new int[][] {{0, 0, 0}, {1, 0, 0}, {2, 2, 2}, {0, 2, 2}}, false, 0);
    assertTrue(state.getPlayers().get(1).canMove(state));
    state.getPlayers().get(0).setSelectedPiece(0);
    MillGameTwelve.move(find(state, Action.move, new int[] {2, 0, 0}), state, 0);
    assertTrue(state.isGameOver());
    assertTrue(state.getPlayers().get(1).isLoser());
    assertTrue(state.getPlayers().get(0).isWinner());

    // Moving piece 2 from {1,0,1} to {1,0,0} closes a mill, so the game goes on until the removal
    // leaves player 1 with two pieces.
    state = Play.twelve(new int[][] {{0, 0, 0}, {2, 0, 0}, {1, 0, 1}, {0, 2, 0}},
        new int[][] {{0, 1, 1}, {2, 2, 2}, {0, 2, 2}}, false, 0);
    state.getPlayers().get(0).setSelectedPiece(2);
    MillGameTwelve.move(find(state, Action.move, new int[] {1, 0, 0}), state, 0);
    assertFalse(state.isGameOver());
    MillGameTwelve.move(find(state, Action.remove, new int[] {0, 1, 1}), state, 0);
    assertTrue(state.isGameOver());
    assertTrue(state.getPlayers().get(1).isLoser());
  }

  @Test
  public void unmoveRestoresTheExactStateThroughWholeGames() {
    // The fixed seed makes every run play the same 20 games, so a failure repeats.
    Random random = new Random(7);
    for (int game = 0; game < 20; game++) {
      MillStateTwelve state = fresh();
      List<MillMovement> played = new ArrayList<MillMovement>();
      List<Integer> by = new ArrayList<Integer>();
      List<String> before = new ArrayList<String>();
      while (!state.isGameOver()) {
        // Every other game may swap a selected piece for another, as the board view lets a player.
        List<MillMovement> moves = MillGameTwelve.movements(state, state.getCurrentPlayer(), game % 2 == 1);
        assertFalse(describe(state), moves.isEmpty());
        MillMovement move = moves.get(random.nextInt(moves.size()));
        before.add(describe(state));
        played.add(move);
        by.add(state.getCurrentPlayer());
        // The mover is recorded before move hands the turn on, because unmove needs the player who
        // made the move.
        MillGameTwelve.move(move, state, state.getCurrentPlayer());
      }
      // Moves are undone newest first, each checked against the snapshot taken just before it was
      // played.
      for (int i = played.size() - 1; i >= 0; i--) {
        MillGameTwelve.unmove(played.get(i), state, by.get(i));
        assertEquals(before.get(i), describe(state));
      }
    }
  }
}
