/*
 * Looks up app resources by name, reads and writes text and byte files, and turns XML into a
 * JSONObject. Each name lookup goes through Resources.getIdentifier against the context's own
 * package, and that call returns 0 for an unknown name. The name-only getString uses
 * resourceContext, which first switches HiveContext to the current game language. XML conversion
 * runs through SAXJsonParser, which keeps a stack of JSONObjects with the innermost open element
 * at index 0. startElement pushes a tree holding the element's attributes, characters adds text to
 * the top tree, endElement pops that tree into its parent, and endDocument takes the root holder
 * as the result.
 */
package com.galvivo.ui

import android.content.Context
import com.galvivo.core.Configuration
import com.galvivo.core.FileStorage
import com.galvivo.core.HiveContext
import com.galvivo.core.Logger
import com.galvivo.core.configuration.HiveTheme
import java.io.BufferedReader
import java.io.File
import java.io.InputStream
import java.io.InputStreamReader
import javax.xml.parsers.SAXParserFactory
import kotlin.jvm.JvmOverloads
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.xml.sax.Attributes
import org.xml.sax.SAXParseException
import org.xml.sax.helpers.DefaultHandler
import unnamed.ExceptionLogger

object Resource {
    fun getAnimId(context: Context, name: String): Int {
        return context.resources.getIdentifier(name, "anim", context.packageName)
    }

    fun getColor(context: Context, name: String): Int {
        val id = getColorId(context, name)
        return context.resources.getColor(id)
    }

    fun getColorId(context: Context, name: String): Int {
        return context.resources.getIdentifier(name, "color", context.packageName)
    }

    fun getDimenId(context: Context, name: String): Int {
        return context.resources.getIdentifier(name, "dimen", context.packageName)
    }

    fun getDimensionPixelSize(context: Context, name: String): Int {
        val id = getDimenId(context, name)
        return context.resources.getDimensionPixelSize(id)
    }

    fun getDrawableId(context: Context, name: String): Int {
        return context.resources.getIdentifier(name, "drawable", context.packageName)
    }

    /**
     * Builds the style name from the current theme plus an optional dotted child. For example,
     * HiveDark with "Button" gives "HiveColorDark.Button", while a null or blank child gives just
     * "HiveColorDark".
     */
    fun getHiveStyleId(context: Context, childStyle: String? = null): Int {
        val parentStyle: String = when (Configuration.getHiveTheme()) {
            HiveTheme.HiveLight -> "HiveColorLight"
            HiveTheme.HiveDark -> "HiveColorDark"
        }
        val childStylePrefix: String = if (childStyle != null && childStyle.isNotBlank()) ".$childStyle" else ""
        val name: String = "${parentStyle}${childStylePrefix}"
        return context.resources.getIdentifier(name, "style", context.packageName)
    }

    fun getLayoutId(context: Context, name: String): Int {
        return context.resources.getIdentifier(name, "layout", context.packageName)
    }

    /**
     * Each read calls updateLocale with the current game language before returning the context, so
     * lookups follow a language change made since the last read.
     */
    val resourceContext: Context
        get() {
            return HiveContext.apply {
                updateLocale(Configuration.getGameLanguage())
            }.resourceContext
        }

    /**
     * Uses reflection on the generated R$styleable class of the app's package and returns the
     * field whose name matches exactly. Any failure, such as a missing class or a failed cast,
     * returns null, the same result as no match.
     */
    fun getResourceDeclareStyleableIntArray(context: Context, name: String): IntArray? {
        val cls: Class<*>
        try {
            cls = Class.forName(context.packageName + ".R\$styleable")
            val fields = cls.fields
            for (f in fields) {
                if (f.name == name) {
                    return f[null] as IntArray
                }
            }
        } catch (_: Throwable) {
        }

        return null
    }

