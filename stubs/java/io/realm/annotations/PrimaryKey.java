// Stand-in for io.realm.annotations.PrimaryKey (Realm Java 0.8x): marks the field that copyToRealmOrUpdate
// matches stored objects by. Kept at run time, since the in-memory store finds it by reflection.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
