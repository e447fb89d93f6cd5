// Stand-in for Firebase's InstanceIdResult: not the real SDK; just the two getters the app may read.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
