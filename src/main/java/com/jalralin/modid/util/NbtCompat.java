/*
 * Reads and writes tag and item-stack data by finding public methods by shape (static or not,
 * parameter types, return type) rather than by name. Each accessor calls invoke or invokeStatic,
 * which run the first matching method whose call succeeds. unwrap then opens an Optional result
 * and falls back to a default when nothing matched or the Optional was empty. The defaults are an
 * empty set, empty string, 0, a new empty compound or list, or the empty stack. saveItemStack is
 * the one accessor that throws when no method matches.
 */
package com.jalralin.modid.util;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2520;
import net.minecraft.class_7225;

public final class NbtCompat {
   private NbtCompat() {
   }

   public static Set<String> getKeys(class_2487 tag) {
      Object value = invoke(tag, Set.class, new Class[0]);
      // A Set of strings returned by a no-argument method is taken as the key set.
      return value instanceof Set ? (Set)value : Collections.emptySet();
   }

   public static String getString(class_2487 tag, String key) {
      // Any instance method taking a String and returning a String or an Optional of one
      // qualifies. getMethods has no set order, so if several match, which runs is not fixed.
      return unwrap(invoke(tag, String.class, new Class[]{String.class}, key), "");
   }

   public static int getInt(class_2487 tag, String key) {
      Number value = unwrap(invoke(tag, int.class, new Class[]{String.class}, key), 0);
      return value.intValue();
   }

   public static long getLong(class_2487 tag, String key) {
      Number value = unwrap(invoke(tag, long.class, new Class[]{String.class}, key), 0L);
      return value.longValue();
   }

   public static boolean getBoolean(class_2487 tag, String key) {
      // Booleans are stored as a byte, which the int getter reads. A method taking a String and
      // returning boolean may be the key-existence check, so that shape is not looked up.
      return getInt(tag, key) != 0;
   }

   public static class_2487 getCompound(class_2487 tag, String key) {
      Object value = invoke(tag, class_2487.class, new Class[]{String.class}, key);
      class_2487 compound = unwrap(value, new class_2487());
      return compound == null ? new class_2487() : compound;
   }

   /**
    * The one-argument shape is tried first; expectedType is passed only to the two-argument shape
    * tried when that finds nothing.
    */
   public static class_2499 getList(class_2487 tag, String key, int expectedType) {
      Object value = invoke(tag, class_2499.class, new Class[]{String.class}, key);
      if (value == null) {
         value = invoke(tag, class_2499.class, new Class[]{String.class, int.class}, key, expectedType);
      }

      class_2499 list = unwrap(value, new class_2499());
      return list == null ? new class_2499() : list;
   }

   /**
    * Same lookup as the keyed overload, but by an int index on the list.
    */
   public static class_2487 getCompound(class_2499 list, int index) {
      Object value = invoke(list, class_2487.class, new Class[]{int.class}, index);
      class_2487 compound = unwrap(value, new class_2487());
      return compound == null ? new class_2487() : compound;
   }

   /**
    * First tries a static method taking the provider and compound and returning a stack. Failing
    * that, it tries one returning an Optional, which unwraps to the empty stack when empty.
    */
   public static class_1799 parseItemStack(class_7225.class_7874 provider, class_2487 tag) {
      Object direct = invokeStatic(class_1799.class, class_1799.class, new Class[]{class_7225.class_7874.class, class_2487.class}, provider, tag);
      if (direct instanceof class_1799 stack) {
         return stack;
      } else {
         Object parsed = invokeStatic(class_1799.class, Optional.class, new Class[]{class_7225.class_7874.class, class_2520.class}, provider, tag);
         class_1799 stack = unwrap(parsed, class_1799.field_8037);
         return stack == null ? class_1799.field_8037 : stack;
      }
   }

   /**
    * Throws when no matching method is found or the call gives null; a result that is not a
    * compound becomes a new empty compound.
    */
   public static class_2487 saveItemStack(class_1799 stack, class_7225.class_7874 provider) {
      Object saved = invoke(stack, class_2520.class, new Class[]{class_7225.class_7874.class}, provider);
      if (saved == null) {
         throw new IllegalStateException("Missing save method on " + stack.getClass().getName());
      } else {
         return saved instanceof class_2487 compound ? compound : new class_2487();
      }
   }

