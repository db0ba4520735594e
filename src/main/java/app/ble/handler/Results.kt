// Reads a boxed kotlin.Result for the Java callbacks, which can't reach Result's own members.
@file:JvmName("Results")

package app.ble.handler

/**
 * Casts first, so passing anything but a boxed Result throws ClassCastException.
 */
fun isSuccess(result: Any?): Boolean = (result as Result<*>).isSuccess

/**
 * Null when the Result holds a success; otherwise its failure.
 */
fun exceptionOrNull(result: Any?): Throwable? = (result as Result<*>).exceptionOrNull()
