// Stand-in for RoboBinding's ViewBinder: inflates a layout and binds its bind: attributes
// (namespace http://robobinding.org/android) to a presentation model by reflection.
package org.robobinding;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import org.robobinding.annotation.ItemPresentationModel;
import org.robobinding.binder.BinderFactory;
import org.robobinding.presentationmodel.AbstractPresentationModel;
import org.robobinding.property.ValueModel;
import org.robobinding.viewattribute.event.EventViewAttribute;
import org.robobinding.viewattribute.property.OneWayPropertyViewAttribute;
import org.robobinding.viewattribute.property.TwoWayPropertyViewAttribute;
import org.robobinding.widget.adapterview.ItemClickEvent;
import org.robobinding.widget.view.ClickEvent;
import org.robobinding.widget.view.FocusChangeEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This is a concrete class built from a context and a BinderFactory, whereas RoboBinding's
 * ViewBinder is an interface obtained from BinderFactory.createViewBinder.
 */
public class ViewBinder {
    public static final String NS = "http://robobinding.org/android";

    private final Context context;
    private final BinderFactory factory;
    private final Map<View, Object> addOns = new HashMap<>();
    private final Map<View, List<ValueModel<ItemClickEvent>>> selectionListeners = new HashMap<>();

    public ViewBinder(Context context, BinderFactory factory) {
        this.context = context;
        this.factory = factory;
    }

    /** Inflates the layout and binds it to the model. */
    public View inflateAndBind(int layoutId, Object model) {
        return inflate(layoutId, model, null);
    }

    private View inflate(int layoutId, Object model, ViewGroup parent) {
        final List<View> views = new ArrayList<>();
        final List<Map<String, String>> bindings = new ArrayList<>();
        final LayoutInflater inflater = LayoutInflater.from(context).cloneInContext(context);
        inflater.setFactory2(new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context ctx, AttributeSet attrs) {
                Map<String, String> found = new LinkedHashMap<>();
                for (int k = 0; k < attrs.getAttributeCount(); k++) {
                    String attr = attrs.getAttributeName(k);
                    String value = attrs.getAttributeValue(NS, attr);
                    if (value == null) continue;
                    int res = attrs.getAttributeResourceValue(NS, attr, 0);
                    found.put(attr, res != 0 ? "@" + res : value);
                }
                if (found.isEmpty()) return null;
                try {
                    View v = name.indexOf('.') < 0 ? inflater.onCreateView(ctx, parent, name, attrs)
                            : inflater.createView(ctx, name, null, attrs);
                    views.add(v);
                    bindings.add(found);
                    return v;
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public View onCreateView(String name, Context ctx, AttributeSet attrs) {
                return onCreateView(null, name, ctx, attrs);
            }
        });
        View root = inflater.inflate(layoutId, parent, false);
        for (int k = 0; k < views.size(); k++) bind(views.get(k), bindings.get(k), model);
        return root;
    }

    private void bind(View view, Map<String, String> attrs, Object model) {
        if (attrs.containsKey("source")) source((AdapterView<?>) view, attrs, model);
        for (Map.Entry<String, String> e : attrs.entrySet()) {
            String attr = e.getKey(), value = e.getValue();
            if (attr.equals("source") || attr.equals("itemLayout")) continue;
            if (custom(view, attr, value, model)) continue;
            switch (attr) {
                case "onClick":
                    view.setOnClickListener(v -> call(model, value, new ClickEvent(v)));
                    break;
                case "onFocusChange":
                    view.setOnFocusChangeListener((v, has) -> call(model, value, new FocusChangeEvent(v, has)));
                    break;
                case "onItemClick":
                    ((AdapterView<?>) view).setOnItemClickListener((p, v, pos, id) -> call(model, value, new ItemClickEvent(p, pos)));
                    break;
                case "onItemSelected":
                    onSelected((AdapterView<?>) view, ev -> call(model, value, ev));
                    break;
                default:
                    property(view, attr, value, model);
            }
        }
    }

