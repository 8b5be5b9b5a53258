/*
 * Bundles several unrelated jobs behind three untyped fields, owner, detail and extra, which each
 * method casts to the type it needs, so an instance only works for the methods whose casts match
 * what it was built with. As a Room session DAO, owner is the database and detail and extra hold
 * the insert and update statements. As a jsoup NodeVisitor, owner is the root element, extra the
 * evaluator and detail the Elements list that gathers matches. The logging methods read owner as
 * the sink, detail as the tag and extra as a prefix; the icon lookups use detail and extra as
 * probes, and buildHandshake reads a URI, a key and extra headers. A mismatched pairing fails with
 * ClassCastException at the first cast.
 */
package app.sessions

import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.db.SupportSQLiteStatement
import android.database.Cursor
import com.pelrelio.geckobrowser.database.SessionDao
import com.pelrelio.geckobrowser.database.SessionDatabase_Impl
import com.pelrelio.geckobrowser.database.SessionStatement
import com.pelrelio.geckobrowser.database.TabEntry as TabEntity
import favicon.HeaderTable
import favicon.IconLink
import favicon.IconType
import favicon.PageIconFinder
import favicon.UrlResolver
import icons.IconFinder
import icons.IconInfo
import java.io.PrintWriter
import java.io.Serializable
import java.io.StringWriter
import java.net.URI
import java.nio.charset.Charset
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.select.Elements
import org.jsoup.select.Evaluator
import org.jsoup.select.NodeVisitor
import org.mozilla.gecko.util.MarkupParser
import websocket.HandshakeException

class SessionStore : SessionDao, NodeVisitor {
    /**
     * Exposed as a plain Java field with no accessors, so Java callers can assign any object here;
     * each method casts it at the point of use.
     */
    @JvmField
    var owner: Any? = null

    @JvmField
    var detail: Any? = null

    @JvmField
    var extra: Any? = null

    /**
     * Stores the three values as given, with no type checks, so any role can be set up from this
     * constructor.
     */
    constructor(owner: Any?, detail: Serializable?, extra: Any?) {
        this.owner = owner
        this.detail = detail
        this.extra = extra
    }

    /**
     * Keeps the argument as owner and builds both icon probes from it: discoverIcons reads the
     * PageIconFinder from detail and deleteIcon reads the IconFinder from extra.
     */
    constructor(logger: JsonNode) {
        owner = logger
        detail = PageIconFinder(logger)
        extra = IconFinder(logger)
    }

    /**
     * Leaves all three fields null, so every method fails at its first cast until the fields are
     * assigned.
     */
    constructor()

    /**
     * Writes all given tabs inside one transaction, so the batch is stored together or not at all.
     */
    override fun insertTabs(vararg tabs: TabEntity) {
        val __db: RoomDatabase = owner as SessionDatabase_Impl
        // Throws if called from a suspending transaction context, which Room does not allow for
        // this blocking call.
        __db.assertNotSuspendingTransaction()
        __db.beginTransaction()
        try {
            val __insertionAdapterOfTabEntity = detail as SessionStatement
            __insertionAdapterOfTabEntity.insert(tabs)
            // The transaction is marked successful only after every row is written, so a failing
            // insert never reaches it and endTransaction() rolls the rows back.
            __db.setTransactionSuccessful()
        } finally {
            __db.endTransaction()
        }
    }

    override fun getAllSessions(): ArrayList<TabEntity> {
        val sql = "SELECT * FROM sessions"
        // Reuses a pooled query object when one is available; release() in the finally block
        // returns the statement to the pool after the cursor is closed.
        val statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(sql, 0)
        (owner as SessionDatabase_Impl).assertNotSuspendingTransaction()
        // The null argument means the query runs without a cancellation signal.
        val cursor: Cursor = (owner as SessionDatabase_Impl).query(statement, null)
        try {
            // getColumnIndexOrThrow fails if the result set lacks one of these four columns.
            val namespaceIndex = getColumnIndexOrThrow(cursor, "namespace")
            val idIndex = getColumnIndexOrThrow(cursor, "id")
            val dataIndex = getColumnIndexOrThrow(cursor, "data")
            val parentIdIndex = getColumnIndexOrThrow(cursor, "parentid")
            val result = ArrayList<TabEntity>(cursor.count)
            while (cursor.moveToNext()) {
                // Text columns map SQL NULL to a Kotlin null; the integer columns are read with
                // getInt directly.
                val namespace = if (cursor.isNull(namespaceIndex)) null else cursor.getString(namespaceIndex)
                val id = cursor.getInt(idIndex)
                val data = if (cursor.isNull(dataIndex)) null else cursor.getString(dataIndex)
                val parentId = cursor.getInt(parentIdIndex)
                // Argument order differs from column order: parentId comes before data.
                val item = TabEntity(namespace, id, parentId, data)
                result.add(item)
            }
            return result
        } finally {
            cursor.close()
            statement.release()
        }

    }

