/*
 * Base for a form part that maps a record of type T to and from its fields and shares field values
 * with other parts. The untyped mapping and load methods cast to T and hand off to the typed
 * methods a subclass writes. When another part registers as a listener, the fields annotated with
 * ChangeAwareComponent get Swing listeners. These send each new value to every listener's
 * componentValueChanged. The base version of that method stores the value for the components that
 * asked for it through setInitialValue. getRegisteredLabels finds the compliancy labels at any
 * depth under a container.
 */
package obvatia.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ItemEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSpinner;

import obvatia.bl.PersistentObject;
import obvatia.forms.contract.CompliancyDelegate;

/**
 * A part of a contract's screens whose fields a compliancy template rules (payment, products,
 * comments...). Its record is of type T. Its compliancy labels are collected once a delegate is
 * set; values of other parts that its rules depend on are kept per field (setInitialValue /
 * getRelatedValueForComponent); the fields marked @ChangeAwareComponent tell their changes to the
 * parts registered with addComponentValueChangedListener.
 */
public abstract class JAbsPresentationObjectForCompliency<T> extends JABSPresentationObject {

    protected CompliancyDelegate delegate;
    protected List<JABSCompliancyLabel> registeredLabels = new ArrayList<JABSCompliancyLabel>();

    /**
     * Maps a component to a related field name and then to that field's last known value. Created
     * on the first setInitialValue.
     */
    private Map<JComponent, Map<String, Object>> relatedValues;
    /**
     * Null until the first listener is added, which is also the moment the annotated fields are
     * wired.
     */
    private List<JAbsPresentationObjectForCompliency<?>> valueListeners;

    public JAbsPresentationObjectForCompliency() {
        super();
    }

    public JAbsPresentationObjectForCompliency(DataEntryFormIC parentDataEntryForm) {
        super(parentDataEntryForm);
    }

    protected abstract void mapObjectToScreen(T po);

    protected abstract void mapScreenToObject(T po);

    @SuppressWarnings("unchecked")
    protected final void mapObjectToScreen(PersistentObject po) {
        // The cast is unchecked, so a record that is not a T fails only when the subclass's typed
        // method receives it.
        mapObjectToScreen((T) po);
    }

    @SuppressWarnings("unchecked")
    protected final void mapScreenToObject(PersistentObject po) {
        mapScreenToObject((T) po);
    }

    /** Reads the part's record by the id of its parent record (a part writes this form or load(id)). */
    @SuppressWarnings("unchecked")
    public T load(long id, boolean logNoDataFound) throws Exception {
        // Reads through load(id) and casts the result to T without a check.
        return (T) load(id);
    }

    /** Loads the part's record through load(id, true), the form the parts write, and shows it. */
    @Override
    public void actionLoad(long id) throws Exception {
        setCurrentObject((PersistentObject) load(id, true));
    }

    /** The compliancy labels of the part. */
    protected List<JABSCompliancyLabel> getRegisteredLabels(Container form) {
        List<JABSCompliancyLabel> labels = new ArrayList<JABSCompliancyLabel>();
        collectLabels(form, labels);
        return labels;
    }

    private static void collectLabels(Container parent, List<JABSCompliancyLabel> labels) {
        // Depth-first: a label is added before anything nested inside it, and labels in nested
        // panels at any depth are found.
        for (Component c : parent.getComponents()) {
            if (c instanceof JABSCompliancyLabel) {
                labels.add((JABSCompliancyLabel) c);
            }
            if (c instanceof Container) {
                collectLabels((Container) c, labels);
            }
        }
    }

    /** Keeps the value of another part's field (relatedName) on which this component's rules depend. */
    protected void setInitialValue(JComponent component, String relatedName, Object value) {
        if (relatedValues == null) {
            relatedValues = new HashMap<JComponent, Map<String, Object>>();
        }
        Map<String, Object> values = relatedValues.get(component);
        if (values == null) {
            values = new HashMap<String, Object>();
            relatedValues.put(component, values);
        }
        // A second call with the same component and relatedName replaces the value. Example:
        // (combo, "currency", "EUR") followed by (combo, "currency", "USD") keeps "USD".
        values.put(relatedName, value);
    }

