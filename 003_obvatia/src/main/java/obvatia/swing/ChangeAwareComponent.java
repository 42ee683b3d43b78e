/*
 * A field annotation retained at run time, so code can read the marked fields and their
 * componentName by reflection while the program runs.
 */
package obvatia.swing;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of a compliancy form whose value changes are told to the other forms of the same
 * record, as a ComponentValueChangedEvent under this component name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ChangeAwareComponent {

    String componentName();
}
