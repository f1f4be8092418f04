/*
 * One Function1 class does two jobs, selected by kind. It either forwards an upload result to
 * HiveGraph.q or describes the elements of a three-part serializer to an ElementRegistry.
 */
package unnamed;

import com.galvivo.protocol.socialotherapi.SaveDataUpload;
import com.galvivo.social.HiveGraph;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ResultDispatcher implements Function1 {
    public final int kind;
    public final Object payload;

    /**
     * The constructor takes payload before kind, the reverse of the field order.
     */
    public ResultDispatcher(Object obj, int i) {
        this.kind = i;
        this.payload = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.kind;
        Object obj2 = this.payload;
        switch (i) {
            case 0:
                // Kind 0 needs a Function2 payload and a SaveDataUpload argument.
                return HiveGraph.q((Function2) obj2, (SaveDataUpload) obj);
            default:
                // For any other kind, elements named first, second and third are added in that
                // order, each with the descriptor of the matching component serializer, and Unit
                // is returned.
                TripleSerializer tripleSerializer = (TripleSerializer) obj2;
                ElementRegistry elementRegistry = (ElementRegistry) obj;
                // getClass throws a NullPointerException at this point if the registry is null.
                elementRegistry.getClass();
                ElementRegistry.addElement(elementRegistry, "first", tripleSerializer.firstSerializer.getDescriptor());
                ElementRegistry.addElement(elementRegistry, "second", tripleSerializer.secondSerializer.getDescriptor());
                ElementRegistry.addElement(elementRegistry, "third", tripleSerializer.thirdSerializer.getDescriptor());
                return Unit.INSTANCE;
        }
    }
}
