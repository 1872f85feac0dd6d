/*
 * Drives a game activity under Robolectric as a player would, through Play's taps, button clicks,
 * dialog answers and passing time on the main looper for the computer's delayed reply. open writes
 * the players preference and only then builds the activity, so each test picks one or two players,
 * and it keeps the controller and board view for later steps. Subclasses read the game back
 * through state and offered, and use keep and forget to write a saved game or drop the one in
 * memory. forget runs before every test, and some tests take the activity through pause, stop,
 * destroy or restart to reach the save file.
 */
package sk.quarerex.mlyn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The jobs of a game screen, played as a player plays them: taps on the board view, clicks on the
 * buttons and dialogs, the computer's delayed answer, and the save file. Each board's test runs
 * them against its own activity, view, engine and save file.
 */
public abstract class GameScreen {

  /**
   * The Robolectric application, used for the preferences and for the files directory the save
   * file lives in.
   */
  protected final Context context = RuntimeEnvironment.getApplication();
  /**
   * Kept so tests can pause, stop, restart or destroy the same activity that open built.
   */
  protected ActivityController<? extends Activity> controller;
  /**
   * The view that receives taps and is drawn for pixel checks; set anew by each open.
   */
  protected View board;

  /** The game activity. */
  protected abstract Class<? extends Activity> screen();

  /** The board view's game, read through the nine-piece classes. */
  protected abstract MillState state();

  /** The moves the board view offers to a tap. */
  protected abstract List<MillMovement> offered();

  /** Clears the game that the save class keeps in memory, as a new process starts without it. */
  protected abstract void forget();

  /** Writes a game past placing to the save file, then forgets the one in memory. */
  protected abstract void keep(int[][] pieces0, int[][] pieces1, boolean bot, boolean over);

  /**
   * Name of the save file in the app's files directory; aGameLeftIsSavedAndResumed checks it
   * exists after destroy.
   */
  protected abstract String saveFile();

  @Before
  public void forgetCachedGame() {
    // Without this, a game kept in memory by an earlier test would be picked up by the next open.
    forget();
  }

  private Activity open(int players) {
    // commit writes synchronously, so the value is stored before setup creates the activity;
    // open(1) gives a computer opponent and open(2) a second human, as the tests assert.
    PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("players", players).commit();
    controller = Robolectric.buildActivity(screen()).setup();
    // setup runs create, start and resume, so the board view is laid out with a real size when
    // Play computes tap points from it.
    board = controller.get().findViewById(R.id.canvasViewGame);
    return controller.get();
  }

  /**
   * A and A2 are a corner and the middle point beside it on the outer ring; player 0 shuttles one
   * piece between them.
   */
  private static final int[] A = {0, 0, 0};
  private static final int[] A2 = {1, 0, 0};
  /**
   * B and B2 are likewise neighbours on the outer ring, for player 1's shuttling piece.
   */
  private static final int[] B = {2, 2, 0};
  private static final int[] B2 = {2, 1, 0};

  /** Player 0's pieces; moving (1,0,1) to (1,0,0) closes the outer ring's top row. */
  private static final int[][] MILL = {{0, 0, 0}, {2, 0, 0}, {1, 0, 1}, {0, 2, 0}};

  /** Two players past placing, each shuttling one piece (A and B) where no mill can form. */
  private static final int[][] SHUTTLE_0 = {A, {0, 2, 2}, {2, 2, 2}, {2, 0, 2}};
  /**
   * Together with SHUTTLE_0 this fills eight points so that no step by A or B completes a line of
   * three.
   */
  private static final int[][] SHUTTLE_1 = {B, {0, 1, 1}, {1, 2, 1}, {2, 0, 1}};

  @Test
  public void againstTheComputerATapPlacesAndTheComputerAnswers() {
    Activity play = open(1);
    assertTrue(state().getPlayers().get(1).isBot());
    assertTrue(Arrays.asList(play.getResources().getStringArray(R.array.names)).contains(state().getPlayers().get(1).getName()));
    assertEquals(play.getString(R.string.name), state().getPlayers().get(0).getName());
    // All 24 points are free at the start, so every one is offered to player 0's first tap.
    assertEquals(24, offered().size());
    assertTrue(board.getHeight() > board.getWidth() / 2);

    Play.tap(board, 0, 0, 0);
    assertEquals(0, state().getPieces()[0][0][0]);
    assertEquals(Color.rgb(150, 150, 150), Play.pixel(board, 0, 0, 0));
    // Nothing is offered while the computer's reply is still pending, so taps in that time cannot
    // move.
    assertTrue(offered().isEmpty());
    assertEquals(0, state().getPlayers().get(1).getPlacedPieces());

    // The reply is posted with a delay; letting 500 ms pass runs it, and after that 22 points
    // remain free.
    Play.wait(500);
    assertEquals(1, state().getPlayers().get(1).getPlacedPieces());
    assertEquals(0, state().getOnTurn());
    assertEquals(22, offered().size());
    int[] placed = state().getPlayers().get(1).getPieces()[0];
    assertEquals(Color.rgb(150, 100, 50), Play.pixel(board, placed[0], placed[1], placed[2]));
  }

