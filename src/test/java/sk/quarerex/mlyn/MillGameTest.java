/*
 * Tests the nine-piece rules directly through MillGame: placing, mills and removals, protection of
 * pieces in mills, flying with three pieces, losing by blockade or by dropping to two pieces, and
 * unmove. Positions come from fresh, which builds the opening state, or from Play.nine with pieces
 * already on the board. find and targets read the moves that MillGame.movements lists for the
 * player on turn. describe turns the state into text so that a test can compare a state before and
 * after a move and its unmove, and EnginesTest uses it the same way.
 */
package sk.quarerex.mlyn;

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

/** The nine-piece rules that the game screens and the computer players rest on. */
public class MillGameTest {

  /**
   * A bare place move with only its action and target set, as the tests feed to MillGame.move.
   */
  static MillMovement place(int x, int y, int z) {
    MillMovement move = new MillMovement();
    move.setAction(Action.place);
    move.setTo(new int[] {x, y, z});
    return move;
  }

  /**
   * Finds the listed move for the player on turn with this action and point; it throws if none
   * exists, so a test fails at the step that went wrong.
   */
  private static MillMovement find(MillState state, Action action, int[] point) {
    for (MillMovement move : MillGame.movements(state, state.getCurrentPlayer(), false)) {
      // A removal's from array starts with one extra number, then holds the point at 1 to 3; other
      // moves are matched by their target.
      int[] at = action == Action.remove ? Arrays.copyOfRange(move.getFrom(), 1, 4) : move.getTo();
      if (move.getAction() == action && Arrays.equals(at, point)) {
        return move;
      }
    }
    throw new AssertionError("no " + action + " at " + Arrays.toString(point));
  }

  /**
   * Player 0 is created as a player and player 1 as the computer, as in a one-player game.
   */
  static MillState fresh() {
    List<MillPlayer> players = new ArrayList<MillPlayer>();
    players.add(MillGame.createInitialPlayer());
    players.add(MillGame.createInitialBot());
    return MillGame.createInitialState(players);
  }

  /**
   * Targets are kept as strings because arrays compare by identity, so a set of int arrays would
   * never match the expected points.
   */
  private static Set<String> targets(MillState state) {
    Set<String> targets = new HashSet<String>();
    for (MillMovement move : MillGame.movements(state, state.getCurrentPlayer(), false)) {
      targets.add(Arrays.toString(move.getTo()));
    }
    return targets;
  }

  /** Everything move and unmove may change, as text. */
  static String describe(MillState s) {
    // Game fields first, then each player's fields after a bar, so a change in any of them shows
    // up in the text.
    StringBuilder b = new StringBuilder().append(s.isGameOver()).append(s.getOnTurn()).append(s.isFirstPhaseDone())
        .append(Arrays.deepToString(s.getPieces()));
    for (MillPlayer p : s.getPlayers()) {
      b.append('|').append(p.isLoser()).append(p.isWinner()).append(p.getPiecesAlive()).append(p.isFirstPhaseDone())
          .append(p.getSelectedPiece()).append(p.isRemoving()).append(p.getPlacedPieces()).append(Arrays.deepToString(p.getPieces()));
    }
    return b.toString();
  }

  @Test
  public void aMillLeadsToARemovalAndThenThePlayerPasses() {
    MillState state = fresh();
    // Player 0 places on (0,0,0), (1,0,0) and (2,0,0), closing the top row, while player 1 places
    // on (0,2,2) and (2,2,2).
    int[][] moves = {{0, 0, 0}, {0, 2, 2}, {1, 0, 0}, {2, 2, 2}, {2, 0, 0}};
    for (int i = 0; i < moves.length; i++) {
      assertTrue(MillGame.move(place(moves[i][0], moves[i][1], moves[i][2]), state, i % 2));
    }
    // After a mill the turn stays with the player, who must remove a piece first.
    assertEquals(0, state.getOnTurn());
    assertTrue(state.getPlayers().get(0).isRemoving());
    List<MillMovement> removals = MillGame.movements(state, 0, false);
    // Player 1 has only two pieces, both outside any mill, so both can be taken.
    assertEquals(2, removals.size());
    assertEquals(Action.remove, removals.get(0).getAction());
    assertTrue(MillGame.movements(state, 1, false).isEmpty());
    // Player 1 cannot play a move while player 0 is removing; the call returns false.
    assertFalse(MillGame.move(removals.get(0), state, 1));

    MillGame.move(find(state, Action.remove, new int[] {0, 2, 2}), state, 0);
    assertEquals(-1, state.getPieces()[0][2][2]);
    assertEquals(1, state.getPlayers().get(1).getPiecesAlive());
    assertFalse(state.getPlayers().get(0).isRemoving());
    assertEquals(1, state.getOnTurn());
    // Fewer than three pieces loses only once that player has placed them all.
    assertFalse(state.isGameOver());
  }

