// Stand-in: the licence service interface of the pro app (com.wherelive.pro), which is not in this
// repository. Main binds it by the action com.wherelive.pro.LicenseService and calls isLicensed.
package com.wherelive.pro;

interface IAutoBoyLicenseService {
    boolean isLicensed(String key);
}
