/*
 * Enumerates four difficulty levels: not_bot, easy, medium and hard.
 */
package sk.quarerex.mlyn;

public enum Difficulty {
    not_bot, easy, medium, hard
}
