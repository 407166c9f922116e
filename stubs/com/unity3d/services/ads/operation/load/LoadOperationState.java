// Stand-in for the Unity ads SDK's state of one load operation.
package com.unity3d.services.ads.operation.load;

public class LoadOperationState {
    public boolean timedOut;
}
