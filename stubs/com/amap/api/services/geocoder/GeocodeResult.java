// Stand-in for the AMap search SDK's GeocodeResult (the app asks for no forward geocoding).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
