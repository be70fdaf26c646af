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

/**
 * Reflection-based view binder. For each field annotated with FindView or FindViewArray, it looks
 * up the view(s), applies text size, color, visibility and click listener, and then stores the
 * result in the field.
 */
public class CustomAnnontation {

    /**
     * Only fields declared directly on the object's own class are scanned; inherited fields are
     * not.
     */
    public CustomAnnontation(Context context, Object objectClass, View objectViewAsContainer) {
        initAnonnotation(context, objectClass, objectViewAsContainer, objectClass.getClass().getDeclaredFields());
    }

    public CustomAnnontation(Context context, Object objectClass, View objectViewAsContainer, boolean superClass) {
        // With superClass true, only the direct superclass's declared fields are scanned, not the
        // object's own.
        initAnonnotation(context, objectClass, objectViewAsContainer, superClass ? objectClass.getClass().getSuperclass().getDeclaredFields() : objectClass.getClass().getDeclaredFields());
    }

    /**
     * Lookup depends on the runtime type of the given object. Any other type yields null, and the
     * field is then left unset.
     */
    private View getType(Object context, int id) {
        return context instanceof Activity
                ? ((Activity) context).findViewById(id)
                : context instanceof View
                ? ((View) context).findViewById(id)
                : context instanceof Dialog
                ? ((Dialog) context).findViewById(id)
                : null;
    }

