/*
 * Receives timer ticks as whole seconds remaining, then completion.
 */
package com.dramerel.serviceplugin;

public interface PluginCallback {

    void onTick(int remaining);
    void onComplete();
}
