/*
 * Describes one turn step as an Action with from and to int arrays whose layout depends on the
 * action: place uses only to, select has from {slot, previous selection}, move has from and to as
 * board coordinates, and remove has from {slot, x, y, z}. equals and hashCode compare array
 * contents, so two movements built separately with the same numbers are treated as equal in
 * collections.
 */
package sk.quarerex.mlyn;

import java.util.Arrays;

/**
 * Trieda MillMovement, ktora reprezentuje jeden herny tah
 */
public class MillMovement {

    /** Typ akcie tahu */
    private Action action;
    /** Pozícia, odkiaľ sa ťah vykonáva */
    private int[] from;
    /** Pozícia, kam sa ťah vykonáva */
    private int[] to;

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public int[] getFrom() {
        return from;
    }

    public void setFrom(int[] from) {
        this.from = from;
    }

    public int[] getTo() {
        return to;
    }

    public void setTo(int[] to) {
        this.to = to;
    }

    @Override
    public int hashCode() {
        final int prvocislo = 31;
        int result = 1;
        // Arrays.hashCode returns 0 for a null array, so movements without from or to still hash,
        // consistently with the content-based equals.
        result = prvocislo * result + ((action == null) ? 0 : action.hashCode());
        result = prvocislo * result + Arrays.hashCode(from);
        result = prvocislo * result + Arrays.hashCode(to);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        MillMovement other = (MillMovement) obj;
        if (action != other.action) {
            return false;
        }
        if (!Arrays.equals(from, other.from)) {
            return false;
        }
        if (!Arrays.equals(to, other.to)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Each number is followed by a comma, e.g. to {0,1,2} prints " to: 0,1,2,".
        sb.append("Action: ").append(action.toString()).append(",");
        if (from != null) {
            sb.append(" from: ");
            for (int i = 0; i < from.length; i++) {
                sb.append(from[i]).append(",");
            }
        }
        if (to != null) {
            sb.append(" to: ");
            for (int i = 0; i < to.length; i++) {
                sb.append(to[i]).append(",");
            }
        }
        return sb.toString();
    }
}
