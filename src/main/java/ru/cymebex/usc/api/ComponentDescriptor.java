package ru.cymebex.usc.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is used to provide relation between java implementations of component and their types.
 * */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ComponentDescriptor {
    /**
     * Device.getComponentsByType reads this by reflection, so a class passed there must carry it.
     */
    ComponentType value();
}
