// Stand-in for the host app's hot-update SDK (no registry serves it): the query callback.
package com.galtenor.lbsdk;

public interface IQueryUpdateCallback {
    void onUpdateResult(int result);
}
