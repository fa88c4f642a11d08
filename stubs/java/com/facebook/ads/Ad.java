// Plain stand-in for the Facebook Audience Network SDK, not the real library.
// Ad: the type the ad listeners receive; it carries nothing.
package com.facebook.ads;

/**
 * Declares nothing, unlike the SDK's Ad with destroy() and getPlacementId().
 */
public interface Ad {
}
