/*
 * Instances whose strategy reports isEnabled after initialize are kept, one per class per factory,
 * and all others are built afresh on each get. Parceling writes nothing: CREATOR rebuilds a new
 * factory from the context the last constructed factory stored, with nothing kept but the same
 * process-wide values.
 */
package app.coroutines

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import app.message.BridgeMessage
import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy
import java.util.Collections
import java.util.UUID

/**
 * Builds the SDK's classes by their no-arg constructors and keeps those whose strategy asks for it.
 * The values stored with [putValue] are shared by every factory of the process.
 */
class ObjectFactory(context: Context) : Parcelable {

    val context: Context = context.applicationContext ?: context

    private val kept = HashMap<Class<*>, Any>()

    init {
        // Each new factory replaces the context that CREATOR uses.
        applicationContext = this.context
    }

    @JvmOverloads
    operator fun <T> get(cls: Class<T>, args: ArgumentBundle? = null): T {
        // A kept instance is returned as it is, so args reach initialize only on the first build.
        synchronized(kept) { kept[cls]?.let { return cls.cast(it) } }
        val instance = cls.getDeclaredConstructor().newInstance()
        if (instance is ObjectFactoryInitializationStrategy) {
            instance.initialize(this, args)
            if (instance.isEnabled()) synchronized(kept) { kept[cls] = instance }
        }
        return instance
    }

    fun buildErrorResponse(code: String): BridgeMessage =
        get(BridgeMessage::class.java).apply { put("statusCode", code) }

    override fun writeToParcel(parcel: Parcel, flags: Int) {}

    override fun describeContents(): Int = 0

    companion object {
        const val DEFAULT_MAPPING_ID = "DEFAULT_MAPPING_ID"

        @JvmField
        var applicationContext: Context? = null

        /**
         * One random id serves the whole process.
         */
        val sessionId: String = UUID.randomUUID().toString()

        val store: MutableMap<String, Any?> = Collections.synchronizedMap(HashMap())

        fun putValue(key: String, value: Any?) {
            store[key] = value
        }

        fun getValue(key: String): Any? = store[key]

        @JvmField
        val CREATOR = object : Parcelable.Creator<ObjectFactory> {
            // Throws if no factory was constructed in this process before unparceling.
            override fun createFromParcel(parcel: Parcel) = ObjectFactory(applicationContext!!)

            override fun newArray(size: Int) = arrayOfNulls<ObjectFactory>(size)
        }
    }
}
