// Stand-in for the host app's game library (no registry serves it): app front/back events.
package com.galtenor.yungame.weiduan.model;

public interface AppStatusListener {
    void onAppFront();

    void onAppBack();
}
