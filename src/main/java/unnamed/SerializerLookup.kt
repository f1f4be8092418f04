/*
 * Resolves a serializer for a KType at runtime. findSerializer first tries class-keyed caches,
 * then builds one. A class without type arguments comes from its compiled serializer, the built-in
 * table, the Mixer module, or a PolymorphicSerializer for interfaces. A parameterized class first
 * resolves every type argument recursively through serializersForParameterImpl, then goes to
 * buildSerializer's fixed mapping for standard collections, pairs, triples and arrays. Nullable
 * types are wrapped with makeNullable, and serializerOrThrow passes a null result to
 * serializerNotRegistered on the type's class.
 */
package unnamed

import kotlin.reflect.KClass
import kotlin.reflect.KClassifier
import kotlin.reflect.KType

fun buildSerializer(
    kc: KClass<Any>,
    argSerializers: ArrayList<KSerializer<Any?>>,
    elementClassifierIfArray: () -> KClassifier?
): KSerializer<*>? {
    @Suppress("UNCHECKED_CAST")
    val serializer: KSerializer<*>? = when (kc) {
        // argSerializers must hold one entry per type parameter; the branches read index 0,
        // indices 0 and 1, or indices 0 to 2.
        Collection::class, List::class, MutableList::class, ArrayList::class ->
            ArrayListSerializer(argSerializers[0])
        HashSet::class -> HashSetSerializer(argSerializers[0])
        Set::class, MutableSet::class, LinkedHashSet::class -> SetSerializer(argSerializers[0])
        HashMap::class -> HashMapSerializer(argSerializers[0], argSerializers[1])
        Map::class, MutableMap::class, LinkedHashMap::class -> LinkedHashMapSerializer(
            argSerializers[0], argSerializers[1]
        )
        Map.Entry::class -> MapEntrySerializer(argSerializers[0], argSerializers[1])
        Pair::class -> PairSerializer(argSerializers[0], argSerializers[1])
        Triple::class -> TripleSerializer(argSerializers[0], argSerializers[1], argSerializers[2])
        else ->
            if (kc.java.isArray) {
                // The element class comes from the lambda, which findSerializer supplies as the
                // classifier of the first type argument.
                ObjectArraySerializer(elementClassifierIfArray() as KClass<Any>, argSerializers[0])
            } else {
                null
            }
    }
    if (serializer == null) {
        // No built-in serializer for this class: look one up with the given type argument serializers.
        return kc.compiledSerializer(*argSerializers.toTypedArray())
    }
    return serializer
}

fun serializerOrThrow(module: Mixer, kType: KType): KSerializer<Any?> =
    findSerializer(module, kType, failOnMissingTypeArgSerializer = true)
        ?: kType.classOf().serializerNotRegistered()

fun findSerializer(
    module: Mixer,
    type: KType,
    failOnMissingTypeArgSerializer: Boolean
): KSerializer<Any?>? {
    val rootClass = type.classOf()
    val isMarkedNullable = type.isMarkedNullable
    val typeArguments = type.arguments.map {
        // A star projection has a null type, so any such argument fails at once with
        // IllegalArgumentException.
        it.type ?: throw IllegalArgumentException("Star projections in type arguments are not allowed, but had ${it.type}")
    }

    // Cached serializers are tried first.
    val cachedSerializer: KSerializer<*>? = if (typeArguments.isEmpty()) {
        // An interface that the module has a serializer for skips the cache and goes to the build
        // step below.
        if (!rootClass.java.isInterface || module.serializerFor(rootClass) == null) {
            if (isMarkedNullable) {
                nullableSerializerCache.get(rootClass)
            } else {
                serializerCache.get(rootClass)
            }
        } else {
            null
        }
    } else if (!module.hasContextualSerializers()) {
        val result = if (!isMarkedNullable) {
            parametrizedSerializerCache.get(rootClass, typeArguments)
        } else {
            nullableParametrizedSerializerCache.get(rootClass, typeArguments)
        }
        // A failed cache result becomes null here, so the lookup falls through to building a
        // serializer.
        result.getOrNull()
    } else {
        null
    }
    if (cachedSerializer != null) {
        @Suppress("UNCHECKED_CAST")
        return cachedSerializer as KSerializer<Any?>
    }

    val serializer: KSerializer<*>? = if (typeArguments.isEmpty()) {
        serializerByKClassImpl(rootClass)
            ?: module.serializerFor(rootClass)
            ?: if (rootClass.java.isInterface) PolymorphicSerializer(rootClass) else null
    } else {
        val argSerializers =
            serializersForParameterImpl(module, typeArguments, failOnMissingTypeArgSerializer) ?: return null
        buildSerializer(rootClass, argSerializers) { typeArguments[0].classifier }
            ?: module.serializerFor(rootClass, argSerializers)
            ?: if (rootClass.java.isInterface) PolymorphicSerializer(rootClass) else null
    }

    if (serializer == null) {
        return null
    }
    @Suppress("UNCHECKED_CAST")
    return (if (isMarkedNullable) serializer.makeNullable() else serializer) as KSerializer<Any?>
}

fun <T : Any> serializerByKClassImpl(kc: KClass<T>): KSerializer<T>? {
    @Suppress("UNCHECKED_CAST")
    return kc.compiledSerializer() ?: BUILTIN_SERIALIZERS[kc] as KSerializer<T>?
}

fun serializersForParameterImpl(
    module: Mixer,
    typeArguments: List<KType>,
    failOnMissingTypeArgSerializer: Boolean
): ArrayList<KSerializer<Any?>>? {
    // Strict mode resolves each argument through serializerOrThrow, so a missing argument
    // serializer ends the lookup there instead of returning null.
    if (failOnMissingTypeArgSerializer) {
        val serializers = ArrayList<KSerializer<Any?>>(typeArguments.size)
        for (type in typeArguments) {
            serializers.add(serializerOrThrow(module, type))
        }
        return serializers
    }
    val serializers = ArrayList<KSerializer<Any?>>(typeArguments.size)
    for (type in typeArguments) {
        val serializer = findSerializer(module, type, failOnMissingTypeArgSerializer = false) ?: return null
        serializers.add(serializer)
    }
    return serializers
}
