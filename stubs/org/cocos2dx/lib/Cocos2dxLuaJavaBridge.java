/*
 * Stand-in for the Cocos2d-x Lua bridge. There is no Lua VM here: a call to a Lua function is
 * logged under the tag "Lua" as "handle|value", which is how a run or a test sees what reached Lua.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
    public static final String TAG = "Lua";

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.i(TAG, luaFunctionId + "|" + value);
        return 0;
    }
}
