/*
 * Each static method builds one provider instance, wraps it in a one-element list and returns that
 * list's raw Iterator, so callers always see exactly one element. Any construction failure
 * surfaces as ServiceConfigurationError, the error type ServiceLoader iteration also throws.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;
import kotlinx.coroutines.internal.MainDispatcherFactory;

// Supplies fixed provider lists in place of ServiceLoader lookups.
public final class ServiceLoaderHelper {
    public static Iterator loadMainDispatcherFactories() {
        try {
            return Arrays.
                    asList(new MainDispatcherFactory[]{new kotlinx.coroutines.android.AndroidDispatcherFactory()})
                    .iterator();
        } catch (Throwable e) {
            // Catching Throwable also wraps Errors such as class-loading failures, keeping the
            // original message and cause.
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }

    /**
     * Yields a single AndroidExceptionPreHandler, created fresh on every call.
     */
    public static Iterator loadCoroutineExceptionHandlers() {
        try {
            return Arrays.asList(new CoroutineExceptionHandler[]{new AndroidExceptionPreHandler()})
                    .iterator();
        } catch (Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }
}
