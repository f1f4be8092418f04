/*
 * Holds one shared Registry behind an AtomicReference and changes it copy-on-write. Each
 * registration seeds a builder from the current Registry, adds to it, builds a new Registry and
 * swaps it in. Both writers are synchronized, so concurrent registrations cannot overwrite each
 * other. A reader of the reference sees either the old Registry or the new one in full. If a step
 * throws before the set, the stored Registry stays as it was.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

public final class PrimitiveRegistry {
  public static final PrimitiveRegistry INSTANCE = new PrimitiveRegistry();
  public final AtomicReference<Registry> registry;

  public PrimitiveRegistry() {
    Registry.RegistryBuilder builder = new Registry.RegistryBuilder();
    Registry registry2 = new Registry(builder);
    AtomicReference atomicReference = new AtomicReference(registry2);
    this.registry = atomicReference;
  }

  public final synchronized <KeyT extends KeyType, PrimitiveT> void registerKeyManager(
      KeyManager<KeyT, PrimitiveT> manager) throws GeneralSecurityException {
    Registry currentRegistry = (Registry) this.registry.get();
    Registry.RegistryBuilder builder = new Registry.RegistryBuilder(currentRegistry);
    builder.addKeyManager(manager);
    Registry registry2 = new Registry(builder);
    this.registry.set(registry2);
  }

  public final synchronized <InputPrimitiveT, WrapperPrimitiveT> void registerPrimitiveWrapper(
      PrimitiveWrapper<InputPrimitiveT, WrapperPrimitiveT> wrapper) throws GeneralSecurityException {
    Registry currentRegistry = (Registry) this.registry.get();
    Registry.RegistryBuilder builder = new Registry.RegistryBuilder(currentRegistry);

    HashMap hashMap = builder.primitiveWrappers;
    Class<WrapperPrimitiveT> clazz = wrapper.wrapperClass();
    // A wrapper class that is already present is accepted only if the stored wrapper and the new
    // one are equal in both directions. An equal wrapper adds nothing but still leads to a fresh
    // Registry; a non-equal one throws.
    if (hashMap.containsKey(clazz)) {
      PrimitiveWrapper primitiveWrapper = (PrimitiveWrapper) hashMap.get(clazz);
      boolean check = primitiveWrapper.equals(wrapper) && wrapper.equals(primitiveWrapper);
      if (!check) {
        throw new GeneralSecurityException(MessageFormat.describe(
            clazz, "Attempt to register non-equal PrimitiveWrapper object or input class object for already existing object of type"));
      }
    } else {
      hashMap.put(clazz, wrapper);
    }

    Registry registry2 = new Registry(builder);
    this.registry.set(registry2);
  }
}
