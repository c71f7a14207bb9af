/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves. The game asks for one
 * and calls none of its members, so it has none.
 */
package com.nokia.mid.ui;

/**
 * It has no members, unlike Nokia's, which declares drawing methods.
 */
public interface DirectGraphics {
}
