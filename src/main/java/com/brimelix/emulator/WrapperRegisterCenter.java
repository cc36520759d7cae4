/*
 * Entry point holding one observer registry and one EmulatorWrapper; call forwards to notify, and
 * register subscribes the wrapper to two event names. A call made before register finds no list
 * and returns without invoking the listener. setDebug sets the static flag that LogUtils checks
 * and passes the same value to EmulatorManager.
 */
package com.brimelix.emulator;

import com.garbelix.jarvis.emulator.EmulatorManager;
import com.brimelix.emulator.impl.EmulatorWrapper;

/**
 * 入口
 */
public class WrapperRegisterCenter {

    private WrapperObserver wrapperObserver;

    private EmulatorWrapper emulatorWrapper;

    /**
     * Static, so it can be set before getInstance; LogUtils reads it on every call.
     */
    public static boolean sDebug = false;

    private WrapperRegisterCenter() {
        wrapperObserver = new WrapperObserver();
        emulatorWrapper = new EmulatorWrapper();
    }

    private static WrapperRegisterCenter instance;

    /**
     * One center for the process, so what register adds reaches every call.
     */
    public static synchronized WrapperRegisterCenter getInstance() {
        if (instance == null) {
            instance = new WrapperRegisterCenter();
        }
        return instance;
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
        EmulatorManager.setDebug(debug);
    }

    public void call(String eventName, String data, OnCompleteListener listener) {
        wrapperObserver.notify(eventName, data, listener);
    }

    public void register() {
        // Calling register again adds nothing, since addObserver skips an observer already listed.
        wrapperObserver.addObserver("GET_EMULATOR_RESULT", emulatorWrapper);
        wrapperObserver.addObserver("SET_EMULATOR_DEBUG", emulatorWrapper);
    }

    public void unregister() {
        // After this the event lists stay but are empty, so call reaches no observer.
        wrapperObserver.removeObserver("GET_EMULATOR_RESULT", emulatorWrapper);
        wrapperObserver.removeObserver("SET_EMULATOR_DEBUG", emulatorWrapper);
    }
}
