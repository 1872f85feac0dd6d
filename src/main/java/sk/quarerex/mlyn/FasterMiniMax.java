/*
 * Picks a move for a mill game by depth-limited minimax search with alpha-beta cutoffs, over one
 * shared MillState that is changed in place and restored after every trial. bestMovement applies
 * each candidate with MillGame.move, scores it with min or max, and undoes it with
 * MillGame.unmove. max asks MillGame.movements for the moves of the side on move. min builds its
 * replies itself: removing an opposing piece, placing a piece, selecting a piece and then stepping
 * it to a neighbouring point, or flying to any empty point when three or fewer pieces remain. A
 * turn that forms a mill keeps the same side on move at the same depth, so only a change of side
 * uses up a ply, and the state must not be read elsewhere while a search runs because every undo
 * must match its change.
 */
package sk.quarerex.mlyn;

import java.util.Collections;
import java.util.List;

public class FasterMiniMax
{
	/**
	 * Sentinel bounds. This is the starting value of a running maximum; a real score must rise
	 * above it to be recorded as best.
	 */
	private static int negativeInfinity = Integer.MIN_VALUE;
	/**
	 * Starting value of a running minimum, and the bound max receives when a mill keeps the turn;
	 * its cutoff test can then only fire if max reaches Integer.MAX_VALUE.
	 */
	private static int positiveInfinity = Integer.MAX_VALUE;

	/**
	 * Returns the move from moves with the highest search score for playerNumber, searching depth
	 * changes of turn below it. The list is shuffled in place, so it must be modifiable when it
	 * holds more than one move. The state is changed and restored for each candidate.
	 */
	public static MillMovement bestMovement(MillState state, List<MillMovement> moves, int playerNumber, int depth)
	{
		// A single move needs no search and is returned as is, leaving the list and the state
		// untouched.
		if (moves.size() != 1)
		{
			// Shuffling before the strict comparison below makes the choice among equally scored
			// moves random, because the first of them in the shuffled order wins.
			Collections.shuffle(moves);

			int max = negativeInfinity;
			// Index into the shuffled list; it stays 0 if no score rises above negativeInfinity.
			int bestMove = 0;

			int i = 0;
			for (MillMovement move : moves)
			{
				// MillGame.move changes the state in place, including whose turn it is, which the
				// test below reads.
				MillGame.move(move, state, playerNumber);
				int result;
				// If the same player is still on turn, the move formed a mill and a removal is
				// pending. max then continues at the same depth with no cutoff bound; otherwise
				// the opponent replies one ply deeper.
				if (state.getCurrentPlayer() == playerNumber)
				{
					result = max(state, positiveInfinity, depth, playerNumber);
				}
				else
				{
					// Passing the best score so far lets min stop as soon as one reply proves this
					// move can't beat it. For example, with max 5 a reply worth 3 ends that call
					// with 3, which then loses the comparison below.
					result = min(state, max, depth - 1, playerNumber);
				}
				if (result > max)
				{
					max = result;
					bestMove = i;
				}
				// Undone before the next candidate so that every candidate is searched from the
				// same position.
				MillGame.unmove(move, state, playerNumber);
				i++;
			}

			return moves.get(bestMove);
		}
		return moves.get(0);
	}