    /**
     * A null container makes every lookup go through the bound object itself (an Activity, View or
     * Dialog).
     */
    public void initAnonnotation(Context context, Object objectClass, View objectViewAsContainer, Field[] fields) {
        for (Field field : fields) {
            Annotation[] annotations = field.getAnnotations();

            for (Annotation annotation : annotations) {

                /*single view*/
                if (annotation instanceof CustomAnnontationInterface.FindView) {
                    CustomAnnontationInterface.FindView findViewById = field.getAnnotation(CustomAnnontationInterface.FindView.class);

                    if (findViewById != null) {
                        int mmIdx = findViewById.id();
                        // An id of 0 means no id was given, so a resource id named after the field
                        // is used, e.g. field "title" resolves to R.id.title. If no such resource
                        // exists, the result stays 0 and the field is skipped.
                        if (mmIdx == 0) {
                            mmIdx = context.getResources().getIdentifier(field.getName(), "id", context.getPackageName());
                        }

                        if (mmIdx != 0) {
                            View mmView = objectViewAsContainer == null ? getType(objectClass, mmIdx) : objectViewAsContainer.findViewById(mmIdx);

                            if (mmView != null) {

                                // Size is in dip; a value of 0 or less leaves the size unchanged.
                                if(findViewById.textsize() > 0) {
                                    if(mmView instanceof TextView) {
                                        ((TextView) mmView).setTextSize(TypedValue.COMPLEX_UNIT_DIP, findViewById.textsize());
                                    }else if(mmView instanceof Button) {
                                        ((Button) mmView).setTextSize(TypedValue.COMPLEX_UNIT_DIP, findViewById.textsize());
                                    }else if(mmView instanceof EditText) {
                                        ((EditText) mmView).setTextSize(TypedValue.COMPLEX_UNIT_DIP, findViewById.textsize());
                                    }
                                }

                                // Color.parseColor throws on an unrecognized color string. That
                                // exception is not caught here and escapes the constructor.
                                if(findViewById.textcolor().length() > 0) {
                                    if(mmView instanceof TextView) {
                                        ((TextView) mmView).setTextColor(Color.parseColor(findViewById.textcolor()));
                                    }else if(mmView instanceof Button) {
                                        ((Button) mmView).setTextColor(Color.parseColor(findViewById.textcolor()));
                                    }else if(mmView instanceof EditText) {
                                        ((EditText) mmView).setTextColor(Color.parseColor(findViewById.textcolor()));
                                    }
                                }

                                // Values below 0 leave visibility alone. Only 0, 4 and 8 (VISIBLE,
                                // INVISIBLE, GONE) are applied; any other value is ignored.
                                if(findViewById.visible() > -1) {
                                    switch (findViewById.visible()) {
                                        case 0:
                                            mmView.setVisibility(View.VISIBLE);
                                            break;
                                        case 4:
                                            mmView.setVisibility(View.INVISIBLE);
                                            break;
                                        case 8:
                                            mmView.setVisibility(View.GONE);
                                            break;
                                    }
                                }

                                // "this" requires the target object itself to be an
                                // OnClickListener; otherwise an uncaught ClassCastException is
                                // thrown. Any other value names a public field holding the
                                // listener, and lookup failures are printed and skipped.
                                if (findViewById.click().trim().length() > 0) {
                                    if (findViewById.click().equals("this")) {
                                        mmView.setOnClickListener((View.OnClickListener) objectClass);
                                    } else {
                                        try {
                                            Field mField = objectClass.getClass().getField(findViewById.click());
                                            Object mObject = mField.get(objectClass);
                                            mmView.setOnClickListener((View.OnClickListener) mObject);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                // Assignment happens only when a view was found. setAccessible
                                // allows private fields to be set, and a type mismatch is printed
                                // rather than thrown.
                                try {
                                    field.setAccessible(true);
                                    field.set(objectClass, mmView);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } /*end single view*/

                /*array views*/
                else if (annotation instanceof CustomAnnontationInterface.FindViewArray) {
                    CustomAnnontationInterface.FindViewArray findViewById = field.getAnnotation(CustomAnnontationInterface.FindViewArray.class);

                    if (findViewById != null) {
                        int[] mmIdx = findViewById.ids();
                        // The array has the same length as ids. Views that are not found stay null
                        // at their index.
                        View[] mmView = new View[mmIdx.length];

                        if (mmIdx.length > 0) {
                            int loop = 0;
                            for (int index : mmIdx) {
                                mmView[loop] = objectViewAsContainer == null ? getType(objectClass, index) : objectViewAsContainer.findViewById(index);

                                if (mmView[loop] != null) {

                                    if(findViewById.textsize() > 0) {
                                        if(mmView[loop] instanceof TextView) {
                                            ((TextView) mmView[loop]).setTextSize(TypedValue.COMPLEX_UNIT_DIP, findViewById.textsize());
                                        }else if(mmView[loop] instanceof Button) {
                                            ((Button) mmView[loop]).setTextSize(TypedValue.COMPLEX_UNIT_DIP, findViewById.textsize());
                                        }else if(mmView[loop] instanceof EditText) {
                                            ((EditText) mmView[loop]).setTextSize(TypedValue.COMPLEX_UNIT_DIP, findViewById.textsize());
                                        }
                                    }

                                    if(findViewById.textcolor().length() > 0) {
                                        if(mmView[loop] instanceof TextView) {
                                            ((TextView) mmView[loop]).setTextColor(Color.parseColor(findViewById.textcolor()));
                                        }else if(mmView[loop] instanceof Button) {
                                            ((Button) mmView[loop]).setTextColor(Color.parseColor(findViewById.textcolor()));
                                        }else if(mmView[loop] instanceof EditText) {
                                            ((EditText) mmView[loop]).setTextColor(Color.parseColor(findViewById.textcolor()));
                                        }
                                    }

                                    if(findViewById.visible() > -1) {
                                        switch (findViewById.visible()) {
                                            case 0:
                                                mmView[loop].setVisibility(View.VISIBLE);
                                                break;
                                            case 4:
                                                mmView[loop].setVisibility(View.INVISIBLE);
                                                break;
                                            case 8:
                                                mmView[loop].setVisibility(View.GONE);
                                                break;
                                        }
                                    }

                                    if (findViewById.click().trim().length() > 0) {
                                        if (findViewById.click().equals("this")) {
                                            mmView[loop].setOnClickListener((View.OnClickListener) objectClass);
                                        } else {
                                            try {
                                                Field mField = objectClass.getClass().getField(findViewById.click());
                                                Object mObject = mField.get(objectClass);
                                                mmView[loop].setOnClickListener((View.OnClickListener) mObject);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }

                                // Advances even for missing views, so element i always corresponds
                                // to ids[i].
                                loop++;
                            }
                        }

                        // Set only on array fields, even when ids is empty (a zero-length array).
                        // A component type that rejects View[] fails and is printed.
                        if (field.getType().isArray()) {
                            try {
                                field.setAccessible(true);
                                field.set(objectClass, mmView);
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
