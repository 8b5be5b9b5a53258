/*
 * Collects unrelated helpers: top-level functions check byte ranges, walk a jsoup node tree
 * depth-first and sort a list in place, and the UrlUtils class acts as a Gson object constructor,
 * a ViewModel factory and a Tasks continuation at once. Its companion holds static helpers for
 * rewriting and parsing URLs, Material shape elevation, dp-to-pixel conversion, okio socket
 * streams, US date patterns and resource closing. The helpers do not call each other in any fixed
 * order, and the only shared state is the two mutable companion fields, which no code here reads
 * or writes.
 */
package app.util

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.core.view.ViewCompat
import com.google.firebase.database.DataSnapshot
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.material.shape.CornerTreatment
import com.google.android.material.shape.CutCornerTreatment
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.RoundedCornerTreatment
import com.google.android.material.shape.ShapePath
import com.google.gson.internal.ObjectConstructor
import okio.Sink
import okio.Source
import okio.sink
import okio.source
import org.jsoup.helper.Validate
import org.jsoup.nodes.Node
import org.jsoup.select.NodeVisitor
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.net.Socket
import java.net.URI
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.Executor
import kotlin.coroutines.Continuation as CoroutineContinuation
import kotlin.coroutines.intrinsics.intercepted
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.math.roundToInt
import kotlin.reflect.KClass

/**
 * Throws when the range offset..offset+byteCount does not fit inside size.
 */
inline fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
    // Infix `or` binds tighter than `<`, so the first test is `(offset or byteCount) < 0`, which
    // is negative when either value's sign bit is set. The last test is written as a subtraction
    // rather than offset + byteCount so it cannot overflow; for example, size 6, offset 2,
    // byteCount 5 gives 4 < 5 and throws.
    if (offset or byteCount < 0 || offset > size || size - offset < byteCount) {
        throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
    }
}

/**
 * Walks the subtree under rootNode depth-first without recursion, calling head when a node is
 * entered and tail when it is left, with depth counted from 0 at the root; head may remove or
 * replace the current node.
 */
fun traverseTree(
    treeIterator: NodeVisitor,
    rootNode: Node,
) {
    // Build a tree walk
    Validate.notNull(rootNode)
    var currentNode: Node? = rootNode
    var currentDepth = 0
    while (currentNode != null) {
        val parentNode = currentNode.parentNode()
        // The parent's child count and the next sibling are read before head runs, because once
        // head detaches the node its own sibling and parent links can no longer be used to find
        // them.
        val originalChildCount = parentNode?.childNodeSize() ?: 0
        val nextNode = currentNode.nextSibling()
        treeIterator.head(currentNode, currentDepth)
        // A node that had a parent before head but has none afterwards was detached during head.
        if (parentNode != null && currentNode.parentNode() == null) {
            if (originalChildCount != parentNode.childNodeSize()) {
                // The node was removed while it was visited
                if (nextNode == null) {
                    // Go up depth
                    currentNode = parentNode
                    currentDepth--
                    continue
                } else {
                    currentNode = nextNode
                    continue
                }
            }
            // The node was replaced: continue with the node now at its index
            currentNode = parentNode.childNodes()[currentNode.siblingIndex()]
        }
        // After head runs, a node with children is entered at its first child, so children are
        // visited before any later sibling.
        if (currentNode!!.childNodeSize() > 0) {
            // If current node has any children increase depth
            currentNode = currentNode.childNodes()[0]

            currentDepth++
        } else {
            // A node with no next sibling closes out its ancestors: tail runs on each level while
            // climbing, and the climb stops at depth 0 so it never goes above rootNode.
            while (currentNode!!.nextSibling() == null && currentDepth > 0) {
                treeIterator.tail(currentNode, currentDepth)
                currentNode = currentNode.parentNode()
                currentDepth--
            }
            treeIterator.tail(currentNode!!, currentDepth)
            // The walk stops once tail has run for rootNode, so rootNode's own siblings are never
            // visited.
            if (currentNode == rootNode) {
                break
            }
            currentNode = currentNode.nextSibling()
        }
    }
}

/**
 * Sorts ascendingList in place between lowIndex and pivotIndex, both inclusive, using the element
 * at pivotIndex as the pivot (Lomuto partition). For a whole list call it with (0, size - 1); an
 * empty list gives (0, -1) and returns at once.
 */