    /** The value kept for this component and related field (null when none was kept). */
    protected Object getRelatedValueForComponent(JComponent component, String relatedName) {
        Map<String, Object> values = relatedValues == null ? null : relatedValues.get(component);
        return values == null ? null : values.get(relatedName);
    }

    /** Another part's field changed. A part whose rules depend on other parts' fields overrides this. */
    public void componentValueChanged(ComponentValueChangedEvent evt) {
        for (Map.Entry<JComponent, Map<String, Object>> e : relatedValues == null
                ? new HashMap<JComponent, Map<String, Object>>().entrySet() : relatedValues.entrySet()) {
            // Only names already kept through setInitialValue are updated, and a change to a field
            // no component asked for is ignored. With no kept values, the loop runs over an empty
            // set.
            if (e.getValue().containsKey(evt.getComponentName())) {
                e.getValue().put(evt.getComponentName(), evt.getNewValue());
            }
        }
    }

    /** The part is told of the changes of this part's @ChangeAwareComponent fields. */
    public void addComponentValueChangedListener(JAbsPresentationObjectForCompliency<?> listener) {
        if (valueListeners == null) {
            valueListeners = new ArrayList<JAbsPresentationObjectForCompliency<?>>();
            // Wiring runs only on the first registration, so the annotated fields must already
            // hold their components then. A field still null gets no listener. The same listener
            // added twice is called twice.
            watchChangeAwareComponents();
        }
        valueListeners.add(listener);
    }

    protected void fireComponentValueChanged(String componentName, Object newValue, boolean temporary) {
        // With no listeners, no event is built or sent.
        if (valueListeners == null) {
            return;
        }
        ComponentValueChangedEvent evt = new ComponentValueChangedEvent(this, componentName, newValue, temporary);
        for (JAbsPresentationObjectForCompliency<?> l : valueListeners) {
            l.componentValueChanged(evt);
        }
    }

    private void watchChangeAwareComponents() {
        // Walks from the runtime class up to, but not including, this class, so only fields
        // declared in subclasses are scanned.
        for (Class<?> c = getClass(); c != JAbsPresentationObjectForCompliency.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                ChangeAwareComponent mark = f.getAnnotation(ChangeAwareComponent.class);
                if (mark == null) {
                    continue;
                }
                final String name = mark.componentName();
                try {
                    f.setAccessible(true);
                    // Buttons send their selected state on every item event, and spinners send
                    // their value on every change. A null field, or a component of any other type,
                    // gets no listener.
                    final Object comp = f.get(this);
                    // This test must come before the plain JComboBox test, because the options
                    // combo is also a JComboBox. It sends the selected option as an Integer
                    // instead of the item.
                    if (comp instanceof JABSOptionsComboBox) {
                        ((JComboBox) comp).addItemListener(e -> {
                            // Only SELECTED events are sent. A change of selection also brings a
                            // DESELECTED event for the old item, so the change is sent once.
                            if (e.getStateChange() == ItemEvent.SELECTED) {
                                fireComponentValueChanged(name,
                                        Integer.valueOf(((JABSOptionsComboBox) comp).getSelectedOption()), false);
                            }
                        });
                    } else if (comp instanceof JComboBox) {
                        ((JComboBox) comp).addItemListener(e -> {
                            if (e.getStateChange() == ItemEvent.SELECTED) {
                                fireComponentValueChanged(name, e.getItem(), false);
                            }
                        });
                    } else if (comp instanceof AbstractButton) {
                        ((AbstractButton) comp).addItemListener(
                                e -> fireComponentValueChanged(name, Boolean.valueOf(((AbstractButton) comp).isSelected()), false));
                    } else if (comp instanceof JSpinner) {
                        ((JSpinner) comp).addChangeListener(
                                e -> fireComponentValueChanged(name, ((JSpinner) comp).getValue(), false));
                    }
                } catch (IllegalAccessException ex) {
                    // A field that cannot be read stops the wiring with an unchecked exception.
                    throw new IllegalStateException(ex);
                }
            }
        }
    }
}
