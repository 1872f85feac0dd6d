/*
 * Runs a two-player mill board game screen, either one human against a bot or two humans sharing
 * the device, as set by the "players" preference. Human moves come in through the canvas view's
 * MoveListener and are applied to the shared MillStateTwelve. When a bot is then on turn,
 * RefreshHandler posts a delayed message that calls botPlay, which picks a move with
 * getBestMovement and schedules itself again until the game ends. Against the bot, every applied
 * move is pushed on a stack so the undo button can reverse it. onStart loads the saved state and
 * attaches the bot loop, onResume resumes or restarts the game, and onPause stops the bot and
 * saves.
 */
package sk.quarerex.mlyn.activity.twelve;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Stack;

import sk.quarerex.mlyn.Action;
import sk.quarerex.mlyn.Difficulty;
import sk.quarerex.mlyn.MillMovement;
import sk.quarerex.mlyn.R;
import sk.quarerex.mlyn.activity.MoveListener;
import sk.quarerex.mlyn.twelve.AlphaBetaTwelve;
import sk.quarerex.mlyn.twelve.MillGameTwelve;
import sk.quarerex.mlyn.twelve.MillPlayerTwelve;
import sk.quarerex.mlyn.twelve.MillStateTwelve;

public class SinglePlayTwelve extends Activity
{
	/**
	 * Pause in milliseconds before each bot move, so the human can see the board change.
	 */
	private static int DELAY = 500;
	private int players;
	private CanvasViewGameTwelve canvasViewGameTwelve;
	/**
	 * Static, so the name is read from preferences once and then reused by later instances of this
	 * activity.
	 */
	private static String myName;
	private boolean vsPC;
	/**
	 * Counts player 0's move actions since the last removal and drives the draw offer in the move
	 * listener.
	 */
	private int movesWithoutRemove;
	
	/**
	 * Cleared in onPause so that a bot message still queued after the screen is hidden does
	 * nothing in botPlay.
	 */
	private boolean play = true;
	
	/**
	 * Move history for undo, filled only in vs-PC mode; each entry keeps the player number that
	 * unmove needs.
	 */
	private Stack<MovementPlayerWrapper> movements = new Stack<MovementPlayerWrapper>();
	
	private RefreshHandler redrawHandler = new RefreshHandler();
	
	private int difficulty = 0;
	
	private Button backButton;
	private AdView adView;
	private InterstitialAd interstitialAd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Any value other than 1 turns off vsPC, which hides undo and stops moves being recorded.
		players = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("players", 1);
		vsPC = players == 1;
		difficulty = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("difficulty", 1);
		if (myName == null)
		{
			myName = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("name", null);
			// On first run there is no stored name, so the resource default is used and written
			// back to preferences.
			if (myName == null)
			{
				myName = getResources().getString(R.string.name);
				PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("name", myName).commit();
			}
		}
		
		setContentView(R.layout.activity_game_twelve);
		canvasViewGameTwelve = (CanvasViewGameTwelve)findViewById(R.id.canvasViewGame);
		canvasViewGameTwelve.setMoveListener(new MoveListener()
		{
			
			@Override
			public void onMove(MillMovement movement, int number)
			{
				if (number == 0)
				{
					if (movement.getAction() == Action.move)
					{
						movesWithoutRemove++;
						// Fires when the counter reaches 19, then resets it, so a draw is offered
						// after every 19 moves by player 0 without a removal.
						if (movesWithoutRemove % 20 == 19)
						{
							showDrawDialog();
							movesWithoutRemove = 0;
						}
					}
					else if (movement.getAction() == Action.remove)
					{
						movesWithoutRemove = 0;
					}
				}
				if (vsPC)
				{
					movements.add(new MovementPlayerWrapper(movement, number));
					backButton.setEnabled(true);
				}
				MillGameTwelve.move(movement, canvasViewGameTwelve.getState(), number);
				MillPlayerTwelve playerOnTurn = canvasViewGameTwelve.getState().getPlayers().get(canvasViewGameTwelve.getState().getOnTurn());
				// A bot's turn clears the highlighted moves so the human can't act, and hands over
				// to the handler; otherwise the legal moves for the player on turn are shown.
				if (playerOnTurn.isBot())
				{
					canvasViewGameTwelve.setMovements(new ArrayList<MillMovement>());
					// Always waits DELAY here, even on difficulty 3, unlike botPlay and onResume.
					redrawHandler.sleep(DELAY);
				}
				else
				{
					canvasViewGameTwelve.setMovements(MillGameTwelve.movements(canvasViewGameTwelve.getState(), canvasViewGameTwelve.getState().getOnTurn(), true));
				}
				canvasViewGameTwelve.invalidate();
				if (canvasViewGameTwelve.getState().isGameOver())
				{
					showNewGameDialog();
				}
			}
		});
		
