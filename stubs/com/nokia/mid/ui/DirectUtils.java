/*
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves: only getDirectGraphics,
 * the one member the game calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public final class DirectUtils {

    private DirectUtils() {
    }

    public static DirectGraphics getDirectGraphics(Graphics graphics) {
        // Ignores graphics; Nokia's draws through it.
        return new DirectGraphics() {
        };
    }
}
