// Stand-in for the navigation engine's session parameters (com.ellaza.navi, native engine).
package com.ellaza.navi;

public class NaviSessionParams {
	public int modules;
}
