/*
 * Stand-in for the LayaAir engine, the host that runs the game's script and draws the game. It
 * can't be had here: its view is a plain empty view and a script handed to it is only logged.
 */
package layaair.game.browser;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class GameEngine {

    public static final String TAG = "GameEngine";

    private final View mView;

    public GameEngine(Context context) {
        mView = new View(context);
        Log.i(TAG, "engine started");
    }

    public View getView() {
        return mView;
    }

    public void runJS(String script) {
        Log.i(TAG, "runJS: " + script);
    }
}
