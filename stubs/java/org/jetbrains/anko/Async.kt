// Stand-in for Anko Commons' doAsync (org.jetbrains.anko): runs the task on a background thread.
package org.jetbrains.anko

import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T> internal constructor()

private val executor = Executors.newCachedThreadPool { r -> Thread(r).apply { isDaemon = true } }

fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> = executor.submit<Unit> {
    try {
        AnkoAsyncContext<T>().task()
    } catch (t: Throwable) {
        t.printStackTrace()
    }
}