	/**
	 * Minimising step: returns the lowest score, by evaluateFor(playerForEval), that the side on
	 * move can force within depth changes of turn. max is the caller's best score so far, and once
	 * min falls to it or below, the remaining replies can't change the caller's choice, so min is
	 * returned at once. Replies are made by editing the state directly, and each is undone before
	 * the next. If no reply is found, Integer.MAX_VALUE comes back.
	 */
	public static int min(MillState state, int max, int depth, int playerForEval)
	{
		int min;
		// The leaf case is the else at the end: at depth 0, or once the game is over, the position
		// is scored statically.
		if (depth != 0 && !state.isGameOver())
		{
			min = positiveInfinity;

			// playerNumber here is the side on move, whose choices are minimised; playerForEval
			// stays fixed through the whole recursion.
			int playerNumber = state.getCurrentPlayer();
			MillPlayer player = state.getPlayers().get(playerNumber);
			MillPlayer opponent = state.getPlayers().get(1 - playerNumber);

			// A pending removal counts as a reply of its own, and each removable opposing piece is
			// taken in turn.
			if (player.isRemoving())
			{
				// If every opposing piece sits in a mill, any of them may be taken; otherwise
				// pieces in mills are skipped.
				boolean opponentHasAllInMills = opponent.allPiecesInMills(state);
				for (int i = 0; i < opponent.getPieces().length; i++)
				{
					int[] coords = opponent.getPieces()[i];
					// A negative first coordinate marks a piece that is not on the board.
					if (coords[0] >= 0 &&
							(opponentHasAllInMills || !MillGame.inMill(coords[0], coords[1], coords[2], state.getPieces())))
					{
						player.setRemoving(false);
						opponent.setPiecesAlive(opponent.getPiecesAlive() - 1);
						// Dropping under three pieces ends the game only once the opponent has
						// finished placing.
						if (opponent.isFirstPhaseDone() && opponent.getPiecesAlive() < 3)
						{
							opponent.setLoser(true);
							player.setWinner(true);
							state.setGameOver(true);
						}

						int[] from = opponent.getPieces()[i];
						// The coordinates are saved before they are overwritten with -1, so the
						// undo below can put the piece back.
						int savedCoord0 = from[0];
						int savedCoord1 = from[1];
						int savedCoord2 = from[2];
						state.getPieces()[from[0]][from[1]][from[2]] = -1;
						from[0] = -1;
						from[1] = -1;
						from[2] = -1;
						// Checked after the piece is off the board, so canMove sees the position
						// the opponent will actually face.
						if (opponent.isFirstPhaseDone() && !opponent.canMove(state))
						{
							opponent.setLoser(true);
							player.setWinner(true);
							state.setGameOver(true);
						}
						// A removal always passes the turn, so it uses up a ply and max is called
						// one level shallower.
						state.setOnTurn(1 - playerNumber);
						int result = max(state, min, depth - 1, playerForEval);
						if (result < min)
						{
							min = result;
						}
						// The undo restores the entry flags: removing was true, and the game-over
						// flags were false because the method only runs this loop when the game
						// was not over.
						player.setRemoving(true);
						opponent.setLoser(false);
						player.setWinner(false);
						state.setGameOver(false);
						opponent.setPiecesAlive(opponent.getPiecesAlive() + 1);
						from = opponent.getPieces()[i];
						from[0] = savedCoord0;
						from[1] = savedCoord1;
						from[2] = savedCoord2;
						// The freed cell gets the opponent's number, 1 - playerNumber, since the
						// removed piece was the opponent's.
						state.getPieces()[savedCoord0][savedCoord1][savedCoord2] = 1 - playerNumber;
						state.setOnTurn(playerNumber);

						// Cutoff: the caller already holds max, so a reply this low settles that
						// this branch won't be chosen.
						if (min <= max)
						{
							return min;
						}
					}
				}
			}
			else
			{
				// After placing, a move takes two calls. The call with no piece selected tries
				// every selection, and a nested call at the same depth tries the destinations of
				// the selected piece.
				if (player.isFirstPhaseDone())
				{
					if (player.getSelectedPiece() < 0)
					{
						int[][] pieces = player.getPieces();
						for (int i = 0; i < pieces.length; i++)
						{
							// A piece is a candidate if it is on the board and either has a free
							// neighbour or the player has three or fewer pieces and may fly.
							if (pieces[i][0] >= 0 &&
									(MillGame.canMove(pieces[i][0], pieces[i][1], pieces[i][2], state) ||
											player.getPiecesAlive() <=
													3))
							{
								player.setSelectedPiece(i);
								int result;
								// At depth 1 the selection is scored at once without trying
								// destinations: evaluateFor minus one, so 4 becomes 3. The score
								// is -9 instead once the other side has under three pieces and
								// placing has finished.
								if (depth == 1)
								{
									result = state.evaluateFor(playerForEval) - 1;
									if (state.getPlayers().get(1 - playerNumber).getPiecesAlive() < 3 &&
											state.isFirstPhaseDone())
									{
										result = -9;
									}
								}
								else
								{
									// Same depth, because selecting does not change the turn.
									// Passing negativeInfinity as the bound means the nested call
									// never cuts off and returns the true minimum over the
									// destinations.
									result = min(state, negativeInfinity, depth, playerForEval);
								}
								if (result < min)
								{
									min = result;
								}
								// The selection is cleared before the next candidate, so the
								// nested call only ever sees one selected piece.
								player.setSelectedPiece(-1);
								if (min <= max)
								{
									return min;
								}
							}
						}
					}
					// Only true when this call was entered with a piece already selected, that is
					// the nested call above, because the selection loop leaves the selection at
					// -1.
					if (player.getSelectedPiece() >= 0)
					{
						// coords is the selected piece's row in player.getPieces(). Both it and
						// the board cell are updated for every trial move and restored afterwards.
						int[] coords = player.getPieces()[player.getSelectedPiece()];
						int[][][] pieces = state.getPieces();
						// With more than three pieces the piece may only step to a neighbouring
						// point, and which points are neighbours depends on which of the first two
						// indices equals 1.
						if (player.getPiecesAlive() > 3)
						{
							// First index 1: the neighbours are the same point with first index 0
							// or 2, and the points one step along the last index.
							if (coords[0] == 1)
							{
								// Trial move to first index 0, tried only when that cell is empty
								// (-1).
								if (pieces[0][coords[1]][coords[2]] == -1)
								{
									int piece = player.getSelectedPiece();
									state.getPieces()[coords[0]][coords[1]][coords[2]] = -1;
									state.getPieces()[0][coords[1]][coords[2]] = playerNumber;
									int savedCoord0 = coords[0];
									coords[0] = 0;
									player.getPieces()[piece][0] = 0;
									// The selection is cleared for the recursion so that this
									// player's next move starts with a fresh selection; the undo
									// restores it.
									player.setSelectedPiece(-1);

									// A new mill keeps the turn and sets the removing flag, so the
									// next call on this player takes the removal; otherwise the
									// opponent gets the turn.
									if (MillGame.inMill(coords[0], coords[1], coords[2], state.getPieces()))
									{
										player.setRemoving(true);
									}
									else
									{
										// Checked only when the turn passes; after a mill the
										// removal branch makes this check instead.
										if (opponent.isFirstPhaseDone() && !opponent.canMove(state))
										{
											opponent.setLoser(true);
											player.setWinner(true);
											state.setGameOver(true);
										}
										state.setOnTurn(1 - playerNumber);
									}
									int result;
									// If the turn is kept, a removal is pending. At depth 1 it is
									// scored as evaluateFor minus one (or -9 as above); deeper,
									// min continues at the same depth to try the removals.
									if (state.getCurrentPlayer() == playerNumber)
									{
										if (depth == 1 && player.isRemoving())
										{
											result = state.evaluateFor(playerForEval) - 1;
											if (state.getPlayers().get(1 - playerNumber).getPiecesAlive() < 3 &&
													state.isFirstPhaseDone())
											{
												result = -9;
											}
										}
										else
										{
											result = min(state, negativeInfinity, depth, playerForEval);
										}
									}
									else
									{
										// If the turn passed, the opponent maximises one ply
										// deeper, with the current min as its cutoff bound.
										result = max(state, min, depth - 1, playerForEval);
									}

									if (result < min)
									{
										min = result;
									}
									// The old cell is refilled before coords is reset, because the
									// next line still needs coords to find the new cell to clear.
									state.getPieces()[savedCoord0][coords[1]][coords[2]] = playerNumber;
									state.getPieces()[coords[0]][coords[1]][coords[2]] = -1;
									player.getPieces()[piece][0] = savedCoord0;
									coords[0] = savedCoord0;
									player.setSelectedPiece(piece);
									// The flags go back to their entry values; removing and the
									// game-over flags were false when this branch began.
									player.setRemoving(false);
									player.setWinner(false);
									opponent.setLoser(false);
									state.setGameOver(false);
									state.setOnTurn(playerNumber);
									if (min <= max)
									{
										return min;
									}
								}
								// Trial move to first index 2, with the same steps as the move to
								// 0.
								if (pieces[2][coords[1]][coords[2]] == -1)
								{
									int piece = player.getSelectedPiece();
									state.getPieces()[coords[0]][coords[1]][coords[2]] = -1;
									state.getPieces()[2][coords[1]][coords[2]] = playerNumber;
									int savedCoord0 = coords[0];
									coords[0] = 2;
									player.getPieces()[piece][0] = 2;
									player.setSelectedPiece(-1);

									if (MillGame.inMill(coords[0], coords[1], coords[2], state.getPieces()))
									{
										player.setRemoving(true);
									}
									else
									{
										if (opponent.isFirstPhaseDone() && !opponent.canMove(state))
										{
											opponent.setLoser(true);
											player.setWinner(true);
											state.setGameOver(true);
										}
										state.setOnTurn(1 - playerNumber);
									}
									int result;
									if (state.getCurrentPlayer() == playerNumber)
									{
										if (depth == 1 && player.isRemoving())
										{
											result = state.evaluateFor(playerForEval) - 1;
											if (state.getPlayers().get(1 - playerNumber).getPiecesAlive() < 3 &&
													state.isFirstPhaseDone())
											{
												result = -9;
											}
										}
										else
										{
											result = min(state, negativeInfinity, depth, playerForEval);
										}
									}
									else
									{
										result = max(state, min, depth - 1, playerForEval);
									}

									if (result < min)
									{
										min = result;
									}
									state.getPieces()[savedCoord0][coords[1]][coords[2]] = playerNumber;
									state.getPieces()[coords[0]][coords[1]][coords[2]] = -1;
									coords[0] = savedCoord0;
									player.getPieces()[piece][0] = savedCoord0;
									player.setSelectedPiece(piece);
									player.setRemoving(false);
									player.setWinner(false);
									opponent.setLoser(false);
									state.setGameOver(false);
									state.setOnTurn(playerNumber);
									if (min <= max)
									{
										return min;
									}
								}
								// Trial step down the last index; coords[2] > 0 keeps the index
								// inside 0..2.
								if (coords[2] > 0 && pieces[1][coords[1]][coords[2] - 1] == -1)
								{
									int piece = player.getSelectedPiece();
									state.getPieces()[coords[0]][coords[1]][coords[2]] = -1;
									state.getPieces()[coords[0]][coords[1]][coords[2] - 1] = playerNumber;
									coords[2]--;
									player.getPieces()[piece][2] = coords[2];
									player.setSelectedPiece(-1);

									if (MillGame.inMill(coords[0], coords[1], coords[2], state.getPieces()))
									{
										player.setRemoving(true);
									}
									else
									{
										if (opponent.isFirstPhaseDone() && !opponent.canMove(state))
										{
											opponent.setLoser(true);
											player.setWinner(true);
											state.setGameOver(true);
										}
										state.setOnTurn(1 - playerNumber);
									}
									int result;
									if (state.getCurrentPlayer() == playerNumber)
									{
										if (depth == 1 && player.isRemoving())
										{
											result = state.evaluateFor(playerForEval) - 1;
											if (state.getPlayers().get(1 - playerNumber).getPiecesAlive() < 3 &&
													state.isFirstPhaseDone())
											{
												result = -9;
											}
										}
										else
										{
											result = min(state, negativeInfinity, depth, playerForEval);
										}
									}
									else
									{
										result = max(state, min, depth - 1, playerForEval);
									}

									if (result < min)
									{
										min = result;
									}
									// After the decrement, the old cell is at coords[2] + 1.
									state.getPieces()[coords[0]][coords[1]][coords[2] + 1] = playerNumber;
									state.getPieces()[coords[0]][coords[1]][coords[2]] = -1;
									coords[2]++;
									player.getPieces()[piece][2] = coords[2];
									player.setSelectedPiece(piece);
									player.setRemoving(false);
									player.setWinner(false);
									opponent.setLoser(false);
									state.setGameOver(false);
									state.setOnTurn(playerNumber);
									if (min <= max)
									{
										return min;
									}
								}
								// Trial step up the last index. It is the last direction in this
								// branch, so no cutoff test follows; the method returns min
								// straight after.
								if (coords[2] < 2 && pieces[1][coords[1]][coords[2] + 1] == -1)
								{
									int piece = player.getSelectedPiece();
									state.getPieces()[coords[0]][coords[1]][coords[2]] = -1;
									state.getPieces()[coords[0]][coords[1]][coords[2] + 1] = playerNumber;
									coords[2]++;
									player.getPieces()[piece][2] = coords[2];
									player.setSelectedPiece(-1);

									if (MillGame.inMill(coords[0], coords[1], coords[2], state.getPieces()))
									{
										player.setRemoving(true);
									}
									else
									{
										if (opponent.isFirstPhaseDone() && !opponent.canMove(state))
										{
											opponent.setLoser(true);
											player.setWinner(true);
											state.setGameOver(true);
										}
										state.setOnTurn(1 - playerNumber);
									}
									int result;
									if (state.getCurrentPlayer() == playerNumber)
									{
										if (depth == 1 && player.isRemoving())
										{
											result = state.evaluateFor(playerForEval) - 1;
											if (state.getPlayers().get(1 - playerNumber).getPiecesAlive() < 3 &&
													state.isFirstPhaseDone())
											{
												result = -9;
											}
										}
										else
										{
											result = min(state, negativeInfinity, depth, playerForEval);
										}
									}
									else
									{
										result = max(state, min, depth - 1, playerForEval);
									}

									if (result < min)
									{
										min = result;
									}

									// After the increment, the old cell is at coords[2] - 1.
									state.getPieces()[coords[0]][coords[1]][coords[2] - 1] = playerNumber;
									state.getPieces()[coords[0]][coords[1]][coords[2]] = -1;
									coords[2]--;
									player.getPieces()[piece][2] = coords[2];
									player.setSelectedPiece(piece);
									player.setRemoving(false);
									player.setWinner(false);
									opponent.setLoser(false);
									state.setGameOver(false);
									state.setOnTurn(playerNumber);
								}
							}
							else if (coords[1] == 1)
							{
								// Second index 1, where the first index can't also be 1 because
								// such cells are never filled. The neighbours are second index 0
								// or 2 and one step along the last index; this is the move to
								// second index 0.
								if (pieces[coords[0]][0][coords[2]] == -1)
								{
									int piece = player.getSelectedPiece();
									state.getPieces()[coords[0]][coords[1]][coords[2]] = -1;
									state.getPieces()[coords[0]][0][coords[2]] = playerNumber;
									int savedCoord1 = coords[1];
									coords[1] = 0;
									player.getPieces()[piece][1] = coords[1];
									player.setSelectedPiece(-1);

									if (MillGame.inMill(coords[0], coords[1], coords[2], state.getPieces()))
									{
										player.setRemoving(true);
									}
									else
									{
										if (opponent.isFirstPhaseDone() && !opponent.canMove(state))
										{
											opponent.setLoser(true);
											player.setWinner(true);
											state.setGameOver(true);
										}
										state.setOnTurn(1 - playerNumber);
									}
									int result;
									if (state.getCurrentPlayer() == playerNumber)
									{
										if (depth == 1 && player.isRemoving())
										{
											result = state.evaluateFor(playerForEval) - 1;
											if (state.getPlayers().get(1 - playerNumber).getPiecesAlive() < 3 &&
													state.isFirstPhaseDone())
											{
												result = -9;
											}
										}
										else
										{
											result = min(state, negativeInfinity, depth, playerForEval);
										}
									}
									else
									{
										result = max(state, min, depth - 1, playerForEval);
									}

									if (result < min)
									{
										min = result;
									}
									state.getPieces()[coords[0]][savedCoord1][coords[2]] = playerNumber;
									state.getPieces()[coords[0]][coords[1]][coords[2]] = -1;
									coords[1] = savedCoord1;
									player.getPieces()[piece][1] = coords[1];
									player.setSelectedPiece(piece);
									player.setRemoving(false);
									player.setWinner(false);
									opponent.setLoser(false);
									state.setGameOver(false);
									state.setOnTurn(playerNumber);
									if (min <= max)
									{
										return min;
									}
								}
								// Trial move to second index 2.
								if (pieces[coords[0]][2][coords[2]] == -1)
								{
									int piece = player.getSelectedPiece();
									state.getPieces()[coords[0]][coords[1]][coords[2]] = -1;
									state.getPieces()[coords[0]][2][coords[2]] = playerNumber;
									int savedCoord1 = coords[1];
									coords[1] = 2;
									player.getPieces()[piece][1] = coords[1];
									player.setSelectedPiece(-1);

									if (MillGame.inMill(coords[0], coords[1], coords[2], state.getPieces()))
									{
										player.setRemoving(true);
									}
									else
									{
										if (opponent.isFirstPhaseDone() && !opponent.canMove(state))
										{
											opponent.setLoser(true);
											player.setWinner(true);
											state.setGameOver(true);
										}
										state.setOnTurn(1 - playerNumber);
									}
									int result;
									if (state.getCurrentPlayer() == playerNumber)
									{
										if (depth == 1 && player.isRemoving())
										{
											result = state.evaluateFor(playerForEval) - 1;
											if (state.getPlayers().get(1 - playerNumber).getPiecesAlive() < 3 &&
													state.isFirstPhaseDone())
											{
												result = -9;
											}
										}
										else
										{
											result = min(state, negativeInfinity, depth, playerForEval);
										}
									}
									else
									{
										result = max(state, min, depth - 1, playerForEval);
									}

									if (result < min)
									{
										min = result;
									}
									state.getPieces()[coords[0]][savedCoord1][coords[2]] = playerNumber;
									state.getPieces()[coords[0]][coords[1]][coords[2]] = -1;
									coords[1] = savedCoord1;
									player.getPieces()[piece][1] = coords[1];
									player.setSelectedPiece(piece);
									player.setRemoving(false);
									player.setWinner(false);
									opponent.setLoser(false);
									state.setGameOver(false);
									state.setOnTurn(playerNumber);
									if (min <= max)
									{
										return min;
									}
								}
								// Step down the last index, mirroring the first-index-1 branch.
								if (coords[2] > 0 && pieces[coords[0]][1][coords[2] - 1] == -1)
								{
									int piece = player.getSelectedPiece();
									state.getPieces()[coords[0]][coords[1]][coords[2]] = -1;
									state.getPieces()[coords[0]][coords[1]][coords[2] - 1] = playerNumber;
									coords[2]--;
									player.getPieces()[piece][2] = coords[2];
									player.setSelectedPiece(-1);

									if (MillGame.inMill(coords[0], coords[1], coords[2], state.getPieces()))
									{
										player.setRemoving(true);
									}
									else
									{
										if (opponent.isFirstPhaseDone() && !opponent.canMove(state))
										{
											opponent.setLoser(true);
											player.setWinner(true);
											state.setGameOver(true);
										}
										state.setOnTurn(1 - playerNumber);
									}
									int result;
									if (state.getCurrentPlayer() == playerNumber)
									{
										if (depth == 1 && player.isRemoving())
										{
											result = state.evaluateFor(playerForEval) - 1;
											if (state.getPlayers().get(1 - playerNumber).getPiecesAlive() < 3 &&
													state.isFirstPhaseDone())
											{
												result = -9;
											}
										}
										else
										{
											result = min(state, negativeInfinity, depth, playerForEval);
										}
									}
									else
									{
										result = max(state, min, depth - 1, playerForEval);
									}

									if (result < min)
									{
										min = result;
									}
									state.getPieces()[coords[0]][coords[1]][coords[2] + 1] = playerNumber;
									state.getPieces()[coords[0]][coords[1]][coords[2]] = -1;
									coords[2]++;
									player.getPieces()[piece][2] = coords[2];
									player.setSelectedPiece(piece);
									player.setRemoving(false);
									player.setWinner(false);
									opponent.setLoser(false);
									state.setGameOver(false);
									state.setOnTurn(playerNumber);
									if (min <= max)
									{
										return min;
									}
								}
								// Step up the last index. It is the last direction here, so there
								// is no cutoff test.
								if (coords[2] < 2 && pieces[coords[0]][1][coords[2] + 1] == -1)
								{
									int piece = player.getSelectedPiece();
									state.getPieces()[coords[0]][coords[1]][coords[2]] = -1;
									state.getPieces()[coords[0]][coords[1]][coords[2] + 1] = playerNumber;
									coords[2]++;
									player.getPieces()[piece][2] = coords[2];
									player.setSelectedPiece(-1);

									if (MillGame.inMill(coords[0], coords[1], coords[2], state.getPieces()))
									{
										player.setRemoving(true);
									}
									else
									{
										if (opponent.isFirstPhaseDone() && !opponent.canMove(state))
										{
											opponent.setLoser(true);
											player.setWinner(true);
											state.setGameOver(true);
										}
										state.setOnTurn(1 - playerNumber);
									}
									int result;
									if (state.getCurrentPlayer() == playerNumber)
									{
										if (depth == 1 && player.isRemoving())
										{
											result = state.evaluateFor(playerForEval) - 1;
											if (state.getPlayers().get(1 - playerNumber).getPiecesAlive() < 3 &&
													state.isFirstPhaseDone())
											{
												result = -9;
											}
										}
										else
										{
											result = min(state, negativeInfinity, depth, playerForEval);
										}
									}
									else
									{
										result = max(state, min, depth - 1, playerForEval);
									}

									if (result < min)
									{
										min = result;
									}
									state.getPieces()[coords[0]][coords[1]][coords[2] - 1] = playerNumber;
									state.getPieces()[coords[0]][coords[1]][coords[2]] = -1;
									coords[2]--;
									player.getPieces()[piece][2] = coords[2];
									player.setSelectedPiece(piece);
									player.setRemoving(false);
									player.setWinner(false);
									opponent.setLoser(false);
									state.setGameOver(false);
									state.setOnTurn(playerNumber);
								}
							}
							else
							{
								// Neither of the first two indices is 1. The last index stays
								// fixed and the piece steps by one along the first or second index
								// within 0..2; from (0,0,k), for example, the candidates are
								// (1,0,k) and (0,1,k).
								if (coords[0] < 2)
								{
									if (pieces[coords[0] + 1][coords[1]][coords[2]] == -1)
									{
										int piece = player.getSelectedPiece();
										state.getPieces()[coords[0]][coords[1]][coords[2]] = -1;
										state.getPieces()[coords[0] + 1][coords[1]][coords[2]] = playerNumber;
										coords[0]++;
										player.getPieces()[piece][0] = coords[0];
										player.setSelectedPiece(-1);

										if (MillGame.inMill(coords[0], coords[1], coords[2], state.getPieces()))
										{
											player.setRemoving(true);
										}
										else
										{
											if (opponent.isFirstPhaseDone() && !opponent.canMove(state))
											{
												opponent.setLoser(true);
												player.setWinner(true);
												state.setGameOver(true);
											}
											state.setOnTurn(1 - playerNumber);
										}
										int result;
										if (state.getCurrentPlayer() == playerNumber)
										{
											if (depth == 1 && player.isRemoving())
											{
												result = state.evaluateFor(playerForEval) - 1;
												if (state.getPlayers().get(1 - playerNumber).getPiecesAlive() < 3 &&
														state.isFirstPhaseDone())
												{
													result = -9;
												}
											}
											else
											{
												result = min(state, negativeInfinity, depth, playerForEval);
											}
										}
										else
										{
											result = max(state, min, depth - 1, playerForEval);
										}

										if (result < min)
										{
											min = result;
										}
										// coords[0] still holds the new first index, so the old
										// cell is at coords[0] - 1.
										state.getPieces()[coords[0] - 1][coords[1]][coords[2]] = playerNumber;
										state.getPieces()[coords[0]][coords[1]][coords[2]] = -1;
										coords[0]--;
										player.getPieces()[piece][0] = coords[0];
										player.setSelectedPiece(piece);
										player.setRemoving(false);
										player.setWinner(false);
										opponent.setLoser(false);
										state.setGameOver(false);
										state.setOnTurn(playerNumber);
										if (min <= max)
										{
											return min;
										}
									}
								}
								// Step down the first index; the old cell is then at coords[0] +
								// 1.
								if (coords[0] > 0)
								{
									if (pieces[coords[0] - 1][coords[1]][coords[2]] == -1)
									{
										int piece = player.getSelectedPiece();

										state.getPieces()[coords[0]][coords[1]][coords[2]] = -1;
										state.getPieces()[coords[0] - 1][coords[1]][coords[2]] = playerNumber;
										coords[0]--;
										player.getPieces()[piece][0] = coords[0];
										player.setSelectedPiece(-1);

										if (MillGame.inMill(coords[0], coords[1], coords[2], state.getPieces()))
										{
											player.setRemoving(true);
										}
										else
										{
											if (opponent.isFirstPhaseDone() && !opponent.canMove(state))
											{
												opponent.setLoser(true);
												player.setWinner(true);
												state.setGameOver(true);
											}
											state.setOnTurn(1 - playerNumber);
										}
										int result;
										if (state.getCurrentPlayer() == playerNumber)
										{
											if (depth == 1 && player.isRemoving())
											{
												result = state.evaluateFor(playerForEval) - 1;
												if (state.getPlayers().get(1 - playerNumber).getPiecesAlive() < 3 &&
														state.isFirstPhaseDone())
												{
													result = -9;
												}
											}
											else
											{
												result = min(state, negativeInfinity, depth, playerForEval);
											}
										}
										else
										{
											result = max(state, min, depth - 1, playerForEval);
										}

										if (result < min)
										{
											min = result;
										}
										state.getPieces()[coords[0] + 1][coords[1]][coords[2]] = playerNumber;
										state.getPieces()[coords[0]][coords[1]][coords[2]] = -1;
										coords[0]++;
										player.getPieces()[piece][0] = coords[0];
										player.setSelectedPiece(piece);
										player.setRemoving(false);
										player.setWinner(false);
										opponent.setLoser(false);
										state.setGameOver(false);
										state.setOnTurn(playerNumber);
										if (min <= max)
										{
											return min;
										}
									}
								}
								// Step up the second index.
								if (coords[1] < 2)
								{
									if (pieces[coords[0]][coords[1] + 1][coords[2]] == -1)
									{
										int piece = player.getSelectedPiece();
										state.getPieces()[coords[0]][coords[1]][coords[2]] = -1;
										state.getPieces()[coords[0]][coords[1] + 1][coords[2]] = playerNumber;
										coords[1]++;
										player.getPieces()[piece][1] = coords[1];
										player.setSelectedPiece(-1);

										if (MillGame.inMill(coords[0], coords[1], coords[2], state.getPieces()))
										{
											player.setRemoving(true);
										}
										else
										{
											if (opponent.isFirstPhaseDone() && !opponent.canMove(state))
											{
												opponent.setLoser(true);
												player.setWinner(true);
												state.setGameOver(true);
											}
											state.setOnTurn(1 - playerNumber);
										}
										int result;
										if (state.getCurrentPlayer() == playerNumber)
										{
											if (depth == 1 && player.isRemoving())
											{
												result = state.evaluateFor(playerForEval) - 1;
												if (state.getPlayers().get(1 - playerNumber).getPiecesAlive() < 3 &&
														state.isFirstPhaseDone())
												{
													result = -9;
												}
											}
											else
											{
												result = min(state, negativeInfinity, depth, playerForEval);
											}
										}
										else
										{
											result = max(state, min, depth - 1, playerForEval);
										}

										if (result < min)
										{
											min = result;
										}
										state.getPieces()[coords[0]][coords[1] - 1][coords[2]] = playerNumber;
										state.getPieces()[coords[0]][coords[1]][coords[2]] = -1;
										coords[1]--;
										player.getPieces()[piece][1] = coords[1];
										player.setSelectedPiece(piece);
										player.setRemoving(false);
										player.setWinner(false);
										opponent.setLoser(false);
										state.setGameOver(false);
										state.setOnTurn(playerNumber);
										if (min <= max)
										{
											return min;
										}
									}
								}
								// Step down the second index. It is the last direction, so no
								// cutoff test is needed.
								if (coords[1] > 0)
								{
									if (pieces[coords[0]][coords[1] - 1][coords[2]] == -1)
									{
										int piece = player.getSelectedPiece();
										state.getPieces()[coords[0]][coords[1]][coords[2]] = -1;
										state.getPieces()[coords[0]][coords[1] - 1][coords[2]] = playerNumber;
										coords[1]--;
										player.getPieces()[piece][1] = coords[1];
										player.setSelectedPiece(-1);

										if (MillGame.inMill(coords[0], coords[1], coords[2], state.getPieces()))
										{
											player.setRemoving(true);
										}
										else
										{
											if (opponent.isFirstPhaseDone() && !opponent.canMove(state))
											{
												opponent.setLoser(true);
												player.setWinner(true);
												state.setGameOver(true);
											}
											state.setOnTurn(1 - playerNumber);
										}
										int result;
										if (state.getCurrentPlayer() == playerNumber)
										{
											if (depth == 1 && player.isRemoving())
											{
												result = state.evaluateFor(playerForEval) - 1;
												if (state.getPlayers().get(1 - playerNumber).getPiecesAlive() < 3 &&
														state.isFirstPhaseDone())
												{
													result = -9;
												}
											}
											else
											{
												result = min(state, negativeInfinity, depth, playerForEval);
											}
										}
										else
										{
											result = max(state, min, depth - 1, playerForEval);
										}

										if (result < min)
										{
											min = result;
										}
										state.getPieces()[coords[0]][coords[1] + 1][coords[2]] = playerNumber;
										state.getPieces()[coords[0]][coords[1]][coords[2]] = -1;
										coords[1]++;
										player.getPieces()[piece][1] = coords[1];
										player.setSelectedPiece(piece);
										player.setRemoving(false);
										player.setWinner(false);
										opponent.setLoser(false);
										state.setGameOver(false);
										state.setOnTurn(playerNumber);
									}
								}
							}
						}
						else
						{
							// With three or fewer pieces, the selected piece may fly to any empty
							// cell, skipping the cells whose first two indices are both 1.
							for (int i = 0; i < 3; i++)
							{
								for (int j = 0; j < 3; j++)
								{
									if (i == 1 && j == 1)
									{
										continue;
									}
									for (int k = 0; k < 3; k++)
									{
										if (state.getPieces()[i][j][k] == -1)
										{

											int piece = player.getSelectedPiece();
											state.getPieces()[coords[0]][coords[1]][coords[2]] = -1;
											state.getPieces()[i][j][k] = playerNumber;
											// All three coordinates are saved because a flying
											// move can change each of them.
											int savedCoord0 = coords[0];
											int savedCoord1 = coords[1];
											int savedCoord2 = coords[2];
											coords[0] = i;
											coords[1] = j;
											coords[2] = k;
											player.getPieces()[piece][0] = i;
											player.getPieces()[piece][1] = j;
											player.getPieces()[piece][2] = k;
											player.setSelectedPiece(-1);

											if (MillGame.inMill(coords[0], coords[1], coords[2], state.getPieces()))
											{
												player.setRemoving(true);
											}
											else
											{
												if (opponent.isFirstPhaseDone() && !opponent.canMove(state))
												{
													opponent.setLoser(true);
													player.setWinner(true);
													state.setGameOver(true);
												}
												state.setOnTurn(1 - playerNumber);
											}
											int result;
											if (state.getCurrentPlayer() == playerNumber)
											{
												if (depth == 1 && player.isRemoving())
												{
													result = state.evaluateFor(playerForEval) - 1;
													if (state.getPlayers().get(1 - playerNumber).getPiecesAlive() < 3 &&
															state.isFirstPhaseDone())
													{
														result = -9;
													}
												}
												else
												{
													result = min(state, negativeInfinity, depth, playerForEval);
												}
											}
											else
											{
												result = max(state, min, depth - 1, playerForEval);
											}

											if (result < min)
											{
												min = result;
											}
											// The old cell is refilled first, then the new cell is
											// cleared through coords, and only then is coords
											// reset.
											state.getPieces()[savedCoord0][savedCoord1][savedCoord2] = playerNumber;
											state.getPieces()[coords[0]][coords[1]][coords[2]] = -1;
											coords[0] = savedCoord0;
											coords[1] = savedCoord1;
											coords[2] = savedCoord2;
											player.getPieces()[piece][0] = savedCoord0;
											player.getPieces()[piece][1] = savedCoord1;
											player.getPieces()[piece][2] = savedCoord2;
											player.setSelectedPiece(piece);
											player.setRemoving(false);
											player.setWinner(false);
											opponent.setLoser(false);
											state.setGameOver(false);
											state.setOnTurn(playerNumber);
											if (min <= max)
											{
												return min;
											}

										}
									}
								}
							}
						}
					}
				}
				else
				{
					// Placing phase: every empty cell is tried for the next piece, which fills
					// slot placedPieces of the player's piece list.
					for (int i = 0; i < 3; i++)
					{
						for (int j = 0; j < 3; j++)
						{
							if (i == 1 && j == 1)
							{
								continue;
							}
							for (int k = 0; k < 3; k++)
							{
								if (state.getPieces()[i][j][k] == -1)
								{
									state.getPieces()[i][j][k] = playerNumber;
									player.getPieces()[player.getPlacedPieces()][0] = i;
									player.getPieces()[player.getPlacedPieces()][1] = j;
									player.getPieces()[player.getPlacedPieces()][2] = k;
									// Placing adds a piece, so the alive and placed counts rise
									// together here and fall together in the undo.
									player.setPiecesAlive(player.getPiecesAlive() + 1);
									player.setPlacedPieces(player.getPlacedPieces() + 1);

									// Reaching MillGame.MAX_PIECES ends this player's placing. The
									// state leaves placing only when the opponent has also
									// finished.
									if (player.getPlacedPieces() == MillGame.MAX_PIECES)
									{
										player.setFirstPhaseDone(true);
										if (opponent.isFirstPhaseDone())
										{
											state.setFirstPhaseDone(true);
										}
									}

									// Mill test on the placed point; a mill keeps the turn for the
									// removal.
									if (MillGame.inMill(i, j, k, state.getPieces()))
									{
										player.setRemoving(true);
									}
									else
									{
										if (opponent.isFirstPhaseDone() && !opponent.canMove(state))
										{
											opponent.setLoser(true);
											player.setWinner(true);
											state.setGameOver(true);
										}
										state.setOnTurn(1 - playerNumber);
									}
									int result;
									if (state.getCurrentPlayer() == playerNumber)
									{
										if (depth == 1 && player.isRemoving())
										{
											result = state.evaluateFor(playerForEval) - 1;
											if (state.getPlayers().get(1 - playerNumber).getPiecesAlive() < 3 &&
													state.isFirstPhaseDone())
											{
												result = -9;
											}
										}
										else
										{
											result = min(state, negativeInfinity, depth, playerForEval);
										}
									}
									else
									{
										result = max(state, min, depth - 1, playerForEval);

									}
									if (result < min)
									{
										min = result;
									}
									// The player's phase flag is reset to false because this
									// branch runs only while that player had not finished placing.
									player.setRemoving(false);
									player.setFirstPhaseDone(false);
									opponent.setLoser(false);
									player.setWinner(false);
									state.setFirstPhaseDone(false);
									state.setGameOver(false);
									state.setOnTurn(playerNumber);
									state.getPieces()[i][j][k] = -1;
									// placedPieces - 1 is the slot just filled. It is cleared
									// before the count is decremented, while that index still
									// points at it.
									player.getPieces()[player.getPlacedPieces() - 1][0] = -1;
									player.getPieces()[player.getPlacedPieces() - 1][1] = -1;
									player.getPieces()[player.getPlacedPieces() - 1][2] = -1;
									player.setPiecesAlive(player.getPiecesAlive() - 1);
									player.setPlacedPieces(player.getPlacedPieces() - 1);
									if (min <= max)
									{
										return min;
									}
								}
							}
						}
					}
				}
			}
		}
		else
		{
			// Static score at the horizon or after the game has ended.
			min = state.evaluateFor(playerForEval);
		}
		return min;
	}

