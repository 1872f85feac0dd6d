/*
 * Runs a game of mill on one device, either a human against a bot or two humans taking turns, as
 * chosen by the players preference. Human moves arrive through the canvas view's MoveListener and
 * are applied with MillGame.move. When playing the bot, they are also pushed onto an undo stack.
 * Bot turns are scheduled through RefreshHandler as delayed messages that call botPlay, which
 * reschedules itself until the game ends. onStart loads the saved state through Save and wires the
 * handler, onResume decides whether to resume, ask or start fresh, and onPause stops bot play and
 * saves.
 */
package sk.quarerex.mlyn.activity;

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
import sk.quarerex.mlyn.AlphaBeta;
import sk.quarerex.mlyn.Difficulty;
import sk.quarerex.mlyn.MillGame;
import sk.quarerex.mlyn.MillMovement;
import sk.quarerex.mlyn.MillPlayer;
import sk.quarerex.mlyn.MillState;
import sk.quarerex.mlyn.R;

public class SinglePlay extends Activity {
	private CanvasViewGame canvasViewGame;

	private AdView adView;
	private InterstitialAd interstitialAd;

	private Button backButton;

	private boolean vsPC;

	/**
	 * Cleared in onPause, so a bot message still pending after the activity leaves the foreground
	 * does nothing.
	 */
	private boolean play = true;

	/**
	 * Undo history of applied moves with who made them, filled by onMove when playing the bot and
	 * by botPlay.
	 */
	private Stack<MovementPlayerWrapper> movements = new Stack<MovementPlayerWrapper>();

	private static int DELAY = 500;
	private RefreshHandler redrawHandler = new RefreshHandler();

	private int difficulty = 0;
	private int players;
	/**
	 * Static, so it is read from preferences once per process and shared by every instance.
	 */
	private static String myName;
	/**
	 * Counts player 0's plain moves since the last removal, for the draw offer.
	 */
	private int movesWithoutRemove;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		players = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("players", 1);
		vsPC = (players == 1);
		difficulty = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("difficulty", 1);

		if(myName == null) {
			myName = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("name", null);
			if(myName == null) {
				// Without a stored name, the default string resource is used and written back so
				// later reads find it.
				myName = getResources().getString(R.string.name);
				PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("name", myName).commit();
			}
		}

		setContentView(R.layout.activity_game);

		canvasViewGame = (CanvasViewGame) findViewById(R.id.canvasViewGame);

		canvasViewGame.setMoveListener(new MoveListener() {

			@Override
			public void onMove(MillMovement movement, int playerNumber) {
				// check for draw
				if(playerNumber == 0) {
					if(movement.getAction() == Action.move) {
						movesWithoutRemove++;
						// Only player 0 is counted. Starting at 0, the 19th plain move brings the
						// count to 19, which triggers the offer, and the reset means only that
						// value ever matches.
						if(movesWithoutRemove % 20 == 19) {
							showDrawDialog();
							movesWithoutRemove = 0;
						}
					} else if(movement.getAction() == Action.remove) {
						movesWithoutRemove = 0;
					}
				}

				if(vsPC) {
					movements.add(new MovementPlayerWrapper(movement, playerNumber));
					backButton.setEnabled(true);
				}
				// The move is applied to the shared state before the turn is inspected, so
				// getOnTurn below already names the next player.
				MillGame.move(movement, canvasViewGame.getState(), playerNumber);
				MillPlayer playerOnTurn = canvasViewGame.getState().getPlayers().get(canvasViewGame.getState().getOnTurn());
				//bot
				if(playerOnTurn.isBot()) {
					// An empty list leaves the human nothing to select while the bot's turn waits
					// on the handler.
					canvasViewGame.setMovements(new ArrayList<MillMovement>());
					redrawHandler.sleep(DELAY);
				} else {
					// player
					canvasViewGame.setMovements(MillGame.movements(canvasViewGame.getState(), canvasViewGame.getState().getOnTurn(), true));
				}
				canvasViewGame.invalidate();
				if(canvasViewGame.getState().isGameOver()) {
					showNewGameDialog();
				}
			}

		});

		adView = (AdView) findViewById(R.id.adView);

