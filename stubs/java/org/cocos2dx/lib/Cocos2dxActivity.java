/*
 * Stand-in for the Cocos2d-x engine's activity (the engine is not part of this project).
 * It loads the game's native library and shows onCreateView()'s view as the content; it draws
 * nothing.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    public static final String GAME_LIBRARY = "cocos2dlua";

    static {
        System.loadLibrary(GAME_LIBRARY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(onCreateView());
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }
}
