/*
 * Reply to the SMS code request; its mobileToken is later passed to bindCard.
 */
package com.velnetor.rylib.model;

public class CodeModel extends BaseResModel {
    public String mobileToken;
    public String trade_id;
}
