/*
 * Draws a twelve-men's-morris board and its game on a custom Android view, and turns taps into
 * moves. When the view gets a new size, onSizeChanged prerenders the board background, both piece
 * images and both player-panel images. It also fixes the shared geometry (size, left, top) that
 * every later draw and hit test reads through xyzToXy. onDraw paints the cached background,
 * highlights the panel of the player on turn, rings each offered movement, draws the pieces and,
 * once the game is over, a result overlay. The caller supplies the state, the offered movements
 * and a MoveListener through setters, and a tap on one of the rings is passed back to the
 * listener.
 */
package sk.quarerex.mlyn.activity.twelve;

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

import sk.quarerex.mlyn.MillMovement;
import sk.quarerex.mlyn.R;
import sk.quarerex.mlyn.activity.MoveListener;
import sk.quarerex.mlyn.twelve.MillGameTwelve;
import sk.quarerex.mlyn.twelve.MillPlayerTwelve;
import sk.quarerex.mlyn.twelve.MillStateTwelve;

public class CanvasViewGameTwelve extends View {


    /**
     * The game state to render; while it is null, onDraw draws only the background.
     */
    private MillStateTwelve state;
    /**
     * Movements currently offered to the player; onDraw rings each one and onTouchEvent matches
     * taps against them.
     */
    private List<MillMovement> movements;
    private Bitmap bitmapBack;
    private Bitmap bitmapOnTurnWhite;
    private Bitmap bitmapOnTurnBrown;
    private Bitmap bitmapWhitePiece;
    private Bitmap bitmapBrownPiece;
    private Paint paintMovement;
    private Paint paintSelected;
    private Paint paintText;
    private Paint paintTextInfo;
    /**
     * width and height are the last view size; size is the side of the square board, and top and
     * left offset it so the board and player panels are centred together.
     */
    private int width, height;
    private int size;
    private MoveListener moveListener;
    private int top, left;
    /**
     * Panels for player 0 and player 1, beside the board in landscape and below it in portrait;
     * the on-turn images are built to exactly these sizes.
     */
    private RectF player1RectF, player2RectF;

    private String me;

