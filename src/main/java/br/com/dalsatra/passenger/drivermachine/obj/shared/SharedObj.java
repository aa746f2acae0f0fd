package br.com.dalsatra.passenger.drivermachine.obj.shared;

import android.content.Context;

import br.com.dalsatra.passenger.drivermachine.servico.core.ServicoCore;

import java.io.Serializable;

/**
 * Base of the objects the app keeps between runs: each is stored whole, as JSON, in the app's
 * SharedPreferences under its class name (transient fields are not stored).
 */
public abstract class SharedObj implements Serializable {
    private static final String PREFS = "TXM_SHARED_OBJ";

    /** The stored JSON of the class, or null. */
    protected static String guardado(Context ctx, Class<? extends SharedObj> classe) {
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(classe.getName(), null);
    }

    protected static <T extends SharedObj> T carregar(Context ctx, Class<T> classe) {
        String json = guardado(ctx, classe);
        T obj = json == null ? null : ServicoCore.GSON.fromJson(json, classe);
        if (obj == null) {
            try {
                java.lang.reflect.Constructor<T> construtor = classe.getDeclaredConstructor();
                construtor.setAccessible(true);
                obj = construtor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return obj;
    }

    public void salvar(Context ctx) {
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(getClass().getName(), ServicoCore.GSON.toJson(this)).commit();
    }

    /** Drops the stored copy, so the next carregar starts anew. */
    public static void apagar(Context ctx, Class<? extends SharedObj> classe) {
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(classe.getName()).commit();
    }
}
