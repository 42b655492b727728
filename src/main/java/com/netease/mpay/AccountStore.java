/*
 * Persists state by serializing each object with PreferenceFileStore, encoding the bytes with
 * EncodeUtils and saving the text as a ConfigEntry under a fixed key; reading reverses these
 * steps. Nothing is held in memory between calls. Each account method loads the whole list, edits
 * it and writes the whole list back. Session, session info, profile and card info are each stored
 * or removed as one object, with no merging.
 */
package com.netease.mpay;

import android.content.Context;

import com.netease.mpay.widget.EncodeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the kept accounts, the device session, the guest token, the game profile and the last
 * mobile card, each serialized into one entry of the encrypted PreferenceFileStore. Every call
 * reads the file again. Accounts are listed most recent first and matched by name (ignoring case)
 * and login type. The calls that clear a token change a record only while it still holds that
 * token, so a newer token saved meanwhile stays.
 */
public class AccountStore {
    /**
     * Keys of the stored ConfigEntry records; a different key would not find data already saved
     * under the old one.
     */
    private static final String ACCOUNTS = "accounts";
    private static final String SESSION = "session";
    private static final String SESSION_INFO = "session_info";
    private static final String PROFILE = "profile";
    private static final String CARD_INFO = "card_info";

    private final PreferenceFileStore store;

    public AccountStore(Context context) {
        store = new PreferenceFileStore(context);
    }

