package sk.quarerex.mlyn;

import java.util.List;

/**
 * class MillPlayer - reprezentuje informácie o hráčovi pre Mlyn hru.
 */
public class MillPlayer {

    /** Meno hráča */
    private String name;
    /** Obsahuje pozíciu figurok v poli, pokial su -1 tak neexistuju (neboli este umiestnene) */
    private int[][] pieces;
    /** Či je hráč bot */
    private boolean bot;
    /** Či je hráč počas hry porazený */
    private boolean loser;
    /** Či je hráč počas hry víťaz */
    private boolean winner;
    /** Obsahuje nastavenú obťažnosť, ak je hráč bot */
    private Difficulty difficulty;
    /** Číslo hráča v poli hráčov, dôležitý pri pridávaní hráča v MillGame*/
    private int number;
    /** počet žijúcich figúrok pre hráča*/
    private int piecesAlive;
    /** Či hráč ukončil prvú fázu (rozmiestnenie figúrok)*/
    private boolean firstPhaseDone;
    /** index vybranej figúrky, -1 znamená, že nie je vybraná žiadna */
    private int selectedPiece;
    /** príznak mlyna - hráč musí odobrať súperov žetón */
    private boolean isRemoving;
    /** počet umiestnených figúrok */
    private int placedPieces;


    /**
     * Passes number as the player index, so it must match this player's position in the state's
     * list, as createInitialState sets it.
     */
    public List<MillMovement> getMovements(final MillState stav, final boolean reselect) {
        return MillGame.movements(stav, number, reselect);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int[][] getPieces() {
        return pieces;
    }

    public void setPieces(int[][] zetony) {
        this.pieces = zetony;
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

    public boolean allPiecesInMills(final MillState stav) {
        // Skips unplaced or removed slots; with no piece on the board the result is true.
        for (int i = 0; i < this.pieces.length; i++) {
            if (this.pieces[i][0] != -1) {
                // Any piece outside a mill ends the check with false.
                if (!(MillGame.inMill(this.pieces[i][0], this.pieces[i][1], this.pieces[i][2], stav.getPieces()))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Blocked means more than three pieces and none with an empty adjacent point; move() ends the
     * game on a false result.
     */
    public boolean canMove(final MillState stav) {
        // ak je menej zetonov ako 4 moze sa to hrat , lebo j emozne skakanie
        if (this.piecesAlive > 3) {
            for (int[] pole : this.pieces) {
                if (pole[0] >= 0) {
                    // The first movable piece is enough.
                    if (MillGame.canMove(pole[0], pole[1], pole[2], stav)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }
}