fun <T : Comparable<T>> quickSort(
    ascendingList: MutableList<T>,
    lowIndex: Int,
    pivotIndex: Int,
): Unit {
    if (lowIndex >= pivotIndex) {
        return
    }
    val pivotItem = ascendingList[pivotIndex]
    var i = lowIndex - 1
    // Items less than or equal to the pivot are swapped into the prefix ending at i. For example,
    // [3, 1, 2] with pivot 2 moves 1 to index 0, which gives [1, 3, 2] with i = 0.
    for (j in lowIndex until pivotIndex) {
        val item = ascendingList[j]
        if (item.compareTo(pivotItem) <= 0) {
            ++i
            val a1 = ascendingList[i]
            ascendingList[i] = item
            ascendingList[j] = a1
        }
    }
    val newPivotIndex = i + 1
    // The pivot is swapped into the slot just after the prefix. In the example 3 moves to index 2
    // and 2 to index 1, giving [1, 2, 3]; then the two sides are sorted recursively, excluding the
    // pivot.
    ascendingList[pivotIndex] = ascendingList[newPivotIndex]
    ascendingList[newPivotIndex] = pivotItem
    quickSort(ascendingList, lowIndex, newPivotIndex - 1)
    quickSort(ascendingList, newPivotIndex + 1, pivotIndex)
    return
}

