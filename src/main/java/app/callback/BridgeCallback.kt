package app.callback

import app.marker.Marker

/**
 * Marks the screen that the page's JavaScript bridge reports to.
 */
interface BridgeCallback : Marker
