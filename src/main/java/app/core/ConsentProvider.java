package app.core;

import kotlin.jvm.functions.Function0;

/**
 * Answers, as a Boolean, whether ads may be requested under the person's consent.
 */
public interface ConsentProvider extends Function0<Boolean> {
}
