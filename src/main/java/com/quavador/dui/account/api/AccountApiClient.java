package com.quavador.dui.account.api;

/**
 * Holds the AccountApi built on the account Retrofit (DcaSdk.getAccountApiClient). Results of
 * its calls are meant for Callback in this package.
 */
public class AccountApiClient {

    private AccountApi accountApi;

    public AccountApiClient(AccountApi accountApi) {
        this.accountApi = accountApi;
    }
}
