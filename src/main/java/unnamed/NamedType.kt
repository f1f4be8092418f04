package unnamed

/**
 * 클래스 이름으로 식별되는 타입 표식.
 * 문자열 표현과 해시 값은 모두 클래스의 단순 이름에서 나온다.
 */
abstract class NamedType {
    final override fun hashCode(): Int {
        return toString().hashCode()
    }

    final override fun toString(): String {
        // Anonymous subclasses have no simple name, so this throws for them.
        return this::class.simpleName!!
    }

    object Primary : NamedType()

    object Secondary : NamedType()
}
