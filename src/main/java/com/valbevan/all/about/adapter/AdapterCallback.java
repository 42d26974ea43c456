package com.valbevan.all.about.adapter;

/**
 * Callback from an adapter row back to its host, giving a response code and the row position.
 */
public interface AdapterCallback {
    void onMethodCallback(int Response, int Positon);
}
