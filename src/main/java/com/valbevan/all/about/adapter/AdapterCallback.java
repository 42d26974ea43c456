package com.valbevan.all.about.adapter;

/**
 * Callback from an adapter row back to its host, giving the row position and an action code.
 */
public interface AdapterCallback {
    void onMethodCallback(int position, int type);
}
