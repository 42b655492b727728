/*
 * Result of AccountStore.loadAccounts: every kept record plus the first record's name and type.
 */
package com.netease.mpay;

import java.util.ArrayList;

class AccountList {
    ArrayList<AccountInfo2> accounts;
    String lastUserName;
    int lastUserType;
}
