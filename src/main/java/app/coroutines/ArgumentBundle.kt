package app.coroutines

/**
 * Named arguments handed to a class that the [ObjectFactory] builds.
 */
class ArgumentBundle {
    private val values = HashMap<String, Any?>()

    fun put(key: String, value: Any?) {
        values[key] = value
    }

    /**
     * A key stored with null returns null, not the default.
     */
    fun get(key: String, default: Any?): Any? = if (values.containsKey(key)) values[key] else default
}
