package demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.helpshift.Core;
import com.helpshift.exceptions.InstallException;
import com.helpshift.support.Support;

import layaair.game.browser.GameEngine;

/**
 * The start: hands itself to JSBridge, shows the loading splash, creates the UC helper, installs
 * Helpshift and starts the game engine, whose view it shows.
 */
public class MainActivity extends Activity {

    public static SplashDialog mSplashDialog;

    public static UCSdk mUCSdk;

    GameEngine mEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSBridge.mMainActivity = this;

        mSplashDialog = new SplashDialog(this);
        mSplashDialog.showSplash();

        mUCSdk = new UCSdk();

        Core.init(Support.getInstance());
        try {
            Core.install(getApplication(), "YOUR_HELPSHIFT_API_KEY", "your-domain.helpshift.com",
                    "YOUR-HELPSHIFT-APP-ID_platform_00000000000000000-yourhelpshiftid");
        } catch (InstallException e) {
            Log.e("MainActivity", "Helpshift install failed", e);
        }

        mEngine = new GameEngine(this);
        setContentView(mEngine.getView());
    }

    /**
     * Pressing the one button hands js to the engine to run.
     */
    public void MessageBoxOk(String title, String msg, String okText, final String js) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mEngine.runJS(js);
                    }
                })
                .show();
    }
}
