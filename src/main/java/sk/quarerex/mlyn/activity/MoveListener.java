/*
 * Callback receiving the tapped movement and the current player's index.
 */
package sk.quarerex.mlyn.activity;

import sk.quarerex.mlyn.MillMovement;

public interface MoveListener {
  public void onMove(MillMovement movement, int player);
}
