/*
 * Holds one snapshot of a mill game: a board array of ints, the index of the player on turn,
 * game-over and first-phase flags, and the list of players. evaluateFor scores the snapshot for
 * one player, and copy builds an independent duplicate field by field. compareTo prints the name
 * of every field that differs from another snapshot. setPlayers must be called before evaluateFor,
 * copy or compareTo, and the scoring reads the opponent as 1 - playerNumber, so it works only with
 * players 0 and 1.
 */
package sk.quarerex.mlyn;

import java.util.ArrayList;
import java.util.List;

public class MillState {

    private boolean gameOver;
    /**
     * Read by both getCurrentPlayer and getOnTurn, which return the same value.
     */
    private int onTurn;
    private List<MillPlayer> players;
    
    private boolean firstPhaseDone;
    /**
     * setPieces stores the caller's array as it is, and getPieces returns this same array, so
     * writes through either reach this state directly.
     */
    private int[][][] pieces;
    
    /**
     * The board starts as a 3x3x3 block of zeros. Players stay null until setPlayers is called,
     * and evaluateFor or copy fail before that.
     */
    public MillState() {
        pieces = new int[3][3][3];
    }

    public boolean isGameOver() {
        return gameOver;
    }

    public int getCurrentPlayer() {
        return this.onTurn;
    }

    public List<MillPlayer> getPlayers() {
        return players;
    }

    public void setPlayers(List<MillPlayer> players) {
        this.players = players;
    }

    public void setOnTurn(int onTurn) {
        this.onTurn = onTurn;
    }

    
    public void setGameOver(boolean gameOver) {
        this.gameOver = gameOver;
    }

    public boolean isFirstPhaseDone() {
        return firstPhaseDone;
    }

    public void setFirstPhaseDone(boolean firstPhaseDone) {
        this.firstPhaseDone = firstPhaseDone;
    }

    public int[][][] getPieces() {
        return pieces;
    }

    public void setPieces(int[][][] pieces) {
        this.pieces = pieces;
    }

    public int getOnTurn() {
        return onTurn;
    }

    /**
     * A finished game scores 9 for the winner and -9 otherwise, so a player whose winner flag is
     * unset also gets -9. Otherwise the score is (alive - placed) for this player minus the same
     * for the opponent. For example, alive 9 and placed 3 against alive 8 and placed 4 gives 6 - 4
     * = 2.
     */
    public int evaluateFor(int playerNumber) {
        int score = 0;
        MillPlayer player = players.get(playerNumber);
        if (isGameOver()) {
            score = player.isWinner() ? 9 : -9;
        } else {
            // Only index 0 or 1 has an opponent here, and any other playerNumber reads outside the
            // two-player range.
            MillPlayer otherPlayer = players.get(1 - playerNumber);
            
            score = player.getPiecesAlive() - player.getPlacedPieces()
                    - (otherPlayer.getPiecesAlive() - otherPlayer.getPlacedPieces());
        }
        return score;
    }

    public MillState copy() {
        MillState newState = new MillState();
        newState.setFirstPhaseDone(firstPhaseDone);
        newState.setGameOver(gameOver);
        newState.setOnTurn(getOnTurn());
        // The sizes come from the first row and first cell, so the board must be rectangular and
        // not empty, or this line throws.
        int[][][] newPieces = new int[pieces.length][pieces[0].length][pieces[0][0].length];
        for (int i = 0; i < newPieces.length; i++) {
            for (int j = 0; j < newPieces[0].length; j++) {
                for (int k = 0; k < newPieces[0][0].length; k++) {
                    // Each cell is copied one by one, so later writes to the copy's board leave
                    // this board unchanged.
                    newPieces[i][j][k] = pieces[i][j][k];
                }
                
            }
            
        }
        newState.setPieces(newPieces);
        // Each player is rebuilt through its setters rather than added as is, so changing a player
        // in the copy leaves the original's players unchanged.
        List<MillPlayer> newPlayers = new ArrayList<MillPlayer>();
        for (MillPlayer player : players) {
            MillPlayer newPlayer = new MillPlayer();
            newPlayer.setBot(player.isBot());
            newPlayer.setDifficulty(player.getDifficulty());
            newPlayer.setFirstPhaseDone(player.isFirstPhaseDone());
            newPlayer.setLoser(player.isLoser());
            newPlayer.setName(player.getName());
            newPlayer.setNumber(player.getNumber());    
            newPlayer.setPiecesAlive(player.getPiecesAlive());
            newPlayer.setPlacedPieces(player.getPlacedPieces());
            newPlayer.setRemoving(player.isRemoving());
            newPlayer.setSelectedPiece(player.getSelectedPiece());
            newPlayer.setWinner(player.isWinner());
            // Like the board, each player's pieces must be a rectangular, non-empty 2D array,
            // since the width is read from row 0.
            int[][] playerPieces = new int[player.getPieces().length][player.getPieces()[0].length];
            for (int i = 0; i < playerPieces.length; i++) {
                for (int j = 0; j < playerPieces[0].length; j++) {
                    playerPieces[i][j] = player.getPieces()[i][j];
                }
            }
            newPlayer.setPieces(playerPieces);
            newPlayers.add(newPlayer);
        }
        newState.setPlayers(newPlayers);
        return newState;
    }

