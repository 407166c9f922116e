// Stand-in for the Unity ads SDK's load timeout: a marks the load as timed out.
package com.unity3d.services.ads.operation.load;

public class LoadModuleDecoratorTimeout {
    public static void a(LoadOperationState state) {
        state.timedOut = true;
    }
}
