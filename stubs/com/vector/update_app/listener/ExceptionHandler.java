// Stand-in for the UpdateAppManager library's exception handler: written from this app's callers.
package com.vector.update_app.listener;

public interface ExceptionHandler {
    void onException(Exception e);
}
