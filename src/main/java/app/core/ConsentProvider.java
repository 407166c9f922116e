package app.core;

/**
 * Answers, as a Boolean, whether ads may be requested under the person's consent.
 */
public interface ConsentProvider extends qf0 {
}
