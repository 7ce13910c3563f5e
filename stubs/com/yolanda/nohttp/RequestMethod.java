// Stand-in for the NoHttp library's request method enum: written from this app's callers.
package com.yolanda.nohttp;

public enum RequestMethod {
    GET, POST
}
