package sk.quarerex.mlyn.twelve;

import java.util.ArrayList;
import java.util.List;

import sk.quarerex.mlyn.Action;
import sk.quarerex.mlyn.Difficulty;
import sk.quarerex.mlyn.MillMovement;

/**
 * Rules engine for twelve-piece mill on a 3x3x3 int grid. [x][y] picks one of eight positions,
 * since the centre (1,1) is never used, and z picks the ring level. A cell holds -1 when empty or
 * the owner's player number. Players sit at index 0 and 1, so the opponent is always 1 -
 * playerNumber.
 */
public class MillGameTwelve {
	public static final int MAX_PIECES = 12;

	//Metoda, ktora vrati list moznych potiahov v danom stave
	public static List<MillMovement> movements(MillStateTwelve state, int playerNumber, boolean canReselect) {
		// Stays null when state is null or the game is over. A player who is not on turn gets an
		// empty list instead.
		List<MillMovement> movements = null;

		if (state != null) {
			if (state.isGameOver()) {
			}
			else {
				movements = new ArrayList<MillMovement>();
				if (state.getCurrentPlayer() == playerNumber) {
					MillPlayerTwelve player = state.getPlayers().get(playerNumber);
					MillPlayerTwelve opponent = state.getPlayers().get(1-playerNumber);

					if (player.isRemoving()) {//Ak hrac odstranuje protihracovho panacika
						boolean opponentHasAllInMills = opponent.allPiecesInMills(state);	//Ak ma aj protihrac vsetke panacikov v milloch, moze odstranit lubovolneho panacika

						for (int i=0; i<opponent.getPieces().length; i++) {	//Pre vsetkych protihracovych panacikov
							int[] coords = opponent.getPieces()[i];
							if (coords[0] >= 0  && (opponentHasAllInMills || !inMill(coords[0], coords[1], coords[2], state.getPieces()))) {	//Ak je aktualny panacik zivy a nenachadza sa v mlyne (pokial nie su vsetci protihracovi panacici v milloch)
								MillMovement movement = new MillMovement();
								movement.setAction(Action.remove);
								// Remove moves carry {piece index, x, y, z}, and unmove reads
								// from[1..3] to put the piece back.
								int[] from = {i, coords[0], coords[1], coords[2]};
								movement.setFrom(from);
								movements.add(movement);
							}
						}
					}
					else {
						if (player.isFirstPhaseDone()) {//Ak hrac uz umiestnil vsetkych panacikov
							// With canReselect, select moves are listed alongside the targets of
							// the piece already selected.
							if (player.getSelectedPiece() < 0 || canReselect) {	//Ak nie je vybrany ziadny panacik, alebo je povolene vybrat iny panacik

								int[][] pieces = player.getPieces();
								for (int i=0; i<pieces.length; i++) {	//Pre vsetkych zivych panacikov, ktore sa maju hybat
									if (pieces[i][0] >= 0 && (canMove(pieces[i][0], pieces[i][1], pieces[i][2], state)||player.getPiecesAlive()<=3)) {	//Ak je aktualny panacik zivy a moze sa pohnut (alebo hrac ma len 3 panaciky a moze skakat)
										MillMovement movement = new MillMovement();
										movement.setAction(Action.select);
										// The piece selected before, which unmove restores.
										int[] from = {i, player.getSelectedPiece()};
										movement.setFrom(from);
										movements.add(movement);
									}
								}
							}
							if (player.getSelectedPiece() >= 0) //Ak je vybrany panacik, ktory sa ma pohnut
							{
								int[] coords = player.getPieces()[player.getSelectedPiece()];	//Panacik, ktory sa ide hybat
								int[][][] pieces = state.getPieces(); //Hracia plocha

								if (player.getPiecesAlive() > 3) {	//Ak je viac ako 3 panaciki, pohybuju sa normalne, v opacnom pripade padna rovno na volne miesto
									if (coords[2] > 0 && pieces[coords[0]][coords[1]][coords[2]-1] == -1) //Presun o uroven nizsie
									{
										MillMovement movement = new MillMovement();
										movement.setAction(Action.move);
										// from is the player's own coordinate array, not a copy.
										// move() replaces that slot with a new array instead of
										// changing it, so this reference still holds the start
										// square for unmove.
										movement.setFrom(coords);
										int[] to = {coords[0], coords[1], coords[2]-1};
										movement.setTo(to);
										movements.add(movement);
									}

									if (coords[2] < 2 && pieces[coords[0]][coords[1]][coords[2]+1] == -1) //Presun o uroven vyssie
									{
										MillMovement movement = new MillMovement();
										movement.setAction(Action.move);
										movement.setFrom(coords);
										int[] to = {coords[0], coords[1], coords[2]+1};
										movement.setTo(to);
										movements.add(movement);
									}

									// The coords[1] != 1 and coords[0] != 1 guards keep steps on
									// the lines of a ring and out of the unused centre, matching
									// the x%2 and y%2 tests in canMove. For example, (0,1,z)
									// cannot step right into (1,1,z).
									if (coords[0] < 2 && coords[1] != 1 && pieces[coords[0]+1][coords[1]][coords[2]] == -1) //Presun vpravo
									{
										MillMovement movement = new MillMovement();
										movement.setAction(Action.move);
										movement.setFrom(coords);
										int[] to = {coords[0]+1, coords[1], coords[2]};
										movement.setTo(to);
										movements.add(movement);
									}
									if (coords[0] > 0 && coords[1] != 1 && pieces[coords[0]-1][coords[1]][coords[2]] == -1) //Presun vlavo
									{
										MillMovement movement = new MillMovement();
										movement.setAction(Action.move);
										movement.setFrom(coords);
										int[] to = {coords[0]-1, coords[1], coords[2]};
										movement.setTo(to);
										movements.add(movement);
									}
									if (coords[1] < 2 && coords[0] != 1 && pieces[coords[0]][coords[1]+1][coords[2]] == -1) //Presun hore
									{
										MillMovement movement = new MillMovement();
										movement.setAction(Action.move);
										movement.setFrom(coords);
										int[] to = {coords[0], coords[1]+1, coords[2]};
										movement.setTo(to);
										movements.add(movement);
									}
									if (coords[1] > 0 && coords[0] != 1 && pieces[coords[0]][coords[1]-1][coords[2]] == -1) //Presun dole
									{
										MillMovement movement = new MillMovement();
										movement.setAction(Action.move);
										movement.setFrom(coords);
										int[] to = {coords[0], coords[1]-1, coords[2]};
										movement.setTo(to);
										movements.add(movement);
									}
								}
								else { //Ak ma hrac uz len 3 panaciky, moze vybraneho panacika hodit na akekolvek volne miesto na celej hracej ploche
									for (int i=0; i<3; i++) {
										for (int j=0; j<3; j++) {
											if ( !(i==1 && j==1)) { //Ak to nie je stred hracej plochy
												for (int k=0; k<3; k++) {
													if (state.getPieces()[i][j][k] == -1) { //Ak je na danom mieste volno
														MillMovement movement = new MillMovement();
														movement.setAction(Action.move);
														int[] to = {i, j, k};
														movement.setTo(to);
														movement.setFrom(coords);
														movements.add(movement);
													}
												}
											}
										}
									}
								}
							}
						}

						else { //Ak hrac nedal vsetkych panacikov
							for (int i=0; i<3; i++) {
								for (int j=0; j<3; j++) {
									if ( !(i==1 && j==1)) {
										for (int k=0; k<3; k++) {
											if (state.getPieces()[i][j][k] == -1) { //Ak je volne policko, lubovolne policko sa da pouzit
												MillMovement movement = new MillMovement();
												movement.setAction(Action.place);
												int[] to = {i, j, k};
												movement.setTo(to);
												movements.add(movement);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return movements;
	}

	/**
	 * True when the piece at (x,y,z) has an empty neighbour, either another level at the same
	 * position or an adjacent position on the same ring. For example, (1,0,z) may step to (0,0,z)
	 * or (2,0,z) but never to (1,1,z).
	 */
	public static boolean canMove(int x, int y, int z, MillStateTwelve state) {
		int[][][] pieces = state.getPieces();
		return (z > 0 && pieces[x][y][z-1] < 0) || (z < 2 && pieces[x][y][z+1] < 0) || //Presun o uroven v tejto pozicii
				(x%2 == 0 && ((y > 0 && pieces[x][y-1][z] < 0) || (y < 2 && pieces[x][y+1][z] < 0))) || //Presun po vodorovnych osiach v tejto pozicii
				(y%2 == 0 && ((x > 0 && pieces[x-1][y][z] < 0) || (x < 2 && pieces[x+1][y][z] < 0))); //Presun po zvislych osiach v tejto pozicii
	}

	//Metoda, ktora skontroluje, ci je panacik na danom mieste v mlyne alebo nie
	public static boolean inMill(int i, int j, int k, int[][][] pieces) {
		// Checks the three lines through (i,j,k): along x, along y and across the three levels of
		// one position. A line crossing the centre holds -1 there, so it never counts as a mill
		// for a placed piece.
		int player = pieces[i][j][k]; //Target player

		return (pieces[0][j][k] == player && pieces[1][j][k] == player && pieces[2][j][k] == player) || //Ak su vsetky tri 'policka' v tomto ohlade z X osi rovnake
				(pieces[i][0][k] == player && pieces[i][1][k] == player && pieces[i][2][k] == player) || //Ak su vsetky tri 'policka' v tomto ohlade z Y osi rovnake
				(pieces[i][j][0] == player && pieces[i][j][1] == player && pieces[i][j][2] == player); //Ak su vsetky tri policka v tomto ohlade z Z osi rovnake
	}

	//Metoda, ktora zaznamena lubovolny ucinok konkretneho hraca
	public static boolean move(MillMovement move, MillStateTwelve state, int playerNumber) {
		// Returns false only when playerNumber is not on turn or move is null. The move is not
		// checked against movements().
		boolean result = false;

		if (state.getCurrentPlayer() == playerNumber && move != null) {
			MillPlayerTwelve player = state.getPlayers().get(playerNumber);
			MillPlayerTwelve opponent = state.getPlayers().get(1-playerNumber);

			switch (move.getAction()) {
				case place:
					int[] to = move.getTo();
					state.getPieces()[to[0]][to[1]][to[2]] = playerNumber;
					int[] newTo = {to[0], to[1], to[2]};
					// Pieces fill the array in placement order, so slot placedPieces is free.
					// unmove clears slot placedPieces - 1, so moves must be undone in reverse
					// order.
					player.getPieces()[player.getPlacedPieces()] = newTo;
					player.setPiecesAlive(player.getPiecesAlive() + 1);
					player.setPlacedPieces(player.getPlacedPieces() + 1);

					// The shared first phase ends only once both players have placed all 12.
					if (player.getPlacedPieces() == MAX_PIECES) {
						player.setFirstPhaseDone(true);

						if (opponent.isFirstPhaseDone()) {
							state.setFirstPhaseDone(true);
						}
					}

					// A mill keeps the turn with this player. The next move must be a remove, and
					// the turn passes there.
					if (inMill(to[0], to[1], to[2], state.getPieces())) { //Ak nahodou prehadzovanim vytvoril mlyn
						player.setRemoving(true);
					}
					else {
						// The block test applies only after the opponent has finished placing,
						// because until then they can still place.
						if (opponent.isFirstPhaseDone() && !opponent.canMove(state)) { //Ak nahadzovanim zablokoval aj protivnika
							opponent.setLoser(true);
							player.setWinner(true);
							state.setGameOver(true);
						}
						state.setOnTurn(1 - playerNumber);
					}
					break;
				case move:
					int[] from = move.getFrom();
					to = move.getTo();
					state.getPieces()[from[0]][from[1]][from[2]] = -1;
					state.getPieces()[to[0]][to[1]][to[2]] = playerNumber;

					newTo = new int[]{to[0], to[1], to[2]};
					// This needs a prior select. The slot gets a new array, so the movement's from
					// keeps the old square.
					player.getPieces()[player.getSelectedPiece()] = newTo;
					player.setSelectedPiece(-1);
					if (inMill(to[0], to[1], to[2], state.getPieces())) { //Ak nahodou prehadzovanim vytvoril mlyn
						player.setRemoving(true);
					}
					else {
						if (opponent.isFirstPhaseDone() && !opponent.canMove(state)) { //Ak nahadzovanim zablokoval aj protivnika
							opponent.setLoser(true);
							player.setWinner(true);
							state.setGameOver(true);
						}
						state.setOnTurn(1 - playerNumber);
					}
					break;

				case select:
					// Selecting does not pass the turn, so a select and the following move make up
					// one turn.
					int piece = move.getFrom()[0];
					player.setSelectedPiece(piece);
					break;

				case remove:
					piece = move.getFrom()[0];
					player.setRemoving(false);
					// The alive count drops while placedPieces does not, so during the first phase
					// the opponent still places all 12. Losing below 3 pieces applies only after
					// their first phase.
					opponent.setPiecesAlive(opponent.getPiecesAlive() - 1);

					if (opponent.isFirstPhaseDone() && opponent.getPiecesAlive() < 3) {
						opponent.setLoser(true);
						player.setWinner(true);
						state.setGameOver(true);
					}

					from = opponent.getPieces()[piece];
					state.getPieces()[from[0]][from[1]][from[2]] = -1;
					opponent.getPieces()[piece] = new int[] {-1, -1, -1};

					if (opponent.isFirstPhaseDone() && !opponent.canMove(state)) { //Ak odstranenim zablokoval aj protivnika
						opponent.setLoser(true);
						player.setWinner(true);
						state.setGameOver(true);
					}
					// The turn passes even when this remove has just ended the game.
					state.setOnTurn(1 - playerNumber);
					break;
			}
			result = true;
		}
		return result;
	}

	//Vytvori pociatocny stav hry
	public static MillStateTwelve createInitialState(List<MillPlayerTwelve> players) {
		// Numbers follow list order, and the engine expects exactly two players.
		MillStateTwelve state = new MillStateTwelve();
		for (int i=0; i<players.size(); i++) {
			players.get(i).setNumber(i);
		}

		int[][][] pieces = new int[3][3][3];
		for (int i=0; i<3; i++) {
			for (int j=0; j<3; j++) {
				for (int k=0; k<3; k++) {
					pieces[i][j][k] = -1;
				}
			}
		}
		state.setPlayers(players);
		state.setPieces(pieces);
		state.setOnTurn(0); //Zacina hrac s cislom/id 0
		return state;
	}

	//Vytvori objekt ludskeho hraca v pociatocnom stave
	public static MillPlayerTwelve createInitialPlayer() {

		MillPlayerTwelve millPlayerTwelve = new MillPlayerTwelve();

		// A first coordinate of -1 marks a slot as not yet placed or already removed. Every
		// liveness test reads only pieces[i][0].
		int[][] pieces = new int[MAX_PIECES][3];
		for (int i=0; i<MAX_PIECES; i++) {
			pieces[i][0] = -1;
			pieces[i][1] = -1;
			pieces[i][2] = -1;
		}

		millPlayerTwelve.setPieces(pieces);
		millPlayerTwelve.setSelectedPiece(-1);
		millPlayerTwelve.setDifficulty(Difficulty.not_bot);
		return millPlayerTwelve;
	}

	//Vytvori objekt bota v pociatocnom stave
	public static MillPlayerTwelve createInitialBot() {
		MillPlayerTwelve player = new MillPlayerTwelve();

		int[][] pieces = new int[MAX_PIECES][3];
		for (int i=0; i<MAX_PIECES; i++) {
			pieces[i][0] = -1;
			pieces[i][1] = -1;
			pieces[i][2] = -1;
		}

		player.setPieces(pieces);
		player.setBot(true);
		player.setSelectedPiece(-1);
		return player;
	}

	/**
	 * Reverses move(). Each call must undo the latest applied move with the same arguments, since
	 * it rebuilds state from counters and flags rather than from a snapshot.
	 */
	public static void unmove(MillMovement move, MillStateTwelve state, int playerNumber) {
		MillPlayerTwelve player = state.getPlayers().get(playerNumber);
		MillPlayerTwelve opponent = state.getPlayers().get(1-playerNumber);

		switch (move.getAction()) {
			case place:
				// Flags are cleared outright. Before a place the player had fewer than 12 pieces
				// placed, so no first phase, win, loss or pending remove could have been set.
				player.setRemoving(false);
				player.setFirstPhaseDone(false);
				opponent.setLoser(false);
				player.setWinner(false);
				state.setFirstPhaseDone(false);
				state.setGameOver(false);
				state.setOnTurn(playerNumber);

				int[] to = move.getTo();
				state.getPieces()[to[0]][to[1]][to[2]] = -1;

				player.getPieces()[player.getPlacedPieces() - 1] = new int[] {-1, -1, -1};
				player.setPiecesAlive(player.getPiecesAlive() - 1);
				player.setPlacedPieces(player.getPlacedPieces() - 1);

				break;

			case move:
				int[] from = move.getFrom();
				to = move.getTo();

				state.getPieces()[from[0]][from[1]][from[2]] = playerNumber;
				state.getPieces()[to[0]][to[1]][to[2]] = -1;

				// The piece is found by its current square and is selected again, as it was before
				// the move.
				for (int i=0; i<player.getPieces().length; i++) {
					int[] coords = player.getPieces()[i];

					if (coords[0] == to[0] && coords[1] == to[1] && coords[2] == to[2]) {
						int[] newTo = {from[0], from[1], from[2]};
						player.getPieces()[i] = newTo;
						player.setSelectedPiece(i);
					}
				}

				player.setRemoving(false);
				player.setWinner(false);
				opponent.setLoser(false);
				state.setGameOver(false);
				state.setOnTurn(playerNumber);
				break;

			case select:
				player.setSelectedPiece(move.getFrom()[1]);
				break;

			case remove:
				from = move.getFrom();
				player.setRemoving(true);
				opponent.setLoser(false);
				player.setWinner(false);
				state.setGameOver(false);
				opponent.setPiecesAlive(opponent.getPiecesAlive() + 1);
				int piece = from[0];
				int[] newFrom = {from[1], from[2], from[3]};
				opponent.getPieces()[piece] = newFrom;
				// The square gets back the opponent's number, 1 - playerNumber.
				state.getPieces()[from[1]][from[2]][from[3]] = 1 - playerNumber;
				state.setOnTurn(playerNumber);
				break;
		}
	}
}
