/*
 * Holds one player's state for the twelve-piece game: piece coordinates, counters, phase,
 * selection, pending removal and outcome flags. MillGameTwelve's movements, move and unmove read
 * and change this state through the getters and setters, so each turn rewrites these fields. The
 * player's own methods only check the board: they list moves, test whether any piece can still
 * move, and test whether every placed piece sits in a mill.
 */
package sk.quarerex.mlyn.twelve;

import java.util.List;

import sk.quarerex.mlyn.Difficulty;
import sk.quarerex.mlyn.MillMovement;

/**
 * Each row of pieces is {x, y, z} on the board, or {-1, -1, -1} while the piece is unplaced or
 * removed.
 */
public class MillPlayerTwelve {
    //Ci je hrac bot
    private boolean bot;
    //Meno
    private String name;
    //Cislo hraca
    private int number;
    //Su to suradnice panacikov
    private int[][] pieces;
    //Ci si prehral
    private boolean loser;
    //Ci si vyhral
    private boolean winner;
    //Tazkost
    private Difficulty difficulty;
    //Kolko panacikov je na hracej ploche zivych
    private int piecesAlive;
    //Ci je prva faza ukoncena
    private boolean firstPhaseDone;
    //Cislo vybraneho panacika
    private int selectedPiece;
    //Ci hrac prave odstranuje protihracovho panacika
    private boolean isRemoving;
    //Pocet umiestnenych panacikov
    private int placedPieces;

    public List<MillMovement> getMovements(MillStateTwelve state, boolean canReselect) {
        // Uses the number that createInitialState assigned; the result is null when the state is
        // null or the game is over.
        return MillGameTwelve.movements(state, number, canReselect);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the array itself, which move and unmove write rows into directly.
     */
    public int[][] getPieces() {
        return pieces;
    }

    public void setPieces(int[][] pieces) {
        this.pieces = pieces;
    }

    public boolean isBot() {
        return bot;
    }

    public boolean isLoser() {
        return loser;
    }

    public void setLoser(boolean loser) {
        this.loser = loser;
    }

    public boolean isWinner() {
        return winner;
    }

    public void setWinner(boolean winner) {
        this.winner = winner;
    }

    public void setBot(boolean bot) {
        this.bot = bot;
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(Difficulty difficulty) {
        this.difficulty = difficulty;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getPiecesAlive() {
        return piecesAlive;
    }

    public void setPiecesAlive(int piecesAlive) {
        this.piecesAlive = piecesAlive;
    }

    public boolean isFirstPhaseDone() {
        return firstPhaseDone;
    }

    public int getSelectedPiece() {
        return selectedPiece;
    }

    public void setSelectedPiece(int selectedPiece) {
        this.selectedPiece = selectedPiece;
    }

    public boolean isRemoving() {
        return isRemoving;
    }

    public void setRemoving(boolean isRemoving) {
        this.isRemoving = isRemoving;
    }

    public int getPlacedPieces() {
        return placedPieces;
    }

    public void setPlacedPieces(int placedPieces) {
        this.placedPieces = placedPieces;
    }

    public void setFirstPhaseDone(boolean firstPhaseDone) {
        this.firstPhaseDone = firstPhaseDone;
    }

    /**
     * Rows with -1 are skipped, so a player with nothing on the board gets true, and movements
     * then lets any of its pieces be removed.
     */
    public boolean allPiecesInMills(MillStateTwelve state) {
        for (int i=0; i<pieces.length; i++) {
            if (pieces[i][0] != -1 && !MillGameTwelve.inMill(pieces[i][0], pieces[i][1], pieces[i][2], state.getPieces())) {
                return false;
            }
        }
        return true;
    }

    public boolean canMove(MillStateTwelve state) {
        // With three or fewer pieces alive the player may jump to any free point, so the answer is
        // true without scanning, even when every piece is boxed in.
        if (piecesAlive > 3) {
            // Returns on the first piece that has a free neighbouring point, as
            // MillGameTwelve.canMove decides.
            for (int[] piece : pieces) {
                if (piece[0] >= 0 && MillGameTwelve.canMove(piece[0], piece[1], piece[2], state)) return true;
            }
            return false;
        }

        return true;
    }
}
