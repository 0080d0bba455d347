/*
 * Fetches the list of countries offered for migration with a GET and no body, from the migration
 * server's v1 endpoint.
 */
package com.renvotra.gold.volley;

import com.android.volley.Request.Method;
import com.renvotra.gold.Constants.SwanInfo;

public class SwanMigrationGetCountries extends BasicRequest {
    public SwanMigrationGetCountries(ResponseListener responseListener) {
        super(Method.GET, SwanInfo.getMigrationBaseUrl() + "/v1/migration_countries", null, responseListener);
    }

}