	/**
	 * Maximising step: returns the highest score the side on move can reach, with the same depth
	 * and scoring rules as min. min is the caller's lowest score so far, and once max reaches it,
	 * the caller won't take this branch, so max returns early. Moves come from MillGame.movements
	 * and are undone with MillGame.unmove. An empty move list returns Integer.MIN_VALUE.
	 */
	public static int max(MillState state, int min, int depth, int playerForEval)
	{
		int max;
		if (depth != 0 && !state.isGameOver())
		{
			max = negativeInfinity;
			int player = state.getCurrentPlayer();
			List<MillMovement> moves = MillGame.movements(state, player, false);
			for (MillMovement move : moves)
			{
				MillGame.move(move, state, player);
				int result;
				// If the turn is kept after the move, it formed a mill. At depth 1 it scores
				// evaluateFor plus one, so 4 becomes 5, or 9 when the other side has under three
				// pieces after placing. Deeper, max continues at the same depth with
				// positiveInfinity, so that nested call never cuts off.
				if (state.getCurrentPlayer() == player)
				{
					if (depth == 1 && state.getPlayers().get(player).isRemoving())
					{
						result = state.evaluateFor(playerForEval) + 1;
						if (state.getPlayers().get(1 - player).getPiecesAlive() < 3 && state.isFirstPhaseDone())
						{
							result = 9;
						}
					}
					else
					{
						result = max(state, positiveInfinity, depth, playerForEval);
					}
				}
				else
				{
					// The opponent replies one ply deeper, bounded by the best score found here so
					// far.
					result = min(state, max, depth - 1, playerForEval);
				}
				if (result > max)
				{
					max = result;
				}
				// The undo comes before the cutoff return so that every exit path leaves the state
				// restored.
				MillGame.unmove(move, state, player);
				// Cutoff: with the caller's min at 2, for example, a move worth 3 returns 3 at
				// once, and the caller's result < min test then rejects it.
				if (min <= max)
				{
					return max;
				}
			}
		}
		else
		{
			// Static score at the horizon or after the game has ended, mirroring min.
			max = state.evaluateFor(playerForEval);
		}
		return max;
	}
}
