package unnamed;

import android.graphics.drawable.Drawable;

import java.util.Date;

/**
 * This class is used when loading apps on request by the age rating dialog, or to create the app-view list.
 */
public final class InstalledApp  {
    
    /**
     * This reflects the package name of the app.
     * */
    private String appString; // this reflects the package name of the app
    
    /** The (external) name of the application.*/
    private String appName; // The external name of the application. Used for the user view.
    
    /** The Drawable capsuling the app icon.*/
    private Drawable appIcon;// The Drawable capsuling the app icon.
    
    /** Package installation time.*/
    private Date installed; // Package installation time
    
    /** Time that this version was last updated.*/
    private Date lastUpdated; // Time that this version was last updated.

    /** is set to true once the current app was processed. */
    private boolean completed;
    
    
    /**
     * constructor method for the cases where the appString is known, but rest is not.
     * @param appString the current app string
     */
    public InstalledApp(final String appString) {
        // All other fields stay null and completed stays false.
        this.appString = appString;
    }
    
    /**
     * This is used when loading apps on request by the caller, and to create the app-view list.
     * @param appString the current app string, see also {@link android.content.pm.ApplicationInfo}
     * @param appName The external name of the application: used for the user view.
     * @param appIcon The Drawable capsuling the app icon.
     * @param installed Package installation time
     * @param lastUpdated Time that this version was last updated
     */
    public InstalledApp(final String appString, final String appName, final Drawable appIcon, final Date installed, final Date lastUpdated) {
        // Goes through the setters, so the stored values are exactly what was passed in, nulls
        // included.
        setAppString(appString);
        setAppName(appName);
        setAppIcon(appIcon);
        setInstalled(installed);
        setLastUpdated(lastUpdated);
    }


    /**
     * if two InstalledApp objects have the same appString, then they are considered equal
     */
    @Override
    public final boolean equals(final Object o) {
        final boolean isEqual;
        if (this == o) {
            isEqual = true; // self check must be done first
        } else if (o == null || getClass() != o.getClass()) {
            isEqual = false;
        } else {
           final InstalledApp that = (InstalledApp) o; // cast is done after test
           // appString must be non-null on this object. If only the other object's appString is
           // null, the result is false. Name, icon, dates and completed do not count toward
           // equality.
           isEqual = appString.equals(that.appString);
        }
        return isEqual;
    }

    
    /**
     * @return the appIcon
     */
    public final Drawable getAppIcon() {
        return appIcon;
    }


    /**
     * @return the appName
     */
    public final String getAppName() {
        return appName;
    }


    /**
     * getter method for the appString.
     * @return the current app String.
     */
    public final String getAppString() {
        return appString;
    }


    /**
     * @return the installed
     */
    public final Date getInstalled() {
        return installed;
    }


    /**
     * @return the lastUpdated
     */
    public final Date getLastUpdated() {
        return lastUpdated;
    }


    /**
     * superclass hashCode override, in correlation with the equals method that was fitted above.
     */
    @Override
    public final int hashCode() {
        // Matches equals, since both use only appString. A null appString throws here.
        return appString.hashCode();
    }


    /**
     * @return the completed
     */
    public final boolean isCompleted() {
        return completed;
    }

    
    /**
     * @param appIcon the appIcon to set
     */
    public final void setAppIcon(final Drawable appIcon) {
        this.appIcon = appIcon;
    }


    /**
     * @param appName the appName to set
     */
    public final void setAppName(final String appName) {
        this.appName = appName;
    }


    /**
     * setter method for setting the current app string.
     * @param appString this reflects the package name of the app.
     */
    public final void setAppString(final String appString) {
        // Changing appString changes the hash. An instance that is already a key in a hash-based
        // collection can then no longer be found.
        this.appString = appString;
    }


    /**
     * @param completed the completed to set
     */
    public final void setCompleted(final boolean completed) {
        // Not part of equals or hashCode, so marking an app completed does not affect lookups.
        this.completed = completed;
    }


    /**
     * @param installed the installed to set
     */
    public final void setInstalled(final Date installed) {
        this.installed = installed;
    }


    /**
     * @param lastUpdated the lastUpdated to set
     */
    public final void setLastUpdated(final Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }


    /**
     * For debugging, this shows the content of an instance of this class, if necessary.
     */
    @Override
    public final String toString() {
        // The Dates and the Drawable are printed with their own toString.
        return "InstalledApp{"
                + "appstring='" + appString + '\'' 
                + ", appName='" + appName + '\'' 
                + ", appIcon=" + appIcon
                + ", installed=" + installed 
                + ", lastUpdated=" + lastUpdated 
                + ", completed=" + completed 
                + '}';
    }
}