    /**
     * Copies a raw map into a typed one by casting each key and value; the first entry of another
     * type throws ClassCastException, and a null map gives null.
     */
    static <K, V> HashMap<K, V> castMap(HashMap<?, ?> map, Class<K> keyClass, Class<V> valueClass) {
        if (map == null) {
            return null;
        }
        HashMap<K, V> result = new HashMap<K, V>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            result.put(keyClass.cast(entry.getKey()), valueClass.cast(entry.getValue()));
        }
        return result;
    }

    /**
     * Casts every element, so a stored list holding anything but the given class fails here with
     * ClassCastException rather than later; null gives null.
     */
    static <T> ArrayList<T> castList(ArrayList<?> list, Class<T> elementClass) {
        if (list == null) {
            return null;
        }
        ArrayList<T> result = new ArrayList<T>();
        for (Object element : list) {
            result.add(elementClass.cast(element));
        }
        return result;
    }

    /**
     * Gives null both when no entry exists and when its value is null, so callers treat the two
     * cases alike.
     */
    private Object read(String key) {
        ConfigEntry entry = store.findConfigEntry(key);
        if (entry == null || entry.value == null) {
            return null;
        }
        // Reverse of write: decode the stored text first, then deserialize the bytes.
        return PreferenceFileStore.deserialize(EncodeUtils.decode(entry.value));
    }

    private void write(String key, Serializable value) {
        ConfigEntry entry = new ConfigEntry();
        entry.key = key;
        // Serialize first, then encode, so the stored value is text that read can decode back.
        entry.value = EncodeUtils.encode(PreferenceFileStore.serialize(value));
        store.saveConfigEntry(entry);
    }

    Session getSession() {
        return (Session) read(SESSION);
    }

    /**
     * Replaces any stored session as a whole; an older session's values are not kept.
     */
    void saveSession(String deviceId, byte[] key, String ursDeviceId, String imei) {
        Session session = new Session();
        session.deviceId = deviceId;
        session.key = key;
        session.ursDeviceId = ursDeviceId;
        session.imei = imei;
        write(SESSION, session);
    }

    /**
     * Removes only the session; kept accounts stay unless clearAccounts is also called, as
     * BindUrsTask does for an unknown device.
     */
    void clearSession() {
        store.removeConfigEntryByKey(SESSION);
    }

    SessionInfo getSessionInfo() {
        return (SessionInfo) read(SESSION_INFO);
    }

    void saveSessionInfo(SessionInfo sessionInfo) {
        write(SESSION_INFO, sessionInfo);
    }

    void clearSessionInfo() {
        store.removeConfigEntryByKey(SESSION_INFO);
    }

    /**
     * Never returns null: with nothing stored, a new ProfileRecord with default field values comes
     * back, so LoginOptionUtils can read its switches directly.
     */
    ProfileRecord getProfile() {
        ProfileRecord profile = (ProfileRecord) read(PROFILE);
        return profile == null ? new ProfileRecord() : profile;
    }

    void saveProfile(ProfileRecord profile) {
        write(PROFILE, profile);
    }

    CardInfo readCardInfo() {
        return (CardInfo) read(CARD_INFO);
    }

    void saveCardInfo(CardInfo cardInfo) {
        write(CARD_INFO, cardInfo);
    }

    /**
     * An absent list becomes an empty one, so the account methods below never deal with null.
     */
    private ArrayList<AccountInfo2> readAccounts() {
        ArrayList<AccountInfo2> accounts = castList((ArrayList<?>) read(ACCOUNTS), AccountInfo2.class);
        return accounts == null ? new ArrayList<AccountInfo2>() : accounts;
    }

    /**
     * Returns the first match in list order. Every stored record needs a non-null username, since
     * equalsIgnoreCase is called on it; a null search name never matches.
     */
    private static AccountInfo2 find(ArrayList<AccountInfo2> accounts, String username, int loginType) {
        for (AccountInfo2 account : accounts) {
            if (account.loginType == loginType && account.username.equalsIgnoreCase(username)) {
                return account;
            }
        }
        return null;
    }

    /**
     * The first record is the last used, so it supplies lastUserName and lastUserType; with no
     * records these stay null and 0.
     */
    AccountList loadAccounts() {
        AccountList list = new AccountList();
        list.accounts = readAccounts();
        if (!list.accounts.isEmpty()) {
            list.lastUserName = list.accounts.get(0).username;
            list.lastUserType = list.accounts.get(0).loginType;
        }
        return list;
    }

    /**
     * The first record is the most recent; null when no account is kept.
     */
    AccountInfo2 getLastAccount() {
        ArrayList<AccountInfo2> accounts = readAccounts();
        return accounts.isEmpty() ? null : accounts.get(0);
    }

    AccountInfo2 getAccount(String username, int loginType) {
        return find(readAccounts(), username, loginType);
    }

    /**
     * Keeps list order, so the most recent account of the type comes first.
     */
    ArrayList<AccountInfo2> getAccounts(int loginType) {
        ArrayList<AccountInfo2> result = new ArrayList<AccountInfo2>();
        for (AccountInfo2 account : readAccounts()) {
            if (account.loginType == loginType) {
                result.add(account);
            }
        }
        return result;
    }

    /**
     * A user id can have several records, e.g. URS names linked to one user.
     */
    ArrayList<AccountInfo2> getAccountsByUserId(String userId) {
        return ofUser(readAccounts(), userId);
    }

    /**
     * Records with a null userId never match, even when the search id is null.
     */
    private static ArrayList<AccountInfo2> ofUser(ArrayList<AccountInfo2> accounts, String userId) {
        ArrayList<AccountInfo2> result = new ArrayList<AccountInfo2>();
        for (AccountInfo2 account : accounts) {
            if (account.userId != null && account.userId.equals(userId)) {
                result.add(account);
            }
        }
        return result;
    }

    void saveAccount(String userId, String username, String token, int loginType, String bindUserId,
                     boolean loggedIn, boolean remembered) {
        saveLinkedAccount(userId, username, token, loginType, bindUserId, loggedIn, remembered, true);
    }

    /**
     * With last set, the record becomes the first (last used) and the only one logged in.
     * Otherwise it keeps its place, or is added at the end.
     */
    void saveLinkedAccount(String userId, String username, String token, int loginType, String bindUserId,
                           boolean loggedIn, boolean remembered, boolean last) {
        ArrayList<AccountInfo2> accounts = readAccounts();
        AccountInfo2 account = find(accounts, username, loginType);
        // The index is taken before removal so an existing record can go back to the same place;
        // for a new record it is -1 and is replaced by the list end.
        int index = accounts.indexOf(account);
        if (account == null) {
            account = new AccountInfo2();
            index = accounts.size();
        } else {
            // The same object is taken out, updated and put back, which keeps one record per name
            // and type.
            accounts.remove(account);
        }
        account.userId = userId;
        account.username = username;
        account.token = token;
        account.loginType = loginType;
        account.bindUserId = bindUserId;
        account.loggedIn = loggedIn;
        account.remembered = remembered;
        if (last) {
            // Clears loggedIn on every other record, so only the saved record, now first, counts
            // as logged in.
            for (AccountInfo2 other : accounts) {
                other.loggedIn = false;
            }
            index = 0;
        }
        // Example with [A, B, C]: saving B with last false removes it and inserts it back at index
        // 1, giving [A, B, C]; with last true it goes to 0, giving [B, A, C]. A new D with last
        // false goes to index 3, giving [A, B, C, D].
        accounts.add(index, account);
        write(ACCOUNTS, accounts);
    }

    /**
     * Saves a kept account again with this token, as the last used.
     */
    void saveAccount(String username, int loginType, String token) {
        // Keeps the stored userId, bindUserId, loggedIn and remembered values and changes only the
        // token; the record moves to the front and the others lose loggedIn. An unknown name and
        // type does nothing.
        AccountInfo2 account = getAccount(username, loginType);
        if (account != null) {
            saveAccount(account.userId, username, token, loginType, account.bindUserId, account.loggedIn,
                    account.remembered);
        }
    }

    void removeAccount(String username, int loginType) {
        ArrayList<AccountInfo2> accounts = readAccounts();
        // With no match, find gives null, and remove(null) takes out only a null entry if the list
        // holds one.
        accounts.remove(find(accounts, username, loginType));
        write(ACCOUNTS, accounts);
    }

    /**
     * Removes every record of the user id, whatever token it holds.
     */
    void removeAccountsOfUid(String userId, String token) {
        ArrayList<AccountInfo2> accounts = readAccounts();
        // removeAll compares with equals, which AccountInfo2 does not override, so exactly the
        // objects ofUser returned are removed.
        accounts.removeAll(ofUser(accounts, userId));
        write(ACCOUNTS, accounts);
    }

    void clearToken(String username, int loginType, String token) {
        ArrayList<AccountInfo2> accounts = readAccounts();
        AccountInfo2 account = find(accounts, username, loginType);
        // Example: the record holds t2 and the call passes t1, so nothing changes and nothing is
        // written; a null token argument never clears.
        if (account != null && token != null && token.equals(account.token)) {
            account.token = null;
            account.loggedIn = false;
            write(ACCOUNTS, accounts);
        }
    }

    void clearTokenByUserId(String userId, String token) {
        ArrayList<AccountInfo2> accounts = readAccounts();
        for (AccountInfo2 account : ofUser(accounts, userId)) {
            // A null token clears nothing, but the list is still written back.
            if (token != null && token.equals(account.token)) {
                account.token = null;
                account.loggedIn = false;
            }
        }
        write(ACCOUNTS, accounts);
    }

    /**
     * Removes the whole accounts entry; readAccounts then gives an empty list.
     */
    void clearAccounts() {
        store.removeConfigEntryByKey(ACCOUNTS);
    }
}
