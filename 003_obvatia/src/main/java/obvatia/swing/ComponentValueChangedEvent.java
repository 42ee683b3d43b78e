/*
 * An immutable event that carries a component name, its new value and a temporary flag; all three
 * are fixed in the constructor and are only read afterwards.
 */
package obvatia.swing;

import java.util.EventObject;

/**
 * Tells that the value of a named component of another form changed. A temporary change is one the
 * user has not confirmed yet.
 */
public class ComponentValueChangedEvent extends EventObject {

    private final String componentName;
    private final Object newValue;
    private final boolean temporary;

    /**
     * EventObject rejects a null source with IllegalArgumentException; componentName and newValue
     * may be null.
     */
    public ComponentValueChangedEvent(Object source, String componentName, Object newValue, boolean temporary) {
        super(source);
        this.componentName = componentName;
        this.newValue = newValue;
        this.temporary = temporary;
    }

    public String getComponentName() {
        return componentName;
    }

    public Object getNewValue() {
        return newValue;
    }

    public boolean isTemporary() {
        return temporary;
    }
}
