/*
 * Checks that ServiceLoaderHelper yields a main dispatcher factory whose dispatcher runs blocks on
 * the Android main looper, and exactly one coroutine exception handler.
 */
package unnamed

import android.os.Looper
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.MainDispatcherFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.coroutines.EmptyCoroutineContext

@OptIn(InternalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class ServiceLoaderHelperTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun mainDispatcherRunsOnTheMainLooperAndOneHandlerIsLoaded() {
        // next() takes the first factory found; the cast throws if it is not a
        // MainDispatcherFactory.
        val factory = ServiceLoaderHelper.loadMainDispatcherFactories().next() as MainDispatcherFactory
        var ranOn: Looper? = null
        // Dispatching from another thread shows the block is posted to the main looper, not run on
        // the caller; the idle below then runs it.
        Thread { factory.createDispatcher(listOf(factory)).dispatch(EmptyCoroutineContext) { ranOn = Looper.myLooper() } }
            .apply { start(); join() }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Looper.getMainLooper(), ranOn)
        val handlers = ServiceLoaderHelper.loadCoroutineExceptionHandlers().asSequence().toList()
        assertTrue(handlers.single() is CoroutineExceptionHandler)
    }
}
