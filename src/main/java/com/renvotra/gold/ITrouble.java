/*
 * Lets an object report whether it currently has any trouble.
 */
package com.renvotra.gold;

interface ITrouble
{
    boolean HasTrouble();
}
