package standin;

/** Sign-up, mobile verification, forgot password, social sign-in and the category choice (module_login.php, module_forgot_password.php, ...). */
final class AccountApi implements StandInServer.Api {
    @Override
    public void register(StandInServer s) {
    }
}
