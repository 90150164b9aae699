/*
 * Holds the uuid and token parsed from an account-creation response.
 */
package com.talmemex.haogougou.network.data;

import com.google.api.client.util.Key;

public class AccountCreateEntity {
    @Key
    public String uuid;
    @Key
    public String token;
}
