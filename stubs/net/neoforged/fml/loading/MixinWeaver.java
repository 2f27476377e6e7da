// Stand-in for the loader's mixin weaving: runs @Inject handlers at HEAD.
package net.neoforged.fml.loading;

import static com.google.common.io.Resources.getResource;
import static com.google.common.io.Resources.toByteArray;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import net.bytebuddy.ByteBuddy;
import net.bytebuddy.description.modifier.Visibility;
import net.bytebuddy.implementation.InvocationHandlerAdapter;
import net.bytebuddy.matcher.ElementMatchers;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.util.Annotations;

public final class MixinWeaver {
    private record Handler(Class<?> mixin, Method method) {
    }

    /**
     * Keys are the target's class name, a dot and the method name, so overloads share one list,
     * unlike Mixin, which tells them apart by descriptor.
     */
    private static final Map<String, List<Handler>> HANDLERS = new HashMap<>();

    // Registers the handlers of the mixins that the mod metadata names; returns them.
    public static List<String> apply() {
        List<String> mixins = new ArrayList<>();
        try {
            Scanner metadata = new Scanner(read("META-INF/neoforge.mods.toml"));
            // Only the mixins array of each config is read, so client and server arrays in a Mixin
            // config are skipped here.
            while (metadata.findWithinHorizon("config = \"(.+)\"", 0) != null) {
                JsonObject json = new JsonParser().parse(read(metadata.match().group(1))).getAsJsonObject();
                for (JsonElement name : json.getAsJsonArray("mixins")) {
                    String mixinName = json.get("package").getAsString() + "." + name.getAsString();
                    ClassNode node = new ClassNode();
                    new ClassReader(toByteArray(getResource(mixinName.replace('.', '/') + ".class"))).accept(node, 0);
                    // The mixin is abstract: a subclass sends its @Shadow methods to the target.
                    Class<?> mixin = new ByteBuddy().subclass(Class.forName(mixinName))
                        .defineField("shadows", InvocationHandler.class, Visibility.PUBLIC)
                        .method(ElementMatchers.isAbstract()).intercept(InvocationHandlerAdapter.toField("shadows"))
                        .make().load(MixinWeaver.class.getClassLoader()).getLoaded();
                    // Targets come only from the @Mixin value classes; the string targets form is
                    // not read here.
                    List<Type> targets = Annotations.getValue(Annotations.getInvisible(node, Mixin.class));
                    for (Method method : mixin.getSuperclass().getDeclaredMethods()) {
                        // Every @Inject runs at the head whatever its at point says, unlike Mixin.
                        Inject inject = method.getAnnotation(Inject.class);
                        if (inject == null) {
                            continue;
                        }
                        method.setAccessible(true);
                        for (Type target : targets) {
                            for (String targetMethod : inject.method()) {
                                HANDLERS.computeIfAbsent(target.getClassName() + "." + targetMethod, key -> new ArrayList<>())
                                    .add(new Handler(mixin, method));
                            }
                        }
                    }
                    mixins.add(mixinName);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return mixins;
    }

    // Runs at the head of a target method; true when a handler cancelled it.
    public static boolean head(Object target, String method, Object... args) {
        Object[] handlerArgs = Arrays.copyOf(args, args.length + 1);
        try {
            // The lookup uses the runtime class, so a subclass instance calling an inherited
            // target method gets no handlers, unlike woven code.
            for (Handler handler : HANDLERS.getOrDefault(target.getClass().getName() + "." + method, List.of())) {
                CallbackInfo ci = new CallbackInfo(method, handler.method().getAnnotation(Inject.class).cancellable());
                // A fresh mixin instance per call, so fields a handler sets do not last to the
                // next call, unlike Mixin, where they become fields of the target.
                Object mixin = handler.mixin().getConstructor().newInstance();
                handler.mixin().getField("shadows").set(mixin, (InvocationHandler) (proxy, shadow, shadowArgs) -> {
                    // Shadow calls go by reflection to a method declared on the target's own
                    // runtime class with the same name and parameter types.
                    Method original = target.getClass().getDeclaredMethod(shadow.getName(), shadow.getParameterTypes());
                    original.setAccessible(true);
                    return original.invoke(target, shadowArgs);
                });
                handlerArgs[args.length] = ci;
                handler.method().invoke(mixin, handlerArgs);
                if (ci.isCancelled()) {
                    return true;
                }
            }
        } catch (ReflectiveOperationException e) {
            // A handler's exception arrives wrapped in IllegalStateException here rather than
            // thrown as it is.
            throw new IllegalStateException(e);
        }
        return false;
    }

    private static String read(String name) throws Exception {
        return new String(toByteArray(getResource(name)));
    }
}
