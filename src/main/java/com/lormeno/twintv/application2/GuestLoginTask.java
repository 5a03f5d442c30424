package com.lormeno.twintv.application2;

/**
 * Logs in a guest with the credentials of the only selected community. Params: user name, password. Success ends the screen as a successful login; failure shows
 * the error and makes the button clickable again.
 */
final class GuestLoginTask extends CredentialsLoginTask {

    final Login_Guest screen;

    GuestLoginTask(final Login_Guest screen) {
        this.screen = screen;
    }

    @Override
    protected void onPostExecute(final Object result) {
        if (result != null) {
            screen.applyScreenTitle();
        } else if (screen.guestLoginButton != null) {
            screen.guestLoginButton.setClickable(true);
        }
    }

}