    /**
     * Despite the name, this returns nothing and is not an ordering. It prints a label to standard
     * output for each mismatch, for use when tracing whether two states agree.
     */
    public void compareTo(MillState newValue) {
        if (firstPhaseDone != newValue.isFirstPhaseDone()) {
            System.out.println("firstPhaseDone");
        }
        if (gameOver != newValue.isGameOver()) {
            System.out.println("gameOver");
        }
        if (onTurn != newValue.getOnTurn()) {
            System.out.println("onTurn");
        }
        // The loops use this state's dimensions, so newValue's board must be at least as large in
        // every direction or indexing throws.
        for (int i = 0; i < pieces.length; i++) {
            for (int j = 0; j < pieces[0].length; j++) {
                for (int k = 0; k < pieces[0][0].length; k++) {
                    if (newValue.getPieces()[i][j][k] != pieces[i][j][k]) {
                        System.out.println("pieces " + i + ", " + j + ", " + k + ": " + pieces[i][j][k] + " vs " + newValue.getPieces()[i][j][k]);
                    }
                }
                
            }
        }
        // Players are paired by list index, and only when both lists have the same size. Otherwise
        // only the size mismatch is reported.
        if (players.size() != newValue.getPlayers().size()) {
            System.out.println("players.size");
        } else {
            for (int i = 0; i < players.size(); i++) {
                MillPlayer player = players.get(i);
                MillPlayer player2 = newValue.getPlayers().get(i);
                if (player.isBot() != player2.isBot()) {
                    System.out.println("player.isBot");
                }
                if (player.isFirstPhaseDone() != player2.isFirstPhaseDone()) {
                    System.out.println("player.isFirstPhaseDone");
                }                
                if (player.isLoser() != player2.isLoser()) {
                    System.out.println("player.isLoser");
                }
                if (player.isRemoving() != player2.isRemoving()) {
                    System.out.println("player.isRemoving");
                }
                if (player.isWinner() != player2.isWinner()) {
                    System.out.println("player.isWinner");
                }
                if (player.getDifficulty() != player2.getDifficulty()) {
                    System.out.println("player.getDifficulty");
                }
                // Treats two null names as equal and a null against a non-null name as different,
                // which avoids calling equals on null.
                if (player.getName() == null ? player2.getName() != null : !player.getName().equals(player2.getName())) {
                    System.out.println("player.getName");
                }
                if (player.getNumber() != player2.getNumber()) {
                    System.out.println("player.getNumber");
                }                
                if (player.getPiecesAlive() != player2.getPiecesAlive()) {
                    System.out.println("player.getPiecesAlive");
                }
                if (player.getPlacedPieces() != player2.getPlacedPieces()) {
                    System.out.println("player.getPlacedPieces");
                }
                // Compared with !=, so for a reference type this checks identity, not contents.
                if (player.getSelectedPiece() != player2.getSelectedPiece()) {
                    System.out.println("player.getSelectedPiece");
                }
                // Bounded by this player's pieces dimensions, so player2's array must be at least
                // as large in both directions.
                for (int j = 0; j < player.getPieces().length; j++) {
                    for (int j2 = 0; j2 < player.getPieces()[0].length; j2++) {
                        
                        if (player.getPieces()[j][j2] != player2.getPieces()[j][j2]) {
                            System.out.println("player.getPieces " + j + ", " + j2);
                        }
                        
                    }
                    
                }
            }
        }
    }

}
