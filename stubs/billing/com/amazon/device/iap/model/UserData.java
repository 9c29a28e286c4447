// Stand-in for the Amazon Appstore SDK in-app purchasing API (com.amazon.device:amazon-appstore-sdk), which no
// package registry here serves. It holds only the members the app calls, and it always answers unpaid.
// The stand-in never answers a user-data request, so it never makes one: only a test can supply a subclass.
package com.amazon.device.iap.model;

public abstract class UserData {
    public abstract String getUserId();

    public abstract String getMarketplace();
}
