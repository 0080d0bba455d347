/*
 * Single-method callback that receives one value of type T.
 */
package com.renvotra.gold.Interfaces;

public interface TAction<T> {

    void execute(T param);

}