  @Test
  public void piecesInAMillAreProtectedUnlessAllAre() {
    int[][] mill = {{0, 0, 0}, {1, 0, 0}, {2, 0, 0}};
    // Three pieces in the top row plus (1,2,1), which lies outside any mill.
    int[][] loose = {{0, 0, 0}, {1, 0, 0}, {2, 0, 0}, {1, 2, 1}};
    MillState state = Play.nine(new int[][] {{0, 2, 2}, {2, 2, 2}, {0, 0, 2}, {0, 1, 1}}, loose, false, 0);
    state.getPlayers().get(0).setRemoving(true);
    List<MillMovement> removals = MillGame.movements(state, 0, false);
    assertEquals(1, removals.size());
    // Only the loose piece can be removed; 3 is its index in player 1's pieces array.
    assertEquals(3, removals.get(0).getFrom()[0]);

    state = Play.nine(new int[][] {{0, 2, 2}, {2, 2, 2}, {0, 0, 2}, {0, 1, 1}}, mill, false, 0);
    state.getPlayers().get(0).setRemoving(true);
    // When every piece is in a mill, all three can be taken.
    assertEquals(3, MillGame.movements(state, 0, false).size());
  }

  @Test
  public void threePiecesFlyFourStepAlongTheLines() {
    int[][] three = {{0, 0, 0}, {2, 2, 1}, {1, 2, 2}};
    MillState state = Play.nine(three, new int[][] {{2, 0, 0}, {0, 2, 0}, {1, 0, 1}, {0, 1, 2}}, false, 0);
    state.getPlayers().get(0).setSelectedPiece(0);
    // With three pieces the selected one may fly to any free point: 24 points minus 7 occupied
    // leaves 17.
    assertEquals(24 - 7, MillGame.movements(state, 0, false).size());

    int[][] four = {{0, 0, 0}, {2, 2, 1}, {1, 2, 2}, {2, 1, 2}};
    state = Play.nine(four, new int[][] {{2, 0, 0}, {0, 2, 0}, {1, 0, 1}, {0, 1, 2}}, false, 0);
    state.getPlayers().get(0).setSelectedPiece(0);
    // With four pieces the corner (0,0,0) steps only to its two neighbours on the same ring.
    assertEquals(new HashSet<String>(Arrays.asList("[1, 0, 0]", "[0, 1, 0]")), targets(state));
    // A middle point also steps between the rings; a corner never does.
    state.getPlayers().get(0).setSelectedPiece(2);
    assertEquals(new HashSet<String>(Arrays.asList("[0, 2, 2]", "[2, 2, 2]", "[1, 2, 1]")), targets(state));
  }

  @Test
  public void aBlockedPlayerAndOneLeftWithTwoPiecesLose() {
    // Moving (2,1,0) to (2,0,0) takes the last free point next to player 1's pieces.
    MillState state = Play.nine(new int[][] {{2, 1, 0}, {0, 1, 0}, {1, 0, 1}, {1, 2, 2}, {2, 1, 2}, {0, 1, 2}},
        new int[][] {{0, 0, 0}, {1, 0, 0}, {2, 2, 2}, {0, 2, 2}}, false, 0);
    // Player 1 can still move before the blocking step.
    assertTrue(state.getPlayers().get(1).canMove(state));
    state.getPlayers().get(0).setSelectedPiece(0);
    MillGame.move(find(state, Action.move, new int[] {2, 0, 0}), state, 0);
    assertFalse(state.getPlayers().get(1).canMove(state));
    assertTrue(state.isGameOver());
    assertTrue(state.getPlayers().get(1).isLoser());
    assertTrue(state.getPlayers().get(0).isWinner());

    state = Play.nine(new int[][] {{0, 0, 0}, {2, 0, 0}, {1, 0, 1}, {0, 2, 0}},
        new int[][] {{0, 1, 1}, {2, 2, 2}, {0, 2, 2}}, false, 0);
    state.getPlayers().get(0).setSelectedPiece(2);
    MillGame.move(find(state, Action.move, new int[] {1, 0, 0}), state, 0);
    // The mill alone does not end the game; the removal that leaves two pieces does.
    assertFalse(state.isGameOver());
    MillGame.move(find(state, Action.remove, new int[] {0, 1, 1}), state, 0);
    assertTrue(state.isGameOver());
    assertTrue(state.getPlayers().get(1).isLoser());
  }

  @Test
  public void unmoveRestoresTheExactStateThroughWholeGames() {
    // A fixed seed plays the same twenty random games on every run.
    Random random = new Random(7);
    for (int game = 0; game < 20; game++) {
      MillState state = fresh();
      List<MillMovement> played = new ArrayList<MillMovement>();
      List<Integer> by = new ArrayList<Integer>();
      List<String> before = new ArrayList<String>();
      while (!state.isGameOver()) {
        // Every other game may swap a selected piece for another, as the board view lets a player.
        List<MillMovement> moves = MillGame.movements(state, state.getCurrentPlayer(), game % 2 == 1);
        // The message is the state's text, so a position with no moves is printed when the check
        // fails.
        assertFalse(describe(state), moves.isEmpty());
        MillMovement move = moves.get(random.nextInt(moves.size()));
        // The state's text before each move, and the player who made it, are recorded so each
        // unmove can be checked against the exact state it must bring back.
        before.add(describe(state));
        played.add(move);
        by.add(state.getCurrentPlayer());
        MillGame.move(move, state, state.getCurrentPlayer());
      }
      // Unmoves run newest first, each by the player who made the move, because every one restores
      // the state only from the state its move left.
      for (int i = played.size() - 1; i >= 0; i--) {
        MillGame.unmove(played.get(i), state, by.get(i));
        assertEquals(before.get(i), describe(state));
      }
    }
  }
}
