package com.zaldera.sqe;

/**
 * Lets distribution-specific values, such as the More Apps link, vary by implementation.
 */
public interface IDeployment {
    
    /**
     * Get More Apps Url.
     * @return URL of More Apps page
     */
    public String getMoreAppsUrl();
}
