package net.fabricmc.loader;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.objectweb.asm.Opcodes.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.MethodRemapper;
import org.objectweb.asm.commons.SimpleRemapper;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Stand-in for Fabric Loader's Mixin, as a -javaagent: reads the mixin configs named by each
 * fabric.mod.json and, for each @Inject handler at RETURN or TAIL, copies the handler into its
 * @Mixin target and calls it before the return (each return for RETURN, the last for TAIL) with
 * the target's arguments and a CallbackInfo, or a CallbackInfoReturnable whose value is returned.
 */
public class MixinAgent implements ClassFileTransformer {
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
    private static final String INJECT = "Lorg/spongepowered/asm/mixin/injection/Inject;";
    private static final String CALLBACK = "org/spongepowered/asm/mixin/injection/callback/";

    private final Map<String, List<ClassNode>> mixinsByTarget = new HashMap<>();

    public static void premain(String options, Instrumentation instrumentation) throws IOException {
        MixinAgent agent = new MixinAgent();
        ClassLoader loader = ClassLoader.getSystemClassLoader();
        for (JsonObject mod : mods()) {
            if (!mod.has("mixins")) continue;
            for (JsonElement configName : mod.getAsJsonArray("mixins")) {
                JsonObject config = read(loader.getResource(configName.getAsString()));
                String pkg = config.get("package").getAsString();
                for (String side : List.of("mixins", "client")) {
                    if (!config.has(side)) continue;
                    for (JsonElement name : config.getAsJsonArray(side)) {
                        ClassNode mixin = new ClassNode();
                        try (InputStream in = loader.getResourceAsStream((pkg + "." + name.getAsString()).replace('.', '/') + ".class")) {
                            new ClassReader(in).accept(mixin, 0);
                        }
                        // Only the classes in @Mixin's value are read here; a mixin naming its
                        // targets by string in targets is not handled, unlike Mixin.
                        for (Object target : (List<?>) value(annotation(mixin.invisibleAnnotations, MIXIN), "value")) {
                            agent.mixinsByTarget.computeIfAbsent(((Type) target).getInternalName(), k -> new ArrayList<>()).add(mixin);
                        }
                    }
                }
            }
        }
        instrumentation.addTransformer(agent);
    }

    /** Every fabric.mod.json on the class path. */
    public static List<JsonObject> mods() throws IOException {
        List<JsonObject> mods = new ArrayList<>();
        for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("fabric.mod.json"))) {
            mods.add(read(url));
        }
        return mods;
    }

    private static JsonObject read(URL url) throws IOException {
        try (Reader in = new InputStreamReader(url.openStream(), UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    @Override
    public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        List<ClassNode> mixins = mixinsByTarget.get(className);
        if (mixins == null) return null;
        try {
            ClassNode target = new ClassNode();
            new ClassReader(bytes).accept(target, 0);
            for (ClassNode mixin : mixins) {
                // Only @Inject handlers are copied into the target; Mixin also merges the mixin's
                // other methods and fields, which this stub leaves out.
                for (MethodNode handler : mixin.methods) {
                    AnnotationNode inject = annotation(handler.invisibleAnnotations, INJECT);
                    if (inject == null) continue;
                    MethodNode copy = new MethodNode(handler.access, handler.name, handler.desc, handler.signature, null);
                    handler.accept(new MethodRemapper(copy, new SimpleRemapper(mixin.name, target.name)));
                    List<?> methods = (List<?>) value(inject, "method");
                    String at = (String) value((AnnotationNode) ((List<?>) value(inject, "at")).get(0), "value");
                    boolean cancellable = Boolean.TRUE.equals(value(inject, "cancellable"));
                    for (MethodNode method : target.methods) {
                        // Targets are matched by bare method name, so a selector that carries a
                        // descriptor matches nothing here, whereas Mixin resolves such selectors.
                        if (methods.contains(method.name)) inject(target, method, copy, at, cancellable);
                    }
                    target.methods.add(copy);
                }
            }
            ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
            target.accept(writer);
            return writer.toByteArray();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void inject(ClassNode target, MethodNode method, MethodNode handler, String at, boolean cancellable) {
        Type returned = Type.getReturnType(method.desc);
        boolean returnsValue = returned.getSort() != Type.VOID;
        List<AbstractInsnNode> exits = new ArrayList<>();
        for (AbstractInsnNode insn : method.instructions) {
            if (insn.getOpcode() >= IRETURN && insn.getOpcode() <= RETURN) exits.add(insn);
        }
        // Any at other than TAIL, HEAD included, goes before every return here; Mixin puts HEAD at
        // the start of the method.
        if (at.equals("TAIL")) exits = exits.subList(exits.size() - 1, exits.size());
        int valueSlot = method.maxLocals;
        int infoSlot = valueSlot + 1;
        for (AbstractInsnNode exit : exits) {
            InsnList call = new InsnList();
            if (returnsValue) call.add(new VarInsnNode(ASTORE, valueSlot));
            String info = CALLBACK + (returnsValue ? "CallbackInfoReturnable" : "CallbackInfo");
            call.add(new TypeInsnNode(NEW, info));
            call.add(new InsnNode(DUP));
            call.add(new LdcInsnNode(method.name));
            call.add(new InsnNode(cancellable ? ICONST_1 : ICONST_0));
            if (returnsValue) call.add(new VarInsnNode(ALOAD, valueSlot));
            call.add(new MethodInsnNode(INVOKESPECIAL, info, "<init>",
                    returnsValue ? "(Ljava/lang/String;ZLjava/lang/Object;)V" : "(Ljava/lang/String;Z)V", false));
            call.add(new VarInsnNode(ASTORE, infoSlot));
            call.add(new VarInsnNode(ALOAD, 0));
            int slot = 1;
            for (Type argument : Type.getArgumentTypes(method.desc)) {
                call.add(new VarInsnNode(argument.getOpcode(ILOAD), slot));
                slot += argument.getSize();
            }
            call.add(new VarInsnNode(ALOAD, infoSlot));
            call.add(new MethodInsnNode(INVOKESPECIAL, target.name, handler.name, handler.desc, false));
            if (returnsValue) {
                call.add(new VarInsnNode(ALOAD, infoSlot));
                call.add(new MethodInsnNode(INVOKEVIRTUAL, info, "getReturnValue", "()Ljava/lang/Object;", false));
                call.add(new TypeInsnNode(CHECKCAST, returned.getInternalName()));
            }
            method.instructions.insertBefore(exit, call);
        }
        method.maxLocals = infoSlot + 1;
    }

    private static AnnotationNode annotation(List<AnnotationNode> annotations, String desc) {
        if (annotations == null) return null;
        for (AnnotationNode annotation : annotations) {
            if (annotation.desc.equals(desc)) return annotation;
        }
        return null;
    }

    private static Object value(AnnotationNode annotation, String name) {
        for (int i = 0; annotation.values != null && i < annotation.values.size(); i += 2) {
            if (annotation.values.get(i).equals(name)) return annotation.values.get(i + 1);
        }
        return null;
    }
}