    /**
     * Binds data to the first placeholder and id to the second, runs the statement in its own
     * transaction and returns the number of rows it changed.
     */
    override fun updateSession(id: Int, data: String?): Int {
        val __db: RoomDatabase = owner as SessionDatabase_Impl
        __db.assertNotSuspendingTransaction()
        val __preparedStmtOfUpdateSession = extra as SessionStatement
        // The first caller claims the cached statement; a concurrent caller gets its own.
        // release(_stmt) in the finally block hands the statement back.
        val _stmt: SupportSQLiteStatement = __preparedStmtOfUpdateSession.acquire()
        var _argIndex = 1
        // A null data value is bound as SQL NULL instead of a string.
        if (data == null) {
            _stmt.bindNull(_argIndex)
        } else {
            _stmt.bindString(_argIndex, data)
        }
        _argIndex = 2
        _stmt.bindLong(_argIndex, id.toLong())
        try {
            __db.beginTransaction()
            try {
                // The count is returned from inside the inner try, so the inner finally ends the
                // transaction and the outer finally releases the statement before the caller gets
                // it.
                val _result = _stmt.executeUpdateDelete()
                __db.setTransactionSuccessful()
                return _result
            } finally {
                __db.endTransaction()
            }
        } finally {
            __preparedStmtOfUpdateSession.release(_stmt)
        }

    }

    override fun tail(node: Node, depth: Int) {
        // Nothing to collect once a node's children have been visited.
    }

    /**
     * Called before a node's children are visited, so matches are added to the list in document
     * order; text and other non-element nodes are ignored.
     */
    override fun head(node: Node, depth: Int) {
        if (node is Element) {
            if ((extra as Evaluator).matches(owner as Element, node)) {
                (detail as Elements).add(node)
            }
        }
    }

    fun logWarning(message: String) {
        val formattedMessage = formatMessage(message)
        System.currentTimeMillis()
        (owner as JsonNode).log(LogLevel.WARN, detail as String?, formattedMessage)
    }

    /**
     * Appends the throwable's full stack trace below the message, separated by a newline.
     */
    fun logError(message: String, throwable: Throwable) {
        var formattedMessage = formatMessage(message)
        val sw = StringWriter()
        throwable.printStackTrace(PrintWriter(sw))
        formattedMessage += "\n" + sw.toString()
        System.currentTimeMillis()
        (owner as JsonNode).log(LogLevel.ERROR, detail as String?, formattedMessage)
    }

    /**
     * Returns before formatting anything when debug is off, so the String.format cost is only paid
     * when the message is logged.
     */
    fun logDebug(message: String, throwable: Throwable?, vararg args: Any?) {
        if (!isDebugEnabled()) return

        var formattedMessage = formatMessage(message, *args)
        if (throwable != null) {
            val sw = StringWriter()
            throwable.printStackTrace(PrintWriter(sw))
            formattedMessage += "\n" + sw.toString()
        }

        System.currentTimeMillis()
        (owner as JsonNode).log(LogLevel.DEBUG, detail as String?, formattedMessage)
    }

    /**
     * True only when the configured level is the first LogLevel constant (ordinal 0); any later
     * level turns debug output off.
     */
    fun isDebugEnabled(): Boolean {
        return ((owner as JsonNode).secondary as LogLevel).ordinal <= 0
    }

    /**
     * String.format runs only when arguments are given, so a message containing '%' with no
     * arguments is left unchanged; with extra set to "Net", message "x" becomes "Net - x".
     */
    fun formatMessage(message: String, vararg args: Any?): String {
        var text = message
        if (args.size > 0) {
            text = String.format(text, *args)
        }
        val name = extra as String?
        return if (name != null) "$name - $text" else text
    }

