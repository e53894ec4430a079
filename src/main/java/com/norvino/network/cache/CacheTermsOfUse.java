package com.norvino.network.cache;

import com.j256.ormlite.table.DatabaseTable;

/**
 * Cached terms of use: only the JSON and the dates of CacheBase, with no key columns.
 */
@DatabaseTable(tableName = "CacheTermsOfUse")
public class CacheTermsOfUse extends CacheBase {
}
