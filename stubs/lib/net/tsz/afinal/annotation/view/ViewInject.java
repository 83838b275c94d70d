// Replacement for afinal's ViewInject, written from its callers (no registry serves afinal).
// FinalActivity.setContentView fills each field so marked with findViewById(id); click names a
// public method(View) of the activity to call on a click.
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
	int id();

	/**
	 * Only click is kept; afinal's ViewInject also has longClick, itemClick and itemLongClick.
	 */
	String click() default "";
}