    /**
     * Keys in the result are the full field names, prefix included. If reflection throws partway
     * through, the entries collected so far are returned.
     */
    fun getResourceDeclareStyleableIntIndexArray(
        context: Context,
        name: String
    ): HashMap<String, Int> {
        val cls: Class<*>
        val result = HashMap<String, Int>()
        try {
            cls = Class.forName(context.packageName + ".R\$styleable")
            val fields = cls.fields
            for (f in fields) {
                if (f.name == name) {
                    // Skips the styleable array itself and keeps only prefixed index fields. For
                    // example, "Foo" collects "Foo_bar" -> 0. Only int fields named "Foo_" plus an
                    // attribute are kept, so another styleable's array is skipped.
                    continue
                }
                if (f.name.startsWith(name + "_") && f.type == Int::class.javaPrimitiveType) {
                    result[f.name] = f[null] as Int
                }
            }
        } catch (e: Throwable) {
            return result
        }

        return result
    }

    fun getString(context: Context, name: String, vararg obj: Any?): String? {
        val id = getStringId(context, name)
        // The vararg arguments fill the string's format placeholders. An unknown name (id 0) gives
        // null instead of a lookup.
        return if (id > 0) context.resources.getString(id, *obj) else null
    }

    fun getStringId(context: Context, name: String): Int {
        return context.resources.getIdentifier(name, "string", context.packageName)
    }

    fun getStyleId(context: Context, name: String): Int {
        return context.resources.getIdentifier(name, "style", context.packageName)
    }

    fun getViewId(context: Context, name: String): Int {
        return context.resources.getIdentifier(name, "id", context.packageName)
    }

    fun isExistFile(context: Context, fileName: String): Boolean {
        val file: File = File(context.filesDir, fileName)
        return FileStorage.isExistFile(file)
    }

    @JvmOverloads
    fun openRawResource(context: Context, name: String, defType: String = "raw"): InputStream? {
        val id = context.resources.getIdentifier(name, defType, context.packageName)

        var `is`: InputStream? = null
        if (id > 0) {
            `is` = context.resources.openRawResource(id)
        }
        return `is`
    }

    fun readFile(`is`: InputStream?): String? {
        if (`is` == null) {
            return null
        }

        return try {
            // Reads the whole stream as UTF-8. use closes the reader and the stream under it, even
            // when the read fails. A failure is logged and returns null.
            BufferedReader(InputStreamReader(`is`, Charsets.UTF_8), 8192).use { reader ->
                reader.readText()
            }
        } catch (e: Exception) {
            ExceptionLogger.e(e, StringBuilder("[Resource] readFile \ne: "), Logger)
            null
        }
    }

    fun readXmlToJSON(`is`: InputStream): JSONObject? {
        return try {
            val spf = SAXParserFactory.newInstance()
            spf.isNamespaceAware = true
            val saxParser = spf.newSAXParser()
            val handler = SAXJsonParser()
            saxParser.parse(`is`, handler)
            handler.json
        } catch (e: Exception) {
            null
        }
    }

    fun writeFile(targetFile: File, contents: String): Boolean {
        return FileStorage.write(targetFile, contents.toByteArray())
    }

    /**
     * Goes through toString, so the file holds compact JSON with no indentation.
     */
    fun writeFile(targetFile: File, jsonObject: JSONObject): Boolean {
        return writeFile(targetFile, jsonObject.toString())
    }


    fun getString(context: Context, name: String): String? {
        val id = getStringId(context, name)
        return if (id > 0) context.resources.getString(id) else null
    }

    /**
     * Because resourceContext updates the locale first, the string comes back in the current game
     * language.
     */
    fun getString(name: String): String? {
        return getString(resourceContext, name)
    }

    /**
     * Returns null for a missing file and otherwise returns whatever FileStorage.read gives.
     */
    fun readFile(sourceFile: File): ByteArray? {
        return when (sourceFile.exists()) {
            true -> FileStorage.read(sourceFile)
            false -> null
        }
    }


