/*
 * A result that also reads a top-level count beside msg, data and ret.
 */
package com.talmemex.haogougou.network.data;

import com.google.api.client.util.Key;

public class DogCountHttpResult extends HttpResult<String> {
    @Key
    public int count;
}