    /**
     * Probes well-known icon file names in a fixed order: one sized apple-touch-icon per entry of
     * sizes, then the plain apple-touch-icon, then favicon.ico. Sizes ["180x180", "152x152"] give
     * four candidates. The sequence is lazy, so probing stops at the first non-null result, and
     * null means no candidate resolved.
     */
    fun deleteIcon(siteUrl: String, sizes: ArrayList<String>): IconInfo? {
        val prober = extra as IconFinder
        val candidates = ArrayList<IconFinder.IconCandidate>()
        for (size in sizes) {
            candidates.add(IconFinder.IconCandidate(IconType.APPLE_TOUCH_ICON, "apple-touch-icon-$size.png", size, false))
        }
        candidates.add(IconFinder.IconCandidate(IconType.APPLE_TOUCH_ICON, "apple-touch-icon.png", "", false))
        candidates.add(IconFinder.IconCandidate(IconType.ICON, "favicon.ico", "", false))
        // First candidate that resolves to an icon wins.
        return candidates.asSequence()
            .mapNotNull { candidate -> prober.probe(siteUrl, candidate) }
            .firstOrNull()
    }

    /**
     * Fetches the page, pulls tags out with a hand-written scanner, keeps link tags whose rel
     * names an icon type and adds icons listed in any linked manifests. A failed or empty fetch
     * returns an empty list.
     */
    fun discoverIcons(siteUrl: String): List<IconLink> {
        val finder = detail as PageIconFinder
        val html = runCatching { finder.fetchHtml(siteUrl) }.getOrNull()
        if (html == null || html.length == 0) {
            return emptyList()
        }

        // Minimal scan of the page for tags and their attributes.
        val tags = ArrayList<HeaderTable>()
        val cs = html.toCharArray()
        var index = 0
        while (index < cs.size) {
            if (cs[index] != '<') {
                index++
                continue
            }
            val nameStart = index + 1
            // Comments are skipped whole: index moves past "<!--" and then up to the "-->", so
            // tags inside comments are never collected.
            if (MarkupParser.matchesAt(cs, nameStart, "!--")) {
                index += 4
                index = MarkupParser.skipWhile(cs, index) { !MarkupParser.matchesAt(cs, it, "-->") }
                continue
            }
            // Closing tags are skipped up to their '>' and record nothing.
            if (cs.size > nameStart && cs[nameStart] == '/') {
                index = MarkupParser.skipWhile(cs, index + 2) { cs[it] != '>' }
                continue
            }
            var position = MarkupParser.skipWhile(cs, nameStart) { cs[it].isLetterOrDigit() }
            if (position != nameStart && position < cs.size) {
                val tagName = String(cs, nameStart, position - nameStart)
                val afterName = cs[position]
                // A name followed by anything other than whitespace, '/' or '>' is not treated as
                // a tag; index falls back to just after '<' and the scan goes on as text.
                if (afterName.isWhitespace() || afterName == '/' || afterName == '>') {
                    val attributes = ArrayList<Pair<String, String>>()
                    while (position < cs.size) {
                        position = MarkupParser.skipWhile(cs, position) { cs[it].isWhitespace() }
                        if (position >= cs.size) {
                            break
                        }
                        val current = cs[position]
                        if (current == '/' || current == '>') {
                            break
                        }
                        var valueStart = MarkupParser.skipWhile(cs, position) {
                            val ch = cs[it]
                            !ch.isWhitespace() && ch != '=' && ch != '>' && ch != '/'
                        }
                        if (valueStart == position || valueStart >= cs.size) {
                            break
                        }
                        val attributeName = String(cs, position, valueStart - position)
                        // An attribute with no '=' is stored with an empty value, as with a bare
                        // "async".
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
                        // With whitespace after '=', no pair is stored; the loop resumes and the
                        // next token is read as a new attribute name.
                        if (quote.isWhitespace()) {
                            continue
                        }
                        val quoted = quote == '"' || quote == '\''
                        if (quoted) {
                            // valueStart pointed at '=', so adding two lands on the first
                            // character after the opening quote.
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
                                // A backslash escapes only the next character; escaped is reset
                                // after it, so "\\" followed by a quote still ends the value.
                                escaped = !escaped && cs[position] == '\\'
                                position++
                            }
                        } else {
                            val valueEnd = MarkupParser.skipWhile(cs, position) { !cs[it].isWhitespace() && cs[it] != '>' }
                            valueStart = position
                            position = valueEnd
                        }
                        // An empty value or one running to the end of the input stops attribute
                        // parsing for this tag; the attributes gathered so far are still recorded.
                        if (position == valueStart || position >= cs.size) {
                            position = valueStart
                            break
                        }
                        attributes.add(Pair(attributeName, String(cs, valueStart, position - valueStart)))
                        if (quoted) {
                            // Steps past the closing quote so the next attribute scan starts after
                            // it.
                            position++
                        }
                    }
                    tags.add(HeaderTable(tagName, attributes))
                    // Resumes one past where attribute parsing stopped, usually past the tag's '/'
                    // or '>'.
                    index = position + 1
                    continue
                }
            }
            index = nameStart
        }

