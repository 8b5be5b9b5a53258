package app.sessions

import A0.h_2
import A0.m_2
import F0.e_2
import V2.g_2
import android.content.Context
import android.database.Cursor
import androidx.lifecycle.J_2
import androidx.lifecycle.L_2
import androidx.lifecycle.M_2
import androidx.lifecycle.N_2
import b4.l_2
import c4.d_2
import c4.k_2
import com.pelrelio.geckobrowser.database.SessionDatabase_Impl
import connection.AndroidConnection
import connection.Connection
import connection.ConnectionListener
import connection.DefaultConnectionOptions
import connection.ManagedConnection
import connection.SocketConnection
import d4.f_2
import favicon.Favicon
import favicon.IconLink
import favicon.IconProber
import favicon.IconType
import favicon.PageIconFinder
import favicon.UrlResolver
import html.HtmlTag
import java.io.PrintWriter
import java.io.Serializable
import java.io.StringWriter
import java.net.URI
import java.nio.charset.Charset
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.reflect.KClass
import storage.SessionDao
import storage.SessionStatement
import storage.TabEntity
import websocket.HandshakeException

class SessionStore : SessionDao, f_2 {
    @JvmField
    var owner: Any? = null

    @JvmField
    var detail: Any? = null

    @JvmField
    var extra: Any? = null

    constructor(owner: Any?, detail: Serializable?, extra: Any?) {
        this.owner = owner
        this.detail = detail
        this.extra = extra
    }

    constructor(logger: Logger) {
        owner = logger
        detail = PageIconFinder(logger)
        extra = IconProber(logger)
    }

    constructor(root: k_2) {
        owner = root
        extra = root.c()
        detail = d_2(0)
    }

    constructor(store: N_2, factory: L_2, extras: q0.a_2) {
        owner = store
        detail = factory
        extra = extras
    }

    constructor()

    override fun insertTabs(vararg tabs: TabEntity) {
        val __db: h_2 = owner as SessionDatabase_Impl
        __db.b()
        __db.a()
        __db.a()
        val database: F0.a_2 = __db.f().V()
        __db.d.c(database)
        // When a transaction is already open, O() is used instead of e(), so i() in the finally
        // block closes the transaction that was opened here.
        if (database.H()) {
            database.O()
        } else {
            database.e()
        }
        try {
            val __insertionAdapterOfTabEntity = detail as SessionStatement
            __insertionAdapterOfTabEntity.n(tabs)
            // L() is called only after every row is written, so a failing insert never reaches it
            // and i() ends the transaction without it.
            __db.f().V().L()
        } finally {
            __db.i()
        }
    }

