/*
 * Parsed rule record: ids, status, begin and end times as strings, description and reward text.
 */
package com.talmemex.haogougou.network.data;

import com.google.api.client.util.Key;

public class RuleEntity {

    @Key
    public int id;
    @Key
    public String uuid;
    @Key
    public int status;
    @Key
    public String begin_on;
    @Key
    public String end_on;
    @Key
    public String description;
    @Key
    public String reward_desc;
}
