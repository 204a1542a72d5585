/* Stand-in for the AdMob SDK (not served by any registry): an ad. */
package com.google.ads;

public interface Ad {
}
