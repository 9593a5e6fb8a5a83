// Stand-in for DataFixerUpper's Codec: a two-way mapping between a value and its stored form (here an NBT element).
package com.mojang.serialization;

import java.util.function.Function;

public interface Codec<A> {
    /** The stored form of value. */
    Object encode(A value);

    /** The value read back from its stored form. */
    A decode(Object stored);

    static <A> Codec<A> of(Function<A, Object> encoder, Function<Object, A> decoder) {
        return new Codec<>() {
            @Override
            public Object encode(A value) {
                return encoder.apply(value);
            }

            @Override
            public A decode(Object stored) {
                return decoder.apply(stored);
            }
        };
    }

    /** A codec of S that converts to and from A and stores through this codec. */
    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of(value -> encode(from.apply(value)), stored -> to.apply(decode(stored)));
    }
}
