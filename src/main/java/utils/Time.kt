package utils

/**
 * Debug stopwatch: start(tag) stores the current time, print(tag, label) logs the milliseconds since.
 */
object Time {
    private val starts = mutableMapOf<String, Long>()

    fun start(tag: String) {
        synchronized(starts) { starts[tag] = System.currentTimeMillis() }
    }

    fun print(tag: String, label: String) {
        val start = synchronized(starts) { starts[tag] } ?: return
        println("[TIME] $tag $label: ${System.currentTimeMillis() - start} ms")
    }
}
