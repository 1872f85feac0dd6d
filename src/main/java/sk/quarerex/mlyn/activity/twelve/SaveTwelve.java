/*
 * Keeps one saved twelve-piece game in memory and in a private app file as JSON with short keys.
 * state() loads the file lazily on first use and returns the cached object after that, or null
 * while no file exists. save() replaces the cache and, when the new state is non-null, rewrites
 * the file from it. Both methods are synchronized because they share the static cache, and the
 * writer reads that cache, so it must be set before the file is written.
 */
package sk.quarerex.mlyn.activity.twelve;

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
import sk.quarerex.mlyn.twelve.MillGameTwelve;
import sk.quarerex.mlyn.twelve.MillPlayerTwelve;
import sk.quarerex.mlyn.twelve.MillStateTwelve;

public class SaveTwelve {
    private static final String FILENAME_ORDINARY = "SAVE_TWELVE";
    /**
     * Cached state; saving null clears it without touching the file, so the next state() call
     * reads the file again.
     */
    private static MillStateTwelve state_ordinary = null;

    public synchronized static MillStateTwelve state(Context context) {
        if (state_ordinary == null) {
            File installation = new File(context.getFilesDir(), FILENAME_ORDINARY);
            try {
                if (!installation.exists())
                    return null;
                state_ordinary = readInstallationFile(installation);
            } catch (Exception e) {
                // Any read or parse failure is rethrown unchecked, so callers get no null for a
                // damaged file.
                throw new RuntimeException(e);
            }
        }
        return state_ordinary;
    }

    public synchronized static void save(Context context, MillStateTwelve state) {
        state_ordinary = state;
        if (state_ordinary != null) {
            File installation = new File(context.getFilesDir(), FILENAME_ORDINARY);
            try {
                writeInstallationFile(installation);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static MillStateTwelve readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        // Reads the whole file at once; the bytes are decoded with the platform default charset,
        // matching how getBytes encodes them when writing.
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        MillStateTwelve state = new MillStateTwelve();
        try {
            JSONObject desk = new JSONObject(new String(bytes));
            Log.i("write JSON", new String(bytes));
            state.setGameOver(desk.getBoolean("go"));
            state.setFirstPhaseDone(desk.getBoolean("fpd"));
            state.setOnTurn(desk.getInt("ot"));
            int[][][] pieces = new int[3][3][3];
            JSONArray piecesArray = desk.getJSONArray("pi");
            // The 3x3x3 board array is stored flat, with index i mapping to [i/9][(i%9)/3][i%3];
            // for example, i = 14 goes to [1][1][2]. The writer uses the same order.
            for (int i = 0; i < 3 * 3 * 3; i++) {
                pieces[i / (3 * 3)][i % (3 * 3) / 3][i % 3] = piecesArray.getInt(i);
            }
            state.setPieces(pieces);
            state.setPlayers(new ArrayList<>());
            JSONArray players = desk.getJSONArray("pl");
            for (int j = 0; j < players.length(); j++) {
                JSONObject player = players.getJSONObject(j);
                MillPlayerTwelve p = new MillPlayerTwelve();
                p.setBot(player.getBoolean("bo"));
                // Difficulty is written with toString and read back with valueOf, so both must
                // give the constant's name.
                p.setDifficulty(Difficulty.valueOf(player.getString("di")));
                p.setFirstPhaseDone(player.getBoolean("fpd"));
                p.setLoser(player.getBoolean("lo"));
                p.setName(player.getString("na"));
                p.setNumber(player.getInt("nu"));
                // Each player's pieces are MAX_PIECES rows of three coordinates, stored flat as
                // [i/3][i%3], so the file must hold at least MAX_PIECES*3 values.
                int[][] pcs = new int[MillGameTwelve.MAX_PIECES][3];
                JSONArray pcsArray = player.getJSONArray("pcs");
                for (int i = 0; i < MillGameTwelve.MAX_PIECES * 3; i++) {
                    pcs[i / 3][i % 3] = pcsArray.getInt(i);
                }
                p.setPieces(pcs);
                p.setPiecesAlive(player.getInt("pa"));
                p.setPlacedPieces(player.getInt("pp"));
                p.setRemoving(player.getBoolean("re"));
                p.setSelectedPiece(player.getInt("sp"));
                p.setWinner(player.getBoolean("wi"));
                state.getPlayers().add(p);
            }
        } catch (JSONException e) {
            throw new RuntimeException("parsing JSON", e);
        }
        return state;
    }

    private static void writeInstallationFile(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        JSONObject desk = new JSONObject();
        try {
            // Every key written here must match the key read in readInstallationFile.
            desk.put("ot", state_ordinary.getOnTurn());
            desk.put("go", state_ordinary.isGameOver());
            desk.put("fpd", state_ordinary.isFirstPhaseDone());
            JSONArray pieces = new JSONArray();
            for (int i = 0; i < 3 * 3 * 3; i++) {
                pieces.put(state_ordinary.getPieces()[i / (3 * 3)][i % (3 * 3) / 3][i % 3]);
            }
            desk.put("pi", pieces);
            JSONArray players = new JSONArray();
            for (MillPlayerTwelve p : state_ordinary.getPlayers()) {
                JSONObject player = new JSONObject();
                player.put("bo", p.isBot());
                player.put("fpd", p.isFirstPhaseDone());
                player.put("lo", p.isLoser());
                player.put("re", p.isRemoving());
                player.put("wi", p.isWinner());
                player.put("nu", p.getNumber());
                player.put("pa", p.getPiecesAlive());
                player.put("pp", p.getPlacedPieces());
                player.put("sp", p.getSelectedPiece());
                player.put("di", p.getDifficulty().toString());
                player.put("na", p.getName());
                JSONArray pcs = new JSONArray();
                // The writer emits as many rows as the player's array holds, while the reader
                // fills exactly MAX_PIECES rows, so the arrays must have that length.
                for (int i = 0; i < p.getPieces().length * 3; i++) {
                    pcs.put(p.getPieces()[i / 3][i % 3]);
                }
                player.put("pcs", pcs);
                players.put(player);
            }
            desk.put("pl", players);
        } catch (JSONException e) {
            throw new RuntimeException("Writing JSON");
        }
        String s = desk.toString();
        out.write(s.getBytes());
        out.close();
    }
}
