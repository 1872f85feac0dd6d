package sk.quarerex.mlyn;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import sk.quarerex.mlyn.twelve.MillGameTwelve;
import sk.quarerex.mlyn.twelve.MillPlayerTwelve;
import sk.quarerex.mlyn.twelve.MillStateTwelve;

/** What a player does to the app in the tests: taps, waits, answers dialogs; and set positions. */
public final class Play {

  private Play() {
  }

  /** The screen point of board position (x, y, z) in a board view, laid out as the view lays it. */
  private static int[] point(View board, int x, int y, int z) {
    int w = board.getWidth();
    int h = board.getHeight();
    int size = Math.min(w, h);
    int left = 0;
    int top = 0;
    if (w > h) {
      if (h * 5 / 3 > w) {
        size = w * 3 / 5;
        top = (h - size) / 2;
      } else {
        left = (w - h * 5 / 3) / 2;
      }
    } else if (w * 4 / 3 > h) {
      size = h * 3 / 4;
      left = (w - size) / 2;
    } else {
      top = (h - w * 4 / 3) / 2;
    }
    int px = (int) ((3 * x + 1) * size / 8 - Math.signum(x - 1) * size * z / 8.f);
    int py = (int) ((3 * y + 1) * size / 8 - Math.signum(y - 1) * size * z / 8.f);
    return new int[] {left + px, top + py};
  }

  /** Taps the board at position (x, y, z), then lets the main thread run what the tap posted. */
  public static void tap(View board, int x, int y, int z) {
    int[] p = point(board, x, y, z);
    MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p[0], p[1], 0);
    board.onTouchEvent(down);
    down.recycle();
    ShadowLooper.idleMainLooper();
  }

  /** Moves the piece at from to to: a tap on the piece, then one on the target. */
  public static void move(View board, int[] from, int[] to) {
    tap(board, from[0], from[1], from[2]);
    tap(board, to[0], to[1], to[2]);
  }

  /** Lets ms of time pass on the main thread, so the computer's delayed move runs. */
  public static void wait(int ms) {
    ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
  }

  public static AlertDialog dialog() {
    return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
  }

  /** The latest dialog's message. */
  public static String message() {
    return String.valueOf(Shadows.shadowOf(dialog()).getMessage());
  }

  /** Clicks one of the latest dialog's buttons, as a player does. */
  public static void answer(int which) {
    dialog().getButton(which).performClick();
    ShadowLooper.idleMainLooper();
  }

  /** The colour the board view draws at position (x, y, z). */
  public static int pixel(View board, int x, int y, int z) {
    Bitmap bitmap = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
    board.draw(new Canvas(bitmap));
    int[] p = point(board, x, y, z);
    return bitmap.getPixel(p[0], p[1]);
  }

  /**
   * A nine-piece game past placing, with each player's pieces on the given points; player 1 is the
   * computer when bot is set.
   */
  public static MillState nine(int[][] pieces0, int[][] pieces1, boolean bot, int onTurn) {
    List<MillPlayer> players = new ArrayList<MillPlayer>();
    players.add(MillGame.createInitialPlayer());
    players.add(bot ? MillGame.createInitialBot() : MillGame.createInitialPlayer());
    players.get(1).setDifficulty(bot ? Difficulty.easy : Difficulty.not_bot);
    MillState state = MillGame.createInitialState(players);
    int[][][] sides = {pieces0, pieces1};
    for (int n = 0; n < 2; n++) {
      MillPlayer player = players.get(n);
      player.setName("P" + n);
      for (int i = 0; i < sides[n].length; i++) {
        int[] p = sides[n][i];
        player.getPieces()[i] = p.clone();
        state.getPieces()[p[0]][p[1]][p[2]] = n;
      }
      player.setPiecesAlive(sides[n].length);
      player.setPlacedPieces(MillGame.MAX_PIECES);
      player.setFirstPhaseDone(true);
    }
    state.setFirstPhaseDone(true);
    state.setOnTurn(onTurn);
    return state;
  }

  /** The same for the twelve-piece game. */
  public static MillStateTwelve twelve(int[][] pieces0, int[][] pieces1, boolean bot, int onTurn) {
    List<MillPlayerTwelve> players = new ArrayList<MillPlayerTwelve>();
    players.add(MillGameTwelve.createInitialPlayer());
    players.add(bot ? MillGameTwelve.createInitialBot() : MillGameTwelve.createInitialPlayer());
    players.get(1).setDifficulty(bot ? Difficulty.easy : Difficulty.not_bot);
    MillStateTwelve state = MillGameTwelve.createInitialState(players);
    int[][][] sides = {pieces0, pieces1};
    for (int n = 0; n < 2; n++) {
      MillPlayerTwelve player = players.get(n);
      player.setName("P" + n);
      for (int i = 0; i < sides[n].length; i++) {
        int[] p = sides[n][i];
        player.getPieces()[i] = p.clone();
        state.getPieces()[p[0]][p[1]][p[2]] = n;
      }
      player.setPiecesAlive(sides[n].length);
      player.setPlacedPieces(MillGameTwelve.MAX_PIECES);
      player.setFirstPhaseDone(true);
    }
    state.setFirstPhaseDone(true);
    state.setOnTurn(onTurn);
    return state;
  }
}