open class UrlUtils :
    ObjectConstructor<Any>,
    ViewModelProvider.Factory,
    Continuation<Boolean, Any?> {

    /**
     * Task continuation that turns a false task result into an ApiException and returns null
     * otherwise. Reading task.result on a failed task throws the task's error instead.
     */
    @Throws(ApiException::class)
    override fun then(task: Task<Boolean>): Any? {
        if (!task.result) {
            throw ApiException(Status(13, "listener already unregistered"))
        }
        return null
    }

    open fun clear() {
    }

    open fun release() {
    }

    /**
     * Creates the ViewModel through its no-argument constructor by reflection. The three
     * reflection failures are wrapped in a RuntimeException that names the class; an exception
     * thrown by the constructor itself is not caught here.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        try {
            modelClass.getDeclaredConstructor().newInstance()
        } catch (e: NoSuchMethodException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: InstantiationException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        }

    /**
     * Gson object constructor that hands out a new, empty ArrayList on each call.
     */
    override fun construct(): Any = ArrayList<Any?>()

    // Corner treatments override this to draw their corner
    open fun applyTransform(
        shapePath: ShapePath,
        width: Float,
        height: Float,
    ) {
        // Calling the base version always throws, so a subclass used to draw a corner has to
        // override it without calling super.
        throw NullPointerException()
    }

    companion object {
        /**
         * Both fields are exposed as plain static fields and stay null until assigned.
         */
        @JvmField
        var instance: UrlUtils? = null

        @JvmField
        var executor: Executor? = null

        /**
         * Maps a primitive class to its boxed wrapper, so Int::class gives java.lang.Integer;
         * non-primitive classes are returned unchanged. The cast throws ClassCastException for a
         * KClass that is not ClassBasedDeclarationContainer.
         */
        @JvmStatic
        fun getJavaObjectType(kClass: KClass<*>): Class<*> {
            val clazz = (kClass as ClassBasedDeclarationContainer).jClass
            if (!clazz.isPrimitive) return clazz
            return when (clazz.name) {
                "boolean" -> java.lang.Boolean::class.java
                "byte" -> java.lang.Byte::class.java
                "char" -> java.lang.Character::class.java
                "short" -> java.lang.Short::class.java
                "int" -> java.lang.Integer::class.java
                "float" -> java.lang.Float::class.java
                "long" -> java.lang.Long::class.java
                "double" -> java.lang.Double::class.java
                "void" -> java.lang.Void::class.java
                else -> clazz
            }
        }

        /**
         * Unlike getJavaObjectType this keeps primitives, so Int::class gives the primitive int
         * class.
         */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun <T : Any> getJavaClass(kClass: KClass<T>): Class<T> = (kClass as ClassBasedDeclarationContainer).jClass as Class<T>

        /**
         * A fixed English locale keeps lowercasing independent of the device locale; null becomes
         * the empty string.
         */
        @JvmStatic
        fun toLowerCaseEnglish(string: String?) = string?.lowercase(Locale.ENGLISH) ?: ""

        /**
         * Lowercases before trimming; a null input gives "".
         */
        @JvmStatic
        fun normalizeLowerCase(urlToHashForCaching: String?) = toLowerCaseEnglish(urlToHashForCaching).trim()

        /**
         * Rewrites a Docs mobile, presentation or spreadsheet view URL into its edit form, and
         * returns null for anything else.
         */
        @JvmStatic
        fun toEditUrl(thisUrl: String): String? =
            when {
                // With a fragment the fragment is kept, so ".../d/X/mobilebasic#h" becomes
                // ".../d/X/edit#h". Without one, everything from the first "/mobilebasic" on is
                // replaced by "/edit?pli=1".
                thisUrl.startsWith("https://docs.google.com/document") && thisUrl.contains("/mobilebasic") -> {
                    val hashCodeIndex = thisUrl.indexOf("/mobilebasic#")
                    if (hashCodeIndex >= 0) {
                        thisUrl.substring(0, hashCodeIndex) +
                                "/edit#" + thisUrl.substring(hashCodeIndex + "/mobilebasic#".length)
                    } else {
                        thisUrl.substring(0, thisUrl.indexOf("/mobilebasic")) +
                                "/edit?pli=1"
                    }
                }

                // This branch checks no host, so any URL containing "/mobilepresent" is rewritten;
                // without a fragment it ends in "/edit#slide=id.p".
                thisUrl.contains("/mobilepresent") -> {
                    val hashCodeIndex = thisUrl.indexOf("/mobilepresent#")
                    if (hashCodeIndex >= 0) {
                        thisUrl.substring(0, hashCodeIndex) +
                                "/edit#" + thisUrl.substring(hashCodeIndex + "/mobilepresent#".length)
                    } else {
                        thisUrl.substring(0, thisUrl.indexOf("/mobilepresent")) +
                                "/edit#slide=id.p"
                    }
                }

                // Without a fragment, the text from "/htmlview" on, including any query, is
                // replaced by "/edit?".
                thisUrl.startsWith("https://docs.google.com/spreadsheets/") && thisUrl.contains("/htmlview") -> {
                    val hashCodeIndex = thisUrl.indexOf("/htmlview#")
                    if (hashCodeIndex >= 0) {
                        thisUrl.substring(0, hashCodeIndex) +
                                "/edit#" + thisUrl.substring(hashCodeIndex + "/htmlview#".length)
                    } else {
                        thisUrl.substring(0, thisUrl.indexOf("/htmlview")) +
                                "/edit?"
                    }
                }

                else -> {
                    null
                }
            }

        /**
         * Null input and unparsable URIs both give "", while a URI that parses but has no host,
         * such as a relative path, gives null from URI.host.
         */
        @JvmStatic
        fun getHost2(s: String?): String? =
            if (s != null) {
                try {
                    URI(s).host
                } catch (ignored: Exception) {
                    ""
                }
            } else {
                ""
            }

        @JvmStatic
        fun getHostAndPort(s: String?): String? =
            if (s != null) {
                try {
                    val uri = URI(s)
                    val host = uri.host
                    val port = uri.port
                    if (port != -1) "$host:$port" else host
                } catch (ignored: Exception) {
                    ""
                }
            } else {
                ""
            }

        /**
         * Case-sensitive prefix check across four schemes; null gives false.
         */
        @JvmStatic
        public fun isHttpUrl(url: String?): Boolean =
            url?.startsWith("https://") == true ||
                    url?.startsWith("http://") == true ||
                    url?.startsWith("ftp://") == true ||
                    url?.startsWith("sftp://") == true

        @JvmStatic
        fun isGoogleDocsUrl(url: String): Boolean =
            url.startsWith("https://docs.google.com/document") ||
                    url.startsWith("https://docs.google.com/spreadsheets/") ||
                    url.startsWith("https://docs.google.com/presentation/")

        /**
         * Gives the last value reached when stepping from start towards endInclusive. For start 0,
         * endInclusive 10, step 3: 10.mod(3) = 1 and 0.mod(3) = 0, so 10 - 1 = 9. Kotlin's mod is
         * never negative for a positive divisor, so negative bounds work too.
         */
        @JvmStatic
        fun getProgressionLastElement(
            start: Int,
            endInclusive: Int,
            step: Int,
        ): Int =
            when {
                step > 0 ->
                    if (start < endInclusive) {
                        endInclusive -
                                (endInclusive.mod(step) - start.mod(step)).mod(step)
                    } else {
                        endInclusive
                    }

                // For start 10, endInclusive 0, step -3: (10.mod(3) - 0.mod(3)).mod(3) = 1, giving
                // 1. A range that is empty or holds one value returns endInclusive unchanged.
                step < 0 ->
                    if (start > endInclusive) {
                        endInclusive +
                                (start.mod(-step) - endInclusive.mod(-step)).mod(-step)
                    } else {
                        endInclusive
                    }

                else -> throw IllegalArgumentException("Step is zero.")
            }

        @JvmStatic
        public fun extractText(
            node: DataSnapshot,
            path: String,
        ): String? =
            try {
                // Both the node and the child must exist. Any exception thrown while reading gives
                // null.
                if (node.exists()) {
                    val child = node.child(path)
                    if (child.exists() && child.getValue() != null) {
                        // Any non-null value is turned into text with toString, so a stored number
                        // 5 gives "5".
                        child.getValue().toString()
                    } else {
                        null
                    }
                } else {
                    null
                }
            } catch (e: Exception) {
                null
            }

        @JvmStatic
        public fun updateShadowElevation(
            view: View,
            materialShapeDrawable: MaterialShapeDrawable,
        ) {
            // Adds up the elevation of every ancestor that is a View, stopping at the first
            // non-View parent; the view's own elevation is not included. Parents at 2 and 4 give
            // 6. When the overlay is disabled, nothing is changed.
            if (materialShapeDrawable.isElevationOverlayEnabled) {
                var parent = view.parent
                var elevation = 0.0f
                while (parent is View) {
                    elevation += ViewCompat.getElevation(parent as View)
                    parent = parent.parent
                }
                materialShapeDrawable.parentAbsoluteElevation = elevation
            }
        }

        @JvmStatic
        fun refreshShadowElevation(viewGroup: ViewGroup) {
            // Views whose background is not a MaterialShapeDrawable are left alone.
            val maybeMaterialBackground = viewGroup.background
            if (maybeMaterialBackground is MaterialShapeDrawable) {
                updateShadowElevation(viewGroup, maybeMaterialBackground)
            }
        }

        @JvmStatic
        fun setViewTreeLifecycleOwner(
            view: View,
            lifecycleOwner: LifecycleOwner?,
        ) {
            // Stores the owner under the tag key that androidx's view-tree lifecycle lookup reads;
            // passing null clears it.
            view.setTag(androidx.lifecycle.runtime.R.id.view_tree_lifecycle_owner, lifecycleOwner)
        }

        @JvmStatic
        fun setElevationForBackground(
            viewGroup: ViewGroup,
            elevation: Float,
        ) {
            val background = viewGroup.background
            if (background is MaterialShapeDrawable) {
                background.setElevation(elevation)
            }
        }

        /**
         * Compares byteCount bytes starting at each offset, without a bounds check, so an overrun
         * throws ArrayIndexOutOfBoundsException. A byteCount of 0 returns true.
         */
        @JvmStatic
        inline fun rangeEquals(
            left: ByteArray,
            leftOffset: Int,
            right: ByteArray,
            rightOffset: Int,
            byteCount: Int,
        ): Boolean {
            for (j in 0 until byteCount) {
                if (left[j + leftOffset] != right[j + rightOffset]) return false
            }
            return true
        }

        @JvmStatic
        @Throws(IOException::class)
        fun copyStream(
            inputStream: InputStream,
            outputStream: ByteArrayOutputStream,
        ) {
            // Copies in 8 KiB chunks until read returns -1; a read of 0 bytes just loops again.
            // Neither stream is closed.
            val buf = ByteArray(0x2000)
            var read = inputStream.read(buf)
            while (read >= 0) {
                outputStream.write(buf, 0, read)
                read = inputStream.read(buf)
            }
        }

        /**
         * At density 2.0, 10 dp gives 20 px.
         */
        @JvmStatic
        fun dpToPixelsExact(
            dp: Float,
            context: Context,
        ): Float = dp * context.resources.displayMetrics.density

        /**
         * roundToInt rounds halves upward, so 3 dp at density 1.5 (4.5 px) gives 5.
         */
        @JvmStatic
        fun dpToPixelsRounded(
            dp: Float,
            context: Context,
        ): Int = dpToPixelsExact(dp, context).roundToInt()

        @JvmStatic
        fun dpToPixels(
            dp: Float,
            context: Context,
        ): Float = dpToPixelsExact(dp, context)

        /**
         * Same rounding as dpToPixelsRounded, returned as a Float.
         */
        @JvmStatic
        fun roundDpToPixels(
            dp: Float,
            context: Context,
        ): Float = dpToPixels(dp, context).roundToInt().toFloat()

        /**
         * Returns okio's Source for the socket's input as is; this function applies no buffer()
         * wrapping.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun newBufferedSource(socket: Socket): Source = socket.source()

        @JvmStatic
        @Throws(IOException::class)
        fun newBufferedSink(socket: Socket): Sink = socket.sink()

        /**
         * True only when the error has a cause and its message contains the text; a null message
         * gives false.
         */
        @JvmStatic
        fun isGetsocknameFailure(e: AssertionError): Boolean =
            e.cause != null &&
                    e.message?.contains(
                        "getsockname failed",
                    ) ?: false

        /**
         * Style codes follow java.text.DateFormat: 0 full, 1 long, 2 medium, 3 short. For example
         * (2, 3) yields "MMM d, yyyy h:mm a" with US month names; time styles 0 and 1 both add the
         * time zone.
         */
        @JvmStatic
        fun getUsDateTimeFormat(
            dateStyle: Int,
            timeStyle: Int,
        ): SimpleDateFormat {
            val datePattern =
                when (dateStyle) {
                    0 -> "EEEE, MMMM d, yyyy"
                    1 -> "MMMM d, yyyy"
                    2 -> "MMM d, yyyy"
                    3 -> "M/d/yy"
                    else -> throw IllegalArgumentException("Unknown DateFormat style: $dateStyle")
                }
            val timePattern =
                when (timeStyle) {
                    0, 1 -> "h:mm:ss a z"
                    2 -> "h:mm:ss a"
                    3 -> "h:mm a"
                    else -> throw IllegalArgumentException("Unknown DateFormat style: $timeStyle")
                }
            return SimpleDateFormat("$datePattern $timePattern", Locale.US)
        }

        /**
         * Wraps the continuation with the interceptor from its context, such as a dispatcher, and
         * returns the same continuation when there is none.
         */
        @JvmStatic
        fun <T> interceptContinuation(continuation: CoroutineContinuation<T>): CoroutineContinuation<T> = continuation.intercepted()

        @JvmStatic
        fun <T> clearRange(
            array: Array<T?>,
            fromIndex: Int,
            toIndex: Int,
        ) {
            // fromIndex is inclusive and toIndex exclusive; an empty or reversed range does
            // nothing.
            for (index in fromIndex until toIndex) {
                array[index] = null
            }
        }

        // Closes the resource; a failure while closing is attached to the pending cause
        @JvmStatic
        fun closeFinally(
            closeable: Closeable?,
            cause: Throwable?,
        ) {
            when {
                closeable == null -> {}
                // With no pending cause, an exception from close propagates to the caller.
                cause == null -> closeable.close()
                else ->
                    try {
                        closeable.close()
                    } catch (closeException: Throwable) {
                        // The close failure is recorded as suppressed so the original cause
                        // remains the one reported.
                        cause.addSuppressed(closeException)
                    }
            }
        }

        @JvmStatic
        fun createCornerTreatment(cornerFamily: Int): CornerTreatment =
            when (cornerFamily) {
                // 0 gives rounded corners and 1 cut corners; any other value also falls back to
                // rounded.
                0 -> RoundedCornerTreatment()
                1 -> CutCornerTreatment()
                else -> RoundedCornerTreatment()
            }
    }
}
