// Stand-in for the scene SDK's scene kinds.
package com.duapps.scene;

public enum SceneType {
    BATTERY_LOW, BATTERY_SHARPDEC, BG_CPU_OVERLOAD, NET_FREQUEN, BG_MEM_OVERLOAD, CPU_COOLER
}
