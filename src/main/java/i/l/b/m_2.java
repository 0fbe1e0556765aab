/*
 * Picks a reflection factory once, at class load, and wraps classes for b_2.c().
 */
package i.l.b;

public class m_2 {

    public static final n_2 a = createReflectionFactory();

    public static final i.n.b_2[] b = new i.n.b_2[0];

    private static n_2 createReflectionFactory() {
        n_2 result = null;
        // If the Kotlin reflection class is missing or is not an n_2, a plain n_2 is used.
        try {
            result = (n_2) Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
        } catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException ignored) {
        }
        if (result == null) {
            result = new n_2();
        }
        return result;
    }

    public static i.n.b_2 a(Class jClass) {
        return new d_2(jClass);
    }
}
