package com.netease.loginapi;

/**
 * An extension module of the SDK, registered by name with NELoginAPIFactory.setup().
 */
public interface URSdkCapability {

    String getName();

    void setup(URSdkEnv env);

    void release() throws URSCapabilityException;

    class URSCapabilityException extends Exception {
        public URSCapabilityException(String message) {
            super(message);
        }
    }
}
