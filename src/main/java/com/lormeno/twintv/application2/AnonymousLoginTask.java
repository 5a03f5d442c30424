package com.lormeno.twintv.application2;

/**
 * Logs in with the credentials of one selected community. Params: user name, password. Success ends the screen as a successful login; failure shows
 * the error and makes the button clickable again.
 */
final class AnonymousLoginTask extends CredentialsLoginTask {

    final Login_Anonymous screen;

    AnonymousLoginTask(final Login_Anonymous screen) {
        this.screen = screen;
    }

    @Override
    protected void onPostExecute(final Object result) {
        if (result != null) {
            screen.applyScreenTitle();
        } else if (screen.okButton != null) {
            screen.okButton.setClickable(true);
        }
    }

}
