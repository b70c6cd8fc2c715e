package com.velnetor.rylib.gridpwdview;

/**
 * Description: password type.
 */
public enum PasswordType {
    /**
     * NUMBER restricts entry to digits; the other values are text variants.
     */
    NUMBER,
    TEXT,
    TEXTVISIBLE,
    TEXTWEB
}
