/*
 * Connects the nine-piece game screen to the shared GameScreen checks. screen names the SinglePlay
 * activity, state and offered read the game and its offered movements from the board view cast to
 * CanvasViewGame, and forget and keep write the nine-piece save through Save.save.
 */
package sk.quarerex.mlyn.activity;

import android.app.Activity;

import java.util.List;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import sk.quarerex.mlyn.GameScreen;
import sk.quarerex.mlyn.MillMovement;
import sk.quarerex.mlyn.MillState;
import sk.quarerex.mlyn.Play;

/** Jobs 7 to 13: the nine-piece game screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SinglePlayTest extends GameScreen {

  @Override
  protected Class<? extends Activity> screen() {
    return SinglePlay.class;
  }

  @Override
  protected MillState state() {
    return ((CanvasViewGame) board).getState();
  }

  @Override
  protected List<MillMovement> offered() {
    return ((CanvasViewGame) board).getMovements();
  }

  @Override
  protected void forget() {
    Save.save(context, null);
  }

  @Override
  protected void keep(int[][] pieces0, int[][] pieces1, boolean bot, boolean over) {
    // The two point lists become players 0 and 1 through Play.nine, and the over flag is set
    // before the state is written.
    MillState state = Play.nine(pieces0, pieces1, bot, 0);
    state.setGameOver(over);
    Save.save(context, state);
    forget();
  }

  @Override
  protected String saveFile() {
    return "SAVE";
  }
}
