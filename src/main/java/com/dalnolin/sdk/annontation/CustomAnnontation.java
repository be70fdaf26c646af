/*
 * Binds views into annotated fields by reflection. For each declared field carrying FindView or
 * FindViewArray, it looks up the views by id, applies the annotation's optional text size, text
 * color, visibility and click listener, and then writes the result into the field. Lookups go
 * through the given container view, or through the target itself when that container is null. Both
 * constructors do all the work at once, so the views must already be inflated. Reflective lookup
 * and assignment failures are printed and skipped, but a bad color string or a "this" click on a
 * non-listener target throws out of the constructor.
 */
package com.dalnolin.sdk.annontation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

public class CustomAnnontation {

    /**
     * Scans only the fields declared directly on the target's class; inherited fields are not
     * visited.
     */
    public CustomAnnontation(Context context, Object objectClass, View objectViewAsContainer) {
        initAnnotation(context, objectClass, objectViewAsContainer, objectClass.getClass().getDeclaredFields());
    }

    /**
     * With superClass true, only the immediate superclass's declared fields are scanned, and
     * neither the target's own class nor any class above that superclass is scanned.
     */
    public CustomAnnontation(Context context, Object objectClass, View objectViewAsContainer, boolean superClass) {
        initAnnotation(context, objectClass, objectViewAsContainer, superClass ? objectClass.getClass().getSuperclass().getDeclaredFields() : objectClass.getClass().getDeclaredFields());
    }

    /**
     * Returns null for any other target type, which leaves the annotated field unchanged.
     */
    private View findViewIn(Object target, int id) {
        return target instanceof Activity
                ? ((Activity) target).findViewById(id)
                : target instanceof View
                ? ((View) target).findViewById(id)
                : target instanceof Dialog
                ? ((Dialog) target).findViewById(id)
                : null;
    }

