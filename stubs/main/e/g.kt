// Stand-in for the Kotlin runtime's Result checks under the shortened name the Java uses. Java
// can't reach kotlin.Result's own members, so these read a boxed Result for it.
@file:JvmName("g")

package e

fun f(result: Any?): Boolean = (result as Result<*>).isSuccess

fun d(result: Any?): Throwable? = (result as Result<*>).exceptionOrNull()