   /**
    * The cast is unchecked, so a result of the wrong type shows up as a ClassCastException where
    * the caller assigns it.
    */
   private static <T> T unwrap(Object value, T defaultValue) {
      if (value == null) {
         return defaultValue;
      } else if (value instanceof Optional<?> optional) {
         return optional.isPresent() ? (T)optional.get() : defaultValue;
      } else {
         return (T)value;
      }
   }

   /**
    * Exceptions thrown by the target method arrive as InvocationTargetException, a
    * ReflectiveOperationException, so they are swallowed and the next candidate is tried. A method
    * that returns null looks the same as no match.
    */
   private static Object invoke(Object target, Class<?> returnType, Class<?>[] parameterTypes, Object... args) {
      for (Method method : target.getClass().getMethods()) {
         if (!Modifier.isStatic(method.getModifiers())
            && method.getParameterCount() == parameterTypes.length
            && isReturnTypeCompatible(method, returnType)
            && areParamTypesCompatible(method.getParameterTypes(), parameterTypes)) {
            try {
               return method.invoke(target, args);
            } catch (ReflectiveOperationException ignored) {
            }
         }
      }

      return null;
   }

   /**
    * Same search as invoke, but over static methods, called with a null receiver.
    */
   private static Object invokeStatic(Class<?> owner, Class<?> returnType, Class<?>[] parameterTypes, Object... args) {
      for (Method method : owner.getMethods()) {
         if (Modifier.isStatic(method.getModifiers())
            && method.getParameterCount() == parameterTypes.length
            && isReturnTypeCompatible(method, returnType)
            && areParamTypesCompatible(method.getParameterTypes(), parameterTypes)) {
            try {
               return method.invoke(null, args);
            } catch (ReflectiveOperationException ignored) {
            }
         }
      }

      return null;
   }

   private static boolean isReturnTypeCompatible(Method method, Class<?> expected) {
      // An Optional counts as the type it wraps, unless an Optional is asked for, and a Set counts
      // only when it holds strings, so an entry set is not taken for the key set.
      Class<?> methodReturn = method.getReturnType();
      Type generic = method.getGenericReturnType();
      // A type argument that is itself generic or a type variable is not a Class, so an Optional
      // of it counts as Object; a raw Set gives null and is rejected.
      Type argument = generic instanceof ParameterizedType parameterized ? parameterized.getActualTypeArguments()[0] : null;
      if (methodReturn == Optional.class && expected != Optional.class) {
         methodReturn = argument instanceof Class<?> wrapped ? wrapped : Object.class;
      } else if (methodReturn == Set.class && argument != String.class) {
         return false;
      }

      Class<?> boxedReturn = boxPrimitive(methodReturn);
      Class<?> boxedExpected = boxPrimitive(expected);
      // Boxing lets int and Integer match, and any subtype of the expected type passes, e.g.
      // Optional<class_2487> asked for as class_2487.
      return boxedExpected.isAssignableFrom(boxedReturn);
   }

   /**
    * Either direction of assignability passes, so a parameter declared as a subtype or supertype
    * of the expected type counts. Callers check that the counts are equal first.
    */
   private static boolean areParamTypesCompatible(Class<?>[] methodParams, Class<?>[] expected) {
      for (int i = 0; i < methodParams.length; i++) {
         Class<?> mp = boxPrimitive(methodParams[i]);
         Class<?> ep = boxPrimitive(expected[i]);
         if (!mp.isAssignableFrom(ep) && !ep.isAssignableFrom(mp)) {
            return false;
         }
      }

      return true;
   }

   /**
    * Maps each primitive to its wrapper; void and reference types are returned unchanged.
    */
   private static Class<?> boxPrimitive(Class<?> type) {
      if (type == int.class) {
         return Integer.class;
      } else if (type == long.class) {
         return Long.class;
      } else if (type == boolean.class) {
         return Boolean.class;
      } else if (type == byte.class) {
         return Byte.class;
      } else if (type == short.class) {
         return Short.class;
      } else if (type == float.class) {
         return Float.class;
      } else if (type == double.class) {
         return Double.class;
      } else {
         return type == char.class ? Character.class : type;
      }
   }
}
