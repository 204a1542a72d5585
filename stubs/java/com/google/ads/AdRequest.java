/* Stand-in for the AdMob SDK (not served by any registry): a request for an ad. */
package com.google.ads;

public class AdRequest {
	// why an ad did not come; the stand-in never fails, so it names none
	public enum ErrorCode {
	}
}
