/*
 * Connects the twelve-piece game screen to the same GameScreen checks, through
 * CanvasViewGameTwelve and SaveTwelve. Those checks read a MillState, so state rebuilds one from
 * the view's MillStateTwelve. offered, forget and keep mirror the nine-piece test, with
 * Play.twelve building the game that keep writes.
 */
package sk.quarerex.mlyn.activity.twelve;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import sk.quarerex.mlyn.GameScreen;
import sk.quarerex.mlyn.MillMovement;
import sk.quarerex.mlyn.MillPlayer;
import sk.quarerex.mlyn.MillState;
import sk.quarerex.mlyn.Play;
import sk.quarerex.mlyn.twelve.MillPlayerTwelve;
import sk.quarerex.mlyn.twelve.MillStateTwelve;

/** Jobs 14 to 20: the twelve-piece game screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SinglePlayTwelveTest extends GameScreen {

  @Override
  protected Class<? extends Activity> screen() {
    return SinglePlayTwelve.class;
  }

  /** The view's twelve-piece game, field by field in the nine-piece classes that the jobs read. */
  @Override
  protected MillState state() {
    MillStateTwelve twelve = ((CanvasViewGameTwelve) board).getState();
    MillState state = new MillState();
    state.setGameOver(twelve.isGameOver());
    state.setOnTurn(twelve.getOnTurn());
    state.setFirstPhaseDone(twelve.isFirstPhaseDone());
    state.setPieces(twelve.getPieces());
    // The new list is filled in the order of twelve.getPlayers(), so indexes 0 and 1 name the same
    // players as in the view's game.
    state.setPlayers(new ArrayList<MillPlayer>());
    for (MillPlayerTwelve from : twelve.getPlayers()) {
      // Each player is copied field by field into a nine-piece MillPlayer; any MillPlayerTwelve
      // field not copied here cannot be seen by the checks.
      MillPlayer player = new MillPlayer();
      player.setBot(from.isBot());
      player.setName(from.getName());
      player.setPieces(from.getPieces());
      player.setPiecesAlive(from.getPiecesAlive());
      player.setPlacedPieces(from.getPlacedPieces());
      player.setSelectedPiece(from.getSelectedPiece());
      player.setRemoving(from.isRemoving());
      player.setWinner(from.isWinner());
      player.setLoser(from.isLoser());
      state.getPlayers().add(player);
    }
    return state;
  }

  @Override
  protected List<MillMovement> offered() {
    return ((CanvasViewGameTwelve) board).getMovements();
  }

  @Override
  protected void forget() {
    SaveTwelve.save(context, null);
  }

  @Override
  protected void keep(int[][] pieces0, int[][] pieces1, boolean bot, boolean over) {
    // As in the nine-piece test, the two lists become players 0 and 1, and the over flag is set
    // before SaveTwelve.save writes the state.
    MillStateTwelve state = Play.twelve(pieces0, pieces1, bot, 0);
    state.setGameOver(over);
    SaveTwelve.save(context, state);
    forget();
  }

  @Override
  protected String saveFile() {
    return "SAVE_TWELVE";
  }
}
