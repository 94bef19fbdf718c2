/*
 * Holds a fixed palette of 25 hex color strings and an index chosen at construction; getColor
 * returns the entry at that index.
 */
package com.evnovan.triplist.tools;

public class Colors {
	private String[] _colors = {
			"#9ca2ad", "#f0f0f0", "#d0d0d0", "#777777", "#000000",
			"#ffaaaa", "#ff00ff", "#ff0000", "#aa0000",
			"#9000ff", "#ff6c00", "#ffff00", "#ffbb00", "#f0e68c", "#d2b229",
			"#aaffaa", "#00ff00", "#00aa00", "#6b8e23", "#007700",
			"#bbddff", "#00ffdd",
			"#aaaaff", "#0000ff", "#0000aa"
		};
	private int _i = 0;
	public Colors(){
		//Do nothing
	}
	
	public Colors(int i){
		// Out-of-range indices fall back to 0, so new Colors(25) yields "#9ca2ad".
		if(i < 0 || i >= _colors.length){
			i = 0;
		}
		_i = i;
	}
	
	public String[] getColors(){
		return _colors;
	}
	
	public int getColorsLength(){
		return _colors.length;
	}
	
	public String getColor(){
		return _colors[_i];
	}
}
