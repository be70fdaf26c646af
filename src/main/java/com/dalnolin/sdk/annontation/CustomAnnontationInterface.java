/*
 * Declares two runtime-retained field annotations, one for a single view and one for several ids,
 * with the same styling options. RUNTIME retention is what lets them be read by reflection while
 * the app runs.
 */
package com.dalnolin.sdk.annontation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field annotations read by CustomAnnontation. The defaults (0, "", -1, "") mean "not given".
 */
public class CustomAnnontationInterface {

	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface FindView {
		int id() default 0;
		int textsize() default 0;
		String textcolor() default "";
		/**
		 * -1, not 0, marks "not given", because 0 is View.VISIBLE.
		 */
		int visible() default -1;
		String click() default "";
	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface FindViewArray {
		int[] ids() default {};
		int textsize() default 0;
		String textcolor() default "";
		int visible() default -1;
		String click() default "";
	}
}
