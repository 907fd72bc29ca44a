/*
 * Supplies a fixed more-apps page address for the IDeployment interface.
 */
package com.zaldera.sqe;

public class AndroidMarketDeployment implements IDeployment {

    @Override
    public String getMoreAppsUrl() {
        return "http://moreapps.example/2010/09/more-apps-on-android-market.html";
    }

}
