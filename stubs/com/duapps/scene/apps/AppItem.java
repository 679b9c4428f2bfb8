// Stand-in for the scene SDK's app-list entry.
package com.duapps.scene.apps;

public class AppItem {
    public final String pkgName;

    public AppItem(String pkgName) {
        this.pkgName = pkgName;
    }
}
