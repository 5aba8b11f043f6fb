/*
 * Single callback with no arguments, so the listener learns only that the prompt finished, not
 * which way.
 */
package com.ellaza.meldeza.launcher.model;

/**
 * Told when a prompt given to MainActivity.playtext has been spoken or dropped.
 */
public interface PlayTextListener {
	void onPlayOver();
}