		adView = (AdView)findViewById(R.id.adView);
		
		Button button = (Button)findViewById(R.id.buttonNewGame);
		button.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				showNewGameDialog();
			}
		});
		backButton = (Button)findViewById(R.id.buttonUndo);
		backButton.setEnabled(false);
		if (!vsPC)
		{
			// In two-player mode undo is hidden and the new-game button takes a weight of 2 to
			// fill the row.
			backButton.setVisibility(Button.GONE);
			((LinearLayout.LayoutParams)button.getLayoutParams()).weight = 2;
		}
		backButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Undo the opponent's moves first, then the player's own moves.
				while (!movements.isEmpty() && movements.peek().playerNumber != 0)
				{
					MovementPlayerWrapper movementPlayer = movements.pop();
					MillGameTwelve.unmove(movementPlayer.movement, canvasViewGameTwelve.getState(), movementPlayer.playerNumber);
				}
				while (!movements.isEmpty() && movements.peek().playerNumber == 0)
				{
					MovementPlayerWrapper movementPlayer = movements.pop();
					MillGameTwelve.unmove(movementPlayer.movement, canvasViewGameTwelve.getState(), movementPlayer.playerNumber);
				}
				
				// Whoever is on turn after the unmoves gets their legal moves shown again.
				MillPlayerTwelve player = canvasViewGameTwelve.getState().getPlayers().get(canvasViewGameTwelve.getState().getOnTurn());
				canvasViewGameTwelve.setMovements(player.getMovements(canvasViewGameTwelve.getState(), true));
				canvasViewGameTwelve.invalidate();
				backButton.setEnabled(!movements.isEmpty());
			}
		});
		initAds();
	}
	
	@Override
	protected void onResume()
	{
		play = true;
		MillStateTwelve state = canvasViewGameTwelve.getState();
		// True when the saved players fit the current setting: one bot and players == 1, or no bot
		// and any other value. Example: a saved game against the bot after the setting changed to
		// 2 gives false != false, so it falls through to startNewGame.
		if (state != null && !state.isGameOver() && (state.getPlayers().get(0).isBot() == state.getPlayers().get(1).isBot()) != (players == 1))
		{
			if (state.isGameOver())
			{
				showNewGameDialog();
			}
			if (state.getPlayers().get(state.getOnTurn()).isBot())
			{
				if (difficulty == 3)
				{
					redrawHandler.sleep(0);
				}
				else
				{
					redrawHandler.sleep(DELAY);
				}
			}
			else
			{
				List<MillMovement> movements = MillGameTwelve.movements(state, state.getOnTurn(), true);
				canvasViewGameTwelve.setMovements(movements);
				canvasViewGameTwelve.invalidate();
			}
		}
		else if (state != null && (state.getPlayers().get(0).isBot() == state.getPlayers().get(1).isBot()) != (players == 1))
		{
			showNewGameDialog();
		}
		else
		{
			startNewGame();
		}
		super.onResume();
	}
	
	/**
	 * Plays one bot move per handler message. It keeps rescheduling itself until the game ends,
	 * and later calls return without doing anything once a human is on turn.
	 */
	private void botPlay(CanvasViewGameTwelve canvasViewGameTwelve)
	{
		if (play)
		{
			MillStateTwelve state = canvasViewGameTwelve.getState();
			if (!state.isGameOver())
			{
				MillPlayerTwelve player = state.getPlayers().get(state.getOnTurn());
				if (player.isBot())
				{
					MillMovement movement = getBestMovement(state, player, false);
					// Always recorded, unlike human moves, which are pushed only in vs-PC mode; a
					// bot exists only in that mode.
					movements.add(new MovementPlayerWrapper(movement, state.getCurrentPlayer()));
					MillGameTwelve.move(movement, state, state.getCurrentPlayer());

					MillPlayerTwelve playerOnTurn = state.getPlayers().get(state.getOnTurn());
					if (!playerOnTurn.isBot())
					{
						canvasViewGameTwelve.setMovements(playerOnTurn.getMovements(state, true));
					}
					canvasViewGameTwelve.invalidate();
					if (canvasViewGameTwelve.getState().isGameOver())
					{
						showNewGameDialog();
					}
					else
					{
						// Difficulty 3 plays with no pause; all other levels wait DELAY.
						if (difficulty == 3)
						{
							redrawHandler.sleep(0);
						}
						else
						{
							redrawHandler.sleep(DELAY);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns null when the player has no legal moves. The search depth comes from the activity's
	 * difficulty field, not from the bot player's own difficulty.
	 */
	public MillMovement getBestMovement(MillStateTwelve state, MillPlayerTwelve player, boolean canReselect)
	{
		MillMovement movement = null;
		List<MillMovement> movements = player.getMovements(state, canReselect);
		int bestDeep;
		if (movements != null && !movements.isEmpty())
		{
			switch (difficulty)
			{
				case 0:
					// Math.floor of Math.random() times the size gives an index from 0 to size
					// minus 1.
					movement = movements.get((int)Math.floor(Math.random() * movements.size()));
					break;
				case 1:
					movement = AlphaBetaTwelve.bestMovement(state, movements, player.getNumber(), 2, false);
					break;
				case 2:
					movement = AlphaBetaTwelve.bestMovement(state, movements, player.getNumber(), 3, false);
					break;
				case 3:
					// Example: after placing ends, with 5 and 4 pieces alive the depth becomes 5;
					// if either side has 3 pieces left it stays 4.
					bestDeep = 4;
					MillPlayerTwelve opponent = state.getPlayers().get(1 - player.getNumber());
					if (state.isFirstPhaseDone())
					{
						// Basic formula increase deep during second and third phase.
						if (player.getPiecesAlive() > 3 && opponent.getPiecesAlive() > 3)
						{
							bestDeep++;
						}
					}
					movement = AlphaBetaTwelve.bestMovement(state, movements, player.getNumber(), bestDeep, true);
					break;
				case 4:
					// After placing, the depth is 6 when both sides have more than 3 pieces and 4
					// otherwise. While placing, it is 6 when more than 10 pieces are alive in
					// total, for example 6 + 5 = 11.
					bestDeep = 5;
					opponent = state.getPlayers().get(1 - player.getNumber());
					if (state.isFirstPhaseDone())
					{
						if (player.getPiecesAlive() > 3 && opponent.getPiecesAlive() > 3)
						{
							bestDeep++;
						}
						else
						{
							bestDeep--;
						}
					}
					else
					{
						if (player.getPiecesAlive() + opponent.getPiecesAlive() > 10)
						{
							bestDeep++;
						}
					}
					movement = AlphaBetaTwelve.bestMovement(state, movements, player.getNumber(), bestDeep, true);
					break;
				case 5:
					// Depth 6, rising to 7 after placing while both sides keep more than 3 pieces.
					bestDeep = 6;
					opponent = state.getPlayers().get(1 - player.getNumber());
					if (state.isFirstPhaseDone())
					{
						if (player.getPiecesAlive() > 3 && opponent.getPiecesAlive() > 3)
						{
							bestDeep++;
						}
					}
					movement = AlphaBetaTwelve.bestMovement(state, movements, player.getNumber(), bestDeep, true);
					break;
				default:
					movement = movements.get((int)Math.floor(Math.random() * movements.size()));
			}
		}
		return movement;
	}
	
	@Override
	protected void onPause()
	{
		// The state is saved here and loaded again in onStart, so a game survives leaving the
		// screen.
		super.onPause();
		play = false;
		SaveTwelve.save(this, canvasViewGameTwelve.getState());
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// Sets the handler's listener to this instance's bot loop. Each instance has its own
		// handler, so the listener goes with the activity.
		MillStateTwelve state = SaveTwelve.state(this);
		canvasViewGameTwelve.setMyName(myName);
		canvasViewGameTwelve.setState(state);
		canvasViewGameTwelve.invalidate();
		MessageListener messageListener = new MessageListener()
		{
			public void onHandleMessage(Message msg)
			{
				botPlay(canvasViewGameTwelve);
				canvasViewGameTwelve.invalidate();
			}
		};
		redrawHandler.setMessageListener(messageListener);
	}
	
	/**
	 * Confirming starts a fresh game and then tries to show an interstitial ad; declining leaves
	 * the current game as it is.
	 */
	private void showNewGameDialog()
	{
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setTitle(R.string.new_game)
		.setMessage(R.string.new_game_message)
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
		{
			public void onClick(final DialogInterface dialog, final int which)
			{
				startNewGame();
				displayInterstitial();
			}
		})
		.setNegativeButton(android.R.string.no, null).create();
		dialog.show();
	}
	
	/**
	 * Clears the undo history and draw counter before building new players, so nothing from the
	 * old game can be undone into the new one.
	 */
	private void startNewGame()
	{
		movements.clear();
		backButton.setEnabled(false);
		movesWithoutRemove = 0;
		List<MillPlayerTwelve> players = new ArrayList<MillPlayerTwelve>();
		players.add(MillGameTwelve.createInitialPlayer());
		players.get(0).setName(myName);
		canvasViewGameTwelve.setMyName(myName);
		String[] names = getResources().getStringArray(R.array.names);
		Random random = new Random();
		if (this.players == 2)
		{
			players.add(MillGameTwelve.createInitialPlayer());
			// The second human gets the local name with " 2" appended.
			players.get(players.size() - 1).setName(myName + " 2");
		}
		else
		{
			players.add(MillGameTwelve.createInitialBot());
			players.get(players.size() - 1).setDifficulty(Difficulty.easy);
			// The bot gets a random name from the names array.
			players.get(players.size() - 1).setName(names[random.nextInt(names.length)]);
		}
		MillStateTwelve state = MillGameTwelve.createInitialState(players);
		// The same list is also passed to createInitialState.
		state.setPlayers(players);
		canvasViewGameTwelve.setState(state);
		canvasViewGameTwelve.setMovements(players.get(0).getMovements(state, true));
		canvasViewGameTwelve.invalidate();
	}
	
	static class RefreshHandler extends Handler
	{
		/**
		 * Set by the activity that owns this handler.
		 */
		private MessageListener messageListener;
		
		public void setMessageListener(MessageListener messageListener)
		{
			this.messageListener = messageListener;
		}
		
		public void handleMessage(Message msg)
		{
			if (messageListener != null)
			{
				messageListener.onHandleMessage(msg);
			}
		}
		
		/**
		 * Removing pending what-0 messages first keeps at most one bot step queued. Example: two
		 * calls 100 ms apart with a 500 ms delay give one message, 500 ms after the second call.
		 */
		public void sleep(long delayMillis)
		{
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}
	
	interface MessageListener
	{
		void onHandleMessage(Message msg);
	}
	
	private void showDrawDialog()
	{
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setTitle(R.string.too_many_moves)
		.setMessage(R.string.agree_with_draw)
		.setPositiveButton(R.string.draw, new DialogInterface.OnClickListener()
		{
			public void onClick(final DialogInterface dialog, final int which)
			{
				MillStateTwelve state = canvasViewGameTwelve.getState();
				
				if (state != null)
				{
					// A draw is shown by ending the game and marking both players as winners.
					state.setGameOver(true);
					for (MillPlayerTwelve playerTwelve : state.getPlayers())
					{
						playerTwelve.setWinner(true);
					}
				}
				canvasViewGameTwelve.invalidate();
			}
		})
		.setNegativeButton(R.string.cont, new DialogInterface.OnClickListener()
		{
			public void onClick(final DialogInterface dialog, final int which)
			{
			}
		}).create();
		dialog.show();
	}
	
	/**
	 * Pairs a move with the number of the player who made it, so undo can replay the same player
	 * into unmove in reverse order.
	 */
	private class MovementPlayerWrapper
	{
		MillMovement movement;
		int playerNumber;
		
		public MovementPlayerWrapper(MillMovement movement, int playerNumber)
		{
			this.movement = movement;
			this.playerNumber = playerNumber;
		}
	}
	
	private void initAds()
	{
		// Ads load only when Google Play Services reports SUCCESS; otherwise interstitialAd stays
		// null.
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext()) == ConnectionResult.SUCCESS)
		{
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(getResources().getString(R.string.ad_id_inter));
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitialAd.loadAd(adRequest);
			interstitialAd.setAdListener(new AdListener()
			{
				@Override
				public void onAdClosed()
				{
					// Requests a new interstitial as soon as one is closed, so one may be ready
					// for the next new game.
					AdRequest adRequest = new AdRequest.Builder().build();
					interstitialAd.loadAd(adRequest);
				}
			});
			if (adView != null)
			{
				adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
			}
		}
	}
	
	@Override
	public void onDestroy()
	{
		// Tries to show an interstitial as the screen closes, before the banner is destroyed.
		displayInterstitial();
		if (adView != null)
		{
			adView.destroy();
		}
		super.onDestroy();
	}
	
	/*Google Ads*/
	public void displayInterstitial()
	{
		// The same Play Services check as in initAds guards this method, so interstitialAd is only
		// used when that check succeeds here.
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext()) == ConnectionResult.SUCCESS)
		{
			if (interstitialAd.isLoaded())
			{
				interstitialAd.show();
			}
		}
	}

}
