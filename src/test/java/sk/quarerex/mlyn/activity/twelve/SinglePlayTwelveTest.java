package sk.quarerex.mlyn.activity.twelve;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import sk.quarerex.mlyn.Play;
import sk.quarerex.mlyn.R;
import sk.quarerex.mlyn.twelve.MillStateTwelve;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SinglePlayTwelveTest {

  private final Context context = RuntimeEnvironment.getApplication();
  private ActivityController<SinglePlayTwelve> controller;
  private CanvasViewGameTwelve board;

  @Before
  public void forgetCachedGame() {
    // A new process starts with no game in memory; the save file is what carries a game over.
    SaveTwelve.save(context, null);
  }

  private SinglePlayTwelve open(int players) {
    PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("players", players).commit();
    controller = Robolectric.buildActivity(SinglePlayTwelve.class).setup();
    board = (CanvasViewGameTwelve) controller.get().findViewById(R.id.canvasViewGame);
    return controller.get();
  }

  private MillStateTwelve state() {
    return board.getState();
  }

  private static final int[] A = {0, 0, 0};
  private static final int[] A2 = {1, 0, 0};
  private static final int[] B = {2, 2, 0};
  private static final int[] B2 = {2, 1, 0};

  /** Player 0's pieces; moving (1,0,1) to (1,0,0) closes the outer ring's top row. */
  private static final int[][] MILL = {{0, 0, 0}, {2, 0, 0}, {1, 0, 1}, {0, 2, 0}};

  /** Two players past placing, each shuttling one piece (A and B) where no mill can form. */
  private static MillStateTwelve shuttle() {
    return Play.twelve(new int[][] {A, {0, 2, 2}, {2, 2, 2}, {2, 0, 2}},
        new int[][] {B, {0, 1, 1}, {1, 2, 1}, {2, 0, 1}}, false, 0);
  }

  @Test
  public void againstTheComputerATapPlacesAndTheComputerAnswers() {
    SinglePlayTwelve play = open(1);
    assertTrue(state().getPlayers().get(1).isBot());
    assertTrue(Arrays.asList(play.getResources().getStringArray(R.array.names)).contains(state().getPlayers().get(1).getName()));
    assertEquals(play.getString(R.string.name), state().getPlayers().get(0).getName());
    assertEquals(24, board.getMovements().size());
    assertTrue(board.getHeight() > board.getWidth() / 2);

    Play.tap(board, 0, 0, 0);
    assertEquals(0, state().getPieces()[0][0][0]);
    assertEquals(Color.rgb(150, 150, 150), Play.pixel(board, 0, 0, 0));
    assertTrue(board.getMovements().isEmpty());
    assertEquals(0, state().getPlayers().get(1).getPlacedPieces());

    Play.wait(500);
    assertEquals(1, state().getPlayers().get(1).getPlacedPieces());
    assertEquals(0, state().getOnTurn());
    assertEquals(22, board.getMovements().size());
    int[] placed = state().getPlayers().get(1).getPieces()[0];
    assertEquals(Color.rgb(150, 100, 50), Play.pixel(board, placed[0], placed[1], placed[2]));
  }

  @Test
  public void twoPlayersBothTapAndNoUndoIsOffered() {
    SinglePlayTwelve play = open(2);
    View undo = play.findViewById(R.id.buttonUndo);
    assertEquals(View.GONE, undo.getVisibility());
    assertEquals(2f, ((LinearLayout.LayoutParams) play.findViewById(R.id.buttonNewGame).getLayoutParams()).weight, 0f);
    assertFalse(state().getPlayers().get(1).isBot());

    Play.tap(board, 0, 0, 0);
    Play.tap(board, 2, 2, 2);
    Play.wait(2000);
    assertEquals(0, state().getPieces()[0][0][0]);
    assertEquals(1, state().getPieces()[2][2][2]);
    assertEquals(0, state().getOnTurn());
    assertEquals(22, board.getMovements().size());
  }

  @Test
  public void undoGoesBackToTheStartOfThePlayersLastTurn() {
    SinglePlayTwelve play = open(1);
    View undo = play.findViewById(R.id.buttonUndo);
    assertFalse(undo.isEnabled());
    Play.tap(board, 0, 0, 0);
    Play.wait(500);
    int[] free = board.getMovements().get(0).getTo();
    Play.tap(board, free[0], free[1], free[2]);
    Play.wait(500);
    int[] botFirst = state().getPlayers().get(1).getPieces()[0].clone();

    undo.performClick();
    assertEquals(-1, state().getPieces()[free[0]][free[1]][free[2]]);
    assertEquals(1, state().getPlayers().get(0).getPlacedPieces());
    assertEquals(1, state().getPlayers().get(1).getPlacedPieces());
    assertArrayEquals(botFirst, state().getPlayers().get(1).getPieces()[0]);
    assertEquals(0, state().getOnTurn());
    assertEquals(22, board.getMovements().size());
    assertTrue(undo.isEnabled());

    undo.performClick();
    assertEquals(0, state().getPlayers().get(0).getPlacedPieces() + state().getPlayers().get(1).getPlacedPieces());
    assertEquals(24, board.getMovements().size());
    assertFalse(undo.isEnabled());
  }

  @Test
  public void undoTakesBackAMillAndItsRemovalTogether() {
    SaveTwelve.save(context, Play.twelve(MILL, new int[][] {{0, 1, 1}, {2, 2, 2}, {0, 2, 2}, {2, 0, 2}}, true, 0));
    SaveTwelve.save(context, null);
    SinglePlayTwelve play = open(1);
    Play.move(board, new int[] {1, 0, 1}, new int[] {1, 0, 0});
    assertTrue(state().getPlayers().get(0).isRemoving());
    Play.tap(board, 0, 1, 1);
    assertEquals(3, state().getPlayers().get(1).getPiecesAlive());
    Play.wait(1000);

    play.findViewById(R.id.buttonUndo).performClick();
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
    SinglePlayTwelve play = open(1);
    Play.tap(board, 0, 0, 0);
    Play.wait(500);
    MillStateTwelve old = state();

    play.findViewById(R.id.buttonNewGame).performClick();
    assertEquals(play.getString(R.string.new_game_message), Play.message());
    Play.answer(AlertDialog.BUTTON_POSITIVE);
    assertNotSame(old, state());
    assertEquals(0, state().getPlayers().get(0).getPlacedPieces() + state().getPlayers().get(1).getPlacedPieces());
    assertTrue(Arrays.asList(play.getResources().getStringArray(R.array.names)).contains(state().getPlayers().get(1).getName()));
    assertEquals(24, board.getMovements().size());

    // Nothing of the old game is left to undo.
    View undo = play.findViewById(R.id.buttonUndo);
    assertFalse(undo.isEnabled());
    undo.performClick();
    assertEquals(24, board.getMovements().size());
  }

  @Test
  public void theEndShowsTheResultAndOffersANewGame() {
    // The computer is down to three pieces; closing a mill takes the fourth-to-last away.
    SaveTwelve.save(context, Play.twelve(MILL, new int[][] {{0, 1, 1}, {2, 2, 2}, {0, 2, 2}}, true, 0));
    SaveTwelve.save(context, null);
    SinglePlayTwelve play = open(1);
    int before = Play.pixel(board, 1, 1, 0);
    Play.move(board, new int[] {1, 0, 1}, new int[] {1, 0, 0});
    Play.tap(board, 0, 1, 1);

    assertTrue(state().isGameOver());
    assertTrue(state().getPlayers().get(0).isWinner());
    assertTrue(state().getPlayers().get(1).isLoser());
    assertEquals(play.getString(R.string.new_game_message), Play.message());
    assertTrue(Play.dialog().isShowing());
    assertTrue(Color.red(Play.pixel(board, 1, 1, 0)) < Color.red(before));
  }

  @Test
  public void aDrawIsOfferedAfterNineteenMovesWithoutARemoval() {
    for (boolean agree : new boolean[] {true, false}) {
      SaveTwelve.save(context, shuttle());
      SaveTwelve.save(context, null);
      SinglePlayTwelve play = open(2);
      for (int i = 0; i < 19; i++) {
        if (i == 18) {
          assertNull(ShadowDialog.getLatestDialog());
        }
        Play.move(board, i % 2 == 0 ? A : A2, i % 2 == 0 ? A2 : A);
        if (i < 18) {
          Play.move(board, i % 2 == 0 ? B : B2, i % 2 == 0 ? B2 : B);
        }
      }
      assertEquals(play.getString(R.string.agree_with_draw), Play.message());
      Play.answer(agree ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE);
      assertEquals(agree, state().isGameOver());
      assertEquals(agree, state().getPlayers().get(0).isWinner() && state().getPlayers().get(1).isWinner());
      if (!agree) {
        Play.move(board, B2, B);
        assertEquals(1, state().getPieces()[2][2][0]);
      }
      controller.pause().stop().destroy();
      ShadowDialog.reset();
    }
  }

  @Test
  public void aGameLeftIsSavedAndResumed() {
    open(1);
    Play.tap(board, 0, 0, 0);
    Play.wait(500);
    int[] bot = state().getPlayers().get(1).getPieces()[0].clone();
    controller.pause().stop().destroy();
    assertTrue(new File(context.getFilesDir(), "SAVE_TWELVE").exists());

    SaveTwelve.save(context, null);
    open(1);
    assertEquals(0, state().getPieces()[0][0][0]);
    assertEquals(1, state().getPieces()[bot[0]][bot[1]][bot[2]]);
    assertEquals(0, state().getOnTurn());
    assertEquals(22, board.getMovements().size());
  }

  @Test
  public void aFinishedGameOffersANewOneAndAnotherModeStartsOne() {
    MillStateTwelve over = shuttle();
    over.setGameOver(true);
    SaveTwelve.save(context, over);
    SaveTwelve.save(context, null);
    SinglePlayTwelve play = open(2);
    assertTrue(state().isGameOver());
    assertEquals(play.getString(R.string.new_game_message), Play.message());
    controller.pause().stop().destroy();

    SaveTwelve.save(context, shuttle());
    SaveTwelve.save(context, null);
    open(1);
    assertTrue(state().getPlayers().get(1).isBot());
    assertEquals(0, state().getPlayers().get(0).getPlacedPieces());
  }
}
