// Replacement for a part of the game maker's push notification library, which can't be had here:
// the HTTP client handed to the push service.
package com.ea.eadp.http.services.impl;

import com.ea.eadp.http.services.api.IHttpService;

public class HttpService implements IHttpService {
}