    class SAXJsonParser : DefaultHandler() {
        /**
         * Replaced with the root holder in endDocument. startDocument does not reset it.
         */
        internal var json = JSONObject()

        /**
         * Index 0 is the innermost open element, and the bottom entry is the holder object created
         * in startDocument.
         */
        internal var stack = ArrayList<JSONObject>()

        fun attributeName(name: String): String {
            // The "@" prefix keeps attribute keys apart from child element keys. For example, an
            // attribute id becomes "@id".
            return "@${name}"
        }

        override fun characters(ch: CharArray?, start: Int, length: Int) {
            // A parser may deliver one text node in several chunks, so each chunk is appended to
            // the existing _text. Whitespace between child elements also lands here.
            val tree = stack[0]
            try {
                tree.put(
                    TEXTKEY, (if (tree.has(TEXTKEY)) tree.getString(TEXTKEY) else "")
                        .plus( ch?.concatToString(start, start + length) )
                )
            } catch (e: JSONException) {
                Logger.w("[Resource] SAXJsonParser.characters() \ne: ${e.message}")
            }
        }

        override fun endDocument() {
            json = stack.removeAt(0)
        }

        override fun endElement(uri: String?, localName: String?, qName: String?) {
            // The popped tree becomes a plain trimmed string when text is its only content.
            // Whitespace-only text is dropped when the element also has attributes or children.
            val tree: JSONObject = stack.removeAt(0)

            var saveValue: Any = tree
            try {
                if (tree.has(TEXTKEY)) {
                    val value = tree.getString(TEXTKEY).trim { it <= ' ' }
                    // A length of 1 means _text is the only key.
                    if (tree.length() == 1) {
                        saveValue = value
                    } else if (value.isEmpty()) {
                        tree.remove(TEXTKEY)
                    }
                }

                // After the pop, index 0 is the enclosing element, or the document holder for the
                // root element.
                val parent: JSONObject = stack[0]
                // 부모에 현재 tree 추가하기
                if (!parent.has(localName)) {
                    parent.put(localName, saveValue)
                } else {
                    val obj = parent.get(localName)
                    if (obj is JSONArray) {
                        obj.put(saveValue)
                    } else {
                        // On the second sibling with the same name, the single value is swapped
                        // for an array holding both. Later siblings are appended to that array.
                        parent.put(localName, JSONArray())
                        parent.getJSONArray(localName).put(obj)
                        parent.getJSONArray(localName).put(saveValue)
                    }
                }
            } catch (e: JSONException) {
                Logger.w("[Resource] SAXJsonParser.endElement() \ne: ${e.message}")
            }
        }

        override fun error(e: SAXParseException) {
            System.err.println("error  e=" + e.message)
        }

        override fun fatalError(e: SAXParseException) {
            System.err.println("fatalError  e=" + e.message)
            // Rethrowing stops the parse, so readXmlToJSON returns null.
            throw e
        }

        override fun startDocument() {
            // A fresh stack with an empty holder lets one handler instance parse more than one
            // document.
            stack = ArrayList()
            stack.add(0, JSONObject())
        }

        override fun startElement(
            uri: String?,
            localName: String?,
            qName: String?,
            attributes: Attributes?
        ) {
            // 현재 tree 생성
            val tree = JSONObject()
            attributes?.apply {
                for (i in 0 until length) {
                    val attrName = attributeName(getLocalName(i))
                    val attrValue = getValue(i)
                    try {
                        tree.put(attrName, attrValue)
                    } catch (e: JSONException) {
                        Logger.w("[Resource] SAXJsonParser.startElement() \ne: ${e.message}")
                    }
                }
            }
            stack.add(0, tree)
        }

        override fun warning(e: SAXParseException) {
            System.out.println("warning  e=" + e.message)
        }

        companion object {
            /**
             * Key under which an element's text is gathered until endElement collapses or removes
             * it.
             */
            internal val TEXTKEY = "_text"
        }
    }
}