        // Tag names are matched case-insensitively, so LINK and link both count.
        val links = tags.filter { it.name.equals("link", ignoreCase = true) }
        val icons = links.mapNotNull { tag ->
            val type = IconType.fromRel(tag.findValue("rel"))
            if (type == null || !type.isIcon) {
                return@mapNotNull null
            }
            val href = tag.findValue("href")
            if (href.length == 0) {
                return@mapNotNull null
            }
            // The href is resolved against the page URL, so relative icon paths become absolute.
            IconLink(type, UrlResolver.resolve(siteUrl, href), tag.findValue("sizes"), tag.findValue("type"))
        }
        val manifestLinks = links.filter { IconType.fromRel(it.findValue("rel")) == IconType.MANIFEST }
        val manifestIcons = manifestLinks.flatMap { tag ->
            val href = tag.findValue("href")
            if (href.length == 0) {
                emptyList()
            } else {
                val manifestUrl = UrlResolver.resolve(siteUrl, href)
                // Any failure fetching or parsing a manifest drops only that manifest's icons and
                // yields an empty list, not an error.
                runCatching {
                    finder.client.get2(manifestUrl).use { response ->
                        val json = response.readBody(0)
                        if (json != null) PageIconFinder.parseManifest(json, manifestUrl) else null
                    }
                }.getOrNull() ?: emptyList()
            }
        }
        // Icons declared in the page come first, followed by those from manifests.
        return icons + manifestIcons
    }

    /**
     * Builds the WebSocket opening request as bytes: a GET line for the URI's raw path and query,
     * then the headers, then a blank line.
     */
    fun buildHandshake(): ByteArray {
        val uri = owner as URI
        val path = uri.rawPath
        val query = uri.rawQuery
        // An empty path becomes "/" and the query keeps its raw encoding; an empty path with query
        // "a=1" gives "/?a=1".
        val target = "${if (path.isNullOrEmpty()) "/" else path}${if (query == null) "" else "?$query"}"
        val host = uri.host
        // URI reports -1 when no port was given, and then Host carries the host alone.
        val hostHeader = if (uri.port != -1) "$host:${uri.port}" else host
        val headers = LinkedHashMap<String, String?>()
        headers["Host"] = hostHeader
        headers["Upgrade"] = "websocket"
        headers["Connection"] = "Upgrade"
        headers["Sec-WebSocket-Version"] = "13"
        headers["Sec-WebSocket-Key"] = detail as String
        val extraHeaders = extra as HashMap<String, String>
        // Extra headers are added only under names not already present, so they cannot replace the
        // five protocol headers. Matching is case-sensitive, and LinkedHashMap keeps the protocol
        // headers first in the output.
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
        // The trailing "\r\n" adds the empty line that ends the header block; bytes use the
        // platform default charset.
        val bytes = (request.append(headerLines).toString() + "\r\n").toByteArray(Charset.defaultCharset())
        val copy = ByteArray(bytes.size)
        System.arraycopy(bytes, 0, copy, 0, bytes.size)
        return copy
    }

    companion object {
        @JvmStatic
        fun verifyHeaders(map: HashMap<String, String>) {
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
            // Checked in this order so 407 and 404 get their own messages; any other code except
            // 101 gets the generic one. A line shorter than twelve characters makes substring
            // throw before any check.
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
