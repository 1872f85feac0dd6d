/*
 * Holds one state of a mill-style game: a 3x3x3 int grid for the board, the list of players, whose
 * turn it is, and flags for game over and the first phase. evaluateFor scores the state for one
 * player. copy builds a new state with its own board array and new player objects filled field by
 * field. compareTo prints the name of each field where two states differ. The constructor leaves
 * players null, so setPlayers must run before evaluateFor, copy or compareTo.
 */
package sk.quarerex.mlyn.twelve;

import java.util.ArrayList;
import java.util.List;

public class MillStateTwelve {

	private boolean gameOver;
	private int onTurn;
	private boolean firstPhaseDone;
	private List<MillPlayerTwelve> players;
	/**
	 * Indexed [i][j][k]; copy and compareTo take the inner sizes from the first row and first
	 * cell, so every row must have the same length.
	 */
	private int[][][] pieces;

	public MillStateTwelve ()
	{
		pieces = new int[3][3][3];
	}

	public boolean isGameOver()
	{
		return gameOver;
	}

	public int getCurrentPlayer ()
	{
		return onTurn;
	}

	public List<MillPlayerTwelve> getPlayers() {
		return players;
	}

	public void setPlayers(List<MillPlayerTwelve> list) {
		this.players = list;
	}

	public void setOnTurn(int turn) {
		this.onTurn = turn;
	}

	public void setGameOver(boolean gameOver) {
		this.gameOver = gameOver;
	}

	public boolean isFirstPhaseDone() {
		return firstPhaseDone;
	}

	public void setFirstPhaseDone(boolean b) {
		this.firstPhaseDone = b;
	}

	public int[][][] getPieces() {
		return pieces;
	}

	public void setPieces(int[][][] pcs) {
		this.pieces = pcs;
	}

	public int getOnTurn() {
		return onTurn;
	}

	/**
	 * A finished game scores 12 for a winner and -12 otherwise. Otherwise the score is the
	 * player's (alive minus placed) less the opponent's: alive 9, placed 3 gives 6; opponent alive
	 * 8, placed 4 gives 4; result 2.
	 */
	public int evaluateFor (int playerNumber)
	{
		int eval;
		MillPlayerTwelve player = players.get(playerNumber);
		if (gameOver)
		{
			eval = player.isWinner() ? 12 : -12;
		}
		else
		{
			// The opponent is found as 1 - playerNumber, so this works only for player indexes 0
			// and 1.
			MillPlayerTwelve opponent = players.get(1 - playerNumber);
			eval = (player.getPiecesAlive() - player.getPlacedPieces()) - (opponent.getPiecesAlive() - opponent.getPlacedPieces());
		}

		return eval;
	}

	public MillStateTwelve copy ()
	{
		MillStateTwelve ret = new MillStateTwelve();

		ret.setFirstPhaseDone(firstPhaseDone);
		ret.setGameOver(gameOver);
		ret.setOnTurn(this.getOnTurn());

		// Copies element by element into a fresh array, so moves tried on the copy leave this
		// board unchanged.
		int[][][] pcs = new int[pieces.length][pieces[0].length][pieces[0][0].length];
		for (int i=0; i<pcs.length; i++)
		{
			for (int j=0; j<pcs[0].length; j++)
			{
				for (int k=0; k<pcs[0][0].length; k++)
				{
					pcs[i][j][k] = this.pieces[i][j][k];
				}
			}
		}
		ret.setPieces(pcs);

		List<MillPlayerTwelve> plrs = new ArrayList<MillPlayerTwelve>();
		for (MillPlayerTwelve player : players)
		{
			// Each player is rebuilt from its getters instead of sharing the object, so changes to
			// a copied player do not reach the original.
			MillPlayerTwelve plr = new MillPlayerTwelve();
			plr.setBot(player.isBot());
			plr.setDifficulty(player.getDifficulty());
			plr.setFirstPhaseDone(player.isFirstPhaseDone());
			plr.setLoser(player.isLoser());
			plr.setName(player.getName());
			plr.setNumber(player.getNumber());
			plr.setPiecesAlive(player.getPiecesAlive());
			plr.setPlacedPieces(player.getPlacedPieces());
			plr.setRemoving(player.isRemoving());
			plr.setSelectedPiece(player.getSelectedPiece());
			plr.setWinner(player.isWinner());

			// The size comes from row 0, so a player's pieces grid needs at least one row.
			int[][] ppcs = new int[player.getPieces().length][player.getPieces()[0].length];
			for (int i=0; i<ppcs.length; i++)
			{
				for (int j=0; j<ppcs[0].length; j++)
				{
					ppcs[i][j] = player.getPieces()[i][j];
				}
			}
			plr.setPieces(ppcs);

			plrs.add(plr);
		}
		ret.setPlayers(plrs);

		return ret;
	}

