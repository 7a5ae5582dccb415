// Replacement for a part of the game maker's push notification library, which can't be had here:
// the HTTP client handed to the push service. Registration goes through GoogleCloudMessaging, so
// no request is made through it here.
package com.ea.eadp.http.services.api;

public interface IHttpService {
}
