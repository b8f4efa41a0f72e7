/* Stand-in for Google Maps' TileProvider: the type of what supplies an overlay's tiles. */
package com.google.android.gms.maps.model;

public interface TileProvider {
}
