package org.l6n.myspeed;

import org.robolectric.annotation.Implements;

/**
 * Replaces Robolectric's own shadow, which skips the real constructor that osmdroid's MapView needs.
 */
@Implements(android.widget.ZoomButtonsController.class)
public class RealZoomButtonsController {
}
