/* Stand-in for the maker's framework (com.elvano.android.framework): request methods. */
package com.elvano.android.framework.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
