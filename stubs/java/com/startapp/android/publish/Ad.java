// Stand-in for a StartApp ad (see StartAppSDK).
package com.startapp.android.publish;

public class Ad {
}