  @Test
  public void twoPlayersBothTapAndNoUndoIsOffered() {
    Activity play = open(2);
    View undo = play.findViewById(R.id.buttonUndo);
    assertEquals(View.GONE, undo.getVisibility());
    // With undo gone, the new-game button is given weight 2 to fill the row.
    assertEquals(2f, ((LinearLayout.LayoutParams) play.findViewById(R.id.buttonNewGame).getLayoutParams()).weight, 0f);
    assertFalse(state().getPlayers().get(1).isBot());

    Play.tap(board, 0, 0, 0);
    Play.tap(board, 2, 2, 2);
    // Two seconds pass with no computer, so both placements stand and nothing more is played.
    Play.wait(2000);
    assertEquals(0, state().getPieces()[0][0][0]);
    assertEquals(1, state().getPieces()[2][2][2]);
    assertEquals(0, state().getOnTurn());
    assertEquals(22, offered().size());
  }

  @Test
  public void undoGoesBackToTheStartOfThePlayersLastTurn() {
    Activity play = open(1);
    View undo = play.findViewById(R.id.buttonUndo);
    assertFalse(undo.isEnabled());
    Play.tap(board, 0, 0, 0);
    Play.wait(500);
    int[] free = offered().get(0).getTo();
    Play.tap(board, free[0], free[1], free[2]);
    Play.wait(500);
    // Cloned, because the player's pieces array may change after this line, and the test needs the
    // first reply as it was.
    int[] botFirst = state().getPlayers().get(1).getPieces()[0].clone();

    // The first undo takes back player 0's second placement and the computer's answer to it, but
    // leaves the computer's first piece on the same point.
    undo.performClick();
    assertEquals(-1, state().getPieces()[free[0]][free[1]][free[2]]);
    assertEquals(1, state().getPlayers().get(0).getPlacedPieces());
    assertEquals(1, state().getPlayers().get(1).getPlacedPieces());
    assertArrayEquals(botFirst, state().getPlayers().get(1).getPieces()[0]);
    assertEquals(0, state().getOnTurn());
    assertEquals(22, offered().size());
    assertTrue(undo.isEnabled());

    // A second undo returns to an empty board, and with nothing left to take back the button is
    // disabled again.
    undo.performClick();
    assertEquals(0, state().getPlayers().get(0).getPlacedPieces() + state().getPlayers().get(1).getPlacedPieces());
    assertEquals(24, offered().size());
    assertFalse(undo.isEnabled());
  }

  @Test
  public void undoTakesBackAMillAndItsRemovalTogether() {
    // Player 1 has four pieces here, so after the removal it still has three and the game goes on.
    keep(MILL, new int[][] {{0, 1, 1}, {2, 2, 2}, {0, 2, 2}, {2, 0, 2}}, true, false);
    Activity play = open(1);
    Play.move(board, new int[] {1, 0, 1}, new int[] {1, 0, 0});
    assertTrue(state().getPlayers().get(0).isRemoving());
    Play.tap(board, 0, 1, 1);
    assertEquals(3, state().getPlayers().get(1).getPiecesAlive());
    // Lets the computer's reply run, so the undo below must take back the reply as well as the
    // mill and the removal.
    Play.wait(1000);

    play.findViewById(R.id.buttonUndo).performClick();
    // The piece is back on (1,0,1), (1,0,0) is empty again, and the removed piece at (0,1,1) has
    // returned.
    assertEquals(0, state().getPieces()[1][0][1]);
    assertEquals(-1, state().getPieces()[1][0][0]);
    assertEquals(1, state().getPieces()[0][1][1]);
    assertEquals(4, state().getPlayers().get(1).getPiecesAlive());
    assertFalse(state().getPlayers().get(0).isRemoving());
    assertEquals(-1, state().getPlayers().get(0).getSelectedPiece());
    assertEquals(0, state().getOnTurn());
  }

  @Test
  public void newGameFromTheDialogStartsAFreshGame() {
    Activity play = open(1);
    Play.tap(board, 0, 0, 0);
    Play.wait(500);

    play.findViewById(R.id.buttonNewGame).performClick();
    assertEquals(play.getString(R.string.new_game_message), Play.message());
    Play.answer(AlertDialog.BUTTON_POSITIVE);
    assertEquals(0, state().getPlayers().get(0).getPlacedPieces() + state().getPlayers().get(1).getPlacedPieces());
    assertTrue(Arrays.asList(play.getResources().getStringArray(R.array.names)).contains(state().getPlayers().get(1).getName()));
    assertEquals(24, offered().size());

    // Nothing of the old game is left to undo.
    View undo = play.findViewById(R.id.buttonUndo);
    assertFalse(undo.isEnabled());
    undo.performClick();
    assertEquals(24, offered().size());
  }