    /**
     * A null container makes every lookup go through the bound object itself (an Activity, View or
     * Dialog).
     */
    public void initAnnotation(Context context, Object objectClass, View objectViewAsContainer, Field[] fields) {
        for (Field field : fields) {
            Annotation[] annotations = field.getAnnotations();

            for (Annotation annotation : annotations) {

                /*single view*/
                if (annotation instanceof CustomAnnontationInterface.FindView) {
                    CustomAnnontationInterface.FindView findView = field.getAnnotation(CustomAnnontationInterface.FindView.class);

                    if (findView != null) {
                        int viewId = findView.id();
                        // An id of 0 makes the field's name serve as the id name, so a field named
                        // okButton resolves to the id "okButton" in the app's package. When no
                        // such id exists, getIdentifier returns 0 and the field is skipped.
                        if (viewId == 0) {
                            viewId = context.getResources().getIdentifier(field.getName(), "id", context.getPackageName());
                        }

                        if (viewId != 0) {
                            View view = objectViewAsContainer == null ? findViewIn(objectClass, viewId) : objectViewAsContainer.findViewById(viewId);

                            if (view != null) {

                                // Sizes are in dip, and a value of 0 or less leaves the size
                                // alone. Button and EditText both extend TextView, so the first
                                // branch is the one that handles them.
                                if(findView.textsize() > 0) {
                                    if(view instanceof TextView) {
                                        ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_DIP, findView.textsize());
                                    }else if(view instanceof Button) {
                                        ((Button) view).setTextSize(TypedValue.COMPLEX_UNIT_DIP, findView.textsize());
                                    }else if(view instanceof EditText) {
                                        ((EditText) view).setTextSize(TypedValue.COMPLEX_UNIT_DIP, findView.textsize());
                                    }
                                }

                                // Any non-empty value goes to Color.parseColor, which accepts
                                // forms such as "#RRGGBB", "#AARRGGBB" or a color name like "red".
                                // Any other form throws IllegalArgumentException, and that
                                // exception is not caught here.
                                if(findView.textcolor().length() > 0) {
                                    if(view instanceof TextView) {
                                        ((TextView) view).setTextColor(Color.parseColor(findView.textcolor()));
                                    }else if(view instanceof Button) {
                                        ((Button) view).setTextColor(Color.parseColor(findView.textcolor()));
                                    }else if(view instanceof EditText) {
                                        ((EditText) view).setTextColor(Color.parseColor(findView.textcolor()));
                                    }
                                }

                                // The values 0, 4 and 8 match View.VISIBLE, INVISIBLE and GONE; -1
                                // and any other value leave the visibility untouched.
                                if(findView.visible() > -1) {
                                    switch (findView.visible()) {
                                        case 0:
                                            view.setVisibility(View.VISIBLE);
                                            break;
                                        case 4:
                                            view.setVisibility(View.INVISIBLE);
                                            break;
                                        case 8:
                                            view.setVisibility(View.GONE);
                                            break;
                                    }
                                }

                                if (findView.click().trim().length() > 0) {
                                    // "this" uses the target itself as the listener, so the target
                                    // must implement View.OnClickListener or the cast throws
                                    // ClassCastException.
                                    if (findView.click().equals("this")) {
                                        view.setOnClickListener((View.OnClickListener) objectClass);
                                    } else {
                                        try {
                                            // Otherwise the text names a field that holds the
                                            // listener, and getField sees public fields only,
                                            // inherited ones included. A missing field, or one
                                            // holding the wrong type, is printed and ignored.
                                            Field listenerField = objectClass.getClass().getField(findView.click());
                                            Object listener = listenerField.get(objectClass);
                                            view.setOnClickListener((View.OnClickListener) listener);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                try {
                                    // setAccessible lets private fields be written. If the field's
                                    // type cannot hold the found view, the exception is printed
                                    // and the field keeps its old value.
                                    field.setAccessible(true);
                                    field.set(objectClass, view);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } /*end single view*/

                /*array views*/
                else if (annotation instanceof CustomAnnontationInterface.FindViewArray) {
                    CustomAnnontationInterface.FindViewArray findView = field.getAnnotation(CustomAnnontationInterface.FindViewArray.class);

                    if (findView != null) {
                        // The ids are used as given; unlike FindView, an id of 0 is not resolved
                        // from the field name.
                        int[] viewIds = findView.ids();
                        // The array has one slot per id, so a zero-length ids array still produces
                        // an empty array, which is then assigned.
                        View[] views = new View[viewIds.length];

                        if (viewIds.length > 0) {
                            int loop = 0;
                            for (int viewId : viewIds) {
                                // A view that is not found leaves null in its slot and gets no
                                // attributes.
                                views[loop] = objectViewAsContainer == null ? findViewIn(objectClass, viewId) : objectViewAsContainer.findViewById(viewId);

                                if (views[loop] != null) {

                                    if(findView.textsize() > 0) {
                                        if(views[loop] instanceof TextView) {
                                            ((TextView) views[loop]).setTextSize(TypedValue.COMPLEX_UNIT_DIP, findView.textsize());
                                        }else if(views[loop] instanceof Button) {
                                            ((Button) views[loop]).setTextSize(TypedValue.COMPLEX_UNIT_DIP, findView.textsize());
                                        }else if(views[loop] instanceof EditText) {
                                            ((EditText) views[loop]).setTextSize(TypedValue.COMPLEX_UNIT_DIP, findView.textsize());
                                        }
                                    }

                                    if(findView.textcolor().length() > 0) {
                                        if(views[loop] instanceof TextView) {
                                            ((TextView) views[loop]).setTextColor(Color.parseColor(findView.textcolor()));
                                        }else if(views[loop] instanceof Button) {
                                            ((Button) views[loop]).setTextColor(Color.parseColor(findView.textcolor()));
                                        }else if(views[loop] instanceof EditText) {
                                            ((EditText) views[loop]).setTextColor(Color.parseColor(findView.textcolor()));
                                        }
                                    }

                                    if(findView.visible() > -1) {
                                        switch (findView.visible()) {
                                            case 0:
                                                views[loop].setVisibility(View.VISIBLE);
                                                break;
                                            case 4:
                                                views[loop].setVisibility(View.INVISIBLE);
                                                break;
                                            case 8:
                                                views[loop].setVisibility(View.GONE);
                                                break;
                                        }
                                    }

                                    if (findView.click().trim().length() > 0) {
                                        if (findView.click().equals("this")) {
                                            views[loop].setOnClickListener((View.OnClickListener) objectClass);
                                        } else {
                                            try {
                                                Field listenerField = objectClass.getClass().getField(findView.click());
                                                Object listener = listenerField.get(objectClass);
                                                views[loop].setOnClickListener((View.OnClickListener) listener);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }

                                // The index advances for every id, found or not, so views[i]
                                // always matches ids[i]. For example, ids {a, b, c} with b missing
                                // yield {viewA, null, viewC}.
                                loop++;
                            }
                        }

                        // The array is stored only into an array-typed field, and it is always a
                        // View[]. A field declared with a narrower type such as Button[] cannot
                        // accept it, and that failure is printed and skipped.
                        if (field.getType().isArray()) {
                            try {
                                field.setAccessible(true);
                                field.set(objectClass, views);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } /*end array views*/

            }/*end for annotations*/

        }/*end for fields*/
    }
}
