/*
 * A sealed pair of resolvers, SimpleResolver and GenericResolver, that share a createType taking
 * child serializers and returning a TypeSerializer.
 */
package unnamed

internal sealed class TypeResolver2 {

    abstract fun createType(childSerializers: List<TypeSerializer<*>>): TypeSerializer<*>

    class SimpleResolver : TypeResolver2(){
        override fun createType(childSerializers: List<TypeSerializer<*>>): TypeSerializer<*> {
            throw AbstractMethodError()
        }
    }

    class GenericResolver : TypeResolver2(){
        override fun createType(childSerializers: List<TypeSerializer<*>>): TypeSerializer<*> {
            throw AbstractMethodError()
        }
    }
}
