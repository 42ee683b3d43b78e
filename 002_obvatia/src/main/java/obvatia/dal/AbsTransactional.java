/*
 * Differs from AbsServerTransactional only by batchMode. Both are read by reflection at runtime,
 * and @Inherited carries a class-level mark to subclasses but not to overriding methods.
 */
package obvatia.dal;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a bean or method whose calls run in a transaction of the current session (AbsTransactionAspect).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
@Inherited
public @interface AbsTransactional {

	boolean doCommit() default false;

	boolean batchMode() default false;

	AbsPropagation propagation() default AbsPropagation.REQUIRED;

	Class<? extends Exception>[] throwToClient() default {};
}
