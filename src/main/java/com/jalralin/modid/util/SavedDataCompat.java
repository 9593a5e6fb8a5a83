/*
 * Gets or creates a persistent class_18 object from class_26 storage by finding a compute method
 * reflectively and building the argument it expects from the caller's constructor, loader and
 * saver. Methods taking a factory and a String id are tried first. Then come one-argument methods,
 * given a data-type object built around a Codec made from the loader and saver. The first non-null
 * result is returned; if none comes back, an IllegalStateException is thrown. An exception raised
 * inside a reflected constructor or compute call is rethrown as IllegalStateException with the
 * original cause.
 */
package com.jalralin.modid.util;

import com.mojang.serialization.Codec;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_26;
import net.minecraft.class_7225;

public final class SavedDataCompat {
   private SavedDataCompat() {
   }

   public static <T extends class_18> T computeIfAbsent(
      class_26 storage,
      class_7225.class_7874 provider,
      String id,
      Supplier<T> constructor,
      BiFunction<class_2487, class_7225.class_7874, T> loader,
      BiFunction<T, class_7225.class_7874, class_2487> saver
   ) {
      // computeIfAbsent(factory, String)
      for (Method m : storage.getClass().getMethods()) {
         Class<?>[] params = m.getParameterTypes();
         // Candidates take a String second and return a class_18 subtype; a null result means the
         // factory class had no fitting constructor, so the search goes on.
         if (params.length == 2 && params[1] == String.class && class_18.class.isAssignableFrom(m.getReturnType())) {
            T result = tryFactoryMethod(m, params[0], storage, id, constructor, loader);
            if (result != null) return result;
         }
      }

      // computeIfAbsent(savedDataType)
      for (Method m : storage.getClass().getMethods()) {
         Class<?>[] params = m.getParameterTypes();
         // Candidates take a single non-String argument, taken to be the data-type object.
         if (params.length == 1 && params[0] != String.class && class_18.class.isAssignableFrom(m.getReturnType())) {
            T result = trySavedDataTypeMethod(m, params[0], storage, provider, id, constructor, loader, saver);
            if (result != null) return result;
         }
      }

      throw new IllegalStateException("Unsupported SavedData API for " + id);
   }

   /**
    * Uses the first three-argument constructor whose first two parameters are Supplier and
    * BiFunction, with null as the third. Reflective failures give null so the caller moves on.
    */
   @SuppressWarnings("unchecked")
   private static <T extends class_18> T tryFactoryMethod(
      Method computeMethod, Class<?> factoryClass, class_26 storage, String id,
      Supplier<T> constructor, BiFunction<class_2487, class_7225.class_7874, T> loader
   ) {
      try {
         for (Constructor<?> ctor : factoryClass.getConstructors()) {
            Class<?>[] pTypes = ctor.getParameterTypes();
            if (pTypes.length == 3 && pTypes[0] == Supplier.class && pTypes[1] == BiFunction.class) {
               Object factory = ctor.newInstance(constructor, loader, null);
               return (T) computeMethod.invoke(storage, factory, id);
            }
         }
      } catch (InvocationTargetException e) {
         throw new IllegalStateException("Could not get saved data " + id, e.getCause());
      } catch (ReflectiveOperationException ignored) {
      }
      return null;
   }

   @SuppressWarnings("unchecked")
   private static <T extends class_18> T trySavedDataTypeMethod(
      Method computeMethod, Class<?> savedDataTypeClass, class_26 storage,
      class_7225.class_7874 provider, String id, Supplier<T> constructor,
      BiFunction<class_2487, class_7225.class_7874, T> loader,
      BiFunction<T, class_7225.class_7874, class_2487> saver
   ) {
      // Looked up once per candidate class; may be null, and is then passed as null to the
      // four-argument shapes.
      Object dataFixLevel = findDataFixLevel(savedDataTypeClass);
      for (Constructor<?> ctor : savedDataTypeClass.getConstructors()) {
         Class<?>[] pTypes = ctor.getParameterTypes();
         try {
            // Three constructor shapes are tried in order. The first to construct and invoke wins,
            // and reflective failures fall through to the next; an error thrown inside is reported.
            if (pTypes.length == 3 && pTypes[0] == String.class && Codec.class.isAssignableFrom(pTypes[1]) && pTypes[2] == Supplier.class) {
               Object dataType = ctor.newInstance(id, createCodec(provider, loader, saver), constructor);
               return (T) computeMethod.invoke(storage, dataType);
            }
            if (pTypes.length == 4 && pTypes[0] == String.class && pTypes[1] == Supplier.class && Codec.class.isAssignableFrom(pTypes[2])) {
               Object dataType = ctor.newInstance(id, constructor, createCodec(provider, loader, saver), dataFixLevel);
               return (T) computeMethod.invoke(storage, dataType);
            }
            if (pTypes.length == 4 && pTypes[0] == String.class && pTypes[1] == Function.class && pTypes[2] == Function.class) {
               // Both functions ignore their argument; a new Codec is built each time codecFn is
               // applied.
               Function<Object, T> ctorFn = ignored -> constructor.get();
               Function<Object, Codec<T>> codecFn = context -> (Codec<T>) createCodec(provider, loader, saver);
               Object dataType = ctor.newInstance(id, ctorFn, codecFn, dataFixLevel);
               return (T) computeMethod.invoke(storage, dataType);
            }
         } catch (InvocationTargetException e) {
            throw new IllegalStateException("Could not get saved data " + id, e.getCause());
         } catch (ReflectiveOperationException ignored) {
         }
      }
      return null;
   }

   /**
    * Takes the first constant of the enum that ends any constructor with at least four parameters,
    * or null if there is none.
    */
   private static Object findDataFixLevel(Class<?> savedDataTypeClass) {
      for (Constructor<?> ctor : savedDataTypeClass.getConstructors()) {
         Class<?>[] pTypes = ctor.getParameterTypes();
         if (pTypes.length >= 4 && pTypes[pTypes.length - 1].isEnum()) {
            Class<?> dataFixTypesClass = pTypes[pTypes.length - 1];
            Object[] constants = dataFixTypesClass.getEnumConstants();
            if (constants != null && constants.length > 0) {
               return constants[0];
            }
         }
      }
      return null;
   }

   private static <T extends class_18> Codec<T> createCodec(
      class_7225.class_7874 provider,
      BiFunction<class_2487, class_7225.class_7874, T> loader,
      BiFunction<T, class_7225.class_7874, class_2487> saver
   ) {
      // Maps the compound codec both ways, with the provider captured for the loader and saver.
      return class_2487.field_25128.xmap(tag -> loader.apply(tag, provider), data -> saver.apply(data, provider));
   }
}