    /**
     * Moving pieces
     */

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the initial touch-down is handled, and only while there are movements to choose
        // from; the event is consumed in every case.
        if (movements != null && !movements.isEmpty() && event.getAction() == MotionEvent.ACTION_DOWN) {
            for (MillMovement movement : movements) {
                int[] coordinates = null;
                // Each action resolves to a board position: place and move use the target, select
                // looks up piece index getFrom()[0] among the current player's pieces, and remove
                // looks it up among the opponent's (player 1 - current).
                switch (movement.getAction()) {
                    case place:
                    case move:
                        coordinates = movement.getTo();
                        break;
                    case select:
                        coordinates = state.getPlayers().get(state.getCurrentPlayer()).getPieces()[movement.getFrom()[0]];
                        break;
                    case remove:
                        coordinates = state.getPlayers().get(1 - state.getCurrentPlayer()).getPieces()[movement.getFrom()[0]];
                        break;
                }
                // The first movement whose position lies within a piece radius of the tap is
                // reported and the scan stops, so where rings overlap, the earlier movement in the
                // list wins.
                if (clickOn(coordinates[0], coordinates[1], coordinates[2], (int) event.getX(), (int) event.getY())) {
                    moveListener.onMove(movement, state.getCurrentPlayer());
                    break;
                }
            }
        }
        return true;
    }

    private boolean clickOn(int x, int y, int z, int clickX, int clickY) {
        Point xy = xyzToXy(x, y, z);
        // The hit radius is half the piece bitmap width, size/20, the same as the drawn piece
        // radius.
        return distanceIn(xy.x, xy.y, clickX, clickY, bitmapBrownPiece.getWidth() / 2);
    }

    private boolean distanceIn(int x1, int y1, int x2, int y2, int d) {
        int dx = x1 - x2;
        int dy = y1 - y2;
        // Compares squared distances to avoid a square root; with d = 30, a tap 20 px right and 25
        // px down gives 400 + 625 = 1025 > 900, a miss.
        return dx * dx + dy * dy <= d * d;
    }


    /**
     * constructors needed to build
     */
    public CanvasViewGameTwelve(Context context) {
        super(context);
        setFocusable(true);
    }

    public CanvasViewGameTwelve(Context context, AttributeSet attSet) {
        super(context, attSet);
        setFocusable(true);
    }

    public CanvasViewGameTwelve(Context context, AttributeSet attSet, int defStyle) {
        super(context, attSet, defStyle);
        setFocusable(true);
    }

    /**
     * Precompute backgrounds and objects size
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Everything below depends on size, so it is rebuilt only for a real, non-empty size
        // change.
        if ((oldh != h || oldw != w) && w > 0 && h > 0) {
            width = w;
            height = h;
            size = Math.min(width, height);
            // The layout needs a box 5/3 size wide in landscape (board plus side panels) or 4/3
            // size tall in portrait (board plus panels below). If the long side is too short for
            // that box, size is cut to fit and the leftover on the short side is centred;
            // otherwise size stays the short side and the box is centred along the long side.
            // Example: 1000 x 800 gives 800*5/3 = 1333 > 1000, so size = 600, left = 0, top = 100.
            if (width > height) {
                if (height * 5 / 3 > width) {
                    left = 0;
                    size = width * 3 / 5;
                    top = (height - size) / 2;
                } else {
                    top = 0;
                    left = (width - height * 5 / 3) / 2;
                }
            } else {
                if (width * 4 / 3 > height) {
                    top = 0;
                    size = height * 3 / 4;
                    left = (width - size) / 2;
                } else {
                    left = 0;
                    top = (height - width * 4 / 3) / 2;
                }
            }

            paintText = new Paint();
            paintText.setColor(Color.WHITE);
            paintText.setStyle(Paint.Style.FILL);
            // Player names use size/12 text and the smaller info line (pieces left) uses size/20.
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


            //background image
            bitmapBack = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmapBack);
            // A green radial gradient fills the whole view; the board itself is a light rounded
            // square inset by size/30.
            RadialGradient gradient = new RadialGradient(width / 2, height / 2, Math.max(width, height), 0xff116600, 0xff114400, Shader.TileMode.CLAMP);
            Paint paint = new Paint();
            paint.setDither(true);
            paint.setAntiAlias(true);
            paint.setShader(gradient);
            canvas.drawRect(0, 0, width, height, paint);
            gradient = new RadialGradient(width / 2, height / 2, Math.max(width, height), 0xffeeeeee, 0xffaaaaaa, Shader.TileMode.CLAMP);
            paint.setShader(gradient);
            RectF rectF = new RectF(left + size / 30, top + size / 30, left + size - size / 30, top + size - size / 30);
            canvas.drawRoundRect(rectF, size / 30, size / 30, paint);
            paint.setShader(null);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);

            // Every line and dot below is placed relative to the board square, not the view.
            int centerX = left + size / 2;
            int centerY = top + size / 2;
            int radius = size / 40;

            // Draws squares at 1/8, 2/8 and 3/8 of size in from each edge. Lines are size/60 thick
            // (±size/120), with dots of radius size/40 on corners and midpoints.
            for (int i = 1; i < 4; i++) {
                // These edges and dots are exactly where xyzToXy puts rings z = 0, 1 and 2, so
                // pieces and taps line up with the drawing.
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

            // Adds the four diagonals before the midpoint connectors; the paint is shared, so that
            // call restores its stroke width.
            drawTwelveLines(canvas, paint);

            // r1..r4 are x positions and u1..u4 y positions at 1/8, 3/8, 5/8 and 7/8 of the board;
            // the four bars join the midpoints of the outer square to those of the inner one.
            int r1 = left + size / 8;
            int r2 = left + size * 3 / 8;
            int r3 = left + size * 5 / 8;
            int r4 = left + size * 7 / 8;
            int u1 = top + size / 8;
            int u2 = top + size * 3 / 8;
            int u3 = top + size * 5 / 8;
            int u4 = top + size * 7 / 8;

            canvas.drawRect(r1, centerY - size / 120, r2, centerY + size / 120, paint);
            canvas.drawRect(r3, centerY - size / 120, r4, centerY + size / 120, paint);
            canvas.drawRect(centerX - size / 120, u1, centerX + size / 120, u2, paint);
            canvas.drawRect(centerX - size / 120, u3, centerX + size / 120, u4, paint);

            // Piece images are size/10 square and hold a circle of radius size/20; drawState
            // centres them on each point.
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
            // Stroke for the rings around offered movements; drawMovements picks the colour on
            // each draw.
            paintMovement.setStrokeWidth(size / 100);


            paintSelected = new Paint();
            // Translucent green fill (alpha 100) laid over the selected piece.
            paintSelected.setColor(Color.argb(100, 10, 255, 10));
            paintSelected.setAntiAlias(true);
            paintSelected.setDither(true);
            paintSelected.setStyle(Paint.Style.FILL_AND_STROKE);


            // In landscape the panels stack in the strip right of the board, from 21/20 size to
            // 5/3 size. In portrait they sit side by side, from 21/20 size below the board top
            // down to the bottom margin.
            if (width > height) {
                player1RectF = new RectF(left + size * 21 / 20, top, left + size * 5 / 3, top + size / 2);
                player2RectF = new RectF(left + size * 21 / 20, top + size / 2, left + size * 5 / 3, top + size);
            } else {
                player1RectF = new RectF(left, top + size * 21 / 20, left + size / 2, height - top);
                player2RectF = new RectF(left + size / 2, top + size * 21 / 20, left + size, height - top);
            }
            // The gradient uses the panel bitmap's own coordinates and is centred on it, so the
            // image can later be drawn at the panel's corner.
            paint.setShader(new RadialGradient(player1RectF.width() / 2, player1RectF.height() / 2, player1RectF.width(), 0xffaaaaaa, 0xff444444, Shader.TileMode.CLAMP));
            RectF bitmapRectF = new RectF(0, 0, player1RectF.width(), player1RectF.height());
            bitmapOnTurnWhite = Bitmap.createBitmap((int) player1RectF.width(), (int) player1RectF.height(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmapOnTurnWhite);
            canvas.drawRoundRect(bitmapRectF, size / 30, size / 30, paint);


            paint.setShader(new RadialGradient(player2RectF.width() / 2, player2RectF.height() / 2, player2RectF.width(), 0xffa06030, 0xff552211, Shader.TileMode.CLAMP));
            bitmapRectF = new RectF(0, 0, player2RectF.width(), player2RectF.height());
            bitmapOnTurnBrown = Bitmap.createBitmap((int) player2RectF.width(), (int) player2RectF.height(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmapOnTurnBrown);
            canvas.drawRoundRect(bitmapRectF, size / 30, size / 30, paint);

        }
    }

    /**
     * Draws four diagonals, each from an outer-square corner (1/8 in) to the matching inner-square
     * corner (3/8 in). The stroke width is saved and restored because the caller keeps using the
     * same paint for filled shapes.
     */
    private void drawTwelveLines(Canvas canvas, Paint paint) {
        float strokeWidth = paint.getStrokeWidth();

        int u1 = left + size * 1 / 8;
        int u2 = left + size - size * 1 / 8;
        int u3 = top + size * 1 / 8;
        int u4 = top + size - size * 1 / 8;
        int v1 = left + size * 3 / 8;
        int v2 = left + size - size * 3 / 8;
        int v3 = top + size * 3 / 8;
        int v4 = top + size - size * 3 / 8;

        paint.setStrokeWidth(size / 60);

        canvas.drawLine(u1, u3, v1, v3, paint);
        canvas.drawLine(u2, u4, v2, v4, paint);
        canvas.drawLine(u1, u4, v1, v4, paint);
        canvas.drawLine(u2, u3, v2, v3, paint);


        paint.setStrokeWidth(strokeWidth);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Layer order matters: background first, then the turn highlight and the movement rings
        // under the pieces, with the game-over overlay last so it dims everything.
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

    private void drawGameOver(Canvas canvas) {
        // paintTextInfo is reused as a translucent black fill that dims the board square.
        paintTextInfo.setColor(Color.argb(200, 0, 0, 0));
        canvas.drawRect(left, top, left + size, top + size, paintTextInfo);
        String text;
        for (MillPlayerTwelve p : state.getPlayers()) {
            if (p.isBot()) continue;
            // Results are shown only for human players. If both players are flagged as winner, the
            // text is the draw string; otherwise this player's own flag picks the winner or loser
            // text.
            text = getResources().getString(state.getPlayers().get(1 - p.getNumber()).isWinner() && p.isWinner() ? R.string.draw : (p.isWinner() ? R.string.winner : R.string.loser));
            if (p.getNumber() == 0) {
                paintText.setColor(Color.rgb(150, 150, 150));
            } else {
                paintText.setColor(Color.rgb(150, 100, 50));
            }
            // Player 0's line sits at 1/8 of the board height and player 1's at 2/8, each coloured
            // like that player's pieces.
            canvas.drawText(text, left + size / 2, top + (p.getNumber() + 1) * size / 8, paintText);
        }
        // paintText is shared with the player names, so its colour is put back to white.
        paintText.setColor(Color.WHITE);
    }

    private void drawOnTurn(Canvas canvas) {
        RectF rectF;
        Bitmap bitmap;
        // Player 1 gets the brown panel image and any other value gets the white one.
        if (state.getOnTurn() == 1) {
            rectF = player2RectF;
            bitmap = bitmapOnTurnBrown;
        } else {
            rectF = player1RectF;
            bitmap = bitmapOnTurnWhite;
        }
        canvas.drawBitmap(bitmap, rectF.left, rectF.top, null);
    }

    private void drawMovements(Canvas canvas) {
        // The ring colour follows the current player and is set again at the start of each call;
        // remove rings switch it to red.
        if (state.getCurrentPlayer() == 0) {
            paintMovement.setColor(Color.rgb(150, 150, 255));
        } else {
            paintMovement.setColor(Color.rgb(150, 150, 50));
        }
        for (MillMovement movement : movements) {
            int[] coordinates = null;
            switch (movement.getAction()) {
                case place:
                case move:
                    coordinates = movement.getTo();
                    break;
                case select:
                    // Uses the same lookup as onTouchEvent, so each ring is drawn exactly where a
                    // tap will match it.
                    coordinates = state.getPlayers().get(state.getCurrentPlayer()).getPieces()[movement.getFrom()[0]];
                    break;
                case remove:
                    coordinates = state.getPlayers().get(1 - state.getCurrentPlayer()).getPieces()[movement.getFrom()[0]];
                    paintMovement.setColor(Color.RED);
                    break;
            }
            Point xy = xyzToXy(coordinates[0], coordinates[1], coordinates[2]);
            // The ring radius, size/18, is slightly larger than the piece radius, size/20, so the
            // ring shows around a piece.
            canvas.drawCircle(xy.x, xy.y, size / 18, paintMovement);
        }
    }


    private void drawState(Canvas canvas) {
        for (MillPlayerTwelve p : state.getPlayers()) {

            Bitmap bitmapPiece;
            if (p.getNumber() == 0) {
                bitmapPiece = bitmapWhitePiece;
            } else {
                bitmapPiece = bitmapBrownPiece;
            }
            for (int[] piece : p.getPieces()) {
                // Pieces with a negative first coordinate are not on the board and are skipped.
                if (piece[0] < 0) continue;
                Point xy = xyzToXy(piece[0], piece[1], piece[2]);
                canvas.drawBitmap(bitmapPiece, xy.x - bitmapPiece.getWidth() / 2, xy.y - bitmapPiece.getHeight() / 2, null);
            }
            // A negative selected index means no selection; otherwise a translucent disc the size
            // of a piece covers the selected one.
            if (p.getSelectedPiece() >= 0) {
                int[] piece = p.getPieces()[p.getSelectedPiece()];
                Point xy = xyzToXy(piece[0], piece[1], piece[2]);
                canvas.drawCircle(xy.x, xy.y, size / 20, paintSelected);
            }


            RectF rectF;
            rectF = player1RectF;
            if (p.getNumber() == 1) {
                rectF = player2RectF;
            }
            String name = p.getName();
            canvas.drawText(name, rectF.centerX(), rectF.centerY(), paintText);
            // The info line shows how many pieces this player still has to place, MAX_PIECES minus
            // those already placed, a quarter of the panel height below the name.
            String pieceStr = Integer.toString(MillGameTwelve.MAX_PIECES - p.getPlacedPieces());
            canvas.drawText(pieceStr, rectF.centerX(), rectF.centerY() + rectF.height() / 4, paintTextInfo);
        }
    }


    /**
     * Maps board coordinates to view pixels: x and y (0..2) pick the column and row, and z (0..2)
     * picks the square from outer to inner. The base (x*3+1)*size/8 puts 0, 1 and 2 at 1/8, 1/2
     * and 7/8; signum(x-1) then pulls sides 0 and 2 inward by z*size/8 while the middle stays put.
     * Example with size 800: x=0, y=2, z=1 gives x1 = 100 + 100 = 200 and y1 = 700 - 100 = 600,
     * plus left and top.
     */
    private Point xyzToXy(int x, int y, int z) {
        int x1 = (x * 3 + 1) * size / 8;
        int y1 = (y * 3 + 1) * size / 8;
        x1 = (int) (x1 - Math.signum(x - 1) * (size * z) / 8.0f);
        y1 = (int) (y1 - Math.signum(y - 1) * (size * z) / 8.0f);
        return new Point(left + x1, top + y1);
    }

    private void drawDesk(Canvas canvas) {
        // Copies the prerendered background instead of redrawing the board shapes each frame, so
        // onSizeChanged must already have run.
        canvas.drawBitmap(bitmapBack, 0, 0, null);
    }


    public MillStateTwelve getState() {
        return state;
    }

    public void setState(MillStateTwelve state) {
        // The view does not redraw itself here; the new state shows on the next onDraw.
        this.state = state;
    }

    public String getMyName() {
        return me;
    }

    public void setMyName(String me) {
        this.me = me;
    }

    public void setMovements(List<MillMovement> movements) {
        // The list is kept as given and is read on every draw and touch; a new list shows on the
        // next onDraw.
        this.movements = movements;
    }

    public MoveListener getMoveListener() {
        return moveListener;
    }

    public void setMoveListener(MoveListener moveListener) {
        this.moveListener = moveListener;
    }

    public List<MillMovement> getMovements() {
        return movements;
    }
}
