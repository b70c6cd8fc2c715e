/*
 * Package-private contract for a password grid: show or hide characters, set, read or clear the
 * password, pick a PasswordType, and listen for changes.
 */
package com.velnetor.rylib.gridpwdview;

/**
 * Description: define a password view.
 */
interface PasswordView {
    void togglePasswordVisibility();

    void setPasswordVisibility(boolean visible);

    void clearPassword();

    void setPassword(String password);

    String getPassWord();

    void setPasswordType(PasswordType passwordType);

    void setOnPasswordChangedListener(GridPasswordView.OnPasswordChangedListener listener);
}
