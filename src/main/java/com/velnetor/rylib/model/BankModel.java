/*
 * Reply holding a bank list; each inner BankVo entry has an id, a name and a logo URL.
 */
package com.velnetor.rylib.model;

import java.util.List;

public class BankModel extends BaseResModel {
    public List<BankVo> bankList;

    public class BankVo extends BaseResModel {
        public int id;

        public String bankname;

        public String logo_url;
    }
}
