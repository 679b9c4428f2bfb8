/*
 * Resolves the service binder by name through ServiceManager, wraps it with the IHardwareService
 * stub's asInterface, and caches the proxy and its two flashlight methods. Every later call
 * invokes those cached methods reflectively and turns any exception into false. A missing class or
 * method during construction therefore shows only as isSupported returning false.
 */
package com.syvabex.lockscreen.flash;

import android.os.IBinder;
import android.view.SurfaceView;

import java.lang.reflect.Method;

// Drives the flashlight through the hidden hardware service, looked up via reflection
class HardwareFlashDriver extends FlashDriver {
    private Object hardwareService = null;
    private Method getFlashlightEnabledMethod = null;
    private Method setFlashlightEnabledMethod = null;
    /**
     * Stays true unless a lookup in the constructor throws; FlashManager reads it to fall back to
     * the camera driver.
     */
    private boolean supported = true;

    public HardwareFlashDriver() {
        try {
            Class serviceManagerClass = Class.forName("android.os.ServiceManager");
            Method getServiceMethod = serviceManagerClass.getMethod("getService", String.class);
            Object hardwareService = getServiceMethod.invoke(null, "hardware");
            Class iHardwareServiceClass = Class.forName("android.os.IHardwareService$Stub");
            Method asInterfaceMethod = iHardwareServiceClass.getMethod("asInterface", IBinder.class);
            this.hardwareService = asInterfaceMethod.invoke(null, (IBinder) hardwareService);

            Class hardwareServiceClass = this.hardwareService.getClass();
            this.getFlashlightEnabledMethod = hardwareServiceClass.getMethod("getFlashlightEnabled");
            this.setFlashlightEnabledMethod = hardwareServiceClass.getMethod("setFlashlightEnabled", Boolean.TYPE);
        } catch (Exception e) {
            supported = false;
        }
    }

    @Override
    boolean isSupported() {
        return supported;
    }

    @Override
    boolean isOn() {
        try {
            // The result is boxed, so equals(true) compares it with Boolean.TRUE; when
            // construction failed the method field is null, the call throws and false is returned.
            return (this.getFlashlightEnabledMethod.invoke(this.hardwareService)).equals(true);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    boolean turnOn(SurfaceView preview) {
        try {
            this.setFlashlightEnabledMethod.invoke(this.hardwareService, true);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    boolean turnOff() {
        try {
            this.setFlashlightEnabledMethod.invoke(this.hardwareService, false);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    void release() {
        // Off is requested only when the service reports the light on.
        if (isOn()) {
            turnOff();
        }
    }
}
