/*
 * Enumerates four kinds of action a player step can be.
 */
package sk.quarerex.mlyn;

public enum Action{
    place, move, select, remove
}