    override fun getAllSessions(): ArrayList<TabEntity> {
        val sql = "SELECT * FROM sessions"
        val pool = A0.j_2.e
        // Reuse a pooled query object when one is available.
        val statement: A0.j_2 = synchronized(pool) {
            // Takes the smallest pooled entry; release() in the finally block returns the
            // statement to the pool after the cursor is closed.
            val entry = pool.ceilingEntry(0)
            if (entry != null) {
                pool.remove(entry.key)
                entry.value.also { it.a = sql }
            } else {
                null
            }
        } ?: A0.j_2().also { it.a = sql }
        (owner as SessionDatabase_Impl).b()
        val cursor: Cursor = (owner as SessionDatabase_Impl).j(statement, null)
        try {
            val namespaceIndex = C0.a_2.a(cursor, "namespace")
            val idIndex = C0.a_2.a(cursor, "id")
            val dataIndex = C0.a_2.a(cursor, "data")
            val parentIdIndex = C0.a_2.a(cursor, "parentid")
            // Capacity is set to the cursor's row count so the list never has to grow while rows
            // are read.
            val result = ArrayList<TabEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val namespace = if (cursor.isNull(namespaceIndex)) null else cursor.getString(namespaceIndex)
                val id = cursor.getInt(idIndex)
                val data = if (cursor.isNull(dataIndex)) null else cursor.getString(dataIndex)
                // getInt returns 0 for a NULL column, so a missing parentid reads as 0, while
                // namespace and data keep null.
                val parentId = cursor.getInt(parentIdIndex)
                val item = TabEntity(namespace, id, parentId, data)
                result.add(item)
            }
            return result
        } finally {
            cursor.close()
            statement.release()
        }

    }

    override fun updateSession(id: Int, data: String?): Int {
        val __db: h_2 = owner as SessionDatabase_Impl
        __db.b()
        val __preparedStmtOfUpdateSession: m_2 = extra as SessionStatement
        (__preparedStmtOfUpdateSession.a as SessionDatabase_Impl).a()
        // The first caller claims the cached statement by flipping the flag from false to true; a
        // concurrent caller gets its own statement from d(). j(_stmt) in the finally block hands
        // the statement back.
        val _stmt: e_2 = if ((__preparedStmtOfUpdateSession.b as AtomicBoolean).compareAndSet(false, true)) {
            (__preparedStmtOfUpdateSession.c as g_2<*>).a() as e_2
        } else {
            __preparedStmtOfUpdateSession.d()
        }
        // Bind indexes are 1-based; the data parameter is 1 and the id is 2, matching the
        // placeholder order of the prepared update.
        var _argIndex = 1
        if (data == null) {
            _stmt.w(_argIndex)
        } else {
            _stmt.l(_argIndex, data)
        }
        _argIndex = 2
        _stmt.J(_argIndex, id.toLong())
        try {
            __db.a()
            __db.a()
            val database: F0.a_2 = __db.f().V()
            __db.d.c(database)
            if (database.H()) {
                database.O()
            } else {
                database.e()
            }
            try {
                val _result = _stmt.q()
                __db.f().V().L()
                return _result
            } finally {
                __db.i()
            }
        } finally {
            __preparedStmtOfUpdateSession.j(_stmt)
        }

    }

    override fun c(node: l_2, depth: Int) {
        // Nothing to collect once a node's children have been visited.
    }

    override fun f(node: l_2, depth: Int) {
        if (node is b4.h_2) {
            if ((extra as d4.d_2).a(owner as b4.h_2, node)) {
                (detail as d4.c_2).add(node)
            }
        }
    }

    fun buildConnection(): ManagedConnection {
        val options = extra as DefaultConnectionOptions
        val connection: Connection = SocketConnection(options.name, options.port, options.timeout, options.secure, options.logger)
        val listener = options.listener
        if (listener != null) {
            connection.addListener(listener)
        }
        // The socket connection gets the listener from the options; the extra listener in detail
        // is attached to the AndroidConnection wrapper instead.
        val result = AndroidConnection(owner as Context, connection)
        val extraListener = detail as ConnectionListener?
        if (extraListener != null) {
            result.addListener(extraListener)
        }
        return result
    }

    fun logWarning(message: String) {
        val formattedMessage = formatMessage(message)
        System.currentTimeMillis()
        (owner as Logger).log(LogLevel.WARN, detail as String?, formattedMessage)
    }

    fun logError(message: String, throwable: Throwable) {
        var formattedMessage = formatMessage(message)
        val sw = StringWriter()
        throwable.printStackTrace(PrintWriter(sw))
        // The full stack trace is added below the message, separated by a newline.
        formattedMessage += "\n" + sw.toString()
        System.currentTimeMillis()
        (owner as Logger).log(LogLevel.ERROR, detail as String?, formattedMessage)
    }

    fun logDebug(message: String, throwable: Throwable?, vararg args: Any?) {
        if (!isDebugEnabled()) return

        var formattedMessage = formatMessage(message, *args)
        if (throwable != null) {
            val sw = StringWriter()
            throwable.printStackTrace(PrintWriter(sw))
            formattedMessage += "\n" + sw.toString()
        }

        System.currentTimeMillis()
        (owner as Logger).log(LogLevel.DEBUG, detail as String?, formattedMessage)
    }

    fun isDebugEnabled(): Boolean {
        // Debug output is on only when the logger's minimum level has ordinal 0 or lower, the
        // lowest level.
        return ((owner as Logger).minLevel as LogLevel).ordinal <= 0
    }

    fun formatMessage(message: String, vararg args: Any?): String {
        var text = message
        // The message is run through String.format only when arguments are given, so a bare '%' in
        // a message without arguments is left as it is.
        if (args.size > 0) {
            text = String.format(text, *args)
        }
        val name = extra as String?
        return if (name != null) "$name - $text" else text
    }

    fun deleteIcon(siteUrl: String, sizes: ArrayList<String>): Favicon? {
        val prober = extra as IconProber
        val candidates = ArrayList<IconProber.Candidate>()
        for (size in sizes) {
            candidates.add(IconProber.Candidate(IconType.APPLE_TOUCH_ICON, "apple-touch-icon-$size.png", size, false))
        }
        // The size-specific names are tried before the generic apple-touch-icon.png, and
        // favicon.ico is tried last.
        candidates.add(IconProber.Candidate(IconType.APPLE_TOUCH_ICON, "apple-touch-icon.png", "", false))
        candidates.add(IconProber.Candidate(IconType.ICON, "favicon.ico", "", false))
        // First candidate that resolves to an icon wins.
        return candidates.asSequence()
            .mapNotNull { candidate -> prober.probe(siteUrl, candidate) }
            .firstOrNull()
    }

    fun discoverIcons(siteUrl: String): List<IconLink> {
        val finder = detail as PageIconFinder
        // A failed fetch is treated like an empty page and yields no icons.
        val html = runCatching { finder.fetchHtml(siteUrl) }.getOrNull()
        if (html == null || html.length == 0) {
            return emptyList()
        }

        // Minimal scan of the page for tags and their attributes.
        val tags = ArrayList<HtmlTag>()
        val cs = html.toCharArray()
        var index = 0
        while (index < cs.size) {
            if (cs[index] != '<') {
                index++
                continue
            }
            val nameStart = index + 1
            if (org.mozilla.gecko.util.d_2.r(cs, nameStart, "!--")) {
                // Skips over "<!--" before searching for the "-->" that closes the comment.
                index += 4
                index = org.mozilla.gecko.util.d_2.w(cs, index) { !org.mozilla.gecko.util.d_2.r(cs, it, "-->") }
                continue
            }
            if (cs.size > nameStart && cs[nameStart] == '/') {
                // A closing tag yields no HtmlTag; the scan skips ahead to its '>'.
                index = org.mozilla.gecko.util.d_2.w(cs, index + 2) { cs[it] != '>' }
                continue
            }
            var position = org.mozilla.gecko.util.d_2.w(cs, nameStart) { cs[it].isLetterOrDigit() }
            if (position != nameStart && position < cs.size) {
                val tagName = String(cs, nameStart, position - nameStart)
                val afterName = cs[position]
                if (afterName.isWhitespace() || afterName == '/' || afterName == '>') {
                    val attributes = ArrayList<Pair<String, String>>()
                    while (position < cs.size) {
                        position = org.mozilla.gecko.util.d_2.w(cs, position) { cs[it].isWhitespace() }
                        if (position >= cs.size) {
                            break
                        }
                        val current = cs[position]
                        if (current == '/' || current == '>') {
                            break
                        }
                        var valueStart = org.mozilla.gecko.util.d_2.w(cs, position) {
                            val ch = cs[it]
                            !ch.isWhitespace() && ch != '=' && ch != '>' && ch != '/'
                        }
                        if (valueStart == position || valueStart >= cs.size) {
                            break
                        }
                        val attributeName = String(cs, position, valueStart - position)
                        if (cs[valueStart] != '=') {
                            attributes.add(Pair(attributeName, ""))
                            position = valueStart
                            continue
                        }
                        position = valueStart + 1
                        if (position >= cs.size) {
                            break
                        }
                        val quote = cs[position]
                        // Whitespace after '=' leaves position on that character, so the next pass
                        // skips it and reads the following token as a new attribute name, not as
                        // this attribute's value.
                        if (quote.isWhitespace()) {
                            continue
                        }
                        val quoted = quote == '"' || quote == '\''
                        if (quoted) {
                            // The index moves two places past the attribute-name end, over the '='
                            // and the opening quote. This holds only when the quote directly
                            // follows '=', which the code above ensures by skipping whitespace
                            // first.
                            valueStart += 2
                            val length = cs.size
                            position = valueStart
                            var escaped = false
                            // Find the closing quote, honouring backslash escapes.
                            while (true) {
                                if (position >= length) {
                                    position = cs.size
                                    break
                                }
                                if (!escaped && cs[position] == quote) {
                                    break
                                }
                                // A backslash escapes only the next character; after a pair such
                                // as "\\\\", escaped resets to false, so a quote after it still
                                // closes the value.
                                escaped = !escaped && cs[position] == '\\'
                                position++
                            }
                        } else {
                            val valueEnd = org.mozilla.gecko.util.d_2.w(cs, position) { !cs[it].isWhitespace() && cs[it] != '>' }
                            valueStart = position
                            position = valueEnd
                        }
                        // An empty value, or one running to the end of the input, ends the
                        // attribute scan for this tag; the tag is still recorded with the
                        // attributes found so far.
                        if (position == valueStart || position >= cs.size) {
                            position = valueStart
                            break
                        }
                        attributes.add(Pair(attributeName, String(cs, valueStart, position - valueStart)))
                        if (quoted) {
                            position++
                        }
                    }
                    tags.add(HtmlTag(tagName, attributes))
                    // Scanning resumes one past the point where the attribute loop stopped, which
                    // is normally the '/' or '>' that ends the tag.
                    index = position + 1
                    continue
                }
            }
            // The text after '<' is not a tag name followed by whitespace, '/' or '>', so the scan
            // moves on one character past the '<'.
            index = nameStart
        }

        val links = tags.filter { it.name.equals("link", ignoreCase = true) }
        val icons = links.mapNotNull { tag ->
            val type = IconType.fromRel(tag.attribute("rel"))
            if (type == null || !type.isIcon) {
                return@mapNotNull null
            }
            val href = tag.attribute("href")
            if (href.length == 0) {
                return@mapNotNull null
            }
            IconLink(type, UrlResolver.resolve(siteUrl, href), tag.attribute("sizes"), tag.attribute("type"))
        }
        val manifestLinks = links.filter { IconType.fromRel(it.attribute("rel")) == IconType.MANIFEST }
        val manifestIcons = manifestLinks.flatMap { tag ->
            val href = tag.attribute("href")
            if (href.length == 0) {
                emptyList()
            } else {
                val manifestUrl = UrlResolver.resolve(siteUrl, href)
                // A manifest that cannot be fetched or parsed adds no icons; it does not fail the
                // whole lookup.
                runCatching {
                    finder.client.get(manifestUrl).use { response ->
                        val json = response.readText(0)
                        if (json != null) PageIconFinder.parseManifest(json, manifestUrl) else null
                    }
                }.getOrNull() ?: emptyList()
            }
        }
        // Icons declared by link tags come before those found in manifests.
        return icons + manifestIcons
    }

    fun buildHandshake(): ByteArray {
        val uri = owner as URI
        val path = uri.path
        val query = uri.query
        val target = "$path${if (query == null) "" else "?$query"}"
        val host = uri.host
        // A port of -1 means the URI names none, so the Host header carries only the host name.
        val hostHeader = if (uri.port != -1) "$host:${uri.port}" else host
        val headers = LinkedHashMap<String, String?>()
        headers["Host"] = hostHeader
        headers["Upgrade"] = "websocket"
        headers["Connection"] = "Upgrade"
        headers["Sec-WebSocket-Version"] = "13"
        headers["Sec-WebSocket-Key"] = detail as String
        val extraHeaders = extra as HashMap<String, String>
        // Extra headers are added only under names not already set, so they can never override the
        // required handshake headers. Keys are compared exactly, so a different letter case adds a
        // second header.
        for (name in extraHeaders.keys) {
            if (!headers.containsKey(name)) {
                headers[name] = extraHeaders[name]
            }
        }
        val request = StringBuilder("GET $target HTTP/1.1\r\n")
        var headerLines = ""
        for (name in headers.keys) {
            headerLines = "$headerLines$name: ${headers[name]}\r\n"
        }
        // The blank line after the last header ends the request head. The request is encoded with
        // the platform default charset.
        val bytes = (request.append(headerLines).toString() + "\r\n").toByteArray(Charset.defaultCharset())
        val copy = ByteArray(bytes.size)
        System.arraycopy(bytes, 0, copy, 0, bytes.size)
        return copy
    }

    fun getViewModel(modelClass: KClass<out J_2>, key: String): J_2 {
        val store = owner as N_2
        val viewModels = store.a
        val viewModel = viewModels[key] as J_2?
        val factory = detail as L_2
        // A stored view model of the requested class is reused; an M_2 factory is given the
        // instance before it is returned.
        if (modelClass.isInstance(viewModel)) {
            if (factory is M_2) {
                factory.a(viewModel!!)
            }
            return viewModel as J_2
        }
        val extras = q0.b_2(extra as q0.a_2)
        // The key is put into a copy of the extras, so the factory can read which key it is
        // creating for and the shared extras stay unchanged.
        extras.a.put(r0.b_2.a, key)
        // Fall back to older factory signatures when the newer ones are not implemented.
        val created: J_2 = try {
            factory.d(modelClass, extras)
        } catch (e: AbstractMethodError) {
            try {
                factory.e(modelClass.java, extras)
            } catch (e1: AbstractMethodError) {
                factory.c(modelClass.java)
            }
        }
        // A view model already stored under this key, of a different class, is replaced; a() is
        // called on it after the swap.
        val previous = viewModels.put(key, created) as J_2?
        previous?.a()
        return created
    }

    companion object {
        @JvmStatic
        fun verifyHeaders(map: HashMap<String, String>) {
            // Both lookups use lower-case keys, so the caller must lower-case header names first.
            // Values are compared exactly as well, so "Upgrade" in another case fails.
            if ("websocket" != map["upgrade"]) {
                throw HandshakeException("connection failed: missing header field in server handshake: Upgrade")
            }
            if ("upgrade" != map["connection"]) {
                throw HandshakeException("connection failed: missing header field in server handshake: Connection")
            }
        }

        @JvmStatic
        fun verifyStatusLine(statusLine: String) {
            // Status code sits right after "HTTP/1.1 ".
            val statusCode = statusLine.substring(9, 12).toInt()
            if (statusCode == 407) {
                throw HandshakeException("connection failed: proxy authentication not supported")
            }
            if (statusCode == 404) {
                throw HandshakeException("connection failed: 404 not found")
            }
            if (statusCode != 101) {
                throw HandshakeException("connection failed: unknown status code $statusCode")
            }
        }
    }

}
