// Stand-in for the Brabebex ad SDK, which no package registry serves: the viewer details the
// app passes; nothing reads them.
package com.brabebex;

public class BrabebexInfo {
	public enum Gender {
		MALE, FEMALE
	}

	public BrabebexInfo(Gender gender, int age, int income) {
	}
}
