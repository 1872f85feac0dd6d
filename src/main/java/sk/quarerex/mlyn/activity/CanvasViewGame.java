/*
 * Draws a mill board with its pieces, legal moves, turn panels and game-over text, and turns taps
 * on those moves into MoveListener callbacks. onSizeChanged lays out a square board plus a side or
 * bottom panel and prerenders the background, piece and panel bitmaps, so onDraw only blits them
 * and overlays the current MillState. The state and the movement list come in through setters.
 * xyzToXy is the single mapping from board coordinates to pixels, shared by drawing and
 * hit-testing, so a tap is accepted exactly where its target was drawn.
 */
package sk.quarerex.mlyn.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import sk.quarerex.mlyn.MillGame;
import sk.quarerex.mlyn.MillMovement;
import sk.quarerex.mlyn.MillPlayer;
import sk.quarerex.mlyn.MillState;
import sk.quarerex.mlyn.R;

public class CanvasViewGame extends View {
  /**
   * Position to draw; while null, onDraw skips the turn panel, pieces and game-over overlay.
   */
  private MillState state;
  /**
   * Only stored and returned by getMyName and setMyName; nothing else in this class reads it.
   */
  private String me;

  /**
   * Prerendered full-view background with the felt gradient, board plate, lines and points;
   * rebuilt on each size change.
   */
  private Bitmap bitmapBack;
  /**
   * Panel-sized highlights drawn behind the panel of whichever side is on turn.
   */
  private Bitmap bitmapOnTurnWhite;
  private Bitmap bitmapOnTurnBrown;
  /**
   * Square piece images of side size/10; the brown one's half-width also serves as the tap radius.
   */
  private Bitmap bitmapWhitePiece;
  private Bitmap bitmapBrownPiece;
  private Paint paintText;
  private Paint paintTextInfo;
  private Paint paintMovement;
  private Paint paintSelected;
  /**
   * Panels holding each side's name and remaining count, placed right of the board in landscape
   * and below it in portrait.
   */
  private RectF player1RectF;
  private RectF player2RectF;

  private int width;
  private int height;
  /**
   * Side length in pixels of the square board; left and top are its offset in the view, and every
   * drawn coordinate is a fraction of size measured from there.
   */
  private int size;
  private int left;
  private int top;

  /**
   * Legal moves offered to the user; null or empty makes the view ignore taps and draw no rings.
   */
  private List<MillMovement> movements;

