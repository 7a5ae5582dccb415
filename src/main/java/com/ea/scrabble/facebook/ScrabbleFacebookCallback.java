/*
 * Receives a sent request's id, or an empty id with a message.
 */
package com.ea.scrabble.facebook;

public interface ScrabbleFacebookCallback
{
    public void callback(String requestId, String errorMessage);
}