  @Test
  public void theEndShowsTheResultAndOffersANewGame() {
    // The computer is down to three pieces, so the removal after the mill leaves it two.
    keep(MILL, new int[][] {{0, 1, 1}, {2, 2, 2}, {0, 2, 2}}, true, false);
    Activity play = open(1);
    // The colour at (1,1,0) before the end, compared below with the one drawn after it.
    int before = Play.pixel(board, 1, 1, 0);
    Play.move(board, new int[] {1, 0, 1}, new int[] {1, 0, 0});
    Play.tap(board, 0, 1, 1);

    assertTrue(state().isGameOver());
    assertTrue(state().getPlayers().get(0).isWinner());
    assertTrue(state().getPlayers().get(1).isLoser());
    assertEquals(play.getString(R.string.new_game_message), Play.message());
    assertTrue(Play.dialog().isShowing());
    // Once the game is over, the point (1,1,0) is drawn with less red than before.
    assertTrue(Color.red(Play.pixel(board, 1, 1, 0)) < Color.red(before));
  }

  @Test
  public void aDrawIsOfferedAfterNineteenMovesWithoutARemoval() {
    // The same count is played twice, once accepting the draw and once refusing it.
    for (boolean agree : new boolean[] {true, false}) {
      keep(SHUTTLE_0, SHUTTLE_1, false, false);
      Activity play = open(2);
      for (int i = 0; i < 19; i++) {
        // Before player 0's nineteenth move no dialog has appeared yet; that move is the one that
        // brings the offer.
        if (i == 18) {
          assertNull(ShadowDialog.getLatestDialog());
        }
        Play.move(board, i % 2 == 0 ? A : A2, i % 2 == 0 ? A2 : A);
        // Player 1 makes eighteen moves, so the offer comes straight after player 0's nineteenth
        // move, with no move by player 1 after it.
        if (i < 18) {
          Play.move(board, i % 2 == 0 ? B : B2, i % 2 == 0 ? B2 : B);
        }
      }
      assertEquals(play.getString(R.string.agree_with_draw), Play.message());
      Play.answer(agree ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE);
      assertEquals(agree, state().isGameOver());
      // An accepted draw marks both players as winners.
      assertEquals(agree, state().getPlayers().get(0).isWinner() && state().getPlayers().get(1).isWinner());
      if (!agree) {
        Play.move(board, B2, B);
        assertEquals(1, state().getPieces()[2][2][0]);
      }
      // The activity is torn down and the dialog shadows cleared, so the second round's null check
      // finds no dialog from the first.
      controller.pause().stop().destroy();
      ShadowDialog.reset();
    }
  }

  @Test
  public void aNewGameCountsTheMovesTowardADrawAfresh() {
    keep(SHUTTLE_0, SHUTTLE_1, false, false);
    Activity play = open(2);
    // Eighteen moves each, one short of the offer seen in the test above.
    for (int i = 0; i < 18; i++) {
      Play.move(board, i % 2 == 0 ? A : A2, i % 2 == 0 ? A2 : A);
      Play.move(board, i % 2 == 0 ? B : B2, i % 2 == 0 ? B2 : B);
    }
    play.findViewById(R.id.buttonNewGame).performClick();
    Play.answer(AlertDialog.BUTTON_POSITIVE);
    // The new-game dialog, which must still be the latest dialog at the end.
    AlertDialog newGame = Play.dialog();
    // The same screen is left and taken up again on a game past placing.
    controller.pause();
    // Writes a game past placing again, so the restarted screen loads it in place of the new game.
    keep(SHUTTLE_0, SHUTTLE_1, false, false);
    controller.stop().restart().start().resume();
    // Had the earlier eighteen rounds still counted, this would be player 0's nineteenth move and
    // a draw dialog would now be the latest.
    Play.move(board, A, A2);
    assertEquals(0, state().getPieces()[1][0][0]);
    assertSame(newGame, Play.dialog());
  }

  @Test
  public void aGameLeftIsSavedAndResumed() {
    open(1);
    Play.tap(board, 0, 0, 0);
    Play.wait(500);
    int[] bot = state().getPlayers().get(1).getPieces()[0].clone();
    // Destroying the activity writes the save file that the next line checks.
    controller.pause().stop().destroy();
    assertTrue(new File(context.getFilesDir(), saveFile()).exists());

    // Drops the game in memory, so the next open has only the file to restore from.
    forget();
    open(1);
    assertEquals(0, state().getPieces()[0][0][0]);
    assertEquals(1, state().getPieces()[bot[0]][bot[1]][bot[2]]);
    assertEquals(0, state().getOnTurn());
    assertEquals(22, offered().size());
  }

  @Test
  public void aFinishedGameOffersANewOneAndAnotherModeStartsOne() {
    // The final true marks the saved game as over.
    keep(SHUTTLE_0, SHUTTLE_1, false, true);
    Activity play = open(2);
    assertTrue(state().isGameOver());
    assertEquals(play.getString(R.string.new_game_message), Play.message());
    controller.pause().stop().destroy();

    // A two-player game is saved, but the screen is opened for one player, which starts a new game
    // with a computer opponent.
    keep(SHUTTLE_0, SHUTTLE_1, false, false);
    open(1);
    assertTrue(state().getPlayers().get(1).isBot());
    assertEquals(0, state().getPlayers().get(0).getPlacedPieces());
  }
}
