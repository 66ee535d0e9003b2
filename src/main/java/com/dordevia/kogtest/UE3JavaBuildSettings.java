package com.dordevia.kogtest;

/**
 * Static settings for the app, change the "packaging" enum to package-based store or amazon
 */
public class UE3JavaBuildSettings 
{

    /**
     * Defines packaging type
     */
    public enum PackageType 
    {
        /** "Amazon Appstore*/
        AMAZON,
        /** "Google Play Store"*/
        GOOGLE,
        /** "Development: (e.g. if you launch from UnrealFrontend - no store*/
        DEVELOPMENT
    }

    /**
     * Set this based on the platform you want to build the unified app for.
     */
    public static final PackageType PACKAGING = PackageType.AMAZON;
}