    /** Built-in property attributes: text, visibility, enabled, checked, selectedItemPosition, else view.setXxx(value). */
    private void property(final View view, final String attr, String value, final Object model) {
        final String prop = prop(value);
        final boolean[] busy = {false};
        final Method getter = getter(model, prop);
        Runnable apply = () -> {
            if (busy[0]) return;
            busy[0] = true;
            try {
                toView(view, attr, get(model, getter));
            } finally {
                busy[0] = false;
            }
        };
        apply.run();
        listen(model, prop, apply);
        if (!value.startsWith("$")) return;
        final ValueModel<Object> toModel = v -> {
            if (busy[0]) return;
            busy[0] = true;
            try {
                set(model, prop, v);
            } finally {
                busy[0] = false;
            }
        };
        if (attr.equals("text")) {
            ((TextView) view).addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
                public void onTextChanged(CharSequence s, int a, int b, int c) { }
                public void afterTextChanged(Editable s) { toModel.setValue(s.toString()); }
            });
        } else if (attr.equals("checked")) {
            ((CompoundButton) view).setOnCheckedChangeListener((b, checked) -> toModel.setValue(checked));
        } else if (attr.equals("selectedItemPosition")) {
            onSelected((AdapterView<?>) view, ev -> toModel.setValue(ev.getPosition()));
        }
    }

    private void toView(View view, String attr, Object v) {
        switch (attr) {
            case "text":
                String s = v instanceof CharSequence ? v.toString() : str(v);
                TextView tv = (TextView) view;
                if (!s.equals(tv.getText().toString())) tv.setText(v instanceof CharSequence ? (CharSequence) v : s);
                break;
            case "visibility":
                view.setVisibility(v instanceof Boolean ? ((Boolean) v ? View.VISIBLE : View.GONE) : ((Number) v).intValue());
                break;
            case "enabled":
                view.setEnabled((Boolean) v);
                break;
            case "checked":
                ((CompoundButton) view).setChecked((Boolean) v);
                break;
            case "selectedItemPosition":
                ((AdapterView<?>) view).setSelection(((Number) v).intValue());
                break;
            // Any other attribute falls through to a one-argument setXxx method found by
            // reflection. RoboBinding instead reports attributes that no binding of the view
            // declares as unrecognized.
            default:
                String name = "set" + Character.toUpperCase(attr.charAt(0)) + attr.substring(1);
                for (Method m : view.getClass().getMethods()) {
                    if (m.getName().equals(name) && m.getParameterTypes().length == 1) {
                        Object arg = coerce(v, m.getParameterTypes()[0]);
                        if (arg != null || !m.getParameterTypes()[0].isPrimitive()) invoke(m, view, arg);
                        return;
                    }
                }
                throw new IllegalArgumentException("no bind:" + attr + " on " + view.getClass().getName());
        }
    }

    /** Custom attributes registered for the view's class (BinderFactoryBuilder.mapView(ViewClass, mapper[, addOn])). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private boolean custom(final View view, String attr, final String value, final Object model) {
        for (BinderFactory.Entry entry : factory.entries) {
            if (!entry.viewClass.isInstance(view)) continue;
            Class<?> c = entry.mappings.properties.get(attr);
            if (c != null) {
                final OneWayPropertyViewAttribute OneWayPropertyViewAttribute = (OneWayPropertyViewAttribute) create(c);
                final String prop = prop(value);
                final Class<?> type = valueType(c);
                final Method getter = getter(model, prop);
                final boolean[] busy = {false};
                Runnable apply = () -> { if (!busy[0]) OneWayPropertyViewAttribute.updateView(view, coerce(get(model, getter), type)); };
                apply.run();
                listen(model, prop, apply);
                if (value.startsWith("$") && OneWayPropertyViewAttribute instanceof TwoWayPropertyViewAttribute) {
                    ((TwoWayPropertyViewAttribute) OneWayPropertyViewAttribute).updateView(view, (ValueModel) v -> {
                        busy[0] = true;
                        try { set(model, prop, v); } finally { busy[0] = false; }
                    });
                }
                return true;
            }
            c = entry.mappings.events.get(attr);
            if (c != null) {
                Object addOn = addOns.get(view);
                if (addOn == null && entry.viewAddOn != null) {
                    try {
                        addOn = entry.viewAddOn.getConstructor(entry.viewClass).newInstance(view);
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException(e);
                    }
                    addOns.put(view, addOn);
                }
                ((EventViewAttribute) create(c)).bind(addOn, (ValueModel<Object>) ev -> call(model, value, ev), view);
                return true;
            }
        }
        return false;
    }

    /** bind:source="{list}" with bind:itemLayout. */
    private void source(final AdapterView<?> view, Map<String, String> attrs, final Object model) {
        final String prop = prop(attrs.get("source"));
        final Method getter = getter(model, prop);
        ItemPresentationModel ann = getter.getAnnotation(ItemPresentationModel.class);
        final Class<?> itemModel = ann != null ? ann.value() : null;
        final int layout = layout(attrs.get("itemLayout"));
        final List<?>[] items = {(List<?>) get(model, getter)};
        final BaseAdapter adapter = new BaseAdapter() {
            public int getCount() { return items[0] == null ? 0 : items[0].size(); }
            public Object getItem(int p) { return items[0].get(p); }
            public long getItemId(int p) { return p; }

            @SuppressWarnings("unchecked")
            public View getView(int p, View convert, ViewGroup parent) {
                Object bean = items[0].get(p), rowModel = bean;
                if (itemModel != null) {
                    rowModel = create(itemModel);
                    ((org.robobinding.itempresentationmodel.ItemPresentationModel<Object>) rowModel).updateData(p, bean);
                }
                return inflate(layout, rowModel, parent);
            }
        };
        ((AdapterView) view).setAdapter(adapter);
        listen(model, prop, () -> {
            items[0] = (List<?>) get(model, getter);
            adapter.notifyDataSetChanged();
        });
    }

    private void onSelected(AdapterView<?> view, ValueModel<ItemClickEvent> listener) {
        List<ValueModel<ItemClickEvent>> list = selectionListeners.get(view);
        if (list == null) {
            final List<ValueModel<ItemClickEvent>> all = list = new ArrayList<>();
            selectionListeners.put(view, all);
            view.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> p, View v, int pos, long id) {
                    for (ValueModel<ItemClickEvent> l : new ArrayList<>(all)) l.setValue(new ItemClickEvent(p, pos));
                }

                public void onNothingSelected(AdapterView<?> p) { }
            });
        }
        list.add(listener);
    }

    // ---- reflection helpers

    private static String prop(String value) {
        String v = value.trim();
        if (v.startsWith("$")) v = v.substring(1);
        return v.substring(1, v.length() - 1).trim();
    }

    private int layout(String value) {
        if (value.matches("@\\d+")) return Integer.parseInt(value.substring(1));
        String name = value.substring(value.indexOf('/') + 1);
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    private static void listen(Object model, String prop, Runnable r) {
        if (model instanceof AbstractPresentationModel) ((AbstractPresentationModel) model).addListener(prop, r::run);
    }

    private static String cap(String p) { return Character.toUpperCase(p.charAt(0)) + p.substring(1); }

    private static Method getter(Object model, String prop) {
        for (String name : new String[]{"get" + cap(prop), "is" + cap(prop)}) {
            try {
                return model.getClass().getMethod(name);
            } catch (NoSuchMethodException ignored) {
            }
        }
        throw new IllegalArgumentException("no property '" + prop + "' on " + model.getClass().getName());
    }

    private static Object get(Object model, Method getter) { return invoke(getter, model); }

    private static void set(Object model, String prop, Object value) {
        for (Method m : model.getClass().getMethods()) {
            if (m.getName().equals("set" + cap(prop)) && m.getParameterTypes().length == 1) {
                Object arg;
                try {
                    arg = coerce(value, m.getParameterTypes()[0]);
                } catch (NumberFormatException e) {
                    return; // not (yet) a number: the model keeps its value
                }
                if (arg != null || !m.getParameterTypes()[0].isPrimitive()) invoke(m, model, arg);
                return;
            }
        }
        throw new IllegalArgumentException("no setter for '" + prop + "' on " + model.getClass().getName());
    }

    /** Calls model.method(event) or model.method(). */
    private static void call(Object model, String method, Object event) {
        for (Method m : model.getClass().getMethods()) {
            if (!m.getName().equals(method)) continue;
            Class<?>[] p = m.getParameterTypes();
            if (p.length == 0) { invoke(m, model); return; }
            if (p.length == 1 && p[0].isInstance(event)) { invoke(m, model, event); return; }
        }
        throw new IllegalArgumentException("no event method '" + method + "' on " + model.getClass().getName());
    }

    private static Object invoke(Method m, Object target, Object... args) {
        try {
            m.setAccessible(true);
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable c = e.getCause();
            if (c instanceof RuntimeException) throw (RuntimeException) c;
            if (c instanceof Error) throw (Error) c;
            throw new RuntimeException(c);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static Object create(Class<?> c) {
        try {
            java.lang.reflect.Constructor<?> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            return k.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** The T of a class implementing OneWayPropertyViewAttribute<V, T> / TwoWayPropertyViewAttribute<V, T>. */
    private static Class<?> valueType(Class<?> c) {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            for (Type t : k.getGenericInterfaces()) {
                if (t instanceof ParameterizedType && (((ParameterizedType) t).getRawType() == OneWayPropertyViewAttribute.class
                        || ((ParameterizedType) t).getRawType() == TwoWayPropertyViewAttribute.class)) {
                    Type a = ((ParameterizedType) t).getActualTypeArguments()[1];
                    if (a instanceof Class) return (Class<?>) a;
                    if (a instanceof ParameterizedType) return (Class<?>) ((ParameterizedType) a).getRawType();
                }
            }
        }
        return null;
    }

    private static String str(Object v) {
        if (v == null) return "";
        if ((v instanceof Double || v instanceof Float) && ((Number) v).doubleValue() == Math.rint(((Number) v).doubleValue())
                && !Double.isInfinite(((Number) v).doubleValue()))
            return String.valueOf(((Number) v).longValue());
        return String.valueOf(v);
    }

    private static Object coerce(Object v, Class<?> t) {
        if (v == null || t == null) return v;
        if (t.isPrimitive()) {
            t = t == int.class ? Integer.class : t == long.class ? Long.class : t == float.class ? Float.class
                    : t == double.class ? Double.class : t == boolean.class ? Boolean.class : t;
        }
        if (t.isInstance(v)) return v;
        if (t == String.class || t == CharSequence.class) return str(v);
        if (v instanceof Number) {
            Number n = (Number) v;
            if (t == Integer.class) return n.intValue();
            if (t == Long.class) return n.longValue();
            if (t == Float.class) return n.floatValue();
            if (t == Double.class) return n.doubleValue();
        }
        String s = v.toString().trim();
        if (t == Integer.class) return Integer.valueOf(s);
        if (t == Long.class) return Long.valueOf(s);
        if (t == Float.class) return Float.valueOf(s);
        if (t == Double.class) return Double.valueOf(s);
        if (t == Boolean.class) return Boolean.valueOf(s);
        return v;
    }
}