		Button button = (Button) findViewById(R.id.buttonNewGame);

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNewGameDialog();
			}
		});

		backButton = (Button) findViewById(R.id.buttonUndo);
		backButton.setEnabled(false);
		if(!vsPC) {
			backButton.setVisibility(View.GONE);
			((LinearLayout.LayoutParams) button.getLayoutParams()).weight = 2;
		}
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Undo first drops the bot's trailing moves, then the run of human moves before
				// them, such as a placement followed by its removal, so the human gets back the
				// turn they last started.
				while(!movements.isEmpty() && movements.peek().playerNumber != 0) {
					MovementPlayerWrapper movementPlayer = movements.pop();
					MillGame.unmove(movementPlayer.movement, canvasViewGame.getState(), movementPlayer.playerNumber);
				}
				while(!movements.isEmpty() && movements.peek().playerNumber == 0) {
					MovementPlayerWrapper movementPlayer = movements.pop();
					MillGame.unmove(movementPlayer.movement, canvasViewGame.getState(), movementPlayer.playerNumber);
				}
				MillPlayer player = canvasViewGame.getState().getPlayers().get(canvasViewGame.getState().getOnTurn());
				canvasViewGame.setMovements(player.getMovements(canvasViewGame.getState(), true));
				canvasViewGame.invalidate();
				backButton.setEnabled(!movements.isEmpty());
			}
		});
		initAds();
	}

	@Override
	protected void onResume() {
		play = true;
		MillState state = canvasViewGame.getState();

		// The bot-flag comparison checks that the saved game matches the current mode: with
		// players == 1 the two players must differ in isBot, and with two players they must agree.
		// A running game in the right mode resumes, a finished one in the right mode asks first,
		// and anything else, including no saved state, starts a new game.
		if(state != null && !state.isGameOver() && (state.getPlayers().get(0).isBot() == state.getPlayers().get(1).isBot()) != (players == 1)) {
			if(state.isGameOver()) {
				showNewGameDialog();
			}
			if(state.getPlayers().get(state.getOnTurn()).isBot()) {
				if(difficulty == 3) {
					redrawHandler.sleep(0);
				} else {
					redrawHandler.sleep(DELAY);
				}
			} else {
				List<MillMovement> movements = MillGame.movements(state, state.getOnTurn(), true);
				canvasViewGame.setMovements(movements);
				canvasViewGame.invalidate();
			}
		} else if(state != null && (state.getPlayers().get(0).isBot() == state.getPlayers().get(1).isBot()) != (players == 1)) {
			showNewGameDialog();
		} else {
			startNewGame();
		}
		super.onResume();
	}

	private void botPlay(CanvasViewGame canvasViewGame) {
		if(play) {
			MillState state = canvasViewGame.getState();
			if(!state.isGameOver()) {
				MillPlayer player = state.getPlayers().get(state.getOnTurn());
				if(player.isBot()) {
					// canReselect is false for the bot, while human move lists are built with
					// true.
					MillMovement movement = getBestMovement(state, player, false);
					// Recorded even though the back button is not re-enabled here, so the next
					// undo also reverts bot moves made since.
					movements.add(new MovementPlayerWrapper(movement, state.getCurrentPlayer()));
					MillGame.move(movement, state, state.getCurrentPlayer());
					MillPlayer playerOnTurn = state.getPlayers().get(state.getOnTurn());
					if(!playerOnTurn.isBot()) {
						canvasViewGame.setMovements(playerOnTurn.getMovements(state, true));
					}
					canvasViewGame.invalidate();

					if(canvasViewGame.getState().isGameOver()) {
						showNewGameDialog();

					} else {
						// The next call returns without moving when a human is on turn; when the
						// bot keeps the turn, this chain plays its next step.
						if(difficulty == 3) {
							redrawHandler.sleep(0);
						} else {
							redrawHandler.sleep(DELAY);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns null when the player has no movements. Search strength comes from the difficulty
	 * field read from preferences, not from the player's own difficulty. Level 0 and unknown
	 * levels pick uniformly at random, with floor of random times size giving an index from 0 to
	 * size minus 1.
	 */
	public MillMovement getBestMovement(MillState state, MillPlayer player, boolean canReselect) {
		List<MillMovement> movements = player.getMovements(state, canReselect);
		MillMovement movement;
		if(movements != null && !movements.isEmpty()) {
			int depth;

			switch(difficulty) {
				case 0:
					movement = movements.get((int) Math.floor(Math.random() * movements.size()));
					break;
				case 1:
					movement = AlphaBeta.bestMovement(state, movements, player.getNumber(), 2, false);
					break;
				case 2:
					movement = AlphaBeta.bestMovement(state, movements, player.getNumber(), 3, false);
					break;
				case 3:
					depth = 4;
					MillPlayer opponent = state.getPlayers().get(1 - player.getNumber());
					if(state.isFirstPhaseDone() && player.getPiecesAlive() > 3 && opponent.getPiecesAlive() > 3) {
						depth++;
					}
					movement = AlphaBeta.bestMovement(state, movements, player.getNumber(), depth, true);
					break;
				// Level 4 starts at depth 5. Before the first phase ends, it goes to 6 when more
				// than ten pieces are alive in total, for example 9 + 4 = 13. After the first
				// phase, it goes to 6 if both sides keep more than three pieces, and to 4
				// otherwise.
				case 4:
					depth = 5;
					opponent = state.getPlayers().get(1 - player.getNumber());
					if(state.isFirstPhaseDone()) {
						if(player.getPiecesAlive() > 3 && opponent.getPiecesAlive() > 3) {
							depth++;
						} else {
							depth--;
						}
					} else {
						if(player.getPiecesAlive() + opponent.getPiecesAlive() > 10) {
							depth++;
						}
					}
					movement = AlphaBeta.bestMovement(state, movements, player.getNumber(), depth, true);
					break;
				case 5:
					depth = 6;
					opponent = state.getPlayers().get(1 - player.getNumber());
					if(state.isFirstPhaseDone() && player.getPiecesAlive() > 3 && opponent.getPiecesAlive() > 3) {
						depth++;
					}
					movement = AlphaBeta.bestMovement(state, movements, player.getNumber(), depth, true);
					break;
				default:
					movement = movements.get((int) Math.floor(Math.random() * movements.size()));
			}
		} else {
			movement = null;
		}
		return movement;
	}

	@Override
	protected void onPause() {
		super.onPause();
		play = false;
		// Saving here pairs with Save.state in onStart, so a resumed or recreated activity
		// continues the same game.
		Save.save(this, canvasViewGame.getState());
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Null when nothing has been saved; onResume, which runs after onStart, then starts a new
		// game.
		MillState state = Save.state(this);

		canvasViewGame.setMyName(myName);
		canvasViewGame.setState(state);
		canvasViewGame.invalidate();

		// launch bot move
		MessageListener messageListener = new MessageListener() {
			@Override
			public void onHandleMessage(Message msg) {
				botPlay(canvasViewGame);
				canvasViewGame.invalidate();
			}
		};
		// Each activity instance has its own RefreshHandler, so the listener goes with it.
		redrawHandler.setMessageListener(messageListener);
	}

	private void showNewGameDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.new_game).setMessage(R.string.new_game_message)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startNewGame();
					}

				}).setNegativeButton(android.R.string.no, null).create();

		dialog.show();
	}

	private void startNewGame() {
		movements.clear();
		backButton.setEnabled(false);
		movesWithoutRemove = 0;
		List<MillPlayer> players = new ArrayList<MillPlayer>();
		// Player 0 is always the human named myName; the second player is another human or a bot
		// with a random name from the names array.
		players.add(MillGame.createInitialPlayer());
		players.get(0).setName(myName);
		canvasViewGame.setMyName(myName);

		String[] names = getResources().getStringArray(R.array.names);
		Random random = new Random();

		if(this.players == 2) {
			players.add(MillGame.createInitialPlayer());
			players.get(players.size() - 1).setName(myName+" 2");
		} else {
			players.add(MillGame.createInitialBot());
			players.get(players.size() - 1).setDifficulty(Difficulty.easy);
			players.get(players.size() - 1).setName(names[random.nextInt(names.length)]);
		}

		MillState state = MillGame.createInitialState(players);
		state.setPlayers(players);

		canvasViewGame.setState(state);
		canvasViewGame.setMovements(players.get(0).getMovements(state, true));
		canvasViewGame.invalidate();

	}

	/**
	 * Callback the handler forwards each message to; it is set in onStart.
	 */
	interface MessageListener {

		public void onHandleMessage(Message msg);
	}

	static class RefreshHandler extends Handler {

		/**
		 * Set by the activity that owns this handler.
		 */
		private MessageListener messageListener;

		public void setMessageListener(MessageListener messageListener) {
			this.messageListener = messageListener;
		}

		@Override
		public void handleMessage(Message msg) {
			if(messageListener != null) {
				messageListener.onHandleMessage(msg);
			}
		}

		/**
		 * Dropping pending what=0 messages before posting keeps at most one bot turn queued,
		 * however often sleep is called.
		 */
		public void sleep(long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}

	/**
	 * Pairs a movement with the player who made it, so undo can tell the bot's moves from the
	 * human's and pass the right number to unmove.
	 */
	private class MovementPlayerWrapper {
		MillMovement movement;
		int playerNumber;

		public MovementPlayerWrapper(MillMovement movement, int playerNumber) {
			this.movement = movement;
			this.playerNumber = playerNumber;
		}
	}

	private void showDrawDialog() {
		new AlertDialog.Builder(this).setTitle(R.string.too_many_moves).setMessage(R.string.agree_with_draw)
				.setPositiveButton(R.string.draw, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MillState state = canvasViewGame.getState();
						if(state != null) {
							// A draw is recorded as game over with every player marked as a
							// winner.
							state.setGameOver(true);
							for(MillPlayer player : state.getPlayers()) {
								player.setWinner(true);
							}
						}
						canvasViewGame.invalidate();
					}
				}).setNegativeButton(R.string.cont, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();

	}

	private void initAds() {
		// Ads load only when Google Play services reports success; otherwise interstitialAd stays
		// null.
		if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext()) == ConnectionResult.SUCCESS) {
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(getResources().getString(R.string.ad_id_inter));
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitialAd.loadAd(adRequest);
			if(adView != null) {
				adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
			}
		}
	}

	@Override
	public void onDestroy() {
		// The interstitial is shown as the activity is destroyed, if one finished loading.
		this.displayInterstitial();
		if(adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	public void displayInterstitial() {
		if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext()) == ConnectionResult.SUCCESS) {
			if(interstitialAd.isLoaded()) {
				interstitialAd.show();
			}
		}
	}
}
