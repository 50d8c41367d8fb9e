/*
 * Carries a module's named function result, as a string, back to the game.
 */
package com.elvano.bcore.base;

/**
 * Receives the results that modules report to the game.
 */
public interface OnModuleListener {
    void onModule(String moduleName, String funcName, String result);
}
