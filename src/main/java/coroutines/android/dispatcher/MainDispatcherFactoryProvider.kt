@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutines.android.dispatcher

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.android.AndroidDispatcherFactory
import kotlinx.coroutines.internal.MainDispatcherFactory

/** Main dispatcher factory for Android's main looper: kotlinx-coroutines-android's own factory. */
@OptIn(InternalCoroutinesApi::class)
class MainDispatcherFactoryProvider : MainDispatcherFactory by AndroidDispatcherFactory()
