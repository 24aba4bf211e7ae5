// Stand-in for Google Play services' Plus: the account and profile of the client's signed-in stand-in account.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {

    public static final String API = "plus";

    public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";

    public static final Account AccountApi = new Account();

    public static final People PeopleApi = new People();

    private Plus() {
    }

    public static class Account {

        public void clearDefaultAccount(GoogleApiClient client) {
            client.accountName = null;
        }

        /**
         * No connection or permission check here; the real call needs a connected client.
         */
        public String getAccountName(GoogleApiClient client) {
            return client.accountName;
        }
    }

    public static class People {

        public Person getCurrentPerson(GoogleApiClient client) {
            String accountName = client.accountName;
            return accountName == null ? null : new Person(accountName);
        }
    }
}
