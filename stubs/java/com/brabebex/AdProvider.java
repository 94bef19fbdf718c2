// Stand-in for the Brabebex ad SDK, which no package registry serves: an ad network with
// nothing to serve, so its settings are taken and not used.
package com.brabebex;

public class AdProvider {
	public static void setBrabebexId(String id) {
	}

	public static void setAllowedADCloseByUser(boolean allowed) {
	}

	public static void setDetails(BrabebexInfo info) {
	}
}
