/*
 * KWGameBox subclass that loads the native flappy2048 library on class initialization.
 */
package com.vellevel.flappy2048;

import com.vellevel.kwgamebox.KWGameBox;

public class Flappy2048 extends KWGameBox {
	static {
		// load the library
		System.loadLibrary("flappy2048");
	}
}
