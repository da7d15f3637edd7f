/*
 * Base for the native-backed wrappers in this package, holding one long handle in cdata_. clone
 * replaces the copied handle with one from _retain, and dispose or finalization passes the object
 * to _dtor. The static half turns a class's TypeId and MethodId annotations into a flat string
 * list, with a JNI descriptor per method, for native code. registerType sends that list to _t and
 * registerCallback sends it to _c, and the two read annotations through different getters.
 */
package cn.garretix;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class RefBase implements Cloneable
{
    /**
     * Builds a JNI method descriptor from the parameter codes in parentheses plus the return code,
     * so setRequestTimeParameters(Integer, int) returning void gives (Ljava/lang/Integer;I)V.
     */
    private static String getMethodSignature(Class<?>[] parameterTypes, Class<?> returnType)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        for (Class<?> type : parameterTypes)
        {
            sb.append(getTypeSignature(type));
        }
        sb.append(")");
        sb.append(getTypeSignature(returnType));
        return sb.toString();
    }

    /**
     * Each primitive, void included, maps to one letter; an array becomes [ plus its element code,
     * recursively, so int[][] gives [[I; any other type becomes L, its slash-separated name, and
     * ;.
     */
    private static String getTypeSignature(Class<?> type)
    {
        if (type.isPrimitive())
        {
            if (type == void.class)
            {
                return "V";
            }
            else if (type == boolean.class)
            {
                return "Z";
            }
            else if (type == byte.class)
            {
                return "B";
            }
            else if (type == char.class)
            {
                return "C";
            }
            else if (type == short.class)
            {
                return "S";
            }
            else if (type == int.class)
            {
                return "I";
            }
            else if (type == long.class)
            {
                return "J";
            }
            else if (type == float.class)
            {
                return "F";
            }
            else if (type == double.class)
            {
                return "D";
            }
            else throw new IllegalStateException("PrimitiveNotSupported");
        }
        else if (type.isArray())
        {
            return "[" + getTypeSignature(type.getComponentType());
        }
        // getName keeps $ for nested classes, so a nested class Outer.Inner in cn.garretix becomes
        // Lcn/garretix/Outer$Inner;, the form JNI uses.
        return "L" + type.getName().replace('.', '/') + ";";
    }

    /**
     * Builds the same list as registerType but passes it to _c, and finds the TypeId with
     * getAnnotations, which also returns superclass annotations whose type is marked inherited.
     */
    public static void registerCallback(Class<?> clazz)
    {
        String cls = clazz.getName().replace('.', '/');

        String clsId = null;
        Annotation[] clsAnnotations = clazz.getAnnotations();
        int clsAnnotationCount = clsAnnotations.length;
        for (int clsAnnoI = 0; clsAnnoI < clsAnnotationCount; ++clsAnnoI)
        {
            Annotation a = clsAnnotations[clsAnnoI];
            if (a.annotationType() == TypeId.class)
            {
                clsId = ((TypeId)a).value();
                break;
            }
        }
        // Without a TypeId visible at run time the class is rejected before anything reaches
        // native code.
        if (clsId == null)
        {
            throw new IllegalStateException("MissingTypeId");
        }

        ArrayList<String> members = new ArrayList<String>();
        members.add(cls);
        members.add(clsId);

        Method[] methods = clazz.getDeclaredMethods();
        for (Method method : methods)
        {
            String member = method.getName();
            String methodId = null;
            Annotation[] methodAnnotations = method.getAnnotations();
            int methodAnnotationCount = methodAnnotations.length;
            for (int methodAnnoI = 0; methodAnnoI < methodAnnotationCount; ++methodAnnoI)
            {
                Annotation a = methodAnnotations[methodAnnoI];
                if (a.annotationType() == MethodId.class)
                {
                    methodId = ((MethodId)a).value();
                    break;
                }
            }
            if (methodId != null)
            {
                members.add(member);
                members.add(methodId);
                String signature = getMethodSignature(method.getParameterTypes(), method.getReturnType());
                members.add(signature);
            }
        }

        _c(clazz, members);
    }

    public static void registerType(Class<?> clazz)
    {
        String cls = clazz.getName().replace('.', '/');

        String clsId = null;
        // getDeclaredAnnotations sees only annotations written on this class, so a subclass cannot
        // reuse its parent's TypeId.
        Annotation[] clsAnnotations = clazz.getDeclaredAnnotations();
        int clsAnnotationCount = clsAnnotations.length;
        for (int clsAnnoI = 0; clsAnnoI < clsAnnotationCount; ++clsAnnoI)
        {
            Annotation a = clsAnnotations[clsAnnoI];
            if (a.annotationType() == TypeId.class)
            {
                clsId = ((TypeId)a).value();
                break;
            }
        }
        if (clsId == null)
        {
            throw new IllegalStateException("MissingTypeId");
        }

        // Layout is the internal class name, the type id, then one name, method id and descriptor
        // triple per annotated method, as in cn/garretix/MegaTrackerResult, CDBDFDADD, instances,
        // C20202235, ()Ljava/util/ArrayList;.
        ArrayList<String> members = new ArrayList<String>();
        members.add(cls);
        members.add(clsId);

        // getDeclaredMethods includes private methods such as the camera classes' _ctor but no
        // inherited ones, and its order is unspecified, so triples follow reflection order, not
        // source order.
        Method[] methods = clazz.getDeclaredMethods();
        for (Method method : methods)
        {
            String member = method.getName();
            String methodId = null;
            Annotation[] methodAnnotations = method.getDeclaredAnnotations();
            int methodAnnotationCount = methodAnnotations.length;
            for (int methodAnnoI = 0; methodAnnoI < methodAnnotationCount; ++methodAnnoI)
            {
                Annotation a = methodAnnotations[methodAnnoI];
                if (a.annotationType() == MethodId.class)
                {
                    methodId = ((MethodId)a).value();
                    break;
                }
            }
            if (methodId != null)
            {
                members.add(member);
                members.add(methodId);
                String signature = getMethodSignature(method.getParameterTypes(), method.getReturnType());
                members.add(signature);
            }
        }

        _t(clazz, members);
    }

    /**
     * Only cdata is stored; the ref argument is not kept.
     */
    protected RefBase(long cdata, RefBase ref) { cdata_ = cdata; }

    @Override
    public Object clone()
    {
        if (cdata_ == 0) throw new IllegalStateException("ObjectDisposed");
        try
        {
            RefBase dup = (RefBase) super.clone();
            // super.clone copied cdata_ unchanged; the copy's handle is then replaced by what
            // _retain returns for this object.
            dup.cdata_ = _retain();
            return dup;
        }
        catch (CloneNotSupportedException ex)
        {
            // RefBase implements Cloneable, so Object.clone does not throw here; the catch only
            // satisfies the checked exception.
            throw new RuntimeException(ex);
        }
    }

    public void dispose() { _dtor(); }

    @Override
    protected void finalize() throws Throwable
    {
        // An object never disposed explicitly still reaches _dtor when the collector finalizes it.
        dispose();
        super.finalize();
    }

    private native long _retain();

    private static native void _c(Class<?> cls, ArrayList<String> members);
    private static native void _t(Class<?> cls, ArrayList<String> members);

    private native void _dtor();

    /**
     * Native handle set by the constructor and by clone; clone treats 0 as disposed.
     */
    protected long cdata_;
}
