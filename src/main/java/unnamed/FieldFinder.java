/*
 * Finds fields of a class by reflection that meet a FieldCriteria: required and excluded modifier
 * masks, excluded types, an exact or assignable type match, a count of matches to skip and
 * optional superclass recursion. findField sets the wanted type on a reused criteria object and
 * calls findFirstField, which clears a reused result list, fills it through collectMatchingFields
 * and returns the first entry or null. collectMatchingFields primes a reused FieldSearch, and the
 * static collectFields walks the candidates and makes each accepted field accessible. The
 * criteria, search and list objects are shared state reused on every call.
 */
package unnamed;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class FieldFinder {

    /**
     * Reused by findField. Each call overwrites only its type, so every other setting made earlier
     * stays in effect.
     */
    public FieldCriteria criteria;
	
    /**
     * Reused search state whose remaining count is reset from criteria.skip on each
     * collectMatchingFields call.
     */
    public FieldSearch cache;
	
    /**
     * Reused result list. The Field that findFirstField returns stays usable, but the list is
     * cleared on the next search.
     */
    public ArrayList<Field> matches;


    public final Field findField(Class<?> clazz, Class<?> type) {
        // Holds the ReflectionHelper class lock while the shared criteria object is set and used.
        synchronized (ReflectionHelper.class) {
            FieldCriteria criteria = this.criteria;
            if (criteria == null) {
                criteria = new FieldCriteria();
                this.criteria = criteria;
            }
            criteria.type = type;
            return findFirstField(clazz, criteria);
        }
    }

    public final Field findFirstField(Class<?> clazz, FieldCriteria c) {
        synchronized (ReflectionHelper.class) {
            ArrayList<Field> matches = this.matches;
            if (matches == null) {
                matches = new ArrayList<Field>();
                this.matches = matches;
            }
            // Clearing first keeps fields from an earlier search out of this result.
            matches.clear();
            collectMatchingFields(clazz, c, this.matches);
            if (this.matches.isEmpty()) {
                return null;
            }
            // Example: with skip 2, the third matching field is the first one added, so it is the
            // one returned.
            return (Field)this.matches.get(0);
        }
    }


    public final void collectMatchingFields(Class<?> clazz, FieldCriteria criteria, ArrayList<Field> fields) {
        // Holds the FieldFinder class lock while the shared search state is primed and consumed.
        synchronized (FieldFinder.class) {
            FieldSearch cache = this.cache;
            if (cache == null) {
            	cache = new FieldSearch();
            	this.cache = cache;
            }
            cache.criteria = criteria;
            // remaining counts down the matches still to skip; with skip 0, every match is
            // collected.
            cache.remaining = criteria.skip;
            collectFields(clazz, cache, fields);
        }
    }

    
    /**
     * Reads its filter from localCache.criteria. With a null criteria the field array is still
     * read, but no field is added.
     */
    public static void collectFields(Class<?> safeTarget, FieldSearch localCache, ArrayList<Field> fields) {
        final FieldFilter filter = localCache.criteria;
        
        Field[] declaredFields;
        // Recursive mode gathers fields through getAllFields using the criteria's depth; otherwise
        // only the fields declared on this class are read.
        if (filter != null && filter.recursive) {
            declaredFields = getAllFields(safeTarget, filter.recursive, filter.depth, null);
        } else {
            try {
                declaredFields = safeTarget.getDeclaredFields();
            }
            catch (Error error) {
                // If reading declared fields throws an Error, fall back to the public fields,
                // which include inherited public ones.
                declaredFields = safeTarget.getFields();
            }
        }
        for (int length = declaredFields.length, i = 0; i < length; ++i) {
            final Field field = declaredFields[i];
            Label_0145: {
                if (localCache.criteria != null) {
                    // Every bit of requiredModifiers must be set on the field. For example, a mask
                    // of PUBLIC|STATIC (0x9) rejects a public instance field with modifiers 0x1,
                    // since 0x1 & 0x9 is 0x1.
                    if ((field.getModifiers() & localCache.criteria.requiredModifiers) == localCache.criteria.requiredModifiers) {
                        // No bit of excludedModifiers may be set.
                        if ((field.getModifiers() & localCache.criteria.excludedModifiers) == 0x0) {
                            if (!localCache.criteria.excludedTypes.contains(field.getType())) {
                                // exactType requires the declared type to equal type. Otherwise
                                // any subtype qualifies, so type Object accepts every reference
                                // field but no primitive field.
                                if (localCache.criteria.exactType) {
                                    if (!field.getType().equals(localCache.criteria.type)) {
                                        break Label_0145;
                                    }
                                }
                                else if (!localCache.criteria.type.isAssignableFrom(field.getType())) {
                                    break Label_0145;
                                }
                                // Each passing field either uses up one skip or, once remaining is
                                // 0, is made accessible and collected. The count is not reset per
                                // class, so skipping spans the whole array.
                                final int b = localCache.remaining;
                                if (b == 0) {
                                    field.setAccessible(true);
                                    fields.add(field);
                                }
                                else {
                                    localCache.remaining = b - 1;
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    

    /**
     * Walks up from target until ReflectionUtils.isTarget accepts a class, and returns an empty
     * array if none does.
     */
    public static Field[] getAllFields(Class<?> target, boolean recursiveSearch, int recursionLevels, List loopClasses) {
        while (target != null && !ReflectionUtils.isTarget(target, loopClasses)) {
            target = target.getSuperclass();
        }
        Field[] fields = {};
        if (target != null) {
            Field[] array = {};
            Field[] array2 = {};
            try {
                array = target.getDeclaredFields();
            }
            catch (Error error) {}
            try {
                array2 = target.getFields();
            }
            catch (Error error2) {}
            String tag = ReflectionUtils.tag;
            // Declared fields come first, then public fields, so a public field declared on this
            // class appears twice and counts twice toward a skip.
            Field[] array3 = new Field[array.length + array2.length];
            System.arraycopy(array, 0, array3, 0, array.length);
            System.arraycopy(array2, 0, array3, array.length, array2.length);
            // Without recursion, only the accepted class contributes fields.
            if (!recursiveSearch) {
                return array3;
            }
            Class<?> clazz = target.getSuperclass();
            // Adds the declared and public fields of up to recursionLevels superclasses. Example:
            // a level of 1 adds only the direct superclass and 0 adds none. A negative level never
            // equals n, so the walk goes to the top of the hierarchy.
            for (int n = 0; clazz != null && n != recursionLevels; clazz = clazz.getSuperclass(), ++n) {
                try {
                    final Field[] declaredFields = clazz.getDeclaredFields();
                    final Field[] array4 = new Field[array3.length + declaredFields.length];
                    System.arraycopy(array3, 0, array4, 0, array3.length);
                    System.arraycopy(declaredFields, 0, array4, array3.length, declaredFields.length);
                    array3 = array4;
                }
                catch (Error error3) {}
                // Each lookup is guarded on its own, so an Error in one still keeps the other's
                // fields and all earlier results.
                try {
                    final Field[] fields2 = clazz.getFields();
                    final Field[] array5 = new Field[array3.length + fields2.length];
                    System.arraycopy(array3, 0, array5, 0, array3.length);
                    System.arraycopy(fields2, 0, array5, array3.length, fields2.length);
                    array3 = array5;
                }
                catch (Error error4) {}
            }
            return array3;
        }
        return fields;
    }
 
    
}
