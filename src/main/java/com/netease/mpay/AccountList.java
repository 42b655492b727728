package com.netease.mpay;

import java.util.ArrayList;

/**
 * The kept accounts, most recent first, with the name and type of the last one used.
 */
class AccountList {
    ArrayList<AccountInfo2> accounts;
    String lastUserName;
    int lastUserType;
}
