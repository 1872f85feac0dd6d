/*
 * Persists a single MillState as a JSON file in the app's private files directory and keeps the
 * last state read or written in a static cache. state() reads and parses the file only while
 * nothing is cached. save() replaces the cache and rewrites the file from it, so
 * writeInstallationFile relies on save having set the cache first. Both entry points are
 * synchronized on the class, so a read and a write cannot interleave.
 */
package sk.quarerex.mlyn.activity;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sk.quarerex.mlyn.Difficulty;
import sk.quarerex.mlyn.MillGame;
import sk.quarerex.mlyn.MillPlayer;
import sk.quarerex.mlyn.MillState;

public class Save {
	private static final String FILENAME_ORDINARY = "SAVE";
	/**
	 * Shared cache; null means nothing is loaded yet, so state() goes to disk.
	 */
	private static MillState state_ordinary = null;

	public synchronized static MillState state(Context context) {

		if(state_ordinary == null) {
			File installation = new File(context.getFilesDir(), FILENAME_ORDINARY);
			try {
				// A missing file returns null without caching anything, so every later call checks
				// the disk again until a save happens.
				if(!installation.exists()) {
					return null;
				}
				state_ordinary = readInstallationFile(installation);
			} catch(Exception e) {
				// I/O and parse failures are rethrown unchecked, so a corrupt file never yields
				// null to the caller.
				throw new RuntimeException(e);
			}
		}
		return state_ordinary;
	}

	public synchronized static void save(Context context, MillState state) {
		// Passing null clears the cache but leaves the file untouched, so the next state() call
		// rereads the last written game.
		state_ordinary = state;
		if(state_ordinary != null) {
			File installation = new File(context.getFilesDir(), FILENAME_ORDINARY);
			try {
				writeInstallationFile(installation);
			} catch(IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private static MillState readInstallationFile(File installation) throws IOException {
		RandomAccessFile f = new RandomAccessFile(installation, "r");
		byte[] bytes = new byte[(int) f.length()];
		f.readFully(bytes);
		f.close();

		MillState state = new MillState();

		try {
			JSONObject desk = new JSONObject(new String(bytes));

			Log.i("write JSON", new String(bytes));
			state.setGameOver(desk.getBoolean("go"));
			state.setFirstPhaseDone(desk.getBoolean("fpd"));
			state.setOnTurn(desk.getInt("ot"));

			int[][][] pieces = new int[3][3][3];
			JSONArray _pieces = desk.getJSONArray("pi");

			// The board is flattened to 27 values in the same order writeInstallationFile uses:
			// index i maps to [i/9][(i%9)/3][i%3], so 14 goes to [1][1][2].
			for(int i = 0; i < 27; i++) {
				pieces[i / 9][(i % 9) / 3][i % 3] = _pieces.getInt(i);
			}

			state.setPieces(pieces);
			state.setPlayers(new ArrayList<MillPlayer>());

			JSONArray players = desk.getJSONArray("pl");
			for(int j = 0; j < players.length(); j++) {
				JSONObject player = players.getJSONObject(j);
				MillPlayer millplayer = new MillPlayer();

				millplayer.setBot(player.getBoolean("bo"));
				// Difficulty is stored as its enum name, so valueOf throws for a name that does
				// not match a constant.
				millplayer.setDifficulty(Difficulty.valueOf(player.getString("di")));
				millplayer.setFirstPhaseDone(player.getBoolean("fpd"));
				millplayer.setLoser(player.getBoolean("lo"));
				millplayer.setName(player.getString("na"));
				millplayer.setNumber(player.getInt("nu"));

				int[][] millpieces = new int[MillGame.MAX_PIECES][3];

				JSONArray _millpieces = player.getJSONArray("pcs");

				// The 27 values fill rows 0 to 8, three per row, matching the order the writer
				// uses.
				for(int i = 0; i < 27; i++) {
					millpieces[i / 3][i % 3] = _millpieces.getInt(i);
				}

				millplayer.setPieces(millpieces);
				millplayer.setPiecesAlive(player.getInt("pa"));
				millplayer.setPlacedPieces(player.getInt("pp"));
				millplayer.setRemoving(player.getBoolean("re"));
				millplayer.setSelectedPiece(player.getInt("sp"));
				millplayer.setWinner(player.getBoolean("wi"));
				state.getPlayers().add(millplayer);
			}

		} catch(JSONException e) {
			throw new RuntimeException("parsing JSON", e);
		}

		return state;
	}

	private static void writeInstallationFile(File installation) throws IOException {
		FileOutputStream out = new FileOutputStream(installation);
		JSONObject desk = new JSONObject();
		try {
			desk.put("ot", state_ordinary.getOnTurn());
			desk.put("go", state_ordinary.isGameOver());
			desk.put("fpd", state_ordinary.isFirstPhaseDone());

			JSONArray pieces = new JSONArray();
			for(int i = 0; i < 27; i++) {
				pieces.put(state_ordinary.getPieces()[i / 9][(i % 9) / 3][i % 3]);
			}
			desk.put("pi", pieces);

			JSONArray players = new JSONArray();
			for(MillPlayer player : state_ordinary.getPlayers()) {
				JSONObject p = new JSONObject();
				p.put("bo", player.isBot());
				p.put("fpd", player.isFirstPhaseDone());
				p.put("lo", player.isLoser());
				p.put("re", player.isRemoving());
				p.put("wi", player.isWinner());
				p.put("nu", player.getNumber());
				p.put("pa", player.getPiecesAlive());
				p.put("pp", player.getPlacedPieces());
				p.put("sp", player.getSelectedPiece());
				p.put("di", player.getDifficulty().toString());
				p.put("na", player.getName());

				JSONArray pcs = new JSONArray();
				for(int i = 0; i < 27; i++) {
					pcs.put(player.getPieces()[i / 3][i % 3]);
				}
				p.put("pcs", pcs);

				players.put(p);
			}
			desk.put("pl", players);
		} catch(JSONException e) {
			throw new RuntimeException("Writing JSON");
		}
		// Encoded with the platform default charset, the same one the reader decodes with through
		// new String(bytes).
		String output = desk.toString();
		out.write(output.getBytes());
		out.close();
	}
}
