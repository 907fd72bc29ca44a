/*
 * Supplies a fixed more-apps page address for the IDeployment contract.
 */
package com.zaldera.sqe;

public class SlideMeDeployment implements IDeployment {

    @Override
    public String getMoreAppsUrl() {
        return "http://more-apps.example/more-apps.html";
    }
    
}