  private MoveListener moveListener;

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // The event is consumed even when there is nothing to choose, so no other handler gets the
    // tap.
    if (movements == null || movements.isEmpty()) {
      return true;
    }
    // Only the initial press counts; moves and releases fall through to the final return true.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      for (MillMovement movement : movements) {
        int x = -1;
        int y = -1;
        int z = -1;
        // Each movement resolves to the point the user must tap: the destination for move and
        // place, the current player's piece at index getFrom()[0] for select, and the opponent's
        // piece at that index for remove.
        switch (movement.getAction()) {
        case move:
        case place:
          x = movement.getTo()[0];
          y = movement.getTo()[1];
          z = movement.getTo()[2];
          break;
        case select:
          x = state.getPlayers().get(state.getCurrentPlayer()).getPieces()[movement.getFrom()[0]][0];
          y = state.getPlayers().get(state.getCurrentPlayer()).getPieces()[movement.getFrom()[0]][1];
          z = state.getPlayers().get(state.getCurrentPlayer()).getPieces()[movement.getFrom()[0]][2];
          break;
        case remove:
          x = state.getPlayers().get(1 - state.getCurrentPlayer()).getPieces()[movement.getFrom()[0]][0];
          y = state.getPlayers().get(1 - state.getCurrentPlayer()).getPieces()[movement.getFrom()[0]][1];
          z = state.getPlayers().get(1 - state.getCurrentPlayer()).getPieces()[movement.getFrom()[0]][2];
          break;
        }
        // The first movement within reach wins, so when two share a point only the earlier one in
        // the list can be picked.
        if (clickOn(x, y, z, (int) event.getX(), (int) event.getY())) {
          moveListener.onMove(movement, state.getCurrentPlayer());
          return true;
        }
      }
    }
    return true;
  }

  /**
   * Hit radius is half the piece bitmap, about size/20; with size 800 the bitmap is 80 px wide, so
   * a tap counts within 40 px of the point.
   */
  private boolean clickOn(int x, int y, int z, int clickX, int clickY) {
    Point xy = xyzToXy(x, y, z);
    return distanceIn(xy.x, xy.y, clickX, clickY, bitmapBrownPiece.getWidth() / 2);
  }

  /**
   * Compares squared distances, which avoids a square root; the bound is inclusive, so a tap
   * exactly d away is a hit.
   */
  private boolean distanceIn(int x1, int y1, int x2, int y2, int d) {
    int distX = x1 - x2;
    int distY = y1 - y2;
    return (distX * distX + distY * distY) <= d * d;
  }

  public CanvasViewGame(Context context) {
    super(context);

    setFocusable(true);
  }

  public CanvasViewGame(Context context, AttributeSet attrs) {
    super(context, attrs);
    setFocusable(true);
  }

  public CanvasViewGame(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setFocusable(true);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Rebuilds only when the size really changed and is positive, since Bitmap.createBitmap
    // rejects zero sizes. Every paint and bitmap that drawing and hit-testing use is created here,
    // so onDraw and onTouchEvent rely on this having run.
    if ((oldh != h || oldw != w) && w > 0 && h > 0) {
      width = w;
      height = h;
      size = Math.min(width, height);
      // Landscape fits the board plus a right panel, 5/3 of size wide in all. If width limits,
      // size becomes width*3/5 and the block is centered vertically; otherwise size is the height
      // and the block is centered horizontally, e.g. 1000x500 gives size 500 and left (1000-833)/2
      // = 83.
      if (width > height) {
        if (height * 5 / 3 > width) {
          top = 0;
          left = 0;
          size = width * 3 / 5;
          top = (height - size) / 2;
        }
        else {
          top = 0;
          left = (width - height * 5 / 3) / 2;
        }
      }
      else {
        if (width * 4 / 3 > height) {
          top = 0;
          left = 0;
          size = height * 3 / 4;
          left = (width - size) / 2;
        }
        else {
          top = 0;
          left = 0;
          top = (height - width * 4 / 3) / 2;
        }
      }
      paintText = new Paint();
      paintText.setColor(Color.WHITE);
      paintText.setStyle(Paint.Style.FILL);
      // Text scales with the board: names at size/12, counts and results info at size/20.
      paintText.setTextSize(size / 12);
      paintText.setAntiAlias(true);
      paintText.setDither(true);
      paintText.setTextAlign(Paint.Align.CENTER);
      paintTextInfo = new Paint();
      paintTextInfo.setColor(Color.BLACK);
      paintTextInfo.setStyle(Paint.Style.FILL);
      paintTextInfo.setTextSize(size / 20);
      paintTextInfo.setAntiAlias(true);
      paintTextInfo.setDither(true);
      paintTextInfo.setTextAlign(Paint.Align.CENTER);

      bitmapBack = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmapBack);

      // The gradient radius is the larger view side, so the fade spans the whole background.
      RadialGradient radialGradient = new RadialGradient(width / 2, height / 2, Math.max(width, height), 0xff116600,
          0xff114400, Shader.TileMode.CLAMP);
      Paint paint = new Paint();
      paint.setDither(true);
      paint.setAntiAlias(true);
      paint.setShader(radialGradient);
      canvas.drawRect(0, 0, width, height, paint);

      radialGradient = new RadialGradient(width / 2, height / 2, Math.max(width, height), 0xffeeeeee, 0xffaaaaaa,
          Shader.TileMode.CLAMP);
      paint.setShader(radialGradient);
      // Light plate inset size/30 on each side, with corners of that same radius.
      RectF rectF = new RectF(left + size / 30, top + size / 30, left + size - size / 30, top + size - size / 30);
      canvas.drawRoundRect(rectF, size / 30, size / 30, paint);

      paint.setShader(null);
      paint.setColor(Color.BLACK);
      paint.setStyle(Paint.Style.FILL_AND_STROKE);

      // draw desk
      int centerX = left + size / 2;
      int centerY = top + size / 2;
      int radius = size / 40;
      // Square i is inset size*i/8 from the board edge, so i = 1 is the outer ring and i = 3 the
      // inner; lines are size/60 thick and each square gets eight points of radius size/40 at its
      // corners and edge midpoints.
      for (int i = 1; i < 4; i++) {
        int leftX = left + size * i / 8;
        int rightX = left + size - size * i / 8;
        int upY = top + size * i / 8;
        int downY = top + size - size * i / 8;
        canvas.drawRect(leftX - size / 120, upY, leftX + size / 120, downY, paint);
        canvas.drawRect(rightX - size / 120, upY, rightX + size / 120, downY, paint);
        canvas.drawRect(leftX, upY - size / 120, rightX, upY + size / 120, paint);
        canvas.drawRect(leftX, downY - size / 120, rightX, downY + size / 120, paint);

        canvas.drawCircle(leftX, upY, radius, paint);
        canvas.drawCircle(leftX, centerY, radius, paint);
        canvas.drawCircle(leftX, downY, radius, paint);
        canvas.drawCircle(rightX, upY, radius, paint);
        canvas.drawCircle(rightX, centerY, radius, paint);
        canvas.drawCircle(rightX, downY, radius, paint);
        canvas.drawCircle(centerX, upY, radius, paint);
        canvas.drawCircle(centerX, downY, radius, paint);

      }
      // The four spokes join the outer square's edge midpoints (at 1/8 and 7/8) to the inner
      // square's (at 3/8 and 5/8), crossing the middle one.
      int l1 = left + size / 8;
      int l2 = left + size * 3 / 8;
      int r2 = left + size * 5 / 8;
      int r1 = left + size * 7 / 8;
      int u1 = top + size / 8;
      int u2 = top + size * 3 / 8;
      int d2 = top + size * 5 / 8;
      int d1 = top + size * 7 / 8;
      canvas.drawRect(l1, centerY - size / 120, l2, centerY + size / 120, paint);
      canvas.drawRect(r2, centerY - size / 120, r1, centerY + size / 120, paint);
      canvas.drawRect(centerX - size / 120, u1, centerX + size / 120, u2, paint);
      canvas.drawRect(centerX - size / 120, d2, centerX + size / 120, d1, paint);

      // pieces bitmaps
      bitmapWhitePiece = Bitmap.createBitmap(size / 10, size / 10, Bitmap.Config.ARGB_8888);
      canvas = new Canvas(bitmapWhitePiece);
      paint.setColor(Color.rgb(150, 150, 150));
      canvas.drawCircle(size / 20, size / 20, size / 20, paint);
      bitmapBrownPiece = Bitmap.createBitmap(size / 10, size / 10, Bitmap.Config.ARGB_8888);
      canvas = new Canvas(bitmapBrownPiece);
      paint.setColor(Color.rgb(150, 100, 50));
      canvas.drawCircle(size / 20, size / 20, size / 20, paint);

      paintMovement = new Paint();
      paintMovement.setColor(0xffff00ff);
      paintMovement.setAntiAlias(true);
      paintMovement.setDither(true);
      paintMovement.setStyle(Paint.Style.STROKE);
      // Outline-only paint of width size/100 for the rings around legal targets.
      paintMovement.setStrokeWidth(size / 100);

      paintSelected = new Paint();
      // Translucent green fill laid over the selected piece.
      paintSelected.setColor(Color.argb(100, 10, 255, 10));
      paintSelected.setAntiAlias(true);
      paintSelected.setDither(true);
      paintSelected.setStyle(Paint.Style.FILL_AND_STROKE);

      // Landscape panels start size/20 right of the board and split its height; portrait panels
      // start size/20 below it, reach the bottom margin and split its width.
      if (width > height) {
        player1RectF = new RectF(left + size * 21 / 20, top, left + size * 5 / 3, top + size / 2);
        player2RectF = new RectF(left + size * 21 / 20, top + size / 2, left + size * 5 / 3, top + size);
      }
      else {
        player1RectF = new RectF(left, top + size * 21 / 20, left + size / 2, height - top);
        player2RectF = new RectF(left + size / 2, top + size * 21 / 20, left + size, height - top);
      }

      // Panel bitmaps use their own local coordinates, so the gradient and rect start at 0,0 and
      // drawOnTurn places the bitmap at the panel's left and top.
      radialGradient = new RadialGradient(player1RectF.width() / 2.f, player1RectF.height() / 2.f, player1RectF.width(), 0xffaaaaaa,
          0xff444444, Shader.TileMode.CLAMP);
      paint.setShader(radialGradient);
      rectF = new RectF(0, 0, player1RectF.width(), player1RectF.height());
      bitmapOnTurnWhite = Bitmap.createBitmap((int) player1RectF.width(), (int) player1RectF.height(), Bitmap.Config.ARGB_8888);
      canvas = new Canvas(bitmapOnTurnWhite);
	  canvas.drawRoundRect(rectF, size / 30, size / 30, paint);
      
      radialGradient = new RadialGradient(player2RectF.width() / 2.f, player2RectF.height() / 2.f, player2RectF.width(), 0xffa06030,
          0xff552211, Shader.TileMode.CLAMP);
      paint.setShader(radialGradient);
      rectF = new RectF(0, 0, player2RectF.width(), player2RectF.height());
      bitmapOnTurnBrown = Bitmap.createBitmap((int) player2RectF.width(), (int) player2RectF.height(), Bitmap.Config.ARGB_8888);
      canvas = new Canvas(bitmapOnTurnBrown);
	  canvas.drawRoundRect(rectF, size / 30, size / 30, paint);
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Layer order matters: background, turn panel, movement rings, then pieces over the rings, and
    // the game-over veil last so it covers the board.
    drawDesk(canvas);
    if (state != null) {
      drawOnTurn(canvas);
    }
    if (movements != null) {
      drawMovements(canvas);
    }
    if (state != null) {
      drawState(canvas);
      if (state.isGameOver()) {
        drawGameOver(canvas);
      }
    }
  }

  /**
   * Darkens the board with translucent black and writes a line for each non-bot player: draw when
   * both sides are winners, otherwise winner or loser. Player 0's line sits at size/8 and player
   * 1's at size/4, each in its piece color; paintText is reset to white afterwards because
   * drawState uses it for names.
   */
  private void drawGameOver(Canvas canvas) {
	paintTextInfo.setColor(Color.argb(200,0,0,0));
    canvas.drawRect(left, top, left + size, top + size, paintTextInfo);
    String s1;
    for (MillPlayer player : state.getPlayers()) {
      if (player.isBot()) {
        continue;
      }
      if (state.getPlayers().get(1 - player.getNumber()).isWinner() && player.isWinner()) {
        s1 = getResources().getString(R.string.draw);
      }
      else {
        if (player.isWinner()) {
          s1 = getResources().getString(R.string.winner);
        }
        else {
          s1 = getResources().getString(R.string.loser);
        }
      }
      if (player.getNumber() == 0) {
        paintText.setColor(Color.rgb(150, 150, 150));
      }
      else {
        paintText.setColor(Color.rgb(150, 100, 50));
      }
      canvas.drawText(s1, left + size / 2, top + (player.getNumber() + 1) * size / 8, paintText);
    }
    paintText.setColor(Color.WHITE);
  }

  /**
   * Picks the brown highlight and second panel when getOnTurn() is 1, and the white one for any
   * other value.
   */
  private void drawOnTurn(Canvas canvas) {
    RectF r;
    Bitmap bitmap;
    if (state.getOnTurn() == 1) {
      r = player2RectF;
      bitmap= bitmapOnTurnBrown;
    }
    else {
      r = player1RectF;
      bitmap= bitmapOnTurnWhite;
    }
    canvas.drawBitmap(bitmap, r.left, r.top, null);

  }

  private void drawMovements(Canvas canvas) {
    // Ring color follows the side to move, pale blue for player 0 and olive otherwise; a remove
    // target switches the paint to red.
    if (state.getCurrentPlayer() == 0) {
      paintMovement.setColor(Color.rgb(150, 150, 255));
    }
    else {
      paintMovement.setColor(Color.rgb(150, 150, 50));
    }
    for (MillMovement movement : movements) {
      int x = -1;
      int y = -1;
      int z = -1;
      // Targets resolve as in onTouchEvent, so rings appear exactly where taps are accepted.
      switch (movement.getAction()) {
      case select:
        x = state.getPlayers().get(state.getCurrentPlayer()).getPieces()[movement.getFrom()[0]][0];
        y = state.getPlayers().get(state.getCurrentPlayer()).getPieces()[movement.getFrom()[0]][1];
        z = state.getPlayers().get(state.getCurrentPlayer()).getPieces()[movement.getFrom()[0]][2];
        break;
      case move:
      case place:
        x = movement.getTo()[0];
        y = movement.getTo()[1];
        z = movement.getTo()[2];
        break;
      case remove:
        x = state.getPlayers().get(1 - state.getCurrentPlayer()).getPieces()[movement.getFrom()[0]][0];
        y = state.getPlayers().get(1 - state.getCurrentPlayer()).getPieces()[movement.getFrom()[0]][1];
        z = state.getPlayers().get(1 - state.getCurrentPlayer()).getPieces()[movement.getFrom()[0]][2];
        paintMovement.setColor(0xffff0000);
        break;
      }
      Point xy = xyzToXy(x, y, z);
      // Ring radius size/18 is just above the piece radius size/20, so a ring stays visible around
      // an occupied point.
      canvas.drawCircle(xy.x, xy.y, size / 18, paintMovement);
    }
  }

  /**
   * For each player draws the placed pieces and a highlight on the selected one, then in that
   * player's panel writes the name at its center and the count still to place a quarter panel
   * height lower.
   */
  private void drawState(Canvas canvas) {

    for (MillPlayer player : state.getPlayers()) {
      Bitmap bitmapPiece;
      if (player.getNumber() == 0) {
        bitmapPiece = bitmapWhitePiece;
      }
      else {
        bitmapPiece = bitmapBrownPiece;
      }
      for (int[] piece : player.getPieces()) {
        // A negative first coordinate marks a piece off the board, which is not drawn.
        if (piece[0] < 0) {
          continue;
        }
        Point xy = xyzToXy(piece[0], piece[1], piece[2]);
        canvas.drawBitmap(bitmapPiece, xy.x - bitmapPiece.getWidth() / 2, xy.y - bitmapPiece.getHeight() / 2, null);
      }
      // A negative index means no piece is selected.
      if (player.getSelectedPiece() >= 0) {
        int[] piece = player.getPieces()[player.getSelectedPiece()];
        Point xy = xyzToXy(piece[0], piece[1], piece[2]);
        canvas.drawCircle(xy.x, xy.y, size / 20, paintSelected);
      }
      RectF rect = player1RectF;
      if (player.getNumber() == 1) {
        rect = player2RectF;
      }
      String s1;
      String s2;
      s1 = player.getName();
      s2 = Integer.toString(MillGame.MAX_PIECES - player.getPlacedPieces());
      canvas.drawText(s1, rect.centerX(), rect.centerY(), paintText);
      canvas.drawText(s2, rect.centerX(), rect.centerY() + rect.height() / 4.f, paintTextInfo);
    }
  }

  /**
   * Maps column x and row y, each 0..2, and ring z to pixels. (3x+1)*size/8 puts 0, 1, 2 at 1/8,
   * 1/2 and 7/8; each ring step moves an edge column or row size/8 inward while the middle (signum
   * 0) stays. With size 800, x = 0 and z = 2 give 100 + 200 = 300, the inner square's edge.
   */
  private Point xyzToXy(int x, int y, int z) {
    int x2 = (3 * x + 1) * size / 8;
    int y2 = (3 * y + 1) * size / 8;
    // The compound assignment truncates the float product back to int.
    x2 -= Math.signum(x - 1) * size * z / 8.f;
    y2 -= Math.signum(y - 1) * size * z / 8.f;
    return new Point(left + x2, top + y2);
  }

  private void drawDesk(Canvas canvas) {
    canvas.drawBitmap(bitmapBack, 0f, 0f, null);
  }

  public MillState getState() {
    return state;
  }

  public void setState(MillState state) {
    this.state = state;
  }

  public String getMyName() {
    return me;
  }

  public void setMyName(String me) {
    this.me = me;
  }

  /**
   * Kept by reference; onTouchEvent and onDraw read the list as it stands when they run.
   */
  public void setMovements(List<MillMovement> movements) {
    this.movements = movements;
  }

  public MoveListener getMoveListener() {
    return moveListener;
  }

  /**
   * Called on a matching tap with the movement and state.getCurrentPlayer().
   */
  public void setMoveListener(MoveListener moveListener) {
    this.moveListener = moveListener;
  }

  public List<MillMovement> getMovements() {
    return movements;
  }

}
