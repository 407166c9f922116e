package app.core;

/**
 * Answers, as a Boolean, whether the person bought the ad-free version.
 */
public interface AdFreeProvider extends qf0 {
}
