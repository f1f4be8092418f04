// Stand-in for the Cocos2d-x Lua-Java bridge (a host program, not rebuilt). The Lua side's typed
// calls arrive as lines "Class method arg...": the named static method is called with the
// arguments converted to its parameter types. Values handed back to Lua are printed.
package org.cocos2dx.lib

import java.lang.reflect.Method
import java.lang.reflect.Modifier

object Cocos2dxLuaJavaBridge {
    private const val DEFAULT_PACKAGE = "com.veldevik."

    /** What Lua would receive for the function id: printed as `funcID value`. */
    @JvmStatic
    fun callLuaFunctionWithString(luaFunctionId: Int, value: String): Int {
        println("$luaFunctionId $value")
        return 0
    }

    /** Calls the static method that the line names and gives back its printed return value. */
    @JvmStatic
    fun callStaticMethod(line: String): String {
        val words = split(line)
        if (words.size < 2) return "error: expected 'Class method args...'"
        val className = if (words[0].contains('.')) words[0] else DEFAULT_PACKAGE + words[0]
        val args = words.drop(2)
        val cls = try { Class.forName(className) } catch (e: ClassNotFoundException) {
            return "error: no class $className"
        }
        val method = cls.methods.firstOrNull {
            it.name == words[1] && Modifier.isStatic(it.modifiers) && it.parameterCount == args.size
        } ?: return "error: no static method ${words[1]} with ${args.size} arguments in $className"
        return try {
            val result = method.invoke(null, *convert(method, args))
            if (method.returnType == Void.TYPE) "ok" else result.toString()
        } catch (e: IllegalArgumentException) {
            "error: ${e.message}"
        } catch (e: java.lang.reflect.InvocationTargetException) {
            "error: ${e.targetException}"
        }
    }

    private fun convert(method: Method, args: List<String>): Array<Any?> =
        method.parameterTypes.mapIndexed { i, type ->
            val a = args[i]
            when (type) {
                Int::class.java -> a.toInt()
                Long::class.java -> a.toLong()
                Float::class.java -> a.toFloat()
                Double::class.java -> a.toDouble()
                Boolean::class.java -> a.toBooleanStrict()
                String::class.java -> if (a == "null") null else a
                else -> throw IllegalArgumentException("unsupported parameter type ${type.name}")
            }
        }.toTypedArray()

    /** Words split on blanks; "double quotes" keep a word with blanks, "" is an empty word. */
    private fun split(line: String): List<String> =
        Regex("\"([^\"]*)\"|(\\S+)").findAll(line).map { it.groups[1]?.value ?: it.value }.toList()
}