	/**
	 * Reports differences only, as text on standard output; it returns nothing and does not order
	 * states. It walks this state's board sizes, so the other board must be at least as large.
	 */
	public void compareTo (MillStateTwelve copy)
	{
		if (firstPhaseDone != copy.isFirstPhaseDone())
		{
			System.out.println("firstPhaseDone");
		}
		if (gameOver != copy.isGameOver())
		{
			System.out.println("gameOver");
		}
		if (onTurn != copy.getOnTurn())
		{
			System.out.println("onTurn");
		}
		for (int i=0; i<pieces.length; i++)
		{
			for (int j=0; j<pieces[0].length; j++)
			{
				for (int k=0; k<pieces[0][0].length; k++)
				{
					if (copy.getPieces()[i][j][k] != this.pieces[i][j][k])
					{
						System.out.println("pieces "+i+", "+j+", "+k+": "+pieces[i][j][k]+" vs "+copy.getPieces()[i][j][k]);
					}
				}
			}
		}
		// Players are paired by list index, and their fields are checked only when both lists have
		// the same length.
		if (players.size() != copy.getPlayers().size())
		{
			System.out.println("players.size");
		}
		else
		{
			for (int idx=0; idx<players.size(); idx++)
			{
				MillPlayerTwelve player = players.get(idx);
				MillPlayerTwelve plr = copy.getPlayers().get(idx);
				if (player.isBot() != plr.isBot())
				{
					System.out.println("player.isBot");
				}
				if (player.isFirstPhaseDone() != plr.isFirstPhaseDone())
				{
					System.out.println("player.isFirstPhaseDone");
				}
				if (player.isLoser() != plr.isLoser())
				{
					System.out.println("player.isLoser");
				}
				if (player.isRemoving() != plr.isRemoving())
				{
					System.out.println("player.isRemoving");
				}
				if (player.isWinner() != plr.isWinner())
				{
					System.out.println("player.isWinner");
				}
				
				if (player.getDifficulty() != plr.getDifficulty())
				{
					System.out.println("player.getDifficulty");
				}
				// Names are compared with equals and a null guard; the other player fields are
				// compared with != directly.
				if (player.getName() == null ? plr.getName() != null : !player.getName().equals(plr.getName()))
				{
					System.out.println("player.getName");
				}
				if (player.getNumber() != plr.getNumber())
				{
					System.out.println("player.getNumber");
				}
				if (player.getPiecesAlive() != plr.getPiecesAlive())
				{
					System.out.println("player.getPiecesAlive");
				}
				if (player.getPlacedPieces() != plr.getPlacedPieces())
				{
					System.out.println("player.getPlacedPieces");
				}
				if (player.getSelectedPiece() != plr.getSelectedPiece())
				{
					System.out.println("player.getSelectedPiece");
				}
				
				// Uses this player's grid sizes, so the other player's grid must be at least as
				// large.
				for (int i=0; i<player.getPieces().length; i++)
				{
					for (int j=0; j<player.getPieces()[0].length; j++)
					{
						if (player.getPieces()[i][j] != plr.getPieces()[i][j])
						{
							System.out.println("player.getPieces "+i+", "+j);
						}
					}
				}
			}
		}
	}
}
