package app.core;

import kotlin.jvm.functions.Function0;

/**
 * Answers, as a Boolean, whether the person bought the ad-free version.
 */
public interface AdFreeProvider extends Function0<Boolean> {
}
