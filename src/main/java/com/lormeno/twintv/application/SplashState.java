package com.lormeno.twintv.application;

/**
 * Steps of the startup sequence, in the order Splash runs them. Each step needs what the ones
 * before it prepared: the handlers before the configuration, the configuration before the
 * language and login, the login before the master PIN, all of them before the start screen.
 */
enum SplashState {
    init,
    iview,
    language,
    update,
    login,
    masterPincode,
    startScreen
}
