/*
 * Holds the rules of a two-player mill game as static functions over a MillState and its two
 * MillPlayer objects. The board is an int[3][3][3] in which each cell holds a player number or -1,
 * and no cell whose first two indices are both 1 is ever offered as a target, which leaves 24
 * playable cells. movements builds the MillMovement list for the player on turn, and move applies
 * one of those movements and updates the phase, turn, mill and win flags. unmove reverses a
 * movement, so a search can apply and undo movements in stack order. canMove and inMill supply the
 * neighbour and mill tests used by all three, and the create methods build the empty board and
 * players a game starts from.
 */
package sk.quarerex.mlyn;

import java.util.ArrayList;
import java.util.List;

/**
 * Klasa MillGame, reprezentujúca metódy potrebné pre hranie hry Mlyn.
 */
public class MillGame {

    /** Maximálny počet figuriek */
    public static final int MAX_PIECES = 9;

    /**
     * Metóda movements
     *
     * @param stav typu MillState – aktuálny stav hry
     * @param player typu int – číslo hráča
     * @param reselect typu boolean – ak je true, tak je povolený presun iná figúrka ako tá
     *            vybraná, ak je false, tak nie.
     * @return List možných ahov v aktuálnom stave hry
     */
    public static List<MillMovement> movements(final MillState stav, final int player, final boolean reselect) {
        // Stays null for a missing or finished state, so callers must tell null (no game) apart
        // from an empty list (not this player's turn).
        List<MillMovement> result = null;
        if (stav == null) {
        } else if (stav.isGameOver()) {
        } else {
            result = new ArrayList<>();
            // Only the player on turn gets movements; any other player receives the empty list.
            if (stav.getCurrentPlayer() == player) {
                MillPlayer hrac = stav.getPlayers().get(player);
                MillPlayer opponent = stav.getPlayers().get(1 - player);
                // After a mill the same player stays on turn with isRemoving set, so the only
                // movements offered are removals of opponent pieces.
                if (hrac.isRemoving()) {
                    // Pieces standing in a mill are protected unless every placed opponent piece
                    // is in one; in that case any of them may be taken.
                    boolean moglBySomVybrat = opponent.allPiecesInMills(stav);
                    for (int i = 0; i < opponent.getPieces().length; i++) {
                        int[] tmp = opponent.getPieces()[i];
                        // Slots holding -1 are pieces not yet placed or already removed.
                        if (tmp[0] >= 0) {
                            if (moglBySomVybrat || !inMill(tmp[0], tmp[1], tmp[2], stav.getPieces())) {
                                MillMovement move = new MillMovement();
                                move.setAction(Action.remove);
                                // Holds the slot index plus the coordinates, so unmove can put the
                                // piece back both in the opponent's slot array and on the board
                                // without searching.
                                int[] from = new int[4];
                                from[0] = i;
                                from[1] = tmp[0];
                                from[2] = tmp[1];
                                from[3] = tmp[2];
                                move.setFrom(from);
                                result.add(move);
                            }
                        }
                    }
                } else {
                    // In the second phase a turn is a select movement followed by a move movement,
                    // applied by two separate calls to move for the same player.
                    if (hrac.isFirstPhaseDone()) {
                        // Selection is offered when nothing is selected, or always when reselect
                        // is true, in which case select and move entries appear in the same list.
                        if (hrac.getSelectedPiece() < 0 || reselect) {
                            int[][] pieces = hrac.getPieces();
                            for (int i = 0; i < pieces.length; i++) {
                                if (pieces[i][0] >= 0) {
                                    // A piece with an empty neighbour can be selected; with three
                                    // or fewer pieces alive every piece can, because it may jump
                                    // to any empty cell.
                                    if (canMove(pieces[i][0], pieces[i][1], pieces[i][2], stav) || hrac.getPiecesAlive() <= 3) {
                                        MillMovement move = new MillMovement();
                                        move.setAction(Action.select);
                                        int[] from = new int[2];
                                        from[0] = i;
                                        // The piece selected before, which unmove restores.
                                        from[1] = hrac.getSelectedPiece();
                                        move.setFrom(from);
                                        result.add(move);
                                    }
                                }
                            }
                        }
                        if (hrac.getSelectedPiece() >= 0) {
                            int[] selected = hrac.getPieces()[hrac.getSelectedPiece()];
                            int[][][] pieces = stav.getPieces();
                            // With more than three pieces alive only steps to adjacent empty cells
                            // are offered, using the same adjacency as canMove.
                            if (hrac.getPiecesAlive() > 3) {
                                // First index 1 is the middle of a side: its neighbours are the
                                // cells at first index 0 and 2 and the two z-neighbours.
                                if (selected[0] == 1) { // skuska ci nahodu nie je na nasej linke v strede
                                    if (pieces[0][selected[1]][selected[2]] == -1) {
                                        MillMovement move = new MillMovement();
                                        move.setAction(Action.move);
                                        // from is the player's own coordinate array, not a copy;
                                        // move replaces that slot with a new array, so this
                                        // reference keeps the starting cell that unmove needs.
                                        move.setFrom(selected);
                                        // Left zero-initialised, so to[0] is 0, the cell at first
                                        // index 0.
                                        int[] to = new int[3];
                                        to[1] = selected[1];
                                        to[2] = selected[2];
                                        move.setTo(to);
                                        result.add(move);
                                    }
                                    if (pieces[2][selected[1]][selected[2]] == -1) {
                                        MillMovement move = new MillMovement();
                                        move.setAction(Action.move);
                                        move.setFrom(selected);
                                        int[] to = new int[]{2, selected[1], selected[2]};
                                        move.setTo(to);
                                        result.add(move);
                                    }
                                    // The bound checks keep z-1 and z+1 inside 0..2; for example
                                    // z=0 offers only z=1.
                                    if (selected[2] > 0 && pieces[1][selected[1]][selected[2] - 1] == -1) {
                                        MillMovement move = new MillMovement();
                                        move.setAction(Action.move);
                                        move.setFrom(selected);
                                        int[] to = new int[]{selected[0], selected[1], selected[2] - 1};
                                        move.setTo(to);
                                        result.add(move);
                                    }
                                    if (selected[2] < 2 && pieces[1][selected[1]][selected[2] + 1] == -1) {
                                        MillMovement move = new MillMovement();
                                        move.setAction(Action.move);
                                        move.setFrom(selected);
                                        int[] to = new int[]{selected[0], selected[1], selected[2] + 1};
                                        move.setTo(to);
                                        result.add(move);
                                    }

                                } else if (selected[1] == 1) { // ci nahodu nie je len na mill linke
                                    // Second index 1 mirrors the previous case with the roles of
                                    // the first two indices swapped.
                                    if (pieces[selected[0]][0][selected[2]] == -1) {
                                        MillMovement move = new MillMovement();
                                        move.setAction(Action.move);
                                        move.setFrom(selected);
                                        // to[1] is left at 0, the cell at second index 0.
                                        int[] to = new int[3];
                                        to[0] = selected[0];
                                        to[2] = selected[2];
                                        move.setTo(to);
                                        result.add(move);
                                    }
                                    if (pieces[selected[0]][2][selected[2]] == -1) {
                                        MillMovement move = new MillMovement();
                                        move.setAction(Action.move);
                                        move.setFrom(selected);
                                        int[] to = new int[]{selected[0], 2, selected[2]};
                                        move.setTo(to);
                                        result.add(move);
                                    }
                                    if (selected[2] > 0 && pieces[selected[0]][1][selected[2] - 1] == -1) {
                                        MillMovement move = new MillMovement();
                                        move.setAction(Action.move);
                                        move.setFrom(selected);
                                        int[] to = new int[]{selected[0], selected[1], selected[2] - 1};
                                        move.setTo(to);
                                        result.add(move);
                                    }
                                    if (selected[2] < 2 && pieces[selected[0]][1][selected[2] + 1] == -1) {
                                        MillMovement move = new MillMovement();
                                        move.setAction(Action.move);
                                        move.setFrom(selected);
                                        int[] to = new int[]{selected[0], selected[1], selected[2] + 1};
                                        move.setTo(to);
                                        result.add(move);
                                    }
                                } else { // inac su vsetky na ciarach mlyna
                                    // Both first indices even (a corner): z never changes and the
                                    // neighbours lie one step along the first or second index,
                                    // e.g. (0,0,z) can reach (1,0,z) and (0,1,z).
                                    if (selected[0] < 2 && pieces[selected[0] + 1][selected[1]][selected[2]] == -1) {
                                        MillMovement move = new MillMovement();
                                        move.setAction(Action.move);
                                        move.setFrom(selected);
                                        int[] to = new int[]{selected[0] + 1, selected[1], selected[2]};
                                        move.setTo(to);
                                        result.add(move);
                                    }
                                    if (selected[0] > 0 && pieces[selected[0] - 1][selected[1]][selected[2]] == -1) {
                                        MillMovement move = new MillMovement();
                                        move.setAction(Action.move);
                                        move.setFrom(selected);
                                        int[] to = new int[]{selected[0] - 1, selected[1], selected[2]};
                                        move.setTo(to);
                                        result.add(move);
                                    }
                                    if (selected[1] < 2 && pieces[selected[0]][selected[1] + 1][selected[2]] == -1) {
                                        MillMovement move = new MillMovement();
                                        move.setAction(Action.move);
                                        move.setFrom(selected);
                                        int[] to = new int[]{selected[0], selected[1] + 1, selected[2]};
                                        move.setTo(to);
                                        result.add(move);
                                    }
                                    if (selected[1] > 0 && pieces[selected[0]][selected[1] - 1][selected[2]] == -1) {
                                        MillMovement move = new MillMovement();
                                        move.setAction(Action.move);
                                        move.setFrom(selected);
                                        int[] to = new int[]{selected[0], selected[1] - 1, selected[2]};
                                        move.setTo(to);
                                        result.add(move);
                                    }
                                }
                            } else {
                                // With three or fewer pieces alive the selected piece may jump to
                                // any empty cell, skipping the 1,1 column just as placement does.
                                for (int i = 0; i < 3; i++) {
                                    for (int j = 0; j < 3; j++) {
                                        if (!(i == 1 && j == 1)) {
                                            for (int l = 0; l < 3; l++) {
                                                if (stav.getPieces()[i][j][l] == -1) {
                                                    MillMovement move = new MillMovement();
                                                    move.setAction(Action.move);
                                                    int[] to = new int[]{i, j, l};
                                                    move.setTo(to);
                                                    move.setFrom(selected);
                                                    result.add(move);
                                                }
                                            }
                                        }

                                    }
                                }
                            }
                        }
                    } else {

                        // First phase: one place movement for every empty playable cell, 24 on an
                        // empty board (8 cells per z times 3).
                        for (int i = 0; i < 3; i++) {
                            for (int j = 0; j < 3; j++) {
                                if (!(i == 1 && j == 1)) {
                                    for (int k = 0; k < 3; k++) {
                                        if (stav.getPieces()[i][j][k] == -1) {
                                            MillMovement move = new MillMovement();
                                            move.setAction(Action.place);
                                            int[] to = new int[]{i, j, k};
                                            move.setTo(to);
                                            result.add(move);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    } // movements - koniec

    /**
     * Metoda canMove
     *
     * @param x typu int– index pre os 1
     * @param y typu int– index pre os 2
     * @param z typu int– index pre os 3
     * @param state typu MillState – aktuálny stav hry
     * @return true ak je možné posunúť žetón na nejaku pozíciu v stave
     */
    public static boolean canMove(final int x, final int y, final int z, final MillState state) {
        // True when at least one neighbouring cell is empty (negative); it ignores who owns
        // (x,y,z) and does not consider jumping.
        boolean result;
        int[][][] pieces = state.getPieces();
        // Steps along z exist only at side midpoints (first or second index 1) and are bounded to
        // 0..2.
        result = (((x == 1) || (y == 1)) && ((z > 0 && pieces[x][y][z - 1] < 0) || (z < 2 && pieces[x][y][z + 1] < 0)));
        // Steps along the second index apply when the first index is even; e.g. (0,0,z) checks
        // (0,1,z), and (0,1,z) checks (0,0,z) and (0,2,z).
        result = result || (x % 2 == 0) && ((y > 0) && pieces[x][y - 1][z] < 0 || (y < 2) && pieces[x][y + 1][z] < 0);
        // Steps along the first index apply when the second index is even; the x>0 and x<2 guards
        // short-circuit before any out-of-range index is read.
        result = result || (y % 2 == 0) && ((x > 0) && pieces[x - 1][y][z] < 0 || (x < 2) && pieces[x + 1][y][z] < 0);
        return result;
    }

    /**
     * Metóda inMill
     *
     * @param x typu int– index pre os 1
     * @param y typu int– index pre os 2
     * @param z typu int– index pre os 3
     * @param pieces typu int[][][]- kazda substranka pola - jedna os
     * @return result t.j. true ak sa s takymito indexmi figurka nachadza v mlyne
     */
    public static boolean inMill(final int x, final int y, final int z, final int[][][] pieces) {
        // Compares the three cells of each line through (x,y,z) with the value at that cell, so
        // that cell must hold a player number; on an empty cell it would test for a line of empty
        // cells.
        boolean result;
        int value = pieces[x][y][z];
        // Line along the first index, e.g. (0,0,2),(1,0,2),(2,0,2); with second index 1 this line
        // passes through the 1,1 column, which movements never fills, so it cannot complete for a
        // player.
        result = pieces[0][y][z] == value && pieces[1][y][z] == value && pieces[2][y][z] == value;
        result = result || pieces[x][0][z] == value && pieces[x][1][z] == value && pieces[x][2][z] == value;
        // The z-line joins the three layers and counts only at side midpoints, matching the
        // z-steps allowed by canMove.
        result = result || ((x == 1 || y == 1) && pieces[x][y][0] == value && pieces[x][y][1] == value && pieces[x][y][2] == value);
        return result;
    }
    // inMill - koniec

    /**
     * Metódu move
     *
     * @param mov typu MillMovement – vykonaný ťah
     * @param state typu MillState – aktuálny stav hry
     * @param player typu int – číslo hráča
     * @return true ak je ťah možné vykonať
     */
    public static boolean move(final MillMovement mov, final MillState state, final int player) {
        // Returns false only when it is not this player's turn or mov is null; the movement itself
        // is not checked, so callers pass entries taken from movements.
        boolean result = false;
        if (state.getCurrentPlayer() == player && mov != null) {
            MillPlayer hrac = state.getPlayers().get(player);
            MillPlayer opponent = state.getPlayers().get(1 - player);
            switch (mov.getAction()) {
                case place:
                    int[] to = mov.getTo();
                    // The board cell gets the player number and the coordinates go into slot
                    // placedPieces, so slots fill in placement order, which unmove relies on.
                    state.getPieces()[to[0]][to[1]][to[2]] = player;
                    int[] coord = new int[]{to[0], to[1], to[2]};
                    hrac.getPieces()[hrac.getPlacedPieces()] = coord;
                    hrac.setPiecesAlive(hrac.getPiecesAlive() + 1);
                    hrac.setPlacedPieces(hrac.getPlacedPieces() + 1);
                    // After the ninth placement the player's first phase ends; the state-wide flag
                    // is set only once both players are done.
                    if (hrac.getPlacedPieces() == MAX_PIECES) {
                        hrac.setFirstPhaseDone(true);
                        if (opponent.isFirstPhaseDone()) {
                            state.setFirstPhaseDone(true);
                        }
                    }
                    // A mill keeps the turn with the player and sets isRemoving, so the next
                    // movements call yields remove entries.
                    if (inMill(to[0], to[1], to[2], state.getPieces())) {
                        hrac.setRemoving(true);
                    } else {
                        // Blocking is checked only after the opponent has finished placing; a
                        // blocked opponent loses.
                        if (opponent.isFirstPhaseDone()) {
                            if (!opponent.canMove(state)) {
                                opponent.setLoser(true);
                                hrac.setWinner(true);
                                state.setGameOver(true);
                            }
                        }
                        state.setOnTurn(1 - player);
                    }
                    break;
                case move:
                    int[] from = mov.getFrom();
                    to = mov.getTo();
                    state.getPieces()[from[0]][from[1]][from[2]] = -1;
                    state.getPieces()[to[0]][to[1]][to[2]] = player;
                    coord = new int[]{to[0], to[1], to[2]};
                    // This needs a preceding select movement, since the selected index picks the
                    // slot; the selection is then cleared so the next turn starts with a select.
                    hrac.getPieces()[hrac.getSelectedPiece()] = coord;
                    hrac.setSelectedPiece(-1);
                    if (inMill(to[0], to[1], to[2], state.getPieces())) {
                        hrac.setRemoving(true);
                    } else {
                        if (opponent.isFirstPhaseDone() && !opponent.canMove(state)) {
                            opponent.setLoser(true);
                            hrac.setWinner(true);
                            state.setGameOver(true);
                        }
                        state.setOnTurn(1 - player);
                    }
                    break;
                case select:
                    // Only records the selection; the turn does not pass, so the same player
                    // follows with a move.
                    int selected = mov.getFrom()[0];
                    hrac.setSelectedPiece(selected);
                    break;
                case remove:
                    selected = mov.getFrom()[0];
                    hrac.setRemoving(false);
                    // A player loses with fewer than 3 pieces alive, but only after placing all
                    // nine; during placement the count may be lower.
                    opponent.setPiecesAlive(opponent.getPiecesAlive() - 1);
                    if (opponent.isFirstPhaseDone() && opponent.getPiecesAlive() < 3) {
                        opponent.setLoser(true);
                        hrac.setWinner(true);
                        state.setGameOver(true);
                    }
                    // The coordinates are read before the slot is overwritten with -1s, because
                    // they locate the board cell to clear.
                    int[] coordinates = opponent.getPieces()[selected];
                    state.getPieces()[coordinates[0]][coordinates[1]][coordinates[2]] = -1;
                    opponent.getPieces()[selected] = new int[]{-1, -1, -1};
                    // The removal can also leave the opponent with no step available, which ends
                    // the game as well.
                    if (opponent.isFirstPhaseDone() && !opponent.canMove(state)) {
                        opponent.setLoser(true);
                        hrac.setWinner(true);
                        state.setGameOver(true);
                    }
                    // The turn passes even when the game has just ended; from then on isGameOver
                    // makes movements return null.
                    state.setOnTurn(1 - player);
                    break;
                default:
                    break;
            }
            result = true;
        }
        return result;
    }
    // move - koniec

    /**
     * Metóda createInitialState
     *
     * @param players typu List<MillPlayer> – zoznam hráčov
     * @return aktuálny stav hry pre hráča/hráčov v parametri
     */
    public static MillState createInitialState(final List<MillPlayer> players) {
        // Each player's list index becomes its number, which movements and move use to find the
        // player and the opponent (1 - player), so the list needs two players.
        MillState stav = new MillState();
        for (int i = 0; i < players.size(); i++) {
            MillPlayer player = players.get(i);
            player.setNumber(i);
        }
        // Every cell starts at -1 (empty), including the unused 1,1 column.
        int[][][] pieces = new int[][][]{
            {{-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}},
            {{-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}},
            {{-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}}
        };
        stav.setPlayers(players);
        stav.setPieces(pieces);
        stav.setOnTurn(0);
        return stav;
    }
    // createInitialState - koniec

    /**
     * Metóda createInitialPlayer
     *
     * @return vytvorený hracej(človeka)
     */
    public static MillPlayer createInitialPlayer() {
        MillPlayer result = new MillPlayer();
        // Nine slots, one per piece (MAX_PIECES), each {-1,-1,-1}, meaning the piece is not on the
        // board.
        int[][] pieces = new int[][]{
            {-1, -1, -1},
            {-1, -1, -1},
            {-1, -1, -1},
            {-1, -1, -1},
            {-1, -1, -1},
            {-1, -1, -1},
            {-1, -1, -1},
            {-1, -1, -1},
            {-1, -1, -1}};
        result.setPieces(pieces);
        // Set to -1 rather than the default 0, since 0 is a valid slot index and would count as a
        // selection.
        result.setSelectedPiece(-1);
        result.setDifficulty(Difficulty.not_bot);
        return result;
    }
    // createInitialPlayer - koniec

    /**
     * Metóda createInitialBot
     *
     * @return vytvorený bot-hráča
     */
    public static MillPlayer createInitialBot() {
        // Same slots and selection as a human player, but with the bot flag set; difficulty is not
        // set here.
        MillPlayer result = new MillPlayer();
        int[][] pieces = new int[][]{
            {-1, -1, -1},
            {-1, -1, -1},
            {-1, -1, -1},
            {-1, -1, -1},
            {-1, -1, -1},
            {-1, -1, -1},
            {-1, -1, -1},
            {-1, -1, -1},
            {-1, -1, -1}};
        result.setPieces(pieces);
        result.setBot(true);
        result.setSelectedPiece(-1);
        return result;
    }

    /**
     * Metóda vráti ťah z parametra späť, t.j. obnoví stav pred jeho vykonaním.
     *
     * @param mov ťah, ktorý odoberieme zo stavu
     * @param stav typu MillState, stav ktorý upravíme
     * @param player číslo aktuálneho hráča
     */
    public static void unmove(final MillMovement mov, final MillState stav, final int player) {
        // Undoes a movement that move applied for the same player; movements must be undone in
        // reverse order, because each case resets flags to the values they had just before that
        // movement.
        MillPlayer hrac = stav.getPlayers().get(player);
        MillPlayer opponent = stav.getPlayers().get(1 - player);
        switch (mov.getAction()) {
            case place:
                // Before a placement the player was still in the first phase, not removing and not
                // winning, so these flags are reset outright rather than restored.
                hrac.setRemoving(false);
                hrac.setFirstPhaseDone(false);
                opponent.setLoser(false);
                hrac.setWinner(false);
                stav.setFirstPhaseDone(false);
                stav.setGameOver(false);
                stav.setOnTurn(player);
                int[] hraciePole = mov.getTo();
                stav.getPieces()[hraciePole[0]][hraciePole[1]][hraciePole[2]] = -1;
                // The undone placement wrote slot placedPieces-1; e.g. after three placements
                // placedPieces is 3 and slot 2 is cleared.
                hrac.getPieces()[hrac.getPlacedPieces() - 1] = new int[]{-1, -1, -1};
                hrac.setPiecesAlive(hrac.getPiecesAlive() - 1);
                hrac.setPlacedPieces(hrac.getPlacedPieces() - 1);
                break;
            case move:
                // figurka sa vrati z cielovej pozicie na povodnu a znova sa vyberie
                int[] from = mov.getFrom();
                hraciePole = mov.getTo();
                stav.getPieces()[from[0]][from[1]][from[2]] = player;
                stav.getPieces()[hraciePole[0]][hraciePole[1]][hraciePole[2]] = -1;
                // The slot is found by matching the target coordinates, since a move movement
                // stores only board cells, not the slot index.
                for (int i = 0; i < hrac.getPieces().length; i++) {
                    int[] tmp = hrac.getPieces()[i];
                    if (tmp[0] == hraciePole[0] && tmp[1] == hraciePole[1] && tmp[2] == hraciePole[2]) {
                        hrac.getPieces()[i] = new int[]{from[0], from[1], from[2]};
                        // Leaves the piece selected, matching the state between select and move;
                        // undoing the select then restores the earlier selection.
                        hrac.setSelectedPiece(i);
                    }
                }
                // Clears any mill or win that the move caused and gives the turn back to the
                // mover.
                hrac.setRemoving(false);
                hrac.setWinner(false);
                opponent.setLoser(false);
                stav.setGameOver(false);
                stav.setOnTurn(player);
                break;
            case select:
                // from[1] holds the selection that was in force before, -1 when there was none.
                hrac.setSelectedPiece(mov.getFrom()[1]);
                break;
            case remove:
                from = mov.getFrom();
                // The piece was taken in answer to a mill, so the player goes back into the
                // removing state.
                hrac.setRemoving(true);
                opponent.setLoser(false);
                hrac.setWinner(false);
                stav.setGameOver(false);
                opponent.setPiecesAlive(opponent.getPiecesAlive() + 1);
                int piece = from[0];
                opponent.getPieces()[piece] = new int[]{from[1], from[2], from[3]};
                // The cell goes back to the opponent's number, 1 - player.
                stav.getPieces()[from[1]][from[2]][from[3]] = 1 - player;
                stav.setOnTurn(player);
                break;
            default:
                break;
        }
    } // unmove - koniec
}
